package com.belrevik.oao8.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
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
 * Registers a company account. Submit posts username, password, confirmation, email, mobile,
 * company name and address to the company registration endpoint on a worker thread, but only while
 * the terms checkbox is ticked. The worker parses the reply into regInfo and posts 1, or posts 0
 * on a non-200 status or any exception. handler runs on the main thread and switches on regInfo's
 * error code to show a toast or, on success with user type 2, open MainActivity. regInfo is
 * written before the message is sent and read only in handler.
 */
public class CompanyRegister extends BaseActivity implements View.OnClickListener {
	private static CompanyRegister instance; // 注册界面实例对象
	private MyApplication app; // 全局变量
	private EditText usernameEditText, passwordEditText, passconfirmEditText; // 用户名，密码和确认密码
	private EditText emailEditText; // 邮箱
	private EditText mobileEditText; // 电话
	private EditText companyName, companyAddress; // 公司名称和公司地址
	private Button submitButton; // 提交按钮
	private Button backButton; // 返回按钮
	private TextView terms; // 条款
	private CheckBox agreeTerms; // 同意服务条款
	/**
	 * Null until the first reply arrives; replaced on every submit.
	 */
	private LoginRegInfo regInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companyregister);
		app = (MyApplication) getApplication();
		// Used as the context for the dialogs, toasts and intents started from handler.
		instance = CompanyRegister.this;

		findView();

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		terms.setOnClickListener(this);
	}

	/**
	 * 找到页面中的所有页面控件
	 */
	private void findView() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		passconfirmEditText = (EditText) findViewById(R.id.passconfirm);
		emailEditText = (EditText) findViewById(R.id.email);
		mobileEditText = (EditText) findViewById(R.id.mobile);
		companyName = (EditText) findViewById(R.id.companyname);
		companyAddress = (EditText) findViewById(R.id.companyaddress);
		submitButton = (Button) findViewById(R.id.submit);
		backButton = (Button) findViewById(R.id.back);
		terms = (TextView) findViewById(R.id.terms);
		agreeTerms = (CheckBox) findViewById(R.id.agreeterms);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			if (agreeTerms.isChecked()) { // 如果已经同意服务条款
				// Every tap starts a new thread, so repeated taps send repeated registration
				// requests.
				new Thread(runnable).start(); // 向服务器发送注册请求
			} else {
				new AlertDialog.Builder(instance).setMessage("请先阅读服务条款")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.terms:
			Intent intent = new Intent(CompanyRegister.this, Terms.class);
			startActivity(intent);
			break;
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Codes 1 to 8 are handled; any other value, including 0 from a missing key, shows
				// nothing.
				switch (regInfo.getError()) {
				case 1:// 注册成功
					// Success with a user type other than 2 leaves the user on this screen with no
					// message.
					if (regInfo.getUserType() == 2) {
						Intent intent = new Intent(instance, MainActivity.class);
						startActivity(intent);
					}
					break;
				case 2:// 参数错误
					Toast.makeText(instance, "请求的参数错误", Toast.LENGTH_LONG)
							.show();
					break;
				case 3:// 两次输入的密码不一致
					Toast.makeText(instance, "两次输入的密码不一致",
							Toast.LENGTH_LONG).show();
					break;
				case 4:// 手机号码格式不正确
					Toast.makeText(instance, "手机号码格式不正确",
							Toast.LENGTH_LONG).show();
					break;
				case 5:// 邮箱格式不正确
					Toast.makeText(instance, "邮件格式不正确", Toast.LENGTH_LONG)
							.show();
					break;
				case 6:// 用户名或邮箱已存在
					Toast.makeText(instance, "账户名或邮箱已存在", Toast.LENGTH_LONG)
							.show();
					break;
				case 7:// 注册失败，稍后再试
					Toast.makeText(instance, "注册失败，稍后再试", Toast.LENGTH_LONG)
							.show();
					break;
				case 8:// 账号激活邮件已发送到您邮箱，请先激活！
					Toast.makeText(instance, "账号激活邮件已发送到您邮箱，请先激活！",
							Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case 0:
				Toast.makeText(instance, "网络异常,请售后再试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * 将用户输入的相关信息传递上服务器
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				// The endpoint is app.URI with the query m=com&c=reg; parameters go in the POST
				// body, not the URL.
				String url = app.URI + "?m=com&c=reg";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Field text is read on the worker thread when it runs, and each value is trimmed.
				String username = usernameEditText.getText().toString().trim();
				list.add(new BasicNameValuePair("username", username));
				String password = passwordEditText.getText().toString().trim();
				list.add(new BasicNameValuePair("password", password));
				String passconfirm = passconfirmEditText.getText().toString()
						.trim();
				list.add(new BasicNameValuePair("passconfirm", passconfirm));
				String email = emailEditText.getText().toString().trim();
				list.add(new BasicNameValuePair("email", email));
				String mobile = mobileEditText.getText().toString().trim();
				// The key is sent exactly as spelled; changing it changes the request the server
				// receives.
				list.add(new BasicNameValuePair("moblie", mobile));
				String cname = companyName.getText().toString().trim();
				list.add(new BasicNameValuePair("unit_name", cname));
				String caddress = companyAddress.getText().toString().trim();
				list.add(new BasicNameValuePair("address", caddress));
				// UTF-8 encoding lets Chinese company names and addresses reach the server as
				// UTF-8 percent escapes.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
						"UTF-8");
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					// 获取服务器返回过来的jsonString
					HttpEntity replyEntity = response.getEntity();
					String jsonString = EntityUtils.toString(replyEntity);
					System.out.println("xxxxxxxxxxxxx" + jsonString);
					JSONObject json = new JSONObject(jsonString);
					regInfo = new LoginRegInfo();
					regInfo.setUid(json.optString("uid"));
					regInfo.setUserType(json.optInt("usertype"));
					regInfo.setUserName(json.optString("username"));
					regInfo.setError(json.optInt("error"));
					// 发消息给主线程,更新UI
					handler.sendEmptyMessage(1);
				} else {
					// Drains the unused body so the shared HttpClient's connection is released and
					// can be reused.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
	};

}
