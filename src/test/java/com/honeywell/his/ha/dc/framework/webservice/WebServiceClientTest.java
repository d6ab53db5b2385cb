/*
 * Checks that the web service client surfaces the two ways a signed-in session ends as different
 * exceptions: an expired session as ResponseException and a session replaced by a sign-in from
 * another phone as RequestException. Each test signs in fresh and closes its host afterwards.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import static org.junit.Assert.assertThrows;

import com.honeywell.his.ha.dc.app.user.controller.AccountHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void aTimedOutSessionIsAResponseException() throws Exception {
        // With a timeout of 0 the session becomes stale as soon as any time passes, and the short
        // sleep makes sure some does.
        host.server.setSessionTimeoutMillis(0);
        Thread.sleep(5);
        assertThrows(ResponseException.class, () -> client.getUserAccount("demo"));
    }

    @Test
    public void aSessionPushedOffByASignInOnAnotherPhoneIsARequestException() throws Exception {
        // Signing in again for the same account with another phone id replaces the earlier
        // session, so the next request is refused.
        client.signIn("demo", "Demo1234", "another-phone", "1.0", "1.0");
        assertThrows(RequestException.class, () -> client.getUserAccount("demo"));
    }
}
