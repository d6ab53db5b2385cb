/*
 * Describes one uploaded device file by serial number, file name, upload status, upload type and
 * host IP, all held as strings. An instance is built either from the five values directly or from
 * a map keyed by the names in columnNames, which turns a column-to-value row into an object.
 */
package com.honeywell.his.ha.dc.sensor.model;

import java.util.HashMap;

public class UploadedDeviceEvent {

    /**
     * Order matters: the map constructor reads index 0 as the serial number through index 4 as the
     * host IP, so reordering this array moves values into other fields.
     */
    public static final String[] columnNames = {"serial_number", "file_name", "uploaded_status", "uploaded_type", "host_ip"};
    private String serialNumber;
    private String fileName;
    private String uploadedStatus;
    private String uploadedType;
    private String hostIp;

    public UploadedDeviceEvent(String serialNumber, String fileName, String uploadedStatus, String uploadedType, String hostIp) {
        this.serialNumber = serialNumber;
        this.fileName = fileName;
        this.uploadedStatus = uploadedStatus;
        this.uploadedType = uploadedType;
        this.hostIp = hostIp;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHostIp() {
        return hostIp;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUploadedStatus() {
        return uploadedStatus;
    }

    public String getUploadedType() {
        return uploadedType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUploadedStatus(String uploadedStatus) {
        this.uploadedStatus = uploadedStatus;
    }

    public void setUploadedType(String uploadedType) {
        this.uploadedType = uploadedType;
    }

    @Override
    public String toString() {
        // Field labels carry an m prefix and the class label differs from the class name, so log
        // text won't match these names exactly.
        return "UploadedDeviceEventDBModel{" +
                "mSerialNumber='" + serialNumber + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mUploadedStatus='" + uploadedStatus + '\'' +
                ", mUploadedType='" + uploadedType + '\'' +
                ", mHostIP='" + hostIp + '\'' +
                '}';
    }

    /**
     * Each value is cast to String: a missing key leaves that field null, and a value of any other
     * type throws ClassCastException.
     */
    public UploadedDeviceEvent(HashMap<String, Object> map) {
        setSerialNumber((String) map.get(columnNames[0]));
        setFileName((String) map.get(columnNames[1]));
        setUploadedStatus((String) map.get(columnNames[2]));
        setUploadedType((String) map.get(columnNames[3]));
        setHostIp((String) map.get(columnNames[4]));
    }
}
