/*
 * Groups the gas models calibrated under one cal flag, together with that group's process step.
 * The list is created in the constructor and owned by the item: setCalGasModelList copies into it
 * instead of taking the caller's list.
 */
package com.honeywell.his.ha.dc.calibration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalTypeItem implements Serializable{
    private List<CalGasModel> mCalGasModelList;
    private int mCalFlag;
    /**
     * Set to 1 by addCalType and to deriveStatus's 2, 3 or 4 by getCurrentCalType; start reads it
     * to settle the final result.
     */
    private int mCalProcessStep;//Process Step

    public CalTypeItem(){
        mCalGasModelList = new ArrayList<CalGasModel>();
    }

    public void addGasModelToList(CalGasModel model) {
        mCalGasModelList.add(model);
    }

    public int getCalFlag() {
        return mCalFlag;
    }

    public List<CalGasModel> getCalGasModelList() {
        return mCalGasModelList;
    }

    public int getCalProcessStep() {
        return mCalProcessStep;
    }

    public void setCalFlag(int mCalFlag) {
        this.mCalFlag = mCalFlag;
    }

    /**
     * Because the list is cleared first, passing the item's own list empties it before addAll
     * runs.
     */
    public void setCalGasModelList(List<CalGasModel> models) {
        mCalGasModelList.clear();
        mCalGasModelList.addAll(models);
    }

    public void setCalProcessStep(int mCalProcessStep) {
        this.mCalProcessStep = mCalProcessStep;
    }
}
