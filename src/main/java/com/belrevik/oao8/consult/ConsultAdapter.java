/*
 * Binds consultation records to rows showing the job name, the asker's name and message, the
 * posting date and a reply line. Record text is HTML-escaped before being wrapped in colored font
 * tags for Html.fromHtml.
 */
package com.belrevik.oao8.consult;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

public class ConsultAdapter extends BaseAdapter{

	/**
	 * The caller's list itself, not a copy; getCount and getView read it live.
	 */
	List<ConsultAttribute>list;
	Context context;
	public ConsultAdapter(List<ConsultAttribute> list,Context context){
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
		ViewHolder holder=null;
		try {
			// Views are inflated and looked up only for a new row; recycled rows reuse the holder
			// in their tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(context, R.layout.sundry_list_item, null);
				holder.job_name=(TextView)convertView.findViewById(R.id.job_name);
				holder.nameAndContent=(TextView)convertView.findViewById(R.id.username_content);
				holder.time=(TextView)convertView.findViewById(R.id.datetime);
				holder.replay=(TextView)convertView.findViewById(R.id.replay);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.job_name.setText(list.get(position).getJob_name());
			// Escaping first makes characters such as < in user text show literally instead of
			// being read as markup.
			String html="<font color='#a55717'>"+encode(list.get(position).getUsername())+":"+"</font>"+encode(list.get(position).getContent());
			holder.nameAndContent.setText(Html.fromHtml(html));
			// datetime is seconds since the epoch; e.g. "86400" becomes 86,400,000 ms, which
			// java.sql.Date prints as yyyy-mm-dd. A non-numeric value throws
			// NumberFormatException, which is caught below and leaves the later views unchanged.
			Date date=new Date(Long.parseLong(list.get(position).getDatetime()) * 1000);  //这里的*1000是转化为毫秒
			holder.time.setText(date.toString());
			if(!(list.get(position).getReply().equals(""))&&list.get(position).getReply()!=null){
				// The reply line is made visible only when the record's reply text is non-empty.
				holder.replay.setVisibility(View.VISIBLE);
			}
			String replayHtml="<font color='#79944a'>"+"回复"+"："+"</font>"+encode(list.get(position).getReply());
			holder.replay.setText(Html.fromHtml(replayHtml));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * HTML-escapes text, passing null through as null.
	 */
	private static String encode(String text){
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	class ViewHolder{
		TextView job_name;
		TextView nameAndContent;
		TextView time;
		TextView replay;
		
	}

}
