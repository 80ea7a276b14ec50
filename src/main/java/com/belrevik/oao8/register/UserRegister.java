/*
 * Registers a new account: on submit, a background thread reads the form fields and posts them as
 * a UTF-8 form to the server's "?c=reg" endpoint. It parses the JSON reply into the shared regInfo
 * field, then signals the main-thread handler with message 1, or with 0 on a network failure. The
 * handler turns the reply's error code into a toast. For code 1 with user type 1, it also saves
 * the login state to the "loginstate" preferences and closes the screen. onCreate must call
 * findView before wiring the click listeners, since both buttons come from it.
 */
package com.belrevik.oao8.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserRegister extends BaseActivity implements View.OnClickListener {
	private TextView terms;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText passconfirmEditText;
	private EditText emailEditText;
	private EditText mobileEditText;
	private Button submitButton;
	/**
	 * Replaced by the worker thread on each 200 reply just before message 1 is sent, and read by
	 * the handler when that message arrives; null until the first such reply.
	 */
	private LoginRegInfo regInfo;
	private CheckBox agreeTerms;
	private MyApplication app;
	private Button backButton;
	/**
	 * Set in onCreate and used as the Context for every toast the handler shows.
	 */
	private static UserRegister instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userregister);
		app = (MyApplication) getApplication();
		instance = this;
		findView();
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Message 0 covers a non-200 status or any exception in the request; message 1 means regInfo
	 * holds a freshly parsed reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:// 网络异常,请售后再试
					Toast.makeText(instance, "网络异常,请售后再试", Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:
					// Only error codes 1 to 8 are handled; any other value, including 0 from a
					// missing "error" key, shows nothing.
					switch (regInfo.getError()) {
					case 1:
						// Only user type 1 saves a login; type 2 gets a not-a-personal-user toast,
						// and any other type leaves the screen open with no message.
						if (regInfo.getUserType() == 1) {
							// 保存登陆状态
							try {
								SharedPreferences sp = getSharedPreferences(
										"loginstate", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", regInfo.getUid());
								editor.putString("username",
										regInfo.getUserName());
								// The username and password are read from the fields again when
								// the message is handled, not taken from the values that were
								// posted. Text edited after tapping submit would therefore be
								// stored instead.
								editor.putString(
										"desname",
										DES2.encode(
												app.Des,
												usernameEditText.getText()
														.toString().trim()));
								editor.putString(
										"desword",
										DES2.encode(
												app.Des,
												passconfirmEditText.getText()
														.toString().trim()));
								editor.putBoolean("state", true);
								// commit writes synchronously, so the login state is saved before
								// finish closes the screen.
								editor.commit();

								Toast.makeText(instance, "恭喜您，注册成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (regInfo.getUserType() == 2) {
							Toast.makeText(instance, "对不起，您不是个人用户",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						Toast.makeText(instance, "请正确填写注册信息",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "两次输入的密码不一致",
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(instance, "手机号码格式不正确",
								Toast.LENGTH_SHORT).show();
						break;
					case 5:
						Toast.makeText(instance, "邮件格式不正确",
								Toast.LENGTH_SHORT).show();
						break;
					case 6:
						Toast.makeText(instance, "账户名或邮箱已存在",
								Toast.LENGTH_SHORT).show();
						break;
					case 7:
						Toast.makeText(instance, "注册失败，稍后再试",
								Toast.LENGTH_SHORT).show();
						break;
					case 8:
						Toast.makeText(instance, "账号激活邮件已发送到您邮箱，请先激活！",
								Toast.LENGTH_SHORT).show();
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
	 * Runs on a new thread for each submit tap, so tapping again before a reply sends a second
	 * registration request.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.URI + "?c=reg";
				HttpPost request = new HttpPost(url);

				List<NameValuePair> clientPair = new ArrayList<NameValuePair>();
				// The safekey is built only from constant arguments, so it is the same for every
				// request.
				String datasafe = DES2.encode("YOUR_DES_KEY", "YOUR_DES_KEY");
				clientPair.add(new BasicNameValuePair("safekey", datasafe));
				String username = usernameEditText.getText().toString().trim();
				clientPair.add(new BasicNameValuePair("username", username));
				String pass = passwordEditText.getText().toString().trim();
				clientPair.add(new BasicNameValuePair("password", pass));
				String passconfirm = passconfirmEditText.getText().toString()
						.trim();
				clientPair.add(new BasicNameValuePair("passconfirm",
						passconfirm));
				String email = emailEditText.getText().toString().trim();
				clientPair.add(new BasicNameValuePair("email", email));
				String mobile = mobileEditText.getText().toString().trim();
				// The server receives the mobile number under the key "moblie".
				clientPair.add(new BasicNameValuePair("moblie", mobile));

				request.setEntity(new UrlEncodedFormEntity(clientPair,
						HTTP.UTF_8));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					String responseString = EntityUtils.toString(httpEntity);
					System.out.println("xxxxxxxxxxxx" + responseString);
					// optString and optInt fall back to "" and 0 for missing keys, so a reply
					// without "error" reaches the handler as code 0.
					JSONObject jsonobj = new JSONObject(responseString);
					regInfo = new LoginRegInfo();
					regInfo.setUid(jsonobj.optString("uid"));
					regInfo.setUserType(jsonobj.optInt("usertype"));
					regInfo.setUserName(jsonobj.optString("username"));
					regInfo.setError(jsonobj.optInt("error"));
					handler.sendEmptyMessage(1);
				} else {
					// The body of a non-200 reply is consumed before the failure is reported.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
	};

	private void findView() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		passconfirmEditText = (EditText) findViewById(R.id.passconfirm);
		emailEditText = (EditText) findViewById(R.id.email);
		mobileEditText = (EditText) findViewById(R.id.mobile);
		submitButton = (Button) findViewById(R.id.submit);
		backButton = (Button) findViewById(R.id.back);
		// 解决不跳转到edittext
		TextView tV = (TextView) findViewById(R.id.config_hidden);
		tV.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.terms:
			Intent intent = new Intent(this, Terms.class);
			startActivity(intent);
			break;
		case R.id.submit:
			// The request runs off the main thread; the handler brings the result back to the UI
			// thread.
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}

}
