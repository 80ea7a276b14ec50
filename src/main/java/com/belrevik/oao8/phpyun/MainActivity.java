/*
 * Runs the home screen. It has a grid that opens one of six screens listed in classObject, a
 * four-page banner pager, a login/logout button and a region button. A background thread sends
 * message 1 to the handler every three seconds, and the handler advances the pager on the main
 * thread. Login state comes from the "loginstate" preferences: uid drives the button label and the
 * boolean state gates grid position 1. The region button chains three picker activities through
 * onActivityResult using request codes 4, 401 and 402. A separate runnable fetches user preference
 * lists over HTTP and stores them as '#'-joined strings in the "shuzu" preferences.
 */
package com.belrevik.oao8.phpyun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.center.PersonCenter;
import com.belrevik.oao8.famouscom.FamousCom;
import com.belrevik.oao8.login.Login;
import com.belrevik.oao8.news.NewsList;
import com.belrevik.oao8.searchjob.City;
import com.belrevik.oao8.searchjob.JobSearch;
import com.belrevik.oao8.searchjob.ThreeCity;
import com.belrevik.oao8.searchjob.TwoCity;
import com.belrevik.oao8.tinyrecruit.TinyRecruit;
import com.belrevik.oao8.tinyresume.TinyResume;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.PhpYunUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 进入程序时的搜索职位界面（主界面）
 */
@SuppressWarnings({ "unchecked", "rawtypes", "unused", "deprecation", "static-access" })
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    // Static reference that onCreate sets to the current activity. Listeners, the grid adapter,
    // several intents and the preference lookups use it as their Context.
    public static MainActivity instance = null;

    private MyApplication app;

    /**
     * 更新成功
     */
    protected static final int SUCCESS = 2;

    /**
     * 更新失败
     */
    protected static final int FAIL = 3;


    // sortName, classObject and iconId are parallel arrays indexed by grid position. Item n shows
    // iconId[n] and sortName[n] and opens classObject[n], so all three must keep the same length
    // and order. onItemClick treats position 1 specially.
    private String[] sortName = { "职位搜索", "个人中心", "微简历", "微招聘" ,"名校招聘","职场资讯"};
    public Object[] classObject = {JobSearch.class, PersonCenter.class, TinyResume.class, TinyRecruit.class, FamousCom.class,
            NewsList.class };

    private int [] iconId = {R.drawable.searchicon,R.drawable.personicon,R.drawable.resumeicon,R.drawable.askicon,R.drawable.famousicon,R.drawable.jobicon};
    private GridView sort;
    private Button login, address;

    // The four indicator dots, one per banner page. pointInit repaints exactly these four.
    private ImageView image0, image1, image2, image3;
    // Static index of the banner being shown. The page listener sets it on every selection and the
    // handler advances it on each timer tick, so a manual swipe restarts the automatic sequence
    // from the page swiped to.
    static int newsCurrIndex = 0;
    private static ViewPager newsPager;

    RelativeLayout newsLayout;
    LinearLayout point_page;

    // Four banner drawables, one pager page each. The count must match the four dots, because
    // onPageSelected indexes imageList with the page position.
    int[] bannerIds = { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3, R.drawable.banner4 };

    private List<View> viewList = new ArrayList<View>();

    int navCurrIndex = 0;
    // Controls the autoRunnable loop. It is set just before the thread starts in onCreate and
    // cleared in onDestroy, which ends the loop after its current three-second sleep.
    boolean isRun = false;

    // Holds image0 to image3 in page order so onPageSelected can look up a dot by page position.
    private List<ImageView> imageList = new ArrayList<ImageView>();




    // Order matters here. findView must run before the grid is configured because findView assigns
    // sort, and isRun must be true before the thread starts or its while loop exits at once. Any
    // exception during setup is only printed, which leaves the activity partly initialised.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        System.out.println("Main:3");
        // Assigned before findView, which registers instance as the click listener for both
        // buttons.
        instance = this;
        try {
            this.findView();
            app = (MyApplication) getApplication();

            sort.setAdapter(new SortAdapter(sortName, instance));
            sort.setOnItemClickListener(instance);
            // A fully transparent ColorDrawable hides the grid's default selection highlight.
            sort.setSelector(new ColorDrawable(0));
            isRun = true;
            // Starts the banner timer. The thread only posts message 1, so the page change itself
            // happens in the handler on the main thread.
            new Thread(autoRunnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Refreshes both button labels every time the screen comes back to the front, so changes to
    // the stored uid or region made elsewhere are shown. A non-empty uid counts as logged in.
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences settings = getSharedPreferences("loginstate", MODE_PRIVATE);
            getSharedPreferences("job", MODE_PRIVATE);
            if(!settings.getString("uid", "").equals("")&&settings.getString("uid", "")!=null){
                login.setText("注销");
            }else{
                login.setText("登录");
            }

            SharedPreferences city = getSharedPreferences("city", MODE_PRIVATE);
            // Joins province, city and three_city with no separator, so stored parts A, B and C
            // show as ABC. A missing key adds an empty string.
            cityString = city.getString("province", "") + city.getString("city", "") + city.getString("three_city", "");
            address.setText(cityString);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Looks up all views, sizes the banner area from the screen metrics, sets the login label and
    // listeners, and builds the banner pages. It must run after setContentView because every
    // lookup uses the activity_main layout.
    private void findView() {
        try {
            sort = (GridView) findViewById(R.id.bigsort);
            login = (Button) findViewById(R.id.login);
            address = (Button) findViewById(R.id.addressselect);

            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            // 获取屏幕分辨率;
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            int heightScreen = mDisplayMetrics.heightPixels;
            int widthScreen = mDisplayMetrics.widthPixels;

            newsLayout = (RelativeLayout) findViewById(R.id.fl_vp);
            point_page = (LinearLayout) findViewById(R.id.point_page);
            newsPager = (ViewPager) findViewById(R.id.news_viewpager);
            image0 = (ImageView) findViewById(R.id.page0);
            image1 = (ImageView) findViewById(R.id.page1);
            image2 = (ImageView) findViewById(R.id.page2);
            image3 = (ImageView) findViewById(R.id.page3);

            imageList.add(image0);
            imageList.add(image1);
            imageList.add(image2);
            imageList.add(image3);

            ViewGroup.LayoutParams lp = newsLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams pp = (ViewGroup.MarginLayoutParams) point_page.getLayoutParams();
            // Banner height scales with screen height at 196/800. Multiplying first keeps integer
            // precision: a 1920px screen gives 376320 / 800 = 470px.
            lp.height = (heightScreen * 196) / 800;  //高度;
            // Starts the dot row at the horizontal centre, for example 540px on a 1080px-wide
            // screen.
            pp.leftMargin = widthScreen / 2;

            SharedPreferences settings = getSharedPreferences("loginstate", MODE_PRIVATE);
            SharedPreferences city = getSharedPreferences("job", MODE_PRIVATE);
            Log.i("哈哈哈哈哈哈哈", city.getString("three_cityid", ""));
            // On first creation cityString is still null here. onResume runs after onCreate and
            // replaces the text with the stored region.
            address.setText(cityString);
            address.setOnClickListener(instance);
            if(!settings.getString("uid", "").equals("")&&settings.getString("uid", "")!=null){
                login.setText("注销");
            }else{
                login.setText("登录");
            }

            login.setOnClickListener(instance);
            for (int i = 0; i < bannerIds.length; i++) {
                // One page per banner drawable, added to viewList in the same order as bannerIds.
                View v = getLayoutInflater().inflate(R.layout.main1, null);

                ImageView iview = (ImageView) v.findViewById(R.id.adv_image);
                iview.setBackgroundResource(bannerIds[i]);
                viewList.add(v);
            }

            MyViewPagerAdapter adapter = new MyViewPagerAdapter(viewList, MainActivity.this);
            newsPager.setAdapter(adapter);
            // The listener fires on swipes and on the handler's setCurrentItem calls alike, so the
            // dots and newsCurrIndex stay in step with both.
            newsPager.setOnPageChangeListener(new MyOnNavPageChangeListener());

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // Tracks the selected banner page. On each selection it repaints every dot white and then the
    // selected one blue, and records the position as the current index.
    public class MyOnNavPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Writing the position back lets the timer continue from a manually chosen page
                // rather than from its own count.
                newsCurrIndex = position;
                pointInit();
                // position indexes imageList directly, so the pager must not have more pages than
                // there are dots.
                imageList.get(position).setImageDrawable(getResources().getDrawable(R.drawable.bluepoint));
                navCurrIndex = position;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    // Resets every dot to the white drawable so that only the dot set afterwards looks selected.
    private void pointInit() {
        try {
            image0.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
            image1.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
            image2.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
            image3.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
        } catch (Resources.NotFoundException e2) {
            e2.printStackTrace();
        }
    }

    // Every grid item except position 1 opens its classObject screen directly. Position 1 opens
    // only when the boolean "state" in "loginstate" is true; otherwise the login screen opens
    // instead.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            SharedPreferences settings = instance.getSharedPreferences("loginstate", MODE_PRIVATE);
            boolean state = settings.getBoolean("state", false);
            System.out.println("state:" + state);
            if (position != 1) {
                Intent it = new Intent(this, (Class) classObject[position]);
                // Each directly opened screen gets nid as an empty string and name as the all-news
                // label, whichever screen it is.
                it.putExtra("nid", "");
                it.putExtra("name", "全部新闻");
                startActivity(it);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            } else {
                // 个人中心需要先登录
                if (state) {
                    startActivity(new Intent(instance, (Class) classObject[position]));
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                } else {
                    Intent it = new Intent(this, Login.class);
                    SharedPreferences.Editor e = settings.edit();
                    // Saves the requested grid position under "location" before opening the login
                    // screen, so that screen can read which entry started it.
                    e.putInt("location", position);
                    e.commit();
                    startActivity(it);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    private String[] expId, expContent;

    private String[] salaryId, salaryContent;

    private String[] typeId, typeContent;

    private String[] reportId, reportContent;

    private String[] ingId, ingContent;

    private String[] skillId, skillContent;

    private String[] eduId, eduContent;

    private String[] marriageId, marriageContent;

    private String[] sexId, sexContent;

    // Maps each key of the reply's userclass_name object to its string value. The map is rebuilt
    // from scratch on every successful fetch.
    private HashMap<String, String> name;

    /**
     * 获取用户信息和偏好设置
     */
    Runnable runnable = new Runnable() {
        // Builds a GET URL from app.URI plus the query m=public and c=user, runs it with the
        // application's HttpClient, and on status 200 parses the JSON reply. The call blocks on
        // network I/O, so it must run off the main thread.
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("m", "public");
            params.put("c", "user");
            StringBuffer path = new StringBuffer(app.URI);
            if (params != null) {
                path.append("?");
                Set<String> key_set = params.keySet();
                Iterator<String> iterator = key_set.iterator();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        // Each pair is appended as key=value& with the value URL-encoded in UTF-8.
                        // HashMap iteration order is not fixed, so the query may read
                        // c=user&m=public.
                        path.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Removes the trailing '&' left after the last pair.
                path.deleteCharAt(path.length() - 1);
                System.out.println("路径：  " + path.toString());
            }
            try {
                HttpClient client = app.getHttpClient();
                HttpGet get = new HttpGet(path.toString());
                HttpResponse response = client.execute(get);
                // Any status other than 200 releases the reply and sends neither SUCCESS nor FAIL.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(response.getEntity());
                    System.out.println("登录结果：" + PhpYunUtil.unescapeUnicode(result));
                    String jsonText = PhpYunUtil.unescapeUnicode(result);
                    // 解析数据
                    JSONObject jsonObject = new JSONObject(jsonText);
                    // If userdata is absent, getJSONObject throws JSONException, and any such
                    // failure drops to the catch below, which posts FAIL.
                    JSONObject userdata = jsonObject.getJSONObject("userdata");
                    // 期望
                    saveShuzu(userdata, expId, expContent, "user_word");
                    // 从事行业
                    saveShuzu(userdata, typeId, typeContent, "user_type");

                    // 汇报对象
                    saveShuzu(userdata, reportId, reportContent, "user_report");
                    // 工作性质
                    saveShuzu(userdata, ingId, ingContent, "user_ing");
                    // 月薪要求
                    saveShuzu(userdata, salaryId, salaryContent, "user_salary");
                    // 技能
                    saveShuzu(userdata, skillId, skillContent, "user_skill");
                    // 学历要求
                    saveShuzu(userdata, eduId, eduContent, "user_edu");
                    // 婚姻
                    saveShuzu(userdata, marriageId, marriageContent, "user_marriage");
                    // 性别
                    saveShuzu(userdata, sexId, sexContent, "user_sex");

                    JSONObject userclass_data = jsonObject.getJSONObject("userclass_name");
                    Iterator it = userclass_data.keys();
                    name = new HashMap<String, String>();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        String value = userclass_data.getString(key);
                        name.put(key, value);
                    }
                    System.out.println(name.size());
                    // The handler's switch acts only on message 1, so SUCCESS and FAIL fall to its
                    // default branch and change nothing on screen.
                    handler.sendEmptyMessage(SUCCESS);
                } else {
                    response.getEntity().consumeContent();
                }
            } catch (Exception e) {
                // Network errors and JSON errors both end here, including a non-integer entry in
                // any preference array.
                handler.sendEmptyMessage(FAIL);
                e.printStackTrace();
            }
        }
    };

    /*
     * 初始化偏好信息;
     */
    private void saveShuzu(JSONObject userdata, String[] id, String[] content, String keyName) throws JSONException {
        // keyName must name a JSON array of integers inside userdata. A missing key or a
        // non-integer entry throws JSONException to the caller.
        JSONArray array = userdata.getJSONArray(keyName);
        int count = array.length();
        // id and content are reassigned to new local arrays, so only SharedPreferences receives
        // the result and the arrays the caller passed are untouched.
        id = new String[count];
        content = new String[count];
        for (int i = 0; i < id.length; i++) {
            // Each element is read as an int and stored as its decimal string, so 12 becomes "12".
            int nid = array.getInt(i);
            id[i] = String.valueOf(nid);
        }
        // Stored under keyName plus a suffix: user_word becomes the keys user_wordid and
        // user_wordcontent in the "shuzu" preferences.
        setSharedPreference(keyName + "id", id);
        setSharedPreference(keyName + "content", content);
    }

    // Joins the array with "#" after every element, so {"3","5"} is stored as "3#5#" under name in
    // the "shuzu" preferences. A null or empty array writes nothing, which leaves any earlier
    // value in place.
    public void setSharedPreference(String name, String[] shuzu) {
        String key = "#";
        String p = "";
        SharedPreferences sp = getSharedPreferences("shuzu", Context.MODE_PRIVATE);
        if (shuzu != null && shuzu.length > 0) {
            for (String s : shuzu) {
                p += s;
                p += key;
            }
            SharedPreferences.Editor et = sp.edit();
            et.putString(name, p);
            et.commit();
        }
    }

    // 轮播图自动翻页
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Created on the main thread as a field initialiser, so messages posted from the
        // background thread are handled there and can safely touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1: {
                        // The index is pre-incremented on each tick, so from 2 it requests page 3
                        // and from 3 it requests page 4. Once it equals 4 it is reset to -1, so
                        // the next request is page 0.
                        if (newsCurrIndex == 4)
                            newsCurrIndex = -1;
                        newsPager.setCurrentItem(++newsCurrIndex);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Posts message 1 and then sleeps three seconds, repeating while isRun holds. An interrupt
    // only cuts that sleep short and the loop carries on.
    Runnable autoRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRun) {
                handler.sendEmptyMessage(1);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Drives the three-step region picker: request 4 is the first choice from City, 401 is the
    // TwoCity step and 402 is the ThreeCity step. Case 4 replaces the label and later steps
    // append, so titles A then B show "A  B  ". Each next picker receives the chosen title and
    // citykey.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4: {
                // With no result data the label resets to the prompt and no further picker opens.
                if(data==null){
                    address.setText("选择地区  ");
                }else{
                    address.setText(data.getStringExtra("title")+"  ");
                    provinceid = data.getStringExtra("citykey");
                    System.out.println("provinceid::" + provinceid);
                    // A result without a citykey stops the chain after the first level.
                    if (provinceid != null) {
                        Intent citys = new Intent(instance, TwoCity.class);
                        citys.putExtra("title", data.getStringExtra("title"));
                        citys.putExtra("citykey", provinceid);
                        startActivityForResult(citys, 401);
                    }
                }
                break;
            }
            case 401: {
                if (data != null) {
                    address.setText(address.getText().toString() + data.getStringExtra("title") + "  ");
                    cityid = data.getStringExtra("citykey");
                    Intent three_city = new Intent(instance, ThreeCity.class);
                    three_city.putExtra("title", data.getStringExtra("title"));
                    three_city.putExtra("citykey", cityid);
                    startActivityForResult(three_city, 402);
                }
                break;
            }
            // Keeps three_cityid as the end of the chain, then falls through to default, which
            // only breaks.
            case 402:
                if (data != null){
                    address.setText(address.getText().toString() + data.getStringExtra("title") + "  ");
                    three_cityid = data.getStringExtra("citykey");
                }
            default:
                break;
        }
    }
    private String cityString;
    // IDs chosen in the region picker. In this class they are kept only in these fields and are
    // not written to preferences.
    private String provinceid="",cityid="",three_cityid="";

    // The login button toggles: with a stored uid it logs out in place, otherwise it opens the
    // login screen. The region button starts the picker chain with request code 4.
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.addressselect:

                    Intent intent3 = new Intent(instance,City.class);
                    intent3.putExtra("title", "选择地区");
                    startActivityForResult(intent3, 4);
                    break;
                case R.id.login:
                    SharedPreferences settings = instance.getSharedPreferences("loginstate", MODE_PRIVATE);
                    SharedPreferences.Editor e = settings.edit();
                    String uid = settings.getString("uid", "");
                    // Logging out clears "uid" and the "state" flag used by the grid.
                    if (!uid.equals("") && uid != null) {
                        e.putString("uid", "");
                        e.putBoolean("state", false);
                        e.commit();
                        login.setText("登录");
                    } else {
                        Intent it = new Intent(instance, Login.class);
                        startActivity(it);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Grid adapter showing one icon and one label per sortName entry. getView reads iconId from
    // the enclosing activity at the same position, so both arrays must have the same length.
    public class SortAdapter extends BaseAdapter {
        String[] sortName;
        Context context;

        public SortAdapter(String[] sortName, Context context) {
            this.sortName = sortName;
            this.context = context;
        }

        @Override
        public int getCount() {
            return sortName.length;
        }

        @Override
        public Object getItem(int position) {
            return sortName[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder vh;
                // Recycled cells reuse the ViewHolder stored as their tag and skip the
                // findViewById lookups. New cells inflate griditem and store a fresh holder.
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = View.inflate(context, R.layout.griditem, null);
                    vh.imageView = (ImageView) convertView.findViewById(R.id.sorticon);
                    vh.textView = (TextView) convertView.findViewById(R.id.sortname);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                vh.imageView.setImageResource(iconId[position]);
                vh.textView.setText(sortName[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView textView;
        }

    }

    // Clearing isRun stops the banner thread only after its current sleep, so one more message 1
    // can still reach the handler after the activity is gone.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;
    }

}
