/*
 * Runs WebServiceClient against the server held by AccountHost, after signing in as demo. The
 * tests check how a lost session shows up as an exception, and that a datalog upload reaches the
 * account. Each test gets a fresh host, closed afterwards.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.honeywell.his.ha.dc.app.user.controller.AccountHost;
import com.honeywell.his.ha.dc.c.c.d.rae.AreaEventData;
import com.honeywell.his.ha.dc.c.c.d.rae.EventLogHeadInfo;
import com.honeywell.his.ha.dc.c.c.d.rae.EventRecord;
import com.honeywell.his.ha.dc.c.c.d.rae.SensorReading;
import com.honeywell.his.ha.dc.instrument.MicroRaeInstrument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
    private AccountHost host;
    private WebServiceClient client;

    @Before
    public void open() throws Exception {
        host = new AccountHost();
        host.signIn("demo", "Demo1234");
        // The client is built on the host's application.
        client = WebServiceClient.getInstance(host.app);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aTimedOutSessionIsAResponseException() throws Exception {
        // A zero timeout plus a short sleep guarantees the session has expired before the next
        // call.
        host.server.setSessionTimeoutMillis(0);
        Thread.sleep(5);
        assertThrows(ResponseException.class, () -> client.getUserAccount("demo"));
    }

    @Test
    public void aSessionPushedOffByASignInOnAnotherPhoneIsARequestException() throws Exception {
        // A second sign-in for the same user from another device id displaces this session; that
        // case throws RequestException, not the timeout's ResponseException.
        client.signIn("demo", "Demo1234", "another-phone", "1.0", "1.0");
        assertThrows(RequestException.class, () -> client.getUserAccount("demo"));
    }

    @Test
    public void aDatalogRecordWithoutAGpsEntryIsUploaded() throws Exception {
        EventLogHeadInfo header = new EventLogHeadInfo();
        header.setInstrSN("M05C007788");
        header.setFwVer(new byte[]{1, 12, 0});
        // The deprecated Date constructor counts years from 1900 and months from zero; start and
        // stop are one minute apart.
        header.setStartTime(new Date(124, 2, 4, 9, 0, 0));
        header.setStopTime(new Date(124, 2, 4, 9, 1, 0));
        SensorReading gps = new SensorReading();
        gps.setSensorID((short) 291);
        // The header lists one sensor, but the record carries no reading for it.
        header.getSensorInfos().add(gps);
        EventRecord record = new EventRecord();
        record.setDateTime(header.getStartTime());
        AreaEventData data = new AreaEventData();
        data.addRecord(record);
        // The serial is registered to the account before the upload.
        host.server.getAccount("demo").instruments.add("M05C007788");
        client.uploadData("demo", "phone", new MicroRaeInstrument("MicroRAE-M01A00000123"), header, data, null);
        assertEquals(1, host.server.getAccount("demo").uploads.size());
    }
}
