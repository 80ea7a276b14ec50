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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			TinyRecruitHolder trh = null;
			if (convertView == null) {
				trh = new TinyRecruitHolder();
				convertView = View.inflate(context, R.layout.tinyrecruititem,
						null);
				trh.jobName = (TextView) convertView.findViewById(R.id.jobname);
				trh.companyName = (TextView) convertView
						.findViewById(R.id.companyname);
				trh.address = (TextView) convertView.findViewById(R.id.address);
				trh.time = (TextView) convertView.findViewById(R.id.itemtime);
				convertView.setTag(trh);
			} else {
				trh = (TinyRecruitHolder) convertView.getTag();
			}

			trh.jobName.setText(list.get(position).getTitle());
			trh.companyName.setText(list.get(position).getCompanyName());
			trh.address.setText(list.get(position).getAddress());
			if (!list.get(position).getCtime().equals("")) {
				Date date = new Date(Long.valueOf(list.get(position).getCtime()) * 1000);
				trh.time.setText(date.toString());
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
