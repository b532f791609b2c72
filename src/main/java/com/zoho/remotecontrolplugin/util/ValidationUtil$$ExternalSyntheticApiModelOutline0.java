/*
 * Declares an empty final class that has no fields, methods or constructors.
 */
package com.zoho.remotecontrolplugin.util;

public final /* synthetic */ class ValidationUtil$$ExternalSyntheticApiModelOutline0 {
}
