package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.framework.app.CalibrationInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>CalibrationResultSection - This is to hold calibration result section2.</p>
 **/
public class CalibrationResultSection2 implements Serializable {
    private String mCalibrationType;
    private String mCalibrationSummaryResult;
    /**
     * The summary is computed from this list on each call rather than stored.
     */
    private List<CalibrationInfo> mResultList = new ArrayList<>();

    /**
     * return true if any result is fail.
     *
     * @return true if any result is fail
     */
    private boolean hasFailedResult() {
        for (int i = 0; i < mResultList.size(); i++) {
            if (BumpResult.Fail.getName().equals(mResultList.get(i).getCalibrationResult())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every entry reports NA, and also true for an empty list.
     */
    private boolean allNotApplicable() {
        for (int i = 0; i < mResultList.size(); i++) {
            if (!BumpResult.NA.getName().equals(mResultList.get(i).getCalibrationResult())) {
                return false;
            }
        }
        return true;
    }

    /**
     * return true if all results are pass.
     *
     * @return true if all results are pass
     */
    private boolean allPassed() {
        // Returns true for an empty list. An entry with a null result counts as not passed.
        for (int i = 0; i < mResultList.size(); i++) {
            if (!BumpResult.Pass.getName().equals(mResultList.get(i).getCalibrationResult())) {
                return false;
            }
        }
        return true;
    }

    /**
     * return true if a request match was performed for every result.
     *
     * @return true if a request match was performed for every result
     */
    private boolean allRequestMatched() {
        for (int i = 0; i < mResultList.size(); i++) {
            if (!mResultList.get(i).isRequestMatchPerformed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the summary result computed from mResultList.
     *
     * @return the summary result.
     */
    public String getmCalibrationSummaryResult() {
        String strCalibResult;
        // This check must come first: with an empty list allPassed returns true, and the summary
        // would read Pass.
        if (mResultList.size() == 0) {
            strCalibResult = BumpResult.NA.getName();
        } else {
            // Precedence is any Fail, then all Pass, then all NA, then request match. For example,
            // [Pass, NA] gives Pass when both entries had a request match, otherwise
            // PassedWithQuestionMark.
            if (hasFailedResult()) {
                strCalibResult = BumpResult.Fail.getName();
            } else {
                if (allPassed()) {
                    strCalibResult = BumpResult.Pass.getName();
                } else if (allNotApplicable()) {
                    strCalibResult = BumpResult.NA.getName();
                } else if (allRequestMatched()) {
                    strCalibResult = BumpResult.Pass.getName();
                } else {
                    strCalibResult = BumpResult.PassedWithQuestionMark.getName();
                }
            }
        }
        return strCalibResult;
    }

    /**
     * Gets mCalibrationType.
     *
     * @return Value of mCalibrationType.
     */
    public String getmCalibrationType() {
        return mCalibrationType;
    }

    /**
     * Gets result list.
     *
     * @return Value of mResultList.
     */
    public List<CalibrationInfo> getmResultList() {
        return mResultList;
    }

    /**
     * Sets mCalibrationType.
     *
     * @param vCalibrationType the calibration type.
     */
    public void setmCalibrationType(String vCalibrationType) {
        mCalibrationType = vCalibrationType;
    }

    /**
     * Sets result list.
     *
     * @param vResultList the result list.
     */
    public void setmResultList(List<CalibrationInfo> vResultList) {
        // This stores the caller's list. A null list makes getmCalibrationSummaryResult throw
        // NullPointerException.
        mResultList = vResultList;
    }

    @Override
    public String toString() {
        return "CalibrationResultSection{"
                + "mCalibrationType='" + mCalibrationType + '\''
                + "mResultList='" + mResultList + '\''
                + ", mCalibrationResult='" + this.getmCalibrationSummaryResult() + '\'' + '}';
    }
}
