/*
 * Shows one company's details. onCreate takes the company uid from the intent, shows a progress
 * dialog and starts a thread that fetches the company JSON into com. The thread sends only an
 * outcome code to handler, which runs on the main thread, fills the views from com (turning id
 * fields into names through DBManager lookups) and closes the dialog. compId is static, so it
 * holds the uid of the most recently created instance, not of each screen.
 */
package com.belrevik.oao8.cominfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 企业详细页：读 extra "uid"，从服务器取企业信息并显示；"企业职位"按钮进入 CompanyJob
 */
public class CompanyActivity extends BaseActivity implements View.OnClickListener {
	/** 当前显示的企业 uid，CompanyJob 用它取职位列表 */
	public static String compId;
	/**
	 * Set in onCreate and used both as the Context and as the click listener; because it is
	 * static, it refers to the latest instance created.
	 */
	private static CompanyActivity instance;
	MyApplication app;
	private DBManager manager;
	private CustomProgressDialog pro;
	private Button backButton, jobButton;
	private TextView titleTextView, nameTextView, hyTextView, prTextView,
			regionTextView, addressTextView, contentTextView;
	/**
	 * Written by the worker thread before it sends SUCCESS, and read by handler when that message
	 * arrives.
	 */
	private JSONObject com;
	/**
	 * Values of Message.what passed from runnable to handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_INFO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyinfo);
		// Must be set before the dialog and findView, which use instance as Context and as
		// listener.
		instance = this;
		try {
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			// Read before the thread starts, because the URL is built from it. A missing extra
			// leaves compId null, and the request then asks for uid=null.
			compId = getIntent().getStringExtra("uid");
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			findView();
			// The network call runs off the main thread, and its result comes back only through
			// handler messages.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		backButton = (Button) findViewById(R.id.back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		nameTextView = (TextView) findViewById(R.id.com_name);
		hyTextView = (TextView) findViewById(R.id.com_hy);
		prTextView = (TextView) findViewById(R.id.com_pr);
		regionTextView = (TextView) findViewById(R.id.com_region);
		addressTextView = (TextView) findViewById(R.id.com_address);
		contentTextView = (TextView) findViewById(R.id.com_content);
		jobButton = (Button) findViewById(R.id.com_job);
		titleTextView.setText("企业详情");
		backButton.setOnClickListener(instance);
		jobButton.setOnClickListener(instance);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI + "?m=com&c=info&uid=" + compId;
				HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
				// Any status other than 200 is treated as a failure without reading the body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					com = new JSONObject(result);
					// optString returns "" for a missing key, so a reply without a name, such as
					// an empty object, counts as no company rather than as an error.
					if (com.optString("name").length() == 0) {
						handler.sendEmptyMessage(NO_INFO);
					} else {
						handler.sendEmptyMessage(SUCCESS);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Network and JSON parse errors end in FAIL too, so each path through run sends
				// exactly one message.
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
					nameTextView.setText(com.optString("name"));
					// manager.query gets the id from the JSON together with a table name
					// (industry, comscale or city), and its result is shown after the label.
					hyTextView.setText("所属行业：" + manager.query(com.optString("hy"), "industry"));
					prTextView.setText("企业规模：" + manager.query(com.optString("pr"), "comscale"));
					// The province result and the city result are joined with no separator.
					regionTextView.setText("所在地区：" + manager.query(com.optString("provinceid"), "city")
							+ manager.query(com.optString("cityid"), "city"));
					addressTextView.setText("企业地址：" + com.optString("address"));
					contentTextView.setText("企业简介：\n" + com.optString("content"));
					break;
				case NO_INFO:
					Toast.makeText(instance, "没有该企业信息", Toast.LENGTH_SHORT).show();
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				}
				// Reached after every code, so the dialog closes on success, no data and failure
				// alike, unless an earlier line in this try throws.
				if (pro.isShowing()) {
					pro.cancel();
				}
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
			case R.id.com_job:
				// No extras are passed, so the uid reaches the next screen only through compId.
				startActivity(new Intent(instance, CompanyJob.class));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
