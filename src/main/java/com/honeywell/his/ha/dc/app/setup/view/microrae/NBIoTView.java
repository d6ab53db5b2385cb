/*
 * Edits NB-IoT settings through an NBIoTCallback that both supplies the values and receives the
 * edits. SN, IMEI, SIM card and module type are laid out as titled rows with no change listener,
 * so edits to them are not sent back. DNS server address, server port and interval rows validate
 * their input and pass only valid values to the callback. refresh pulls every value from the
 * callback into the views and runs once at the end of construction, after initViews has created
 * every field. When checkable, the header switch forwards its state to callback.setEnabled.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NBIoTView extends BaseLayout implements Refreshable {
    /**
     * Interval choices as text. The chosen entry is parsed with Integer.valueOf before setTimeout,
     * so each entry must be plain digits; choosing "60" sends 60.
     */
    private static final String[] TIMEOUT_OPTIONS = new String[]{"10", "30", "60", "120", "240"};
    private BlackBorderEditText snEdit;
    private BlackBorderEditText imeiEdit;
    private BlackBorderEditText simEdit;
    private BlackBorderEditText moduleTypeEdit;
    /**
     * May be null; refresh and the edit listeners check for it before use.
     */
    private NBIoTCallback callback;
    private BlackBorderEditText ipAddressEdit;
    private BlackBorderEditText portEdit;
    private SpinnerEditText timeoutSpinner;


    /**
     * Getters feed refresh; setters receive user edits. setIpAddress only ever gets arrays that
     * passed the four-byte check, and setPort only gets values from 1 to 65535.
     */
    public interface NBIoTCallback {
        boolean isEnabled();

        void setEnabled(boolean enabled);

        void setIpAddress(byte[] address);

        void setPort(int port);

        void setTimeout(int timeout);

        String getSn();

        String getImei();

        String getSimCard();

        String getModuleType();

        byte[] getIpAddress();

        int getPort();

        int getTimeout();
    }

    public NBIoTView(Activity activity, NBIoTCallback callback, int bgColor, boolean checkable, boolean enabled) {
        this(activity, callback, bgColor, checkable, true, enabled);
    }

    public NBIoTView(Activity activity, NBIoTCallback callback, int bgColor, boolean checkable, boolean showTitle, boolean enabled) {
        super(activity, bgColor, checkable, enabled);
        this.setSubTitleText(R.string.nb_iot);
        this.callback = callback;

        // The switch listener is attached only when the view is checkable.
        if (checkable) {
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NBIoTView.this.callback.setEnabled(isChecked);
                }
            });
        }

        // initViews must come first, because refresh writes into the fields it creates.
        initViews();
        initData();
    }

    private void buildTimeoutRow() {
        LinearLayout layout = new ViewEnableLinearLayout(context, checkable);
        layout.setPadding(this.marginStart, 0, this.marginStart, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        ForceEnableTextView enableTextView = new ForceEnableTextView(context);
        enableTextView.setText(R.string.interval);
        enableTextView.setGravity(Gravity.CENTER_VERTICAL);
        enableTextView.setTextColor(context.getResources().getColor(R.color.text_dark));
        enableTextView.setForceEnable(true);
        layout.addView(enableTextView, new LinearLayout.LayoutParams(this.layoutWidth, this.rowHeight));

        List<String> timeoutValues = new ArrayList<>();
        timeoutValues.addAll(Arrays.asList(TIMEOUT_OPTIONS));
        timeoutSpinner = new SpinnerEditText(context, timeoutValues);
        timeoutSpinner.setItemSelectListener(new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int itemId, int index) {
                // getSelected returns the text of the chosen entry, and that text is parsed into
                // the timeout value.
                if (callback != null)
                    callback.setTimeout(Integer.valueOf(timeoutSpinner.getSelected()));
            }
        });
        // Taking twice verticalInset off the row height leaves equal space above and below the
        // centered spinner.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.layoutWidth, this.rowHeight - this.verticalInset * 2);
        params.gravity = Gravity.CENTER;
        layout.addView(timeoutSpinner, params);
        this.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
    }

    /**
     * Builds a nested BaseLayout whose title area holds the edit text, centered. The title
     * RelativeLayout is widened to MATCH_PARENT so the centering spans the full row. The cast
     * below assumes its layout params are LinearLayout.LayoutParams.
     */
    private void addTitledRow(String title, BlackBorderEditText editText) {
        BaseLayout baseLayout = new BaseLayout(context, 0, false, checkable);
        baseLayout.setSubTitleText(title);
        baseLayout.setTitleColor(R.color.text_dark);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editText.setForceDisable(false);
        RelativeLayout relativeLayout = baseLayout.getTitleRelativeLayout();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        relativeLayout.addView(editText, params);
        this.addView(baseLayout);
    }

    /**
     * Same label-plus-field layout as buildTimeoutRow. The watcher is attached before the field is
     * added, so later setText calls from refresh also reach it.
     */
    private void addTextRow(String title, BlackBorderEditText editText, TextWatcher watcher) {
        LinearLayout layout = new ViewEnableLinearLayout(context, checkable);
        layout.setPadding(this.marginStart, 0, this.marginStart, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        ForceEnableTextView enableTextView = new ForceEnableTextView(context);
        enableTextView.setText(title);
        enableTextView.setGravity(Gravity.CENTER_VERTICAL);
        enableTextView.setTextColor(context.getResources().getColor(R.color.text_dark));
        enableTextView.setForceEnable(true);
        layout.addView(enableTextView, new LinearLayout.LayoutParams(this.layoutWidth, this.rowHeight));
        editText.applyBackground();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.layoutWidth, this.rowHeight - this.verticalInset * 2);
        params.gravity = Gravity.CENTER;
        editText.addTextChangedListener(watcher);
        layout.addView(editText, params);
        this.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
    }

    private void initViews() {
        snEdit = new BlackBorderEditText(context);
        addTitledRow("SN", snEdit);

        imeiEdit = new BlackBorderEditText(context);
        addTitledRow("IMEI", imeiEdit);

        simEdit = new BlackBorderEditText(context);
        addTitledRow("SIM Card", simEdit);

        moduleTypeEdit = new BlackBorderEditText(context);
        addTitledRow("Module Type", moduleTypeEdit);

        ipAddressEdit = new BlackBorderEditText(context);
        addTextRow(context.getString(R.string.dns_server), ipAddressEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change re-parses the whole text. Any text for which ipToBytes does not
                // return exactly four bytes shows the error and sends nothing, so a half-typed
                // address is never sent.
                byte[] ipAddress = StringUtil.ipToBytes(s.toString());
                if (validateIpAddress(ipAddressEdit, ipAddress)) {
                    if (NBIoTView.this.callback != null) {
                        NBIoTView.this.callback.setIpAddress(ipAddress);
                    }
                }
            }
        });

        portEdit = new BlackBorderEditText(context);
        addTextRow(context.getString(R.string.server_port), portEdit, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // validateRange reads the same field's text. For example, "0" and "70000" are
                // rejected and "8080" is sent as 8080. The parseInt below cannot fail, because
                // validateRange has already parsed the same text.
                if (validateRange(portEdit, 1, 65535)) {
                    if (callback != null) {
                        callback.setPort(Integer.parseInt(s.toString()));
                    }
                }
            }
        });

        buildTimeoutRow();
    }

    private boolean validateIpAddress(TextView textView, byte[] ipAddress) {
        return validateBytes(textView, ipAddress, R.string.invalid_ip_address);
    }

    /**
     * Accepts only a non-null, four-byte array and clears the field error in that case; otherwise
     * it sets the message given by messageId.
     */
    private boolean validateBytes(TextView textView, byte[] bytes, int messageId) {
        if (bytes != null && bytes.length == 4) {
            textView.setError(null);
            return true;
        }

        textView.setError(getContext().getString(messageId));
        return false;
    }

    /**
     * min is the inclusive lower bound. Empty, non-numeric and out-of-range text all show the
     * same message. Text beyond int range, such as "99999999999", throws NumberFormatException and
     * is caught.
     */
    private boolean validateRange(TextView textView, int min, int max) {
        String strValue = textView.getText().toString();
        if (StringUtil.isEmpty(strValue)) {
            textView.setError(getContext().getString(R.string.invalid_port));
            return false;
        }
        try {
            // Integer.valueOf accepts a leading sign, so "-1" parses here and is then rejected by
            // the range check.
            int value = Integer.valueOf(strValue);
            if (value < min || value > max) {
                textView.setError(getContext().getString(R.string.invalid_port));
                return false;
            }
        } catch (NumberFormatException e) {
            textView.setError(getContext().getString(R.string.invalid_port));
            return false;
        }

        textView.setError(null);
        return true;
    }

    private void initData() {
        refresh();
    }

    @Override
    public void refresh() {
        // With no callback, the fields keep whatever they held when created.
        if (callback == null) return;
        setChecked(callback.isEnabled());
        snEdit.setText(callback.getSn());
        imeiEdit.setText(callback.getImei());
        simEdit.setText(callback.getSimCard());
        moduleTypeEdit.setText(callback.getModuleType());

        // EditText.setText runs the text watchers, so loading the address and port also
        // re-validates them and sends the valid ones back to the callback. A stored port of 0
        // shows the invalid-port error at once.
        ipAddressEdit.setText(ByteUtils.bytesToIpString(callback.getIpAddress()));
        portEdit.setText(String.valueOf(callback.getPort()));

        timeoutSpinner.setSelected(String.valueOf(callback.getTimeout()));
    }
}
