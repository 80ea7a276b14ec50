/*
 * Shows a paged list of short résumés from the server and opens a detail, publish or keyword
 * screen on tap. Each page is fetched on a worker thread built by getRunnable, which parses the
 * JSON array into TinyResumListItem objects and posts SUCCESS, FAIL or NOLIST to handler. On the
 * main thread, handler merges the page into tinyList, rebuilds the adapter and closes the progress
 * dialog. The fields start (last page requested) and refresh (whether to restore the scroll
 * position) are shared between the load callbacks and handler, and the worker reads tinyList's
 * size.
 */
package com.belrevik.oao8.tinyresume;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.AppUtil;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.Tools;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.PhpYunUtil;
import com.belrevik.oao8.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TinyResume extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {

	MyApplication app;

	private CustomProgressDialog pro;

	/**
	 * Message codes from the loader: SUCCESS carries the parsed page in obj and the refresh flag
	 * in arg1. FAIL covers no response, a JSON error or an empty reply with nothing shown. NOLIST
	 * is an empty reply after rows are already shown.
	 */
	protected static final int SUCCESS = 1;

	protected static final int FAIL = 2;

	protected static final int NOLIST = 3;

	private EditText keyWord;

	private XListView listView;

	protected static final String TAG = "TinyResume";

	private static TinyResume instance;

	private DBManager manager;

	private Handler mHandler;
	
	private ResumeListAdapter mAdapter;
	
	private TextView titleTextView;
	
	private Button back;
	
	private Button fabu;


	/**
	 * Backs every ResumeListAdapter built in handler; onRestart clears it and resets start to 0,
	 * so the screen reloads from page 1.
	 */
	List<TinyResumListItem> tinyList = new ArrayList<TinyResumListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tinyresume);
			app = (MyApplication) getApplication();
			instance = this;
			mHandler = new Handler();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			// Views are looked up before the first request starts, because handler dereferences
			// listView when the reply arrives.
			findView();
			geneItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "resumeTinyResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			tinyList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			tinyList.clear();
			start = 0;
			Log.i(TAG, "restartTinyResume");
			geneItems();
			// A NOLIST reply may have switched load-more off; a fresh load turns it back on.
			listView.setPullLoadEnable(true);
			listView.setVisibility(android.view.View.GONE);
			mAdapter.notifyDataSetChanged();
			listView.setVisibility(android.view.View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	private void findView() {
		try {
			back = (Button) findViewById(R.id.back);
			back.setOnClickListener(instance);
			keyWord = (EditText) this.findViewById(R.id.keywords);
			keyWord.setOnClickListener(instance);
			fabu = (Button) this.findViewById(R.id.fabu);
			fabu.setText("发布微简历");
			titleTextView = (TextView) findViewById(R.id.tv_title);
			titleTextView.setText("微简历列表");


			listView = (XListView) this.findViewById(R.id.tinyresumelist);

			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(instance);

			fabu.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Both modes end with a fresh item list, because each Runnable starts with list null. The
	 * request sends an empty key and the given page number.
	 */
	private Runnable getRunnable(final int mode, final int page,final boolean refresh) {
		Runnable runnable = new Runnable() {
			List<TinyResumListItem> list = null;

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("m", "resume");
				params.put("c", "tinyResume");
				params.put("key", "");
				params.put("page", page + "");
				String url = app.getPath(params);
				System.out.println("url= " + url);
				String result = AppUtil.getStringFormServer(url, app);
				if (result != null) {
					System.out.println("result= " + result);
					// 开始解析Result
					String jsonText = PhpYunUtil.unescapeUnicode(result);
					try {
						if (mode == 0) {
							initJSON(jsonText);
						} else {
							list = new ArrayList<TinyResumListItem>();
							initJSON(jsonText);
						}

						// An empty page is reported as FAIL if nothing is displayed yet, otherwise
						// as NOLIST; e.g. page 3 returning [] while tinyList holds 20 rows gives
						// NOLIST.
						if (list != null && list.size() != 0) {
							handler.sendMessage(handler.obtainMessage(SUCCESS, refresh ? 1 : 0, 0, list));
						} else {
							if (tinyList.size() == 0) {
								handler.sendEmptyMessage(FAIL);
							} else {
								handler.sendEmptyMessage(NOLIST);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAIL);
					}
				} else {
					handler.sendEmptyMessage(FAIL);
				}
			}

			// Each element needs an "id", or getString throws and the load ends in FAIL; name,
			// job, exp and time become empty strings when absent.
			private void initJSON(String jsonText) throws JSONException {
				if (list == null) {
					list = new ArrayList<TinyResumListItem>();
				}
				JSONArray array = new JSONArray(jsonText);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					TinyResumListItem item = new TinyResumListItem();
					item.setId(object.getString("id"));
					item.setName(object.optString("name"));
					item.setJob(object.optString("job"));
					item.setExp(object.optString("exp"));
					item.setTime(object.optString("time"));
					list.add(item);
				}
			}
		};
		return runnable;
	}

	/**
	 * geneItems pre-increments this, so the first load asks for page 1 and each onLoadMore asks
	 * for the next page.
	 */
	private int start = 0;
	int pageSize = 10;
	private boolean refresh = true;
	
	/**
	 * The loop body runs once, so each call starts one worker thread for the page after start.
	 */
	private void geneItems() {
		for (int i = 0; i != 1; ++i) {
			try {
				new Thread(getRunnable(0,++start,false)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onLoad(){
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		try {
			Intent intent = new Intent(instance, TinyResumContent.class);
			// Positions are shifted by one, so row 1 opens tinyList index 0; position 0 gives
			// index -1, which throws and is only logged.
			intent.putExtra("id", tinyList.get(position-1).getId());
			startActivity(intent);
		} catch (Exception e) {
			try {
				System.err.println("数组下标越界");
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and can touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The loader's page is added here, on the main thread, before the list hears of it.
				Tools.addPage(tinyList, msg);
				mAdapter = new ResumeListAdapter(tinyList,
						instance, manager);
				switch (msg.what) {
				case SUCCESS:
					// A new adapter is set on every SUCCESS, which resets the scroll; after a
					// load-more the selection moves it back, e.g. 20 rows minus pageSize 10
					// selects position 10.
					listView.setAdapter(mAdapter);
					if(!refresh){
						listView.setSelection(tinyList.size()-pageSize);
					}
					listView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOLIST:
					// A start below 2 means only page 1 was requested, so an empty reply closes
					// the screen with a toast; later empty pages just disable load-more.
					if(start < 2){
						finish();
						Toast.makeText(instance,"没有求兼职信息", Toast.LENGTH_LONG).show();
					}else {
						listView.setPullLoadEnable(false);
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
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
			case R.id.fabu:
				Intent intent = new Intent(instance, IssueTinyResume.class);
				startActivity(intent);
				
				break;
			case R.id.keywords:
				Intent intentKeyWord = new Intent(instance, KeyWord.class);
				startActivity(intentKeyWord);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	@Override
	public void onRefresh() {
		try {
			// After 2 seconds on the main thread, requests page 0 in mode 1 without changing
			// start. It then refreshes the adapter and stops the indicators while the request is
			// still in flight.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	refresh = true;
                	new Thread(getRunnable(1,0,refresh)).start();
                	listView.setVisibility(android.view.View.GONE);
                	mAdapter.notifyDataSetChanged();
    				listView.setVisibility(android.view.View.VISIBLE);
                	if(tinyList != null){
                		System.err.println("start::" + start);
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
			// After 2 seconds, clears refresh so that handler scrolls to the new rows, then
			// requests the next page. The adapter refresh and onLoad run at once, before the
			// reply.
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	System.err.println("start::" + start);
                	refresh = false;
                	geneItems();
                	listView.setVisibility(android.view.View.GONE);
                	mAdapter.notifyDataSetChanged();
    				listView.setVisibility(android.view.View.VISIBLE);
                	onLoad();
                }
            }, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
