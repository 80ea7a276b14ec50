/*
 * Shows TinyResumListItem rows in the tinyresumeitem layout. It holds the caller's list by
 * reference, so changes to that list appear after notifyDataSetChanged. getView reuses recycled
 * rows through a TinyResumeHolder kept in the view's tag, and fills the experience line from
 * DBManager.query, called with the item's exp value and "user".
 */
package com.belrevik.oao8.tinyresume;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

public class ResumeListAdapter extends BaseAdapter{
	List<TinyResumListItem> list;
	Context context;
	DBManager manager;


	public ResumeListAdapter(List<TinyResumListItem> list, Context context,DBManager manager) {
		super();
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
		// Row ids are just positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TinyResumeHolder holder;
		try {
			if (convertView==null) {
				holder = new TinyResumeHolder();
				convertView = View.inflate(context, R.layout.tinyresumeitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.itemname);
				holder.job = (TextView) convertView.findViewById(R.id.itemjob);
				holder.exp = (TextView) convertView.findViewById(R.id.itemexp);
				holder.time = (TextView) convertView.findViewById(R.id.itemtime);
				convertView.setTag(holder);
			}else{
				holder=(TinyResumeHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			holder.job.setText(list.get(position).getJob());
			holder.exp.setText(manager.query(list.get(position).getExp(), "user"));
			// time is in seconds since the epoch
			Date date=new Date(Long.valueOf(list.get(position).getTime())*1000);
			holder.time.setText(date.toString());
			
			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class TinyResumeHolder{
		TextView name;
		TextView job;
		TextView exp;
		TextView time;
	}

}
