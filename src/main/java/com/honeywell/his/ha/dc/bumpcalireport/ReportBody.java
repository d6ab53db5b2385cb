/*
 * Parses a calibration and bump log into a report made of a header, a list of gas-info records, a
 * list of result records and the log start time. parseReportBodyData is the entry point, and its
 * private helpers each build one record type and let it read its own bytes. The page and failure
 * flags are not touched during parsing and stay false until a caller sets them. getReportAnalyzer
 * builds a CaliReportDataProvider over this body on first use.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.calibration.report2.CaliReportDataProvider;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.framework.app.ReportData;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportBody implements ReportData {

    private static final long serialVersionUID = 1234567890L;
    private BumpCaliReportHeader mBumpCaliReportHeader;
    private List<BumpCaliGasInfo> mGasInfoList = new ArrayList<>();
    private List<BumpCaliReportData> mResultDataList = new ArrayList<>();
    private boolean mHasFailedInCaliBump;
    private boolean mHasCalibrationPage;
    private boolean mHasBumpPage;
    private boolean mHasPolicyPage;
    private Date mDateTime;
    /**
     * Transient, so it is not serialized and getReportAnalyzer rebuilds it after deserialization.
     */
    private transient CaliReportDataProvider reportAnalyzer;
    /**
     * No setter exists, so every instance reports version 1.
     */
    private int mVersion = 1;

    public ReportBody() {
    }

    /**
     * report body data parse
     *
     * @param logHeader  log data header
     * @param dataSource raw log data
     * @param endIdx     total record size end index
     * @return parsed report body
     */
    public static ReportBody parseReportBodyData(LogHeader logHeader, byte[] dataSource, int endIdx) {
        // Layout after the log header: one 384-byte report header, then 128-byte gas-info records
        // that each start with type byte 2, then 384-byte result records that each start with type
        // byte 4.
        ReportBody bodyData = new ReportBody();
        int readIdx = logHeader.getHeaderSize();
        bodyData.setmBumpCaliReportHeader(parseHeader(dataSource, readIdx));
        readIdx += 384;

        int gasInfoNum = 0;
        int gasIdx = readIdx;
        // Testing gasIdx < endIdx first keeps the type-byte read inside the range; the run ends at
        // the first record whose type byte is not 2.
        while (gasIdx < endIdx && dataSource[gasIdx] == 2) {
            bodyData.getmGasInfoList().add(parseGasInfo(dataSource, gasIdx));
            gasIdx += 128;
            gasInfoNum++;
        }

        /* gas info records are stored three per 384-byte block */
        readIdx += 384 * (int) Math.ceil(gasInfoNum / 3.0);

        // With 4 gas-info records the skip above is 384 * ceil(4/3) = 768 bytes; with none it is
        // 0, so result records start right after the report header. The scan stops at endIdx or at
        // the first block not tagged 4.
        while (readIdx < endIdx && dataSource[readIdx] == 4) {
            bodyData.getmResultDataList().add(parseResult(dataSource, readIdx));
            readIdx += 384;
        }

        // The report date comes from the log header's start time, not from any parsed record.
        bodyData.setDateTime(logHeader.getStartTime());
        return bodyData;
    }

    private static BumpCaliReportHeader parseHeader(byte[] dataSource, int startIdx) {
        BumpCaliReportHeader reportHeader = new BumpCaliReportHeader();
        reportHeader.parseHeaderData(dataSource, startIdx);
        return reportHeader;
    }

    private static BumpCaliGasInfo parseGasInfo(byte[] dataSource, int startIdx) {
        BumpCaliGasInfo gasInfo = new BumpCaliGasInfo();
        gasInfo.parseGasInfoData(dataSource, startIdx);
        return gasInfo;
    }

    private static BumpCaliReportData parseResult(byte[] dataSource, int startIdx) {
        BumpCaliReportData reportData = new BumpCaliReportData();
        reportData.parseResultData(dataSource, startIdx);
        return reportData;
    }

    @Override
    public BumpCaliReportHeader getmBumpCaliReportHeader() {
        return mBumpCaliReportHeader;
    }

    @Override
    public void setmBumpCaliReportHeader(BumpCaliReportHeader mBumpCaliReportHeader) {
        this.mBumpCaliReportHeader = mBumpCaliReportHeader;
    }

    @Override
    public List<BumpCaliGasInfo> getmGasInfoList() {
        return mGasInfoList;
    }

    @Override
    public List<BumpCaliReportData> getmResultDataList() {
        return mResultDataList;
    }

    @Override
    public boolean hasFailedInCaliBump() {
        return mHasFailedInCaliBump;
    }

    @Override
    public void setmHasFailedInCaliBump(boolean mHasFailedInCaliBump) {
        this.mHasFailedInCaliBump = mHasFailedInCaliBump;
    }

    @Override
    public boolean hasCalibrationPage() {
        return mHasCalibrationPage;
    }

    @Override
    public void setmHasCalibrationPage(boolean mHasCalibrationPage) {
        this.mHasCalibrationPage = mHasCalibrationPage;
    }

    @Override
    public boolean hasBumpPage() {
        return mHasBumpPage;
    }

    @Override
    public void setmHasBumpPage(boolean mHasBumpPage) {
        this.mHasBumpPage = mHasBumpPage;
    }

    @Override
    public boolean hasPolicyPage() {
        return mHasPolicyPage;
    }

    @Override
    public void setmHasPolicyPage(boolean mHasPolicyPage) {
        this.mHasPolicyPage = mHasPolicyPage;
    }

    @Override
    public String toString() {
        return "MicroRAEReportBodyData{" +
               "mHasFailedInCaliBump=" + mHasFailedInCaliBump +
               ", mHasCalibrationPage=" + mHasCalibrationPage +
               ", mHasBumpPage=" + mHasBumpPage +
               ", mHasPolicyPage=" + mHasPolicyPage +
               '}';
    }

    @Override
    public Date getDateTime() {
        return mDateTime;
    }

    @Override
    public void setDateTime(Date dateTime) {
        this.mDateTime = dateTime;
    }

    @Override
    public int getVersion() {
        return mVersion;
    }

    /**
     * Created lazily once per instance and reused on later calls.
     */
    @Override
    public CaliReportDataProvider getReportAnalyzer() {
        if (reportAnalyzer == null) {
            reportAnalyzer = new CaliReportDataProvider(this);
        }
        return reportAnalyzer;
    }
}
