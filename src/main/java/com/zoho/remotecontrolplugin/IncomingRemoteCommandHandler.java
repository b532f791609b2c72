/*
 * Receives the host's messages on the main looper and checks each sender's uid with one
 * PluginVerifier before acting. A token request forwards every bundle field to
 * ApiCall.checkPluginValidation. A URL request forwards only session key, base URL, header and
 * signature to checkPluginValidationWithUrl. Both calls get the service callback and the verifier.
 * A status request is answered straight away on the sender's replyTo Messenger.
 */
package com.zoho.remotecontrolplugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zoho.remotecontrolplugin.logging.DefaultLogger;

/**
 * Handles the host app's messages: checks the sender, then runs the token or URL validation
 * or answers whether the plug-in is valid.
 */
public class IncomingRemoteCommandHandler extends Handler {
    /**
     * Codes the host puts in what; any other code reaches Handler's empty default and is ignored.
     */
    public static final int MSG_VALIDATE_TOKEN = 1;
    public static final int MSG_VALIDATE_URL = 2;
    public static final int MSG_IS_PLUGIN_VALID = 3;

    /**
     * Every value is read as a string, isPlugin included, so a boolean put under a key reads as
     * empty text.
     */
    public static final String KEY_SESSION_KEY = "sessionKey";
    public static final String KEY_BASE_URL = "baseUrl";
    public static final String KEY_ENCRIP_KEY = "encripKey";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_IS_PLUGIN = "isPlugin";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_MODEL = "model";
    public static final String KEY_HEADER = "header";
    public static final String KEY_SERVER_TOKEN_SIGNATURE = "serverTokenSignature";
    public static final String KEY_IS_PLUGIN_VALID = "isPluginValid";

    private final Context context;
    private final ApiCall.IBoundServiceCallback serviceCallback;
    private final PluginVerifier pluginVerifier;

    public IncomingRemoteCommandHandler(Context context, ApiCall.IBoundServiceCallback serviceCallback) {
        // On the main looper, messages run one at a time in arrival order, and the API calls start
        // on the main thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.serviceCallback = serviceCallback;
        // A single verifier serves every message this handler sees.
        this.pluginVerifier = new PluginVerifier(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // A failing uid drops the message with no reply, so a caller waiting on replyTo never
        // hears back.
        pluginVerifier.setSendingId(msg.sendingUid);
        if (!pluginVerifier.isSendingUidValid(msg.sendingUid)) {
            DefaultLogger.info("IncomingRemoteCommandHandler: message dropped, unknown caller " + msg.sendingUid, true);
            return;
        }
        Bundle data = msg.getData();
        switch (msg.what) {
            case MSG_VALIDATE_TOKEN:
                // The session key is read without the empty default, so a missing one arrives as
                // null; every other field arrives as empty text.
                ApiCall.INSTANCE.checkPluginValidation(context, data.getString(KEY_SESSION_KEY),
                        value(data, KEY_BASE_URL), value(data, KEY_ENCRIP_KEY), value(data, KEY_SDK_VERSION),
                        value(data, KEY_DEVICE_TYPE), value(data, KEY_OS_VERSION), value(data, KEY_IS_PLUGIN),
                        value(data, KEY_MANUFACTURER), value(data, KEY_MODEL), value(data, KEY_HEADER),
                        value(data, KEY_SERVER_TOKEN_SIGNATURE), serviceCallback, pluginVerifier);
                break;
            case MSG_VALIDATE_URL:
                ApiCall.INSTANCE.checkPluginValidationWithUrl(context, value(data, KEY_SESSION_KEY),
                        value(data, KEY_BASE_URL), value(data, KEY_HEADER),
                        value(data, KEY_SERVER_TOKEN_SIGNATURE), serviceCallback, pluginVerifier);
                break;
            case MSG_IS_PLUGIN_VALID:
                // The reply's what repeats the request code, and its boolean is the validity read
                // when this message is handled.
                Message reply = Message.obtain(null, MSG_IS_PLUGIN_VALID);
                reply.getData().putBoolean(KEY_IS_PLUGIN_VALID, ApiCall.INSTANCE.isPluginValid(context));
                try {
                    // A host that has gone away raises RemoteException, which is logged and not
                    // rethrown.
                    msg.replyTo.send(reply);
                } catch (RemoteException exception) {
                    DefaultLogger.error("IncomingRemoteCommandHandler: status reply failed", exception);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    /**
     * A missing key, a null value or a non-string value gives "", e.g. a bundle without model
     * yields "".
     */
    private static String value(Bundle data, String key) {
        return data.getString(key, "");
    }
}
