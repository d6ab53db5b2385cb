package com.honeywell.his.ha.dc.framework.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.honeywell.his.ha.dc.app.user.controller.AccountHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import message.common;
import message.operation.usermng;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
    private AccountHost host;
    private WebServiceClient client;

    @Before
    public void open() throws Exception {
        host = new AccountHost();
        host.signIn("demo", "Demo1234");
        client = WebServiceClient.getInstance(host.app);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aRequestGoesWrappedInAPRGMessageAndItsReplyComesBackUnwrapped() throws Exception {
        common.PRGMessage reply = common.PRGMessage.parseFrom(Base64.decode(client.queryRequest("demo"), Base64.NO_WRAP));
        assertEquals(usermng.GetUserAccountResponse.class.getCanonicalName(), reply.getMessageContent().getMessageClass());
        assertEquals("demo", reply.getMessageMetadata().getUserAccount());
        usermng.GetUserAccountResponse account = usermng.GetUserAccountResponse.parseFrom(reply.getMessageContent().getMessageData());
        assertEquals("demo", account.getUserAccount().getUserAccount());
    }

    @Test
    public void aTimedOutSessionIsAResponseException() throws Exception {
        host.server.setSessionTimeoutMillis(0);
        Thread.sleep(5);
        assertThrows(ResponseException.class, () -> client.queryRequest("demo"));
    }

    @Test
    public void aSessionPushedOffByASignInOnAnotherPhoneIsARequestException() throws Exception {
        client.sendAuthRequest("demo", "Demo1234", "another-phone", "1.0", "1.0");
        assertThrows(RequestException.class, () -> client.queryRequest("demo"));
    }
}
