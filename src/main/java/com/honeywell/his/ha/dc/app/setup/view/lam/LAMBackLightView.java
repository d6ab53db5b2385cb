/*
 * Backlight settings: a title, then a manual/auto mode radio inside its own titled row, then a
 * level entry and a timeout entry. Each edit is checked by checkRange (level 1 to 100, timeout 15
 * to 120), and only a valid value is sent to BackLightListener as a byte. refresh copies mode,
 * level and timeout from the listener into the views. Setting the level text there fires its
 * watcher, which validates the value and sends it back to the listener.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LAMBackLightView extends BaseLayout implements Refreshable{

    private BackLightListener listener;
    private RadioButtonLayout modeRadio;

    /**
     * Holds the level entry, shown with a mA unit.
     */
    private TwoItemHeightView backLightRow;

    /**
     * Holds the timeout entry, not a level.
     */
    private TwoItemHeightView levelRow;

    private BlackBorderEditText levelEdit;

    /**
     * The watcher fields are initialized after the BaseLayout constructor returns but before this
     * body runs, so they already exist when buildViews attaches them.
     */
    public LAMBackLightView(Context context,BackLightListener listener,int color,boolean enabled){
        super(context,color,false,enabled);
        this.listener = listener;

        setBackgroundColor(color);

        buildViews(color);

        // Runs after buildViews, because refresh dereferences modeRadio, levelEdit and levelRow.
        refreshOnCreate();
    }


    private void buildBackLightRow() {
        backLightRow = new TwoItemHeightView(context,0,enabled);
        backLightRow.setSubTitleText(R.string.backlight_level);
        backLightRow.setContentDes(R.string.mA_unit);
        backLightRow.setTitleColor(R.color.lio_toggle_disabled);
        levelEdit = backLightRow.getEditText();
        // The numeric input type limits the keyboard, but text is still validated in the watcher.
        levelEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        levelEdit.addTextChangedListener(backLightWatcher);
        addView(backLightRow);
    }


    private void buildModeRow(int color){

        BaseLayout modeLayout = new BaseLayout(context, color, false,enabled);
        modeLayout.setTitleColor(R.color.lio_toggle_disabled);
        modeLayout.setSubTitleText(R.string.lam_backlight_mode);

        List<String> items = new ArrayList<>();
        items.add( context.getString(R.string._b_manual));
        items.add( context.getString(R.string.Auto));
        // Manual is position 0 and Auto is position 1. getMode is used as that position in
        // refresh.
        modeRadio =  new RadioButtonLayout(context, items,enabled);
        modeLayout.addView(modeRadio);
        modeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int viewIndex, int value) {
                if (listener != null){
                    // Positions 0 and 1 fit in a byte without change.
                    listener.setMode((byte)value);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        addView(modeLayout);
    }

    private void buildLevelRow() {
        levelRow = new TwoItemHeightView(context,0,enabled);
        levelRow.setSubTitleText(R.string.lam_backlight_time);
        levelRow.setContentDes(R.string.seconds_range_unit);
        levelRow.setTitleColor(R.color.lio_toggle_disabled);
        levelRow.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        levelRow.getEditText().addTextChangedListener(levelWatcher);
        addView(levelRow);
    }

    private void buildViews(int color){
        // Sets the title directly on the inherited subtitle view, using a resource id.
        subTitle.setText(R.string.lam_backlight);
        buildModeRow(color);
        buildBackLightRow();
        buildLevelRow();
    }
    
    /**
     * Returns true only for text that parses as an int within min to max inclusive, and clears any
     * error shown. Empty text, text that does not parse (such as "abc" or a value beyond int
     * range) and out-of-range numbers all show the same range error and return false. With 15 to
     * 120, "9" fails and "30" passes.
     */
    private boolean checkRange(TextView text,int min,int max){
        String textStr = text.getText().toString();
        if (StringUtil.isEmpty(textStr)){
            text.setError(getContext().getString(R.string.range_validator));
            return false;
        }
        try{
            int value = Integer.valueOf(textStr);
            if (value < min || value > max){
                text.setError(getContext().getString(R.string.range_validator));
                return false;

            }
            else {
                text.setError(null);
                return true;
            }
        }catch (NumberFormatException e){
            text.setError(getContext().getString(R.string.range_validator));
            return false;
        }
    }


    TextWatcher levelWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Timeout must lie between 15 and 120.
            boolean valid =  checkRange(levelRow.getEditText(),15,120);
            if (valid && listener != null){
                // Runs only after checkRange has passed, so the text is at most 120 and
                // Byte.valueOf cannot overflow; "130" is rejected before it gets here.
                listener.setTimeout(Byte.valueOf(s.toString()));
            }
        }
    };

    TextWatcher backLightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Level must lie between 1 and 100.
            boolean valid = checkRange(levelEdit,1,100);
            if (valid && listener != null){
                // The range check guarantees the value fits in a byte.
                listener.setLevel(Byte.valueOf(s.toString()));
            }
        }
    };
    private void refreshOnCreate(){
        refresh();
    }
    @Override
    public void refresh() {
        // With a null listener nothing is updated, and the entries keep whatever text they already
        // hold.
        if (listener != null){
            modeRadio.setRadioSelectIndex(listener.getMode());
            // This setText triggers backLightWatcher, so a level outside 1 to 100 shows the range
            // error and is not sent back.
            levelEdit.setText(String.valueOf(listener.getLevel()));
            levelRow.setContent(String.valueOf(listener.getTimeout()));
        }
    }

    /**
     * Getters feed refresh and setters receive validated edits. getMode must return a radio
     * position, 0 or 1.
     */
    public interface BackLightListener {
        void setMode(byte mode);
        byte getMode();
        void setLevel(byte level);
        byte getLevel();
        void setTimeout(byte timeout);
        byte getTimeout();

    }
}
