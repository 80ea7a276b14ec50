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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TinyResumeHolder trh;
		try {
			if (convertView==null) {
				trh = new TinyResumeHolder();
				convertView = View.inflate(context, R.layout.tinyresumeitem, null);
				trh.name = (TextView) convertView.findViewById(R.id.itemname);
				trh.job = (TextView) convertView.findViewById(R.id.itemjob);
				trh.exp = (TextView) convertView.findViewById(R.id.itemexp);
				trh.time = (TextView) convertView.findViewById(R.id.itemtime);
				convertView.setTag(trh);
			}else{
				trh=(TinyResumeHolder) convertView.getTag();
			}
			trh.name.setText(list.get(position).getName());
			trh.job.setText(list.get(position).getJob());
			trh.exp.setText(manager.query(list.get(position).getExp(), "user"));
			// time is in seconds since the epoch
			Date date=new Date(Long.valueOf(list.get(position).getTime())*1000);
			trh.time.setText(date.toString());
			
			
			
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
