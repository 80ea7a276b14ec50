/*
 * Shows the top-level regions of a location picker and stores the one the user taps. onCreate
 * shows a progress dialog and starts runnable on a worker thread. runnable posts to the server and
 * parses the reply into city (top-level ids in server order), cityName (child id lists per parent
 * id) and name (id to display text), and also saves the area ids and their database names to the
 * city preferences. The worker then signals handler, which on the main thread installs
 * IndustryAdapter and the item listener, so the list reads those fields only after they are
 * filled. A tap records the region and either closes the screen or opens TwoCity for that region's
 * children.
 */
package com.belrevik.oao8.searchjob;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

/**
 * Acts as its own listener: onClick handles the back button and the all-cities row, and
 * onItemClick handles the list rows.
 */
public class City extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout selectLayout;
	MyApplication app;
	private Button backButton;
	private TextView titleTextView;
	private ExpandableListView three;
	/**
	 * Top-level ids as decimal strings, in the order of the reply's area array; position i is list
	 * row i and the key into name and cityName.
	 */
	String[] city;  //子级数组
	private ListView industryListView;
	/**
	 * Maps an id string to its display text from the reply's category_name object; assigned on the
	 * worker thread before SUCCESS is sent.
	 */
	Map<String, String> name;
	/**
	 * Message codes for handler: SUCCESS after all parsing completes, FALSE on a non-200 status or
	 * any exception.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FALSE = 0;
	private CustomProgressDialog pro;
	private String selectCity;
	private DBManager manager;
	private TextView selectAll;
	private String[] cityKey;
	/**
	 * Maps a parent id to its child ids; a missing entry means the region has no next level, which
	 * onItemClick uses to choose between finishing and opening TwoCity.
	 */
	Map<String,String[]> cityName;
	private String[] cityValue;
	/**
	 * Set in onCreate and used as the Context for the dialog, toast and row inflation, and as the
	 * list's item listener.
	 */
	public static City instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		instance = this;
		try {
		// The dialog is shown before the worker starts and is cancelled by handler on either
		// message, so it stays up for the whole request.
		this.pro = CustomProgressDialog.createDialog(instance);
		pro.setMessage("加载中，请稍后");
		pro.show();
		this.manager = new DBManager(this.instance);
		findView();
		app = (MyApplication) this.getApplication();
		// Network work runs off the main thread, and its results reach the UI only through handler
		// messages.
		Thread th = new Thread(runnable);
		th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
			case SUCCESS:
				// The adapter is built only here, after runnable has assigned city and name,
				// because getCount and getView dereference both.
				industryListView.setAdapter(new IndustryAdapter());
				if(pro.isShowing()){
					pro.cancel();
				}
				// Attached after the adapter, so taps reach onItemClick only once city, name and
				// cityName exist.
				industryListView.setOnItemClickListener(instance);
				
				break;
			case FALSE:
				Toast.makeText(instance,
						"网络异常，请稍后再试", Toast.LENGTH_LONG).show();
				if(pro.isShowing()){
					pro.cancel();
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	};
	private void findView() {
		try {
		this.selectLayout = (RelativeLayout) findViewById(R.id.selectlayout);
		this.selectAll = (TextView) findViewById(R.id.selectall);
		selectAll.setText("所有城市");
		selectLayout.setOnClickListener(this);
		this.industryListView = (ListView) findViewById(R.id.industylistview);
		this.backButton = (Button) findViewById(R.id.back);
		this.titleTextView = (TextView) findViewById(R.id.tv_title);
		// The title comes from the launching intent's title extra; if the extra is absent the text
		// is null.
		titleTextView.setText(getIntent().getStringExtra("title"));
		backButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("m","public" );
			params.put("c", "city");
			// Builds a query string from params, such as app.URI followed by ?m=public&c=city with
			// the key order the HashMap gives, and prints it; the request below posts to a fixed
			// path carrying the same two parameters.
			StringBuffer url =  new StringBuffer(app.URI);  

			if (params != null) {  
				url.append("?");  
				Set<String> set = params.keySet();  
				Iterator<String> it = set.iterator();  
				while (it.hasNext()) {  
					try {
						String key = it.next();  
						url.append(key).append("=").append(  
								URLEncoder.encode(params.get(key), "UTF-8")).append("&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
				}   
				// Drops the ampersand appended after the last pair.
				url.deleteCharAt(url.length() - 1);   
				System.out.println("路径：  " + url.toString());            
			}

			try {
				HttpClient httpClient = app.getHttpClient();
				String path = app.URI + "?m=public&c=city";
				HttpPost httpPost = new HttpPost(path);
				// 创建名/值组列表
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				// The form body carries one field, safekey, produced by DES2.encode from fixed
				// arguments.
				String safekey=DES2.encode("SAFE_KEY","SAFE_KEY");
				params2.add(new BasicNameValuePair("safekey",safekey ));
				// 创建UrlEncodedFormEntity对象
				UrlEncodedFormEntity formEntityRequest = new UrlEncodedFormEntity(params2,
						"UTF-8");

				httpPost.setEntity(formEntityRequest);
				// 执行HTTP POST请求
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 判断是否请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得响应信息
					String response = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(response));
					String str = PhpYunUtil.unescapeUnicode(response);
					JSONObject result = new JSONObject(str);
					// Each area entry must be an integer, because getInt throws otherwise. Each
					// one is stored as its decimal string, so 2 becomes "2" and matches the string
					// keys of the city and category_name objects.
					JSONArray areaArray = result.getJSONArray("area");
					int length = areaArray.length();
					city = new String[length];
					for (int i = 0; i < length; i++) {
						city[i] = String.valueOf(areaArray.getInt(i));
					}
					// Writes the area ids and their names to preferences before the other objects
					// are parsed, so those keys are saved even if a later getJSONObject throws and
					// FALSE is sent.
					saveShuzu(result,city,cityValue,"area");
					// The city object maps each parent id key to an array of integer child ids.
					JSONObject cityJsonObject = result.getJSONObject("city");
					Iterator<?> cityIt =  cityJsonObject.keys();
					cityName = new HashMap<String, String[]>();
					while (cityIt.hasNext()) {
						String cityKey = cityIt.next().toString();
						JSONArray cityArray = cityJsonObject.getJSONArray(cityKey);
						int cityLength = cityArray.length();
						String[] citys = new String[cityLength];
						for (int j = 0; j < cityLength; j++) {
							citys[j] = String.valueOf(cityArray.getInt(j));
						}
						cityName.put(cityKey, citys);
					}
					
					JSONObject nameJsonObject = result.getJSONObject("category_name");
					int length2 = nameJsonObject.length();
					Iterator<?> it =  nameJsonObject.keys();
					
					name = new HashMap<String, String>();
					while (it.hasNext()) {
						String key = it.next().toString();
						String values = nameJsonObject.getString(key);
						name.put(key, values);
					}
					System.out.println(name.size());
					// Sent only after all three structures are built; any exception above skips
					// this line and the catch sends FALSE instead.
					handler.sendEmptyMessage(SUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FALSE);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(FALSE);
				e.printStackTrace();

			}
		}
	};

	public class IndustryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Requires city to be assigned, which holds because handler creates the adapter only
			// on SUCCESS.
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
		public View getView(int position, View convertView, ViewGroup parent) {

			IndustryHolder ih = null;
			try {
			// A recycled row reuses the holder stored in its tag; a new row is inflated from
			// conditionselect and tagged with its holder once.
			if(convertView==null)
				{
					ih = new IndustryHolder();
					convertView = View.inflate(instance, R.layout.conditionselect, null);
					ih.textView = (TextView)convertView.findViewById(R.id.industryitem);
					convertView.setTag(ih);
				}
				else
				{
					ih = (IndustryHolder)convertView.getTag();
				}
			// If name has no entry for this id, toString throws inside the try; the exception is
			// printed and the row is returned with whatever text it already held.
			ih.textView.setText(name.get(city[position]).toString());

		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		
		
		class IndustryHolder{
			
			TextView textView;
			ImageView imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes city in the same order the adapter displayed, so this resolves the tapped
		// row's id to its name.
		selectCity = name.get(city[pos]);
		try {
		SharedPreferences sharedPreferences= getSharedPreferences("city", Context.MODE_PRIVATE);
		Editor editor=sharedPreferences.edit();
		editor.putString("provinceid", city[pos]);
		editor.putString("province", selectCity);
		// A new province invalidates lower-level picks, so the city and third-level keys,
		// including the huji variants, are removed in the same commit.
		editor.remove("cityid").remove("city").remove("hujicityid").remove("three_cityid").remove("three_city").remove("hujithree_cityid");
		editor.commit();
		
		SharedPreferences sp=getSharedPreferences("select", Context.MODE_PRIVATE);//私有数据 
		Editor selectEditor=sp.edit();//获取编辑器 
		// After a specific row is picked, the city flag in the select preferences is set to false.
		selectEditor.putBoolean("city", false);
		selectEditor.commit();//提交修改

		// A region with no entry in cityName has no children, so the choice is final and the
		// screen closes. Otherwise TwoCity opens with the region's name as title and its id as
		// citykey, and this screen stays on the stack.
		if(cityName.get(city[pos])==null){
			System.out.println(city[pos]+":" +selectCity);
			finish();
		}else{
			Intent intent = new Intent(instance,TwoCity.class);
			System.out.println("selectIndustry"+selectCity);
			intent.putExtra("title", selectCity);
			intent.putExtra("citykey", city[pos]);
			startActivity(intent);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Reads the integer array under key and looks each id up through manager.query with "city". It
	 * stores two parallel #-joined lists under key+"id" and key+"content". For key area and ids
	 * [1, 5], areaid becomes "1#5#". Throws JSONException if the key is absent or an entry is not
	 * an integer.
	 */
	private void saveShuzu(JSONObject result ,String[] city, String[] cityValue, String key) throws JSONException{
		
		JSONArray idArray = result.getJSONArray(key);
		int idCount = idArray.length();
		String[] id = new String[idCount];
		String[] cityNames = new String[idCount];
		for (int i = 0; i < idCount; i++) {
			id[i] = String.valueOf(idArray.getInt(i));
			cityNames[i] = manager.query(id[i], "city");
		}
		setSharedPreference(key+"id", id);
		setSharedPreference(key+"content",cityNames);
	}

	
	/**
	 * Appends # after each element, so ["3","7"] becomes "3#7#", and stores the result under key
	 * in the city preferences. A null or empty array writes nothing and leaves any earlier value
	 * in place.
	 */
	public void setSharedPreference(String key, String[] values) {
        String stringData = "";
        String separator = "#";
		SharedPreferences sp = this.getSharedPreferences("city",
				Context.MODE_PRIVATE);// 私有数据

		if (values != null && values.length > 0) {
			for (String el : values) {
				stringData += el;
				stringData += separator;
			}
			SharedPreferences.Editor et = sp.edit();
			et.putString(key, stringData);
			et.commit();// 提交修改
		}
	}
	
	//得到JSON中的字符
	public void getJson() {
		// Parses a fixed sample string and prints three results. names becomes "jack|lucy|",
		// values joins each top-level value as text, and key ends as whichever key the iterator
		// returns last. A parse failure is rethrown unchecked.
		try {
		String data = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";
		JSONObject json = new JSONObject(data);
		int jsonLength = json.length();
		
		JSONArray nameArray = json.getJSONArray("name");    
		int length = nameArray.length();
		String names = "";
		for (int i = 0; i < length; i++) 
		{
			Log.d("debugTest", Integer.toString(i));
		JSONObject jsonObject = nameArray.getJSONObject(i); 
		names += (jsonObject.getString("name")+"|");
		}
		
		
		Iterator<?> iterator = json.keys();  
		String values = "";
		String key = null;
		while (iterator.hasNext()) {
		   key = iterator.next().toString();
		   values += json.getString(key);
		}
		System.out.println("bb2:"+key);
		System.out.println("aa2"+values);
		System.out.println("aa"+names);
		
		} catch (JSONException e) {    
		throw new RuntimeException(e);    
		}    
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
		    // Closes the DBManager opened in onCreate; a failure is printed so destruction still
		    // completes.
		    this.manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		try {
		switch (v.getId()){ 
		case R.id.back:
			 this.finish();
			break;
	
		case R.id.selectlayout:
			// The all-cities row clears every key in the city preferences, including areaid and
			// areacontent written by saveShuzu, then closes the screen.
			getSharedPreferences("city", Context.MODE_PRIVATE).edit().clear().commit();
			finish();
			break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
