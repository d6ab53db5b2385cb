/*
 * Builds a vertical stack of rows from a list of labels, with at most two ForceDisableCheckBox
 * views per row, and reports each check change through SelectListener along with the box's tag.
 * Both constructors read row height and spacing from DimensionCache, compute the total height and
 * then build the rows. A single shared checkedListener turns each box's tag into the index it
 * reports. Callers read the created boxes back through getCheckBoxList.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/******************************************************
 * CheckBoxLayout.java
 * public class CheckBoxLayout extends ViewEnableLinearLayout
 * <p/>
 * <p/>
 * vertical layout with 2 checkboxes per row
 * with callback to announce current switch status
 *
 *******************************************************/
public class CheckBoxLayout extends ViewEnableLinearLayout {
    /**
     * Optional tags, read in parallel with the labels; when null, each box is tagged with its
     * running position 0, 1, 2 and so on instead.
     */
    private List<Object> tags;
    private List<ForceDisableCheckBox> checkBoxList = new ArrayList<ForceDisableCheckBox>();
    private Context context;

    private int boxHeight;
    private int boxMargin;

    private SelectListener selectListener;
    private int layoutHeight;

    /**
     * One listener shared by every box. It casts the tag to Integer and forwards it, and check
     * changes made before setOnSelectChangedListener is called are dropped.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (selectListener != null) {
                int i = (Integer) buttonView.getTag();
                selectListener.onSelect(i, isChecked);
            }
        }
    };

    public CheckBoxLayout(Context context, List<String> texts, boolean enabled) {
        super(context, enabled);
        this.context = context;
        boxHeight = DimensionCache.getRowHeight();
        boxMargin = DimensionCache.getSpacing();
        // Height must be computed before buildRows, because buildRows removes every label from the
        // list it is given.
        computeLayoutHeight(texts);
        this.setOrientation(LinearLayout.VERTICAL);
        buildRows(texts);
    }



    public CheckBoxLayout(Context context, List<String> texts, List<Object> tags, boolean enabled) {
        super(context, enabled);
        this.context = context;
        this.tags = tags;
        boxHeight = DimensionCache.getRowHeight();
        boxMargin = DimensionCache.getSpacing();
        computeLayoutHeight(texts);
        this.setOrientation(LinearLayout.VERTICAL);
        buildRows(texts);
    }


    private void buildRows(List<String> texts) {

        if (texts == null) {
            return;
        }

        LinearLayout aRow;
        LinearLayout.LayoutParams params;
        int i = 0;
        // Labels are consumed from the front, so the caller's list is empty once the loop ends.
        while (texts.size() > 0) {
            // Each row builds one params object, and both boxes in that row share it: zero width
            // with weight 1, and a left margin only.
            params = new LinearLayout.LayoutParams(0, boxHeight);
            params.weight = 1;
            params.setMargins(boxMargin, 0, 0, 0);
            params.gravity = Gravity.CENTER_VERTICAL;

            aRow = new LinearLayout(context);
            aRow.setOrientation(LinearLayout.HORIZONTAL);
            // A weight sum of 2 with weight 1 per box gives each box half the row. A lone last box
            // from an odd count still takes only half.
            aRow.setWeightSum(2);

            ForceDisableCheckBox cb = new ForceDisableCheckBox(context);
            if(tags != null){
                cb.setTag(tags.get(i));
            } else {
                cb.setTag(i);
            }
            i++;
            cb.setOnCheckedChangeListener(checkedListener);
            cb.setText(texts.get(0));

            texts.remove(0);
            aRow.addView(cb, params);
            checkBoxList.add(cb);

            // The second box is added only while labels remain, so 3 labels give rows of two and
            // one.
            if (texts.size() > 0) {

                cb = new ForceDisableCheckBox(context);
                if(tags != null){
                    cb.setTag(tags.get(i));
                } else {
                    cb.setTag(i);
                }
                i++;
                cb.setOnCheckedChangeListener(checkedListener);
                cb.setText(texts.get(0));

                aRow.addView(cb, params);
                checkBoxList.add(cb);
                texts.remove(0);
            }

            this.addView(aRow);
        }

    }

    private void computeLayoutHeight(List<String> texts) {
        if (texts == null) {
            layoutHeight = 0;
            return;
        }

        // Integer division rounds down, so 3 labels give boxHeight * (1 + 1) and 1 label gives
        // boxHeight * 1.
        layoutHeight = boxHeight * (1 + texts.size() / 2);
    }

    public List<ForceDisableCheckBox> getCheckBoxList() {
        return checkBoxList;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setOnSelectChangedListener(SelectListener l) {
        selectListener = l;
    }

    public interface SelectListener {
        void onSelect(int i, boolean isSelected);
    }
}
