/*
 * Lists the current user's messages fetched from the server and lets the user post a new one. A
 * worker runnable downloads the list and posts a code to a main-thread handler, which binds
 * lyaList to a LiuYanAdapter and hides the progress dialog. Tapping a row opens LiuYanContent with
 * that row's content and id. The feedback button opens an input dialog whose submit starts
 * fanKuiRunnable. That runnable validates and sends the message, stores the server's answer in
 * tickingError and posts TICKING_SUCCESS; on success the handler closes the dialog and reloads the
 * list.
 */
package com.belrevik.oao8.liuyan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LiuYanList extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Static reference to the current screen, used as the Context and as the click and item
	 * listener throughout.
	 */
	static LiuYanList instance;
	private ListView listView;
	private Button backButton, fanKuiButton;
	private TextView titleTextView;
	/**
	 * Backing list shared with each LiuYanAdapter created in the handler, and read by position in
	 * onItemClick.
	 */
	List<LiuYanAttribute> lyaList = new ArrayList<LiuYanAttribute>();
	private CustomProgressDialog pro;
	private Dialog dialog;
	private Button submitButton, cancelButton;
	EditText userName, liuYanContent;
	/**
	 * Outcome of the last submission, written by fanKuiRunnable just before it posts
	 * TICKING_SUCCESS and read by the handler: 1 is success, 2 is error and 3 is incomplete input.
	 */
	int tickingError;
	MyApplication app;

	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;
	protected static final int TICKING_SUCCESS = 3;
	protected static final int NO_NAME = 4;
	protected static final int NO_CONTENT = 5;

	/**
	 * Created while the activity is constructed on the main thread, so every message from the
	 * worker runnables is handled there, where views and toasts may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// The page fetched by runnable travels in obj. It is passed with lyaList to
					// Tools.addPage, and a fresh adapter is then bound over lyaList.
					Tools.addPage(lyaList, msg);
					listView.setAdapter(new LiuYanAdapter(lyaList, instance));
					listView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NO_LIST:
					Toast.makeText(instance, "暂无留言", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case TICKING_SUCCESS:
					// Only outcome 1 closes the dialog and starts runnable again to reload the
					// list. On 2 or 3 the dialog stays open with the user's input.
					switch (tickingError) {
					case 1:
						Toast.makeText(instance, "发布成功", Toast.LENGTH_SHORT).show();
						dialog.cancel();
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "发布失败", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case NO_NAME:
					Toast.makeText(instance, "亲，请输入您的大名哦", Toast.LENGTH_SHORT).show();
					break;
				case NO_CONTENT:
					Toast.makeText(instance, "亲，您想和我们说什么呢", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				// The list endpoint is keyed by the current user's uid.
				String url = app.URI0 + "app/api/sundries.php?type=lylist&uid=" + app.getUid();
				List<List<LiuYanAttribute>> listList = new GetList().getLyList(url);
				// An empty outer list is reported as a network failure. An empty first page means
				// the user has no messages yet.
				if (listList.isEmpty()) {
					handler.sendEmptyMessage(FAIL);
					return;
				}
				List<LiuYanAttribute> list = listList.get(0);
				if (list.isEmpty() || list == null) {
					handler.sendEmptyMessage(NO_LIST);
					return;
				}
				// arg1 is 1, and the page list travels in obj for the SUCCESS case.
				handler.obtainMessage(SUCCESS, 1, 0, list).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sundry_list);
		app = (MyApplication) getApplication();
		instance = this;
		try {
			// The progress dialog is created before the worker starts because every handler branch
			// for the list load checks it and cancels it.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.isShowing();
			findView();
			setValue();
			setClick();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			fanKuiButton = (Button) findViewById(R.id.fankui);
			fanKuiButton.setVisibility(View.VISIBLE);
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			listView = (ListView) findViewById(R.id.sundry_listview);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setValue() {
		titleTextView.setText("留言列表");
	}

	private void setClick() {
		try {
			backButton.setOnClickListener(instance);
			fanKuiButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.fankui:
				// A new dialog is built on each tap, which rebinds userName and liuYanContent to
				// its fields for fanKuiRunnable to read. The dialog's submit and cancel buttons
				// route back to this same onClick.
				dialog = new Dialog(instance, R.style.ResumeDialog);
				View view = LayoutInflater.from(instance).inflate(R.layout.ticking, null);
				userName = (EditText) view.findViewById(R.id.liuyanname);
				liuYanContent = (EditText) view.findViewById(R.id.liuyancontent);
				submitButton = (Button) view.findViewById(R.id.submit);
				cancelButton = (Button) view.findViewById(R.id.cancel);
				cancelButton.setOnClickListener(instance);
				submitButton.setOnClickListener(instance);
				dialog.setContentView(view);
				dialog.show();
				break;
			case R.id.cancel:
				dialog.cancel();
				break;
			case R.id.submit:
				new Thread(fanKuiRunnable).start();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable fanKuiRunnable = new Runnable() {

		public void run() {
			try {
				String uName = "";
				String lcontent = "";
				// The name is checked before the content, each by trimmed length. Blank input
				// sends NO_NAME or NO_CONTENT, and nothing goes to the server.
				if (userName.getText().toString().trim().length() > 0) {
					// The untrimmed text is form-encoded as UTF-8, so "a b" becomes "a+b".
					uName = URLEncoder.encode(userName.getText().toString(), "utf-8");
					if (liuYanContent.getText().toString().trim().length() > 0) {
						lcontent = URLEncoder.encode(liuYanContent.getText().toString(), "utf-8");
						System.err.println("zuihou:" + lcontent);
					} else {
						handler.sendEmptyMessage(NO_CONTENT);
						return;
					}
				} else {
					handler.sendEmptyMessage(NO_NAME);
					return;
				}
				String path = app.URI0 + "app/api/sundries.php?type=ly&uid=" + app.getUid()
						+ "&lytype=1&&username=" + uName + "&content=" + lcontent + "";
				// A reply other than success, error or ncomplete posts no message, so the dialog
				// gets no feedback.
				String back = new GetList().getOther(path);
				if (back.equals("success")) {
					tickingError = 1;
					handler.sendEmptyMessage(TICKING_SUCCESS);
				} else if (back.equals("error")) {
					tickingError = 2;
					handler.sendEmptyMessage(TICKING_SUCCESS);
				} else if (back.equals("ncomplete")) {
					tickingError = 3;
					handler.sendEmptyMessage(TICKING_SUCCESS);// 信息填写不完整
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// position indexes lyaList directly. LiuYanContent uses the content extra to fill its
			// text view.
			Intent i = new Intent(instance, LiuYanContent.class);
			i.putExtra("content", lyaList.get(position).getContent());
			i.putExtra("id", lyaList.get(position).getId());
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
