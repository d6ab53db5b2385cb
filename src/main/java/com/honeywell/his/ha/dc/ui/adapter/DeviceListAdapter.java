/*
 * Binds date-token strings to rows of a report list, looking each token up in a pass-flag map and
 * a map of log file records. The adapter keeps its own copies of the list and both maps, which the
 * constructor or replaceData fills and clear empties. Each row shows pass or fail, the formatted
 * date, and alert, upload and body icons, and it forwards header and body taps to the listener by
 * position.
 */
package com.honeywell.his.ha.dc.ui.adapter;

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

public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<>();
    private Map<String, Boolean> flags = new HashMap<>();
    private HashMap<String, LogFileInfo> records = new HashMap<>();
    private OnItemActionListener listener;

    public interface OnItemActionListener{
        void onItemClick(int position);
        void onBodyClick(int position);
    }

    /**
     * Copies the entries into the adapter's own collections, so later edits to the arguments are
     * not seen. The listener may be null, and then taps do nothing.
     */
    public DeviceListAdapter(Context context, List<String> list, Map<String, Boolean> flags, Map<String, ? extends LogFileInfo> records, OnItemActionListener listener) {
        this.context = context;
        this.items.addAll(list);
        this.flags.putAll(flags);
        this.records.putAll(records);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Parses the token with the default pattern and formats it back with the same pattern, so each
     * row shows the token as DateUtils normalizes it.
     */
    private String formatTime(String time) {
        Date date = DateUtils.parse(DateUtils.getDefaultPattern(), time);
        return DateUtils.format(DateUtils.getDefaultPattern(), date);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // The child views are inflated and cached only for a new row. A recycled convertView
        // brings its ViewHolder back through the tag, so every field below must be set again on
        // each call.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.activity_bump_cali_report_device_list_item, null);
            vh = new ViewHolder();
            vh.statusIcon = convertView.findViewById(R.id.iv_status);
            vh.dateText = convertView.findViewById(R.id.tv_date);
            vh.alertIcon = convertView.findViewById(R.id.iv_alert);
            vh.uploadIcon = convertView.findViewById(R.id.iv_upload);
            vh.bodyIcon = convertView.findViewById(R.id.iv_body);
            vh.bodyContainer = convertView.findViewById(R.id.body_container);
            vh.headerContainer = convertView.findViewById(R.id.header_container);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String dateToken = this.items.get(position);
        // Any non-null entry, even Boolean.FALSE, shows the passed icon. Only a missing key shows
        // the failed icon.
        vh.statusIcon.setImageResource(this.flags.get(dateToken) != null?R.mipmap.icon_bumpcali_passed:R.mipmap.icon_bumpcali_failed);
        // The listeners are replaced on every bind because a recycled row would otherwise report
        // the position it was first bound to.
        vh.headerContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(DeviceListAdapter.this.listener != null) {
                    DeviceListAdapter.this.listener.onItemClick(position);
                }

            }
        });
        LogFileInfo item = this.records.get(dateToken);
        // Declared final so the anonymous listener can capture it. A body tap on a row with no
        // record or no body is ignored.
        final boolean hasBody = item != null && item.hasBody();
        boolean hasAlert = item != null && item.hasAlert();
        vh.bodyContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(DeviceListAdapter.this.listener != null && hasBody) {
                    DeviceListAdapter.this.listener.onBodyClick(position);
                }

            }
        });
        // Defaults to 1 when there is no record, and the branch below treats 1 like any other
        // unlisted state by hiding the upload icon.
        int uploadState = 1;
        if(item != null) {
            uploadState = item.getUploadStatus();
        }

        vh.dateText.setText(this.formatTime(dateToken));
        vh.dateText.setTextColor(this.context.getResources().getColor(hasBody?R.color.bg_list_item_file:R.color.bg_list_item_file_invalid));
        vh.alertIcon.setVisibility(hasAlert?View.VISIBLE: View.INVISIBLE);
        // 2: uploaded, 0: uploading
        if(uploadState == 2) {
            vh.uploadIcon.setVisibility(hasBody?View.VISIBLE: View.INVISIBLE);
            vh.uploadIcon.setImageResource(R.mipmap.icon_report_upload_ok);
        } else if(uploadState == 0) {
            vh.uploadIcon.setVisibility(hasBody?View.VISIBLE: View.INVISIBLE);
            vh.uploadIcon.setImageResource(R.mipmap.icon_report_upload_processing);
        } else {
            vh.uploadIcon.setVisibility(View.INVISIBLE);
        }

        vh.bodyIcon.setVisibility(hasBody?View.VISIBLE: View.INVISIBLE);
        return convertView;
    }

    /**
     * Empties the data without notifying the view, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void clear() {
        this.items.clear();
        this.flags.clear();
        this.records.clear();
    }

    /**
     * Clears the old data before copying, so keys missing from the new maps do not survive. The
     * caller must still notify the view.
     */
    public void replaceData(List<String> list, Map<String, Boolean> flags, Map<String, ? extends LogFileInfo> records) {
        this.items.clear();
        this.flags.clear();
        this.records.clear();
        this.items.addAll(list);
        this.flags.putAll(flags);
        this.records.putAll(records);
    }

    class ViewHolder{
        //成功或失败图标
        private ImageView statusIcon;
        //时间标签
        private TextView dateText;
        //显示报警图标
        private ImageView alertIcon;
        //显示是否已经上传
        private ImageView uploadIcon;
        //显示是否有正文
        private ImageView bodyIcon;
        private LinearLayout bodyContainer;
        private LinearLayout headerContainer;
    }
}
