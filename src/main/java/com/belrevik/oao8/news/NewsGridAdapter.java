/*
 * Adapts the category list for the grid. It inflates a newsclassitem view only when no recycled
 * view is given, and caches that view's children in a holder kept as the view tag. Only the
 * category name is written into each cell, and item ids are the positions.
 */
package com.belrevik.oao8.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

import java.util.List;

public class NewsGridAdapter extends BaseAdapter{
	List<NewsClassInfo> list;
	Context context;
	 
	public NewsGridAdapter(List<NewsClassInfo> list,Context context){
		// Kept by reference, so changes to the caller's list show after the grid refreshes.
		this.list=list;
		this.context=context;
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
		try{
			NewsViewHolder holder =null;
			if(convertView==null)
			{
				holder=new NewsViewHolder();
				convertView=View.inflate(context, R.layout.newsclassitem, null);
				holder.linearLayout=(LinearLayout)convertView.findViewById(R.id.newsitemlayout);
				holder.textView=(TextView)convertView.findViewById(R.id.gridtitle);
				convertView.setTag(holder);
			}else{
				holder=(NewsViewHolder)convertView.getTag();
			}
			holder.textView.setText(list.get(position).getName());
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// If inflating or binding throws, the error is printed and convertView is returned as it
		// stands.
		return convertView;
	}
	class NewsViewHolder{
		LinearLayout linearLayout;
		TextView textView;
	}
}
