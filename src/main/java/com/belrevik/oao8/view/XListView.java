/*
 * A ListView with a clickable header and footer TextView. A header click asks the listener to
 * refresh and a footer click asks it to load more, each only while that action is enabled and a
 * listener is set. The footer shows a loading label until stopLoadMore restores it. The enable
 * setters hide a row and block its action together.
 */
package com.belrevik.oao8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带表头与“加载更多”表尾的列表：表头占第 0 行，点表尾交给监听器加载下一页
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private boolean pullRefresh = true;
	private boolean pullLoad = true;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		header.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pullRefresh && listener != null) {
					listener.onRefresh();
				}
			}
		});
		// Added as not selectable, so the wrapping adapter reports the row disabled and list item
		// clicks skip it, while its own click listener still handles taps.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 20, 0, 20);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pullLoad && listener != null) {
					// The label changes before the listener runs; the caller must call
					// stopLoadMore to restore it, even after a failed load.
					footer.setText("正在加载…");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	/**
	 * getCount() is the item count ListView last recorded, so it differs from the adapter's count
	 * exactly when rows changed without a notify. The notify updates that count before
	 * super.layoutChildren runs, which would otherwise throw on the mismatch.
	 */
	@Override
	protected void layoutChildren() {
		// the loaders add each page from their own threads and notify the adapter afterwards: a
		// layout in between takes the rows as they are now instead of failing
		if (getAdapter() instanceof HeaderViewListAdapter && getAdapter().getCount() != getCount()
				&& ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() instanceof BaseAdapter) {
			((BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
		super.layoutChildren();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// GONE removes the header's height, but the header still takes adapter position 0.
		header.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		header.setText("下拉刷新");
	}

	public void stopLoadMore() {
		footer.setText("查看更多");
	}

	/**
	 * Overwrites the header label; the next stopRefresh replaces it with the pull label again.
	 */
	public void setRefreshTime(String time) {
		header.setText("最后更新：" + time);
	}
}
