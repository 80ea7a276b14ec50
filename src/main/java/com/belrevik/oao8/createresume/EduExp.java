/*
 * Activity for editing one education entry of a resume. onCreate fills the form from Intent
 * extras. Two date pickers share one Calendar to set the start and end dates. On save, a
 * background Runnable posts the six fields plus the stored login values to the saveedu endpoint.
 * The Handler then turns the result into a toast, and on success it stores numresume and closes
 * the screen. The worker thread writes saveError and numresume before it sends SUCCESS, and the
 * Handler reads them only after that message arrives.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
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

public class EduExp extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that the Runnable sends and the Handler switches on; FAIL covers both a
	 * non-200 status and any exception.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	// 创建返回按钮
	private Button backButton;
	// 创建保存按钮
	private Button saveButton;
	private EditText skillName;
	private LinearLayout startLayout, endLayout;
	private RelativeLayout timeLayout, typeLayout, proficiencyLayout;
	private LinearLayout nameLayout, departmentLayout, contentLayout,
			titleLayout;
	private Intent intent;
	private TextView sDate, eDate, skillType, proficiency;
	private EditText longTime;
	private EditText name, department, content, titleEditText;
	// 创建进度条对话框
	private CustomProgressDialog pro;
	/**
	 * Set at the start of onCreate and used as the Context, dialog owner and click listener
	 * everywhere else.
	 */
	private static EduExp instance;
	/**
	 * Starts at today and keeps the last picked day, so whichever picker opens next begins on the
	 * previous choice rather than today.
	 */
	private Calendar cal = Calendar.getInstance(); // 当前日期
	private DBManager manager;
	private MyApplication app;
	/**
	 * Parsed from the response's "error" field; it stays null until a 200 response has been
	 * parsed.
	 */
	protected Integer saveError;

	/**
	 * Only assigned when saveError is 1; the Handler then persists it.
	 */
	protected String numresume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatework);
		// Assigned before findView and setClick because setClick registers this instance as the
		// listener.
		instance = this;
		try {
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			intent = getIntent();
			findView();
			setClick();
			// Must run after findView, since it writes the Intent values into the views found
			// there.
			setStartValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases the DBManager opened in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载控件 **/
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

			// 填写学校名称
			((TextView) findViewById(R.id.nametext)).setText("学校名称");

			((TextView) findViewById(R.id.departmenttext)).setText("担任职位");

			((TextView) findViewById(R.id.contenttext)).setText("专业内容");

			department = (EditText) findViewById(R.id.department);

			titleEditText = (EditText) findViewById(R.id.title);

			content = (EditText) findViewById(R.id.content);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 事件监听 **/
	private void setClick() {
		// Only these four views react to taps; the text fields are edited directly.
		startLayout.setOnClickListener(instance);
		endLayout.setOnClickListener(instance);
		backButton.setOnClickListener(instance);
		saveButton.setOnClickListener(instance);
	}

	/** 显示日期选择对话框 **/
	private void showDate(TextView dateText) {
		try {
			// Picks the listener by the view id, so each dialog writes back to its own TextView;
			// any other id shows nothing.
			if (dateText.getId() == R.id.sdate) {
				DatePickerDialog dialog = new DatePickerDialog(instance,
						startDateListener, cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				dialog.show();
			} else if (dateText.getId() == R.id.edate) {
				DatePickerDialog dialog = new DatePickerDialog(instance,
						endDateListener, cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 日期监听器 **/
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				// monthOfYear is zero-based, as Calendar.MONTH expects, so 0 is January and is
				// later formatted as "01".
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(sDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 日期监听器 **/
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// 调用更新设置
				updateDate(eDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void updateDate(TextView dateText) {
		try {
			// This is the same yyyy-MM-dd shape that java.sql.Date.toString produces in
			// setStartValue, so prefilled and picked dates look alike.
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
			String date = simpleDate.format(cal.getTime());
			dateText.setText(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setStartValue() {
		try {
			// 如果传过来的字段不为空的设置到控件
			// 判断sdate和edate是否为空
			if (!intent.getStringExtra("sdate").equals("")) {
				Date date = new Date(
						Long.valueOf(intent.getStringExtra("sdate")) * 1000);
				sDate.setText(date.toString());
			} else {
				sDate.setText("");
			}
			if (!intent.getStringExtra("edate").equals("")) {
				Date date = new Date(
						Long.valueOf(intent.getStringExtra("edate")) * 1000);
				eDate.setText(date.toString());
			} else {
				eDate.setText("");
			}

			name.setText(intent.getStringExtra("name"));
			// The "specialty" extra goes into the department box, and the Runnable sends that box
			// back under the same key.
			department.setText(intent.getStringExtra("specialty"));
			titleEditText.setText(intent.getStringExtra("title"));
			content.setText(intent.getStringExtra("content"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 事件处理
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// 返回按钮
			case R.id.back:
				finish();
				break;
			// 保存按钮
			case R.id.save:
				// Every field is trimmed first, so text made only of spaces counts as empty and
				// blocks the save.
				if (sDate.getText().toString().trim().equals("")
						|| eDate.getText().toString().trim().equals("")
						|| name.getText().toString().trim().equals("")
						|| department.getText().toString().trim().equals("")
						|| titleEditText.getText().toString().trim()
								.equals("")
						|| content.getText().toString().trim().equals("")) {
					Toast.makeText(instance, "请将信息填写完全", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The progress dialog is created before the thread starts; the Handler relies
					// on it being non-null when it cancels it.
					pro = CustomProgressDialog.createDialog(instance);
					pro.setMessage("加载中，请稍后!");
					pro.show();
					// The request runs off the main thread because Android forbids network access
					// there.
					new Thread(runnable).start();
				}
				break;
			// 开始时间按钮
			case R.id.start_layout:
				showDate(sDate);
				break;
			// 结束时间按钮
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

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.URI + "?c=saveedu";
				HttpPost request = new HttpPost(url);

				SharedPreferences userpreferences = getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);

				// Falls back to "0" when no uid has been stored in the loginstate preferences.
				String uid = userpreferences.getString("uid", "0");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				final String eid = intent.getStringExtra("eid");
				String sdatestr = sDate.getText().toString().trim();

				params.add(new BasicNameValuePair("sdate", sdatestr));

				String edatestr = eDate.getText().toString().trim();
				params.add(new BasicNameValuePair("edate", edatestr));
				
				String key = "SAFE_KEY_PLACEHOLDER";
				 // The safekey field is DES2.encode called with the same string as both arguments.
				 String safekey = DES2.encode(key, key);
				 params.add(new BasicNameValuePair("safekey", safekey));
				

				 // desname, username and desword come from the same loginstate preferences and
				 // default to empty strings.
				 String desname = userpreferences
							.getString("desname", "");
					params.add(new BasicNameValuePair("desname", desname));
					
					String username = userpreferences
							.getString("username", "");
					params.add(new BasicNameValuePair("username", username));
					
					String desword = userpreferences
							.getString("desword", "");
					params.add(new BasicNameValuePair("desword", desword));
				
				String namestr = name.getText().toString().trim();
				params.add(new BasicNameValuePair("name", namestr));

				String departmentstr = department.getText().toString().trim();
				params.add(new BasicNameValuePair("specialty", departmentstr));

				String titlestr = titleEditText.getText().toString().trim();
				params.add(new BasicNameValuePair("title", titlestr));

				String contentstr = content.getText().toString().trim();
				params.add(new BasicNameValuePair("content", contentstr));
				
				Log.i("教育id", intent.getStringExtra("id"));
				
				// The id field is added only when the extra is present and non-empty, so one
				// request format serves entries with and without an id.
				if (intent.getStringExtra("id") != null&&!intent.getStringExtra("id").equals("")) {
					String id = intent.getStringExtra("id");
					params.add(new BasicNameValuePair("id", id));
				}
				
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("eid", eid));
				
				
				Log.i("返回值：", "sdate:" + sDate.getText().toString().trim()
						+ "," + "edate:" + eDate.getText().toString().trim()
						+ "," + "name:" + name.getText().toString().trim() + ","
						+ "specialty:" + department.getText().toString().trim()
						+ "," + "title:"
						+ titleEditText.getText().toString().trim() + ","
						+ "content:" + content.getText().toString().trim()
						+ "," + "uid:" + uid + "," + "eid:" + eid);
				// UTF-8 form encoding keeps non-ASCII text such as Chinese school names intact.
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(request);
				// Only a 200 response is parsed. Other statuses consume the entity so the client's
				// connection is released, then report FAIL.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String returnStr = EntityUtils.toString(entity);
					System.out.println(returnStr);
					JSONObject json = new JSONObject(returnStr);
					// A missing or non-numeric "error" field throws here and ends in the catch
					// below as FAIL.
					saveError = Integer.valueOf(json.getString("error"));
					if (saveError == 1) {
						numresume = json.getString("numresume");
					}
					// SUCCESS means only that a reply arrived; the Handler still decides by
					// saveError whether the save took effect.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	// 进度条关闭
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT)
							.show();
					// The dialog is closed on failure too, so the user can retry the save.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// 根据保存是否成功跳转到什么界面
					switch (saveError) {
					// 保存成功
					case 1:
						// 获取SharedPreferences对象
						SharedPreferences sp = getSharedPreferences(
								"numresume", MODE_PRIVATE);
						// 存入数据
						SharedPreferences.Editor editor = sp.edit();
						// Written under "purposenumresume" in the "numresume" preferences for
						// other screens to read.
						editor.putString("purposenumresume", numresume);
						editor.commit();

						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT)
								.show();
						// finish() does not stop this method, so the dialog is still cancelled
						// below.
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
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

}
