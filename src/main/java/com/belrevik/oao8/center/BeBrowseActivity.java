/*
 * Screen listing who has viewed the user's resume, loaded page by page from the look_resume
 * endpoint and shown in an XListView with pull-to-load-more. Background runnables post form
 * requests carrying the login fields from the loginstate preferences, parse the JSON reply into
 * BeBrowseAttribute rows, and send them to myHandler. On the main thread, myHandler passes each
 * message with bList to Tools.addPage and rebuilds the adapter. The start field tracks the last
 * page requested, and onRefresh and onLoadMore act after a 2 s delay. Tapping a row offers two
 * choices: delete the entry through look_resume_del, which refreshes the list when the server
 * returns error 1, or open the viewing company's page.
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
import com.belrevik.oao8.cominfo.CompanyActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;
import com.belrevik.oao8.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BeBrowseActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Static reference to the live activity, used as context, listener and dialog owner.
	 */
	private static BeBrowseActivity instance;
	private BeBrowseAdapter mAdapter;
	MyApplication app;
	/**
	 * Rows currently shown; the handler feeds every reply through Tools.addPage into this list and
	 * builds a new adapter over it.
	 */
	List<BeBrowseAttribute> bList = new ArrayList<BeBrowseAttribute>();
	/**
	 * Last page number requested by geneItems, which increments it before use, so the first load
	 * asks for page 1; onRefresh resets it to 1.
	 */
	private int start = 0;
	/**
	 * True during a refresh; the handler scrolls to the newly loaded page only when this is false.
	 */
	private boolean refreshing = true;
	private static final String TAG = "BeBrowseActivity";
	/**
	 * Message codes for myHandler; FAIL covers both non-200 replies and any exception thrown while
	 * loading or deleting.
	 */
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;
	protected static final int FAIL = 0;
	protected static final int PRO_FAIL = 3;
	protected static final int DELETE_SUCCESS = 5;
	private Button back;
	private TextView title_text;
	private XListView xListView;
	/**
	 * Captured when a row is tapped and read later by deleteRunnable on its own thread.
	 */
	private String delId;
	/**
	 * The error value from the delete reply, written by deleteRunnable before it posts
	 * DELETE_SUCCESS.
	 */
	private int error;
	/**
	 * Rows per page, sent as n; the handler also uses it to position the list after a load-more.
	 */
	int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serp);
		app=(MyApplication)getApplication();
		instance = BeBrowseActivity.this;
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("简历被浏览列表");
		findView();
		setClick();
		// Requests the first page as soon as the screen is built.
		geneItems();
	}
	private void findView() {
		back = (Button) findViewById(R.id.back);
		xListView = (XListView) findViewById(R.id.joblist);
		// Only loading more is enabled here; onRefresh is still reached after a successful delete.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(instance);
	}
	

	private void setClick() {
		back.setOnClickListener(instance);
		xListView.setOnItemClickListener(instance);
	}
	/*
	 * 线程体，加载指定页的简历被浏览列表（刷新时先清空已有列表）
	 */
	private Runnable getRunnable(final int op,final int page,final boolean refreshing) {
		Runnable browseRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					String uri = app.URI;
					// The c query parameter selects the list action, and the remaining fields are
					// posted form-encoded.
					String urlMeg = uri + "?c=look_resume";
					HttpPost request = new HttpPost(urlMeg);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String num = String.valueOf(pageSize);
					params.add(new BasicNameValuePair("n", num));
					String pageNum = String.valueOf(page);
					params.add(new BasicNameValuePair("p", pageNum));
					SharedPreferences share = getSharedPreferences("loginstate",
							Context.MODE_PRIVATE);
					String safekey = "YOUR_KEY";
					// The same string is passed as both arguments to DES2.encode, and the result
					// is sent as safekey.
					String safeDesKey = DES2.encode(safekey, safekey);
					params.add(new BasicNameValuePair("safekey", safeDesKey));
					String desname = share.getString("desname", "");
					params.add(new BasicNameValuePair("desname", desname));
					String username = share.getString("username", "");
					params.add(new BasicNameValuePair("username", username));
					String desword = share.getString("desword", "");
					params.add(new BasicNameValuePair("desword", desword));
					// Defaults to "0" when no uid is saved, unlike MyApplication.getUid, which
					// defaults to an empty string.
					String uid = share.getString("uid", "0");
					params.add(new BasicNameValuePair("uid", uid));
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = httpclient.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						String bJson = EntityUtils.toString(entity);
						Log.i(TAG, "简历被浏览列表：" + bJson);
						JSONObject jsonobj = new JSONObject(bJson);
						int error = jsonobj.optInt("error");
						Log.i(TAG, "error:" + error);
						// Only error 1 is handled as a list reply; any other value posts no
						// message, so the screen keeps its current rows.
						if (error == 1) {
							BeBrowseAttribute beBrowse = new BeBrowseAttribute();
							//直接用对象取数据
							JSONObject infoArrObj = jsonobj.getJSONObject("list");
							// "list" is an object keyed per entry, turned into an array of its
							// values in names() order; for an empty object names() is null and
							// toJSONArray returns null, which takes the NO_LIST branch.
							JSONArray infoArra = infoArrObj.toJSONArray(infoArrObj.names());
							Log.i(TAG, "infoArr:" + infoArra);
							boolean flags = op == 1;
							List<BeBrowseAttribute> rows = new ArrayList<BeBrowseAttribute>();
							if (infoArra != null) {
								for (int i = 0; i < infoArra.length(); i++) {
									JSONObject infoObj = (JSONObject) infoArra.opt(i);
									JSONObject jinfo = infoObj.getJSONObject("info");
									String jb_title = jinfo.optString("jb_title");
									// optString gives the text "null" for a JSON null, so each
									// field maps that to an empty string.
									if(jb_title.equals("null")){
										jb_title="";
									}
									Log.i(TAG, "jb_title:" + jb_title);
									beBrowse.setJb_title(jb_title);
									String lookdate = jinfo.optString("lookdate");
									if(lookdate.equals("null")){
										lookdate = "";
									}
									// Keeps only the text before the first space, so a value of
									// the form "day time" becomes "day"; an empty value stays
									// empty.
									String date[]=lookdate.split(" ");
									lookdate=date[0];
									Log.i(TAG, "lookdate:" + lookdate);
									beBrowse.setLookdate(lookdate);
									String deltype = jinfo.optString("deltype");
									if(deltype.equals("null")){
										deltype = "";
									}
									Log.i(TAG, "deltype:" + deltype);
									beBrowse.setDeltype(deltype);
									String els_num = jinfo.optString("els_num");
									if(els_num.equals("null")){
										els_num = "";
									}
									Log.i(TAG, "els_num:" + els_num);
									beBrowse.setEls_num(els_num);
									String id = jinfo.optString("id");
									if(id.equals("null")){
										id = "";
									}
									Log.i(TAG, "id:" + id);
									beBrowse.setId(id);
									String com_name = jinfo.optString("com_name");
									if(com_name.equals("null")){
										com_name = "";
									}
									Log.i(TAG, "com_name:" + com_name);
									beBrowse.setCom_name(com_name);
									String com_id = jinfo.optString("com_id");
									if(com_id.equals("null")){
										com_id = "";
									}
									Log.i(TAG, "com_id:" + com_id);
									beBrowse.setCom_id(com_id);
									rows.add(beBrowse);
									Log.i(TAG, "bList:" + rows.size());
									// A fresh object after each add keeps the rows from sharing
									// one instance.
									beBrowse = new BeBrowseAttribute();
								}
								// arg1 is 1 only for a refresh (op 1 with refreshing true); obj
								// carries the parsed rows.
								myHandler.obtainMessage(SUCCESS, refreshing && flags ? 1 : 0, 0, rows).sendToTarget();
							} else {
								myHandler.obtainMessage(NO_LIST, refreshing && flags ? 1 : 0, 0, rows).sendToTarget();
							}
						}
					} else {
						// Releases the response body before reporting the failure.
						response.getEntity().consumeContent();
						myHandler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(FAIL);
				}
			}
		};
		return browseRunnable;
	}

	/**
	 * The loop body runs exactly once: it increments start and fetches that page as a non-refresh
	 * (op 0, refreshing false).
	 */
	private void geneItems() {
			int i = 0;
			while (i!= 1) {
				try {
					new Thread(getRunnable(0, ++start, false)).start();
					i++;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
	}
	

	/**
	 * Stops both loading indicators; callers run it right after starting a request thread, not
	 * when the reply arrives.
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
			// Runs 2000 ms later on the main thread through the handler.
			myHandler.postDelayed(new Runnable() {
				public void run() {
					refreshing=true;
					start = 1;
					// Sends op 1 with refreshing true, so the reply's arg1 is 1; it requests page
					// 0 while start becomes 1, so the next load-more asks for page 2.
					new Thread(getRunnable(1, 0, refreshing)).start();
					// Hiding and then showing the list makes it redraw.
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
		try {
			myHandler.postDelayed(new Runnable() {
				public void run() {
					System.err.println("start加载" + start);
					// Cleared so that the handler scrolls to the page this load-more brings in.
					refreshing=false;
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


	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, including FAIL and DELETE_SUCCESS, goes through Tools.addPage and
			// gets a new adapter, but only SUCCESS attaches that adapter to the list.
			Tools.addPage(bList, msg);
			mAdapter = new BeBrowseAdapter(bList, instance);
			switch (msg.what) {
			case SUCCESS:
				xListView.setAdapter(mAdapter);
				if (!refreshing) {
					// With 20 rows and pageSize 10 this selects position 10; with fewer rows than
					// pageSize the position is negative.
					xListView.setSelection(bList.size() - pageSize);
				}
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				break;
			case NO_LIST:
				Toast.makeText(instance, "没有列表", Toast.LENGTH_SHORT).show();
				break;
			case PRO_FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_SUCCESS:
				// error 1 reloads through onRefresh, which fetches after its 2 s delay; 2 and 3
				// show a failure toast, and any other value shows nothing.
				switch(error){
				case 1:
					onRefresh();
					Toast.makeText(instance, "删除成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(instance, "删除失败", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The tapped position is one higher than the bList index, so position 1 maps to index 0.
		delId = bList.get(position-1).getId();
		final String strings[] = {"删除此项","进入查看"};
		new AlertDialog.Builder(instance).setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent =null;
				switch (which) {
				case 0:
					new AlertDialog.Builder(instance).setTitle(strings[which])
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The delete runs on a new thread and sends the delId stored when the
							// row was tapped.
							new Thread(deleteRunnable).start();
						}
					}).show();
					break;
				case 1:
					 intent = new Intent(instance,CompanyActivity.class);
					// The company id is passed to CompanyActivity under the "uid" extra.
					intent.putExtra("uid", bList.get(position-1).getCom_id());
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
	 Runnable deleteRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Uses the client shared from MyApplication, whereas list loads create a new
				// DefaultHttpClient for each request.
				HttpClient client = app.getHttpClient();
				String url = app.URI;
				url += "?c=look_resume_del";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ids", delId));
				SharedPreferences share = getSharedPreferences("loginstate",Context.MODE_PRIVATE);
				String safekey = "YOUR_KEY";
				String safeDesKey = DES2.encode(safekey, safekey);
				params.add(new BasicNameValuePair("safekey", safeDesKey));
				String desname = share.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = share.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = share.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				String uid = share.getString("uid", "0");
				params.add(new BasicNameValuePair("uid", uid));
				Log.i(TAG, "ids:"+delId+",uid:"+uid);
				request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					Log.i(TAG, "删除信息："+result);
					JSONObject jb = new JSONObject(result);
					error = jb.optInt("error");
					// DELETE_SUCCESS is posted for any 200 reply that parses as JSON; the handler
					// decides what happened from error.
					myHandler.sendEmptyMessage(DELETE_SUCCESS);
				} else {
					response.getEntity().consumeContent();
					myHandler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAIL);
			}
		}
	};
}
