/*
 * Reads and writes the device's network mode as a single byte. A GET reply stores the byte both in
 * mode, the pending value, and in params as the device value. setMode edits mode, and
 * updateModified flags any difference from the device value. getChangedItems shows at most one
 * item and revertItem copies the device value back, while the Mode enum maps numeric device types
 * to UI text for getModeItems.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.lam.LAMMeshView;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.ArrayList;
import java.util.List;

/**
 * network mode command
 */

public class NetworkModeCommand extends AbstractCalCommand {
    /**
     * Pending mode, sent as the single payload byte; it holds the device type number of a Mode.
     */
    private int mode;

    public NetworkModeCommand() {
        writeCommand = DeviceCommand.NETWORK_MODE_GET;
        readCommand = DeviceCommand.NETWORK_MODE_SET;
        // One byte, filled in buildFrame with the mode cast to a byte.
        payload = new byte[1];
    }

    /**
     * params.get(0) holds the device mode as an Integer from the last reply; changed is true
     * whenever the pending mode differs from it.
     */
    private void updateModified() {
        int networkMode = (int) params.get(0);
        changed = mode != networkMode;
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        CommandFrame frame;
        if (isRead) {
            // The read request sends requestBytes as inherited; this class never sets them.
            frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = (byte) mode;
            frame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        int networkMode = (int) params.get(0);
        int currentMode = mode;
        if (currentMode != networkMode) {
            //create item

            CalParamItem item = new CalParamItem();
            // Value shows the pending mode's text and unit shows the device mode's text. A number
            // with no matching Mode gives UNKNOWN, whose text is empty. No tag is recorded,
            // because revertItem does not use one.
            item.setValue(Mode.fromValue(currentMode).getTextForUi());
            item.setUnit(Mode.fromValue(networkMode).getTextForUi());
            item.setEnabled(false);

            String text = MCSApplication.getInstance().getString(R.string.label_network_mode);
            item.setText(text);

            items.add(item);

        }


        return items;
    }

    @Override
    public SensorState parseResponse(byte[] dataBytes) {
        byte[] commandBytes = ByteUtils.subBytes(dataBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(commandBytes, true);
        if (command.getCmdIndex() == writeCommand.getCmdIndex()) {

            params.clear();

            // The byte is sign-extended into the int, so a byte above 127 becomes negative and
            // fromValue maps it to UNKNOWN.
            mode = dataBytes[CommandFrame.TAIL_SIZE];
            params.add((int) (byte) mode);
            state = SensorState.GET_SUCCESS;

        } else {
            //设置命令
            changed = false;

            params.clear();

            // update command
            params.add(mode);

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int i) {
        int networkMode = (int) params.get(0);

        // Ignores i, since there is at most one item, and restores the device mode.
        setMode(networkMode);
    }

    //===========================================


    public int getMode() {
        return mode;
    }

    public List<LAMMeshView.MeshItem> getModeItems() {
        List<LAMMeshView.MeshItem> items = new ArrayList<>();
        Mode[] modes = Mode.values();
        for (Mode m : modes) {
            // Only RTR, STD and RTR_ClosedLoop pass: UNKNOWN is excluded both by name and by its
            // empty text.
            if (m != Mode.UNKNOWN && !StringUtil.isEmpty(m.getTextForUi())) {
                LAMMeshView.MeshItem item = new LAMMeshView.MeshItem();
                // The item id is the numeric device type, the same number that is stored in mode.
                item.setId(m.getDeviceType());
                item.setName(m.getTextForUi());
                items.add(item);
            }

        }
        return items;
    }

    public void setMode(int mode) {
        this.mode = mode;

        updateModified();

    }

    //========================inner class================================
    public enum Mode {
        RTR(2, "RTR", "Router", "Router"),
        STD(4, "STD", "Standard Device", "STD"),
        RTR_ClosedLoop(5, "RTR ClosedLoop", "RTR mode for closed loop network", "Close Loop"),
        UNKNOWN(-1, "", "Invalid value", "");


        private int mDeviceType;
        private String mName;
        private String mDescription;
        private String mTextForUi;

        Mode(int deviceType, String name, String description, String textForUi) {
            this.mDeviceType = deviceType;
            this.mName = name;
            this.mDescription = description;
            this.mTextForUi = textForUi;
        }

        /**
         * Linear search by device type, e.g. 4 gives STD and 3 gives UNKNOWN.
         */
        public static Mode fromValue(int value) {
            Mode[] modes = Mode.values();

            for (int i = 0; i < modes.length; i++) {
                if (modes[i].getDeviceType() == value) {
                    return modes[i];
                }
            }

            return UNKNOWN;
        }


        public String getDescription() {
            return mDescription;
        }

        public int getDeviceType() {
            return mDeviceType;
        }

        public String getName() {
            return mName;
        }

        public String getTextForUi() {
            return mTextForUi;
        }

        /**
         * These setters change the single shared enum constant, so every user of that mode sees
         * the change.
         */
        public void setDescription(String description) {
            this.mDescription = description;
        }

        public void setDeviceType(int deviceType) {
            this.mDeviceType = deviceType;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public void setTextForUi(String textForUi) {
            this.mTextForUi = textForUi;
        }
    }
}
