/*
 * Builds a device Wi-Fi settings form and keeps it in step with a WifiViewListener that holds the
 * actual values. The form covers the MAC address, IP mode, an optional auto-mode choice, IP,
 * subnet and gateway addresses, scan interval, channels, SSID choice, password, manual SSID, DNS
 * address and port. refresh pulls every value from the listener into the widgets. Each field's
 * TextWatcher then checks edits, sets or clears an error mark, and most of them pass only valid
 * values back through the listener's setters. Selected channels live in one shared list, read from
 * and written back to the listener as a bitmask, which the view and its ChannelAdapter both
 * change. With a null listener, refresh fills nothing and every edit stays in the widgets.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.device.command.WifiSecurityConfig;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.ScreenUtil;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements Refreshable through refresh, which can be called again at any time to reload every
 * widget from the listener.
 */
public class WifiView extends BaseLayout implements Refreshable {
    /**
     * Shows the selected channels as sorted, comma-joined text. Its spinner is the multi-select
     * channel dropdown.
     */
    private SpinnerEditText channelEdit;
    private Spinner channelSpinner;
    private WifiViewListener listener;
    private BlackBorderEditText macEdit;
    private BaseLayout macSection;
    private BlackBorderEditText password;
    /**
     * Current state of the password eye toggle. Only setPasswordVisible changes it, and each
     * toggle click inverts it.
     */
    private boolean passwordVisible;
    private ImageView passwordToggle;
    private BlackBorderEditText selectedSsidEdit;
    private BlackBorderEditText ssid;
    /**
     * Read once in initViews. refresh looks up the selected SSID's spinner position in this list.
     */
    private List<String> ssidList;
    private SpinnerEditText ssidSpinner;
    private RadioButtonLayout ipModeRadio;
    private BlackBorderEditText ipAddressEdit;
    private BlackBorderEditText subnetMaskEdit;
    private BlackBorderEditText gatewayEdit;
    private BlackBorderEditText intervalEdit;
    private BlackBorderEditText dnsAddress;
    private BlackBorderEditText port;
    private ChannelAdapter channelAdapter;
    private RadioButtonLayout autoModeRadio;
    /**
     * When false, autoModeRadio is never built and stays null, which refresh checks before using
     * it.
     */
    private boolean showAutoMode = false;

    /**
     * Source and sink for every value on this form. Address values travel as byte arrays, and
     * checkIpField accepts only those of exactly four bytes.
     */
    public interface WifiViewListener {
        byte[] getDnsAddress();

        byte[] getGateway();

        String getMacAddress();

        int getPort();

        String getSsid();

        void setDnsAddress(byte[] dnsAddress);

        void setGateway(byte[] gateway);

        void setPort(int port);

        void setSsid(String ssid);

        boolean isStaticMode();

        byte[] getSubnetMask();

        int getScanInterval();

        void setScanInterval(int interval);

        boolean isAutoMode();

        void setAutoMode(boolean autoMode);

        byte[] getIpAddress();

        String getSecurityKey();

        String getSelectedSsid();

        List<String> getSsidList();

        /**
         * Receives the bitmask built by saveChannels, where bit i set means channel i + 1 is
         * selected.
         */
        void setChannels(int channel);

        void setIpAddress(byte[] ip);

        void setSecurityKey(String password);

        void setSelectedSsid(String item);

        void setSubnetMask(byte[] mask);

        boolean isNetworkEnabled();

        void setNetworkEnabled(boolean isEnabled);

        /**
         * Read by loadChannelSelection, which decodes bits 0 to 10 into channel numbers 1 to 11.
         */
        int getChannelMask();

        /**
         * Gets the chosen index reported by onItemChosen, not its dataIndex.
         */
        void setSelectedSsidIndex(int index);

        /**
         * Position 0 is the dynamic item and 1 the static item, in the order initViews adds them.
         */
        void setIpMode(int radioId, int position);
    }

    /**
     * isEnabled reaches this.enabled through BaseLayout and is passed to every nested section and
     * row, so all of them share one enabled state.
     */
    public WifiView(Activity context, WifiViewListener listener, int color, boolean isEnabled, boolean isShowAuto) {
        super(context, color, true, isEnabled);
        setSubTitleText(R.string.wifi_title);
        // Must exist before initData. refresh calls loadChannelSelection, which clears this list,
        // and then hands the same list to the adapter.
        this.selectedChannels = new ArrayList();
        this.listener = listener;
        this.showAutoMode = isShowAuto;
        // The header switch reports its checked state straight to the listener, with no
        // validation.
        this.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (WifiView.this.listener != null) {
                    WifiView.this.listener.setNetworkEnabled(isChecked);
                }
            }
        });
        // initViews has to run first, because refresh writes into widgets that only initViews
        // creates.
        initViews();
        initData();
    }

    private void initViews() {
        this.macSection = new BaseLayout(this.context, 0, false, false, false, this.enabled);
        this.macSection.setSubTitleText(R.string.mac_address);
        this.macSection.setTitleColor(R.color.black);
        this.macEdit = new BlackBorderEditText(this.context);
        this.macEdit.setForceDisable(false);
        // The title row is widened to MATCH_PARENT so the MAC is centred across the full row.
        RelativeLayout.LayoutParams macParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        macParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.macEdit.setForceDisable(false);
        // The MAC box goes into the section's title row instead of below it, so the address sits
        // on the same line as its label.
        RelativeLayout relativeLayout = this.macSection.getTitleRelativeLayout();
        ((LinearLayout.LayoutParams) relativeLayout.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
        relativeLayout.addView(this.macEdit, macParams);
        addView(this.macSection);
        List<String> items = new ArrayList<>();
        items.add(this.context.getString(R.string.dynamic));
        items.add(this.context.getString(R.string.static_string));
        this.ipModeRadio = new RadioButtonLayout(this.context, items, 1, this.enabled);
        // The callback uses ipAddressEdit, subnetMaskEdit and gatewayEdit, which are only assigned
        // further down in this method.
        this.ipModeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onNothingSelected() {
            }

            @Override
            public void onSelectionChanged(int radioId, int position) {
                // Dynamic mode (position 0) locks the three address fields, and static mode
                // (position 1) unlocks them.
                WifiView.this.ipAddressEdit.setForceDisable(position == 0);
                WifiView.this.subnetMaskEdit.setForceDisable(position == 0);
                WifiView.this.gatewayEdit.setForceDisable(position == 0);
                if (WifiView.this.listener != null) {
                    WifiView.this.listener.setIpMode(radioId, position);
                }
            }
        });
        addView(this.ipModeRadio);
        // The auto-mode section is added only when the constructor asked for it, so the rows after
        // it shift up when it is absent.
        if (this.showAutoMode) {
            BaseLayout autoModeSection = new BaseLayout(this.context, 0, false, false, false, this.enabled);
            autoModeSection.setSubTitleText(R.string.automode);
            autoModeSection.setTitleColor(R.color.black);
            List<String> autoModeItems = new ArrayList<>();
            autoModeItems.add(this.context.getString(R.string.enabled));
            autoModeItems.add(this.context.getString(R.string.disabled));
            this.autoModeRadio = new RadioButtonLayout(this.context, autoModeItems, this.enabled);
            this.autoModeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
                @Override
                public void onNothingSelected() {
                }

                @Override
                public void onSelectionChanged(int radioId, int position) {
                    if (WifiView.this.listener != null) {
                        // Enabled is added first, so position 0 maps to true and position 1 to
                        // false. refresh uses the same mapping in reverse.
                        WifiView.this.listener.setAutoMode(position == 0);
                    }
                }
            });
            autoModeSection.addView(this.autoModeRadio);
            addView(autoModeSection);
        }
        LinearLayout ipAddressLayout = new ViewEnableLinearLayout(this.context, this.enabled);
        ipAddressLayout.setPadding(this.marginStart, 0, this.marginStart, 0);
        ipAddressLayout.setOrientation(LinearLayout.HORIZONTAL);
        ForceEnableTextView ipTextView = new ForceEnableTextView(this.context);
        ipTextView.setText(R.string.device_IP_address);
        ipTextView.setGravity(Gravity.CENTER_VERTICAL);
        ipTextView.setTextColor(this.context.getResources().getColor(R.color.black));
        ipTextView.setForceEnable(true);
        // The label and the edit box both get weight 1, so each takes half of the row width.
        LinearLayout.LayoutParams ipTextLayoutParam = new LinearLayout.LayoutParams(0, this.rowHeight);
        ipTextLayoutParam.weight = 1.0f;
        ipAddressLayout.addView(ipTextView, ipTextLayoutParam);
        this.ipAddressEdit = new BlackBorderEditText(this.context);
        this.ipAddressEdit.applyBackground();
        // The edit box is shorter than its row by twice verticalInset. CENTER_VERTICAL gravity
        // centres it within the row.
        LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(0, this.rowHeight - (this.verticalInset * 2));
        editParam.weight = 1.0f;
        editParam.gravity = Gravity.CENTER_VERTICAL;
        // The watcher is attached before initData runs. refresh's setText therefore triggers
        // validation, and valid values are written back to the listener.
        this.ipAddressEdit.addTextChangedListener(this.ipWatcher);
        ipAddressLayout.addView(this.ipAddressEdit, editParam);
        addView(ipAddressLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout subnetMaskLayout = new ViewEnableLinearLayout(this.context, this.enabled);
        subnetMaskLayout.setPadding(this.marginStart, 0, this.marginStart, 0);
        subnetMaskLayout.setOrientation(LinearLayout.HORIZONTAL);
        ForceEnableTextView subnetMaskTextView = new ForceEnableTextView(this.context);
        subnetMaskTextView.setText(R.string.subnet_mask);
        subnetMaskTextView.setGravity(Gravity.CENTER_VERTICAL);
        subnetMaskTextView.setTextColor(this.context.getResources().getColor(R.color.black));
        subnetMaskTextView.setForceEnable(true);
        LinearLayout.LayoutParams subnetMaskViewParam = new LinearLayout.LayoutParams(0, this.rowHeight);
        subnetMaskViewParam.weight = 1.0f;
        subnetMaskLayout.addView(subnetMaskTextView, subnetMaskViewParam);
        this.subnetMaskEdit = new BlackBorderEditText(this.context);
        this.subnetMaskEdit.applyBackground();
        LinearLayout.LayoutParams subnetMaskEditParams = new LinearLayout.LayoutParams(0, this.rowHeight - (this.verticalInset * 2));
        subnetMaskEditParams.weight = 1.0f;
        subnetMaskEditParams.gravity = Gravity.CENTER_VERTICAL;
        this.subnetMaskEdit.addTextChangedListener(this.maskWatcher);
        subnetMaskLayout.addView(this.subnetMaskEdit, subnetMaskEditParams);
        addView(subnetMaskLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout gatewayLayout = new ViewEnableLinearLayout(this.context, this.enabled);
        gatewayLayout.setPadding(this.marginStart, 0, this.marginStart, 0);
        gatewayLayout.setOrientation(LinearLayout.HORIZONTAL);
        ForceEnableTextView gatewayTextView = new ForceEnableTextView(this.context);
        gatewayTextView.setText(R.string.gateway);
        gatewayTextView.setGravity(Gravity.CENTER_VERTICAL);
        gatewayTextView.setTextColor(this.context.getResources().getColor(R.color.black));
        gatewayTextView.setForceEnable(true);
        LinearLayout.LayoutParams gatewayTextViewParams = new LinearLayout.LayoutParams(0, this.rowHeight);
        gatewayTextViewParams.weight = 1.0f;
        gatewayLayout.addView(gatewayTextView, gatewayTextViewParams);
        this.gatewayEdit = new BlackBorderEditText(this.context);
        this.gatewayEdit.applyBackground();
        LinearLayout.LayoutParams gatewayEditParam = new LinearLayout.LayoutParams(0, this.rowHeight - (this.verticalInset * 2));
        gatewayEditParam.weight = 1.0f;
        gatewayEditParam.gravity = Gravity.CENTER_VERTICAL;
        this.gatewayEdit.addTextChangedListener(this.gatewayWatcher);
        gatewayLayout.addView(this.gatewayEdit, gatewayEditParam);
        addView(gatewayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BaseLayout scanLayout = new BaseLayout(this.context, 0, false, false, false, this.enabled);
        // The scan title row is twice the normal height so the label and its detail line both fit,
        // one below the other.
        scanLayout.getTitleRelativeLayout().getLayoutParams().height = this.rowHeight * 2;
        scanLayout.setTitleColor(R.color.black);
        scanLayout.setSubTitleText(R.string.scan_interval);
        scanLayout.getTitleRelativeLayout().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.intervalEdit = new BlackBorderEditText(this.context);
        this.intervalEdit.applyBackground();
        this.intervalEdit.addTextChangedListener(this.intervalWatcher);
        // Unlike the other address rows, the interval box has a fixed width (layoutWidth) and is
        // centred in the title row.
        RelativeLayout.LayoutParams scanEditParams = new RelativeLayout.LayoutParams(this.layoutWidth, this.rowHeight - (this.verticalInset * 2));
        scanEditParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scanLayout.getTitleRelativeLayout().addView(this.intervalEdit, scanEditParams);
        ForceEnableTextView scanTextView = new ForceEnableTextView(this.context);
        scanTextView.setPadding(this.marginStart, 0, 0, 0);
        RelativeLayout.LayoutParams scanTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The subtitle needs a fixed id so the detail text can be placed below it. The BELOW rule
        // anchors to that id.
        scanLayout.getSubTitleText().setId(R.id.wifi_interval_label);
        scanTextViewParams.addRule(RelativeLayout.BELOW, scanLayout.getSubTitleText().getId());
        scanTextView.setText(R.string.scan_interval_detail);
        scanLayout.getTitleRelativeLayout().addView(scanTextView, scanTextViewParams);
        addView(scanLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BaseLayout channelLayout = new BaseLayout(this.context, 0, false, false, false, this.enabled);
        channelLayout.setSubTitleText(R.string.channel);
        channelLayout.setTitleColor(R.color.black);
        // Created with no items and no listener. The dropdown content comes from channelAdapter,
        // which is set on its spinner below.
        this.channelEdit = new SpinnerEditText(this.context, (List) null, (AdapterView.OnItemSelectedListener) null);
        this.channelEdit.getEditText().addTextChangedListener(this.channelWatcher);
        List<String> popupItems = new ArrayList<>();
        // Channel strings run from 1 to 11, so dropdown position p always stands for channel p +
        // 1. ChannelAdapter relies on this mapping.
        for (int i = 1; i <= 11; i++) {
            popupItems.add(String.valueOf(i));
        }
        this.channelSpinner = this.channelEdit.getSpinner();
        this.channelAdapter = new ChannelAdapter(getContext(), popupItems);
        this.channelSpinner.setAdapter(this.channelAdapter);
        ViewGroup.LayoutParams channelEditParams = this.channelEdit.getEditText().getLayoutParams();
        // The channel box spans the screen width minus the start margin on both sides, matching
        // the padding set on channelEdit.
        channelEditParams.width = ScreenUtil.getScreenWidth(this.context) - (this.marginStart * 2);
        this.channelEdit.setPadding(this.marginStart, 0, this.marginStart, 0);
        channelLayout.addView(this.channelEdit);
        addView(channelLayout);
        BaseLayout ssidSelectLayout = new BaseLayout(this.context, 0, false, false, false, this.enabled);
        ssidSelectLayout.setTitleColor(R.color.black);
        ssidSelectLayout.setSubTitleText(R.string.service_set_identifier);
        // A null listener gives an empty list, so the spinner is built with no SSIDs.
        this.ssidList = this.listener == null ? new ArrayList<>() : this.listener.getSsidList();
        this.ssidSpinner = new SpinnerEditText(this.context, this.ssidList);
        this.ssidSpinner.setPadding(this.marginStart, 0, this.marginStart, 0);
        // selectedSsidEdit is the SSID spinner's own edit text. Its text is what validatePassword
        // passes to SecurityMode.getMode, and ssidSelectWatcher forwards every change of it.
        this.selectedSsidEdit = this.ssidSpinner.getEditText();
        this.selectedSsidEdit.addTextChangedListener(this.ssidSelectWatcher);
        // Same full-width sizing as the channel box, so the two spinner rows line up.
        this.selectedSsidEdit.getLayoutParams().width = ScreenUtil.getScreenWidth(this.context) - (this.marginStart * 2);
        this.ssidSpinner.setItemSelectListener(new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int index, int dataIndex) {
                if (WifiView.this.listener != null) {
                    WifiView.this.listener.setSelectedSsidIndex(index);
                }
                // Choosing an SSID changes selectedSsidEdit's text, and the WEP password rule depends
                // on that text. The current password is re-checked so its error mark matches the
                // new choice.
                WifiView.this.validatePassword(WifiView.this.password, WifiView.this.password.getText().toString());
            }
        });
        ssidSelectLayout.addView(this.ssidSpinner);
        addView(ssidSelectLayout);
        LinearLayout passwordLayout = new ViewEnableLinearLayout(this.context, this.enabled);
        passwordLayout.setPadding(this.marginStart, 0, this.marginStart, 0);
        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
        ForceEnableTextView passwordTextView = new ForceEnableTextView(this.context);
        passwordTextView.setText(R.string.password);
        passwordTextView.setGravity(Gravity.CENTER_VERTICAL);
        passwordTextView.setTextColor(this.context.getResources().getColor(R.color.black));
        passwordTextView.setForceEnable(true);
        LinearLayout.LayoutParams passwordTextViewParams = new LinearLayout.LayoutParams(0, this.rowHeight);
        passwordTextViewParams.weight = 1.0f;
        passwordLayout.addView(passwordTextView, passwordTextViewParams);
        RelativeLayout passwordEditLayout = new RelativeLayout(this.context);
        LinearLayout.LayoutParams passwordEditLayoutParams = new LinearLayout.LayoutParams(0, this.rowHeight);
        // Label weight 1 against weight 2 here gives the password area two thirds of the row.
        passwordEditLayoutParams.weight = 2.0f;
        this.password = new BlackBorderEditText(this.context);
        this.password.applyBackground();
        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight - (this.verticalInset * 2));
        passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.password.addTextChangedListener(this.passwordWatcher);
        passwordEditLayout.addView(this.password, passwordParams);
        this.passwordToggle = new ImageView(this.context);
        RelativeLayout.LayoutParams passwordToggleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.rowHeight - (this.verticalInset * 2));
        passwordToggleParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        passwordToggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between masked and shown text, and setPasswordVisible keeps the
                // icon in step.
                WifiView.this.setPasswordVisible(!WifiView.this.passwordVisible);
            }
        });
        passwordLayout.addView(passwordEditLayout, passwordEditLayoutParams);
        addView(passwordLayout, ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
        // Sets the starting masked state. This has to come after both password and passwordToggle
        // exist, since setPasswordVisible touches each of them.
        setPasswordVisible(false);
        LinearLayout manualSsidLayout = new ViewEnableLinearLayout(this.context, this.enabled);
        manualSsidLayout.setPadding(this.marginStart, 0, this.marginStart, 0);
        manualSsidLayout.setOrientation(LinearLayout.HORIZONTAL);
        ForceEnableTextView ssidTextView = new ForceEnableTextView(this.context);
        ssidTextView.setText(R.string.manually_input_ssid);
        ssidTextView.setGravity(Gravity.CENTER_VERTICAL);
        ssidTextView.setTextColor(this.context.getResources().getColor(R.color.black));
        ssidTextView.setForceEnable(true);
        LinearLayout.LayoutParams ssidTextViewParams = new LinearLayout.LayoutParams(0, this.rowHeight);
        ssidTextViewParams.weight = 1.0f;
        manualSsidLayout.addView(ssidTextView, ssidTextViewParams);
        this.ssid = new BlackBorderEditText(this.context);
        this.ssid.applyBackground();
        LinearLayout.LayoutParams ssidEditLayoutParams = new LinearLayout.LayoutParams(0, this.rowHeight - (this.verticalInset * 2));
        // As in the password row, the label gets one third of the width and the manual SSID box
        // two thirds.
        ssidEditLayoutParams.weight = 2.0f;
        ssidEditLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.ssid.addTextChangedListener(this.ssidWatcher);
        manualSsidLayout.addView(this.ssid, ssidEditLayoutParams);
        addView(manualSsidLayout, ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
        LinearLayout dnsAddressLayout = new ViewEnableLinearLayout(this.context, this.enabled);
        dnsAddressLayout.setPadding(this.marginStart, 0, this.marginStart, 0);
        dnsAddressLayout.setOrientation(LinearLayout.HORIZONTAL);
        ForceEnableTextView dnsTextView = new ForceEnableTextView(this.context);
        dnsTextView.setText(R.string.dns_address);
        dnsTextView.setGravity(Gravity.CENTER_VERTICAL);
        dnsTextView.setTextColor(this.context.getResources().getColor(R.color.black));
        dnsTextView.setForceEnable(true);
        LinearLayout.LayoutParams dnsTextViewParams = new LinearLayout.LayoutParams(0, this.rowHeight);
        // Label and box weights of 5:3 here, and 7:3 in the port row, give the two boxes different
        // widths.
        dnsTextViewParams.weight = 5.0f;
        dnsAddressLayout.addView(dnsTextView, dnsTextViewParams);
        this.dnsAddress = new BlackBorderEditText(this.context);
        this.dnsAddress.applyBackground();
        LinearLayout.LayoutParams dnsEditParams = new LinearLayout.LayoutParams(0, this.rowHeight - (this.verticalInset * 2));
        dnsEditParams.weight = 3.0f;
        dnsEditParams.gravity = Gravity.CENTER_VERTICAL;
        this.dnsAddress.addTextChangedListener(this.dnsWatcher);
        dnsAddressLayout.addView(this.dnsAddress, dnsEditParams);
        addView(dnsAddressLayout, ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
        LinearLayout dnsPortLayout = new ViewEnableLinearLayout(this.context, this.enabled);
        dnsPortLayout.setPadding(this.marginStart, 0, this.marginStart, 0);
        dnsPortLayout.setOrientation(LinearLayout.HORIZONTAL);
        ForceEnableTextView portTextView = new ForceEnableTextView(this.context);
        portTextView.setText(R.string.dns_port);
        portTextView.setGravity(Gravity.CENTER_VERTICAL);
        portTextView.setTextColor(this.context.getResources().getColor(R.color.black));
        portTextView.setForceEnable(true);
        LinearLayout.LayoutParams portTextViewLayoutParams = new LinearLayout.LayoutParams(0, this.rowHeight);
        portTextViewLayoutParams.weight = 7.0f;
        dnsPortLayout.addView(portTextView, portTextViewLayoutParams);
        this.port = new BlackBorderEditText(this.context);
        this.port.applyBackground();
        LinearLayout.LayoutParams dnsPortEditParams = new LinearLayout.LayoutParams(0, this.rowHeight - (this.verticalInset * 2));
        dnsPortEditParams.weight = 3.0f;
        dnsPortEditParams.gravity = Gravity.CENTER_VERTICAL;
        this.port.addTextChangedListener(this.portWatcher);
        dnsPortLayout.addView(this.port, dnsPortEditParams);
        addView(dnsPortLayout, ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
    }

    /**
     * Accepts 1 to 32 characters, each with a code from 0 to 127. For example, "Lab" passes, while
     * "Café" fails because é is 233, and an empty string fails on the first check.
     */
    private boolean isValidSsid(String ssid) {
        if (StringUtil.isEmpty(ssid) || ssid.length() > 32) {
            return false;
        }
        for (int i = 0; i < ssid.length(); i++) {
            char c = ssid.charAt(i);
            if (c < 0 || c > 127) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidIp(TextView view, byte[] ip) {
        return checkIpField(view, ip, R.string.ip_format_incorrect);
    }

    /**
     * Checks only that the array is non-null and exactly four bytes long. Whether each octet is in
     * range depends on what StringUtil.ipToBytes returns.
     */
    private boolean checkIpField(TextView view, byte[] ip, int id) {
        if (ip == null || ip.length != 4) {
            view.setError(getContext().getString(id));
            return false;
        }
        view.setError(null);
        return true;
    }

    /**
     * The rule depends on the selected SSID text, which SecurityMode.getMode maps to a mode. For
     * WEP, the key must be 10 or 26 characters that isHex accepts: "ABCDEF1234" passes, but
     * "abcdef1234" fails on case. For any other mode, at least 8 characters of any kind pass, so
     * "1234567" fails.
     */
    private boolean validatePassword(TextView view, String str) {
        if (WifiSecurityConfig.SecurityMode.getMode(this.selectedSsidEdit.getText().toString()) == WifiSecurityConfig.SecurityMode.WEP) {
            if ((str.length() == 10 || str.length() == 26) && isHex(str)) {
                view.setError(null);
                return true;
            }
            view.setError(getContext().getString(R.string.password_wrong));
            return false;
        } else if (str.length() >= 8) {
            view.setError(null);
            return true;
        } else {
            view.setError(getContext().getString(R.string.short_password));
            return false;
        }
    }

    /**
     * Reads the view's current text. An empty value, a value that is not an integer (including one
     * too large for int, such as "99999999999"), or one outside start..stop all get the same
     * error. For example, with 10..120, "5" fails and "60" passes.
     */
    private boolean checkRange(TextView view, int start, int stop) {
        String input = view.getText().toString();
        String error = getContext().getString(R.string.value_out_of_range, "", String.valueOf(start), String.valueOf(stop), "");
        if (StringUtil.isEmpty(input)) {
            view.setError(error);
            return false;
        }
        try {
            int intValue = Integer.valueOf(input).intValue();
            if (intValue < start || intValue > stop) {
                view.setError(error);
                return false;
            }
            view.setError(null);
            return true;
        } catch (NumberFormatException e) {
            view.setError(error);
            return false;
        }
    }

    /**
     * Turns each pair of characters into an uppercase pair, with dots between pairs. For example,
     * "a1b2c3" gives i = 0, 2, 4; i < 3 holds for 0 and 2 only, so the result is "A1.B2.C3". The
     * input must have an even length for substring to stay in bounds.
     */
    private String formatMac(String mac) {
        StringBuilder formattedString = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            formattedString.append(mac.substring(i, i + 2).toUpperCase());
            if (i < mac.length() - 3) {
                formattedString.append(".");
            }
        }
        return formattedString.toString();
    }

    /**
     * Matches only the digits 0 to 9 and the uppercase letters A to F. The * also lets an empty
     * string match, but validatePassword's length check already rules that out. The pattern is
     * compiled again on each call.
     */
    private boolean isHex(String str) {
        return Pattern.compile("[0-9A-F]*").matcher(str).matches();
    }

    private void initData() {
        refresh();
    }

    /**
     * The same list object is given to channelAdapter in refresh. The adapter's add and remove
     * calls therefore change this list directly, and saveChannels and updateChannelText read those
     * changes.
     */
    private List<Integer> selectedChannels;

    // Bit i of the channel mask marks channel i + 1.
    private void loadChannelSelection() {

        // Cleared first so that a second refresh does not add the same channels again.
        selectedChannels.clear();

        if (listener != null) {
            int channelMask = listener.getChannelMask();
            // Example: a mask of 5 (binary 101) has bits 0 and 2 set, so the list becomes [1, 3].
            // Bits above 10 are ignored.
            for (int i = 0; i < 11; i++) {
                if (((1 << i) & channelMask) > 0) {
                    selectedChannels.add(i + 1);
                }
            }
        }
    }

    /**
     * Reverses loadChannelSelection: the list [3, 1] gives 1<<2 | 1<<0 = 5. OR-ing means a
     * repeated channel adds the same bit again, and an empty list gives 0.
     */
    private void saveChannels() {
        int mask = 0;
        for (int i = 0; i < selectedChannels.size(); i++) {
            mask |= 1 << (selectedChannels.get(i) - 1);
        }
        if (listener != null) {
            listener.setChannels(mask);
        }
    }

    /**
     * Sorts the shared list in place, so the adapter also sees it in ascending order, then joins
     * the numbers with commas. For example, [3, 1] shows as "1,3". An empty list shows "", which
     * channelWatcher marks as an error.
     */
    private void updateChannelText() {

        Collections.sort(selectedChannels, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedChannels.size(); i++) {
            builder.append(String.valueOf(selectedChannels.get(i)));
            if (i != selectedChannels.size() - 1) {
                builder.append(",");
            }
        }
        channelEdit.setText(builder.toString());
    }

    /**
     * Multi-select dropdown for channels. Selection state is kept in the shared list, not in the
     * spinner's own selection. The closed spinner shows only an inflated, unfilled row, because
     * the channel summary appears in channelEdit's text.
     */
    class ChannelAdapter extends ArrayAdapter<String> {
        /**
         * Null until refresh calls setSelectedChannels. getDropDownView checks for null before
         * reading or changing it.
         */
        List<Integer> selectedChannels;

        public ChannelAdapter(Context context, List<String> data) {
            // Passes a copy of the channel strings to the adapter, so later changes to the
            // caller's list do not reach it.
            super(context, 0, new ArrayList<>(data));
        }

        /**
         * Compares against position + 1, using the same mapping as the 1 to 11 strings.
         */
        private boolean containsChannel(int index) {
            for (int i = 0; i < selectedChannels.size(); i++) {
                if (selectedChannels.get(i) == index + 1) {
                    return true;
                }
            }
            return false;
        }

        private void addChannel(int index) {
            selectedChannels.add(index + 1);
        }

        /**
         * Removes entries equal to channel index + 1 from the shared list.
         */
        private void removeChannel(int index) {
            for (int i = 0; i < selectedChannels.size(); i++) {
                if (selectedChannels.get(i) == index + 1) {
                    selectedChannels.remove(i);
                }
            }
        }

        public void setSelectedChannels(List<Integer> selectedChannels) {
            this.selectedChannels = selectedChannels;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.wifi_multi_select_item_row, parent, false);
            }
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.modbus_multi_select_checkbox);
            checkBox.setClickable(false);
            checkBox.setChecked(selectedChannels != null && containsChannel(position));
            if (selectedChannels != null) {

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (containsChannel(position)) {
                            checkBox.setChecked(false);
                            removeChannel(position);
                        } else {
                            checkBox.setChecked(true);
                            addChannel(position);
                        }
                        // Each toggle pushes the new mask to the listener first, then rebuilds the
                        // summary text.
                        saveChannels();
                        updateChannelText();
                    }
                });
            }
            TextView name = (TextView) convertView.findViewById(R.id.name_view);
            name.setText(getItem(position));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.checked_text_view_layout, parent, false);
            }
            return convertView;
        }
    }

    @Override
    public void refresh() {
        if (this.listener != null) {
            setChecked(this.listener.isNetworkEnabled());
            if (this.autoModeRadio != null) {
                // Reverses the auto-mode mapping: true selects position 0 (enabled) and false
                // selects 1.
                this.autoModeRadio.setRadioSelectIndex(this.listener.isAutoMode() ? 0 : 1);
            }
            // The listener's MAC string goes through formatMac, so it must have an even length.
            this.macEdit.setText(formatMac(this.listener.getMacAddress()));
            // Static mode maps to position 1, the same order the callback in initViews uses.
            this.ipModeRadio.setRadioSelectIndex(this.listener.isStaticMode() ? 1 : 0);
            this.ipAddressEdit.setText(ByteUtils.toIpString(this.listener.getIpAddress()));
            this.subnetMaskEdit.setText(ByteUtils.toIpString(this.listener.getSubnetMask()));
            this.gatewayEdit.setText(ByteUtils.toIpString(this.listener.getGateway()));
            this.intervalEdit.setText(String.valueOf(this.listener.getScanInterval()));
            this.listener.getChannelMask();
            loadChannelSelection();
            // Giving the adapter the shared list, then calling notifyDataSetChanged, redraws the
            // dropdown checkboxes from the freshly loaded channels.
            this.channelAdapter.setSelectedChannels(this.selectedChannels);
            this.channelAdapter.notifyDataSetChanged();
            updateChannelText();
            // The SSID spinner text is set before the password. The password watcher runs
            // validatePassword, which reads selectedSsidEdit, so it must see the current SSID text.
            // Setting it also fires ssidSelectWatcher, which calls setSelectedSsid.
            this.ssidSpinner.setText(this.listener.getSelectedSsid());
            // List.indexOf gives -1 when the listener's selected SSID is not in ssidList. That
            // value is passed on to setSelection as it is.
            this.ssidSpinner.getSpinner().setSelection(this.ssidList.indexOf(this.listener.getSelectedSsid()));
            this.password.setText(this.listener.getSecurityKey());
            this.ssid.setText(this.listener.getSsid());
            this.dnsAddress.setText(ByteUtils.toIpString(this.listener.getDnsAddress()));
            this.port.setText(String.valueOf(this.listener.getPort()));
        }
    }

    /**
     * The address watchers (IP, subnet mask, gateway and DNS) share one pattern: parse the text
     * with ipToBytes, mark the field, and forward the bytes only when checkIpField accepts them.
     */
    TextWatcher ipWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            byte[] ipArray = StringUtil.ipToBytes(s.toString());
            if (WifiView.this.isValidIp(WifiView.this.ipAddressEdit, ipArray) && WifiView.this.listener != null) {
                WifiView.this.listener.setIpAddress(ipArray);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    TextWatcher maskWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            byte[] maskArray = StringUtil.ipToBytes(s.toString());
            if (WifiView.this.isValidIp(WifiView.this.subnetMaskEdit, maskArray) && WifiView.this.listener != null) {
                WifiView.this.listener.setSubnetMask(maskArray);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    TextWatcher gatewayWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            byte[] gatewayArray = StringUtil.ipToBytes(s.toString());
            if (WifiView.this.isValidIp(WifiView.this.gatewayEdit, gatewayArray) && WifiView.this.listener != null) {
                WifiView.this.listener.setGateway(gatewayArray);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Accepts scan intervals of 10 to 120 inclusive. Anything else keeps the listener's previous
     * value.
     */
    TextWatcher intervalWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (WifiView.this.checkRange(WifiView.this.intervalEdit, 10, 120) && WifiView.this.listener != null) {
                // parseInt cannot throw here, because checkRange has just parsed the same text
                // without error.
                WifiView.this.listener.setScanInterval(Integer.parseInt(s.toString()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * The listener gets the key only when validatePassword accepts it for the current security
     * mode.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String password = s.toString();
            if (WifiView.this.validatePassword(WifiView.this.password, password) && WifiView.this.listener != null) {
                WifiView.this.listener.setSecurityKey(password);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * When the text is invalid, the error is set and the method returns early, so setSsid never
     * receives a rejected SSID.
     */
    TextWatcher ssidWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String ssid = s.toString();
            if (!WifiView.this.isValidSsid(ssid)) {
                WifiView.this.ssid.setError(WifiView.this.getContext().getString(R.string.format_incorrect));
                return;
            }
            WifiView.this.ssid.setError(null);
            if (WifiView.this.listener != null) {
                WifiView.this.listener.setSsid(ssid);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    TextWatcher dnsWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            byte[] dnsAddress = StringUtil.ipToBytes(s.toString());
            if (WifiView.this.isValidIp(WifiView.this.dnsAddress, dnsAddress) && WifiView.this.listener != null) {
                WifiView.this.listener.setDnsAddress(dnsAddress);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Accepts ports 1 to 65535 inclusive, and then parses the text again, as the interval watcher
     * does.
     */
    TextWatcher portWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (WifiView.this.checkRange(WifiView.this.port, 1, 65535) && WifiView.this.listener != null) {
                WifiView.this.listener.setPort(Integer.parseInt(s.toString()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Only marks an empty channel text and never calls the listener. Channel values reach the
     * listener through saveChannels instead.
     */
    TextWatcher channelWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(s.toString())) {
                WifiView.this.channelEdit.getEditText().setError(WifiView.this.getContext().getString(R.string.format_incorrect));
            } else {
                WifiView.this.channelEdit.getEditText().setError(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Forwards every change of the SSID spinner text without any check, including an empty string.
     */
    TextWatcher ssidSelectWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (WifiView.this.listener != null) {
                WifiView.this.listener.setSelectedSsid(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Stores the flag, then sets one of two input types on the password field along with the
     * matching eye icon, so the icon always shows the current state.
     */
    private void setPasswordVisible(boolean visible) {
        this.passwordVisible = visible;
        if (visible) {
            this.password.setInputType(144);
            this.passwordToggle.setImageResource(R.drawable.eye_visible);
            return;
        }
        this.password.setInputType(129);
        this.passwordToggle.setImageResource(R.drawable.eye_invisible);
    }
}
