/*
 * Declares one public class whose only member is an integer constant, _all, fixed at zero.
 */
package com.zoho.remoteplugin.samsung;

public class BR {
    public static final int _all = 0;
}
