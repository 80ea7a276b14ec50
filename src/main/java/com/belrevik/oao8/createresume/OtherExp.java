/*
 * Edits one "other" resume entry. It fills a title and a description from Intent extras and hides
 * the start, end, name and title rows of the layout. On save it posts those two fields, together
 * with the stored login values, to the server on a background thread. That worker writes
 * `saveError` and `numresume` and then signals `handler`, which runs on the main thread, stores
 * `numresume` and closes the screen when the code is 1. `findView` must run before `setClick` and
 * `setStartValue`, because both use the views it looks up.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OtherExp extends BaseActivity implements View.OnClickListener{

	/**
	 * Row containers of the layout. `findView` sets the start, end, name and title rows to GONE,
	 * so only the department and content rows stay visible.
	 */
	private LinearLayout startLayout,endLayout,nameLayout,departmentLayout,titleLayout,contentLayout;
	private RelativeLayout typeLayout,timeLayout,proficiencyLayout;
	private TextView sDate,eDate;
	private Button backButton,saveButton;
	private CustomProgressDialog pro;
	/**
	 * Error code parsed from the server reply by the worker thread. It is assigned before SUCCESS
	 * is posted, so `handler` reads the value from that reply.
	 */
	protected Integer saveError;
	/**
	 * Assigned only when the reply's error code is 1; `handler` then saves it to preferences.
	 */
	protected String numresume;
	private EditText name,skillName,department,content,longTime,titleEditText;
	private TextView skillType,proficiency; 
	private Intent intent;
	private MyApplication app;
	private DBManager manager;
	/**
	 * Static reference set in `onCreate`. It is used as the Context for dialogs and toasts and as
	 * the click listener for every view.
	 */
	private static OtherExp instance=null;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	/**
	 * One Calendar shared by `showDate` and both date listeners, so either picker opens on the
	 * last date chosen in either of them.
	 */
	private Calendar cal=Calendar.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creatework);
        // Must be assigned before the `DBManager` constructor and `setClick`, which both read
        // `instance`.
        instance = this;
        try {
    		app=(MyApplication)getApplication();
    		// Closed in `onDestroy`. If `onCreate` threw before this line, that `close` call
    		// throws and the exception is caught there.
    		manager = new DBManager(instance);
    		intent=getIntent();
        	findView();
        	setClick();
        	setStartValue();
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        try {
        	manager.close();
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
    private void findView(){
    	try {
    		// Every lookup below casts to a fixed widget type. A layout mismatch throws, gets
    		// caught, and leaves later fields null.
    		startLayout = (LinearLayout)findViewById(R.id.start_layout);
    		endLayout = (LinearLayout)findViewById(R.id.end_layout);
    		nameLayout = (LinearLayout)findViewById(R.id.name_layout);
    		departmentLayout = (LinearLayout)findViewById(R.id.department_layout);
    		titleLayout = (LinearLayout)findViewById(R.id.layout_title);
    		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
            backButton = (Button)findViewById(R.id.back);
            saveButton = (Button)findViewById(R.id.save);
    		sDate = (TextView) findViewById(R.id.sdate);
    		eDate = (TextView) findViewById(R.id.edate);
    		name = (EditText) findViewById(R.id.name);
    		startLayout.setVisibility(View.GONE);
    		endLayout.setVisibility(View.GONE);
    		nameLayout.setVisibility(View.GONE);
    		titleLayout.setVisibility(View.GONE);
    		((TextView)findViewById(R.id.nametext)).setText("学校名称");
    		((TextView)findViewById(R.id.departmenttext)).setText("其它标题");
    		((TextView)findViewById(R.id.contenttext)).setText("其它描述");
    		department = (EditText) findViewById(R.id.department);
    		titleEditText = (EditText) findViewById(R.id.title);
    		content = (EditText) findViewById(R.id.content);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    private void setClick(){
		// Each view routes to `onClick`, which dispatches on the view id.
		startLayout.setOnClickListener(instance);
		endLayout.setOnClickListener(instance);
		backButton.setOnClickListener(instance);
		saveButton.setOnClickListener(instance);
    }
    /**
     * Writes the picked date into the shared `cal` and then formats it into `sDate` through
     * `updateDate`.
     */
    private DatePickerDialog.OnDateSetListener startDateListener=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
	            cal.set(Calendar.YEAR,year);
	            // DatePicker months are zero-based like `Calendar.MONTH`, so the value is stored
	            // unchanged.
	            cal.set(Calendar.MONTH,monthOfYear);
	            cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
	            updateDate(sDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Chooses the listener by the view's id. A view whose id is neither `sdate` nor `edate` opens
	 * no dialog.
	 */
	private void showDate(TextView textView)
	 {		 
		  	try {
	            if (textView.getId()==R.id.sdate) {
					new DatePickerDialog(instance,startDateListener,
							                    cal.get(Calendar.YEAR),
							                    cal.get(Calendar.MONTH),
							                    cal.get(Calendar.DAY_OF_MONTH)).show();
				}else if(textView.getId()==R.id.edate){
					new DatePickerDialog(instance,endDateListener,
				                cal.get(Calendar.YEAR),
				                cal.get(Calendar.MONTH),
				                cal.get(Calendar.DAY_OF_MONTH)).show();
				}
	            
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	    /**
	     * Mirror of `startDateListener`, but writes the result into `eDate`.
	     */
	    private DatePickerDialog.OnDateSetListener endDateListener=new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
		            cal.set(Calendar.YEAR,year);
		            cal.set(Calendar.MONTH,monthOfYear);
		            cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
		            updateDate(eDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	 @SuppressLint("SimpleDateFormat")
	private void updateDate(TextView textView)
	 {
		  try {
	            // The pattern gives a four-digit year and a zero-padded two-digit month and day,
	            // joined by hyphens.
	            SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd");
	            String time=dateformat.format(cal.getTime());
	            textView.setText(time);
	      	} catch (Exception e) {
	      	        e.printStackTrace();
			}
	 }
    private void setStartValue(){
    	try {
    		// The "title" extra fills the department field and "content" fills the content field.
    		// The add path of the list screen passes empty strings for both.
    		department.setText(intent.getStringExtra("title"));
    		content.setText(intent.getStringExtra("content"));
		} catch (Exception e) {
			e.printStackTrace();
		}
     }
    @Override
    public void onClick(View v) {
	    	try {
	        switch (v.getId()) {
	        case R.id.back:
	        	finish();
	            break;
	        case R.id.save:
	        	// Both fields must be non-blank after trimming; otherwise a toast is shown and no
	        	// request is made.
	        	if (department.getText().toString().trim().equals("")||content.getText().toString().trim().equals("")) {
	        		Toast.makeText(instance, "请将信息填写完全", Toast.LENGTH_SHORT).show();
	        	}else {
	        		// A new dialog is created for each save. `handler` cancels it on every reply.
	        		pro = CustomProgressDialog.createDialog(instance);
					pro.setMessage("加载中，请稍后!");
					pro.show();
					// The HTTP call runs off the main thread; results come back only through
					// `handler`.
					new Thread(runnable).start();
				}
	        	break;
	        case R.id.start_layout:
	        	showDate(sDate);
			    break;
	        case R.id.end_layout:
	        	showDate(eDate);
	            break;
	        default:
	            break;
	        }
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
    
  //保存其它信息
    Runnable runnable=new Runnable(){
		public void run() {
			try {
	           	  HttpClient httpClient = app.getHttpClient();
		    	  String path = app.URI+"?c=saveother";
		    	  HttpPost httpPost = new HttpPost(path);
		    	  // Login values are read from the "loginstate" preferences; `uid` defaults to "0"
		    	  // when absent.
		    	  SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
		    	  String uid=sp.getString("uid", "0");
		  		  List<NameValuePair> params = new ArrayList<NameValuePair>();
		    	  String eid = intent.getStringExtra("eid");
				  String safeKey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
		  		  params.add(new BasicNameValuePair("safekey", safeKey));
		  		  String desName = sp.getString("desname", "");
			  	  params.add(new BasicNameValuePair("desname", desName));
		  		  String userName = sp.getString("username", "");
		  		  params.add(new BasicNameValuePair("username", userName));
		  		  String desWord = sp.getString("desword", "");
		  		  params.add(new BasicNameValuePair("desword", desWord));
		  		  // The department field's text is sent under the parameter name "title".
		  		  String title = department.getText().toString().trim();
		  		  params.add(new BasicNameValuePair("title", title));
		  		  String contentString = content.getText().toString().trim();
		  		  params.add(new BasicNameValuePair("content", contentString));
		  		Log.i("技能id", intent.getStringExtra("id"));
		  		// An "id" parameter is added only when the extra is non-empty. The add path passes
		  		// "", so no id is sent for a new entry.
		  		if (intent.getStringExtra("id")!=null&&!intent.getStringExtra("id").equals("")) {
		  			String id = intent.getStringExtra("id");
		  			params.add(new BasicNameValuePair("id", id));
				}
		  		params.add(new BasicNameValuePair("uid", uid));
		  		params.add(new BasicNameValuePair("eid", eid));
		  		Log.i("返回值：", "sdate:"+sDate.getText().toString().trim()+",edate:"+eDate.getText().toString().trim()+",name:"+name.getText().toString().trim()
		  				+",specialty:"+department.getText().toString().trim()+",title:"+titleEditText.getText().toString().trim()+",content:"+content.getText().toString().trim()
		  				+",uid:"+uid+",eid:"+eid);
	              
		  		  // The form is encoded as UTF-8, so non-ASCII field text is sent as UTF-8 bytes.
		  		  httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		  		  HttpResponse response = httpClient.execute(httpPost);
		        
	              // Only a 200 reply is parsed. For any other status the entity is consumed so the
	              // shared client can release the connection, and FAIL is posted.
	              if (response.getStatusLine().getStatusCode() == 200) {
	            	  HttpEntity entity=response.getEntity(); 
	            	  String str = EntityUtils.toString(entity);
	            	  System.out.println(str);
	            	  JSONObject jsonObject = new JSONObject(str);
					  // "error" is read as a string and parsed. A missing or non-numeric value
					  // throws, and the catch below posts FAIL.
					  saveError = Integer.valueOf(jsonObject.getString("error"));
					  if (saveError==1) {
						  numresume = jsonObject.getString("numresume");
					  }
					  // SUCCESS means only that a parsable reply arrived; `handler` decides from
					  // `saveError` what happened.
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
  //自定义一个Handler类
    @SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
    	// Runs on the main thread, where the Handler was created, so it can touch views and finish
    	// the activity.
    	public void handleMessage(Message msg) {
    		try {
    			switch (msg.what) {
    			case FAIL:
            		Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
            		if (pro.isShowing()) {
						pro.cancel();
					}
					break;
        		case SUCCESS:
        			// Code 1 stores `numresume` under "purposenumresume" in the "numresume"
        			// preferences and closes the screen. Code 2 shows a toast. Other codes only
        			// dismiss the dialog below.
        			switch (saveError) {
					case 1:
						SharedPreferences sp = getSharedPreferences("numresume", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
					default:
						break;
					}
        			// The progress dialog is dismissed for every SUCCESS code, including those
        			// that keep the screen open.
        			if (pro.isShowing()) {
						pro.cancel();
        			}
					break;
        		default:
        			break;
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	};
    };
}
