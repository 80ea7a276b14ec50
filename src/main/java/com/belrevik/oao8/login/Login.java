/*
 * Login screen for personal accounts. The login button shows a progress dialog and starts runnable
 * on a new thread. That thread posts the trimmed credentials plus a safekey to the server, parses
 * the JSON reply into loginInfo, saves remember-me and session fields to the loginstate
 * preferences, and signals the handler with SUCESS or FAIL. The forgot-password dialog stores the
 * typed name in usernameString and starts findRunnable, which saves the reply's code in error and
 * signals FIND_SUCCESS. Each worker writes its shared fields before sending its message, and the
 * main-thread handler then reads them.
 */
package com.belrevik.oao8.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.register.UserRegister;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.LoginRegInfo;

import java.util.ArrayList;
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
 * 注册 || 登录
 * 
 */
public class Login extends Activity implements View.OnClickListener {

	private Button loginButton;
	private EditText nameEditText, passEditText;
	private MyApplication app;
	private TextView findPass, register;
	/**
	 * SUCESS only means the server answered 200 and its JSON was parsed; whether the login was
	 * accepted is decided by loginInfo.getError().
	 */
	protected static final int SUCESS = 1;
	protected static final int FAIL = 0;
	protected static final int FIND_SUCCESS = 2;
	private CheckBox remeber;
	private String name, password, usernameString;
	private LoginRegInfo loginInfo;
	/**
	 * Static reference used as the Context for toasts, intents and dialogs created inside the
	 * handler and listeners.
	 */
	private static Login instance;
	private CustomProgressDialog pro;
	/**
	 * Forgot-password result code, written by findRunnable and read in the FIND_SUCCESS case.
	 */
	private int error;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("CommitPrefEdits")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCESS:
					// Code 1 means accepted, and 2 to 6 each map to a message. Any other value,
					// including the 0 that optInt returns for a missing key, shows nothing and
					// only dismisses the dialog.
					switch (loginInfo.getError()) {
					case 1:
						if (loginInfo.getUserType() == 1) {
							SharedPreferences share = getSharedPreferences("loginstate", MODE_PRIVATE);
							// "location" defaults to 10000, so with no stored value the first
							// branch simply closes this screen. A stored value of 1000 or less
							// instead indexes MainActivity.instance.classObject to pick the next
							// screen.
							int location = share.getInt("location", 10000);
							System.out.println("location" + location);
							if (location > 1000) {
								finish();
							} else {
								Intent intent = new Intent(instance, (Class<?>) MainActivity.instance.classObject[location]);
								startActivity(intent);
								finish();

							}
							// finish only schedules closing, so instance is still usable as the
							// toast's Context right after it.
							finish();
							Toast.makeText(instance, "登录成功", Toast.LENGTH_LONG).show();
						} else if (loginInfo.getUserType() == 2) {
							Toast.makeText(instance, "对不起，您不是个人用户", Toast.LENGTH_LONG).show();
						}
						break;
					case 5:
						Toast.makeText(instance, "请联系管理员激活邮箱", Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(instance, "您已经被锁定，请联系管理员解锁", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "用户名不存在", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "密码错误", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG).show();
						break;
					}
					// The dialog is dismissed for every error code, so the user can try again.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
					// pro is created only by the login button. If a forgot-password request fails
					// before any login attempt, pro is null here, and the exception is caught by
					// the outer catch after the toast has shown.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FIND_SUCCESS:
					// error holds the latest findRunnable result; codes outside 1 to 6 show no
					// toast.
					switch (error) {
					case 1:
						Toast.makeText(instance, "新密码已经发送到您手机上，请注意查收", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "该用户不存在", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "还没有配置短信，请联系管理员", Toast.LENGTH_LONG).show();
						break;
					case 5:
						Toast.makeText(instance, "短信没有开通", Toast.LENGTH_LONG).show();
						break;
					case 6:
						Toast.makeText(instance, "发送失败，请重试", Toast.LENGTH_LONG).show();
						break;
					}

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Runs off the main thread, reading the edit texts directly and writing name, password and
	 * loginInfo for the handler.
	 */
	Runnable runnable = new Runnable() {

		@SuppressLint("CommitPrefEdits")
		@Override
		public void run() {
			try {
				name = nameEditText.getText().toString().trim();
				password = passEditText.getText().toString().trim();

				// 记住密码
				SharedPreferences share = getSharedPreferences("loginstate", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("rember", remeber.isChecked());
				// When the box is unchecked, a previously saved name and password stay in the
				// file, but getShared ignores them because rember is stored as false.
				if (remeber.isChecked()) {
					editor.putString("name", name);
					editor.putString("password", password);
				}

				HttpClient httpClient = app.getHttpClient();
				String urlString = app.URI;
				HttpPost post = new HttpPost(urlString + "?c=login");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("username", name));
				parameters.add(new BasicNameValuePair("password", password));
				// findRunnable derives the safekey the same way, so both requests send the same
				// value.
				String secretKey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				parameters.add(new BasicNameValuePair("safekey", secretKey));
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils.toString(entity);
					System.err.println("登录结果:" + jsonString);
					// optString and optInt return "" and 0 for absent keys, so a reply with no
					// error field leaves error at 0, which no handler case matches.
					JSONObject object = new JSONObject(jsonString);
					loginInfo = new LoginRegInfo();
					loginInfo.setUid(object.optString("uid"));
					loginInfo.setUserName(object.optString("username"));
					loginInfo.setUserType(object.optInt("usertype"));
					loginInfo.setError(object.optInt("error"));
					System.out.println(loginInfo.getUid() + "" + loginInfo.getUserName() + "" + loginInfo.getUserType() + "" + loginInfo.getError());
				} else {
					// Consuming the body releases the connection of the shared client before FAIL
					// is reported.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
					return;
				}
				// Session fields are written only for an accepted personal account (error 1,
				// usertype 1), the same condition under which the handler leaves this screen.
				if (loginInfo.getError() == 1 && loginInfo.getUserType() == 1) {
				editor.putString("uid", loginInfo.getUid());
				editor.putString("username", name);
				editor.putInt("usertype", loginInfo.getUserType());
				editor.putString("desname", DES2.encode("SAFE_KEY", name));
				editor.putString("desword", DES2.encode("SAFE_KEY", password));
				editor.putBoolean("state", true);
				}
				editor.commit();
				// Sent after the commit, so anything that runs once SUCESS is handled sees the
				// saved preferences.
				handler.sendEmptyMessage(SUCESS);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

	/**
	 * Follows the same request pattern as runnable but targets the forgetpw module, sending the
	 * usernameString that the dialog sets before starting the thread.
	 */
	private Runnable findRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String urlString = app.URI;
				HttpPost post = new HttpPost(urlString + "?m=forgetpw");
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("username", usernameString));
				String secretKey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				parameters.add(new BasicNameValuePair("safekey", secretKey));
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				HttpResponse response = httpClient.execute(post);
				System.err.println(usernameString + "::::" + response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils.toString(entity);
					JSONObject object = new JSONObject(jsonString);
					// A missing error field gives 0, which no FIND_SUCCESS case handles, so
					// nothing is shown.
					error = object.optInt("error");
					handler.sendEmptyMessage(FIND_SUCCESS);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlogin);
		// Assigned before findView so it is ready when the click listeners and handler use it.
		instance = this;
		try {
			app = (MyApplication) getApplication();
			findView();
			// Must run after findView, since it fills in the views found there.
			getShared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			findPass = (TextView) findViewById(R.id.forgot_password);
			register = (TextView) findViewById(R.id.free_register);
			nameEditText = (EditText) findViewById(R.id.username_et);
			passEditText = (EditText) findViewById(R.id.password_et);
			loginButton = (Button) findViewById(R.id.login_button);
			remeber = (CheckBox) findViewById(R.id.remeberpassword);
			findPass.setOnClickListener(this);
			register.setOnClickListener(this);
			loginButton.setOnClickListener(this);

			TextView text = (TextView) findViewById(R.id.config_hidden);
			// Moving focus to this hidden view keeps the edit fields from starting focused.
			text.requestFocus();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getShared() {
		try {
			SharedPreferences share = getSharedPreferences("loginstate", MODE_PRIVATE);
			boolean isremeber = share.getBoolean("rember", false);
			String name = share.getString("name", "");
			String password = share.getString("password", "");
			// Saved values are applied only when rember is true; otherwise the fields stay empty.
			if (isremeber) {
				remeber.setChecked(true);
				nameEditText.setText(name);
				passEditText.setText(password);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.login_button:
				// A new dialog is created on every press, and pro points to the latest one, which
				// is the one the handler dismisses.
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("登录中，请稍后");
				pro.show();
				new Thread(runnable).start();
				break;
			case R.id.forgot_password:
				final EditText editText = new EditText(instance);
				AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
				dialog.setView(editText);
				dialog.setTitle("请输入用户名").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read before the thread starts, so findRunnable sends exactly what was
						// typed here, even an empty string.
						usernameString = editText.getText().toString().trim();
						new Thread(findRunnable).start();
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).show();
				break;
			case R.id.free_register: // 免费注册
				Intent intentRegister = new Intent(this, UserRegister.class);
				startActivity(intentRegister);
				// Finishing here means leaving the registration screen does not bring the user
				// back to this one.
				finish();
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is requested on key down, before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}
