/*
 * Checks isValidUid for a uid installed with the three bytes "abc" as its certificate. It must
 * pass only for the matching package name and the SHA-256 hex of those bytes. It must fail for
 * another package, another hash or a uid with nothing installed.
 */
package com.zoho.remotecontrolplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zoho.remotecontrolplugin.util.ValidationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilTest {
    private static final int UID = 10777;
    /** SHA-256 of the bytes "abc", in capitals: the comparison ignores case. */
    private static final String SHA256_OF_ABC = "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD";

    @Test
    public void callerMustBeTheNamedPackageSignedWithTheNamedCertificate() {
        PluginHost.installCaller(UID, "com.example.app", "abc".getBytes(StandardCharsets.US_ASCII));
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(ValidationUtil.isValidUid(context, UID, "com.example.app", SHA256_OF_ABC));
        assertFalse(ValidationUtil.isValidUid(context, UID, "com.example.other", SHA256_OF_ABC));
        // Replacing every B with C changes the hash in several places, e.g. BA7816BF becomes
        // CA7816CF.
        assertFalse(ValidationUtil.isValidUid(context, UID, "com.example.app", SHA256_OF_ABC.replace('B', 'C')));
        // UID + 1 has no package installed, so no caller can be found for it.
        assertFalse(ValidationUtil.isValidUid(context, UID + 1, "com.example.app", SHA256_OF_ABC));
    }
}
