/*
 * Builds the Wi-Fi module settings panel and keeps it in step with a WiFiSettings object. The
 * constructor stores the settings, links the header switch to setEnabled, builds every row in
 * initLayout and then fills the fields through refresh. Each editable field has its own
 * TextWatcher that parses and checks the new text. If the check fails, the watcher shows an error
 * on the field; only a passing value is written to settings. Because setText runs those watchers,
 * refresh also writes each valid loaded value back into settings.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.WifiConfig.SecurityMode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.ScreenUtil;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AreaWiFiView extends BaseLayout implements Refreshable {

  private BlackBorderEditText ipAddressField;

  private BlackBorderEditText gatewayField;

  private BlackBorderEditText dnsField;

  private BlackBorderEditText securityKeyField;

  private BlackBorderEditText subnetMaskField;

  private BlackBorderEditText portField;

  private BlackBorderEditText ssidField;

  private BlackBorderEditText securityModeEditText;

  /**
   * Tracks whether the key is currently shown in clear text. setPasswordVisible keeps this flag
   * and the field's input type in step, and the toggle click flips it.
   */
  private boolean passwordVisible;

  /**
   * Mode names in spinner order, so a spinner position or an indexOf result maps straight to a
   * name here.
   */
  private List<String> securityModeNames;

  private SpinnerEditText securityModeSpinner;

  private BlackBorderEditText macField;

  private RadioButtonLayout staticIpRadio;

  private ImageView passwordToggle;

  private BaseLayout macLayout;

  private Context context;

  /**
   * settings and context must be set before initLayout and reload, because the watchers, listeners
   * and refresh all read them. The watcher fields are instance initializers, so they already exist
   * when this body starts.
   */
  public AreaWiFiView(Context context, WiFiSettings mSettings, int color, boolean isEnabled) {
    super(context, color, true, isEnabled);
    setSubTitleText(R.string.wifi_module);
    this.context = context;
    this.settings = mSettings;
    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setEnabled(isChecked);
      }
    });
    initLayout();
    reload();
  }

  /**
   * The source for every value shown and the target of every watcher; the text-field watchers
   * write a value into it only after it passes its check.
   */
  private WiFiSettings settings;

  private boolean validateIpAddress(TextView textView, byte[] ip) {
    return validateIpField(textView, ip, R.string.invalid_value);
  }

  /**
   * Accepts only a four-byte result from parseIpAddress. A null result (malformed text) or any
   * other length, such as the three bytes from "10.0.1", sets errorCode's string as the field
   * error and returns false. Returning true clears any earlier error.
   */
  private boolean validateIpField(
      TextView textView,
      byte[] ip,
      int errorCode
  ) {
    if (ip == null || ip.length != 4) {
      textView.setError(getContext().getString(errorCode));
      return false;
    } else {
      textView.setError(null);
      return true;
    }
  }

  /**
   * The rules follow the mode currently shown in the mode field, not the mode in settings. WEP
   * needs exactly 10 or 26 characters, all upper-case hex digits, so "abcdef1234" fails on case.
   * Every other mode only needs at least 8 characters, and no upper limit is checked.
   */
  private boolean validateSecurityKey(TextView textView, String key) {
    if (SecurityMode.getMode(securityModeEditText.getText().toString()) == SecurityMode.WEP) {
      if ((key.length() != 10 && key.length() != 26) || !isHexString(key)) {
        textView.setError(getContext().getString(R.string.invalid_wep_key));
        return false;
      } else {
        textView.setError(null);
        return true;
      }
    } else {
      if (key.length() < 8) {
        textView.setError(getContext().getString(R.string.invalid_wpa_key));
        return false;
      }
      textView.setError(null);
      return true;
    }
  }

  /**
   * Inclusive range check on the field's text. Empty text, or text Integer.valueOf cannot parse
   * (including numbers beyond the int range), sets the error. For the port range 1 to 65535, "80"
   * passes while "0" and "70000" fail.
   */
  private boolean validateIntRange(
      TextView edit,
      int min,
      int max
  ) {
    String text = edit.getText().toString();
    if (StringUtil.isEmpty(text)) {
      edit.setError(getContext().getString(R.string.invalid_value));
      return false;
    }
    try {
      int value = Integer.valueOf(text);

      if (value >= min && value <= max) {
        edit.setError(null);
        return true;
      }
      edit.setError(getContext().getString(R.string.invalid_value));
    } catch (NumberFormatException e) {
      edit.setError(getContext().getString(R.string.invalid_value));
    }
    return false;
  }

  /**
   * Each address watcher reparses the whole text after every edit. Partial input such as "192.168"
   * therefore shows an error until all four parts are typed, and settings keeps its last valid
   * address in the meantime.
   */
  TextWatcher ipWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      byte[] ip = parseIpAddress(s.toString());
      if (validateIpAddress(ipAddressField, ip)) {
        settings.setIpAddress(ip);
      }
    }
  };

  TextWatcher gatewayWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      byte[] ip = parseIpAddress(s.toString());
      if (validateIpAddress(gatewayField, ip)) {
        settings.setGateway(ip);
      }
    }
  };

  TextWatcher dnsWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      byte[] ip = parseIpAddress(s.toString());
      if (validateIpAddress(dnsField, ip)) {
        settings.setDnsServer(ip);
      }
    }
  };

  TextWatcher keyWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // The key is judged against whichever mode the mode field shows at this moment.
    @Override public void afterTextChanged(Editable s) {
      String key = s.toString();
      if (validateSecurityKey(securityKeyField, key)) {
        settings.setSecurityKey(key);
      }
    }
  };

  /**
   * Walks the string two characters at a time, upper-cases each pair and joins the pairs with
   * dots, so it expects an even length. For "a1b2c3d4e5f6" (12 characters) a dot follows the pairs
   * at i = 0 to 8, because the test is i < 9. The result is "A1.B2.C3.D4.E5.F6" with no trailing
   * dot.
   */
  private String formatMacAddress(String mac) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mac.length(); i = i + 2) {
      sb.append(mac.substring(i, i + 2).toUpperCase());
      if (i < mac.length() - 3) {
        sb.append(".");
      }
    }
    return sb.toString();
  }

  /**
   * Only upper-case hex digits match. The empty string also matches, but the WEP length check
   * rejects it first.
   */
  private boolean isHexString(String s) {
    Pattern pattern = Pattern.compile("[0-9A-F]*");
    Matcher matcher = pattern.matcher(s);
    return matcher.matches();
  }

  private void reload() {
    refresh();
  }

  TextWatcher subnetWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      byte[] ip = parseIpAddress(s.toString());
      if (validateIpAddress(subnetMaskField, ip)) {
        settings.setSubnetMask(ip);
      }
    }
  };

  TextWatcher ssidWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Unlike the address watchers, this one sets and clears the field error itself, since
    // isValidSsid only returns a boolean.
    @Override public void afterTextChanged(Editable s) {
      String value = s.toString();
      if (isValidSsid(value)) {
        ssidField.setError(null);
        settings.setSsid(value);
      } else {
        ssidField.setError(getContext().getString(R.string.invalid_input));
      }
    }
  };


  TextWatcher portWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // parseInt cannot throw here, because validateIntRange has just parsed the same text
    // successfully.
    @Override public void afterTextChanged(Editable s) {
      if (validateIntRange(portField, 1, 65535)) {
        settings.setPort(Integer.parseInt(s.toString()));
      }
    }
  };

  /**
   * Parses a string containing an IP address to an array of bytes.
   *
   * @param address An string of an IP address, such as "192.168.7.102"
   * @return An array with one byte per dot-separated part, or null if the address is malformed.
   */
  private byte[] parseIpAddress(String address) {

    // Counts dots first and returns as soon as a fourth appears, so "1.2.3.4.5" gives null before
    // any splitting.
    char[] addrChars = address.toCharArray();
    int dotCount = 0;
    for (char addrChar : addrChars) {
      if (addrChar == '.') {
        dotCount++;
      }

      if (dotCount > 3) {
        return null;
      }
    }

    // split drops trailing empty parts, so "1.2.3." yields three parts and a three-byte array that
    // the caller rejects. An empty leading or middle part, as in ".1.2.3" or "1..2.3", makes
    // parseInt throw, and the method returns null.
    String[] parts = address.split("\\.");

    byte[] addrBytes = new byte[parts.length];
    for (int index = 0; index < parts.length; index++) {
      int num;
      try {
        num = Integer.parseInt(parts[index]);
      } catch (NumberFormatException e) {
        return null;
      }

      if (num < 0 || num > 255) {
        return null;
      }

      // Java does not support unsigned types, so if any of the 4 bytes has
      // a value above 127, we'll just shift it down by 128 to get a signed
      // value and then set the first bit manually.
      if (num > 127) {
        num -= 128;
        num = num | 0x80;
      }

      addrBytes[index] = (byte) num;
    }
    return addrBytes;
  }

  /**
   * Records the new state first, so the toggle's next click flips from it. The two input types
   * differ only in whether the key is masked.
   */
  private void setPasswordVisible(boolean isVisible) {
    this.passwordVisible = isVisible;
    if (isVisible) {
      securityKeyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {
      securityKeyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
  }

  /**
   * Builds the rows top to bottom in display order. The order is: MAC, the static IP radio, rows
   * holding ipAddressField, gatewayField and dnsField, security mode, security key, SSID, the row
   * holding subnetMaskField, and port. Each text row pairs a label with a field by layout weight
   * and attaches that field's watcher. refresh needs every field to exist once this returns.
   */
  private void initLayout() {
    macLayout = new BaseLayout(context, 0, false, false, false, enabled);//MAC地址
    macLayout.setSubTitleText(R.string.mac_address);
    macLayout.setTitleColor(R.color.text_dark);
    // The MAC field sits centred inside macLayout's title area, which is widened to the full row
    // width to make room for it.
    macField = new BlackBorderEditText(context);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    macField.setForceDisable(false);
    RelativeLayout rl = macLayout.getTitleRelativeLayout();
    LinearLayout.LayoutParams rlLp = (LinearLayout.LayoutParams) rl.getLayoutParams();
    rlLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
    rl.addView(macField, titleParams);
    addView(macLayout);

    List<String> titles = new ArrayList<>();
    titles.add(context.getString(R.string.wifi_disabled));
    titles.add(context.getString(R.string.wifi_enabled));
    staticIpRadio = new RadioButtonLayout(context, titles, 1, enabled);//静态IP
    staticIpRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
      // Value 0 means static IP off: the IP address, gateway and DNS fields are force-disabled and
      // setStaticIp gets false. Value 1 re-enables them and stores true.
      @Override public void onSelectionChanged(int index, int value) {
        ipAddressField.setForceDisable(value == 0);
        gatewayField.setForceDisable(value == 0);
        dnsField.setForceDisable(value == 0);
        settings.setStaticIp(value == 1);
      }

      @Override public void onNothingSelected() {
        //No need to perform
      }
    });
    addView(staticIpRadio);

    LinearLayout ipAddrLayout = new ViewEnableLinearLayout(context, enabled);//IP地址        --静态IP可写
    ipAddrLayout.setPadding(marginStart, 0, marginStart, 0);
    ipAddrLayout.setOrientation(LinearLayout.HORIZONTAL);
    ForceEnableTextView label = new ForceEnableTextView(context);
    label.setText(R.string.ip_address);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setTextColor(context.getResources().getColor(R.color.text_dark));
    label.setForceEnable(true);
    // Label and field split the row by weight, 1:1 here. The field is shorter than the row by
    // twice verticalInset and is centred vertically.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, rowHeight);
    params.weight = 1;
    ipAddrLayout.addView(label, params);
    ipAddressField = new BlackBorderEditText(context);
    ipAddressField.applyBackground();
    params = new LinearLayout.LayoutParams(0, rowHeight - 2 * verticalInset);
    params.weight = 1;
    params.gravity = Gravity.CENTER_VERTICAL;
    ipAddressField.addTextChangedListener(ipWatcher);
    ipAddrLayout.addView(ipAddressField, params);
    addView(ipAddrLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    LinearLayout gatewayLayout = new ViewEnableLinearLayout(context, enabled);//网关        --静态IP可写
    gatewayLayout.setPadding(marginStart, 0, marginStart, 0);
    gatewayLayout.setOrientation(LinearLayout.HORIZONTAL);
    label = new ForceEnableTextView(context);
    label.setText(R.string.gateway);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setTextColor(context.getResources().getColor(R.color.text_dark));
    label.setForceEnable(true);
    params = new LinearLayout.LayoutParams(0, rowHeight);
    params.weight = 1;
    gatewayLayout.addView(label, params);
    gatewayField = new BlackBorderEditText(context);
    gatewayField.applyBackground();
    params = new LinearLayout.LayoutParams(0, rowHeight - 2 * verticalInset);
    params.weight = 1;
    params.gravity = Gravity.CENTER_VERTICAL;
    gatewayField.addTextChangedListener(gatewayWatcher);
    gatewayLayout.addView(gatewayField, params);
    addView(gatewayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    LinearLayout dnsLayout = new ViewEnableLinearLayout(context, enabled);//DNS服务器        --静态IP可写
    dnsLayout.setPadding(marginStart, 0, marginStart, 0);
    dnsLayout.setOrientation(LinearLayout.HORIZONTAL);
    label = new ForceEnableTextView(context);
    label.setText(R.string.subnet_mask);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setTextColor(context.getResources().getColor(R.color.text_dark));
    label.setForceEnable(true);
    params = new LinearLayout.LayoutParams(0, rowHeight);
    params.weight = 1;
    dnsLayout.addView(label, params);
    dnsField = new BlackBorderEditText(context);
    dnsField.applyBackground();
    params = new LinearLayout.LayoutParams(0, rowHeight - 2 * verticalInset);
    params.weight = 1;
    params.gravity = Gravity.CENTER_VERTICAL;
    dnsField.addTextChangedListener(dnsWatcher);
    dnsLayout.addView(dnsField, params);
    addView(dnsLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    BaseLayout securityModeLayout = new BaseLayout(context, 0, false, false, false, enabled);//安全模式
    securityModeLayout.setTitleColor(R.color.text_dark);
    securityModeLayout.setSubTitleText(R.string.security_mode);
    // Kept so that spinner positions and the saved mode string can be mapped to each other.
    securityModeNames = DeviceSettings.WifiConfig.SecurityMode.getModeNames();
    securityModeSpinner = new SpinnerEditText(context, securityModeNames);
    securityModeSpinner.setPadding(marginStart, 0, marginStart, 0);
    securityModeEditText = securityModeSpinner.getEditText();
    // modeWatcher is a field initializer, so it is already set here even though it is declared
    // further down.
    securityModeEditText.addTextChangedListener(modeWatcher);
    ViewGroup.LayoutParams lp = securityModeEditText.getLayoutParams();
    // The mode field spans the screen width less the left and right margins.
    lp.width = ScreenUtil.getScreenWidth(context) - marginStart * 2;
    securityModeSpinner.setItemSelectListener(new SpinnerEditText.ItemSelectListener() {
      // A new mode changes the key rules, so the current key is checked again and written only if
      // it now passes. For example, switching to WEP with a 12-character key leaves the key
      // flagged and unsaved.
      @Override public void onItemChosen(int position, int count) {
        settings.setEncryptionValue(SecurityMode.getMode(securityModeNames.get(position))
            .getDeviceValue());
        String key = securityKeyField.getText().toString();
        if (validateSecurityKey(securityKeyField, key)) {
          settings.setSecurityKey(key);
        }
      }
    });

    securityModeLayout.addView(securityModeSpinner);
    addView(securityModeLayout);


    LinearLayout securityLayout = new ViewEnableLinearLayout(context, enabled);//安全密钥
    securityLayout.setPadding(marginStart, 0, marginStart, 0);
    securityLayout.setOrientation(LinearLayout.HORIZONTAL);
    label = new ForceEnableTextView(context);
    label.setText(R.string.security_key);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setTextColor(context.getResources().getColor(R.color.text_dark));
    label.setForceEnable(true);
    params = new LinearLayout.LayoutParams(0, rowHeight);
    params.weight = 1;
    securityLayout.addView(label, params);
    // Overlays the show/hide toggle on the end edge of the key field inside a RelativeLayout. The
    // whole box takes weight 2 against the label's 1.
    RelativeLayout boxLayout = new RelativeLayout(context);
    params = new LinearLayout.LayoutParams(0, rowHeight);
    params.weight = 2;
    securityKeyField = new BlackBorderEditText(context);
    securityKeyField.applyBackground();
    RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, rowHeight - 2 * verticalInset);
    boxParams.addRule(RelativeLayout.CENTER_VERTICAL);
    securityKeyField.addTextChangedListener(keyWatcher);
    boxLayout.addView(securityKeyField, boxParams);
    passwordToggle = new ImageView(context);
    boxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        rowHeight - 2 * verticalInset);
    boxParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    boxParams.addRule(RelativeLayout.CENTER_VERTICAL);
    passwordToggle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setPasswordVisible(!passwordVisible);
      }
    });
    boxLayout.addView(passwordToggle, boxParams);
    securityLayout.addView(boxLayout, params);
    addView(securityLayout, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
    // Starts masked. This call must come after securityKeyField is created, since it sets that
    // field's input type.
    setPasswordVisible(false);

    LinearLayout ssidLayout = new ViewEnableLinearLayout(context, enabled);// SSID
    ssidLayout.setPadding(marginStart, 0, marginStart, 0);
    ssidLayout.setOrientation(LinearLayout.HORIZONTAL);
    label = new ForceEnableTextView(context);
    label.setText(R.string.ssid);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setTextColor(context.getResources().getColor(R.color.text_dark));
    label.setForceEnable(true);
    params = new LinearLayout.LayoutParams(0, rowHeight);
    params.weight = 1;
    ssidLayout.addView(label, params);
    ssidField = new BlackBorderEditText(context);
    ssidField.applyBackground();
    params = new LinearLayout.LayoutParams(0, rowHeight - 2 * verticalInset);
    // The SSID field gets twice the label's width.
    params.weight = 2;
    params.gravity = Gravity.CENTER_VERTICAL;
    ssidField.addTextChangedListener(ssidWatcher);
    ssidLayout.addView(ssidField, params);
    addView(ssidLayout, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);

    LinearLayout subnetMaskLayout = new ViewEnableLinearLayout(context, enabled);// 子网掩码
    subnetMaskLayout.setPadding(marginStart, 0, marginStart, 0);
    subnetMaskLayout.setOrientation(LinearLayout.HORIZONTAL);
    label = new ForceEnableTextView(context);
    label.setText(R.string.dns_server);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setTextColor(context.getResources().getColor(R.color.text_dark));
    label.setForceEnable(true);
    params = new LinearLayout.LayoutParams(0, rowHeight);
    // Here the label and field split the row 5:3, and the port row below uses 7:3.
    params.weight = 5;
    subnetMaskLayout.addView(label, params);
    subnetMaskField = new BlackBorderEditText(context);
    subnetMaskField.applyBackground();
    params = new LinearLayout.LayoutParams(0, rowHeight - 2 * verticalInset);
    params.weight = 3;
    params.gravity = Gravity.CENTER_VERTICAL;
    subnetMaskField.addTextChangedListener(subnetWatcher);
    subnetMaskLayout.addView(subnetMaskField, params);
    addView(subnetMaskLayout,
        ViewGroup.LayoutParams.MATCH_PARENT,
        rowHeight);

    LinearLayout portLayout = new ViewEnableLinearLayout(context, enabled);//端口号
    portLayout.setPadding(marginStart, 0, marginStart, 0);
    portLayout.setOrientation(LinearLayout.HORIZONTAL);
    label = new ForceEnableTextView(context);
    label.setText(R.string.server_port);
    label.setGravity(Gravity.CENTER_VERTICAL);
    label.setTextColor(context.getResources().getColor(R.color.text_dark));
    label.setForceEnable(true);
    params = new LinearLayout.LayoutParams(0, rowHeight);
    params.weight = 7;
    portLayout.addView(label, params);
    portField = new BlackBorderEditText(context);
    portField.applyBackground();
    params = new LinearLayout.LayoutParams(0, rowHeight - 2 * verticalInset);
    params.weight = 3;
    params.gravity = Gravity.CENTER_VERTICAL;
    portField.addTextChangedListener(portWatcher);
    portLayout.addView(portField, params);
    addView(portLayout, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
  }

  /**
   * No check is made here: whatever text the mode field holds is passed on to setSecurityMode.
   */
  TextWatcher modeWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      settings.setSecurityMode(s.toString());
    }
  };

  /**
   * Accepts 1 to 32 characters, each no higher than 0x7f. Empty text fails, as do a 33-character
   * name and a name containing an accented letter.
   */
  private boolean isValidSsid(String text) {
    if (StringUtil.isEmpty(text) || text.length() > 32) {
      return false;
    }
    // Only ASCII characters are accepted
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c < 0x0 || c > 0x7f) {
        return false;
      }
    }
    return true;
  }

  /**
   * Order matters here. The mode is loaded before the key, so the key watcher checks the loaded
   * key against the loaded mode. Each setText fires its field's watcher, which writes valid values
   * back into settings.
   */
  @Override public void refresh() {
    setChecked(settings.isEnabled());
    macField.setText(formatMacAddress(settings.getMacAddress()));
    staticIpRadio.setRadioSelectIndex(settings.isStaticIp() ? 1 : 0);
    ipAddressField.setText(ByteUtils.bytesToIpString(settings.getIpAddress()));
    gatewayField.setText(ByteUtils.bytesToIpString(settings.getGateway()));
    dnsField.setText(ByteUtils.bytesToIpString(settings.getDnsServer()));
    securityModeSpinner.setText(settings.getSecurityMode());
    // The spinner position is the mode's index in securityModeNames.
    securityModeSpinner.getSpinner().setSelection(securityModeNames.indexOf(settings.getSecurityMode()));
    securityKeyField.setText(settings.getSecurityKey());
    ssidField.setText(settings.getSsid());
    subnetMaskField.setText(ByteUtils.bytesToIpString(settings.getSubnetMask()));
    // The port is shown as decimal text, so portWatcher can range-check it when it is read back.
    portField.setText(String.valueOf(settings.getPort()));
  }

  /**
   * The contract between the panel and its backing store: the getters feed refresh. The address,
   * key, SSID and port setters receive only values that passed this view's checks, with addresses
   * given as the four-byte arrays from parseIpAddress.
   */
  public interface WiFiSettings {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getMacAddress();

    boolean isStaticIp();

    void setStaticIp(boolean value);

    byte[] getIpAddress();

    void setIpAddress(byte[] address);

    byte[] getGateway();

    void setGateway(byte[] address);

    byte[] getDnsServer();

    void setDnsServer(byte[] address);

    String getSecurityMode();

    void setSecurityMode(String mode);

    String getSecurityKey();

    void setSecurityKey(String key);

    String getSsid();

    void setSsid(String ssid);

    byte[] getSubnetMask();

    void setSubnetMask(byte[] mask);

    int getPort();

    void setPort(int port);

    /**
     * Receives SecurityMode's device value for the mode picked in the spinner. This is separate
     * from the mode name that setSecurityMode gets from the field text.
     */
    void setEncryptionValue(int encryptionValue);
  }
}
