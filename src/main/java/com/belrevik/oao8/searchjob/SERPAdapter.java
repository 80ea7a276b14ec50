/*
 * Adapts a job list to rows of the serplist layout, showing each job's name, company, last-update
 * date and city name. Row views are reused through a SERPHolder kept in the row's tag. The city
 * name comes from a DBManager lookup of the job's city id.
 */
package com.belrevik.oao8.searchjob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

public class SERPAdapter extends BaseAdapter {
	List<JobInfo> list;
	Context context;
	DBManager manager;

	public SERPAdapter(List<JobInfo> jobList, Context context, DBManager manager) {
		// Keeps the caller's list object itself, so jobs that SERP adds to it show after
		// notifyDataSetChanged.
		this.list = jobList;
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
			SERPHolder serpHolder;
			if (convertView == null) {
				serpHolder = new SERPHolder();
				convertView = View.inflate(context, R.layout.serplist, null);
				serpHolder.jobName = (TextView) convertView
						.findViewById(R.id.jobname);
				serpHolder.comName = (TextView) convertView
						.findViewById(R.id.comname);
				serpHolder.issueTime = (TextView) convertView
						.findViewById(R.id.issuetime);
				serpHolder.comAdd = (TextView) convertView
						.findViewById(R.id.comaddress);
				convertView.setTag(serpHolder);
			} else {
				serpHolder = (SERPHolder) convertView.getTag();
			}

			serpHolder.jobName.setText(list.get(position).getName());
			serpHolder.comName.setText(list.get(position).getComName());
			// lastUpdate is read as seconds since the epoch. Multiplying by 1000 gives the
			// milliseconds that Date expects, and java.sql.Date prints the result as
			// year-month-day.
			Date date = new Date(Long.valueOf(list.get(position)
					.getLastUpdate()) * 1000);
			serpHolder.issueTime.setText(date.toString());
			serpHolder.comAdd.setText(manager.query(list.get(position)
					.getCityId(), "city"));
		} catch (NumberFormatException e) {
			// A non-numeric lastUpdate skips the date and city lines, so those two fields keep
			// whatever a recycled row last showed.
			e.printStackTrace();
		}

		return convertView;
	}

	class SERPHolder {
		TextView jobName;
		TextView comName;
		TextView issueTime;
		TextView comAdd;
	}

}
