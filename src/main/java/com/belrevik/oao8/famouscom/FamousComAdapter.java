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

/**
 * Shares the activity's list without copying it, so added items appear after notifyDataSetChanged.
 */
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
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so ids change when the list changes.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		try {
			ViewHolder vh;
			if (arg1 == null) {
				vh = new ViewHolder();
				// The serplist row layout is reused here, so its view ids do not describe the
				// fields they display.
				arg1 = View.inflate(context, R.layout.serplist, null);
				vh.comName = (TextView) arg1.findViewById(R.id.jobname);
				vh.hy = (TextView) arg1.findViewById(R.id.issuetime);
				vh.shengShi = (TextView) arg1.findViewById(R.id.comname);
				vh.pr = (TextView) arg1.findViewById(R.id.comaddress);
				arg1.setTag(vh);
			} else {
				vh = (ViewHolder) arg1.getTag();
			}
			vh.comName.setText(list.get(arg0).getName());
			// Each row runs four lookups on the calling thread. An unknown code shows as empty
			// text.
			vh.hy.setText(manager.query(list.get(arg0).getHy(), "industry"));
			// Province and city names are joined with no separator.
			vh.shengShi.setText(manager.query(list.get(arg0).getProvinceid(), "city")+manager.query(list.get(arg0).getCityid(), "city"));
			vh.pr.setText(manager.query(list.get(arg0).getPr(), "comscale"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arg1;
	}
	
	class ViewHolder {
		TextView comName, hy, shengShi, pr;
	}

}
