/*
 * Shows one job's details. onCreate shows a progress dialog, binds the views and starts a worker
 * thread that POSTs the job id taken from the intent. The worker stores the reply's info object
 * and the company uid in fields, then sends SUCCESS, NOLIST or FAIL to a handler. On the main
 * thread the handler closes the dialog and either fills the views or shows a toast. Salary and
 * place ids are turned into text through DBManager lookups, so the manager is opened in onCreate
 * and closed in onDestroy. The company button opens CompanyActivity only after the company uid is
 * known.
 */
package com.belrevik.oao8.searchjob;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.cominfo.CompanyActivity;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 职位详情
 */
public class JobContent extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes passed from the worker thread to the handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NOLIST = 3;
	/**
	 * Serves as the Context for toasts, the click listener, the dialog and the DBManager.
	 */
	private static JobContent instance;
	MyApplication app;
	CustomProgressDialog pro;
	private DBManager manager;
	private Button backButton;
	private Button companyButton;
	private TextView jobName;
	private TextView comName;
	private TextView salary;
	private TextView place;
	private TextView require;
	private TextView date;
	/**
	 * Written by the worker before it sends SUCCESS, and read only in the SUCCESS branch.
	 */
	private JSONObject info;
	// 发布职位的公司 uid
	private String comUid;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The dialog is closed for every message, unknown codes included, before the
				// switch runs.
				if (pro.isShowing()) {
					pro.cancel();
				}
				switch (msg.what) {
				case SUCCESS:
					jobName.setText(info.optString("name"));
					comName.setText(info.optString("comname"));
					// The salary id is looked up in the "comscale" table.
					salary.setText(manager.query(info.optString("salary"), "comscale"));
					// The province, city and third-level names are joined with no separator, in
					// that order.
					place.setText(manager.query(info.optString("provinceid"), "city")
							+ manager.query(info.optString("cityid"), "city")
							+ manager.query(info.optString("three_cityid"), "city"));
					require.setText(info.optString("description"));
					// lastupdate is in seconds, so it is multiplied to milliseconds; "86400"
					// becomes 86400000 ms. java.sql.Date prints as yyyy-mm-dd. A missing or
					// non-numeric value throws NumberFormatException, which is caught below; the
					// fields set above keep their text and the date view is left unchanged.
					Date d = new Date(Long.valueOf(info.optString("lastupdate")) * 1000);
					date.setText(d.toString());
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					break;
				case NOLIST:
					Toast.makeText(instance, "该职位不存在", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.jobcontent);
			app = (MyApplication) getApplication();
			// instance must be set first, because DBManager, the dialog and findView all use it.
			instance = this;
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			// The views are bound before the thread starts, so they exist by the time the handler
			// writes to them.
			findView();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String id = getIntent().getStringExtra("id");
				HttpPost request = new HttpPost(app.URI + "?m=job&c=info&id=" + id);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("safekey", DES2.encode("SAFE_KEY", "SAFE_KEY")));
				// 已登录时带上 uid，服务器记下浏览记录
				params.add(new BasicNameValuePair("uid", getSharedPreferences("loginstate", MODE_PRIVATE).getString("uid", "")));
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(request);
				// Any status other than 200 is reported as FAIL without reading the body.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					JSONObject jsonObject = new JSONObject(EntityUtils.toString(entity));
					// optString turns a numeric 1 into "1", so either a JSON number or a string
					// matches. Any other value, a missing key included, becomes NOLIST.
					if (jsonObject.optString("error").equals("1")) {
						info = jsonObject.getJSONObject("info");
						// Set before SUCCESS is sent; until then comUid stays null and the company
						// button does nothing.
						comUid = info.optString("uid");
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(NOLIST);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Any exception here, whether from the network, JSON parsing or a missing "info",
				// is shown as FAIL.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			companyButton = (Button) findViewById(R.id.company);
			companyButton.setOnClickListener(instance);
			jobName = (TextView) findViewById(R.id.jobname);
			comName = (TextView) findViewById(R.id.comname);
			salary = (TextView) findViewById(R.id.salary);
			place = (TextView) findViewById(R.id.place);
			require = (TextView) findViewById(R.id.require);
			date = (TextView) findViewById(R.id.date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.company:
			// Before a successful load, or after a failed one, comUid is null and the tap is
			// ignored.
			if (comUid != null) {
				Intent intent = new Intent(instance, CompanyActivity.class);
				intent.putExtra("uid", comUid);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
