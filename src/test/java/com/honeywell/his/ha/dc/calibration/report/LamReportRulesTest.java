/*
 * Checks the pass/fail rules of a LAM calibration and bump report. Each test builds a
 * CalReports.Report of sensors with the kinds they ran and whether each passed, then sends it
 * through parse. parse encodes the report and reads it back as the app does: head, then body. The
 * CalibrationReportModel from getReportAnalyzer gives the summaries, the per-sensor results and
 * the failure flags being asserted.
 */
package com.honeywell.his.ha.dc.calibration.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.EventLogHeadParser;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.LamEventLogHeadInfo;
import com.honeywell.his.ha.dc.c.n.c.report.ReportBodyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import calinstrument.CalReports;

/**
 * The pass/fail rules of a LAM calibration/bump report, on reports as the instrument stores them
 * (calinstrument.CalReports) read back by the app's parsers (event head, report body, analyzer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LamReportRulesTest {
    private static final Date TIME = new Date(125, 5, 2, 9, 30, 0);

    @Test
    public void everyPerformedKindPassedIsNoFailure() {
        // Both sensors ran fresh air and span and passed, so no failure is reported and only
        // calibration counts as performed.
        CalibrationReportModel model = parse(new CalReports.Report(TIME)
                .add(sensor(0, "CO").ran(CalReports.KIND_FRESH_AIR, true).ran(CalReports.KIND_SPAN, true))
                .add(sensor(1, "H2S").ran(CalReports.KIND_FRESH_AIR, true).ran(CalReports.KIND_SPAN, true)))
                .getReportAnalyzer();

        assertFalse(model.hasAnyFailure());
        assertTrue(model.hasCalibrationPerformed());
        assertFalse(model.hasBumpPerformed());
        // Span and the overall calibration summary are both Pass because every sensor that ran
        // span passed.
        assertEquals(BumpResult.Pass.getName(), model.getCalibrationTypeSummaryResult(CalibrationType.Span));
        assertEquals(BumpResult.Pass.getName(), model.getCalibrationSummaryResult());
        assertTrue(model.getCalibrationFailedIndexList().isEmpty());
        // kinds not run are not applicable
        assertEquals(BumpResult.NA.getName(), model.getCalibrationTypeSummaryResult(CalibrationType.SpanH));
    }

    @Test
    public void oneFailedSpanFailsTheReportAndNamesTheSensor() {
        // CO passes span and H2S fails it, so the report mixes one pass with one fail of the same
        // kind.
        CalibrationReportModel model = parse(new CalReports.Report(TIME)
                .add(sensor(0, "CO").ran(CalReports.KIND_SPAN, true))
                .add(sensor(1, "H2S").ran(CalReports.KIND_SPAN, false)))
                .getReportAnalyzer();

        assertTrue(model.hasAnyFailure());
        assertEquals(BumpResult.Fail.getName(), model.getCalibrationResult("H2S", CalibrationType.Span.getName()));
        assertEquals(BumpResult.Pass.getName(), model.getCalibrationResult("CO", CalibrationType.Span.getName()));
        // a pass mixed with a fail is "passed with a question mark" for the summary
        assertEquals(BumpResult.PassedWithQuestionMark.getName(), model.getCalibrationSummaryResult());
        // The overall result is Fail even though no bump ran, so any failed kind fails it.
        assertEquals(BumpResult.Fail.getName(), model.getBumpOverallResult());
    }

    @Test
    public void aFailedBumpIsAFailureAndAPolicyFailureOnlyWithThePolicyCheckOn() {
        // A failed bump with no policy set counts as a failure but not as a policy failure.
        CalReports.Report withoutPolicy = new CalReports.Report(TIME)
                .add(sensor(0, "CO").ran(CalReports.KIND_BUMP, false).readings(0, 0, 12));
        CalibrationReportModel model = parse(withoutPolicy).getReportAnalyzer();
        assertTrue(model.hasBumpPerformed());
        assertFalse(model.hasCalibrationPerformed());
        assertEquals(BumpResult.Fail.getName(), model.getBumpSummaryResult());
        assertTrue(model.hasAnyFailure());
        assertFalse(model.hasPolicyFailure());

        // With the second policy flag on, the same failed bump becomes a policy failure.
        CalibrationReportModel enforced = parse(new CalReports.Report(TIME).policy(false, true)
                .add(sensor(0, "CO").ran(CalReports.KIND_BUMP, false))).getReportAnalyzer();
        assertTrue(enforced.hasPolicyFailure());

        // With both flags on and the bump passed, there is neither a policy failure nor any other
        // failure.
        CalibrationReportModel passedBump = parse(new CalReports.Report(TIME).policy(true, true)
                .add(sensor(0, "CO").ran(CalReports.KIND_BUMP, true))).getReportAnalyzer();
        assertFalse(passedBump.hasPolicyFailure());
        assertFalse(passedBump.hasAnyFailure());
    }

    @Test
    public void aDisabledSensorsFailureDoesNotCount() {
        // enabled(0x1) sets only bit 0, so only sensor 0 (CO) counts, and the failed span of
        // sensor 1 (H2S) is left out; the policy check is off as well.
        CalibrationReportModel model = parse(new CalReports.Report(TIME).policy(true, false).enabled(0x1)
                .add(sensor(0, "CO").ran(CalReports.KIND_SPAN, true))
                .add(sensor(1, "H2S").ran(CalReports.KIND_SPAN, false)))
                .getReportAnalyzer();

        // calibration entries are kept for installed and enabled sensors only
        assertFalse(model.hasPolicyFailure());
        // With only CO's passed span left, Span sums to Pass.
        assertEquals(BumpResult.Pass.getName(), model.getCalibrationTypeSummaryResult(CalibrationType.Span));
        assertFalse(model.hasAnyFailure());
    }

    /**
     * Sensor index n gets 3 + n as its second value and serial "SN" plus n, with the same limits
     * for every sensor, so tests differ only in kinds and outcomes.
     */
    private static CalReports.SensorResult sensor(int index, String name) {
        return new CalReports.SensorResult(index, 3 + index, 1, name, "SN" + index).limits(50, 10, 25);
    }

    /**
     * Encodes the report as the instrument stores it for serial LAM0001 and requires the head to
     * parse as revision J. The serial is compared after trim. The body is then parsed against that
     * head over the full length.
     */
    private static ReportBodyData parse(CalReports.Report report) {
        byte[] event = new CalReports("LAM0001").encode(report);
        LamEventLogHeadInfo head = EventLogHeadParser.parseEventLogHead(event, event.length);
        assertTrue(EventLogHeadParser.isHeaderRevJ(head));
        assertEquals("LAM0001", head.getInstrSN().trim());
        return ReportBodyData.parseReportBodyData(head, event, event.length);
    }
}
