/*
 * Shows the signed-in user's saved jobs. onCreate reads uid from "loginstate" preferences, wires
 * the back button and title, then starts favRunnable. The runnable POSTs to the server, appends a
 * SaveInfo per entry of fav_job_list to saveList, and sends the handler SUCCESS, NO_LIST or FAIL.
 * On SUCCESS the handler binds SaveAdapter to saveList and registers the item listener. Tapping a
 * row opens JobContent with that job's id.
 */
package com.belrevik.oao8.job;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobContent;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CancerConditionUtil;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.PhpYunUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏夹页面
 */
public class SaveJob extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button backButton;
    private TextView titleTextView;
    /**
     * Set in onCreate; the handler, runnable and click code use it as Context and listener.
     */
    private static SaveJob instance;
    private ListView jobListView;
    String uid;
    MyApplication app;
    protected static final int SUCCESS = 1;
    protected static final int FAIL = 0;
    /**
     * The reply parsed but fav_job_list was empty; the handler shows a toast and closes the page.
     */
    protected static final int NO_LIST = 2;
    /**
     * Filled only by the worker thread, and read by the adapter and onItemClick after SUCCESS.
     */
    List<SaveInfo> saveList = new ArrayList<SaveInfo>();

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case SUCCESS:
                        jobListView.setAdapter(new SaveAdapter(saveList, instance));// 设置适配器
                        jobListView.setOnItemClickListener(instance);
                        break;
                    case FAIL:
                        Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    case NO_LIST:
                        Toast.makeText(instance, "您没有收藏职位", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serp);
        instance = this;
        try {
            app = (MyApplication) getApplication();
            findView();
            // findView must run first, since setClick and setValue use the views it looks up and
            // the worker needs the uid it reads.
            setClick();
            setValue();
            new Thread(favRunnable).start();// 启动子线程
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findView() {
        try {
            backButton = (Button) findViewById(R.id.back);
            titleTextView = (TextView) findViewById(R.id.title_text);
            SharedPreferences shared = getSharedPreferences("loginstate",
                    MODE_PRIVATE);
            // Falls back to "0" when no uid is stored, and that value is still sent to the server.
            uid = shared.getString("uid", "0");
            jobListView = (ListView) findViewById(R.id.joblist);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置值
     */
    private void setValue() {
        try {
            titleTextView.setText(getIntent().getStringExtra("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClick() {
        try {
            backButton.setOnClickListener(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable favRunnable = new Runnable() {

        @Override
        public void run() {

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("m", "personcenter");
                params.put("c", "index");
                params.put("uid", uid);
                params.put("action", "fav_job_list");

                // urlHEAD turns params into the encoded query string that is appended after '?' to
                // BASE_URL + INDEX.
                String encoderow = CancerConditionUtil.urlHEAD(instance,
                        params, "com.belrevik.oao8.MainActivity", "thisUid");
                HttpClient httpClient = app.getHttpClient();

                String baseurl = app.BASE_URL + app.INDEX + "?" + encoderow;
                HttpPost request = new HttpPost(baseurl);

                // 将safekey加密参数添加到请求里面
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // The same safekey scheme as the category page, but keyed by app.SAFEKEY_CODE and
                // sent under the field name app.SAFEKEY_HTTP.
                String safekey = DES2.encode(app.SAFEKEY_CODE, app.SAFEKEY_CODE);
                list.add(new BasicNameValuePair(app.SAFEKEY_HTTP, safekey));
                request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                HttpResponse response = httpClient.execute(request);

                // A non-200 status sends no message, so the list stays unset and no toast appears.
                if (response.getStatusLine().getStatusCode() == 200) {

                    String strResult = EntityUtils.toString(response
                            .getEntity());// 转换响应值
                    System.out.println("收藏职位："
                            + PhpYunUtil.unescapeUnicode(strResult));
                    strResult = PhpYunUtil.unescapeUnicode(strResult);
                    JSONObject jsonObject = new JSONObject(strResult);
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("fav_job_list");
                    int length = jsonArray.length();
                    // An empty array sends NO_LIST instead of binding an empty adapter.
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject item = jsonArray
                                    .getJSONObject(i);
                            SaveInfo info = new SaveInfo();
                            info.setCom_name(item.getString("com_name"));// 公司名称
                            info.setJob_name(item.getString("job_name"));// 职位名称
                            // jid is kept as the job id that onItemClick passes to JobContent.
                            info.setJob_id(item.getString("jid"));
                            // lastupdate is stored as the raw string; SaveAdapter later parses it
                            // as seconds.
                            info.setDateTime(item.getString("lastupdate"));
                            info.setIs_browse(item.getString("is_browse"));
                            saveList.add(info);
                        }

                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        handler.sendEmptyMessage(NO_LIST);
                    }

                }
            } catch (Exception e) {
                // Any exception, including a missing JSON field, shows the network toast. Items
                // added before the failure stay in saveList, but no adapter is set.
                handler.sendEmptyMessage(FAIL);
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 收藏夹点击事件
        try {
            Intent intent = new Intent(instance, JobContent.class);
            // The header count is subtracted so the position indexes saveList. For example, with
            // one header a tap at position 3 reads index 2; with no headers the position is used
            // as is.
            intent.putExtra("id", saveList.get(position - jobListView.getHeaderViewsCount()).getJob_id());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
