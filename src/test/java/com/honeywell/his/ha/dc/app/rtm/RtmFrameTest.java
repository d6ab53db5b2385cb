package com.honeywell.his.ha.dc.app.rtm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.rtm.request.DataLogMessage;
import com.honeywell.his.ha.dc.app.rtm.request.EventLogMessage;
import com.honeywell.his.ha.dc.app.rtm.request.PermissionCheckMessage;
import com.honeywell.his.ha.dc.auth.callback.ApiCallback;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The cloud link's frames: the header and JSON body the app sends, the reply it reads back to the
 * waiting request, the gzip framing of log uploads, and the kick-off payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class RtmFrameTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    private final ApiCallback<MQTTRespMessage> callback = new ApiCallback<MQTTRespMessage>() {
        @Override
        public void onSuccess(MQTTRespMessage data) {
            answers.add("ok " + data.getErrorMsg());
        }

        @Override
        public void onFailure(int code, String message, Throwable throwable) {
            answers.add("failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        CloudHost.startAnew(app);
        CommunicationPreferences preferences = CommunicationPreferences.getInstance(app);
        preferences.setRtmClientId("dcClient0001");
        preferences.setRtmUserSalt("saltOfTheUser");
    }

    @Test
    public void headerAndBodyGoOutAndTheReplyReachesItsRequest() throws Exception {
        PermissionCheckMessage message = new PermissionCheckMessage("SN42", "7", "BW Ultra");
        byte[] frame = message.toBytes();
        ByteBuffer in = ByteBuffer.wrap(frame);
        assertEquals("DC", new String(frame, 0, 2, StandardCharsets.US_ASCII));
        assertEquals(1, frame[3]);
        int headerLength = in.order(ByteOrder.LITTLE_ENDIAN).getInt(5);
        assertEquals(45 + "dcClient0001".length(), headerLength);
        assertEquals(20, frame[9]);
        assertEquals(message.getMessageId(), new String(frame, 10, 20, StandardCharsets.UTF_8));
        assertEquals("dcClient0001", new String(frame, 34, 12, StandardCharsets.UTF_8));
        assertEquals(message.getData().getSndTime(), in.order(ByteOrder.BIG_ENDIAN).getLong(46));
        int bodyLength = in.order(ByteOrder.LITTLE_ENDIAN).getInt(9 + headerLength - 4);
        assertEquals(frame.length - 9 - headerLength, bodyLength);
        JsonObject body = JsonParser.parseString(new String(frame, 9 + headerLength, bodyLength, StandardCharsets.UTF_8))
                .getAsJsonObject();
        assertEquals("checkDevicePermission", body.getAsJsonObject("data").get("action").getAsString());
        assertEquals("SN42", body.getAsJsonObject("data").getAsJsonObject("data").getAsJsonArray("device")
                .get(0).getAsJsonObject().get("serialNo").getAsString());

        // the cloud answers with the same header layout and the request's id
        RtmManager manager = RtmManager.getInstance();
        manager.getPendingRequests().put(message.getMessageId(), new RtmManager.PendingRequest(callback, System.currentTimeMillis()));
        byte[] json = ("{\"messageId\":\"" + message.getMessageId() + "\",\"success\":true,\"errorMsg\":\"fine\"}")
                .getBytes(StandardCharsets.UTF_8);
        byte[] reply = Arrays.copyOf(frame, 9 + headerLength + json.length);
        System.arraycopy(json, 0, reply, 9 + headerLength, json.length);
        new MqttCallbackHandler(manager).messageArrived("gas/dc/down/dcClient0001", reply, 1);
        CloudHost.waitFor("the answer", () -> !answers.isEmpty());
        assertEquals("[ok fine]", answers.toString());
        assertTrue(manager.getPendingRequests().isEmpty());
    }

    @Test
    public void logUploadsAreTaggedAndGzipped() throws Exception {
        File log = new File(app.getFilesDir(), "event.log");
        Files.write(log.toPath(), "2024-01-01 alarm high\n".getBytes(StandardCharsets.UTF_8));
        byte[] dataLog = new DataLogMessage(log).bodyToBytes();
        byte[] eventLog = new EventLogMessage(log).bodyToBytes();
        assertArrayEquals(new byte[]{1, 1}, Arrays.copyOf(dataLog, 2));
        assertArrayEquals(new byte[]{1, 2}, Arrays.copyOf(eventLog, 2));
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(eventLog, 2, eventLog.length - 2));
        assertEquals("2024-01-01 alarm high\n", new String(gzip.readAllBytes(), StandardCharsets.UTF_8));
        // body type 1 in the header
        byte[] frame = new EventLogMessage(log).toBytes();
        int headerLength = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt(5);
        assertEquals(1, frame[9 + headerLength - 8]);
    }

    @Test
    public void theSaltFromTheCloudEndsTheSessionAndItsRequests() throws Exception {
        RtmManager manager = RtmManager.getInstance();
        manager.applyCurrentStep(manager.getStepPublishing());
        manager.getPendingRequests().put("waiting", new RtmManager.PendingRequest(callback, System.currentTimeMillis()));
        new MqttCallbackHandler(manager).messageArrived("gas/dc/down/dcClient0001",
                "saltOfTheUser".getBytes(StandardCharsets.UTF_8), 1);
        CloudHost.waitFor("the failure", () -> !answers.isEmpty());
        assertEquals("[failed -3]", answers.toString());
        assertEquals(manager.getStepIdle(), manager.getCurrentStep());
    }
}
