/*
 * Draws a fixed-size battery icon whose fill shows a charge percentage. onMeasure always reports
 * 42 x 24 dp whatever the parent offers. onDraw paints, in order, a black outline, a fill whose
 * width is proportional to power, and a gray terminal on the right. setPower stores the new level,
 * raising negative values to 0, and invalidates so onDraw runs again.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DensityUtil;

public class BatteryView extends View {

    private Context context;
    /**
     * 电池电量
     */
    private int power=100;

    public BatteryView(Context context) {
        super(context);
        this.context=context;
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All geometry is in dp, converted to pixels, so the icon scales with density. The 30 x 14
        // dp body offset by 5 dp ends at 36 x 19 dp, and the 1 dp head ends at 36 dp, inside the
        // 42 x 24 dp measured size.
        int startX= DensityUtil.dip2px(context,5);
            int startY=DensityUtil.dip2px(context,5);
        int batteryHeight=DensityUtil.dip2px(context,14);
        int batteryWidth=DensityUtil.dip2px(context,30);
        int headWidth=DensityUtil.dip2px(context,1);
        int strokeWidth=DensityUtil.dip2px(context,1);

        //画边框
        Paint body=new Paint();
        body.setColor(getResources().getColor(R.color.black));
        body.setAntiAlias(true);
        body.setStyle(Paint.Style.STROKE);
        Rect rect=new Rect(startX,startY,startX+batteryWidth,startY+batteryHeight);
        canvas.drawRect(rect,body);

        //画填充
        Paint cube=new Paint(body);
        cube.setColor(getResources().getColor(R.color.cubeRed));
        cube.setStyle(Paint.Style.FILL);
        Paint max_cube=new Paint(body);
        max_cube.setColor(getResources().getColor(R.color.batteryGreen));
        max_cube.setStyle(Paint.Style.FILL);
        // Level 0 draws no fill, only the outline and the head.
        if(power!=0){
            // The +strokeWidth and -strokeWidth in the right edge cancel, so right = startX +
            // (batteryWidth - strokeWidth) * power / 100 in integer math. At density 1 with power
            // 50 this gives 5 + 29 * 50 / 100 = 19. The fill spans 6 to 19 horizontally and 6 to
            // 18 vertically, just inside the outline.
            Rect insideRect=new Rect(startX+strokeWidth,
                    startY+strokeWidth,
                    (startX+strokeWidth)-strokeWidth+ (batteryWidth-strokeWidth)*power/100,
                    (startY+strokeWidth)+batteryHeight-strokeWidth*2);
           // Levels from 1 to 20 use the red fill and anything above 20 uses the green one.
           if(power<=20){
               canvas.drawRect(insideRect,cube);
           }else {
               canvas.drawRect(insideRect,max_cube);
           }

        }

        //画右侧头
        Paint rightBody=new Paint(body);
        rightBody.setColor(Color.GRAY);
        rightBody.setStyle(Paint.Style.FILL);
        // The head is 1 dp wide, sits against the right edge of the body and covers its middle
        // half. At density 1 that is y = 5 + 14/4 = 8 down to 8 + 7 = 15.
        Rect rightRect=new Rect(startX+batteryWidth,startY+batteryHeight/4,startX+batteryWidth+headWidth,startY+batteryHeight/4+batteryHeight/2);
        canvas.drawRect(rightRect,rightBody);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the size that super.onMeasure just set, so the layout's width and height specs
        // have no effect.
        setMeasuredDimension(DensityUtil.dip2px(context,42),DensityUtil.dip2px(context,24));
    }

    public void setPower(int power) {
        this.power = power;
        // Only the lower bound is enforced, and the value is stored before the check so the field
        // never ends up negative.
        if(this.power<0){
            this.power=0;
        }
        invalidate();//刷新界面
    }
}
