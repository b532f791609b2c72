/*
 * Turns java.util.logging records into text lines for a log handler, each ending with the platform
 * line separator.
 */
package com.zoho.remotecontrolplugin.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats each log record as one line: its time, level and message.
 */
public class LogFormatter extends Formatter {

    /**
     * The US locale keeps the digits Western whatever the device language; times use the default
     * zone, to the millisecond.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public String format(LogRecord record) {
        return dateFormat.format(new Date(record.getMillis())) + " " + record.getLevel() + " "
                + formatMessage(record) + System.lineSeparator();
    }
}
