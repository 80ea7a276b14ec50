/*
 * Shows a paged list of companies in an XListView, loading each page on a background thread.
 * geneItems advances the page counter start and starts a FamousComRunnable for that page. On the
 * main thread, handler adds each message's page to cciList with Tools.addPage and rebuilds the
 * adapter. Depending on msg.what, it then shows the list, stops paging, or closes the screen.
 * Pull-to-refresh is disabled, and pull-to-load-more calls geneItems after a two-second delay;
 * onRestart clears the list and starts again from page 1.
 */
package com.belrevik.oao8.famouscom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.cominfo.CompanyActivity;
import com.belrevik.oao8.cominfo.CompanyContentInfo;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.Tools;
import com.belrevik.oao8.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * "名校名企-名企" 列表展示类
 */
public class FamousCom extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private DBManager manager;
	private XListView comListView;
	/**
	 * Set in onCreate and used as the Context and listener everywhere, including inside handler.
	 */
	private static FamousCom instance;
	private CustomProgressDialog pro;
	private Button backButton;
    private Handler mHandler;

	List<CompanyContentInfo> cciList = new ArrayList<CompanyContentInfo>();
	private FamousComAdapter mAdapter;
	MyApplication app;

	/**
	 * These are the msg.what codes that handler acts on.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NO_COMLIST = 2;
	/**
	 * Holds the number of the last page requested. geneItems increments it before each load, so
	 * the first load asks for page 1.
	 */
	private int start = 0;
	int pageSize = 10;

	/**
	 * Set to false by a load-more, so that the SUCCESS case positions the list near the newly
	 * added rows.
	 */
	private boolean isRefresh = true;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				// The loader's page is added here, on the main thread; the adapter is rebuilt on
				// every message over the same cciList.
				Tools.addPage(cciList, msg);
				// The new adapter shares cciList, so later notifyDataSetChanged calls on mAdapter
				// see the same rows.
				mAdapter = new FamousComAdapter(cciList, instance, manager);

				switch (msg.what) {
				// 错误提示
				case FAIL: {
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					finish();
					break;

				}

				// list为空提示
				case NO_COMLIST: {

					// start is at least 1 once a page has been requested, so start < 2 means the
					// first page came back empty and the screen closes. On a later page, only
					// load-more is turned off.
					if (start < 2) {
						finish();
						Toast.makeText(instance, "没有名校列表", Toast.LENGTH_SHORT)
								.show();
					} else {
						comListView.setPullLoadEnable(false);
					}

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				}

				// 展示列表
				case SUCCESS: {
					
					comListView.setAdapter(mAdapter);
					// setAdapter shows the list from the top, so after a load-more a row near the
					// end is selected instead.
					if (!isRefresh) {
						
						// Scrolls back pageSize rows from the end. With 30 items and pageSize 10, index
						// 20 is selected.
						comListView.setSelection(cciList.size()-pageSize);
					}
					comListView.setOnItemClickListener(instance);
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}

				default:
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
		setContentView(R.layout.famouscom);

		// instance must be set before the DBManager, dialog and listeners below, which all take
		// it.
		instance = this;
		try {

			app = (MyApplication) getApplication();
			// Opened here and closed in onDestroy; the adapter borrows it for name lookups.
			manager = new DBManager(instance);
			mHandler = new Handler();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			// The dialog stays up until handler processes a SUCCESS, FAIL or NO_COMLIST message.
			pro.show();
			findView();
			setClick();
			geneItems();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onRestart() {
		super.onRestart();

		try {
			// Resets paging so that returning to the screen reloads from page 1. The list is
			// emptied before the load starts, so addPage does not append to old rows.
			cciList.clear();
			start = 0;
			geneItems();
			comListView.setPullLoadEnable(true);
			comListView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged(); // 清除以前的 item
			comListView.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			comListView = (XListView) findViewById(R.id.com_listview);
			comListView.setPullRefreshEnable(false);
			comListView.setPullLoadEnable(true);
			comListView.setXListViewListener(instance);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClick() {
		try {
			backButton.setOnClickListener(instance);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * geneItems passes state 0 with refresh false, and onRefresh passes state 1 with page 0 and
	 * refresh true.
	 */
	private Runnable getRunnable(int state, int page, boolean refresh) {// state: 0->select; 1->refresh
		return new FamousComRunnable(FamousCom.this, state, page, refresh);
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.back: {
				finish();
				break;
			}

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			Intent intent = new Intent();
			intent.setClass(instance, CompanyActivity.class);
			// List positions are offset by one from cciList, so position 1 maps to index 0.
			intent.putExtra("uid", cciList.get(position - 1).getUid());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 开辟线程 抓取下一页数据
	private void geneItems() {
		// The body runs exactly once, so each call requests one page: start becomes 1 on the first
		// call, then 2, 3 and so on.
		for (int i = 0; i !=  1; ++i) {
			try {
				// ++start runs on the main thread before the thread starts, so the runnable
				// receives the new page number.
				new Thread(getRunnable(0, ++start, false)).start();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			
		}

	}

	/**
	 * Ends the XListView's pull header and footer states after a refresh or load-more.
	 */
	private void onLoad() {
		try {
			comListView.stopRefresh();
			comListView.stopLoadMore();
			comListView.setRefreshTime("刚刚");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {

		try {
			// mHandler has no handleMessage; it only runs this runnable on the main thread after
			// 2000 ms.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefresh = true;
					// start is left unchanged here; the runnable gets page 0.
					new Thread(getRunnable(1, 0, isRefresh)).start();
					comListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged(); // 清除以前的 item
					comListView.setVisibility(View.VISIBLE);
					if (cciList != null) {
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
					// Cleared before geneItems so that the SUCCESS case for this page selects a
					// row near the new end of the list.
					isRefresh = false;
					geneItems();
					comListView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged(); // 清除以前的 item
					comListView.setVisibility(View.VISIBLE);
					// onLoad runs right after the thread starts, not when the page arrives.
					onLoad();
				}

			}, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
