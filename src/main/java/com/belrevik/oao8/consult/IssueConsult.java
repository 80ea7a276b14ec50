/*
 * Activity that keeps a static reference to itself and the application object, and defines a
 * Runnable that builds an HTTP POST to the consult endpoint. The Runnable fills the form fields
 * with a DES2-encoded key and the login values kept in the "loginstate" shared preferences.
 */
package com.belrevik.oao8.consult;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class IssueConsult extends BaseActivity {
	/**
	 * Set in onCreate so that code outside the instance can reach the running activity.
	 */
	private static IssueConsult instance;
	private MyApplication app;
	/**创建实例*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		app=(MyApplication)getApplication();
	}
	
	/**
	 * Meant for a background thread; it catches every exception and prints it, so a failure never
	 * leaves run().
	 */
	Runnable issueRunnable=new Runnable(){//请求接口

		public void run() {
			try {
				SharedPreferences loginState = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
				app.getHttpClient();
				// The endpoint is the application's base URI with the query m=job&c=zixun
				// appended.
				String url=app.URI+"?m=job&c=zixun";
				HttpPost httpPost=new HttpPost(url);
				
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				//安全码 des加密
				String Safe="YOUR_KEY";
				// The key is the constant string encoded by DES2 with itself as the key.
				String safeKey=DES2.encode(Safe, Safe);//safekey
				nameValuePairs.add(new BasicNameValuePair("safekey", safeKey));
				
				// A missing preference entry gives an empty string, so these four fields are
				// always present in the form, possibly empty.
				String desName = loginState.getString("desname", "");//存储用户登录状态的 值
				nameValuePairs.add(new BasicNameValuePair("desname", desName));
				
				String userName = loginState.getString("username", "");
				nameValuePairs.add(new BasicNameValuePair("username", userName));
				
				String desWord = loginState.getString("desword", "");
				nameValuePairs.add(new BasicNameValuePair("desword", desWord));//保持登陆状态
				
				String uid=loginState.getString("uid", "");
				nameValuePairs.add(new BasicNameValuePair("uid", uid));//保持登陆状态

			}catch (Exception e) {e.printStackTrace();}
		}
	};
}
