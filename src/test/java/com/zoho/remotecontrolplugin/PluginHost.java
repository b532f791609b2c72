/*
 * Connects a host to AddonService within one Robolectric process. The constructor creates the
 * service and wraps the binder from onBind in a Messenger. installCaller registers the sending
 * package in the shadow PackageManager. send sets the shadow calling uid, delivers the message and
 * idles the main looper. The plug-in's handler runs on the main looper, so nothing happens until
 * idle or waitUntil drains it. Install a caller before sending, or the message is dropped.
 */
package com.zoho.remotecontrolplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.zoho.remotecontrolplugin.util.ValidationUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Plays the host app under Robolectric, for the tests and the example: installs a caller package,
 * binds the plug-in's AddonService, sends it messages and waits for what comes back.
 */
public final class PluginHost {
    /**
     * The Robolectric application, whose shadow records the toasts shown and the services stopped.
     */
    public final Application application = RuntimeEnvironment.getApplication();
    public final AddonService service;
    private final Messenger plugin;

    public PluginHost() {
        // Runs before the service is created, so the platform is fixed before any Retrofit code in
        // the service can load it.
        deliverRetrofitCallbacksOnMainThread();
        service = Robolectric.buildService(AddonService.class).create().get();
        plugin = new Messenger(service.onBind(new Intent(application, AddonService.class)));
    }

    /** As on a device, Retrofit is to call back on the main thread: it decides by the VM's name once. */
    private static void deliverRetrofitCallbacksOnMainThread() {
        String vmName = System.getProperty("java.vm.name");
        // The name is changed only while retrofit2.Platform initialises. forName with true runs
        // its static setup, and finally restores the name even if loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, PluginHost.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    /** The release certificate the plug-in trusts, read from ValidationUtil itself. */
    public static byte[] trustedCertificate() {
        // Reads the private static callerCert field.
        return ReflectionHelpers.getStaticField(ValidationUtil.class, "callerCert");
    }

    /** Makes the device report uid as the package packageName, signed with certificate. */
    public static void installCaller(int uid, String packageName, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // One signature holding exactly these bytes; ValidationUtilTest shows the check compares
        // their SHA-256.
        info.signatures = new Signature[] {new Signature(certificate)};
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).installPackage(info);
        // Maps the uid to this package, so a lookup of the caller's uid finds it.
        shadowOf(packageManager).setPackagesForUid(uid, packageName);
    }

    /** A token validation request as the host sends it, with the device's details. */
    public static Bundle tokenRequest(String baseUrl, String token, String serverTokenSignature) {
        // Every value is a string, isPlugin included, matching the handler's getString reads. An
        // empty signature sends the request to the server; "true" skips it in AddonServiceTest.
        Bundle data = new Bundle();
        data.putString(IncomingRemoteCommandHandler.KEY_BASE_URL, baseUrl);
        data.putString(IncomingRemoteCommandHandler.KEY_ENCRIP_KEY, token);
        data.putString(IncomingRemoteCommandHandler.KEY_SESSION_KEY, "session-7");
        data.putString(IncomingRemoteCommandHandler.KEY_DEVICE_TYPE, "phone");
        data.putString(IncomingRemoteCommandHandler.KEY_SDK_VERSION, "35");
        data.putString(IncomingRemoteCommandHandler.KEY_OS_VERSION, "15");
        data.putString(IncomingRemoteCommandHandler.KEY_IS_PLUGIN, "true");
        data.putString(IncomingRemoteCommandHandler.KEY_MANUFACTURER, "samsung");
        data.putString(IncomingRemoteCommandHandler.KEY_MODEL, "SM-X");
        data.putString(IncomingRemoteCommandHandler.KEY_HEADER, "host-agent");
        data.putString(IncomingRemoteCommandHandler.KEY_SERVER_TOKEN_SIGNATURE, serverTokenSignature);
        return data;
    }

    public void send(int uid, int what, Bundle data, Messenger replyTo) throws RemoteException {
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = replyTo;
        // Messenger stamps sendingUid from the binder's calling uid, so this makes the message
        // come from uid.
        ShadowBinder.setCallingUid(uid);
        plugin.send(message);
        // Idling runs the handler and whatever it posts, so synchronous work is done when send
        // returns; network replies may still be pending.
        idle();
    }

    /** Asks the status as the host does; null when no answer came. */
    public Boolean askIsPluginValid(int uid) throws RemoteException {
        List<Boolean> answers = new ArrayList<>();
        // The reply handler also runs on the main looper, so any answer is already in the list
        // once send's idle has run.
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.getData().getBoolean(IncomingRemoteCommandHandler.KEY_IS_PLUGIN_VALID));
            }
        });
        send(uid, IncomingRemoteCommandHandler.MSG_IS_PLUGIN_VALID, new Bundle(), replyTo);
        // Only the first answer counts; an empty list means the message was dropped.
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** Runs the main looper until done holds or about ten seconds pass (Robolectric's clocks stand still); tells whether it holds. */
    public static boolean waitUntil(BooleanSupplier done) {
        // 500 rounds of 20 ms make the ten seconds of real sleep. The looper is drained after each
        // one, so callbacks posted from network threads get run.
        for (int round = 0; round < 500; round++) {
            // Checked before the first sleep, so a condition that already holds returns at once.
            if (done.getAsBoolean()) {
                return true;
            }
            LockSupport.parkNanos(20_000_000L);
            idle();
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the service stopped itself since the last call: each reported stop is taken off Robolectric's list. */
    public boolean serviceStopped() {
        return shadowOf(application).getNextStoppedService() != null;
    }

    public List<String> toastsShown() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(application).getShownToasts()) {
            // Reads each toast's text from the private text field of its shadow by reflection, in
            // the order Robolectric lists them.
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }
}
