/*
 * Shows the third level of a job-category picker. On create it shows a progress dialog and starts
 * a worker thread that posts to the server's job endpoint and parses the child-id lists in
 * job_type and the labels in job_name. It then signals the main-thread handler, which installs the
 * list adapter. The intent extra "functionkey" picks which child list is shown. Tapping a row
 * saves its id and label to the "function" preferences, and for a leaf id it closes this screen
 * and the two earlier picker screens.
 */
package com.belrevik.oao8.searchjob;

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
import android.widget.ExpandableListView;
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

public class ThreeFuction extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ExpandableListView three;
	/**
	 * Refers to the most recently created screen and serves as the context and listener in the
	 * dialog, inflation, toast and click setup.
	 */
	private static ThreeFuction instance;
	/**
	 * Must equal a key of job_type, because the adapter and click handler index functionName with
	 * it.
	 */
	private String functionKey;
	private TextView titleTextView;
	private Button backButton;
	private ListView industryListView;
	private String selectFunction;

	/**
	 * Maps each job id string to its display label, filled from job_name.
	 */
	private Map<String, String> name;

	private String[] function;

	/**
	 * Reassigned for each parent key, so after parsing it refers to the last array stored in
	 * functionName.
	 */
	private String[] functionValues = null;

	/**
	 * Maps a parent id to the ids of its children, filled from job_type.
	 */
	private Map<String, String[]> functionName;

	private MyApplication app;

	private CustomProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		// Assigned before createDialog and findView because both use instance.
		instance = this;
		try {
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();

			findView();
			app = (MyApplication) getApplication();
			// The network request runs off the main thread, and its results come back through the
			// handler.
			new Thread(runnable).start();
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
			functionKey = intent.getStringExtra("functionkey");
			titleTextView.setText(intent.getStringExtra("title"));

			backButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a fixed JSON literal and prints the results, so names ends as "jack|lucy|" and key
	 * holds whichever root key the iterator returned last.
	 */
	public void getJson() {
		try {
			String json = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\","
					+ "\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";

			JSONObject root = new JSONObject(json);

			int jsonArrayLength = root.length();
			JSONArray jsonArray = root.getJSONArray("name");
			int arrayLength = jsonArray.length();

			String names = "";
			for (int i = 0; i < arrayLength; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject item = jsonArray.getJSONObject(i);
				names += item.getString("name") + "|";
			}

			Iterator it = root.keys();

			String values = "";
			String key = null;
			while (it.hasNext()) {
				key = it.next().toString();
				values += root.getString(key);
			}

			System.out.println("bb2:" + key);
			System.out.println("aa2" + values);
			System.out.println("aa" + names);

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Values of Message.what that the worker thread sends to the handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position selects a child id from functionName[functionKey], and that id is then
			// looked up in name. For example, if the key maps to ["12","13"], position 1 gives id
			// "13" and label name.get("13").
			selectFunction = name
					.get(functionName.get(functionKey)[position]);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"function", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("job_postid",
					functionName.get(functionKey)[position]);

			editor.putString("job_post", selectFunction);
			// commit writes synchronously, so the choice is stored before the screens close.
			editor.commit();

			// An id that is not itself a key of job_type has no further level, so the selection is
			// complete. For any other id nothing more happens here.
			if (functionName
					.get(functionName.get(functionKey)[position]) == null) {
				System.out.println(functionName
						.get(functionKey)[position]
						+ ":"
						+ selectFunction);
				finish();
				Function.instance.finish();
				TwoFunction.instance.finish();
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

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI thread
	 * and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {

				switch (msg.what) {

				case SUCCESS:

					// The adapter is created only here, after the worker thread has filled name
					// and functionName.
					industryListView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}

					// The item listener is attached only after data arrives, so earlier taps do
					// nothing.
					industryListView.setOnItemClickListener(instance);

					break;
				case FAIL:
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

		};

	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "job");
			String requestUrl = app.URI;
			StringBuffer url = new StringBuffer(requestUrl);

			if (params != null) {
				url.append("?");
				Set keys = params.keySet();
				for (Iterator i = keys.iterator(); i.hasNext();) {
					try {
						String key = (String) i.next();
						url.append(key).append("=")
								.append(URLEncoder.encode(params.get(key), "UTF-8"))
								.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Removes the trailing "&" that the loop appends after the last pair.
				url.deleteCharAt(url.length() - 1);
				System.out.println("路径：  " + url.toString());
			}

			try {
				// 1.创建HttpClient对象
				HttpClient httpClient = app.getHttpClient();
				// 2.创建HttpPost对象
				String path = app.URI + "?m=public&c=job";
				HttpPost httpPost = new HttpPost(path);
				// 3.设置参数
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				String demoKey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				parameters.add(new BasicNameValuePair("safekey", demoKey));
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				// 4.执行
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());

					System.out
							.println("登录结果：" + PhpYunUtil.unescapeUnicode(result));
					// Unicode escapes are decoded before the text is parsed as JSON.
					String responseResult = PhpYunUtil.unescapeUnicode(result);
					JSONObject jsonRoot = new JSONObject(responseResult);

					JSONArray jsonArrayFunction = jsonRoot
							.getJSONArray("job_index");

					int lengthFunction = jsonArrayFunction.length();
					function = new String[lengthFunction];
					for (int i = 0; i < lengthFunction; i++) {
						// Ids are read as ints and stored as decimal strings, so 7 becomes "7",
						// which matches the string keys in job_type and job_name.
						function[i] = String
								.valueOf(jsonArrayFunction.getInt(i));
						System.out.println("function[i]:" + function[i]);
					}

					JSONObject jobTypeObject = jsonRoot.getJSONObject("job_type");
					Iterator keys = jobTypeObject.keys();

					functionName = new HashMap<String, String[]>();
					while (keys.hasNext()) {
						String parentKey = keys.next().toString();
						JSONArray childArray = jobTypeObject
								.getJSONArray(parentKey);
						int childCount = childArray.length();

						// A fresh array for each parent keeps the stored arrays from sharing
						// storage.
						functionValues = new String[childCount];

						for (int i = 0; i < childCount; i++) {
							functionValues[i] = String
									.valueOf(childArray.getInt(i));
							System.out.println("threeFunction[j]:::"
									+ functionValues[i]);
						}

						functionName.put(parentKey, functionValues);

					}

					System.out.println("xxxxxxxxxxxxxxxxxx"
							+ functionName.size());

					JSONObject nameObject = jsonRoot
							.getJSONObject("job_name");

					int nameCount = nameObject.length();
					Iterator it = nameObject.keys();

					name = new HashMap<String, String>();
					String value = "";
					String id = null;
					while (it.hasNext()) {
						id = it.next().toString();
						value = nameObject.getString(id);
						name.put(id, value);
					}

					System.out.println(name.size());

					// SUCCESS is sent only after all three sections parse. A missing key throws
					// JSONException, which the outer catch turns into FAIL.
					handler.sendEmptyMessage(SUCCESS);

				} else {
					// The body of a non-200 response is consumed to release the connection before
					// FAIL is reported.
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}

		}
	};

	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is the number of children under functionKey.
			return functionName.get(functionKey).length;
		}

		@Override
		public Object getItem(int position) {
			return name
					.get(functionName.get(functionKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, and onItemClick resolves the real job id itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				IndustryHolder ih;

				// Rows are inflated once and then reused, with the holder cached in the view's tag
				// so findViewById is not repeated.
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

				// If name has no entry for the id, toString throws. The catch below logs it and
				// returns convertView without new text.
				ih.textView
						.setText(name.get(
								functionName.get(functionKey)[position])
								.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holds the row's views so a recycled convertView can be refilled without looking them up
		 * again.
		 */
		class IndustryHolder {

			TextView textView;
			ImageView imageView;
		}

	}

}
