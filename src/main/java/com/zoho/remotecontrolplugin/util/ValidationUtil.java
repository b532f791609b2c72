/*
 * Decides whether a calling UID belongs to an approved app by asking Android for the packages
 * registered under that UID and checking each package's signing signatures. The four-argument
 * isValidUid accepts only a package whose name equals a given name, ignoring case, and compares
 * the SHA-256 string HashUtil builds for each signer with a supplied string. The two-argument
 * isValidUid checks every package for the UID and compares each signer's raw bytes with the two
 * embedded byte arrays. It accepts the second array only when the app running this code is
 * debuggable. Both overloads read signers through getSignaturesForPackage, report progress through
 * DefaultLogger and companion toasts, return true on the first match and return false otherwise.
 */
package com.zoho.remotecontrolplugin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.zoho.remotecontrolplugin.RemoteControlPluginApplication;
import com.zoho.remotecontrolplugin.logging.DefaultLogger;

/**
 * Holds only static members, so calls share no per-call state; the two reference arrays are the
 * only shared data.
 */
public class ValidationUtil {

    /**
     * Reference signature encoding for the two-argument isValidUid: a package passes when any
     * signer's toByteArray() equals these bytes exactly, in both length and content.
     */
    private static byte[] callerCert = {
            48, -126, 2, 111, 48, -126, 1, -40, -96, 3, 2, 1, 2, 2, 4, 78,
            22, -57, 48, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 5,
            5, 0, 48, 124, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 85,
            83, 49, 19, 48, 17, 6, 3, 85, 4, 8, 19, 10, 67, 97, 108, 105,
            102, 111, 114, 110, 105, 97, 49, 19, 48, 17, 6, 3, 85, 4, 7, 19,
            10, 80, 108, 101, 97, 115, 97, 110, 116, 111, 110, 49, 25, 48, 23,
            6, 3, 85, 4, 10, 19, 16, 90, 111, 104, 111, 32, 67, 111, 114,
            112, 111, 114, 97, 116, 105, 111, 110, 49, 13, 48, 11, 6, 3, 85,
            4, 11, 19, 4, 90, 111, 104, 111, 49, 25, 48, 23, 6, 3, 85,
            4, 3, 19, 16, 90, 111, 104, 111, 32, 67, 111, 114, 112, 111,
            114, 97, 116, 105, 111, 110, 48, 30, 23, 13, 49, 49, 48, 55, 48,
            56, 48, 57, 48, 48, 51, 50, 90, 23, 13, 51, 54, 48, 55,
            48, 49, 48, 57, 48, 48, 51, 50, 90, 48, 124, 49, 11, 48,
            9, 6, 3, 85, 4, 6, 19, 2, 85, 83, 49, 19, 48, 17,
            6, 3, 85, 4, 8, 19, 10, 67, 97, 108, 105, 102, 111, 114,
            110, 105, 97, 49, 19, 48, 17, 6, 3, 85, 4, 7, 19, 10,
            80, 108, 101, 97, 115, 97, 110, 116, 111, 110, 49, 25, 48, 23,
            6, 3, 85, 4, 10, 19, 16, 90, 111, 104, 111, 32, 67, 111,
            114, 112, 111, 114, 97, 116, 105, 111, 110, 49, 13, 48, 11, 6,
            3, 85, 4, 11, 19, 4, 90, 111, 104, 111, 49, 25, 48,
            23, 6, 3, 85, 4, 3, 19, 16, 90, 111, 104, 111, 32,
            67, 111, 114, 112, 111, 114, 97, 116, 105, 111, 110, 48, -127, -97,
            48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5,
            0, 3, -127, -115, 0, 48, -127, -119, 2, -127, -127, 0, -88, 56,
            -43, -32, -120, -81, -32, 27, -90, -48, 7, -122, -1, -81, 115, 20,
            -89, -75, 2, 41, -27, -124, -92, -77, -91, -111, -61, 124, 114, -110,
            4, 40, -69, 118, 31, -37, -65, 89, 127, -95, -85, 79, 82, 85,
            9, 117, -77, -19, -17, 95, 101, -66, 10, -125, 5, 20, 44, 88,
            -19, 65, 9, -121, 111, 14, 76, -43, -48, 106, 51, -1, -76,
            -58, -127, 103, 121, 102, 87, 5, -38, 15, -63, 110, 119, -65, -55,
            -115, -128, 77, -115, -120, -105, 6, -87, -84, 96, 72, -2, 50, 15,
            -62, -73, -101, 65, 16, -28, -126, -8, -94, -106, -77, -73, 112, -86,
            -34, -125, 35, -53, -93, 65, -39, 87, -3, 80, -90, 4, -48, 98,
            79, 2, 3, 1, 0, 1, 48, 13, 6, 9, 42, -122, 72, -122,
            -9, 13, 1, 1, 5, 5, 0, 3, -127, -127, 0, -119, 127, -47,
            102, 113, 32, -91, -10, 109, -74, 24, -46, 3, 35, -93, -110, 0,
            64, -48, -126, -30, -110, 50, -54, 66, 115, -15, -72, 70, 82, -100,
            -53, 102, 35, 93, 61, 67, 101, 2, -35, -29, -85, -1, 94, 99,
            -113, -99, 123, 112, -106, -84, -30, -78, 113, -86, -6, 120, -35, -8,
            46, 36, -119, 89, -119, -118, -1, 69, 53, -65, 84, 46, -126, -111,
            0, -74, 121, -114, -62, 81, -99, -63, -78, 77, -41, -100, 6, 121,
            -13, -39, -103, -31, -44, -44, -88, 99, -120, 40, -121, -126, 73, 49,
            56, 90, 73, 112, 117, 107, 47, -31, -41, 86, 21, 104, -124, 111,
            11, 18, 80, -108, 87, 3, -18, -16, -89, -67, -62, -47, -91,
    };

    /**
     * Second reference encoding. It is compared only while the running app has FLAG_DEBUGGABLE
     * set, so it can never cause a match in a non-debuggable build.
     */
    private static byte[] callerCertDebug = {
            48, -126, 2, -28, 48, -126, 1, -52, 2, 1, 1, 48, 13, 6,
            9, 42, -122, 72, -122, -9, 13, 1, 1, 5, 5, 0, 48, 55,
            49, 22, 48, 20, 6, 3, 85, 4, 3, 12, 13, 65, 110, 100,
            114, 111, 105, 100, 32, 68, 101, 98, 117, 103, 49, 16, 48, 14,
            6, 3, 85, 4, 10, 12, 7, 65, 110, 100, 114, 111, 105,
            100, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 85,
            83, 48, 32, 23, 13, 50, 49, 48, 56, 51, 48, 48, 56,
            49, 53, 49, 53, 90, 24, 15, 50, 48, 53, 49, 48, 56,
            50, 51, 48, 56, 49, 53, 49, 53, 90, 48, 55, 49, 22,
            48, 20, 6, 3, 85, 4, 3, 12, 13, 65, 110, 100, 114,
            111, 105, 100, 32, 68, 101, 98, 117, 103, 49, 16, 48, 14, 6,
            3, 85, 4, 10, 12, 7, 65, 110, 100, 114, 111, 105, 100,
            49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 85, 83,
            48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13,
            1, 1, 1, 5, 0, 3, -126, 1, 15, 0, 48, -126, 1,
            10, 2, -126, 1, 1, 0, -93, 42, -39, -33, -59, -15, 34, 23,
            39, -51, 109, 43, 12, -125, 44, 126, 44, 56, 56, 58, -104, -128,
            88, -57, 9, 102, -60, -96, 110, -118, -12, -32, 41, -9, -97, -93,
            -76, -120, -72, 37, -39, -106, -17, 5, 107, -86, 16, -102, 98, 89,
            -69, 59, -48, -15, -41, -115, -5, -39, 82, -125, -116, 87, 65, 15,
            -56, -71, -93, -93, -23, -14, 16, -115, -91, -6, 30, 5, -33, -45,
            102, -61, 119, -10, -45, -99, -57, 20, -112, 30, 112, -117, 12, 35,
            -7, 126, 101, -85, -75, 17, 21, -106, -32, -3, -39, -39, -19, -104,
            -121, -97, 75, -91, -85, -69, -96, 13, -42, -89, 85, -61, 19, -93,
            21, -104, -32, -2, -20, -62, 74, -96, -34, 8, 20, 41, -116, -36,
            74, -125, 58, 87, -75, -96, -92, -41, -14, 100, -104, 11, 105, -79,
            -87, -13, -56, -30, 62, 116, 7, -96, -45, -89, 73, -45, 12, -4,
            64, -89, -2, 98, 32, -10, -117, 29, -77, 78, 116, -29, -31, -51,
            -87, -10, -112, -93, -21, -32, 13, -73, 81, 49, -60, 90, 22, -18,
            113, 60, -33, -117, 17, -3, 37, 104, -102, -120, -35, 111, 50, -74,
            -118, 116, -61, -11, 103, 27, -38, 116, 76, 117, 71, 72, 98, 106,
            45, -23, 97, 32, 114, 91, 26, -123, 87, -126, -108, 49, 28, -80,
            34, -38, 92, 9, -100, 20, -120, -103, -96, -61, -40, 16, 127, 95,
            -13, -65, 18, -71, -91, 6, -111, -15, -61, 25, 2, 3, 1, 0,
            1, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 5,
            5, 0, 3, -126, 1, 1, 0, 53, -5, 71, -101, -88, 119, 48,
            -102, 20, -44, 74, 59, -55, 68, -3, 24, -52, -17, -42, -8, 102,
            -2, -109, 4, 11, -40, -1, 96, 9, -100, 55, 127, -82, -8, 62,
            2, -83, 22, -87, -86, -118, 7, 43, -75, 40, -4, -78, -4, 118,
            53, -57, -37, 90, 35, 10, -128, 6, 82, 124, 51, -69, -59, 74,
            69, 74, -107, 18, 118, -125, 91, 61, 28, 105, 74, -92, -83, -114,
            -71, 15, 51, 75, 66, 30, -37, -62, 4, -58, -67, 51, -9, 23,
            94, -7, -127, -29, 51, -72, -66, -125, 68, 35, -17, 17, -7, -109,
            -48, 54, 39, 82, 12, -127, 97, -121, -5, -3, 108, -16, 16, -68,
            -8, 25, -81, 41, -44, 90, -73, 73, -66, 80, -28, -113, 67, 85,
            117, 17, 2, -79, -50, -22, -11, 15, 100, -46, 39, -53, 8, 112,
            -79, 127, -90, -91, -74, 85, 31, 112, 83, 124, -47, 17, 114, 116,
            -85, -2, -39, 87, -93, -96, -61, 34, -75, 13, 60, 78, 121, 59,
            30, 64, 68, 8, -83, -123, 45, -67, 113, 73, 123, -31, 107, 21,
            -40, -64, 8, -18, 51, 1, -80, 20, 83, 44, 84, -72, -33, -61,
            39, 68, -67, 26, -108, 34, 93, 106, -41, -53, -107, -119, -25, 74,
            -3, -117, -32, -1, -38, 4, 40, 4, 110, -24, 107, 56, 21, -90,
            36, -85, -96, 65, 114, -97, -85, 66, 15, -104, 69, -19, 60, 39,
            -37, 72, 79, 81, 93, 33, 34, -60, -26, -56, -102
    };

    /**
     * Returns true as soon as a package under uid whose name equals packageName, ignoring case,
     * has a signer whose SHA-256 string equals cetRecBlob, ignoring case. Packages with other
     * names are skipped. A NameNotFoundException on the matched package is logged and the loop
     * goes on. A null package list, an empty signer list or no matching hash all end in false.
     * packageName must be non-null, because equalsIgnoreCase is called on it.
     */
    public static boolean isValidUid(Context context, int uid, String packageName, String cetRecBlob) {
        PackageManager packageManager = context.getPackageManager();
        // getPackagesForUid may return null for an unknown UID and may return several names when
        // apps share a UID, so every entry is examined.
        String[] packagesForUid = packageManager.getPackagesForUid(uid);
        // result stays true for the whole call and is only forwarded to each DefaultLogger call.
        Boolean result=true;
        DefaultLogger.info("Check Valid UID",result);
        if (packagesForUid != null) {
            // Records whether any name matched, so a separate toast can report a UID that has no
            // package named packageName.
            Boolean profileMatched = false;
            for (String pkg : packagesForUid) {
                if (!packageName.equalsIgnoreCase(pkg)) {
                    // Every toast sits in its own empty catch, so a toast failure can never change
                    // the validation result.
                    try {
                        RemoteControlPluginApplication.Companion.showToast("App Name" + packageName);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        RemoteControlPluginApplication.Companion.showToast("Matched App Name : " + packageName);
                    } catch (Exception e) {
                    }
                    // Set before the signature lookup, so the name counts as matched even if that
                    // lookup then throws.
                    profileMatched = true;
                    try {
                        // The helper reads signingInfo on API 28 and later when this PackageInfo
                        // carries it, and otherwise reads the signatures array this flag requests.
                        PackageInfo packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                        Signature[] packageSignatures = getSignaturesForPackage(packageInfo);
                        // A null or empty signer array is handled like an unreadable package: the
                        // failure is reported and the loop moves on, with no exception.
                        if (packageSignatures != null && packageSignatures.length > 0) {
                            try {
                                RemoteControlPluginApplication.Companion.showToast("Signature size:" + packageSignatures.length);
                            } catch (Exception e) {
                            }
                            for (Signature signInfo : packageSignatures) {
                                // The whole encoded signature is hashed, so cetRecBlob must be the
                                // hash of the complete signer encoding, in the string form
                                // HashUtil returns.
                                String caSha256HashString = HashUtil.getSha256HashString(signInfo.toByteArray());
                                if (caSha256HashString.equalsIgnoreCase(cetRecBlob)) {
                                    DefaultLogger.info("Signature matched for  " + pkg,result);
                                    try {
                                        DefaultLogger.info("SHA MATCHED : "+packageName,result);
                                        RemoteControlPluginApplication.Companion.showToast("SHA matched");
                                    } catch (Exception e) {
                                    }
                                    // The first matching signer ends the call, and no later
                                    // signers or packages are examined.
                                    return true;
                                } else {
                                    // A mismatch only logs both strings and continues, so a
                                    // package with several signers still passes if a later signer
                                    // matches.
                                    DefaultLogger.info("SHA MISMATCHED : "+packageName,result);
                                    DefaultLogger.info("APP SIGN : "+caSha256HashString,result);
                                    DefaultLogger.info("CERTIFICATE : "+cetRecBlob,result);
                                    try {
                                        RemoteControlPluginApplication.Companion.showToast("SHA mismatched");
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            try {
                                RemoteControlPluginApplication.Companion.showToast("Unable to get signature info");
                            } catch (Exception e) {
                            }
                            DefaultLogger.info("Unable to get signature info for " + pkg,result);
                        }
                    } catch (PackageManager.NameNotFoundException exception) {
                        // Raised when pkg cannot be resolved by PackageManager; the loop continues
                        // with the remaining packages.
                        DefaultLogger.error("Exception while getting app info ", exception);
                        try {
                            RemoteControlPluginApplication.Companion.showToast("Exception while getting app info");
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            // Reached only when no signer matched, which separates "name never matched" from "name
            // matched but hash failed".
            if (!profileMatched) {
                try {
                    RemoteControlPluginApplication.Companion.showToast(packageName+" didn't match");
                } catch (Exception e) {
                }
            }
        } else {
            try {
                RemoteControlPluginApplication.Companion.showToast("No package name info found");
            } catch (Exception e) {
            }
            DefaultLogger.info("No package name info found for the given uid",result);
        }
        // Every failure path falls through to this point, so false is returned unless the return
        // inside the hash loop ran.
        DefaultLogger.info("InValid UID",result);
        return false;
    }

    /**
     * Returns true when any package under uid, whatever its name, has a signer whose bytes equal
     * callerCert. It also returns true when those bytes equal callerCertDebug and the app owning
     * context is debuggable. Whole byte arrays are compared, with no hashing. A null package list
     * returns false early. Missing signers and NameNotFoundException are logged and skipped.
     */
    public static boolean isValidUid(Context context, int uid) {
        PackageManager packageManager = context.getPackageManager();
        String[] packagesForUid = packageManager.getPackagesForUid(uid);
        Boolean result=true;
        if (packagesForUid != null) {
            DefaultLogger.info("Else No package name info found for the given uid",result);
            for (final String pkg : packagesForUid) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                    Signature[] packageSignatures = getSignaturesForPackage(packageInfo);
                    // Unlike the other overload, an empty array passes this check and simply ends
                    // the inner loop with no match.
                    if (packageSignatures != null) {
                        for (Signature signInfo : packageSignatures) {
                            // byteArrayEquals needs the same length and every byte equal, so a
                            // signer whose encoding has a different length is rejected before any
                            // byte is compared.
                            if (byteArrayEquals(callerCert, signInfo.toByteArray())) {
                                RemoteControlPluginApplication.Companion.showToast("UID: SHA matched");
                                DefaultLogger.info("Signature matched for  " + pkg,result);
                                return true;
                            }
                            // Debuggability is read from context's own ApplicationInfo, not from
                            // pkg's, so it reflects the build running this check.
                            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                                    && byteArrayEquals(callerCertDebug, signInfo.toByteArray())) {
                                RemoteControlPluginApplication.Companion.showToast("UID: SHA matched");
                                DefaultLogger.info("Signature matched for  " + pkg,result);
                                return true;
                            }
                            // Runs once for each signer that matched neither reference, so a
                            // package with two signers can toast once before a later signer
                            // matches.
                            try {
                                RemoteControlPluginApplication.Companion.showToast("UID: SHA miss matched");
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        DefaultLogger.info("Unable to get signature info for " + pkg,result);
                    }
                } catch (PackageManager.NameNotFoundException exception) {
                    DefaultLogger.error("Exception while getting app info ", exception);
                }
            }
        } else {
            // Returns false at once, so the closing log at the end of the method is skipped on
            // this path.
            DefaultLogger.info("No package name info found for the given uid",result);
            return false;
        }
        // Reached only after every package was examined and none had a matching signer.
        DefaultLogger.info("isValidUid : return false",result);
        return false;
    }

    /**
     * On API 28 (P) and later, returns signingInfo.getApkContentsSigners() when signingInfo is
     * non-null, and otherwise falls back to packageInfo.signatures. The result may be null or
     * empty, and both callers test for null before iterating.
     */
    private static Signature[] getSignaturesForPackage(PackageInfo packageInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && packageInfo.signingInfo != null) {
            return packageInfo.signingInfo.getApkContentsSigners();
        } else {
            return packageInfo.signatures;
        }
    }

    /**
     * Null-aware element comparison. The same reference, including both null, is equal, and a
     * single null side is unequal. Otherwise the lengths must match and then each index must
     * match: for example, {1,2} against {1,3} passes the length check and returns false at index
     * 1.
     */
    private static boolean byteArrayEquals(byte[] lhs, byte[] rhs) {
        if (lhs == rhs) {
            return true;
        }
        if ((lhs != null) && (rhs != null)) {
            int length = lhs.length;
            // Checking length first also keeps the indexed loop inside the bounds of both arrays.
            if (rhs.length != length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (lhs[i] != rhs[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
