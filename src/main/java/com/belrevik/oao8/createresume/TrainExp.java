/*
 * Shows an edit form for one training entry of a resume, prefilled from the launching intent, and
 * posts it to the server's savetraining action. onCreate binds views, wires listeners and then
 * fills the fields; the two date rows open pickers that write yyyy-MM-dd text into the date
 * labels. Save checks that all five fields are filled, shows a progress dialog and runs the
 * request on a new thread. That thread reports back through handler with SUCCESS or FAIL, leaving
 * the server's code in saveError and, on code 1, a count in numresume, which the handler stores
 * before closing the screen.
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

public class TrainExp extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used as Context, click listener and dialog owner throughout; being
	 * static, it holds the most recently created TrainExp.
	 */
	private static TrainExp instance;
	private CustomProgressDialog pro;
	private Button backButton, saveButton;
	/**
	 * Written by the background thread from the JSON "error" field before it sends SUCCESS, and
	 * read by handler afterwards; 1 means saved, 2 means the server refused.
	 */
	protected Integer saveError;
	protected static final int SUCCESS = 1;

	protected static final int FAIL = 0;
	private EditText name, titleEditText, content, department, skillName, longTime;
	private TextView sDate, eDate, skillType, proficiency;
	/**
	 * Shared by both date pickers: each opens on cal's current value and writes the chosen day
	 * back into it, so picking a start date makes the end picker open on that same day.
	 */
	private Calendar cal = Calendar.getInstance();
	private LinearLayout startLayout, endLayout, nameLayout, departmentLayout, contentLayout, titleLayout;
	private RelativeLayout timeLayout, typeLayout, proficiencyLayout;
	/**
	 * Only set when saveError is 1.
	 */
	protected String numresume;
	private MyApplication app;
	private DBManager manager;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatework);
		// Assigned before findView and setClick, which register instance as the click listener.
		instance = this;
		try {
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			intent = getIntent();
			findView();
			setClick();
			// Runs last because it writes into the views that findView has just bound.
			setStartValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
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

	private void findView() {
		try {
			startLayout = (LinearLayout) findViewById(R.id.start_layout);
			endLayout = (LinearLayout) findViewById(R.id.end_layout);
			nameLayout = (LinearLayout) findViewById(R.id.name_layout);
			departmentLayout = (LinearLayout) findViewById(R.id.department_layout);
			titleLayout = (LinearLayout) findViewById(R.id.layout_title);
			// Hidden, so titleEditText stays bound but its text only ever reaches the log at save
			// time.
			titleLayout.setVisibility(View.GONE);
			contentLayout = (LinearLayout) findViewById(R.id.content_layout);
			backButton = (Button) findViewById(R.id.back);
			saveButton = (Button) findViewById(R.id.save);
			sDate = (TextView) findViewById(R.id.sdate);
			eDate = (TextView) findViewById(R.id.edate);
			name = (EditText) findViewById(R.id.name);
			((TextView) findViewById(R.id.nametext)).setText("培训中心");
			((TextView) findViewById(R.id.departmenttext)).setText("培训方向");
			((TextView) findViewById(R.id.contenttext)).setText("培训描述");
			((LinearLayout) findViewById(R.id.yincang)).setVisibility(View.GONE);
			// The lines above reuse a generic form layout, relabelling its name, department and
			// content captions for training and hiding the yincang section.
			department = (EditText) findViewById(R.id.department);
			titleEditText = (EditText) findViewById(R.id.title);
			content = (EditText) findViewById(R.id.content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	private void showDate(TextView textView) {
		try {
			// The listener is chosen by view id; any other TextView opens no picker.
			if (textView.getId() == R.id.sdate) {
				new DatePickerDialog(instance, startDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			} else if (textView.getId() == R.id.edate) {
				new DatePickerDialog(instance, endDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void updateDate(TextView textView) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Calendar months are 0-based, so a picker month of 2 and day 5 is written as
			// "-03-05"; the format matches java.sql.Date.toString, so prefilled and picked dates
			// look alike.
			String datetime = dateFormat.format(cal.getTime());
			textView.setText(datetime);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			try {
				// Only year, month and day are set; the time of day left from getInstance is kept
				// but never formatted.
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				updateDate(sDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			try {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				updateDate(eDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void setStartValue() {
		try {
			// the intent carries dates as unix seconds
			if (!intent.getStringExtra("sdate").equals("")) {
				// Extras hold seconds, so multiplying by 1000 gives milliseconds: "86400" becomes
				// 86,400,000 ms, one day after the epoch, shown in the local time zone. A
				// non-numeric value throws here and the name, department and content fields below
				// are left unfilled.
				Date date = new Date(Long.valueOf(intent.getStringExtra("sdate")) * 1000);
				sDate.setText(date.toString());
			} else {
				sDate.setText("");
			}
			if (!intent.getStringExtra("edate").equals("")) {
				Date date = new Date(Long.valueOf(intent.getStringExtra("edate")) * 1000);
				eDate.setText(date.toString());
			} else {
				eDate.setText("");
			}
			name.setText(intent.getStringExtra("name"));
			// The intent's "title" extra fills the department field, which is sent back under
			// "title" on save.
			department.setText(intent.getStringExtra("title"));
			content.setText(intent.getStringExtra("content"));
		} catch (NumberFormatException e) {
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
				// Each of the five fields is trimmed; if any is blank a toast is shown and nothing
				// is sent.
				if (sDate.getText().toString().trim().equals("") || eDate.getText().toString().trim().equals("")
						|| name.getText().toString().trim().equals("")
						|| department.getText().toString().trim().equals("")
						|| content.getText().toString().trim().equals("")) {
					Toast.makeText(instance, "请将信息填写完全", Toast.LENGTH_SHORT).show();
				} else {
					// The handler cancels this dialog on both outcomes.
					pro = CustomProgressDialog.createDialog(instance);
					pro.setMessage("加载中，请稍后!");
					pro.show();

					// The request runs off the main thread; its result returns through handler.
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

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String path = app.URI + "?c=savetraining";
				HttpPost post = new HttpPost(path);
				// The loginstate preferences supply uid, defaulting to "0", and the stored
				// desname, username and desword credentials posted with every save.
				SharedPreferences infoSPref = getSharedPreferences("loginstate", MODE_PRIVATE);
				String uid = infoSPref.getString("uid", "0");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				String eid = intent.getStringExtra("eid");

				// The DES2.encode result is sent as the safekey parameter.
				String safekey = DES2.encode("SAFE_KEY_PLACEHOLDER", "SAFE_KEY_PLACEHOLDER");
				parameters.add(new BasicNameValuePair("safekey", safekey));
				String desname = infoSPref.getString("desname", "");
				parameters.add(new BasicNameValuePair("desname", desname));
				// userName
				String userName = infoSPref.getString("username", "");
				parameters.add(new BasicNameValuePair("username", userName));
				// desword
				String desword = infoSPref.getString("desword", "");
				parameters.add(new BasicNameValuePair("desword", desword));
				// 开始时间
				String sdate = sDate.getText().toString().trim();
				parameters.add(new BasicNameValuePair("sdate", sdate));
				// 结束时间
				String edate = eDate.getText().toString().trim();
				parameters.add(new BasicNameValuePair("edate", edate));
				// 名称
				String trainname = name.getText().toString().trim();
				parameters.add(new BasicNameValuePair("name", trainname));
				// 培训方向
				System.err.println("title:::" + department.getText().toString().trim());
				String title = department.getText().toString().trim();
				parameters.add(new BasicNameValuePair("title", title));
				// 描述
				String contents = content.getText().toString().trim();
				parameters.add(new BasicNameValuePair("content", contents));
				Log.i("技能id", String.valueOf(intent.getStringExtra("id")));
				// A null or empty id extra means a new entry and no id is sent; otherwise the id
				// is posted so the server updates that entry.
				if (intent.getStringExtra("id") == null || intent.getStringExtra("id").equals("")) {// 是保存
				} else {// 是修改
					String id = intent.getStringExtra("id");
					parameters.add(new BasicNameValuePair("id", id));
				}
				parameters.add(new BasicNameValuePair("uid", uid));//用户id
				parameters.add(new BasicNameValuePair("eid", eid));//简历eid

				Log.i("返回值：", "sdate:" + sDate.getText().toString().trim() + ",edate:" + eDate.getText().toString().trim()
						+ ",name:" + name.getText().toString().trim() + ",specialty:"
						+ department.getText().toString().trim() + ",title:"
						+ titleEditText.getText().toString().trim() + ",content:" + content.getText().toString().trim()
						+ ",uid:" + uid + ",eid:" + eid);

				// Parameters are form-encoded as UTF-8 so non-ASCII text in the fields is sent
				// intact.
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				HttpResponse response = client.execute(post);
				// Only a 200 response is parsed; its JSON must hold an "error" value readable as
				// an integer, or the exception path sends FAIL.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String str = EntityUtils.toString(entity);
					System.out.println(str);
					JSONObject json = new JSONObject(str);
					saveError = Integer.valueOf(json.getString("error"));// 错误标识
					if (saveError == 1) {
						numresume = json.getString("numresume");
					}
					handler.sendEmptyMessage(SUCCESS);
				} else {
					// Draining the body releases the connection back to the shared HttpClient
					// before FAIL is reported.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Any exception, including JSON or number parsing errors, shows the same
				// network-error toast as a non-200 reply.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views and the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if (pro.isShowing())
						pro.cancel();
					break;
				case SUCCESS:
					// The Integer is unboxed; codes other than 1 and 2 only close the dialog, with
					// no toast.
					switch (saveError) {
					case 1:
						SharedPreferences sharedPreferences = getSharedPreferences("numresume", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// Stored under "purposenumresume" in the "numresume" preferences file,
						// replacing any earlier value; commit writes synchronously before finish
						// closes the screen.
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}

					// Reached for every saveError value, including after finish has been called
					// for code 1.
					if (pro.isShowing())
						pro.cancel();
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
