/*
 * Holds a paired device's address, name, model number, firmware version, user account and a
 * selection flag stored as an int. It converts to and from a HashMap. getHashMap writes the same
 * six keys the map constructor reads, so one's output feeds the other. toString prints every field
 * except the selection flag.
 */
package com.honeywell.his.ha.dc.device.paired;

import java.io.Serializable;
import java.util.HashMap;

public class PairedDevice implements Serializable {
    /**
     * Public, static and mutable. Lists the six key names used by getHashMap and the map
     * constructor.
     */
    public static String[] keys = {"address", "name", "model_number", "firmware_ver", "userAccount", "isSelectedDevice"};
    private String mAddress;
    private String mName;
    /**
     * These three fields default to empty strings. The three-argument constructor leaves model
     * number and firmware at these defaults.
     */
    private String mModelNumber = "";
    private String mFirmwareVer = "";
    private String mUserAccount = "";
    /**
     * Defaults to 0 when the three-argument constructor is used.
     */
    private int mIsSelectedDevice;

    public PairedDevice(String address, String name, String userAccount) {
        mAddress = address;
        mName = name;
        mUserAccount = userAccount;
    }

    /**
     * Missing string keys simply give null fields. The last cast unboxes, so a missing or null
     * isSelectedDevice throws NullPointerException, and a non-Integer value throws
     * ClassCastException.
     */
    public PairedDevice(HashMap<String, Object> map) {
        setAddress((String) map.get("address"));
        setName((String) map.get("name"));
        setModelNumber((String) map.get("model_number"));
        setFirmwareVer((String) map.get("firmware_ver"));
        setUserAccount((String) map.get("userAccount"));
        setIsSelectedDevice((int) map.get("isSelectedDevice"));
    }

    public PairedDevice(String address, String name, String modelNumber, String firmwareVer, String userAccount, int isSelectedDevice) {
        mAddress = address;
        mName = name;
        mModelNumber = modelNumber;
        mFirmwareVer = firmwareVer;
        mUserAccount = userAccount;
        mIsSelectedDevice = isSelectedDevice;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        mModelNumber = modelNumber;
    }

    public String getFirmwareVer() {
        return mFirmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        mFirmwareVer = firmwareVer;
    }

    public String getUserAccount() {
        return mUserAccount;
    }

    public void setUserAccount(String userAccount) {
        mUserAccount = userAccount;
    }

    /**
     * Returns the raw int, not a boolean, despite the "is" name.
     */
    public int isSelectedDevice() { return mIsSelectedDevice; }

    public void setIsSelectedDevice(int isSelectedDevice) { mIsSelectedDevice = isSelectedDevice; }

    public HashMap<String, Object> getHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("address", mAddress);
        map.put("name", mName);
        map.put("model_number", mModelNumber);
        map.put("firmware_ver", mFirmwareVer);
        map.put("userAccount", mUserAccount);
        // Stored as a boxed Integer, which matches the unboxing cast in the map constructor.
        map.put("isSelectedDevice", mIsSelectedDevice);
        return map;
    }

    @Override
    public String toString() {
        return "PairedDevice{" +
                "mAddress='" + mAddress + '\'' +
                ", mName='" + mName + '\'' +
                ", mModelNumber='" + mModelNumber + '\'' +
                ", mFirmwareVer='" + mFirmwareVer + '\'' +
                ", mUserAccount='" + mUserAccount + '\'' +
                '}';
    }
}
