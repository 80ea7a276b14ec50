/*
 * Feeds a ListView with one row per viewed job: the job name, the company name and the view time.
 * getView reuses rows through a holder kept in the view tag, and it turns the stored datetime, a
 * count of seconds, into a date string.
 */
package com.belrevik.oao8.center;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

/**
 * 浏览过的职位列表的适配器
 */
public class BrowseAdapter extends BaseAdapter {

	List<BrowseAttribute> list;
	Context context;

	public BrowseAdapter(List<BrowseAttribute> list, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrowseHolder holder = null;
		try {
			// The layout is inflated and the three TextViews are looked up only for a new row; a
			// recycled row brings its holder in the tag.
			if (convertView == null) {
				holder = new BrowseHolder();
				convertView = View.inflate(context, R.layout.browseitem, null);
				holder.jobName = (TextView) convertView.findViewById(R.id.jobname);// 职位名称
				holder.comName = (TextView) convertView.findViewById(R.id.comname);// 公司名称
				holder.dateTime = (TextView) convertView.findViewById(R.id.datetime);// 浏览时间
				convertView.setTag(holder);
			} else {
				holder = (BrowseHolder) convertView.getTag();
			}
			holder.jobName.setText(list.get(position).getJobname());
			holder.comName.setText(list.get(position).getCom_name());
			// For example, datetime "90" becomes 90 * 1000 = 90000 ms. java.sql.Date.toString then
			// prints only the day as yyyy-mm-dd in the local time zone, with no time of day.
			Date date = new Date(Long.parseLong(list.get(position).getDatetime()) * 1000l);// 秒转为毫秒
			holder.dateTime.setText(date.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class BrowseHolder {
		TextView jobName;
		TextView comName;
		TextView dateTime;
	}
}
