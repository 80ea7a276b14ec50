/*
 * Shows a list of top-level job functions loaded from a server and records which one the user
 * picks. onCreate shows a progress dialog and starts a background thread. That thread posts to the
 * app URI with m=public&c=job and parses the reply into three structures: the ordered function
 * ids, the child ids of each function, and an id-to-name map. It then signals the handler, which
 * runs on the UI thread and either binds IndustryAdapter and the click listener or shows an error
 * toast, cancelling the dialog in both cases. A tapped item is saved to the "function" preferences
 * and then either closes the screen or opens TwoFunction when it has children; the select-all row
 * instead sets the "funcation" flag and closes.
 */
package com.belrevik.oao8.functioninfo;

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
import android.widget.AdapterView.OnItemClickListener;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Function extends BaseActivity implements
		android.view.View.OnClickListener, OnItemClickListener {
	/**
	 * Message codes the worker thread sends to the handler to report how the request ended.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FALSE = 0;
	private Map<String, String> name;
	/**
	 * Set in onCreate and used as the Context and listener by the handler, the adapter and
	 * findView.
	 */
	public static Function instance;
	private ListView industryListView;
	private RelativeLayout selectLayout;
	private TextView selectAll;
	private TextView titleTextView;
	private Button backButton;
	private String selectFunction;
	/**
	 * Top-level ids in server order, stored as strings. It stays null until a request succeeds,
	 * and the adapter's count reads it.
	 */
	private String[] function;
	private MyApplication app;
	private ExpandableListView three;
	/**
	 * Keys come from job_type. An id with no entry here has no deeper level, which onItemClick
	 * uses to decide whether to finish.
	 */
	private Map<String, String[]> subFunctionIds;
	private CustomProgressDialog pro;
	private DBManager manager;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views that the worker thread must not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					industryListView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					// The listener is attached only after the arrays are filled, so a tap cannot
					// index a null function array.
					industryListView.setOnItemClickListener(instance);
					break;
				case FALSE:
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_LONG).show();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		// Must be set before findView and the worker thread run, because both read it.
		instance = this;
		try {
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			app = (MyApplication) getApplication();
			// The network request runs off the UI thread, and its result comes back only through
			// the handler.
			new Thread(runnable).start();

		} catch (Exception e) {
			e.printStackTrace();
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

	private void findView() {
		try {
			selectLayout = (RelativeLayout) findViewById(R.id.selectlayout);

			selectAll = (TextView) findViewById(R.id.selectall);
			selectAll.setText("所有职能");
			selectLayout.setOnClickListener(instance);
			industryListView = (ListView) findViewById(R.id.industylistview);
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			// The title comes from the "title" extra, the same key onItemClick passes to
			// TwoFunction.
			titleTextView.setText(getIntent().getStringExtra("title"));
			backButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a fixed JSON literal and prints the results. For its name array the loop builds
	 * "jack|lucy|", and bb2 ends up holding the last key the iterator returned.
	 */
	public void getJson() {
		try {
			String json = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			JSONObject jsonObject = new JSONObject(json);

			// 根据JSONArray的键值获取JSONArray
			JSONArray nameArray = jsonObject.getJSONArray("name");
			// 返回JSONArray数组的大小
			int length = nameArray.length();
			String aa = "";
			for (int i = 0; i < length; i++) {
				Log.d("debugTest", Integer.toString(i));
				// Returns the value at index if it exists and is a
				// JSONObject.
				JSONObject item = nameArray.getJSONObject(i);
				aa += item.getString("name") + "|";
			}

			// 根据JSONObject获取键值的迭代器
			Iterator it = jsonObject.keys();
			String bb2 = null;
			String aa2 = "";
			while (it.hasNext()) {
				bb2 = (String) it.next();
				aa2 += jsonObject.getString(bb2);
			}
			System.out.println("bb2:" + bb2);
			System.out.println("aa2" + aa2);
			System.out.println("aa" + aa);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	class IndustryHolder {
		ImageView imageView;
		TextView textView;
	}

	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe to read because the adapter is set only in the SUCCESS branch, after function
			// has been filled.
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
			IndustryHolder ih;
			try {
				// Rows are reused through the tag holder, so the layout is inflated only for new
				// views.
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

				// The row text is the job_name entry for this position's id.
				ih.textView.setText(name.get(function[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			selectFunction = name.get(function[position]);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"function", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			// Stores the id under job1id and the display name under job1.
			editor.putString("job1id", function[position]);
			editor.putString("job1", selectFunction);
			editor.commit();
			SharedPreferences sp = getSharedPreferences("select",
					Context.MODE_PRIVATE);
			Editor selectEditor = sp.edit();
			// False marks a specific choice, while onClick writes true for the select-all row.
			selectEditor.putBoolean("funcation", false);
			selectEditor.commit();
			// For example, if job_type has the key "35" and the user taps id "35", TwoFunction
			// opens with functionkey "35". Because this activity stays open in that case, going
			// back from TwoFunction returns here.
			if (subFunctionIds.get(function[position]) == null) {
				System.out.println(function[position] + ":" + selectFunction);
				finish();
			} else {
				Intent intent = new Intent(instance, TwoFunction.class);
				System.out.println("selectIndustry" + selectFunction);
				intent.putExtra("title", selectFunction);
				intent.putExtra("functionkey", function[position]);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "public");
			map.put("c", "job");
			try {

				// Builds the query from the map and logs it. The request itself uses path, which
				// is built below.
				StringBuffer sb = new StringBuffer(
						app.URI);
				if (map != null) {
					sb.append("?");
					Set<String> keys = map.keySet();// 返回键的集合
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						try {
							String key = it.next();
							sb.append(key).append("=")
									.append(URLEncoder.encode(map.get(key),
											"UTF-8")).append("&");
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}
					}
					// Drops the trailing '&' left after the last pair.
					sb.deleteCharAt(sb.length() - 1);
					System.out.println("路径：  " + sb.toString());
				}
				// 创建HttpClient实例
				HttpClient client = app.getHttpClient();
				// ===============post=================
				String path = app.URI;
				path = new StringBuilder(path).append("?").append("m=public")
						.append("&").append("c=job").toString();

				HttpPost post = new HttpPost(path);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				String pass = "SAFE_KEY";
				// The only form field is safekey, the DES2.encode result of the two arguments.
				String safekey = DES2.encode(pass, "SAFE_KEY");

				pairs.add(new BasicNameValuePair("safekey", safekey));

				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse response = client.execute(post);

				// 如果服务端返回正确应答，状态码=200
				if (response.getStatusLine().getStatusCode() == 200) {
					// 取出应答字符串
					String strResult = EntityUtils.toString(response
							.getEntity());
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(strResult));
					// Unicode escapes are unescaped before parsing, so names reach the map already
					// decoded.
					String jsonString = PhpYunUtil.unescapeUnicode(strResult);
					JSONObject json = new JSONObject(jsonString);
					JSONArray jsonArray = json.getJSONArray("job_index");
					int length = jsonArray.length();
					// Numeric ids become strings such as 35 to "35", so they match the string keys
					// of job_type and job_name.
					function = new String[length];
					for (int i = 0; i < length; i++) {
						function[i] = String.valueOf(jsonArray.getInt(i));
						System.out.println("function[i]:" + function[i]);
					}

					JSONObject jsonType = json.getJSONObject("job_type");
					Iterator threeKeys = jsonType.keys();
					subFunctionIds = new HashMap<String, String[]>();
					String threeName = "";
					// Each job_type key maps to an array of child ids, converted to strings the
					// same way.
					while (threeKeys.hasNext()) {
						/** 把key值放到threeName里 */
						threeName = threeKeys.next().toString();
						JSONArray threeValue = jsonType
								.getJSONArray(threeName);
						int threeLength = threeValue.length();
						/** 三级职能的value值 */
						String[] threeFunction = new String[threeLength];
						for (int j = 0; j < threeLength; j++) {
							threeFunction[j] = String.valueOf(threeValue
									.getInt(j));
							System.out.println("threeFunction[j]:::"
									+ threeFunction[j]);
						}
						/** 把key值和key值对应的value值放到subFunctionIds中 */
						subFunctionIds.put(threeName, threeFunction);
					}
					System.out.println("xxxxxxxxxxxxxxxxxx"
							+ subFunctionIds.size());
					JSONObject jsonNames = json
							.getJSONObject("job_name");

					Iterator it = jsonNames.keys();
					// Maps id to display name, and the adapter and onItemClick look names up here.
					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String key = it.next().toString();
						String value = jsonNames.getString(key);
						name.put(key, value);
					}
					System.out.println(name.size());

					// Sent only after all three structures are filled. A missing key throws
					// JSONException, which is caught below and sends FALSE instead.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					// Consumes the body of a non-200 reply before reporting failure.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FALSE);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// The select-all row sets the "funcation" flag to true and closes without writing a
			// function id.
			case R.id.selectlayout:
				SharedPreferences sp = getSharedPreferences("select",
						Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putBoolean("funcation", true);
				editor.commit();
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
