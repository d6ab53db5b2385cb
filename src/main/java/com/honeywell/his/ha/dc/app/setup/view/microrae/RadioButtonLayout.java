/*
 * Lays out a list of options as radio buttons, two per row when columnCount is 2 and one per line
 * otherwise. Single selection is kept by hand rather than by a RadioGroup. Each button's tag holds
 * an Integer code: the entry code, or the position for title lists. selectedIndex stores the tag
 * of the last checked button, not its list position. The shared checkedListener unchecks the other
 * buttons, reports old and new tags to the SelectionCallback, and calls onNothingSelected once no
 * button is left checked.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonLayout extends ViewEnableLinearLayout {
    private Context context;
    private List<RadioButton> buttons = new ArrayList<>();
    /**
     * -1 until a button is first checked, then the tag of the last checked button. It is kept when
     * every button is cleared.
     */
    private int selectedIndex = -1;
    private SelectionCallback selectionCallback;
    private int buttonHeight;
    private int buttonMarginLeft;
    private LinearLayout currentRow;
    private int columnCount;
    private int layoutHeight;

    /**
     * A check by user or code unchecks every other button. Each of those unchecks re-enters this
     * listener with false, but the newly checked button is already checked, so onNothingSelected
     * is not called.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            RadioButton pickButton = null;

            if (isChecked) {
                for (int i = 0; i < buttons.size(); i++) {
                    RadioButton button = buttons.get(i);
                    if (buttonView == button) {
                        pickButton = button;
                        // The callback gets the previous selectedIndex, so the update must follow
                        // this call.
                        if (selectionCallback != null)
                            selectionCallback.onSelectionChanged(selectedIndex, (Integer) pickButton.getTag());
                        selectedIndex = (Integer) pickButton.getTag();
                    } else {
                        button.setChecked(false);
                    }
                }
            } else {
                boolean allUnCheck = true;
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).isChecked()) {
                        allUnCheck = false;
                        break;
                    }
                }
                if (allUnCheck) {
                    if (selectionCallback != null)
                        selectionCallback.onNothingSelected();
                }
            }
        }

    };

    public RadioButtonLayout(Context context, final List<String> titleList, int numColumns, boolean enabled) {
        // A list of titles becomes type 3, with position tags.
        this(context, titleList, 3, numColumns, enabled);
    }

    public RadioButtonLayout(Context context, final List<String> titleList, boolean enabled) {
        // Defaults to two columns.
        this(context, titleList, 2, enabled);
    }

    public RadioButtonLayout(Context context, final List<?> titleList, boolean enabled, int titleType) {
        // Uses the given titleType with two columns.
        this(context, titleList, titleType, 2, enabled);
    }

    /**
     * Consumes valueList by removing from the front, so the caller's list is empty afterwards.
     * With 5 entries and 2 columns, the rows hold 2, 2 and 1 buttons. The lone last button has
     * weight 1 of a weightSum of 2, so it takes half the row.
     */
    private void addButtons(List<ValueEntry> valueList, int columnCount) {
        this.columnCount = columnCount;
        if (valueList != null) {
            while (valueList.size() > 0) {
                if (columnCount == 2) {
                    LayoutParams params = new LayoutParams(0, buttonHeight);
                    params.weight = 1;
                    params.setMargins(buttonMarginLeft, 0, 0, 0);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    currentRow = new LinearLayout(context);
                    currentRow.setOrientation(LinearLayout.HORIZONTAL);
                    currentRow.setWeightSum(2);
                    ForceDisableRadioButton button1 = new ForceDisableRadioButton(context);
                    button1.setText(valueList.get(0).getName());
                    button1.setTag(Integer.valueOf(valueList.get(0).getCode()));
                    button1.updateEnabledState(valueList.get(0).isSelected(), this.enabled);
                    button1.setOnCheckedChangeListener(checkedListener);
                    buttons.add(button1);
                    valueList.remove(0);
                    currentRow.addView(button1, params);
                    if (valueList.size() > 0) {
                        ForceDisableRadioButton button2 = new ForceDisableRadioButton(context);
                        button2.setText(valueList.get(0).getName());
                        button2.setTag(Integer.valueOf(valueList.get(0).getCode()));
                        button2.updateEnabledState(valueList.get(0).isSelected(), this.enabled);
                        button2.setOnCheckedChangeListener(checkedListener);
                        currentRow.addView(button2, params);
                        buttons.add(button2);
                        valueList.remove(0);
                    }
                    this.addView(currentRow);
                } else {
                    ForceDisableRadioButton button = new ForceDisableRadioButton(context);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
                    params.setMargins(buttonMarginLeft, 0, 0, 0);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    this.addView(button, params);
                    button.setText(valueList.get(0).getName());
                    button.setTag(Integer.valueOf(valueList.get(0).getCode()));
                    button.updateEnabledState(valueList.get(0).isSelected(), this.enabled);
                    button.setOnCheckedChangeListener(checkedListener);
                    buttons.add(button);
                    valueList.remove(0);
                }
            }
        }
    }

    /**
     * Assumes two buttons per row and ignores columnCount. For example, 5 entries give 3 ×
     * buttonHeight, and 4 entries also give 3 × buttonHeight.
     */
    private void computeLayoutHeight(List<ValueEntry> valueList) {
        if (valueList == null) {
            layoutHeight = 0;
        }
        layoutHeight = buttonHeight * (1 + (valueList.size() / 2));
    }

    private void setCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    public RadioButtonLayout(Context context, List<?> valueList, int titleType, int columnCount, boolean enabled) {
        super(context, enabled);

        if (valueList == null) {
            valueList = new ArrayList<>();
        }
        List<ValueEntry> entries = new ArrayList<>();
        // type 4 keeps the given entries, type 3 builds entries from titles, any other type ends up empty
        if (titleType != 4) {
            if (titleType == 3) {
                for (int i = 0; i < valueList.size(); i++) {
                    // Each title becomes an entry with code i, so the tags are the positions
                    // 0..n-1.
                    entries.add(new ValueEntry((String) valueList.get(i), i, true));
                }
            }
            // Type 4 keeps the given list, and the casts below require its elements to be
            // ValueEntry.
            valueList = entries;
        }
        this.context = context;
        buttonHeight = DimensionCache.getRowHeight();
        buttonMarginLeft = DimensionCache.getFieldMargin();

        // Must run before addButtons, which empties the list.
        computeLayoutHeight((List<ValueEntry>) valueList);
        setOrientation(LinearLayout.VERTICAL);
        addButtons((List<ValueEntry>) valueList, columnCount);
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public int getRadioSelectIndex() {
        return selectedIndex;
    }

    public int getRadioSize() {
        return buttons.size();
    }

    public void uncheckAll() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setChecked(false);
        }
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.setCallback(callback);
    }

    /**
     * Replaces the tags by position, and does nothing if fewer values than buttons are given.
     * Later selections and setRadioSelectIndex then use the new values.
     */
    public void setBindObjs(List<Integer> things) {
        if (things.size() < buttons.size()) return;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setTag(things.get(i));
        }
    }

    /**
     * Rebuilds the buttons from the entries and empties that list. selectedIndex and layoutHeight
     * keep their old values.
     */
    public void setRadioInfos(List<ValueEntry> entries) {
        removeAllViews();
        buttons.clear();
        addButtons(entries, this.columnCount);
    }

    /**
     * Matches by tag, not by position, and goes through setChecked, so the listener unchecks the
     * others and notifies the callback. If no tag matches, nothing changes. If several buttons
     * share the tag, the last one stays checked.
     */
    public void setRadioSelectIndex(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            RadioButton button = buttons.get(i);
            if (((Integer) button.getTag()).intValue() == index) {
                button.setChecked(true);
            }
        }
    }

    /**
     * Both indices are tag values; the old one is -1 before any selection.
     */
    public interface SelectionCallback {
        void onSelectionChanged(int oldSelectedIndex, int newSelectedIndex);

        void onNothingSelected();
    }


}
