/*
 * Carries a plug-in's licence keys, certificate and numeric expiry as plain values.
 */
package com.zoho.remotecontrolplugin

class PluginDetails(
    val screenShare: String?,
    val appID: String?,
    val certificate: String?,
    val expiry: Long,
    val licenseKey: String?,
    val professionalLicenseKey: String?
)
