/*
 * Supplies a list view with one header row describing a data-log session, followed by one row per
 * sensor recorded in that session. The constructor fills in the device's model number and firmware
 * from the paired-device table, then copies the session's sensors into a private list, skipping
 * GPS sensors and any not flagged for display. getView dispatches on position: position 0 binds
 * the header from the session and device, and each later position binds the sensor at index
 * position minus one. Both row kinds cache their text views in a holder stored as the view's tag,
 * so a recycled row skips the findViewById lookups.
 */
package com.honeywell.his.datalog.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;

import java.util.ArrayList;
import java.util.List;

public class DataLogDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Optional device; when it is present, its model number and firmware are overwritten from the
     * paired-device table during construction.
     */
    private BaseDevice deviceInfo;
    private LogHeader session;
    /**
     * Filtered copy of the session's sensors, filled once in the constructor; the sensor at index
     * i is shown at list position i + 1.
     */
    private List<SensorInfo> sensors = new ArrayList<>();
    private PairedDeviceDao database;
    /**
     * Fixed for the adapter's lifetime, so the choice made when a row is inflated stays valid when
     * that row is recycled.
     */
    private boolean hideDetails;

    public DataLogDetailAdapter(Context context, LogHeader session, BaseDevice deviceInfo, boolean hideDetails) {
        this.context = context;
        this.hideDetails = hideDetails;
        this.session = session;
        this.deviceInfo = deviceInfo;
        // The DAO has to exist before loadDeviceModel reads from it, and loadSensors runs last so
        // the sensor list is complete before the list first asks for getCount.
        database = new PairedDeviceDao(context);
        loadDeviceModel();
        loadSensors();
    }

    /**
     * Builds or refreshes the single header row from the session and device fields; it always
     * returns the same view it bound.
     */
    private View bindHeader(View row) {
        HeaderViewHolder holder;
        // A new header is inflated only when there is no view to recycle; because getViewTypeCount
        // reports two types and the header is type 0, a recycled view here is always a header
        // layout, so the tag cast holds.
        if (row == null) {
            row = View.inflate(context, R.layout.adapter_session_log_detail_header, null);
            holder = new HeaderViewHolder();
            holder.deviceLabel = (TextView) row.findViewById(R.id.device_label_tv);
            holder.instrumentSN = (TextView) row.findViewById(R.id.instrument_sn_tv);
            holder.firmwareVersion = (TextView) row.findViewById(R.id.firmware_version_tv);
            holder.runningModeName = (TextView) row.findViewById(R.id.running_mode_tv);
            holder.datalogStartTypeName = (TextView) row.findViewById(R.id.datalog_start_type_tv);
            holder.diagnosticModeName = (TextView) row.findViewById(R.id.diagnostic_mode_tv);
            holder.stopReason = (TextView) row.findViewById(R.id.stop_reason_tv);
            holder.siteId = (TextView) row.findViewById(R.id.site_id_tv);

            holder.userId = (TextView) row.findViewById(R.id.user_id_tv);
            holder.startTimeView = (TextView) row.findViewById(R.id.start_time_tv);
            holder.stopTimeView = (TextView) row.findViewById(R.id.stop_time_tv);
            holder.dataLogIntervalView = (TextView) row.findViewById(R.id.datalog_interval_tv);
            holder.recordNumView = (TextView) row.findViewById(R.id.datalog_record_number_tv);
            row.setTag(holder);

        } else
            holder = (HeaderViewHolder) row.getTag();

        // With no device the label is not set, so it keeps the layout's text. With a model number
        // it reads as the device class value followed by the model number in brackets, for example
        // Class(Model).
        if (deviceInfo != null) {
            if (!StringUtil.isEmpty(session.getModelNumber())) {
                holder.deviceLabel.setText(deviceInfo.getDeviceClass().getValue() + "(" + session.getModelNumber() + ")");
            } else
                holder.deviceLabel.setText(deviceInfo.getDeviceClass().getValue());
        }

        holder.instrumentSN.setText(session.getInstrSN());
        holder.firmwareVersion.setText(session.getFwVer());
        DataLogMode mode = session.getMode();
        holder.runningModeName.setText(mode.getRunningModeName());
        holder.datalogStartTypeName.setText(mode.getDatalogStartTypeName());
        holder.diagnosticModeName.setText(mode.getDiagnosticOrNormalModeName());

        holder.stopReason.setText(session.getStopReason());
        holder.siteId.setText(session.getSiteID());
        holder.userId.setText(session.getUserID());

        // A missing start or stop time shows "N/A"; otherwise it is formatted with the shared
        // default date format.
        holder.startTimeView.setText(session.getStartTime() == null ? "N/A" : DateUtils.formatDate(DateUtils.getDefaultFormat(), session.getStartTime()));
        holder.stopTimeView.setText(session.getStopTime() == null ? "N/A" : DateUtils.formatDate(DateUtils.getDefaultFormat(), session.getStopTime()));
        holder.dataLogIntervalView.setText(String.valueOf(session.getDataLogInterval()));
        // The record count goes through FormatUtil.formatLong, while the interval is shown as a
        // plain number.
        holder.recordNumView.setText(FormatUtil.formatLong(session.getRecordNum()));
        return row;
    }

    /**
     * Looks up the paired device whose name matches the device's model name and, on a match,
     * copies its model number and firmware into deviceInfo, changing the caller's object. Nothing
     * changes when deviceInfo is null or there is no match.
     */
    private void loadDeviceModel() {
        if (deviceInfo != null) {
            PairedDevice device = database.getByName(deviceInfo.getModelName());
            if (device != null) {
                deviceInfo.setModelNumber(device.getModelNumber());
                deviceInfo.setFirmwareVersion(device.getFirmwareVer());
            }
        }
    }

    /**
     * Binds one sensor row; position 1 maps to sensors index 0, and position 0 never reaches here
     * because it is the header type.
     */
    private View bindSensorRow(int position, View row) {
        SensorViewHolder holder;
        final SensorInfo item = sensors.get(position - 1);

        if (row == null) {
            row = View.inflate(context, R.layout.adapter_session_log_detail_row, null);
            holder = new SensorViewHolder();
            holder.sensorName = (TextView) row.findViewById(R.id.sensor_name_tv);
            holder.senSN = (TextView) row.findViewById(R.id.session_log_detail_sn_tv);
            // In detailed mode every detail view is cached in the holder. In hidden mode the
            // panels are collapsed once at inflation, and the holder's detail fields stay null;
            // that is consistent because the binding below checks the same flag.
            if (!hideDetails) {
                holder.measType = (TextView) row.findViewById(R.id.datalog_list_mesg_type_tv);
                holder.spanReading = (TextView) row.findViewById(R.id.sensor_span72_reading_tv);
                holder.span2Reading = (TextView) row.findViewById(R.id.sensor_span_reading_tv);
                holder.lowReading = (TextView) row.findViewById(R.id.sensor_low_reading_tv);
                holder.lowLowReading = (TextView) row.findViewById(R.id.sensor_low_low_reading_tv);
                holder.highReading = (TextView) row.findViewById(R.id.sensor_high_reading_tv);
                holder.highHighReading = (TextView) row.findViewById(R.id.sensor_high_high_reading_tv);
                holder.overRangeReading = (TextView) row.findViewById(R.id.sensor_oar_reading_tv);
                holder.stelReading = (TextView) row.findViewById(R.id.sensor_stel_reading_tv);
                holder.twaReading = (TextView) row.findViewById(R.id.sensor_twa_reading_tv);
                holder.gasName = (TextView) row.findViewById(R.id.sensor_gas_name_tv);
                holder.calibTimeView = (TextView) row.findViewById(R.id.last_calib_time_tv);
                holder.bumpTimeView = (TextView) row.findViewById(R.id.last_bump_time_tv);
                holder.minValue = (TextView) row.findViewById(R.id.record_min_value);
                holder.avgValue = (TextView) row.findViewById(R.id.record_avg_value);
                holder.maxValue = (TextView) row.findViewById(R.id.record_max_value);
            } else {
                row.findViewById(R.id.panel_type).setVisibility(View.GONE);
                row.findViewById(R.id.panel_span_72).setVisibility(View.GONE);
                row.findViewById(R.id.panel_span).setVisibility(View.GONE);
                row.findViewById(R.id.panel_oar).setVisibility(View.GONE);
                row.findViewById(R.id.panel_twa).setVisibility(View.GONE);
                row.findViewById(R.id.panel_stel).setVisibility(View.GONE);
                row.findViewById(R.id.panel_high_high).setVisibility(View.GONE);
                row.findViewById(R.id.panel_high).setVisibility(View.GONE);
                row.findViewById(R.id.panel_low_low).setVisibility(View.GONE);
                row.findViewById(R.id.panel_low).setVisibility(View.GONE);
                row.findViewById(R.id.panel_gas_name).setVisibility(View.GONE);
                row.findViewById(R.id.panel_calibrate).setVisibility(View.GONE);
                row.findViewById(R.id.panel_bump).setVisibility(View.GONE);
                row.findViewById(R.id.panel_min_value).setVisibility(View.GONE);
                row.findViewById(R.id.panel_avg_value).setVisibility(View.GONE);
                row.findViewById(R.id.panel_max_value).setVisibility(View.GONE);
            }
            row.setTag(holder);
        } else
            holder = (SensorViewHolder) row.getTag();

        // Name and serial are bound in both modes, and a null value is shown as "N/A".
        holder.sensorName.setText(orNotAvailable(item.getSensorName()));
        holder.senSN.setText(orNotAvailable(item.getSenSN()));

        if (!hideDetails) {
            // Measurement type and gas name are set without a null fallback, unlike the readings
            // around them.
            holder.measType.setText(item.getMeasTypeFromByte());
            holder.spanReading.setText(orNotAvailable(item.getSpanSensorReading()));
            holder.span2Reading.setText(orNotAvailable(item.getSpan2SensorReading()));
            holder.lowReading.setText(orNotAvailable(item.getLowSensorReading()));
            holder.lowLowReading.setText(orNotAvailable(item.getLowLowSensorReading()));
            holder.highReading.setText(orNotAvailable(item.getHighSensorReading()));
            holder.highHighReading.setText(orNotAvailable(item.getHighHighSensorReading()));
            holder.overRangeReading.setText(orNotAvailable(item.getOverRangeSensorReading()));
            holder.stelReading.setText(orNotAvailable(item.getSTELSensorReading()));
            holder.twaReading.setText(orNotAvailable(item.getTWASensorReading()));
            holder.gasName.setText(item.getMeaGasName2Show());
            // Calibration and bump times use the same rule as the header: null shows "N/A", and
            // any other value is formatted with the default date format.
            holder.calibTimeView.setText(item.getCarlibTime() == null ? "N/A" : DateUtils.formatDate(DateUtils.getDefaultFormat(), item.getCarlibTime()));
            holder.bumpTimeView.setText(item.getBumpTime() == null ? "N/A" : DateUtils.formatDate(DateUtils.getDefaultFormat(), item.getBumpTime()));

            // Motion and GPS sensors fall back to "N/A", all others to "Not available"
            short sensorID = item.getSensorID();
            // The sensor ID is compared against the PRG values of the motion and GPS types to
            // choose which placeholder text to use.
            if (sensorID != GasSensorType.MOTION.getPRGValue() && sensorID != GasSensorType.GPS.getPRGValue()) {
                holder.minValue.setText(item.getMinVal() == null ? "Not available" : item.getMinVal());
                holder.avgValue.setText(item.getAvgVal() == null ? "Not available" : item.getAvgVal());
                holder.maxValue.setText(item.getMaxVal() == null ? "Not available" : item.getMaxVal());
            } else {
                holder.minValue.setText(item.getMinVal() == null ? "N/A" : item.getMinVal());
                holder.avgValue.setText(item.getAvgVal() == null ? "N/A" : item.getAvgVal());
                holder.maxValue.setText(item.getMaxVal() == null ? "N/A" : item.getMaxVal());
            }
        }

        return row;
    }

    /**
     * Does nothing when the session is null; getCount then reports 0 rows. Sensors that report
     * isGPSSensor or fail shouldBeShowingOnUI are left out, and the rest keep the session's order.
     */
    private void loadSensors() {
        if (session != null) {
            for (SensorInfo sensor : session.getSensorInfos()) {
                if (sensor.isGPSSensor() || !sensor.shouldBeShowingOnUI()) continue;

                sensors.add(sensor);
            }
        }
    }

    @Override
    public int getCount() {
        // position 0 is the header row
        return (session == null ? 0 : sensors.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing item, so this returns null.
        if (position == 0) return null;
        return sensors.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row ID.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a sensor row; both values stay within 0 to
        // getViewTypeCount() - 1, as the adapter contract requires.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed straight to the binder for this position's type; the binder
        // inflates a new view only when it is null.
        View row = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                row = bindHeader(row);
                break;
            case 1:
                row = bindSensorRow(position, row);
                break;
        }
        return row;
    }

    /**
     * Caches one sensor row's text views. The detail fields are left null when rows are built with
     * details hidden.
     */
    class SensorViewHolder {
        private TextView sensorName;
        private TextView senSN;
        private TextView measType;
        private TextView spanReading;
        private TextView span2Reading;
        private TextView lowReading;
        private TextView lowLowReading;
        private TextView highReading;
        private TextView highHighReading;
        private TextView overRangeReading;
        private TextView stelReading;
        private TextView twaReading;
        private TextView gasName;
        private TextView calibTimeView;
        private TextView bumpTimeView;
        private TextView minValue;
        private TextView avgValue;
        private TextView maxValue;
    }

    /**
     * Caches the header row's text views so that a recycled header is rebound without further
     * lookups.
     */
    class HeaderViewHolder {
        private TextView deviceLabel;
        private TextView instrumentSN;
        private TextView firmwareVersion;
        private TextView runningModeName;
        private TextView datalogStartTypeName;
        private TextView diagnosticModeName;
        private TextView stopReason;
        private TextView siteId;
        private TextView userId;
        private TextView startTimeView;
        private TextView stopTimeView;
        private TextView dataLogIntervalView;
        private TextView recordNumView;
    }


    /**
     * Only null becomes "N/A"; an empty string is passed through as it is.
     */
    private String orNotAvailable(String origin) {
        return origin == null ? "N/A" : origin;
    }
}
