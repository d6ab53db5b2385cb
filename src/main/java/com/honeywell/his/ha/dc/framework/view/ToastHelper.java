/*
 * Shows a centred toast built from a custom layout, with its message view sized from the screen.
 * The width is at most 250dp and at most 60 percent of the screen width. Each call inflates a
 * fresh layout.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.ScreenUtil;

/**
 * toast提示封装类
 *
 */
public class ToastHelper {
    /**
     * Holds the message view of the latest toast; each call replaces it.
     */
    private static TextView messageView;

    public static void show( Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show( Context context, String message, int showTime) {
        int toastMaxWidth = DensityUtil.dp2px( context, 250 );
        int toastMaxHeight = DensityUtil.dp2px( context, 160 );
        int screenWidth = ScreenUtil.getScreenWidth( context );
        int screenHeight = ScreenUtil.getScreenHeight( context );
        View layout = LayoutInflater.from( context ).inflate( R.layout.hdc_widget_toast, null );
        messageView = layout.findViewById( R.id.message );

        // The message view's parent in the layout must be a LinearLayout, or this cast throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        // Example: with 250dp as 750 px on a 1080-px-wide screen, 750 is not below 648, so the
        // width is 648.
        int maxWidth = (toastMaxWidth < screenWidth * 0.6) ? toastMaxWidth : (int) (screenWidth * 0.6);
        layoutParams.width = maxWidth;
        // When 30 percent of the screen height is under 160dp, the height drops to 20 percent of
        // the screen; with 160dp as 480 px on a 1280-px screen, 384 < 480 gives 256.
        int maxHeight = (screenHeight * 0.3 < toastMaxHeight) ? (int) (screenHeight * 0.2) : toastMaxHeight;
        layoutParams.height = maxHeight;
        messageView.setLayoutParams( layoutParams );
        messageView.setText( message );
        Toast toast = new Toast( context );
        toast.setGravity( Gravity.CENTER, 0, 0 );

        // showTime goes straight to Toast, e.g. Toast.LENGTH_SHORT from the two-argument overload.
        toast.setDuration( showTime );
        toast.setView( layout );
        toast.show();
    }

}
