/*
 * Supplies grid cells for the resume actions from two parallel arrays, one of drawable ids and one
 * of labels. The count comes from imgs, so title must be at least as long.
 */
package com.belrevik.oao8.resume;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

public class ResumeGridviewAdapter extends BaseAdapter{
	private Context context;
	private int[] imgs;
	private String[] title;

	public ResumeGridviewAdapter(Context context, int[] imgs, String[] title) {
		this.context = context;
		this.imgs = imgs;
		this.title = title;
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both item and id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a cell only when there is no recycled view and stores its views in a holder tag;
	 * the gray text color is set once, at creation.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResumeViewHolder holder;
		try {
			if (convertView == null) {
				holder = new ResumeViewHolder();
				convertView = View.inflate(context, R.layout.griditem1, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.sorticon);
				holder.textView = (TextView) convertView
						.findViewById(R.id.sortname);
				holder.textView.setTextColor(Color.rgb(140, 140, 140));
				convertView.setTag(holder);
			} else {
				holder = (ResumeViewHolder) convertView.getTag();
			}
			holder.imageView.setImageResource(imgs[position]);
			holder.textView.setText(title[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return convertView;
	}

	/**
	 * Caches a cell's icon and label so recycled views skip findViewById.
	 */
	class ResumeViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
