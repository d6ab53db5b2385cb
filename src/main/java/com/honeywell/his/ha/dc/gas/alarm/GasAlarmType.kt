/*
 * Maps numeric gas alarm codes to named alarm states with display names. fromValue searches the
 * constants in order and returns UNKNOWN for any unmatched code, such as 13.
 */
package com.honeywell.his.ha.dc.gas.alarm

/**
 * Gas Alarm Type
 *
 */
enum class GasAlarmType (val mValue:Int,val mName:String){
    NO_ALARM(0,"No Alarm"),//0,
    GAS_HIGH(1,"Gas High"),//1
    GAS_LOW(2,"Gas Low"),//2
    Gas_STEL(3,"Gas STEL"),//3
    Gas_TWA(4,"Gas TWA"),//4
    GAS_OVER_RANGE(5,"Gas Over Range"),//5
    GAS_NEGATIVE(6,"Gas Negative"),//6
    SENSOR_FAILURE(7,"Sensor Failure"),//7
    MULTI_ALARM(8,"MULTI_ALARM"),//8
    ZEROING(9,"ZEROING"),//9
    SPANNING(10,"SPANNING"),//10
    BUMPING(11,"BUMPING"),//11
    DISABLED(12,"DISABLED"),//12
    UNKNOWN(-1,"Unknown");//other alarm

    companion object {

        /**
         * Passing -1 also yields UNKNOWN, because -1 is UNKNOWN's own mValue.
         */
        fun fromValue(value:Int):GasAlarmType{
            for (e in values()) {
                if (e.mValue == value) {
                    return e
                }
            }
            return UNKNOWN
        }
    }
}
