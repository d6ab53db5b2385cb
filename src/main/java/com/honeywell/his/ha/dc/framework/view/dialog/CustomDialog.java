/*
 * Builds dialogs anchored to the bottom of the screen, sized to the full screen width and 70% of
 * its height, that wrap a caller's view in one of three ways: in a bare window, in a layout with a
 * confirm button, or in a popup frame with a close icon and an optional corner button. Each dialog
 * factory creates the dialog with the MCS_Dialog style and shows it only when it is not already
 * showing and the Activity is not finishing. Only then does it set the window gravity and content
 * size. The one piece of shared state is a static button reference, which showTitledDialog writes
 * and setConfirmEnabled reads.
 */
package com.honeywell.his.ha.dc.framework.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ScreenUtil;
import com.honeywell.his.ha.dc.util.StringUtil;

public class CustomDialog extends AlertDialog {
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns a vertical layout holding the inflated dialog_content views with the given
     * RecyclerView below them; it does not create or show a dialog, and a null listener makes the
     * confirm tap do nothing.
     */
    public static LinearLayout createContentLayout(Context context,
                                                   RecyclerView view, final ConfirmListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.login_bg));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Inflating straight into the layout adds the dialog_content children first, so the
        // RecyclerView added later sits under them.
        View.inflate(context, R.layout.dialog_content, layout);
        // This local button is separate from the static confirmButton field, so setConfirmEnabled
        // has no effect on it.
        TextView confirmButton = layout.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        // A view can have only one parent, so the view is detached from its old one before it is
        // added here; otherwise addView would throw.
        if (view.getParent() != null) {
            ViewGroup vp = (ViewGroup) view.getParent();
            vp.removeView(view);
        }
        layout.addView(view);
        return layout;
    }

    /**
     * Holds the corner button of the dialog built by the latest showTitledDialog call, and stays
     * null until that method runs.
     */
    private static TextView confirmButton;

    /**
     * Sets both enabled and clickable together; it does nothing before any showTitledDialog call.
     */
    public static void setConfirmEnabled(boolean isEnable) {
        if (confirmButton != null) {
            confirmButton.setEnabled(isEnable);
            confirmButton.setClickable(isEnable);
        }
    }

    /**
     * The context must be an Activity, since it is cast to check isFinishing.
     */
    public static CustomDialog showView(Context context, View contentView) {
        CustomDialog dialog = new CustomDialog(context, R.style.MCS_Dialog);
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Example: on a 1080×1920 screen the content is 1080 wide and (int)(1920 × 0.7) = 1344
        // tall.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(context), (int) (ScreenUtil.getScreenHeight(context) * 0.7));
        if (contentView.getParent() != null) {
            ViewGroup vp = (ViewGroup) contentView.getParent();
            vp.removeView(contentView);
        }
        // addContentView adds the view beside whatever the dialog already holds rather than
        // replacing it.
        dialog.addContentView(contentView, lp);
        return dialog;
    }

    /**
     * The listener is attached even when the corner button ends up hidden by an empty
     * rightCornerText.
     */
    public static CustomDialog showCustomDialog(Context context, View view, TextBinder binder, String rightCornerText, View.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(context, R.style.MCS_Dialog);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.popup_window, null);
        TextView rightCornerButton = contentView.findViewById(R.id.tv_changeColumns);
        rightCornerButton.setOnClickListener(listener);
        if(StringUtil.isEmpty(rightCornerText)){
            rightCornerButton.setVisibility(View.GONE);
        }else{
            rightCornerButton.setText(rightCornerText);
        }
        // The binder runs after the text is set, so it can overwrite rightCornerText, and it runs
        // even when the button is hidden.
        if(binder!=null){
            binder.bindText(rightCornerButton);
        }

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss is skipped when the dialog is already closed or its Activity is
                // finishing.
                if (dialog.isShowing() && !((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        FrameLayout frameLayout = contentView.findViewById(R.id.fl_content);
        // The given view must not already have a parent, because it is added here without being
        // detached.
        frameLayout.addView(view);
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams contentViewLayoutParams = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(context), (int) (ScreenUtil.getScreenHeight(context) * 0.7));
        // The popup layout is set after show, because AlertDialog installs its own layout the
        // first time it is shown, and that would replace an earlier one.
        dialog.setContentView(contentView, contentViewLayoutParams);
        return dialog;
    }

    public static CustomDialog showTitledDialog(Context context, View view,String buttonName,View.OnClickListener listener){
        CustomDialog dialog = new CustomDialog(context, R.style.MCS_Dialog);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.popup_window, null);
        // Stores this dialog's button in the static field, so later setConfirmEnabled calls act on
        // the newest titled dialog.
        confirmButton = contentView.findViewById(R.id.tv_changeColumns);
        confirmButton.setOnClickListener(listener);
        if(StringUtil.isEmpty(buttonName)){
            confirmButton.setVisibility(View.GONE);
        }else{
            confirmButton.setText(buttonName);
        }

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing() && !((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        FrameLayout frameLayout = contentView.findViewById(R.id.fl_content);
        frameLayout.addView(view);
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams contentViewLayoutParams = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(context), (int) (ScreenUtil.getScreenHeight(context) * 0.7));
        dialog.setContentView(contentView, contentViewLayoutParams);
        return dialog;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Gives callers a hook to restyle or relabel the corner button after the default text rules
     * have run.
     */
    public interface TextBinder{
        void bindText(TextView view);
    }
}
