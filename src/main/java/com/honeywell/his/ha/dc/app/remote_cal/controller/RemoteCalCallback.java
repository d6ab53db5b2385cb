/*
 * Declares the notifications a remote calibration flow can deliver: cancel, connection and pairing
 * changes, device state, loading and progress, loaded string data, readiness, missing sensors and
 * step changes.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import java.util.List;

public interface RemoteCalCallback
{
    void onCancel();
    void onConnected();
    void onDataLoaded(List<String> data);
    void onDeviceStateChanged(int state, boolean connected, boolean paired);
    void onDisconnected();
    void onProbeTypeReply();
    void onLoading();
    void onPaired();
    void onProgress(int progress);
    void onReady();
    void onNoSensors();
    void onStepChanged(int step);
}
