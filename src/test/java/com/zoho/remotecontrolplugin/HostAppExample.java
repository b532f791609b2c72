/*
 * Runs as a Robolectric test but asserts nothing. It only prints the toasts, the status answer and
 * whether the service stopped, so it passes even when validation fails. The server is shut in
 * finally, even when a step throws.
 */
package com.zoho.remotecontrolplugin;

import static com.zoho.remotecontrolplugin.IncomingRemoteCommandHandler.MSG_VALIDATE_TOKEN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;
import stubs.ValidationServerStandIn;

/**
 * The start: plays the host app once. A caller signed with the certificate the plug-in trusts
 * binds AddonService, asks it to validate a token against the validation server stand-in,
 * asks the status, and prints what came back. Not part of the suite (README: run the example).
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    private static final int HOST_UID = 10123;

    @Test
    public void run() throws Exception {
        MockWebServer server = ValidationServerStandIn.start();
        try {
            PluginHost.installCaller(HOST_UID, "com.example.host", PluginHost.trustedCertificate());
            PluginHost host = new PluginHost();

            host.send(HOST_UID, MSG_VALIDATE_TOKEN, PluginHost.tokenRequest(server.url("/").toString(), "example-token", ""), null);

            // Waits up to about ten seconds for the service to stop itself; false means it was
            // still running when the wait ended.
            boolean stopped = PluginHost.waitUntil(host::serviceStopped);
            // Asked after the wait so the answer reflects the finished validation; null means the
            // caller got no answer.
            Boolean valid = host.askIsPluginValid(HOST_UID);

            System.out.println("== host app example ==");
            System.out.println("validation server stand-in: " + server.url("/"));
            System.out.println("toasts shown: " + host.toastsShown());
            System.out.println("status answer (plug-in valid): " + valid);
            System.out.println("service stopped: " + stopped);
        } finally {
            server.shutdown();
        }
    }
}
