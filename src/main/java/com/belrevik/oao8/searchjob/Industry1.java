/*
 * Shows the server's industry list with a check box on each row and lets the user collect up to
 * five industry ids in the list held by MyApplication. onCreate shows a progress dialog, binds the
 * views and sets app, then starts runnable on a new thread. runnable posts to app.URI, fills
 * industries and name from industry_index and industry_name, and sends SUCCESS or FAIL to handler.
 * On the UI thread, handler attaches IndustryAdapter and the item listener, or shows a toast, and
 * closes the dialog. Each row tap records that row in the preference files and toggles its id in
 * the shared list; the all-industries row sets a flag and closes the screen.
 */
package com.belrevik.oao8.searchjob;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.HttpUtil;
import com.belrevik.oao8.util.PhpYunUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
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

public class Industry1 extends BaseActivity implements
		OnItemClickListener, OnClickListener {
	/**
	 * Industry ids as strings in server order; the worker thread assigns this before sending
	 * SUCCESS.
	 */
	private String[] industries;
	/**
	 * Maps each id held in industries to its display label.
	 */
	private Map<String, String> name;
	private static Industry1 instance = null;
	private MyApplication app;
	private CustomProgressDialog pro;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private RelativeLayout selectLayout;
	private ListView industryListView;
	private Button backButton;
	private TextView titleTextView;
	private TextView selectAll;
	private String selectIndustry;
	/**
	 * Local reference to the list returned by app.getList(), refreshed on every row tap.
	 */
	private List<String> selectList;
	/**
	 * Holder of whichever row getView bound last; getView overwrites it on every call, and
	 * onItemClick swaps in the tapped row's check box before reading it.
	 */
	private IndustryAdapter.IndustryHolder ih;

	/**
	 * Runs on the UI thread; unlike Industry's handler, it has no try/catch around the view
	 * updates.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The adapter is attached only after both fields are filled, because getCount
				// reads industries.length.
				industryListView.setAdapter(new IndustryAdapter());
				if (pro.isShowing()) {
					pro.cancel();
				}
				industryListView.setOnItemClickListener(instance);
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on the worker thread started in onCreate, and reports only through handler messages.
	 */
	Runnable runnable = new Runnable() {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {

			Map<String, String> params = new HashMap<String, String>();
			// 接口名称
			params.put("m", "public");
			params.put("c", "industry");
			// 拼接路径
			StringBuffer url = new StringBuffer(app.URI);
			if (params != null) {
				url.append("?");
				Set keys = params.keySet();
				Iterator iter = keys.iterator();
				while (iter.hasNext()) {
					try {
						String key = (String) iter.next();
						url.append(key);
						url.append("=");
						url.append(URLEncoder.encode(params.get(key), "UTF-8"));
						url.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}

				url.deleteCharAt(url.length() - 1);
				System.out.println("路径：  " + url.toString());
			}

			try {
				HttpClient client = app.getHttpClient();

				String prefixPath = app.URI;
				String path = prefixPath + "?" + "m=public&c=industry";
				// POST to app.URI with the query m=public&c=industry and a single safekey form
				// field, produced by DES2.encode from the literal key used as both arguments.
				HttpPost request = new HttpPost(path);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String safeKey = "SAFE_KEY";
				String encodeSafekey = DES2.encode(safeKey, safeKey);
				BasicNameValuePair pair = new BasicNameValuePair("safekey",
						encodeSafekey);
				list.add(pair);
				UrlEncodedFormEntity urlEncodedFormEntity;
				urlEncodedFormEntity = new UrlEncodedFormEntity(list,
						HTTP.UTF_8);
				request.setEntity(urlEncodedFormEntity);
				HttpResponse response = client.execute(request);
				// Any status other than 200 consumes the body so the client's connection is
				// released, then sends FAIL.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(json));
					// Unicode escapes are undone before parsing, so the labels display as readable
					// text.
					String jsonData = PhpYunUtil.unescapeUnicode(json);
					JSONObject object = new JSONObject(jsonData);

					// Each index is read as an int and stored as a decimal string, e.g. 12 becomes
					// "12", so it matches the string keys of industry_name.
					JSONArray array = object.getJSONArray("industry_index");
					int length = array.length();
					industries = new String[length];
					for (int i = 0; i < length; i++) {
						industries[i] = String.valueOf(array.getInt(i));
						System.out.println(industries[i]);
					}

					JSONObject nameObject = object.getJSONObject("industry_name");
					nameObject.length();
					Iterator it = nameObject.keys();
					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String key = it.next().toString();
						String value = nameObject.getString(key);
						name.put(key, value);
					}
					System.out.println(name.size());

					// Sent only after both fields are set, so the UI thread never sees a partial
					// list.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}

			} catch (Exception e) {
				// A network error or a missing JSON key also sends FAIL, so the dialog is always
				// dismissed.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		instance = this;
		pro = CustomProgressDialog.createDialog(instance);
		pro.setMessage("数据加载中，请稍后");
		pro.show();
		findView();
		// app must be set before getData and the worker thread, both of which read app.URI.
		app = (MyApplication) getApplication();
		getData();
		new Thread(runnable).start();
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Registers this activity as the listener for the back button and the all-industries row; the
	 * title comes from the intent's "title" extra.
	 */
	private void findView() {

		selectLayout = (RelativeLayout) findViewById(R.id.selectlayout);
		selectAll = (TextView) findViewById(R.id.selectall);
		// 设置选择文字
		selectAll.setText("所有行业");
		selectLayout.setOnClickListener(instance);
		industryListView = (ListView) findViewById(R.id.industylistview);
		backButton = (Button) findViewById(R.id.back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getIntent().getStringExtra("title"));
		backButton.setOnClickListener(instance);

	}

	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return industries.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(industries[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the check-box row layout once per view and keeps the holder in the view's tag
		 * for reuse; only the text is set per position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ih = new IndustryHolder();
				convertView = View
						.inflate(instance, R.layout.conditionselects, null);
				ih.textView = (TextView) convertView
						.findViewById(R.id.text_item);
				ih.checkBox = (CheckBox) convertView
						.findViewById(R.id.checked_item);
				convertView.setTag(ih);
			} else {
				ih = (IndustryHolder) convertView.getTag();
			}
			// 必须转成字符串类型
			ih.textView.setText(name.get(industries[position]).toString());
			return convertView;
		}

		class IndustryHolder {
			TextView textView;
			CheckBox checkBox;
		}
	}

	public void getData() {
		try {
			String prefixPath = app.URI;
			String path = prefixPath + "?" + "m=public&c=industry";
			RequestParams params = new RequestParams();
			String safeKey = "SAFE_KEY";
			String encodeSafekey = DES2.encode(safeKey, safeKey);
			params.put("safekey", encodeSafekey);
			HttpUtil.post(path, params, new JsonHttpResponseHandler() {
				public void onSuccess(JSONObject response) {
					System.err.println("hahahaha"+response.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void getJson() {
		try {
			String data = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			JSONObject json = new JSONObject(data);
			int length = json.length();
			JSONArray array = json.getJSONArray("name");
			int length2 = array.length();

			String names = "";
			for (int i = 0; i < length2; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject item = array.getJSONObject(i);
				names = names + item.getString("name") + "|";
			}
			Iterator it = json.keys();
			String key = null;

			String values = "";
			while (it.hasNext()) {
				key = it.next().toString();
				values = values + json.getString(key);
			}
			System.out.println("bb2:" + key);
			System.out.println("aa2" + values);
			System.out.println("aa" + names);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Whatever the check-box state, the last tapped id and label are stored in the industry
		// file and select/industry is set to false.
		selectIndustry = name.get(industries[position]);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"industry", Activity.MODE_PRIVATE);
		// 创建编辑器
		Editor editor = sharedPreferences.edit();
		// 添加数据
		editor.putString("industryid", industries[position]);
		editor.putString("industry", selectIndustry);
		// 提交数据
		editor.commit();

		SharedPreferences sp = getSharedPreferences("select",
				Activity.MODE_PRIVATE);
		Editor selectEditor = sp.edit();
		selectEditor.putBoolean("industry", false);
		selectEditor.commit();

		// The check box is read from the tapped row's own view, since ih may still hold a
		// different row's holder from the last getView call.
		ih.checkBox = (CheckBox) view.findViewById(R.id.checked_item);
		selectList = app.getList();
		// A checked row is unchecked and its id is removed. An unchecked row is added only while
		// fewer than five ids are held; e.g. with five stored, a sixth tap shows a toast and
		// leaves the box clear. The list is written back to app with setList in both branches.
		if (ih.checkBox.isChecked()) {
			ih.checkBox.setChecked(false);
			if (selectList.contains(industries[position])) {
				selectList.remove(industries[position]);
			}
			app.setList(selectList);
			System.err.println("111:"+app.getList().size());
		} else {
			if (selectList.size() < 5) {
				ih.checkBox.setChecked(true);
				selectList.add(industries[position]);
			} else {
				Toast.makeText(instance, "最多只能选择5项目", Toast.LENGTH_SHORT).show();
			}
			app.setList(selectList);
			System.err.println("222:"+app.getList().size());
		}

	}

	/**
	 * Back only closes the screen. The all-industries row sets select/industry to true and closes,
	 * without clearing the industry file or the list held by app.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.selectlayout:
			SharedPreferences sp = getSharedPreferences("select",
					Activity.MODE_PRIVATE);
			// 获取编辑器
			Editor e = sp.edit();
			// 添加数据
			e.putBoolean("industry", true);
			e.commit();
			finish();
			break;
		default:
			break;
		}
	}

}
