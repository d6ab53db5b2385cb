/*
 * Declares what a device record manager offers: downloading log headers, bodies and the latest
 * event, exposing the downloaded records and the sensor map, sorting the event log list, and
 * signalling completion to a registered OnFinishListener.
 */
package com.honeywell.his.ha.dc.manager;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;

import java.util.List;
import java.util.Map;

public interface RecordManager {
    BaseDevice getDeviceInfo();
    boolean startLatestEventDownload();
    String getCurrentEventName();
    String getCurrentFile();
    void unregisterOnFinishParseFileManager();
    boolean startBodyDownload(List<String> list);
    void registerOnFinishParseFileManager(RecordManager.OnFinishListener listener);

    /**
     * A single-method callback that is passed to registerOnFinishParseFileManager and detached
     * through unregisterOnFinishParseFileManager.
     */
    interface OnFinishListener {
        void onFinish();
    }
    void setSortOrder(int sortOrder);
    Map<String, ? extends LogFileInfo> getRecords();
    Map<String, ? extends LogFileInfo> getSensorMap();
    void disconnect();
    void refreshUploadStatus();
    int getSortOrder();
    List<String> getEventLogList();
    LogHeader findCache(String name);
    boolean startHeaderDownload();
    DeviceAccess getFileManager();
    void sortEventLogList();
}
