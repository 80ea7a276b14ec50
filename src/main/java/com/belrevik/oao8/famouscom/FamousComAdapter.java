/*
 * Turns each CompanyContentInfo in the list it is given into a serplist row. Each row shows the
 * company name and, through DBManager.query, the names stored for its industry, province with
 * city, and scale codes. It keeps a reference to that list, so rows added to it appear after
 * notifyDataSetChanged.
 */
package com.belrevik.oao8.famouscom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.cominfo.CompanyContentInfo;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;

import java.util.List;

public class FamousComAdapter extends BaseAdapter {
	List<CompanyContentInfo> list;
	Context context;
	DBManager manager;

	
	public FamousComAdapter(List<CompanyContentInfo> list,Context context,DBManager manager){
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
			ViewHolder vh;
			// A row view is inflated only when no recycled one is offered. Its TextViews are
			// looked up once and kept in the view's tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.serplist, null);
				vh.comName = (TextView) convertView.findViewById(R.id.jobname);
				vh.hy = (TextView) convertView.findViewById(R.id.issuetime);
				vh.shengShi = (TextView) convertView.findViewById(R.id.comname);
				vh.pr = (TextView) convertView.findViewById(R.id.comaddress);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.comName.setText(list.get(position).getName());
			// Each query is a database read on the main thread for every bound row. A code with no
			// match shows as empty text.
			vh.hy.setText(manager.query(list.get(position).getHy(), "industry"));
			// Both names come from the city table and are joined with no separator: province "A"
			// and city "B" show as "AB".
			vh.shengShi.setText(manager.query(list.get(position).getProvinceid(), "city")+manager.query(list.get(position).getCityid(), "city"));
			vh.pr.setText(manager.query(list.get(position).getPr(), "comscale"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView comName, hy, shengShi, pr;
	}

}
