/*
 * Lists the current user's reports in item_report rows with content, submit time and outcome. Each
 * row reads "content", a Long "time" in epoch milliseconds and an Integer "state" from its map,
 * reusing view holders for recycled rows.
 */
package com.myapp.youxin.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ReportListAdapter extends MyBaseAdapter {
	
	/**
	 * One formatter per adapter, used only from getView on the UI thread. It formats in the
	 * device's default time zone, e.g. "2015-03-01 14:05:09".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ReportListAdapter(BaseActivity act) {
		super(act);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_report, null);
			holder = new ViewHolder();		
            holder.content = (TextView) convertView.findViewById(R.id.item_report_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_report_time);
            holder.state = (TextView) convertView.findViewById(R.id.item_report_state);
            convertView.setTag(holder);
            
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object>map = listItem.get(position);
        // toString throws if "content" is absent, so every entry must carry it.
        String content = map.get("content").toString();
        holder.content.setText(content);

        Date date = new Date((Long)map.get("time")) ;
        holder.time.setText(format.format(date));

        // The sign of state picks the label: positive means succeeded, zero waiting, negative
        // failed. For example, state -1 shows "举报失败".
        int state = (Integer)map.get("state");
        if (state > 0) {
            holder.state.setText("举报成功");
        } else if (state == 0){
        	holder.state.setText("等待处理");
        } else {
            holder.state.setText("举报失败");
        }

		return convertView;
	}

	private class ViewHolder {
		public TextView content;
        public TextView time;
        public TextView state;
	}
}
