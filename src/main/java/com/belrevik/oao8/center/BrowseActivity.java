/*
 * Shows the signed-in user's list of browsed jobs, fetched a page at a time, and lets the user
 * delete an entry or open it. Loading and deleting run on new threads as HTTP POSTs whose form
 * carries credentials read from the "loginstate" preferences. The threads report back through
 * myHandler with a message code. For loads, the code carries the parsed rows. For deletes, it is
 * read together with the shared error field. The handler merges pages into bList and rebuilds the
 * adapter, and the XListView refresh and load-more callbacks start new requests after a two-second
 * delay.
 */
package com.belrevik.oao8.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobContent;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;
import com.belrevik.oao8.view.XListView;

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

public class BrowseActivity extends BaseActivity implements XListView.IXListViewListener , View.OnClickListener , AdapterView.OnItemClickListener{
	private static final String TAG = "BrowseActivity";
	MyApplication app;
	private TextView title_text;
	/**
	 * Set in onCreate before findView, because listeners and dialogs are registered with this
	 * reference and would otherwise get null.
	 */
	private static BrowseActivity instance;
	private XListView xListView;
	private BrowseAdapter mAdapter;
	private Button back;
	/**
	 * Written by the worker threads from the server's "error" field and read later on the UI
	 * thread when handling DELETE_SUCCESS.
	 */
	private int error;
	private String delId;
	
	
	List<BrowseAttribute> bList = new ArrayList<BrowseAttribute>();
	
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NO_LIST = 2;
	
	protected static final int DELETE_SUCCESS = 5;
	protected static final int PRO_FAIL = 3;
	
	
	
	/**
	 * Expected rows per page. A reply with fewer rows turns off pull-to-load, and the value also
	 * sets the scroll position after an appended page.
	 */
	int pageSize = 10;
	/**
	 * Last page number requested. geneItems pre-increments it, so the first load asks for page 1,
	 * and onRefresh resets it to 1 so the next load-more asks for page 2.
	 */
	private int start = 0;
	private boolean refreshing = true;

	
	/**
	 * Runs on the thread that created the activity. Every message is passed to Tools.addPage with
	 * bList before the code is switched on, and a new adapter is built from the resulting list
	 * each time.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			Tools.addPage(bList, msg);
			mAdapter = new BrowseAdapter(bList, instance);
			
			switch (msg.what) {
			case SUCCESS:
				xListView.setAdapter(mAdapter);
				// After a load-more, selects the first row of the newly added page: with 20 rows
				// and pageSize 10 it selects index 10.
				if(!refreshing)
					xListView.setSelection(bList.size()-pageSize);
				break;
				
			case DELETE_SUCCESS:
				// Branches on the value the delete request left in error. A value of 1 reloads
				// through onRefresh, 2 and 3 show a failure toast, and any other value shows
				// nothing.
				switch (error) {
				case 1:
					onRefresh();
					Toast.makeText(BrowseActivity.instance, "删除成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(BrowseActivity.instance, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(BrowseActivity.instance, "删除失败", Toast.LENGTH_SHORT).show();
					break;

				}
				break;
				
			case PRO_FAIL:
				Toast.makeText(BrowseActivity.instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				break;

			case NO_LIST:
				Toast.makeText(BrowseActivity.instance, "没有列表", Toast.LENGTH_SHORT).show();
				break;
				
			case FAIL:
				Toast.makeText(BrowseActivity.instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			
		};
	};
	
	
	/**
	 * Builds the list request for one page. Op 1 marks a refresh, and that flag together with
	 * refreshing decides the SUCCESS message's arg1 (1 only for a refresh with op 1, otherwise 0).
	 * Missing preference values are sent as empty strings.
	 */
	private Runnable getRunnable(final int op,final int page,final boolean refreshing){
		Runnable browseRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpClient client = app.getHttpClient();

					String url = app.URI + "?c=look_job";
					HttpPost request = new HttpPost(url);
					List<NameValuePair> list=new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("op",""+op));
					list.add(new BasicNameValuePair("page",""+page));

					String safekey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
					//安全校验密钥
					list.add(new BasicNameValuePair("safekey",safekey));						
					

					SharedPreferences preferences = getSharedPreferences(
							"loginstate", Context.MODE_PRIVATE);
					String desname = preferences.getString("desname", "");
					list.add(new BasicNameValuePair("desname",desname));
				
					String username = preferences.getString("username", "");
					list.add(new BasicNameValuePair("username",username));
					
					
					String desword = preferences.getString("desword", "");
					list.add(new BasicNameValuePair("desword",desword));

					request.setEntity(new UrlEncodedFormEntity(list,HTTP.UTF_8));
					HttpResponse response = client.execute(request);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity entity = response.getEntity();
						String s = EntityUtils.toString(entity);
						Log.i(TAG, "浏览列表:"+s);
						JSONObject jsonObject = new JSONObject(s);
						
						error = jsonObject.optInt("error");
						int total=0;
						// An error value of 1 means success; anything else goes to FAIL, even when
						// the HTTP status was 200.
						if(error==1){
							List<BrowseAttribute> rows = new ArrayList<BrowseAttribute>();
							JSONArray jArray = jsonObject.optJSONArray("data");
							// A missing "data" array leaves total at 0, so an empty page is still
							// reported as SUCCESS.
							if(jArray!=null)
							total = jArray.length();
							System.out.println("total"+total);
							for (int j = 0; j < total ; j++) {
								JSONObject arrayObject = jArray.optJSONObject(j);
								BrowseAttribute bAttribute = new BrowseAttribute();
								bAttribute.setCom_id(arrayObject.optString("com_id"));
								bAttribute.setCom_name(arrayObject.optString("com_name"));
								bAttribute.setDatetime(arrayObject.optString("datetime"));
								bAttribute.setId(arrayObject.optString("id"));
								bAttribute.setJobid(arrayObject.optString("jobid"));
								bAttribute.setJobname(arrayObject.optString("jobname"));
								rows.add(bAttribute);
								
							}
							// A short page means nothing follows. The view change is posted to the
							// UI thread because this code runs on the worker thread.
							if(total<pageSize){
								runOnUiThread(new Runnable() { public void run() {
								xListView.setPullLoadEnable(false);
								Toast.makeText(instance, "没有更多信息了", Toast.LENGTH_SHORT).show();
								}});
							}
							
							// The parsed rows travel as the message object, so bList itself is
							// only changed on the handler's thread.
							myHandler.obtainMessage(SUCCESS, refreshing && op == 1 ? 1 : 0, 0, rows).sendToTarget();
							
						}else{
							myHandler.sendEmptyMessage(FAIL);
						}
					} else {
						// Reads and discards the body of a non-200 reply before PRO_FAIL is
						// reported.
						response.getEntity().consumeContent();
						myHandler.sendEmptyMessage(PRO_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(PRO_FAIL);
				}
				
			}
		};
		return browseRunnable;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serp);
		app = (MyApplication) getApplication();
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("浏览职位列表");
		instance=this;
		
		findView();
		
		setClick();
		
		// Must follow findView, since the reply handler uses xListView.
		geneItems();
		
	}
	
	private void findView() {
		back = (Button) findViewById(R.id.back);
		xListView = (XListView) findViewById(R.id.joblist);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(instance);
	}
	
	private void setClick() {
		back.setOnClickListener(instance);
		xListView.setOnItemClickListener(instance);
	}


	/**
	 * 生成item
	 */
	private void geneItems() {
		int i = 0;
		// The loop body runs once; the break only stops it if starting the thread throws.
		while (i != 1) {
			try {
				new Thread(getRunnable(0,++start,false)).start();
				i++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Ends both pull indicators and stamps the refresh label. The callers call it right after
	 * starting a request, not when the reply arrives.
	 */
	private void onLoad() {
		try {
			xListView.stopRefresh();
			xListView.stopLoadMore();
			xListView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	


	@Override
	public void onRefresh() {
		try {
			// The delayed task runs on the handler's thread two seconds later. It asks for page 0
			// with op 1 and sets start to 1 so paging resumes at page 2.
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshing = true;
					start = 1;
					new Thread(getRunnable(1, 0, refreshing)).start();
					// Hiding and reshowing the list forces it to lay out again.
					xListView.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					if (bList != null) {
						System.err.println("start刷新" + start);
						onLoad();
					}
					
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		try {
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.err.println("start加载" + start);

					// Clearing refreshing makes the handler scroll to the newly added page and
					// sends arg1 0 with the rows.
					refreshing = false;
					geneItems();
					xListView.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);

					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Positions are offset by one from bList: position 1 maps to index 0. The id is kept in a
		// field because deleteRunnable reads it later on another thread.
		delId = bList.get(position-1).getId();
		
        final String[] strings = {"删除此项","进入查看"};
		
        AlertDialog.Builder dialog = new AlertDialog.Builder(instance);
        dialog.setItems(strings,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					
			        //设置信息
					builder.setTitle(strings[which])
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The delete request starts only after the user
											// confirms in a second dialog.
											new Thread(deleteRunnable).start();
										}
							}).show();
					
					break;
					
				case 1:
					Intent intent = new Intent(instance, JobContent.class);
					// Opens the job detail screen using the entry's jobid, not its own id.
					intent.putExtra("id", bList.get(position-1).getJobid());//传参数查看信息
					startActivity(intent);
					break;
					
				default:
					break;
				}
				
			}

		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
		
	}

	
	/**
	 * Deletes the entry whose id was last stored in delId, sending it as "ids" along with the
	 * stored uid ("0" if absent).
	 */
	Runnable deleteRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();

				String url = app.URI + "?c=look_job_del";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				
				list.add(new BasicNameValuePair("ids",delId));
				
				SharedPreferences preferences = getSharedPreferences("loginstate", Context.MODE_PRIVATE);

				String safekey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				//安全校验密钥
				list.add(new BasicNameValuePair("safekey",safekey));						
				
				String desname = preferences.getString("desname", "");
				list.add(new BasicNameValuePair("desname",desname));
			
				String username = preferences.getString("username", "");
				list.add(new BasicNameValuePair("username",username));
				
				String desword = preferences.getString("desword", "");
				list.add(new BasicNameValuePair("desword",desword));
				
				String uid = preferences.getString("uid", "0");
				list.add(new BasicNameValuePair("uid",uid));

				Log.i(TAG,"ids:"+delId+",uid:"+uid);
				
				request.setEntity(new UrlEncodedFormEntity(list,HTTP.UTF_8));
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity entity = response.getEntity();
					String s = EntityUtils.toString(entity);
					Log.i(TAG, "删除信息："+s);
					JSONObject jsonObject = new JSONObject(s);
					
					// Any parsed reply is reported as DELETE_SUCCESS; the handler then decides
					// success or failure from error.
					error = jsonObject.optInt("error");
					
					myHandler.sendEmptyMessage(DELETE_SUCCESS);

					
				} else {
					response.getEntity().consumeContent();
					// Transport failures use FAIL, so the handler shows the network-error toast.
					myHandler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAIL);
			}
			
		}
	};

}
