/*
 * Holds one calibration reading as plain mutable fields with no checks: a 0-based index, reference
 * and calibrated values as int low/high pairs, a millisecond timestamp and several text fields.
 * CalReferenceView reads it through the getters to fill one column of cells, showing getIndex() +
 * 1 and the timestamp through getFormattedDate.
 */
package com.honeywell.his.ha.dc.app.setup.view;

import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.Date;

public class CalReading {
    /**
     * getIndex/setIndex store the index here. The reference high value lives in refHigh
     * through getRefHigh/setRefHigh.
     */
    private int index;
    /**
     * refLow/refHigh and calLow/calHigh are each handed to the view's data source as one (low,
     * high) pair, which turns the pair into value text and unit text.
     */
    private int refLow;
    private String unit;
    private String status;
    private String code;
    /**
     * Epoch milliseconds taken from a Date; the value stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private String version;
    private int calHigh;
    private int calLow;
    private int refHigh;
    private String description;
    private String name;
    private String detail;
    private String extra;
    private String note;

    public CalReading() {

    }

    public void setDescription(String desc){
        description = desc;
    }
    public void setName(String name){
        this.name = name;
    }
    public void setDetail(String detail){
        this.detail = detail;
    }
    public void setExtra(String extra){
        this.extra = extra;
    }
    /**
     * The comment field is declared at the end of the class; Java lets methods use a field that is
     * declared later in the body.
     */
    public void setComment(String comment){
        this.comment = comment;
    }
    public void setNote(String note){
        this.note = note;
    }
    public int getRefHigh() {
        return refHigh;
    }

    public int getRefLow() {
        return refLow;
    }

    public String getUnit() {
        return unit;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Formats the stored milliseconds through DateUtils with the pattern "HH:mm MMM dd yyyy", so
     * the time comes before the date. If no timestamp was ever set, the value 0 is formatted.
     */
    public String getFormattedDate() {
        return DateUtils.format("HH:mm MMM dd yyyy", timestamp);
    }

    public String getVersion() {
        return version;
    }

    public int getCalHigh() {
        return calHigh;
    }

    public int getCalLow() {
        return calLow;
    }
    public String getDescription(){
       return description;
    }
    public String getName(){
        return name;
    }
    public String getDetail() {
        return detail;
    }
    public String getExtra() {
       return extra;
    }

    public String getComment() {
        return comment;
    }

    public String getNote() {
        return note;
    }

    public void setRefHigh(int refHigh) {
        this.refHigh = refHigh;
    }

    public void setRefLow(int refLow) {
        this.refLow = refLow;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * date must not be null, because its getTime() is read at once. Only the millisecond value is
     * kept, so later changes to the Date object do not reach this reading.
     */
    public void setTimestamp(Date date) {
        this.timestamp = date.getTime();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCalHigh(int calHigh) {
        this.calHigh = calHigh;
    }

    public void setCalLow(int calLow) {
        this.calLow = calLow;
    }
    private String comment;
}
