/*
 * Shows the child job categories stored under the intent's "functionkey", lets the user tick up to
 * five of them, and lists the ticked ids in a panel that can be folded open or shut. onCreate
 * shows a progress dialog, wires the views, reads the selection list from MyApplication and starts
 * a background thread. That thread posts to the server, fills function, threeFunction and name
 * from the JSON reply, then signals handler. On success the handler attaches IndustryAdapter,
 * which reads those maps, so the category list only appears once they exist. Every tap in that
 * list writes the selection back to the application and calls setSelect to rebuild the selected
 * panel.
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
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeFuction1 extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Button backButton;
	/**
	 * Current activity, assigned in onCreate; the handler, both adapters and the click listeners
	 * use it as their Context and listener.
	 */
	private static ThreeFuction1 instance;
	private ExpandableListView three;
	private List<String> selectList;
	private ListView selectListView;
	private ListView industryListView;
	private TextView selectTextView;
	private LinearLayout clickLayout;
	private LinearLayout selectLayout;
	private String selectFunction;
	private SelectAdapter adapter;
	private DBManager manager;
	private String[] function;
	/**
	 * Category key to child ids, with each id stored as a string; written by the background thread
	 * and read on the UI thread only after SUCCESS.
	 */
	private Map<String, String[]> threeFunction;
	/**
	 * Child id to display name, taken from the "job_name" object of the reply.
	 */
	private Map<String, String> name;
	/**
	 * Scratch reference in the parse loop; a new array is created for each key, so each map entry
	 * gets its own array.
	 */
	private String[] threeFunctions = null;
	private MyApplication app;
	private TextView titleTextView;
	private CustomProgressDialog pro;
	/**
	 * Row holder shared by IndustryAdapter.getView and onItemClick; it is overwritten on every
	 * bind and every click.
	 */
	private IndustryAdapter.IndustryHolder ih;
	/**
	 * Picks which threeFunction entry the list shows; it must match a "job_type" key exactly,
	 * because the map is keyed by strings.
	 */
	private String functionKey;

	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread, so these cases may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					industryListView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					// The click listener is attached only after the adapter, so taps cannot reach
					// onItemClick before the maps are filled.
					industryListView.setOnItemClickListener(instance);
					break;
				case FAIL:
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
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.conditions);
			// Set before findView, which registers instance as the click listener for the back
			// button and the toggle row.
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			// The dialog is cancelled by the handler on both SUCCESS and FAIL, so every path
			// through the thread closes it.
			pro.show();
			findView();
			// 获取全局变量
			selectList = app.getList();
			// The thread never touches views; it reports to the UI only through handler messages.
			new Thread(runnable).start();
			setSelect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new SelectAdapter on every call. With no list it hides the panel, shows "0/5" and
	 * disables the toggle row; otherwise the counter shows the size, for example "3/5 展开" for
	 * three ids.
	 */
	private void setSelect() {
		try {
			adapter = new SelectAdapter();
			if (selectList == null) {
				selectLayout.setVisibility(View.GONE);
				selectTextView.setText("0/5 展开");
				clickLayout.setEnabled(false);
				clickLayout.setFocusable(false);
			} else {
				selectTextView.setText(selectList.size() + "/" + 5 + " 展开");

				selectListView.setAdapter(adapter);

				selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Removing by position keeps the list and its rows in step; the suffix
						// becomes "收起" because rows can only be tapped while the panel is open.
						selectList.remove(position);
						adapter.notifyDataSetChanged();
						selectTextView.setText(selectList.size() + "/" + 5
								+ " 收起");

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate; SelectAdapter.getView uses it for every
			// row.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void findView() {
		try {
			clickLayout = (LinearLayout) findViewById(R.id.select_layout_size);

			selectTextView = (TextView) findViewById(R.id.select_size);
			selectLayout = (LinearLayout) findViewById(R.id.selectlayout);
			selectListView = (ListView) findViewById(R.id.select_listview);
			industryListView = (ListView) findViewById(R.id.industylistview);

			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			Intent intent = this.getIntent();
			// Both the key and the title come from the launching intent; a missing "functionkey"
			// leaves functionKey null.
			functionKey = intent.getStringExtra("functionkey");
			titleTextView.setText(intent.getStringExtra("title"));
			backButton.setOnClickListener(instance);

			clickLayout.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getJson() {
		String json = "{"
				+ "\"FLAG\":\"flag\","
				+ "\"MESSAGE\":\"SUCCESS\","
				+ "\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]"
				+ "}";
		try {
			JSONObject jsonObject = new JSONObject(json);

			// 获取名字
			// 如果是json数组，就要通过get[]去获得数组对象，再通过数组对象获得value。

			JSONArray array = jsonObject.getJSONArray("name");
			int length = array.length();
			String names = "";
			for (int i = 0; i < length; i++) {
				// 获取json数组对象
				Log.d("debugTest", Integer.toString(i));
				JSONObject item = array.getJSONObject(i);
				names += item.getString("name") + "|";
			}

			// 由key值获取名字
			Iterator<?> it = jsonObject.keys();
			String values = "";
			String key = null;
			while (it.hasNext()) {
				key = it.next().toString();
				values += jsonObject.getString(key);
			}
			System.out.println("bb2:" + key);
			System.out.println("aa2" + values);
			System.out.println("aa" + names);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	Runnable runnable = new Runnable() {
		@SuppressWarnings("unused")
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "job");
			String url = app.URI;
			// Builds "URI?key=value&..." and then drops the trailing '&'. HashMap order is
			// unspecified, so the two pairs may appear in either order; this string is only
			// printed.
			StringBuffer sb = new StringBuffer(url);
			if (params != null) {
				sb.append("?");
				Set<String> keys = params.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					try {
						String key = it.next();
						sb.append(key);
						sb.append("=");
						sb.append(URLEncoder
								.encode(params.get(key), "UTF-8"));
						sb
								.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				sb.deleteCharAt(sb.length() - 1);
				System.out.println("路径：  " + sb.toString());
			}
			try {
				HttpClient httpClient = app.getHttpClient();
				String url_get = app.URI;
				url_get = url_get + "?m=public&c=job";
				// The request actually sent is a POST to app.URI with "?m=public&c=job" appended
				// and a form body holding one field.
				HttpPost httpPost = new HttpPost(url_get);
				List<NameValuePair> params_get = new ArrayList<NameValuePair>();
				// The safekey value comes from DES2.encode, and its result is passed on unchanged.
				String safekey = DES2.encode("SAFE_KEY","SAFE_KEY");
				params_get.add(new BasicNameValuePair("safekey",safekey));
				httpPost.setEntity(new UrlEncodedFormEntity(params_get,
						"UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only a 200 status is parsed; any other status consumes the body and sends FAIL.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(result));
					// Unicode escapes are unescaped before parsing, so the JSON parser sees the
					// decoded text.
					String json = PhpYunUtil.unescapeUnicode(result);

					JSONObject jsonObject = new JSONObject(json);

					// Top-level ids as strings; for example [12, 15] becomes {"12", "15"}.
					JSONArray array = jsonObject.getJSONArray("job_index");
					int length = array.length();
					function = new String[length];
					for (int i = 0; i < length; i++) {
						function[i] = String
								.valueOf(array.getInt(i));
						System.out.println("function[i]:"+function[i]);
					}

					//获取二级标题以及三级标题
					JSONObject jobTypeObject = jsonObject.getJSONObject("job_type");
					// 由key值获取数组信息
					Iterator<?> it = jobTypeObject.keys();
					threeFunction = new HashMap<String, String[]>();
					while (it.hasNext()) {
						String key = it.next().toString();
						JSONArray childArray = jobTypeObject.getJSONArray(key);
						int childCount = childArray.length();
						threeFunctions = new String[childCount];
						for (int j = 0; j < childCount; j++) {
							threeFunctions[j] = String.valueOf(childArray.getInt(j));
							System.out.println("threeFunction[j]:::"+threeFunctions[j]);
						}
						threeFunction.put(key, threeFunctions);
					}
					System.out.println("xxxxxxxxxxxxxxxxxx"+threeFunction.size());
					
					//获取名字
					JSONObject nameObject  = jsonObject.getJSONObject("job_name");
					Iterator<?> names = nameObject.keys();
					name = new HashMap<String, String>();
					while (names.hasNext()) {
						String key = names.next().toString();
						String value = nameObject.getString(key);
						name.put(key, value);
					}
					System.out.println(name.size());
			
					handler.sendEmptyMessage(SUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}

	};

	/**
	 * position indexes the id array for functionKey. The tapped id and its name are saved to the
	 * "function" preferences before the tick state changes, so they are saved even when the tick
	 * is refused.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			selectFunction = name.get(threeFunction.get(functionKey)[position]);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"function", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("job_postid", threeFunction.get(functionKey)[position]);
			editor.putString("job_post", selectFunction);
			editor.commit();
			
			System.out.println(threeFunction.get(functionKey)[position]+":"+selectFunction);
			// The holder comes from the tag set in getView, so its checkbox is the one drawn in
			// this row.
			ih = (IndustryAdapter.IndustryHolder) view.getTag();

			// Unticking removes the id. Ticking adds it only below five: at size 5 a toast appears
			// and the box stays unticked. In both branches the list is written back and setSelect
			// runs again.
			if (ih.checkBox.isChecked()) {
				ih.checkBox.setChecked(false);
				if (selectList.contains(threeFunction.get(functionKey)[position])) {
					selectList.remove(threeFunction.get(functionKey)[position]);
				}
				app.setList(selectList);
				setSelect();
				System.err.println("111:" + app.getList().size());
			} else {
				if (selectList.size() < 5) {
					ih.checkBox.setChecked(true);
					selectList.add(threeFunction.get(functionKey)[position]);
				} else {
					Toast.makeText(instance, "最多只能选择5个项目",
							Toast.LENGTH_SHORT).show();
				}
				app.setList(selectList);
				setSelect();
				System.err.println("222:" + app.getList().size());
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
			case R.id.save:
				finish();
				Function.instance.finish();
				TwoFunction.instance.finish();
				break;
			case R.id.select_layout_size:
				// The state is read from the label's last two characters. For example, "2/5 展开"
				// opens the panel and changes the suffix to "收起"; any other suffix does nothing.
				String s = selectTextView.getText().toString();
				String open = s.substring(s.length() - 2, s.length());
				if (open.equals("展开")) {
					selectTextView.setText(selectList.size() + "/" + 5 + " 收起");
					selectLayout.setVisibility(View.VISIBLE);
				} else if (open.equals("收起")) {
					selectTextView.setText(selectList.size() + "/" + 5 + " 展开");
					selectLayout.setVisibility(View.GONE);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public class IndustryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per child id under functionKey; this throws if the key has no entry, so the
			// adapter is only set after the data arrives.
			return threeFunction.get(functionKey).length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(threeFunction.get(functionKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					ih = new IndustryHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselects, null);
					ih.textView = (TextView) convertView
							.findViewById(R.id.text_item);
					ih.checkBox = (CheckBox) convertView
							.findViewById(R.id.checked_item);
					convertView.setTag(ih);
				} else {
					ih = (IndustryHolder) convertView.getTag();
				}
				// The tick is set on every bind, so a recycled row never keeps the previous row's
				// state.
				if (selectList.contains(threeFunction.get(functionKey)[position].toString())) {
					ih.checkBox.setChecked(true);
				} else {
					ih.checkBox.setChecked(false);
				}
				// The label comes from the name map, which maps id to display name.
				ih.textView.setText(name.get(threeFunction.get(functionKey)[position]).toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class IndustryHolder {
			TextView textView;
			CheckBox checkBox;
		}

	}

	public class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Rows mirror selectList directly; setSelect must run again after the list changes.
			return selectList.size();
		}

		@Override
		public Object getItem(int position) {
			return selectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				SelectHolder sh;
				if (convertView == null) {
					sh = new SelectHolder();
					convertView = View.inflate(instance, R.layout.select_item,
							null);
					sh.textView = (TextView) convertView
							.findViewById(R.id.select_item_textview);
					convertView.setTag(sh);
				} else {
					sh = (SelectHolder) convertView.getTag();
				}
				// Row text comes from the local database through manager.query using the id and
				// "function", not from the name map, so it works before the network data arrives.
				sh.textView.setText(manager.query(selectList.get(position),
						"function"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class SelectHolder {
			TextView textView;
		}
	}
}
