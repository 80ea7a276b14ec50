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
			NewsViewHolder nvh =null;
			if(convertView==null)
			{
				nvh=new NewsViewHolder();
				convertView=View.inflate(context, R.layout.newsclassitem, null);
				nvh.linearLayout=(LinearLayout)convertView.findViewById(R.id.newsitemlayout);
				nvh.textView=(TextView)convertView.findViewById(R.id.gridtitle);
				convertView.setTag(nvh);
			}else{
				nvh=(NewsViewHolder)convertView.getTag();
			}
			nvh.textView.setText(list.get(position).getName());
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}
	class NewsViewHolder{
		LinearLayout linearLayout;
		TextView textView;
	}
}
