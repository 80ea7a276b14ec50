/*
 * Shows the education entries of one resume as a list, loads them from the server and lets the
 * user delete an entry or open it in EduExp. onCreate shows a progress dialog and starts
 * `runnable` on a worker thread. That thread posts the credentials, reads and decodes the reply,
 * and parses the rows. It then hands the rows to `handler` on the UI thread, which fills `eduList`
 * and attaches an `EduSimpleAdapter`. Deleting stores the tapped id in `deleteId` and runs
 * `deleteRunnable`. A success code from the server clears the list and starts `runnable` again.
 * onRestart reloads the list the same way when the user comes back from EduExp.
 */
package com.belrevik.oao8.createresume;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.EduInfo;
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

public class EduExpList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and used as the Context and as the click listener for every view and dialog
	 * in this class.
	 */
	private static EduExpList instance;
	private TextView title;
	private Button backButton;
	private Button editButton;
	private LinearLayout add;
	private TextView addTextView;
	private ListView eduListView;
	private EduSimpleAdapter myAdapter;
	private String uid;
	/**
	 * The worker thread writes the raw reply here and then overwrites it with the decoded text;
	 * processBody reads it on that same thread.
	 */
	protected String docBody;
	private CustomProgressDialog pro;
	/**
	 * Backing data for the adapter and for item clicks; the shown code changes it only inside
	 * `handler`, so only on the UI thread.
	 */
	List<EduInfo> eduList = new ArrayList<EduInfo>();
	MyApplication app;
	/**
	 * Written by onItemClick when a row is tapped, before any choice is made, and read later by
	 * `deleteRunnable` as the "id" parameter.
	 */
	private String deleteId;
	/**
	 * Delete result code from the server. The worker thread writes it before posting
	 * DELETESUCCESS, so the handler reads the value for that request.
	 */
	private int error;

	
	/**
	 * Values of Message.what understood by `handler`; PARAMERROR has no case there.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR  = 3;
	protected static final int DELETESUCCESS  = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		instance = this;
		try{
		app = (MyApplication) getApplication();
		findView();
		
		pro = CustomProgressDialog.createDialog(instance);
		pro.setMessage("加载中，请稍后!");
		pro.show();
		
		new Thread(runnable).start();
		setClick();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	private void findView() {
		
		try{
		// Falls back to "0" when no uid is stored; this value is sent as "uid" with delete
		// requests.
		SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
		uid = sp.getString("uid", "0");

		editButton = (Button) findViewById(R.id.edit);
		eduListView = (ListView) findViewById(R.id.optionList);
		add  = (LinearLayout)findViewById(R.id.add);
		addTextView=(TextView)findViewById(R.id.addtext);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getIntent().getStringExtra("title"));
		backButton = (Button) findViewById(R.id.back);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	
	}
	private void setClick() {
		addTextView.setText("添加教育经历");
		add.setOnClickListener(instance);
		backButton.setOnClickListener(instance);
		eduListView.setOnItemClickListener(instance);
		
	}
	
	/**
	 * Inner class that reads `eduList` directly, so the count follows the list size and each item
	 * id is simply its position.
	 */
	public class EduSimpleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eduList.size();
			
		}

		@Override
		public Object getItem(int position) {
			return eduList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept in the view tag, so findViewById runs
			// only when a row is first inflated.
			ViewHolder vh = null;
			try{
			if(convertView == null){
				vh = new ViewHolder();
				convertView = View.inflate(instance, R.layout.listnameinfo, null);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				
				vh.delete=(ImageView)convertView.findViewById(R.id.delete);
				
				convertView.setTag(vh);
			}
			else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.title.setText(eduList.get(position).getName()); 
			
			vh.delete.setImageResource(R.drawable.delete);
			// The delete icon follows the edit button's label. It is hidden for "编辑", and shown
			// and wired to the activity for "保存". For any other label a recycled row keeps its
			// previous visibility.
			if(editButton.getText().equals("编辑")){
				vh.delete.setVisibility(View.GONE);
			}
			
			else if(editButton.getText().equals("保存")){
				vh.delete.setVisibility(View.VISIBLE);
				vh.delete.setOnClickListener(instance);
			}
			
			
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView title;
			ImageView delete;
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try{
		new Thread(runnable).start();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络访问
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			try {
				// Runs on a worker thread. It POSTs to `app.URI` with c=resume and the eid extra,
				// plus the stored credentials and table=listedu. A 200 reply is decoded and
				// parsed, then sent as SUCCESS.
				HttpClient client = app.getHttpClient();
				String url = app.URI + "?c=resume&eid=" + getIntent().getStringExtra("eid");
				HttpPost req = new HttpPost(url);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				params.add(new BasicNameValuePair("table", "listedu"));

				HttpEntity en = new UrlEncodedFormEntity(params, "UTF-8");
				req.setEntity(en);
				HttpResponse response = client.execute(req);

				if (response.getStatusLine().getStatusCode() == 200) {
					/* 取出回应字串 */
					HttpEntity entity = response.getEntity();
					docBody = EntityUtils.toString(entity);

					docBody = DES2.decode(
							"YOUR_RESPONSE_KEY", docBody);

					// The rows are built in a local list and passed as the message object, so the
					// worker thread never touches `eduList`.
					List<EduInfo> rows = new ArrayList<EduInfo>();
					processBody(rows);

					handler.sendMessage(handler.obtainMessage(SUCCESS, 1, 0, rows));

				} else {
					// The body of a non-200 reply is drained so that the shared client's
					// connection can be reused.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(NOTFIND);
				}

			} catch (Exception e) {
				// Any exception, including a decode or network failure, ends as FAIL, which shows
				// a toast and closes the progress dialog.
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}

		private void processBody(List<EduInfo> rows) {
			try {
				// Rows are read only when "error" parses to 2. For {"error":"1"} the list stays
				// empty and SUCCESS is still sent. A missing "error" gives "", parseInt throws,
				// and the list stays empty. A row missing any of the seven keys makes getString
				// throw: earlier rows are kept and later ones dropped.
				JSONObject jsonObject = new JSONObject(docBody);

				if (Integer.parseInt(jsonObject.optString("error")) == 2) {
					
					JSONArray array = jsonObject.getJSONArray("edu");

					for (int i = 0; i < array.length(); i++) {
						EduInfo eduInfo = new EduInfo();
						// Reuses the variable for each array element; the outer object is no
						// longer needed once the array has been taken.
						jsonObject = array.getJSONObject(i);
						eduInfo.setId(jsonObject.getString("id"));
						eduInfo.setEdate(jsonObject.getString("edate"));
						eduInfo.setName(jsonObject.getString("name"));
						eduInfo.setTitle(jsonObject.getString("title"));
						eduInfo.setSpecialty(jsonObject.getString("specialty"));
						eduInfo.setSdate(jsonObject.getString("sdate"));
						eduInfo.setContent(jsonObject.getString("content"));
						rows.add(eduInfo);
					}

				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * POSTs the stored `deleteId` with table=edu, the uid and the credentials to c=del_resume.
	 * Every 200 reply is parsed and posted as DELETESUCCESS; the handler decides from `error` what
	 * to show.
	 */
	Runnable deleteRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.URI + "?c=del_resume" ;
				HttpPost req = new HttpPost(url);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("id", deleteId));
				params.add(new BasicNameValuePair("table", "edu"));
				params.add(new BasicNameValuePair("uid", uid));
				SharedPreferences sp = getSharedPreferences("loginstate",
						MODE_PRIVATE);
				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				System.out.println("id:"+deleteId+",table:cert,uid:"+uid);
				HttpEntity en = new UrlEncodedFormEntity(params, "UTF-8");
				req.setEntity(en);
				HttpResponse response = client.execute(req);

				if (response.getStatusLine().getStatusCode() == 200) {
					/* 取出回应字串 */
					 HttpEntity entity = response.getEntity();
					  String result =EntityUtils.toString(entity);
					  Log.i("删除结果", result);
					  JSONObject jsonObject = new JSONObject(result);
					  // A non-numeric or missing "error" throws here and is reported as FAIL
					  // instead of DELETESUCCESS.
					  error = Integer.parseInt(jsonObject.optString("error"));
					  handler.sendEmptyMessage(DELETESUCCESS);
					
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
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * on the UI thread. A fresh adapter is built for every message but attached only on SUCCESS.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			try{
			myAdapter = new EduSimpleAdapter();
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SUCCESS:
				// Hands `eduList` and the message (obj = parsed rows, arg1 = 1) to Tools.addPage
				// before the adapter is attached.
				Tools.addPage(eduList, msg);
				eduListView.setAdapter(myAdapter);
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case NOTFIND:
				Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT).show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case DELETESUCCESS:
			     
		    	// Code 1 clears the list, refreshes the view and reloads from the server. Codes 2
		    	// and 3 show a failure toast, and any other code does nothing. No progress dialog
		    	// is involved in the delete path.
		    	switch(error)
		    	{
		    	case 1:
		    		eduList.clear();
		    		((BaseAdapter) eduListView.getAdapter()).notifyDataSetChanged();
		    		new Thread(runnable).start();
		    		break;
		    	case 2:
		    		Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
		    		break;
		    	case 3:
		    		Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
		    		break;
		    	}
		         break;
			}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		try{
		  // Captured when the row is tapped, so a confirmed delete always targets the tapped
		  // entry.
		  deleteId=eduList.get(position).getId();
		  final String[] strings = {"删除此项" ,  "进入查看" };  
		  AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		  
		  builder.setItems(strings, new DialogInterface.OnClickListener() {
			  
	 		 public void onClick(DialogInterface dialog, int which) {   
	 		  switch(which){
	 		  
	 		  case 0:
	 			  
	 			 AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	 			 
	 			  // A second dialog confirms the delete; only the positive button starts
	 			  // `deleteRunnable`, and cancelling sends nothing.
	 			  builder.setTitle(strings[which]).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
		  			@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(deleteRunnable).start();
					}
				})
				.show();
	 			 break;
	 		 
	 			 
	 		  case 1:
		 	  
					// Opens EduExp filled with every field of the tapped row, plus the resume's
					// eid, so the entry can be viewed and edited.
					Intent intent = new Intent(instance, EduExp.class );
					intent.putExtra("id",eduList.get(position).getId());
					intent.putExtra("eid", getIntent().getStringExtra("eid"));
					intent.putExtra("sdate", eduList.get(position).getSdate());
					intent.putExtra("edate", eduList.get(position).getEdate());
					intent.putExtra("name", eduList.get(position).getName());
					intent.putExtra("specialty", eduList.get(position).getSpecialty());
					intent.putExtra("title", eduList.get(position).getTitle());
					intent.putExtra("content", eduList.get(position).getContent());
					
					startActivity(intent);
					break;
					}
		 	 
	 		 
	 		 }
	 		 
	 		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
	}
	catch(Exception e){
		e.printStackTrace();
	}

}

	@Override
	public void onClick(View v) {
		try{
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		
		
		case R.id.add:
		
		{
		Intent intent = new Intent(instance, EduExp.class );
		intent.putExtra("id","");
		intent.putExtra("eid", getIntent().getStringExtra("eid"));
		intent.putExtra("sdate","");
		intent.putExtra("edate", "");
		intent.putExtra("name","");
		intent.putExtra("specialty","");
		intent.putExtra("title","");
		intent.putExtra("content","");
		startActivity(intent);
		break;
		}
		
		}
		
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
