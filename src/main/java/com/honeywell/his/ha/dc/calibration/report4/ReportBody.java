/*
 * Builds a report body from a log buffer. After the log header come a fixed report header, a run
 * of gas-information entries and a run of result entries; each run ends at the first entry whose
 * leading byte is not its marker, or at len. parseReportBodyData fills the header and both lists
 * through the private parse helpers and copies the start time from the LogHeader. The parser
 * leaves the page flags untouched, so they stay false until their setters are called. The summary
 * object is built lazily from this body.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.bumpcalireport.BumpCaliReportHeader;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.framework.app.ReportData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportBody implements ReportData {
  private static final long serialVersionUID = 1234567890L;

  private BumpCaliReportHeader mBumpCaliReportHeader;
  private List<BumpCaliGasInformation> mGasInfoList = new ArrayList<>();
  private List<BumpCaliReportData> mResultDataList = new ArrayList<>();
  /**
   * Fixed at 1; no setter changes it.
   */
  private int mVersion = 1;
  /**
   * Transient, so it is null after deserialization and is rebuilt by getReportAnalyzer on first
   * use.
   */
  private transient BumpCaliReportSummary reportAnalyzer;
  private Date mDateTime;
  private boolean mHasFailedInCaliBump;
  private boolean mHasCalibrationPage;
  private boolean mHasBumpPage;
  private boolean mHasPolicyPage;


  private static BumpCaliGasInformation parseGasInfo(byte[] datas, int start) {
    BumpCaliGasInformation bumpCaliGasInformation = new BumpCaliGasInformation();
    bumpCaliGasInformation.parseGasInfoData(datas, start);
    return bumpCaliGasInformation;
  }

  private static BumpCaliReportHeader parseBumpCaliHeader(byte[] datas, int start) {
    BumpCaliReportHeader bumpCaliReportHeader = new BumpCaliReportHeader();
    bumpCaliReportHeader.parseHeaderData(datas, start);
    return bumpCaliReportHeader;
  }

  private static BumpCaliReportData parseResultData(byte[] datas, int start) {
    BumpCaliReportData bumpCaliReportData = new BumpCaliReportData();
    bumpCaliReportData.parseResultData(datas, start);
    return bumpCaliReportData;
  }

  public static ReportBody parseReportBodyData(LogHeader logHeader, byte[] datas, int len) {
    ReportBody reportBody = new ReportBody();
    // 384-byte report header
    int startPos = logHeader.getHeaderSize();
    reportBody.setmBumpCaliReportHeader(parseBumpCaliHeader(datas, startPos));
    startPos += 384;
    int count = 0;
    // Gas information entries, 128 bytes each
    int gasInfoPos = startPos;
    // Only the marker byte is checked against len; each entry starts 128 bytes after the previous
    // one, and the run stops at the first byte that is not 2.
    while (gasInfoPos < len && datas[gasInfoPos] == 2) {
      reportBody.getmGasInfoList().add(parseGasInfo(datas, gasInfoPos));
      count++;
      gasInfoPos += 128;
    }
    // Result entries follow the gas information pages, three entries per 384-byte page
    int resultPos = startPos + (int) Math.ceil(count / 3.0) * 384;
    // Result entries are recognised by a leading byte of 4 and are 384 bytes apart.
    while (resultPos < len && datas[resultPos] == 4) {
      reportBody.getmResultDataList().add(parseResultData(datas, resultPos));
      resultPos += 384;
    }
    // The body's date comes from the log header's start time, not from the report bytes.
    reportBody.setDateTime(logHeader.getStartTime());
    return reportBody;
  }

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
  public List<BumpCaliGasInformation> getmGasInfoList() {
    // Returns the live list; the parser adds entries to it through this getter.
    return mGasInfoList;
  }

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
  public void setDateTime(Date date) {
    this.mDateTime = date;
  }

  @Override
  public void setmBumpCaliReportHeader(BumpCaliReportHeader bumpCaliReportHeader) {
    this.mBumpCaliReportHeader = bumpCaliReportHeader;
  }

  @Override
  public void setmHasBumpPage(boolean b) {
    this.mHasBumpPage = b;
  }

  @Override
  public void setmHasCalibrationPage(boolean b) {
    this.mHasCalibrationPage = b;
  }

  @Override
  public void setmHasFailedInCaliBump(boolean b) {
    this.mHasFailedInCaliBump = b;
  }

  @Override
  public void setmHasPolicyPage(boolean b) {
    this.mHasPolicyPage = b;
  }

  @Override
  public String toString() {
    // Includes only the four page flags, not the header or the lists.
    return "AreaRAEReportBodyData{" +
        "mHasFailedInCaliBump=" + mHasFailedInCaliBump +
        ", mHasCalibrationPage=" + mHasCalibrationPage +
        ", mHasBumpPage=" + mHasBumpPage +
        ", mHasPolicyPage=" + mHasPolicyPage +
        '}';
  }

  @Override
  public BumpCaliReportSummary getReportAnalyzer() {
    // Created once per instance on first call and reused afterwards; later changes to the lists
    // are not reflected unless the summary reads them itself.
    if (reportAnalyzer == null) {
      reportAnalyzer = new BumpCaliReportSummary(this);
    }
    return reportAnalyzer;
  }
}
