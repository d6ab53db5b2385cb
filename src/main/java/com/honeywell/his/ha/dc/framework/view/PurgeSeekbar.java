/*
 * A slider that draws a stretched bar bitmap and a thumb bitmap and turns the thumb position into
 * a selection index. The track is split into (maxValue - minValue) + 3 equal steps, 6 with the
 * defaults. getValueAt maps a pixel to a step, and notifyRangeChanged turns that step into start,
 * computed as (step + 1) / 2, which it passes to the listener. The track defaults to 400 px until
 * onLayout recomputes it from the view width, so positions set earlier use the default geometry.
 * When the thumb is not being dragged, onDraw places it at the position for start rather than at
 * thumbX, unless thumbX is near an end.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.honeywell.his.ha.dc.R;

public class PurgeSeekbar extends View {
    private Bitmap thumbBitmap;
    private Bitmap barBitmap;

    private int paddingLeft = 0;
    private int paddingRight = 0;

    private int paddingTop = 0;
    private int paddingBottom = 20;

    private int trackLength =400;
    private int trackStart = 0;
    /**
     * trackEnd is computed from the default start and length at construction and is recomputed in
     * layoutTrack.
     */
    private int trackEnd= trackStart+trackLength;
    private int centerY;
    private int thumbX;
    private int minValue =0;
    private int maxValue = 3;
    private int start=0;
    private int thumbWidth;
    private int thumbHeight;
    private int barHeight;
    private Paint paint;
    private boolean dragging=false;
    private OnRangeChangedListener rangeListener;

    private float getValueAt(float pixel) {
        // Integer division: a 600 px track with the defaults gives 600 / 6 = 100 px per step.
        int stepWidth = trackLength / ((maxValue - minValue) + 1 + 2);
        // Any pixel within the last step returns the top step, 5 with the defaults. Other pixels
        // return a fractional step; for example, 250 px returns 2.5.
        if((pixel-trackStart)>=(trackEnd-stepWidth)){
            return (maxValue-minValue)+2;
        }
        return (pixel - trackStart) / stepWidth;
    }

    private void loadBitmaps(){
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        barBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.seekbar_bg);
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
        barHeight = barBitmap.getHeight();
        // The thumb starts half a thumb width from the track start. centerY is set to paddingTop
        // for now and moved down by half a thumb height in layoutTrack.
        thumbX=trackStart+thumbWidth/2;
        centerY=paddingTop;
    }

    private void initPaint(){
        paint = new Paint();
    }

    public PurgeSeekbar(Context context) {
        super(context);
        loadBitmaps();
        initPaint();
    }

    public PurgeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
        initPaint();
    }

    public PurgeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps();
        initPaint();
    }

    private int measureHeight(int measureSpec){
        int ret = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if(mode == MeasureSpec.EXACTLY){
            // Height is the thumb height plus the vertical paddings (bottom 20) in both branches,
            // so an exact spec size is ignored. An AT_MOST limit only caps the result.
            ret = 1 * thumbHeight + paddingTop + paddingBottom;
        } else {
            ret = 1 * thumbHeight + paddingTop + paddingBottom;
            if (mode == MeasureSpec.AT_MOST) {
                ret = Math.min(ret, size);
            }
        }
        return ret;
    }

    private int measureWidth(int measureSpec){
        int ret = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if(mode == MeasureSpec.EXACTLY){
            ret = size;
        } else {
            // The minimum width is two thumbs plus horizontal padding. Under AT_MOST, Math.max
            // takes the larger of that minimum and the offered size, so the view fills the
            // available width.
            ret = paddingLeft + paddingRight + 2 * thumbWidth;
            if (mode == MeasureSpec.AT_MOST) {
                ret = Math.max(ret, size);
            }
        }
        return ret;
    }

    private void layoutTrack(int left , int top , int right , int bottom){
        // right - left is the view width. With both horizontal paddings at 0, the track spans the
        // full width.
        trackLength =right-left-paddingLeft-paddingRight;
        trackStart=paddingLeft;
        trackEnd=paddingLeft+ trackLength;
        centerY=paddingTop+thumbHeight/2;
        thumbHeight = thumbBitmap.getHeight();
    }

    private void notifyRangeChanged(){
        //算出选的第几个时间轴,然后除2
        float value = getValueAt(thumbX);
        // With 100 px steps, thumbX 250 gives step 2.5, truncated to 2, so start = 3 / 2 = 1.
        // thumbX 50 gives start 0, and a thumb in the last step gives 6 / 2 = 3. start therefore
        // ranges from 0 to maxValue.
        int temp = ((int) value + 1);
        start = temp / 2;
        // The listener is called on every update, even when start has not changed.
        if(rangeListener!=null) {
            rangeListener.onRangeChanged(start);
        }
    }

    public int getStart() {
        return start;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null source rectangle draws the whole bar bitmap, stretched across the track to
        // barHeight, with its top at centerY.
        canvas.drawBitmap(barBitmap, null, new Rect(trackStart, centerY, trackEnd, centerY + barHeight), paint); //把背景线画成网线
        // Within one thumb width of either end, the thumb is pinned 10 px past that edge. These
        // checks use thumbX and come first, so they apply even when not dragging.
        if((thumbX-trackStart)<=thumbWidth){
            canvas.drawBitmap(thumbBitmap, trackStart-10, centerY - thumbHeight / 4, paint);
        }else if ((trackEnd-thumbX)<=thumbWidth) {
            canvas.drawBitmap(thumbBitmap, trackEnd-thumbWidth+10, centerY - thumbHeight / 4, paint);
        }else if(dragging) {
            // While dragging, thumbX is used as the thumb's left edge, not its center.
            canvas.drawBitmap(thumbBitmap, thumbX, centerY - thumbHeight / 4, paint);   //只能控制起始位置
        }else{
            // When not dragging, the thumb is drawn at even step 2 * start, centered. With 100 px
            // steps and a 40 px thumb, start 1 gives 200 - 20 = 180. start 3 gives 580, which is
            // within a thumb width of a 600 px track end and gets pinned.
            int stepWidth = trackLength /((maxValue - minValue) + 1 + 2);
            int unitWidth = stepWidth*start*2;
            int unitX = trackStart+unitWidth-thumbWidth/2;
            if((unitX-trackStart)<=thumbWidth){
                canvas.drawBitmap(thumbBitmap, trackStart-10, centerY - thumbHeight / 4, paint);
            }else if ((trackEnd-unitX)<=thumbWidth) {
                canvas.drawBitmap(thumbBitmap, trackEnd-thumbWidth+10, centerY - thumbHeight / 4, paint);
            }else{
                canvas.drawBitmap(thumbBitmap, unitX, centerY - thumbHeight / 4, paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The track is recomputed on every layout pass, but thumbX keeps its old pixel value.
        layoutTrack(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so setMeasuredDimension here supplies the whole result.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass result is ignored. Every event is consumed except an ACTION_DOWN that is
        // refused below.
        super.onTouchEvent(ev);

        float touchX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down touch more than one thumb height above or below centerY is refused.
                // Returning false then means no more events arrive for that gesture.
                if(Math.abs(ev.getY() - centerY) > thumbHeight){
                    return false;
                }
                // Dragging starts only when the touch lands within a thumb width of thumbX
                // horizontally. A tap elsewhere on the track still moves the thumb but does not
                // drag it.
                if(Math.abs(touchX - thumbX) < thumbWidth ){
                    dragging = true;
                }

                if(touchX >= trackStart && touchX <= trackEnd ){
                    thumbX = (int) touchX;    //控制滑动componment时桩位置
                    notifyRangeChanged();
                    postInvalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging) {
                    // Moves outside the track are ignored, so the thumb stays at the last in-range
                    // position instead of snapping to the end.
                    if(touchX >= trackStart && touchX <= trackEnd ) {   //防止越界
                        thumbX = (int) touchX;    //控制滑动componment时桩位置
                        notifyRangeChanged();
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing dragging makes the next onDraw place the thumb at the snapped start
                // position.
                dragging = false;
                break;
        }
        return true;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener){
        this.rangeListener = listener;
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(int start);
    }

    public void setSelect(int count) {
        // thumbX is moved to even step 2 * count, and notifyRangeChanged then recomputes start
        // from it and notifies the listener. With 100 px steps, count 1 gives thumbX 200, step 2.0
        // and start 3 / 2 = 1. count 3 gives 600, which falls in the last step and yields 3.
        start=count;
        int stepWidth = trackLength / ((this.maxValue - this.minValue) + 1 + 2);
        thumbX=trackStart+stepWidth*count*2;
        notifyRangeChanged();
        // invalidate, unlike the postInvalidate used in the touch path, has to be called on the UI
        // thread.
        invalidate();
    }
}
