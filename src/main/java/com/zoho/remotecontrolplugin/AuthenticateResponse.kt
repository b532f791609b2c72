/*
 * Models an authentication reply: an optional representation carrying keys and plug-in details,
 * and an optional error.
 */
package com.zoho.remotecontrolplugin

class AuthenticateResponse(val representation: Representation?, val error: Error?) {

    class Representation(val backwardCompatibilityKey: String?, val pluginDetails: String?)

    class Error(val errorCode: String?, val message: String?)
}
