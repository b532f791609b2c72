/*
 * Stand-in for the Knox SDK's KnoxEnterpriseLicenseManager (KPE licences), a device API that no
 * registry serves. It holds only the members the app calls. As the device's licence service it
 * grants nothing: it keeps each key it was asked to activate or deactivate, so that the app's
 * calls can be seen.
 */
package com.samsung.android.knox.license;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class KnoxEnterpriseLicenseManager {
    public static final List<String> ACTIVATION_REQUESTS = new ArrayList<>();
    public static final List<String> DEACTIVATION_REQUESTS = new ArrayList<>();

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager();
    }

    /**
     * Only records the key here; the Knox SDK's call submits it and broadcasts the activation
     * result.
     */
    public void activateLicense(String licenseKey) {
        ACTIVATION_REQUESTS.add(licenseKey);
    }

    public void deActivateLicense(String licenseKey) {
        DEACTIVATION_REQUESTS.add(licenseKey);
    }
}
