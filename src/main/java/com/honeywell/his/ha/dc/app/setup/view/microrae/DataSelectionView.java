/*
 * Shows a subtitle row above four check boxes for minimum, average, maximum and real-time data,
 * mirrored by four boolean options of a caller-supplied SelectionOptions. refresh copies the
 * options into the boxes at construction and on later calls. Each user toggle writes its
 * position's option back. A toggle that would leave every box unchecked re-checks that box and
 * shows a message, so at least one stays selected.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DataSelectionView extends ViewEnableLinearLayout implements Refreshable {

    private BaseLayout baseLayout;

    private CheckBoxLayout checkBoxLayout;


    private SelectionOptions options;

    public DataSelectionView(Context context, SelectionOptions options, int dataColor, boolean enabled) {
        super(context, enabled);

        setBackgroundColor(dataColor);
        setOrientation(VERTICAL);

        this.options = options;

        initViews(dataColor);
    }


    private void initViews(int layoutColor) {
        baseLayout = new BaseLayout(context, layoutColor, false, enabled);
        addView(baseLayout);

        List<String> options = new ArrayList<>();
        options.add(getContext().getString(R.string.data_minimum));
        options.add(getContext().getString(R.string.data_average));
        options.add(getContext().getString(R.string.data_maximum));
        options.add(getContext().getString(R.string.data_real_time));
        checkBoxLayout = new CheckBoxLayout(context, options, enabled);
        checkBoxLayout.setOnSelectChangedListener(selectListener);
        addView(checkBoxLayout);

        refreshSelections();
    }

    CheckBoxLayout.SelectListener selectListener = new CheckBoxLayout.SelectListener() {
        @Override
        public void onSelect(int position, boolean isSelected) {
            // The box's new state is already applied when this runs, so unchecking the last
            // checked box finds all four unchecked.
            if (isAllUnchecked()) {
                checkBoxLayout.getCheckBoxList().get(position).setChecked(true);
                // Casts context to Activity, so this view has to be created with an Activity
                // context.
                DialogUtils.showSimpleMessage((Activity) context, context.getString(R.string.data_selection_required));
            } else {

                // Positions 0 to 3 map to options 1 to 4. With null options the boxes still change
                // but nothing is stored.
                if (options != null) {
                    if (position == 0) {
                        options.setOption1(isSelected);
                    } else if (position == 1) {
                        options.setOption2(isSelected);
                    } else if (position == 2) {
                        options.setOption3(isSelected);
                    } else if (position == 3) {
                        options.setOption4(isSelected);
                    }
                }
            }
        }
    };

    private boolean isAllUnchecked() {
        List<ForceDisableCheckBox> checkBoxList = checkBoxLayout.getCheckBoxList();
        for (CheckBox checkBox : checkBoxList) {
            if (checkBox.isChecked()) {
                return false;
            }
        }
        return true;

    }

    private void refreshSelections() {
        refresh();
    }

    /**
     * Assumes the layout holds exactly four boxes in the order added in initViews; with null
     * options the boxes keep their current states.
     */
    @Override
    public void refresh() {
        baseLayout.setSubTitleText(getContext().getString(R.string.data_selection));

        List<ForceDisableCheckBox> checkBoxList = checkBoxLayout.getCheckBoxList();
        if (options != null) {
            checkBoxList.get(0).setChecked(options.getOption1());
            checkBoxList.get(1).setChecked(options.getOption2());
            checkBoxList.get(2).setChecked(options.getOption3());
            checkBoxList.get(3).setChecked(options.getOption4());
        }
    }

    /**
     * Options 1 to 4 follow the box order: minimum, average, maximum, real-time.
     */
    public interface SelectionOptions {

        boolean getOption1();

        boolean getOption2();

        boolean getOption3();

        boolean getOption4();

        void setOption1(boolean isOn);

        void setOption2(boolean isOn);

        void setOption3(boolean isOn);

        void setOption4(boolean isOn);
    }
}
