/*
 * Shows a modal dialog with one labelled numeric input row per name, each row with a checkbox, and
 * passes the values of the checked rows to a ValuesCallback. createRow inflates a row and puts an
 * error on its field whenever the text does not parse as a float. The yes button reads the rows
 * back through their view ids and gives up on the whole confirm if any row has an error or a
 * checked row fails to parse. The callback fires only when at least one value is collected, and
 * the dialog is not dismissed here. The context must be an Activity because it is cast before the
 * dialog is shown.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputDialog extends AlertDialog {
    /**
     * This calls the base constructor with cancelable false and no cancel listener.
     */
    protected InputDialog(Context context) {
        super(context, false, null);
    }

    /**
     * The row is returned without being attached; showInputDialog adds it to the container.
     */
    private static LinearLayout createRow(final Context context, String name) {
        final LinearLayout root = (LinearLayout) View.inflate(context, R.layout.item_edittext_box, null);
        TextView textView = root.findViewById(R.id.item_name);
        final TextView editText = root.findViewById(R.id.item_value);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text also fails to parse. For example, "1.5" clears the error, while "1,5"
                // or a cleared field shows "Wrong format!". A field that has never been edited has
                // no error, because the watcher has not run yet.
                try {
                    Float.parseFloat(s.toString());
                    editText.setError(null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    editText.setError("Wrong format!");
                }
            }
        });
        textView.setText(name);
        return root;
    }

    /**
     * Shows a dialog with one numeric input row per name; the checked rows
     * are handed to the callback when confirmed.
     */
    public static InputDialog showInputDialog(Context context, List<String> names, final ValuesCallback callback) {
        final InputDialog dialog = new InputDialog(context);
        LinearLayout root = (LinearLayout) View.inflate(context, R.layout.dialog_input_gas_values, null);
        final LinearLayout inputContainer = root.findViewById(R.id.inputContainer);
        TextView yesButton = root.findViewById(R.id.yesButton);

        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                inputContainer.addView(createRow(context, names.get(i)));
            }
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the callback is null, the button does nothing.
                if (callback != null) {
                    Map<String, Float> activeValue = new HashMap<>();
                    int childCount = inputContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        TextView nameText = inputContainer.getChildAt(i).findViewById(R.id.item_name);
                        TextView valueText = inputContainer.getChildAt(i).findViewById(R.id.item_value);
                        CheckBox checkBox = inputContainer.getChildAt(i).findViewById(R.id.input_checkbox);
                        // An error on any row, checked or not, cancels the whole confirm. For
                        // example, an unchecked row holding "abc" still blocks the confirm.
                        if (valueText.getError() != null) {
                            return;
                        }
                        // A checked row that was never typed in has no error, so its empty text
                        // reaches the parse below, which throws and returns.
                        if (checkBox.isChecked()) {
                            try {
                                float value = Float.parseFloat(valueText.getText().toString());
                                // Rows with the same name share one key, so the later row's value
                                // wins.
                                activeValue.put(nameText.getText().toString(), value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                    // If no row is checked, the callback is not called.
                    if (activeValue.size() > 0) {
                        callback.onValuesConfirmed(activeValue);
                    }
                }

            }
        });

        // A context that is not an Activity throws a ClassCastException here. The dialog is only
        // shown while the activity is not finishing.
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        dialog.setCancelable(false);
        // The content view is set after show(), for the same reason as in DialogFactory: the
        // AlertDialog layout installed on the first show would otherwise replace it.
        dialog.setContentView(root);
        // let the soft keyboard show for the input fields
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    public interface ValuesCallback {
        void onValuesConfirmed(Map<String, Float> gasValues);
    }
}
