/*
 * Keeps the running application in a static field and points DefaultLogger at filesDir when it is
 * created, so showToast can be called from anywhere.
 */
package com.zoho.remotecontrolplugin

import android.app.Application
import android.widget.Toast
import com.zoho.remotecontrolplugin.logging.DefaultLogger

open class RemoteControlPluginApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        DefaultLogger.defaultAgentParentDir = filesDir
    }

    companion object {
        private lateinit var instance: RemoteControlPluginApplication

        /**
         * Called before onCreate it throws, because the lateinit instance is still unset.
         */
        fun showToast(message: String) {
            Toast.makeText(instance, message, Toast.LENGTH_SHORT).show()
        }
    }
}
