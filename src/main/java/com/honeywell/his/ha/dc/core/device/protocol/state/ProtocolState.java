/*
 * A single process-wide static flag that starts false and is shared by every caller.
 */
package com.honeywell.his.ha.dc.core.device.protocol.state;

/**
 * Whether a notification arrived after the last characteristic write: BluetoothLeService clears it
 * on each write and sets it on each notification.
 */
public class ProtocolState {
    public static boolean responseReceived;
}
