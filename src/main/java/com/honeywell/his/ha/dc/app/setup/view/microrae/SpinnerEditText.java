/*
 * Overlays a non-focusable edit text and a hidden spinner of the same size in a RelativeLayout, so
 * the text shows the current choice and the spinner opens a list over it once enabled. An optional
 * initial text is appended as the last item. With the internal listener, choosing an item copies
 * it into the text, records it and reports it through ItemSelectListener. setEnabled and
 * setStrongDisable decide whether the spinner is shown and usable.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SpinnerEditText extends RelativeLayout{

    private Spinner spinner;
    private BlackBorderEditText editText;
    private StringSpinnerAdapter adapter;
    private List<String> items = new ArrayList<>();
    private Context context;
    private int width, height;
    private String selectedText = "";
    private boolean strongEnabled = true;
    /**
     * True when an initial text was appended as the last item, so choosing that item is reported
     * as position -1.
     */
    private boolean hasInitialText = false;

    public interface SpinnerTouchListener{
        void onSpinnerTouched(LinearLayout parent);
    }

    public interface ItemSelectListener {
        void onItemChosen(int position, int selectionType);
    }

    private void initSizes() {
        // Both children use row height by layout width from DimensionCache.
        height = DimensionCache.getRowHeight();
        width = DimensionCache.getLayoutWidth();
    }

    public SpinnerEditText(Context context) {
        this(context, null);
    }

    public SpinnerEditText(Context context, List<String> items) {
        this(context, "", items);
    }

    /**
     * Swallows the first onItemSelected call, so the first callback does not count as a user
     * choice.
     */
    private boolean ignoreNextSelection = true;

    /**
     * Uses the internal listener, so selections update the text and reach ItemSelectListener.
     */
    public SpinnerEditText(Context context, String initialText, List<String> items) {
        super(context);
        this.context = context;
        initSizes();

        adapter = new StringSpinnerAdapter(this.context, this.items);
        LayoutParams params = new LayoutParams(width, height);

        spinner = new Spinner(this.context);
        spinner.setVisibility(View.GONE);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        editText = new BlackBorderEditText(this.context, null);
        editText.setTextColor(this.context.getResources().getColor(R.color.black));
        editText.setFocusable(false);

        addView(editText, params);
        addView(spinner, params);

        List<String> newItems = new ArrayList<>();
        if(items != null){
            newItems.addAll(items);
        }
        // With items [A, B] and initial text "C" the list becomes [A, B, C].
        hasInitialText = !StringUtil.isEmpty(initialText);
        if(hasInitialText) {
            newItems.add(initialText);
        }
        setItems(newItems);
    }

    public SpinnerEditText(Context context, List<String> items, AdapterView.OnItemSelectedListener itemSelectedListener) {
        this(context, items, "", itemSelectedListener);
    }

    /**
     * Wires the caller's listener straight to the spinner, so the internal listener,
     * ignoreNextSelection and ItemSelectListener are bypassed, and the text color is not set to
     * black.
     */
    public SpinnerEditText(Context context, List<String> items, String initialText, AdapterView.OnItemSelectedListener callerListener) {
        super(context);
        this.context = context;
        initSizes();

        adapter = new StringSpinnerAdapter(this.context, this.items);
        LayoutParams params = new LayoutParams(width, height);

        spinner = new Spinner(this.context);
        spinner.setVisibility(View.GONE);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(callerListener);
        editText = new BlackBorderEditText(this.context, null);
        editText.setFocusable(false);

        addView(editText, params);
        addView(spinner, params);

        List<String> newItems = new ArrayList<>();
        if(items != null){
            newItems.addAll(items);
        }
        hasInitialText = !StringUtil.isEmpty(initialText);
        if(hasInitialText) {
            newItems.add(initialText);
        }
        setItems(newItems);
    }

    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (ignoreNextSelection){
                ignoreNextSelection = false;
                return;
            }
            // setItems selects -1 when the edit text is none of the items: nothing is selected.
            // Selecting the item already shown changes nothing (a spinner reports only a change).
            if (position < 0 || adapter.getItem(position).equals(editText.getText().toString())) {
                return;
            }
            editText.setText(adapter.getItem(position));
            selectedText = adapter.getItem(position);
            if(itemSelectListener != null){
                // With [A, B, C] where C is the initial text, choosing C reports -1 and choosing B
                // reports 1; without initial text positions are passed unchanged.
                itemSelectListener.onItemChosen(hasInitialText && position == items.size() - 1 ? -1 : position, selectionType);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private ItemSelectListener itemSelectListener;
    /**
     * Opaque tag passed back unchanged with each chosen item so one listener can tell several
     * controls apart; -1 until bound.
     */
    private byte selectionType = -1;

    public void bindItemSelectListener(ItemSelectListener itemSelectListener, byte selectionType){
        this.itemSelectListener = itemSelectListener;
        this.selectionType = selectionType;
    }

    public BlackBorderEditText getEditText() {
        return editText;
    }

    public List<String> getList() {
        return items;
    }

    public String getSelected() {
        return selectedText;
    }

    public Spinner getSpinner() {
        return spinner;
    }


    /**
     * A null list leaves the items untouched. Afterwards the spinner reselects the text now shown,
     * or -1 if that text is not among the new items.
     */
    public void setItems(List<String> items) {
        if(items != null){
            this.items.clear();
            this.items.addAll(items);
            adapter.clear();
            adapter.addAll(this.items);
            adapter.notifyDataSetChanged();

            spinner.setSelection(this.items.indexOf(editText.getText().toString()));
        }
    }

    private boolean isHasShown = false;
    private SpinnerTouchListener touchListener;

    public boolean isHasShown() {
        return isHasShown;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // strongEnabled false overrides any enable request: the spinner stays hidden and disabled.
        if(strongEnabled) {
            spinner.setEnabled(enabled);
            if(enabled) {
                editText.setBackground(context.getResources().getDrawable(R.drawable.spinnereditview_underline));
                spinner.setVisibility(View.VISIBLE);
                spinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reports the grandparent when it is a LinearLayout and returns false, so
                        // the spinner still handles the touch and opens.
                        if (touchListener != null && v.getParent().getParent() instanceof LinearLayout) {
                            touchListener.onSpinnerTouched((LinearLayout) v.getParent().getParent());
                        }
                        return false;
                    }
                });
            } else {
                editText.setBackgroundColor(Color.TRANSPARENT);
                spinner.setVisibility(View.GONE);
            }
        } else {
            spinner.setEnabled(false);
            editText.setBackgroundColor(Color.TRANSPARENT);
            spinner.setVisibility(View.GONE);
        }
    }

    public void setHasShow(boolean isHasShown) {
        this.isHasShown = isHasShown;
    }

    public void setItemSelectListener(ItemSelectListener spinnerEditItemSelectListener) {
        this.itemSelectListener = spinnerEditItemSelectListener;
    }

    /**
     * An empty value clears both the text and the spinner selection. Otherwise the text is set
     * even if the value is not in the list, with the spinner at -1.
     */
    public void setSelected(String selected) {
        this.selectedText = selected;
        if(items == null || StringUtil.isEmpty(selectedText)){
            spinner.setSelection(-1);
            editText.setText("");
        } else {
            spinner.setSelection(items.indexOf(selectedText));
            editText.setText(selectedText);
        }
    }

    public void setSelected(int selected) {
        // Indexes at or beyond the list size are ignored, leaving text and selection as they were.
        if(selected < items.size()){
            selectedText = items.get(selected);
            spinner.setSelection(selected);
            editText.setText(selectedText);
        }

    }


    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    public void setSpinnerTouchEvent(SpinnerTouchListener touchEvent){
        this.touchListener = touchEvent;
    }

    /**
     * Passing false locks the control disabled until it is called again with true; passing true
     * also enables it at once.
     */
    public void setStrongDisable(boolean enabled){
        this.strongEnabled = enabled;
        setEnabled(enabled);
    }



    public void setText(String text) {
        editText.setText(text);
    }

    public void setText(int resId) {
        setText(context.getString(resId));
    }

    public void setTextColor(int textColor) {
        editText.setTextColor(textColor);
    }
}
