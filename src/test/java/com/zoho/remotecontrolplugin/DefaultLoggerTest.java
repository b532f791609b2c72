/*
 * Checks that DefaultLogger writes formatted lines to memdm/logs/remotepluginlog0.txt in external
 * storage, and that lines below the level set through setLogLevel are left out.
 */
package com.zoho.remotecontrolplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zoho.remotecontrolplugin.logging.DefaultLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;

@RunWith(RobolectricTestRunner.class)
public class DefaultLoggerTest {

    @Test
    public void linesLandFormattedInTheLogFileAtTheSetLevel() throws Exception {
        // A fresh process: the logger opens its file under this test's external storage.
        ReflectionHelpers.setStaticField(DefaultLogger.class, "logger", null);
        DefaultLogger.info("written through DefaultLogger", true);
        // WARNING hides the following info line but lets error through, which the test expects to
        // be logged at WARNING.
        DefaultLogger.setLogLevel(Level.WARNING);
        DefaultLogger.info("below the level", true);
        DefaultLogger.error("at the level");
        // Set back to INFO so the level this test chose is not left behind.
        DefaultLogger.setLogLevel(Level.INFO);

        File log = new File(Environment.getExternalStorageDirectory(), "memdm/logs/remotepluginlog0.txt");
        List<String> lines = Files.readAllLines(log.toPath());
        // The pattern pins LogFormatter's layout: a four-digit year, two-digit date and time
        // fields, three-digit milliseconds, then the level and the message. The line list is the
        // failure message.
        assertTrue(lines.toString(), lines.stream().anyMatch(line ->
                line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO written through DefaultLogger")));
        assertTrue(lines.stream().anyMatch(line -> line.endsWith(" WARNING at the level")));
        assertFalse(lines.stream().anyMatch(line -> line.contains("below the level")));
    }
}
