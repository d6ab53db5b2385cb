/*
 * Shows the calibration readings of one channel as side-by-side columns of labelled cells, with a
 * dropdown beside the sub-title for choosing the selected reading. Construction runs in a fixed
 * order: the base constructor calls onAfterBuild, which builds the sub-title row and the spinner;
 * then init sets titles, sub-title and pager height; then loadData calls refresh, which pulls
 * readings from the ReadingDataSource, fills the spinner and passes the list to the base class.
 * createPage builds each column's cells with string-resource tags, and bindPage finds the cells by
 * the same tags to fill in text and color. Picking a spinner entry reports the chosen 1-based
 * number back to the data source, and the selected reading is drawn red.
 */
package com.honeywell.his.ha.dc.app.setup.view;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CalReferenceView extends CustomeGasBaseView<CalReading> implements Refreshable {
    /**
     * Final and filled in place by refresh. It is not yet assigned while onAfterBuild runs inside
     * the base constructor, because subclass field initializers run only after super() returns.
     */
    private final List<CalReading> readings = new ArrayList<CalReading>();
    private int backgroundColor;
    /**
     * One 1-based label per reading, in reading order, rebuilt by every refresh. The spinner
     * listener maps a position back to a number through this list.
     */
    private List<String> numberLabels;
    private int channel;
    private ReadingDataSource dataSource;
    /**
     * Assigned in onAfterBuild during the base constructor. The field has no initializer, so that
     * assignment survives; an initializer would run after super() and overwrite it.
     */
    private SpinnerEditText spinner;
    private SpinnerEditText.ItemSelectListener itemSelectListener;
    // Color handed to the base constructor, readable while it runs onAfterBuild.
    private static int pendingColor;

    /**
     * Stores color in the static field and returns it unchanged, so the call can sit inside the
     * super(...) argument list before the base constructor starts. Instance fields cannot be
     * written that early, so the field is static and holds the value from the latest constructor
     * call.
     */
    private static int holdColor(int color) {
        pendingColor = color;
        return color;
    }

    public CalReferenceView(Context context, ReadingDataSource dataSource,
                            int sensorKey, int color, boolean checkable, int channel) {
        super(context, holdColor(color), false, checkable);
        this.dataSource = dataSource;
        this.channel = channel;
        this.backgroundColor = color;

        // i is a spinner position; numberLabels.get(i) turns it into the shown 1-based number, so
        // position 0 labelled "3" (reading index 2) calls selectItem(channel, 3).
        itemSelectListener = new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int i, int id) {
                if (CalReferenceView.this.dataSource != null) {
                    CalReferenceView.this.dataSource.selectItem(CalReferenceView.this.channel,
                            Integer.parseInt(numberLabels.get(i)));
                }
            }
        };

        // init and loadData both read dataSource and channel, so they must run after those
        // assignments. refresh also uses spinner, which onAfterBuild has already created by this
        // point.
        init();
        loadData();
        // add a spacing item
        TextView spacer = new TextView(this.context);
        // The spacer is added last in the constructor, which leaves one empty row of rowHeight
        // after the other children.
        addView(spacer, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
    }

    /**
     * Null input gives an empty list. Readings with indices 0, 1 and 4 give "1", "2" and "5".
     */
    private List<String> toNumberLabels(List<? extends CalReading> readings) {
        List<String> numberLabels = new ArrayList<String>();
        if (readings != null) {
            for (int i = 0; i < readings.size(); i++) {
                CalReading reading = readings.get(i);
                int index = reading.getIndex();
                numberLabels.add(String.valueOf(index + 1));
            }
        }
        return numberLabels;
    }

    /**
     * Shrinks the pixel size until the text measures no wider than maxWidth: by 10% while the size
     * is at least 10, then by 1 at a time. The compound *= casts back to int, so 30 goes to 27,
     * 24, 21, 18, 16, 14, 12, 10, 9, 8. Text that already fits returns the starting size.
     */
    private int fitTextSize(float maxWidth, String text, int textSizePx) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSizePx);
        float textWidth = textPaint.measureText(text);
        while (textWidth > maxWidth) {
            if (textSizePx >= 10) {
                textSizePx *= 0.9f;
            } else {
                textSizePx--;
            }
            textPaint.setTextSize(textSizePx);
            textWidth = textPaint.measureText(text);
        }
        return textSizePx;
    }

    private void loadData() {
        refresh();
    }

    private void updateHeader() {
        if (dataSource != null) {
            List<String> titles = dataSource.getItemLabels();
            setTitles(titles);
            // The sub-title is the channel's title from the data source, then a space, then the
            // localized reference title.
            String channelTitle = dataSource.getTitle(channel) + " " + context.getString(R.string.hi_cal_reference_title);
            setSubTitleText(channelTitle);
            int titleRows = titles.size();
            // The pager gets one rowHeight per title row, so 5 labels give 5 * rowHeight.
            pager.getLayoutParams().height = titleRows * rowHeight;
        }
    }

    private void init() {
        updateHeader();
    }

    /**
     * The row whose 1-based number equals the selected index is drawn red, and all others grey.
     * Cells are looked up by the same string tags that createPage sets, so the two lists of tags
     * must match. Nothing is bound when dataSource is null.
     */
    @Override
    public void bindPage(LinearLayout rowView, CalReading data, int position) {
        if(dataSource != null){
            int selectId = dataSource.getSelectedIndex(channel);
            // getSelectedIndex is 1-based, so a selected value of 3 turns the reading with index 2
            // red.
            int color = context.getResources().getColor( ((selectId == data.getIndex() + 1) ?
                                                            R.color.hi_red : R.color.hi_grey) );

            TextView textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_reading_index));
            textView.setText(String.valueOf(data.getIndex() + 1));
            textView.setTextColor(color);

            String tmpStr;
            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_cal_reference_point));
            tmpStr = dataSource.getValueText(channel, data.getRefLow(), data.getRefHigh()) + " (" +
                    dataSource.getUnitText(channel, data.getRefLow(), data.getRefHigh()) + ")";
            textView.setText(tmpStr);
            // The size is fitted in pixels to 90% of layoutWidth, then converted back to sp,
            // because setTextSize(float) takes sp. textSize is treated as an sp value.
            textView.setTextSize(DensityUtil.pxToSp(context,
                    fitTextSize(layoutWidth * 0.9f, tmpStr, DensityUtil.spToPx(context, textSize))));
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_cal_calibrated_point));
            tmpStr = dataSource.getValueText(channel, data.getCalLow(), data.getCalHigh()) + " (" +
                    dataSource.getUnitText(channel, data.getCalLow(), data.getCalHigh()) + ")";
            textView.setText(tmpStr);
            textView.setTextSize(DensityUtil.pxToSp(context,
                    fitTextSize(layoutWidth * 0.9f, tmpStr, DensityUtil.spToPx(context, textSize))));
            textView.setTextColor(color);

            // The date cell is fitted the same way as the two value cells. The cells after it keep
            // the default size and are not fitted.
            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_cal_date));
            tmpStr = data.getFormattedDate();
            textView.setTextSize(DensityUtil.pxToSp(context,
                    fitTextSize(layoutWidth * 0.9f, tmpStr, DensityUtil.spToPx(context, textSize))));
            textView.setText(tmpStr);
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_cal_factor_name));
            textView.setText(data.getName());
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_datafield_unit));
            textView.setText(data.getUnit());
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_code));
            // String.valueOf shows a null code as the text "null"; the comment cell further down
            // is built the same way.
            textView.setText(String.valueOf(data.getCode()));
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_cal_factor_version));
            textView.setText(data.getVersion());
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_status));
            textView.setText(data.getStatus());
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_sensor_factor_description));
            textView.setText(data.getDescription());
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_sensor_calibration_note));
            textView.setText(data.getNote());
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_sensor_comment_text));
            textView.setText(String.valueOf(data.getComment()));
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_sensor_detail_text));
            textView.setText(data.getDetail());
            textView.setTextColor(color);

            textView = (TextView) rowView.findViewWithTag(context.getString(R.string.hi_sensor_extra_text));
            textView.setText(data.getExtra());
            textView.setTextColor(color);
        }
    }

    @Override
    public void refresh() {
        // Readings are cleared before the null check, so with no data source the base class
        // receives an empty list.
        readings.clear();

        if(dataSource != null){
            List<? extends CalReading> newReadings = dataSource.getReadings(channel);
            this.readings.addAll(newReadings);

            numberLabels = toNumberLabels(newReadings);

            // The spinner exists only after onAfterBuild, and refresh relies on it having been
            // built by then.
            spinner.setItems(numberLabels);
            int calGasIndex = dataSource.getSelectedIndex(channel);
            // The selected number is matched as text against the 1-based labels, for example 3
            // against "3".
            spinner.setSelected(String.valueOf(calGasIndex));
            spinner.setItemSelectListener(itemSelectListener);
        }

        // Runs on every refresh, even without a data source, and hands the base class the current
        // readings.
        setRealDateReading(readings);
    }

    /**
     * Supplies everything the view shows for a channel. Selection numbers are 1-based in both
     * directions: getSelectedIndex is compared against getIndex() + 1, and selectItem receives the
     * parsed spinner label. getValueText and getUnitText each take one low/high pair from a
     * reading.
     */
    public interface ReadingDataSource {
        List<String> getItemLabels();

        String getTitle(int channel);

        String getValueText(int channel, int low, int high);

        List<? extends CalReading> getReadings(int channel);

        void selectItem(int channel, int index);

        String getUnitText(int channel, int low, int high);

        int getSelectedIndex(int channel);
    }

    @Override
    public void onAfterBuild() {
        // Runs inside the base constructor before this class's own fields are set. The color
        // therefore comes from pendingColor rather than backgroundColor, and dataSource is still
        // null here.
        BaseLayout subTitleLayout = new BaseLayout(context, pendingColor, false, false, false, checkable);
        subTitleLayout.setSubTitleText(R.string.hi_current_cal_reference);
        // The id lets the spinner's RIGHT_OF rule below find the sub-title text.
        subTitleLayout.getSubTitleText().setId(R.id.sub_title_textbox);
        subTitleLayout.setTitleColor(R.color.hi_dark_blue);
        // the dropdown is placed to the right of the sub-title
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) subTitleLayout
                .getSubTitleText().getLayoutParams();
        // The title width is min(layoutWidth, half the width left after both margins and one
        // column). For example, a 1080 screen, marginStart 40 and layoutWidth 300 give (1080 - 80
        // - 300) / 2 = 350, so the width is 300.
        int maxWidth = (ScreenUtil.getScreenWidth(context) - marginStart * 2) - layoutWidth;
        maxWidth /= 2;
        if (layoutWidth >= maxWidth) {
            titleLayoutParams.width = maxWidth;
        } else {
            titleLayoutParams.width = layoutWidth;
        }
        titleLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        titleLayoutParams.setMargins(fieldMargin, 0, 0, 0);

        RelativeLayout titleRelativeLayout = subTitleLayout.getTitleRelativeLayout();
        ViewGroup.LayoutParams titleRelativeLayoutParams = titleRelativeLayout
                .getLayoutParams();
        // The title container is widened to full width so the spinner placed to the right of the
        // title has room.
        titleRelativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        titleRelativeLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        spinner = new SpinnerEditText(context);
        // The spinner is rowHeight - 2 * verticalInset tall (for example 60 - 2 * 5 = 50) and is
        // centred vertically. Its width starts as layoutWidth but is then replaced by marginStart
        // + layoutWidth.
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                layoutWidth, rowHeight - 2 * verticalInset);
        spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        spinnerParams.addRule(RelativeLayout.RIGHT_OF, R.id.sub_title_textbox);
        spinnerParams.width = marginStart + layoutWidth;
        titleRelativeLayout.addView(spinner, spinnerParams);

        spinner.setStrongDisable(false);

        // The sub-title row is added during base construction, so it comes before the spacer that
        // the constructor adds last.
        addView(subTitleLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each newly shown page gets the current checkable value through onCheckChanged.
     */
    @Override
    public void onPageShown(LinearLayout layout) {
        onCheckChanged(layout, checkable);
    }

    /**
     * Builds one vertical column per reading, with one cell per field from top to bottom. The tags
     * must match those bindPage looks up. All cells share one LayoutParams: 90% of layoutWidth
     * wide, and rowHeight - 2 * verticalInset tall plus verticalInset above and below. That makes
     * each cell take exactly rowHeight.
     */
    @Override
    protected LinearLayout createPage(CalReading data) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView cell;

        // The cast truncates the width, so a layoutWidth of 305 gives 274.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int)(layoutWidth * .9),
                rowHeight - 2 * verticalInset);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, verticalInset, 0, verticalInset);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_reading_index));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_cal_reference_point));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_cal_calibrated_point));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_cal_date));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_cal_factor_name));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_datafield_unit));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_code));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_cal_factor_version));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_status));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_sensor_factor_description));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_sensor_calibration_note));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_sensor_comment_text));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_sensor_detail_text));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(cell, layoutParams);

        cell = new TextView(context);
        cell.setTag(context.getString(R.string.hi_sensor_extra_text));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        // The column has 14 cells of rowHeight each, so it is 14 * rowHeight tall. That fills the
        // pager exactly when getItemLabels returns 14 labels.
        row.addView(cell, layoutParams);

        return row;
    }
}
