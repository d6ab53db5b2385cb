/*
 * Declares what a source of one device's logs offers its callers: reading a file by name, maps of
 * file info, starting header and body downloads, sort order, disconnect and stop, and access to
 * the device and its file manager. Parsing completion is reported through a FinishParseListener
 * that is registered and later unregistered.
 */
package com.honeywell.his.ha.dc.device.data.factory;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;

import java.util.List;
import java.util.Map;

/**
 * Common operations on one device's logs: reading files, file maps, download, sort order, disconnect
 * and stop, and parsed results.
 */
public interface DeviceDataSource {


    public byte[] readFile(String fileName);
    public Map<String, ? extends LogFileInfo> getDataMap();
    public Map<String, ? extends LogFileInfo> getFileMap();
    public LogHeader getFile(String fileName);
    public String getFileName();
    public boolean startDownload();
    public void setSortOrder(int mode);
    public void disconnect();
    public void stop();
    public void sortEventLogs();

    public int getSortOrder();
    public BaseDevice getDeviceInfo();
    public String getCurrentFileName();
    public boolean startBodyDownload(List<String> needFiles);
    public void registerOnFinishParseFileManager(FinishParseListener onFinishParseFileManager);
    /**
     * Takes no argument, so it clears whichever listener the source currently holds.
     */
    public void unregisterOnFinishParseFileManager();
    public DeviceAccess getFileManager();
    public List<String> getEventLogList();

    public static interface FinishParseListener {
        public void onFinishParse();
    }
}
