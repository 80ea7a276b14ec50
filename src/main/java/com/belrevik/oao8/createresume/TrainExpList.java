/*
 * Shows the training-experience entries of one resume and lets the user open, add or delete them.
 * A background thread POSTs to the server with the resume id from the "eid" extra, parses the JSON
 * "train" array into TrainInfo rows and hands them to the main-thread handler, which fills the
 * ListView through TrainSimpleAdapter. Tapping a row offers delete or view; delete runs a second
 * thread that posts to del_resume, and the handler refetches the list when the server returns
 * error 1. The worker threads write trainList data, deleteId and error, and the handler then reads
 * them.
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
import com.belrevik.oao8.resume.TrainInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

public class TrainExpList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView title,addTextView;
	private  Button editButton,backButton;
	private ListView trainListView;
	private LinearLayout add;
	/**
	 * Set in onCreate and used as the Context for toasts, dialogs and inflation and as the
	 * listener for clicks, so it must be assigned before any of those run.
	 */
	private static TrainExpList instance=null;
	private  CustomProgressDialog pro;
	protected static final int SUCCESS = 1;
	List<TrainInfo> trainList=new ArrayList<TrainInfo>();
	protected static final int FAIL = 0;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETESUCCESS = 4;
	protected String docBody;
	/**
	 * deleteId is captured when a row is tapped and read later by deleteRunnable on its own
	 * thread.
	 */
	private String uid,deleteId;
	/**
	 * Written by deleteRunnable just before it sends DELETESUCCESS, so the handler sees the
	 * server's code for that delete.
	 */
	private int error;
	MyApplication app;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views.
	 */
	Handler handler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			 try {
				  switch (msg.what) {
					case SUCCESS:
						// A SUCCESS message carries the parsed rows in obj and 1 in arg1; both go
						// to Tools.addPage together with trainList.
						Tools.addPage(trainList, msg);
						// A new adapter is attached on every successful load, so the list is
						// redrawn from trainList as it now stands.
						trainListView.setAdapter(new TrainSimpleAdapter());
						if (pro.isShowing()) {
							 pro.cancel();
						}
						break;
					case FAIL:
						Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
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
						// The server code picks the outcome: 1 empties the list, redraws it and
						// starts a fresh fetch, 2 and 3 only show a toast, and any other value
						// does nothing.
						switch (error) {
						case 1:
							trainList.clear();
							((BaseAdapter) trainListView.getAdapter()).notifyDataSetChanged();
							new Thread(runnable).start();
							break;
						case 2:
							Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
	}; 
	/**
	 * 获取培训经历列表
	 */
	Runnable runnable=new Runnable(){
		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				// 发起POST请求，与服务器进行交互
				HttpPost post = new HttpPost(app.URI+"?c=resume_newedit&id="+getIntent().getStringExtra("eid"));

				// 得到服务器响应
				HttpResponse httpResponse = httpClient.execute(post);
				// 判断是否得到正确的响应
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					docBody = EntityUtils.toString(httpEntity);
					Log.i("培训经历列表", docBody);
					JSONObject json=new JSONObject(docBody);
					// optJSONArray returns null when "train" is missing, so train.length() throws,
					// and the catch below reports FAIL.
					JSONArray train=json.optJSONArray("train");
					List<TrainInfo> rows=new ArrayList<TrainInfo>();
					for (int i = 0; i < train.length(); i++) {
						JSONObject jobj=train.getJSONObject(i);
						// Each JSON object maps in order to id, sdate, edate, organs, course, cert
						// and content; optString gives "" for any absent key.
						rows.add(new TrainInfo(jobj.optString("id"),jobj.optString("sdate"), jobj.optString("edate"), jobj.optString("organs"), jobj.optString("course"),jobj.optString("cert"),jobj.optString("content")));
					}
					// obtainMessage(what, arg1, arg2, obj) packs the rows so the handler gets them
					// without a shared field.
					handler.sendMessage(handler.obtainMessage(SUCCESS, 1, 0, rows));
				} else {
					// On a non-200 status the body is consumed so the pooled connection can be
					// released before FAIL is reported.
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		
	}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		instance=this;
		try {
			app = (MyApplication) getApplication();
			findView();
			// The progress dialog is shown before the fetch thread starts, so the SUCCESS, FAIL or
			// NOTFIND branch can cancel it.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			new Thread(runnable).start();
			setClick();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	private void findView(){
		try {
			SharedPreferences preferences= getSharedPreferences("loginstate", MODE_PRIVATE);	
			// Falls back to "0" when no uid has been saved under loginstate; the value is later
			// sent as the uid form field on delete.
			uid=preferences.getString("uid", "0");
			editButton=(Button) findViewById(R.id.edit);
			trainListView=(ListView) findViewById(R.id.optionList);
			add=(LinearLayout) findViewById(R.id.add);
			addTextView=(TextView) findViewById(R.id.addtext);
			title=(TextView) findViewById(R.id.tv_title);
			title.setText(getIntent().getStringExtra("title"));
			backButton=(Button) findViewById(R.id.back);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	private void setClick(){
		try {
			addTextView.setText("添加培训经历");
			add.setOnClickListener(instance);
			// The activity itself handles both row taps and button clicks.
			trainListView.setOnItemClickListener(instance);
			backButton.setOnClickListener(instance);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/**
	 * Caches a row's title and delete views on its tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView title;
		ImageView delete;
	}
	public class TrainSimpleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return trainList.size();
		}

		@Override
		public Object getItem(int position) {
			return trainList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift whenever trainList is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			try {
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo, null);
					viewHolder.title=(TextView) convertView.findViewById(R.id.title);
					viewHolder.delete=(ImageView) convertView.findViewById(R.id.delete);
					convertView.setTag(viewHolder);
				} else{
			        viewHolder = (ViewHolder) convertView.getTag();
			    }
				// The row label is the entry's getName value.
				viewHolder.title.setText(trainList.get(position).getName());
				viewHolder.delete.setImageResource(R.drawable.delete);
				// The edit button's text sets the mode: "编辑" hides each delete icon, "保存" shows it
				// and routes its click to this activity's onClick.
				if (editButton.getText().equals("编辑")) {
					viewHolder.delete.setVisibility(View.GONE);
				}else if (editButton.getText().equals("保存")) {
					viewHolder.delete.setVisibility(View.VISIBLE);
					viewHolder.delete.setOnClickListener(instance);
				}
				
			} catch (Exception e) {
				 e.printStackTrace();
			}
			return convertView;
		}
		
	}
	@Override
	protected void onRestart() {
		// Starts another fetch when the user comes back, for example after TrainExp finishes, so
		// edits made there appear.
		super.onRestart();
		try {
			new Thread(runnable).start();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		try {
			// The id is taken at tap time; with two quick taps the later one wins before the
			// confirm dialog runs.
			deleteId=trainList.get(position).getId();
			final String[] strings={"删除此项","进入查看"};
			new AlertDialog.Builder(instance)
			.setItems(strings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 asks for confirmation before deleting; item 1 opens TrainExp
					// preloaded with the tapped entry.
					switch (which) {
							case 0:
								new AlertDialog.Builder(instance)
								.setTitle(strings[which])
								.setNegativeButton("取消" , new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
								.setPositiveButton("确定" , new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming runs the delete on a new thread, so the
										// network call stays off the UI thread.
										new Thread(deleteRunnable).start();
									}
								})
								.show();
							     break;
							case 1:
								// The entry's fields travel as string extras; the eid extra is
								// passed on so TrainExp works on the same resume.
								Intent intent=new Intent(instance, TrainExp.class);
								intent.putExtra("id", trainList.get(position).getId());
								intent.putExtra("eid", getIntent().getStringExtra("eid"));
								intent.putExtra("sdate", trainList.get(position).getSdate());
								intent.putExtra("edate", trainList.get(position).getEdate());
								intent.putExtra("name", trainList.get(position).getName());
								intent.putExtra("title", trainList.get(position).getTitle());
								intent.putExtra("content", trainList.get(position).getContent());
								startActivity(intent);
							break;
						default:
								break;
						}
				
				}
			})
			.setPositiveButton("取消" , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.show();
			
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
			case R.id.add:
				// Adding opens the same TrainExp screen with an empty id and empty fields.
				Intent intent=new Intent(instance, TrainExp.class);
				intent.putExtra("id", "");
				intent.putExtra("eid", getIntent().getStringExtra("eid"));
				intent.putExtra("sdate", "");
				intent.putExtra("edate", "");
				intent.putExtra("name", "");
				intent.putExtra("title", "");
				intent.putExtra("content", "");
				startActivity(intent);
				break;
			
			default:
				break;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
	}
	Runnable deleteRunnable=new Runnable(){

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				// 发起POST请求，与服务器进行交互
				HttpPost post = new HttpPost(app.URI+"?c=del_resume");

				// Login values are read from loginstate at send time, so a newer login is picked
				// up.
				SharedPreferences preferences= getSharedPreferences("loginstate", MODE_PRIVATE);
				// 构造请求参数数组
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", deleteId));
				// The table field tells del_resume which kind of resume entry the id refers to.
				params.add(new  BasicNameValuePair("table","training"));
				params.add(new  BasicNameValuePair("uid",uid));
				params.add(new  BasicNameValuePair("safekey",DES2.encode("CHANGEME","CHANGEME")));
				params.add(new  BasicNameValuePair("desname",preferences.getString("desname", "")));
				params.add(new  BasicNameValuePair("username",preferences.getString("username", "")));
				params.add(new  BasicNameValuePair("desword",preferences.getString("desword", "")));
				System.out.println("id:"+deleteId+",table:cert,uid:"+uid);
				
				// 设置请求参数
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 得到服务器响应
				HttpResponse httpResponse = httpClient.execute(post);
				// 判断是否得到正确的响应
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					Log.i("删除结果", result);
					JSONObject json=new JSONObject(result);
					// A missing "error" key gives "" from optString, Integer.parseInt throws
					// NumberFormatException, and the catch sends FAIL instead of DELETESUCCESS.
					error=Integer.parseInt(json.optString("error"));
					// DELETESUCCESS is sent for every parsed code; the handler's switch on error
					// decides what the user sees.
					handler.sendEmptyMessage(DELETESUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}}};
}
