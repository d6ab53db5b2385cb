/*
 * Runs a multi-stage remote calibration of a connected instrument's sensors and records the
 * outcome in a CalibrationRecord. A SensorCalibrationController supplies the sensor map, and once
 * it reports sensors ready the probe type is queried. A RemoteCalibrationController sends the
 * commands; its callback drives a chain in which each successful status reply sends the next
 * command, and it passes readiness, progress and cancellation on to the RemoteCalCallback screen.
 * Each stage is added as a CalTypeItem through addCalType, which advances calStepIndex; index 0
 * uses calibration type 1, index 1 type 4 and later indices type 2. Which sensors join a stage
 * depends on results stored for earlier stages, and the sensor mask sent with each command lives
 * in the shared calBitmask field, so the order of mask computations matters.
 */
package com.honeywell.his.ha.dc.c.m.d.calibration;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalCallback;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.sensor.GasUnit;
import com.honeywell.his.ha.dc.model.gas.SensorService;
import com.honeywell.his.ha.dc.calibration.model.CalGasModel;
import com.honeywell.his.ha.dc.calibration.model.CalTypeItem;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.calibration.model.GasConcentration;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationData;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationGroup;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;
import com.honeywell.his.ha.dc.manager.RecordManager;
import com.honeywell.his.ha.dc.c.l.metric.FloatUtils;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.BottleInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalibrationController implements SensorService {
    /**
     * Index into the record's cal type list of the stage last added by addCalType; -1 until the
     * first one is added.
     */
    private int calStepIndex = -1;
    private Context context;
    /**
     * Sensor mask shared by the commands: bit n set means sensor n takes part. computeBitmask and
     * computeSpanBitmask (and so updateSpanBitmask) rewrite it; later get, request and
     * set-probe-type commands that compute no mask of their own send it as it stands.
     */
    private short calBitmask = 0;
    /**
     * Supplies the gas bottle encoded into the span packet, so it must be set before a span run
     * reaches status 13.
     */
    private EntryState calStepListener;
    private DeviceConnector deviceConnector;
    private RemoteCalibrationController calPacketSender;
    private SensorCalibrationController calProcess;
    private BottleInfoDao calDatabase = new BottleInfoDao(MCSApplication.getInstance());
    private CalibrationRecord calRecord;
    private RemoteCalCallback deviceView;
    /**
     * Connection whose latest-event download refreshData starts.
     */
    private RecordManager reportService;

    /**
     * Span points that getProbeType builds for sensors reporting isCanMultiSpan; multiSpanSensors
     * holds the rest. Their selection flags feed shouldIncludeSensor and getSpanSensors.
     */
    private List<CalibrationPoint> singleSpanSensors = new ArrayList();
    private List<CalibrationPoint> multiSpanSensors = new ArrayList();
    /**
     * Sensors chosen for the current span stage; each updateSpanBitmask call refills it, and
     * updateCalStatus consults it.
     */
    private List<CalibrationData> selectedSensors = new ArrayList();

    /**
     * The record is built first so that setDeviceInfo can fill it. The sensor listener uses
     * calPacketSender, which initCalProcess creates last, so the sensors must not report ready
     * before the constructor returns.
     */
    public CalibrationController(Context context, BaseDevice device, RemoteCalCallback callback) {
        this.context = context;
        this.deviceView = callback;
        this.calRecord = new CalibrationRecord();
        this.setDeviceInfo(device);
        this.deviceConnector = DeviceManager.getInstance(this.context).getController(device);
        this.reportService = DeviceManager.getInstance(this.context).getSecureConnection(device);
        this.calProcess = new SensorCalibrationController(this.deviceConnector, context);
        this.calProcess.setListener(new SensorCalibrationController.Listener() {
            @Override
            public void onCancel() {
                CalibrationController.this.notifyCalFinished();
            }

            @Override
            public void onSensorsReady() {
                // An empty sensor map reports "no sensors" to the screen instead of querying the
                // probe type.
                if (CalibrationController.this.getSensorMap().size() != 0) {
                    CalibrationController.this.calPacketSender.sendGetProbeType();
                } else {
                    CalibrationController.this.deviceView.onNoSensors();
                }
            }
        });
        this.initCalProcess();
    }

    /**
     * Collects a model for every sensor whose cal type has all bits of calType; for type 4 the
     * sensor must also pass isSpecialSensor. Type 2 models show the sensor's span value as their
     * reading and other types show "--"; every model starts at status 0.
     */
    private List<CalGasModel> buildGasModelsByType(HashMap<Integer, CalibrationData> sensors, byte calType) {
        Integer key;
        CalibrationData sensor;
        CalGasModel gasModel;
        ArrayList models = new ArrayList();
        Iterator iterator = sensors.keySet().iterator();

        while(true) {
            do {
                do {
                    if (!iterator.hasNext()) {
                        return models;
                    }

                    key = (Integer)iterator.next();
                    sensor = sensors.get(key);
                } while((sensor.getSensorCalType() & calType) != calType);
            } while(calType == 4 && (calType != 4 || !this.isSpecialSensor(sensor.getSensorIdMainPart(), sensor.getSubSensorId())));

            gasModel = CalGasModel.buildNewGasMode(sensor);
            gasModel.setCalReading(calType == 2 ? String.valueOf(sensor.getSpanValue()) : "--");
            gasModel.setCalStatus(0);
            models.add(gasModel);
        }
    }

    /**
     * Refreshes selectedSensors and calBitmask through updateSpanBitmask, then turns each selected
     * sensor that is pending and has span bit 2 into a status-0 model whose reading is its span
     * value.
     */
    private List<CalGasModel> buildSpanGasModels(boolean uncalibratedOnly) {
        this.updateSpanBitmask(uncalibratedOnly);
        ArrayList models = new ArrayList();
        Iterator iterator = this.selectedSensors.iterator();

        while(true) {
            CalibrationData sensor;
            CalGasModel gasModel;
            do {
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return models;
                        }

                        sensor = (CalibrationData)iterator.next();
                    } while(!this.hasPendingSensor(sensor.getIndex()));
                } while((sensor.getSensorCalType() & 2) != 2);

                gasModel = CalGasModel.buildNewGasMode(sensor);
                gasModel.setCalStatus(0);
                gasModel.setCalReading(String.valueOf(sensor.getSpanValue()));
                models.add(gasModel);
            } while(false);
        }
    }

    /**
     * A sensor joins the span stage only if it passed (status 1) in an earlier non-span stage, has
     * cal type bit 2 and passes shouldIncludeSensor. The selection replaces selectedSensors, and
     * the returned mask is also stored in calBitmask.
     */
    private short updateSpanBitmask(boolean uncalibratedOnly) {
        this.selectedSensors.clear();
        HashMap sensors = this.getSensorMap();
        Iterator iterator = sensors.keySet().iterator();

        while(true) {
            Integer key;
            CalibrationData sensor;
            do {
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return this.computeSpanBitmask(this.selectedSensors);
                        }

                        key = (Integer)iterator.next();
                        sensor = (CalibrationData)sensors.get(key);
                    } while(!this.hasPendingSensor(sensor.getIndex()));
                } while((sensor.getSensorCalType() & 2) != 2);
            } while(!this.shouldIncludeSensor(sensor, uncalibratedOnly));

            this.selectedSensors.add(sensor);
        }
    }

    /**
     * Rules in order: if no span points are built (both lists empty), every candidate is included;
     * with uncalibratedOnly, a sensor is included only if it has no span result yet; otherwise it
     * is included only if a selected point in either list carries its index in progress. So a
     * sensor that already has a span result is dropped when uncalibratedOnly is true.
     */
    private boolean shouldIncludeSensor(CalibrationData sensor, boolean uncalibratedOnly) {
        if (this.singleSpanSensors.size() == 0 && this.multiSpanSensors.size() == 0) {
            return true;
        } else if (uncalibratedOnly && !this.hasCalibratedSensor(sensor.getIndex())) {
            return true;
        } else {
            if (!uncalibratedOnly) {
                Iterator iterator = this.singleSpanSensors.iterator();

                while(iterator.hasNext()) {
                    CalibrationPoint point = (CalibrationPoint)iterator.next();
                    if (point.isSelected() && point.getProgress() == sensor.getIndex()) {
                        return true;
                    }
                }

                iterator = this.multiSpanSensors.iterator();

                while(iterator.hasNext()) {
                    CalibrationPoint point = (CalibrationPoint)iterator.next();
                    if (point.isSelected() && point.getProgress() == sensor.getIndex()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Linear search of selectedSensors by sensor index, so the answer reflects the last
     * updateSpanBitmask call.
     */
    private boolean isSelectedSensor(int sensorIndex) {
        Iterator iterator = this.selectedSensors.iterator();

        while(iterator.hasNext()) {
            CalibrationData sensor = (CalibrationData)iterator.next();
            if (sensor.getIndex() == sensorIndex) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds 2 to the power of each span-capable sensor's index into calBitmask; indices 0 and 3
     * give 1 + 8 = 9. Only indices 0 to 15 are representable in the 16-bit short.
     */
    private short computeSpanBitmask(List<CalibrationData> sensors) {
        this.calBitmask = 0;
        Iterator iterator = sensors.iterator();

        while(iterator.hasNext()) {
            CalibrationData sensor = (CalibrationData)iterator.next();
            if ((sensor.getSensorCalType() & 2) == 2) {
                this.calBitmask = (short)(this.calBitmask + (short)((int)Math.pow(2.0D, (double)sensor.getIndex())));
            }
        }

        return this.calBitmask;
    }

    // Layout: 2-byte header, 2-byte sensor mask, 16-byte bottle name, year, month, day, gas count,
    // then 22 bytes per gas (16-byte name, unit, decimal places, 4-byte scaled concentration).
    private byte[] buildCalPacket(short sensorMask, GasBottle bottle) {
        // A fixed 24-byte head plus 22 bytes per gas, so a two-gas bottle gives 68 bytes.
        byte[] packet = new byte[bottle.getGasList().size() * 22 + 24];
        System.arraycopy(RemoteCalibrationController.COMMAND_2_2, 0, packet, 0, 2);
        System.arraycopy(ByteUtils.shortToBytes(sensorMask), 0, packet, 2, 2);
        // stringToBytes must return at least 16 bytes here, or arraycopy throws.
        System.arraycopy(ByteUtils.stringToBytes(bottle.getBottleName(), false, 16), 0, packet, 4, 16);
        // A year value Y is sent as Y - 2000, and the month is incremented, so a month value of 0
        // goes out as 1.
        packet[20] = (byte)(bottle.getYear() - 2000);
        packet[21] = (byte)(bottle.getMonth() + 1);
        packet[22] = (byte)bottle.getDay();
        packet[23] = (byte)bottle.getGasList().size();

        for(int gasIndex = 0; gasIndex < bottle.getGasList().size(); ++gasIndex) {
            int offset = gasIndex * 22 + 24;
            GasConcentration gas = bottle.getGasList().get(gasIndex);
            System.arraycopy(ByteUtils.stringToBytes(gas.getGasName(), false, 16), 0, packet, offset, 16);
            packet[offset + 16] = (byte)GasUnit.fromName(gas.getUnit()).getValue();
            int decimalPlaces = 0;
            // Decimal places are counted from the text after a single dot. "2.50" gives 2 places
            // and is sent as round(2.5 × 100) = 250; "50" gives 0 places and is sent as 50. Text
            // that is not a number makes Double.valueOf throw.
            String[] parts = gas.getConcentration().split("\\.");
            if (parts.length == 2) {
                decimalPlaces = parts[1].length();
            }

            packet[offset + 16 + 1] = (byte)decimalPlaces;
            byte[] concentrationBytes = ByteUtils.intToBytes((int)Math.round(Double.valueOf(gas.getConcentration()) * Math.pow(10.0D, (double)decimalPlaces)), false);
            System.arraycopy(concentrationBytes, 0, packet, offset + 16 + 1 + 1, 4);
        }

        return packet;
    }

    /**
     * Folds the model statuses into a process step: any status 0 or 3 returns 4 at once; otherwise
     * any status 1 gives 3, and otherwise 2. So [1, 2] gives 3, [2, 2] gives 2, [1, 3] gives 4,
     * and an empty list gives 2.
     */
    private int calcStepResult(List<CalGasModel> gasModels) {
        boolean hasPassed = false;
        Iterator iterator = gasModels.iterator();

        while(iterator.hasNext()) {
            CalGasModel gasModel = (CalGasModel)iterator.next();
            if (gasModel.getCalStatus() == 0 || gasModel.getCalStatus() == 3) {
                return 4;
            }

            if (gasModel.getCalStatus() == 1) {
                hasPassed = true;
            }
        }

        return hasPassed ? 3 : 2;
    }

    private HashMap<Integer, CalibrationData> getSensorMap() {
        return this.calProcess.getSensors();
    }

    /**
     * Rebuilds calBitmask from sensors whose cal type has all bits of calType, using the map key
     * as the bit position. Type 1 takes every such sensor, type 4 only those passing
     * isSpecialSensor, and any other type none, which leaves the mask at 0. For type 1, keys 1 and
     * 2 give 2 + 4 = 6.
     */
    private short computeBitmask(HashMap<Integer, CalibrationData> sensors, int calType) {
        this.calBitmask = 0;
        Iterator iterator = sensors.keySet().iterator();

        while(true) {
            Integer key;
            CalibrationData sensor;
            do {
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return this.calBitmask;
                        }

                        key = (Integer)iterator.next();
                        sensor = sensors.get(key);
                    } while((sensor.getSensorCalType() & calType) != calType);
                } while(calType != 1 && (calType != 4 || !this.isSpecialSensor(sensor.getSensorIdMainPart(), sensor.getSubSensorId())));

                this.calBitmask = (short)(this.calBitmask + (short)((int)Math.pow(2.0D, (double)key)));
            } while(false);
        }
    }

    // Sensor ids that take part in calibration type 4.
    private boolean isSpecialSensor(int sensorIdMainPart, int subSensorId) {
        return sensorIdMainPart == 153 && subSensorId == 1 || sensorIdMainPart == 152 && subSensorId == 17 || sensorIdMainPart == 24;
    }

    /**
     * The callback of this sender drives the run. Each successful status sends the next command
     * with the step number of the stage after it. The type-1 set command goes out with 2; status 3
     * sends a get with 4 and status 5 a request with 6. Type 4 uses 7, 9 and 11 in the same way,
     * and type 2 uses 12, 14 and 16.
     */
    private void initCalProcess() {
        this.calPacketSender = new RemoteCalibrationController(this.deviceConnector, this.context, new RemoteCalibrationController.Callback() {
            @Override
            public void onFinished() {
                CalibrationController.this.notifyCalFinished();
            }

            @Override
            public void onValue(int state, Object data) {
                switch (state) {
                    case 0:
                        // The probe type is known and the instrument prepares for the returned
                        // seconds: the screen checks the readings (an invalid one ends the run)
                        // and adds the type-1 item, which the status after each timed step
                        // reports on (onStatus hides that item's timer first, so it must exist).
                        CalibrationController.this.deviceView.onProbeTypeReply();
                        break;
                    case 1:
                        CalibrationController.this.deviceView.onReady();
                        break;
                    case 6:
                    case 11:
                    case 16:
                        // States 6, 11 and 16 match the step numbers of the three request commands
                        // and carry an Integer progress value.
                        CalibrationController.this.deviceView.onProgress((Integer)data);
                        break;
                    // State 20 gets the same probe-type handling as state 0.
                    case 20:
                        CalibrationController.this.deviceView.onProbeTypeReply();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onStatus(int step, boolean failed) {
                // onReady goes out for every status, before the step is examined.
                CalibrationController.this.deviceView.onReady();
                // A failed ready status (1) ends the run. A failed reply to one of the three set
                // commands (statuses 3, 8 and 13) resends the probe type for the current step
                // through advanceStep.
                if (failed) {
                    switch (step) {
                        case 1:
                            CalibrationController.this.notifyCalFinished();
                            break;
                        case 3:
                        case 8:
                        case 13:
                            CalibrationController.this.advanceStep(false);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (step) {
                        case 1:
                            // The instrument is ready: the screen drops its "preparing" dialog
                            // and the type-1 (fresh air) run starts.
                            CalibrationController.this.deviceView.onConnected();
                            CalibrationController.this.sendCalCommand((byte)1);
                            break;
                        case 3:
                            // Sends the mask left by the type-1 set command. Statuses 5, 10 and 15
                            // likewise send the latest mask of their stage, so no other mask
                            // computation may run between a stage's commands.
                            CalibrationController.this.calPacketSender.sendGetCommand(CalibrationController.this.calBitmask, 4, RemoteCalibrationController.COMMAND_2_1);
                            break;
                        case 5:
                            CalibrationController.this.calPacketSender.sendRequest(CalibrationController.this.calBitmask, 6, RemoteCalibrationController.COMMAND_3_1);
                            break;
                        case 8:
                            CalibrationController.this.deviceView.onConnected();
                            // Recomputing the type-4 mask also rewrites calBitmask, which the
                            // request at status 10 then sends.
                            CalibrationController.this.calPacketSender.sendGetCommand(CalibrationController.this.computeBitmask(CalibrationController.this.getSensorMap(), 4), 9, RemoteCalibrationController.COMMAND_2_4);
                            break;
                        case 10:
                            CalibrationController.this.calPacketSender.sendRequest(CalibrationController.this.calBitmask, 11, RemoteCalibrationController.COMMAND_3_4);
                            break;
                        case 13:
                            CalibrationController.this.deviceView.onConnected();
                            // The span packet takes a fresh mask from the span selection, which
                            // also resets calBitmask for status 15, and the bottle from
                            // calStepListener, which must be non-null here.
                            CalibrationController.this.calPacketSender.sendCommand(14, CalibrationController.this.buildCalPacket(CalibrationController.this.updateSpanBitmask(false), CalibrationController.this.calStepListener.getItem()));
                            break;
                        case 15:
                            CalibrationController.this.calPacketSender.sendRequest(CalibrationController.this.calBitmask, 16, RemoteCalibrationController.COMMAND_3_2);
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onProgress(int step, int progress, boolean primaryFlag, boolean secondaryFlag) {
                // Progress for steps 0 and 1 is dropped; other steps update both the step display
                // and the device state with the two flags.
                if (step != 0 && step != 1) {
                    CalibrationController.this.deviceView.onStepChanged(progress);
                    CalibrationController.this.deviceView.onDeviceStateChanged(progress, primaryFlag, secondaryFlag);
                }

            }
        });
    }

    /**
     * A sensor counts as having a span result if a span item (flag 2) holds a model for it with
     * any status other than -1 and 0. So statuses 1, 2 and 3 all count.
     */
    private boolean hasCalibratedSensor(int sensorIndex) {
        Iterator iterator = this.calRecord.getCalTypeList().iterator();

        while(iterator.hasNext()) {
            CalTypeItem calType = (CalTypeItem)iterator.next();
            if (calType.getCalFlag() == 2) {
                Iterator modelIterator = calType.getCalGasModelList().iterator();

                while(modelIterator.hasNext()) {
                    CalGasModel gasModel = (CalGasModel)modelIterator.next();
                    if (gasModel.getSensorIndex() == sensorIndex && gasModel.getCalStatus() != -1 && gasModel.getCalStatus() != 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean hasReachedSecondStep() {
        return this.calStepIndex >= 2;
    }

    /**
     * A sensor is pending when a non-span item holds a model for it with status 1; only such
     * sensors are offered for span.
     */
    private boolean hasPendingSensor(int sensorIndex) {
        Iterator iterator = this.calRecord.getCalTypeList().iterator();

        while(iterator.hasNext()) {
            CalTypeItem calType = (CalTypeItem)iterator.next();
            if (calType.getCalFlag() != 2) {
                Iterator modelIterator = calType.getCalGasModelList().iterator();

                while(modelIterator.hasNext()) {
                    CalGasModel gasModel = (CalGasModel)modelIterator.next();
                    if (gasModel.getSensorIndex() == sensorIndex && gasModel.getCalStatus() == 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void setDeviceInfo(BaseDevice device) {
        this.calRecord.setDeviceAddress(device.getAddress());
        this.calRecord.setDeviceModelNumber(device.getModelNumber());
        this.calRecord.setDeviceSn(device.getSerialNumber());
        this.calRecord.setDeviceName(device.getModelName());
    }

    /**
     * Common exit for a cancel from the sensor process, a finish from the sender and a failed
     * status 1.
     */
    private void notifyCalFinished() {
        this.calPacketSender.cancelTimer();
        this.deviceView.onCancel();
    }

    /**
     * Prunes items that have no gas models, then derives the final result from the process steps.
     * Any step 4 gives 3; step 3 with no step 2 gives 1; any step 2 gives 2, even next to a step
     * 3. Items that are all still at step 1 leave the result unchanged. So [3, 3] gives 1, [3, 2]
     * gives 2 and [2, 4] gives 3.
     */
    @Override
    public void start() {
        ArrayList emptyTypes = new ArrayList();
        Iterator iterator = this.calRecord.getCalTypeList().iterator();

        while(iterator.hasNext()) {
            CalTypeItem calType = (CalTypeItem)iterator.next();
            if (calType.getCalGasModelList().size() == 0) {
                emptyTypes.add(calType);
            }
        }

        if (emptyTypes.size() != 0) {
            this.calRecord.getCalTypeList().removeAll(emptyTypes);
        }

        boolean hasStepTwo = false;
        boolean hasStepThree = false;
        iterator = this.calRecord.getCalTypeList().iterator();

        while(iterator.hasNext()) {
            CalTypeItem calType = (CalTypeItem)iterator.next();
            if (calType.getCalProcessStep() == 4) {
                this.calRecord.setFinalResult(3);
                return;
            }

            if (calType.getCalProcessStep() == 3) {
                hasStepThree = true;
            }

            if (calType.getCalProcessStep() == 2) {
                hasStepTwo = true;
            }
        }

        if (hasStepThree && !hasStepTwo) {
            this.calRecord.setFinalResult(1);
        } else if (hasStepTwo) {
            this.calRecord.setFinalResult(2);
        }

    }

    /**
     * stop and reset both only resume the sender's timer.
     */
    @Override
    public void stop() {
        this.calPacketSender.resumeTimer();
    }

    @Override
    public void reset() {
        this.calPacketSender.resumeTimer();
    }

    @Override
    public void applyValues(Map<String, Float> values) {
    }

    /**
     * Returns the record object itself, which the other methods keep editing.
     */
    @Override
    public CalibrationRecord getCalRecord() {
        return this.calRecord;
    }

    @Override
    public int getCurrentStep() {
        return this.calStepIndex;
    }

    /**
     * A new stage starts at process step 1. The span flag (2) builds its models from the span
     * selection, which also refreshes selectedSensors and calBitmask; any other flag filters the
     * sensor map by that type. Appending and incrementing together keep calStepIndex on the new
     * item, which getCurrentCalType and updateCalStatus read.
     */
    @Override
    public CalTypeItem addCalType(byte calFlag, boolean uncalibratedOnly) {
        CalTypeItem calType = new CalTypeItem();
        calType.setCalProcessStep(1);
        calType.setCalFlag(calFlag);
        if (calFlag == 2) {
            calType.setCalGasModelList(this.buildSpanGasModels(uncalibratedOnly));
        } else {
            calType.setCalGasModelList(this.buildGasModelsByType(this.getSensorMap(), calFlag));
        }

        this.calRecord.getCalTypeList().add(calType);
        ++this.calStepIndex;
        return calType;
    }

    /**
     * Returns the selected points, those of singleSpanSensors first.
     */
    @Override
    public List<CalibrationPoint> getSpanSensors() {
        ArrayList selected = new ArrayList();
        Iterator iterator = this.singleSpanSensors.iterator();

        CalibrationPoint point;
        while(iterator.hasNext()) {
            point = (CalibrationPoint)iterator.next();
            if (point.isSelected()) {
                selected.add(point);
            }
        }

        iterator = this.multiSpanSensors.iterator();

        while(iterator.hasNext()) {
            point = (CalibrationPoint)iterator.next();
            if (point.isSelected()) {
                selected.add(point);
            }
        }

        return selected;
    }

    @Override
    public void releaseResources() {
        if (this.calPacketSender != null) {
            this.calPacketSender.unregister();
        }

        if (this.calProcess != null) {
            this.calProcess.unregister();
        }

    }

    /**
     * The probe type sent matches the stage at the current index: index 0 sends 1, index 1 sends
     * 4, and later indices send 2 after a fresh span selection. At indices 0 and 1 the mask is
     * whatever calBitmask last held.
     */
    @Override
    public void advanceStep(boolean uncalibratedOnly) {
        int step = this.getCurrentStep();
        byte probeType;
        if (step == 0) {
            probeType = 1;
        } else if (step == 1) {
            probeType = 4;
        } else {
            probeType = 2;
            this.updateSpanBitmask(uncalibratedOnly);
        }

        this.calPacketSender.cancelTimer();
        this.calPacketSender.sendSetProbeType(this.calBitmask, probeType);
    }

    /**
     * Stamps the report time, then persists the whole record.
     */
    @Override
    public void saveReportTime(String reportTime) {
        this.calRecord.setReportTime(reportTime);
        this.calDatabase.saveRemoteCalResult(this.calRecord);
    }

    @Override
    public void refreshData() {
        this.reportService.startLatestEventDownload();
    }

    @Override
    public CalTypeItem getCurrentCalType() {
        // calStepIndex must be at least 0, so addCalType must have run first. Reading the item
        // also stores its recomputed process step, which start later evaluates.
        CalTypeItem calType = this.calRecord.getCalTypeList().get(this.calStepIndex);
        calType.setCalProcessStep(this.calcStepResult(calType.getCalGasModelList()));
        return calType;
    }

    /**
     * Rebuilds both point lists from pending, span-capable sensors. Each point's progress holds
     * the sensor index, its subtitle the span value, its date text the display unit name, and its
     * done flag whether a span result exists. Points from earlier calls are discarded.
     */
    @Override
    public CalibrationGroup getProbeType() {
        this.singleSpanSensors.clear();
        this.multiSpanSensors.clear();
        CalibrationGroup group = new CalibrationGroup();
        HashMap sensors = this.getSensorMap();
        Iterator iterator = sensors.keySet().iterator();

        while(true) {
            Integer key;
            CalibrationData sensor;
            do {
                do {
                    do {
                        if (!iterator.hasNext()) {
                            group.setItems(this.singleSpanSensors);
                            group.setOtherItems(this.multiSpanSensors);
                            return group;
                        }

                        key = (Integer)iterator.next();
                        sensor = (CalibrationData)sensors.get(key);
                    } while(!this.hasPendingSensor(sensor.getIndex()));
                } while((sensor.getSensorCalType() & 2) != 2);

                CalibrationPoint point = new CalibrationPoint();
                point.setTitle(sensor.getName());
                point.setProgress(sensor.getIndex());
                point.setSubtitle(String.valueOf(sensor.getSpanValue()));
                point.setDateText(GasUnit.fromValue(sensor.getFormat().getDispUnitCode()).getName());
                point.setDone(this.hasCalibratedSensor(sensor.getIndex()));
                // Sensors reporting isCanMultiSpan go to singleSpanSensors, which become the
                // group's items; the rest go to multiSpanSensors, the other items.
                if (sensor.isCanMultiSpan()) {
                    this.singleSpanSensors.add(point);
                } else {
                    this.multiSpanSensors.add(point);
                }
            } while(false);
        }
    }

    @Override
    public void refreshTimer() {
        this.calProcess.start();
    }

    /**
     * Returns true as soon as any sensor's reading is the invalid sentinel as judged by
     * FloatUtils; an empty map gives false.
     */
    @Override
    public boolean isBusy() {
        HashMap sensors = this.getSensorMap();
        Iterator iterator = sensors.keySet().iterator();

        CalibrationData sensor;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            Integer key = (Integer)iterator.next();
            sensor = (CalibrationData)sensors.get(key);
        } while(!FloatUtils.isInvalidSentinel(sensor.getReadingValue()));

        return true;
    }

    /**
     * Returns false if some pending, span-capable sensor has no span result yet, and true
     * otherwise, including for an empty map.
     */
    @Override
    public boolean isReady() {
        HashMap sensors = this.getSensorMap();
        Iterator iterator = sensors.keySet().iterator();

        while(true) {
            Integer key;
            CalibrationData sensor;
            do {
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return true;
                        }

                        key = (Integer)iterator.next();
                        sensor = (CalibrationData)sensors.get(key);
                    } while(!this.hasPendingSensor(sensor.getIndex()));
                } while((sensor.getSensorCalType() & 2) != 2);
            } while(this.hasCalibratedSensor(sensor.getIndex()));

            return false;
        }
    }

    @Override
    public void completeCalibration() {
        // The final time is wall-clock milliseconds, taken before the cancel command is sent.
        this.calRecord.setFinalTime(System.currentTimeMillis());
        this.calPacketSender.sendCancel();
    }

    /**
     * Starts a stage with its set command. The mask is recomputed for the type, which also
     * rewrites calBitmask for the stage's later get and request. The step number (2, 7 or 12)
     * selects the status chain handled in initCalProcess. Any other type sends nothing.
     */
    @Override
    public void sendCalCommand(byte calType) {
        switch (calType) {
            case 1:
                this.calPacketSender.sendSetCommand(this.computeBitmask(this.getSensorMap(), 1), 2, RemoteCalibrationController.SET_PROBE_TYPE_COMMAND);
                break;
            case 2:
                this.calPacketSender.sendSetCommand(this.updateSpanBitmask(false), 12, RemoteCalibrationController.COMMAND_1_2);
                break;
            case 4:
                this.calPacketSender.sendSetCommand(this.computeBitmask(this.getSensorMap(), 4), 7, RemoteCalibrationController.COMMAND_1_4);
                break;
            default:
                break;
        }

    }

    @Override
    public void setStepListener(EntryState listener) {
        this.calStepListener = listener;
    }

    /**
     * Index 0 gives the fresh-air title and index 1 the zero title; any other index, including -1
     * before the first stage, gives the span title.
     */
    @Override
    public int getTitleResId() {
        int step = this.getCurrentStep();
        int resId;
        if (step != 0) {
            if (step != 1) {
                resId = R.string.calibration_title_span;
            } else {
                resId = R.string.calibration_title_zero;
            }
        } else {
            resId = R.string.calibration_title_fresh_air;
        }

        return resId;
    }

    /**
     * Updates the current item's models from a result mask. At indices 0 and 1 each model first
     * copies its sensor's live reading, so that sensor must still be in the map. From index 2 on,
     * models of sensors outside selectedSensors are left unchanged. With ignoreMask every
     * remaining model gets status 2.
     */
    @Override
    public CalTypeItem updateCalStatus(int resultMask, boolean ignoreMask) {
        CalTypeItem calType = this.calRecord.getCalTypeList().get(this.calStepIndex);
        Iterator iterator = calType.getCalGasModelList().iterator();

        while(iterator.hasNext()) {
            CalGasModel gasModel = (CalGasModel)iterator.next();
            if (this.calStepIndex < 2) {
                gasModel.setCalReading(String.valueOf(this.getSensorMap().get(gasModel.getSensorIndex()).getReadingValue()));
            }

            if (this.calStepIndex >= 2 && (!this.hasReachedSecondStep() || !this.isSelectedSensor(gasModel.getSensorIndex()))) {
                continue;
            }

            if (!ignoreMask) {
                // A set bit n in resultMask gives status 1 and a clear bit gives status 3. For
                // index 3 and mask 10, 8 & 10 = 8 and 8 >> 3 = 1, so the status is 1. For index 2,
                // 4 & 10 = 0, so the status is 3.
                int sensorBit = (short)((int)Math.pow(2.0D, (double)gasModel.getSensorIndex())) & resultMask;
                if (sensorBit >> gasModel.getSensorIndex() == 1) {
                    gasModel.setCalStatus(1);
                } else {
                    gasModel.setCalStatus(3);
                }
                continue;
            }

            gasModel.setCalStatus(2);
        }

        return calType;
    }
}
