/*
 * Binds a list of message records to rows of the serplist layout for a ListView, reusing row views
 * through a ViewHolder stored as each row's tag. Each row shows the sender name, a read or unread
 * status label, the creation date and a single-line preview of the content.
 */
package com.belrevik.oao8.liuyan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

public class LiuYanAdapter extends BaseAdapter {
	List<LiuYanAttribute> list;
	Context context;

	public LiuYanAdapter(List<LiuYanAttribute> list, Context context) {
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
	public View getView(int position, View v, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			// A row is inflated only when the ListView offers no recycled view. The holder is kept
			// as the tag so that later calls skip the findViewById lookups.
			if (v == null) {
				viewHolder = new ViewHolder();
				v = View.inflate(context, R.layout.serplist, null);
				viewHolder.name = (TextView) v.findViewById(R.id.jobname);
				viewHolder.time = (TextView) v.findViewById(R.id.issuetime);
				viewHolder.content = (TextView) v.findViewById(R.id.comname);
				viewHolder.status = (TextView) v.findViewById(R.id.comaddress);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.name.setText(list.get(position).getUsername());
			// Status "1" shows grey 已读 (read) and "0" shows orange 未读 (unread). Any other value
			// leaves the label as it already was.
			if (list.get(position).getStatus().equals("1")) {
				viewHolder.status.setText("已读");
				viewHolder.status.setTextColor(Color.rgb(153, 153, 153));
			} else if (list.get(position).getStatus().equals("0")) {
				viewHolder.status.setText("未读");
				viewHolder.status.setTextColor(Color.rgb(255, 102, 0));
			}

			// ctime is in seconds, so it is scaled to milliseconds: "90" gives 90000 ms.
			// java.sql.Date prints it as yyyy-mm-dd with no time part.
			Date time = new Date(Long.parseLong(list.get(position).getCtime()) * 1000);
			viewHolder.time.setText(time.toString());
			viewHolder.content.setSingleLine(true);
			viewHolder.content.setText(list.get(position).getContent());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return v;
	}

	class ViewHolder {
		TextView name, time, content, status;
	}
}
