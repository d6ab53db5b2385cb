/*
 * Maps the numeric status that the device returns after the firmware check to named outcomes.
 */
package com.honeywell.his.ha.dc.firmware.upgrade3;

public enum VersionStatus {
    Right(0),
    InFlash_NotRight(1),
    InstrID_Error(2),
    Ver_NotLatest(3),
    NewVersion(4),
    HasInFlash(5);

    private int mStatus;
    VersionStatus(int status){
        this.mStatus = status;
    }

    /**
     * Searches the values in order; a number with no match, such as 6 or -1, returns null, which
     * the upgrade manager treats as a reason to cancel.
     */
    public static VersionStatus getResultByValues(int status){
        for(VersionStatus result : VersionStatus.values()){
            if(status == result.getmStatus()){
                return result;
            }
        }
        return null;
    }

    public int getmStatus(){
        return mStatus;
    }
}
