/*
 * Renders a list of SaveInfo items as rows showing job name, company name, a date and a
 * read/unread label. The adapter keeps the caller's list reference, so changes to that list appear
 * when rows are next drawn.
 */
package com.belrevik.oao8.job;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;

import java.sql.Date;
import java.util.List;

/**
 * 收藏的适配器
 */
public class SaveAdapter extends BaseAdapter {

    List<SaveInfo> list;
    Context context;

    public SaveAdapter(List<SaveInfo> list, Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AskHolder ah = null;
        try {
            if (convertView == null) {
                ah = new AskHolder();
                convertView = View.inflate(context, R.layout.serplist, null);
                ah.jobName = (TextView) convertView.findViewById(R.id.jobname);// 职位名称
                ah.comName = (TextView) convertView.findViewById(R.id.comname);// 所在机构
                ah.issueTime = (TextView) convertView.findViewById(R.id.issuetime);// 时间
                ah.isCheck = (TextView) convertView.findViewById(R.id.comaddress);// 是否查阅
                convertView.setTag(ah);
            } else {
                ah = (AskHolder) convertView.getTag();
            }
            ah.jobName.setText(list.get(position).getJob_name());// 设置职位名称
            ah.comName.setText(list.get(position).getCom_name());// 设置所在机构
            // getDateTime is read as seconds since the epoch and multiplied by 1000 for
            // milliseconds; java.sql.Date prints it as yyyy-mm-dd. A non-numeric value throws
            // NumberFormatException, caught below, leaving the date and label unset for that row.
            Date date = new Date(Long.parseLong(list.get(position).getDateTime()) * 1000l);
            ah.issueTime.setText(date.toString());// 设置日期
            // 是否查阅
            if (list.get(position).getIs_browse().equals("1")) {
                ah.isCheck.setText("未阅");
            } else if (list.get(position).getIs_browse().equals("2")) {
                ah.isCheck.setText("已阅");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class AskHolder {

        TextView jobName;
        TextView comName;
        TextView issueTime;
        TextView isCheck;
    }
}
