/*
 * Shows each resume's name as a row in a resume-picker list. The list is held by reference, so
 * later changes appear after a data-set-changed call. Rows use the view-holder pattern: a new row
 * stores its holder in the view tag, and a recycled row gets the holder back from it.
 */
package com.belrevik.oao8.tinyrecruit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ResumeListInfo;

import java.util.List;

/**
 * 选择简历对话框的适配器
 */
public class ResumeSelectAdapter extends BaseAdapter {
	List<ResumeListInfo> list;
	Context context;

	public ResumeSelectAdapter(List<ResumeListInfo> list, Context context) {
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
		// The row position serves as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResumeHolder holder = null;
		try {
			// Inflation and findViewById run only for new rows, and recycled rows skip them.
			if (convertView == null) {
				holder = new ResumeHolder();
				convertView = View.inflate(context, R.layout.resume_select_item, null);
				holder.resumeName = (TextView) convertView.findViewById(R.id.resume_name);
				convertView.setTag(holder);
			} else {
				holder = (ResumeHolder) convertView.getTag();
			}
			holder.resumeName.setText(list.get(position).getName());// 简历名称
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's TextView so that binding a recycled row avoids another findViewById.
	 */
	class ResumeHolder {
		TextView resumeName;
	}
}
