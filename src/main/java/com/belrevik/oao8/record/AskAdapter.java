/*
 * Adapts a list of AskInfo records to serplist rows that show job name, company name, a date and a
 * read/unread label. getView reuses recycled row views through an AskHolder stored as the view's
 * tag, so findViewById runs only once per inflated row.
 */
package com.belrevik.oao8.record;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

/************************************************
 * 
 * 该类用于装载求职咨询内容
 * 
 ************************************************/
public class AskAdapter extends BaseAdapter {
	// 数据源
	List<AskInfo> list;
	// 上下文
	Context context;

	// 带参构造函数
	public AskAdapter(List<AskInfo> list, Context context) {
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
		// The row id is simply its position; no record id is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			AskHolder ah = null;
			if (convertView == null) {
				ah = new AskHolder();
				convertView = View.inflate(context, R.layout.serplist, null);
				ah.jobName = (TextView) convertView.findViewById(R.id.jobname);
				ah.comName = (TextView) convertView.findViewById(R.id.comname);
				ah.issueTime = (TextView) convertView.findViewById(R.id.issuetime);
				ah.isCheck = (TextView) convertView.findViewById(R.id.comaddress);
				convertView.setTag(ah);
			} else {
				ah = (AskHolder) convertView.getTag();
			}
			ah.jobName.setText(list.get(position).getJob_name());
			ah.comName.setText(list.get(position).getCom_name());
			// datetime is in seconds and is scaled to milliseconds; for example "1400000000"
			// becomes 1400000000000 ms, and java.sql.Date prints it as yyyy-mm-dd. A non-numeric
			// value throws here and is caught below, so the read label is left as it was.
			Date date = new Date(Long.parseLong(list.get(position).getDateTime()) * 1000L);
			ah.issueTime.setText(date.toString());
			// "1" shows an orange "未阅" label and "2" shows "已阅"; any other value leaves the label
			// as the recycled row had it.
			if (list.get(position).getIs_browse().equals("1")) {
				ah.isCheck.setText("未阅");
				ah.isCheck.setTextColor(Color.rgb(255, 102, 0));
			} else if(list.get(position).getIs_browse().equals("2")){
				ah.isCheck.setText("已阅");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// 内部类优化listview
	class AskHolder {
		TextView jobName;
		TextView comName;
		TextView issueTime;
		TextView isCheck;
	}
}
