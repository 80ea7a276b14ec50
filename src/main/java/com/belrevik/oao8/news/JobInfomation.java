/*
 * Lists news categories in a grid and opens the chosen one's news list. onCreate shows a progress
 * dialog and starts runnable, which posts a limit of 100, parses the reply as a JSON array into
 * classList, and signals the main-thread handler. On SUCCESS the handler attaches a
 * NewsGridAdapter over classList and makes this activity the item listener. On FAIL it shows a
 * toast. Both cases close the progress dialog.
 */
package com.belrevik.oao8.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class JobInfomation extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static JobInfomation instance;
	private GridView gridView;   
	private Button backButton;
	/**
	 * Filled by the worker thread; the grid adapter is attached only after the whole array has
	 * been added and SUCCESS is handled.
	 */
	List<NewsClassInfo> classList = new ArrayList<NewsClassInfo>();
	private CustomProgressDialog pro;
	MyApplication app;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobinfomation);
		try{
			app=(MyApplication)getApplication();
			// instance must be set before the progress dialog is created with it as context, and
			// before findView registers it as the back button's listener.
			instance = this;
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			new Thread(runnable).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void findView() {
		try{
			gridView = (GridView)findViewById(R.id.newstype);
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			Intent intent = new Intent(instance,NewsList.class);
			// The position indexes classList directly, since the grid has no header row. The
			// category id and name go to NewsList as "nid" and "name".
			intent.putExtra("nid", classList.get(position).getId());
			intent.putExtra("name", classList.get(position).getName());
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case SUCCESS:
					gridView.setAdapter(new NewsGridAdapter(classList,instance));
					gridView.setOnItemClickListener(instance);
					// A transparent selector removes the grid's default highlight on touch.
					gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					if(pro.isShowing())
						pro.cancel();
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请售后再试", Toast.LENGTH_LONG).show();
					if(pro.isShowing())
						pro.cancel();
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	};
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient httpClient=app.getHttpClient();
				String url=app.URI0 + "site/index.php?c=phpyuntest";
				HttpPost httpPost=new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("limit", "100"));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					// Each element becomes a category from its id and title, using the optInt and
					// optString defaults for missing keys. An element that is not an object
					// throws, and the handler then receives FAIL, even though earlier entries are
					// already in classList.
					JSONArray array = new JSONArray(result);
	            	for (int i = 0; i < array.length(); i++) {
	                    JSONObject jo = array.getJSONObject(i);
	                    NewsClassInfo info = new NewsClassInfo(jo.optInt("id"),jo.optString("title"));
	            		classList.add(info);
		            }
	            	handler.sendEmptyMessage(SUCCESS);
				} else {
					// Non-200 replies are consumed to release the connection before FAIL is sent.
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.back:
				finish();
			break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
