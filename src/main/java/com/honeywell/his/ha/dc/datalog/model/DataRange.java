/*
 * Maps the two-bit data range code from a sensor block to a named constant with a text status, and
 * maps back from either the code or the text. Only the "unsigned" status counts as unsigned, so
 * both reserved codes report a sign.
 */
package com.honeywell.his.ha.dc.datalog.model;

import java.io.Serializable;

public enum DataRange implements Serializable {
    Unsigned("unsigned",0),             //数据是无符号的
    Signed("signed",1),                 //数据是有符号的
    Reserved2("reserved",2),
    Reserved3("reserved",3);

    private DataRange(String status,int value){
        this.status = status;
        this.value = value;
    }

    /**
     * Compares the text exactly, including case, and returns null when nothing matches or the
     * input is null. Both reserved constants share "reserved", so that text yields Reserved2, the
     * first one declared.
     */
    public static DataRange fromStatus(String value){
        DataRange dataRange = null;
        for(DataRange temp : DataRange.values()){
            if(temp.getStatus().equals(value)){
                dataRange = temp;
                break;
            }
        }
        return dataRange;
    }

    /**
     * Returns null for any code outside 0 to 3.
     */
    public static DataRange fromValue(int value){
        DataRange dataRange = null;
        for(DataRange temp : DataRange.values()){
            if(temp.getValue() == value){
                dataRange = temp;
                break;
            }
        }
        return dataRange;
    }

    /**
     * Reserved codes also report true here, because only Unsigned is excluded.
     */
    public boolean getSign(){
        return !status.equals("unsigned");
    }

    public String getStatus() {
        return status;
    }

    public int getValue(){
        return value;
    }

    private String status;
    private int value;
}
