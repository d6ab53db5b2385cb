/*
 * Builds the review screen for a device configuration task by turning the task's commands into
 * grouped review rows. getView clears the inherited container and builds five sections in a fixed
 * sequence: system, radio, data/log, gas and sensor. Each section pulls commands from the task by
 * command index into local lists through inherited helpers and counts them. A section adds its
 * header and layout only when that count is above zero. The addReviewItems override turns one
 * sub-list into rows whose listeners act back on the command or the task, and tags an analytics
 * event per row. The system section alone works through the shared items and otherItems lists,
 * which it clears before filling.
 */
package com.honeywell.his.ha.dc.app.setup.manager.arearae;

import com.honeywell.his.ha.dc.R;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GlanceModeReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ReviewItem.ChangeListener;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WiFiSecurityKeyAndModeReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WiFiSecurityKeyAndModeReviewItem.SecurityModeData;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.ActionSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.AverageTypeCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.CalMeasGasCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.ClearRemoteMessagesSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.ClockInfoCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.ComfortBeepSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.CustomGasCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.DateFormatSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.GasSettingCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.GlanceSequenceCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.LanguageIndexSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.LcdContrastSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.PasswordSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.PolicyCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.PowerZeroCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.RelayOptionCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.SecureInPlaceCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.SensorDisplayCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.SiteUserSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.StartModeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.TimeFormatSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.UserModeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.WifiConfig;
import com.honeywell.his.ha.dc.c.p.manager.BaseDeviceView;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.analytics.UbsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.honeywell.his.device.command.CalParamItem;

/**
 * Review screen for the configuration task. getView builds the system, radio, data/log, gas and
 * sensor sections from the task's otherItems, each under its own title with grouped sub-sections.
 */
public class AreaRaeReviewScreen extends BaseDeviceView {

  /**
   * Builds nothing itself; the sections are created on each getView call.
   */
  public AreaRaeReviewScreen(final Context context,
                             final ConfigTaskBase task) {

    super(context, task);
  }

  // Data/Log
  private void addDataLogSection() {
    // The four lists start empty, so each size term counts exactly the commands addCommandItems
    // added for that command index.
    int size = 0;

    // Data Type
    final List<AbstractCalCommand> dataType = new ArrayList<AbstractCalCommand>();
    addCommandItems(dataType, CommandType.DATA_TYPE_GET.getCmdIndex());
    size += dataType.size();

    // Log Type
    final List<AbstractCalCommand> logType = new ArrayList<AbstractCalCommand>();
    addCommandItems(logType, CommandType.LOG_TYPE_GET.getCmdIndex());
    size += logType.size();

    // Log Interval
    final List<AbstractCalCommand> logInterval = new ArrayList<AbstractCalCommand>();
    addCommandItems(logInterval, CommandType.SENSOR_LOG_INTERVAL_GET.getCmdIndex());
    size += logInterval.size();

    // Logged Gas
    final List<AbstractCalCommand> loggedGas = new ArrayList<AbstractCalCommand>();
    addCommandItems(loggedGas, CommandType.SENSOR_LOGMAP_GET.getCmdIndex());
    size += loggedGas.size();

    // A section with no otherItems at all is left out, title included. Empty sub-lists are still
    // passed to addSection.
    if (size > 0) {
      // addSectionHeader is called before addSectionView, so the title is handed over ahead of the
      // layout that holds the sub-sections.
      final LinearLayout layout = new LinearLayout(this.context);
      layout.setOrientation(LinearLayout.VERTICAL);
      addSectionHeader(this.context.getString(R.string.datalog));
      // The sub-sections are added in this order: data selection, log type, log interval, logged
      // gases.
      addSectionIfNotEmpty(layout, dataType, R.string.data_selection);
      addSectionIfNotEmpty(layout, logType, R.string.log_type);
      addSectionIfNotEmpty(layout, logInterval, R.string.log_interval);
      addSectionIfNotEmpty(layout, loggedGas, R.string.logged_gases);
      addSectionView(layout);
    }
  }

  // Gas
  private void addGasSection() {
    // Same pattern as the data/log section: size sums the three sub-lists, and the gas header and
    // layout are added only when it is above zero.
    int size = 0;

    // Gas Table
    final List<AbstractCalCommand> gasTable = new ArrayList<AbstractCalCommand>();
    addCommandItems(gasTable, CommandType.GAS_TABLE_INFO_GET.getCmdIndex());
    size += gasTable.size();

    // Custom Gas, one command per custom gas slot
    final List<AbstractCalCommand> customGases = new ArrayList<AbstractCalCommand>();
    // Eight calls, for byte indexes 0 to 7; this loop bound is the only place the slot count
    // appears.
    for (int i = 0; i < 8; i++) {
      addCommandItemForIndex(customGases, CommandType.CUSTOM_GAS_GET.getCmdIndex(), (byte)i);
    }
    size += customGases.size();

    // My Gas
    final List<AbstractCalCommand> myGases = new ArrayList<AbstractCalCommand>();
    addCommandItems(myGases, CommandType.MY_GAS_GET.getCmdIndex());
    size += myGases.size();

    if (size > 0) {
      final LinearLayout layout = new LinearLayout(this.context);
      layout.setOrientation(LinearLayout.VERTICAL);
      addSectionHeader(this.context.getString(R.string.gas_settings));
      addSectionIfNotEmpty(layout, gasTable, R.string.gas_table);
      addSectionIfNotEmpty(layout, customGases, R.string.custom_gases);
      addSectionIfNotEmpty(layout, myGases, R.string.my_gases);
      addSectionView(layout);
    }
  }

  /**
   * Clears the shared items and otherItems lists, then fills otherItems with the clock, instrument and
   * user settings. Returns true if at least one was added.
   */
  private boolean collectClockSettings() {
    // Emptying both shared lists first drops anything an earlier getView pass left in them before
    // the clock commands are gathered.
    clearLists();

    // Clock Information
    addCommandItems(otherItems, CommandType.CLOCK_INFORMATION_GET.getCmdIndex());

    // Date Format
    addCommandItems(otherItems, CommandType.DATE_FORMAT_GET.getCmdIndex());

    // Time Format
    addCommandItems(otherItems, CommandType.TIME_FORMAT_GET.getCmdIndex());

    // Language Index
    addCommandItems(otherItems, CommandType.LANGUAGE_INDEX_GET.getCmdIndex());

    // LCD Contrast
    addCommandItems(otherItems, CommandType.LCD_CONTRAST_GET.getCmdIndex());

    // Alarm Info
    addCommandItems(otherItems, CommandType.ALARM_INFO_GET.getCmdIndex());

    // Comfort Beep
    addCommandItems(otherItems, CommandType.COMFORT_BEEP_GET.getCmdIndex());

    // Start Mode
    addCommandItems(otherItems, CommandType.START_MODE_GET.getCmdIndex());

    // User Mode
    addCommandItems(otherItems, CommandType.USER_MODE_GET.getCmdIndex());

    // Site User
    addCommandItems(otherItems, CommandType.SITE_USER_GET.getCmdIndex());

    // Password
    addCommandItems(otherItems, CommandType.PASSWORD_GET.getCmdIndex());

    // Policy
    addCommandItems(otherItems, CommandType.POLICY_GET.getCmdIndex());

    // Secure In Place
    addCommandItems(otherItems, CommandType.SECURE_IN_PLACE_GET.getCmdIndex());

    // Power Zero
    addCommandItems(otherItems, CommandType.POWER_ZERO_GET.getCmdIndex());

    // Average type
    addCommandItems(otherItems, CommandType.AVERAGE_TYPE_GET.getCmdIndex());

    // Relay Options
    addCommandItems(otherItems, CommandType.RELAY_OPT_GET.getCmdIndex());

    // Glance Mode
    addCommandItems(otherItems, CommandType.GLANCE_MODE_GET.getCmdIndex());

    // Glance Sequence
    addCommandItems(otherItems, CommandType.GLANCE_SEQ_GET.getCmdIndex());

    // True as soon as any one of the eighteen lookups added a command; addSystemSection relies on
    // this to skip the whole General section.
    return otherItems.size() > 0;
  }

  /**
   * Splits the collected settings into four groups by runtime class and renders each group under
   * its own sub-title. A command whose class matches none of the four tests is in no group and is
   * not shown.
   */
  private void addSystemSection() {
    // layout stays null when collectClockSettings finds nothing, and addSectionView at the end is
    // still called with it.
    LinearLayout layout = null;
    if (collectClockSettings()) {
      layout = new LinearLayout(this.context);
      layout.setOrientation(LinearLayout.VERTICAL);
      addSectionHeader(this.context.getString(R.string.general));
      final List<AbstractCalCommand> date = new ArrayList<AbstractCalCommand>();
      final List<AbstractCalCommand> instrument = new ArrayList<AbstractCalCommand>();
      final List<AbstractCalCommand> user = new ArrayList<AbstractCalCommand>();
      final List<AbstractCalCommand> gas = new ArrayList<AbstractCalCommand>();
      // The else-if chain puts each command into at most one group, tested in this order; a class
      // that passes an earlier test never reaches a later one.
      for (int index = 0; index < otherItems.size(); index++) {
        AbstractCalCommand command = otherItems.get(index);
        if ((command instanceof ClockInfoCommand)
            || (command instanceof DateFormatSetting)
            || (command instanceof TimeFormatSetting)
            || (command instanceof LanguageIndexSetting)) {
          date.add(command);
        } else if ((command instanceof LcdContrastSetting)
            || (command instanceof ActionSetting)
            || (command instanceof ComfortBeepSetting)) {
          instrument.add(command);
        } else if ((command instanceof StartModeSetting)
            || (command instanceof UserModeSetting)
            || (command instanceof SiteUserSetting)
            || (command instanceof PasswordSetting)
            || (command instanceof PolicyCommand)
            || (command instanceof SecureInPlaceCommand)
            || (command instanceof PowerZeroCommand)
            || (command instanceof AverageTypeCommand)
            || (command instanceof RelayOptionCommand)) {
          user.add(command);
        } else if ((command instanceof GasSettingCommand)
            || (command instanceof GlanceSequenceCommand)) {
          gas.add(command);
        }
      }
      // Sub-titles follow the group order: date and language, display, operation, glance mode.
      addSectionIfNotEmpty(layout, date, R.string.date_and_language);
      addSectionIfNotEmpty(layout, instrument, R.string.display);
      addSectionIfNotEmpty(layout, user, R.string.operation);
      addSectionIfNotEmpty(layout, gas, R.string.glance_mode);
    }
    addSectionView(layout);
  }

  /**
   * Gathers sensor settings in four groups. The sensors group gets indexed reads for every key of
   * the task's sensor readings, plus unindexed calibration reads.
   */
  private void addSensorSection() {
    // Sensor Summary
    final List<AbstractCalCommand> sensor = new ArrayList<AbstractCalCommand>();
    int size = 0;
    addCommandItems(sensor, CommandType.SENSOR_SUMMARY.getCmdIndex());
    size += sensor.size();

    // Sensor Parameters
    final List<AbstractCalCommand> sensors = new ArrayList<AbstractCalCommand>();
    // HashMap iteration order is unspecified, so per-sensor commands are appended in whatever
    // order keySet yields, not sorted by sensor index.
    final HashMap<Integer, SensorInfo> sensorMap = this.task.getSensorReadings();
    for (Integer index : sensorMap.keySet()) {
      // The Integer key is narrowed to a byte. Key 3 stays 3, but keys above 127 wrap to
      // negatives; for example, 200 becomes -56.
      addCommandItemForIndex(sensors, CommandType.SENSOR_CALIBRATION_INTERVAL_GET.getCmdIndex(), (byte)index.intValue());
      addCommandItemForIndex(sensors, CommandType.SENSOR_BUMP_INTERVAL_GET.getCmdIndex(), (byte)index.intValue());
      addCommandItemForIndex(sensors, CommandType.SENSOR_PARA_GET.getCmdIndex(), (byte)index.intValue());
      addCommandItemForIndex(sensors, CommandType.CAL_MEAS_GAS_GET.getCmdIndex(), (byte)index.intValue());
      addCommandItemForIndex(sensors, CommandType.SENSOR_CAL_TYPE_FOR_3_POINT_GET.getCmdIndex(), (byte)index.intValue());
      GasSensor gasSensor = GasSensor.fromPRGValue(sensorMap.get(index).getId());
      // The cross-calibration read takes the first two entries of the sensor's value array;
      // sensor types whose array the table leaves empty have none.
      if (gasSensor.getValue().length >= 2) {
        addCommandItemWithValues(sensors, CommandType.SENSOR_CROSS_CALIBRATION_INFORMATION_GET.getCmdIndex(), gasSensor.getValue()[0], gasSensor.getValue()[1]);
      }
    }
    // Calibration gas and calibration
    addCommandItems(sensors, CommandType.CAL_MEAS_GAS_GET.getCmdIndex());
    // CAL_MEAS_GAS_GET is requested here without an index as well as per sensor above, so both
    // forms can land in the sensors list.
    addCommandItems(sensors, CommandType.SENSOR_CALIBRATION_GET.getCmdIndex());
    size += sensors.size();

    // Sensor Display
    final List<AbstractCalCommand> display = new ArrayList<AbstractCalCommand>();
    addCommandItems(display, CommandType.SENSOR_DISPLAY_GET.getCmdIndex());
    size += display.size();

    // Multi Calibration
    final List<AbstractCalCommand> multiDisplay = new ArrayList<AbstractCalCommand>();
    addCommandItems(multiDisplay, CommandType.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
    size += multiDisplay.size();

    if (size > 0) {
      final LinearLayout layout = new LinearLayout(this.context);
      layout.setOrientation(LinearLayout.VERTICAL);
      addSectionHeader(this.context.getString(R.string.sensor_settings));
      addSectionIfNotEmpty(layout, sensor, R.string.instrument_sensor);
      addSectionIfNotEmpty(layout, sensors, R.string.sensors);
      addSectionIfNotEmpty(layout, display, R.string.display_settings);
      addSectionIfNotEmpty(layout, multiDisplay, R.string.multi_calibration);
      addSectionView(layout);
    }
  }

  /**
   * Builds the wireless section from six local lists. Radio power reads are indexed by the byte
   * the task stores under a radio name key, and each read is skipped when that key yields null.
   */
  private void addRadioSection() {
    // Primary Modem
    final List<AbstractCalCommand> primary = new ArrayList<AbstractCalCommand>();
    int size = 0;
    addCommandItems(primary, CommandType.PRIMARY_MODEM_GET.getCmdIndex());
    // Both the ISM and the Wi-Fi power reads go into the primary list; with both keys present,
    // RADIO_POWER_GET is added twice with different indexes.
    Byte primaryISM = this.task.getSetting("ISM");
    Byte primaryWiFi = this.task.getSetting("Wi-Fi");
    if (primaryISM != null) {
      addCommandItemForIndex(primary, CommandType.RADIO_POWER_GET.getCmdIndex(), primaryISM);
    }
    if (primaryWiFi != null) {
      addCommandItemForIndex(primary, CommandType.RADIO_POWER_GET.getCmdIndex(), primaryWiFi);
      // WIFI_CFG_GET is requested only when a Wi-Fi radio byte exists, so the Wi-Fi configuration
      // row depends on that setting.
      addCommandItems(primary, CommandType.WIFI_CFG_GET.getCmdIndex());
    }
    addCommandItems(primary, CommandType.ISM_NETWORK_GET.getCmdIndex());
    addCommandItems(primary, CommandType.ISM_UNIT_GET.getCmdIndex());
    addCommandItems(primary, CommandType.ISM_WORKING_TYPE_GET.getCmdIndex());
    size += primary.size();

    // Backup Modem
    final List<AbstractCalCommand> backup = new ArrayList<AbstractCalCommand>();
    // radioByte is reused below for the gps and ble lookups; each of those assignments replaces
    // the mesh value, which is needed only here.
    Byte radioByte = task.getSetting("mesh");
    if (radioByte != null) {
      addCommandItemForIndex(backup, CommandType.RADIO_POWER_GET.getCmdIndex(), radioByte);
    }
    addCommandItems(backup, CommandType.MESH_PAN_ID_GET.getCmdIndex());
    addCommandItems(backup, CommandType.MESH_CHANNEL_GET.getCmdIndex());
    size += backup.size();

    // Wireless Modem, counted but not shown as a section
    final List<AbstractCalCommand> wireless = new ArrayList<AbstractCalCommand>();
    Byte loraByte = this.task.getSetting("lora");
    if (loraByte != null) {
      addCommandItemForIndex(wireless, CommandType.RADIO_POWER_GET.getCmdIndex(), loraByte);
    }
    // The mesh PAN ID and channel commands are requested again for this list, so when present they
    // are counted in size twice.
    addCommandItems(wireless, CommandType.MESH_PAN_ID_GET.getCmdIndex());
    addCommandItems(wireless, CommandType.MESH_CHANNEL_GET.getCmdIndex());
    addCommandItems(wireless, CommandType.WIRELESS_INTERVAL_GET.getCmdIndex());
    addCommandItems(wireless, CommandType.WIRELESS_RADIO_ALARM_GET.getCmdIndex());
    addCommandItems(wireless, CommandType.WIRELESS_DEVICE_TYPE_GET.getCmdIndex());
    // If only the wireless list has commands, size is still above zero, so the header and layout
    // are added although none of the five lists passed below holds anything.
    size += wireless.size();

    // GPS and BLE radios
    final List<AbstractCalCommand> gps = new ArrayList<AbstractCalCommand>();
    // The assignment inside the condition reads and tests the setting in one step. GPS and BLE
    // power reads share the gps list and the other-modules sub-title.
    if ((radioByte = task.getSetting("gps")) != null) {
      addCommandItemForIndex(gps, CommandType.RADIO_POWER_GET.getCmdIndex(), radioByte);
    }
    if ((radioByte = task.getSetting("ble")) != null) {
      addCommandItemForIndex(gps, CommandType.RADIO_POWER_GET.getCmdIndex(), radioByte);
    }
    size += gps.size();

    // BLE PIN
    final List<AbstractCalCommand> blePIN = new ArrayList<AbstractCalCommand>();
    addCommandItems(blePIN, CommandType.BLE_PIN_GET.getCmdIndex());
    size += blePIN.size();

    // Clear Remote Messages
    final List<AbstractCalCommand> msgs = new ArrayList<AbstractCalCommand>();
    addCommandItems(msgs, CommandType.CLEAR_REMOTE_MSG.getCmdIndex());
    size += msgs.size();

    if (size > 0) {
      final LinearLayout layout = new LinearLayout(this.context);
      layout.setOrientation(LinearLayout.VERTICAL);
      addSectionHeader(this.context.getString(R.string.wireless));
      addSectionIfNotEmpty(layout, primary, R.string.primary_modem);
      addSectionIfNotEmpty(layout, backup, R.string.secondary_modem);
      addSectionIfNotEmpty(layout, gps, R.string.other_modules);
      addSectionIfNotEmpty(layout, blePIN, R.string.ble_pin);
      addSectionIfNotEmpty(layout, msgs, R.string.remote_messages);
      addSectionView(layout);
    }
  }

  /**
   * Returns a display name for one gas index and code pair. When gasIndex equals currentIndex, the
   * name comes from the shared DefaultAreaRAEGasManager table keyed by gasIndex and codeID.
   * Otherwise a CUSTOM_GAS_GET command is created for codeID and the gas name of its calibration
   * is used. Example: with currentIndex 2, gasIndex 2 takes the table path and gasIndex 5 takes
   * the custom path. If createCommandItem returns null, the result stays the empty string.
   */
  private String resolveGasName(final byte currentIndex, final byte gasIndex, final short codeID) {
    final DefaultAreaRAEGasManager gasMgr = DefaultAreaRAEGasManager.getInstance();
    String name = "";
    if (currentIndex == gasIndex) {
      name = gasMgr.getGas(gasIndex, codeID).getName();
    } else {
      final CustomGasCommand customGas = (CustomGasCommand)createCommandItem(CommandType.CUSTOM_GAS_GET, codeID);
      if (customGas != null) {
        name = customGas.getGasCalibration().getGasName();
      }
    }
    return name;
  }

  /**
   * Empties the two inherited lists that collectClockSettings fills; the other sections use their
   * own local lists and are unaffected.
   */
  private void clearLists() {
    this.items.clear();
    this.otherItems.clear();
  }

  @Override
  public LinearLayout getView() {
    reset();

    // Removing all views first makes each call rebuild the screen from the start instead of
    // appending a second copy.
    this.container.removeAllViews();
    // The system section must run first, because collectClockSettings clears the shared items and
    // otherItems lists.
    addSystemSection();
    // Each section adds its own header and layout through inherited helpers, so these calls set
    // the sequence in which those helpers run.
    addRadioSection();
    addDataLogSection();
    addGasSection();
    addSensorSection();

    // The same container instance is returned on every call, refilled each time.
    return this.container;
  }

  /**
   * Renders one group as a subtitle followed, for each command, by either a special widget or one
   * ReviewItem per changed item. Each row is tagged as an analytics event named Setup_ plus the
   * title. The CalMeasGasCommand and WifiConfig branches fall through to the generic row loop
   * after their own work. The GlanceSequence, SensorDisplay and SensorSummary branches return from
   * the whole method, so any commands after them in the list and the final separator are not
   * rendered.
   */
  @Override
  protected void addReviewItems(final List<AbstractCalCommand> otherItems,
                                final String             title,
                                final LinearLayout             layout) {
    addSubtitle(layout, title);
    for (int index = 0; index < otherItems.size(); index++) {
      final AbstractCalCommand command = otherItems.get(index);
      // values holds only the command's changed items; a command with none produces no generic
      // rows.
      final List<CalParamItem> values = command.getChangedItems();
      if ((command instanceof CalMeasGasCommand)
          && (values.size() > 0)) {
        // Only the first changed item is rewritten. It stays in values, so the generic loop below
        // renders it with the new text.
        final CalParamItem changeItem = values.get(0);
        final Application app = MCSApplication.getInstance();
        final CalMeasGasCommand measGas = (CalMeasGasCommand)command;
        final byte currentIndex = measGas.getCurrentValue();
        // The slow_ pair comes from the target byte and short and the high_ pair from the limit
        // byte and short; together they build the value line.
        final byte slow_gasIndex = measGas.getTargetByte();
        final short slow_codeID = measGas.getTargetShort();
        final byte high_gasIndex = measGas.getLimitByte();
        final short high_codeID = measGas.getLimitShort();
        final ParamList params = measGas.getParams();

        // params positions 1 to 4 must hold Byte, Short, Byte and Short in that order, or these
        // casts throw ClassCastException; position 0 is not read here. These four values build the
        // unit line.
        final byte slow_3gasIndex = ((Byte)params.get(1)).byteValue();
        final short slow_3codeID = ((Short)params.get(2)).shortValue();
        final byte high_3gasIndex = ((Byte)params.get(3)).byteValue();
        final short high_3codeID = ((Short)params.get(4)).shortValue();

        final String entry_name1 = resolveGasName(currentIndex, slow_gasIndex, slow_codeID);
        final String entry_name2 = resolveGasName(currentIndex, high_gasIndex, high_codeID);
        final String entry_name1_3 = resolveGasName(currentIndex, slow_3gasIndex, slow_3codeID);
        final String entry_name2_3 = resolveGasName(currentIndex, high_3gasIndex, high_3codeID);

        // value carries the cal and measure gas names from the target and limit pairs, and unit
        // carries the names from params; each is two lines joined by a newline.
        changeItem.setValue(app.getString(R.string.cal_gas) + ": " + entry_name1 +
            "\n" + app.getString(R.string.measure_gas) + ": " + entry_name2);

        changeItem.setUnit(app.getString(R.string.cal_gas) + ": " + entry_name1_3 +
            "\n" + app.getString(R.string.measure_gas) + ": " + entry_name2_3);
      } else if (command instanceof WifiConfig) {

        final WifiConfig config = (WifiConfig)command;
        // An unchanged WifiConfig adds no widget and no event, but still reaches the generic loop
        // below with its changed items.
        if (config.hasChanged()) {
          // currData describes the locally edited mode and key and origData the stored ones; the
          // review item is given both.
          final SecurityModeData currData = new SecurityModeData();
          currData.setMode(config.getLocalSecurityModeName());
          currData.setKey(config.getKey());

          final SecurityModeData origData = new SecurityModeData();
          origData.setMode(config.getSecurityModeName());
          origData.setKey(config.getStoredKey());

          final LinearLayout wifiItem = new WiFiSecurityKeyAndModeReviewItem(this.context, currData, origData,
              new ChangeListener() {

                @Override
                public void onChanged() {
                  // Reverting restores the stored security mode and key together.
                  config.applyStoredSecurityMode();
                  config.applyStoredKey();
                }
              });

          wifiItem.setFocusable(false);
          layout.addView(wifiItem);

          Map<String, String> map = new HashMap<String, String>();
          String msg = "Current: " + config.getLocalSecurityModeName() + "; Original: "
              + config.getSecurityModeName();
          map.put(title + " Security", msg);
          // The event text holds only the two mode names, never the keys.
          UbsManager.tagEventWithAttributes("Setup_" + title + " Security", map);
        }
      } else if (command instanceof GlanceSequenceCommand) {

        final GlanceSequenceCommand settings = (GlanceSequenceCommand)command;
        List<String> upItems = new ArrayList<String>();
        List<String> upUnselectedItems = new ArrayList<String>();
        List<String> downItems = new ArrayList<String>();
        List<String> downUnselectedItems = new ArrayList<String>();
        // up
        List<Byte> selectedUp = settings.getSequence();
        List<SettingItem> upEntries = task.getEntries();
        // Working on a copy keeps the task's entry list intact. Because matched entries are
        // removed, an index repeated in the sequence adds its name only once.
        List<SettingItem> copy = new ArrayList<SettingItem>(upEntries);
        for (int k = 0; k < selectedUp.size(); k += 1) {
          Byte number = selectedUp.get(k);
          Iterator<SettingItem> itr = copy.iterator();
          while (itr.hasNext()) {
            SettingItem settingItem = itr.next();
            if (settingItem.getIndex() == (byte)number) {
              upItems.add(settingItem.getName());
              // Removal goes through the iterator; removing through the list itself while
              // iterating would throw ConcurrentModificationException.
              itr.remove();
            }
          }
        }
        for (int k = 0; k < copy.size(); k += 1) {
          SettingItem settingItem = copy.get(k);
          upUnselectedItems.add(settingItem.getName());
        }
        // down
        List<Byte> selected = (List<Byte>)settings.getParams().get(0);
        List<SettingItem> downEntries = task.getEntries();
        List<SettingItem> copy2 = new ArrayList<SettingItem>(downEntries);
        for (int k = 0; k < selected.size(); k += 1) {
          Byte number = selected.get(k);
          Iterator<SettingItem> itr = copy2.iterator();
          while (itr.hasNext()) {
            SettingItem settingItem = itr.next();
            if (settingItem.getIndex() == (byte)number) {
              downItems.add(settingItem.getName());
              itr.remove();
            }
          }
        }
        for (int k = 0; k < copy2.size(); k += 1) {
          SettingItem settingItem = copy2.get(k);
          downUnselectedItems.add(settingItem.getName());
        }

        // The four lists are passed in this order: up selected, up unselected, down selected, down
        // unselected.
        layout
            .addView(new GlanceModeReviewItem(this.context, upItems, upUnselectedItems, downItems, downUnselectedItems,
                new ReviewAction(command, 0)));

        Map<String, String> map = new HashMap<String, String>();
        String eventText = "";
        // The event text joins only the up names, selected then unselected, each followed by a
        // space, so it ends with a trailing space; the down lists are not logged.
        for (String item : upItems) {
          eventText += item + " ";
        }
        for (String item : upUnselectedItems) {
          eventText += item + " ";
        }
        map.put(title, eventText);
        UbsManager.tagEventWithAttributes("Setup_" + title, map);

        return;
      } else if (command instanceof SensorDisplayCommand) {
        final SensorDisplayCommand settings = (SensorDisplayCommand)command;
        // The four name lists come straight from the command and fill the same widget type as the
        // glance sequence; its labels are then set to the display-settings titles.
        List<String> currentItems = settings.getCurrentNames();
        List<String> unselectedItems = settings.getUnselectedNames();
        List<String> selectedItems = settings.getSelectedNames();
        List<String> savedItems = settings.getSavedNames();
        GlanceModeReviewItem glanceItem =
            new GlanceModeReviewItem(this.context, currentItems, unselectedItems, selectedItems, savedItems,
                new ReviewAction(command, 0));
        layout.addView(glanceItem);
        glanceItem.setItemName(R.string.display_settings);
        glanceItem.setUpSubTitle(R.string.glance_selected);
        glanceItem.setDownSubTitle(R.string.display_items);
        Map<String, String> map = new HashMap<String, String>();
        String eventText = "";
        // As with the glance sequence, only the current and unselected names are logged.
        for (String item : currentItems) {
          eventText += item + " ";
        }
        for (String item : unselectedItems) {
          eventText += item + " ";
        }
        map.put(title, eventText);
        UbsManager.tagEventWithAttributes("Setup_" + title, map);
        return;
      } else if (command instanceof SensorSummaryCommand) {

        // physical sensors are shown together as one item
        HashMap<Integer, SensorInfo> map = task.getSensorReadings();
        boolean hasPhysicalSensor = false;
        List<CalParamItem> nonPhysicalItems = new ArrayList<CalParamItem>();
        List<CalParamItem> physicalItems = new ArrayList<CalParamItem>();

        // Every change item index must be a key of the sensor readings. A missing key leaves
        // sensorInfo null, and the next line throws.
        for (CalParamItem item : values) {
          SensorInfo sensorInfo = map.get(item.getIndex());
          GasSensor sensor = GasSensor.fromPRGValue(sensorInfo.getId());
          if (true == sensor.isPhysicalSensor()) {
            physicalItems.add(item);
            hasPhysicalSensor = true;
          } else {
            nonPhysicalItems.add(item);
          }
        }
        // The loop runs once per non-physical item, plus one extra pass when any physical item
        // exists; that last pass renders the combined row. Example: values [a physical, b
        // non-physical, c physical] give nonPhysicalItems [b] and physicalItems [a, c], so i=0
        // renders b and i=1 renders the combined row.
        for (int i = 0; i < nonPhysicalItems.size() + (hasPhysicalSensor ? 1 : 0); i++) {
          ReviewItem reviewItem;
          if (i == nonPhysicalItems.size()) {
            // items2 gives the listener below the full values list for its index lookups.
            final List<CalParamItem> items2 = values;
            CalParamItem combinedItem = new CalParamItem();
            // The combined row shows the first physical item's value and unit and is disabled; the
            // values of the other physical items are not shown.
            combinedItem.setValue(physicalItems.get(0).getValue());
            combinedItem.setUnit(physicalItems.get(0).getUnit());
            combinedItem.setText(this.context.getString(R.string.gas_table_item));
            combinedItem.setEnabled(false);
            // Here i equals nonPhysicalItems.size(), the position after the last non-physical row.
            reviewItem = new ReviewItem(this.context, combinedItem, new ReviewAction(command, i) {

              @Override
              public void onChanged() {

                for (CalParamItem item : physicalItems) {
                  // Each physical item is mapped back to its position in values; in the example
                  // above, this reverts indexes 0 and 2.
                  command.revertItem(items2.indexOf(item));
                }
              }
            });
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put(title, this.context.getString(R.string.gas_table_item) + "_" + combinedItem.getValue());
            UbsManager.tagEventWithAttributes("Setup_" + title, map2);
          } else {
            CalParamItem paramItem = nonPhysicalItems.get(i);
            paramItem.setSource(this.task);
            // The action uses the item's position in values, not i, because filtering shifts
            // positions; in the example, b is at index 1 in values.
            reviewItem = new ReviewItem(this.context, paramItem, new ReviewAction(command, values.indexOf(paramItem)));
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put(title, paramItem.getDisplayText() + "_" + paramItem.getValue());
            UbsManager.tagEventWithAttributes("Setup_" + title, map2);
          }
          layout.addView(reviewItem);
        }
        return;
      }
      // Generic path, giving one row per changed item; it is reached by every command outside the
      // returning branches, including CalMeasGasCommand and WifiConfig.
      for (int i = 0; i < values.size(); i++) {
        final ReviewItem reviewItem;
        final CalParamItem paramItem = values.get(i);
        // The task is set as each item's source before its row is created.
        paramItem.setSource(this.task);
        if (command instanceof ClearRemoteMessagesSetting) {
          // For ClearRemoteMessagesSetting, the row's change listener disables the task instead of
          // using a ReviewAction on item i.
          reviewItem = new ReviewItem(this.context, paramItem, new ChangeListener() {

            @Override
            public void onChanged() {

              task.setEnabled(false);
            }
          });
        } else {
          // i is the item's position in values, the list getChangedItems returned.
          reviewItem = new ReviewItem(this.context, paramItem, new ReviewAction(command, i));
        }
        layout.addView(reviewItem);
        Map<String, String> map = new HashMap<String, String>();
        map.put(title, paramItem.getDisplayText() + "_" + values.get(i).getValue());
        UbsManager.tagEventWithAttributes("Setup_" + title, map);
      }
    }
    // Inflating with layout as the root attaches the separator at the end of this group.
    View.inflate(this.context, R.layout.view_separator, layout);
  }

  private void reset() {

  }

  /**
   * Constant: this screen reports no item id.
   */
  @Override
  public long getItemId() {

    return 0L;
  }

  /**
   * Always false; the screen never reports itself as selected.
   */
  @Override
  public boolean isSelected() {

    return false;
  }
}
