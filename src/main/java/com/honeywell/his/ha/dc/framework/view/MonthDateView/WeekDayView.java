/*
 * Draws a row of weekday labels, each centered in one of seven equal columns, with text size
 * scaled by scaledDensity. onMeasure caps the size when the parent gives an AT_MOST limit, and the
 * setters change the labels, color and size used on the next draw.
 */
package com.honeywell.his.ha.dc.framework.view.MonthDateView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 星期栏视图
 */
public class WeekDayView extends View {

    private int mWeekdayColor = Color.parseColor("#969696") ;
    private int mWeekdayTextSize = 14 ;
    /**
     * Drawn in order from column 0; each column is width / 7 wide, so seven entries fill the row.
     */
    private String[] weekString = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"} ;
    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    private Paint paint = new Paint() ;

    public WeekDayView(Context context,AttributeSet attrs) {
        super(context,attrs) ;
    }

    protected void onDraw(Canvas canvas) {
        int width = getWidth() ;
        int height = getHeight() ;
        paint.setStyle(Paint.Style.FILL) ;
        paint.setTextSize(mWeekdayTextSize*displayMetrics.scaledDensity);
        int weekWidth = width/7 ;
        for(int i = 0; i < weekString.length; i++) {
            String week = weekString[i] ;
            // Centers each label horizontally within its column; the baseline y centers it
            // vertically using ascent and descent.
            int offset = (weekWidth - (int)paint.measureText(week))/2 ;
            int x = weekWidth*i + offset ;
            int y = (int)(height/2 - (paint.descent()+paint.ascent())/2) ;
            paint.setColor(mWeekdayColor) ;
            canvas.drawText(week,x,y,paint) ;
        }
    }



    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if(heightMode == MeasureSpec.AT_MOST){
            // 30dp converted to px and capped at the parent's limit. EXACTLY and
            // UNSPECIFIED keep the spec size.
            height = Math.min(height, (int)(displayMetrics.density*30)) ;
        }
        // An AT_MOST width is capped the same way at 300dp, for example 600 px at density 2.
        if(widthMode == MeasureSpec.AT_MOST){

            width = Math.min(width, (int)(displayMetrics.density*300)) ;

        }
        setMeasuredDimension(width,height) ;
    }

    /**
     * None of these setters requests a redraw.
     */
    public void setWeekString(String[] weekString) {
        this.weekString = weekString;
    }

    public void setmWeekdayColor(int mWeekdayColor) {
        this.mWeekdayColor = mWeekdayColor;
    }

    public void setmWeekdayTextSize(int mWeekdayTextSize) {
        this.mWeekdayTextSize = mWeekdayTextSize;
    }
}
