/*
 * Shows training entries in an Android list view, one trainitem row per entry. getView reuses
 * recycled rows through the TrainHolder kept in their tag. It then sets the date range, name,
 * title and content of the entry at that position. Dates are strings of seconds, each scaled to
 * milliseconds, printed as yyyy-mm-dd and joined by 至.
 */
package com.belrevik.oao8.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.TrainInfo;

import java.sql.Date;
import java.util.List;

/**
 * 培训经历的适配器
 * 
 */
public class TrainAdapter extends BaseAdapter {

	List<TrainInfo> list;
	Context context;

	/**
	 * 带参数的构造函数，用于接收培训经历的集合和上下文对象
	 * 
	 * @param list
	 *            培训经历的集合
	 * @param context
	 *            上下文对象
	 */
	public TrainAdapter(List<TrainInfo> list, Context context) {
		super();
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
		// Position is the id, so ids are not stable when entries move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainHolder holder = null;
		try {
			if (convertView == null) {
				holder = new TrainHolder();
				convertView = View.inflate(context, R.layout.trainitem, null);
				holder.trainDate = (TextView) convertView
						.findViewById(R.id.traindate);

				holder.trainName = (TextView) convertView
						.findViewById(R.id.trainname);
				holder.trainTitle = (TextView) convertView
						.findViewById(R.id.traintitle);
				holder.trainContent = (TextView) convertView
						.findViewById(R.id.traincontent);
				// The holder goes into the tag, so a recycled row skips its view lookups.
				convertView.setTag(holder);
			} else {
				holder = (TrainHolder) convertView.getTag();
			}

			// Here "0" or an empty string marks an unset date; the date line of an unset one is
			// emptied, so a reused row shows no other item's dates.
			if (list.get(position).getSdate() != null
					&& !list.get(position).getSdate().equals("0")
					&& !list.get(position).getSdate().equals("")
					&& list.get(position).getEdate() != null
					&& !list.get(position).getEdate().equals("0")
					&& !list.get(position).getEdate().equals("")) {
				// Example: a start of "172800" seconds gives 172,800,000 ms, two days past the
				// epoch.
				Date date=new Date(Long.parseLong(list.get(position).getSdate())*1000);//这里时间转换是将秒转为毫秒
				// Declared as java.util.Date but built as java.sql.Date, so toString still yields
				// yyyy-mm-dd.
				java.util.Date date2=new Date(Long.parseLong(list.get(position).getEdate())*1000);
				holder.trainDate.setText(date.toString() + "至"
						+ date2.toString());
			} else {
				holder.trainDate.setText("");
			}

			holder.trainName.setText(list.get(position).getName());
			holder.trainTitle.setText(list.get(position).getTitle());
			holder.trainContent.setText(list.get(position).getContent());
		} catch (NumberFormatException e) {
			// A non-numeric date stops the fill, and the row comes back without name, title or
			// content set on this call.
			e.printStackTrace();
		}
		return convertView;
	}

	class TrainHolder {
		TextView trainDate;// 培训时间
		TextView trainName;// 学校名字
		TextView trainDepartment;// 所学科目
		TextView trainTitle;// 专业名称
		TextView trainContent;// 专业描述
	}
}
