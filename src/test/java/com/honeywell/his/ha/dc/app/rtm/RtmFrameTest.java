/*
 * Checks how the MQTT callback handles a downlink whose payload equals the stored user salt. setUp
 * resets the singletons and stores a client id and salt, which the test reuses as the topic suffix
 * and the payload. With the manager in the publishing step and one pending request, the message
 * must fail that request with code -3 and return the manager to idle. The callback turns each
 * outcome into a string in answers, so a single comparison checks which callback ran and with
 * what.
 */
package com.honeywell.his.ha.dc.app.rtm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.auth.callback.ApiCallback;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud link's kick-off: the user's salt sent down by the cloud ends the session and fails the
 * requests still waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class RtmFrameTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    /**
     * Success records "ok" plus the error message and failure records "failed" plus the code, so
     * an unexpected success also shows in the comparison.
     */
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
        // startAnew comes first so that the client id and salt are stored in this test's
        // Application.
        CloudHost.startAnew(app);
        CommunicationPreferences preferences = CommunicationPreferences.getInstance(app);
        preferences.setRtmClientId("dcClient0001");
        preferences.setRtmUserSalt("saltOfTheUser");
    }

    @Test
    public void theSaltFromTheCloudEndsTheSessionAndItsRequests() throws Exception {
        RtmManager manager = RtmManager.getInstance();
        // The manager is put in the publishing step so that there is a live session for the
        // message to end.
        manager.applyCurrentStep(manager.getStepPublishing());
        // One request is pending under the key "waiting", stamped with the current time.
        manager.getPendingRequests().put("waiting", new RtmManager.PendingRequest(callback, System.currentTimeMillis()));
        // The topic ends in the stored client id "dcClient0001", the payload is the salt as UTF-8
        // bytes and the QoS is 1.
        new MqttCallbackHandler(manager).messageArrived("gas/dc/down/dcClient0001",
                "saltOfTheUser".getBytes(StandardCharsets.UTF_8), 1);
        // The failure may arrive through the looper rather than inside messageArrived, hence the
        // wait.
        CloudHost.waitFor("the failure", () -> !answers.isEmpty());
        // Exactly one answer is expected: the pending request failed with code -3.
        assertEquals("[failed -3]", answers.toString());
        assertEquals(manager.getStepIdle(), manager.getCurrentStep());
    }
}
