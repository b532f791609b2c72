/*
 * Drives AddonService through PluginHost as a bound host app would, against the MockWebServer from
 * ValidationServerStandIn. It checks what a host can observe: the status answer, the toasts shown,
 * the service stopping itself, and the requests that reach the server. Each test starts with a
 * fresh service and server, and with HOST_UID installed as a package signed with the certificate
 * the plug-in trusts. tearDown shuts the server down.
 */
package com.zoho.remotecontrolplugin;

import static com.zoho.remotecontrolplugin.IncomingRemoteCommandHandler.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.zoho.remotecontrolplugin.util.ValidationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubs.ValidationServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddonServiceTest {
    /**
     * Two distinct uids: setUp installs only the host's; the stranger exists only in tests that
     * install it.
     */
    private static final int HOST_UID = 10123;
    private static final int STRANGER_UID = 10456;

    private MockWebServer server;
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        server = ValidationServerStandIn.start();
        host = new PluginHost();
        // Installed before any send, because the handler checks the caller's uid on every message.
        PluginHost.installCaller(HOST_UID, "com.example.host", PluginHost.trustedCertificate());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A URL request carries only base URL, session key and header, so the handler reads the
     * signature as empty text.
     */
    private static Bundle urlRequest(String url) {
        Bundle data = new Bundle();
        data.putString(KEY_BASE_URL, url);
        data.putString(KEY_SESSION_KEY, "session-7");
        data.putString(KEY_HEADER, "host-agent");
        return data;
    }

    /**
     * A refusal is expected to end three ways: the service stops, the given toast appears, and a
     * later status ask answers false.
     */
    private void assertRefusedAndUnbound(String toast) throws Exception {
        assertTrue(PluginHost.waitUntil(host::serviceStopped));
        assertTrue(ShadowToast.showedToast(toast));
        assertEquals(Boolean.FALSE, host.askIsPluginValid(HOST_UID));
    }

    @Test
    public void boundHostIsAnsweredTheStatus() throws Exception {
        // A fresh service is expected to answer false before any validation.
        assertEquals(Boolean.FALSE, host.askIsPluginValid(HOST_UID));
    }

    @Test
    public void serverTokenSignatureTrueStoresValidWithoutCallingTheServer() throws Exception {
        // With the signature "true", the test expects validity with no request to the server.
        host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(server.url("/").toString(), "token-42", "true"), null);

        assertEquals(Boolean.TRUE, host.askIsPluginValid(HOST_UID));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void tokenRefusedByTheServerIsToastedStoredInvalidAndUnbinds() throws Exception {
        // The first send makes the plug-in valid without the server. The second has an empty
        // signature, so it goes to the server, and its refusal must turn the stored validity back
        // to false.
        host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(server.url("/").toString(), "token-42", "true"), null);
        host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(server.url("/").toString(), "token-42", ""), null);

        assertRefusedAndUnbound("Plug-in validation refused for token token-42");
        // takeRequest gets the only request, because the first send made none; its manufacturer
        // query shows the bundle's device details reached plugin/validate.
        assertEquals("samsung", server.takeRequest().getRequestUrl().queryParameter("manufacturer"));
    }

    @Test
    public void urlRefusedByTheServerIsToastedStoredInvalidAndUnbinds() throws Exception {
        // The full URL is sent as given, and the toast is expected to name its path and query, not
        // its host and port.
        host.send(HOST_UID, MSG_VALIDATE_URL, urlRequest(server.url("/check?plugin=p1").toString()), null);

        assertRefusedAndUnbound("Plug-in validation refused for /check?plugin=p1");
    }

    @Test
    public void networkFailureIsAnInternalErrorAndUnbinds() throws Exception {
        // The address is kept and the server shut, so the connection fails instead of getting a
        // reply.
        String closedPort = server.url("/").toString();
        server.shutdown();
        host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(closedPort, "token-42", ""), null);

        // The toast texts differ: a failed connection expects "Internal Error", an unreadable
        // refusal "Internal error.".
        assertRefusedAndUnbound("Internal Error");
    }

    @Test
    public void unreadableRefusalBodyIsAnInternalErrorAndUnbinds() throws Exception {
        MockWebServer broken = new MockWebServer();
        // A 403 with an HTML body cannot be read as a reply, which the test expects to end as an
        // internal error.
        broken.enqueue(new MockResponse().setResponseCode(403).setBody("<html>refused</html>"));
        broken.start();
        try {
            host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(broken.url("/").toString(), "token-42", ""), null);
            assertRefusedAndUnbound("Internal error.");
        } finally {
            broken.shutdown();
        }
    }

    @Test
    public void baseUrlHoldingNullIsIgnored() throws Exception {
        // The text "null" as base URL, and a URL whose path is /null, are both expected to be
        // skipped with no request; only the third send should reach the server.
        host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest("null", "token-42", ""), null);
        host.send(HOST_UID, MSG_VALIDATE_URL, urlRequest(server.url("/null").toString()), null);
        host.send(HOST_UID, MSG_VALIDATE_URL, urlRequest(server.url("/check").toString()), null);

        // One request, with path /check, shows that the first two sends never reached the server.
        assertTrue(PluginHost.waitUntil(host::serviceStopped));
        assertEquals(1, server.getRequestCount());
        assertEquals("/check", server.takeRequest().getPath());
    }

    @Test
    public void callerCheckDropsUntrustedCallersAndRemembersTrustedOnes() throws Exception {
        // A stranger signed with other bytes gets no answer at all (null), sends nothing to the
        // server, and the service keeps running.
        PluginHost.installCaller(STRANGER_UID, "com.example.stranger", "not a trusted certificate".getBytes());
        host.send(STRANGER_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(server.url("/").toString(), "token-42", ""), null);
        assertNull(host.askIsPluginValid(STRANGER_UID));
        assertEquals(0, server.getRequestCount());
        assertFalse(host.serviceStopped());

        // The host is answered first. After its certificate is replaced it still gets false rather
        // than null, so trust once granted to that uid is expected to persist.
        assertEquals(Boolean.FALSE, host.askIsPluginValid(HOST_UID));
        PluginHost.installCaller(HOST_UID, "com.example.host", "not a trusted certificate".getBytes());
        assertEquals(Boolean.FALSE, host.askIsPluginValid(HOST_UID));
    }

    @Test
    public void debugSignedCallerIsTrustedOnlyByADebuggablePlugin() throws Exception {
        // A caller signed with ValidationUtil's debug certificate gets no answer until the
        // plug-in's application is flagged debuggable.
        byte[] debugCertificate = ReflectionHelpers.getStaticField(ValidationUtil.class, "callerCertDebug");
        PluginHost.installCaller(STRANGER_UID, "com.example.debug", debugCertificate);
        assertNull(host.askIsPluginValid(STRANGER_UID));

        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(Boolean.FALSE, host.askIsPluginValid(STRANGER_UID));
    }

    @Test
    public void destroyResetsTheStoredValidity() throws Exception {
        // onDestroy is called directly while the Messenger stays bound, so the following ask still
        // reaches the destroyed service's handler.
        host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(server.url("/").toString(), "token-42", "true"), null);
        host.service.onDestroy();

        assertEquals(Boolean.FALSE, host.askIsPluginValid(HOST_UID));
    }
}
