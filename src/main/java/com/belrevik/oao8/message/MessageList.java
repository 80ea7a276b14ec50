/*
 * Shows the message list screen and holds a background task that asks the server for up to 100
 * messages of the signed-in user. The task posts a UTF-8 form to the application's base URI with
 * the messagelist action, and prints the response body to standard output when the status is 200.
 */
package com.belrevik.oao8.message;

import android.os.Bundle;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;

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

public class MessageList extends BaseActivity {
	private static MessageList instance;
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		instance=this;
		app=(MyApplication)getApplication();
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI + "c=messagelist";
				HttpPost httpPost = new HttpPost(url);
				// A user with no stored uid in the "loginstate" preferences is sent as "0", so the
				// request is still made rather than skipped.
				String uid = getSharedPreferences("loginstate", MODE_PRIVATE).getString("uid", "0");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("limit", "100"));
				params.add(new BasicNameValuePair("uid",uid));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any other status is dropped without reading the entity, and exceptions below are
				// only printed.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					System.out.println("消息"+result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
