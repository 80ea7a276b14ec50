/*
 * Shows TinyRecruitListItem objects as rows of the tinyrecruititem layout, with title, company
 * name, address and posting time. The list is kept by reference, so changes the caller makes
 * appear after notifyDataSetChanged. Inflated rows are reused: each one carries a
 * TinyRecruitHolder in its tag, so the views are looked up only once per row.
 */
package com.belrevik.oao8.tinyrecruit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

public class RecruitListAdapter extends BaseAdapter {
	List<TinyRecruitListItem> list;
	Context context;
	DBManager manager;

	public RecruitListAdapter(List<TinyRecruitListItem> list, Context context,
			DBManager manager) {

		this.list = list;
		this.context = context;
		this.manager = manager;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			TinyRecruitHolder holder = null;
			// A new row is inflated only when there is no recycled view. Otherwise the cached
			// holder is taken from the tag.
			if (convertView == null) {
				holder = new TinyRecruitHolder();
				convertView = View.inflate(context, R.layout.tinyrecruititem,
						null);
				holder.jobName = (TextView) convertView.findViewById(R.id.jobname);
				holder.companyName = (TextView) convertView
						.findViewById(R.id.companyname);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.time = (TextView) convertView.findViewById(R.id.itemtime);
				convertView.setTag(holder);
			} else {
				holder = (TinyRecruitHolder) convertView.getTag();
			}

			holder.jobName.setText(list.get(position).getTitle());
			holder.companyName.setText(list.get(position).getCompanyName());
			holder.address.setText(list.get(position).getAddress());
			// ctime is read as seconds since the epoch. For example, 86400 becomes 86400000 ms,
			// one day after the epoch, and java.sql.Date prints it as yyyy-mm-dd in the local time
			// zone.
			if (!list.get(position).getCtime().equals("")) {
				Date date = new Date(Long.valueOf(list.get(position).getCtime()) * 1000);
				holder.time.setText(date.toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class TinyRecruitHolder {

		TextView jobName;
		TextView companyName;
		TextView address;
		TextView time;

	}
}
