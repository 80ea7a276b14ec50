/*
 * Shows a list of cities fetched from NetworkUrl.JOB_CITY and lets the user pick one. onCreate
 * shows a progress dialog and starts a background thread. The thread parses the reply, fills city,
 * name and subCityIds, and caches each city's child ids and names in the "city" preferences file.
 * It then messages handler, which attaches IndustryAdapter on the main thread and closes the
 * dialog. Picking a row stores its id and name in "city_huji"; a city with children then opens
 * TwoCity, and one without closes this screen.
 */
package com.belrevik.oao8.cominfo;

import android.content.Context;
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
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.HttpUtil;
import com.belrevik.oao8.util.NetworkUrl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Display name of each city key, read from the "city" table through manager.
	 */
	Map<String, String> name;
	/**
	 * For a key whose "if" flag is true, holds the child ids with the key itself appended last;
	 * otherwise holds null. onItemClick uses the null to choose between closing and opening
	 * TwoCity.
	 */
	Map<String, String[]> subCityIds;
	private ListView industryListView;
	private ExpandableListView three;

	/**
	 * City keys in the order the JSON iterator gave them; row n of the list shows city[n].
	 */
	String[] city;
	private String[] cityKey;
	private String[] cityValue;
	private DBManager manager;
	private TextView selectAll;
	private Button backButton;
	private TextView titleTextView;
	private RelativeLayout selectLayout;
	protected static final int SUCCESS = 1;
	protected static final int FALSE = 0;
	private String selectCity;
	MyApplication app;
	/**
	 * Set in onCreate and used as the Context and listener for the dialog, views and intents.
	 */
	public static City instance = null;
	/**
	 * Shown before the fetch starts and cancelled by handler on both success and failure.
	 */
	private CustomProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		instance = this;
		try {
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			// Must be open before the thread starts, since the thread queries it once per key and
			// once per child id.
			manager = new DBManager(instance);
			findView();
			app = (MyApplication) getApplication();
			// Started after findView, so the handler's views already exist when the reply arrives.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void findView() {
		selectLayout = (RelativeLayout) findViewById(R.id.selectlayout);
		selectAll = (TextView) findViewById(R.id.selectall);
		selectAll.setText("所有城市");
		selectLayout.setOnClickListener(instance);
		industryListView = (ListView) findViewById(R.id.industylistview);
		backButton = (Button) findViewById(R.id.back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		// The title comes from the launching Intent's "title" extra; TwoCity is given the selected
		// name under the same extra.
		titleTextView.setText(getIntent().getStringExtra("title"));
		backButton.setOnClickListener(instance);
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FALSE:
				Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
						.show();
				if (pro.isShowing())

				{
					pro.cancel();
				}
				break;
			case SUCCESS:

				try {
					// The adapter is attached only here, after the worker has filled city and
					// name, so getCount never reads a null array.
					industryListView.setAdapter(new IndustryAdapter());
					industryListView.setOnItemClickListener(instance);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	 * Runs off the main thread. It expects FLAG to be "flag" and "All" to map each city key to an
	 * object with an "if" boolean and, when that is true, a "list" of integer ids. Any other FLAG,
	 * or any exception, sends FALSE.
	 */
	Runnable runnable = new Runnable() {
		public void run() {

			try {
				HttpUtil httpUtil = new HttpUtil(NetworkUrl.JOB_CITY);
				String httpData = httpUtil.pullData();
				System.out.println(httpData.toString());
				JSONObject result = new JSONObject(httpData);
				if (result.getString("FLAG").equals("flag")) {
					JSONObject comJsonObject = result
							.getJSONObject("All");
					Iterator<?> ite = comJsonObject.keys();// 获取遍历json对象的迭代器
					// Sized from the key count, so each key gets one slot; i advances once per
					// key.
					city = new String[comJsonObject.length()];
					int i = 0;
					name = new HashMap<String, String>();
					subCityIds = new HashMap<String, String[]>();
					while (ite.hasNext()) {
						String key = (String) ite.next();
						city[i] = key;

						name.put(key, manager.query(key, "city"));
						JSONObject comObject = comJsonObject.getJSONObject(key);
						// getBoolean throws when "if" is missing, which ends the loop and reports
						// FALSE.
						if (comObject.getBoolean("if") == true) {
							JSONArray comJsonArray = comJsonObject
									.getJSONObject(key).getJSONArray("list");
							int k = comJsonArray.length();
							// One extra slot holds the parent. For a list [5, 6], keyid becomes
							// {"5", "6", key} and keyname becomes {name of 5, name of 6, name of
							// key}.
							String[] keyid = new String[k + 1];
							String[] keyname = new String[k + 1];
							keyid[k] = key;
							keyname[k] = name.get(key);
							for (int j = 0; j < k; j++) {
								keyid[j] = String.valueOf(comJsonArray.getInt(j));
								keyname[j] = manager.query(keyid[j], "city");
							}
							// Saved as "<key>id" and "<key>content" in the "city" file; for key
							// "3" with list [5, 6], 3id becomes "5#6#3#".
							setSharedPreference(key + "id", keyid);
							setSharedPreference(key + "content", keyname);
							subCityIds.put(key, keyid);
						} else {
							subCityIds.put(key, null);
						}
						i++;
					}
					// Closed once all lookups are done; onDestroy closes it again.
					manager.close();

					handler.sendEmptyMessage(SUCCESS);

				} else {
					handler.sendEmptyMessage(FALSE);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();
			}
		}
	};

	private void saveShuzu(JSONObject object, String[] id, String[] content,
			String keyword) throws JSONException {
		JSONArray comJsonArray = object.getJSONArray(keyword);
		int length = comJsonArray.length();
		String[] ids = new String[length];
		String[] contents = new String[length];
		for (int i = 0; i < length; i++) {
			ids[i] = String.valueOf(comJsonArray.getInt(i));
			contents[i] = manager.query(ids[i], "city");
		}
		setSharedPreference(keyword + "id", ids);
		setSharedPreference(keyword + "content", contents);
	}

	// 以"#"分隔保存数组
	public void setSharedPreference(String key, String[] values) {
		// Each value is followed by "#", so {"5", "6"} becomes "5#6#", and a null element becomes
		// the text "null". A null or empty array writes nothing and leaves any earlier value under
		// key.
		String separator = "#";
		String str = "";
		SharedPreferences sp = getSharedPreferences("city",
				Context.MODE_PRIVATE);
		if (values != null && values.length > 0) {
			for (String value : values) {
				str += value;
				str += separator;
			}
			SharedPreferences.Editor et = sp.edit();
			et.putString(key, str);
			// commit writes synchronously, so each call blocks the calling thread, which is the
			// worker when called from runnable.
			et.commit();
		}
	}

	public void getJson() {
		try {
			String json = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			JSONObject result = new JSONObject(json);
			result.length();
			JSONArray comJsonArray = result.getJSONArray("name");
			int length = comJsonArray.length();
			String aa = "";
			for (int i = 0; i < length; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject item = comJsonArray.getJSONObject(i);
				aa += item.getString("name") + "|";
			}
			Iterator<?> ite = result.keys();// 获取遍历json对象的迭代器
			String aa2 = "";
			String bb2 = null;
			while (ite.hasNext()) {
				bb2 = ite.next().toString();
				aa2 += result.getString(bb2);
			}
			System.out.println("bb2:" + bb2);
			System.out.println("aa2" + aa2);
			System.out.println("aa" + aa);

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position maps straight to city[position], the same index the adapter used when it drew
		// the row.
		selectCity = name.get(city[position]);

		SharedPreferences sharedPreferences = getSharedPreferences("city_huji",
				Context.MODE_PRIVATE); // 实例化SharedPreferences对象
		SharedPreferences.Editor editor = sharedPreferences.edit(); // 实例化SharedPreferences.Editor对象
		editor.putString("provinceid",city[position]); // 用putString的方法保存数据
		editor.putString("province", selectCity); // 用putString的方法保存数据
		editor.commit(); // 提交当前数据
		SharedPreferences sp = getSharedPreferences("select",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor selectEditor = sp.edit();
		// Clears the "city" flag in the "select" file on every pick, whether or not the city has
		// children.
		selectEditor.putBoolean("city", false);
		selectEditor.commit();
		// Null means the city has no child list, so this choice is final.
		if (subCityIds.get(city[position]) == null) {
			System.out.println(city[position] + ":" + selectCity);
			finish();
		} else {
			// The key sent as "citykey" is the same key that names the "<key>id" and
			// "<key>content" entries the worker wrote.
			Intent intent = new Intent(instance, TwoCity.class);
			System.out.println("selectIndustry" + selectCity);
			intent.putExtra("title", selectCity);
			intent.putExtra("citykey", city[position]);
			startActivity(intent);
		}

	}

	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return city.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(city[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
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

				// A null name makes toString throw; the catch prints the exception and the row
				// keeps its previous text.
				ih.textView.setText(name.get(city[position]).toString());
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
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database here as well, which also covers the case where the worker stopped
		// before its own close.
		manager.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The "所有城市" row closes the screen without writing anything, just like back.
		case R.id.selectlayout:
			finish();
			break;
		default:
			break;
		}
	}
}
