/*
 * Stand-in for the Knox SDK's EnterpriseLicenseManager, a device API that no registry serves.
 * It holds only the members the app calls. As the device's licence service it grants nothing:
 * it keeps each key it was asked to activate, so that the app's calls can be seen.
 */
package com.samsung.android.knox.license;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseLicenseManager {
    public static final List<String> ACTIVATION_REQUESTS = new ArrayList<>();

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager();
    }

    public void activateLicense(String licenseKey) {
        ACTIVATION_REQUESTS.add(licenseKey);
    }
}
