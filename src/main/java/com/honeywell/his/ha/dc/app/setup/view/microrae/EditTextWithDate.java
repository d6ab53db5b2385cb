/*
 * A bordered text field that opens a date picker when a touch is released inside its bounds. It
 * stores the picked year, zero-based month and day, and writes the date as text in MMM dd yyyy
 * form. Touches are ignored while forceDisable is set, and the picker is skipped after
 * setDatePickerEnabled(false).
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.DatePicker;

import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class EditTextWithDate extends BlackBorderEditText {
    private int day;
    private Context context;
    private Calendar calendar;
    private int month;
    private int year;

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public EditTextWithDate(Context context) {
        super(context);
        this.context = context;
        initDate();
    }

    private void initDate() {
        // calendar is captured once here, so the dialog always opens on this construction date,
        // not on the last date picked.
        calendar = Calendar.getInstance();
        Calendar calendarTempt = Calendar.getInstance();
        year = calendarTempt.get(Calendar.YEAR);
        month = calendarTempt.get(Calendar.MONTH);//here m+1
        day = calendarTempt.get(Calendar.DAY_OF_MONTH);

        // The view is disabled so it can't be typed into. Android still delivers touches to
        // onTouchEvent on a disabled view, so the picker keeps working.
        this.setEnabled(false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.forceDisable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                float width = this.getMeasuredWidth();
                float height = this.getMeasuredHeight();
                // Bounds are strict, so a release exactly on an edge, where x is 0, does not open
                // the picker.
                if (x > 0 && x < width && y > 0 && y < height && datePickerEnabled) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {

                            year = selectedYear;
                            month = monthOfYear;
                            day = dayOfMonth;

                            // Date's year argument is counted from 1900, so 2024 is passed as 124.
                            Date date = new Date(selectedYear - 1900, monthOfYear, dayOfMonth);

                            setText(DateUtils.formatDate("MMM dd yyyy", date));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();

                }
                break;
        }
        // Every event, ACTION_DOWN included, is consumed, so the matching ACTION_UP reaches this
        // method.
        return true;
    }

    private boolean datePickerEnabled = true;

    public void setDatePickerEnabled(boolean enabled) {
        this.datePickerEnabled = enabled;
    }

}
