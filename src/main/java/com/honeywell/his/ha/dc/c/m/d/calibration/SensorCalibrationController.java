/*
 * Collects calibration data for every enabled sensor of a device through a fixed sequence of
 * requests over a DeviceConnector. start sends the first request. Each successful reply in onData
 * advances state through the initial reply, the multi-span list and the sensor summary, and then
 * through queues of per-sensor requests. The summary reply fills sensorDataMap and queues the
 * first per-sensor requests, and once that queue empties, calibration time and parameter requests
 * follow. Replies are parsed into currentCommand, which each step replaces before sending. A
 * failed parse or a connector error resets to idle and calls onCancel, while drained queues call
 * onSensorsReady.
 */
package com.honeywell.his.ha.dc.c.m.d.calibration;

import android.content.Context;

import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationData;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.c.device.settings.AckCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorCalTimeSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorCalTypeSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorDataFormatItem;
import com.honeywell.his.ha.dc.c.device.settings.SensorIdParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorMultiCalibrationParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorNameParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorParamsParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorReadingCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**传感器校准控制器*/
public class SensorCalibrationController implements DeviceConnector.DataListener {
    /**
     * Used only to reach ProtocolManager for the first request's payload.
     */
    private Context context;
    private DeviceConnector connector;
    // 传感器数据映射：key为传感器索引，value为校准数据
    private HashMap<Integer, CalibrationData> sensorDataMap;
    // 待处理的命令队列
    private List<AbstractCalCommand> pendingCommands = new ArrayList<>();

    // 当前正在执行的命令
    private AbstractCalCommand currentCommand;

    /**
     * This is the step field. 0 is idle, and 1 to 5 follow the STATE_ constants: initial request,
     * multi-span info, sensor summary, per-sensor info, then calibration time and parameters.
     */
    private int state = 0;
    /**
     * What each state waits for is fixed by handleResponse: 1 the AckCommand reply, 2 the
     * multi-span reply, 3 the summary reply, 4 the ID, name, format, type and reading replies, and
     * 5 the calibration time and parameter replies.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_GET_SENSOR_COUNT = 1;
    private static final int STATE_GET_MULTI_SPAN_INFO = 2;
    private static final int STATE_GET_SENSOR_INFO = 3;
    private static final int STATE_GET_SENSOR_PARAMS = 4;
    private static final int STATE_GET_SENSOR_CAL_TIME = 5;


    /**
     * Set from the state 2 reply and read in refreshSensors, which runs only after that reply has
     * arrived.
     */
    private List<Integer> multiSpanIndexes;

    /**
     * May be null; every call on it is checked.
     */
    private Listener listener;

    public SensorCalibrationController(DeviceConnector connector, Context context) {
        this.sensorDataMap = new HashMap<>();
        this.state = STATE_IDLE;
        this.connector = connector;
        this.context = context;
        connector.addListener(this);
    }

    /**
     * Queues two requests per known sensor, calibration time and then parameters, in HashMap key
     * order. It runs only after the state 4 queue has emptied, so each sensor has been through its
     * calibration type reply before SensorCalTimeSetting reads getSensorCalType.
     */
    private void buildSensorRequests() {
        if (this.sensorDataMap.size() > 0) {
            Set<Integer> sensorIndexes = this.sensorDataMap.keySet();
            for (Integer sensorIndex : sensorIndexes) {
                CalibrationData sensorCalData = this.sensorDataMap.get(sensorIndex);
                // 获取校准时间类型
                SensorCalTimeSetting calTimeCommand = new SensorCalTimeSetting(sensorIndex, sensorCalData.getSensorCalType());
                this.pendingCommands.add(calTimeCommand);
                // 获取传感器参数
                SensorParamsParam paramsCommand = new SensorParamsParam(sensorCalData);
                paramsCommand.buildHeader();
                this.pendingCommands.add(paramsCommand);
            }
        }
    }

    /**
     * Reads the summary reply as a count at position 0, sensor indexes at 1 to n and enable flags
     * at n+1 to 2n. For example, with n = 2, sensor 1's index is at 1 and its flag at 3, and
     * sensor 2's are at 2 and 4. Disabled sensors get no entry and no requests.
     */
    private void refreshSensors() {
        // 清空待处理命令队列
        this.pendingCommands.clear();
        // 解析查询指令的参数
        ParamList paramList = this.currentCommand.getParams();
        // 获取传感器总数
        byte totalSensors = ((Byte) paramList.get(0)).byteValue();
        // 清空传感器数据映射
        sensorDataMap.clear();
        // 遍历所有传感器（索引从1开始，0处为传感器总数）
        for (int sensorPos = 1; sensorPos <= totalSensors; sensorPos++) {
            // 获取传感器使能状态
            boolean isSensorEnabled = (Boolean) paramList.get(sensorPos + totalSensors);
            // 只处理使能的传感器
            if (isSensorEnabled) {
                // 获取传感器索引
                int sensorIndex = ((Integer) paramList.get(sensorPos)).intValue();
                // 创建新的传感器数据对象
                CalibrationData sensorData = new CalibrationData();
                // 检查是否支持多点校准
                if (this.multiSpanIndexes.contains(Integer.valueOf(sensorIndex))) {
                    // multiSpanIndexes was filled by the state 2 reply, so it is set before this
                    // runs.
                    sensorData.setCanMultiSpan(true);
                }
                // 设置传感器索引
                sensorData.setIndex(sensorIndex);
                // 设置传感器使能状态
                sensorData.setEnable(isSensorEnabled);
                // Keyed by the device's sensor index, not by position; a repeated index replaces
                // the earlier entry, while both sets of requests stay queued.
                sensorDataMap.put(Integer.valueOf(sensorIndex), sensorData);
                // 创建传感器ID获取请求
                SensorIdParam idParam = new SensorIdParam(sensorIndex);
                pendingCommands.add(idParam);
                // 创建传感器名称获取请求
                SensorNameParam nameParam = new SensorNameParam(sensorIndex);
                pendingCommands.add(nameParam);
                // 创建数据格式获取请求
                SensorDataFormatItem formatCommand = new SensorDataFormatItem(sensorIndex);
                pendingCommands.add(formatCommand);
                // 创建校准类型获取请求
                SensorCalTypeSetting calTypeCommand = new SensorCalTypeSetting(sensorIndex);
                pendingCommands.add(calTypeCommand);
                // 创建传感器读数获取请求
                SensorReadingCommand readingCommand = new SensorReadingCommand(sensorIndex);
                // Reading is queued last for each sensor because its reply is scaled with the
                // format stored by that sensor's earlier format reply.
                pendingCommands.add(readingCommand);
            }
        }
    }

    /**
     * Removes itself as a listener, so replies after this point never reach onData.
     */
    private void finishCalibration() {
        state = STATE_IDLE;
        connector.removeListener(this);
        if (listener != null) {
            listener.onSensorsReady();
        }
    }

    /**
     * First request of the flow: an AckCommand carrying the ProtocolManager payload built for
     * DEFAULT_VERSION.
     */
    private AbstractCalCommand createInitialRequest() {
        AbstractCalCommand command = new AckCommand();
        command.setPayload(ProtocolManager.getInstance(context).buildPayload(ProtocolManager.DEFAULT_VERSION));
        return command;
    }

    /**
     * Returns null for an index not found in the summary reply.
     */
    private CalibrationData getSensor(int sensorIndex) {
        return sensorDataMap.get(sensorIndex);
    }

    /**
     * onData drops every reply while this is false.
     */
    private boolean isBusy() {
        return state != STATE_IDLE;
    }


    /**
     * 处理设备响应
     * @param response 设备返回的响应数据
     * @return 传感器状态
     */
    private SensorState handleResponse(byte[] response) {
        // 解析响应并获取状态
        SensorState state = currentCommand.parseResponse(response);

        // 检查命令执行是否成功
        if (state == SensorState.GET_SUCCESS || 
            state == SensorState.SET_SUCCESS) {
            // Success moves on according to the state that was waiting. Each branch sets the next
            // state, directly or through sendNextRequest, before sending, so the answer to that
            // request is read under the right state.
            int currentState = this.state;
            if (currentState != STATE_GET_SENSOR_COUNT) {
                if (currentState != STATE_GET_MULTI_SPAN_INFO) {
                    if (currentState != STATE_GET_SENSOR_INFO) {
                        if (currentState != STATE_GET_SENSOR_PARAMS) {
                            if (currentState != STATE_GET_SENSOR_CAL_TIME) {
                                return state;
                            }
                            // 处理传感器校准时间
                            handleSensorResponse();
                            // 如果还有待处理的命令则继续处理，否则结束校准
                            if (pendingCommands.size() > 0) {
                                sendNextRequest(STATE_GET_SENSOR_CAL_TIME);
                            } else {
                                finishCalibration();
                            }
                        } else {
                            // State 4 reply stored; once its queue is empty the calibration time
                            // and parameter requests are built, and with no sensors both queues
                            // are empty and the flow finishes at once.
                            handleSensorResponse();
                            if (pendingCommands.size() > 0) {
                                sendNextRequest(STATE_GET_SENSOR_PARAMS);
                            } else {
                                // 构建其他传感器请求并发送
                                buildSensorRequests();
                                if (pendingCommands.size() > 0) {
                                    sendNextRequest(STATE_GET_SENSOR_CAL_TIME);
                                } else {
                                    // 没有更多的请求，结束校准
                                    finishCalibration();
                                }
                            }
                        }
                    } else {
                        // 切换到参数获取状态
                        this.state = STATE_GET_SENSOR_PARAMS;
                        // 刷新传感器信息
                        refreshSensors();
                        if (pendingCommands.size() > 0) {
                            sendNextRequest(STATE_GET_SENSOR_PARAMS);
                        } else {
                            finishCalibration();
                        }
                    }
                } else {
                    // 更新多跨度传感器信息
                    this.multiSpanIndexes = ((SensorMultiCalibrationParam) this.currentCommand).getSelected();
                    // 切换到等待传感器信息状态
                    this.state = STATE_GET_SENSOR_INFO;
                    // Its reply reaches refreshSensors through state 3.
                    this.currentCommand = new SensorSummaryCommand();
                    // 发送活动传感器请求
                    this.connector.sendRequest(this.currentCommand.buildFrame(true), true);
                }
            } else {
                // 切换到多点校准信息获取状态
                this.state = STATE_GET_MULTI_SPAN_INFO;
                // Its reply is read in state 2 as a SensorMultiCalibrationParam.
                this.currentCommand = new SensorMultiCalibrationParam();
                // 发送多点校准信息请求
                this.connector.sendRequest(this.currentCommand.buildFrame(true), true);
            }
        } else {
            // 设备通信失败时的处理
            // 将状态重置为初始状态，表示校准流程失败
            this.state = STATE_IDLE;
            // Any other parse result abandons the flow; leftover requests stay in pendingCommands
            // until the next refreshSensors clears them.
            notifyError();
        }
        return state;
    }

    /**
     * Stores one per-sensor reply in that sensor's CalibrationData, choosing the field by the
     * command index of currentCommand.
     */
    private void handleSensorResponse() {
        ParamList params = this.currentCommand.getParams();
        // Parameter requests carry the sensor index in their param item; the other per-sensor
        // requests have it as their first request byte.
        int commandIndex = currentCommand.getWriteCommand().getCmdIndex();
        // 获取传感器索引,不同命令报文长度不同，需要进行区分
        int sensorIndex = commandIndex == DeviceCommand.SENSOR_PARA_GET.getCmdIndex() ? 
            ((SensorParamsParam) currentCommand).getParamItem().getIndex() :
            currentCommand.getRequestBytes()[0];
        // 获取传感器数据对象
        CalibrationData sensor = getSensor(sensorIndex);
        // An index with no map entry calls onCancel through notifyError and stores nothing.
        if (sensor == null) {
            notifyError();
        } else if (commandIndex == DeviceCommand.SENSOR_ID.getCmdIndex()) {
            // 处理传感器ID响应
            // 获取低字节和高字节
            byte lowByte = (Byte) params.get(0);
            byte highByte = (Byte) params.get(1);
            // 组合传感器ID（低字节在前，高字节在后）
            int sensorId = (lowByte & 0xFF) | ((highByte << 8) & 0xFFFF);
            sensor.setID((short) sensorId);
            sensor.setSubSensorId(highByte & 0xFF);
            sensor.setSensorIdMainPart(lowByte & 0xFF);

        } else if (commandIndex == DeviceCommand.SENSOR_NAME.getCmdIndex()) {
            // 处理传感器名称响应
            sensor.setName((String) params.get(0));

        } else if (commandIndex == DeviceCommand.SENSOR_DATA_FORMAT.getCmdIndex()) {
            // 处理传感器数据格式响应
            sensor.setFormat(((SensorDataFormatItem) currentCommand).buildDataFormat());

        } else if (commandIndex == DeviceCommand.SENSOR_CAL_TYPE_GET.getCmdIndex()) {
            // 处理传感器校准类型响应
            sensor.setSensorCalType((Byte) params.get(0));

        } else if (commandIndex == DeviceCommand.SENSOR_PARA_GET.getCmdIndex()) {
            // 处理传感器参数响应
            Map<Integer, Float> sensorParams = ((SensorParamsParam) currentCommand).getValues();
            // Only the span entry of the parameter map is kept; a missing map or entry leaves the
            // span value as it was.
            if (sensorParams != null && sensorParams.get(MeasurementType.Span.getBit()) != null) {
                sensor.setSpanValue(sensorParams.get(MeasurementType.Span.getBit()).floatValue());
            }

        } else if (commandIndex == DeviceCommand.SENSOR_CAL_TIME_TYPE.getCmdIndex()) {
            // 处理传感器校准时间响应
            sensorDataMap.get(sensorIndex).setSensorCalTime(((SensorCalTimeSetting) this.currentCommand).getValues());

        } else if (commandIndex == DeviceCommand.SENSOR_READING.getCmdIndex()) {
            // 处理传感器读数响应
            CalibrationData targetSensor = getSensor(((SensorReadingCommand) this.currentCommand).getValue());
            // Data range 1 selects signed decoding in ByteUtils.toNumber.
            boolean isSigned = targetSensor.getFormat().getDataRange() == 1;
            // 计算除数和缩放因子
            double divisor = Math.pow(10.0, targetSensor.getFormat().getDevideFactor());
            double scale = Math.pow(10.0, targetSensor.getFormat().getDecimalPoint());
            // 将字节数据转换为浮点数
            float reading = (float) ByteUtils.toNumber(false, isSigned, (byte[]) this.currentCommand.getParams().get(0));
            // Example: raw 12345 with divide factor 1 and decimal point 2 gives 12345 / 10 =
            // 1234.5, plus 0.5 cast to int gives 1235, and divided by 100 gives 12.35.
            float finalValue = (float) (((int) ((reading / divisor) + 0.5f)) / scale);
            targetSensor.setReadingValue(finalValue);
        }
    }

    /**
     * Resets to idle so onData ignores replies until start; it neither clears the queue nor
     * removes the listener.
     */
    private void notifyError() {
        this.state = STATE_IDLE;
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * Takes the head of pendingCommands; every caller checks that the queue is not empty first,
     * since remove(0) on an empty list throws.
     */
    private void sendNextRequest(int newState) {
        this.state = newState;
        this.currentCommand = this.pendingCommands.remove(0);
        this.connector.sendRequest(this.currentCommand.buildFrame(true), true);
    }

    /**
     * Returns the field itself, so refreshSensors clears and refills the same map a caller holds.
     */
    public HashMap<Integer, CalibrationData> getSensors() {
        return this.sensorDataMap;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while a flow is running; it does not re-register the listener that finishCalibration
     * and onError remove.
     */
    public void start() {
        if (this.state == STATE_IDLE) {
            // 流程未启动时才开始查询
            this.state = STATE_GET_SENSOR_COUNT;
            this.currentCommand = createInitialRequest();
            this.connector.sendRequest(this.currentCommand.buildFrame(true), true);
        }
    }

    public void unregister() {
        this.connector.removeListener(this);
    }

    @Override
    public void onData(byte[] data, int length) {
        // 流程进行中时处理设备返回的数据
        if (isBusy()) {
            handleResponse(data);
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode error) {
        // 设备通信错误处理
        // 注销监听器并通知错误状态
        unregister();
        // The listener is removed first, so onCancel is the last event this controller sends for
        // the flow.
        notifyError();
    }

    /**
     * onCancel covers failed parses, unknown sensor indexes and connector errors; onSensorsReady
     * comes when the last queue drains.
     */
    public interface Listener {
        void onCancel();

        void onSensorsReady();
    }
}
