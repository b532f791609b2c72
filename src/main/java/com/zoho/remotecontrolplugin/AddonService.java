/*
 * Bound Android service that hands clients a Messenger whose IncomingRemoteCommandHandler receives
 * their remote commands and is given this service as its ApiCall.IBoundServiceCallback. Through
 * that callback, the handler can reach the current Messenger with getMessenger or ask the service
 * to stop itself with unBindService. Teardown, whether the system starts it or unBindService does,
 * runs the application's CustomInjection cleanup and then resets ApiCall state.
 */
package com.zoho.remotecontrolplugin;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.widget.Toast;

import com.zoho.remotecontrolplugin.interfaces.CustomInjection;
import com.zoho.remotecontrolplugin.logging.DefaultLogger;

import java.util.HashMap;

public class AddonService extends Service implements ApiCall.IBoundServiceCallback {
    /**
     * Replaced on every onBind, so getMessenger returns the one from the latest bind and null
     * before any bind.
     */
    Messenger mMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        DefaultLogger.info("onBind", true);
        Toast.makeText(getApplicationContext(), "Binding", Toast.LENGTH_SHORT).show();
        mMessenger = new Messenger(new IncomingRemoteCommandHandler(getApplicationContext(),this));
        DefaultLogger.info("AddonService:onBind", true);
        return mMessenger.getBinder();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        DefaultLogger.info("unbindService",true);
        // The toast calls are wrapped so a failure to show them never stops the unbind from
        // reaching super.unbindService.
        try {
            Toast.makeText(getApplicationContext(),"Unbind",Toast.LENGTH_SHORT).show();
            RemoteControlPluginApplication.Companion.showToast("UN_BIND");
        }catch (Exception ex) {

        }
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        DefaultLogger.info("onDestroy",true);
        // Cleanup runs only when the application object implements CustomInjection, and it
        // receives an empty map; ApiCall is reset either way.
        if (getApplicationContext() != null && getApplicationContext() instanceof CustomInjection) {
            DefaultLogger.info("Cleanup in " +getApplicationContext().getClass().getName());
            ((CustomInjection)getApplicationContext()).cleanupInjection(new HashMap<>());
        }
        ApiCall.INSTANCE.reset(getApplicationContext());
        try {
            RemoteControlPluginApplication.Companion.showToast("DESTROY");
        }catch (Exception exception){

        }
        super.onDestroy();
    }

    @Override
    public void unBindService() {
        Toast.makeText(getApplicationContext(),"Unbind",Toast.LENGTH_SHORT).show();
        DefaultLogger.info("unBindService",true);
        Intent intent = new Intent(getApplicationContext(), AddonService.class);
        stopService(intent);
        // onDestroy is called directly after the stop is requested, so the injection cleanup and
        // the ApiCall reset have finished by the time this method returns.
        onDestroy();
        DefaultLogger.info("END", true);
    }

    @Override
    public Messenger getMessenger() {
        return mMessenger;
    }
}
