/*
 * Shows a title, a date field and a time field, taken from the left and right edits of a
 * FromToEditText, plus a single disable checkbox, all kept in step with a DateListener. Neither
 * field accepts typed input. Releasing a touch on the time field opens a TimePickerDialog, and any
 * text change re-parses date plus time into a Date and reports it through onDateChanged. refresh
 * pulls the date and disabled flag from the listener, detaching the text watcher while it writes
 * so that its own writes are not reported back. Construction builds the title, the fields and the
 * checkbox before calling refresh, which needs all of them.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/******************************************************
 * ClockInformationView.java
 * public class ClockInformationView extends ViewEnableLinearLayout implements Refreshable
 *
 *
 *******************************************************/
public class ClockInformationView extends ViewEnableLinearLayout implements Refreshable {

    /**
     * The listener is both the source and the sink. refresh reads getDate and isDisabled, while
     * edits and the checkbox write back through onDateChanged and onDisableChanged.
     */
    public interface DateListener {
        void onDateChanged(Date aDate);

        void onDisableChanged(boolean isDisabled);

        Date getDate();

        boolean isDisabled();
    }

    protected FromToEditText dateRangeEdit;
    protected EditTextWithDate dateEdit;
    protected BlackBorderEditText timeEdit;
    protected BaseLayout titleLayout;

    // Guards against opening the time picker more than once at a time.
    protected boolean pickerOpen = false;

    /**
     * Starts as the listener's date, or the current time when there is no listener. The picker
     * replaces it with a copy of the listener's date before changing the hour.
     */
    protected Date date;

    protected DateListener listener;
    private CheckBox disableCheckBox;

    // maintain the color scheme supplied by the invoking context
    public ClockInformationView(Context context, DateListener l, int color, boolean enabled) {
        super(context, enabled);
        setBackgroundColor(color);
        setOrientation(LinearLayout.VERTICAL);

        listener = l;

        if (l == null) {
            date = new Date(System.currentTimeMillis());
        } else {
            date = l.getDate();
        }

        initViews(color);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // An empty time field falls back to midnight. Refresh writes the date as "MMM dd yyyy"
            // and the time as "HH:mm:ss", so joining them with a space matches the parse pattern.
            String timeEditText = StringUtil.isEmpty(timeEdit.getText().toString()) ? "00:00:00" : timeEdit.getText().toString();
            String newDateString = dateEdit.getText() + " " + timeEditText;
            Date newDate = DateUtils.parseDate("MMM dd yyyy HH:mm:ss", newDateString);
            if (listener != null) {
                listener.onDateChanged(newDate);
            }

        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Only the release opens the picker. Returning true consumes every event, so the field
            // itself never handles the touch.
            int action = motionEvent.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_UP: {
                    // Repeated taps while a dialog is showing are ignored until onTimeSet or
                    // onCancel clears the flag.
                    if (!pickerOpen) {
                        pickerOpen = true;
                        showTimePicker();
                    }
                }
            }
            // do not propagate
            return true;
        }
    };

    private void showTimePicker() {
        final TimePickerDialog timePicker;
        int hour; // 0-23

        // The dialog opens at the current wall-clock time, not at the stored date.
        Calendar mCal = Calendar.getInstance();
        hour = mCal.get(Calendar.HOUR_OF_DAY);
        int minute = mCal.get(Calendar.MINUTE);


        timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {


                // For example, hour 9 and minute 5 give "09:05:00". Seconds are always zeroed.
                String timeString = String.format(Locale.ENGLISH, "%02d:%02d:00", i, i1);

                if (listener != null && listener.getDate() != null) {
                    // Copying into a new Date means the hour changes below do not alter the object
                    // the listener returned.
                    date = new Date(listener.getDate().getTime());
                }
                if (date != null) {
                    date.setHours(i);
                    date.setMinutes(i1);
                    date.setSeconds(0);
                }
                // setText fires textWatcher, which already reports a parsed date. The explicit
                // call below then reports date as well.
                timeEdit.setText(timeString);
                if (listener != null && date != null) {
                    listener.onDateChanged(date);
                }

                // release the guard so we can pop up the picker again
                pickerOpen = false;
            }
        }, hour, minute, true);

        timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Without this, dismissing the dialog by cancelling would leave the guard set and
                // the picker could not open again.
                pickerOpen = false;
            }
        });
        timePicker.show();
    }

    @Override
    public void refresh() {

        titleLayout.setSubTitleText(getContext().getString(R.string.tv_screen_name_clock));

        if (listener != null) {
            disableCheckBox.setChecked(listener.isDisabled());

            Date newDate = null;
            if (listener != null) newDate = listener.getDate();
            if (newDate != null) {
                // Detaching the watcher during these writes keeps the displayed values from being
                // sent back through onDateChanged.
                dateEdit.removeTextChangedListener(textWatcher);
                timeEdit.removeTextChangedListener(textWatcher);
                dateEdit.setText(DateUtils.formatDate(newDate, "MMM dd yyyy"));
                timeEdit.setText(DateUtils.formatDate(newDate, "HH:mm:ss"));
                dateEdit.addTextChangedListener(textWatcher);
                timeEdit.addTextChangedListener(textWatcher);
            }
        }
    }

    protected void initDateFields() {

        dateRangeEdit = new FromToEditText(context, enabled);
        addView(dateRangeEdit);

        dateEdit = dateRangeEdit.getBlackBorderEditTextLeft();
        // TYPE_NULL stops the soft keyboard, leaving the picker as the only way to change the
        // time.
        dateEdit.setInputType(InputType.TYPE_NULL);
        dateEdit.addTextChangedListener(textWatcher);

        timeEdit = dateRangeEdit.getBlackBorderEditTextRight();
        timeEdit.setInputType(InputType.TYPE_NULL);
        timeEdit.setOnTouchListener(touchListener);
        timeEdit.addTextChangedListener(textWatcher);

    }

    protected void initDisableCheckBox() {
        List<String> Labels = new ArrayList<>();

        Labels.add(getContext().getString(R.string.ui_disable));
        CheckBoxLayout checkBoxLayout = new CheckBoxLayout(context, Labels, enabled);
        addView(checkBoxLayout);
        // Only one label is passed, so the list holds exactly one box.
        disableCheckBox = checkBoxLayout.getCheckBoxList().get(0);

        disableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checked state is passed inverted to setForceDisable. setEnabled then
                // re-applies the layout's own enabled flag to each field.
                dateEdit.setForceDisable(!b);
                dateEdit.setEnabled(enabled);
                timeEdit.setForceDisable(!b);
                timeEdit.setEnabled(enabled);
                if (listener != null) {
                    listener.onDisableChanged(b);
                }
            }
        });
    }


    /**
     * Order matters: refresh in setup touches titleLayout, both edits and disableCheckBox.
     */
    protected void initViews(int color) {
        titleLayout = new BaseLayout(context, color, false, enabled);
        addView(titleLayout);
        initDateFields();
        initDisableCheckBox();
        setup();
    }

    protected void setup() {
        refresh();
    }


    public void setTitle(String title) {
        this.titleLayout.setSubTitleText(title);
    }

    public void setTitleColor(int color) {
        this.titleLayout.setTitleColor(color);
    }
}
