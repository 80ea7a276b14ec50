/*
 * Feeds a ListView with one row per BeBrowseAttribute, showing the company name, the title and the
 * view date. getCount, getItem and getView all read the list passed to the constructor. That list
 * is held by reference, not copied, so the rows always reflect the caller's own list.
 */
package com.belrevik.oao8.center;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

import java.util.List;

/**
 * 简历被浏览列表的适配器
 */
public class BeBrowseAdapter extends BaseAdapter {

	/**
	 * The caller's list itself; entries added to it or removed from it show up on the next
	 * getCount and getView.
	 */
	List<BeBrowseAttribute> list;
	Context context;

	public BeBrowseAdapter(List<BeBrowseAttribute> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id does not stay with its item once the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BeBrowseHolder holder = null;
		try {
			// A null convertView means there is no recycled row. The layout is inflated once and
			// its three TextViews are kept in a holder stored as the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new BeBrowseHolder();
				convertView = View.inflate(context, R.layout.bebrowseitem, null);
				holder.comName = (TextView) convertView.findViewById(R.id.comname);// 浏览的公司
				holder.jbTitle = (TextView) convertView.findViewById(R.id.jb_title);// 标题
				holder.lookDate = (TextView) convertView.findViewById(R.id.lookdate);// 浏览日期
				convertView.setTag(holder);
			} else {
				holder = (BeBrowseHolder) convertView.getTag();
			}
			// Every call overwrites all three texts, so a recycled row never keeps the previous
			// item's values. An exception here is only printed, and the row is returned as far as
			// it was filled.
			holder.comName.setText(list.get(position).getCom_name());
			holder.jbTitle.setText(list.get(position).getJb_title());
			holder.lookDate.setText(list.get(position).getLookdate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class BeBrowseHolder {
		TextView comName;
		TextView jbTitle;
		TextView lookDate;
	}
}
