/*
 * Shows progress dialogs that the user cannot cancel, each with a rotating icon and an optional
 * title and message; the action variant also has a button that dismisses the dialog and then calls
 * a listener. showTitled and showAction inflate their layouts and pass them to buildDialog, and
 * showMessage goes through showTitled. buildDialog binds the views, shows the dialog, and only
 * then installs the layout. The returned instance can then be changed through the setters, which
 * work on the views bound there. The action listener lives in a static field, so each showAction
 * call replaces the listener that every action dialog's button calls.
 */
package com.honeywell.his.ha.dc.framework.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public class LoadingDialog extends AlertDialog {

    /**
     * Static, so it is shared by all action dialogs and holds the listener from the latest
     * showAction call.
     */
    private static ButtonListener buttonListener;
    private ImageView icon;
    private TextView titleView;
    private TextView messageView;
    private TextView actionButton;
    private TextView detailView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Changes only clickability and text colour: primary colour when clickable, secondary grey
     * when not. It does nothing for a null dialog or for one without an action button, such as a
     * showTitled dialog.
     */
    public static void setActionEnabled(LoadingDialog dialog, boolean isPositive) {
        if (dialog != null && dialog.actionButton != null) {
            if (isPositive) {
                dialog.actionButton.setClickable(true);
                dialog.actionButton.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.colorPrimary));
            } else {
                dialog.actionButton.setClickable(false);
                dialog.actionButton.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.secondary_text));
            }
        }
    }

    /**
     * The layout must contain the loadingIcon, loadingTitle and loadingMessage views, since the
     * dialog's view fields are bound from it before the dialog is shown.
     */
    private static LoadingDialog buildDialog(Context context, String title, CharSequence message, View layout) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.MCS_Dialog);
        dialog.icon = layout.findViewById(R.id.loadingIcon);
        dialog.titleView = layout.findViewById(R.id.loadingTitle);
        dialog.messageView = layout.findViewById(R.id.loadingMessage);
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise_animation);
        dialog.icon.startAnimation(rotateAnimation);


        // A null title leaves the title view as the layout defines it, while an empty title hides
        // it; for example, showMessage passes "", so its title is hidden.
        if (title != null) {
            dialog.titleView.setText(title);
            if(StringUtil.isEmpty(title)){
                dialog.titleView.setVisibility(View.GONE);
            }else{
                dialog.titleView.setVisibility(View.VISIBLE);
            }
        }
        // A null or empty message hides the message view, and setMessageText can show it again
        // later.
        if (message != null && !StringUtil.isEmpty(message.toString())) {
            dialog.messageView.setText(message);
        }else{
            dialog.messageView.setVisibility(View.GONE);
        }

        // The context must be an Activity, because it is cast to check isFinishing.
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        dialog.setCancelable(false);
        // The layout is set after show, because AlertDialog installs its own layout on first show
        // and that would replace an earlier one.
        dialog.setContentView(layout);
        return dialog;
    }

    public static LoadingDialog showMessage(Context context, CharSequence message) {
        return showTitled(context, "", message);
    }

    public static LoadingDialog showTitled(Context context, String title, CharSequence message) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(R.layout.dialog_loading, null);
        return buildDialog(context, title, message, layout);
    }

    public static LoadingDialog showAction(Context context, String title, String action, CharSequence message, ButtonListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The listener is stored before the dialog is built, so any action dialog already open
        // will also call this listener from now on.
        buttonListener = listener;
        View layout = layoutInflater.inflate(R.layout.dialog_button, null);
        final LoadingDialog dialog = buildDialog(context, title, message, layout);
        // The button is bound only after buildDialog returns, so the dialog is already on screen
        // when its button gets wired.
        dialog.actionButton = layout.findViewById(R.id.loadingButton);
        dialog.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // closed.
                dialog.dismiss();
                if(buttonListener != null){
                    buttonListener.onAction(v);
                }
            }
        });
        dialog.detailView = layout.findViewById(R.id.loadingMessage_details);
        if (action != null) {
            dialog.actionButton.setText(action);
        }
        return dialog;
    }

    public interface ButtonListener {
        void onAction(View v);
    }

    public void setMessageGravity(int gravity){
        this.messageView.setGravity(gravity);
    }

    /**
     * Only action dialogs bind detailView, so on a plain loading dialog this call does nothing.
     */
    public void setDetailText(CharSequence detail){
        //null checker
        if(detailView != null){
            if(detail != null && !StringUtil.isEmpty(detail.toString())){
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(detail);
            }else{
                detailView.setVisibility(View.GONE);
            }
        }
    }

    public void setMessageText(CharSequence message) {
        if (message != null && !StringUtil.isEmpty(message.toString())) {
            this.messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }else{
            this.messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the text changes; a title hidden because it was empty stays hidden.
     */
    public void setTitle(String title){
        if(title != null){
            titleView.setText(title);
        }
    }

    /**
     * The rotation restarts on every show, so icon must be bound before any show call, as
     * buildDialog does.
     */
    @Override
    public void show() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_clockwise_animation);
        this.icon.startAnimation(rotateAnimation);
        super.show();
    }
}
