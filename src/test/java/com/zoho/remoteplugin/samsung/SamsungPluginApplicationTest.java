/*
 * Checks which licence keys SamsungPluginApplication hands to the two Knox licence managers, by
 * reading the static lists where those classes record each call. setUp empties the lists so that
 * each test sees only its own calls.
 */
package com.zoho.remoteplugin.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.zoho.remotecontrolplugin.AddonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SamsungPluginApplicationTest {
    private SamsungPluginApplication application;

    @Before
    public void setUp() {
        // Robolectric's application must be a SamsungPluginApplication for this cast to succeed.
        application = (SamsungPluginApplication) RuntimeEnvironment.getApplication();
        EnterpriseLicenseManager.ACTIVATION_REQUESTS.clear();
        KnoxEnterpriseLicenseManager.ACTIVATION_REQUESTS.clear();
        KnoxEnterpriseLicenseManager.DEACTIVATION_REQUESTS.clear();
    }

    private static Map<String, Object> keys(String elm, String backwardCompatibility, String professional) {
        Map<String, Object> keys = new HashMap<>();
        if (elm != null) {
            keys.put("ELM_LICENSE_KEY", elm);
        }
        if (backwardCompatibility != null) {
            keys.put("BACKWARD_COMPATIBILITY_KEY", backwardCompatibility);
        }
        // The professional key is always put, even as null; keyOf turns a null into "", which
        // skips its activation.
        keys.put("PROFESSIONAL_LICENSE_KEY", professional);
        return keys;
    }

    @Test
    public void setupActivatesEachKeyAndServiceDestroyDeactivatesTheKpeLicence() {
        application.setupInjection(keys("elm-1", "backward-1", "kpe-1"));
        // The order matches setup's order: the ELM key first, then the backward compatibility key.
        assertEquals(List.of("elm-1", "backward-1"), EnterpriseLicenseManager.ACTIVATION_REQUESTS);
        assertEquals(List.of("kpe-1"), KnoxEnterpriseLicenseManager.ACTIVATION_REQUESTS);

        // Creating and destroying AddonService is expected to reach cleanupInjection, which
        // deactivates the remembered kpe-1.
        Robolectric.buildService(AddonService.class).create().destroy();
        assertEquals(List.of("kpe-1"), KnoxEnterpriseLicenseManager.DEACTIVATION_REQUESTS);
    }

    @Test
    public void emptyKeysActivateNothingAndCleanupThenDeactivatesNothing() {
        // Absent keys and an empty professional key all read as "". Cleanup then finds no
        // remembered key and calls nothing.
        application.setupInjection(keys(null, null, ""));
        application.cleanupInjection(new HashMap<>());

        assertTrue(EnterpriseLicenseManager.ACTIVATION_REQUESTS.isEmpty());
        assertTrue(KnoxEnterpriseLicenseManager.ACTIVATION_REQUESTS.isEmpty());
        assertTrue(KnoxEnterpriseLicenseManager.DEACTIVATION_REQUESTS.isEmpty());
    }
}
