/*
 * Holds a calibration report for one device: the device's address, model number, serial number and
 * name, the CalTypeItem entries, the final result, the final time and the report time text. The
 * no-argument constructor sets empty strings and a zero time, so a fresh report has no null text
 * fields. The map constructor rebuilds a stored report, decoding the entry list from the JSON
 * under "data" with Gson.
 */
package com.honeywell.his.ha.dc.calibration.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CalibrationRecord implements Serializable{

    private ArrayList<CalTypeItem> mCalTypeList;
    private String mDeviceAddress;
    private String mDeviceModelNumber;
    private String mDeviceSn;
    private String mDeviceName;
    /**
     * Stays 0 until CalibrationController.start sets 1, 2 or 3, or a stored map supplies it.
     */
    private int mFinalResult;
    private long mFinalTime;
    private String mReportTime;

    public CalibrationRecord(){
        mCalTypeList = new ArrayList<CalTypeItem>();
        mFinalTime = 0;
        mReportTime= "";
        mDeviceAddress="";
        mDeviceModelNumber="";
        mDeviceSn="";
        mDeviceName="";
    }
    /**
     * Returns the live list, so callers such as CalibrationController add and remove entries in
     * place.
     */
    public ArrayList<CalTypeItem> getCalTypeList(){
        return mCalTypeList;
    }


    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public String getDeviceModelNumber() {
        return mDeviceModelNumber;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceSn() {
        return mDeviceSn;
    }

    public int getFinalResult(){
        return mFinalResult;
    }
    public long getFinalTime(){
        return mFinalTime;
    }
    public String getReportTime(){return mReportTime;}
    /**
     * After the copy, the field points at calTypeList itself, so later changes to the caller's
     * list show in the record; a null argument throws at addAll.
     */
    public void setCalTypeList(ArrayList<CalTypeItem> calTypeList){
        mCalTypeList.clear();
        mCalTypeList.addAll(calTypeList);
        this.mCalTypeList = calTypeList;
    }

    public void setDeviceAddress(String deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    public void setDeviceModelNumber(String deviceModelNumber) {
        mDeviceModelNumber = deviceModelNumber;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceSn(String deviceSn) {
        mDeviceSn = deviceSn;
    }

    public void setFinalResult(int result){
        mFinalResult = result;
    }
    public void setFinalTime(long time){
        mFinalTime = time;
    }
    public void setReportTime(String reportTime){mReportTime = reportTime;}



    /**
     * Expects each key with the cast type: result_time as numeric text for Long.valueOf,
     * record_result as an Integer (a missing one throws NullPointerException on unboxing), and
     * data as JSON for a list of CalTypeItem.
     */
    public CalibrationRecord(HashMap<String, Object> hashMap) {
        this();
        setFinalTime(Long.valueOf((String)hashMap.get("result_time")));
        setFinalResult((Integer) hashMap.get("record_result"));
        setReportTime((String)hashMap.get("report_time"));
        // The anonymous TypeToken keeps the ArrayList<CalTypeItem> element type, so Gson builds
        // CalTypeItem objects rather than maps.
        Type type = new TypeToken<ArrayList<CalTypeItem>>() {}.getType();
        String jsonString = (String)hashMap.get("data");
        setCalTypeList(new Gson().fromJson(jsonString,type));
        setDeviceAddress((String)hashMap.get("device_address"));
        setDeviceModelNumber((String)hashMap.get("device_model_number"));
        setDeviceSn((String)hashMap.get("device_sn"));
        setDeviceName((String)hashMap.get("device_name"));
    }
}
