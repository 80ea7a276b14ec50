/*
 * Shows a user's "other" resume entries in a list loaded from the server, both in `onCreate` and
 * on each `onRestart`. Tapping an item offers to delete it or to open it in `OtherExp`; the add
 * row opens `OtherExp` with empty extras. Background runnables post form requests and report back
 * through `handler` using the message codes below. The load runnable passes parsed rows as
 * `msg.obj` to `Tools.addPage` together with `otherList`, and then a new adapter is set. The
 * delete runnable uses `deleteId` from the last tap, stores the reply code in `error`, and on code
 * 1 the list is cleared and reloaded.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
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
import com.belrevik.oao8.resume.OtherInfo;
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

public class OtherExpList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Message codes. SUCCESS, NOTFIND and PARAMERROR correspond to load replies with error 1, 2
	 * and 3; DELETESUCCESS follows any 200 reply to a delete.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETESUCCESS = 4;
	private ListView otherListView;
	private Button backButton,editButton;
	private CustomProgressDialog pro;
	private LinearLayout add;
	private TextView addTextView,title;
	/**
	 * `uid` is read once in `findView`. `deleteId` is set by `onItemClick` and read later by
	 * `deleteRunnable` on its own thread.
	 */
	private String uid,deleteId;
	protected String docBody;
	private static OtherExpList instance = null;
	/**
	 * Backs the adapter; list positions are indexes into this list. It is modified only inside
	 * `handler`, which runs on the main thread.
	 */
	List<OtherInfo> otherList = new ArrayList<OtherInfo>();
	MyApplication app;
	/**
	 * Delete reply code, written by `deleteRunnable` before it posts DELETESUCCESS.
	 */
	private int error;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		instance = this;
		try {
			app = (MyApplication) getApplication();
            findView();
            // The dialog is shown before the load thread starts; each `handler` branch for a load
            // reply cancels it.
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
			SharedPreferences sPre=getSharedPreferences("loginstate", MODE_PRIVATE);
    		// Defaults to "0" when no login is stored; this value is sent as the "uid" parameter
    		// by both requests.
    		uid=sPre.getString("uid", "0");
            editButton = (Button)findViewById(R.id.edit);
            otherListView = (ListView)findViewById(R.id.optionList);
            add = (LinearLayout)findViewById(R.id.add);
            addTextView = (TextView)findViewById(R.id.addtext);
    		title = (TextView) findViewById(R.id.tv_title);
    		// The screen title comes from the "title" extra of the launching Intent.
    		title.setText(getIntent().getStringExtra("title"));
            backButton = (Button)findViewById(R.id.back);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	private void setClick(){
		try {
			addTextView.setText("添加其他");
			add.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			otherListView.setOnItemClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected void onRestart(){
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
			// Recorded on every tap, before any choice is made, so a confirmed delete targets the
			// tapped item.
			deleteId = otherList.get(position).getId();
			// Index 0 deletes and index 1 opens; `which` in the listener matches these indexes.
			final String strings[] = {"删除此项","进入查看"};
			new AlertDialog.Builder(instance)
	        .setItems(strings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
						case 0:
							// Confirmation step: the positive button starts `deleteRunnable`, and
							// the negative button just closes the dialog.
							new AlertDialog.Builder(instance)
					        .setTitle(strings[which])
					        .setNegativeButton("取消", 
					        		new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.cancel();
                                              }
                                    }).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              new Thread(deleteRunnable).start();
                                              }
                                    }).show();
							break;
						case 1:
							// Passes the item's id, title and content so `OtherExp` is prefilled
							// and its save sends this id.
							Intent intent = new Intent(instance, OtherExp.class);
							intent.putExtra("id", otherList.get(position).getId());
							intent.putExtra("eid", getIntent().getStringExtra("eid"));
							intent.putExtra("title", otherList.get(position).getTitle());
							intent.putExtra("content", otherList.get(position).getContent());
							OtherExpList.this.startActivity(intent);
							break;
						default:
							break;
						}
                        }
           
            }).setPositiveButton("取消",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                        }
            }).show();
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
				Intent intent = new Intent(instance, OtherExp.class);
				// An empty id makes `OtherExp` omit the id parameter, and empty title and content
				// leave its fields blank.
				intent.putExtra("id", "");
				intent.putExtra("eid", getIntent().getStringExtra("eid"));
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
    // 自定义适配器
    public class OtherSimpleAdapter extends BaseAdapter {
        public OtherSimpleAdapter() {}
        public int getCount() {
             return otherList.size();   
        }        
        public Object getItem(int position) {
                  return otherList.get(position);        
             }        
        /**
         * The row id is simply the position.
         */
        public long getItemId(int position) { 
                  return position;
        }        
             
        class ViewHolder{
        	TextView title;
        	ImageView delete;
        } 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	try {
        	ViewHolder vh;
            // Reuses a recycled row when available and keeps its child views in the tag, so
            // `findViewById` runs only for newly inflated rows.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(instance, R.layout.listnameinfo, null);
                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.title.setText(otherList.get(position).getTitle());
            vh.delete.setImageResource(R.drawable.delete);
            // Icon visibility follows `editButton`'s text. Any text other than the two labels
            // checked leaves the visibility from the recycled row unchanged.
            if (editButton.getText().equals("编辑")) {
                vh.delete.setVisibility(View.GONE);
			}else if (editButton.getText().equals("保存")) {
				vh.delete.setVisibility(View.VISIBLE);
				vh.delete.setOnClickListener(instance);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
             return convertView;
        }        
    } 
    //加载所有其它经历
    Runnable runnable=new Runnable(){
		public void run() {
			try {
				//创建httppost
				HttpClient httpClient = app.getHttpClient();
		    	String path = app.URI+"?c=other";
		    	HttpPost httpPost = new HttpPost(path);
		    	List<NameValuePair> params = new ArrayList<NameValuePair>();
			    //添加用户名和密码

				String safeKey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
		  		params.add(new BasicNameValuePair("safekey", safeKey));
		  		SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
		  		String desName = sp.getString("desname", "");
			  	params.add(new BasicNameValuePair("desname", desName));
		  		String userName = sp.getString("username", "");
		  		params.add(new BasicNameValuePair("username", userName));
		  		String desWord = sp.getString("desword", "");
		  		params.add(new BasicNameValuePair("desword", desWord));
		  		String eid = getIntent().getStringExtra("eid");
			  	params.add(new BasicNameValuePair("eid", eid));
		  		params.add(new BasicNameValuePair("uid", uid));
              
			  	httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			  	HttpResponse response = httpClient.execute(httpPost);
			  	if (response.getStatusLine().getStatusCode() == 200) {
	            	  HttpEntity entity=response.getEntity(); 
	            	  String strResult = EntityUtils.toString(entity);
	            	  Log.i("所有其它经历",strResult);
	            	  JSONObject jsonObject = new JSONObject(strResult);
	          	      // `optString` returns "" for a missing key, so `parseInt` throws and the
	          	      // catch posts FAIL.
	          	      int error = Integer.parseInt(jsonObject.optString("error"));
	          	      switch (error){
	    					case 1:
	    						// Rows are built in a fresh list and sent as `msg.obj` with `arg1`
	    						// set to 1, so `otherList` is not touched off the main thread.
	    						List<OtherInfo> rows = new ArrayList<OtherInfo>();
	    						JSONArray array = jsonObject.getJSONArray("us_list");
	    						for (int i = 0; i < array.length(); i++) {
	    							OtherInfo other = new OtherInfo();
									// `getString` throws on a missing key, which fails the whole
									// load rather than skipping the row.
									other.setId(array.getJSONObject(i).getString("id"));
									other.setEid(array.getJSONObject(i).getString("eid"));
									other.setUid(array.getJSONObject(i).getString("uid"));
									other.setTitle(array.getJSONObject(i).getString("title"));
									other.setContent(array.getJSONObject(i).getString("content"));
									rows.add(other);
								}
	    						handler.sendMessage(handler.obtainMessage(SUCCESS, 1, 0, rows));
	    						break;
	    					case 2:
	    						handler.sendEmptyMessage(NOTFIND);
	    						break;
	    					case 3:
	    						handler.sendEmptyMessage(PARAMERROR);
	    						break;
	    					// Any other code posts no message, so the progress dialog shown in
	    					// `onCreate` stays open.
	    					default:
	    						break;
	          	        }
			  		} else {
			  			response.getEntity().consumeContent();
			  			handler.sendEmptyMessage(FAIL);
			  		}
			  	}catch(Exception e){
			    	handler.sendEmptyMessage(FAIL);
			 }
		}
	};
    //删除某项其它经历
    Runnable deleteRunnable=new Runnable(){
		public void run() {
			try {
				//创建httppost
				 HttpClient httpClient = app.getHttpClient();
				 // Deletes through a generic endpoint; the "table" parameter selects the "other"
				 // records.
				 String path = app.URI+"?c=del_resume";
				 HttpPost httpPost = new HttpPost(path);
				 List<NameValuePair> params = new ArrayList<NameValuePair>();
				 params.add(new BasicNameValuePair("id", deleteId));
				 params.add(new BasicNameValuePair("table", "other"));
				 params.add(new BasicNameValuePair("uid", uid));
			  	 SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
				 String safeKey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
			  	 params.add(new BasicNameValuePair("safekey", safeKey));				 
		  		 String desName = sp.getString("desname", "");
			  	 params.add(new BasicNameValuePair("desname", desName));
		  		 String userName = sp.getString("username", "");
		  		 params.add(new BasicNameValuePair("username", userName));
		  		 String desWord = sp.getString("desword", "");
		  		 params.add(new BasicNameValuePair("desword", desWord));
		  		 System.out.println("id:"+deleteId+",table:cert,uid:"+uid);
			  	 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			  	 HttpResponse response = httpClient.execute(httpPost);
			  	 if (response.getStatusLine().getStatusCode() == 200) {
	            	  HttpEntity entity=response.getEntity(); 
	            	  String strResult = EntityUtils.toString(entity);
	            	  Log.i("删除结果",strResult);
	            	  JSONObject jsonObject = new JSONObject(strResult);
	          	      error = Integer.parseInt(jsonObject.optString("error"));
	          	      // Posted for every parsed reply; `handler` branches on `error`.
	          	      handler.sendEmptyMessage(DELETESUCCESS);
			  	 } else {
			  	 	response.getEntity().consumeContent();
			  	 	handler.sendEmptyMessage(FAIL);
			  	 }
			 }catch(Exception e){
				 handler.sendEmptyMessage(FAIL);
				 e.printStackTrace();
			 }
		}
	};
    //自定义一个Handler类
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {		
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {							 
                    case FAIL:
                          Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                          if (pro.isShowing()) {
        						pro.cancel();
                          }
                          break;
                    case SUCCESS:
                    	// Receives the rows built by the load runnable in `msg.obj`, together with
                    	// `otherList`.
                    	Tools.addPage(otherList, msg);
                    	// A fresh adapter is set after each load; it reads `otherList` directly.
                    	otherListView.setAdapter(new OtherSimpleAdapter());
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
                    case PARAMERROR:
                    	if (pro.isShowing()) {
    						pro.cancel();
                    	}
                    	break;
                    case DELETESUCCESS:
                    	// Code 1 empties the list at once and starts a reload to refetch the
                    	// remaining entries. Codes 2 and 3 show toasts, and other codes do
                    	// nothing.
                    	switch (error) {
    					case 1:
    						otherList.clear();
    						((BaseAdapter) otherListView.getAdapter()).notifyDataSetChanged();
                        	// Reload without a dialog; its SUCCESS branch refills `otherList` and
                        	// sets a new adapter.
                        	new Thread(runnable).start();
    						break;
    					case 2:
    						Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
    						break;
    					case 3:
    						Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT).show();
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
		};
	};
}
