/*
 * Form screen for publishing a short resume. It collects name, sex, job, mobile, production text
 * and a chosen experience value, asks for a password in a dialog, then posts everything to the
 * server from a worker thread. One shared click listener drives the flow: fabu opens the password
 * dialog, the dialog's sure button starts subRunnable, and subRunnable reports the server's error
 * code to handler. handler shows a toast on the main thread and may close the screen. The
 * experience value travels through the SharedPreferences file "user_word": onRestart shows its
 * text and subRunnable sends its id.
 */
package com.belrevik.oao8.tinyresume;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.userinfo.UserInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class IssueTinyResume extends BaseActivity implements AdapterView.OnItemSelectedListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	final String TAG="IssueTinyResume";
	private EditText nameEditText;
	private RadioGroup sexGroup;
	private Button fabu;
	/**
	 * Stays empty until a sex radio button is checked, and is sent as is, so an unchecked group
	 * posts an empty sex field.
	 */
	private String sexId="";
	/**
	 * Set in onCreate and used both as the Context and as the listener for every view on this
	 * screen.
	 */
	private static IssueTinyResume instance;
	private String[] comScale,comValue;
	private String expId;
	private DBManager manager;
	private CustomProgressDialog pro;
	private TextView showExp;
	private LinearLayout expLayout;
	private SharedPreferences.Editor editor;
	private MyApplication app;
	private String expString;
	private List<Map<String, String>> expList=new ArrayList<Map<String,String>>();
	private EditText mobile;
	private EditText production;
	private Button backButton;
	/**
	 * Message codes for handler: subRunnable sends ISSUESUCCESS with the parsed server code, or
	 * ISSUEFAIL on any exception.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int ISSUESUCCESS = 2;
	protected static final int ISSUEFAIL = 3;
	private EditText password;
	private Button sureButton;
	private Dialog dialog;
	private Button cancelButton;
	private EditText job;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tinyresumecontent);
			// instance must be set before findView runs, because findView registers it as the
			// listener of each button and of the radio group.
			instance=this;
			manager = new DBManager(instance);
			app=(MyApplication) getApplication();
			findView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	
	/**
	 * Runs when the user comes back to this screen, for example from the UserInfo screen opened by
	 * exp_layout. The label then shows the text stored under "user_word" at that moment, or stays
	 * empty if nothing is stored.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			SharedPreferences sp = getSharedPreferences("user_word", MODE_PRIVATE);
			showExp.setText(sp.getString("user_word", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}



	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			nameEditText = (EditText) findViewById(R.id.name);
			sexGroup = (RadioGroup) findViewById(R.id.sexgroup);
			expLayout = (LinearLayout) findViewById(R.id.exp_layout);
			showExp = (TextView) findViewById(R.id.showexp);
			job = (EditText) findViewById(R.id.job);
			mobile = (EditText) findViewById(R.id.mobile);
			production = (EditText) findViewById(R.id.production);
			LinearLayout md_line = (LinearLayout) findViewById(R.id.md_line);
			md_line.setVisibility(View.GONE);
			fabu = (Button) findViewById(R.id.fabu);
			sexGroup.setOnCheckedChangeListener(instance);
			fabu.setOnClickListener(instance);
			expLayout.setOnClickListener(instance);
			TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
			// Gives focus to a hidden view rather than to the first EditText.
			config_hidden.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}

	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			expId = comScale[position];
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, expId);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * 选择性别
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			int selectId = group.getCheckedRadioButtonId();
			RadioButton radioButton = (RadioButton) instance.findViewById(selectId);
			// Compares the checked button's label with a fixed literal: a match gives "6", and any
			// other checked button gives "7". The label text is the only link, so changing a
			// button's text in the layout changes the value sent.
			if (radioButton.getText().equals("男")) {
				sexId = "6";
			}else{
				sexId= "7";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, sexId);
	}
	
	@Override
	public void onClick(View v) {
		try {
			final View view;
			Intent intent=new Intent(instance, UserInfo.class);
			// One listener serves every button here, told apart by view id. cancel and sure belong
			// to the dialog built in the fabu case, so they only arrive after fabu has set dialog
			// and password.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.fabu:
				// Each fabu click inflates a fresh dialog and replaces dialog, password,
				// sureButton and cancelButton, so the later cases act on the most recent one.
				view = View.inflate(instance, R.layout.testpassworf, null);
				dialog = new Dialog(instance,R.style.ResumeDialog);
				password = (EditText) view.findViewById(R.id.password);
				sureButton = (Button) view.findViewById(R.id.sure);
				cancelButton = (Button) view.findViewById(R.id.cancel);
				sureButton.setOnClickListener(instance);
				cancelButton.setOnClickListener(instance);
				dialog.setContentView(view);
				dialog.show();
				break;
			case R.id.cancel:
				dialog.cancel();
				break;
			case R.id.sure:
				new Thread(subRunnable).start();
				break;
			case R.id.exp_layout:
				// Passes the preference names "user_word" and "user_wordid" as extras; these are
				// the same keys that onRestart and subRunnable read.
				intent.putExtra("key", "user_word");
				intent.putExtra("keyid", "user_word"+"id");
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a UTF-8 URL-encoded form and posts it to app.URI with m=tiny&c=add, using the
	 * application's HttpClient. Fields go in a fixed order: safekey, name, sex, optional exp, job,
	 * mobile, production, password.
	 */
	Runnable subRunnable= new  Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.URI+"?m=tiny&c=add";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				// Whatever DES2.encode returns for these fixed arguments is sent with every
				// request as safekey.
				String safeKey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				NameValuePair safeKeyName = new BasicNameValuePair("safekey", safeKey);
				valuePairs.add(safeKeyName);
				String name = nameEditText.getText().toString().trim();
				NameValuePair nameValuePair = new BasicNameValuePair("name",name);
				valuePairs.add(nameValuePair);
				NameValuePair sexValuePair = new BasicNameValuePair("sex", sexId);
				valuePairs.add(sexValuePair);
				SharedPreferences sp = getSharedPreferences("user_word", MODE_PRIVATE);
				expString = sp.getString("user_word"+"id", "");
				// exp is left out entirely when no id is stored, rather than sent empty.
				if (!expString.equals("")) {
					NameValuePair expValuePair = new BasicNameValuePair("exp", expString);
					valuePairs.add(expValuePair);
				}
				String job = IssueTinyResume.this.job.getText().toString().trim();
				NameValuePair jobValuePair = new BasicNameValuePair("job", job);
				valuePairs.add(jobValuePair);
				String mobile = IssueTinyResume.this.mobile.getText().toString();
				NameValuePair mobileValuePair = new BasicNameValuePair("mobile", mobile);
				valuePairs.add(mobileValuePair);
				String production = IssueTinyResume.this.production.getText().toString().trim();
				NameValuePair productionValuePair = new BasicNameValuePair("production", production);
				valuePairs.add(productionValuePair);
				String password =IssueTinyResume.this.password.getText().toString().trim();
				NameValuePair pasValuePair = new BasicNameValuePair("password", password);
				valuePairs.add(pasValuePair);
				post.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
				HttpResponse response = client.execute(post);
				// Only a 200 reply is parsed and reported to handler.
				if (response.getStatusLine().getStatusCode()==200) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					Log.i(TAG, json);
					JSONObject object = new JSONObject(json);
					// optString yields an empty string when "error" is missing, and
					// Integer.valueOf then throws NumberFormatException. That lands in the catch
					// below and sends ISSUEFAIL; a non-numeric value takes the same path.
					int info = Integer.valueOf(object.optString("error"));
					// The code travels boxed as an Integer in msg.obj, which handleMessage
					// unboxes.
					handler.obtainMessage(ISSUESUCCESS, info).sendToTarget();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(ISSUEFAIL);
				e.printStackTrace();
				
			}
			
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so messages from subRunnable
	 * are handled there, where toasts and finish may be called.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FAIL:	
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case ISSUESUCCESS:
					int info =(Integer) msg.obj;
					// Codes 1 and 4 close the screen after their toast. Codes 2 and 3 keep it open
					// so the form can be changed and sent again. Any other code shows nothing.
					switch (info) {
					case 1:
						Toast.makeText(instance, "恭喜您，发布成功", Toast.LENGTH_LONG).show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "发布失败，	请稍后再试", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "发布成功，请等待审核", Toast.LENGTH_LONG).show();
						finish();
						break;
					default:
						break;
					}
					break;
				case ISSUEFAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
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
		};
	};

}
