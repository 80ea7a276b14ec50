/*
 * Shows the jobs of the company whose id is in CompanyActivity.compId, fetched page by page from
 * NetworkUrl.REQUESTJOBS. Each request runs on its own thread built by getRunnable and reports
 * back through handler. The handler passes each message to Tools.addPage to update jobList,
 * rebuilds the adapter and, on success, reattaches it. start and isRefresh are changed on the main
 * thread and read by the worker when it builds its URL. Pull-up loading advances start by one and
 * fetches the next page after a two-second delay.
 */
package com.belrevik.oao8.cominfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobContent;
import com.belrevik.oao8.searchjob.JobInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.HttpUtil;
import com.belrevik.oao8.util.NetworkUrl;
import com.belrevik.oao8.util.Tools;
import com.belrevik.oao8.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the jobs of company CompanyActivity.compId, ten per page, loading more pages when the
 * list is pulled up.
 */
public class CompanyJob extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private Button backButton;
	private XListView jobListView;
	private CompanyJobAdapter mAdapter;
	private DBManager manager;
	/**
	 * Page number sent to the server; geneItems increments it before each fetch, so the first
	 * request asks for page 1.
	 */
	private int start = 0;
	/**
	 * Starts true so the first page is not scrolled; onLoadMore sets it false and onRefresh sets
	 * it back to true.
	 */
	private boolean isRefresh = true;
	/**
	 * Sent as pageSize in the URL. After a second page, jobList holds 20 items and
	 * setSelection(20 - 10) lands on row 10.
	 */
	private int pageSize = 10;
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	private CustomProgressDialog pro;
	private static CompanyJob instance = null;
	MyApplication app;
	/**
	 * Used only for the two-second delayed posts in onRefresh and onLoadMore.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.serp);
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			mHandler = new Handler();

			pro.show();
			findView();
			setClick();
			// Runs last, after the list and its listener exist, and starts the first page fetch.
			geneItems();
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

	private void findView() {

		backButton = (Button) findViewById(R.id.back);
		jobListView = (XListView) findViewById(R.id.joblist);
		jobListView.setPullLoadEnable(true);
		// Pull-up loading is on and pull-down refresh is off.
		jobListView.setPullRefreshEnable(false);
		jobListView.setXListViewListener(CompanyJob.this);

	}

	private void setClick() {

		backButton.setOnClickListener(instance);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Runs for every message, NOLIST and FAIL included, before the switch; a new
				// adapter wraps jobList each time but is attached only on SUCCESS.
				Tools.addPage(jobList, msg);
				mAdapter = new CompanyJobAdapter(jobList, instance, manager);

				switch (msg.what) {
				case SUCCESS:

					try {
						jobListView.setAdapter(mAdapter);
						if (!isRefresh) {
							jobListView.setSelection(jobList.size()
									- pageSize);
						}
						jobListView.setOnItemClickListener(instance);

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOLIST:
					Toast.makeText(instance, "没有职位列表", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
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
	 * A compile-time constant, so it can serve as a case label in handler even though it is
	 * declared after it.
	 */
	static final protected int NOLIST = 2;

	// 获取runnable
	private Runnable getRunnable(int type, int page,
			final boolean refresh) {
		return new Runnable() {
			public void run() {
				String jsonUrl = NetworkUrl.REQUESTJOBS;
				// The page value is the field start as read when the thread runs; the second load
				// sends page=2&pageSize=10.
				String url = jsonUrl + "&m=job&c=show&comclass="
						+ CompanyActivity.compId + "&page=" + start
						+ "&pageSize=" + pageSize;
				Log.d("debugTest", "company 详细页   url = " + url);
				HttpUtil httpUtil = new HttpUtil(url);
				try {
					String jsonStr = httpUtil.pullData();
					org.json.JSONObject jsonObject = new org.json.JSONObject(
							jsonStr);
					List<JobInfo> pageJobs = null;
					// getString throws when "list" is absent, which sends FAIL.
					String listStr = jsonObject.getString("list");
					Log.d("debugTest","company  返回 list = " + listStr);
					// A "list" of null is treated as no jobs.
					if (listStr == null || listStr.isEmpty()
							|| listStr.equals("null")) {
						handler.sendEmptyMessage(NOLIST);
					} else {
						pageJobs = Tools.jsonToList(jsonStr,
								"com.belrevik.oao8.searchjob.JobInfo", "list");

						// When jsonToList returns null, no message is sent for this request.
						if (pageJobs != null) {
							// The handler adds the page on the main thread; a refresh (arg1 1)
							// replaces the current rows, otherwise the page is appended.
							handler.obtainMessage(SUCCESS, refresh ? 1 : 0, 0, pageJobs)
									.sendToTarget();
						}

					}

				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}

		};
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(instance, JobContent.class);
			// Row positions run one above jobList indexes, so position 1 opens jobList.get(0); an
			// out-of-range position is caught and only logged.
			intent.putExtra("id", jobList.get(position - 1).getId());
			startActivity(intent);
		} catch (Exception e) {
			System.err.println("数组下标越界");
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Description: 放进item项
	 * <p>
	 * 
	 */
	private void geneItems() {
		int ii = 0;
		// The body runs once: it starts one thread, with start incremented before the Runnable is
		// built.
		while (ii != 1) {
			try {
				new Thread(getRunnable(0, ++start, false)).start();
				ii++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		}
	}

	/**
	 * <p>
	 * Description:加载状态的恢复
	 * <p>
	 * 
	 */
	private void onLoad() {
		try {
			// Stops both indicators, whichever one triggered the load, and stamps the refresh
			// time.
			jobListView.stopRefresh();
			jobListView.stopLoadMore();
			jobListView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 界面下拉刷新数据任务处理
	@Override
	public void onRefresh() {
		try {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					isRefresh = true;
					// The request reads the current start for its page number.
					new Thread(getRunnable(1, 0, isRefresh)).start();
					// notifyDataSetChanged and onLoad run right after the thread starts, before
					// its reply arrives; mAdapter is the one built by the last handler message.
					mAdapter.notifyDataSetChanged();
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

	// 界面上拉加载数据任务处理
	@Override
	public void onLoadMore() {

		try {
			// Posts to the main thread after 2000 ms, so isRefresh and start change there.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					System.err.println("start加载" + start);
					isRefresh = false;
					// Moves start to the next page and fetches it; isRefresh=false makes the handler
					// scroll to the new rows.
					geneItems();

					mAdapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
