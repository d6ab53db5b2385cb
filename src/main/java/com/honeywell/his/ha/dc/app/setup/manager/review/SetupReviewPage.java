/*
 * Builds the review screen for a device setup task, listing pending setting changes grouped by
 * topic. getView clears the shared container and runs five section builders in a fixed order:
 * clock and general settings, wireless, data logging, gas tables, then sensors. Each builder first
 * refills the inherited items or otherItems list through its has...Items step, then sorts those
 * commands by runtime type into groups and hands each non-empty group to addSectionIfNotEmpty with
 * a title. addReviewItems, the override at the end, renders a titled group as one row per changed
 * parameter, and each row's listener reverts that parameter on its command. Two values gathered
 * during the build, a security flag and a changed sensor unit count, feed getItemId and
 * isSelected.
 */
package com.honeywell.his.ha.dc.app.setup.manager.review;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ReviewItem.ChangeListener;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WiFiSecurityKeyAndModeReviewItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.WiFiSecurityKeyAndModeReviewItem.SecurityModeData;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.c.device.settings.AlarmSettingItem;
import com.honeywell.his.ha.dc.c.device.settings.AltOnOffSetting;
import com.honeywell.his.ha.dc.c.device.settings.AverageTypeParam;
import com.honeywell.his.ha.dc.c.device.settings.BackColorParam;
import com.honeywell.his.ha.dc.c.device.settings.BackLightCommand;
import com.honeywell.his.ha.dc.c.device.settings.CalMeasGasCommand;
import com.honeywell.his.ha.dc.c.device.settings.ClockInfoCommand;
import com.honeywell.his.ha.dc.c.device.settings.ConfidenceLedCommand;
import com.honeywell.his.ha.dc.c.device.settings.DateFormatSetting;
import com.honeywell.his.ha.dc.c.device.settings.FourFlagsSetting;
import com.honeywell.his.ha.dc.c.device.settings.InertModeCommand;
import com.honeywell.his.ha.dc.c.device.settings.LamConfigCommand;
import com.honeywell.his.ha.dc.c.device.settings.LanguageIndexSetting;
import com.honeywell.his.ha.dc.c.device.settings.LogTypeItem;
import com.honeywell.his.ha.dc.c.device.settings.ManualPowerParam;
import com.honeywell.his.ha.dc.c.device.settings.MeshPresharedKeyParam;
import com.honeywell.his.ha.dc.c.device.settings.MeshUserKeyParam;
import com.honeywell.his.ha.dc.c.device.settings.NetworkModeCommand;
import com.honeywell.his.ha.dc.c.device.settings.OnOffParam;
import com.honeywell.his.ha.dc.c.device.settings.OnOffSetting;
import com.honeywell.his.ha.dc.c.device.settings.PanIdCommand;
import com.honeywell.his.ha.dc.c.device.settings.PinParam;
import com.honeywell.his.ha.dc.c.device.settings.PolicyCommand;
import com.honeywell.his.ha.dc.c.device.settings.PowerZeroCommand;
import com.honeywell.his.ha.dc.c.device.settings.PumpSpeedCommand;
import com.honeywell.his.ha.dc.c.device.settings.PumpStallCommand;
import com.honeywell.his.ha.dc.c.device.settings.RelayOptionSetting;
import com.honeywell.his.ha.dc.c.device.settings.RequestPowerSetting;
import com.honeywell.his.ha.dc.c.device.settings.SafetyNexWifiCfgCommand;
import com.honeywell.his.ha.dc.c.device.settings.SecureBeepCommand;
import com.honeywell.his.ha.dc.c.device.settings.SecureLevelCommand;
import com.honeywell.his.ha.dc.c.device.settings.SecurityFlagCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorBumpIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorCalibrationIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorLogIntervalItem;
import com.honeywell.his.ha.dc.c.device.settings.SensorLogMapParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorMultiCalibrationParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorParamsParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorUnitCommand;
import com.honeywell.his.ha.dc.c.device.settings.SiteUserCommand;
import com.honeywell.his.ha.dc.c.device.settings.TimeFormatCommand;
import com.honeywell.his.ha.dc.c.device.settings.WelcomeMsgCommand;
import com.honeywell.his.ha.dc.c.device.settings.WifiConfigItem;
import com.honeywell.his.ha.dc.c.device.settings.WirelessChannelCommand;
import com.honeywell.his.ha.dc.c.device.settings.WirelessIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.WirelessOffAlarmCommand;
import com.honeywell.his.ha.dc.c.p.manager.BaseDeviceView;
import com.honeywell.his.ha.dc.analytics.UbsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps two pieces of per-build state on top of the inherited items, otherItems, container,
 * context and task members; every section builder overwrites the shared lists, so builders must
 * run one after another.
 */
public class SetupReviewPage extends BaseDeviceView
{
    /**
     * Count of changed SensorUnitCommand items found by the last hasSensorItems run, lowered by
     * one each time such a row is reverted; isSelected reports whether any remain.
     */
    private int sensorCount = 0;
    /**
     * Set during addClockSection when a SecurityFlagCommand is listed; getView clears it first so
     * a value from an earlier build does not carry over.
     */
    private boolean hasDelayedRefresh = false;
    
    /**
     * Passes the context and setup task to BaseDeviceView; no layout is built until getView runs.
     */
    public SetupReviewPage(Context pContext, ConfigTaskBase task)
    {
        super(pContext, task);
    }
    
    private void resetSensorCount()
    {
        sensorCount = 0;
    }
    
    /**
     * Empties both inherited lists; every has...Items method starts here, so a section sees only
     * the commands it gathered itself.
     */
    private void clearItemLists()
    {
        otherItems.clear();
        items.clear();
    }
    
    /**
     * Called for its side effect as well as its result. It refills items, and the caller
     * then reads that list, so it must run before the list is walked.
     */
    private boolean hasDataItems()
    {
        clearItemLists();
        
        addCommandItems(items, DeviceCommand.DATA_TYPE_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.LOG_TYPE_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.SENSOR_LOG_INTERVAL_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.SENSOR_LOGMAP_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.RELAY_OPT_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.CLEAR_DATALOG_SET.getCmdIndex());
        
        // The section appears when any of the six command kinds produced at least one item.
        return (items.size() > 0);
    }
    
    private void addDataSection()
    {
        // Stays null when there is nothing to show; addSectionView is still called with it at the
        // end.
        LinearLayout dataSection = null;
        if (hasDataItems())
        {
            dataSection = new LinearLayout(context);
            dataSection.setOrientation(LinearLayout.VERTICAL);
            addSectionHeader(context.getString(R.string.titleSetupReviewScanReservedCmds));
            List<AbstractCalCommand> dataRawItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> logTypeItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> logIntervalItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> logValueItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> relayItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> clearDataItems = new ArrayList<AbstractCalCommand>();
            // Clear-datalog commands are fetched straight from the task by command index instead
            // of being picked out of items by type.
            addCommandItems(clearDataItems, DeviceCommand.CLEAR_DATALOG_SET.getCmdIndex());

            // Each item goes to the first group whose type it matches; an item of none of the five
            // types is left out of every group.
            for (int index = 0; index < items.size(); index++)
            {
                AbstractCalCommand item = items.get(index);
                if (item instanceof FourFlagsSetting)
                {
                    dataRawItems.add(item);
                }
                else if(item instanceof LogTypeItem)
                {
                    logTypeItems.add(item);
                }
                else if(item instanceof SensorLogIntervalItem)
                {
                    logIntervalItems.add(item);
                }
                else if(item instanceof SensorLogMapParam)
                {
                    logValueItems.add(item);
                }
                else if (item instanceof RelayOptionSetting)
                {
                    relayItems.add(item);
                }
            }
            
            // The order of the addSectionIfNotEmpty calls sets the order of the groups on screen.
            addSectionIfNotEmpty(dataSection, dataRawItems,R.string.titleScanReservedCmdDataType);
            addSectionIfNotEmpty(dataSection, logTypeItems,R.string.titleScanReservedCmdDataLogType);
            addSectionIfNotEmpty(dataSection, logIntervalItems, R.string.titleScanReservedCmdDataLogInterval);
            addSectionIfNotEmpty(dataSection, logValueItems, R.string.titleScanReservedCmdDataLogValue);
            addSectionIfNotEmpty(dataSection, relayItems, R.string.titleScanReservedCmdDataRelayOptions);
            addSectionIfNotEmpty(dataSection, clearDataItems, R.string.titleScanReservedCmdDataClearDatalog);
   
        }    
        
        addSectionView(dataSection);
    }
    
    private boolean hasGasItems()
    {
        boolean result = false;

        clearItemLists();
        
        addCommandItems(items, DeviceCommand.GAS_TABLE_INFO_GET.getCmdIndex());

        // Custom gas entries are requested one per slot, for slot indexes 0 through 7, each index
        // cast to a byte argument.
        for (int index = 0; index < 8; index++)
        {
            addCommandItemForIndex(items, DeviceCommand.CUSTOM_GAS_GET.getCmdIndex(), (byte) index);
        }

        // True when the gas table info command or any of the eight custom slots produced an item.
        result = (items.size() > 0);

        return result;
    }
    
    private void addGasSection()
    {
        // Stays null when no gas items exist; addSectionView still receives it.
        LinearLayout gasSection = null;
      
        if(hasGasItems())
        {
            gasSection = new LinearLayout(context);
            gasSection.setOrientation(LinearLayout.VERTICAL);
            addSectionHeader(context.getString(R.string.titleSetupReviewScanTableCmds));
            List<AbstractCalCommand> gasCfgItems = new ArrayList<AbstractCalCommand>();
            
            // Only LamConfigCommand items are listed; if the gathered items include another type,
            // the header is still added but that item gets no row.
            for (int index = 0; index < items.size(); index++)
            {
                AbstractCalCommand item = items.get(index);
                
                if(item instanceof LamConfigCommand)
                {
                    gasCfgItems.add(item);
                }
            }
            addSectionIfNotEmpty(gasSection, gasCfgItems,R.string.titleReviewGasCfgItem);
        }         
        
        addSectionView(gasSection);
    }
    
    private boolean hasClockItems()
    {
        clearItemLists();
        
        // Twenty-three command kinds feed this section, covering clock and format settings plus
        // display, pump, power, mesh key and security settings.
        addCommandItems(items, DeviceCommand.CLOCK_INFORMATION_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.DATE_FORMAT_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.TIME_FORMAT_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.LANGUAGE_INDEX_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.ALARM_INFO_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.SECURE_BEEP_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.SITE_USER_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.BACK_LIGHT_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.CONFIDENCE_LED_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.BACK_COLOR_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.WELCOME_MSG_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.SECURE_LEVEL_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.INERT_MODE_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.PUMP_SPEED_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.PUMP_STALL_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.POLICY_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.POWER_ZERO_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.AVERAGE_TYPE_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.CS_GET_SEC_FLAG.getCmdIndex());
        addCommandItems(items, DeviceCommand.MESH_PRESHARED_KEY_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.MESH_USER_KEY_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.MANUALLY_POWER_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.REQ_POWER_GET.getCmdIndex());
        
        return (items.size() > 0);
    }
    
    private void addClockSection()
    {
        // Stays null when no clock items exist; addSectionView still receives it.
        LinearLayout clockSection = null;
      
        if(hasClockItems())
        {
            clockSection = new LinearLayout(context);
            clockSection.setOrientation(LinearLayout.VERTICAL);
            addSectionHeader(context.getString(R.string.titleSetupReviewScanClockCmds));
            
            List<AbstractCalCommand> clockInfoItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> languageItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> alarmItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> secureBeepItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> siteUserItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> backLightItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> confidenceLedItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> backColorItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> welcomeMsgItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> secureLevelItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> inertModeItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> pumpSpeedItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> pumpStallItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> policyItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> powerZeroItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> averageTypeItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> manualPowerItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> reqPowerItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> securityItems = new ArrayList<AbstractCalCommand>();

            for (int index = 0; index < items.size(); index++)
            {
                AbstractCalCommand item = items.get(index);
                // Clock, date-format and time-format commands share one group.
                if (item instanceof ClockInfoCommand
                        || item instanceof DateFormatSetting
                        || item instanceof TimeFormatCommand)
                {
                    clockInfoItems.add(item);
                }
                else if(item instanceof LanguageIndexSetting)
                {
                    languageItems.add(item);
                }
                else if (item instanceof AlarmSettingItem)
                {
                    alarmItems.add(item);
                }
                else if(item instanceof SecureBeepCommand)
                {
                    secureBeepItems.add(item);
                }
                else if (item instanceof SiteUserCommand)
                {
                    siteUserItems.add(item);
                }
                else if (item instanceof BackLightCommand)
                {
                    backLightItems.add(item);
                }
                else if (item instanceof ConfidenceLedCommand)
                {
                    confidenceLedItems.add(item);
                }
                else if (item instanceof BackColorParam)
                {
                    backColorItems.add(item);
                }
                else if (item instanceof WelcomeMsgCommand)
                {
                    welcomeMsgItems.add(item);
                }
                else if (item instanceof SecureLevelCommand)
                {
                    secureLevelItems.add(item);
                }
                else if (item instanceof InertModeCommand)
                {
                    inertModeItems.add(item);
                }
                else if (item instanceof PumpSpeedCommand)
                {
                    pumpSpeedItems.add(item);
                }
                else if (item instanceof PumpStallCommand)
                {
                    pumpStallItems.add(item);
                }
                else if (item instanceof PolicyCommand)
                {
                    policyItems.add(item);
                }
                else if (item instanceof PowerZeroCommand)
                {
                    powerZeroItems.add(item);
                }
                else if (item instanceof AverageTypeParam)
                {
                    averageTypeItems.add(item);
                }
                else if (item instanceof ManualPowerParam)
                {
                    manualPowerItems.add(item);
                }
                else if (item instanceof RequestPowerSetting)
                {
                    reqPowerItems.add(item);
                }
                else if (item instanceof SecurityFlagCommand
                        || item instanceof MeshPresharedKeyParam
                        || item instanceof MeshUserKeyParam)
                {
                    securityItems.add(item);
                }
                
                // Checked outside the else-if chain so the flag is set even though the item was
                // already placed in the security group above; getItemId reads this flag.
                if(item instanceof SecurityFlagCommand)
                {
                    hasDelayedRefresh = true;
                }
            }
            
            // The order of these calls sets the order of the groups on screen, ending with the
            // security group.
            addSectionIfNotEmpty(clockSection, clockInfoItems,R.string.titleReviewClockInfoItem);
            addSectionIfNotEmpty(clockSection, languageItems,R.string.titleReviewLanguageIndexItem);
            addSectionIfNotEmpty(clockSection, alarmItems, R.string.titleReviewAlarmSettingItem);
            addSectionIfNotEmpty(clockSection, secureBeepItems, R.string.titleReviewSecureBeepItem);
            addSectionIfNotEmpty(clockSection, siteUserItems, R.string.titleReviewSiteUserItem);
            addSectionIfNotEmpty(clockSection, backLightItems, R.string.titleReviewBackLightItem);
            addSectionIfNotEmpty(clockSection, confidenceLedItems, R.string.titleReviewConfidenceLedItem);
            addSectionIfNotEmpty(clockSection, backColorItems, R.string.titleReviewBackColorItem);
            addSectionIfNotEmpty(clockSection, welcomeMsgItems, R.string.titleReviewWelcomeMsgItem);
            addSectionIfNotEmpty(clockSection, secureLevelItems, R.string.titleReviewSecureLevelItem);
            addSectionIfNotEmpty(clockSection, inertModeItems, R.string.titleReviewInertModeItem);
            addSectionIfNotEmpty(clockSection, pumpSpeedItems, R.string.titleReviewPumpSpeedItem);
            addSectionIfNotEmpty(clockSection, pumpStallItems, R.string.titleReviewPumpStallItem);
            addSectionIfNotEmpty(clockSection, policyItems, R.string.titleReviewPolicyItem);
            addSectionIfNotEmpty(clockSection, powerZeroItems, R.string.titleReviewPowerZeroItem);
            addSectionIfNotEmpty(clockSection, averageTypeItems, R.string.titleReviewAverageTypeItem);
            addSectionIfNotEmpty(clockSection, manualPowerItems, R.string.titleReviewManualPowerItem);
            addSectionIfNotEmpty(clockSection, reqPowerItems, R.string.titleReviewReqPowerItem);
            addSectionIfNotEmpty(clockSection, securityItems, R.string.titleScanReservedCmdSecurity);

        }         
        
        addSectionView(clockSection);
    }
    
    private boolean hasSensorItems()
    {
        
        clearItemLists();
        // Sensor readings keyed by sensor id decide which per-sensor commands are fetched.
        HashMap<Integer, SensorInfo> sensorMap = task.getSensorReadings();
        // The task's root item goes into otherItems first, through addIfValid, before any
        // per-sensor command.
        addIfValid(otherItems, task.getRootItem());
        
        // For each sensor id, four per-sensor commands are looked up with the id cast to a byte as
        // their index, so the same id comes back later as the first request byte.
        for (int id : sensorMap.keySet())
        {
            addCommandItemForIndex(otherItems, DeviceCommand.SENSOR_CALIBRATION_INTERVAL_GET.getCmdIndex(),
                    (byte) id);
            addCommandItemForIndex(otherItems, DeviceCommand.SENSOR_BUMP_INTERVAL_GET.getCmdIndex(), (byte) id);
            addCommandItemForIndex(otherItems, DeviceCommand.SENSOR_PARA_GET.getCmdIndex(), (byte) id);
            addCommandItemForIndex(otherItems, DeviceCommand.CAL_MEAS_GAS_GET.getCmdIndex(), (byte) id);
        }
        
        // Multi-calibration commands are not per sensor and are gathered once, after the loop.
        addCommandItems(otherItems, DeviceCommand.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
        
        // Sensor unit commands are taken directly from the task, and only those reporting
        // isChanged are kept; each one kept adds one to sensorCount, so two changed units give a
        // count of 2.
        List<AbstractCalCommand> sensorUnitItems = task
                .getItemsByIndex(DeviceCommand.SENSOR_UNIT_GET.getCmdIndex());
        // The task may return null here when it has no sensor unit commands, and then none are
        // added.
        if (sensorUnitItems != null)
        {
            for (int index = 0; index < sensorUnitItems.size(); index++)
            {
                AbstractCalCommand item = sensorUnitItems.get(index);
                if(item.isChanged())
                {
                    otherItems.add(item);
                    sensorCount ++;
                }
            }
        }

        return (0 < otherItems.size() ? true: false);
    }
    
    private void addSensorSection()
    {
        // Stays null when no sensor items exist; addSectionView still receives it.
        LinearLayout sensorSection = null;
      
        if(hasSensorItems())
        {
            addSectionHeader(context.getString(R.string.titleSetupReviewScanSensorCmds));
            
            sensorSection = new LinearLayout(context);
            sensorSection.setOrientation(LinearLayout.VERTICAL);

            List<AbstractCalCommand> sensorSummaryItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> nonPhysicalItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> physicalItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> sensorUnitItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> sensorMultiCalItems = new ArrayList<AbstractCalCommand>();

            
            // Items are read from otherItems here, the list hasSensorItems filled, not from items
            // as in the other sections.
            for (int index = 0; index < otherItems.size(); index++)
            {
                AbstractCalCommand item = otherItems.get(index);
                if(item instanceof SensorSummaryCommand)
                {
                    sensorSummaryItems.add(item);
                }
                else if(item instanceof SensorCalibrationIntervalSetting
                        || item instanceof SensorBumpIntervalSetting
                        || item instanceof SensorParamsParam
                        || item instanceof CalMeasGasCommand)
                {
                    HashMap<Integer, SensorInfo> sensorMap = task
                            .getSensorReadings();
                    
                    // per-sensor items are grouped by whether the sensor is physical
                    if(item.getRequestBytes() != null && item.getRequestBytes().length > 0)
                    {
                        // The first request byte is the sensor id, widened back to int for the map
                        // lookup; an item with no request bytes, or whose id is not in the
                        // readings map, is left out of both groups.
                        SensorInfo sensorInfo = sensorMap.get(
                                (int) item.getRequestBytes()[0]);
                        if(sensorInfo != null)
                        {
                            // Whether a sensor counts as physical comes from SensorType, looked up
                            // from the sensor's id.
                            SensorType sensorType = SensorType
                                    .fromPRGValue(sensorInfo.getId());
                            if (sensorType.isPhysicalSensor())
                            {
                                physicalItems.add(item);
                            }
                            else
                            {
                                nonPhysicalItems.add(item);
                            }
                        }
                    }
                }
                else if(item instanceof SensorUnitCommand)
                {
                    sensorUnitItems.add(item);
                }
                else if(item instanceof SensorMultiCalibrationParam)
                {
                    sensorMultiCalItems.add(item);
                }
            }

            // Summary, non-physical, physical, unit and multi-calibration groups appear in this
            // order when non-empty.
            addSectionIfNotEmpty(sensorSection, sensorSummaryItems,R.string.titleReviewSensorSummaryItem);
            addSectionIfNotEmpty(sensorSection, nonPhysicalItems, R.string.titleReviewNonPhysicalSensorItem);
            addSectionIfNotEmpty(sensorSection, physicalItems, R.string.titleReviewPhysicalSensorItem);
            addSectionIfNotEmpty(sensorSection, sensorUnitItems,R.string.titleReviewSensorUnitItem);
            addSectionIfNotEmpty(sensorSection, sensorMultiCalItems, R.string.titleReviewSensorMultiCalItem);
        }
        
        addSectionView(sensorSection);
    }
    
    private boolean hasWirelessItems()
    {
        clearItemLists();
        
        addCommandItems(items, DeviceCommand.BLE_PIN_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.WIRELESS_REGION.getCmdIndex());
        addCommandItems(items, DeviceCommand.WIRELESS_PAN_ID_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.WIRELESS_CHANNEL_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.WIRELESS_INTERVAL_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.WIRELESS_OFF_ALARM_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.NETWORK_MODE_GET.getCmdIndex());
        
        // Radio power commands are fetched for up to three radios; each task setting, when
        // present, supplies the byte index passed with RADIO_POWER_GET, and a null setting skips
        // that radio.
        Byte power = task.getSetting("Wi-Fi");
        if (power != null)
        {
            addCommandItemForIndex(items, DeviceCommand.RADIO_POWER_GET.getCmdIndex(), power);
        }
        // Wi-Fi configuration commands sit between the Wi-Fi and wireless radio power lookups, so
        // they follow the Wi-Fi radio power item in items.
        addCommandItems(items, DeviceCommand.SAFETY_NEX_WIFI_CFG_GET.getCmdIndex());
        addCommandItems(items, DeviceCommand.WIFI_CFG_GET.getCmdIndex());

        power = task.getSetting("wireless");
        if (power != null)
        {
            addCommandItemForIndex(items, DeviceCommand.RADIO_POWER_GET.getCmdIndex(), power);
        }

        power = task.getSetting("gps");
        if (power != null)
        {
            addCommandItemForIndex(items, DeviceCommand.RADIO_POWER_GET.getCmdIndex(), power);
        }
        
        // True when any wireless command or radio power entry was found.
        return (items.size() > 0);
    }
    
    private void addWirelessSection()
    {
        // Stays null when no wireless items exist; addSectionView still receives it.
        LinearLayout wirelessSection = null;
      
        if(hasWirelessItems())
        {
            wirelessSection = new LinearLayout(context);
            wirelessSection.setOrientation(LinearLayout.VERTICAL);
            addSectionHeader(context.getString(R.string.titleSetupReviewScanWirelessCmds));
            List<AbstractCalCommand> blePinItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> disabledItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> wirelessSettingItems = new ArrayList<AbstractCalCommand>();
            List<AbstractCalCommand> alarmModeItems = new ArrayList<AbstractCalCommand>();
            
            for (int index = 0; index < items.size(); index++)
            {
                AbstractCalCommand item = items.get(index);
                // The order of these instanceof checks matters: an item matching more than one
                // type lands in the first group that names it.
                if (item instanceof PinParam)
                {
                    blePinItems.add(item);
                }
                else if (item instanceof OnOffParam
                        || item instanceof PanIdCommand
                        || item instanceof WirelessChannelCommand
                        || item instanceof WirelessIntervalSetting
                        || item instanceof NetworkModeCommand)
                {
                    disabledItems.add(item);
                }
                else if (item instanceof OnOffSetting)
                {
                    wirelessSettingItems.add(item);
                }
                else if (item instanceof AltOnOffSetting
                        || item instanceof SafetyNexWifiCfgCommand
                        || item instanceof WifiConfigItem)
                {
                    alarmModeItems.add(item);
                }
                else if (item instanceof WirelessOffAlarmCommand)
                {
                    // Wireless-off alarm commands are split by mode: mode 0 joins the disabled
                    // group, and any other mode value, such as 1, joins the alarm mode group.
                    WirelessOffAlarmCommand woaCommand = (WirelessOffAlarmCommand)item;
                    if(woaCommand.getAlarmMode() == 0)
                    {
                        disabledItems.add(item);
                    }
                    else
                    {
                        alarmModeItems.add(item);
                    }
                }
            }
            
            // BLE PIN, disabled, wireless setting and alarm mode groups appear in this order when
            // non-empty.
            addSectionIfNotEmpty(wirelessSection, blePinItems,R.string.titleScanReservedCmdBLEPin);
            addSectionIfNotEmpty(wirelessSection, disabledItems, R.string.titleScanReservedCmdDisabledItems);
            addSectionIfNotEmpty(wirelessSection, wirelessSettingItems,R.string.titleScanReservedCmdWirelessItem);
            addSectionIfNotEmpty(wirelessSection, alarmModeItems,R.string.titleReviewAlarmModeItem);
        }
        
        addSectionView(wirelessSection);
    }

    /**
     * Resolves a display name for a gas from two type bytes and a reading; returns an empty string
     * when the custom entry cannot be created.
     */
    private String getGasName(byte sensorType, byte actualType,
            short ppmReading)
    {
        String gasName = "";
        DefaultLamGasManager gasManager = DefaultLamGasManager.getInstance();
        // same type: built-in gas table; otherwise the custom gas entry
        if (sensorType == actualType)
        {
            // The built-in lookup uses the second type argument together with the reading to pick
            // the gas entry.
            gasName = gasManager.getGasInfo(actualType, ppmReading).getName();
        }
        else
        {
            // The reading value is passed as the argument of CUSTOM_GAS_GET and the result is cast
            // to LamConfigCommand, so that command index must produce that type or null.
            LamConfigCommand gasCfg = (LamConfigCommand) createCommandItem(DeviceCommand.CUSTOM_GAS_GET, ppmReading);

            if (gasCfg != null)
            {
                gasName = gasCfg.getSettings().getName();
            }
        }
        
        return gasName;
    }
    
    /**
     * Returns 10000 only when the last getView call saw a changed SecurityFlagCommand, and
     * 0 otherwise. The value is only as current as the last layout build.
     */
    @Override
    public long getItemId()
    {
        long refreshWaitTime = 0;
        
        if(hasDelayedRefresh)
        {
            refreshWaitTime = 10000;
        }
        
        return refreshWaitTime;
    }
    
    @Override
    public LinearLayout getView()
    {
        // Both the flag and the count are recomputed during the build, so they are reset before
        // any section runs.
        hasDelayedRefresh = false;
        resetSensorCount();
        // Removing old views lets getView be called again without stacking a second copy of every
        // section.
        container.removeAllViews();

        // Section order here is the on-screen order; each builder also overwrites the shared item
        // lists, so the calls cannot be interleaved.
        addClockSection();
        addWirelessSection();
        addDataSection();
        addGasSection();
        addSensorSection();
        
        return container;
    }
    
    @Override
    public boolean isSelected()
    {
        // True while at least one changed sensor unit from the last build has not been reverted
        // through its row.
        return (sensorCount > 0);
    }
    
    /**
     * Reverts one parameter of one command when its review row reports a change; position is the
     * index of that parameter in the command's changed-item list at build time.
     */
    private class ItemClickListener implements ChangeListener
    {
        /**
         * Holds exactly the one command added by the constructor; onChanged skips it when it is
         * null.
         */
        private List<AbstractCalCommand> items = new ArrayList<AbstractCalCommand>();
        
        private int position;
        
        public ItemClickListener(AbstractCalCommand command, int index)
        {
            items.add(command);
            position = index;
        }
        
        @Override
        public void onChanged()
        {
            for(AbstractCalCommand command : items)
            {
                if(command != null)
                {
                command.revertItem(position);
                }
            }
        }
    }
    
    /**
     * Renders one titled group into pLayout: a subtitle, special text for gas calibration and a
     * widget for Wi-Fi security changes, one ReviewItem per changed parameter, an analytics event
     * per row, and a closing separator.
     */
    @Override
    protected void addReviewItems(List<AbstractCalCommand> items, String pTitle, LinearLayout pLayout)
    {
        addSubtitle(pLayout, pTitle);
        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++)
        {
            AbstractCalCommand item = items.get(itemIndex);
            List<CalParamItem> paramItems = item.getChangedItems();

            // Only gas calibration commands with at least one changed parameter are rewritten, and
            // only their first changed parameter is altered, so its value and unit show gas names
            // instead of raw numbers.
            if(item instanceof CalMeasGasCommand && 0 < paramItems.size())
            {
                CalParamItem paramItem = paramItems.get(0);
                Application app = MCSApplication.getInstance();
                CalMeasGasCommand command = (CalMeasGasCommand)item;
                byte sensorId = command.getGasIndex();
                byte sensorType = command.getGasType();
                short sensorPpmReading = command.getGasValue();
                byte actualType = command.getSetGasType();
                short actualPpmReading = command.getSetGasValue();
                ParamList cfg = command.getParams();
                // These casts require the command's parameter list to hold Byte values at
                // positions 1 and 3 and Short values at positions 2 and 4; other types throw
                // ClassCastException.
                byte tofType = ((Byte)cfg.get(1)).byteValue();
                short tofPpmReading = ((Short)cfg.get(2)).shortValue();
                byte meshType = ((Byte)cfg.get(3)).byteValue();
                short meshPpmReading = ((Short)cfg.get(4)).shortValue();
                // Every name lookup passes the gas index as the first argument, so getGasName uses
                // the built-in table only when the index equals the type being named, and
                // otherwise creates the custom gas entry.
                String sensorTypeName = getGasName(sensorId, sensorType, sensorPpmReading);
                String actualTypeName = getGasName(sensorId, actualType, actualPpmReading);
                String tofGasName = getGasName(sensorId, tofType, tofPpmReading);
                String meshGasName = getGasName(sensorId, meshType, meshPpmReading);

                // The value shows the measured and set gas names on two lines, and the unit
                // repeats the same two labels with the names derived from parameters 1 to 4.
                paramItem.setValue(app.getString(R.string.labelCalMeasGasType)
                        + ": " + sensorTypeName + "\n" + app.getString(R.string.labelActualType)
                        + ": " + actualTypeName);
                paramItem.setUnit(app.getString(R.string.labelCalMeasGasType)
                        + ": " + tofGasName + "\n" + app.getString(R.string.labelActualType)
                        + ": " + meshGasName);
            }
            else if (item instanceof WifiConfigItem)
            {
                WifiConfigItem cfg = (WifiConfigItem) item;

                // Only a Wi-Fi config with pending changes gets the combined security widget; the
                // per-parameter rows below are still added for it, since this branch does not skip
                // the loop.
                if (cfg.hasPendingChanges())
                {
                    // current holds the mode and key now on the command and previous holds the
                    // pending ones, matching the widget's current and previous arguments.
                    SecurityModeData current = new WiFiSecurityKeyAndModeReviewItem.SecurityModeData();
                    current.setMode(cfg.getModeName());
                    current.setKey(cfg.getKey());

                    SecurityModeData previous = new WiFiSecurityKeyAndModeReviewItem.SecurityModeData();
                    previous.setMode(cfg.getPendingModeName());
                    previous.setKey(cfg.getPendingKey());

                    // The widget's listener commits the security mode and then the key on the
                    // captured config.
                    LinearLayout v = new WiFiSecurityKeyAndModeReviewItem(context, current, previous, new ChangeListener()
                    {
                        @Override
                        public void onChanged()
                        {
                            cfg.commitSecurityMode();
                            cfg.commitKey();
                        }
                    });
                    v.setFocusable(false);
                    pLayout.addView(v);

                    HashMap<String, String> hms = new HashMap<String, String>();
                    // The event records both mode names under the group title followed by "
                    // Security".
                    hms.put(pTitle + " Security", "Current: " + cfg.getModeName() + "; Original: " + cfg.getPendingModeName());
                    UbsManager.tagEventWithAttributes("Setup_" + pTitle + " Security", hms);
                }
            }

            // Runs for every command in the group, including the gas and Wi-Fi ones handled above,
            // so the gas parameter rewritten above is displayed here.
            for (int index = 0; index < paramItems.size(); index++)
            {
                CalParamItem param = paramItems.get(index);
                // Each parameter is given the task as its source before its row is built.
                param.setSource(task);
                // add view to update related setting
                ReviewItem rvItem = null;
                // Sensor unit rows use an anonymous subclass so that sensorCount follows reverts;
                // every other row uses the plain listener.
                if(item instanceof SensorUnitCommand) {
                    // Reverting a sensor unit row also lowers sensorCount. For example, with two
                    // changed units, reverting both brings it to 0, and isSelected then
                    // returns false.
                    rvItem = new ReviewItem(context, param, new ItemClickListener(item, index){
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            sensorCount--;
                        }
                    });
                } else {
                    // The listener keeps the loop index, which is the parameter's position in this
                    // command's changed-item list.
                    rvItem = new ReviewItem(context, param, new ItemClickListener(item, index));
                }
                pLayout.addView(rvItem);
                // One analytics event is sent per listed parameter, keyed by the group title with
                // the parameter's display text and value joined by an underscore.
                Map<String, String> hms = new HashMap<String, String>();
                hms.put(pTitle, param.getDisplayText() + "_" + paramItems.get(index).getValue());
                UbsManager.tagEventWithAttributes("Setup_" + pTitle, hms);

            }
        }
        
        // The separator is inflated straight into pLayout after all rows, so every group ends with
        // one.
        View.inflate(context, R.layout.w_list_seperator, pLayout);
        
    }
 }
