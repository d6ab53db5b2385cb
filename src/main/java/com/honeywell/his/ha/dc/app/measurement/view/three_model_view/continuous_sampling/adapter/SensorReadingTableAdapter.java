/*
 * Renders a horizontally scrolling table of sensor readings in a RecyclerView: a header row of
 * group names and units, optionally a TWA row and a STEL row, then one row per sample, where each
 * column is one ReportGroup from items. Header holders keep their cell containers in adapter
 * fields, so updateValue and the alarm-icon logic of sample rows act on those shared layouts;
 * sample rows therefore need the name header to exist first. The scroll view of each name,
 * statistic and sample row is registered in scrollViews, and a scroll in any of them is pushed to
 * all others through syncScroll so columns stay aligned. The flags expanded and showDetail decide
 * the row count and which entry list feeds the sample rows, and the optional name filter decides
 * which groups appear.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.SnapshotItem;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.model.report.ReportEntry;
import com.honeywell.his.model.report.ReportGroup;
import com.honeywell.his.ha.dc.framework.view.MyHorizontalScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * When expanded, positions 0 to 2 are header rows (names, TWA, STEL); when collapsed, only
 * position 0 is. Later positions map to entry index position minus the header count, e.g. expanded
 * position 5 shows entry 2 of each group.
 */
public class SensorReadingTableAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Container of the name header's cells, captured in onCreateViewHolder; sample rows read alarm
     * icons from it by column index, and hideAlarmIcons, applyRowVisibility and reorderRows change
     * it.
     */
    private LinearLayout nameLayout;
    /**
     * Value cells of the TWA row, captured when that holder is created; updateValue writes into
     * them by group index and skips the write while this is null.
     */
    private LinearLayout twaLayout;
    /**
     * Value cells of the STEL row, kept for the same direct writes by updateValue.
     */
    private LinearLayout stelLayout;
    /**
     * The adapter's own list of column groups; setItems copies into it and getItems hands out this
     * same list, so changes made through getItems show up in the table.
     */
    private List<ReportGroup> items = new ArrayList<>();
    /**
     * Last horizontal offset shared by all rows; newly created holders are scrolled to it so they
     * line up with rows already on screen.
     */
    private int scrollX;
    private RecyclerView recyclerView;
    /**
     * Decides the visible flag that applySnapshot stores with each entry; while null, every entry
     * is stored as not visible.
     */
    private SnapshotFilter snapshotFilter = null;

    private boolean showDetail = false; // true 表示显示详细数据，false 表示显示简略数据
    /**
     * Scroll views of all rows created or bound so far; syncScroll moves every one of them, and
     * clearScrollState empties the list.
     */
    private List<MyHorizontalScrollView> scrollViews = new ArrayList<>();

    /**
     * Predicate over a whole sample row, consulted once per matching group in applySnapshot.
     */
    public interface SnapshotFilter {
        boolean accepts(SampleRow row);
    }


    /**
     * Changes only the flag; getItemViewType and getItemCount read it, so the caller must trigger
     * a data-set refresh for the TWA and STEL rows to appear or vanish.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public SensorReadingTableAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * True shows the three header rows; false shows only the name header.
     */
    private boolean expanded = true;

    /**
     * Predicate on a group name; passesFilter treats a null filter as accepting every name.
     */
    public interface NameFilter {
        boolean accepts(String name);
    }


    private NameFilter nameFilter;

    public List<ReportGroup> getItems() {
        return items;
    }

    /**
     * Uses equals through contains, so binding the same holder again does not add its scroll view
     * twice; the list only shrinks through clearScrollState.
     */
    private void registerScrollView(MyHorizontalScrollView scrollView) {
        // 如果 scrollViews 中没有此 scrollView，则添加
        if (!scrollViews.contains(scrollView)) {
            scrollViews.add(scrollView);
        }
    }
    /**
     * Builds one value cell per group in items, but only when the layout is empty or its count
     * differs; a matching layout is kept, so existing cells are reused on rebind. With items empty
     * and an empty layout, the layout is cleared and stays empty.
     */
    private void fillRows(LinearLayout layout) {
        // 检查 layout 是否没有子视图或者与 items 的数量不一致
        if (layout.getChildCount() == 0 || items.size() != layout.getChildCount()) {
            // 清空已有的子视图，准备重新填充
            layout.removeAllViews();

            for (int i = 0; i < items.size(); i++) {
                // 添加一个新的数值单元格
                RelativeLayout valueLayout = createValueCell();
                layout.addView(valueLayout);
            }
        }
    }

    /**
     * Builds one header cell: the name centred at the top, the unit below it, and an alarm icon to
     * the right of the name. The icon starts INVISIBLE so it keeps its space until a sample row
     * with a nonzero result makes it visible.
     */
    private View createNameRow(String name, String unit) {
        RelativeLayout nameItem = new RelativeLayout(context);
        RelativeLayout.LayoutParams nameItemParams = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.item_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        nameItem.setLayoutParams(nameItemParams);
        TextView tvName = new TextView(context);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(0, 5, 0, 0);
        nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvName.setLayoutParams(nameParams);
        tvName.setGravity(Gravity.CENTER);
        tvName.setTextSize(DensityUtil.toScaledPx(context, context.getResources().getDimensionPixelSize(R.dimen.text_12_sp)));
        tvName.setTextColor(context.getResources().getColor(R.color.gray_000000));
        tvName.setId(R.id.item_name);
        tvName.setText(name);
        nameItem.addView(tvName);

        TextView tvUnit = new TextView(context);
        RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unitParams.addRule(RelativeLayout.BELOW, tvName.getId());
        nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvUnit.setLayoutParams(unitParams);
        tvUnit.setTextSize(DensityUtil.toScaledPx(context, context.getResources().getDimensionPixelSize(R.dimen.text_10_sp)));
        tvUnit.setGravity(Gravity.CENTER);
        tvUnit.setText(unit);
        tvUnit.setId(R.id.item_unit);
        tvUnit.setTextColor(context.getResources().getColor(R.color.color_recording_item_text_hint));
        nameItem.addView(tvUnit);

        ImageView iconAlarm = new ImageView(context);
        RelativeLayout.LayoutParams iconAlarmParams = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.icon_small_size), context.getResources().getDimensionPixelSize(R.dimen.icon_small_size));
        iconAlarmParams.addRule(RelativeLayout.RIGHT_OF, tvName.getId());
        iconAlarm.setLayoutParams(iconAlarmParams);
        iconAlarm.setImageResource(R.drawable.icon_trigger_alarm_big);
        iconAlarm.setId(R.id.icon_alarm);
        iconAlarm.setVisibility(View.INVISIBLE);
        nameItem.addView(iconAlarm);

        return nameItem;
    }

    /**
     * The switch value is the view type from getItemViewType: 1 is the name header, 2 the STEL
     * row, 3 the TWA row, and anything else a sample row. Each header case stores its container in
     * a field for later direct updates, and each case with a scroll view registers it and calls
     * syncScroll so a freshly created row starts at the shared offset.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (i) {
            case 0:
                View toggleView = LayoutInflater.from(context).inflate(R.layout.item_show_switch_view2, viewGroup, false);
                return new ToggleViewHolder(toggleView);

            case 1: {
                View headNameView = LayoutInflater.from(context).inflate(R.layout.item_head_2_name_value, viewGroup, false);
                NameHeaderViewHolder item = new NameHeaderViewHolder(headNameView);
                nameLayout = item.nameGroup;
                registerScrollView(item.scrollView);
                // syncScroll moves every registered view, not only this one, to the stored offset.
                syncScroll(scrollX, 0);
                return item;
            }
            case 2: {
                View headNameView = LayoutInflater.from(context).inflate(R.layout.item_head_2_name_value, viewGroup, false);
                StatViewHolder item = new StatViewHolder(headNameView);
                stelLayout = item.valueGroup;
                // Filling the cells at creation means onBindViewHolder and updateValue find one
                // cell per group by index.
                fillRows(item.valueGroup);
                registerScrollView(item.scrollView);

                syncScroll(scrollX, 0);
                return item;
            }
            case 3: {
                View headNameView = LayoutInflater.from(context).inflate(R.layout.item_head_2_name_value, viewGroup, false);
                StatViewHolder item = new StatViewHolder(headNameView);
                twaLayout = item.valueGroup;
                fillRows(item.valueGroup);
                registerScrollView(item.scrollView);
                syncScroll(scrollX, 0);
                return item;
            }

            default: {
                View headNameView = LayoutInflater.from(context).inflate(R.layout.item_head_2_name_value, viewGroup, false);
                ItemViewHolder item = new ItemViewHolder(headNameView);
                fillRows(item.valueGroup);
                registerScrollView(item.scrollView);
                syncScroll(scrollX, 0);
                return item;
            }
        }
    }

    /**
     * Holder for a sample row; the time label, value cells and scroll view all come from the
     * shared layout item_head_2_name_value.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private LinearLayout valueGroup;
        private MyHorizontalScrollView scrollView;

        public ItemViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.time);
            valueGroup = view.findViewById(R.id.result_group);
            scrollView = view.findViewById(R.id.list_view);

        }
    }

    /**
     * Holder shared by the TWA and STEL rows, which use the same layout; its time label serves as
     * the row title.
     */
    class StatViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private LinearLayout valueGroup;
        private MyHorizontalScrollView scrollView;

        public StatViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.time);
            valueGroup = view.findViewById(R.id.result_group);
            scrollView = view.findViewById(R.id.list_view);

        }
    }

    /**
     * Holder for the name header; the layout's time label is looked up but not kept.
     */
    class NameHeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout nameGroup;
        private MyHorizontalScrollView scrollView;

        public NameHeaderViewHolder(View view) {
            super(view);
            TextView timeText = view.findViewById(R.id.time);
            nameGroup = view.findViewById(R.id.result_group);
            scrollView = view.findViewById(R.id.list_view);
        }
    }

    /**
     * Creates one value cell: a zero-width, weight-1 container so cells split the row's width
     * evenly, holding a TextView of fixed item width and height centred horizontally, found later
     * by the item_value id.
     */
    private RelativeLayout createValueCell() {
        RelativeLayout valueLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        valueLayout.setLayoutParams(relativeParams);
        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.item_width),
                (int) context.getResources().getDimension(R.dimen.item_height));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(DensityUtil.toScaledPx(context, context.getResources().getDimensionPixelSize(R.dimen.text_12_sp)));
        tv.setTextColor(context.getResources().getColor(R.color.gray_000000));
        tv.setId(R.id.item_value);
        valueLayout.addView(tv);
        return valueLayout;
    }



    /**
     * One sample's values across groups, built per bind in the sample-row case or passed to
     * applySnapshot; the binding reads timestamp directly.
     */
    public static class SampleRow {
        private long timestamp;
        private List<ReportEntry> values = new ArrayList<>();

        public void addValue(ReportEntry entry) {
            values.add(entry);
        }

        public List<ReportEntry> getValues() {
            return values;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Copies the given entries into the row's own list instead of keeping the passed list.
         */
        public void setValues(List<ReportEntry> values) {
            this.values.clear();
            this.values.addAll(values);
        }
    }

    /**
     * Stores one sample into the groups: each group takes the first entry whose report time equals
     * the group's name. A null row, or a row whose value count differs from the number of groups,
     * is ignored, e.g. a 3-value row with 4 groups changes nothing. A group with no matching entry
     * gets nothing, and no refresh is triggered.
     */
    public void applySnapshot(SampleRow datarow) {
        if (datarow == null || items == null || items.size() != datarow.values.size()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            ReportGroup item = items.get(i);

            for (int v = 0; v < datarow.values.size(); v++) {
                ReportEntry valueItem = datarow.values.get(v);
                //新增刷选的结果进行保存
                if (valueItem.getReportTime().equals(item.getName())) {
                    // The flag depends only on the row, so every group in one call receives the
                    // same value; without a filter it is false.
                    boolean visible = snapshotFilter != null && snapshotFilter.accepts(datarow);
                    item.addEntry(valueItem, visible);
                    break;
                }
            }
        }
    }

    /**
     * Stores the offset, then moves every registered scroll view to it. Above API level 28 this
     * uses scrollTo; on older levels it writes View's mScrollX field through reflection and
     * invalidates the view so it redraws at the new offset. If the field lookup or write throws,
     * that view stays where it is and the loop continues. While recyclerView is null nothing
     * moves, though the offset is still stored.
     */
    private void syncScroll(int scrollX, int scrollY) {
        this.scrollX = scrollX;
        if (null != recyclerView) {
            for (int i = 0; i < scrollViews.size(); i++) {
                try {
                    if (Build.VERSION.SDK_INT > 28) {
                        MyHorizontalScrollView myHorizontalScrollView = scrollViews.get(i);
                        myHorizontalScrollView.scrollTo(this.scrollX, scrollY);
                        myHorizontalScrollView.invalidate();
                    } else {
                        Field field = View.class.getDeclaredField("mScrollX");
                        field.setAccessible(true);
                        MyHorizontalScrollView myHorizontalScrollView = scrollViews.get(i);
                        field.set(myHorizontalScrollView, this.scrollX);
                        myHorizontalScrollView.invalidate();
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * Hides each alarm icon in the name header with GONE, which also drops the space that
     * INVISIBLE would keep; does nothing before the name header exists.
     */
    public void hideAlarmIcons() {
        if (null != nameLayout) {
            for (int i = 0; i < nameLayout.getChildCount(); i++) {
                View view = nameLayout.getChildAt(i);
                View iconAlarm = view.findViewById(R.id.icon_alarm);
                if (iconAlarm != null) {
                    iconAlarm.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches the sample rows between all entries and selected entries; a full refresh is needed
     * because getItemCount changes with it.
     */
    public void toggleDetail() {
        showDetail = !showDetail;
        notifyDataSetChanged();
    }

    /**
     * Expanded: position 0 is the name header (1), 1 is TWA (3), 2 is STEL (2), and the rest are
     * sample rows (4). Collapsed: position 0 is the name header and the rest are sample rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (expanded) {
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 3;

                case 2:
                    return 2;

                default:
                    return 4;
            }
        } else {
            switch (position) {
                case 0:
                    return 1;
                default:
                    return 4;
            }
        }
    }


    @Override
    public int getItemCount() {
        int dataCount = 0;
        if (items.size() != 0) {
            // The row count comes from the first group alone, so every group is expected to hold
            // as many entries (or selected entries) as group 0; e.g. 10 selected entries in group
            // 0 while expanded gives 13 rows. With no groups, only the headers are counted.
            dataCount = showDetail ? items.get(0).getEntries().size() : items.get(0).getSelectedEntries().size();
        }
        int headerCount = expanded ? 3 : 1;
        return headerCount + dataCount;
    }

    /**
     * Stays true until applyRowVisibility matches at least one name; the name-header binding keeps
     * calling it while this is true.
     */
    private boolean pendingVisibility = true;
    /**
     * reorderRows runs on a name-header bind only when this equals 2, and sets it back to -1
     * afterwards.
     */
    private int pendingSort = -1;

    /**
     * 设置元素可见性.
     */
    private void applyRowVisibility() {
        // Matches header cells to snapshotItems by their displayed name text, showing checked
        // items and hiding unchecked ones with GONE. Names not in snapshotItems keep their current
        // visibility. If nothing matches, including when snapshotItems is empty, pendingVisibility
        // stays true and the next header bind tries again.
        if (null != nameLayout) {
            for (SnapshotItem snapshotItem : snapshotItems) {
                for (int i = 0; i < nameLayout.getChildCount(); i++) {
                    View nameItem = nameLayout.getChildAt(i);
                    TextView view = nameItem.findViewById(R.id.item_name);
                    String name = view.getText().toString();
                    if (name.equals(snapshotItem.getName())) {
                        int visibility = snapshotItem.isChecked() ? View.VISIBLE : View.GONE;
                        if (null != nameLayout) {
                            nameLayout.getChildAt(i).setVisibility(visibility);
                            pendingVisibility = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Names, checked states and order used by applyRowVisibility and reorderRows, matched against
     * header cell text.
     */
    private List<SnapshotItem> snapshotItems = new ArrayList<>();

    /**
     * 重新排序.
     */
    private void reorderRows() {
        // Moves header cells whose names appear in snapshotItems to the end of the layout, in
        // snapshotItems order; cells with no match stay in front in their old order. Each matched
        // cell is detached from its parent before it is collected, because addView rejects a child
        // that still has a parent.
        if (null != nameLayout) {
            List<View> sortedViews = new ArrayList<>();
            for (SnapshotItem item : snapshotItems) {
                for (int i = 0; i < nameLayout.getChildCount(); i++) {
                    View nameItem = nameLayout.getChildAt(i);
                    TextView view = nameItem.findViewById(R.id.item_name);
                    String name = view.getText().toString();
                    if (item.getName().equals(name)) {
                        View childView = nameLayout.getChildAt(i);
                        if (childView.getParent() != null) {
                            ((ViewGroup) childView.getParent()).removeView(childView);
                        }
                        sortedViews.add(childView);
                    }
                }

            }
            for (View view : sortedViews) {
                nameLayout.addView(view);
            }
            pendingSort = -1; // 重置排序状态
        }
    }

    /**
     * Dispatches on the same view type as getItemViewType, so the cast in each case matches the
     * holder that onCreateViewHolder made.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 1: {
                if (items != null) {
                    NameHeaderViewHolder item = (NameHeaderViewHolder) holder;
                    // Rebuilds the name cells only when their count differs from the group count.
                    // A group rejected by the name filter gets no cell, so while the filter
                    // rejects a name the counts keep differing and the header is rebuilt on every
                    // bind.
                    if (item.nameGroup.getChildCount() != items.size()) {
                        item.nameGroup.removeAllViews();

                        for (int i = 0; i < items.size(); i++) {
                            ReportGroup reportGroup = items.get(i);
                            if (passesFilter(reportGroup.getName())) {
                                // 添加一个新的名称视图
                                View view = createNameRow(reportGroup.getName(), reportGroup.getCode());
                                item.nameGroup.addView(view);
                            }
                        }
                    } else {
                        // The counts match, so cells are updated in place by index: group i's name
                        // and code go into cell i.
                        for (int i = 0; i < items.size(); i++) {
                            TextView nameText = item.nameGroup.getChildAt(i).findViewById(R.id.item_name);
                            nameText.setText(items.get(i).getName());
                            TextView unitText = item.nameGroup.getChildAt(i).findViewById(R.id.item_unit);
                            unitText.setText(items.get(i).getCode());
                        }
                    }
                    // A rebuild above yields fresh, visible cells in items order; visibility is
                    // applied only while pendingVisibility is true, and reordering only while
                    // pendingSort is 2.
                    if (pendingVisibility) {
                        applyRowVisibility();
                    }
                    if (pendingSort == 2) {
                        reorderRows();
                    }
                    registerScrollView(item.scrollView);

                    // A horizontal scroll in this row is mirrored to all registered rows through
                    // syncScroll, which also stores the offset for rows created later.
                    item.scrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int scrollX, int scrollY) {
                            syncScroll(scrollX, scrollY);
                        }
                    });
                }
                break;
            }
            case 2: {
                if (items != null) {
                    StatViewHolder item = (StatViewHolder) holder;
                    holder.itemView.setVisibility(expanded ? View.VISIBLE : View.GONE);

                    // STEL shows each accepted group's max value in group order, so cell i holds
                    // the value of the i-th group that passes the filter.
                    List<Float> stelValues = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        ReportGroup reportGroup = items.get(i);
                        if (passesFilter(reportGroup.getName())) {
                            stelValues.add(reportGroup.getMaxValue());
                        }
                    }

                    fillRows(item.valueGroup);
                    registerScrollView(item.scrollView);

                    item.scrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int scrollX, int scrollY) {
                            syncScroll(scrollX, scrollY);
                        }
                    });

                    item.titleText.setText("STEL");
                    for (int i = 0; i < stelValues.size(); i++) {
                        View valueLayout = item.valueGroup.getChildAt(i);
                        TextView valueText = valueLayout.findViewById(R.id.item_value);
                        Float value = stelValues.get(i);
                        // Negative values show as "---", e.g. the -1 set by resetItems; other
                        // values print through String.valueOf, so 0.5f shows as "0.5".
                        valueText.setText(value < 0 ? "---" : String.valueOf(value));
                    }
                }
                break;
            }
            case 3: {
                if (items != null) {
                    StatViewHolder item = (StatViewHolder) holder;
                    holder.itemView.setVisibility(expanded ? View.VISIBLE : View.GONE);

                    // TWA uses each accepted group's min value, the field that updateValue fills
                    // with its twa argument.
                    List<Float> twaValues = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        ReportGroup reportGroup = items.get(i);
                        if (passesFilter(reportGroup.getName())) {
                            twaValues.add(reportGroup.getMinValue());
                        }
                    }

                    fillRows(item.valueGroup);
                    registerScrollView(item.scrollView);

                    item.scrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int scrollX, int scrollY) {
                            syncScroll(scrollX, scrollY);
                        }
                    });

                    item.titleText.setText("TWA");
                    for (int i = 0; i < twaValues.size(); i++) {
                        View valueLayout = item.valueGroup.getChildAt(i);
                        TextView valueText = valueLayout.findViewById(R.id.item_value);
                        Float value = twaValues.get(i);
                        valueText.setText(value < 0 ? "---" : String.valueOf(value));
                    }
                }
                break;
            }
            case 4: {
                if (items != null) {
                    // For each group that passes the filter, collects its entry at this row's data
                    // index: the position minus the header count (3 expanded, 1 collapsed). Groups
                    // whose list is too short are left out, and rowGroups is kept parallel to the
                    // collected values, so index i refers to the same group in both.
                    SampleRow sampleRow = new SampleRow();
                    List<ReportGroup> rowGroups = new ArrayList<>();

                    for (int i = 0; i < items.size(); i++) {
                        ReportGroup reportItem = items.get(i);
                        if (!passesFilter(reportItem.getName())) {
                            continue;
                        }

                        List<ReportEntry> sourceList = showDetail ? reportItem.getEntries() : reportItem.getSelectedEntries();

                        if (expanded) {
                            // E.g. expanded position 4 reads entry 1; a list of size 1 fails this
                            // check and that group is skipped.
                            if (sourceList != null && sourceList.size() > position - 3) {
                                ReportEntry item = sourceList.get(position - 3);
                                // The row's time is the timestamp of the last collected entry; if
                                // nothing is collected it stays 0 and is formatted as such.
                                sampleRow.setTimestamp(item.getTimestamp());
                                sampleRow.addValue(item);
                                rowGroups.add(reportItem);
                            }
                        } else {
                            if (sourceList != null && sourceList.size() > position - 1) {
                                ReportEntry item = sourceList.get(position - 1);
                                sampleRow.setTimestamp(item.getTimestamp());
                                sampleRow.addValue(item);
                                rowGroups.add(reportItem);
                            }
                        }
                    }
                    ItemViewHolder item = (ItemViewHolder) holder;
                    fillRows(item.valueGroup);
                    registerScrollView(item.scrollView);

                    String timeStr = DateUtils.format(DateUtils.getDateFormat(), sampleRow.timestamp);
                    item.timeText.setText(timeStr);
                    item.scrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int scrollX, int scrollY) {
                            syncScroll(scrollX, scrollY);
                        }
                    });
                    // Walks every cell by column index: cell i shows the i-th collected value, and
                    // cells beyond the collected count are hidden with GONE.
                    for (int i = 0; i < items.size(); i++) {
                        RelativeLayout valueLayout = (RelativeLayout) item.valueGroup.getChildAt(i);
                        if (i < sampleRow.values.size()) {
                            ReportEntry valueItem = sampleRow.values.get(i);
                            boolean hasAlarm = valueItem.getResult() != 0;
                            valueLayout.setVisibility(View.VISIBLE);
                            TextView tvValue = valueLayout.findViewById(R.id.item_value);
                            // The text shown in the cell is the entry's name.
                            tvValue.setText(valueItem.getName());
                            // Result 1 is red when the group is a high alarm and yellow otherwise;
                            // result 2 is red; any other result is black. The color is set on
                            // every bind because a recycled holder keeps its previous text color.
                            if (valueItem.getResult() == 1) {
                                int colorRes = rowGroups.get(i).isHighAlarm() ? R.color.red_JB3 : R.color.yellow_FFB737;
                                tvValue.setTextColor(context.getResources().getColor(colorRes));
                            } else if (valueItem.getResult() == 2) {
                                tvValue.setTextColor(context.getResources().getColor(R.color.red_JB3));
                            } else {
                                tvValue.setTextColor(context.getResources().getColor(R.color.gray_000000));
                            }
                            // A nonzero result makes the alarm icon in name-header cell i visible.
                            // Nothing here hides it again, so it stays shown until hideAlarmIcons
                            // runs. This relies on nameLayout already holding a cell at index i.
                            if (hasAlarm) {
                                View iconAlarm = nameLayout.getChildAt(i).findViewById(R.id.icon_alarm);
                                if (iconAlarm.getVisibility() != View.VISIBLE) {
                                    iconAlarm = nameLayout.getChildAt(i).findViewById(R.id.icon_alarm);
                                    iconAlarm.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            valueLayout.setVisibility(View.GONE); // 如果数据不足，隐藏多余的子视图
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
    }


    /**
     * A null filter accepts every group.
     */
    private boolean passesFilter(String name) {
        return nameFilter == null || nameFilter.accepts(name);
    }

    /**
     * Forgets all registered scroll views and the offset, then refreshes fully, so rebinding
     * registers the holders again and they start at offset 0.
     */
    public void clearScrollState() {
        scrollViews.clear();
        scrollX = 0;
        notifyDataSetChanged();
    }

    /**
     * Announces one inserted row at the first sample position (3 expanded, 1 collapsed), i.e. data
     * index 0; this matches the data only when the new entry was added at the front of the groups'
     * lists.
     */
    public void notifyRowAdded() {
        int newPosition = expanded ? 3 : 1; // 头部项之后插入新行
        notifyItemInserted(newPosition);
    }

    /**
     * Empties both entry lists of every group and sets min and max to -1, which the TWA and STEL
     * rows show as "---", then drops the scroll state and refreshes.
     */
    public void resetItems() {
        for (ReportGroup reportGroup : items) {
            reportGroup.getSelectedEntries().clear();
            reportGroup.getEntries().clear();
            reportGroup.setMaxValue(-1f);
            reportGroup.setMinValue(-1f);
        }
        clearScrollState();
    }


    /**
     * Affects only samples stored by later applySnapshot calls.
     */
    public void setSnapshotFilter(SnapshotFilter f) {
        snapshotFilter = f;
    }

    /**
     * Affects which groups appear from the next bind on; no refresh is triggered here.
     */
    public void setNameFilter(NameFilter f) {
        nameFilter = f;
    }


    /**
     * 更新TWA和STEL
     *
     * @param key  数据的key
     * @param twa  twa的值
     * @param stel stel的值
     */
    public void updateValue(String key, float twa, float stel) {
        // While collapsed only the group values are updated. Cells are addressed by the group's index in items, so the TWA and
        // STEL layouts must hold one cell per group in the same order. A missing cell is skipped,
        // but the group values are still updated.
        for (int i = 0; i < items.size(); i++) {
            ReportGroup item = items.get(i);
            if (item.getName().equals(key)) {
                // The twa argument goes into the min value and stel into the max value, the fields
                // the TWA and STEL rows read when they are bound.
                item.setMinValue(twa);
                item.setMaxValue(stel);
                if (!expanded) {
                    break;
                }
                // The header rows exist only once the table has been laid out (it can sit below the
                // screen), so the cells may not be there yet.
                View twaView = twaLayout == null ? null : twaLayout.getChildAt(i);
                if (null != twaView) {
                    TextView twaText = twaView.findViewById(R.id.item_value);
                    twaText.setText(twa < 0 ? "---" : String.valueOf(twa));

                }
                View stelView = stelLayout == null ? null : stelLayout.getChildAt(i);
                if (null != stelView) {
                    TextView stelText = stelView.findViewById(R.id.item_value);
                    stelText.setText(stel < 0 ? "---" : String.valueOf(stel));

                }
                break;
            }
        }
    }

    /**
     * Copies the given groups into the adapter's own list; null leaves it empty. No refresh is
     * triggered, and the header cells are rebuilt on the next bind if the group count changed.
     */
    public void setItems(List<ReportGroup> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
    }

    /**
     * Holder for a switch row. A click flips between all and selected entries, as toggleDetail
     * does, and also swaps the icon between the shrink and expansion images.
     */
    class ToggleViewHolder extends RecyclerView.ViewHolder {
        private ImageView toggleIcon;

        public ToggleViewHolder(View view) {
            super(view);
            toggleIcon = view.findViewById(R.id.toggle_switch_icon);
            toggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetail = !showDetail;
                    toggleIcon.setImageResource(showDetail ? R.drawable.shrink_btn : R.drawable.expansion_btn);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
