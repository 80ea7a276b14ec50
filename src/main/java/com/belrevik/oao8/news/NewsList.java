/*
 * Pages through the news of one category in an XListView, with the category id and title taken
 * from the intent extras "nid" and "name". geneItems advances the page counter start and runs a
 * thread from getRunnable. That thread posts nid, start and pageSize, turns the JSON array reply
 * into rows, and messages the main-thread handler. The handler passes listList and each message to
 * Tools.addPage, rebuilds the adapter, and reacts to SUCCESS, NONEWS or FAIL. Load-more calls
 * geneItems again after a delay, and onRestart resets the list and counter and reloads from page
 * 1.
 */
package com.belrevik.oao8.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsList extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener {
	private static NewsList instance;
	private XListView listView;
	private Button backButton;
	List<NewsListInfo> listList = new ArrayList<NewsListInfo>();
	private CustomProgressDialog pro;
	private NewsListAdapter mAdapter;
	private Handler mHandler;
	MyApplication app;
	// 记录请求的页数
	private int start = 0;
	/**
	 * Sent as the limit of each request. The handler also uses it to scroll back by one page after
	 * a load-more.
	 */
	int pageSize = 10;
	private Button sortButton;
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NONEWS = 2;
	private TextView titleTextView;
	Intent intent;

	private DisplayImageOptions options;
	/**
	 * Set true by onRefresh and false by onLoadMore. The handler reads this field, not the
	 * message's arg1, to decide whether to scroll.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		app = (MyApplication) getApplication();
		instance = this;
		try {
			mHandler = new Handler();
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5))
					.build();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("内容加载中，请稍后");
			pro.show();
			findView();
			geneItems();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// The list is emptied and start reset, so that geneItems asks for page 1 again. The
			// old adapter is notified so that the emptied list is drawn until the reply arrives.
			listList.clear();
			start = 0;
			geneItems();
			listView.setPullLoadEnable(true);
			listView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这个方法用来初始化控件
	 */
	private void findView() {
		try {
			intent = getIntent();
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			titleTextView = (TextView) findViewById(R.id.title_text);
			titleTextView.setText(intent.getStringExtra("name"));
			sortButton = (Button) findViewById(R.id.sort);
			// The sort button, which opens the category grid, is shown only when the title is
			// "全部新闻"; every other category hides it.
			if (!intent.getStringExtra("name").equals("全部新闻"))
				sortButton.setVisibility(View.GONE);
			sortButton.setOnClickListener(instance);
			listView = (XListView) findViewById(R.id.newslist);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这个方法用来创建线程调用网络获取数据
	 */
	private Runnable getRunnable(final int mode, final int startRow,
			final boolean isRefresh) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient httpClient = app.getHttpClient();
					// nid is read from the intent on each run, with 0 as its default. startRow is
					// sent unchanged as start, beside a limit of pageSize. For example, the third
					// load-more after the first page sends start 4 and limit 10.
					String url = app.URI + "?c=newsclass";
					HttpPost httpPost = new HttpPost(url);
					Intent intent = getIntent();
					int nid = intent.getIntExtra("nid", 0);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("nid", nid + ""));
					params.add(new BasicNameValuePair("start", startRow+ ""));
					params.add(new BasicNameValuePair("limit", pageSize + ""));
					httpPost.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						String result = EntityUtils.toString(httpEntity);
						JSONArray array = new JSONArray(result);
						// An empty array is reported as NONEWS, so the handler can tell an empty
						// category from the end of paging.
						if(array.length()==0)
						{
							handler.sendEmptyMessage(NONEWS);
						}else{
							List<NewsListInfo> rows = new ArrayList<NewsListInfo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								NewsListInfo info = new NewsListInfo(jo
										.optInt("id"), jo.optString("title"), jo
										.optString("keyword"), jo
										.optString("s_thumb"), jo
										.optString("addtime"));
								rows.add(info);
							}
							// The rows travel as the message object, and arg1 carries 1 for a
							// refresh and 0 for a page load.
							handler.obtainMessage(SUCCESS, isRefresh ? 1 : 0, 0, rows).sendToTarget();
						}
					} else {
						httpResponse.getEntity().consumeContent();
						handler.sendEmptyMessage(FAIL);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			};
		};
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Called for every message kind before the switch, and a fresh adapter is built
				// over listList each time.
				Tools.addPage(listList, msg);
				mAdapter = new NewsListAdapter(options,app,listList,instance);
				switch (msg.what) {
				case SUCCESS:
					listView.setAdapter(mAdapter);
					if(!isRefresh)
					listView.setSelection(listList.size() - pageSize);
					listView.setOnItemClickListener(instance);
					if (pro.isShowing())
						pro.cancel();
					break;
				case NONEWS:
					// start is below 2 only when the first page came back empty, so the screen
					// closes with a toast. On later pages an empty reply just turns off loading
					// more.
					if(start<2){
						finish();
						Toast.makeText(instance, "没有"+getIntent().getStringExtra("name")+"列表", Toast.LENGTH_LONG).show();
					}else{
						listView.setPullLoadEnable(false);
					}
					
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
					if (pro.isShowing())
						pro.cancel();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * listView点击监听，第一行被列表头部占用，所以下标减一
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.err.println(position);
		try {
			Intent intent = new Intent(instance, NewsContent.class);
			// Tapping position 3 opens listList index 2. A tap on the header gives index -1, which
			// throws and is only printed.
			intent.putExtra("id", listList.get(position - 1).getId());
			startActivity(intent);
		} catch (Exception e) {
			System.err.println("数组下标越界");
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
			case R.id.sort:
				startActivity(new Intent(instance, JobInfomation.class));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void geneItems() {
		int i = 0;
		// The loop body runs once: i goes from 0 to 1 after one thread starts, and a failure to
		// start leaves the loop by break.
		while (i != 1) {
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
	 * 刷新停止调用这个方法
	 */
	private void onLoad() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新时初始化
	 */
	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = true;
					// Requests start 0 without clearing listList or resetting start. onLoad is
					// then called at once, without waiting for the reply.
					new Thread(getRunnable(1, 0, isRefresh)).start();
					listView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					if (listList != null) {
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
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.err.println("start::" + start);
					isRefresh = false;
					// geneItems moves start on by one before the request, so each load-more asks
					// for the next page.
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
