/*
 * Lets the user pick one option from a server-supplied list and saves the choice to
 * SharedPreferences before closing. The intent supplies the title, the array name under "userdata"
 * ("key") and the preference key for the id ("keyid"). A worker thread posts to the server, fills
 * optionIds from that array and name from "userclass_name", then sends SUCCESS or FAIL to handler.
 * On SUCCESS, handler installs IndustryAdapter and the item listener, the only readers of
 * optionIds and name.
 */
package com.belrevik.oao8.userinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.PhpYunUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static UserInfo instance;

	private CustomProgressDialog pro;

	/**
	 * Option ids in server order, as strings; a row's position indexes this array, and the id is
	 * then looked up in name.
	 */
	private String[] optionIds;

	private ListView industryListView;

	private Button backButton;

	private Map<String, String> name;

	protected static final int FAIL = 0;

	protected static final int SUCCESS = 1;

	private String selectedName;

	private TextView titleTextView;

	private Intent intent;

	private MyApplication app;

	private DBManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.condition);
			intent = getIntent();
			instance = this;
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			app = (MyApplication) getApplication();
			// The request runs off the main thread, and the list stays empty until handler
			// receives SUCCESS.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			// The selection layout is hidden; only the list and the title from the "title" extra
			// are used here.
			this.findViewById(R.id.selectlayout)
					.setVisibility(View.GONE);
			industryListView = (ListView) this.findViewById(R.id.industylistview);
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			titleTextView.setText(getIntent().getStringExtra("title"));
			backButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable runnable = new Runnable() {
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "user");
			// Builds a query string from params with UTF-8-encoded values; it is only printed, and
			// the request below uses its own URL.
			StringBuffer path = new StringBuffer(app.URI);
			if (params != null) {
				path.append("?");
				Set<String> keySet = params.keySet();
				for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
					String name;
					String value;
					try {
						name = iterator.next();
						value = params.get(name);
						path.append(name);
						path.append("=");
						path.append(URLEncoder.encode(value, "UTF-8"));
						path.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
		
				// Drops the '&' appended after the last pair, e.g. "...?m=public&c=user&" becomes
				// "...?m=public&c=user"; pair order follows HashMap iteration.
				path.deleteCharAt(path.length() - 1);
				System.out.println("路径：  " + path.toString());
			}
			
			try {
				HttpClient httpClient=app.getHttpClient();
				String url=app.URI+"?m=public&c=user";
				HttpPost httpPost=new HttpPost(url);
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
				String safekey="YOUR_KEY";
				// The form's only field, safekey, is DES2.encode of a fixed string keyed by
				// itself, sent UTF-8 form-encoded in the POST body.
				String secret_key=DES2.encode(safekey, safekey);
				nvps.add(new BasicNameValuePair("safekey", secret_key));
				httpPost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				// Only HTTP 200 is parsed; any other status discards the body and reports FAIL.
				// Any exception, such as a missing "userdata", no array for the intent's key or a
				// non-integer entry, also ends in FAIL.
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String result=EntityUtils.toString(httpResponse.getEntity());
					System.out.println("登录结果："+PhpYunUtil.unescapeUnicode(result));
					
					String jsonText=PhpYunUtil.unescapeUnicode(result);
					JSONObject jsonObject = new JSONObject(jsonText);
					JSONObject subjectObject = jsonObject.getJSONObject("userdata");
					// E.g. "userdata": {"k": [3, 7]} with key "k" gives optionIds {"3", "7"}.
					JSONArray jSonArray = subjectObject.getJSONArray(intent.getStringExtra("key"));
					int len = jSonArray.length();
					optionIds = new String[len];
					for(int i = 0;  i < len;i++){
						optionIds[i] = String.valueOf(jSonArray.getInt(i));
						System.out.println("dddddddd"+optionIds[i]);
					}
					
					// Copies every id-to-name pair into name; values are read with getString, so
					// numeric names become strings.
					JSONObject subNameObject = jsonObject.getJSONObject("userclass_name");
					@SuppressWarnings("unchecked")
					Iterator<String>  keys = subNameObject.keys();
					name = new HashMap<String, String>();
					while(keys.hasNext()){
						String key = keys.next().toString();
						String value = subNameObject.getString(key);
						name.put(key, value);
					}
					System.out.println(name.size());
					handler.sendEmptyMessage(SUCCESS);
					
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				System.out.println("Userinfo:" + e.getMessage());
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Constructed on the main thread, so the adapter is installed on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// The adapter reads optionIds and name directly, so it is installed only after
					// the worker has filled both.
					industryListView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					industryListView.setOnItemClickListener(instance);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void getJson() {
		String jsonStr = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			JSONArray nameArray = jsonObject.getJSONArray("name");
			int length = nameArray.length();
			String names = "";
			for (int i = 0; i < length; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject item = nameArray.getJSONObject(i);
				names = names + item.getString("name") + "|";
			}

			Iterator<?> keys = jsonObject.keys();
			String values = "";

			String key = null;
			while (keys.hasNext()) {
				key = keys.next().toString();
				values = values + jsonObject.getString(key);
			}
			
			System.out.println("bb2:" + key);
			System.out.println("aa2" + values);
			System.out.println("aa" + names);

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		try {
			// With a plain ListView the position maps straight to optionIds; e.g. row 1 with
			// optionIds {"3", "7"} saves name.get("7") and id "7".
			selectedName = name.get(optionIds[position]);
			// The preferences file and the name entry are both named by the "key" extra, and the
			// id goes under the "keyid" extra; commit writes synchronously before finish.
			SharedPreferences mPreferences = getSharedPreferences(
					intent.getStringExtra("key"), MODE_PRIVATE);
			SharedPreferences.Editor edit = mPreferences.edit();
			edit.putString(intent.getStringExtra("key"), selectedName);
			edit.putString(intent.getStringExtra("keyid"), optionIds[position]);
			edit.commit();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored as the row's tag so that recycled rows skip findViewById.
	 */
	class IndustryHolder {
		TextView textView;
		
		ImageView imageView;
	}

	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return optionIds.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(optionIds[position]);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			IndustryHolder ih;
			try {
				if (convertView == null) {
					ih = new IndustryHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselect, null);
					ih.textView = (TextView) convertView
							.findViewById(R.id.industryitem);
					convertView.setTag(ih);
				} else {
					ih = (IndustryHolder) convertView.getTag();
				}

				// A missing name for an id throws here and is only logged; the row keeps its
				// previous text, or none when newly inflated.
				ih.textView.setText(name.get(optionIds[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate.
			manager.close();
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
	
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
