/*
 * Decodes a fixed-layout report header from a byte array and exposes its fields, many of which are
 * 16-bit per-channel bitmaps. parseHeaderData walks the buffer with a running pointer and fills
 * each field through its setter in layout order. Four 80-byte device-info blocks go into a shared
 * map under the keys "controller", "cradle", "instrument" and "sensor". The two 8-byte times are
 * stored as null when their validity check fails, and getViolationDate treats null as not set. The
 * index-list getters rebuild their list from the current bitmap on every call through toIndexList,
 * so a setter called earlier is reflected at once.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report Header
 */
public class BumpCaliReportHeader implements Serializable {
    /**
     * 报告标识(按位使用)
     */
    private int mFlag;
    /**
     * 报告来源
     */
    private byte mAuthor;
    /**
     * 报告格式版本
     */
    private byte mFmtRev;
    /**
     * 2个字节 保留区
     */
    private byte[] mReserved1 = new byte[2];
    /**
     * 设备详细信息
     */
    private Map<String, DevInfo> mDevInfoMap = new HashMap<>();
    /**
     * Bump StationID
     */
    private byte mCrdlID;
    /**
     * 保留字节
     */
    private byte mReserved0;
    /**
     * 指示各传感器是否已安装，每位二进制数表示一个传感器
     */
    private short mSenInstalMap;
    /**
     * 指示标定/校准/报警测试结果是否通过，每位代表一次
     */
    private short mResult;
    /**
     * 保存 5 个操作类型的结果
     */
    private short[] mOpTypeResult = new short[5];
    /**
     * 指示各仪器通道是否用户启用
     */
    private short mSenEnMap;
    /**
     * 指示各仪器通道是否进行了报警测试
     */
    private short mBumpMap;
    /**
     * 指示各仪器通道是否进行了检测仪器的 Fresh Air 校准维护
     */
    private short mCalFshAirMap;
    /**
     * 指示各仪器通道是否进行了检测仪器的 Span 校准维护
     */
    private short mCalSpanMap;
    /**
     * 指示各仪器通道是否进行了检测仪器的 Zero 校准维护
     */
    private short mCalZeroMap;
    /**
     * 指示各仪器通道是否进行了检测仪器的 SpanH 校准维护
     */
    private short mCalSpanHMap;
    /**
     * 指示硬件检查项目是否执行过，1 个字节，每位表示一个状态:
     * bit0:报警测试过程中 Buzzer 功能检查; bit1:报警测试过程中 LED 功能检查;
     * bit2: 检测仪器标定过程中 Buzzer 功能检查; bit3: 检测仪器标定过程中 LED 功能检查;
     */
    private byte mHwChk;
    /**
     * 指示硬件检查项目的检查结果,1 个字节，每位表示一个状态:
     * bit0:报警测试过程中 Buzzer 是否打开; bit1:报警测试过程中 LED 是否打开;
     * bit2: 检测仪器标定过程中 Buzzer 是否打开; bit3: 检测仪器标定过程中 LED 是否打开;
     */
    private byte mHwChkResult;
    /**
     * 校准用气体
     */
    private byte mGasNbr;
    /**
     * 进行了报警测试的通道数
     */
    private byte mSenNbrDoneBC;
    /**
     * 此报告所对应的报警测试操作的时间
     */
    private Date mBumpTestTime;
    /**
     * 报警测试阈值设置操作相关信息
     */
    private PolicyCheckOption mBPolicyChkOpt;
    /**
     * 此报告所对应的校准操作的时间
     */
    private Date mCalibrateTime;
    /**
     * 启用的传感器索引列表
     */
    private List<Integer> mEnableSensorIndexList = new ArrayList<Integer>();
    /**
     * 进行报警测试的传感器索引列表
     */
    private List<Integer> mBumpIndexList = new ArrayList<Integer>();
    /**
     * 进行FreshAir校准的传感器索引列表
     */
    private List<Integer> mCalFreshAirIndexList = new ArrayList<Integer>();
    /**
     * 进行Span校准的传感器索引列表
     */
    private List<Integer> mCalSpanIndexList = new ArrayList<Integer>();
    /**
     * 进行Zero校准的传感器索引列表
     */
    private List<Integer> mCalZeroIndexList = new ArrayList<Integer>();
    /**
     * 进行SpanH校准的传感器索引列表
     */
    private List<Integer> mCalSpanHIndexList = new ArrayList<Integer>();

    /**
     * Fixed serialization version; changing it stops previously serialized headers from
     * deserializing into this class.
     */
    private static final long serialVersionUID = 1234567891L;

    /**
     * Each call rebuilds the list from mBumpMap and replaces the stored list, so edits to an
     * earlier returned list are not kept.
     */
    public List<Integer> getBumpIndexList() {
        // The short is sign-extended to int, but only bits 0 to 15 are tested, so (short) 0x8001
        // yields [0, 15] and never any index above 15.
        mBumpIndexList = toIndexList(mBumpMap, 16);
        return mBumpIndexList;
    }

    public String getController() {
        // The "controller" entry exists only after parseHeaderData or setmDevInfoMap has filled
        // the map; without it, or when author bit 2 is clear, the result is an empty string rather
        // than null.
        DevInfo devInfo = mDevInfoMap.get("controller");
        if (isGenerateByControler() && devInfo != null) {
            return devInfo.getmProductName();
        } else {
            return "";
        }
    }

    /**
     * Lists the indices of the bits set in mSenEnMap, in ascending order, regardless of whether
     * those channels are installed.
     */
    public List<Integer> getEnableSensorIndexList() {
        mEnableSensorIndexList = toIndexList(mSenEnMap, 16);
        return mEnableSensorIndexList;
    }

    /**
     * Get hardware check for bump test
     * @return Hardware check info
     */
    public Map<String, HardwareCheck> getHardwareCheckForBumpTest() {
        // Bits 0 and 1 of the two hardware-check bytes hold the bump-test buzzer and LED entries.
        Map<String, HardwareCheck> bumpHardwareCheck = new HashMap<>();
        bumpHardwareCheck.put("buzzer_for_bump_test", getHardwareCheck(0));
        bumpHardwareCheck.put("led_for_bump_test", getHardwareCheck(1));
        return bumpHardwareCheck;
    }

    /**
     * Get hardware check for calibration
     * @return Hardware check info
     */
    public Map<String, HardwareCheck> getHardwareCheckForCalibration() {
        // Bits 2 and 3 of the same two bytes hold the calibration buzzer and LED entries.
        Map<String, HardwareCheck> calibrationHardwareCheck = new HashMap<>();
        calibrationHardwareCheck.put("buzzer_for_calibration", getHardwareCheck(2));
        calibrationHardwareCheck.put("led_for_calibration", getHardwareCheck(3));
        return calibrationHardwareCheck;
    }

    /**
     * Reads one bit position from both mHwChk and mHwChkResult; the two flags are set
     * independently, so a check can report a pass while not being marked as performed. Example:
     * with mHwChk 0x05, bit 2 gives (5 >>> 2) & 1 = 1, so performed is true, while bit 1 gives 0,
     * so performed is false.
     */
    private HardwareCheck getHardwareCheck(int bit) {
        HardwareCheck hardwareCheck = new HardwareCheck();

        // The byte is sign-extended before the shift, but the 0x01 mask keeps only the requested
        // bit, so negative bytes still read correctly for bits 0 to 3.
        if (((mHwChk >>> bit) & 0x01) == 0x01) {
            hardwareCheck.setPerformed(true);
        } else {
            hardwareCheck.setPerformed(false);
        }

        if (((mHwChkResult >>> bit) & 0x01) == 0x01) {
            hardwareCheck.setResultPass(true);
        } else {
            hardwareCheck.setResultPass(false);
        }

        return hardwareCheck;
    }

    /**
     * Keeps only channels that are both installed and enabled. Example: installed 0x000F and
     * enabled 0x0005 give 0x0005, which yields [0, 2].
     */
    public List<Integer> getInstalledAndEnableSensorIndexList() {
        // Masking each short with 0xFFFF removes the sign-extended upper bits before the AND; the
        // result is stored in the enabled-list field, so it replaces whatever
        // getEnableSensorIndexList stored.
        mEnableSensorIndexList = toIndexList(0xFFFF & mSenInstalMap & (0xFFFF & mSenEnMap), 16);
        return mEnableSensorIndexList;
    }

    public List<Integer> getInstalledSensorIndexList() {
        // Lists the installed channels and, like the method above, stores the result in the
        // enabled-list field.
        mEnableSensorIndexList = toIndexList(mSenInstalMap, 16);
        return mEnableSensorIndexList;
    }

    public byte getmAuthor() {
        return mAuthor;
    }

    public PolicyCheckOption getmBPolicyChkOpt() {
        return mBPolicyChkOpt;
    }

    public short getmBumpMap() {
        return mBumpMap;
    }

    public Date getmBumpTestTime() {
        return mBumpTestTime;
    }

    /**
     * Each calibration-list getter rebuilds its list from its matching bitmap, using the same
     * 16-bit scan as the bump list.
     */
    public List<Integer> getmCalFreshAirIndexList() {
        mCalFreshAirIndexList = toIndexList(mCalFshAirMap, 16);
        return mCalFreshAirIndexList;
    }

    public short getmCalFshAirMap() {
        return mCalFshAirMap;
    }

    public List<Integer> getmCalSpanHIndexList() {
        mCalSpanHIndexList = toIndexList(mCalSpanHMap, 16);
        return mCalSpanHIndexList;
    }

    public short getmCalSpanHMap() {
        return mCalSpanHMap;
    }

    public List<Integer> getmCalSpanIndexList() {
        mCalSpanIndexList = toIndexList(mCalSpanMap, 16);
        return mCalSpanIndexList;
    }

    public short getmCalSpanMap() {
        return mCalSpanMap;
    }

    public List<Integer> getmCalZeroIndexList() {
        mCalZeroIndexList = toIndexList(mCalZeroMap, 16);
        return mCalZeroIndexList;
    }

    public short getmCalZeroMap() {
        return mCalZeroMap;
    }

    public Date getmCalibrateTime() {
        return mCalibrateTime;
    }

    /**
     * Get calibration index list
     *
     * @param calibrationType calibration type
     * @return Calibration index list
     */
    public List<Integer> getmCalibrationIndexList(String calibrationType) {
        // Matches on the CalibrationType display names such as "Fresh Air". The "Bump Test" name,
        // any unknown text and null all fall through to null, so callers must handle a null list.
        if (CalibrationType.FreshAir.getName().equals(calibrationType)) {
            return getmCalFreshAirIndexList();
        } else if (CalibrationType.Span.getName().equals(calibrationType)) {
            return getmCalSpanIndexList();
        } else if (CalibrationType.Zero.getName().equals(calibrationType)) {
            return getmCalZeroIndexList();
        } else if (CalibrationType.SpanH.getName().equals(calibrationType)) {
            return getmCalSpanHIndexList();
        }

        return null;
    }

    public byte getmCrdlID() {
        return mCrdlID;
    }

    public Map<String, DevInfo> getmDevInfoMap() {
        return mDevInfoMap;
    }

    public int getmFlag() {
        return mFlag;
    }

    public byte getmFmtRev() {
        return mFmtRev;
    }

    public byte getmGasNbr() {
        return mGasNbr;
    }

    public byte getmHwChk() {
        return mHwChk;
    }

    public byte getmHwChkResult() {
        return mHwChkResult;
    }

    /**
     * Returns the field's own array, so a caller writing into it changes this header's state.
     */
    public short[] getmOpTypeResult() {
        return mOpTypeResult;
    }

    public byte getmReserved0() {
        return mReserved0;
    }

    /**
     * Returns the stored array itself, which after parsing is the array that subBytes produced.
     */
    public byte[] getmReserved1() {
        return mReserved1;
    }

    public short getmResult() {
        return mResult;
    }

    public short getmSenEnMap() {
        return mSenEnMap;
    }

    public short getmSenInstalMap() {
        return mSenInstalMap;
    }

    public byte getmSenNbrDoneBC() {
        return mSenNbrDoneBC;
    }

    /**
     * Returns the text for the later of the bump test time and the calibration time,
     * or N/A if neither is set.
     */
    public String getViolationDate() {
        // Null times come from setmBumpTestTime or setmCalibrateTime when the raw bytes fail
        // isValidTime, or when parsing never ran.
        if (mBumpTestTime == null && mCalibrateTime == null) {
            return BumpResult.NA.getName();
        }

        if (mBumpTestTime == null) {
            return DateUtils.formatDate(DateUtils.getDefaultPattern(), mCalibrateTime);
        }

        if (mCalibrateTime == null) {
            return DateUtils.formatDate(DateUtils.getDefaultPattern(), mBumpTestTime);
        }

        // When both times are equal, the calibration time is chosen; in every branch the text is
        // formatted with the default pattern from DateUtils.
        if (mCalibrateTime.getTime() >= mBumpTestTime.getTime()) {
            return DateUtils.formatDate(DateUtils.getDefaultPattern(), mCalibrateTime);
        } else {
            return DateUtils.formatDate(DateUtils.getDefaultPattern(), mBumpTestTime);
        }
    }

    public boolean isGenerateByControler() {
        // The byte is promoted to int and masked with 0x0004, so only bit 2 decides the result.
        // Example: mAuthor 0x06 gives 4 and returns true, while 0x03 gives 0 and returns false.
        if ((mAuthor & 0x0004) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parse header data
     * @param data byte data
     * @param offset Data offset
     */
    public void parseHeaderData(byte[] data, int offset) {
        // Consumes 380 bytes starting at offset: 8 bytes of flag, author, format and reserved
        // data, 80 for the controller, 4 for the ID, reserved byte and install map, 240 for three
        // more device blocks, 12 for the results, 12 for six bitmaps, 4 single bytes, 8 for the
        // bump time, 4 for the policy option and 8 for the calibration time. The buffer is not
        // length-checked, so the caller must supply all 380 bytes.
        int currentPointer = offset;
        int size;
        //4 Flag
        setmFlag(ByteUtils.bytesToInt(data, currentPointer, true));
        size = 4;
        currentPointer += size;
        //1 Author
        setmAuthor(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //1 FmtRev
        setmFmtRev(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //2 Reserved
        setmReserved1(ByteUtils.subBytes(data, currentPointer, 2));
        size = 2;
        currentPointer += size;
        //80 DevInfo Controller
        DevInfo devInfoController = new DevInfo();
        devInfoController.parseData(data, currentPointer);
        size = 80;
        currentPointer += size;
        //1 Crd LID
        setmCrdlID(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //1 Reserved
        setmReserved0(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //2 SenInstalMap
        setmSenInstalMap(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //80 DevInfo Cradle
        DevInfo devInfoCradle = new DevInfo();
        devInfoCradle.parseData(data, currentPointer);
        size = 80;
        currentPointer += size;
        //80 DevInfo DetectInstrument
        DevInfo devInfoInstrument = new DevInfo();
        devInfoInstrument.parseData(data, currentPointer);
        size = 80;
        currentPointer += size;
        //80 DevInfo Sensor
        DevInfo devInfoSensor = new DevInfo();
        devInfoSensor.parseData(data, currentPointer);
        size = 80;
        currentPointer += size;
        // Existing keys are overwritten, so parsing again into the same header replaces these four
        // entries; getController reads the "controller" entry.
        mDevInfoMap.put("controller", devInfoController);
        mDevInfoMap.put("cradle", devInfoCradle);
        mDevInfoMap.put("instrument", devInfoInstrument);
        mDevInfoMap.put("sensor", devInfoSensor);
        //2 Result
        setmResult(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //10 OpTypeResult
        setmOpTypeResult(ByteUtils.subBytes(data, currentPointer, 10));
        size = 10;
        currentPointer += size;
        //2 SenEnMap
        setmSenEnMap(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //2 BumpMap
        setmBumpMap(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //2 CalFshAirMap
        setmCalFshAirMap(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //2 CalSpanMap
        setmCalSpanMap(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //2 CalZeroMap
        setmCalZeroMap(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //2 CalSpanHMap
        setmCalSpanHMap(ByteUtils.bytesToShort(data, currentPointer, true));
        size = 2;
        currentPointer += size;
        //1 HwChk
        setmHwChk(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //1 HwChkResult
        setmHwChkResult(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //1 GasNbr
        setmGasNbr(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //1 SenNbr
        setmSenNbrDoneBC(data[currentPointer]);
        size = 1;
        currentPointer += size;
        //8 BumpTestTime
        setmBumpTestTime(ByteUtils.subBytes(data, currentPointer, 8));
        size = 8;
        currentPointer += size;
        //4 BPolicyChkOpt
        PolicyCheckOption policyCheckOption = new PolicyCheckOption();
        // The option is stored before it parses its 4 bytes; it is a fresh object each time, so a
        // previously set option is replaced.
        mBPolicyChkOpt = policyCheckOption;
        policyCheckOption.parseData(data, currentPointer);
        size = 4;
        currentPointer += size;
        //8 CalibrateTime
        setmCalibrateTime(ByteUtils.subBytes(data, currentPointer, 8));
    }

    public void setmAuthor(byte mAuthor) {
        this.mAuthor = mAuthor;
    }

    public void setmBPolicyChkOpt(PolicyCheckOption mBPolicyChkOpt) {
        this.mBPolicyChkOpt = mBPolicyChkOpt;
    }

    public void setmBumpMap(short mBumpMap) {
        this.mBumpMap = mBumpMap;
    }

    /**
     * Converts the bytes with DateUtils only when isValidTime accepts them, and otherwise clears
     * any earlier value to null.
     */
    public void setmBumpTestTime(byte[] data) {
        if (isValidTime(data)) {
            mBumpTestTime = DateUtils.bytesToDate(data);
        } else {
            mBumpTestTime = null;
        }
    }

    public void setmCalFshAirMap(short mCalFshAirMap) {
        this.mCalFshAirMap = mCalFshAirMap;
    }

    public void setmCalSpanHMap(short mCalSpanHMap) {
        this.mCalSpanHMap = mCalSpanHMap;
    }

    public void setmCalSpanMap(short mCalSpanMap) {
        this.mCalSpanMap = mCalSpanMap;
    }

    public void setmCalZeroMap(short mCalZeroMap) {
        this.mCalZeroMap = mCalZeroMap;
    }

    public void setmCalibrateTime(byte[] data) {
        if (isValidTime(data)) {
            mCalibrateTime = DateUtils.bytesToDate(data);
        } else {
            mCalibrateTime = null;
        }
    }

    public void setmCrdlID(byte mCrdlID) {
        this.mCrdlID = mCrdlID;
    }

    /**
     * Replaces the map that parseHeaderData writes into, so parsing after this call puts the
     * device entries into the caller's map.
     */
    public void setmDevInfoMap(Map<String, DevInfo> mDevInfoMap) {
        this.mDevInfoMap = mDevInfoMap;
    }

    public void setmFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public void setmFmtRev(byte mFmtRev) {
        this.mFmtRev = mFmtRev;
    }

    public void setmGasNbr(byte mGasNbr) {
        this.mGasNbr = mGasNbr;
    }

    public void setmHwChk(byte mHwChk) {
        this.mHwChk = mHwChk;
    }

    public void setmHwChkResult(byte mHwChkResult) {
        this.mHwChkResult = mHwChkResult;
    }

    public void setmOpTypeResult(byte[] data) {
        // The array must hold at least 10 bytes; pairs at offsets 0, 2, 4, 6 and 8 fill the five
        // slots in order, with the same byte order as the other fields.
        mOpTypeResult[0] = ByteUtils.bytesToShort(data, 0, true);
        mOpTypeResult[1] = ByteUtils.bytesToShort(data, 2, true);
        mOpTypeResult[2] = ByteUtils.bytesToShort(data, 4, true);
        mOpTypeResult[3] = ByteUtils.bytesToShort(data, 6, true);
        mOpTypeResult[4] = ByteUtils.bytesToShort(data, 8, true);
    }

    public void setmReserved0(byte mReserved0) {
        this.mReserved0 = mReserved0;
    }

    /**
     * Stores the given array by reference without checking its length.
     */
    public void setmReserved1(byte[] mReserved1) {
        this.mReserved1 = mReserved1;
    }

    public void setmResult(short mResult) {
        this.mResult = mResult;
    }

    public void setmSenEnMap(short mSenEnMap) {
        this.mSenEnMap = mSenEnMap;
    }

    public void setmSenInstalMap(short mSenInstalMap) {
        this.mSenInstalMap = mSenInstalMap;
    }

    public void setmSenNbrDoneBC(byte mSenNbrDoneBC) {
        this.mSenNbrDoneBC = mSenNbrDoneBC;
    }

    private boolean isValidTime(byte[] bytes) {
        // Needs at least three bytes; a zero at index 1 or index 2 marks the time as absent.
        if (bytes[1] == 0 || bytes[2] == 0) {
            return false;
        }

        return true;
    }

    /**
     * Tests bits 0 to count-1 and returns their positions in ascending order, and a zero flag
     * gives an empty list. The shift binds tighter than the AND, so each test is (flag >>> i) & 1.
     * Example: flag 0x0005 gives [0, 2].
     */
    private List<Integer> toIndexList(int flag, int count) {
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if ((flag >>> i & 0x01) == 0x01) {
                indexList.add(i);
            }
        }

        return indexList;
    }

    @Override
    public String toString() {
        return "BumpCaliReportHeader{" + "mFlag=" + mFlag + ", mAuthor=" + mAuthor + ", mFmtRev=" + mFmtRev
                + ", mReserved1=" + Arrays.toString(mReserved1) + ", mDevInfoMap=" + mDevInfoMap + ", mCrdlID="
                + mCrdlID + ", mReserved0=" + mReserved0 + ", mSenInstalMap=" + mSenInstalMap + ", mResult=" + mResult
                + ", mOpTypeResult=" + Arrays.toString(mOpTypeResult) + ", mSenEnMap=" + mSenEnMap + ", mBumpMap="
                + mBumpMap + ", mCalFshAirMap=" + mCalFshAirMap + ", mCalSpanMap=" + mCalSpanMap + ", mCalZeroMap="
                + mCalZeroMap + ", mCalSpanHMap=" + mCalSpanHMap + ", mHwChk=" + mHwChk + ", mHwChkResult="
                + mHwChkResult + ", mGasNbr=" + mGasNbr + ", mSenNbrDoneBC=" + mSenNbrDoneBC + ", mBumpTestTime="
                + mBumpTestTime + ", mBPolicyChkOpt=" + mBPolicyChkOpt + ", mCalibrateTime=" + mCalibrateTime + '}';
    }

    /**
     * A non-static inner class, so each instance holds a reference to its header, and serializing
     * one also serializes that enclosing header.
     */
    public class HardwareCheck implements Serializable {

        private boolean isPerformed;
        private boolean isResultPass;

        public boolean isPerformed() {
            return isPerformed;
        }

        public boolean isResultPass() {
            return isResultPass;
        }

        public void setPerformed(boolean performed) {
            isPerformed = performed;
        }

        public void setResultPass(boolean resultPass) {
            isResultPass = resultPass;
        }

        @Override
        public String toString() {
            return "HardwareCheck{" + "isPerformed=" + isPerformed + ", isResultPass=" + isResultPass + '}';
        }
    }
}
