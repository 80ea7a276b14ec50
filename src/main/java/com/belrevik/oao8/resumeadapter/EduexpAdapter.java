/*
 * Shows education entries in an Android list view, one eduexpitem row per entry. getView reuses a
 * recycled row through the EduHolder cached in its tag. It then writes the date range, school
 * name, specialty, title and content of the entry at that position. Dates arrive as strings of
 * seconds and are shown as two yyyy-mm-dd dates joined by 至.
 */
package com.belrevik.oao8.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.EduInfo;

import java.sql.Date;
import java.util.List;

/**
 * 教育经历的适配器
 * 
 */
public class EduexpAdapter extends BaseAdapter {

	List<EduInfo> list;
	Context context;

	/**
	 * 带参数构造函数
	 * 
	 * @param list
	 *            添加了内容的集合
	 * @param context
	 *            上下文对象
	 */
	public EduexpAdapter(List<EduInfo> list, Context context) {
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
		// Position doubles as the row id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EduHolder holder = null;
		try {
			if (convertView == null) {
				holder = new EduHolder();
				// The row is inflated with no parent, so the root layout params in the XML are not
				// applied to it.
				convertView = View.inflate(context, R.layout.eduexpitem, null);
				holder.eduDate = (TextView) convertView
						.findViewById(R.id.edudate);
				holder.eduName = (TextView) convertView
						.findViewById(R.id.eduname);
				holder.eduSpecialty = (TextView) convertView
						.findViewById(R.id.specialty);
				holder.eduTitle = (TextView) convertView
						.findViewById(R.id.edutitle);
				holder.eduContent = (TextView) convertView
						.findViewById(R.id.educontent);
				convertView.setTag(holder);
			} else {
				// A recycled row must come from this adapter, or the cast of its tag fails.
				holder = (EduHolder) convertView.getTag();
			}

			// Here "0" or an empty string marks an unset date; the date line of an unset one is
			// emptied, so a reused row shows no other item's dates.
			if (list.get(position).getSdate() != null
					&& !list.get(position).getSdate().equals("0")
					&& !list.get(position).getSdate().equals("")
					&& list.get(position).getEdate() != null
					&& !list.get(position).getEdate().equals("0")
					&& !list.get(position).getEdate().equals("")) {
				Date date=new Date(Long.parseLong(list.get(position).getSdate())*1000);//这里时间转换是将秒转为毫秒
				// Declared as java.util.Date but built as java.sql.Date, so toString still gives
				// the yyyy-mm-dd form.
				java.util.Date date2=new Date(Long.parseLong(list.get(position).getEdate())*1000);
				holder.eduDate.setText(date.toString() + "至" + date2.toString());
			} else {
				holder.eduDate.setText("");
			}
			holder.eduName.setText(list.get(position).getName());
			holder.eduSpecialty.setText(list.get(position).getSpecialty());
			holder.eduTitle.setText(list.get(position).getTitle());
			holder.eduContent.setText(list.get(position).getContent());
		} catch (NumberFormatException e) {
			// A non-numeric date ends the fill here, and the row is returned with the later text
			// fields not set on this call.
			e.printStackTrace();
		}
		return convertView;
	}

	class EduHolder {
		TextView eduDate;
		TextView eduName;// 学校名字
		TextView eduSpecialty;// 专业
		TextView eduTitle;// 学历
		TextView eduContent;// 专业描述
	}
}
