/*
 * Adapts news rows for the XListView. It inflates newslistitem only when no recycled view is
 * given, and keeps the view's two text views in a holder stored as the view tag. Each row shows
 * the title and the keyword, while the thumbnail path is only printed to standard output. Item ids
 * are the list positions.
 */
package com.belrevik.oao8.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	DisplayImageOptions options;
	MyApplication app;
	List<NewsListInfo> list;
	Context context;

	public NewsListAdapter(DisplayImageOptions options, MyApplication app,
			List<NewsListInfo> list, Context context) {
		this.options = options;
		this.app = app;
		// The list is held by reference, so rows added to the caller's list appear once
		// notifyDataSetChanged is called.
		this.list = list;
		this.context = context;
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
			NewsViewHolder holder = null;
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = View.inflate(context, R.layout.newslistitem, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.listtitle);
				holder.newsContent = (TextView) convertView
						.findViewById(R.id.news_content);
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}
			System.out.println("dfsdfsdfsdfsdfsd"+list.get(position).getS_thumb());
			holder.textView.setText(list.get(position).getTitle());
			holder.newsContent.setText(list.get(position).getKeyword());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors while inflating or binding are printed, and convertView is returned as it is.
		return convertView;
	}

	class NewsViewHolder {
		TextView newsContent;
		TextView textView;
	}
}
