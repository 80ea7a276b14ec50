/*
 * Adapts a list of JobInfo records into rows for an Android list, inflating the serplist layout
 * and caching its four TextViews in a holder stored as the row's tag. Each row shows the job name,
 * a location built from three DBManager lookups, a head-count line and the last-update time.
 */
package com.belrevik.oao8.cominfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobInfo;

import java.sql.Date;
import java.util.List;

public class CompanyJobAdapter extends BaseAdapter{
	List<JobInfo> list;
	Context context;
	DBManager manager;
	public CompanyJobAdapter(List<JobInfo>list,Context context,DBManager manager){
		this.list=list;
		this.context=context;
		this.manager=manager;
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
		CompayHolder ch = null;
		try {

			// Only a fresh row inflates the layout and looks up its views; a recycled row reuses
			// the holder kept in its tag.
			if (convertView == null) {
				ch = new CompayHolder();
				convertView = View.inflate(context, R.layout.serplist, null);
				ch.jobName = (TextView) convertView.findViewById(R.id.jobname);
				ch.comaddress = (TextView) convertView.findViewById(R.id.comname);
				ch.number = (TextView) convertView.findViewById(R.id.issuetime);
				ch.issueTime = (TextView) convertView.findViewById(R.id.comaddress);
				convertView.setTag(ch);
			} else
				ch = (CompayHolder) convertView.getTag();
			ch.jobName.setText(list.get(position).getName());
			// The province, city and third-level city ids are each looked up in the "city" table,
			// and the three results are joined with no separator.
			ch.comaddress.setText(manager.query(list.get(position).getProvinceId(), "city") + manager.query(list.get(position).getCityId(), "city") + manager.query(list.get(position).getThree_cityId(), "city"));
			ch.number.setText("人数:" + list.get(position).getNumber());
			// lastUpdate is in seconds
			Date date = new Date(Long.parseLong(list.get(position).getLastUpdate()) * 1000);
			ch.issueTime.setText(date.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class CompayHolder{
		TextView jobName;
		TextView comaddress;
		TextView number;
		TextView issueTime;
	}
}
