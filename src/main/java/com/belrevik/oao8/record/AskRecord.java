/*
 * Fetches the user's job-inquiry records on a background thread and lists them; tapping a row
 * opens JobContent for that job. onCreate binds views, sets the title from the "title" extra and
 * then starts applyRunnable. applyRunnable parses "list" into askList and posts FAIL, SUCCESS or
 * NO_LIST to handler. handler runs on the main thread and either attaches an AskAdapter over
 * askList, shows a toast, or, for NO_LIST, closes the screen.
 */
package com.belrevik.oao8.record;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobContent;
import com.belrevik.oao8.util.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * 
 * 此类用于显示简历求职咨询详细列表
 * 
 ************************************************/
public class AskRecord extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// 全局对象实例
	private static AskRecord instance;

	// 全局参数
	MyApplication app;

	// 返回按钮
	private Button backButton;

	// 标题
	private TextView titleTextView;

	//uid
	String uid;
	
	// 申请职位列表
	private ListView jobListView;

	// 职位列表
	List<AskInfo> askList = new ArrayList<AskInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_apply);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			findView();
			setClick();
			setValue();

			new Thread(applyRunnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 找到控件
	 */
	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.title_text);
			SharedPreferences preference = getSharedPreferences("loginstate",
					Activity.MODE_PRIVATE);
			// Defaults to "0" when no login state is stored. The request below takes the user ID
			// from app, not from this field.
			uid = preference.getString("uid", "0");
			jobListView = (ListView) findViewById(R.id.joblist);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 动态赋值
	 */
	private void setValue() {
		titleTextView.setText(getIntent().getStringExtra("title"));
	}

	/**
	 * 添加监听事件
	 */
	private void setClick() {
		backButton.setOnClickListener(instance);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(instance, JobContent.class);
			// The row's job_id is passed under the key "id", which JobContent receives.
			intent.putExtra("id", askList.get(position).getJob_id());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 定义变量,用于返回信息给主线程
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;

	// 申请职位
	Runnable applyRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.getUrl() + app.getAsklistUrl();
				// The uid is appended with "&", so the configured ask-list path is used as a URL
				// that already carries a query.
				String strUrl = url + "&uid=" + app.getUserID();
				HttpGet get = new HttpGet(strUrl);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(jsonString);
					// A missing error key reads as 0, so only an explicit 2 is treated as an empty
					// result.
					int error = json.optInt("error");
					if (error == 2) {
						handler.sendEmptyMessage(NO_LIST);
					} else {
						// A missing "list" key makes this parse "" and throw JSONException, which
						// posts FAIL.
						JSONArray array = new JSONArray(json.optString("list"));
						for (int i = 0; i < array.length(); i++) {
							AskInfo askInfo = new AskInfo();
							JSONObject object = array.getJSONObject(i);
							askInfo.setCom_id(object.optString("com_id"));
							askInfo.setCom_name(object.optString("com_name"));
							// Kept as text; AskAdapter later parses it as seconds since the epoch.
							askInfo.setDateTime(object.optString("datetime"));
							askInfo.setId(object.optString("id"));
							askInfo.setIs_browse(object.optString("is_browse"));
							askInfo.setJob_id(object.optString("job_id"));
							askInfo.setJob_name(object.optString("job_name"));
							askInfo.setUid(object.optString("uid"));
							askList.add(askInfo);
						}
						handler.sendEmptyMessage(SUCCESS);
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	/**
	 * 用于接受子线程传来的数据，并更改主线程中的值
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
							.show();
					break;
				case SUCCESS:
					// The adapter wraps askList itself, and the item click listener is added only
					// once data exists.
					jobListView.setAdapter(new AskAdapter(askList, instance));
					jobListView.setOnItemClickListener(instance);
					break;
				case NO_LIST:
					Toast.makeText(instance, "您没有申请职位", Toast.LENGTH_SHORT)
							.show();
					// With nothing to show, the screen closes right after the toast.
					finish();
					break;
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
