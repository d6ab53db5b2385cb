/*
 * Feeds a list view of log entries, each keyed by a time string. The adapter copies the keys, a
 * selection map and a LogFileInfo map into its own collections at construction and on refresh, so
 * later changes to the caller's collections show only after refresh plus notifyDataSetChanged.
 * getView reuses rows through a ViewHolder kept as the view's tag, shows a checked icon for
 * selected keys, colors the time by whether the file has a body, and picks alarm and upload icons
 * from the file info's status codes. Taps on the two row areas are passed by position to an
 * ItemActionListener.
 */
package com.honeywell.his.ha.dc.device.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordListAdapter extends BaseAdapter {
    private List<String> items = new ArrayList<String>();
    /**
     * Only key presence matters: getView tests get(key) != null, so a key mapped to false still
     * shows as checked.
     */
    private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    private HashMap<String, LogFileInfo> dataMap = new HashMap<String, LogFileInfo>();
    private Context context;
    private ItemActionListener listener;

    public RecordListAdapter(Context context, List<String> list, Map<String, Boolean> selectedMap, Map<String, ? extends LogFileInfo> infoMap,ItemActionListener listener) {
        this.context = context;
        items.addAll(list);
        this.selectedMap.putAll(selectedMap);
        // A null infoMap leaves dataMap empty, so every row falls back to the no-info defaults;
        // list and selectedMap are not checked and must be non-null.
        if (infoMap != null) {
            dataMap.putAll(infoMap);
        }
        this.listener = listener;
    }

    private String formatTime(String time) {
        // Parses the key with the date-time pattern and formats it back with the same pattern;
        // what a key that fails to parse produces is up to DateUtils.
        Date date = DateUtils.parseDate(DateUtils.getDateTimePattern(), time);
        return DateUtils.formatDate(DateUtils.getDateTimePattern(), date);
    }

    public void clearAll() {
        items.clear();
        selectedMap.clear();
        dataMap.clear();
    }

    /**
     * Replaces all three collections; unlike the constructor, infoMap must be non-null here. Call
     * notifyDataSetChanged afterwards so the list redraws.
     */
    public void refresh(List<String> list, Map<String, Boolean> selected, Map<String, ? extends LogFileInfo> infoMap) {
        items.clear();
        selectedMap.clear();
        dataMap.clear();
        items.addAll(list);
        selectedMap.putAll(selected);
        dataMap.putAll(infoMap);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever refresh changes the list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its child views looked up once; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.history_report_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_log_status);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_list_item);
            viewHolder.alarmIcon = (ImageView) convertView.findViewById(R.id.iv_alarm_status);
            viewHolder.uploadIcon = (ImageView) convertView.findViewById(R.id.iv_upload_status);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_log_item_data);
            viewHolder.actionLayout = (LinearLayout) convertView.findViewById(R.id.layout_log_item_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String key = items.get(position);
        viewHolder.statusIcon.setImageResource((selectedMap.get(key) != null ? R.drawable.log_checked : R.drawable.log_unchecked));
        // Listeners are set on every bind because a recycled row would otherwise keep one that
        // captured an earlier position; the action area reports onItemClick and the content area
        // reports onItemAction.
        viewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onItemAction(position);
                }
            }
        });

        LogFileInfo fileInfo = dataMap.get(key);
        // With no file info: no body (grey text), alarm 0 (alarm icon hidden) and upload 1 (upload
        // icon hidden).
        int hasBody = (fileInfo != null && fileInfo.hasBody()) ? 1 : 0;
        int alarmStatus = (fileInfo == null) ? 0 : fileInfo.getmAlarmStatus();
        // without file info the upload state is treated as unknown (1), which hides the icon
        int uploadStatus = (fileInfo == null) ? 1 : fileInfo.getUploadStatus();
        viewHolder.timeText.setText(formatTime(key));
        viewHolder.timeText.setTextColor(context.getResources().getColor(hasBody > 0 ? R.color.black : R.color.grey2));

        // Code 2 shows the triangle, 1 the risk icon, and any other code hides the icon while
        // keeping its space.
        if (alarmStatus == 2) {
            viewHolder.alarmIcon.setVisibility(View.VISIBLE);
            viewHolder.alarmIcon.setImageResource(R.drawable.triangle);
        } else if (alarmStatus == 1) {
            viewHolder.alarmIcon.setVisibility(View.VISIBLE);
            viewHolder.alarmIcon.setImageResource(R.drawable.custom_risk);
        } else {
            viewHolder.alarmIcon.setVisibility(View.INVISIBLE);
        }
        // Made visible first because a recycled row may have hidden it; 2 shows the uploaded
        // cloud, 0 the not-uploaded cloud, and any other code hides it again.
        viewHolder.uploadIcon.setVisibility(View.VISIBLE);
        if (uploadStatus == 2) {
            viewHolder.uploadIcon.setImageResource(R.drawable.cloud);
        } else if (uploadStatus == 0) {
            viewHolder.uploadIcon.setImageResource(R.drawable.cloud_not_upload);
        } else {
            viewHolder.uploadIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        private LinearLayout contentLayout;
        private LinearLayout actionLayout;
        private ImageView statusIcon;
        private TextView timeText;
        private ImageView alarmIcon;
        private ImageView uploadIcon;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Positions are adapter indexes into the current key list and match only until the next
     * refresh.
     */
    public interface ItemActionListener {
        public void onItemClick(int position);
        public void onItemAction(int position);
    }
}
