/*
 * Turns ReviewItem into a two-column review of four sensor slots: current values sit in the grey
 * summary row and previous values in the white change row. Each slot gets an item numbered 1 to 4,
 * filled from String arrays in which index 0 feeds the centre text and index 1 the right text.
 * Reset copies all previous values over the current ones and reports through this class's own
 * callback, taking the place of the base reset behaviour.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SensorMaintenanceReviewItem extends ReviewItem {
    private SubTitleText subTitleView;
    private ViewEnableLinearLayout leftColumn;
    private ViewEnableLinearLayout rightColumn;
    private List<String[]> leftValues = new ArrayList<>();
    private List<String[]> rightValues = new ArrayList<>();
    private int padding;
    protected ChangeListener callback;

    public SensorMaintenanceReviewItem(Context context, List<String[]> leftValues,
                                       List<String[]> rightValues, ChangeListener changeListener) {
        // Passing a null item and a null listener skips the base binding and leaves the base
        // changeListener null, so changes are reported through callback instead.
        super(context, null, null);
        padding = DimensionCache.getSpacing();
        // Entries go into this item's own lists, so the clear and addAll done by reset leave the
        // caller's lists unchanged.
        this.leftValues.addAll(leftValues);
        this.rightValues.addAll(rightValues);
        callback = changeListener;
        buildColumns();
        // This replaces the base clickListener on the reset link, so the base listener, which only
        // rewrites the summary text, does not run.
        this.changeLayout.getRightText().setOnClickListener(resetAllListener);
    }

    // Reset: copies the previous values back into the current column
    View.OnClickListener resetAllListener = new OnClickListener() {
        // After reset, both lists hold the same array objects, and both columns show identical
        // values.
        public void onClick(View v) {
            leftValues.clear();
            leftValues.addAll(rightValues);
            fillValues();
            if (callback != null) {
                callback.onChanged();
            }
            v.setVisibility(View.GONE);
        }
    };

    private void buildColumns() {
        // The summary's own title row is hidden so the left column takes its place.
        summaryLayout.getTitleRelativeLayout().setVisibility(GONE);

        leftColumn = new ViewEnableLinearLayout(itemContext, enabled);
        leftColumn.setPadding(padding * 2, 0, 0, 0);
        leftColumn.setOrientation(VERTICAL);
        summaryLayout.addView(leftColumn, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        subTitleView = changeLayout.getSubTitleText();
        rightColumn = new ViewEnableLinearLayout(itemContext, enabled);
        rightColumn.setPadding(padding * 2, 0, 0, 0);
        rightColumn.setOrientation(VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the previous-values column below the change row's subtitle.
        params.addRule(RelativeLayout.BELOW, subTitleView.getId());
        changeLayout.addView(rightColumn, params);

        for (int i = 0; i < 4; i++) {
            ItemForSensorMaintenanceReview leftItem = new ItemForSensorMaintenanceReview(itemContext, i + 1, enabled);
            leftColumn.addView(leftItem);

            ItemForSensorMaintenanceReview rightItem = new ItemForSensorMaintenanceReview(itemContext, i + 1, enabled);
            rightColumn.addView(rightItem);
        }

        fillValues();
    }

    private void fillValues() {
        // Each list needs at least four entries, each with at least two strings; fewer throws an
        // index-out-of-bounds exception. Example: leftValues.get(2) = {"50","ppm"} puts "50" in
        // slot 3's centre text and "ppm" in its right text.
        for (int i = 0; i < 4; i++) {
            ItemForSensorMaintenanceReview leftUnitReview = (ItemForSensorMaintenanceReview) leftColumn.getChildAt(i);
            ItemForSensorMaintenanceReview rightUnitReview = (ItemForSensorMaintenanceReview) rightColumn.getChildAt(i);
            leftUnitReview.setCenterEditText(leftValues.get(i)[0]);
            leftUnitReview.setRightEditTextContent(leftValues.get(i)[1]);

            rightUnitReview.setCenterEditText(rightValues.get(i)[0]);
            rightUnitReview.setRightEditTextContent(rightValues.get(i)[1]);
        }
    }
}
