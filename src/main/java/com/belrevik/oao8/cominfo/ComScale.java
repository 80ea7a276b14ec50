/*
 * Lets the user pick a company scale from options fetched from NetworkUrl.JOB_COMPANYSCALE.
 * onCreate shows a progress dialog and starts a worker, which keeps the keys of the reply's "All"
 * object in comScale and their names in name. The worker then messages handler, which attaches
 * IndustryAdapter on the main thread and closes the dialog. The launching Intent decides where a
 * choice is saved: its "key" extra names both the preferences file and the entry for the display
 * name, and its "keyid" extra names the entry for the option key.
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

public class ComScale extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Maps each option key to its display name, looked up in the "comscale" table.
	 */
	Map<String, String> name;

	private ListView industryListView;

	/**
	 * Option keys in iterator order; row n shows comScale[n].
	 */
	String[] comScale;
	private DBManager manager;
	private TextView selectAll;
	private Button backButton;
	private TextView titleTextView;
	private RelativeLayout selectLayout;

	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private String selectComScale;
	MyApplication app;
	/**
	 * Set in onCreate and used as the Context and listener for the dialog, views and adapter.
	 */
	private static ComScale instance = null;
	private CustomProgressDialog pro;
	/**
	 * Kept so onItemClick and onClick can read the "key" and "keyid" extras after creation.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		instance = this;
		intent = getIntent();
		// Opened before the worker starts, which queries it once per key.
		manager = new DBManager(instance);

		pro = CustomProgressDialog.createDialog(instance);
		pro.setMessage("加载中，请稍后");

		pro.show();
		findView();

		app = (MyApplication) getApplication();
		// Started after findView, so the list view exists when the handler attaches the adapter.
		new Thread(runnable).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker never closes the database, so it is closed only here.
		manager.close();
	}

	private void findView() {
		selectLayout = (RelativeLayout) findViewById(R.id.selectlayout);
		selectAll = (TextView) findViewById(R.id.selectall);
		selectAll.setText("规模不限");
		selectLayout.setOnClickListener(instance);
		industryListView = (ListView) findViewById(R.id.industylistview);
		backButton = (Button) findViewById(R.id.back);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getIntent().getStringExtra("title"));
		backButton.setOnClickListener(instance);
	}

	/**
	 * Built on the main thread, so both branches may touch views, and each one cancels the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FAIL:
				try {

					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing())

					{
						pro.cancel();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUCCESS:

				try {
					// Attached only after the worker has filled comScale and name.
					industryListView.setAdapter(new IndustryAdapter());
					industryListView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Only the keys of "All" are used and their values are ignored. A FLAG other than "flag", or
	 * any exception, sends FAIL.
	 */
	Runnable runnable = new Runnable() {
		public void run() {

			try {
				HttpUtil httpUtil = new HttpUtil(
						NetworkUrl.JOB_COMPANYSCALE);
				String httpData = httpUtil.pullData();
				System.out.println("目前获取的数据" + httpData.toString());
				JSONObject result = new JSONObject(httpData);
				if (result.getString("FLAG").equals("flag")) {
					JSONObject comJsonObject = result
							.getJSONObject("All");
					Iterator<?> ite = comJsonObject.keys();// 获取遍历json对象的迭代器
					// One slot per key; i moves once per iteration.
					comScale = new String[comJsonObject.length()];
					int i = 0;
					name = new HashMap<String, String>();
					while (ite.hasNext()) {
						String key = (String) ite.next();
						comScale[i] = key;

						name.put(key, manager.query(key, "comscale"));

						i++;
					}
					handler.sendEmptyMessage(SUCCESS);

				} else {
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
			return comScale.length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(comScale[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			IndustryHolder ih;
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

			// A null name for a key makes toString throw out of getView, since nothing here
			// catches it.
			ih.textView.setText(name.get(comScale[position]).toString());
			return convertView;
		}

		class IndustryHolder {
			TextView textView;
			ImageView imageView;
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
		selectComScale = name.get(comScale[position]);

		SharedPreferences sharedPreferences = getSharedPreferences(
				intent.getStringExtra("key"), Context.MODE_PRIVATE); // 实例化SharedPreferences对象
		SharedPreferences.Editor editor = sharedPreferences.edit(); // 实例化SharedPreferences.Editor对象
		// With extras key="scale" and keyid="scaleid", tapping option "4" writes scale = its name
		// and scaleid = "4" into the file "scale".
		editor.putString(intent.getStringExtra("key"), selectComScale); // 用putString的方法保存数据
		editor.putString(intent.getStringExtra("keyid"), comScale[position]); // 用putString的方法保存数据
		editor.commit(); // 提交当前数据
		// Closes right after saving; there is no second level of choices here.
		finish();
	}

	/**
	 * Back closes without writing; the "规模不限" row clears the file named by "key" and closes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.selectlayout:
			getSharedPreferences(intent.getStringExtra("key"), Context.MODE_PRIVATE).edit().clear().commit();
			finish();
			break;
		default:
			break;
		}
	}
}
