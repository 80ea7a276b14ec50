/*
 * Lists consultations addressed to the logged-in user and lets them reply to one. onCreate starts
 * a background POST that fetches every message for the stored uid; the handler turns the result
 * into rows, an empty-list toast or an error toast. Tapping a row stores its id and opens a reply
 * dialog, whose confirm button starts a second POST with the stored credentials and typed text. A
 * successful reply reloads the list and closes the dialog; the fields id, contentTextView and
 * error carry state between these steps.
 */
package com.belrevik.oao8.consult;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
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
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Static handle to the current activity, used as Context and as listener for every button
	 * here.
	 */
	private static ConsultList instance;
	private Button backButton;
	private TextView titleTextView;
	private ListView listView;
	private ConsultAdapter adapter;
	MyApplication app;
	/**
	 * Rows shown by the adapter; the handler passes it to Tools.addPage with each SUCCESS message.
	 */
	List<ConsultAttribute>caList=new ArrayList<ConsultAttribute>();
	private CustomProgressDialog pro;
	/**
	 * Message codes: FAIL for network or parse failure, SUCCESS with rows in obj, NO_LIST when the
	 * server returns an error field, REPLY_SUCCESS once the reply request answers with 200.
	 */
	protected static final int NO_LIST=2;
	protected static final int SUCCESS = 1;
	protected static final int REPLY_SUCCESS=3;
	/**
	 * Result code of the last reply request, written by replayRunnable and read by the handler
	 * after REPLY_SUCCESS; only 1, 2 and 3 produce a response.
	 */
	private int error;
	protected static final int FAIL = 0;
	private Dialog dialog;
	private Button sureButton;
	private Button cancelButton;
	/**
	 * Id of the tapped consultation; replayRunnable sends it as the reply target.
	 */
	private String id;
	/**
	 * Text field of the most recent reply dialog, rebound each time a dialog is created.
	 */
	private TextView contentTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_list);
		 app = (MyApplication) getApplication();
		instance=this;
		try {
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.isShowing();
			findView();
			setValue();
			setClick();
			// The list is fetched on a background thread; views are touched only inside handler.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	 private void findView() {
		 backButton = (Button)findViewById(R.id.back);
		 titleTextView = (TextView)findViewById(R.id.tv_title);
		 listView = (ListView)findViewById(R.id.sundry_listview);
		
	}
	private void setValue() {
		titleTextView.setText("求职咨询列表");
		
		
	}
	private void setClick() {
		backButton.setOnClickListener(instance);
		
	}
	
	/**
	 * One listener serves the back button and both dialog buttons.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.cancel:
				dialog.cancel();
				break;
			case R.id.sure:
				
				// The dialog stays open here; it closes only when the handler sees error code 1.
				new Thread(replayRunnable).start();
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 创建dialog
	 */
	private void creatDialog(){
		// Builds a fresh dialog on every row tap, so contentTextView and the button fields point
		// at the latest one.
		try {
			dialog=new Dialog(instance,R.style.ResumeDialog);
			View contentView=View.inflate(instance, R.layout.replay, null);
			contentTextView=(TextView)contentView.findViewById(R.id.replay_content);
			sureButton=(Button)contentView.findViewById(R.id.sure);
			cancelButton=(Button)contentView.findViewById(R.id.cancel);
			sureButton.setOnClickListener(instance);
			cancelButton.setOnClickListener(instance);
			dialog.setContentView(contentView);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches all consultations for the stored uid and posts them to handler as SUCCESS, NO_LIST
	 * or FAIL.
	 */
	Runnable runnable = new Runnable() {

        @Override
        public void run() {

            try {
                HttpClient httpClient = app.getHttpClient();
                StringBuilder url = new StringBuilder(
                        app.URI).append(
                                "?m=job&c=zixun");
                HttpPost httpRequest = new HttpPost(url.toString());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // uid comes from the "loginstate" preferences; an empty string is sent when none
                // is stored.
                SharedPreferences sp=getSharedPreferences("loginstate", MODE_PRIVATE);
                String uid=sp.getString("uid", "");
                System.out.println("uid:"+uid);
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                // This page size asks for every message in a single response.
                nameValuePairs.add(new BasicNameValuePair("pageSize", "5000000"));
                String safekey =DES2.encode("SAFE_KEY", "SAFE_KEY");
                nameValuePairs
                        .add(new BasicNameValuePair("safekey", safekey));

                httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();

                    String strResult = EntityUtils.toString(httpEntity);
                    JSONObject jsonObject = new JSONObject(strResult);
                   // This local String shadows the int field error, so the list request never
                   // changes the reply status. Any non-empty error value means there are no
                   // messages to list.
                   String error= jsonObject.optString("error");
                   if(error!=null&&error.length()>0){
                	   handler.sendEmptyMessage(NO_LIST);
                	   return;
                   }
                   
                            // getJSONArray throws when "list" is missing, and getString throws
                            // when a row lacks any of the six keys. Either case ends in FAIL with
                            // no rows added.
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            List<ConsultAttribute> rows = new ArrayList<ConsultAttribute>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject json = (JSONObject) jsonArray.opt(j);
                                ConsultAttribute ca=new ConsultAttribute();
                                ca.setName(json.getString("name"));
                         		ca.setContent(json.getString("content"));
                       			ca.setReply(json.getString("reply"));
                       			ca.setDatetime(json.getString("datetime"));
                       			ca.setId(json.getString("id"));
                       			ca.setJob_name(json.getString("job_name"));
                       			rows.add(ca);
                            }
                    // arg1 is 1 and obj holds the parsed rows; the whole message goes to
                    // Tools.addPage.
                    handler.obtainMessage(SUCCESS, 1, 0, rows).sendToTarget();
                } else {
                    // Releases the unread body so the shared client's connection can be reused.
                    httpResponse.getEntity().consumeContent();
                    handler.sendEmptyMessage(FAIL);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(FAIL);
                e.printStackTrace();
            }
        }
    };
	/*
	 * 回复问题
	 */
    Runnable replayRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Sends the reply for the consultation in id. It reads uid, desname, username and
			// desword from "loginstate", using empty strings when they are absent.
			try {
                HttpClient httpClient = app.getHttpClient();
                StringBuilder url = new StringBuilder(
                        app.URI).append(
                                "?m=job&c=reply_zixun");
                HttpPost httpRequest = new HttpPost(url.toString());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                SharedPreferences sp=getSharedPreferences("loginstate", MODE_PRIVATE);
                String uid=sp.getString("uid", "");
                System.out.println("uid:"+uid);
                nameValuePairs.add(new BasicNameValuePair("limit", "100000"));
                String safekey =DES2.encode("SAFE_KEY", "SAFE_KEY");
                nameValuePairs
                        .add(new BasicNameValuePair("safekey", safekey));
                String desname=sp.getString("desname", "");
                nameValuePairs.add(new BasicNameValuePair("desname", desname));
                String username=sp.getString("username", "");
                nameValuePairs.add(new BasicNameValuePair("username", username));
                String desword=sp.getString("desword", "");
                nameValuePairs.add(new BasicNameValuePair("desword", desword));
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                System.out.println("id:"+id);
                nameValuePairs
                        .add(new BasicNameValuePair("id", id));
                System.out.println("content:"+contentTextView.getText().toString().trim());
                // Read from the latest dialog's text view on this background thread, trimmed at
                // both ends.
                String contentRep=contentTextView.getText().toString().trim();
                nameValuePairs
                        .add(new BasicNameValuePair("content", contentRep));

                httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();

                    String strResult = EntityUtils.toString(httpEntity);
                    
                    JSONObject jsonObject = new JSONObject(strResult);
                    // optInt gives 0 when error is absent or not numeric, and the handler shows
                    // nothing for 0.
                    error=jsonObject.optInt("error");
                   
                   // Sent for every 200 response; whether the reply was stored is decided by error
                   // in the handler.
                   handler.sendEmptyMessage(REPLY_SUCCESS);
                } else {
                    httpResponse.getEntity().consumeContent();
                    handler.sendEmptyMessage(FAIL);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(FAIL);
                e.printStackTrace();
            }
		}
	};
    /**
     * 方法作用：回调方法中接收handler对象发来的信息做相应处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; every list outcome cancels the progress dialog if it is
            // showing.
            try {
				switch (msg.what) {
				case FAIL:
				    Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT)
				            .show();
				    if(pro.isShowing()){
				    	pro.cancel();
				    }
				    break;
				case SUCCESS:
					// The received rows reach caList through Tools.addPage, and the adapter is
					// then rebuilt over caList.
					Tools.addPage(caList, msg);
				    adapter=new ConsultAdapter(caList, instance);
				    listView.setAdapter(adapter);
				    // A transparent selector removes the pressed-row highlight.
				    listView.setSelector(new ColorDrawable(0));
				    listView.setOnItemClickListener(instance);
				    if(pro.isShowing()){
				    	pro.cancel();
				    }
				    break;
				case NO_LIST:
					Toast.makeText(instance, "暂无留言", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
				    	pro.cancel();
				    }
					break;
				case REPLY_SUCCESS:
					// Code 1 reloads the list in the background and closes the dialog; codes 2 and
					// 3 keep the dialog open so the user can retry or complete the text.
					switch(error){
					case 1:
						new Thread(runnable).start();
						dialog.cancel();
						Toast.makeText(instance, "回复成功", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(instance, "回复失败", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_SHORT).show();
						break;
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
       
        }
    };
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// this.id is needed because the parameter named id shadows the field; the field gets
			// the record's id, not the row position.
			this.id=caList.get(position).getId();
			creatDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    

}
