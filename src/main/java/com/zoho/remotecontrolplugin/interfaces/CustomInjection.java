/*
 * Lets an application take setup and cleanup calls carrying maps of named values.
 */
package com.zoho.remotecontrolplugin.interfaces;

import java.util.HashMap;
import java.util.Map;

public interface CustomInjection {
    void setupInjection(Map<String, Object> map);

    void cleanupInjection(HashMap<String, Object> map);
}
