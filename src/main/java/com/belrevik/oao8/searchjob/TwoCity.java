/*
 * Fetches a city tree from the server on a background thread and lists the children of one parent
 * city, given by the "citykey" intent extra. The runnable turns the reply's city_type and
 * city_name sections into cityName (parent id to child ids) and name (id to display name), then
 * posts SUCCESS or FALSE to handler. On the main thread, handler attaches IndustryAdapter, which
 * reads both maps live. A tap stores the chosen id and name in the "city" preferences. It then
 * either closes this screen and City.instance, or opens ThreeCity with the tapped id as the next
 * key.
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

import org.apache.http.HttpEntity;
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

public class TwoCity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * FALSE and SUCCESS are the only message codes the loader thread sends to handler.
	 */
	protected static final int FALSE = 0;
	/**
	 * Reassigned to a fresh array for each parent key during parsing, so every array stored in
	 * cityName is distinct and this field only ends up holding the last one.
	 */
	private String[] cityValues = null;
	private String selectCity;
	/**
	 * Parent id read from the intent; the adapter and onItemClick use cityName.get(cityKey)
	 * without a null check, so it must be a key of city_type.
	 */
	private String cityKey;
	/**
	 * A child id that is also a key here has children of its own; onItemClick uses that to decide
	 * whether another level follows.
	 */
	private Map<String, String[]> cityName;
	/**
	 * Display names keyed by id, filled from city_name.
	 */
	private Map<String, String> name;
	private ListView industryListView;
	/**
	 * Holds the city_index entries, each integer converted to a string.
	 */
	private String[] city;
	private CustomProgressDialog pro;
	protected static final int SUCCESS = 1;
	private MyApplication app;
	private Button backButton;
	private TextView titleTextView;
	/**
	 * Static pointer to the most recently created TwoCity, used below as the Context and as the
	 * click and item listener.
	 */
	public static TwoCity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		try {
			// Must be set before createDialog and findView, which pass instance as the context and
			// as the back button's listener.
			instance = this;
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			// app has to be assigned before the thread starts, because the runnable reads app.url
			// and app.getHttpClient().
			app = (MyApplication) getApplication();
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面控件绑定
	 */
	private void findView() {
		try {
			RelativeLayout selectLayout = (RelativeLayout) findViewById(R.id.selectlayout);
			// Only the list, title and back button are used on this screen, so the selection bar
			// is hidden.
			selectLayout.setVisibility(View.GONE);
			industryListView = (ListView) findViewById(R.id.industylistview);
			backButton = (Button) findViewById(R.id.back);
			titleTextView=(TextView)findViewById(R.id.tv_title);
			Intent intent=getIntent();
			// An absent extra leaves cityKey null, and cityName.get(null) then yields null in the
			// adapter.
			cityKey=intent.getStringExtra("citykey");
			System.out.println("俺是看减肥卡萨减肥开始的"+intent.getStringExtra("title"));
			titleTextView.setText(intent.getStringExtra("title"));
			backButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views that the loader thread must not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// FALSE is sent for a reply other than 200 and for any exception thrown while
				// loading or parsing.
				case FALSE:
					Toast toast = Toast.makeText(TwoCity.instance, "网络异常，请稍后再试",
							Toast.LENGTH_LONG);
					toast.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// The adapter and the item listener are attached only after the maps are filled,
				// so neither getCount nor onItemClick runs against empty fields.
				case SUCCESS:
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
	/**
	 * Runs on the thread started in onCreate and reports back only through handler messages.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "city");
			StringBuffer url = new StringBuffer(app.url);
			if (params != null) {
				url.append("?");
				Set<String> keys = params.keySet();
				Iterator<String> itr =keys.iterator();
				while (itr.hasNext()) {
					try {
						String key=itr.next();
						url.append(key);
						url.append("=").append(
								URLEncoder.encode(params.get(key), "UTF-8"));
						url.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// 删除最后一个多出来的“&”
				url.deleteCharAt(url.length() - 1);
				System.out.println("路径：  " + url.toString());
			}
			try {
				HttpClient httpclient = app.getHttpClient();
				// 带参数
				String base = app.url;
				// The request goes to the base URL with m=public&c=city in the query string and a
				// form body.
				String url1 = base + "?m=public&c=city";
				HttpPost httppost = new HttpPost(url1);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The single form field safekey carries the DES2.encode result for the two literal
				// arguments, UTF-8 form-encoded.
				String key = DES2.encode("SAFE_KEY", "SAFE_KEY");
				NameValuePair pair = new BasicNameValuePair("safekey", key);
				parameters.add(pair);
				HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				// Only a 200 reply is parsed; for any other status the body is consumed so the
				// shared client's connection is released, then FALSE is posted.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					System.out.println("登录结果："
							+ PhpYunUtil.unescapeUnicode(result));
					// Escaped Unicode sequences are turned back into characters before the JSON is
					// parsed.
					result = PhpYunUtil.unescapeUnicode(result);
					JSONObject root = new JSONObject(result);
					// A missing section or a non-integer entry makes getJSONArray, getJSONObject
					// or getInt throw JSONException, which ends in FALSE.
					JSONArray indexArray = root.getJSONArray("city_index");
					int length = indexArray.length();
					city = new String[length];
					for (int i = 0; i < length; i++) {
						city[i] = String.valueOf(indexArray.getInt(i));
						System.out.println("city[i]:" + city[i]);
					}
					JSONObject cityTypeObject = root
							.getJSONObject("city_type");
					Iterator<?> cityTypeKeys = cityTypeObject.keys();
					cityName = new HashMap<String, String[]>();
					// Example: city_type {"1":[2,3],"3":[7]} gives cityName
					// {"1":["2","3"],"3":["7"]}; with city_name {"2":"A","3":"B"} and cityKey "1"
					// the list shows A then B.
					while (cityTypeKeys.hasNext()) {
						String parentKey = cityTypeKeys.next().toString();
						JSONArray childArray = cityTypeObject
								.getJSONArray(parentKey);
						int childCount = childArray.length();
						cityValues = new String[childCount];
						for (int i = 0; i < childCount; i++) {
							cityValues[i] = String.valueOf(childArray
									.getInt(i));
							System.out.println("threeCity[j]:::"
									+ cityValues[i]);
						}
						cityName.put(parentKey, cityValues);
					}
					System.out.println("xxxxxxxxxxxxxxxxxx" + cityName.size());
					JSONObject nameJsonObject = root.getJSONObject("city_name");
					nameJsonObject.length();
					Iterator<?> nameKeys = nameJsonObject.keys();
					name = new HashMap<String, String>();
					while (nameKeys.hasNext()) {
						String id = nameKeys.next().toString();
						String value = nameJsonObject.getString(id);
						name.put(id, value);
					}
					System.out.println(name.size());
					// Posted only after all three structures are built.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FALSE);
				}
			} catch (Exception e) {
				// Network and parse errors both land here; the fields may be half filled, but no
				// adapter is attached.
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Parses the fixed literal below and prints the results; names ends as "jack|lucy|". No field
	 * of the activity is read or written.
	 */
	public void getJson() {
		try {
			String jsonstr = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			JSONObject root = new JSONObject(jsonstr);
			int length = root.length();
			JSONArray nameArray = root.getJSONArray("name");
			length = nameArray.length();

			String names = "";
			for (int i = 0; i < length; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject obj = nameArray.getJSONObject(i);
				names += obj.getString("name") + "|";
			}
			Iterator<?> keys = root.keys();
			String values = "";
			String key = null;
			while (keys.hasNext()) {
				key = keys.next().toString();
				values = values + root.getString(key);
			}

			System.out.println("bb2:" + key);
			System.out.println("aa2" + values);
			System.out.println("aa" + names);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shows one row per child id of cityKey, text taken from name.
	 */
	public class IndustryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityName.get(cityKey).length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the child's display name, not its id.
			return name.get(cityName.get(cityKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				IndustryHolder industryHolder = null;
				if (convertView == null) {
					industryHolder = new IndustryHolder();
					convertView = View.inflate(TwoCity.instance,
							R.layout.conditionselect, null);
					industryHolder.textView = (TextView) convertView
							.findViewById(R.id.industryitem);
					convertView.setTag(industryHolder);
				} else {
					industryHolder = (IndustryHolder) convertView.getTag();
				}
				// An id with no entry in name makes toString throw; the catch leaves the row's
				// previous text in place.
				industryHolder.textView.setText(
						name.get(cityName.get(cityKey)[position]).toString());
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

	/**
	 * Saves the chosen second-level city, then goes one level deeper or closes the selection
	 * screens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position is the tapped row's index into the child array of cityKey.
			selectCity = name.get(cityName.get(cityKey)[position]);
			SharedPreferences sp = getSharedPreferences("city", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// cityid and hujicityid both receive the same child id.
			editor.putString("cityid", cityName.get(cityKey)[position]);
			editor.putString("city",selectCity);
			editor.putString("hujicityid",cityName.get(cityKey)[position]);
			// Clears any third-level choice so it is not left paired with the newly chosen
			// second-level city.
			editor.remove("three_cityid").remove("three_city").remove("hujithree_cityid");
			// commit writes synchronously, so the values are stored before either screen finishes.
			editor.commit();
			// No entry in cityName means the child has no sub-cities; with the example map,
			// tapping "2" finishes here, while tapping "3" opens ThreeCity with citykey "3" and
			// title "B".
			if (cityName.get(cityName.get(cityKey)[position]) == null) {
				System.out.println(cityName.get(cityKey)[position] + ":"
						+ selectCity);
				this.finish();
				City.instance.finish();
			} else {
				Intent intent =new Intent(instance, ThreeCity.class);
				intent.putExtra("citykey", cityName.get(cityKey)[position]);
				intent.putExtra("title", selectCity);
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
