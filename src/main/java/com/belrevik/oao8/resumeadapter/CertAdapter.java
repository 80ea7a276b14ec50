/*
 * Feeds certificate entries to an Android list view, one certitem row per entry. getView reuses
 * recycled rows through a CertHolder cached in the row's tag. It then fills name, an optional date
 * range, title and content from the entry at that position. The list is kept by reference, not
 * copied.
 */
package com.belrevik.oao8.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.CertInfo;

import java.sql.Date;
import java.util.List;

/**
 * 证书特长的适配器
 *
 */
public class CertAdapter extends BaseAdapter {

	List<CertInfo> list;
	Context context;

	/**
	 * 带参数的构造函数，用于接收各类信息的集合和上下文对象
	 * 
	 * @param list
	 *            证书特长的集合
	 * @param context
	 *            上下文对象
	 */
	public CertAdapter(List<CertInfo> list, Context context) {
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
		// The id is just the position, so it does not follow an entry if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CertHolder holder = null;
		try {
			if (convertView == null) {
				holder = new CertHolder();
				convertView = View.inflate(context, R.layout.certitem, null);
				holder.certName = (TextView) convertView
						.findViewById(R.id.certname);
				holder.certDate = (TextView) convertView
						.findViewById(R.id.certdate);
				holder.certTitle = (TextView) convertView
						.findViewById(R.id.certtitle);
				holder.certContent = (TextView) convertView
						.findViewById(R.id.certcontent);
				// Caching the holder in the tag lets later calls with this recycled row skip the
				// findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (CertHolder) convertView.getTag();
			}

			holder.certName.setText(list.get(position).getName());
			System.err.println("haha:"+list.get(position).getSdate()+"+++haha2:"+list.get(position).getEdate());

			
			// The date line is set only when both dates are non-null and non-empty, else emptied so a
			// reused row shows no other certificate's dates.
			if (list.get(position).getSdate() != null
					&& !list.get(position).getSdate().equals("")
					&& list.get(position).getEdate() != null
					&& !list.get(position).getEdate().equals("")) {
				// Example: a start of 86400 seconds becomes 86,400,000 ms, one day past the epoch,
				// and java.sql.Date.toString prints it as yyyy-mm-dd in the default time zone.
				Date date=new Date(Long.parseLong(list.get(position).getSdate())*1000);//这里时间转换是将秒转为毫秒
				java.util.Date date2=new Date(Long.parseLong(list.get(position).getEdate())*1000);
				holder.certDate.setText(date.toString() + "至" + date2.toString());
			} else {
				holder.certDate.setText("");
			}
			holder.certTitle.setText(list.get(position).getTitle());
			holder.certContent.setText(list.get(position).getContent());
		} catch (NumberFormatException e) {
			// A date that is not a whole number lands here, and the row is still returned with
			// title and content not set on this call.
			e.printStackTrace();
		}
		return convertView;
	}

	class CertHolder {
		TextView certName;// 证书名称
		TextView certDate;// 获得时间
		TextView certTitle;// 所属单位
		TextView certContent;// 证书详情
	}
}
