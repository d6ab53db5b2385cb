package com.honeywell.his.ha.dc.c.p.a.settings;

import android.app.Application;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.IndexSetting;
import com.honeywell.his.device.command.MultiPacketSetting;
import com.honeywell.his.ha.dc.command2.CommandType;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：设备配置相关
 */
public class DeviceSettings
{
    // 统一管理所有命令的读回数据，并且进行解析
    private static CalReferenceParsedInfo valueStore;

    // 传感器ID
    public static class SensorId extends AbstractCalCommand
    {
        public SensorId(int paramA) {
            writeCommand = CommandType.SENSOR_ID;
            receivedBytes = new byte[] {(byte)paramA};
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                // 获取操作
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else
                // 写操作
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                valueStore.clearValues();

                int pos = CommandFrame.TAIL_SIZE;

                byte tag = bytes[pos];
                byte type = bytes[pos + 1];
                // 记录传感器ID
                valueStore.addValue(tag);
                valueStore.addValue(type);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作
            {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }

    // 传感器序列号
    public static class SensorSerial extends AbstractCalCommand
    {
        private int sensorIndex;
        // 记录序列号
        private String serialNumber;

        public SensorSerial(int dataIndex) {
            writeCommand = CommandType.SENSOR_SN_GET;
            receivedBytes = new byte[] {(byte)dataIndex};

            sensorIndex = dataIndex;

            payload = new byte[13];
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取传感器的序列号的操作
            if (isGetOperation) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());

            } else
                // 设置传感器的序列号，带参数
            {
                byte[] serialBytes = serialNumber.getBytes();

                payload[0] = (byte)sensorIndex;
                System.arraycopy(serialBytes, 0, payload, 1, serialNumber.length());

                // 写操作的值为：通道 + sn(序列号)
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            CalParamItem param = new CalParamItem();

            param.setValue(serialNumber);
            param.setIndex(sensorIndex);

            // 记录当前值
            Object unit = valueStore.getValue(0);
            param.setUnit(unit == null ? "" : (String) unit);

            items.add(param);

            return items;
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                valueStore.clearValues();

                // 获取数据部分的长度
                int len = ByteUtils.toShort(bytes, CommandFrame.ADDRESS_SIZE, false);
                int lenSerialNumber = len - 6;

                byte[] serialInBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, lenSerialNumber);

                String serial = serialNumber = ByteUtils.toAscii(serialInBytes);

                // 记录传感器序列号
                valueStore.addValue(serial);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作，则记录"历史"
            {
                changed = false;
                valueStore.clearValues();
                //存储设置的值
                valueStore.addValue(serialNumber);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void restore(int dataIndex) {
            String serial = (String) valueStore.getValue(0);

            setSerialNumber(serial);
        }

        // 只设置序列号
        public void setSerialNumber(String sn) {
            serialNumber = sn;

            if (StringUtil.isEmpty(sn)) {
                changed = false;
            } else {
                // 判断序列号
                Object store = valueStore.getValue(0);
                if (null == store) {
                    changed = true;
                } else {
                    String storeSerial = (String) store;
                    if (!serialNumber.equals(storeSerial)) {
                        changed = true;
                    } else {
                        changed = false;
                    }
                }
            }
        }
    }

    // 传感器数据格式
    public static class SensorDataFormat extends AbstractCalCommand
    {
        public SensorDataFormat(int tag) {
            writeCommand = CommandType.SENSOR_DATA_FORMAT;
            receivedBytes = new byte[] {(byte)tag};
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                // 获取操作
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else
                // 写操作
            {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                valueStore.clearValues();
                byte b = bytes[CommandFrame.TAIL_SIZE];

                // 低2位表示2的幂次，高2位单独记录
                int intPos = (int)Math.pow(2.0, (b & 0x03));
                valueStore.addValue(intPos);
                int signBit = (b & 0xFF) >>> 6;
                valueStore.addValue(signBit);

                byte second = bytes[CommandFrame.TAIL_SIZE + 1];
                int depositMark = (second & 0xFF) >>> 5;
                valueStore.addValue(depositMark);
                int decimal = (second & 0x1C) >>> 2;
                valueStore.addValue(decimal);

                byte thirdByte = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 2);
                valueStore.addValue((int) thirdByte);
                byte fourthByte = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 3);
                valueStore.addValue((int) fourthByte);
                byte fifthByte = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 4);
                valueStore.addValue(fifthByte);

                // 解析定时器单位
                short timerInterval = ByteUtils.toShort(bytes, CommandFrame.TAIL_SIZE + 6, false);

                valueStore.addValue(timerInterval);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作
            {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }

    // 传感器名称
    public static class SensorName extends AbstractCalCommand
    {
        public SensorName(int tag) {
            writeCommand = CommandType.SENSOR_NAME;

            receivedBytes = new byte[] {(byte)tag};
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else
            // 写操作
            {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        // 获取数据并保存历史
        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                valueStore.clearValues();
                // 获取数据部分的长度
                int len = ByteUtils.toShort(bytes, CommandFrame.ADDRESS_SIZE, false);
                int lenSerialNumber = len - 6;

                byte[] serialInBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, lenSerialNumber);
                String name = ByteUtils.toAscii(serialInBytes);

                valueStore.addValue(name);

                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作
            {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }
    }

    // 手动三点校准使能开关
    public static class CalTypeThreePoint extends AbstractCalCommand
    {
        private byte flags;
        private byte calType;

        public CalTypeThreePoint(byte sensorIndex) {
            writeCommand = CommandType.SENSOR_CAL_TYPE_FOR_3_POINT_GET;
            readCommand = CommandType.SENSOR_CAL_TYPE_FOR_3_POINT_SET;
            calType = sensorIndex;
            receivedBytes = new byte [] {sensorIndex, (byte) 0x01};
            payload = new byte[] {sensorIndex, 0x00};
        }

        // 判断使能开关是否已更改
        private void updateChangedFlag() {
            changed = ((Byte) valueStore.getValue(0)).byteValue() != flags;
        }

        @Override
        public CommandFrame buildFrame(boolean isGetOperation) {
            // 如果是获取操作，参数带通道
            if (isGetOperation) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else
                // 写操作
            {
                // 设置使能开关标志
                payload[1] = flags;

                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            List<CalParamItem> list = new ArrayList<>();

            byte storeFlag = (Byte) valueStore.getValue(0);
            if (flags != storeFlag) {
                CalParamItem param = new CalParamItem();
                Application app = MCSApplication.getInstance();

                String v = app.getString(testFlag8(flags) ? R.string.cal_3_point_enabled : R.string.cal_3_point_disabled);
                param.setValue(v);

                v = app.getString(!testFlag8(storeFlag) ? R.string.cal_3_point_disabled : R.string.cal_3_point_enabled);
                param.setUnit(v);
                param.setEnabled(true);

                String text = app.getString(R.string.cal_3_point_enable);
                param.setText(text);
                param.setIndex(calType);

                list.add(param);
            }

            return list;
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 数据长度不足时视为获取失败
            if (null == bytes || bytes.length < 10) {
                state = SensorState.GET_FAILED;
                return state;
            }

            // 判断表两个字节，如果是读命令
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            Command cmdType = CommandType.fromValue(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                int pos = CommandFrame.TAIL_SIZE;
                // 记录收到的使能标志
                flags = bytes[pos];

                valueStore.clearValues();
                valueStore.addValue(flags);
                state = SensorState.GET_SUCCESS;
            } else
                // 如果是设置操作，则记录"历史"
            {
                valueStore.clearValues();
                valueStore.addValue(flags);
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void restore(int tag) {
            // 恢复为已保存的值
            flags = (Byte) valueStore.getValue(0);
            changed = false;
        }

        // 使能状态：标志位0x08
        public boolean isEnabled() {
            return testFlag8(flags);
        }

        // 设置使能状态
        public void setEnabled(boolean isEnabled) {
            // 根据状态设置值
            flags = (byte)(isEnabled ? (flags | 0x08) : (flags & 0xF7));
            updateChangedFlag();
        }

        // 对8位标志进行状态判断
        private boolean testFlag8(byte flag) { return (flag & 0x08) == 0x08; }
    }
    // 校准参数的参考Pcal索引
    public static class CalReferenceIndex extends IndexSetting
    {
        public CalReferenceIndex(byte sensorIndex) {
            super(CommandType.CAL_REFERENCE_INDEX_GET, CommandType.CAL_REFERENCE_INDEX_SET, sensorIndex);
        }

        @Override
        protected Command resolveCommand(byte[] bytes, boolean b) {
            return CommandType.fromValue(bytes, b);
        }
    }

    // 校准类型参考参数详细信息
    public static class CalReference extends MultiPacketSetting
    {
        public CalReference(byte index, byte mask) {
            super(CommandType.CAL_REFERENCE_GET, index, mask);
        }

        @Override
        public SensorState parseResponse(byte[] bytes) {
            // 获取命令值，是读命令的
            byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);
            Command cmdType = buildCommand(cmdBytes, true);

            // 如果是获取操作
            if (cmdType.getCmdIndex() == writeCommand.getCmdIndex()) {
                int len = ByteUtils.toShort(bytes, CommandFrame.ADDRESS_SIZE, false);
                // 计算数据大小
                short lenData = (short) (len - 6);

                int pos = CommandFrame.TAIL_SIZE + 4;
                int copyLength = lenData - 4;
                // 数据长度与帧或缓存区不符时视为获取失败
                if (copyLength < 0 || pos + copyLength > bytes.length
                        || dataLength + copyLength > buffer.length) {
                    resetBuffer();
                    state = SensorState.GET_FAILED;
                    return state;
                }
                // skip  index & total
                System.arraycopy(bytes, pos, buffer, dataLength, copyLength);
                dataLength += copyLength;

                // 如果是最后一帧
                byte lastFlag = bytes[CommandFrame.TAIL_SIZE + 1];
                complete = (lastFlag == 0x01);

                if (complete) {
                    // 解析数据
                    bytes = ByteUtils.subBytes(buffer, 0, dataLength);
                    // 完成后重置缓存区
                    resetBuffer();

                    valueStore = new CalReferenceParsedInfo(bytes, calIndex);
                    setupView = valueStore.getSetupView();

                    // 解析校准类型表时，清理上一次的发送历史
                    valueStore.clearValues();
                    state = SensorState.GET_SUCCESS;
                } else
                {
                    // 重试获取命令次数
                    retryCount++;
                    state = SensorState.GETTING;
                }
            } else {
                changed = false;

                // 如果是设置操作，则清理"历史"
                valueStore.clearValues();
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        protected Command buildCommand(byte[] bytes, boolean b) {
            return CommandType.fromValue(bytes, b);
        }
    }

    public static class AreaSetCommand extends AbstractCalCommand
    {
        // 命令参数
        @Override
        public CommandFrame buildFrame(boolean value) {
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance())
                    .getCmdByIndex(4);
            // 写操作
            return new CommandFrame(readCommand.getCmdValue(),
                    payload, readCommand.getCmdVer());
        }

        // 命令结果
        @Override
        public SensorState parseResponse(byte[] value) {
            // 记录下发的数据
            byte setChannel = value[CommandFrame.TAIL_SIZE];
            valueStore.clearValues();
            valueStore.addValue(setChannel);

            state = SensorState.SET_SUCCESS;

            return state;
        }
    }
}
