/*
 * Shows skill entries in an Android list view, one skillitem row per entry. getView reuses
 * recycled rows via the SkillHolder in their tag. Skill type and level are turned into display
 * text by manager.query with the "user" argument, while name and duration come straight from the
 * entry. The caller's DBManager is used on every bind.
 */
package com.belrevik.oao8.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ResumeSkillInfo;

import java.util.List;

/**
 * 专业技能的适配器
 * 
 */
public class SkillAdapter extends BaseAdapter {

	List<ResumeSkillInfo> list;
	Context context;
	DBManager manager;

	/**
	 * 带参数的构造函数，用于接收专业技能的集合和上下文对象
	 * 
	 * @param list
	 *            专业技能的集合
	 * @param context
	 *            上下文对象
	 */
	public SkillAdapter(List<ResumeSkillInfo> list, Context context,
			DBManager manager) {
		super();
		this.list = list;
		this.context = context;
		this.manager = manager;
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
		SkillHolder holder = null;
		try {
			if (convertView == null) {
				holder = new SkillHolder();
				convertView = View.inflate(context, R.layout.skillitem, null);
				holder.skillType = (TextView) convertView
						.findViewById(R.id.skilltype);
				holder.skillName = (TextView) convertView
						.findViewById(R.id.skillname);
				holder.skillIng = (TextView) convertView
						.findViewById(R.id.skilling);
				holder.skillLongTime = (TextView) convertView
						.findViewById(R.id.skilllongtime);
				convertView.setTag(holder);
			} else {
				holder = (SkillHolder) convertView.getTag();
			}

			// The lookup runs on each bind, so a row scrolled back into view queries the manager
			// again.
			holder.skillType.setText(manager.query(list.get(position)
					.getSkill(), "user"));
			holder.skillName.setText(list.get(position).getName());
			holder.skillIng.setText(manager.query(
					list.get(position).getIng(), "user"));
			// Example: a longtime of 24 shows as 24个月.
			holder.skillLongTime.setText(list.get(position).getLongtime()+"个月");
		} catch (Exception e) {
			// Any failure, in the lookups or elsewhere, is printed, and the partly filled row is
			// still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	class SkillHolder {
		TextView skillType;// 技能类型
		TextView skillName;// 技能名称
		TextView skillIng;// 技能熟练度
		TextView skillLongTime;// 使用时长
	}
}
