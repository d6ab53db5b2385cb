/*
 * Groups the calibration results of one sensor and folds them into a single summary string.
 * Results are matched against the names of BumpResult values, so any result text other than the
 * Pass or Fail name counts only toward NA.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.framework.app.CalibrationInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SensorCalibrationSection implements Serializable {
    private String mSensorName;
    private List<CalibrationInfo> mSingleSensorResultList = new ArrayList<>();

    /**
     * calibration summary result over all results of this sensor
     *
     * @return result string
     */
    public String getSingleSensorCaliSummaryResult() {
        // Rules: an empty list gives NA; both a Pass and a Fail give PassedWithQuestionMark; Pass
        // without Fail gives Pass; Fail without Pass gives Fail; anything else gives NA. For
        // results Pass, Fail, Pass the answer is PassedWithQuestionMark.
        if (mSingleSensorResultList.size() == 0) {
            return BumpResult.NA.getName();
        }
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < mSingleSensorResultList.size(); i++) {
            resultList.add(mSingleSensorResultList.get(i).getCalibrationResult());
        }
        if (resultList.contains(BumpResult.Pass.getName())) {
            if (resultList.contains(BumpResult.Fail.getName())) {
                return BumpResult.PassedWithQuestionMark.getName();
            } else {
                return BumpResult.Pass.getName();
            }
        } else if (resultList.contains(BumpResult.Fail.getName())) {
            return BumpResult.Fail.getName();
        } else {
            return BumpResult.NA.getName();
        }
    }

    public String getmSensorName() {
        return mSensorName;
    }

    public void setmSensorName(String mSensorName) {
        this.mSensorName = mSensorName;
    }

    /**
     * The live list is returned, so entries added by callers change the next summary.
     */
    public List<CalibrationInfo> getmSingleSensorResultList() {
        return mSingleSensorResultList;
    }

    public void setmSingleSensorResultList(List<CalibrationInfo> mSingleSensorResultList) {
        this.mSingleSensorResultList = mSingleSensorResultList;
    }

    @Override
    public String toString() {
        // The summary is recomputed on each call rather than cached.
        return "SingleSensorCalibrationSection{" +
               ", mSensorName='" + mSensorName + '\'' +
               ", result='" + getSingleSensorCaliSummaryResult() + '\'' +
               '}';
    }
}
