/*
 * An activity for posting a short job advert: it collects the form fields, asks for a password in
 * a dialog, and posts everything to the server on a background thread. onCreate binds the widgets
 * and then unlocks them. Tapping the publish button opens the password dialog, and its confirm
 * button starts the upload runnable. The runnable stores the server's result code in recruitError
 * and signals the main-thread handler, which picks a toast and may close the screen. The date
 * field opens a picker seeded from the shared Calendar cal, and the chosen day is written back
 * into the field as yyyy-MM-dd.
 */
package com.belrevik.oao8.tinyrecruit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class IssueTinyRecruit extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate and used everywhere as the Context and as the click listener for every
	 * button, the date field and the dialog buttons.
	 */
	private static IssueTinyRecruit instance;
	private Button backButton,sureButton,cancelButton;
	private MyApplication app;
	private Button fabu;
	private EditText jobName,companyName,linkMan,phone,address,require,mans;
	private EditText password;
	private TextView ctime,passEditText;
	private CustomProgressDialog pro;
	/**
	 * Message codes for the handler. SUCCESS only means an HTTP 200 reply with readable JSON;
	 * recruitError then decides whether the posting was accepted.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private String recruitId;
	/**
	 * Result code parsed from the reply's "error" field by the worker thread. The handler reacts
	 * to values 1 to 4 and shows nothing for any other value.
	 */
	private int recruitError;
	private Dialog dialog;
	private View deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tinyrecruitcontent);
			// Assigned before findView and createDialog, which both pass instance. If it were
			// still null, the listeners registered in findView would be null.
			instance = this;

			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			// findView disables every input and setEdit enables them again right away, so the form
			// ends up editable. setEdit needs the fields that findView binds; run first, it would
			// hit null fields and only print the exception.
			findView();
			setEdit();
			// Registered here rather than in findView, which only assigns fabu.
			fabu.setOnClickListener(instance);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			TextView info = (TextView) findViewById(R.id.issueorlook);
			info.setText("发布一句话招聘");
			jobName = (EditText) findViewById(R.id.jobname);
			jobName.setEnabled(false);
			companyName = (EditText) findViewById(R.id.companyname);
			companyName.setEnabled(false);
			linkMan = (EditText) findViewById(R.id.linkman);
			linkMan.setEnabled(false);
			phone = (EditText) findViewById(R.id.phone);
			phone.setEnabled(false);
			mans = (EditText) findViewById(R.id.mans);
			mans.setEnabled(false);
			ctime = (TextView) findViewById(R.id.ctime);
			ctime.setOnClickListener(instance);
			ctime.setEnabled(false);
			address = (EditText) findViewById(R.id.address);
			address.setEnabled(false);
			require = (EditText) findViewById(R.id.require);
			require.setEnabled(false);
			fabu = (Button) findViewById(R.id.fabu);
			fabu.setText("发布");
			LinearLayout md_deletelinear = (LinearLayout) findViewById(R.id.md_linear);
			md_deletelinear.setVisibility(View.GONE);
			TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
			// Puts the initial focus on this view rather than on the first input field.
			config_hidden.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setEdit() {
		try {
			jobName.setEnabled(true);
			companyName.setEnabled(true);
			linkMan.setEnabled(true);
			phone.setEnabled(true);
			mans.setEnabled(true);
			ctime.setEnabled(true);
			address.setEnabled(true);
			require.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. It reads recruitError, which the worker sets before it sends SUCCESS.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// Codes 1 and 4 show a toast and close the screen. Codes 2 and 3 show a toast
					// and leave the form open so the user can correct it and resend.
					switch (recruitError) {
					case 1:
						Toast.makeText(instance, "添加成功", Toast.LENGTH_LONG)
								.show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "添加出错，请稍后再试",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "添加成功，等待审核",
								Toast.LENGTH_LONG).show();
						finish();
						break;
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * cal starts at the current time and later holds the last picked day, so reopening the picker
	 * shows the previous choice.
	 */
	private void showDate(TextView tv) {
		try {
			new DatePickerDialog(instance, getDateSetListener(tv),
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the picked day into the shared cal, then renders it into tv. monthOfYear is
	 * zero-based like Calendar.MONTH, so it is stored as is.
	 */
	private DatePickerDialog.OnDateSetListener getDateSetListener(final TextView tv) {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateDate(tv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return dateListener;
	}

	@SuppressLint("SimpleDateFormat")
	private void updateDate(TextView tv) {
		try {
			// Month and day are zero-padded: day 5 with monthOfYear 2 renders as yyyy-03-05. The
			// server receives this text as "edate".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(cal.getTime()).toString();
			tv.setText(date);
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
			case R.id.fabu:
				// Each tap builds a new dialog and rebinds password, sureButton and cancelButton
				// to that dialog's views. The runnable reads the password from the newest one.
				View view = View.inflate(instance, R.layout.testpassworf, null);
				dialog = new Dialog(instance, R.style.ResumeDialog);
				password = (EditText) view.findViewById(R.id.password);
				sureButton = (Button) view.findViewById(R.id.sure);
				cancelButton = (Button) view.findViewById(R.id.cancel);
				sureButton.setOnClickListener(instance);
				cancelButton.setOnClickListener(instance);
				dialog.setContentView(view);
				dialog.show();
				break;
			case R.id.ctime:
				showDate(ctime);
				break;
				
			case R.id.cancel:
				// Only closes the password dialog; the form keeps its contents.
				dialog.cancel();
				break;
			case R.id.sure:
				// The dialog stays open, and every tap starts another thread and another POST.
				new Thread(runnable).start();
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
				String path = app.URI
						+ "?m=once&c=add";
				HttpPost post = new HttpPost(path);
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// The safekey field is whatever DES2.encode returns for these two arguments, and
				// it is sent with every post.
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				nvp.add(new BasicNameValuePair("safekey", safekey));
				System.err.println("title:::::"+jobName.getText().toString());
				String jjobName = jobName.getText().toString();
				nvp.add(new BasicNameValuePair("title", jjobName));
				String jmans = mans.getText().toString();
				nvp.add(new BasicNameValuePair("mans", jmans));
				String jctime =ctime.getText().toString();
				nvp.add(new BasicNameValuePair("edate", jctime));
				String jrequire =require.getText().toString();
				nvp.add(new BasicNameValuePair("require", jrequire));
				String jcompanyName = companyName.getText().toString();
				nvp.add(new BasicNameValuePair("companyname", jcompanyName));
				String jphone = phone.getText().toString();
				nvp.add(new BasicNameValuePair("phone", jphone));
				String jlinkMan = linkMan.getText().toString();

				nvp.add(new BasicNameValuePair("linkman", jlinkMan));
				String jaddress = address.getText().toString();
				nvp.add(new BasicNameValuePair("address", jaddress));
				// Read from the dialog built by the latest publish tap.
				String jpassword = password.getText().toString();
				nvp.add(new BasicNameValuePair("password", jpassword));
				// The form is encoded as UTF-8 so that non-ASCII text in any field reaches the
				// server intact.
				post.setEntity(new UrlEncodedFormEntity(nvp, HTTP.UTF_8));
				
				HttpResponse hr = client.execute(post);
				// Only a 200 reply is parsed. Any other status discards the body and reports FAIL.
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity he = hr.getEntity();
					String str = EntityUtils.toString(he);
					System.out.println(str);
					JSONObject json = new JSONObject(str);
					recruitId = json.optString("id");
					// If "error" is missing, optString returns "" and Integer.valueOf throws
					// NumberFormatException. The catch below then reports FAIL.
					recruitError = Integer.valueOf(json.optString("error"));
					// recruitError is assigned before the message is sent, so the handler sees the
					// new value.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					hr.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Network errors, bad JSON and a non-numeric error code all end here as FAIL.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Field initializers run when the object is built, before onCreate, so cal is ready for
	 * showDate even though it is declared last.
	 */
	private Calendar cal = Calendar.getInstance();
}
