/*
 * Activity listing the third-level areas under the city passed in as the "citykey" extra. onCreate
 * shows a progress dialog and starts a worker thread that posts a safekey form to the public/city
 * endpoint. The worker parses city_index, city_type (parent id to child ids) and city_name (id to
 * display name) into fields, then signals the main-thread handler, which installs the adapter or
 * shows a network-error toast. Tapping an item saves its id and name to the "city_huji"
 * preferences, and if that area has no children of its own, this screen and the City and TwoCity
 * screens are all finished.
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
 *三级地区
 * 
 */
public class ThreeCity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private ListView industryListView;
	private Button backButton;
	private TextView titleTextView;
	private String cityKey;
	private MyApplication app;
	private ExpandableListView three;
	private String[] cityValues = null;
	/**
	 * Set in onCreate and used as the Context and listener inside the handler and the adapter.
	 */
	private static ThreeCity instance;
	/**
	 * Maps a parent area id to its child ids. It is filled by the worker thread before SUCCESS is
	 * sent, and the list reads only the cityKey entry.
	 */
	private Map<String, String[]> subCityIds;
	private String[] city;
	private Map<String, String> name;
	private String selectCity;
	private CustomProgressDialog pro;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the ListView and dialog may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SUCCESS:
				try {

					// If cityKey is absent from city_type, the adapter's getCount throws a
					// NullPointerException, which is caught below, and the dialog is then not
					// cancelled.
					industryListView
							.setAdapter(new IndustryAdapter());
					if (pro.isShowing())
						pro.cancel();
					industryListView.setOnItemClickListener(instance);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case FAIL:
				try {
					Toast.makeText(instance, "网络异常，请稍后再试",
							Toast.LENGTH_LONG).show();
					if (pro.isShowing())
						pro.cancel();

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition);
		instance = this;
		try {
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("数据加载中，请稍后");
			pro.show();
			findView();
			app = (MyApplication) getApplication();
			// app is assigned on the line before because the worker reads app.URI and
			// app.getHttpClient() as soon as it starts.
			new Thread(runnable).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the selection bar of the shared condition layout, reads the citykey and title extras,
	 * and wires the back button.
	 */
	private void findView() {
		try {
			RelativeLayout selectLayout = (RelativeLayout) this
					.findViewById(R.id.selectlayout);
			selectLayout.setVisibility(View.GONE);

			industryListView = (ListView) findViewById(R.id.industylistview);
			backButton = (Button) findViewById(R.id.back);
			titleTextView = (TextView) findViewById(R.id.tv_title);
			Intent intent = getIntent();
			cityKey = intent.getStringExtra("citykey");
			titleTextView.setText(intent.getStringExtra("title"));
			backButton.setOnClickListener(instance);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取城市id
	 */

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("m", "public");
			params.put("c", "city");
			StringBuffer sb = new StringBuffer(
					app.URI);
			if (params != null) {
				// 遍历所有参数
				sb.append("?");

				Set<String> keys = params.keySet();
				Iterator<String> iterator = keys.iterator();

				while (iterator.hasNext()) {
					try {
						String key = iterator.next();

						sb.append(key).append("=")
								.append(URLEncoder.encode(params.get(key),
										"UTF-8")).append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				sb.deleteCharAt(sb.length() - 1);
				System.out.println("路径：  " + sb.toString());

			}

			try {
				HttpClient httpclient = app.getHttpClient();
				String url = app.URI + "?m=public&c=city";

				HttpPost post = new HttpPost(url);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// The safekey form field comes from DES2.encode and is sent as a UTF-8 form body.
				String safekey=DES2.encode("YOUR_KEY", "YOUR_KEY");
				params1.add(new BasicNameValuePair("safekey", safekey));
				post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
				HttpResponse response = httpclient.execute(post);
				// Only status 200 is parsed. For any other code the entity is consumed so the
				// shared client can reuse its connection, and FAIL is sent.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String results = EntityUtils.toString(entity);
					System.out
							.println("登录结果："
									+ PhpYunUtil
											.unescapeUnicode(results));
					// Unicode escapes are expanded before the text is given to the JSON parser.
					String str = PhpYunUtil
							.unescapeUnicode(results);

					JSONObject json = new JSONObject(str);

					// Top-level ids are read as ints and stored as strings, so [1,2] becomes
					// {"1","2"}.
					JSONArray cityIndex = json.getJSONArray("city_index");
					int length = cityIndex.length();
					city = new String[length];

					for (int i = 0; i < length; i++) {
						city[i] = String.valueOf(cityIndex.getInt(i));
						System.out.println("city[i]:" + city[i]);

					}
					// Each key is a parent id and its array lists the child ids, so {"5":[51,52]}
					// maps "5" to {"51","52"}.
					JSONObject cityType = json.getJSONObject("city_type");
					Iterator<?> keys = cityType.keys();
					subCityIds = new HashMap<String, String[]>();
					while (keys.hasNext()) {
						String key = keys.next().toString();

						JSONArray threeCityType = cityType.getJSONArray(key);
						int cityLength = threeCityType.length();
						// A new array is created for each key so that map entries do not share,
						// and then overwrite, one array.
						cityValues = new String[cityLength];
						for (int j = 0; j < cityLength; j++) {
							cityValues[j] = String.valueOf(threeCityType
									.getInt(j));
							System.out.println("threeCity[j]:::"
									+ cityValues[j]);
						}
						subCityIds.put(key, cityValues);
					}
					System.out.println("xxxxxxxxxxxxxxxxxx" + subCityIds.size());

					// 解析city_name

					JSONObject jobject = json.getJSONObject("city_name");
					Iterator<?> keys1 = jobject.keys();
					name = new HashMap<String, String>();
					while (keys1.hasNext()) {
						String key = keys1.next().toString();
						String value = jobject.getString(key);
						name.put(key, value);
					}
					System.out.println(name.size());
					// SUCCESS is sent only after all three sections parse, and any JSON or network
					// exception sends FAIL instead.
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
	 * Parses a fixed JSON literal and prints three things: each entry of the name array followed
	 * by a bar (two names give A|B|), the last key the iterator visited, and all top-level values
	 * concatenated. A JSON error is rethrown unchecked.
	 */
	public void getJson() {
		try {
			String str="{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
			//1.将jsonString 转换成JsonObject
			JSONObject jsonObject = new JSONObject(str);
			JSONArray nameList = jsonObject.getJSONArray("name");
		    int length1=nameList.length();	
		    String aa="";
		    for(int i=0;i<length1;i++){
		    	 Log.d("debugTest", Integer.toString(i));
		    	JSONObject item = nameList.getJSONObject(i);
		    	aa += item.getString("name")+"|";
	
		    }
		    Iterator<?> keys1 = jsonObject.keys();
		    String aa2="";
		    String bb2=null;
		    while (keys1.hasNext()) {
			 bb2 = keys1.next().toString();
			String value = jsonObject.getString(bb2);
			aa2 += value;
			}
		    System.out.println("bb2:"+bb2);
		    System.out.println("aa2"+aa2);
		    System.out.println("aa"+aa);
		    return ;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position indexes the cityKey child-id array in the same order the adapter displays
			// it.
			selectCity = name.get(subCityIds.get(cityKey)[position]);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"city_huji", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("three_cityid",
					subCityIds.get(cityKey)[position]);
			editor.putString("three_city", selectCity);
			editor.putString("hujithree_cityid",
					subCityIds.get(cityKey)[position]);
			// commit writes synchronously. If the chosen area has children of its own, the screen
			// stays open with the selection already saved.
			editor.commit();
			// no further level below the selected area: close the whole selection chain
			if(subCityIds.get(subCityIds.get(cityKey)[position])==null){
				System.out.println(subCityIds.get(cityKey)[position]+":"+selectCity);
				this.finish();
				City.instance.finish();
				TwoCity.instance.finish();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the children of cityKey in server order, showing each by its city_name entry.
	 */
	public class IndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {// 要取出字典里键对应的值，就需要用get方法，参数写键，返回的是值
			return subCityIds.get(cityKey).length;

		}

		@Override
		public Object getItem(int position) {
			return name.get(subCityIds.get(cityKey)[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndustryHolder ih = null;
			try {
				if (convertView == null) {
					ih = new IndustryHolder();
					convertView = View.inflate(instance,
							R.layout.conditionselect, null);
					ih.textView = (TextView) convertView
							.findViewById(R.id.industryitem);

					convertView.setTag(ih);
				} else
					ih = (IndustryHolder) convertView.getTag();

				// A child id with no city_name entry gives null, and toString throws there. The
				// exception is caught and the row is returned without new text.
				ih.textView.setText(name.get(
						subCityIds.get(cityKey)[position]).toString());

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
	 * Only the back button is registered here, and it closes this screen alone, leaving the
	 * earlier selection screens open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}

}
