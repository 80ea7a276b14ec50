/*
 * Shows work history entries in an Android list view, one workexpitem row per entry. getView
 * reuses recycled rows through the WorkHolder kept in their tag. It then fills the date range,
 * company name, department, title and content from the entry at that position. Dates are seconds
 * since the epoch, shown as yyyy-mm-dd and joined by 至.
 */
package com.belrevik.oao8.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ResumeWorkInfo;

import java.sql.Date;
import java.util.List;

public class WorkExpAdapter extends BaseAdapter {

	List<ResumeWorkInfo> list;
	Context context;

	public WorkExpAdapter(List<ResumeWorkInfo> list,Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		System.out.println(list.size()+"sssssssssssssssddddddddddddddd");
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is the id, so it does not follow an entry across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkHolder holder=null;
		try {
			if(convertView==null){
				holder=new WorkHolder();
				convertView=View.inflate(context, R.layout.workexpitem, null);
				holder.workDate=(TextView)convertView.findViewById(R.id.workdate);
				holder.workName=(TextView)convertView.findViewById(R.id.workname);
				holder.workDepartment=(TextView)convertView.findViewById(R.id.workdepartment);
				holder.workTitle=(TextView)convertView.findViewById(R.id.worktitle);
				holder.workContent=(TextView)convertView.findViewById(R.id.workcontent);
				// Caching the holder in the tag lets calls with this recycled row skip the
				// lookups.
				convertView.setTag(holder);
			}
			else{
				holder=(WorkHolder)convertView.getTag();
			}
			// The date line is set only when both dates are non-null and non-empty, else emptied so a
			// reused row shows no other job's dates. Unlike some other adapters, "0" is not treated
			// as unset here.
			if(list.get(position).getSdate()!=null&&!list.get(position).getSdate().equals("")&&list.get(position).getEdate()!=null&&!list.get(position).getEdate().equals("")){
				// Example: a start of "0" passes the check and gives 0 ms. It prints the epoch
				// date, which is 1970-01-01 in time zones at or east of UTC.
				Date date=new Date(Long.parseLong(list.get(position).getSdate())*1000);//这里时间转换是将秒转为毫秒
				java.util.Date date2=new Date(Long.parseLong(list.get(position).getEdate())*1000);
				holder.workDate.setText(date.toString()+"至"+date2.toString());
			}
			else{
				holder.workDate.setText("");
			}
			holder.workName.setText(list.get(position).getName());
			holder.workDepartment.setText(list.get(position).getDepartment());
			holder.workTitle.setText(list.get(position).getTitle());
			holder.workContent.setText(list.get(position).getContent());
		} catch (NumberFormatException e) {
			// A non-numeric date stops the fill, and the row is returned with name, department,
			// title and content not set on this call.
			e.printStackTrace();
		}
		return convertView;
	}
	class WorkHolder{
		TextView workDate;
		TextView workName;//公司名
		TextView workDepartment;//部门
		TextView workTitle;//职位
		TextView workContent;//工作内容
	}

}
