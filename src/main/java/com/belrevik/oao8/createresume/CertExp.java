/*
 * Activity for adding or editing one certificate entry of a resume, built on the shared
 * "creatework" layout, which it relabels for certificate name, issuing body and description and
 * partly hides. Intent extras prefill the form, with dates given as epoch seconds. Save checks
 * that the fields are filled, shows a progress dialog and runs a Runnable on a new thread that
 * posts the form to the "savecert" endpoint. The Runnable reports through a Handler on the UI
 * thread. It leaves the response outcome in saveError and numresume, which the handler reads to
 * show a toast, store the resume number and close the screen.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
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

import java.sql.Date;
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

public class CertExp extends BaseActivity implements View.OnClickListener{
	/**
	 * Set in onCreate and used as the Context and click listener throughout the class.
	 */
	private static CertExp instance;
	private MyApplication app;
	
	private LinearLayout startLayout;  //out
	private RelativeLayout typeLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout proficiencyLayout;
	private LinearLayout endLayout;  //out
	private LinearLayout nameLayout;  //in
	private LinearLayout titleLayout;  //in
	private LinearLayout departmentLayout;  //in
	private LinearLayout contentLayout;  //in
	
	private Button backButton;
	private Button saveButton;
	
	private TextView sDate;
	private TextView skillType;
	private TextView eDate;
	private TextView proficiency;
	
	private EditText name;
	private EditText longTime;
	private EditText skillName;
	private EditText department;
	private EditText titleEditText;
	private EditText content;
	
	
	private DBManager manager;
	private Intent intent;
	
	/**日历对象*/
	private Calendar cal=Calendar.getInstance();
	
	/**
	 * Written by the worker thread from the response's "error" field before it sends SUCCESS, then
	 * read by the handler; the handler acts only on the values 1 and 2.
	 */
	protected Integer saveError;//1保存成功；2保存失败
	protected String numresume;
	/**
	 * Message codes: FAIL covers a non-200 status and any exception; SUCCESS only means a 200
	 * response that parsed.
	 */
	protected static final int FAIL=0;
	protected static final int SUCCESS=1;
	
	
	/**进度条*/
	private CustomProgressDialog pro;

	/**创建实例*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with other resume sections, so findView replaces its labels and
		// hides the parts a certificate does not use.
		setContentView(R.layout.creatework);
		instance=this;
		try {
			app=(MyApplication)getApplication();
			//数据库
			manager=new DBManager(instance);
			// Kept because setStartValue and the save Runnable both read extras from it later.
			intent=getIntent();
			
			// Views must be found before the listeners and initial values touch them; an exception
			// in any step skips the rest, and onCreate's catch absorbs it.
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
			// manager is null if onCreate failed before creating it; the catch absorbs that case.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**找控件id*/
	private void findView(){
		try {
			startLayout=(LinearLayout) findViewById(R.id.start_layout);
			endLayout=(LinearLayout) findViewById(R.id.end_layout);
			nameLayout=(LinearLayout) findViewById(R.id.name_layout);
			departmentLayout=(LinearLayout) findViewById(R.id.department_layout);
			
			LinearLayout yincangLayout=(LinearLayout) findViewById(R.id.yincang);//隐藏
			// The "yincang" section and the title row are not shown for certificates, so
			// titleEditText is neither validated nor posted.
			yincangLayout.setVisibility(View.GONE);
			
			titleLayout=(LinearLayout) findViewById(R.id.layout_title);//隐藏
			titleLayout.setVisibility(View.GONE);
			
			contentLayout=(LinearLayout) findViewById(R.id.content_layout);
		
			backButton=(Button) findViewById(R.id.back);
			saveButton=(Button) findViewById(R.id.save);
			
			sDate=(TextView) findViewById(R.id.sdate);
			eDate=(TextView) findViewById(R.id.edate);
			
			name=(EditText) findViewById(R.id.name);
			TextView nameText=(TextView)findViewById(R.id.nametext);
			nameText.setText("证书名称");
			TextView departmentText=(TextView)findViewById(R.id.departmenttext);
			departmentText.setText("颁发单位");
			TextView contentText=(TextView)findViewById(R.id.contenttext);
			contentText.setText("证书描述");
			
			department=(EditText) findViewById(R.id.department);
			titleEditText=(EditText) findViewById(R.id.title);
			content=(EditText) findViewById(R.id.content);
		}catch (Exception e){e.printStackTrace();}
	}
	
	/**设置各项的点击效果*/
	private void setClick(){
		// The activity itself handles all four clicks and tells them apart by view id in onClick.
		startLayout.setOnClickListener(instance);
		endLayout.setOnClickListener(instance);
		backButton.setOnClickListener(instance);
		saveButton.setOnClickListener(instance);
	}
	
	
	/**选择日期*/
	private void showDate(TextView text){
		try {
			// Both pickers open at the one shared Calendar. They start at today, and after that at
			// whichever date, start or end, was picked last.
			if(text.getId()==R.id.sdate){
				DatePickerDialog date=new DatePickerDialog(instance, startDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				date.show();
			}else if(text.getId()==R.id.edate){
				DatePickerDialog date=new DatePickerDialog(instance, endDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				date.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**监听日期改变*/
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				// The picked fields are written into the shared Calendar, and updateDate then
				// formats that same Calendar into the start label.
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(sDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**监听日期改变*/
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(eDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**改变日期显示形式*/
	@SuppressLint("SimpleDateFormat")
	private void updateDate(TextView text){
		try {
			// Calendar months count from zero while "MM" counts from one, so monthOfYear 0 with
			// day 5 shows as "-01-05".
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
			String date=dateFormat.format(cal.getTime());
			text.setText(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**设置初值*/
	private void setStartValue(){
		try {
			//如果有数据，则将数据显示到屏幕
			if(!intent.getStringExtra("sdate").equals("")){
				//设置日期形式
				Date date=new Date(Long.valueOf(intent.getStringExtra("sdate"))*1000);
				sDate.setText(date.toString());
			}else{
				sDate.setText("");
			}
			
			
			if(!intent.getStringExtra("edate").equals("")){
				Date date=new Date(Long.valueOf(intent.getStringExtra("edate"))*1000);
				eDate.setText(date.toString());
			}else{
				eDate.setText("");
			}
			
			name.setText(intent.getStringExtra("name"));
			// The issuing body is carried as the "title" extra and sent back under the "title"
			// form name.
			department.setText(intent.getStringExtra("title"));
			content.setText(intent.getStringExtra("content"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**按钮监听*/
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				/**返回*/
				case R.id.back:
					finish();// 结束Activity&从栈中移除该Activity
					break;
				/**保存*/
				case R.id.save:
					//各项不为空
					if(!(sDate.getText().toString().trim().equals("")||eDate.getText().toString().trim().equals("")||name.getText().toString().trim().equals("")||department.getText().toString().trim().equals("")||content.getText().toString().trim().equals(""))){
						// Saving starts only when all five visible fields are non-empty after
						// trimming; otherwise a toast asks for the missing data and nothing is
						// sent.
						pro = CustomProgressDialog.createDialog(instance);
						pro.setMessage("加载中，请稍后!");
						pro.show();
						// The network call runs off the UI thread, and its result returns through
						// the handler, which also dismisses the dialog.
						Thread thread=new Thread(runnable);
						thread.start();
					}else{
						Toast.makeText(instance, "请将信息填写完全", Toast.LENGTH_SHORT).show();
					}
					break;
				/**开始日期*/
				case R.id.start_layout:
					showDate(sDate);
					break;
				/**结束日期*/
				case R.id.end_layout:
					showDate(eDate);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**接口调取*/
	Runnable runnable=new Runnable() {
		
		public void run() {
			try {
				HttpClient httpclient=app.getHttpClient();
				String url=app.URI+"?c=savecert";
				HttpPost httpPost=new HttpPost(url);
				
				//获取用户登录后的信息
				SharedPreferences loginState = getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				// uid falls back to "0" when absent, while the other login values fall back to an
				// empty string.
				String uid = loginState.getString("uid", "0");
				
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				String eid=intent.getStringExtra("eid");
				
				String sdate=sDate.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("sdate", sdate));//开始时间
				
				
				String safeKey = "YOUR_KEY";
				safeKey = DES2.encode(safeKey, safeKey);//safekey
				nameValuePairs.add(new BasicNameValuePair("safekey", safeKey));
				
				String desName = loginState.getString("desname", "");//存储用户登录状态的 值
				nameValuePairs.add(new BasicNameValuePair("desname", desName));
				
				String userName = loginState.getString("username", "");
				nameValuePairs.add(new BasicNameValuePair("username", userName));
				
				String desWord = loginState.getString("desword", "");
				nameValuePairs.add(new BasicNameValuePair("desword", desWord));//保持登陆状态
				
				
				
				String edate=eDate.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("edate", edate));//结束时间
				
				String nameString=name.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("name", nameString));
				
				String departString=department.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("title", departString));
				
				String contentString=content.getText().toString().trim();
				nameValuePairs.add(new BasicNameValuePair("content", contentString));
				
				Log.i("技能id",intent.getStringExtra("id"));
				String id=intent.getStringExtra("id");//如果是添加，传递id为空。修改传递专业技能的id
				// The id is added only when present and non-empty, so an empty id makes the
				// request an add rather than an edit.
				if(id!=null&&!id.equals("")){
					//如果id不为空，则传递，若为空，则不传递技能id
					nameValuePairs.add(new BasicNameValuePair("id", id));
				}
				nameValuePairs.add(new BasicNameValuePair("uid", uid));
				
				nameValuePairs.add(new BasicNameValuePair("eid", eid));
				Log.i("返回值：","id:"+id+",sdate:"+sDate.getText().toString().trim()+",edate:"+eDate.getText().toString().trim()+",name:"+name.getText().toString().trim()+",specialty:"+department.getText().toString().trim()+",title:"+titleEditText.getText().toString().trim()+",content:"+content.getText().toString().trim()+",uid:"+uid+",eid:"+eid);
				
				// The form is URL-encoded as UTF-8 so that Chinese text in the fields reaches the
				// server intact.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpclient.execute(httpPost);
				// Only status 200 is parsed. Any other status has its body consumed so the
				// connection can be reused, and the screen reports FAIL.
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					System.out.println("xxxxxxxxxxxxx"+result);
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-numeric "error" field throws, and the catch below turns it
					// into FAIL; numresume is read only when the save succeeded.
					saveError = Integer.valueOf(jsonObject.getString("error"));//1保存成功；2:保存失败
					if(saveError==1){
						numresume = jsonObject.getString("numresume");
					}
					handler.sendEmptyMessage(SUCCESS);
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
	
	
	/**handler机制*/
	private Handler handler=new Handler(){
		// The Handler is created while the activity is built on the main thread, so these
		// callbacks run on the UI thread and may touch views and toasts.
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
					case FAIL:
						Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
						// pro is non-null here because onClick creates it before starting the
						// worker thread.
						if(pro.isShowing()){
							pro.cancel();
						}
						break;
					case SUCCESS:
						// saveError unboxes here; any value other than 1 or 2 shows no toast and
						// only closes the dialog.
						switch (saveError) {
							case 2:
								Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
								break;
							case 1:
								// The returned resume number is stored under "purposenumresume" in
								// the "numresume" preferences, which other code reads.
								SharedPreferences sp = getSharedPreferences("numresume", Context.MODE_PRIVATE);
								SharedPreferences.Editor addEditor = sp.edit();
								addEditor.putString("purposenumresume", numresume);//获取简历id
								addEditor.commit();
								
								Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
								// The activity closes only on a successful save, so after a
								// failure the user can correct the data and retry.
								finish();
								break;
						}
						if(pro.isShowing()){
							pro.cancel();
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
