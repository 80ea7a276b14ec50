/*
 * Collects one work-experience entry (start and end date, name, department, title and content),
 * prefills it from the launching intent, and posts it to the server's savework action. onCreate
 * finds the views, wires the clicks and fills the fields from intent extras. The two date rows
 * open pickers that write into one shared Calendar and format it into the start or end text.
 * Saving checks that all six fields are non-blank, shows a progress dialog and runs the HTTP post
 * on a new thread. That thread stores its outcome in saveError and numresume, then signals the
 * handler, which reports the result on the main thread and finishes the screen on success.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 工作经历
 */
public class WorkExp extends BaseActivity implements OnClickListener {
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	/**
	 * Set by the worker thread only when the server's error code is 1, and read by the handler in
	 * that same case.
	 */
	protected String numresume;
	/**
	 * Holds the server's error code parsed from the response. It is assigned before SUCCESS is
	 * sent, so the handler's unboxing switch always sees a value.
	 */
	protected Integer saveError;
	/**
	 * Static reference set in onCreate and used as the Context and as the click listener for the
	 * rows and buttons.
	 */
	private static WorkExp instance;
	private LinearLayout titleLayout,
			startLayout, endLayout, nameLayout,departmentLayout,contentLayout;
	private EditText titleEditText;
	private Button backButton, saveButton;
	private EditText content;
	private CustomProgressDialog pro;
	private DBManager manager;
	private EditText longTime ;
	/**
	 * Shared by both date pickers, so each picker opens on whichever date was picked last.
	 * updateDate formats whatever this holds.
	 */
	private Calendar cal = Calendar.getInstance();
	private TextView sDate,eDate ;
	private Intent intent;
	private MyApplication app;
	private EditText name,department;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before setClick and setStartValue, because both use the views it
		// finds. An exception in any step is printed and leaves the later steps undone.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatework);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			manager = new DBManager(instance) ;
			intent = getIntent();
			findView();
			setClick();
			setStartValue();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {// 重新开始
		super.onRestart();
		try {
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager that onCreate opened.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 根据界面控件的id找到该控件 */
	private void findView() {
		try {
			startLayout = (LinearLayout) findViewById(R.id.start_layout);
			endLayout = (LinearLayout) findViewById(R.id.end_layout);
			nameLayout = (LinearLayout) findViewById(R.id.name_layout);
			departmentLayout = (LinearLayout) findViewById(R.id.department_layout);
			titleLayout = (LinearLayout) findViewById(R.id.layout_title);
			contentLayout = (LinearLayout) findViewById(R.id.content_layout);

			backButton = (Button) findViewById(R.id.back);
			saveButton = (Button) findViewById(R.id.save);

			sDate = (TextView) findViewById(R.id.sdate);
			eDate = (TextView) findViewById(R.id.edate);
			name = (EditText) findViewById(R.id.name);
			department = (EditText) findViewById(R.id.department);
			titleEditText = (EditText) findViewById(R.id.title);
			content = (EditText) findViewById(R.id.content);
			
			((TextView)findViewById(R.id.nametext)).setText("学校名称");
			((TextView)findViewById(R.id.departmenttext)).setText("所在部门");
			((TextView)findViewById(R.id.contenttext)).setText("工作内容");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 为按钮和布局添加监听 */
	private void setClick() {
		try {
			startLayout.setOnClickListener(instance);
			endLayout.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			saveButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:// 点击回退按钮
				finish();
				break;
			case R.id.save://点击保存按钮
				// Each field is trimmed, so text made only of spaces counts as blank. Any blank
				// field stops the save with a toast.
				if(sDate.getText().toString().trim().equals("")||
					eDate.getText().toString().trim().equals("")||
					name.getText().toString().trim().equals("")||
					department.getText().toString().trim().equals("")||
					titleEditText.getText().toString().trim().equals("")||
					content.getText().toString().trim().equals("")){
						Toast.makeText(instance, "请将信息填写完全", Toast.LENGTH_SHORT).show() ;
				}else{
					// The dialog is shown before the thread starts, and the handler cancels it on
					// both SUCCESS and FAIL.
					pro = CustomProgressDialog.createDialog(instance);
					pro.setMessage("加载中，请稍后!");
					pro.show();
					new Thread(runnable).start();
				}
				break;
			case R.id.start_layout:// 开始时间
				showDate(sDate);
				break;
			case R.id.end_layout:// 结束时间
				showDate(eDate);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* 日期选择控件 */
	private OnDateSetListener startDateListener;
	/**
	 * Chooses the listener by the view's id. Only sdate and edate open a picker; any other view
	 * does nothing.
	 */
	private void showDate(TextView textView) {// 显示日期
		try {
			if (textView.getId() == R.id.sdate) {
				startDateListener = new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						try {
							// The picked fields are written into cal before updateDate formats it.
							// monthOfYear is zero-based, which matches Calendar.MONTH.
							cal.set(Calendar.YEAR, year);
							cal.set(Calendar.MONTH, monthOfYear);
							cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							updateDate(sDate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				new DatePickerDialog(instance, startDateListener, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			} else if (textView.getId() == R.id.edate) {
				endDateListener = new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						try {
							cal.set(Calendar.YEAR, year);
							cal.set(Calendar.MONTH, monthOfYear);
							cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							updateDate(eDate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				new DatePickerDialog(instance, endDateListener, cal
						.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnDateSetListener endDateListener;

	@SuppressLint("SimpleDateFormat")
	private void updateDate(TextView textView) {// 更新日期
		try {
			// With MONTH 0 and day 5, the pattern yields a string ending in "-01-05", because MM
			// prints January as 01.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String date = formatter.format(cal.getTime());
			textView.setText(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setStartValue() {
		try {
			// The sdate and edate extras must be present. A missing one throws
			// NullPointerException, which is not caught here but in onCreate, so the remaining
			// fields stay unset. A non-empty value is read as seconds since the epoch.
			if (!intent.getStringExtra("sdate").equals("")) {
				// Seconds are scaled to milliseconds, so "86400" becomes 86,400,000 ms, one day
				// after the epoch. java.sql.Date.toString shows it in yyyy-mm-dd form, the same
				// shape updateDate produces.
				Date date = new Date(Long.valueOf(intent.getStringExtra("sdate"))*1000);
				sDate.setText(date.toString());
			} else {
				sDate.setText("");
			}
			if (!intent.getStringExtra("edate").equals("")) {
				Date date = new Date(Long.valueOf(intent.getStringExtra("edate"))*1000);
				eDate.setText(date.toString());
			} else {
				eDate.setText("");
			}
			this.name.setText(intent.getStringExtra("name"));
			this.department.setText(intent.getStringExtra("department"));
			titleEditText.setText(intent.getStringExtra("title"));
			content.setText(intent.getStringExtra("content"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void setValue() {// 设置值
		try {
			SharedPreferences sp = getSharedPreferences("job", Activity.MODE_PRIVATE);
			skillType.setText(sp.getString("skilltype", ""));
			proficiency.setText(sp.getString("ing", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private TextView proficiency;
	private RelativeLayout proficiencyLayout;
	private TextView skillType;
	private RelativeLayout typeLayout;
	private EditText skillName;
	private RelativeLayout timeLayout;
	/* 处理保存结果 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// Code 1 saves and closes the screen, and code 2 asks the user to retry. Any
					// other code only dismisses the dialog, with no message.
					switch(saveError){
					case 1:
						// Stores the returned numresume under the key purposenumresume in the
						// numresume preferences.
						SharedPreferences sp = getSharedPreferences("numresume",Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("purposenumresume",numresume);
						editor.commit() ;
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show() ;
						finish() ;
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					}
					// Runs after the inner switch for every code, including after finish() in case
					// 1.
					if (pro.isShowing())
						pro.cancel();
					break;
				case FAIL:// 连接服务器失败
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if (pro.isShowing())
						pro.cancel();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Runs on the thread started by the save click. It reads the field text and the intent extras
	 * from there and reports back only through handler messages.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = app.url + "?c=savework";
				HttpPost httpPost = new HttpPost(url);
				SharedPreferences sp = getSharedPreferences("loginstate",Activity.MODE_PRIVATE);
				// Falls back to "0" when no uid is stored in the loginstate preferences.
				String uid = sp.getString("uid","0");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String eid = intent.getStringExtra("eid");
				String safekey = DES2.encode("SAFE_KEY","SAFE_KEY");
				params.add(new BasicNameValuePair("safekey",safekey));
				String desname = sp.getString("desname","");
				params.add(new BasicNameValuePair("desname",desname));
				String username = sp.getString("username","");
				params.add(new BasicNameValuePair("username",username));

				String desword = sp.getString("desword","");
				params.add(new BasicNameValuePair("desword",desword));
				
				String sdate = sDate.getText().toString().trim();
				params.add(new BasicNameValuePair("sdate",sdate));
				
				String edate = eDate.getText().toString().trim();
				params.add(new BasicNameValuePair("edate",edate));
				
				String name = WorkExp.this.name.getText().toString().trim();
				params.add(new BasicNameValuePair("name",name));

				String department = WorkExp.this.department.getText().toString().trim();
				params.add(new BasicNameValuePair("department",department));

				String title = titleEditText.getText().toString().trim();
				params.add(new BasicNameValuePair("title", title));
				
				String contentString = content.getText().toString().trim();
				params.add(new BasicNameValuePair("content", contentString));
				
				Log.i("技能id", String.valueOf(intent.getStringExtra("id")));
				//已有记录才传id
				if(intent.getStringExtra("id")!=null&&!intent.getStringExtra("id").equals("")){
					String id = intent.getStringExtra("id");
					params.add(new BasicNameValuePair("id",id));
				}
				
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("eid", eid));
				// Parameters are form-encoded as UTF-8, so the Chinese text in the fields survives
				// the post.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only status 200 is parsed. For any other status the body is consumed so the
				// shared client's connection is released, and FAIL is sent.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					System.out.println(result);
					JSONObject json = new JSONObject(result);
					// The error field must parse as an integer. A non-numeric value throws and
					// ends in the catch below, which sends FAIL.
					saveError = Integer.valueOf(json.getString("error"));
					if (saveError==1) {
						numresume = json.getString("numresume");
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Any exception, whether from the network, JSON parsing or a missing field, is
				// reported as FAIL, which shows the network-error toast and closes the dialog.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
}
