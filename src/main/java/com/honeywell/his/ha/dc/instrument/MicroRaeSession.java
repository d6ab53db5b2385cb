/*
 * Drives the BLE exchange for a MicroRaeInstrument: notifications are registered after service
 * discovery, and the data characteristic is read once device info is in. Each sent request stores
 * its command index in commandQueue. A frame counts as complete only when its header maps back to
 * that index, and then every DataListener receives the buffer.
 */
package com.honeywell.his.ha.dc.instrument;

import android.content.Context;

import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

public class MicroRaeSession extends BaseBleCommander {


    public MicroRaeSession(Context context, MicroRaeInstrument instrument) {
        super(context, instrument, new BleCommandSet());
    }

    @Override
    protected void onServicesDiscovered() {
        registerNotify();
    }

    @Override
    protected void onDeviceInfoComplete() {
        if (!readDone) {
            usingDefaultMtu = true;
            readCharacteristic(gattUuidProvider.getMainServiceUuid(), gattUuidProvider.getDataCharacteristicUuid());
        }
    }

    @Override
    public boolean sendRequest(CommandFrame request, boolean noRetry) {
        // Must run before super.sendRequest, so the expected index is already stored when
        // isFrameComplete checks a reply.
        commandQueue.setCommandAndIndex(request, CommandCode.fromValue(request.getCMDByte(), false).getCmdIndex());
        return super.sendRequest(request, noRetry);
    }

    @Override
    protected boolean isDataCharacteristic(String uuid) {
        return gattUuidProvider.getDataCharacteristicUuid().equals(uuid);
    }

    @Override
    protected boolean isFrameComplete() {
        int cmdIndex = commandQueue.getIndex();
        // remove=true subtracts one from the first header byte. A reply header 0x21 0x80 becomes
        // 0x20 0x80, which is HEAD_NUM, and so completes a pending HEAD_NUM request.
        CommandCode code = CommandCode.fromValue(frameHeader, true);
        return code.getCmdIndex() == cmdIndex;
    }

    @Override
    protected void onFrameReceived() {
        synchronized (this) {
            for (DeviceConnector.DataListener l : callbacks) {
                l.onData(receiveBuffer, receiveLength);
            }
        }
    }

    @Override
    protected void resetFlags() {
        super.resetFlags();
        getLeService().discoverServices(device.getAddress());
    }
}
