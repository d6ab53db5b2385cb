/*
 * Draws a horizontal track with two draggable thumbs that pick a sub-range of whole values, and
 * labels the track ends, each thumb's current value and a caption under each thumb. Each thumb is
 * held both as a pixel (startX, endX) and as a value (startValue, endValue). onLayout turns values
 * into pixels for the real width. Dragging and setRange move the pixels, and dispatchRangeChanged
 * rounds them back into values and notifies the listener. onDraw reads both pairs, so every change
 * ends in an invalidate. Measuring relies on the thumb bitmap, which each constructor loads first.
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
import com.honeywell.his.ha.dc.util.DensityUtil;

public class RangeSeekBar extends View {
  /**
   * Optional; while null, range changes are still computed but not reported.
   */
  private OnRangeChangedListener listener;

  private Bitmap unselectedBitmap;
  private Bitmap selectedBitmap;
  private Bitmap thumbBitmap;
  private int thumbHeight;
  private int thumbWidth;
  private int barHeight;
  private float strokeWidth = 5;
  private int textSize = 14;
  private int barColor = getResources().getColor( R.color.bar_color );
  private int progressColor = getResources().getColor( R.color.progress_color );
  private int textColor = getResources().getColor( R.color.common_color_888888 );
  private Paint barPaint;
  private Paint progressPaint;
  private Paint bitmapPaint;
  private Paint textPaint;

  /**
   * Top edge of the track bitmaps; the thumbs and the labels are placed relative to it.
   */
  private int thumbY;

  /**
   * Pixel centres of the two thumbs; they are not kept in order, so endX may lie left of startX
   * after a drag.
   */
  private int startX;
  private int endX;
  /**
   * Set on ACTION_DOWN for the thumb under the finger and cleared on ACTION_UP or ACTION_CANCEL.
   */
  private boolean draggingStart = false;
  private boolean draggingEnd = false;

  private int paddingLeft = 80;
  private int paddingRight = 80;
  private int paddingTop = 20;
  private int paddingBottom = 20;

  /**
   * Defaults used until the first onLayout; with paddingLeft 80 they give a track from 80 to 480.
   */
  private int trackWidth = 400;
  private int trackStartX = paddingLeft;
  private int trackEndX = trackStartX + trackWidth;

  /**
   * updateLayout and setRange divide by maxValue alone, so they match pixelToValue only while
   * minValue is 0.
   */
  private int minValue = 0;
  private int maxValue = 24;
  private int startValue = 0;
  private int endValue = 24;

  /**
   * Height kept for one line of label text, set in initPaints.
   */
  private int textHeight =0;

  public interface OnRangeChangedListener {
    void onRangeChanged(int start, int end);
  }
  /**
   * 根据x坐标位置，转换为时间点
   * @param x x坐标点
   * @return float 时间点
   */
  private float pixelToValue(float x) {
    // Linear map from the track: with trackStartX 80, trackWidth 400 and range 0 to 24, x = 190
    // gives 110 * 24 / 400 = 6.6. The result is not clamped, so an x outside the track gives a
    // value outside the range.
    return (x - trackStartX) * (maxValue - minValue) / trackWidth + minValue;
  }


  public RangeSeekBar(Context context) {
    super(context);
    initBitmaps();
    initPaints();
  }

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initBitmaps();
    initPaints();
  }

  public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initBitmaps();
    initPaints();
  }

  private void initBitmaps() {
    // The thumb and bar sizes read below feed measuring, layout, drawing and hit testing.
    thumbBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.seekbar_console_thumbnail);
    selectedBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.seekbar_console_progress_bar);
    unselectedBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.seekbar_console_normal_bar);

    thumbWidth = thumbBitmap.getWidth();
    thumbHeight = thumbBitmap.getHeight();
    barHeight = selectedBitmap.getHeight();

    // The thumbs start at the two track ends, which matches the default full range of 0 to 24.
    startX = trackStartX;
    endX = trackEndX;
    thumbY = paddingTop;
  }

  private void initPaints() {
    barPaint = new Paint();
    barPaint.setAntiAlias(true);
    barPaint.setStrokeWidth(strokeWidth);
    barPaint.setColor(barColor);

    progressPaint = new Paint();
    progressPaint.setAntiAlias(true);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setColor(progressColor);

    bitmapPaint = new Paint();

    textPaint=new Paint();
    textPaint.setColor( textColor );
    textPaint.setTextSize(DensityUtil.sp2px( this.getContext(), textSize ) );
    textPaint.setAntiAlias(true);
    textPaint.setStrokeWidth(strokeWidth);

    // Runs from the top of the tallest glyph to the bottom of the lowest descender, rounded up,
    // plus a 2-pixel margin.
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;

  }

  /**
   * The wanted height is three thumb heights plus the vertical padding; an EXACTLY size is not
   * used, and AT_MOST only caps the result.
   */
  private int measureHeight(int measureSpec) {
    int height;
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    if (mode == MeasureSpec.EXACTLY) {
      height = thumbHeight * 3 + paddingTop + paddingBottom;
    } else {
      height = thumbHeight * 3 + paddingTop + paddingBottom;
      if (mode == MeasureSpec.AT_MOST) {
        height = Math.min(height, size);
      }
    }
    return height;
  }

  /**
   * EXACTLY takes the given size; otherwise the minimum is both paddings plus two thumb widths,
   * and under AT_MOST the larger of that and the offered size wins.
   */
  private int measureWidth(int measureSpec) {
    int width;
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    if (mode == MeasureSpec.EXACTLY) {
      width = size;
    } else {
      width = paddingLeft + paddingRight + thumbWidth * 2;
      if (mode == MeasureSpec.AT_MOST) {
        width = Math.max(width, size);
      }
    }
    return width;
  }

  /**
   * Rebuilds the track from the laid-out width and turns the stored values back into pixels, so
   * the values survive size changes. Example: a 560-pixel view with 80-pixel paddings gives
   * trackWidth 400, and endValue 12 maps to 80 + 12 * 400 / 24 = 280. Integer division truncates
   * toward the track start.
   */
  private void updateLayout(int left, int top, int right, int bottom) {
    trackWidth = right - left - paddingLeft - paddingRight;
    trackStartX = paddingLeft;
    trackEndX = paddingLeft + trackWidth;

    // The track sits one text line (the value labels) below the top padding, plus half a thumb
    // height and 5 pixels.
    thumbY = paddingTop + textHeight + thumbHeight / 2 + 5;
    strokeWidth = thumbHeight / 2; // 修改滑动条宽度

    startX = trackStartX + startValue * trackWidth / maxValue;
    endX = trackStartX + endValue * trackWidth / maxValue;

    thumbHeight = thumbBitmap.getHeight();
  }

  /**
   * Math.round already gives a whole number, so adding 0.5 and flooring returns that same number;
   * x = 190 in the default layout gives 6.6, which rounds to 7.
   */
  private void dispatchRangeChanged() {
    startValue = (int) Math.floor(Math.round( pixelToValue( startX ) ) + 0.5f);
    endValue = (int) Math.floor(Math.round( pixelToValue( endX ) ) + 0.5f);

    if (listener != null) {
      listener.onRangeChanged(startValue, endValue);
    }
  }

  /**
   * Places the thumbs for the given values, then calls dispatchRangeChanged, which recomputes the
   * values from the pixels and notifies the listener. The values are not range-checked. Before the
   * first layout the default 400-pixel track is used, and onLayout later recomputes the pixels
   * from the stored values.
   */
  public void setRange(int start,int end){
    startValue = start;
    endValue = end;

    if (start == 0) {
      startX = trackStartX;
    } else {
      // Adding a tenth of a unit before truncating keeps the pixel at or past the value's exact
      // spot when a tenth spans at least one pixel. Example: trackWidth 400, maxValue 24 and start
      // 5 give 80 + 400 * 5.1 / 24 = 165, which maps back to 5.1 and rounds to 5.
      startX = (int) (trackStartX + ((float) trackWidth * (start+0.1f) / (float) maxValue));
    }

    // The maximum is pinned to the exact track end rather than computed.
    if (end == maxValue) {
      endX = trackStartX + trackWidth;
    } else {
      endX = (int) (trackStartX + ((float) trackWidth * (end+0.1f) / (float) maxValue));
    }

    dispatchRangeChanged();
    invalidate();
  }

  public int getEnd() {
    return endValue;
  }

  public int getStart() {
    return startValue;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //通过修改底部barBitmap的RECT值来修改进度值的宽度
    if (startValue < endValue) {
      //left top right bottom(底部坐标+高度控制bar的高度)
      canvas.drawBitmap( selectedBitmap,null,new Rect( startX, thumbY, endX, thumbY+barHeight ),bitmapPaint);
      // With start left of end, the selected strip lies between the thumbs and the unselected
      // bitmap fills both outer parts.
      canvas.drawBitmap( unselectedBitmap,null,new Rect(trackStartX, thumbY, startX, thumbY+barHeight),bitmapPaint);
      canvas.drawBitmap( unselectedBitmap,null,new Rect(endX, thumbY, trackEndX, thumbY+barHeight),bitmapPaint);
    } else if( startValue > endValue ){
      // Crossed thumbs: the middle is unselected, and the selected bitmap covers the track start
      // to endX and startX to the track end.
      canvas.drawBitmap( unselectedBitmap,null,new Rect(endX, thumbY, startX, thumbY+barHeight),bitmapPaint);
      canvas.drawBitmap( selectedBitmap,null,new Rect( trackStartX, thumbY, endX, thumbY+barHeight ),bitmapPaint);
      canvas.drawBitmap( selectedBitmap,null,new Rect( startX, thumbY, trackEndX, thumbY+barHeight ),bitmapPaint);
    }else{
      // Equal values leave the whole track unselected; the thumbs are still drawn on top.
      canvas.drawBitmap( unselectedBitmap,null,new Rect( trackStartX, thumbY, trackEndX, thumbY+barHeight ),bitmapPaint);
    }

    // 绘制Thumbnail
    //描述：控制滑动按钮位置
    canvas.drawBitmap(thumbBitmap, startX - thumbWidth / 2, thumbY - thumbHeight / 4, bitmapPaint);
    // Each thumb is centred on its pixel and raised a quarter of its height above the track top.
    canvas.drawBitmap(thumbBitmap, endX - thumbWidth / 2, thumbY - thumbHeight / 4, bitmapPaint);

    // Paint settings are applied again each frame, which also picks up the strokeWidth set in
    // updateLayout.
    textPaint.setTextSize(DensityUtil.sp2px( this.getContext(), textSize ) );
    textPaint.setAntiAlias(true);
    textPaint.setStrokeWidth(strokeWidth);

    // Baseline for the top labels: one text line below the top padding.
    int topY=paddingTop+textHeight;
    textPaint.setColor( getResources().getColor( R.color.progress_color ) );
    //给定的0到24取值范围
    canvas.drawText( "0",trackStartX-(textPaint.measureText( "0" ))/2,topY,textPaint );
    // The end labels show a literal 0 and maxValue, centred on the track ends.
    String endText=String.valueOf( maxValue );
    canvas.drawText(endText,trackEndX-(textPaint.measureText( endText ))/2,topY,textPaint);

    // The captions sit a full thumb height below the track top, plus half a text line.
    int startPreText=thumbY+thumbHeight+textHeight/2;
    String preText=getResources().getString( R.string.func_function ) ;
    canvas.drawText(preText,startX-(textPaint.measureText( preText ))/2,startPreText,textPaint);
    String lastText=getResources().getString( R.string.func_term );
    canvas.drawText( lastText,endX-(textPaint.measureText( lastText ))/2,startPreText,textPaint);
    //设置滑动值统一样式
    textPaint.setColor( getResources().getColor( R.color.common_color_888888 ) );
    //开始显示时间
    String startTimeText=String.valueOf( startValue );
    // Current values use the end labels' baseline in grey, so they overlap those labels when a
    // thumb sits at a track end.
    canvas.drawText(startTimeText,startX-(textPaint.measureText( startTimeText ))/2,topY,textPaint);

    //结束时间
    String endTimeText=String.valueOf( endValue );
    canvas.drawText(endTimeText,endX-(textPaint.measureText( endTimeText ))/2,topY,textPaint);

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Track geometry reflects the real width only after this runs.
    updateLayout(left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Both sizes depend on the thumb bitmap loaded in the constructor.
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
  }

  /**
   * 滑动事件
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The superclass result is ignored; only an ACTION_DOWN too far from the track returns false.
    super.onTouchEvent(event);
    float x = event.getX();
    int y = thumbY;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Returning false declines the gesture, so this view gets no MOVE or UP events for it.
        if (Math.abs(event.getY() - y) > thumbHeight) {
          return false;
        }
        // The start thumb is tested first, so when both thumbs are within a thumb width of the
        // touch, the start thumb is the one dragged.
        if (Math.abs(x - startX) < thumbWidth) {
          draggingStart = true;
        } else if (Math.abs(x - endX) < thumbWidth) {
          draggingEnd = true;
        }
        break;

      case MotionEvent.ACTION_MOVE:
        // Moves outside the track are ignored rather than clamped, so the thumb stays at its last
        // position inside the track.
        if (draggingStart && x >= trackStartX && x <= trackEndX) {
          startX = (int) x;
          // Values and the listener update on every move step, not only when the finger lifts.
          dispatchRangeChanged();
          postInvalidate();
        }
        if (draggingEnd && x >= trackStartX && x <= trackEndX) {
          endX = (int) x;
          dispatchRangeChanged();
          postInvalidate();
        }
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Release or cancel ends any drag.
        draggingStart = false;
        draggingEnd = false;
        break;
    }
    return true;
  }




  public void setOnRangeChangedListener(OnRangeChangedListener listener) {
    this.listener = listener;
  }

}
