/*
 * Shows the second-level categories under one first-level category, whose key arrives in the
 * "functionkey" extra. onCreate shows a progress dialog and starts a worker thread that POSTs to
 * the server. The thread parses the JSON reply into function, subFunctionIds and name, then posts
 * SUCCESS or FALSE to the main-thread handler. On SUCCESS the handler installs IndustryAdapter,
 * which reads subFunctionIds and name, and only then registers the item-click listener. A tap
 * stores the chosen id and name in preferences and opens ThreeFuction1.
 */
package com.belrevik.oao8.functioninfo;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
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

/**
 * 二级分类页面
 */
public class TwoFunction extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Set in onCreate to the most recently created instance; the handler, adapter and intents use
	 * it as Context and listener.
	 */
	public static TwoFunction instance;
	private MyApplication app;
	private ListView industryListView;
	private String[] function;// 存放一级分类下的二级分类的键值
	private String[] functionValues = null;
	protected static final int FALSE = 0;// 网络异常
	protected static final int SUCCESS = 1;// 请求成功
	private TextView titleTextView;// 标题
	private Button backButton;// 返回按钮
	private String functionKey;// 一级分类的键值
	private CustomProgressDialog pro;// 进度条

	private Map<String, String[]> subFunctionIds;// 存放二级分类下的三级分类 及二级分类的键值
	private Map<String, String> name;// 存放一级、二级、三级产业的 键值和名称
	private String selectFunction;// 选中行业的名称

	/**
	 * 主线程的Handler
	 */
	private Handler handler = new Handler() {

		// The Handler is built during activity construction on the main thread, so this runs there
		// and may touch views the worker thread must not.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// 更新listview
					industryListView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					// Registered only after the adapter is set, so clicks arrive only once
					// subFunctionIds and name are filled.
					industryListView
							.setOnItemClickListener(TwoFunction.instance);
					break;
				case FALSE:
					// FALSE covers both a non-200 status and any exception on the worker thread,
					// including JSON errors.
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		// instance must be set before createDialog and before the thread starts, since the dialog,
		// handler and adapter all use it.
		instance = this;
		try {
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			app = (MyApplication) getApplication();
			new Thread(runnable).start();//启动子线程
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void findView() {
		try {
			((RelativeLayout) findViewById(R.id.selectlayout))
					.setVisibility(View.GONE);
			industryListView = (ListView) findViewById(R.id.industylistview);
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			Intent intent = getIntent();
			// Key of the parent category whose children are listed; the adapter and onItemClick
			// look it up in subFunctionIds.
			functionKey = intent.getStringExtra("functionkey");
			System.out.println("俺是看减肥卡萨减肥开始的"
					+ intent.getStringExtra("title"));
			titleTextView.setText(intent.getStringExtra("title"));
			backButton.setOnClickListener(TwoFunction.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 子线程向服务器获取数据
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "public");
			map.put("c", "job");
			String urlPath = app.URI;
			if (map != null) {
				StringBuffer stringBuffer = new StringBuffer(urlPath);
				stringBuffer.append("?");
				Set<String> keys = map.keySet();
				// Each pair is URL-encoded and followed by '&', so {m=public, c=job} gives
				// URI?c=job&m=public& before trimming; HashMap iteration order decides which pair
				// comes first.
				for (Iterator it = keys.iterator(); it.hasNext();) {
					try {
						String key = (String) it.next();
						stringBuffer.append(key);
						stringBuffer.append("=");
						stringBuffer.append(URLEncoder.encode(map.get(key),
								"UTF-8"));
						stringBuffer.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// 去掉末尾多余的 &
				stringBuffer
						.deleteCharAt(stringBuffer.length() - 1);
				System.out.println("路径：  " + stringBuffer.toString());
			}
			try {
				HttpClient httpClient = app.getHttpClient();
				// Query parameters travel in the URL while the POST body carries only safekey.
				String baseurl = new StringBuilder(app.URI).append("?m=public&c=job")
						.toString();// 拼装参数部分
				HttpPost request = new HttpPost(baseurl);
				// 将safekey加密参数添加到请求里面
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The same string is passed as both arguments to DES2.encode, and the result is
				// sent as the UTF-8 form field "safekey".
				String safekey = DES2.encode("SAFE_KEY_PLACEHOLDER", "SAFE_KEY_PLACEHOLDER");
				list.add(new BasicNameValuePair("safekey", safekey));
				request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				HttpResponse response = httpClient.execute(request);
				// Only HTTP 200 is parsed; otherwise the entity is consumed so the connection can
				// be released, then FALSE is sent.
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());// 转换响应值
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(strResult));
					strResult = PhpYunUtil.unescapeUnicode(strResult);
					JSONObject jsonObject = new JSONObject(strResult);// 转换为json对象
					JSONArray array = jsonObject.getJSONArray("job_index");// 一级函数的数组，值代表的是二级函数的键值
					int length = array.length();
					function = new String[length];
					for (int i = 0; i < length; i++) {
						// getInt requires each job_index entry to be numeric; values are stored as
						// decimal strings, e.g. 12 becomes "12", matching the string keys of the
						// other maps.
						function[i] = String.valueOf(array.getInt(i));
						System.out.println("function[i]:" + function[i]);

					}
					JSONObject threeFunction = jsonObject
							.getJSONObject("job_type");
					Iterator keys = threeFunction.keys();// 每个二级函数的键值
					subFunctionIds = new HashMap<String, String[]>();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						JSONArray value = threeFunction.getJSONArray(key);
						int arrayLength = value.length();
						// A fresh array is made per key, so each map entry owns its array. For
						// example, job_type {"12":[34,35]} yields subFunctionIds "12" ->
						// {"34","35"}.
						functionValues = new String[arrayLength];// 每个二级函数的值
						for (int j = 0; j < arrayLength; j++) {
							functionValues[j] = String.valueOf(value.getInt(j));
							System.out.println("threeFunction[j]:::"
									+ functionValues[j]);
						}
						subFunctionIds.put(key, functionValues);
					}
					System.out.println("xxxxxxxxxxxxxxxxxx"
							+ subFunctionIds.size());
					JSONObject conditionName = jsonObject
							.getJSONObject("job_name");// 行业名称 键值对应
					conditionName.length();
					Iterator keys1 = conditionName.keys();// 键值
					// Maps every id, at any level, to its display name; getString turns non-string
					// JSON values into text.
					name = new HashMap<String, String>();
					while (keys1.hasNext()) {
						String key = keys1.next().toString();
						String value = conditionName.getString(key);
						name.put(key, value);
					}
					System.out.println(name.size());
					// Sent only after all three fields are assigned, so the handler never sees
					// partly built maps.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FALSE);
				}
			} catch (Exception e) {
				// A missing job_index, job_type or job_name key throws JSONException here and also
				// ends in FALSE.
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Parses a fixed JSON literal and prints three strings: the joined names "jack|lucy|", the
	 * concatenated string values of every top-level key, and the last key visited. A JSONException
	 * is rethrown unchecked.
	 */
	public void getJson() {
		// 1\定义一个json格式的字符串 2\得到Json对象
		try {
			String json = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\","
					+ "\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]" + "}";
			JSONObject jsonObject = new JSONObject(json);

			jsonObject.length();// 键值对数量
			JSONArray jsonArray = jsonObject.getJSONArray("name");// 得到数组
			int length = jsonArray.length();
			String aa = "";
			for (int i = 0; i < length; i++) {
				// 得到数组中的每一个元素值
				Log.d("debugTest", Integer.toString(i));
				JSONObject jsondata2 = jsonArray.getJSONObject(i);
				aa += jsondata2.getString("name") + "|";
			}
			Iterator keys = jsonObject.keys();
			String aa2 = "";// 处理jsonObject中的键值
			String bb2 = null;
			while (keys.hasNext()) {
				bb2 = keys.next().toString();
				aa2 += jsonObject.getString(bb2);
			}
			System.out.println("bb2:" + bb2);
			System.out.println("aa2" + aa2);
			System.out.println("aa" + aa);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lists the children of functionKey; row i shows the name of
	 * subFunctionIds.get(functionKey)[i].
	 */
	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Requires subFunctionIds to hold functionKey; a missing key makes this line throw
			// NullPointerException.
			return subFunctionIds.get(functionKey).length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(subFunctionIds.get(functionKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndustryHolder industryHolder = null;
			try {
				// The row is inflated once and its TextView cached in the tag, so recycled rows
				// skip findViewById.
				if (convertView == null) {
					industryHolder = new IndustryHolder();
					convertView = View.inflate(instance, R.layout.conditionselect,
							null);
					industryHolder.textView = (TextView) convertView
							.findViewById(R.id.industryitem);
					convertView.setTag(industryHolder);
				} else {
					industryHolder = (IndustryHolder) convertView.getTag();
				}
				// A child id with no entry in name makes toString throw; the catch below returns
				// the row with whatever text it already had.
				industryHolder.textView.setText(name.get(
						subFunctionIds.get(functionKey)[position]).toString());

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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Child id lookup, e.g. functionKey "12" and position 1 give "35" and its name.
			selectFunction = name.get(subFunctionIds.get(functionKey)[position]);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"function", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("job1_sonid", subFunctionIds.get(functionKey)[position]);
			editor.putString("job1_son", selectFunction);// 二级分类的
			// commit writes synchronously, so the values are stored before the next activity
			// starts.
			editor.commit();
			// If the child has no entry of its own in subFunctionIds, ThreeFuction1 gets the
			// parent key and the original title. Otherwise it gets the child id and child name,
			// e.g. "35" and its label.
			if (subFunctionIds.get(subFunctionIds.get(functionKey)[position]) == null) { // 若三级分类为空
				System.out.println(subFunctionIds.get(functionKey)[position] + ":"
						+ selectFunction);
				Intent intent = new Intent(TwoFunction.instance,
						ThreeFuction1.class);
				intent.putExtra("functionkey", functionKey);
				intent.putExtra("title",
						TwoFunction.this.getIntent().getStringExtra("title"));
				startActivity(intent);
			} else {
				Intent intent = new Intent(TwoFunction.instance,
						ThreeFuction1.class);
				intent.putExtra("functionkey", subFunctionIds.get(functionKey)[position]);
				intent.putExtra("title", selectFunction);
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
