/*
 * Changes the logged-in user's password. Submit first checks on the UI thread that the new
 * password matches its confirmation, then a background thread posts old and new passwords to
 * "?c=pass" with the uid and stored credentials from "loginstate". The server reply is turned into
 * the error code, and the handler shows the matching toast on the UI thread. On success the stored
 * "desword" is replaced so later requests carry the new password.
 */
package com.belrevik.oao8.center;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.DES2;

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

@SuppressWarnings("deprecation")
public class RePassword extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	EditText oldPassword;
	private EditText newPassword;
	EditText againPassword;
	private Button submitButton;
	static RePassword instance;
	MyApplication app;
	/**
	 * Result of the last reply: 1 changed, 2 wrong old password, 3 incomplete input. It is not
	 * reset between attempts.
	 */
	int error;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repassword);
		instance = this;
		app = (MyApplication) this.getApplication();
		findView();
		setClick();
	}

	/*
	 * 获取控件
	 */
	private void findView() {
		backButton = (Button) findViewById(R.id.back);
		oldPassword = (EditText) findViewById(R.id.oldpassword);
		newPassword = (EditText) findViewById(R.id.newpassword);
		againPassword = (EditText) findViewById(R.id.againpassword);
		submitButton = (Button) findViewById(R.id.submit);
	}

	/*
	 * 监听点击事件
	 */
	private void setClick() {
		backButton.setOnClickListener(instance);
		submitButton.setOnClickListener(instance);
	}

	/*
	 * 点击事件的处理
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			try {
				// A mismatch is reported at once and no request is sent; both sides are trimmed
				// before comparing.
				if (!newPassword.getText().toString().trim()
						.equals(againPassword.getText().toString().trim())) {
					Toast.makeText(instance, "两次输入的密码不相同，请重新输入",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(rePasswordRunnable).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 发送修改密码请求的线程
	 */
	Runnable rePasswordRunnable = new Runnable() {

		@Override
		public void run() {
			try {
			String oldPasString = oldPassword.getText().toString().trim();
			String newPasString = newPassword.getText().toString().trim();
			SharedPreferences statePreferences = getSharedPreferences(
					"loginstate", Context.MODE_PRIVATE);
			// An empty uid is sent when none has been stored.
			String uid = statePreferences.getString("uid", "");
			HttpClient httpClient = app.getHttpClient();
			String url = app.URI;
			url += "?c=pass";
			HttpPost post = new HttpPost(url);
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("uid", uid));
			String desString = DES2.encode("YOUR_KEY", "YOUR_KEY");
			paramsList.add(new BasicNameValuePair("safekey", desString));
			paramsList.add(new BasicNameValuePair("passold", oldPasString));
			paramsList.add(new BasicNameValuePair("passnew", newPasString));
			String desname=statePreferences.getString("desname","");
			paramsList.add(new BasicNameValuePair("desname",
					desname));
			String username=statePreferences.getString("username","");
			paramsList.add(new BasicNameValuePair("username",
					username));
			String desword=statePreferences.getString("desword","");
			paramsList.add(new BasicNameValuePair("desword",
					desword));

				post.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String str = EntityUtils.toString(httpEntity);
					System.out.println("" + uid + "::RePass::" + str);
					JSONObject object = new JSONObject(str);

					// Success stores the new password encoded with app.Des, so later requests send
					// a "desword" that matches. The errorId "25" maps to code 3 and "26" to code
					// 2. Any other reply leaves error unchanged and still sends SUCCESS.
					if (object.optString("error").equals("1")) {
						error = 1;
						statePreferences.edit().putString("desword", DES2.encode(app.Des, newPasString)).commit();
					} else if (object.optString("errorId").equals("25")) {
						error = 3;
					} else if (object.optString("errorId").equals("26")) {
						error = 2;
					}
					handler.sendEmptyMessage(SUCCESS);

				} else {
					// The body of a non-200 reply is consumed so the shared client's connection is
					// released.
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}

		}
	};

	/**
	 * Created on the main thread, so the toasts and finish run on the UI thread. On code 1 the
	 * screen closes; other codes keep it open for another try.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				switch (error) {
				case 1:
					Toast.makeText(instance, "修改成功", Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				case 2:
					Toast.makeText(instance, "原始密码错误", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};
}
