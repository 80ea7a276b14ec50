/*
 * Shows one news item. onCreate shows a progress dialog, wires the back button and starts a thread
 * that posts the id extra and reads the title, date and content into fields. The thread then sends
 * one code to handler. Running on the main thread, handler puts the fields into the views or shows
 * a toast, then closes the dialog.
 */
package com.belrevik.oao8.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 资讯详细页：读 NewsList 传来的 extra "id"（int），取标题、日期、正文
 */
public class NewsContent extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and used as the Context and as the click listener.
	 */
	private static NewsContent instance;
	MyApplication app;
	private CustomProgressDialog pro;
	private Button backButton;
	private TextView titleTextView, newsTitleTextView, timeTextView, contentTextView;
	/**
	 * Written by the worker thread before SUCCESS is sent, and read by handler when that message
	 * arrives.
	 */
	private String title, time, content;
	/**
	 * Values of Message.what passed from runnable to handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NONEWS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscontent);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("内容加载中，请稍后");
			pro.show();
			findView();
			// Started after findView, so the views exist before any message can reach handler.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		backButton = (Button) findViewById(R.id.back);
		titleTextView = (TextView) findViewById(R.id.title_text);
		newsTitleTextView = (TextView) findViewById(R.id.news_title);
		timeTextView = (TextView) findViewById(R.id.news_time);
		contentTextView = (TextView) findViewById(R.id.news_text);
		titleTextView.setText("资讯详情");
		backButton.setOnClickListener(instance);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI + "?c=newscontent";
				HttpPost httpPost = new HttpPost(url);
				// A missing extra gives id 0, which is still sent.
				int id = getIntent().getIntExtra("id", 0);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id + ""));
				// The id goes in a UTF-8 form body, not in the URL.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					JSONObject jo = new JSONObject(result);
					// optString gives "" for a missing title, so a reply without one counts as no
					// news rather than as an error.
					title = jo.optString("title");
					if (title.length() == 0) {
						handler.sendEmptyMessage(NONEWS);
						return;
					}
					// addtime 为秒
					time = new Date(Long.parseLong(jo.optString("addtime")) * 1000).toString();
					// content is kept as HTML text and rendered with Html.fromHtml in handler.
					content = jo.optString("content");
					// SUCCESS is sent only after all three fields are set. addtime must be
					// numeric: "60" becomes 60000 ms and then a yyyy-mm-dd string. A missing or
					// non-numeric addtime throws before this line, and the result is FAIL even
					// though a title was found.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Any exception, including a bad addtime, ends in FAIL, so each path through run
				// sends one message.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					newsTitleTextView.setText(title);
					timeTextView.setText(time);
					contentTextView.setText(Html.fromHtml(content));
					break;
				case NONEWS:
					Toast.makeText(instance, "没有该资讯内容", Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				}
				// Closes the dialog after any of the three codes.
				if (pro.isShowing())
					pro.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
