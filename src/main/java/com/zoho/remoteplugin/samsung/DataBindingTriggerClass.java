/*
 * Declares an empty public class with no fields, methods or behavior of its own.
 */
package com.zoho.remoteplugin.samsung;

public class DataBindingTriggerClass {}
