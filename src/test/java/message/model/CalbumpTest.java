package message.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import message.operation.calbumpmng;
import message.raeinstrument;

/** The calibration/bump report upload survives its wire form; a report without its required fields is incomplete. */
public class CalbumpTest {

    @Test
    public void reportRoundTripsAndRequiresItsFields() throws Exception {
        calbump.SensorCalBumpReport.Builder sensor = calbump.SensorCalBumpReport.newBuilder()
                .setSensorConfigInfo(raeinstrument.SensorConfigInfo.newBuilder())
                .setGmtActionDate(1700000000L).setCalbumpResult(2).setCalbumpType(0)
                .addRawInfo(calbump.CalBumpRawInfo.newBuilder().setTestType(2).setReadingAfterTest(49.5f).setCountsAfterTest("812"));
        calbumpmng.UploadInstrumentCalBumpReport upload = calbumpmng.UploadInstrumentCalBumpReport.newBuilder()
                .setUserAccount("operator").setPhoneId("phone-1")
                .setInstrumentCalbumpReports(calbump.InstrumentCalBumpReports.newBuilder()
                        .setInstrumentCommonInfo(raeinstrument.InstrumentCommonInfo.newBuilder().setSerialNumber("M01"))
                        .addCalbumpReports(calbump.InstrumentCalBumpReport.newBuilder()
                                .setGmtActionDate(1700000000L).setCalbumpResult(2).setCalbumpType(0)
                                .addSensorCalBumpReport(sensor)))
                .build();

        calbumpmng.UploadInstrumentCalBumpReport parsed = calbumpmng.UploadInstrumentCalBumpReport.parseFrom(upload.toByteString());
        assertEquals(upload, parsed);
        calbump.CalBumpRawInfo raw = parsed.getInstrumentCalbumpReports().getCalbumpReports(0).getSensorCalBumpReport(0).getRawInfo(0);
        assertEquals(49.5f, raw.getReadingAfterTest(), 0f);
        assertEquals("812", raw.getCountsAfterTest());
        assertEquals(calbump.CalBumpResult.CBR_FAIL, calbump.CalBumpResult.valueOf(parsed.getInstrumentCalbumpReports().getCalbumpReports(0).getCalbumpResult()));

        assertFalse(calbump.InstrumentCalBumpReport.newBuilder().setCalbumpResult(0).setCalbumpType(1).isInitialized());
    }
}
