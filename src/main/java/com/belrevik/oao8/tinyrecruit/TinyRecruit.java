/*
 * Shows a paged list of recruitment posts loaded over HTTP, and opens detail, publish and keyword
 * screens from it. Each page load runs getRunnable on a new thread, which fetches the page URL,
 * parses the JSON with Gson and posts a SUCCESS, FAIL or NOLIST message to handler. On the main
 * thread, handler merges the items into tinyList, rebuilds the adapter and closes the progress
 * dialog. The start field holds the last requested page and is shared by geneItems, the loader
 * threads and the lifecycle callbacks. Stopping the screen clears the list, and restarting it
 * reloads from page 1.
 */
package com.belrevik.oao8.tinyrecruit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.user.UserMain;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.HttpUtil;
import com.belrevik.oao8.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class TinyRecruit extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {
	MyApplication app;
	
	private Button backButton;
	private Button fabu;
	private EditText keyword;
	private TextView titleTextView;
	private CustomProgressDialog pro;
	private DBManager manager;
	private XListView listView;
	/**
	 * Changed by handler on the main thread and cleared in onStop and onRestart; each adapter
	 * wraps this same list.
	 */
	List<TinyRecruitListItem> tinyList = new ArrayList<TinyRecruitListItem>();
	private RecruitListAdapter mAdapter;
	private Handler mHandler;
	/**
	 * geneItems pre-increments this, so the first load asks for page 1.
	 */
	private int start = 0;
	int pageSize = 10;
	/**
	 * True for the first load and for refresh, false after a load-more; handler only scrolls when
	 * it is false.
	 */
	private boolean isRefresh = true;
	/**
	 * Set in onCreate and used as the Context and the listener throughout.
	 */
	private static TinyRecruit instance;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NOLIST = 3;
	protected static final String TAG = "TinyResume";
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    try {
		    	// The loader's page is added here, on the main thread, before the list hears of it.
		    	if (msg.obj != null) {
		    		@SuppressWarnings("unchecked")
		    		List<TinyRecruitListItem> items = (List<TinyRecruitListItem>) msg.obj;
		    		for (int i = 0; i < items.size(); i++) {
		    			// In mode 1 each item goes to index 0, so the page lands reversed: list
		    			// [x] with items [a,b] becomes [b,a,x].
		    			if (msg.arg1 == 0) {
		    				tinyList.add(items.get(i));
		    			} else {
		    				tinyList.add(0, items.get(i));
		    			}
		    		}
		    	}
		    	// A new adapter is built for every message, but it is only attached on SUCCESS.
		    	mAdapter = new RecruitListAdapter(tinyList, instance, manager);

				switch (msg.what) {
				case SUCCESS:
					// Setting the adapter jumps back to the top, which is why a load-more then
					// sets the selection.
					listView.setAdapter(mAdapter);
					if(!isRefresh){
						// After a load-more, selects the first row of the newly added page,
						// assuming a page of pageSize (10) rows: 30 rows gives selection 20.
						listView.setSelection(tinyList.size()-pageSize);
					}
					listView.setOnItemClickListener(instance);
					 if(pro.isShowing())
						   pro.cancel();
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
					 if(pro.isShowing())
						   pro.cancel();
					break;
				case NOLIST:
					// NOLIST is sent only when Gson cannot parse a non-empty body. With start at 1
					// (the first page) the screen closes; at page 3 only the load-more pull is
					// turned off.
					if(start<2){
						finish();
						Toast.makeText(instance, "没有招聘信息", Toast.LENGTH_LONG).show();
						
					}
					else{
						listView.setPullLoadEnable(false);
					}
					 if(pro.isShowing())
						   pro.cancel();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tinyresume);
			app = (MyApplication)getApplication();
			instance = this;
			manager = new DBManager(instance);
			mHandler = new Handler();
			// The load starts before findView, but its message is handled only after onCreate
			// returns, so listView is set by then.
			geneItems();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			findView(); 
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
		Log.i(TAG, "onstopTinyResume");
		 try {
				// Leaves the adapter empty while the screen is hidden; onRestart fills it again.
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
			// Paired with the clear in onStop, so returning to this screen reloads from page 1.
			start = 0; 
			Log.i(TAG, "restartTinyResume");
			geneItems();
			// Turns load-more back on in case an earlier NOLIST turned it off.
			listView.setPullLoadEnable(true);
			listView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			keyword = (EditText) findViewById(R.id.keywords);
			keyword.setOnClickListener(instance);
			fabu = (Button) findViewById(R.id.fabu);
			fabu.setText("发布微招聘");
			titleTextView = (TextView) findViewById(R.id.tv_title);
			titleTextView.setText("微招聘列表");
			listView = (XListView) findViewById(R.id.tinyresumelist);
			// Only the load-more pull is enabled here; XListView reports pulls to onRefresh and
			// onLoadMore on this activity.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(instance);
			fabu.setOnClickListener(instance);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	// mode 0 appends the loaded page to the list, mode 1 puts it in front
	private Runnable getRunnable(final int mode, final int page,
			final boolean refresh) {
		Runnable runnable = new Runnable() {

			@SuppressWarnings("unused")
			public void run() {
				String result = "";
				TinyRecruitListParams pm = new TinyRecruitListParams(instance);
				String url = pm.getUrl(page);
				try {
					result = HttpUtil.getRequest(url);
					System.err.println(result);
					Gson gson = new Gson();

					List<TinyRecruitListItem> items = new ArrayList<TinyRecruitListItem>();
					// A body equal to "name" starts UserMain.reLogin on its own thread instead of
					// parsing.
					if (result.equals("name")) {

						new Thread(new Runnable() {
							public void run() {
								try {
									// Gives this plain thread a Looper so code it calls can create
									// Handlers or Toasts.
									Looper.prepare();
									UserMain.reLogin(instance);
									
									// Lowers the page counter so the next load-more asks for this
									// same page again.
									start--;
									
									Message msg = new Message();
									// Sent without items, so handler only redraws the current
									// list.
									msg.what = SUCCESS;
									handler.sendMessage(msg); 
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}).start();
					} else {
						

						// An empty body sends no message, so the list and any open dialog stay as
						// they are.
						if (!result.equals("")) {
							try {
								items = gson.fromJson(result,
										new TypeToken<List<TinyRecruitListItem>>() {
										}.getType());
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.obj = items;
								msg.arg1 = mode;
								handler.sendMessage(msg);
							} catch (Exception e) {
								Message msg = new Message();
								msg.what = NOLIST;
								handler.sendMessage(msg);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			}
		};
		return runnable;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 try {
			Intent intent = new Intent(instance, TinyRecruitContent.class);
			System.err.println(position);
			// Row positions are one ahead of tinyList, so position 1 maps to index 0; a bad index
			// falls into the catch and opens nothing.
			intent.putExtra("id", tinyList.get(position - 1).getId());
			intent.putExtra("time", tinyList.get(position - 1).getCtime());
			startActivity(intent);
		} catch (Exception e1) {
			try {
				System.err.println("数组下标越界");
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.fabu:
				Intent intent = new Intent(instance, IssueTinyRecruit.class);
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
			// Closes the DBManager opened in onCreate and shared with the adapters.
			manager.close();
				} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void geneItems() {
		
		int k = 0;
		// The loop body runs once: k is 0 on the first pass and 1 on the second, so each call
		// starts one thread for page ++start, for example page 2 when start was 1.
		while (true) {
			try {
				if (k == 1)
					break;
				new Thread(getRunnable(0, ++start, false)).start();
				k++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	private void onLoad() {
		 try {
				// Stops both the header and footer spinners whichever pull started them.
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		 try {
				// Runs on the main thread after 2000 ms and fetches page 0 in mode 1, so its rows
				// go in front.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isRefresh = true;
						new Thread(getRunnable(1, 0, isRefresh)).start();
						listView.setVisibility(View.GONE);
						// The fetch is still running at this point; its rows appear when handler
						// sets a new adapter.
						mAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						if(tinyList!=null){
							System.err.println("start::"+start);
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
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.err.println("start::"+start);
						
						// Marks this as a load-more so handler scrolls to the new page.
						isRefresh = false;
						geneItems();
						listView.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						onLoad();
					}

				}, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
