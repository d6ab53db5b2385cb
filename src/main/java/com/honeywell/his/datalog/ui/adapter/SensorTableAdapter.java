/*
 * Supplies the rows of a table of logged events. Each row shows an entry's timestamp and a
 * horizontally scrollable strip of cells, one for each sensor in the log header that is neither
 * GPS nor motion and is marked for display. getView builds the cells only for a new row and
 * rebinds their text and alarm colours on every call. Both passes use the same sensor filter, so
 * each cell index stays in step. scrollX is shared by all rows: it keeps the last offset any row
 * reported, is applied whenever a row is bound so rows line up, and is passed on to the registered
 * ItemScrollListener.
 */
package com.honeywell.his.datalog.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorData;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.framework.view.MyHorizontalScrollView;

import java.util.List;

/**
 * Adapter for the rows of the sensor table.
 */
public class SensorTableAdapter
        extends BaseAdapter {
    /**
     * Used to inflate rows, build cell views and read dimensions and colours.
     */
    private Context context;

    private List<EventData> entries;

    /**
     * Last horizontal offset reported by any row's scroll view. It is shared by all rows and
     * reapplied in getView.
     */
    private int scrollX;
    private ItemScrollListener listener;

    /**
     * Its sensor list decides how many cells a row has and in what order. Cells are built only for
     * new row views, so a recycled row keeps the cell count of the sensor set it was built with.
     */
    private LogHeader dataSource;
    // The number of cells in a row depends on the sensors to show,
    // so the TextViews are created dynamically in createItemView.
    public SensorTableAdapter(Context context, LogHeader dataSource,
                              List<EventData> entries) {
        this.context = context;
        this.dataSource = dataSource;
        setEntries(entries);
    }

    // Creates one cell: a TextView with its layout attributes inside a RelativeLayout.
    private RelativeLayout createItemView() {
        RelativeLayout cellLayout = new RelativeLayout(context);
        // Zero width with weight 1 makes the cells share the LinearLayout container's width
        // evenly.
        cellLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        TextView view = new TextView(context);
        // The text has a fixed width and height from dimension resources and is centred
        // horizontally inside its cell.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.min_item_width),
                (int) context.getResources().getDimension(R.dimen.item_height));
        textParams
                .addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(textParams);
        view.setGravity(Gravity.CENTER);
        // setTextSize(float) takes sp, so the pixel dimension is converted to sp first.
        view.setTextSize(DensityUtil.pxToSp(context, context.getResources().getDimensionPixelSize(R.dimen.t_24)));
        view.setTextColor(context.getResources()
                .getColor(R.color.colorBlack));
        // Every cell's TextView gets the same id, so getView can find it with findViewById on each
        // cell.
        view.setId(R.id.layout_sensor_item);
        cellLayout.addView(view);
        return cellLayout;
    }

    @Override
    public EventData getItem(int position) {

        // A null list gives null. An out-of-range position still throws from List.get.
        if (entries != null) {
            return entries.get(position);
        }
        return null;
    }

    /**
     * Set entries list.
     *
     * @param entries the entries
     */
    public void setEntries(List<EventData> entries) {
        this.entries = entries;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list shows no rows.
        if (entries != null) {
            return entries.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the views of one row.
     */
    static class ViewHolder {
        private TextView titleView;
        private MyHorizontalScrollView scrollView;
        private LinearLayout container;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = view;
        // Cells are built only here. A recycled view keeps the cells it was first given.
        if (view == null) {
            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.sensor_table_item, parent, false);
            viewHolder.titleView = (TextView) rowView
                    .findViewById(R.id.layout_dialog_preview_title);
            viewHolder.scrollView = (MyHorizontalScrollView) rowView
                    .findViewById(R.id.layout_dialog_preview_scroll_view);
            viewHolder.scrollView.setHorizontalScrollBarEnabled(false);
            viewHolder.scrollView
                    .setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int l, int t) {
                            // A scroll in any row updates the shared offset, which later bound
                            // rows scroll to.
                            scrollX = l;
                            if (listener != null) {
                                listener.onScrolled(l, t);
                            }
                        }
                    });
            viewHolder.container = (LinearLayout) rowView
                    .findViewById(R.id.layout_dialog_preview_scroll_view_container);

            // This filter must match the binding loop below exactly, or getChildAt returns the
            // wrong cell or null.
            for (int i = 0; i < dataSource
                    .getSensorInfos().size(); i++) {
                SensorInfo entity = (SensorInfo) dataSource
                        .getSensorInfos().get(i);
                if (entity.isGPSSensor() ||
                        entity.isMotionSensor() ||
                        !entity.shouldBeShowingOnUI()) continue;
                viewHolder.container.addView(createItemView());
            }
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // bind data

        EventData data = entries.get(position);
        // The timestamp is formatted with a leading space, time first and then month and day.
        viewHolder.titleView.setText(DateUtils.format(" HH:mm:ss MMM dd",
                data.getDateTime()));
        // Reapplies the shared offset so a recycled row lines up with the others, keeping its own
        // vertical scroll.
        viewHolder.scrollView
                .scrollTo(scrollX, viewHolder.scrollView.getScrollY());
        // j indexes cells; it advances for every visible sensor, so it stays in step with the
        // cells created above.
        int j = 0;
        for (int i = 0; i < dataSource
                .getSensorInfos().size(); i++) {
            SensorInfo entity = (SensorInfo) dataSource
                    .getSensorInfos().get(i);
            if (entity.isGPSSensor() ||
                    entity.isMotionSensor() ||
                    !entity.shouldBeShowingOnUI()) continue;
            // The value is looked up by sensor ID. If it is missing and the entry has battery
            // sensors, the code falls back to a lookup by serial number.
            SensorData smd = (SensorData) data.getSensorDataMap().get(entity.getSensorID());
            if(smd == null && data.hasBatterySensor()){
                smd = data.getBatterySensor(entity.getSenSN());
            }
            // j advances before the null check, so a cell with no data still uses up its slot.
            RelativeLayout itemLayout = (RelativeLayout) viewHolder.container.getChildAt(j++);
            TextView itemView = (TextView) itemLayout.findViewById(R.id.layout_sensor_item);
            // Sensors without data in this entry get an empty cell.
            if(smd == null) {
                itemView.setText("");
                continue;
            }
            // The header's diagnostic-mode setting is passed in with the sensor.
            String cellText = data.getDetailMeasTypeValue(entity,
                    dataSource.getMode().isDiagnosticMode());
            // A null value clears the cell's text.
            if (!(cellText == null)) {
                itemView.setText(cellText);
            } else {
                itemView.setText("");
            }
            // Warning takes priority over caution, and caution over normal. The colour is set on
            // every bind because recycled cells keep their old colour. Empty cells skip this step
            // and keep whatever colour they had.
            itemView.setTextColor(smd.isWarningAlarm()? context.getResources().getColor(R.color.colorCritical):
                    (smd.isCautionAlarm()?context.getResources().getColor(R.color.colorOrange):context.getResources().getColor(R.color.colorBlack)));
        }
        return rowView;
    }

    /**
     * Sets on item scroll change listener.
     *
     * @param listener the listener
     */
    public void setOnItemScrollChangeListener(
            ItemScrollListener listener) {
        // Only one listener is held, and a new call replaces it.
        this.listener = listener;
    }

    /**
     * Receives the offsets of whichever row's scroll view changed.
     */
    public interface ItemScrollListener {
        /**
         * On scrolled.
         *
         * @param x  the x
         * @param y  the y
         */
        void onScrolled(int x, int y);
    }
}
