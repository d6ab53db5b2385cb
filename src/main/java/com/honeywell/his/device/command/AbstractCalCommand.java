/*
 * Keeps the shared state of a calibration command: the write and read commands, a stored parameter
 * list, raw request and payload bytes, a changed flag and a sensor state. Subclasses must supply
 * buildFrame and parseResponse, and may override the no-op hooks that list, revert and set
 * options.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCalCommand {

    protected SensorState state = SensorState.IDLE;
    protected boolean changed = false;
    protected List<CalParamItem> items = new ArrayList<>();
    protected List<Object[]> itemTags = new ArrayList<>();
    /**
     * Baseline values read from or confirmed by the device. Each subclass fixes the index order,
     * and subclasses compare edited fields against these entries by position.
     */
    protected ParamList<Object> params = new ParamList<>();
    protected byte[] payload;
    protected byte[] requestBytes;
    protected long startTime = 0;
    protected long endTime = 0;
    protected Command writeCommand;
    protected Command readCommand;

    public ParamList getParams() {
        return params;
    }

    public byte[] getCommandBytes() {
        return writeCommand == null ? null : writeCommand.getCmdValue();
    }

    public Command getWriteCommand() {
        return writeCommand;
    }

    public byte[] getRequestBytes() {
        return requestBytes;
    }

    public long getStartTime() {
        return startTime;
    }

    public Command getReadCommand() {
        return readCommand;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The base getOptions returns null, so this is false unless a subclass overrides getOptions.
     */
    public boolean hasCommand() {
        return getOptions() != null;
    }

    public abstract CommandFrame buildFrame(boolean isGet);

    public boolean isValid() {
        return true;
    }

    public void setRequestBytes(byte[] requestBytes) {
        this.requestBytes = requestBytes;
    }

    /**
     * Replacing the payload marks the command as changed, whatever the new bytes are.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
        changed = true;
    }

    public abstract SensorState parseResponse(byte[] readBytes);

    /**
     * The base returns null rather than an empty list, so callers must handle null for a subclass
     * that does not override this.
     */
    public List<CalParamItem> getChangedItems() {
        return null;
    }

    public String[] getOptions() {
        return null;
    }

    public void revertItem(int index) {
    }

    public void setOptions(String[] options) {

    }
}
