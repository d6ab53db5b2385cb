/*
 * Draws a six-row, seven-column month calendar and turns taps into date callbacks. setYearMonth
 * stores the year minus 1900 and a 0-based month, and each onDraw rebuilds the grid from them:
 * first the trailing days of the previous month, then the leading days of the next month, then the
 * current month. Each cell is matched against selDayList by the epoch millis of its local-midnight
 * Date. onDraw also sizes the cells that onDayTouched later uses to map a tap back to a date, so
 * taps are resolved against the last drawn layout. A listener set through setDateClick receives
 * the millis of the tapped day.
 */
package com.honeywell.his.ha.dc.framework.view.MonthDateView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月视图
 */
public class MonthDateView extends View {

    private Paint paint ;
    private int mYear ;
    private int mCurMonth ;
    /**
     * Text color for today's date when the shown month contains it; a selected day takes priority
     * over it.
     */
    private int mRealDayColor =Color.parseColor("#f27935") ;
    private int mDayColor =Color.parseColor("#000000") ;
    private int mOtherMonthDayColor =Color.parseColor("#b2b2b2") ;
    private int mSelectDayColor = Color.parseColor("#ffffff");
    /**
     * Fill of the circle drawn behind each selected day, painted before the number so the text
     * lands on top.
     */
    private int mSelectBGColor = Color.parseColor("#7dd000");
    /**
     * Text size in sp; onDraw multiplies it by scaledDensity.
     */
    private int mDaySize = 15 ;
    private int cellWidth ;//每个单元格的宽度
    private int cellHeight ;//每个单元格的高度

    /**
     * Today's date from Calendar, with a 0-based month; changed only by the constructor and
     * refreshToday.
     */
    private int nowYear,nowMonth,nowDay ;

    /**
     * Day number for each grid cell, row by column, rebuilt on every draw.
     */
    private int[][] dayNumbers ;

    /**
     * Epoch millis of the selected days; a cell counts as selected only when its millis equal
     * those of new Date(year - 1900, month, day), that is local midnight.
     */
    private List<Long> selDayList = new ArrayList<>(); //选中日期列表
    /**
     * Touch-down position, kept until ACTION_UP to tell a tap from a drag.
     */
    private int downY = 0 ;
    private int downX = 0 ;
    private DateClickListener dateClick ;
    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    public  MonthDateView(Context context, AttributeSet attrs) {
        super(context,attrs) ;
        Calendar mCal = Calendar.getInstance() ;
        paint = new Paint() ;
        nowYear = mCal.get(Calendar.YEAR) ;
        nowMonth = mCal.get(Calendar.MONTH) ;
        nowDay = mCal.get(Calendar.DAY_OF_MONTH) ;
        // Starts on the current month; setYearMonth takes the full year and a 0-based month.
        setYearMonth(nowYear,nowMonth);
    }

    /** 测量 */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    };

    /** 绘图 */
    protected void onDraw(Canvas canvas) {
        //计算单元格
        measureCells();
        //初始化天数数据
        dayNumbers = new int[6][7];
        //月视图数据填充
        //获取当前月的天数
        paint.setTextSize(mDaySize *displayMetrics.scaledDensity);
        // Month lengths and first weekdays come from DateUtils, called with the stored year, which
        // is already minus 1900.
        int monthDay = DateUtils.getMonthDays(mYear,mCurMonth) ;
        //获得上个月的天数
        int lastMonthDays = 0 ;
        // The month before January is December of the year before.
        if(mCurMonth != 0) {
            lastMonthDays = DateUtils.getMonthDays(mYear,mCurMonth-1) ;
        } else {
            lastMonthDays = DateUtils.getMonthDays(mYear-1,11) ;
        }
        //上个月占用的格子数 如果1号是星期日则为7 否则为星期值-1
        int startCol = 0 ;
        // A value of 1 is treated as Sunday: the previous-month loop is skipped and day 1 lands in
        // column 0. Otherwise the previous month fills week - 1 leading cells.
        int week = DateUtils.getFirstDayWeekOfMonth(mYear,mCurMonth) ;
        if(week == 1) {
            startCol = 7 ;
        } else {
            startCol = week - 1;
        }
        //下个月的位置
        int nextMonthDays = 0 ;
        if(mCurMonth != 11) {
            // Weekday of the next month's first day, used as a running column counter: it is
            // incremented once per drawn cell and wrapped with % 7.
            nextMonthDays = DateUtils.getFirstDayWeekOfMonth(mYear,mCurMonth+1) ;
        } else {
            nextMonthDays = DateUtils.getFirstDayWeekOfMonth(mYear+1,0) ;
        }


        //如果1号不是星期日 上个月从前面几个格子显示
        if(week != 1) {
            for (int i = 0; i < startCol; i++) {
                // Post-decrement: the label uses the old value and lastMonthDays + 1 restores it.
                // With 30 days and startCol 3, the cells get 30, 29 and 28 in columns 2, 1 and 0.
                String day = (lastMonthDays--) + "";
                dayNumbers[0][startCol-1 - i] = lastMonthDays + 1;//存入数据池
                //计算x,y坐标
                int dayX = (int)( (startCol-1 - i) * cellWidth + (cellWidth - paint.measureText(day))/2);
                int dayY = (int)(cellHeight/2 + cellHeight*0 - (paint.ascent() + paint.descent())/2) ;
                int cellMonth = mCurMonth ;
                int cellYear = mYear ;
                // Before January the cell's date is in December of the previous year.
                if(cellMonth == 0) {
                    cellYear -- ;
                }
                if(cellMonth == 0) {
                    cellMonth = 11 ;
                } else {
                    cellMonth -- ;
                }
                //画出选择提醒的的背景
                Date date = new Date(cellYear,cellMonth, (lastMonthDays+1));
                long dateTime = date.getTime() ;
                drawSelectBg(canvas,lastMonthDays,startCol-1 - i, 0, dateTime) ;
                //画出提醒
                if(selDayList.contains(dateTime)) {
                    paint.setColor(mSelectDayColor) ;
                } else {
                    paint.setColor(mOtherMonthDayColor) ;
                }
                canvas.drawText(day, dayX,dayY, paint);
            }
        }
        //下个月填充最后几个
        for (int i = 0; i < 42 - monthDay - startCol; i++) {
            String day = (i + 1) + "";
            int col = (nextMonthDays-1) % 7;
            int line = (i + monthDay + week - 1) / 7;
            dayNumbers[line][col] = i + 1;//存入数据池
            //计算x,y坐标
            int dayX = (int)(col * cellWidth + (cellWidth - paint.measureText(day)) / 2);
            int dayY = (int)(line * cellHeight + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2);
            int cellMonth = mCurMonth;
            int cellYear = mYear;
            // After December comes January of the following year.
            if (cellMonth == 11) {
                cellYear++;
            }
            if (cellMonth == 11) {
                cellMonth = 0;
            } else {
                cellMonth++;
            }
            //画出选择提醒的的背景
            Date date = new Date(cellYear, cellMonth, i + 1);
            long dateTime = date.getTime();
            drawSelectBg(canvas, i, col, line, dateTime);
            if (selDayList.contains(dateTime)) {
                paint.setColor(mSelectDayColor);
            } else {
                paint.setColor(mOtherMonthDayColor);
            }
            canvas.drawText(day, dayX, dayY, paint);
            nextMonthDays++;
        }
        //从一号开始填充
        //本月
        for(int i = 0 ;i < monthDay;i++) {
            String day = (i+1)+"" ;
            int col = (i+week-1)%7 ;
            int line = (i+week-1)/7 ;
            dayNumbers[line][col] = i+1;//存入数据池
            //计算x,y坐标
            int dayX = (int) (col * cellWidth + (cellWidth-paint.measureText(day))/2) ;
            int dayY = (int) (line * cellHeight + cellHeight/2 - (paint.descent()+paint.ascent())/2) ;
            //画出选择提醒的的背景
            Date date = new Date(mYear,mCurMonth,i+1);
            long dateTime = date.getTime() ;
            drawSelectBg(canvas,i,col,line,dateTime) ;
            // Selection wins over today's highlight; matching today adds 1900 back to mYear and
            // compares the same 0-based month.
            if (selDayList.contains(dateTime)) {
                paint.setColor(mSelectDayColor);
            } else if(day.equals(nowDay + "") && nowYear == mYear+1900 && nowMonth == mCurMonth) {
               paint.setColor(mRealDayColor);
            } else {
                paint.setColor(mDayColor);
            }
            //把day画到画布上
            canvas.drawText(day, dayX,dayY,paint);
        }
    }

    /**
     * 画选中日期背景
     * @param canvas
     */
    private void drawSelectBg(Canvas canvas, int i, int col, int line, long dateTime) {
        //画选中圆
        if (selDayList.contains(dateTime)) {
            // Circle centered in the cell, with a radius of half the cell height.
            int centerX = col * cellWidth + (cellWidth / 2);
            int centerY = line * cellHeight + cellHeight / 2;
            paint.setColor(mSelectBGColor);
            canvas.drawCircle(centerX, centerY, cellHeight / 2, paint);
        }
    }

    /**
     * Moves the today highlight after the date changes; it redraws only when the stored day
     * differs from Calendar's.
     */
    public void refreshToday(){
        Calendar mCal = Calendar.getInstance() ;
        if(nowYear != mCal.get(Calendar.YEAR) || nowMonth != mCal.get(Calendar.MONTH) || nowDay != mCal.get(Calendar.DAY_OF_MONTH)) {
            nowYear = mCal.get(Calendar.YEAR) ;
            nowMonth = mCal.get(Calendar.MONTH) ;
            nowDay = mCal.get(Calendar.DAY_OF_MONTH) ;
            invalidate();
        }
    }


    /**
     * y is the full year and m a 0-based month; the year is stored minus 1900 for the Date
     * constructor used while drawing.
     */
    public  void setYearMonth(int y,int m) {
        this.mYear = y - 1900 ;
        this.mCurMonth = m ;
        invalidate();//重新绘图
    }
    public  int getmCurMonth() {
        return mCurMonth ;
    }
    /**
     * Returns the stored value, which is the year minus 1900.
     */
    public  int getmCurYear() {
        return mYear ;
    }

    /**
     * Splits the current view size into 6 rows and 7 columns; integer division leaves any
     * remainder unused at the right and bottom.
     */
    private void measureCells() {
        cellHeight = getHeight() / 6 ;
        cellWidth = getWidth() / 7 ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX() ;
                downY = (int) event.getY() ;
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX() ;
                int upY = (int) event.getY() ;
                //判断是否为点击  当move距离小于10
                    if(Math.abs(upX - downX) < 10 && Math.abs(upY - downY) <10) {
                        performClick() ;
                        onDayTouched((upX + downX) / 2, (upY + downY) / 2);
                    }
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP.
        return true;//消费所有触摸事件
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    //根据触碰位置获取被点击日期
    private void onDayTouched(int x,int y) {
        // Uses cellWidth and cellHeight from the last onDraw. pos is the 1-based grid index, and
        // pos - startWeek + 1 is the day of this month; with startWeek 4, row 0 column 3 gives day
        // 1.
        int col = x / cellWidth ;
        int line = y / cellHeight ;
        int pos = line*7 + col + 1 ;
        int count = DateUtils.getMonthDays(mYear,mCurMonth);
        int startWeek = DateUtils.getFirstDayWeekOfMonth(mYear,mCurMonth) ;
        //计算被点击的日期
        Date date = new Date(mYear, mCurMonth ,pos-startWeek+1) ;
        long dateTime = date.getTime() ;
        //如何被点击的日期再当月的话 就响应日期选择方法
        if(pos >= startWeek && pos < count + startWeek) {
            if (dateClick != null) {
                dateClick.onCurMonthDateClick(dateTime) ;
            }
        } else if(pos < startWeek) {
            if (dateClick != null) {
                dateClick.onPreMonthDateClick(dateTime);
            }
        } else if(pos >= count + startWeek) {
            if (dateClick != null) {
                dateClick.onNextMonthDateClick(dateTime);
            }
        }
    }

    public interface DateClickListener {
        void onCurMonthDateClick(Long dateTime) ;//月视图下本月日期点击事件
        void onPreMonthDateClick(Long dateTime) ;//月视图前一月日期点击事件
        void onNextMonthDateClick(Long dateTime) ;//月视图后一月日期点击事件
    }

    public void setDateClick(DateClickListener dateClickListener) {
        this.dateClick = dateClickListener ;
    }

    /**
     * Copies the given millis into the internal list and redraws.
     */
    public void setSelDayList(List<Long> selDayList ) {
        this.selDayList.clear() ;
        this.selDayList.addAll(selDayList) ;
        invalidate() ;
    }

    /**
     * The size and color setters request no redraw; new values show on the next draw.
     */
    public void setmDayColor(int mDayColor) {
        this.mDayColor = mDayColor;
    }

    public void setmDaySize(int mDaySize) {
        this.mDaySize = mDaySize;
    }

    public void setmRealDayColor(int mRealDayColor) {
        this.mRealDayColor = mRealDayColor;
    }

    public void setmSelectBGColor(int mSelectBGColor) {
        this.mSelectBGColor = mSelectBGColor;
    }

    public void setmSelectDayColor(int mSelectDayColor) {
        this.mSelectDayColor = mSelectDayColor;
    }
}
