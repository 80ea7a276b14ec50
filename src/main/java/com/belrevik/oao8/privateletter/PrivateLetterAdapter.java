/*
 * Feeds a ListView with one row per private letter, using a holder kept in the view tag. Each row
 * shows the title, the sender's nickname in colour followed by the content, and the send time as a
 * date.
 */
package com.belrevik.oao8.privateletter;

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

/**
 * 私信列表的适配器：标题，发件人：内容，时间
 */
public class PrivateLetterAdapter extends BaseAdapter {

	List<PrivateLetterAttribute> list;
	Context context;

	public PrivateLetterAdapter(List<PrivateLetterAttribute> list, Context context) {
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
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			// Only new rows inflate the layout and look up views; recycled rows reuse the holder
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.sundry_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.job_name);
				holder.nameAndContent = (TextView) convertView.findViewById(R.id.username_content);
				holder.time = (TextView) convertView.findViewById(R.id.datetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(list.get(position).getTitle());
			// htmlEncode escapes the nickname and the content, so only the font tag is read as
			// markup. Content "a<b" becomes "a&lt;b" and shows as a<b.
			String html = "<font color='#a55717'>" + TextUtils.htmlEncode(list.get(position).getNickname()) + ":" + "</font>"
					+ TextUtils.htmlEncode(list.get(position).getContent());
			holder.nameAndContent.setText(Html.fromHtml(html));
			// ctime is in seconds: "120" becomes 120000 ms, and java.sql.Date prints just
			// yyyy-mm-dd. A non-numeric ctime throws into the catch, and the time view keeps its
			// old text.
			Date date = new Date(Long.parseLong(list.get(position).getCtime()) * 1000); // 秒转为毫秒
			holder.time.setText(date.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView nameAndContent;
		TextView time;
	}
}
