/*
 * Reads three licence keys from the injection map by name and activates each nonempty one. ELM and
 * backward compatibility keys go through EnterpriseLicenseManager, the professional key through
 * KnoxEnterpriseLicenseManager. Only the professional key is remembered, so cleanup can later
 * deactivate exactly that key. For cleanup to do anything, setup must have run first with a
 * professional key.
 */
package com.zoho.remoteplugin.samsung;

import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.zoho.remotecontrolplugin.RemoteControlPluginApplication;
import com.zoho.remotecontrolplugin.interfaces.CustomInjection;
import com.zoho.remotecontrolplugin.logging.DefaultLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The Samsung build's application: activates the Knox licence keys of a valid plug-in and
 * deactivates the KPE licence on cleanup.
 */
public class SamsungPluginApplication extends RemoteControlPluginApplication implements CustomInjection {
    /**
     * The last professional key activated; null means none is active, which makes cleanup do
     * nothing.
     */
    private String activatedProfessionalLicenseKey;

    @Override
    public void setupInjection(Map<String, Object> map) {
        DefaultLogger.info("setupInjection", true);
        String elmKey = keyOf(map, "ELM_LICENSE_KEY");
        if (!elmKey.isEmpty()) {
            DefaultLogger.info("setupInjection: activate ELM licence", true);
            EnterpriseLicenseManager.getInstance(this).activateLicense(elmKey);
        }
        String backwardCompatibilityKey = keyOf(map, "BACKWARD_COMPATIBILITY_KEY");
        if (!backwardCompatibilityKey.isEmpty()) {
            DefaultLogger.info("setupInjection: activate backward compatibility licence", true);
            EnterpriseLicenseManager.getInstance(this).activateLicense(backwardCompatibilityKey);
        }
        String professionalKey = keyOf(map, "PROFESSIONAL_LICENSE_KEY");
        if (!professionalKey.isEmpty()) {
            DefaultLogger.info("setupInjection: activate KPE licence", true);
            KnoxEnterpriseLicenseManager.getInstance(this).activateLicense(professionalKey);
            // A second setup replaces the remembered key, so only the latest one is deactivated
            // later.
            activatedProfessionalLicenseKey = professionalKey;
        }
    }

    @Override
    public void cleanupInjection(HashMap<String, Object> map) {
        DefaultLogger.info("cleanupInjection", true);
        // The map argument is not read; what gets deactivated comes only from the remembered key.
        // Clearing it afterwards makes a second cleanup do nothing.
        if (activatedProfessionalLicenseKey != null) {
            DefaultLogger.info("cleanupInjection: deactivate KPE licence", true);
            KnoxEnterpriseLicenseManager.getInstance(this).deActivateLicense(activatedProfessionalLicenseKey);
            activatedProfessionalLicenseKey = null;
        }
    }

    private static String keyOf(Map<String, Object> map, String name) {
        Object key = map.get(name);
        // Any value becomes text through toString; a missing key or null value gives "", which
        // skips that activation.
        return key == null ? "" : key.toString();
    }
}
