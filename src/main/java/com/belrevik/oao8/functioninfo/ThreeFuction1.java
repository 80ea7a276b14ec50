/*
 * Shows the third-level job functions under the parent key passed in the launching intent and lets
 * the user tick up to five of them. onCreate shows a progress dialog, wires the views and starts a
 * background thread. That thread posts to the server and parses three JSON sections into an id
 * array, a map from parent key to child ids, and a map from id to display name. It then signals a
 * main-thread Handler, which installs the list adapter and enables item clicks. Each tick or
 * untick writes the selection back to the application object and rebuilds the selected-items panel
 * through setSelect.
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
 * The activity is its own item-click and click listener, and the static instance field doubles as
 * the Context passed to dialogs, inflaters and the database manager.
 */
public class ThreeFuction1 extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ExpandableListView three;
	private ListView selectListView, industryListView;
	private MyApplication app;
	private IndustryHolder ih;
	private SelectAdapter adapter;
	private List<String> selectList;
	private Button backButton, saveButton;
	private LinearLayout selectLayout, clickLayout;
	private TextView selectTextView;
	private DBManager manager;
	private CustomProgressDialog pro;
	/**
	 * functionKey is the parent key read from the intent and used for every lookup in
	 * subFunctionIds. threeFunction is reassigned for each job_type key during parsing.
	 */
	private String functionKey, selectFunction, threeFunction[] = null;
	/**
	 * Filled on the background thread and read on the main thread only after SUCCESS is handled;
	 * keys and ids are strings, such as "12".
	 */
	private Map<String, String[]> subFunctionIds;
	private Map<String, String> name;
	private static ThreeFuction1 instance;
	/**
	 * Values of Message.what sent from the download thread to the handler.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private String[] function;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conditions);
		// Assigned before the DBManager and dialog are created, so both receive a non-null
		// context.
		instance = this;

		try {
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			// If the application holds no list, this stays null and setSelect hides the selected
			// panel.
			selectList = app.getList();

			// The download runs off the main thread; the handler dismisses the dialog whether the
			// download succeeds or fails.
			new Thread(runnable).start();
			// Needs only the current selection, so it runs without waiting for the download.
			setSelect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置选择
	 */
	private void setSelect() {
		// Builds a new adapter on each call and resets the counter text to the count out of five
		// with the expand suffix; for example, three selected gives "3/5 展开". A null list instead
		// shows zero and disables the toggle row.
		try {
			adapter = new SelectAdapter();
			if (selectList == null) {
				selectLayout.setVisibility(View.GONE);
				selectTextView.setText("0/5 展开");
				clickLayout.setEnabled(false);
				clickLayout.setFocusable(false);
			} else {
				selectTextView.setText(selectList.size() + "/5" + " 展开");
				selectListView.setAdapter(adapter);
				selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Tapping a row in the selected panel removes that entry by index. The
						// suffix switches to collapse because the panel is open at that moment.
						selectList.remove(position);
						adapter.notifyDataSetChanged();
						selectTextView.setText(selectList.size() + "/5" + " 收起");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The database is used by SelectAdapter to turn selected ids into display text.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			saveButton = (Button) findViewById(R.id.save);
			clickLayout = (LinearLayout) findViewById(R.id.select_layout_size);
			selectTextView = (TextView) findViewById(R.id.select_size);
			selectLayout = (LinearLayout) findViewById(R.id.selectlayout);
			selectListView = (ListView) findViewById(R.id.select_listview);
			industryListView = (ListView) findViewById(R.id.industylistview);
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			Intent intent = getIntent();
			functionKey = intent.getStringExtra("functionkey");

			titleTextView.setText(intent.getStringExtra("title"));
			// All three clickable views are routed to onClick, which dispatches on view id.
			saveButton.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			clickLayout.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs where views may be
	 * changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:

					// The adapter is installed only once both maps have been filled by the
					// download thread.
					industryListView.setAdapter(new IndustryAdapter());

					if (pro.isShowing()) {
						pro.cancel();
					}
					// Item clicks are wired only here, after a successful parse.
					industryListView.setOnItemClickListener(instance);
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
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
			// This URL string is built only for the log line below; the request itself uses a
			// fixed query.
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "public");
			map.put("c", "job");

			StringBuffer stringBuffer = new StringBuffer(app.URI);
			if (map != null) {
				stringBuffer.append("?");
				Set<String> keys = map.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					try {
						String key = iterator.next();
						stringBuffer.append(key).append("=").append(URLEncoder.encode(map.get(key), "UTF-8")).append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Drops the trailing '&' left by the loop, so "m=public&c=job&" becomes
				// "m=public&c=job". The pair order follows HashMap iteration.
				stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				System.out.println("路径：  " + stringBuffer.toString());
			}

			try {
				HttpClient client = app.getHttpClient();

				String url = app.URI + "?m=public&c=job";

				HttpPost post = new HttpPost(url);

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				// The form body carries a single field, safekey, produced by DES2.encode.
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				parameters.add(new BasicNameValuePair("safekey", safekey));

				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

				HttpResponse response = client.execute(post);

				// Only status 200 is parsed; any other status consumes the entity to release the
				// connection and reports FAIL.
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response.getEntity());

					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(strResult));

					// Unicode escapes are expanded before the text is parsed as JSON.
					String jsonText = PhpYunUtil.unescapeUnicode(strResult);
					JSONObject object = new JSONObject(jsonText);

					JSONArray functionJsonArray = object.getJSONArray("job_index");

					int length = functionJsonArray.length();
					// job_index ints are stored as strings so they match the string keys used in
					// job_type and job_name; for example, 12 becomes "12".
					function = new String[length];

					for (int i = 0; i < length; i++) {
						function[i] = functionJsonArray.getInt(i) + "";
						System.out.println("function[i]:" + function[i]);
					}

					JSONObject typeObject = object.getJSONObject("job_type");
					Iterator<?> keys = typeObject.keys();
					subFunctionIds = new HashMap<String, String[]>();
					while (keys.hasNext()) {
						String key = keys.next().toString();

						JSONArray jsonArray = typeObject.getJSONArray(key);

						int length1 = jsonArray.length();

						// A fresh array is made for each key, so each map entry keeps its own ids.
						threeFunction = new String[length1];
						for (int j = 0; j < length1; j++) {
							threeFunction[j] = jsonArray.getInt(j) + "";
							System.out.println("threeFunction[j]:::" + threeFunction[j]);
						}

						subFunctionIds.put(key, threeFunction);

					}
					System.out.println("xxxxxxxxxxxxxxxxxx" + subFunctionIds.size());

					// job_name maps each id to its display name, which is used for row text and
					// the saved preference.
					JSONObject nameObject = object.getJSONObject("job_name");

					Iterator<?> iterator = nameObject.keys();
					name = new HashMap<String, String>();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = nameObject.getString(key);
						name.put(key, value);
					}
					System.out.println(name.size());
					// SUCCESS is sent only after all three sections parse; any missing key or bad
					// value throws and reaches the FAIL path.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Joins each name in the inline sample's array with a trailing '|', giving "jack|lucy|". It
	 * then concatenates every top-level value in key-iteration order, and bb2 ends as the last key
	 * visited.
	 */
	public void getJson() {
		try {
			String json = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			JSONObject jsonObject = new JSONObject(json);

			JSONArray namesJsonArray = jsonObject.getJSONArray("name");

			int length2 = namesJsonArray.length();
			String aa = "";
			for (int i = 0; i < length2; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject item = namesJsonArray.getJSONObject(i);

				aa += item.getString("name") + "|";

			}
			Iterator<?> keys = jsonObject.keys();
			String aa2 = "";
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
	 * Cached in each row's tag, so onItemClick can reach the row's checkbox from the clicked view.
	 */
	class IndustryHolder {
		private TextView textView;
		private CheckBox checkBox;
	}

	class SelectHolder {
		private TextView textView;
	}

	// 二级控件
	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is the number of child ids listed under the parent key.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					// ih is a shared field, also reassigned in onItemClick; each row keeps its own
					// holder in its tag.
					ih = new IndustryHolder();
					convertView = View.inflate(instance, R.layout.conditionselects, null);
					ih.textView = (TextView) convertView.findViewById(R.id.text_item);
					ih.checkBox = (CheckBox) convertView.findViewById(R.id.checked_item);
					convertView.setTag(ih);
				} else {
					ih = (IndustryHolder) convertView.getTag();
				}

				// The tick is recomputed from selectList on every bind, so a recycled row does not
				// keep a previous row's state.
				if (selectList.contains(subFunctionIds.get(functionKey)[position].toString())) {
					ih.checkBox.setChecked(true);
				} else {
					ih.checkBox.setChecked(false);
				}
				ih.textView.setText(name.get(subFunctionIds.get(functionKey)[position]).toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * 二级选中listview数据
	 */
	public class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
					convertView = View.inflate(instance, R.layout.select_item, null);
					sh.textView = (TextView) convertView.findViewById(R.id.select_item_textview);
					convertView.setTag(sh);
				} else {
					sh = (SelectHolder) convertView.getTag();
				}
				// Selected entries are ids; the shown text comes from DBManager.query with the id
				// and "function".
				sh.textView.setText(manager.query(selectList.get(position), "function"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The row position indexes the child ids of functionKey, and that id then indexes the
			// name map.
			selectFunction = name.get(subFunctionIds.get(functionKey)[position]);
			// The clicked id and name are saved under job_postid and job_post on every click,
			// whether the row is being ticked or unticked.
			SharedPreferences sharedPreferences = getSharedPreferences("function", MODE_PRIVATE);

			SharedPreferences.Editor edit = sharedPreferences.edit();

			edit.putString("job_postid", subFunctionIds.get(functionKey)[position]);
			edit.putString("job_post", selectFunction);

			edit.commit();

			System.out.println(subFunctionIds.get(functionKey)[position] + ":" + selectFunction);

			ih = (IndustryHolder) view.getTag();
			if (ih.checkBox.isChecked()) {
				ih.checkBox.setChecked(false);
				// The id is a String, so remove(Object) removes it by value, not by index.
				if (selectList.contains(subFunctionIds.get(functionKey)[position])) {
					selectList.remove(subFunctionIds.get(functionKey)[position]);
				}
				app.setList(selectList);
				setSelect();
				System.err.println("111:" + app.getList().size());
			} else {
				// At five selections the tick is refused with a toast, but the unchanged list is
				// still written back and the panel rebuilt.
				if (selectList.size() < 5) {
					ih.checkBox.setChecked(true);
					selectList.add(subFunctionIds.get(functionKey)[position]);
				} else {
					Toast.makeText(instance, "最多只能选择5个项目", Toast.LENGTH_SHORT).show();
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
				// Save closes this screen and the two earlier ones through their static instance
				// fields; the selection is already stored in the application object.
				Function.instance.finish();
				TwoFunction.instance.finish();
				break;
			case R.id.select_layout_size:
				String text = selectTextView.getText().toString();
				// The last two characters of the counter text decide the toggle between showing
				// the selected panel with the collapse suffix and hiding it with the expand
				// suffix.
				if (text.substring(text.length() - 2, text.length()).equals("展开")) {
					selectTextView.setText(selectList.size() + "/5" + " 收起");
					selectLayout.setVisibility(View.VISIBLE);
				} else if (text.substring(text.length() - 2, text.length()).equals("收起")) {
					selectTextView.setText(selectList.size() + "/5" + " 展开");
					selectLayout.setVisibility(View.GONE);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
