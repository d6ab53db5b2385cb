/*
 * Builds and drives the wireless section of a device setup screen: a header switch for radio
 * power, then rows for region, PAN ID, channel, a hidden interval, off-network alarm and roaming.
 * The constructor resolves one setting object per row from the controller's BLE device by command
 * code, builds the widgets, and then calls refresh to copy the current values into them. After
 * that, listeners on the switch, PAN ID field, spinners and radio groups write edits straight back
 * into those same setting objects.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.c.p.a.settings2.RadioPowerSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.RadioPowerSwitch;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessChannelSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessInterval;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessOffAlarmSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessPanIdSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessRegionSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessRoamingSetting;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.UiMode;

import java.util.ArrayList;
import java.util.List;

public class WirelessView extends BaseLayout implements Refreshable {

  private DeviceConfigController controller;
  /**
   * Named Wireless entry whose command mode is set to the radio power item in the constructor.
   */
  private UiMode wirelessInfo;
  /**
   * Resolved once in the constructor; every listener and refresh read or write these same
   * instances.
   */
  private RadioPowerSetting radioPowerItem;
  private WirelessRegionSetting regionItem;
  private WirelessPanIdSetting panIdItem;
  private WirelessChannelSetting channelItem;
  private WirelessInterval intervalItem;
  private WirelessOffAlarmSetting offAlarmItem;
  private WirelessRoamingSetting roamingItem;

  private BaseLayout regionLayout;
  private BlackBorderEditText regionEdit;
  private TwoItemHeightView panIdView;
  private SpinnerEditText channelSpinner;
  private SpinnerEditText intervalSpinner;
  /**
   * Mirror the spinner items, so refresh can map a stored value back to a spinner position with
   * indexOf.
   */
  private List<String> channelOptions;
  private List<String> intervalOptions;
  private RadioButtonLayout offAlarmRadio;
  private RadioButtonLayout roamingRadio;

  public WirelessView(Activity activity, DeviceConfigController controller, int color, boolean enabled) {
    super(activity, color, true, enabled);
    setSubTitleText(R.string.wireless);

    this.controller = controller;
    wirelessInfo = new UiMode("Wireless", "Wireless", false);
    // Radio power is created through createItem against the device's "wireless" setting rather
    // than looked up like the others, and the result is cast to RadioPowerSwitch.
    radioPowerItem = (RadioPowerSwitch) this.controller.getBleDevice()
        .createItem(CommandCode.RADIO_POWER_GET.getCmdIndex(), this.controller.getBleDevice().getSetting("wireless"));
    regionItem = (WirelessRegionSetting) this.controller.getBleDevice()
        .findItemByCmd(CommandCode.WIRELESS_REGION.getCmdIndex());
    panIdItem = (WirelessPanIdSetting) this.controller.getBleDevice()
        .findItemByCmd(CommandCode.WIRELESS_PAN_ID_GET.getCmdIndex());
    channelItem = (WirelessChannelSetting) this.controller.getBleDevice()
        .findItemByCmd(CommandCode.WIRELESS_CHANNEL_GET.getCmdIndex());
    intervalItem = (WirelessInterval) this.controller.getBleDevice()
        .findItemByCmd(CommandCode.WIRELESS_INTERVAL_GET.getCmdIndex());
    offAlarmItem = (WirelessOffAlarmSetting) this.controller.getBleDevice()
        .findItemByCmd(CommandCode.WIRELESS_OFF_ALARM_GET.getCmdIndex());
    roamingItem = (WirelessRoamingSetting) this.controller.getBleDevice()
        .findItemByCmd(CommandCode.WIRELESS_ROAMING_GET.getCmdIndex());

    wirelessInfo.setCmdMode(radioPowerItem);

    // Toggling the section's header switch sets radio power on the setting object at once.
    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        radioPowerItem.setRadioPower(isChecked);
      }
    });
    // buildLayout must follow the lookups because its listeners use these setting fields, and
    // initialize must come last because refresh fills the widgets that buildLayout creates.
    buildLayout();
    initialize();
  }

  /**
   * Appends the rows in display order: region, PAN ID, channel, interval, off-network alarm,
   * roaming. Each row has dark title text and takes this view's enabled state.
   */
  private void buildLayout() {
    regionLayout = new BaseLayout(context, 0, false, false, false,
        enabled);
    regionLayout.setSubTitleText(R.string.region);
    regionLayout.setTitleColor(R.color.text_dark);
    regionEdit = new BlackBorderEditText(context);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    regionEdit.setForceDisable(false);
    RelativeLayout contentView = regionLayout.getTitleRelativeLayout();
    // Widening the title area to MATCH_PARENT lets CENTER_IN_PARENT center the edit box across the
    // whole row rather than across the title's own width.
    LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
    contentLayoutParams.width = LayoutParams.MATCH_PARENT;
    contentView.addView(regionEdit, params);
    addView(regionLayout);

    panIdView = new TwoItemHeightView(context, 0, enabled);
    panIdView.setSubTitleText(R.string.pan_id);
    panIdView.setTitleColor(R.color.text_dark);
    // Limits the keyboard to digits; panIdWatcher still checks the 1..999 range.
    panIdView.getEditText().setInputType(EditorInfo.TYPE_CLASS_NUMBER);
    // panIdWatcher is a field initializer, which Java runs right after the super constructor, so
    // it is already non-null when buildLayout runs.
    panIdView.getEditText().addTextChangedListener(panIdWatcher);
    addView(panIdView);

    BaseLayout channelLayout = new BaseLayout(context, 0, false, false,
        false, enabled);
    channelLayout.getTitleRelativeLayout().getLayoutParams().height = rowHeight * 2;
    channelLayout.setTitleColor(R.color.text_dark);
    channelLayout.setSubTitleText(R.string.channel);
    channelLayout.getTitleRelativeLayout().getLayoutParams().width = LayoutParams.MATCH_PARENT;
    channelSpinner = new SpinnerEditText(context);
    channelOptions = new ArrayList<>();
    // Produces the ten options "1" through "10".
    for (int i = 1; i <= 10; i++) {
      channelOptions.add(String.valueOf(i));
    }
    channelSpinner.setItems(channelOptions);
    channelSpinner.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        channelItem.setChannel(Integer.valueOf(s.toString()));
      }
    });
    // The box height plus the two verticalInset margins adds up to rowHeight: (rowHeight -
    // 2*verticalInset) + verticalInset + verticalInset.
    params = new RelativeLayout.LayoutParams(
        layoutWidth, rowHeight - verticalInset * 2
    );
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    params.setMargins(0, verticalInset, 0, verticalInset);
    channelLayout.getTitleRelativeLayout().addView(channelSpinner, params);

    // Caption placed below the subtitle, indented by marginStart, with its size taken from the
    // description text-size resource and converted to sp.
    TextView textView = new ForceEnableTextView(context);
    textView.setPadding(marginStart, 0, 0, 0);
    textView.setTextSize(DensityUtil.pxToSp(context,
        context.getResources().getDimensionPixelOffset(R.dimen.content_description_text_size)));
    params = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // RelativeLayout.BELOW needs an id on the anchor view, so the subtitle gets one before the
    // rule is added.
    channelLayout.getSubTitleText().setId(R.id.setup_subtitle_text);
    params.addRule(RelativeLayout.BELOW, channelLayout.getSubTitleText().getId());
    channelLayout.getTitleRelativeLayout().addView(textView, params);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height taken from the content.
    addView(channelLayout, -1, -2);

    BaseLayout intervalLayout = new BaseLayout(context, 0, false, false,
        false, enabled);
    // Built, wired and refreshed like the channel row but hidden; GONE also removes it from
    // layout, so it takes no space.
    intervalLayout.setVisibility(View.GONE);
    intervalLayout.getTitleRelativeLayout().getLayoutParams().height = rowHeight * 2;
    intervalLayout.setTitleColor(R.color.text_dark);
    intervalLayout.setSubTitleText(R.string.interval);
    intervalLayout.getTitleRelativeLayout().getLayoutParams().width = LayoutParams.MATCH_PARENT;
    intervalSpinner = new SpinnerEditText(context);
    intervalOptions = new ArrayList<>();
    intervalOptions.add(String.valueOf(10));
    intervalOptions.add(String.valueOf(30));
    intervalOptions.add(String.valueOf(60));
    intervalOptions.add(String.valueOf(120));
    intervalOptions.add(String.valueOf(240));
    intervalSpinner.setItems(intervalOptions);
    intervalSpinner.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        intervalItem.setInterval(Integer.valueOf(s.toString()));
      }
    });
    params = new RelativeLayout.LayoutParams(
        layoutWidth, rowHeight - verticalInset * 2
    );
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    params.setMargins(0, verticalInset, 0, verticalInset);
    intervalLayout.getTitleRelativeLayout().addView(intervalSpinner, params);

    textView = new ForceEnableTextView(context);
    textView.setPadding(marginStart, 0, 0, 0);
    params = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    intervalLayout.getSubTitleText().setId(R.id.setup_subtitle_text);
    params.addRule(RelativeLayout.BELOW, intervalLayout.getSubTitleText().getId());
    textView.setText(R.string.unit_seconds);
    intervalLayout.getTitleRelativeLayout().addView(textView, params);
    addView(intervalLayout, -1, -2);

    BaseLayout offAlarmLayout = new BaseLayout(context, 0, false, false,
        false, enabled);
    offAlarmLayout.setSubTitleText(R.string.mesh_off_network_alarm);
    offAlarmLayout.setTitleColor(R.color.text_dark);
    // Button order fixes the index mapping: index 0 is On and index 1 is Off.
    List<String> radioTitles = new ArrayList<>();
    radioTitles.add(context.getString(R.string.mesh_option_on));
    radioTitles.add(context.getString(R.string.mesh_option_off));
    offAlarmRadio = new RadioButtonLayout(context, radioTitles, enabled);
    offAlarmRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
      @Override
      public void onSelectionChanged(int groupId, int index) {
        // Any index other than 0 turns the alarm off.
        offAlarmItem.setAlarmOn(0 == index);
      }

      @Override
      public void onNothingSelected() {

      }
    });
    offAlarmLayout.addView(offAlarmRadio);
    addView(offAlarmLayout);

    BaseLayout roamingLayout = new BaseLayout(context, 0, false, false,
        false, enabled);
    roamingLayout.setSubTitleText(R.string.roaming);
    roamingLayout.setTitleColor(R.color.text_dark);
    List<String> roamingRadioTitles = new ArrayList<>();
    roamingRadioTitles.add(context.getString(R.string.option_enable));
    roamingRadioTitles.add(context.getString(R.string.option_disable));
    roamingRadio = new RadioButtonLayout(context, roamingRadioTitles, enabled);
    roamingRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
      @Override
      public void onSelectionChanged(int groupId, int index) {
        // Index 0 (Enable) turns roaming on and 1 (Disable) turns it off, the same indexes refresh
        // selects.
        roamingItem.setRoaming(0 == index);
      }

      @Override
      public void onNothingSelected() {

      }
    });
    roamingLayout.addView(roamingRadio);
    addView(roamingLayout);
  }

  /**
   * Checks that the field holds an integer in min..max inclusive, setting an error on the field
   * when it fails and clearing it when it passes. Empty, non-numeric and out-of-range text all
   * fail: with 1..999, "0" and "1000" fail, "abc" fails through NumberFormatException, and "42"
   * passes.
   */
  private boolean validateRange(TextView editText, int min, int max) {
    String str = editText.getText().toString();
    if (StringUtil.isEmpty(str)) {
      editText.setError(getContext().getString(R.string.invalid_value));
      return false;
    }

    try {
      int value = Integer.valueOf(str);
      if (value < min || value > max) {
        editText.setError(getContext().getString(R.string.invalid_value));
        return false;
      }
      // Clearing here removes a message left by an earlier bad entry once the value becomes valid.
      editText.setError(null);
      return true;
    } catch (NumberFormatException e) {
      editText.setError(getContext().getString(R.string.invalid_value));
      return false;
    }
  }

  private void initialize() {
    refresh();
  }

  @Override
  public void refresh() {
    setChecked(radioPowerItem.getRadioPower());

    String region = regionItem.getRegion();
    regionEdit.setText(region);

    panIdView.setContent(String.valueOf(panIdItem.getPanId()));

    // Radio index 0 means on/allowed, 1 means off/forbidden
    int radioIndex = offAlarmItem.getAlarmOn() ? 0 : 1;
    offAlarmRadio.setRadioSelectIndex(radioIndex);

    radioIndex = roamingItem.isRoaming() ? 0 : 1;
    roamingRadio.setRadioSelectIndex(radioIndex);

    // Example: channel 7 becomes "7", found at index 6 in channelOptions.
    String channelStr = String.valueOf(channelItem.getChannel());
    channelSpinner.setText(channelStr);
    channelSpinner.getSpinner().setSelection(channelOptions.indexOf(channelStr));

    String intervalStr = String.valueOf(intervalItem.getInterval());
    intervalSpinner.setText(intervalStr);
    intervalSpinner.getSpinner().setSelection(intervalOptions.indexOf(intervalStr));
  }

  // Stores the PAN ID only when it lies within 1..999
  TextWatcher panIdWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Invalid text leaves the stored PAN ID unchanged and only marks the field; typing "1000"
      // keeps the previous value.
      if (validateRange(panIdView.getEditText(), 1, 999)) {
        panIdItem.setPanId(Integer.valueOf(s.toString()));
      }
    }
  };


}
