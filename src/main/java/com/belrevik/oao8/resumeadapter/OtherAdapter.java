/*
 * Lists custom resume fields, each shown as a title and its content in an otheritem row. getView
 * reuses recycled rows through an OtherHolder kept in the row's tag. The constructor takes the
 * context before the list.
 */
package com.belrevik.oao8.resumeadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.OtherInfo;

import java.util.List;

/**
 * 自定义字段的适配器
 * 
 */
public class OtherAdapter extends BaseAdapter {

	Context context;// 上下文对象
	List<OtherInfo> list;// 自定义内容的集合

	/**
	 * 带参数的构造函数，用于接收上下文对象和自定义内容的集合
	 * 
	 * @param context
	 *            上下文对象
	 * @param list
	 *            自定义内容的集合
	 */
	public OtherAdapter(Context context, List<OtherInfo> list) {
		super();
		this.context = context;
		this.list = list;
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
		// The position serves as id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OtherHolder holder = null;
		try {
			if (view == null) {
				holder = new OtherHolder();
				view = View.inflate(context, R.layout.otheritem, null);
				holder.title = (TextView) view.findViewById(R.id.other_title);
				holder.content = (TextView) view
						.findViewById(R.id.other_describe);
				// The tag holds the holder, so a reused row skips its view lookups.
				view.setTag(holder);
			} else {
				holder = (OtherHolder) view.getTag();
			}

			holder.title.setText(list.get(position).getTitle());
			holder.content.setText(list.get(position).getContent());

		} catch (Exception e) {
			// Any exception, not only a parse error, is printed, and the row is still returned.
			e.printStackTrace();
		}
		return view;
	}

	class OtherHolder {
		TextView title;// 自定义的标题
		TextView content;// 自定义的内容
	}
}
