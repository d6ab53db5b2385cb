/*
 * Splits a log record's body into a bump/calibration header, a run of gas info entries and a run
 * of result entries, and holds them together with page flags and a date. parseReportBodyData
 * starts right after the log header and reads the 384-byte header. It then reads 128-byte gas info
 * entries while their first byte is 0x02, jumps to the next 384-byte page boundary, and reads
 * 384-byte result entries while their first byte is 0x04. Parsing never sets the page flags; they
 * stay false until their setters are called. getReportAnalyzer builds a BumpCaliReportModel over
 * this object on first use.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.bumpcalireport.BumpCaliReportHeader;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.calibration.report3.BumpCaliReportModel;
import com.honeywell.his.ha.dc.framework.app.ReportData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Multi RAE report body data: a 384-byte bump/calibration report header,
 * followed by 128-byte gas info entries (three per 384-byte page) and
 * 384-byte result entries.
 */
public class ReportBodyData implements ReportData {
    private static final long serialVersionUID = 1234567890L;

    private static GasCalibrationInfo parseGasInfo(byte[] data, int startPos) {
        GasCalibrationInfo result = new GasCalibrationInfo();
        result.parseGasInfoData(data, startPos);
        return result;
    }

    private static BumpCaliReportHeader parseBumpCaliHeader(byte[] data, int startPos) {
        BumpCaliReportHeader bumpCaliReportHeader = new BumpCaliReportHeader();
        bumpCaliReportHeader.parseHeaderData(data, startPos);
        return bumpCaliReportHeader;
    }

    private static CalibrationReportData parseResultEntry(byte[] data, int startPos) {
        CalibrationReportData reportData = new CalibrationReportData();
        reportData.parseResultData(data, startPos);
        return reportData;
    }

    /**
     * Each loop stops at the first byte that is not its marker or when offset reaches dataSize, so
     * a missing run leaves its list empty.
     */
    public static ReportBodyData parseReportBodyData(LogHeader header, byte[] data, int dataSize) {
        ReportBodyData result = new ReportBodyData();
        int offset = header.getHeaderSize();
        result.setmBumpCaliReportHeader(parseBumpCaliHeader(data, offset));
        offset += 384;
        int gasInfoStart = offset;
        int gasInfoCount = 0;
        while (offset < dataSize) {
            if (data[offset] == 0x02) {
                result.getmGasInfoList().add(parseGasInfo(data, offset));
                gasInfoCount++;
                offset += 128;
            } else {
                break;
            }
        }
        // result entries start after the full pages holding the gas info entries
        offset = gasInfoStart + (int) Math.ceil(gasInfoCount / 3.0) * 384;
        while (offset < dataSize) {
            if (data[offset] == 0x04) {
                result.getmResultDataList().add(parseResultEntry(data, offset));
                offset += 384;
            } else {
                break;
            }
        }
        // The date comes from the log header's start time, not from the body bytes.
        result.setDateTime(header.getStartTime());
        return result;
    }

    private BumpCaliReportHeader mBumpCaliReportHeader;// 0
    private List<GasCalibrationInfo> mGasInfoList = new ArrayList<>();
    private List<CalibrationReportData> mResultDataList = new ArrayList<>();
    private boolean mHasFailedInCaliBump;
    private boolean mHasCalibrationPage;
    private boolean mHasBumpPage;
    private boolean mHasPolicyPage;

    /**
     * Fixed at 1, since no code in this class changes it.
     */
    private int mVersion = 1;
    private Date mDateTime;

    /**
     * Transient, so it is not serialized; after deserialization it is null and getReportAnalyzer
     * rebuilds it.
     */
    private transient BumpCaliReportModel reportAnalyzer;

    @Override
    public Date getDateTime() {
        return mDateTime;
    }

    @Override
    public int getVersion() {
        return mVersion;
    }

    @Override
    public BumpCaliReportHeader getmBumpCaliReportHeader() {
        return mBumpCaliReportHeader;
    }

    @Override
    public List<GasCalibrationInfo> getmGasInfoList() {
        // Returns the live list, which parseReportBodyData appends to through this getter.
        return mGasInfoList;
    }

    @Override
    public List<CalibrationReportData> getmResultDataList() {
        return mResultDataList;
    }

    @Override
    public boolean hasBumpPage() {
        return mHasBumpPage;
    }

    @Override
    public boolean hasCalibrationPage() {
        return mHasCalibrationPage;
    }

    @Override
    public boolean hasFailedInCaliBump() {
        return mHasFailedInCaliBump;
    }

    @Override
    public boolean hasPolicyPage() {
        return mHasPolicyPage;
    }

    @Override
    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    @Override
    public void setmBumpCaliReportHeader(BumpCaliReportHeader bumpCaliReportHeader) {
        this.mBumpCaliReportHeader = bumpCaliReportHeader;
    }

    @Override
    public void setmHasBumpPage(boolean hasBumpPage) {
        this.mHasBumpPage = hasBumpPage;
    }

    @Override
    public void setmHasCalibrationPage(boolean hasCalibrationPage) {
        this.mHasCalibrationPage = hasCalibrationPage;
    }

    @Override
    public void setmHasFailedInCaliBump(boolean hasFailedInCaliBump) {
        this.mHasFailedInCaliBump = hasFailedInCaliBump;
    }

    @Override
    public void setmHasPolicyPage(boolean hasPolicyPage) {
        this.mHasPolicyPage = hasPolicyPage;
    }

    @Override
    public String toString() {
        // Includes only the four flags, not the parsed entries.
        return "MultiRAEReportBodyData{"
                + "mHasFailedInCaliBump=" + mHasFailedInCaliBump
                + ", mHasCalibrationPage=" + mHasCalibrationPage
                + ", mHasBumpPage=" + mHasBumpPage
                + ", mHasPolicyPage=" + mHasPolicyPage
                + '}';
    }

    @Override
    public BumpCaliReportModel getReportAnalyzer() {
        // Created on the first call and then reused, so every later call returns the same model
        // for this object.
        if (reportAnalyzer == null) {
            reportAnalyzer = new BumpCaliReportModel(this);
        }
        return reportAnalyzer;
    }
}
