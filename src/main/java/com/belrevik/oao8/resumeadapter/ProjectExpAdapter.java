/*
 * Shows project entries in an Android list view, one projectexpitem row per entry. getView reuses
 * a recycled row via the ProjectHolder in its tag. It then sets the date range, name, sys, title
 * and content of the entry at that position. Start and end are strings of seconds, each scaled to
 * milliseconds, shown as yyyy-mm-dd and joined by 至.
 */
package com.belrevik.oao8.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ProjectInfo;

import java.sql.Date;
import java.util.List;

/**
 * 项目经历的适配器
 * 
 */
public class ProjectExpAdapter extends BaseAdapter {

	List<ProjectInfo> list;
	Context context;

	/**
	 * 带参数的构造函数，用于接收项目经验的集合和上下文对象
	 * 
	 * @param list
	 *            项目经历的集合
	 * @param context
	 *            上下文对象
	 */
	public ProjectExpAdapter(List<ProjectInfo> list, Context context) {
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
		// Position is the id, so it does not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectHolder holder = null;
		try {
			if (convertView == null) {
				holder = new ProjectHolder();
				convertView = View
						.inflate(context, R.layout.projectexpitem, null);
				holder.projectDate = (TextView) convertView
						.findViewById(R.id.projectdate);
				holder.projectName = (TextView) convertView
						.findViewById(R.id.projectname);
				holder.projectSys = (TextView) convertView
						.findViewById(R.id.projectsys);
				holder.projectTitle = (TextView) convertView
						.findViewById(R.id.projecttitle);
				holder.projectContent = (TextView) convertView
						.findViewById(R.id.projectcontent);
				// Caching the holder in the tag lets later calls with this row skip findViewById.
				convertView.setTag(holder);
			} else {
				holder = (ProjectHolder) convertView.getTag();
			}

			// Here "0" or an empty string marks an unset date; the date line of an unset one is
			// emptied, so a reused row shows no other item's dates.
			if (list.get(position).getSdate() != null
					&& !list.get(position).getSdate().equals("0")
					&& !list.get(position).getSdate().equals("")
					&& list.get(position).getEdate() != null
					&& !list.get(position).getEdate().equals("0")
					&& !list.get(position).getEdate().equals("")) {
				// Example: a start of "3600" parses to 3600, and times 1000 gives 3,600,000 ms,
				// one hour past the epoch, printed as the date in the default time zone.
				Date date=new Date(Long.parseLong(list.get(position).getSdate())*1000);//这里时间转换是将秒转为毫秒
				java.util.Date date2=new Date(Long.parseLong(list.get(position).getEdate())*1000);
				holder.projectDate.setText(date.toString() + "至" + date2.toString());
			} else {
				holder.projectDate.setText("");
			}
			holder.projectName.setText(list.get(position).getName());
			holder.projectSys.setText(list.get(position).getSys());
			holder.projectTitle.setText(list.get(position).getTitle());
			holder.projectContent.setText(list.get(position).getContent());
		} catch (NumberFormatException e) {
			// A non-numeric date stops the fill, and the row is returned without name, sys, title
			// or content set on this call.
			e.printStackTrace();
		}
		return convertView;
	}

	class ProjectHolder {
		TextView projectDate;
		TextView projectName;// 项目名
		TextView projectSys;// 所用技术
		TextView projectTitle;// 所属公司
		TextView projectContent;// 项目描述
	}
}
