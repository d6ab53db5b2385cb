/*
 * A TextView preset as a black title, right-aligned and centred vertically, at the medium
 * dimension size; the one-argument constructor leaves the text null.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class RawTitleText extends TextView {
    public RawTitleText(Context context) {
        this(context, null);
    }

    public RawTitleText(Context context, String title) {
        super(context);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is applied as it is,
        // with no second density scaling.
        this.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.medium));
        this.setTextColor(context.getResources().getColor(R.color.black));
        this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.setText(title);
    }
}
