/*
 * A gray TextView with a given text size and its text centered vertically, used for subtitles.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;

public class SubTitleText extends TextView {

    public SubTitleText(Context context, int textSize) {
        super(context);

        setTextSize(textSize);
        setTextColor(context.getResources().getColor(R.color.dt_gray));
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
