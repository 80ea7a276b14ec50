/*
 * Shows the child regions of one parent region and records the user's pick. onCreate shows a
 * progress dialog, reads the parent key and title from the intent, and starts a background request
 * that downloads the whole region table. On success, the handler fills the list using subCityIds
 * and name, both of which that request builds. A tap saves the chosen id and name to preferences.
 * It then opens ThreeCity when the choice has children of its own; otherwise it closes this screen
 * and the one held in City.instance.
 */
package com.belrevik.oao8.cominfo;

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

/***
 * 城市二级页面
 *
 */
public class TwoCity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Display name of the last tapped region, set in onItemClick.
     */
    private String selectCity;
    private ListView industryListView;
    private Button backButton;
    private TextView titleTextView;
    private MyApplication app;
    /**
     * Top-level region ids from the city_index array, each stored as a decimal string.
     */
    private String[] city;
    /**
     * Scratch array reused while parsing city_type; each key gets a freshly allocated array, so
     * entries in subCityIds never share storage.
     */
    private String[] cityValues = null;

    /**
     * Progress dialog shown from onCreate until the handler receives either result.
     */
    private CustomProgressDialog pro;
    /**
     * Static handle to the live activity, used as Context and as listener by findView, the handler
     * and the adapter.
     */
    public static TwoCity instance;
    /**
     * Message codes sent from the background request to handler: FALSE for any failure, SUCCESS
     * once both maps are built.
     */
    protected static final int FALSE = 0;
    protected static final int SUCCESS = 1;

    /**
     * Parent region id from the "citykey" extra. Every adapter call and tap looks up subCityIds
     * with it, so it must be a key present in city_type; otherwise those lookups return null.
     */
    private String cityKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition);
        instance = this;
        try {
            // The dialog is shown before the thread starts so it covers the whole download; the
            // handler cancels it on both outcomes.
            pro = CustomProgressDialog.createDialog(instance);
            pro.setMessage("数据加载中，请稍后");
            pro.show();
            findView();
            app = (MyApplication) getApplication();
            // Network work runs off the main thread; its results come back only through handler
            // messages.
            new Thread(runnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findView() {
        try {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.selectlayout);
            // The filter bar in the shared condition layout is hidden because this screen only
            // lists regions.
            rl.setVisibility(View.GONE);
            industryListView = (ListView) findViewById(R.id.industylistview);
            backButton = (Button) findViewById(R.id.back);
            titleTextView = (TextView) findViewById(R.id.tv_title);
            Intent intent = getIntent();
            // Read here, before the request starts, so cityKey is set by the time the adapter is
            // built.
            cityKey = intent.getStringExtra("citykey");
            System.out.println("俺是看减肥卡萨减肥开始的" + intent.getStringExtra("title"));
            titleTextView.setText(intent.getStringExtra("title"));
            backButton.setOnClickListener(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法作用：回调方法中接收handler对象发来的信息做相应处理
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so it may touch views; on failure only a toast appears and
            // the list stays empty.
            switch (msg.what) {
                case FALSE:
                    try {
                        Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
                                .show();
                        if (pro.isShowing()) {
                            pro.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SUCCESS:

                    try {
                        // The adapter reads subCityIds and name directly; the background thread
                        // finished writing them before sending SUCCESS.
                        industryListView
                                .setAdapter(new TwoCity.IndustryAdapter());
                        if (pro.isShowing()) {
                            pro.cancel();
                        }
                        // The click listener is attached only here, so onItemClick cannot index
                        // maps that are not yet filled.
                        industryListView.setOnItemClickListener(instance);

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
     * Downloads the full region table and turns the city_type and city_name objects into the
     * subCityIds and name maps, then reports SUCCESS. A non-200 status, an I/O error, or any
     * missing or ill-typed JSON field reports FALSE instead.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // These parameters only feed the printed path below; the real request hardcodes the
            // same m and c values in its URL.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("m", "public");
            map.put("c", "city");
            // 拼接带参数的请求路径（仅用于打印）
            StringBuffer path = new StringBuffer(app.URI);
            if (map != null) {
                path.append("?");
                Set<String> mapKeySet = map.keySet();
                Iterator<String> mapKeys = mapKeySet.iterator();
                // Each pair is appended as key=encodedValue&, so the path becomes
                // URI?m=public&c=city& or the same with the two pairs swapped, since HashMap fixes
                // no order.
                while (mapKeys.hasNext()) {
                    try {
                        String mapKey = mapKeys.next();
                        path.append(mapKey);
                        path.append("=");
                        path.append(URLEncoder.encode(map.get(mapKey), "UTF-8"));
                        path.append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Drops the trailing '&' left by the last pair; with an empty map it would remove
                // the '?' instead.
                path.deleteCharAt(path.length() - 1);
                System.out.println("路径：  " + path.toString());
            }
            try {
                HttpClient httpClient = app.getHttpClient();
                StringBuilder urlBuilder = new StringBuilder(
                        app.URI).append("?m=public&c=city");
                HttpPost httpRequest = new HttpPost(urlBuilder.toString());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The form carries only a safekey value produced by DES2.encode; no user data is
                // sent.
                String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
                nameValuePairs.add(new BasicNameValuePair("safekey", safekey));
                httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                // Only HTTP 200 is parsed; every other status goes to the else branch.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(strResult));
                    String jsonText = PhpYunUtil.unescapeUnicode(strResult);
                    JSONObject json = new JSONObject(jsonText);
                    // getJSONArray throws if city_index is absent, so such a response ends in
                    // FALSE through the outer catch.
                    JSONArray jsonArray = json.getJSONArray("city_index");
                    int len = jsonArray.length();
                    city = new String[len];
                    for (int i = 0; i < len; i++) {
                        // 获得JSONArray中值为number的单元
                        city[i] = String.valueOf(jsonArray.getInt(i));
                        System.out.println("city[i]:" + city[i]);

                    }
                    JSONObject jsonobject = json.getJSONObject("city_type");
                    Iterator<?> keys = jsonobject.keys();

                    // Each city_type key is a parent id mapped to its children's ids; e.g.
                    // {"1":[2,3]} becomes "1" -> {"2","3"}.
                    subCityIds = new HashMap<String, String[]>();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        JSONArray jsonArray1 = jsonobject.getJSONArray(key);
                        int len1 = jsonArray1.length();
                        cityValues = new String[len1];
                        for (int j = 0; j < len1; j++) {
                            // 获得JSONArray中值为number的单元
                            cityValues[j] = String.valueOf(jsonArray1.getInt(j));
                            System.out.println("threeCity[j]:::" + cityValues[j]);

                        }
                        // Ids absent from city_type get no entry, and onItemClick treats that null
                        // as a leaf.
                        subCityIds.put(key, cityValues);
                    }
                    System.out.println("xxxxxxxxxxxxxxxxxx" + subCityIds.size());

                    JSONObject jsonobject1 = json.getJSONObject("city_name");
                    Iterator<?> keys1 = jsonobject1.keys();
                    // Maps each region id to its display name; getString also turns a numeric
                    // value into text.
                    name = new HashMap<String, String>();
                    while (keys1.hasNext()) {
                        String key1 = keys1.next().toString();
                        String value = jsonobject1.getString(key1);
                        name.put(key1, value);
                    }
                    System.out.println(name.size());
                    // Sent only after all three JSON sections are parsed, so the handler never
                    // sees partially built maps.
                    handler.sendEmptyMessage(SUCCESS);

                } else {
                    // Releases the unread body so the shared client's connection can be reused.
                    httpResponse.getEntity().consumeContent();
                    handler.sendEmptyMessage(FALSE);
                }
            } catch (Exception e) {
                // Any exception, including JSON parse errors, ends in the same toast as a network
                // failure.
                handler.sendEmptyMessage(FALSE);
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses a fixed JSON literal and prints strings built from it. One string holds each name in
     * the "name" array followed by '|'. Another concatenates the string form of every top-level
     * value. The last key visited is printed too. It reads and writes no instance state.
     */
    public void getJson() {

        try {
            String str = "{\"FLAG\":\"flag\",\"MESSAGE\":\"SUCCESS\",\"name\":[{\"name\":\"jack\"},{\"name\":\"lucy\"}]}";

            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = json.getJSONArray("name");
            int len1 = jsonArray.length();

            String aa = "";
            for (int i = 0; i < len1; i++) {
                // 获得JSONArray中值为key的单元
                Log.d("debugTest", Integer.toString(i));
                JSONObject item = jsonArray.getJSONObject(i);
                // Two entries with names a and b give "a|b|".
                aa += (item.getString("name") + "|");

            }
            // bb2 ends holding whichever key the iterator returns last, and the nested "name"
            // array contributes its JSON text to aa2.
            Iterator<?> keys = json.keys();
            String bb2 = null;
            String aa2 = "";
            while (keys.hasNext()) {
                bb2 = keys.next().toString();
                aa2 += json.getString(bb2);

            }
            System.out.println("bb2:" + bb2);
            System.out.println("aa2" + aa2);

            System.out.println("aa" + aa);

        } catch (JSONException e) {
            // A parse failure is rethrown unchecked instead of being logged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the children of cityKey in the order city_type gives them; each row shows the name
     * mapped from the child's id.
     */
    public class IndustryAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Row count is the number of child ids stored under cityKey.
            return subCityIds.get(cityKey).length;
        }

        @Override
        public Object getItem(int position) {
            // Maps the position to a child id, then to its name; an id missing from city_name
            // yields null.
            return name.get(subCityIds.get(cityKey)[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            try {
                // A new view and holder are made only when convertView is null; recycled rows
                // reuse the holder stored in their tag.
                IndustryHolder holder = null;
                if (convertView == null) {
                    holder = new IndustryHolder();
                    convertView = View.inflate(instance,
                            R.layout.conditionselect, null);

                    holder.textView = (TextView) convertView
                            .findViewById(R.id.industryitem);

                    convertView.setTag(holder);
                } else {
                    holder = (IndustryHolder) convertView.getTag();
                }
                // If the name is missing, toString throws; the catch below then returns the row
                // with its text unchanged.
                holder.textView.setText(name.get(subCityIds.get(cityKey)[position])
                        .toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's views so binding avoids repeated findViewById; only textView is filled
         * in.
         */
        class IndustryHolder {
            TextView textView;
            ImageView imageView;
        }

    }

    /**
     * Parent id -> child ids, built from city_type by the background request; a missing key means
     * the region has no children.
     */
    private Map<String, String[]> subCityIds;
    /**
     * Region id -> display name, built from city_name.
     */
    private Map<String, String> name;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        // Position indexes the children of cityKey; e.g. with children {"2","3"}, position 1
        // selects id "3".
        selectCity = name.get(subCityIds.get(cityKey)[position]);
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "city_huji", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written before the branch below, so a region with children is stored too, not only a
            // leaf; cityid and hujicityid get the same id.
            editor.putString("cityid", subCityIds.get(cityKey)[position]);
            editor.putString("city", selectCity);
            editor.putString("hujicityid", subCityIds.get(cityKey)[position]);
            // commit writes synchronously, so the values are stored before either screen closes.
            editor.commit();

            // A child with no subCityIds entry of its own ends the selection and closes both
            // screens; otherwise its id becomes the next screen's citykey.
            if (subCityIds.get(subCityIds.get(cityKey)[position]) == null) {
                System.out.println(subCityIds.get(cityKey)[position] + ":"
                        + selectCity);
                this.finish();
                City.instance.finish();
            } else {
                Intent intent = new Intent(instance, ThreeCity.class);
                intent.putExtra("citykey", subCityIds.get(cityKey)[position]);
                intent.putExtra("title", selectCity);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }
}
