/*
 * Groups the per-sensor BumpTestInfo results under one calibration type name and reduces them to a
 * single result text. The summary checks its rules in a fixed order, and toString calls it.
 * isBumpTestRequestToPerform reports whether any entry asked for a bump test.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.framework.app.BumpTestInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalibrationResultSection implements Serializable {

    private String mCalibrationType;
    private List<BumpTestInfo> mResultList = new ArrayList<BumpTestInfo>();

    private boolean hasFailResult() {
        for (int i = 0; i < mResultList.size(); i++) {
            if (BumpResult.Fail.getName().equals(mResultList.get(i).getBumpResult())) {
                return true;
            }
        }
        return false;
    }

    private boolean allBumpResultNA() {
        for (int i = 0; i < mResultList.size(); i++) {
            if (!BumpResult.NA.getName().equals(mResultList.get(i).getBumpResult())) {
                return false;
            }
        }
        return true;
    }

    private boolean allBumpResultPass() {
        for (int i = 0; i < mResultList.size(); i++) {
            if (!BumpResult.Pass.getName().equals(mResultList.get(i).getBumpResult())) {
                return false;
            }
        }
        return true;
    }

    private boolean allRequestMatchPerformed() {
        for (int i = 0; i < mResultList.size(); i++) {
            if (!mResultList.get(i).isRequestMatchPerformed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rules in priority order: an empty list gives N/A, then any FAIL gives FAIL, then all PASS
     * gives PASS, then all N/A gives N/A. Otherwise the list is mixed and the result is PASS when
     * every entry's request matched what was performed, else PASS?. Example: [PASS, N/A] with both
     * entries matched gives PASS; if one entry is unmatched, it gives PASS?.
     */
    public String getBumpSummaryResult() {
        if (mResultList.size() == 0) {
            return BumpResult.NA.getName();
        } else {
            if (hasFailResult()) {
                return BumpResult.Fail.getName();
            } else {
                if (allBumpResultPass()) {
                    return BumpResult.Pass.getName();
                } else if (allBumpResultNA()) {
                    return BumpResult.NA.getName();
                } else {
                    if (allRequestMatchPerformed()) {
                        return BumpResult.Pass.getName();
                    } else {
                        return BumpResult.PassedWithQuestionMark.getName();
                    }
                }
            }
        }
    }

    public String getmCalibrationType() {
        return mCalibrationType;
    }

    /**
     * Returns the live list, so entries a caller adds or removes change the summary result.
     */
    public List<BumpTestInfo> getmResultList() {
        return mResultList;
    }

    /**
     * Returns false for an empty list, and true as soon as any entry reports a requested bump
     * test.
     */
    public boolean isBumpTestRequestToPerform() {
        if (mResultList.size() == 0) {
            return false;
        }

        for (int i = 0; i < mResultList.size(); i++) {
            if (mResultList.get(i).isBumpRequestToPerform()) {
                return true;
            }
        }
        return false;
    }

    public void setmCalibrationType(String mCalibrationType) {
        this.mCalibrationType = mCalibrationType;
    }

    public void setmResultList(List<BumpTestInfo> mResultList) {
        this.mResultList = mResultList;
    }

    @Override
    public String toString() {
        return "CalibrationResultSection{" + "mCalibrationType='" + mCalibrationType + '\'' + ", mCalibrationResult='"
                + getBumpSummaryResult() + '\'' + '}';
    }
}
