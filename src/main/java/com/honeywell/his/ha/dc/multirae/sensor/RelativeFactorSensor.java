/*
 * Extends SensorInfo with calibration and bump details and the measurement gas of one sensor, set
 * through plain setters. computeCFRelativeFields then derives the isobutylene flag, the
 * measurement gas name, a two-decimal correction factor string and the display name from those
 * fields. Gas data comes from the DefaultMultiRAEGasManager singleton, or from a caller-supplied
 * GasConfigCommand list when the measurement gas type is 4. The setters must run before
 * computeCFRelativeFields, since it reads only the current field values.
 */
package com.honeywell.his.ha.dc.multirae.sensor;

import com.honeywell.his.ha.dc.app.setup.manager.multirae.DefaultMultiRAEGasManager;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.settings.GasConfigCommand;
import com.honeywell.his.ha.dc.c.p.model.GasInfo;

import java.util.List;
import java.util.Locale;

public class RelativeFactorSensor extends com.honeywell.his.ha.dc.sensor.model.SensorInfo {

    private int mSensorIdMainPart = 0;
    private int mSensorIndex = 0;
    private String mCalDateStr = "";
    private String mBumpDateStr = "";
    private boolean mCalResult = false;
    private boolean mBumpResult = false;
    private byte mCalGasType;
    private short mCalGasIndex;

    private byte mMeasGasType;
    private short mMeasGasIndex;
    private int mSubSensorId;
    private byte mSupportedIGT;

    private boolean isIsobutylene = false;
    private String mCFValue = "";
    private String mMeaGasName = "";
    private String mMeaGasTypeName = "";
    private String mShowName = "";

    // Measurement gas type 4 takes the gas from the given gas list instead of the gas manager
    private String resolveMeasGasName(List<GasConfigCommand> gasCommandList) {
        // In the list branch a null list keeps the previous name, and an index outside the list
        // throws IndexOutOfBoundsException.
        if (mMeasGasType != 4) {
            DefaultMultiRAEGasManager.MultiRAEGasInfo gasInfo = DefaultMultiRAEGasManager.getInstance().getGasInfoByLibIndex(mMeasGasType, mMeasGasIndex);
            mMeaGasName = gasInfo.getName();
        } else {
            if (gasCommandList != null) {
                mMeaGasName = gasCommandList.get(mMeasGasIndex).getGasConfig().getGasName();
            }
        }

        return mMeaGasName;
    }

    private void computeCFValue(List<GasConfigCommand> gasCommandList, boolean isObl) {

        // The factor is fixed at "1.00" unless the calibration gas is isobutylene. Sensor ids
        // matching no branch keep the previous mCFValue, which starts as "".
        if (!isObl) {
            mCFValue = "1.00";
        } else {
            if (mMeasGasType != 4) {
                DefaultMultiRAEGasManager.MultiRAEGasInfo gasInfo = DefaultMultiRAEGasManager.getInstance().getGasInfoByLibIndex(mMeasGasType, mMeasGasIndex);
                // Matches main id 136 with sub id 3 to 8, or main id 144 or 192. The library
                // branch formats getCf for all three cases, for example 0.6 as "0.60", and
                // Locale.ENGLISH keeps the decimal point a dot.
                if ((mSensorIdMainPart == 136 && mSubSensorId == 4) ||
                        (mSensorIdMainPart == 136 && mSubSensorId == 5) ||
                        (mSensorIdMainPart == 136 && mSubSensorId == 6) ||
                        (mSensorIdMainPart == 136 && mSubSensorId == 7)) {
                    mCFValue = String.format(Locale.ENGLISH, "%.2f", gasInfo.getCf());
                } else if (mSensorIdMainPart == 136 &&
                        mSubSensorId == 8 ||
                        (mSensorIdMainPart == 136 &&
                                mSubSensorId == 3)) {
                    mCFValue = String.format(Locale.ENGLISH, "%.2f", gasInfo.getCf());
                } else if (((mSensorIdMainPart == 144))
                                || (mSensorIdMainPart == 192)) {
                    mCFValue = String.format(Locale.ENGLISH, "%.2f", gasInfo.getCf());
                }
            } else if (gasCommandList != null) {
                // With a null list this branch is skipped and mCFValue keeps its previous value.
                GasInfo gasInfo = gasCommandList.get(mMeasGasIndex).getGasConfig();
                if ((mSensorIdMainPart == 136 && mSubSensorId == 4) ||
                        (mSensorIdMainPart == 136 && mSubSensorId == 5) ||
                        (mSensorIdMainPart == 136 && mSubSensorId == 6) ||
                        (mSensorIdMainPart == 136 && mSubSensorId == 7)) {
                    mCFValue = String.format(Locale.ENGLISH, "%.2f", gasInfo.getCF106());
                } else if (mSensorIdMainPart == 136 &&
                        mSubSensorId == 8 ||
                        (mSensorIdMainPart == 136 &&
                                mSubSensorId == 3)) {
                    // Reached for main id 136 with sub id 8 or 3, because && binds tighter than ||
                    // in the condition. It reads CF98, while the sub ids 4 to 7 read CF106 and
                    // main ids 144 and 192 read CFLEL.
                    mCFValue = String.format(Locale.ENGLISH, "%.2f", gasInfo.getCF98());
                } else if (((mSensorIdMainPart == 144))
                        || (mSensorIdMainPart == 192)) {
                    mCFValue = String.format(Locale.ENGLISH, "%.2f", gasInfo.getCFLEL());
                }
            }
        }
    }

    /**
     * Only main id 136 with sub id 3 to 8 blanks the type name; other sensors keep their current
     * value.
     */
    private void clearGasTypeName() {
        if ((mSensorIdMainPart == 136 && mSubSensorId == 4) ||
                (mSensorIdMainPart == 136 && mSubSensorId == 5) ||
                (mSensorIdMainPart == 136 && mSubSensorId == 6) ||
                (mSensorIdMainPart == 136 && mSubSensorId == 7)) {
            mMeaGasTypeName = "";
        } else if ((mSensorIdMainPart == 136 && mSubSensorId == 8) ||
                (mSensorIdMainPart == 136 && mSubSensorId == 3)) {
            mMeaGasTypeName = "";
        }
    }

    /**
     * The isobutylene flag is set first because computeCFValue takes it as input. The display name
     * is built last from the resolved gas name: mName "VOC" with gas "Benzene" gives "VOC
     * (Benzene) " with a trailing space, and an empty gas name leaves just "VOC".
     */
    public void computeCFRelativeFields(List<GasConfigCommand> gasCommandList) {

        isIsobutylene = DefaultMultiRAEGasManager.getInstance().isIsobutyleneCalGas(mSupportedIGT, mCalGasType, mCalGasIndex);
        mMeaGasName = resolveMeasGasName(gasCommandList);
        clearGasTypeName();
        computeCFValue(gasCommandList, isIsobutylene);
        StringBuilder builder = new StringBuilder();
        builder.append(mName);
        if (!StringUtil.isEmpty(mMeaGasName)) {
            builder.append(" (");
            builder.append(mMeaGasName);
            builder.append(") ");
        }
        if (!StringUtil.isEmpty(mMeaGasTypeName)) {
            builder.append(mMeaGasTypeName);
        }
        mShowName = builder.toString();
     }

    public String getBumpDateStr() {
        return mBumpDateStr;
    }

    public String getCFValue() {
        return mCFValue;
    }

    public String getCalDateStr() {
        return mCalDateStr;
    }

    public short getCalGasIndex() {
        return mCalGasIndex;
    }

    public byte getCalGasType() {
        return mCalGasType;
    }

    public String getMeaGasName() {
        return mMeaGasName;
    }

    public short getMeasGasIndex() {
        return mMeasGasIndex;
    }

    public byte getMeasGasType() {
        return mMeasGasType;
    }

    public int getSensorIdMainPart() {
        return mSensorIdMainPart;
    }

    public String getShowName() {
        // Before computeCFRelativeFields runs, this falls back to the inherited mName and caches
        // it, so a later change to mName shows only after the next computeCFRelativeFields call.
        if (StringUtil.isEmpty(mShowName)) {
            mShowName = mName;
        }
        return mShowName;
    }

    public int getSubSensorId() {
        return mSubSensorId;
    }

    public byte getSupportedIGT() {
        return mSupportedIGT;
    }

    public boolean isBumpResult() {
        return mBumpResult;
    }

    public boolean isCalResult() {
        return mCalResult;
    }

    public boolean isIsobutylene() {
        return isIsobutylene;
    }

    public boolean isOXY() {
        return GasSensor.isO2Sensor((short)mID);
    }

    public void setBumpDateStr(String bumpDateStr) {
        this.mBumpDateStr = bumpDateStr;
    }

    public void setBumpResult(boolean bumpResult) {
        this.mBumpResult = bumpResult;
    }

    public void setCalDateStr(String calDateStr) {
        this.mCalDateStr = calDateStr;
    }

    public void setCalGasIndex(short calGasIndex) {
        this.mCalGasIndex = calGasIndex;
    }

    public void setCalGasType(byte calGasType) {
        this.mCalGasType = calGasType;
    }

    public void setCalResult(boolean calResult) {
        this.mCalResult = calResult;
    }

    /**
     * The next computeCFRelativeFields call overwrites this flag.
     */
    public void setIsobutylene(boolean isobutylene) {
        this.isIsobutylene = isobutylene;
    }

    public void setMeasGasIndex(short measGasIndex) {
        this.mMeasGasIndex = measGasIndex;
    }

    public void setMeasGasType(byte measGasType) {
        this.mMeasGasType = measGasType;
    }

    public void setSensorIdMainPart(int sensorIdMainPart) {
        this.mSensorIdMainPart = sensorIdMainPart;
    }

    public void setSubSensorId(int subSensorId) {
        this.mSubSensorId = subSensorId;
    }

    public void setSupportedIGT(byte supportedIGT) {
        this.mSupportedIGT = supportedIGT;
    }

    public boolean supportSpecificMode() {
        // The byte casts wrap ids above 127: 136 becomes -120, 144 becomes -112 and 192 becomes
        // -64.
        return GasSensor.isTubeSensor((byte)mSensorIdMainPart, (byte)mSubSensorId);
    }
}
