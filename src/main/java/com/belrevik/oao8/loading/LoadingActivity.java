/*
 * Splash screen that, on creation, builds three guide-image URLs from the application URI, finds
 * its views and save directory, then opens Loading and closes itself. A separate download path
 * starts one thread per image. Each thread streams its file into the save directory, adds the
 * bytes it reads to the shared downloadSize counter, and posts messages to a main-thread handler.
 * The handler turns those messages into progress-bar and percentage updates. When it computes 100
 * percent, it opens Loading and finishes this activity.
 */
package com.belrevik.oao8.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LoadingActivity extends Activity {

	private static final String TAG = "LoadingActivity";
	private ProgressBar pb;
	private TextView message;
	private String path;

	private String url1;
	private String url2;
	private String url3;

	/**
	 * Static reference assigned in onCreate; the handler uses it as the Context for its Intent.
	 */
	public static LoadingActivity instance;
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * Running byte total that all three download threads add to; it is both the value sent in
	 * progress messages and the divisor in the handler.
	 */
	int downloadSize;

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		// Must be set before init, which passes it to FileUtil.getPath.
		instance = this;
		app = (MyApplication) getApplication();
		init();
		Intent intent = new Intent(instance, Loading.class);// 第一页
		startActivity(intent);
		// Finishing here takes this screen off the back stack, so pressing back in Loading does
		// not return to it.
		this.finish();
	}

	public static float ScreenW;
	public static float ScreenH;
	private float DownloadFileCount;

	// 初始化操作
	private void init() {
		try {
			DownloadFileCount = 1;
			String url = app.URI;
			// strip the trailing "index.php"
			url = url.substring(0, url.length() - 9);
			url1 = url + "images/globalguide_photo1.png";
			System.err.println(url1);
			url2 = url + "images/globalguide_photo2.png";
			url3 = url + "images/globalguide_photo3.png";

			// File names are appended straight onto path with no separator added.
			path = FileUtil.getPath(instance);
			message = (TextView) findViewById(R.id.loading_message);
			pb = (ProgressBar) findViewById(R.id.progressBar1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts three independent threads with no ordering between them, and each one adds to
	 * downloadSize as it reads.
	 */
	private void startDownload() {

		System.err.println("1111111111h" + filesExists("globalguide_photo1.png"));

			new Thread() {

				@Override
				public void run() {
					downloadFile(url1);
					super.run();

				}

			}.start();

			new Thread() {

				@Override
				public void run() {
					downloadFile(url2);
					super.run();

				}

			}.start();

			new Thread() {

				@Override
				public void run() {
					downloadFile(url3);
					super.run();

				}

			}.start();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch pb and message. DOWNLOAD_OK and DOWNLOAD_ERROR have
	 * no case and fall through unhandled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				Log.e(TAG, "一共:" + downloadSize);
				// The maximum is whatever byte total has been reached when each PREPARE message
				// arrives, so it grows as the downloads proceed.
				pb.setMax(downloadSize);
				break;
			case DOWNLOAD_WORK:
				int downloaded = (Integer) msg.obj;
				Log.e(TAG, "已下载:" + downloaded);
				pb.setProgress(downloaded);
				// msg.obj is the total captured when the message was sent, while downloadSize is
				// read now. For example, obj 2048 against a field of 4096 gives 50. Integer
				// division truncates, so 1023 of 1024 gives 99, and res reaches 100 only when the
				// snapshot equals the current total.
				int res = downloaded * 100 / downloadSize;
				message.setText("已下载：" + res + "%");
				if (res == 100) {
					Intent intent = new Intent(instance, Loading.class);// 第一页
					startActivity(intent);
					LoadingActivity.this.finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private boolean filesExists(String filename) {
		try {
			// No separator is inserted, so this names a file inside the directory only when path
			// ends with one.
			File file = new File(path + filename);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * The parameter shadows the field: here path is the URL, and this.path below is the save
	 * directory.
	 */
	private void downloadFile(String path) {
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int contentLength = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length, so such responses are
			// reported as errors and no file is written.
			if (contentLength < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			sendMessage(DOWNLOAD_PREPARE);
			// The file is saved under the last URL segment; for example,
			// ".../images/globalguide_photo2.png" is stored as "globalguide_photo2.png".
			FileOutputStream fos = new FileOutputStream(this.path + path.substring(path.lastIndexOf("/") + 1));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				downloadSize += len;
				System.err.println("xxxxxxxxxxx:" + downloadSize);
				// The running total is boxed as an Integer, which the DOWNLOAD_WORK case unboxes.
				handler.obtainMessage(DOWNLOAD_WORK, downloadSize).sendToTarget();
			}
			DownloadFileCount++;
			sendMessage(DOWNLOAD_OK);
			is.close();
			fos.close();
		} catch (Exception e) {
			sendMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Posts a message that carries only the code, with no payload.
	 */
	private void sendMessage(int i) {
		Message message = new Message();
		message.what = i;
		handler.sendMessage(message);
	}

}
