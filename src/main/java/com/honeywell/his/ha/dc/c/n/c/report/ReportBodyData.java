package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.calibration.report.CalibrationReportModel;
import com.honeywell.his.ha.dc.bumpcalireport.BumpCaliReportHeader;
import com.honeywell.his.ha.dc.framework.app.ReportData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A report body sits right after the log header. It holds a 384-byte report header, then gas info
 * records packed three per 384-byte page, then 384-byte result pages.
 */
public class ReportBodyData implements ReportData {

    private static final long serialVersionUID = 1234567890L;

    /**
     * Report header part.
     */
    private BumpCaliReportHeader mBumpCaliReportHeader;

    /**
     * Report gas profile list.
     */
    private List<GasInformation> mGasInfoList = new ArrayList<>();

    /**
     * Report result data list.
     */
    private List<BumpCaliReportData> mResultDataList = new ArrayList<>();

    /**
     * The four flags below are never set by parseReportBodyData, so a parsed body has them all
     * false until a caller sets them.
     */
    private boolean mHasFailedInCaliBump;

    private boolean mHasCalibrationPage;

    private boolean mHasBumpPage;

    private boolean mHasPolicyPage;

    private int mVersion = 1;

    private Date mDateTime;

    /**
     * The analyzer is transient, so it is not serialized. getReportAnalyzer rebuilds it on first
     * use after deserialization.
     */
    private transient CalibrationReportModel reportAnalyzer;

    /**
     * Parse mGasInfoList information from the buf buffer from the mGasInfoList header.
     *
     * @param buf   The buffer store all the data with byte[] format.
     * @param start The start offset of the report mGasInfoList header.
     * @return The gas info with GasInformation format.
     */
    private static GasInformation parseGasInfo(byte[] buf, int start) {
        GasInformation gasInfo = new GasInformation();
        gasInfo.parseGasInfoData(buf, start);
        return gasInfo;
    }

    /**
     * Parse header information from the buf buffer from the start index.
     *
     * @param buf   The buffer store all the data with byte[] format.
     * @param start The start offset of the report header.
     * @return The parsed BumpCaliReportHeader object.
     */
    private static BumpCaliReportHeader parseHeader(byte[] buf, int start) {
        BumpCaliReportHeader header = new BumpCaliReportHeader();
        header.parseHeaderData(buf, start);
        return header;
    }

    /**
     * Parse result information from the buf buffer from the mResultDataList header.
     *
     * @param buf   The buffer store all the data with byte[] format.
     * @param start The start offset of the report mResultDataList header.
     * @return The parsed result information.
     */
    private static BumpCaliReportData parseResult(byte[] buf, int start) {
        BumpCaliReportData result = new BumpCaliReportData();
        result.parseResultData(buf, start);
        return result;
    }

    /**
     * Parse report body information from the buffer.
     *
     * @param logHeader LogHeader Input header for parse reference.
     * @param buf       byte[]    Input buffer.
     * @param end       int       Index of tail.
     * @return The parsed report body part.
     */
    public static ReportBodyData parseReportBodyData(LogHeader logHeader, byte[] buf, int end) {
        ReportBodyData body = new ReportBodyData();
        // The body offset comes from the log header size, not from a caller-supplied offset.
        int start = logHeader.getHeaderSize();
        body.setmBumpCaliReportHeader(parseHeader(buf, start));
        // The report header always occupies 384 bytes.
        start += 384;
        // Keeping the first gas record offset lets result pages be found by whole pages. For
        // example, 4 records give ceil(4/3) = 2 pages, so results start 768 bytes later. With 0
        // records, results start right after the report header.
        int gasInfoStart = start;
        int gasCount = 0;
        // gas info records are tagged with 2
        while (start < end && buf[start] == 2) {
            // Each gas info record is 128 bytes. The loop stops at end or at the first byte not
            // tagged 2, and end must not exceed buf.length.
            body.getmGasInfoList().add(parseGasInfo(buf, start));
            start += 128;
            ++gasCount;
        }
        // gas info records occupy 384-byte pages of three records each
        start = gasInfoStart + (int) Math.ceil(gasCount / 3.0) * 384;
        // result pages are tagged with 4
        while (start < end && buf[start] == 4) {
            body.getmResultDataList().add(parseResult(buf, start));
            // Result pages are read until end or until a page is not tagged 4, so an empty result
            // list is possible.
            start += 384;
        }
        // The timestamp comes from the log header's start time, not from the body bytes.
        body.setDateTime(logHeader.getStartTime());
        return body;
    }

    @Override
    public Date getDateTime() {
        return mDateTime;
    }

    @Override
    public int getVersion() {
        return mVersion;
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    @Override
    public BumpCaliReportHeader getmBumpCaliReportHeader() {
        return mBumpCaliReportHeader;
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    @Override
    public List<GasInformation> getmGasInfoList() {
        return mGasInfoList;
    }

    /**
     * Fields getter method.
     *
     * @return Return the value.
     */
    @Override
    public List<BumpCaliReportData> getmResultDataList() {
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
    public void setDateTime(Date mDateTime) {
        this.mDateTime = mDateTime;
    }

    @Override
    public void setmBumpCaliReportHeader(BumpCaliReportHeader header) {
        mBumpCaliReportHeader = header;
    }

    @Override
    public void setmHasBumpPage(boolean mHasBumpPage) {
        this.mHasBumpPage = mHasBumpPage;
    }

    @Override
    public void setmHasCalibrationPage(boolean mHasCalibrationPage) {
        this.mHasCalibrationPage = mHasCalibrationPage;
    }

    @Override
    public void setmHasFailedInCaliBump(boolean mHasFailedInCaliBump) {
        this.mHasFailedInCaliBump = mHasFailedInCaliBump;
    }

    @Override
    public void setmHasPolicyPage(boolean mHasPolicyPage) {
        this.mHasPolicyPage = mHasPolicyPage;
    }

    @Override
    public String toString() {
        return "LAMReportBodyData{" + "mHasFailedInCaliBump=" + mHasFailedInCaliBump + ", mHasCalibrationPage=" + mHasCalibrationPage
                + ", mHasBumpPage=" + mHasBumpPage + ", mHasPolicyPage=" + mHasPolicyPage + '}';
    }

    @Override
    public CalibrationReportModel getReportAnalyzer() {
        if (reportAnalyzer == null) {
            reportAnalyzer = new CalibrationReportModel(this);
        }
        return reportAnalyzer;
    }
}
