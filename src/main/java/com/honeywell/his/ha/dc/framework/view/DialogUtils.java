/*
 * Builds modal AlertDialogs from app layouts. Each method creates a dialog and calls show so the
 * platform installs its window. It then replaces the window content with a layout and wires the
 * buttons and texts it finds by id. The generic builders createButtonDialog and
 * createLayoutDialogFull take parallel arrays of ids, texts and listeners; the show* wrappers fill
 * in default strings and dismissing callbacks before delegating to them, while the input dialogs
 * build their layouts inline. Every dialog is made non-cancelable, so it closes only through its
 * buttons or when the caller dismisses the returned instance.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.StringUtil;

public class DialogUtils {

    /**
     * 显示二值对话框，使用默认的按钮文字
     */
    public static AlertDialog showTwoButtonDialog(Activity activity, final DialogClickListener listener1,
                                                  final DialogClickListener listener2, View.OnClickListener click1, View.OnClickListener click2) {
        // Delegates with null texts so the left button falls back to the cancel string and the
        // right to the ok string; click1 and click2 are attached to the layoutLeft and layoutRight
        // containers, not to the buttons themselves.
        return DialogUtils.showCustomTwoButtonDialog(activity, null, listener1, null, listener2, click1, click2);

    }

    /**
     * 显示二值对话框，参考createButtonDialog方法使用
     */
    public static AlertDialog showCustomTwoButtonDialog(Activity activity, String text1, final DialogClickListener listener1,
                                                        String text2, final DialogClickListener listener2, View.OnClickListener click1, View.OnClickListener click2) {
        // Returns null rather than showing when there is no usable Activity, so callers must be
        // ready for a null dialog.
        if (activity == null || activity.isFinishing())
            return null;
        // isDestroyed is only consulted above JELLY_BEAN_MR1; on older releases only the finishing
        // check applies.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
            return null;

        if (StringUtil.isEmpty(text1)) {
            text1 = activity.getString(R.string.cancel);
        }
        if (StringUtil.isEmpty(text2)) {
            text2 = activity.getString(R.string.ok);
        }

        // Index 0 of each array belongs to the left side and index 1 to the right, so button ids,
        // texts, listeners, layout ids and click listeners must stay aligned by position.
        return DialogUtils.createButtonDialog(activity, R.layout.dialog_two_button,
                new int[]{R.id.btnLeft, R.id.btnRight}, new String[]{text1, text2},
                new int[]{R.id.layoutLeft, R.id.layoutRight},
                new DialogButtonListener[]{new DialogButtonListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        // Dismisses before calling back, so the callback runs with the dialog
                        // already closed; a null listener just closes it.
                        dialog.dismiss();
                        if (listener1 != null) listener1.onClick(v);
                    }
                }, new DialogButtonListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        if (listener2 != null) listener2.onClick(v);
                    }
                }}, new View.OnClickListener[]{click1, click2});

    }

    /**
     * 选择导出的日志类型：数据与事件两个勾选框，取消与应用两个按钮
     */
    public static AlertDialog showLogTypeDialog(Activity activity, final DialogClickListener cancelListener,
                                                final DialogClickListener applyListener, View.OnClickListener dataClick, View.OnClickListener eventClick) {
        if (activity == null || activity.isFinishing())
            return null;
        // The apply button gets a null text, so createButtonDialog keeps the label from the
        // layout; the empty layout-id and click-listener arrays skip container wiring entirely.
        AlertDialog dialog = DialogUtils.createButtonDialog(activity, R.layout.log_type_dialog,
                new int[]{R.id.btnLeft, R.id.datalog_filter_apply}, new String[]{activity.getString(R.string.cancel), null},
                new int[]{}, new DialogButtonListener[]{new DialogButtonListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        if (cancelListener != null) cancelListener.onClick(v);
                    }
                }, new DialogButtonListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        if (applyListener != null) applyListener.onClick(v);
                    }
                }}, new View.OnClickListener[]{});
        // These ids resolve only because createButtonDialog has already shown the dialog and
        // installed the layout; the checkbox clicks do not dismiss the dialog.
        dialog.findViewById(R.id.datalog_filter_data_check).setOnClickListener(dataClick);
        dialog.findViewById(R.id.datalog_filter_event_check).setOnClickListener(eventClick);
        return dialog;
    }

    /**
     * In the show* methods this is called with the clicked view after the dialog has been
     * dismissed.
     */
    public interface DialogClickListener {
        void onClick(View v);
    }

    /**
     * Passes false for the checkbox, so the checkbox text and listener are never read.
     */
    public static AlertDialog showInputDialog(Context context, String title, String message, String text1,
                                              final DialogClickListener listener1, String text2, final TextInputListener listener2, String editText) {
        return showInputDialogWithCheckBox(context, title, message, text1, listener1, text2, listener2, editText,
                false, "", null);
    }

    /**
     * Shows a non-cancelable text entry dialog whose right button reports the current input to
     * listener2 and whose left button calls listener1; null or empty title, message or button
     * texts leave the layout's own strings in place.
     */
    public static AlertDialog showInputDialogWithCheckBox(Context context, String title, String message, String text1,
                                                          final DialogClickListener listener1, String text2, final TextInputListener listener2, String editText,
                                                          boolean isShowCheckBox, String checkBoxText, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        EditText et = new EditText(context);
        // An EditText set as the view before show makes AlertDialog treat the window as accepting
        // text input, so the soft keyboard can open for the field in the layout that replaces it.
        dialog.setView(et);
        // show has to come before setContentView, because show runs the dialog's own content setup
        // and would overwrite a layout set earlier; the findViewById calls below resolve only
        // after the replacement.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_edit_text_default);
        final EditText inputET = (EditText) dialog.findViewById(R.id.inputET);
        TextView titleTV = (TextView) dialog.findViewById(R.id.title);
        TextView messageTV = (TextView) dialog.findViewById(R.id.message);
        ImageView clear = (ImageView) dialog.findViewById(R.id.input_clear);
        TextView button1 = (TextView) dialog.findViewById(R.id.btnLeft);
        final TextView button2 = (TextView) dialog.findViewById(R.id.btnRight);
        // The initial text is set before the watcher is added, so it does not change the confirm
        // button; the button starts in the state the layout gives it.
        inputET.setText(editText);

        // 监听输入框改变状态
        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps confirm enabled only while the field has text; tapping the clear icon, for
                // example, empties the field and disables confirm again.
                boolean isBlank = StringUtil.isEmpty(s.toString());
                button2.setClickable(!isBlank);
                button2.setEnabled(!isBlank);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 是否显示勾选框
        if (isShowCheckBox) {
            // The checkbox row is made visible only when requested; otherwise it stays as the
            // layout defines it.
            View layoutCheckBox = dialog.findViewById(R.id.layoutCheckBox);
            layoutCheckBox.setVisibility(View.VISIBLE);
            CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
            checkBox.setText(checkBoxText);
            checkBox.setTextColor(context.getResources().getColor(R.color.color_7f7f7f));
        }

        if (!StringUtil.isEmpty(text1)) {
            button1.setText(text1);
        }
        if (!StringUtil.isEmpty(text2)) {
            button2.setText(text2);
        }
        if (!StringUtil.isEmpty(title)) {
            titleTV.setText(title);
        }
        if (!StringUtil.isEmpty(message)) {
            messageTV.setText(message);
        }

        final TextInputListener finalListener2 = listener2;
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputET.setText("");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The text is read at click time, so the callback gets what the field holds after
                // all edits, not the initial value.
                if (finalListener2 != null)
                    finalListener2.onConfirm(v, inputET.getText().toString());
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener1 != null) listener1.onClick(v);
            }
        });
        // Back presses and outside touches do not close it, so closing happens through the buttons
        // or a caller's dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Phone-number entry with a single confirm button and a live character count; the title goes
     * to the R.id.message view and the message argument becomes the confirm button's label.
     */
    public static AlertDialog showPhoneInputDialog(final Context context, String title, String message, final TextInputListener listener2,
                                                   String editText) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        EditText et = new EditText(context);
        dialog.setView(et);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_edit_text_phone);
        final EditText inputET = (EditText) dialog.findViewById(R.id.inputET);
        TextView titleTV = (TextView) dialog.findViewById(R.id.message);
        ImageView clear = (ImageView) dialog.findViewById(R.id.input_clear);
        final TextView textNumber = (TextView) dialog.findViewById(R.id.tv_number);
        // The counter starts at 0 regardless of the prefilled text and is updated by the watcher
        // on each later change.
        textNumber.setText(context.getString(R.string.input_phone_length, "0"));
        final TextView button2 = (TextView) dialog.findViewById(R.id.btnConfirm);
        inputET.setText(editText);
        // 过滤中文字符，并限制最大长度
        inputET.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A null source yields an empty replacement, so nothing is inserted.
                if (source == null) return "";
                boolean isLegal = true;
                char[] inputChar = source.toString().toCharArray();
                for (char c : inputChar) {
                    // Any character in U+4E00..U+9FFF (CJK Unified Ideographs) rejects the whole
                    // inserted chunk; for example, pasting "12中3" inserts nothing, while "123"
                    // passes unchanged.
                    if (c >= '\u4e00' && c <= '\u9fff') {
                        isLegal = false;
                        break;
                    }
                }
                return isLegal ? source : "";
            }
        }, new InputFilter.LengthFilter(11)});
        // 监听输入框改变状态
        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isBlank = StringUtil.isEmpty(s.toString());
                // While the field is empty the button is grey and disabled, and it turns darker
                // and enabled once there is any text; the counter shows s.length(), so "138"
                // displays 3.
                button2.setTextColor(context.getResources().getColor(isBlank ? R.color.color_bfbfbf : R.color.color_5b5b5b));
                button2.setClickable(!isBlank);
                button2.setEnabled(!isBlank);
                textNumber.setText(context.getString(R.string.input_phone_length, String.valueOf(s.length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The message argument labels the confirm button rather than filling a message view.
        if (!StringUtil.isEmpty(message)) {
            button2.setText(message);
        }
        if (!StringUtil.isEmpty(title)) {
            titleTV.setText(title);
        }

        final TextInputListener finalListener2 = listener2;
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputET.setText("");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finalListener2 != null)
                    finalListener2.onConfirm(v, inputET.getText().toString());
            }
        });
        dialog.setCancelable(false);
        // The watcher was added after the initial setText and never saw it, so the confirm
        // button's colour and enabled state are set here from the starting text; a prefilled
        // number, for example, leaves it enabled.
        boolean isBlank = StringUtil.isEmpty(inputET.getText().toString());
        button2.setTextColor(context.getResources().getColor(isBlank ? R.color.color_bfbfbf : R.color.color_5b5b5b));
        button2.setClickable(!isBlank);
        button2.setEnabled(!isBlank);
        return dialog;
    }

    /**
     * Like showInputDialog but built with the default theme instead of R.style.dialog, with no
     * clear icon and no enable rule, so confirm always reports the current text, even when it is
     * empty.
     */
    public static AlertDialog showTextInputDialog(Context context, String title, String message, String text1,
                                                  final DialogClickListener listener1, String text2, final TextInputListener listener2) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        EditText et = new EditText(context);
        dialog.setView(et);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_text);
        final EditText inputET = (EditText) dialog.findViewById(R.id.inputET);
        TextView titleTV = (TextView) dialog.findViewById(R.id.title);
        TextView messageTV = (TextView) dialog.findViewById(R.id.message);
        TextView button1 = (TextView) dialog.findViewById(R.id.btnLeft);
        TextView button2 = (TextView) dialog.findViewById(R.id.btnRight);
        if (!StringUtil.isEmpty(text1)) {
            button1.setText(text1);
        }
        if (!StringUtil.isEmpty(text2)) {
            button2.setText(text2);
        }
        if (!StringUtil.isEmpty(title)) {
            titleTV.setText(title);
        }
        if (!StringUtil.isEmpty(message)) {
            messageTV.setText(message);
        }

        final TextInputListener finalListener2 = listener2;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finalListener2 != null)
                    finalListener2.onConfirm(v, inputET.getText().toString());
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener1 != null) listener1.onClick(v);
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Receives the clicked view and the field's text as read when confirm is pressed.
     */
    public interface TextInputListener {
        void onConfirm(View v, String text);
    }

    /**
     * 显示提示信息，单个按钮
     */
    public static AlertDialog showMessageRes(Activity activity, int resId) {
        // The string is resolved before the finishing checks in showSingleButtonDialog run, so
        // activity must be non-null here.
        return DialogUtils.showSingleButtonDialog(activity, null, activity.getString(resId), null, null);
    }

    /**
     * 显示提示信息，单个按钮
     */
    public static AlertDialog showSimpleMessage(Activity activity, String message) {
        return DialogUtils.showSingleButtonDialog(activity, null, message, null, null);
    }

    /**
     * 显示提示信息，单个按钮
     */
    public static AlertDialog showTitledMessage(Activity activity, String title, String message) {
        return DialogUtils.showSingleButtonDialog(activity, title, message, null, null);
    }

    /**
     * 显示提示信息，单个按钮
     */
    public static AlertDialog showSingleButtonDialog(Activity activity, String title, String message,
                                                     String buttonText, final DialogClickListener listener) {
        // 如果Activity正在finishing时不应该显示Dialog，不然就会出现WindowLeaked的Exception！
        if (null == activity || activity.isFinishing())
            return null;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
            return null;

        // An empty title or button text falls back to the alert and ok strings, while an empty
        // message leaves whatever the layout holds.
        if (StringUtil.isEmpty(title)) {
            title = activity.getString(R.string.alert);
        }
        if (StringUtil.isEmpty(buttonText)) {
            buttonText = activity.getString(R.string.ok);
        }
        // The text ids {message, title} pair by position with the texts {message, title}.
        return DialogUtils.createLayoutDialog(activity, R.layout.dialog_single_button,
                new int[]{R.id.btnSingle}, new String[]{buttonText},
                new DialogButtonListener[]{new DialogButtonListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                }}, new int[]{R.id.message, R.id.title},
                new String[]{message, title});

    }

    /**
     * 创建二值对话框，点击确定按钮时，触发确认时间的监听回调
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message,
                                                String btnLeft, final DialogClickListener confirmListener, String btnRight,
                                                final DialogClickListener cancelListener) {
        // Always shows the title; the left button carries the confirm action and the right the
        // cancel.
        return showConfirmDialogWithOption(activity, title, message, btnLeft, confirmListener, btnRight, cancelListener, true);
    }

    /**
     * 创建二值对话框，点击确定按钮时，触发确认时间的监听回调
     */
    public static AlertDialog showConfirmDialogWithOption(Activity activity, String title, String message,
                                                          String btnLeft, final DialogClickListener confirmListener, String btnRight,
                                                          final DialogClickListener cancelListener, boolean showTitle) {
        if (null == activity || activity.isFinishing())
            return null;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
            return null;

        if (StringUtil.isEmpty(title)) {
            title = activity.getString(R.string.alert);
        }
        // The left button defaults to ok and the right to cancel, the reverse of
        // showCustomTwoButtonDialog's defaults, matching confirmListener on the left.
        if (StringUtil.isEmpty(btnLeft)) {
            btnLeft = activity.getString(R.string.ok);
        }
        if (StringUtil.isEmpty(btnRight)) {
            btnRight = activity.getString(R.string.cancel);
        }

        AlertDialog alertDialog = DialogUtils.createLayoutDialog(activity, R.layout.dialog_confirm,
                new int[]{R.id.btnLeft, R.id.btnRight}, new String[]{btnLeft, btnRight},
                new DialogButtonListener[]{new DialogButtonListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        if (confirmListener != null) confirmListener.onClick(v);
                    }
                }, new DialogButtonListener() {
                    @Override
                    public void onButtonClick(View v, AlertDialog dialog) {
                        dialog.dismiss();
                        if (cancelListener != null) cancelListener.onClick(v);
                    }
                }}, new int[]{R.id.message, R.id.title},
                new String[]{message, title});
        // Without a title, the message gets 60 px of vertical padding and takes the left button's
        // text size; getTextSize returns pixels, hence COMPLEX_UNIT_PX.
        if (!showTitle) {
            View mtvTitle = alertDialog.findViewById(R.id.title);
            mtvTitle.setVisibility(View.GONE);
            TextView mtvLeft = (TextView) alertDialog.findViewById(R.id.btnLeft);
            TextView mtvMessage = (TextView) alertDialog.findViewById(R.id.message);
            mtvMessage.setPadding(0, 60, 0, 60);
            mtvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mtvLeft.getTextSize());
        }
        return alertDialog;

    }

    /**
     * 显示监听按钮事件的Dialog
     */
    public static AlertDialog createButtonDialog(Context context, int layoutId, int[] buttonIds, String[] buttonTexts, int[] layoutIds, final DialogButtonListener[] buttonListeners, View.OnClickListener[] clickListeners) {
        // A newly created dialog is not yet showing, so show runs here, ahead of setContentView as
        // the layout replacement requires.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        window.setContentView(layoutId);
        // buttonTexts and buttonListeners are read with the same index, so both must be at least
        // as long as buttonIds; an empty text keeps the layout's label and a null listener makes
        // the button do nothing.
        for (int i = 0; i < buttonIds.length; i++) {
            TextView tv = (TextView) dialog.findViewById(buttonIds[i]);
            if (!StringUtil.isEmpty(buttonTexts[i])) {
                tv.setText(buttonTexts[i]);
            }
            // Each anonymous listener needs its own fixed copy of the loop index to pick its entry
            // in buttonListeners.
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler gets the dialog and decides itself whether to dismiss it.
                    if (buttonListeners[index] != null) {
                        buttonListeners[index].onButtonClick(v, dialog);
                    }
                }
            });
        }
        // clickListeners must be at least as long as layoutIds, and each id must name a
        // LinearLayout or the cast fails; a null entry leaves that container without a listener.
        for (int i = 0; i < layoutIds.length; i++) {
            LinearLayout layout = (LinearLayout) dialog.findViewById(layoutIds[i]);
            if (clickListeners[i] != null) {
                layout.setOnClickListener(clickListeners[i]);
            }
        }
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Receives the dialog along with the clicked view, leaving dismissal to the implementation.
     */
    public interface DialogButtonListener {
        void onButtonClick(View v, AlertDialog dialog);
    }


    /**
     * 显示自定义布局的Dialog
     */
    public static AlertDialog createLayoutDialog(Context context, int layoutId, int[] buttonIds, final String[] buttonTexts, final DialogButtonListener[] buttonListeners, int[] textIds, String[] texts) {
        // A null titleId skips the gravity and text-size block in createLayoutDialogFull.
        return DialogUtils.createLayoutDialogFull(context, layoutId, buttonIds, buttonTexts, buttonListeners, textIds, texts, null, null, false, false);
    }

    /**
     * 显示自定义布局的Dialog，可设置标题靠左及调整标题、内容的字体大小
     */
    public static AlertDialog createLayoutDialogFull(Context context, int layoutId, int[] buttonIds, final String[] buttonTexts, final DialogButtonListener[] buttonListeners,
                                                     int[] textIds, String[] texts, Integer titleId, Integer messageId, boolean isTitleLeft, boolean isModifyTextSize) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        window.setContentView(layoutId);

        for (int i = 0; i < buttonIds.length; i++) {
            TextView tv = (TextView) dialog.findViewById(buttonIds[i]);
            if (!StringUtil.isEmpty(buttonTexts[i])) {
                tv.setText(buttonTexts[i]);
            }
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListeners[index] != null) {
                        buttonListeners[index].onButtonClick(v, dialog);
                    }
                }
            });
        }

        // When titleId is given, messageId must also be non-null, since it is unboxed for
        // findViewById.
        if (titleId != null) {
            TextView tvTitle = (TextView) dialog.findViewById(titleId);
            TextView tvMessage = (TextView) dialog.findViewById(messageId);
            if (isTitleLeft) {
                tvTitle.setGravity(Gravity.START);
            }

            if (isModifyTextSize) {
                // The dimensions come back in pixels and are converted with DensityUtil.px2sp,
                // because setTextSize(float) interprets its argument as scaled pixels.
                int mTitleSize = context.getResources().getDimensionPixelOffset(R.dimen.dialog_title_size);
                mTitleSize = DensityUtil.px2sp(context, mTitleSize);
                int mMessageSize = context.getResources().getDimensionPixelOffset(R.dimen.dialog_message_size);
                mMessageSize = DensityUtil.px2sp(context, mMessageSize);
                tvTitle.setTextSize(mTitleSize);
                tvMessage.setTextSize(mMessageSize);
            }
        }

        // Loops over texts and reads textIds with the same index, so textIds must be at least as
        // long; empty entries keep the layout's text.
        for (int i = 0; i < texts.length; i++) {
            TextView tv = (TextView) dialog.findViewById(textIds[i]);
            if (!StringUtil.isEmpty(texts[i])) {
                tv.setText(texts[i]);
            }
        }

        dialog.setCancelable(false);
        return dialog;
    }
}
