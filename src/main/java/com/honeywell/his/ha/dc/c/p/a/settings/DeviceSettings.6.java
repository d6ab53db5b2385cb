package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to manage the calibration parameters and related operation of sensors.
 */
public class DeviceSettings {
    /**
     * Every command class shares this one store, and each handler clears it before recording, so
     * it only ever holds the value from the last handled response. Getters read that value back
     * from index 0.
     */
    private static CalReferenceParsedInfo store;


    public static class AreaSetCommand extends AbstractCalCommand {
        @Override
        public CommandFrame assembleCommand(boolean receiving) {
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState handleResponse(byte[] receivedBytes) {
            // The response payload starts at offset CommandFrame.TAIL_SIZE, and this command takes
            // a single asset id byte from there.
            byte assetId = receivedBytes[CommandFrame.TAIL_SIZE];
            store.clear();
            store.record(assetId);
            state = SensorState.SET_SUCCESS;
            return state;
        }


    }

    public static class RemoteMessageCommand extends AbstractCalCommand {
        private String message;
        private Date date;

        /**
         * The request id is sent as the only byte of the frame payload, which is kept in
         * receivedBytes.
         */
        public RemoteMessageCommand(byte reqId) {
            writeCommand = CommandType.REMOTE_MSG_COMMAND_GET;
            receivedBytes = new byte[1];
            receivedBytes[0] = reqId;
        }

        /**
         * Operations to assemble the command for the specified sensor.
         *
         * @param receiving not used by this command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame assembleCommand(boolean receiving) {
            Log.d(Log.LogLevel.DEBUG, "AreaRaeSetupCommand", "RemoteMessageCommand AssembleCMD");
            return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */

        @Override
        public SensorState handleResponse(byte[] receivedBytes) {
            // If the response echoes the get command's index, it carries data to parse. Any other
            // command index is handled as the acknowledgement of a set.
            int msg = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.CMD_OFFSET,
                    CommandFrame.CMD_LENGTH), true).getCmdIndex();
            if (msg == writeCommand.getCmdIndex()) {

                store.clear();
                // The first six payload bytes are year, month, day, hour, minute and second.
                byte[] array = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE, 6);

                // The 32-byte message field follows right after the six date bytes.
                byte[] flag = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE + 6, 32);

                // an all-zero date field means no date was sent
                if (array[0] == 0 && array[1] == 0 && array[2] == 0 && array[3] == 0 &&
                        array[4] == 0 && array[5] == 0) {
                    date = null;
                } else {
                    // The Date constructor takes years since 1900 and a 0-based month. Bytes 24,
                    // 3, 15, 10, 30, 0 therefore give 15 March 2024, 10:30:00.
                    date = new Date(array[0] + 100, array[1] - 1, array[2], array[3], array[4], array[5]);
                }
                // strip the trailing zero padding of the message field
                byte[] addr = null;
                // This scans back from index 31 to the last nonzero byte. For example, "AB"
                // followed by 30 zeros keeps 2 bytes. An all-zero field leaves addr null.
                for (int length = 31; length >= 0; length--) {
                    if (flag[length] != 0) {
                        addr = new byte[length + 1];
                        System.arraycopy(flag, 0, addr, 0, length + 1);
                        break;
                    }
                }
                if (addr != null) {
                    message = ByteUtils.bytesToString(addr);
                } else {
                    message = "";
                }
                store.record(message);
                state = SensorState.GET_SUCCESS;
            } else {

                // On a non-get response the message is blanked rather than kept, so the store
                // records an empty string.
                changed = false;
                message = "";
                store.clear();
                store.record(message);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        /**
         * This clears the cached message and date and leaves the store holding an empty message,
         * the same as the non-get branch.
         */
        public void reset() {
            message = "";
            date = null;
            store.clear();
            store.record(message);
        }

        public String getMessage() {
            return message;
        }

        public String getDateText() {
            if (date == null) {
                return "";
            } else {
                return DateUtils.formatDate(date, "MMM dd yyyy");
            }

        }
    }

    public static class BleMacCommand extends AbstractCalCommand {
        private boolean delayed = false;
        private String mac;

        public BleMacCommand() {
            writeCommand = CommandType.BLE_MAC_GET;
        }

        /**
         * Operations to assemble the command for the specified sensor.
         *
         * @param receiving not used by this command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame assembleCommand(boolean receiving) {
            // Once enableDelay has been called, every assemble waits two seconds first. An
            // interrupt cuts the wait short and is ignored.
            if (delayed) {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                }
            }
            return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState handleResponse(byte[] receivedBytes) {
            int msg = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.CMD_OFFSET,
                    CommandFrame.CMD_LENGTH), true).getCmdIndex();
            if (msg == writeCommand.getCmdIndex()) {

                store.clear();
                // The 12 MAC bytes are decoded with the platform default charset.
                byte[] array = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE, 12);
                store.record(new String(array));
                mac = new String(array);
                changed = false;
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                store.clear();
                // The set branch re-records the MAC from the last get, so a get must have run
                // before it.
                String newMac = new String(mac);
                store.record(newMac);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public String getMac() {
            return mac;
        }

        /**
         * This also marks the command as changed, so it is treated as having something to send.
         */
        public void enableDelay() {
            delayed = true;
            changed = true;
        }


    }

    public static class BlePinCommand extends AbstractCalCommand {

        private int pin;


        public BlePinCommand() {
            readCommand = CommandType.BLE_PIN_SET;
            writeCommand = CommandType.BLE_PIN_GET;
            payload = new byte[3];
        }

        /**
         * Operations to assemble the get or set command for the specified sensor.
         *
         * @param receiving true for the get command, false for the set command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame assembleCommand(boolean receiving) {
            // Here receiving true sends writeCommand, which holds BLE_PIN_GET. False sends
            // readCommand, which holds BLE_PIN_SET.
            if (receiving) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                byte[] bytes = ByteUtils.intToBytes(pin);
                // Bytes 1 to 3 of the converted pin fill the three-byte payload. Byte 0 is
                // dropped, so only pins that fit in three bytes are sent whole.
                System.arraycopy(bytes, 1, payload, 0, 3);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getItems() {
            items.clear();
            itemTags.clear();
            // The cast unboxes the value recorded by this command's last get or set. Any other
            // kind of value in the store fails the cast.
            int oldPin = (int) store.get(0);
            CalParamItem item = new CalParamItem();
            // Both pins are shown as six zero-padded digits, for example 4521 becomes "004521".
            // The new pin goes in the value and the stored pin in the unit.
            item.setValue(String.format(Locale.ENGLISH, "%06d", pin));
            item.setUnit(String.format(Locale.ENGLISH, "%06d", oldPin));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(2131755142));
            items.add(item);

            return items;
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState handleResponse(byte[] receivedBytes) {
            int msg = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.CMD_OFFSET,
                    CommandFrame.CMD_LENGTH), true).getCmdIndex();
            if (msg == writeCommand.getCmdIndex()) {

                store.clear();
                byte[] array = ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE, 3);
                // Three bytes give a pin from 0 to 16777215, which always fits in an int.
                long ret = ByteUtils.bytesToLong(array, 0, 3, false);
                int newPin = (int) ret;
                store.record(newPin);
                pin = newPin;
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                store.clear();
                store.record(pin);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        /**
         * Resets the pin to the stored value.
         *
         * @param ver not used by this command.
         */
        @Override
        public void refresh(int ver) {
            // This puts back the last pin read from or written to the device and clears the
            // changed flag.
            this.setPin((int) store.get(0));
        }


        public int getPin() {
            return pin;
        }

        public void setPin(int value) {
            pin = value;
            int currentPin = (int) store.get(0);
            // The changed flag is recomputed against the stored pin, so setting the stored value
            // again clears it.
            if (pin != currentPin) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }

    public static class MeshPanIdCommand extends AbstractCalCommand {

        private int panId;

        public MeshPanIdCommand() {
            writeCommand = CommandType.MESH_PAN_ID_GET;
            readCommand = CommandType.MESH_PAN_ID_SET;
            payload = new byte[2];
        }

        /**
         * Operations to assemble the get or set command for the specified sensor.
         *
         * @param receiving true for the get command, false for the set command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame assembleCommand(boolean receiving) {
            if (receiving) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                // The cast keeps only the low 16 bits, for example 0x12345 is sent as 0x2345.
                byte[] bytes = ByteUtils.shortToBytes((short) panId);
                System.arraycopy(bytes, 0, payload, 0, 2);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getItems() {
            items.clear();
            itemTags.clear();
            int old = (int) store.get(0);
            // A row is listed only when the pan id differs from the stored one, so an unchanged
            // value returns an empty list.
            if (panId != old) {
                CalParamItem item = new CalParamItem();
                item.setValue(String.valueOf(panId));
                item.setUnit(String.valueOf(old));
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(2131755899));
                items.add(item);
            }

            return items;
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState handleResponse(byte[] receivedBytes) {
            int msg = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.CMD_OFFSET,
                    CommandFrame.CMD_LENGTH), true).getCmdIndex();
            if (msg == writeCommand.getCmdIndex()) {

                store.clear();
                // The pan id is read starting at the payload offset.
                panId = ByteUtils.bytesToInt(receivedBytes, CommandFrame.TAIL_SIZE, false);
                store.record(panId);
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                store.clear();
                store.record(panId);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        /**
         * Resets the pan id to the stored value.
         *
         * @param ver not used by this command.
         */
        @Override
        public void refresh(int ver) {
            // This reverts to the stored pan id, which also resets the changed flag through
            // setPanId.
            this.setPanId((int) store.get(0));
        }

        public int getPanId() {
            return panId;
        }

        public void setPanId(int value) {
            panId = value;
            int oldValue = (int) store.get(0);
            // As with the pin, changed only reflects whether the value differs from the stored
            // one.
            if (panId != oldValue) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }

    public static class MeshRegionCommand extends AbstractCalCommand {
        private String region;

        public MeshRegionCommand() {
            writeCommand = CommandType.MESH_REGION;
        }

        /**
         * Operations to assemble the command for the specified sensor.
         *
         * @param receiving not used by this command.
         * @return the command data after assembled.
         */
        @Override
        public CommandFrame assembleCommand(boolean receiving) {
            return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
        }

        /**
         * Operations to handle the response data for the specified sensor.
         *
         * @param receivedBytes response data.
         * @return the new state of sensor.
         */
        @Override
        public SensorState handleResponse(byte[] receivedBytes) {
            int msg = CommandType.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.CMD_OFFSET,
                    CommandFrame.CMD_LENGTH), true).getCmdIndex();
            if (msg == writeCommand.getCmdIndex()) {
                store.clear();
                // The region is the 10 bytes after a 6-byte lead-in, with surrounding whitespace
                // trimmed.
                region = ByteUtils.bytesToString(ByteUtils.subBytes(receivedBytes, CommandFrame.TAIL_SIZE + 6, 10)).trim();
                store.record(region);
                state = SensorState.GET_SUCCESS;
            } else {

                changed = false;
                store.clear();
                // The set branch re-records the region from the last get. Before any get this is
                // null.
                store.record(region);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public String getRegion() {
            return region;
        }
    }

}
