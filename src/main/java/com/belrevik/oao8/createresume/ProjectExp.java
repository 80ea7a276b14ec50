/*
 * Screen for creating or editing one project-experience entry of a resume and saving it to the
 * server. onCreate fills the form from intent extras, and the start and end rows open date pickers
 * that write yyyy-MM-dd text into their fields. Save checks that all six fields are filled, then
 * runs runnable on a new thread to post the form. The worker stores the reply in saveError and
 * numresume and signals handler, which reads those fields on the main thread to show the result
 * and close the screen.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
 * 项目经验模块
 * */
public class ProjectExp extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Supplies the shared HttpClient and the base URI used by the save request.
	 */
	private MyApplication app;
	
	/**
	 * Message codes sent from the worker thread to handler: SUCCESS means an HTTP 200 reply whose
	 * JSON parsed, and FAIL covers a non-200 status or any exception.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	// 记录是否保存成功
	protected Integer saveError;
	// 进度对话框
	private CustomProgressDialog pro;
	// 页面数据传递
	private Intent intent;
	// 数据库操作对象
	private DBManager manager;
	/**
	 * Resume id returned by the server, set by the worker only when error is 1 and stored by
	 * handler in preferences.
	 */
	protected String numresume;
	
	/**
	 * One Calendar is shared by both date pickers, so a picker opens on the last date chosen in
	 * either field, or on today if none was picked yet.
	 */
	private Calendar cal = Calendar.getInstance();
	// 主体button
	private TextView proficiency;
	private Button backButton;
	private Button saveButton;

	// 布局
	private RelativeLayout typeLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout proficiencyLayout;
	private LinearLayout titleLayout;
	private LinearLayout contentLayout;
	private LinearLayout nameLayout;
	private LinearLayout departmentLayout;
	private LinearLayout startLayout;
	private LinearLayout endLayout;

	// textview
	private TextView skillType;
	private TextView sDate;
	private TextView eDate;

	// edittext
	private EditText skillName;
	private EditText longTime;
	private EditText titleEditText;
	private EditText content;
	private EditText name;
	private EditText department;

	// 定义自身对象
	private static ProjectExp instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatework);
		// instance must be set before DBManager and setClick use it as context and listener.
		instance = this;
		try {
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			intent = getIntent();
			findView();
			setClick();
			setStartValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads values from the "job" preferences whenever the screen comes back from the
	 * background.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the database helper opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the work-experience layout and relabels its name, department and content captions for
	 * a project.
	 */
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
             
			((TextView)findViewById(R.id.nametext)).setText("项目名称");
			((TextView)findViewById(R.id.departmenttext)).setText("项目环境");
			((TextView)findViewById(R.id.contenttext)).setText("项目内容");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the two date rows and the two buttons get clicks; the text fields are edited directly.
	 */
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
	
	/**
	 * The dialog's initial date comes from cal, and the chosen date is written into the given
	 * TextView.
	 */
	private void showDate(final TextView textView) {
		try {
			new DatePickerDialog(instance, getDateSetListener(textView), cal
					.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
					.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a listener bound to one target field, so the same code serves both the start and end
	 * dates.
	 */
	private DatePickerDialog.OnDateSetListener getDateSetListener(
			final TextView textView) {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					// DatePicker months are zero-based, as are Calendar months, so the value is
					// stored unchanged.
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateDate(textView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return dateListener;
	}
	

	/**
	 * Formats cal, for example year 2000, month index 0 and day 5 become "2000-01-05".
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateDate(final TextView textView) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = dateFormat.format(cal.getTime());
			textView.setText(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The sdate and edate extras hold seconds, which are multiplied by 1000 for the Date
	 * constructor, so an extra of "90" becomes 90000 ms, and java.sql.Date prints as yyyy-mm-dd.
	 * An empty extra leaves the field blank, and non-numeric text stops the method at the catch,
	 * so the remaining fields are not filled.
	 */
	private void setStartValue() {
		try {
			if (!intent.getStringExtra("sdate").equals("")) {
				Date date = new Date(Long.valueOf(intent.getStringExtra("sdate"))*1000);
				sDate.setText(date.toString());
			}else {
				sDate.setText("");
			}
			if (!intent.getStringExtra("edate").equals("")) {
				
				Date date = new Date(Long.valueOf(intent.getStringExtra("edate"))*1000);
				eDate.setText(date.toString());
			}else {
				eDate.setText("");
			}
			name.setText(intent.getStringExtra("name"));	
			department.setText(intent
					.getStringExtra("sys"));
			titleEditText
					.setText(intent.getStringExtra("title"));
			content.setText(intent
					.getStringExtra("content"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the "skilltype" and "ing" entries of the "job" preferences, defaulting each to an
	 * empty string.
	 */
	private void setValue() {
		try {
			SharedPreferences sp = getSharedPreferences("job", MODE_PRIVATE);
			skillType.setText(sp.getString("skilltype", ""));
			proficiency.setText(sp.getString("ing", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
				
			case R.id.save:
				// Any field that is empty after trimming blocks the save and shows a toast instead
				// of starting the request.
				if (sDate.getText().toString().trim().equals("")
						||eDate.getText().toString().trim().equals("")
						||name.getText().toString().trim().equals("")
						||department.getText().toString().trim().equals("")
						||titleEditText.getText().toString().trim().equals("")
						||content.getText().toString().trim().equals("")) {
					Toast.makeText(instance, "请将信息填写完全", Toast.LENGTH_SHORT).show();
				}else {
					// The progress dialog stays up until handler cancels it after the request
					// ends.
					pro = CustomProgressDialog.createDialog(instance);
					pro.setMessage("加载中，请稍后!");
					pro.show();
					new Thread(runnable).start();
				}
				break;
				
			case R.id.start_layout:
				showDate(sDate);
				break;
			case R.id.end_layout:
				showDate(eDate);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so toasts and finish() happen there rather
	 * than on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// An error of 1 means saved, 2 means rejected with a retry toast, and any
					// other value only closes the dialog.
					switch (saveError) {
					case 1:
						// 保存成功简历id
						SharedPreferences sp = getSharedPreferences(
								"numresume", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Stores the returned resume id under "purposenumresume" in the
						// "numresume" preferences before closing the screen.
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					// The dialog is cancelled after either outcome so the form can be used again.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Sends every form field plus the stored login values as a URL-encoded POST to app.URI with
	 * "?c=saveproject".
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				// 提交地址
				final String url = app.URI + "?c=saveproject";
				// 封装地址
				HttpPost httpPost = new HttpPost(url);
				// 封装参数

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// 从列表传过来的简历id
				String eid = intent.getStringExtra("eid");
				
				SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
				
				// 加密安全码
				final String key = "YOUR_KEY";
				// The safekey parameter is the DES2 encoding of the key constant.
				String safekey = DES2.encode(key, "YOUR_KEY");
				parameters.add(new BasicNameValuePair("safekey", safekey));
				
				String desname = sp.getString("desname", "");
				parameters.add(new BasicNameValuePair("desname", desname));
				// 用户名
				String username = sp.getString("username", "");
				parameters.add(new BasicNameValuePair("username", username));
				// 登陆密码密文
				String desword = sp.getString("desword", "");
				parameters.add(new BasicNameValuePair("desword", desword));
				// 开始时间
				String sdate = sDate.getText().toString().trim();
				parameters.add(new BasicNameValuePair("sdate", sdate));
				// 结束时间
				String edate = eDate.getText().toString().trim();
				parameters.add(new BasicNameValuePair("edate", edate));
				// 项目名称
				String nameString = name.getText().toString().trim();
				parameters.add(new BasicNameValuePair("name", nameString));
				// 项目环境
				String sys = department.getText().toString().trim();
				parameters.add(new BasicNameValuePair("sys", sys));
				// 项目职责
				String title = titleEditText.getText().toString().trim();
				parameters.add(new BasicNameValuePair("title", title));
				//项目内容
				String contentString = content.getText().toString().trim();
				parameters.add(new BasicNameValuePair("content", contentString));
				// id(修改的话)
				Log.i("技能id", String.valueOf(intent.getStringExtra("id")));
				// The id parameter is sent only when the intent carries a non-empty id, so a
				// request without it carries no entry id.
				if (intent.getStringExtra("id")!=null
						&&!intent.getStringExtra("id").equals("")) {
					String id = intent.getStringExtra("id");
					parameters.add(new BasicNameValuePair("id", id));
				}
				// 简历ID
				parameters.add(new BasicNameValuePair("eid", eid));
				parameters.add(new BasicNameValuePair("uid", sp.getString("uid", "0")));
				// UTF-8 form encoding keeps Chinese field text intact.
				httpPost.setEntity(new UrlEncodedFormEntity(parameters,
						"UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only status 200 is parsed; the JSON must contain an "error" value that parses as
				// an integer, or the catch below reports FAIL.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 解析返回结果，并通知界面更新
					HttpEntity httpEntity = httpResponse.getEntity();
					String str = EntityUtils.toString(httpEntity);
					System.out.println(str);
					JSONObject jsonObject = new JSONObject(str);
					// saveError and numresume are written before sendEmptyMessage, so handler sees
					// them when it runs.
					saveError = Integer.valueOf(jsonObject
							.getString("error"));
					if (saveError == 1) {
						numresume  = jsonObject.getString("numresume");
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					// Consumes the response body of a non-200 reply before reporting failure.
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Network, parse and JSON errors all end here, so the user sees the network-error
				// toast and the dialog is closed.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}

	};
}
