/*
 * Shows the third level of a region picker. The parent id comes in the citykey extra, and a worker
 * thread fetches the whole region tree from the server while a progress dialog shows. The reply
 * fills three structures: the top-level ids, a map from each parent id to its child ids, and a map
 * from id to display name. The main-thread handler then lists the children of citykey through
 * IndustryAdapter. Tapping a row saves its id and name in the city preferences; when that region
 * has no children of its own, it closes this picker and the City and TwoCity screens held in their
 * static instance fields.
 */
package com.belrevik.oao8.searchjob;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeCity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Message codes the request thread sends to the handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	/**
	 * 地址的第二层ID
	 */
	private String cityKey;
	private ListView industryListView;
	private Button backButton;
	private String selectCity;
	/**
	 * Used as Context and listener from the handler and adapter; each onCreate overwrites it.
	 */
	private static ThreeCity instance;
	/**
	 * 加载提示
	 */
	private CustomProgressDialog pro;
	private MyApplication app;
	private ExpandableListView three;
	private TextView titleTextView;
	/**
	 * city_index 中的一级地区ID
	 */
	private String[] city;
	/**
	 * 第二次加载的数据，也就是北京ID和上海ID
	 */
	private Map<String, String[]> cityName;
	/**
	 * 这个是第三次加载的值，内存北京，上海等具体名称的值
	 */
	private Map<String, String> name;
	/**
	 * Scratch array for one parent's children during parsing; a fresh one is made per parent, so
	 * each map entry keeps its own array.
	 */
	private String[] cityValues = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		try {
			instance = this;
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			// The dialog stays up until the handler cancels it on SUCCESS or FAIL.
			pro.show();
			findView();
			app = (MyApplication) getApplication();
			// The worker fills city, cityName and name; the handler reads them only after SUCCESS.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.selectlayout);
			layout.setVisibility(View.GONE); // 把全部选择这个布局隐藏掉
			industryListView = (ListView) findViewById(R.id.industylistview);
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			Intent intent = getIntent();
			// The parent whose children are listed; it is looked up among the city_type keys of
			// the reply.
			cityKey = intent.getStringExtra("citykey");
			String title = intent.getStringExtra("title");
			titleTextView.setText(title);
			backButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built on the main thread, so the adapter is set on the UI thread after the worker has filled
	 * cityName and name.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// The adapter keeps no copy; it reads cityName, name and cityKey each time a
					// row is asked for.
					industryListView.setAdapter(new IndustryAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					industryListView.setOnItemClickListener(instance);
					
					break;
				default:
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
			// Builds a query string from this map for the log line below; the request itself uses
			// the fixed path further down.
			HashMap<String, String> jobParams = new HashMap<String, String>();
			jobParams.put("m", "public");
			jobParams.put("c", "city");
			StringBuffer url = new StringBuffer(app.baseURL);
			if (jobParams != null) {
				url.append("?");
				Set<String> keys = jobParams.keySet();
				for (Iterator<String> it = keys.iterator(); it.hasNext();) {
					try {
						String key = it.next();
						url.append(key).append("=")
								.append(URLEncoder.encode(jobParams.get(key),"UTF-8"))
								.append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// 删除最后一个&
				url.deleteCharAt(url.length() - 1);
				System.out.println("路径：" + "  " + url.toString());
			}
			try {
				HttpClient client = app.getHttpClient();
				String baseurlString = app.baseURL;
				String pathPost = "?m=public&c=city";
				StringBuffer tempUrl = new StringBuffer(baseurlString);
				tempUrl.append(pathPost);
				HttpPost httpPost = new HttpPost(tempUrl.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				String qian = "SAFE_KEY";
				String safeKey = DES2.encode(qian, qian);
				nameValuePairs.add(new BasicNameValuePair("safekey", safeKey));
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(result));
					String json = PhpYunUtil.unescapeUnicode(result);
					JSONObject obj = new JSONObject(json);
					// 获取一级地理位置
					JSONArray cityArray = obj.getJSONArray("city_index");
					int size = cityArray.length();
					city = new String[size];
					for (int i = 0; i < size; i++) {
						// Ids arrive as JSON numbers and are kept as strings, so they match the
						// string keys of city_type and city_name.
						city[i] = String.valueOf(cityArray.getInt(i));
						System.out.println("city[i]:"+city[i]);
					}
					// 获取二级地理位置
					JSONObject cityObject = obj.getJSONObject("city_type");
					Iterator<?> iterator = cityObject.keys();
					cityName = new HashMap<String, String[]>();
					String parentKey;
					// Each key of city_type is a parent id; a region with no entry here has no
					// deeper level, which onItemClick checks.
					while (iterator.hasNext()) {
						parentKey = iterator.next().toString();
						JSONArray childArray = cityObject.getJSONArray(parentKey);
						int childCount = childArray.length();
						cityValues = new String[childCount];
						for (int j = 0; j < childCount; j++) {
							cityValues[j] = String.valueOf(childArray.getInt(j));
							System.out.println("threeCity[j]:::"+cityValues[j]);
						}
						cityName.put(parentKey, cityValues);
					}
					System.out.println("xxxxxxxxxxxxxxxxxx"+cityName.size());
					// 获取地理位置具体的名称
					JSONObject nameJsonObject = obj.getJSONObject("city_name");
					int cityNamesLength = nameJsonObject.length();
					Iterator<?> nameKeys = nameJsonObject.keys();
					String value = null;
					name = new HashMap<String, String>();
					// Maps each id, as a string, to its display name; getString also turns
					// non-string values into text.
					while (nameKeys.hasNext()) {
						String id = nameKeys.next().toString();
						value = nameJsonObject.getString(id);
						name.put(id, value);
					}
					System.out.println(name.size());
					// Sent only after all three structures are assigned, so the adapter is never
					// set while they are half built.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// Any network or parse error ends as FAIL; for example, a missing city_index key
				// makes getJSONArray throw.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position indexes the child ids of cityKey in the order the adapter shows them.
			// Example: if cityName maps "2" to ["52","53"], position 1 picks id "53", and name
			// gives its display text.
			selectCity = name.get(cityName.get(cityKey)[position]);
			SharedPreferences sharedPreferences = getSharedPreferences("city",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The same id is stored under both three_cityid and hujithree_cityid; commit writes
			// synchronously before any screen closes.
			editor.putString("three_cityid", cityName.get(cityKey)[position]);
			editor.putString("three_city", selectCity);
			editor.putString("hujithree_cityid",
					cityName.get(cityKey)[position]);
			editor.commit();
			// A chosen id that is not itself a parent in city_type is the last level, so the whole
			// picker chain closes; otherwise nothing more happens here.
			if ((cityName.get(cityName.get(cityKey)[position])) == null) {
				System.out.println(cityName.get(cityKey)[position] + ":"
						+ selectCity);
				ThreeCity.this.finish();
				City.instance.finish();
				TwoCity.instance.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a fixed JSON literal and prints what it reads. Unlike the other methods, it rethrows
	 * a JSONException wrapped in a RuntimeException.
	 */
	public void getJson() {
		try {
			String json = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			JSONObject root = new JSONObject(json);

			JSONArray nameArray = root.getJSONArray("name");
			int nameCount = nameArray.length();
			String names = "";
			// Example: the two entries give "jack|lucy|", each name followed by the separator.
			for (int i = 0; i < nameCount; i++) {
				Log.d("debugTest", Integer.toString(i));
				JSONObject firstArrayObject = nameArray.getJSONObject(i);
				names = names + firstArrayObject.getString("name") + "|";
			}

			Iterator iterator = root.keys();
			String values = "";
			String key = null;
			// Values are joined in the order keys() returns them, and key ends as the last key
			// seen.
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				// For the "name" array, getString yields the array's JSON text.
				values += root.getString(key);
			}
			System.out.println("bb2:" + key);
			System.out.println("aa2" + values);
			System.out.println("aa" + names);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				ThreeCity.this.finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class IndustryAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// The row count is the number of child ids stored under cityKey.
			return cityName.get(cityKey).length;
		}

		@Override
		public Object getItem(int position) {
			return name.get(cityName.get(cityKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				IndustryHolder industryHolder;
				// A recycled row brings its holder in the tag, so findViewById runs only for newly
				// inflated rows.
				if (convertView == null) {
					industryHolder = new IndustryHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselect, null);
					industryHolder.textView = (TextView) convertView
							.findViewById(R.id.industryitem);
					convertView.setTag(industryHolder);
				} else {
					industryHolder = (IndustryHolder) convertView.getTag();
				}
				// 填充显示的文字内容
				industryHolder.textView.setText(name.get(
						cityName.get(cityKey)[position]).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Caches a row's views; only textView is filled in getView.
		 */
		class IndustryHolder {
			TextView textView;
			ImageView imageView;
		}
	}

}
