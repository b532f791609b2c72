/*
 * Checks whether a calling UID may use the plugin and caches the UIDs that ValidationUtil accepts;
 * it also holds the UID of the current sender for ApiCall.
 */
package com.zoho.remotecontrolplugin;

import android.content.Context;

import com.zoho.remotecontrolplugin.logging.DefaultLogger;
import com.zoho.remotecontrolplugin.util.ValidationUtil;

import java.util.HashMap;

public class PluginVerifier implements ApiCall.IPluginVerifer {

    /**
     * Only UIDs that passed validation are stored, always with true; rejected UIDs are never
     * cached, so they are validated again on every call. getVerifier returns this same map, not a
     * copy.
     */
    private  HashMap<Integer,Boolean> validUidMap;
    private Context context;
    /**
     * Stays -1 until setSendingId is called.
     */
    private int sendingUid = -1;
    public PluginVerifier(Context context){
        this.context = context;
        this.validUidMap = new HashMap<>();
    }
    boolean isSendingUidValid(int sendingUid) {
        if (this.validUidMap.containsKey(sendingUid)) {
            DefaultLogger.info("isSendingUidValid sendingUid : true",true);
            return true;
        }
        else if(ValidationUtil.isValidUid(this.context,sendingUid)) {
            this.validUidMap.put(sendingUid,true);
            DefaultLogger.info("isSendingUidValid isValidUid",true);
            return true;
        } else {
            DefaultLogger.info("Else isSendingUidValid isValidUid:"+sendingUid,true);
        }
        DefaultLogger.info("isSendingUidValid failed",true);
        return false;
    }

    @Override
    public HashMap<Integer, Boolean> getVerifier() {
        return this.validUidMap;
    }

    @Override
    public void setSendingId(int sendingUid) {
        this.sendingUid = sendingUid;
    }

    @Override
    public int getSendingId() {
        return this.sendingUid ;
    }
}
