/*
 * Shows a pager of sensor pages, one page per item from the listener, each with four stacked
 * fields (label, reading, high limit, low limit) and a header with the item name, its model, dots
 * and arrows. refresh pulls the items from the listener, sorts them by index, rebuilds the dots,
 * hands the list to the base class through setRealDateReading and redraws the header for the
 * current page. Each edit to the reading, high or low field runs ValueWatcher, which calls
 * validateFields; that checks the three fields against each other and reports accepted numbers to
 * the listener. When a field loses focus, the listener may reformat its text. The header views are
 * only assigned in onPreInit, and refresh, onPageChanged and showItem all use them.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorTableBaseView;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LamPhysicalSensorTableView extends SensorTableBaseView<LamPhysicalSensorTableView.SensorItem> implements Refreshable {

    /**
     * Orders items by ascending index: indexes 3 and 1 give 3 - 1 = 2, so the item with index 1
     * sorts first.
     */
    Comparator<SensorItem> itemComparator = new Comparator<SensorItem>() {
        @Override
        public int compare(SensorItem o1, SensorItem o2) {
            return o1.getIndex() - o2.getIndex();
        }
    };

    /**
     * Replaced as a whole by refresh when a listener is set, then sorted in place, so its order is
     * the page order.
     */
    private List<SensorItem> items = new ArrayList<SensorItem>();
    /**
     * Set by showItem, updatePageIndex and fillPageLayout. It is read by updateEditState and
     * setupTitles, and stays null until one of these setters runs.
     */
    private SensorItem selectedItem;

    private SensorListener listener;

    private LinearLayout indicatorLayout;
    private ImageView previousArrow;
    private ImageView nextArrow;
    private ForceEnableTextView nameView;
    private ForceEnableTextView descriptionView;

    /**
     * initData runs setupTitles while selectedItem is still null, so the first titles are the four
     * plain ones. loadData then fills the pager.
     */
    public LamPhysicalSensorTableView(Context context, int color, SensorListener listener, boolean isEnabled) {
        super(context, color, false, isEnabled);
        this.listener = listener;
        initData();
        loadData();
        // Adds an empty TextView one rowHeight tall below the pager, and the base header is hidden
        // because onPreInit adds its own header.
        this.addView(new TextView(context), LayoutParams.MATCH_PARENT, rowHeight);
        this.headerLayout.setVisibility(View.GONE);

    }

    private void loadData() {
        this.refresh();
    }

    /**
     * Adds one square dot with side rowHeight / 4 (rowHeight 80 gives 20) and small_margin on
     * every side. The params are read after addView because LinearLayout only assigns them when
     * the view is added.
     */
    private ImageView addIndicatorDot(int resId, LinearLayout layout) {
        int smallMargin = context.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        int width = rowHeight / 4;
        ImageView image = new ImageView(this.context);
        image.setImageResource(resId);
        layout.addView(image);
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) image.getLayoutParams();
        params.width = width;
        params.height = width;
        params.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);
        image.setLayoutParams(params);
        return image;
    }

    private void rebuildIndicators() {
        // The dots are rebuilt only when their count differs from the item count. When the count
        // is unchanged, the existing dots keep the colours last set by updateIndicatorDots.
        if (indicatorLayout.getChildCount() != items.size()) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    addIndicatorDot(R.drawable.dot_white, indicatorLayout);
                } else {
                    addIndicatorDot(R.drawable.dot_grey, indicatorLayout);
                }
            }
        }
    }

    private void initData() {
        setupTitles();
    }

    /**
     * Accepts 0 to 1000 inclusive. Empty, unparsable, NaN or infinite input only sets the error. A
     * valid value goes to setReading with the row's sensor index.
     */
    private void validateRange(EditText view, int index) {
        String textValue = view.getText().toString();
        float maxVal = 0;
        Context ctx = getContext();
        if (StringUtil.isEmpty(textValue)) {
            view.setError(ctx.getString(R.string.key250_err_value_range));
        } else {
            try {
                maxVal = Float.valueOf(textValue);
                if (!(maxVal >= 0 && maxVal <= 1000)) {
                    view.setError(ctx.getString(R.string.key250_err_value_range));
                } else {
                    if (listener != null) {
                        listener.setReading(maxVal, index);
                    }
                    view.setError(null);
                }
            } catch (NumberFormatException e2) {
                view.setError(ctx.getString(R.string.key250_err_value_range));
            }
        }
    }


    /**
     * Accepts exactly 0 or 1; "1.0" also parses to 1. A valid value goes to setHighLimit with the
     * row's sensor index.
     */
    private void validateBinary(EditText view, int index) {
        String textValue = view.getText().toString();

        Context ctx = getContext();
        if (StringUtil.isEmpty(textValue)) {
            view.setError(ctx.getString(R.string.key687_err_binary_value));
        } else {
            try {
                float maxVal = Float.valueOf(textValue);
                if (maxVal != 0 && maxVal != 1) {
                    view.setError(ctx.getString(R.string.key687_err_binary_value));
                } else {
                    if (listener != null) {
                        listener.setHighLimit(maxVal, index);
                    }
                    view.setError(null);
                }
            } catch (NumberFormatException e2) {
                view.setError(ctx.getString(R.string.key687_err_binary_value));
            }
        }
    }

    /**
     * The limit must be above 0 and no greater than the number in max. With limit 50 and max 100
     * the limit goes to setLowLimit, while limit 0 or limit 120 gets the error. An empty or
     * unparsable max also makes Float.valueOf throw, so the limit gets the error.
     */
    private void validateLimit(EditText limit, EditText max, int index) {
        String limitValue = limit.getText().toString();
        String maxValue = max.getText().toString();


        Context ctx = getContext();
        if (StringUtil.isEmpty(limitValue)) {
            limit.setError(ctx.getString(R.string.key264_err_low_limit));
        } else {
            try {
                float limitVal = Float.valueOf(limitValue);

                float maxVal = Float.valueOf(maxValue);
                if (!(limitVal > 0 && limitVal <= maxVal)) {
                    limit.setError(ctx.getString(R.string.key264_err_low_limit));
                } else {
                    if (listener != null) {
                        listener.setLowLimit(limitVal, index);
                    }
                    limit.setError(null);
                }
            } catch (NumberFormatException e) {
                limit.setError(ctx.getString(R.string.key264_err_low_limit));
            }
        }
    }

    /**
     * In the reading field, the field is force-disabled only when the selected item's PRG value is
     * the 4-20 mA PRG value and its model is the PPM unit name. In any other field, the field is
     * force-disabled whenever its text is not "N/A", so only "N/A" fields stay editable. getTag
     * must be non-null.
     */
    private void updateEditState(BlackBorderEditText edit) {
        if (edit.getTag().equals(context.getString(R.string.key222_value_unit))) {
            if (selectedItem != null && selectedItem.getPrgValue().equals(String.valueOf(SensorType._4_20MA.getPRGValue())) &&
                    Unit2.PPM.getName().equals(selectedItem.getModel())) {
                edit.setForceDisable(true);
                edit.setEnabled(enabled);
            } else {
                edit.setForceDisable(false);
                edit.setError(null);
            }
        } else {
            String editText = edit.getText().toString();
            if(!editText.equals("N/A")) {
                edit.setForceDisable(true);
                edit.setEnabled(enabled);
            } else {
                edit.setForceDisable(false);
                edit.setError(null);
            }
        }
    }

    /**
     * The value in maxEdit must be above 0 and no greater than the number in limit. maxEdit 20
     * with limit 100 sends 20 to setHighLimit.
     */
    private void validateMinValue(EditText maxEdit, EditText limit, int index) {
        String maxValue = maxEdit.getText().toString();
        String limitValue = limit.getText().toString();


        Context ctx = getContext();
        if (StringUtil.isEmpty(maxValue)) {
            maxEdit.setError(ctx.getString(R.string.key270_err_high_limit));
        } else {
            try {
                float funcVal = Float.valueOf(maxValue);
                float limitVal = Float.valueOf(limitValue);
                if (!(funcVal > 0 && funcVal <= limitVal)) {
                    maxEdit.setError(ctx.getString(R.string.key270_err_high_limit));
                } else {
                    if (listener != null) {
                        listener.setHighLimit(funcVal, index);
                    }
                    maxEdit.setError(null);
                }
            } catch (NumberFormatException e) {
                maxEdit.setError(ctx.getString(R.string.key270_err_high_limit));
            }
        }
    }


    /**
     * listener is used directly here, so callers must check it first, as afterTextChanged does. On
     * a read-only index only maxEdit is checked, and only as 0 or 1. Otherwise the three checks
     * run first, and then the cross order is checked: func must be at least limit, and limit must
     * be above max.
     */
    private void validateFields(EditText maxEdit, EditText limitEdit, EditText funcEdit, int index) {
        boolean readOnly = listener.isReadOnly(index);
        if (readOnly) {
            validateBinary(maxEdit, index);
        } else {
            this.validateRange(funcEdit, index);
            this.validateLimit(limitEdit, funcEdit, index);
            this.validateMinValue(maxEdit, funcEdit, index);
            Context ctx = getContext();
            String lowerThanFuncText = ctx.getString(R.string.key268_err_limit_less);
            // When both orders hold, the errors left by the three checks above stay as they are.
            if (isGreater(funcEdit, limitEdit, true) && isGreater(limitEdit, maxEdit, false)) {
                return;
            }
            String funcErr = isGreater(funcEdit, limitEdit, true) ? null : lowerThanFuncText;
            // the limit field also carries the error of the func/limit comparison
            String limitErr = isGreater(limitEdit, maxEdit, false) ? funcErr : lowerThanFuncText;
            // Example: func 100, limit 120, max 10. The first order fails, so funcErr is the
            // message; limit > max holds, so limitErr takes funcErr and maxErr is null.
            String maxErr = isGreater(limitEdit, maxEdit, false) ? null : lowerThanFuncText;
            // A field that already carries an error from its own check keeps it, so in the example
            // above limit keeps the low-limit message set by validateLimit.
            if (funcEdit.getError() == null) {
                funcEdit.setError(funcErr);
            }
            if (limitEdit.getError() == null) {
                limitEdit.setError(limitErr);
            }
            if (maxEdit.getError() == null) {
                maxEdit.setError(maxErr);
            }
        }
    }

    /**
     * If either text does not parse, the method returns true, so the order counts as met. An
     * unparsable field then shows only the error from its own check.
     */
    private boolean isGreater(EditText value1, EditText value2, boolean orEquals) {
        try {
            String str1 = value1.getText().toString();
            String str2 = value2.getText().toString();
            float val1 = Float.parseFloat(str1);
            float val2 = Float.parseFloat(str2);
            return val1 > val2 || (orEquals && val1 == val2);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Returns null when there is no listener, and FocusListener then leaves the text as it is.
     */
    private String formatValue(String val, int dataIndex) {
        if (listener != null) {
            return listener.formatValue(val, dataIndex);
        }
        return null;
    }

    /**
     * Every page gets three of these, all holding the same fields and index, so an edit to any one
     * of those fields checks the whole page again.
     */
    public class ValueWatcher implements TextWatcher {

        private EditText maxEdit;
        private EditText limitEdit;
        private EditText funcEdit;
        private int dataIndex;

        public ValueWatcher(EditText maxEdit, EditText limitEdit, EditText funcEdit, int dataIndex) {
            this.maxEdit = maxEdit;
            this.limitEdit = limitEdit;
            this.dataIndex = dataIndex;
            this.funcEdit = funcEdit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) {
                // In createPageLayout this watcher holds maxEdit = low field and limitEdit = high
                // field. The call below therefore passes the high field as maxEdit, the low field
                // as limitEdit and the reading field as funcEdit.
                validateFields(limitEdit, maxEdit, funcEdit, dataIndex);
            }
        }
    }

    /**
     * When a field loses focus, its text is replaced by the listener's formatted value. setText
     * fires the ValueWatcher again, so the replacement is skipped when the text is unchanged.
     */
    public class FocusListener implements View.OnFocusChangeListener {

        private int dataIndex;

        public FocusListener(int index) {
            this.dataIndex = index;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            TextView view = (TextView) v;
            String original = view.getText().toString();
            if (!hasFocus) {
                String result = formatValue(original, dataIndex);
                if (result != null && !result.equals(original)) {
                    view.setText(result);
                }
            }
        }


    }

    /**
     * Colours the dot at current white and all others grey. A current value outside the dot range
     * leaves every dot grey.
     */
    private void updateIndicatorDots(int current) {
        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            if (i == current) {
                imageView.setImageResource(R.drawable.dot_white);
            } else {
                imageView.setImageResource(R.drawable.dot_grey);
            }
        }
    }

    /**
     * Example: with 3 pages on page 1 both arrows show, on page 0 only next shows, and on page 2
     * only previous shows. A single page or no pages hides both arrows.
     */
    private void updateArrows() {
        if (adapter.getCount() <= 1) {
            previousArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        } else if (viewPager.getCurrentItem() == 0) {
            previousArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
        } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
            previousArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        } else {
            previousArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also updates selectedItem. An index past the end clears the name and the description
     * instead. A model "M" is shown as "(M)", and an empty model shows nothing.
     */
    private void showItem(int index) {
        if(items!=null && items.size()>index) {

            selectedItem =  items.get(index);
            nameView.setText(selectedItem.getName());
            String desc = "";
            if (!StringUtil.isEmpty(selectedItem.getModel())) {
                desc = "(" + selectedItem.getModel() + ")";
            }
            descriptionView.setText(desc);
        } else {
            nameView.setText("");
            descriptionView.setText("");
        }
    }

    /**
     * Builds four stacked fields found later by their tag strings, so the tags here must match
     * those in bindRow and onPageLayoutAdded. Each field is rowHeight - 2 * verticalInset tall
     * with verticalInset above and below. rowHeight 100 and verticalInset 10 give 80 + 20 = 100, one
     * title row each.
     */
    @Override
    protected LinearLayout createPageLayout(SensorItem item) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight - verticalInset * 2);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.setMargins(fieldMargin, verticalInset, 0, verticalInset);

        BlackBorderEditText label = new BlackBorderEditText(context);
        label.setTag(context.getString(R.string.key148_label));
        label.setTextColor(context.getResources().getColor(
                R.color.white));

        layout.addView(label, layoutParams);
        label.setForceDisable(false);

        EditText description = new BlackBorderEditText(context);
        description.setTag(context.getString(R.string.key222_value_unit));
        layout.addView(description, layoutParams);
        description.setInputType(InputType.TYPE_CLASS_NUMBER);

        EditText maxValue = new BlackBorderEditText(context);

        maxValue.setTag(context.getString(R.string.high_limit_label));
        description.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(maxValue, layoutParams);
        EditText minValue = new BlackBorderEditText(context);
        minValue.setTag(context.getString(R.string.low_limit_label));
        description.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(minValue, layoutParams);

        // The label field gets no watcher or focus listener, so edits to it are neither checked
        // nor sent to the listener.
        maxValue.addTextChangedListener(new ValueWatcher(minValue, maxValue, description, item.getIndex()));
        maxValue.setOnFocusChangeListener(new FocusListener(item.getIndex()));

        minValue.addTextChangedListener(new ValueWatcher(minValue, maxValue, description, item.getIndex()));
        minValue.setOnFocusChangeListener(new FocusListener(item.getIndex()));

        description.addTextChangedListener(new ValueWatcher(minValue, maxValue, description, item.getIndex()));
        description.setOnFocusChangeListener(new FocusListener(item.getIndex()));

        return layout;
    }

    /**
     * "N/A" is also the text that updateEditState treats as editable.
     */
    public String valueOrNA(String value) {
        if (StringUtil.isEmpty(value)) {
            return "N/A";
        }
        return value;
    }


    @Override
    public void fillPageLayout(LinearLayout layout, SensorItem item) {
        // Must be set before updateEditState below, because the lock on the reading field depends
        // on this item.
        selectedItem = item;
        TextView label = (TextView) layout.findViewWithTag(context.getString(R.string.key148_label));
        label.setText(valueOrNA(item.getLabel()));
        BlackBorderEditText reading = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.key222_value_unit));
        reading.setText(valueOrNA(item.getValue()));
        updateEditState(reading);
        TextView maxValue = (TextView) layout.findViewWithTag(context.getString(R.string.high_limit_label));
        maxValue.setText(valueOrNA(item.getMaxValue()));
        // The field tagged low_limit_label shows the item's unit.
        TextView units = (TextView) layout.findViewWithTag(context.getString(R.string.low_limit_label));
        units.setText(valueOrNA(item.getUnit()));
    }

    /**
     * Without a listener the current list is kept and sorted again. Sorting comes before
     * setRealDateReading so that the pages follow index order. onPageChanged reads the pager's
     * current item, not its argument.
     */
    @Override
    public void refresh() {
        if (listener != null) {
            items = listener.getSensorItems();
        }
        Collections.sort(items, itemComparator);
        rebuildIndicators();
        this.setRealDateReading(items);
        onPageChanged(0);
    }

    @Override
    public void onPageLayoutAdded(LinearLayout linearLayout) {
        // The label field is left out. Each tag lookup must find a BlackBorderEditText, as built
        // by createPageLayout.
        updateEditState((BlackBorderEditText)linearLayout.findViewWithTag(context.getString(R.string.key222_value_unit)));
        updateEditState((BlackBorderEditText)linearLayout.findViewWithTag(context.getString(R.string.high_limit_label)));
        updateEditState((BlackBorderEditText)linearLayout.findViewWithTag(context.getString(R.string.low_limit_label)));
    }


    @Override
    protected void onPreInit() {
        // Inflates the header and adds it to this view. It sets the name, description, dot and
        // arrow fields that later calls use, and the arrows step the pager.
        RelativeLayout view = (RelativeLayout) View.inflate(context, R.layout.sensor_table_header, null);
        addView(view);
        nameView = (ForceEnableTextView) view.findViewById(R.id.name_label);
        nameView.setForceEnable(true);
        descriptionView = (ForceEnableTextView) view.findViewById(R.id.description);
        descriptionView.setForceEnable(true);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_layout);
        previousArrow = (ImageView) view.findViewById(R.id.previous_arrow);
        nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
        previousArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPage();
            }
        });
        nextArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
    }


    @Override
    protected void onPageChanged(int index) {
        updateArrows();
        updateIndicatorDots(viewPager.getCurrentItem());
        showItem(viewPager.getCurrentItem());
    }

    @Override
    protected void updatePageIndex(int index) {
        super.updatePageIndex(index);
        // items.get throws when index is past the end. The titles are rebuilt because with a model
        // they carry the model name.
        selectedItem = items.get(index);
        setupTitles();
    }

    /**
     * Always four titles; with a model, the last three carry its name. The pager height is
     * rowHeight times four, so rowHeight 100 gives 400.
     */
    private void setupTitles() {
        List<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.key148_label));
        if (selectedItem == null || StringUtil.isEmpty(selectedItem.getModel())) {
            titles.add(context.getString(R.string.key222_value_unit));
            titles.add(context.getString(R.string.high_limit_label));
            titles.add(context.getString(R.string.low_limit_label));
        } else {
            String model = selectedItem.getModel();
            titles.add(context.getString(R.string.key368_sub_model_zone, model));
            titles.add(context.getString(R.string.key280_func_zone, model));
            titles.add(context.getString(R.string.key260_limit_zone, model));
        }
        setRawTitles(titles);
        setSubTitleText(context.getString(R.string.key604_title));
        viewPager.getLayoutParams().height = rowHeight * titles.size();
    }

    /**
     * setReading, setLowLimit and setHighLimit receive numbers accepted by the checks above,
     * together with the item index. isReadOnly switches a page to the 0 or 1 check. formatValue
     * runs when a field loses focus, and a null result keeps the text.
     */
    public interface SensorListener {
        public List<SensorItem> getSensorItems();

        public void setReading(float reading, int index);

        public void setLowLimit(float lowLimit, int index);

        public void setHighLimit(float highLimit, int index);

        public boolean isReadOnly(int index);

        public String formatValue(String val, int index);

    }

    /**
     * Holds one page's strings, and an empty string is shown as "N/A". index sets the sort order
     * and is the value passed back to the listener.
     */
    public static class SensorItem {

        private String label;
        private String value;
        private String maxValue;
        private String prgValue;
        private String unit;
        private String model;
        private String name;
        private int index;


        public String getUnit() {
            return unit;
        }

        public String getPrgValue() {
            return prgValue;
        }

        public int getIndex() {

            return index;
        }

        public String getMaxValue() {

            return maxValue;
        }

        public String getName() {

            return name;
        }

        public String getValue() {
            return value;
        }


        public String getLabel() {
            return label;
        }

        public String getModel() {
            return model;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setPrgValue(String prgValue) {
            this.prgValue = prgValue;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setMaxValue(String maxValue) {
            this.maxValue = maxValue;
        }

        public void setName(String name) {
            this.name = name;
        }


        public void setValue(String value) {
            this.value = value;
        }

        public void setLabel(String label) {
            this.label = label;
        }


        public void setModel(String model) {
            this.model = model;
        }
    }
}
