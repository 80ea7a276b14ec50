/*
 * Loads the current user's private messages on a background thread and lists them; tapping a row
 * opens PrivateLetterContent. onCreate shows a progress dialog, binds views and then starts
 * runnable. runnable fetches JSON, fills plaList and posts FAIL, SUCCESS or NO_LIST to handler.
 * handler runs on the main thread, sets the adapter or shows a toast, and closes the dialog.
 * plaList is filled by the worker thread and read by the adapter and onItemClick only after
 * SUCCESS has been handled.
 */
package com.belrevik.oao8.privateletter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * 
 * 该类为私信或寄语列表页面
 * 
 ************************************************/
public class PrivateLetterList extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	// 当前跳转类对象实例
	private static PrivateLetterList instance;

	// 全局变量
	MyApplication app;

	// 返回按钮
	private Button backButton;

	// 标题
	private TextView titleTextView;

	// 私信列表
	private ListView listView;

	// 用实体类装载私人留言信息
	List<PrivateLetterAttribute> plaList = new ArrayList<PrivateLetterAttribute>();

	// 自定义载入提示框
	private CustomProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sundry_list);
		try {
			app = (MyApplication) getApplication();
			// instance must be set before createDialog and setClick, because both use it.
			instance = this;
			
			//初始化自定义Dialog 
	        pro = CustomProgressDialog.createDialog(instance);
	        pro.setMessage("载入中，请稍后");
			
			if(!pro.isShowing()){
				pro.show();
			}
			findView();
			setValue();
			setClick();
			// Started last, so listView and pro already exist when handler reacts to the result.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 寻找控件
	 */
	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			listView = (ListView) findViewById(R.id.sundry_listview);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给控件动态赋值
	 */
	private void setValue() {
		titleTextView.setText("求职咨询列表");
	}

	/**
	 * 给控件添加监听事件
	 */
	private void setClick() {
		backButton.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			// 返回按钮
			case R.id.back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 定义消息常量,如果获取失败,或者获取成功
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;

	/**
	 * 该线程用于于服务器交互获取内容
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				// The uid is appended with "&", so the configured path is used as a URL that
				// already carries a query string.
				String baseUrl = app.getUrl() + app.getPrivateLetterUrl();
				String url = baseUrl + "&uid=" + app.getUserID();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String jsonString = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(jsonString);
					// optInt returns 0 for a missing key. So only an explicit 2 means "no
					// messages"; every other value goes on to parse msg_list.
					int error = json.optInt("error");
					if (error == 2) {
						handler.sendEmptyMessage(NO_LIST);
					} else {
						// If msg_list is missing, optString gives "" and new JSONArray("") throws
						// JSONException, which is reported as FAIL.
						JSONArray array = new JSONArray(
								json.optString("msg_list"));
						for (int i = 0; i < array.length(); i++) {
							PrivateLetterAttribute pla = new PrivateLetterAttribute();
							JSONObject item = array.getJSONObject(i);
							// optString yields "" for absent keys, so every field set here is
							// non-null.
							pla.setContent(item.optString("content"));
							pla.setAddress(item.optString("address"));
							pla.setCompany_name(item
									.optString("company_name"));
							pla.setCompany_id(item.optString("company_id"));
							pla.setEs_name(item.optString("es_name"));
							pla.setEs_id(item.optString("es_id"));
							pla.setType(item.optString("type"));
							pla.setJobname(item.optString("jobname"));
							pla.setId(item.optString("id"));
							pla.setUid(item.optString("uid"));
							pla.setCuid(item.optString("cuid"));
							pla.setUsername(item.optString("username"));
							pla.setTitle(item.optString("title"));
							pla.setCtime(item.optString("ctime"));
							pla.setStatus(item.optString("status"));
							pla.setName(item.optString("name"));
							pla.setJob_whnj(item.optString("job_whnj"));
							pla.setNickname(item.optString("nickname"));
							// Items are kept in server order, so a list position equals the index
							// used in onItemClick.
							plaList.add(pla);
						}
						handler.sendEmptyMessage(SUCCESS);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}
	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				// The item click listener is attached only here, so taps can happen only once
				// plaList has been filled.
				case SUCCESS:
					//设置适配器
					listView.setAdapter(new PrivateLetterAdapter(
							plaList, instance));
					//给listView添加item单击事件
					listView.setOnItemClickListener(instance);
					//如果Dialog还在显示,则取消
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case NO_LIST:
					Toast.makeText(instance, "暂无留言", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(instance, PrivateLetterContent.class);
			// Only these five fields are forwarded; PrivateLetterContent reads just content, name
			// and nickname.
			intent.putExtra("content", plaList.get(position).getContent());
			intent.putExtra("id", plaList.get(position).getId());
			intent.putExtra("uid", plaList.get(position).getUid());
			intent.putExtra("name", plaList.get(position).getName());
			intent.putExtra("nickname", plaList.get(position).getNickname());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
