/*
 * Builds a review page listing every pending configuration change held by a ConfigTaskBase, in
 * five sections in this order: sensor, power, log, device and custom gas. getView clears the
 * container and calls each section builder. The sensor and power builders collect changed commands
 * into the inherited otherItems and items lists, sort them by class into sub-sections and render
 * them through addReviewItems. The log, device and custom gas builders compare each command's
 * getParams values with its getters and add rows straight to the container. Each row carries a
 * ReviewItem.ChangeListener, either an inline setter call or an ItemAction that calls revertItem,
 * and many rows also send a UbsManager event named "Setup_" plus section and item titles.
 */
package com.honeywell.his.ha.dc.review.setup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.libraries.maps.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.GlanceModeReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorMaintenanceReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WiFiSecurityKeyAndModeReviewItem;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.c.p.a.settings2.AlarmAcknowledgeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.AlarmInfoSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.AlarmSettings;
import com.honeywell.his.ha.dc.c.p.a.settings2.AverageTypeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.BacklightOption;
import com.honeywell.his.ha.dc.c.p.a.settings2.BitFlagsCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.BlePinSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.BumpIntervalSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.CalibrationGas;
import com.honeywell.his.ha.dc.c.p.a.settings2.CalibrationIntervalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.ClockInformationSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.ConfidenceLedSettings;
import com.honeywell.his.ha.dc.c.p.a.settings2.CustomGasSettings;
import com.honeywell.his.ha.dc.c.p.a.settings2.EnableSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.GlanceMode;
import com.honeywell.his.ha.dc.c.p.a.settings2.GlanceSequence;
import com.honeywell.his.ha.dc.c.p.a.settings2.GpsDutyPeriodCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.LastRuntimeCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.LcdContrastCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.LogTypeCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.MsgCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.NbiotConfigSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffOption;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.OnOffStatus;
import com.honeywell.his.ha.dc.c.p.a.settings2.PasswordSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.PolicyFlags;
import com.honeywell.his.ha.dc.c.p.a.settings2.RadioPowerSwitch;
import com.honeywell.his.ha.dc.c.p.a.settings2.SafetyWifiConfig;
import com.honeywell.his.ha.dc.c.p.a.settings2.SecureBeepSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorLogIntervalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorLogMask;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorMultiCalibration;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorParaCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorSnCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorUnitCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SiteUserCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.SocketInfoCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.StartModeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.TimeoutSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.UserRightSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WifiConfigCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessChannelSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessInterval;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessOffAlarmSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessPanIdSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.WirelessRoamingSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.ZeroCalSetting;
import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.ha.dc.c.p.manager.BaseDeviceView;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.analytics.UbsManager;
import com.honeywell.his.ha.dc.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceReviewPage extends BaseDeviceView {
    /**
     * Set when addReviewItems shows a SensorUnitCommand row and cleared when that row's listener
     * fires. getView clears it before every rebuild, and isSelected returns it.
     */
    private boolean waitingForConfirm;

    /**
     * Only hands the context and task to BaseDeviceView; nothing is built until getView runs.
     */
    public DeviceReviewPage(Context context, ConfigTaskBase task) {
        super(context, task);
    }

    /**
     * Adds a header whenever the command reports a change. It adds a row only when the interval at
     * getParams index 0 differs from getInterval, with getInterval in third constructor position
     * and the params value in fourth. The listener writes the params value back through
     * setInterval. Example: params 30 and getInterval 60 give a row showing "60" then "30", and
     * analytics records "60".
     */
    private void addSensorLogIntervalItem(){
        // Assumes findItemByCmd returns a non-null SensorLogIntervalCommand for this code, since
        // the cast and isChanged call are not guarded.
        SensorLogIntervalCommand command = (SensorLogIntervalCommand)this.task.findItemByCmd(CommandCode.SENSOR_LOG_INTERVAL_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_info_sensorlog_interval_title));
            // Held in a final local so the anonymous listener can still use it when the row fires
            // later.
            final short interval = (short) command.getParams().get(0);
            if (command.getInterval() != interval) {
                String s1 = this.context.getString(R.string.prg_info_sensorlog_interval_title);
                String s2 = String.valueOf(interval);
                String s3 = String.valueOf(command.getInterval());
                ReviewItem item = new ReviewItem(this.context, s1, s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setInterval(interval);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                // The analytics key is the log section title, an underscore and the item title.
                // The event name adds the "Setup_" prefix, and the recorded value is the
                // getter-side interval s3.
                String key = this.context.getString(R.string.prf_log) + "_" +this.context.getString(R.string.prg_info_sensorlog_interval_title);
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
        }
    }

    /**
     * Handles two codes from getParams: index 0 drives the manual/auto row and index 1 the
     * minute/period row. Each row appears only when its code differs from getPrimaryCode or
     * getSecondaryCode. Each listener writes the params code back through the matching setter.
     */
    private void addLogTypeItems(){
        final LogTypeCommand command = (LogTypeCommand)this.task.findItemByCmd(CommandCode.LOG_TYPE_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_info_log_type));
            byte pCode = (byte) command.getParams().get(0);
            if (command.getPrimaryCode() != pCode) {
                String s1 = this.context.getString(R.string.prg_info_log_manual_auto);
                final byte pCodeVal = pCode;
                // s2 labels the params code, "Manual" for 0 and "Auto" for any other value, and s3
                // is simply the other label. In this row s2 goes in third constructor position and
                // s3 in fourth. Example: params code 0 gives s2 "Manual" and s3 "Auto".
                String s2 = "Auto";
                String s3 = "Manual";
                if(pCodeVal == 0) {
                    s2 = "Manual";
                    s3 = "Auto";
                }
                ReviewItem item = new ReviewItem(this.context, s1, s2, s3, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setPrimaryCode(pCodeVal);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prf_log) + "_" + this.context.getString(R.string.prg_info_log_type)
                        + "_" + this.context.getString(R.string.prg_info_log_manual_auto);
                params.put(key, s2);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
            byte sCode = (byte) command.getParams().get(1);
            if (command.getSecondaryCode() != sCode) {
                String s1 = this.context.getString(R.string.prg_info_log_minute_period);
                // Same pattern for the secondary code: 0 gives s2 the minute label and any other
                // value gives it the hour label. Here the constructor receives s3 before s2, so
                // the params label is the fourth argument. Example: params code 1 gives s2 hour
                // and s3 minute.
                String s2 = this.context.getString(R.string.prg_hour);
                String s3 = this.context.getString(R.string.prg_minute);
                final byte sCodeVal = sCode;
                if(sCodeVal == 0) {
                    s2 = this.context.getString(R.string.prg_minute);
                    s3 = this.context.getString(R.string.prg_hour);
                }
                ReviewItem item = new ReviewItem(this.context, s1, s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setSecondaryCode(sCodeVal);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prf_log) + "_" + this.context.getString(R.string.prg_info_log_type)
                        + "_" + this.context.getString(R.string.prg_info_log_minute_period);
                // The recorded value is s3, the label opposite to the params code.
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
        }
    }

    /**
     * Shows the pending password from getParams index 0, zero-padded to four digits, beside
     * String.valueOf(getPassword()). No equality test is made, so a row is added whenever the
     * command reports a change. The listener stores the same padded string through setPassword.
     */
    private void addPasswordItem() {
        final PasswordSetting command = (PasswordSetting) this.task.findItemByCmd(CommandCode.PASSWORD_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_password));
            final short password = ((Short) command.getParams().get(0)).shortValue();
            // Locale.ENGLISH keeps the digits ASCII. Example: a params value of 42 becomes "0042";
            // %04d only sets a minimum width, so longer values keep all their digits.
            String s1 = String.format(Locale.ENGLISH, "%04d", new Object[]{password});
            String s2 = this.context.getString(R.string.prg_password);
            String currentPassword = String.valueOf(command.getPassword());
            ReviewItem item = new ReviewItem(this.context, s2, currentPassword, s1, new ReviewItem.ChangeListener() {
                @Override
                public void onChanged() {
                    command.setPassword(String.format(Locale.ENGLISH, "%04d", new Object[]{password}));
                }
            });
            this.container.addView(item);
            Map<String, String> params = new HashMap<>();
            String key = this.context.getString(R.string.prg_device_setting) + "_" + this.context.getString(R.string.prg_password);
            // The analytics value is the fixed text "****" rather than either password.
            params.put(key, "****");
            UbsManager.tagEventWithAttributes("Setup_" + key, params);
        }
    }

    /**
     * Returns two rows for one socket, each {sensor name, serial}. Row 0 comes from the command
     * getters (getValue and getSerialNumber), and row 1 from their getParams (type at index 3,
     * serial at index 0). Both commands are looked up with the same socket byte, so both rows
     * describe the same slot.
     */
    private List<String[]> buildSocketRows(int index){
        List<String[]> items = new ArrayList<>();
        byte value = (byte)index;
        SocketInfoCommand command = (SocketInfoCommand) this.task.createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(),value, (byte) 0);
        SensorSnCommand itemSn = (SensorSnCommand) this.task.createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(), value);
        short type = command.getValue();
        GasSensorType gasSensorType = GasSensorType.fromPRGValue(type);
        String sensorName = gasSensorType.getName();
        // A type that GasSensorType names as unknown is shown with the empty-slot label. Unknown
        // and empty sockets therefore look alike, and both get a blank serial below.
        if(sensorName.equals(this.context.getString(R.string.unknown_sensor_name))){
            sensorName = this.context.getString(R.string.sensor_empty);
        }
        boolean emptySlot = sensorName.equals(this.context.getString(R.string.sensor_empty));
        // The serial is blank for an empty slot or when no SensorSnCommand exists for this socket.
        // The SocketInfoCommand itself is used without a null check.
        String sensorSerial = (!emptySlot && itemSn !=null)?itemSn.getSerialNumber():"";
        String[] row = new String[] {sensorName,sensorSerial};
        String paramSensorName;
        String paramSerial = "";
        // Params index 3 holds the pending sensor type as a Short. It goes through the same
        // unknown-to-empty mapping as the getter type.
        short paramType = ((Short) command.getParams().get(3)).shortValue();
        gasSensorType = GasSensorType.fromPRGValue(paramType);
        paramSensorName = gasSensorType.getName();
        if(paramSensorName.equals(this.context.getString(R.string.unknown_sensor_name))){
            paramSensorName = this.context.getString(R.string.sensor_empty);
        }
        emptySlot = paramSensorName.equals(this.context.getString(R.string.sensor_empty));
        // The pending serial is read from the serial command's params index 0 and cast to String.
        paramSerial = (!emptySlot && itemSn !=null)?(String)itemSn.getParams().get(0):"";
        String[] paramRow = new String[] {paramSensorName,paramSerial};
        items.add(row);
        items.add(paramRow);
        return items;
    }

    /**
     * Builds the sensor maintenance widget for sockets 0 to 3. The first list holds each socket's
     * getter row and the second its params row, both in socket order. Its single ItemAction
     * reverts position 0 on all eight commands (four socket info, four serial) at once, skipping
     * any that came back null.
     */
    private View createSensorMaintenanceView(){
        List<String[]> allItemValues = new ArrayList<>();
        List<String[]> allItemValues1 = new ArrayList<>();
        for(int i=0;i<4;i++){
            List<String[]> items = buildSocketRows(i);
            allItemValues.add(items.get(0));
            allItemValues1.add(items.get(1));
            Map<String, String> params = new HashMap<>();
            String key = this.context.getString(R.string.prg_sensor_info);
            // Sends one analytics event per socket, recording only the getter-side sensor name,
            // element 0 of row 0.
            params.put(key, items.get(0)[0]);
            UbsManager.tagEventWithAttributes("Setup_" + key, params);
        }
        List<AbstractCalCommand> items = new ArrayList<>();
        // These lookups repeat the ones in buildSocketRows for the same sockets, because
        // ItemAction needs the command objects rather than the row strings.
        items.add(this.task.createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(),(byte)0,(byte)0));
        items.add(this.task.createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(),(byte)1,(byte)0));
        items.add(this.task.createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(),(byte)2,(byte)0));
        items.add(this.task.createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(),(byte)3,(byte)0));
        items.add( this.task.createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(),(byte)0));
        items.add( this.task.createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(),(byte)1));
        items.add( this.task.createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(),(byte)2));
        items.add( this.task.createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(),(byte)3));
        SensorMaintenanceReviewItem maintenanceReviewItem = new SensorMaintenanceReviewItem(this.context, allItemValues, allItemValues1,
                new ItemAction(items, 0));
        // Keeps the composite widget out of focus traversal.
        maintenanceReviewItem.setFocusable(false);
        return maintenanceReviewItem;
    }

    /**
     * Lists per-sensor logging switches. The mask byte at getParams index 0 carries one bit per
     * sensor reading key. Each key whose bit differs from logMask.isBitSet(key) gets a row titled
     * with the sensor name and its display unit. Example: mask 0x05 and key 2 give 5 & 4 = 4, so
     * switchStatus is true; if isBitSet(2) is false, the row shows "Disable" then "Enable".
     */
    private void addLogMapItems(){
        final SensorLogMask logMask = (SensorLogMask) this.task.findItemByCmd(CommandCode.SENSOR_LOGMAP_GET.getCmdIndex());
        if (logMask.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_sensor_info_log_map));
            byte booleanMask = ((Byte) logMask.getParams().get(0)).byteValue();
            for (Integer iKey : this.task.getSensorReadings().keySet()) {
                final int key = iKey.intValue();
                // The byte is widened to int before masking. For keys 0 to 7 the result is either
                // 0 or the single tested bit, which is positive, so the > 0 test reads that bit.
                boolean switchStatus = (booleanMask & (1 << key)) > 0;
                if (switchStatus != logMask.isBitSet(key)) {
                    // The title is the reading's name followed by the MeasureUnit name of its
                    // format's display unit code in parentheses.
                    String s1 = this.task.getSensorReadings().get(Integer.valueOf(key)).getName() + "(" + MeasureUnit.fromValue(this.task.getSensorReadings().get(Integer.valueOf(key)).getFormat().getDispUnitCode()).getName() + ")";
                    String s2 = switchStatus ? "Enable" : "Disable";
                    String s3 = !logMask.isBitSet(key) ? "Disable" : "Enable";
                    final boolean enable = switchStatus;
                    ReviewItem item = new ReviewItem(this.context, s1, s3, s2, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            // key and enable are final copies, so the listener later sets exactly
                            // this sensor's bit to the params state.
                            logMask.setBit(key, enable);
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String analyticsKey = this.context.getString(R.string.prf_log) + "_" + this.context.getString(R.string.prg_sensor_info_log_map)
                            + "_" + this.task.getSensorReadings().get(Integer.valueOf(key)).getName();
                    params.put(analyticsKey, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + analyticsKey, params);
                }
            }
        }
    }

    /**
     * Returns null when collectSensorItems finds no change, and getView then skips the section.
     * Otherwise the section header goes straight into the container now, and getView appends the
     * returned layout afterwards, which places the header above the sub-sections. Commands are
     * sorted by class into six groups and rendered in the order summary, unit, calibration,
     * multi-calibration, sensor info, zero calibration.
     */
    private View createSensorSection(){
        LinearLayout sensorView = null;
        if (collectSensorItems()) {
            addSectionHeader(this.context.getString(R.string.prg_sensor_setup));
            sensorView = new LinearLayout(this.context);
            sensorView.setOrientation(LinearLayout.VERTICAL);
            List<AbstractCalCommand> calibrationItems = new ArrayList<>();
            List<AbstractCalCommand> summaryItems = new ArrayList<>();
            List<AbstractCalCommand> unitItems = new ArrayList<>();
            List<AbstractCalCommand> multiCalibrationItems = new ArrayList<>();
            List<AbstractCalCommand> sensorTypeItems = new ArrayList<>();
            List<AbstractCalCommand> zeroCaliItems = new ArrayList<>();
            // otherItems was just filled by collectSensorItems; the loop reads it by index without
            // changing it.
            int totalItemsNumEx = this.otherItems.size();
            for (int i = 0; i < totalItemsNumEx; i++) {
                AbstractCalCommand item = this.otherItems.get(i);
                // The first matching instanceof branch wins, so a command matching several tests
                // lands in the earliest group.
                if ((item instanceof SensorSummaryCommand)) {
                    summaryItems.add(item);
                } else if ((item instanceof BumpIntervalSetting) || ((item instanceof SensorParaCommand)) || ((item instanceof CalibrationIntervalCommand)) || ((item instanceof CalibrationGas))) {
                    calibrationItems.add(item);
                } else if ((item instanceof SensorMultiCalibration)) {
                    multiCalibrationItems.add(item);
                } else if ((item instanceof SensorSnCommand) || (item instanceof SocketInfoCommand)) {
                    sensorTypeItems.add(item);
                } else if ((item instanceof ZeroCalSetting)) {
                    zeroCaliItems.add(item);
                } else if ((item instanceof SensorUnitCommand)) {
                    unitItems.add(item);
                }
            }
            if (summaryItems.size() > 0) {
                addSectionByResId(summaryItems, R.string.prg_sensor_set, sensorView);
            }
            if (unitItems.size() > 0) {
                addSectionByResId(unitItems, R.string.prg_measure_unit, sensorView);
            }
            if (calibrationItems.size() > 0) {
                addSectionByResId(calibrationItems, R.string.prg_sensor_log_map_title, sensorView);
            }
            if (multiCalibrationItems.size() > 0) {
                addSectionByResId(multiCalibrationItems, R.string.prg_sensor_multi_calibration_title, sensorView);
            }
            // Serial and socket changes are not rendered one by one; any of them triggers the
            // whole four-socket maintenance view, which rebuilds its rows from the task.
            if (sensorTypeItems.size() > 0) {
                addSubtitle(sensorView, this.context.getString(R.string.prg_sensor_info));
                sensorView.addView(createSensorMaintenanceView());
                View.inflate(this.context, R.layout.divider_line, sensorView);
            }
            if (zeroCaliItems.size() > 0) {
                addSectionByResId(zeroCaliItems, R.string.prg_cali_at_zero_title, sensorView);
            }
        }
        return sensorView;
    }

    /**
     * Adds a red item title straight to the container, not to a section layout, so it appears
     * after whatever was added last. Layout params -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     * Padding is the inherited indent on the left and 5 dp top and bottom, and the font dimension
     * is converted from pixels to sp.
     */
    private void addHeaderText(String headerText) {
        TextView header = new TextView(this.context);
        header.setText(headerText);
        header.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        header.setTextColor(this.context.getResources().getColor(R.color.red_text));
        header.setPadding(this.indent, DensityUtil.dpToPx(this.context, 5), 0, DensityUtil.dpToPx(this.context, 5));
        header.setTextSize(DensityUtil.pxToSp(this.context, this.context.getResources().getDimensionPixelSize(R.dimen.prg_font_setting_end_right_text)));
        this.container.addView(header);
    }

    /**
     * Mirrors the four adders in addLogSection: returns true as soon as the log map, data type,
     * log type or log interval command reports a change. The checks run in that order and stop at
     * the first hit; each findItemByCmd result is assumed non-null.
     */
    private boolean hasLogSettings() {
        boolean hasSettings = false;
        if (this.task.findItemByCmd(CommandCode.SENSOR_LOGMAP_GET.getCmdIndex()).isChanged()) {
            hasSettings = true;
        } else if (((BitFlagsCommand) this.task.findItemByCmd(CommandCode.DATA_TYPE_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        } else if (((LogTypeCommand) this.task.findItemByCmd(CommandCode.LOG_TYPE_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        } else if (((SensorLogIntervalCommand) this.task.findItemByCmd(CommandCode.SENSOR_LOG_INTERVAL_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        }
        return hasSettings;
    }

    /**
     * Scans custom gas slots 0 to 7 and stops at the first slot whose command exists and is
     * changed. A null slot is skipped rather than ending the scan.
     */
    private boolean hasCustomGas() {
        boolean hasCustomGas = false;
        int index = 0;
        while (index < 8) {
            CustomGasSettings command = (CustomGasSettings) this.task.createItem(CommandCode.CUSTOM_GAS_GET.getCmdIndex(), (byte) index);
            if (command == null || !command.isChanged()) {
                index++;
            } else {
                hasCustomGas = true;
                break;
            }
        }
        return hasCustomGas;
    }

    /**
     * Mirrors the six adders in addDeviceSection: password, LCD contrast, confidence LED,
     * backlight, secure beep and clock information, checked in that order with no null checks.
     */
    private boolean hasDeviceSettings() {
        boolean hasSettings = false;
        if (((PasswordSetting) this.task.findItemByCmd(CommandCode.PASSWORD_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        } else if (((LcdContrastCommand) this.task.findItemByCmd(CommandCode.LCD_CONTRAST_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        } else if (((ConfidenceLedSettings) this.task.findItemByCmd(CommandCode.CONFIDENCE_LED_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        } else if (((BacklightOption) this.task.findItemByCmd(CommandCode.BACKLIGHT_OPTION_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        } else if (((SecureBeepSetting) this.task.findItemByCmd(CommandCode.SECURE_BEEP_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        } else if (((ClockInformationSetting) this.task.findItemByCmd(CommandCode.CLOCK_INFORMATION_GET.getCmdIndex())).isChanged()) {
            hasSettings = true;
        }
        return hasSettings;
    }

    /**
     * Clears both items and otherItems. collectSensorItems does the same, so only the list
     * of the most recent collector survives. getView() therefore builds the sensor section
     * completely, consuming otherItems, before createPowerSection calls this method.
     */
    private boolean collectPowerItems(){
        // The return value is true if at least one power-related command was queued in items;
        // createPowerSection then sorts items by class. Most findItemByCmd results are used
        // unchecked, while the GPS duty period, Wi-Fi and wireless lookups are null-checked.
        boolean hasPowerChanged = false;
        this.items.clear();
        this.otherItems.clear();
        LastRuntimeCommand lastRuntimeCommand = (LastRuntimeCommand) this.task.findItemByCmd(CommandCode.LAST_RUNTIME_GET.getCmdIndex());
        if (lastRuntimeCommand.isChanged()) {
            this.items.add(lastRuntimeCommand);
            hasPowerChanged = true;
        }
        EnableSetting powerZeroItem = (EnableSetting) this.task.findItemByCmd(CommandCode.POWER_ZERO_GET.getCmdIndex());
        if (powerZeroItem.isChanged()) {
            this.items.add(powerZeroItem);
            hasPowerChanged = true;
        }
        PolicyFlags policyFlags = (PolicyFlags) this.task.findItemByCmd(CommandCode.POLICY_GET.getCmdIndex());
        if (policyFlags.isChanged()) {
            this.items.add(policyFlags);
            hasPowerChanged = true;
        }
        // Timeout and alarm acknowledge items are considered only when the firmware string is at
        // or above "1.16" by String.compareTo. That test compares characters, not numbers: "1.2"
        // passes because '2' > '1', while "1.100" fails because '0' < '6'.
        String version = this.task.getSession().getFirmwareVersion();
        if("1.16".compareTo(version) <= 0) {
            TimeoutSetting timeoutSetting = (TimeoutSetting) this.task.findItemByCmd(CommandCode.Time_OutSetting_GET.getCmdIndex());
            AlarmAcknowledgeSetting alarmSetting = null;
            if (timeoutSetting.isChanged()) {
                this.items.add(timeoutSetting);
                hasPowerChanged = true;
            }
            alarmSetting = (AlarmAcknowledgeSetting) this.task.findItemByCmd(CommandCode.Alarm_Acknowledge_GET.getCmdIndex());
            if (alarmSetting.isChanged()) {
                this.items.add(alarmSetting);
                hasPowerChanged = true;
            }
        }
        AlarmInfoSetting alarmInfoSetting = (AlarmInfoSetting) this.task.findItemByCmd(CommandCode.ALARM_INFO_GET.getCmdIndex());
        if (alarmInfoSetting.isChanged()) {
            this.items.add(alarmInfoSetting);
            hasPowerChanged = true;
        }
        AlarmSettings alarmSetting = (AlarmSettings) this.task.findItemByCmd(CommandCode.WORKER_DOWN_GET.getCmdIndex());
        if (alarmSetting.isChanged()) {
            this.items.add(alarmSetting);
            hasPowerChanged = true;
        }
        // getSetting yields a Byte radio index, and a null index skips the item. The index picks
        // the RADIO_POWER_GET command from createItem. The cast class (OnOffCommand here,
        // OnOffStatus for BLE, OnOffOption for Wi-Fi, RadioPowerSwitch for wireless) decides where
        // createPowerSection later routes the item.
        Byte index = this.task.getSetting("gps");
        OnOffCommand gpsItem = null;
        if (index != null) {
            gpsItem = (OnOffCommand) this.task.createItem(CommandCode.RADIO_POWER_GET.getCmdIndex(), index);
            if (gpsItem != null && gpsItem.isChanged()) {
                this.items.add(gpsItem);
                hasPowerChanged = true;
            }
        }
        GpsDutyPeriodCommand gpsDutyPeriodCommand = (GpsDutyPeriodCommand) this.task.findItemByCmd(CommandCode.GPS_DUTY_PERIOD_GET.getCmdIndex());
        if (null != gpsDutyPeriodCommand && gpsDutyPeriodCommand.isChanged()) {
            this.items.add(gpsDutyPeriodCommand);
            hasPowerChanged = true;
        }
        index = this.task.getSetting("ble");
        OnOffStatus bleOnOffItem = null;
        if (index != null) {
            bleOnOffItem = (OnOffStatus) this.task.createItem(CommandCode.RADIO_POWER_GET.getCmdIndex(), index);
            // Once a BLE index exists, the command from createItem is assumed non-null.
            if (bleOnOffItem.isChanged()) {
                this.items.add(bleOnOffItem);
                hasPowerChanged = true;
            }
        }
        BlePinSetting blePinItem = (BlePinSetting) this.task.findItemByCmd(CommandCode.BLE_PIN_GET.getCmdIndex());
        if (blePinItem.isChanged()) {
            this.items.add(blePinItem);
            hasPowerChanged = true;
        }
        UserRightSetting userRightSetting = (UserRightSetting) this.task.findItemByCmd(CommandCode.USER_RIGHT_GET.getCmdIndex());
        if (userRightSetting.isChanged()) {
            this.items.add(userRightSetting);
            hasPowerChanged = true;
        }
        StartModeSetting startModeSetting = (StartModeSetting) this.task.findItemByCmd(CommandCode.START_MODE_GET.getCmdIndex());
        if (startModeSetting.isChanged()) {
            this.items.add(startModeSetting);
            hasPowerChanged = true;
        }
        GlanceMode glanceModeSetting = (GlanceMode) this.task.findItemByCmd(CommandCode.GLANCE_MODE_GET.getCmdIndex());
        if (glanceModeSetting.isChanged()) {
            this.items.add(glanceModeSetting);
            hasPowerChanged = true;
        }
        GlanceSequence glanceSequenceSetting = (GlanceSequence) this.task.findItemByCmd(CommandCode.GLANCE_SEQ_GET.getCmdIndex());
        if (glanceSequenceSetting.isChanged()) {
            this.items.add(glanceSequenceSetting);
            hasPowerChanged = true;
        }
        AverageTypeSetting averageTypeSetting = (AverageTypeSetting) this.task.findItemByCmd(CommandCode.AVERAGE_TYPE_GET.getCmdIndex());
        if (averageTypeSetting.isChanged()) {
            this.items.add(averageTypeSetting);
            hasPowerChanged = true;
        }
        SiteUserCommand siteUserSetting = (SiteUserCommand) this.task.findItemByCmd(CommandCode.SITE_USER_GET.getCmdIndex());
        if (siteUserSetting.isChanged()) {
            this.items.add(siteUserSetting);
            hasPowerChanged = true;
        }
        SafetyWifiConfig safetyNexWifiConfig = (SafetyWifiConfig) this.task.findItemByCmd(CommandCode.SAFETY_NEX_WIFI_CFG_GET.getCmdIndex());
        if (safetyNexWifiConfig != null && safetyNexWifiConfig.isChanged()) {
            this.items.add(safetyNexWifiConfig);
            hasPowerChanged = true;
        }
        WifiConfigCommand wifiCommand = (WifiConfigCommand) this.task.findItemByCmd(CommandCode.WIFI_CFG_GET.getCmdIndex());
        if (wifiCommand != null && wifiCommand.isChanged()) {
            this.items.add(wifiCommand);
            hasPowerChanged = true;
        }
        // When an "nbIoT" setting exists, the radio power command from findItemByCmd and the
        // NB-IoT config command are both queued without an isChanged test, and the section is
        // forced to show.
        if (null != this.task.getSetting("nbIoT")) {
            OnOffSetting nbIoTOnOffStatus = (OnOffSetting) this.task.findItemByCmd(CommandCode.RADIO_POWER_GET.getCmdIndex());
            this.items.add(nbIoTOnOffStatus);
            NbiotConfigSetting nbiotConfigStatus = (NbiotConfigSetting) this.task.findItemByCmd(CommandCode.NBIOT_CONFIG_INFO_GET.getCmdIndex());
            this.items.add(nbiotConfigStatus);
            hasPowerChanged = true;
        }
        index = this.task.getSetting("Wi-Fi");
        OnOffOption wiFiOnOffOption = null;
        if (index != null) {
            wiFiOnOffOption = (OnOffOption) this.task.createItem(CommandCode.RADIO_POWER_GET.getCmdIndex(), index);
            if (null != wiFiOnOffOption && wiFiOnOffOption.isChanged()) {
                this.items.add(wiFiOnOffOption);
                hasPowerChanged = true;
            }
        }
        // Message commands are probed at indices 0 to 9. The first null result ends the loop, so a
        // gap hides every later index.
        for(int i=0;i<10;i++) {
            MsgCommand command = (MsgCommand) this.task.createItem(CommandCode.MSG_COMMAND_GET.getCmdIndex(),(byte)i);
            if(null != command) {
                if(command.isChanged()) {
                    this.items.add(command);
                    hasPowerChanged = true;
                }
            }
            else{
                break;
            }
        }
        index = this.task.getSetting("wireless");
        RadioPowerSwitch wirelessOnOffCommand = null;
        if (index != null) {
            wirelessOnOffCommand = (RadioPowerSwitch) this.task.createItem(CommandCode.RADIO_POWER_GET.getCmdIndex(), index);
            if (null != wirelessOnOffCommand && wirelessOnOffCommand.isChanged()) {
                this.items.add(wirelessOnOffCommand);
                hasPowerChanged = true;
            }
        }
        WirelessPanIdSetting wirelessPanIdSetting = (WirelessPanIdSetting) this.task.findItemByCmd(CommandCode.WIRELESS_PAN_ID_GET.getCmdIndex());
        if (wirelessPanIdSetting != null && wirelessPanIdSetting.isChanged()) {
            this.items.add(wirelessPanIdSetting);
            hasPowerChanged = true;
        }
        WirelessChannelSetting wirelessChannelSetting = (WirelessChannelSetting) this.task.findItemByCmd(CommandCode.WIRELESS_CHANNEL_GET.getCmdIndex());
        if (wirelessChannelSetting != null && wirelessChannelSetting.isChanged()) {
            this.items.add(wirelessChannelSetting);
            hasPowerChanged = true;
        }
        WirelessInterval wirelessIntervalSetting = (WirelessInterval) this.task.findItemByCmd(CommandCode.WIRELESS_INTERVAL_GET.getCmdIndex());
        if (wirelessIntervalSetting != null && wirelessIntervalSetting.isChanged()) {
            this.items.add(wirelessIntervalSetting);
            hasPowerChanged = true;
        }
        WirelessOffAlarmSetting wirelessOffAlarmSetting = (WirelessOffAlarmSetting) this.task.findItemByCmd(CommandCode.WIRELESS_OFF_ALARM_GET.getCmdIndex());
        if (wirelessOffAlarmSetting != null && wirelessOffAlarmSetting.isChanged()) {
            this.items.add(wirelessOffAlarmSetting);
            hasPowerChanged = true;
        }
        WirelessRoamingSetting wirelessRoamingSetting = (WirelessRoamingSetting) this.task.findItemByCmd(CommandCode.WIRELESS_ROAMING_GET.getCmdIndex());
        if (wirelessRoamingSetting != null && wirelessRoamingSetting.isChanged()) {
            this.items.add(wirelessRoamingSetting);
            hasPowerChanged = true;
        }
        return hasPowerChanged;
    }

    /**
     * Also clears items; see collectPowerItems for why the two sections must be built one
     * after the other.
     */
    private boolean collectSensorItems(){
        // Gathers changed sensor commands into otherItems and returns true if any was added. The
        // order is the summary, unit commands at indices 2 and 3, five per-sensor commands for
        // each reading key, then sockets 0 to 3, multi-calibration and zero calibration.
        this.otherItems.clear();
        this.items.clear();
        HashMap<Integer, SensorInfo> readings = this.task.getSensorReadings();
        // getRootItem is cast to SensorSummaryCommand, so the task's root item must be the sensor
        // summary.
        SensorSummaryCommand summaryCommand = (SensorSummaryCommand) this.task.getRootItem();
        boolean hasSensorInfoChanged = false;
        if (summaryCommand.isChanged()) {
            this.otherItems.add(summaryCommand);
            hasSensorInfoChanged = true;
        }
        // Unit commands are queued index 2 first, then index 3. addReviewItems relies on that
        // order when it reverts items.get(1) as the second unit command.
        SensorUnitCommand itemUnitLel = (SensorUnitCommand) this.task.createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(), (byte) 2);
        if (null != itemUnitLel && itemUnitLel.isChanged()) {
            this.otherItems.add(itemUnitLel);
            hasSensorInfoChanged = true;
        }
        SensorUnitCommand itemUnitVol = (SensorUnitCommand)this.task.createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(),(byte)3);
        if(null != itemUnitVol){
            if(itemUnitVol.isChanged()) {
                this.otherItems.add(itemUnitVol);
                hasSensorInfoChanged = true;
            }
        }
        // For each sensor key, the calibration interval, bump interval and parameter commands are
        // assumed to exist; the serial and calibration gas commands may be null and are checked.
        for (Integer iKey : readings.keySet()) {
            int sensorKey = iKey.intValue();

            CalibrationIntervalCommand calibrationIntervalCommand = (CalibrationIntervalCommand) this.task.createItem(CommandCode.SENSOR_CALIBRATION_INTERVAL_GET.getCmdIndex(), (byte) sensorKey);
            if (calibrationIntervalCommand.isChanged()) {
                this.otherItems.add(calibrationIntervalCommand);
                hasSensorInfoChanged = true;
            }

            BumpIntervalSetting bumpSettingCommand = (BumpIntervalSetting) this.task.createItem(CommandCode.SENSOR_BUMP_INTERVAL_GET.getCmdIndex(), (byte) sensorKey);
            if (bumpSettingCommand.isChanged()) {
                this.otherItems.add(bumpSettingCommand);
                hasSensorInfoChanged = true;
            }

            SensorParaCommand sensorParaCommand = (SensorParaCommand) this.task.createItem(CommandCode.SENSOR_PARA_GET.getCmdIndex(), (byte) sensorKey);
            if (sensorParaCommand.isChanged()) {
                this.otherItems.add(sensorParaCommand);
                hasSensorInfoChanged = true;
            }

            SensorSnCommand sensorSnCommand = (SensorSnCommand) this.task.createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(), (byte) sensorKey);
            if (null != sensorSnCommand) {
                if (sensorSnCommand.isChanged()) {
                    this.otherItems.add(sensorSnCommand);
                    hasSensorInfoChanged = true;
                }
            }

            CalibrationGas calibrationGas = (CalibrationGas) this.task.createItem(CommandCode.CAL_MEAS_GAS_GET.getCmdIndex(),(byte)sensorKey);
            if(null != calibrationGas){
                if(calibrationGas.isChanged()){
                    this.otherItems.add(calibrationGas);
                    hasSensorInfoChanged = true;
                }
            }
        }
        // Sockets 0 to 3 are looked up with the socket byte and a 0 value, as in buildSocketRows.
        for (int i = 0; i < 4; i++) {
            SocketInfoCommand socketInfoCommand = (SocketInfoCommand) this.task.createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(), (byte) i, (byte) 0);
            if (socketInfoCommand.isChanged()) {
                this.otherItems.add(socketInfoCommand);
                hasSensorInfoChanged = true;
            }
        }
        SensorMultiCalibration sensorMultiCalibrationGet = (SensorMultiCalibration) this.task.findItemByCmd(CommandCode.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
        if (sensorMultiCalibrationGet != null && sensorMultiCalibrationGet.isChanged()) {
            this.otherItems.add(sensorMultiCalibrationGet);
            hasSensorInfoChanged = true;
        }

        ZeroCalSetting zeroCalibrationSetting = (ZeroCalSetting) this.task.findItemByCmd(CommandCode.ZERO_CAL_GET_AND_SET.getCmdIndex());
        if (zeroCalibrationSetting != null && zeroCalibrationSetting.isChanged()) {
            this.otherItems.add(zeroCalibrationSetting);
            hasSensorInfoChanged = true;
        }
        return hasSensorInfoChanged;
    }

    /**
     * Called first in getView so a unit-confirmation flag from the previous build does not
     * survive; addReviewItems sets it again if a unit row is still shown.
     */
    private void resetPendingState() {
        this.waitingForConfirm = false;
    }

    /**
     * Params index 1 holds the pending timeout as a Short, and index 0 holds the brightness mode
     * as a Byte. Each differing value gets its own row, timeout first, with English titles written
     * in code rather than resources. Each listener writes the params value back through setTimeout
     * or setBrightness.
     */
    private void addBacklightItems() {
        BacklightOption command = (BacklightOption) this.task.findItemByCmd(CommandCode.BACKLIGHT_OPTION_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText("Back Light");
            final short timeout = ((Short) command.getParams().get(1)).shortValue();
            if (timeout != command.getTimeout()) {
                String s2 = String.valueOf(timeout);
                String s3 = String.valueOf(command.getTimeout());
                ReviewItem item = new ReviewItem(this.context, "Trigger Value", s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setTimeout(timeout);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prg_device_setting) + "_" + "Back Light";
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
            final byte brightness = ((Byte) command.getParams().get(0)).byteValue();
            if (brightness != command.getBrightness()) {
                // Brightness code 0 reads "Auto", 1 reads "Manual", and any other code reads
                // "Off". Example: params 2 and getBrightness 0 show "Auto" then "Off".
                String s2 = brightness == (byte)0x00 ? "Auto" : brightness == (byte)0x01 ?"Manual":"Off";
                String s3 = command.getBrightness() == (byte)0x00 ? "Auto" : command.getBrightness() == (byte)0x01 ?"Manual":"Off";
                ReviewItem item = new ReviewItem(this.context, "Back Light Option", s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setBrightness(brightness);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prg_device_setting) + "_" + "Back Light Option";
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
        }
    }

    /**
     * Shows only the first changed parameter, so getChangedItems must hold at least one entry
     * whenever isChanged is true. The row's ItemAction reverts position 0, and analytics records
     * that parameter's value.
     */
    private void addSecureBeepItem() {
        SecureBeepSetting command = (SecureBeepSetting) this.task.findItemByCmd(CommandCode.SECURE_BEEP_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_secure_beep_title));
            CalParamItem paramItem = command.getChangedItems().get(0);
            ReviewItem item = new ReviewItem(this.context, paramItem, new ItemAction(command, 0));
            this.container.addView(item);
            Map<String, String> params = new HashMap<>();
            String key = this.context.getString(R.string.prg_device_setting) + "_" + this.context.getString(R.string.prg_secure_beep_title);
            params.put(key, paramItem.getValue());
            UbsManager.tagEventWithAttributes("Setup_" + key, params);
        }
    }

    /**
     * Params index 0 holds the pending enabled flag and index 1 the level byte. Each differing
     * value gets a row whose listener writes it back through setEnabled or setLevel.
     */
    private void addConfidenceLedItems() {
        final ConfidenceLedSettings command = (ConfidenceLedSettings) this.task.findItemByCmd(CommandCode.CONFIDENCE_LED_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_confidence_title));
            final boolean status = ((Boolean) command.getParams().get(0)).booleanValue();
            if (status != command.isEnabled()) {
                String s1 = this.context.getString(R.string.prg_confidence_title);
                String s2 = status ? "Enable" : "Disable";
                // s3 negates status instead of reading isEnabled. That gives the getter's label
                // because the branch only runs when the two differ: status true means isEnabled is
                // false, so s3 is "Disable".
                String s3 = !status ? "Enable" : "Disable";
                ReviewItem item = new ReviewItem(this.context, s1, s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setEnabled(status);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prg_device_setting) + "_" + this.context.getString(R.string.prg_confidence_title);
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
            final byte level = ((Byte) command.getParams().get(1)).byteValue();
            if (level != command.getLevel()) {
                String s1 = this.context.getString(R.string.prg_sound_level);
                String s2 = String.valueOf(level);
                String s3 = String.valueOf(command.getLevel());
                ReviewItem item = new ReviewItem(this.context, s1, s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setLevel(level);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prg_device_setting) + "_" + this.context.getString(R.string.prg_sound_level);
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
        }
    }

    /**
     * Walks custom gas slots 0 to 7. For each slot whose command exists and is changed, getParams
     * index 0 holds the pending GasInfo and getGasInfo the current one. Each of the ten fields
     * that differs gets its own header, a row titled with the slot label and an analytics event.
     * Example: slot index 0 is labelled with the order prefix plus "1 ", while its analytics key
     * uses "0".
     */
    private void addCustomGasItems() {
        int index = 0;
        while (index < 8) {
            final CustomGasSettings command = (CustomGasSettings) this.task.createItem(CommandCode.CUSTOM_GAS_GET.getCmdIndex(), (byte) index);
            // A missing or unchanged slot advances here, and the changed branch advances at its
            // end, so both paths move index on and the loop ends after slot 7.
            if (command == null || !command.isChanged()) {
                index++;
            } else {
                final GasInfo gasInfo = (GasInfo) command.getParams().get(0);
                // The order prefix is resolved through MCSApplication.getInstance(), while the
                // other strings here come from this.context.
                String order = MCSApplication.getInstance().getString(R.string.prg_custom_gas_order) + (index + 1) + " ";
                // Text fields are compared with equals, so the current GasInfo's name, number and
                // formula must be non-null.
                if (!command.getGasInfo().getGasName().equals(gasInfo.getGasName())) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_name);
                    addHeaderText(headerText);
                    // The pending name is copied into a final local, so the listener stores the
                    // value seen when the row was built.
                    final String name = gasInfo.getGasName();
                    String title = order + this.context.getString(R.string.prg_custom_gas_name);
                    String s3 = command.getGasInfo().getGasName();
                    ReviewItem item = new ReviewItem(this.context, title, s3, name, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setGasName(name);
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_name);
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (!command.getGasInfo().getGasNumber().equals(gasInfo.getGasNumber())) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_cas_no);
                    addHeaderText(headerText);
                    final String sn = gasInfo.getGasNumber();
                    String title = order + this.context.getString(R.string.prg_custom_gas_cas_no);
                    String s3 = command.getGasInfo().getGasNumber();
                    ReviewItem item = new ReviewItem(this.context, title, s3, sn, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setGasNumber(sn);
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_cas_no) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (!command.getGasInfo().getFomula().equals(gasInfo.getFomula())) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_formula);
                    addHeaderText(headerText);
                    final String formulaValue = gasInfo.getFomula();
                    String title = order + this.context.getString(R.string.prg_custom_gas_formula);
                    String s3 = command.getGasInfo().getFomula();
                    ReviewItem item = new ReviewItem(this.context, title, s3, formulaValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setFormula(formulaValue);
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_formula) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                // Numeric fields are compared with !=. Their listeners read the field from the
                // captured gasInfo when the row fires, not from a copy taken at build time.
                if (command.getGasInfo().getMW() != gasInfo.getMW()) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_mw);
                    addHeaderText(headerText);
                    String mwValue = String.valueOf(gasInfo.getMW());
                    String title = order + this.context.getString(R.string.prg_custom_gas_mw);
                    String s3 = String.valueOf(command.getGasInfo().getMW());
                    ReviewItem item = new ReviewItem(this.context, title, s3, mwValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setMW(gasInfo.getMW());
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_mw) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (command.getGasInfo().getMinRAELEL() != gasInfo.getMinRAELEL()) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_cfel);
                    addHeaderText(headerText);
                    String minRaeValue = String.valueOf(gasInfo.getMinRAELEL());
                    String title = order + this.context.getString(R.string.prg_custom_gas_cfel);
                    String s3 = String.valueOf(command.getGasInfo().getMinRAELEL());
                    ReviewItem item = new ReviewItem(this.context, title, s3, minRaeValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setCflel(gasInfo.getMinRAELEL());
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_cfel) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (command.getGasInfo().getHighAlarm() != gasInfo.getHighAlarm()) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_high_alarm);
                    addHeaderText(headerText);
                    String highAlarmValue = String.valueOf(gasInfo.getHighAlarm());
                    String title = order + this.context.getString(R.string.prg_custom_gas_high_alarm);
                    String s3 = String.valueOf(command.getGasInfo().getHighAlarm());
                    ReviewItem item = new ReviewItem(this.context, title, s3, highAlarmValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setHighAlarm(gasInfo.getHighAlarm());
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_high_alarm) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (command.getGasInfo().getLowAlarm() != gasInfo.getLowAlarm()) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_low_alarm);
                    addHeaderText(headerText);
                    String lowAlarmValue = String.valueOf(gasInfo.getLowAlarm());
                    String title = order + this.context.getString(R.string.prg_custom_gas_low_alarm);
                    String s3 = String.valueOf(command.getGasInfo().getLowAlarm());
                    ReviewItem item = new ReviewItem(this.context, title, s3, lowAlarmValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setLowAlarm(gasInfo.getLowAlarm());
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_low_alarm) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (command.getGasInfo().getTWAAlarm() != gasInfo.getTWAAlarm()) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_twa_alarm);
                    addHeaderText(headerText);
                    String twaAlarmValue = String.valueOf(gasInfo.getTWAAlarm());
                    String title = order + this.context.getString(R.string.prg_custom_gas_twa_alarm);
                    String s3 = String.valueOf(command.getGasInfo().getTWAAlarm());
                    ReviewItem item = new ReviewItem(this.context, title, s3, twaAlarmValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setTwaAlarm(gasInfo.getTWAAlarm());
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_twa_alarm) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (command.getGasInfo().getSTELAlarm() != gasInfo.getSTELAlarm()) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_stel_alarm);
                    addHeaderText(headerText);
                    String stlAlarmValue = String.valueOf(gasInfo.getSTELAlarm());
                    String title = order + this.context.getString(R.string.prg_custom_gas_stel_alarm);
                    String s3 = String.valueOf(command.getGasInfo().getSTELAlarm());
                    ReviewItem item = new ReviewItem(this.context, title, s3, stlAlarmValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setStelAlarm(gasInfo.getSTELAlarm());
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_stel_alarm) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                if (command.getGasInfo().getSpan() != gasInfo.getSpan()) {
                    String headerText = this.context.getString(R.string.prg_custom_gas_span);
                    addHeaderText(headerText);
                    String spanValue = String.valueOf(gasInfo.getSpan());
                    String title = order + this.context.getString(R.string.prg_custom_gas_span);
                    String s3 = String.valueOf(command.getGasInfo().getSpan());
                    ReviewItem item = new ReviewItem(this.context, title, s3, spanValue, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            command.setSpan(gasInfo.getSpan());
                        }
                    });
                    this.container.addView(item);
                    Map<String, String> params = new HashMap<>();
                    String key = this.context.getString(R.string.prg_custom_gas_setup) + "_" + String.valueOf(index) + "_" +
                            this.context.getString(R.string.prg_custom_gas_span) ;
                    params.put(key, s3);
                    UbsManager.tagEventWithAttributes("Setup_" + key, params);
                }
                index++;
            }
        }
    }

    /**
     * Compares four bits of the pending mask at getParams index 0 with getFlag0 to getFlag3: bit
     * value 1 is Min, 2 Avg, 4 Max and 8 Realtime. Example: mask 0x05 means Min and Max on, Avg
     * and Realtime off. With all four getters false, only the Min and Max rows appear, each
     * showing "Disable" then "Enable".
     */
    private void addDataTypeItems(){
        final BitFlagsCommand command = (BitFlagsCommand)this.task.findItemByCmd(CommandCode.DATA_TYPE_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_info_log_data));
            byte booleanColumnMask = (byte) command.getParams().get(0);
            boolean switchMin = (booleanColumnMask & 1) > 0;
            if (switchMin != command.getFlag0()) {
                final boolean enableMin = switchMin;
                String s2 = switchMin ? "Enable" : "Disable";
                String s3 = command.getFlag0() ? "Enable" : "Disable";
                ReviewItem item = new ReviewItem(this.context, "Min", s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setFlag0(enableMin);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prf_log) + "_" + this.context.getString(R.string.prg_info_log_data) + "_" + "Min";
                params.put(key, s3);

                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
            boolean switchAvg = (booleanColumnMask & 2) > 0;
            if (switchAvg != command.getFlag1()) {
                final boolean enableAvg = switchAvg;
                String s2 = switchAvg ? "Enable" : "Disable";
                String s3 = command.getFlag1() ? "Enable" : "Disable";
                ReviewItem item = new ReviewItem(this.context, "Avg", s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setFlag1(enableAvg);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prf_log) + "_" + this.context.getString(R.string.prg_info_log_data) + "_" + "Avg";
                params.put(key, s3);

                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
            boolean switchMax = (booleanColumnMask & 4) > 0;
            if (switchMax != command.getFlag2()) {
                final boolean enableMax = switchMax;
                String s2 = switchMax ? "Enable" : "Disable";
                String s3 = command.getFlag2() ? "Enable" : "Disable";
                ReviewItem item = new ReviewItem(this.context, "Max", s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setFlag2(enableMax);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                String key = this.context.getString(R.string.prf_log) + "_" + this.context.getString(R.string.prg_info_log_data) + "_" + "Max";
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
            boolean switchReal = (booleanColumnMask & 8) > 0;
            if (switchReal != command.getFlag3()) {
                final boolean enableReal = switchReal;
                String s2 = switchReal ? "Enable" : "Disable";
                String s3 = command.getFlag3() ? "Enable" : "Disable";
                ReviewItem item = new ReviewItem(this.context, "Realtime", s3, s2, new ReviewItem.ChangeListener() {
                    @Override
                    public void onChanged() {
                        command.setFlag3(enableReal);
                    }
                });
                this.container.addView(item);
                Map<String, String> params = new HashMap<>();
                // The analytics key for this row ends in "Real", not the row title "Realtime".
                String key = this.context.getString(R.string.prf_log) + "_" + this.context.getString(R.string.prg_info_log_data) + "_" + "Real";
                params.put(key, s3);
                UbsManager.tagEventWithAttributes("Setup_" + key, params);
            }
        }
    }

    /**
     * Shows the log header when any log command changed, then lets each adder decide its own rows;
     * an adder whose command is unchanged adds nothing beyond that.
     */
    private void addLogSection() {
        if (hasLogSettings()) {
            addSectionHeader(this.context.getString(R.string.prf_log));
            addLogMapItems();
            addDataTypeItems();
            addLogTypeItems();
            addSensorLogIntervalItem();
        }
    }

    /**
     * The header depends on hasCustomGas, and addCustomGasItems then repeats the slot scan to
     * build the rows.
     */
    private void addCustomGasSection() {
        if (hasCustomGas()) {
            addSectionHeader(this.context.getString(R.string.prg_custom_gas_setup));
            addCustomGasItems();
        }
    }

    /**
     * Same pattern for device settings, in the order password, LCD contrast, confidence LED,
     * backlight, secure beep, clock information.
     */
    private void addDeviceSection() {
        if (hasDeviceSettings()) {
            addSectionHeader(this.context.getString(R.string.prg_device_setting));
            addPasswordItem();
            addLcdContrastItem();
            addConfidenceLedItems();
            addBacklightItems();
            addSecureBeepItem();
            addClockInformation();
        }
    }

    /**
     * Returns null when collectPowerItems queued nothing, so getView adds no power layout.
     * Otherwise the header goes into the container before getView appends the returned layout.
     * Items are routed by class into eighteen lists. The first matching instanceof test wins, so
     * the order of the tests decides where a class matching several of them lands.
     */
    private View createPowerSection(){
        View powerView = null;
        if (collectPowerItems()) {
            addSectionHeader(this.context.getString(R.string.prg_power));
            powerView = new LinearLayout(this.context);
            ((LinearLayout) powerView).setOrientation(LinearLayout.VERTICAL);
            List<AbstractCalCommand> lastRuntimeItems = new ArrayList<>();
            List<AbstractCalCommand> powerZeroItems = new ArrayList<>();
            List<AbstractCalCommand> policyItems = new ArrayList<>();
            List<AbstractCalCommand> timeoutItems = new ArrayList<>();
            List<AbstractCalCommand> alarmAcknowledgeItems = new ArrayList<>();
            List<AbstractCalCommand> alarmInfoItems = new ArrayList<>();
            List<AbstractCalCommand> workerDownItems = new ArrayList<>();
            List<AbstractCalCommand> bleItems = new ArrayList<>();
            List<AbstractCalCommand> gpsItems = new ArrayList<>();
            List<AbstractCalCommand> userRightItems = new ArrayList<>();
            List<AbstractCalCommand> startModeItems = new ArrayList<>();
            List<AbstractCalCommand> glanceItems = new ArrayList<>();
            List<AbstractCalCommand> averageTypeItems = new ArrayList<>();
            List<AbstractCalCommand> siteUserItems = new ArrayList<>();
            List<AbstractCalCommand> messageItems = new ArrayList<>();
            List<AbstractCalCommand> wirelessItems = new ArrayList<>();
            List<AbstractCalCommand> wifiItems = new ArrayList<>();
            List<AbstractCalCommand> nbiotItems = new ArrayList<>();
            int totalSubItemsNumEx = this.items.size();
            for (int i = 0; i < totalSubItemsNumEx; i++) {
                AbstractCalCommand item = this.items.get(i);
                if ((item instanceof LastRuntimeCommand)) {
                    lastRuntimeItems.add(item);
                } else if ((item instanceof EnableSetting)) {
                    powerZeroItems.add(item);
                } else if ((item instanceof PolicyFlags)) {
                    policyItems.add(item);
                } else if((item instanceof TimeoutSetting)) {
                    timeoutItems.add(item);
                } else if((item instanceof AlarmAcknowledgeSetting)) {
                    alarmAcknowledgeItems.add(item);
                }else if ((item instanceof AlarmInfoSetting)) {
                    alarmInfoItems.add(item);
                } else if ((item instanceof AlarmSettings)) {
                    workerDownItems.add(item);
                } else if ((item instanceof OnOffStatus) || (item instanceof BlePinSetting)) {
                    // BLE radio status and BLE PIN share one sub-section; the GPS radio command
                    // and its duty period share the next.
                    bleItems.add(item);
                } else if ((item instanceof OnOffCommand) || (item instanceof GpsDutyPeriodCommand)) {
                    gpsItems.add(item);
                } else if((item instanceof UserRightSetting)) {
                    userRightItems.add(item);
                } else if((item instanceof StartModeSetting)) {
                    startModeItems.add(item);
                } else if((item instanceof GlanceMode) || (item instanceof GlanceSequence)) {
                    glanceItems.add(item);
                } else if((item instanceof AverageTypeSetting)) {
                    averageTypeItems.add(item);
                } else if((item instanceof SiteUserCommand)){
                    siteUserItems.add(item);
                } else if ((item instanceof RadioPowerSwitch) || (item instanceof WirelessChannelSetting)
                        || (item instanceof WirelessInterval) || (item instanceof WirelessOffAlarmSetting)
                        || (item instanceof WirelessRoamingSetting) || (item instanceof WirelessPanIdSetting)) {
                    // The wireless radio switch and all wireless network settings share one
                    // sub-section.
                    wirelessItems.add(item);
                } else if ((item instanceof OnOffOption) || (item instanceof SafetyWifiConfig)
                        || (item instanceof WifiConfigCommand)) {
                    wifiItems.add(item);
                } else if((item instanceof MsgCommand)) {
                    messageItems.add(item);
                } else if((item instanceof OnOffSetting) || (item instanceof NbiotConfigSetting)) {
                    // The NB-IoT radio command is cast to OnOffSetting in collectPowerItems, and
                    // that class is what routes it here.
                    nbiotItems.add(item);
                }
            }
            // Each sub-section is added to powerView only when its list is non-empty;
            // addSectionByResId adds a subtitle, the rows and a divider.
            if (lastRuntimeItems.size() > 0) {
                addSectionByResId(lastRuntimeItems, R.string.prg_last_runtime_title, (LinearLayout) powerView);
            }
            if (powerZeroItems.size() > 0) {
                addSectionByResId(powerZeroItems, R.string.prg_power_zero_title, (LinearLayout) powerView);
            }
            if (policyItems.size() > 0) {
                addSectionByResId(policyItems, R.string.prg_policy_action_title, (LinearLayout) powerView);
            }
            if (timeoutItems.size() > 0) {
                addSectionByResId(timeoutItems, R.string.prg_alarm_timeout_setting_title, (LinearLayout) powerView);
            }
            if (alarmAcknowledgeItems.size() > 0) {
                addSectionByResId(alarmAcknowledgeItems, R.string.prg_alarm_acknowledge_settings_title, (LinearLayout) powerView);
            }
            if (alarmInfoItems.size() > 0) {
                addSectionByResId(alarmInfoItems, R.string.prg_alarm_info_title, (LinearLayout) powerView);
            }
            if (workerDownItems.size() > 0) {
                addSectionByResId(workerDownItems, R.string.prg_worker_down_title, (LinearLayout) powerView);
            }
            if (bleItems.size() > 0) {
                addSectionByResId(bleItems, R.string.prg_ble_setting_title, (LinearLayout) powerView);
            }
            // Display order is not the order of the instanceof tests above. Wi-Fi and safety
            // communication are shown before GPS, and wireless is shown before user rights.
            if (wifiItems.size() > 0) {
                addSectionByResId(wifiItems, R.string.prg_wifi_setting_title, (LinearLayout) powerView);
            }
            if (messageItems.size() > 0) {
                addSectionByResId(messageItems, R.string.prg_safety_com, (LinearLayout) powerView);
            }
            if (gpsItems.size() > 0) {
                addSectionByResId(gpsItems, R.string.prg_gps_setting_title, (LinearLayout) powerView);
            }
            if (wirelessItems.size() > 0) {
                addSectionByResId(wirelessItems, R.string.wireless_setting_title, (LinearLayout) powerView);
            }
            if (userRightItems.size() > 0) {
                addSectionByResId(userRightItems, R.string.prg_user_right_title, (LinearLayout) powerView);
            }
            if (startModeItems.size() > 0) {
                addSectionByResId(startModeItems, R.string.prg_start_mode_title, (LinearLayout) powerView);
            }
            if (glanceItems.size() > 0 && glanceItems.size() > 0) {
                addSectionByResId(glanceItems, R.string.prg_glance_title, (LinearLayout) powerView);
            }
            if (averageTypeItems.size() > 0) {
                addSectionByResId(averageTypeItems, R.string.prg_average_type_title, (LinearLayout) powerView);
            }
            if (siteUserItems.size() > 0) {
                addSectionByResId(siteUserItems, R.string.prg_site_user_title, (LinearLayout) powerView);
            }
            if (nbiotItems.size() > 0) {
                addSectionByResId(nbiotItems, R.string.prg_nbiot, (LinearLayout) powerView);
            }
        }
        return powerView;
    }

    /**
     * No value comparison gates this row: whenever the command reports a change, the row shows
     * getContrast then the params contrast. Its listener writes the params byte back through
     * setContrast.
     */
    private void addLcdContrastItem() {
        final LcdContrastCommand command = (LcdContrastCommand) this.task.findItemByCmd(CommandCode.LCD_CONTRAST_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText(this.context.getString(R.string.prg_lcd_contrast));
            final byte contrast = ((Byte) command.getParams().get(0)).byteValue();
            String s1 = this.context.getString(R.string.prg_lcd_contrast);
            String s2 = contrast + "";
            String s3 = command.getContrast()+"";
            ReviewItem item = new ReviewItem(this.context, s1, s3, s2, new ReviewItem.ChangeListener() {
                @Override
                public void onChanged() {
                    command.setContrast(contrast);
                }
            });
            this.container.addView(item);
            Map<String, String> params = new HashMap<>();
            String key = this.context.getString(R.string.prg_device_setting) + "_" + this.context.getString(R.string.prg_lcd_contrast);
            params.put(key, s3);
            UbsManager.tagEventWithAttributes("Setup_" + key, params);
        }
    }

    @Override
    public LinearLayout getView() {
        // Clears the flag before any rows are built, since addReviewItems may set it again below.
        resetPendingState();
        // Removing all views means every call rebuilds the page from the task's current state
        // instead of appending to the last build.
        this.container.removeAllViews();
        // Sensor must come before power: collecting power items clears otherItems.
        View sensorView = createSensorSection();
        if(null != sensorView){
            // Section layouts are stretched to the container's width and sized to their content.
            LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.container.addView(sensorView,lp);
        }
        View powerView = createPowerSection();
        if(null != powerView){
            LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.container.addView(powerView,lp);
        }
        // The log, device and custom gas builders add straight to the container, so they follow
        // the sensor and power layouts in this order.
        addLogSection();
        addDeviceSection();
        addCustomGasSection();
        return this.container;
    }

    @Override
    public long getItemId() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        // Reports whether a sensor unit row still waits for its listener; addReviewItems sets the
        // flag, and that row's listener clears it.
        return this.waitingForConfirm;
    }

    @Override
    protected void addSubtitle(LinearLayout layout, String title) {
        // Wraps the subtitle in a BaseLayout and indents its text by the inherited indent, so it
        // lines up with the item headers from addHeaderText.
        BaseLayout baseLayout = new BaseLayout(this.context, LinearLayout.LayoutParams.MATCH_PARENT,false,false);
        baseLayout.setSubTitleText(title);
        baseLayout.getSubTitleText().setPadding(indent,0,0,0);
        layout.addView(baseLayout);
    }

    @Override
    protected void addSectionByResId(List<AbstractCalCommand> items, int titleResId, LinearLayout layout) {
        // Resolves the title resource and delegates; the title also becomes the analytics tag for
        // every row in the sub-section.
        addReviewItems(items, this.context.getString(titleResId), layout);
    }

    /**
     * Adds a subtitle, then rows for each changed parameter of each command in items, then a
     * divider. A Wi-Fi config command with pending security changes gets an extra combined row
     * first. Calibration gas values that name a custom gas slot are replaced by the gas name. A
     * glance sequence becomes one GlanceModeReviewItem, and a sensor unit change becomes a single
     * confirm row.
     */
    @Override
    protected void addReviewItems(final List<AbstractCalCommand> items, String tag, LinearLayout parent) {
        addSubtitle(parent, tag);
        // The label lets the sensor unit branch leave the outer item loop, not just the parameter
        // loop.
        itemLoop:
        for (int i = 0; i < items.size(); i++) {
            final AbstractCalCommand item = items.get(i);
            if(item instanceof WifiConfigCommand){
                WifiConfigCommand wifiCommand = (WifiConfigCommand)item;
                // The security row compares getModeName and getKey with the pending mode and key,
                // and its listener commits both pending values. This row is added in addition to
                // the normal rows for the same command below.
                if(wifiCommand.hasPendingChanges()) {
                    WiFiSecurityKeyAndModeReviewItem.SecurityModeData oldSecurityModeData = new WiFiSecurityKeyAndModeReviewItem.SecurityModeData();
                    oldSecurityModeData.setMode(wifiCommand.getModeName());
                    oldSecurityModeData.setKey(wifiCommand.getKey());
                    WiFiSecurityKeyAndModeReviewItem.SecurityModeData newSecurityModeData = new WiFiSecurityKeyAndModeReviewItem.SecurityModeData();
                    newSecurityModeData.setMode(wifiCommand.getPendingModeName());
                    newSecurityModeData.setKey(wifiCommand.getPendingKey());
                    WiFiSecurityKeyAndModeReviewItem securityKeyAndModeReviewItem = new WiFiSecurityKeyAndModeReviewItem(this.context, oldSecurityModeData, newSecurityModeData, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            wifiCommand.commitSecurityMode();
                            wifiCommand.commitKey();
                        }
                    });
                    securityKeyAndModeReviewItem.setFocusable(false);
                    parent.addView(securityKeyAndModeReviewItem);

                    Map<String,String> params = new HashMap<>();
                    // Keys appear only as "****" in the analytics value, while both mode names are
                    // recorded in full.
                    String value = "Current: "+wifiCommand.getModeName()+" ****; Original: "+wifiCommand.getPendingModeName()+" ****";
                    params.put(tag +" Security",value);
                    UbsManager.tagEventWithAttributes("Setup_" + tag +" Security", params);
                }
            }
            List<CalParamItem> paramItems = item.getChangedItems();
            int j=0;
            // j advances only after a normal row; the glance branch returns and the unit branch
            // breaks out before reaching the increment.
            while (j < paramItems.size()) {
                final int valueIndex = j;
                CalParamItem calParamItem = paramItems.get(j);
                if (item instanceof CalibrationGas) {
                    String value = calParamItem.getValue();
                    // A one-character value is taken as a custom gas slot number and replaced by
                    // that slot's gas name. Example: "3" becomes the name from the CUSTOM_GAS_GET
                    // command at index 3. The unit below follows the same rule.
                    if (value.length() == 1) {
                        short gasIndex = Short.valueOf(value);
                        CustomGasSettings command = (CustomGasSettings) this.task.createItem(CommandCode.CUSTOM_GAS_GET.getCmdIndex(), (byte) gasIndex);
                        calParamItem.setValue(command.getGasInfo().getGasName());
                    }

                    String unitValue = calParamItem.getUnit();
                    if (unitValue.length() == 1) {
                        short gasIndex = Short.valueOf(unitValue);
                        CustomGasSettings command = (CustomGasSettings) this.task.createItem(CommandCode.CUSTOM_GAS_GET.getCmdIndex(), (byte) gasIndex);
                        calParamItem.setUnit(command.getGasInfo().getGasName());
                    }

                    Map<String,String> params = new HashMap<>();
                    // value still holds the string read before the replacement, so analytics
                    // records the slot digit rather than the gas name.
                    params.put(tag,value);
                    UbsManager.tagEventWithAttributes("Setup_" + tag, params);
                }
                // Renders the glance sequence as one widget instead of per-parameter rows. The
                // current and pending sequences are each split into opened names, in sequence
                // order, and closed names, which are the leftover task entries in entry order.
                // Example: entries A(0), B(1), C(2) and sequence [2, 0] give opened [C, A] and
                // closed [B].
                if (item instanceof GlanceSequence) {
                    GlanceSequence command = (GlanceSequence) item;
                    List<String> openedSequence = new ArrayList<>();
                    List<String> closeSequence = new ArrayList<>();
                    List<String> openedValue = new ArrayList<>();
                    List<String> closeValue = new ArrayList<>();
                    List<Byte> sequenceValues = command.getSequence();
                    // Works on copies of getEntries and removes matches through the iterator, so
                    // each entry is taken at most once and the task's own list is not modified.
                    List<SettingItem> prgSettingItems = new ArrayList<>(this.task.getEntries());
                    for (int k = 0; k < sequenceValues.size(); k++) {
                        byte value = sequenceValues.get(k).byteValue();
                        Iterator<SettingItem> it = prgSettingItems.iterator();
                        while (it.hasNext()) {
                            SettingItem settingItem = it.next();
                            if (settingItem.getIndex() == value) {
                                openedSequence.add(settingItem.getName());
                                it.remove();
                            }
                        }
                    }
                    for (int k = 0; k < prgSettingItems.size(); k++) {
                        closeSequence.add(prgSettingItems.get(k).getName());
                    }
                    // The pending sequence is the raw list at getParams index 0, cast unchecked to
                    // List<Byte>.
                    List<Byte> displayValues = (List) command.getParams().get(0);
                    List<SettingItem> pendingSettingItems = new ArrayList<>(this.task.getEntries());
                    for (int k = 0; k < displayValues.size(); k++) {
                        byte pendingValue = displayValues.get(k).byteValue();
                        Iterator pendingIt = pendingSettingItems.iterator();
                        while (pendingIt.hasNext()) {
                            SettingItem pendingItem = (SettingItem) pendingIt.next();
                            if (pendingItem.getIndex() == pendingValue) {
                                openedValue.add(pendingItem.getName());
                                pendingIt.remove();
                            }
                        }
                    }
                    for (int k = 0; k < pendingSettingItems.size(); k++) {
                        closeValue.add(pendingSettingItems.get(k).getName());
                    }
                    parent.addView(new GlanceModeReviewItem(this.context, openedSequence, closeSequence, openedValue, closeValue,
                            new ItemAction(item, valueIndex)));

                    // Analytics records only the current opened names followed by the closed
                    // names, each followed by a space.
                    Map<String,String> params = new HashMap<>();
                    String value = "";
                    for (String name:openedSequence) {
                        value+=name+" ";
                    }
                    for (String name:closeSequence) {
                        value+=name+" ";
                    }
                    params.put(tag,value);
                    UbsManager.tagEventWithAttributes("Setup_" + tag, params);
                    // return leaves addReviewItems entirely, so later parameters, later items in
                    // the list and the closing divider are not added on this call.
                    return;
                }
                // Every row built from here on gets the task as its source.
                calParamItem.setSource(this.task);

                // A sensor unit change shows a single row and sets waitingForConfirm. Its listener
                // clears the flag and calls revertItem(2) on this command. When the list holds
                // exactly two commands, it also calls revertItem(3) on the second entry, which
                // collectSensorItems queues as the index 3 unit command. break itemLoop then skips
                // every remaining parameter and item, but the divider is still added.
                if (item instanceof SensorUnitCommand) {
                    this.waitingForConfirm = true;
                    parent.addView(new ReviewItem(this.context, calParamItem, new ReviewItem.ChangeListener() {
                        @Override
                        public void onChanged() {
                            DeviceReviewPage.this.waitingForConfirm = false;
                            item.revertItem(2);
                            if (items.size() == 2) {
                                items.get(1).revertItem(3);
                            }
                        }
                    }));
                    Map<String,String> params = new HashMap<>();
                    // The analytics value joins the row's display text and the parameter's value
                    // with an underscore.
                    params.put(tag,calParamItem.getDisplayText()+ "_" + item.getChangedItems().get(valueIndex).getValue());
                    UbsManager.tagEventWithAttributes("Setup_" + tag, params);
                    break itemLoop;
                }
                // A normal row's ItemAction reverts only parameter j of this command.
                parent.addView(new ReviewItem(this.context, calParamItem, new ItemAction(item, j)));
                Map<String,String> params = new HashMap<>();
                params.put(tag,calParamItem.getDisplayText()+ "_" + item.getChangedItems().get(valueIndex).getValue());
                UbsManager.tagEventWithAttributes("Setup_" + tag, params);
                j++;
            }
        }
        // The divider closes the sub-section; it is missing only when the glance branch returned
        // early.
        View.inflate(this.context, R.layout.divider_line, parent);
    }

    /**
     * Section headers differ from item headers: dark blue background, white text, 5 dp padding
     * except on the right, and the menu font size. Like addHeaderText, they go straight into the
     * container.
     */
    @Override
    protected void addSectionHeader(String headerText) {
        TextView header = new TextView(this.context);
        header.setText(headerText);
        header.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
        header.setPadding(DensityUtil.dpToPx(this.context, 5), DensityUtil.dpToPx(this.context, 5), 0, DensityUtil.dpToPx(this.context, 5));
        header.setBackgroundColor(this.context.getResources().getColor(R.color.dark_blue));
        header.setTextColor(this.context.getResources().getColor(R.color.white));
        header.setTextSize(DensityUtil.pxToSp(this.context, this.context.getResources().getDimensionPixelSize(R.dimen.prg_font_menu)));
        this.container.addView(header);
    }

    /**
     * Adds a header and one row per changed clock parameter, with no analytics event. Every row's
     * ItemAction is built with position 0.
     */
    public void addClockInformation() {
        ClockInformationSetting command = (ClockInformationSetting) this.task.findItemByCmd(CommandCode.CLOCK_INFORMATION_GET.getCmdIndex());
        if (command.isChanged()) {
            addHeaderText("Clock Information");
            for (CalParamItem paramItem : command.getChangedItems()) {
                ReviewItem item = new ReviewItem(this.context, paramItem, new ItemAction(command, 0));
                this.container.addView(item);
            }
        }
    }

    /**
     * Reverts the same position on one or more commands when its row reports a change. The list
     * constructor copies the given command references into its own list, so later changes to the
     * caller's list do not reach it. A null command may be stored and is skipped on revert.
     */
    public class ItemAction implements ReviewItem.ChangeListener {
        private List<AbstractCalCommand> items = new ArrayList<>();
        private int position;

        public ItemAction(AbstractCalCommand item, int index) {
            this.items.add(item);
            this.position = index;
        }

        public ItemAction(List<AbstractCalCommand> item, int index) {
            this.items.addAll(item);
            this.position = index;
        }

        @Override
        public void onChanged() {
            // Each non-null command reverts this.position. Example: the maintenance view's action
            // reverts position 0 on all eight socket and serial commands.
            for (AbstractCalCommand command:this.items) {
                if(null != command) {
                    command.revertItem(this.position);
                }
            }
        }
    }
}
