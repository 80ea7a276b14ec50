/*
 * Shows the top-level job functions of a picker and stores the one the user taps. onCreate opens a
 * progress dialog and starts runnable on a worker thread. runnable posts to the server and fills
 * function (top-level ids from job_index), functionName (child id arrays per parent from job_type)
 * and name (id to label from job_name). The worker then messages handler, which on the main thread
 * installs IndustryAdapter and the item listener only after those fields exist. A tap writes the
 * choice to the function preferences and either closes the screen or opens TwoFunction, while the
 * all-functions row clears the stored choice.
 */
package com.belrevik.oao8.searchjob;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Function extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout selectLayout;
	private MyApplication app;
	private Button backButton;
	private TextView titleTextView;
	private ExpandableListView three;
	/**
	 * Top-level ids as decimal strings in job_index order; position i is list row i and the key
	 * into name and functionName.
	 */
	private String[] function; // 子级数组
	private ListView industryListView;
	private Map<String, String> name;
	protected static final int SUCCESS = 1;
	protected static final int FALSE = 0;
	private CustomProgressDialog pro;
	private String selectFunction;
	private DBManager manager;
	private TextView selectAll;
	/**
	 * Maps a parent id to its child ids; no entry means the function has no next level, which
	 * decides in onItemClick between finishing and opening TwoFunction.
	 */
	private Map<String, String[]> functionName;
	/**
	 * Assigned in onCreate and used as the Context for the dialog, toast and row inflation, and as
	 * the list's item listener.
	 */
	public static Function instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		instance = this;
		try {
			this.manager = new DBManager(this.instance);
			// The dialog stays up until handler receives either SUCCESS or FALSE.
			this.pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			app = (MyApplication) this.getApplication();
			Thread th = new Thread(runnable);
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Overrides the activity callback to close the DBManager opened in onCreate; a failure is
	 * printed so destruction still completes.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			this.manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			this.selectLayout = (RelativeLayout) findViewById(R.id.selectlayout);
			this.selectAll = (TextView) findViewById(R.id.selectall);
			selectAll.setText("所有职能");
			selectLayout.setOnClickListener(this);
			this.industryListView = (ListView) findViewById(R.id.industylistview);
			this.backButton = (Button) findViewById(R.id.back);
			this.titleTextView = (TextView) findViewById(R.id.tv_title);
			// The title comes from the launching intent's title extra; if the extra is absent the
			// text is null.
			titleTextView.setText(getIntent().getStringExtra("title"));
			backButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 得到JSON中的字符
	public void getJson() {
		// Parses a fixed sample string and prints the names joined as "jack|lucy|", every
		// top-level value concatenated, and the last key iterated; a parse error is rethrown
		// unchecked.
		try {
			String data = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			JSONObject json = new JSONObject(data);
			int jsonLength = json.length();

			JSONArray nameArray = json.getJSONArray("name");
			int length = nameArray.length();
			String names = "";
			for (int i = 0; i < length; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject jsonObject = nameArray.getJSONObject(i);
				names += jsonObject.getString("name") + "|";
			}

			Iterator<?> iterator = json.keys();
			String values = "";
			String key = null;
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				values += json.getString(key);
			}
			System.out.println("bb2:" + key);
			System.out.println("aa2" + values);
			System.out.println("aa" + names);

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "job");
			// Builds and prints a query string from params in HashMap key order; the POST below
			// uses a fixed path with the same m and c values.
			StringBuffer url = new StringBuffer(app.URI);

			if (params != null) {
				url.append("?");
				Set<String> set = params.keySet();
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					try {
						String key = it.next();
						url.append(key)
								.append("=")
								.append(URLEncoder
										.encode(params.get(key), "UTF-8"))
								.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Drops the ampersand appended after the last pair.
				url.deleteCharAt(url.length() - 1);
				System.out.println("路径：  " + url.toString());
			}

			try {
				HttpClient httpClient = app.getHttpClient();
				String path = app.URI + "?m=public&c=job";
				HttpPost httpPost = new HttpPost(path);
				// 创建名/值组列表
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				// The form body carries one field, safekey, produced by DES2.encode from fixed
				// arguments.
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params2.add(new BasicNameValuePair("safekey", safekey));
				// 创建UrlEncodedFormEntity对象
				UrlEncodedFormEntity formEntityRequest = new UrlEncodedFormEntity(
						params2, "UTF-8");

				// m and c travel in the URL, so safekey is the only field in the POST body.
				httpPost.setEntity(formEntityRequest);
				// 执行HTTP POST请求
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 判断是否请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得响应信息
					String response = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println("登录结果："
							+ PhpYunUtil.unescapeUnicode(response));
					String str = PhpYunUtil.unescapeUnicode(response);
					JSONObject result = new JSONObject(str);
					JSONArray indexArray = result
							.getJSONArray("job_index");
					// job_index entries must be integers. Each is stored as its decimal string, so
					// 12 becomes "12" and matches the string keys of job_type and job_name.
					int length = indexArray.length();
					function = new String[length];
					for (int i = 0; i < length; i++) {
						function[i] = String.valueOf(indexArray.getInt(i));
						System.out.println("function[i]:" + function[i]);
					}

					// job_type maps each parent id to an array of integer child ids; a parent
					// absent here is treated as a leaf in onItemClick.
					JSONObject typeObject = result
							.getJSONObject("job_type");
					Iterator<?> typeKeys = typeObject.keys();
					functionName = new HashMap<String, String[]>();
					while (typeKeys.hasNext()) {
						String parentKey = typeKeys.next().toString();
						JSONArray childArray = typeObject
								.getJSONArray(parentKey);
						int childCount = childArray.length();
						String[] children = new String[childCount];
						for (int j = 0; j < childCount; j++) {
							children[j] = String
									.valueOf(childArray.getInt(j));
									System.out.println("threeFunction[j]:::"+children[j]);
						}
						functionName.put(parentKey, children);
					}
					System.out.println("xxxxxxxxxxxxxxxxxx"+functionName.size());
					JSONObject nameJsonObject = result
							.getJSONObject("job_name");
					int length2 = nameJsonObject.length();
					Iterator<?> it = nameJsonObject.keys();

					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String key = it.next().toString();
						String values = nameJsonObject.getString(key);
						name.put(key, values);
					}
					System.out.println(name.size());
					// Sent only once all three fields are assigned; a missing key or non-integer
					// entry throws first, and the catch sends FALSE instead.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					// A non-200 status consumes the body to release the connection and reports
					// FALSE without assigning the fields.
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FALSE);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();

			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may update views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// The adapter is created only on SUCCESS, because getCount and getView
					// dereference function and name.
					industryListView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					industryListView.setOnItemClickListener(instance);

					break;
				case FALSE:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public class IndustryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Requires function to be assigned, which holds because the adapter exists only after
			// SUCCESS.
			return function.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(function[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			IndustryHolder ih = null;
			try {
				// A recycled row reuses the holder from its tag; a new row is inflated from
				// conditionselect and tagged with its holder once.
				if (convertView == null) {
					ih = new IndustryHolder();
					convertView = View.inflate(instance, R.layout.conditionselect,
							null);
					ih.textView = (TextView) convertView
							.findViewById(R.id.industryitem);
					convertView.setTag(ih);
				} else {
					ih = (IndustryHolder) convertView.getTag();
				}
				// An id missing from name makes toString throw inside the try; the exception is
				// printed and the row keeps whatever text it held.
				ih.textView.setText(name.get(function[position]).toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class IndustryHolder {

			TextView textView;
			ImageView imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// pos indexes function in the order the adapter displayed it.
			selectFunction = name.get(function[pos]);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"function", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("job1id", function[pos]);
			editor.putString("job1", selectFunction);
			// Changing the first level removes the stored second-level and post picks, so they do
			// not outlive the parent they belonged to.
			editor.remove("job1_sonid").remove("job1_son").remove("job_postid").remove("job_post");
			editor.commit();
			SharedPreferences sp=getSharedPreferences("select", Context.MODE_PRIVATE);//私有数据 
			Editor selectEditor=sp.edit();//获取编辑器 
			// The funcation flag in the select preferences becomes false after a specific pick,
			// and true after the all-functions row in onClick.
			selectEditor.putBoolean("funcation", false);
			selectEditor.commit();//提交修改
			// A function with no entry in functionName is a leaf, so the screen closes. Otherwise
			// TwoFunction opens with the label as title and the id as functionkey.
			if (functionName.get(function[pos]) == null) {
				System.out.println(function[pos] + ":" + selectFunction);
				finish();
			} else {
				Intent intent = new Intent(instance, TwoFunction.class);
				System.out.println("selectIndustry" + selectFunction);
				intent.putExtra("title", selectFunction);
				intent.putExtra("functionkey", function[pos]);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;

			case R.id.selectlayout:
				// The all-functions row sets the funcation flag to true, then clears every key in
				// the function preferences, including job1id and job1, before closing.
				SharedPreferences sp = getSharedPreferences("select", Context.MODE_PRIVATE);//私有数据 
		 		Editor editor = sp.edit();//获取编辑器 
				editor.putBoolean("funcation", true);
				editor.commit();//提交修改
				getSharedPreferences("function", Context.MODE_PRIVATE).edit().clear().commit();
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
