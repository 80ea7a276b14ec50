/*
 * Lists job search results a page at a time, ten jobs per page, in an XListView. Each page is
 * fetched on a new thread by the Runnable from getRunnable, which builds the query from the page
 * number and ten filter extras of the starting intent. The Runnable then posts the parsed jobs to
 * handler on the main thread. handler merges the page into jobList, rebuilds the SERPAdapter, and
 * then shows the list, closes the screen or turns off load-more. start holds the last page
 * requested: geneItems advances it, onRestart resets it, and onLoadMore asks for the next page
 * after a two-second delay.
 */
package com.belrevik.oao8.searchjob;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.HttpUtil;
import com.belrevik.oao8.util.NetworkUrl;
import com.belrevik.oao8.util.Tools;
import com.belrevik.oao8.view.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SERP extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, XListView.IXListViewListener {
	private static SERP instance;
	MyApplication app;
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	private DBManager manager;
	private SERPAdapter mAdapter;
	private XListView jobListView;
	/**
	 * Last page number requested. 0 means none yet, so the first fetch asks for page 1.
	 */
	private int start = 0;
	/**
	 * Read by handler: when false, the list scrolls to the first row of the page just added.
	 */
	private boolean refresh = true;

	private CustomProgressDialog pro;

	int pageSize = 10;
	protected static final int SUCCESS = 0x01;
	protected static final int FAIL = 0x02;
	protected static final int NOLIST = 0X03;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.serp);
			instance = this;
			app = (MyApplication) getApplication();

			// The fetch starts before the dialog and list view are set up. Its result is handled
			// on this main thread, which cannot run the message until onCreate has returned and
			// both exist.
			geneItems();

			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();

			manager = new DBManager(instance);
			mHandler = new Handler();
			findView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// SERPAdapter's rows use this manager to look up city names.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Coming back to this screen reloads from page 1. The list is emptied, start is reset
			// so geneItems asks for page 1, and load-more is re-enabled in case an earlier empty
			// page had turned it off.
			jobList.clear();
			start = 0;
			geneItems();
			jobListView.setPullLoadEnable(true);
			jobListView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			jobListView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void findView() {
		try {
			Button backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);

			jobListView = (XListView) findViewById(R.id.joblist);
			jobListView.setPullLoadEnable(true);
			jobListView.setPullRefreshEnable(false);
			jobListView.setXListViewListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created during construction on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Tools.addPage(jobList, msg);
				mAdapter = new SERPAdapter(jobList, instance, manager);
				switch (msg.what) {

				case SUCCESS:
					jobListView.setAdapter(mAdapter);
					if (!refresh) {
						// Example: after page 2 is added, jobList holds 20 jobs, and selection 20
						// - 10 = 10 is the first job of the new page.
						jobListView.setSelection(jobList.size() - pageSize);
					}
					jobListView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel(); // 显示layout
					}
					break;
				case FAIL:
					finish();
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel(); // 显示layout
					}
					break;
				case NOLIST:
					System.err.println("haha:" + start);
					// start is 1 after the first fetch, so an empty first page closes the screen
					// with a toast. An empty later page only stops further loading.
					if (start < 2) {
						finish();
						Toast.makeText(instance, "没有该类型的工作列表",
								Toast.LENGTH_LONG).show();
					} else {
						jobListView.setPullLoadEnable(false);
					}
					if (pro.isShowing()) {
						pro.cancel(); // 显示layout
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

	// 加载职位列表并通知handler
	private Runnable getRunnable(final int kind, final int page,
			final boolean refresh) {
		return new Runnable() {

			@Override
			public void run() {
				try {
					// Example: page 2 adds &page=2&pageSize=10 before the filters.
					String url = NetworkUrl.REQUESTJOBS + "&m=job&c=show&page=" + page + "&pageSize=" + pageSize;
					for (String key : new String[] { "hy", "job1", "job1_son", "job_post", "provinceid",
							"cityid", "three_cityid", "salary", "comscale", "keyword" }) {
						// All ten extras must be present. URLEncoder.encode throws on a null
						// value, which is caught below and reported as FAIL, and that closes the
						// screen.
						url += "&" + key + "=" + URLEncoder.encode(getIntent().getStringExtra(key), "UTF-8");
					}
					List<JobInfo> jobs = Tools.jsonToList(new HttpUtil(url).pullData(),
							"com.belrevik.oao8.searchjob.JobInfo", "list");
					// The handler adds the page, after emptying the list on a refresh; an empty page
					// reports NOLIST.
					handler.obtainMessage(jobs.isEmpty() ? NOLIST : SUCCESS, refresh ? 1 : 0, 0,
							jobs).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(instance, JobContent.class);
			// The jobList index is the list position minus one, so position 1 opens the first job.
			// An index out of range lands in the catch and opens nothing.
			intent.putExtra("id", jobList.get(position - 1).getId());
			startActivity(intent);
		} catch (Exception e) {
			System.err.println("数组下标越界");
			e.printStackTrace();
		}

	}

	/**
	 * The loop runs exactly once. Because of ++start, each call requests the page after the last
	 * one: start 2 requests page 3 and leaves start at 3.
	 */
	private void geneItems() {
		int i = 0;
		while (i != 1) {
			try {
				new Thread(getRunnable(0, ++start, false)).start();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			i++;
		}

	}

	private void onLoad() {
		try {
			jobListView.stopRefresh();
			jobListView.stopLoadMore();
			jobListView.setRefreshTime("刚刚");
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
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs 2000 ms after the pull, on the main thread, and requests page 0 with
					// refresh set. start is not changed.
					refresh = true;
					new Thread(getRunnable(1, 0, refresh)).start();
					jobListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					jobListView.setVisibility(View.VISIBLE);
					if (jobList != null) {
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
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					System.err.println("start加载" + start);
					// refresh is cleared before geneItems so that handler scrolls to the new page
					// when it arrives.
					refresh = false;
					geneItems();
					jobListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					jobListView.setVisibility(View.VISIBLE);
					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
