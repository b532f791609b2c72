/*
 * Static logging facade over a single java.util.logging Logger that writes to two rotating text
 * files on device storage. Every static entry point builds the one instance on first use. The
 * constructor finds the log folder through getAgentDirectory, getLogsDirectory and
 * createDirectory, then attaches a FileHandler; when no folder can be created, the logger still
 * exists but has no file handler. info messages are written only when the caller passes true, and
 * setLogLevel sets the level of both the logger and its handlers.
 */
package com.zoho.remotecontrolplugin.logging;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Default logger class used to log message based on the Log level.
 */
public class DefaultLogger {

    /**
     * Created on the first call to any static method; each static method checks it for null before
     * using it.
     */
    private static DefaultLogger logger = null;
    private Logger systemLogger = null;
    private static final String LOG_TAG = "RemotePluginLogger";
    private static final String LOG_FILE_NAME = "remotepluginlog%g.txt";
    /**
     * Read only once, when the singleton is built, so it must be set before the first log call to
     * have any effect; it is used only when external storage cannot be written.
     */
    public static File defaultAgentParentDir = null;
    /**
     * Byte limit of each log file; with two files, about 512000 bytes of log are kept before the
     * oldest content is overwritten.
     */
    private static final int LOG_SIZE = 256000;
    private static final String MDM_DIRECTORY = "memdm";

    private DefaultLogger() {
        try {
            LogManager logManager = LogManager.getLogManager();
            systemLogger = Logger.getLogger(logTag());
            FileHandler fileHandler;
            String filePath = getFilePath(fileName());
            if(filePath != null) {
                // FileHandler replaces %g in the name with the generation number 0 or 1, and the
                // final true appends to existing files instead of truncating them on each start.
                fileHandler = new FileHandler(filePath,
                        fileSize(), numberOfFiles(), true);
                fileHandler.setFormatter(new LogFormatter());
                fileHandler.setLevel(Level.INFO);
                systemLogger.addHandler(fileHandler);
            }
            // Handler and logger both start at INFO, so FINE records from debug are dropped until
            // setLogLevel lowers them.
            systemLogger.setLevel(Level.INFO);
            logManager.addLogger(systemLogger);
        } catch (Exception e) {
            // A failure while opening the file is only reported to logcat, and systemLogger may
            // then have no file handler.
            Log.e("[Remote]Exception", e.getMessage() + " " + e.getCause());
        }
    }

    /**
     * Used to create or initialize the logger
     */
    public static DefaultLogger getInstance() {
        if(logger == null) {
            initialize();
        }
        return logger;
    }

    /**
     * Creating Default logger instance
     */
    private static void initialize() {
        logger = new DefaultLogger();
    }

    private Logger getSystemLogger() {
        return systemLogger;
    }

    /**
     * This method is used to get the list of File names
     * used in logging process of plugin.
     *
     * @return String [] - Log names list
     */
    protected String[] getAllFileNames() {
        String[] fileNames = new String[numberOfFiles()];
        String fileName = fileName();
        for(int i = 0; i < fileNames.length; i++) {
            // Builds the same names FileHandler produces, "remotepluginlog0.txt" and
            // "remotepluginlog1.txt" for the two files.
            fileNames[i] = fileName.replace("%g", Integer.valueOf(i).toString());
        }
        return fileNames;
    }

    /**
     * This method is used to get the file path along with folder directory.
     *
     * @param fileName - Name of file
     * @return String - Path of the file
     */
    private String getFilePath(String fileName) {
        String logsDirectory = getLogsDirectory("logs");
        if(logsDirectory != null) {
            // The result still contains %g, for example the memdm/logs folder under external
            // storage followed by remotepluginlog%g.txt, and FileHandler expands it.
            return logsDirectory + fileName;
        } else {
            return null;
        }
    }

    /**
     * This method is used to log the information log in file
     *
     * @param message - info needs to be logged.
     */
    private void logInfo(String message) {
        log(Level.INFO, message);
    }

    /**
     * This method is used to log the debug log in file
     *
     * @param message - debug message need to be logged
     */
    private void logDebug(String message) {
        log(Level.FINE, message);
    }

    /**
     * This method is used to log the error message at warning level.
     *
     * @param message - error messgae needs to be logged
     */
    private void logError(String message) {
        // Single-argument error messages are logged at WARNING, not SEVERE.
        log(Level.WARNING, message);
    }

    /**
     * Writes the message and the full stack trace as two separate SEVERE records, with the trace
     * captured into a string through a PrintWriter; the NoSuchMethodError and Throwable overloads
     * behave the same way.
     */
    private void logError(String message, Exception exception) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer, true);
        exception.printStackTrace(printWriter);
        printWriter.flush();
        writer.flush();
        log(Level.SEVERE, message);
        log(Level.SEVERE, writer.toString());
    }

    private void logError(String message, NoSuchMethodError exception) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer, true);
        exception.printStackTrace(printWriter);
        printWriter.flush();
        writer.flush();
        log(Level.SEVERE, message);
        log(Level.SEVERE, writer.toString());
    }

    private void logError(String message, Throwable exception) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer, true);
        exception.printStackTrace(printWriter);
        printWriter.flush();
        writer.flush();
        log(Level.SEVERE, message);
        log(Level.SEVERE, writer.toString());
    }

    private void log(Level level, String message) {
        systemLogger.log(level, message);
    }

    private String fileName() {
        return LOG_FILE_NAME;
    }

    private String logTag() {
        return LOG_TAG;
    }

    /**
     * This method is used to log the error alone according to exception type.
     * This method is not needed to check whether log the error or not
     * based on log level.
     * This method is used when there is no chance to miss the exception.
     *
     * @param message     - error messgae needs to be logged
     * @param exception - NoSuchMethodError and  Exception
     */
    public static void error(String message,Exception exception) {
        if (logger == null) {
            initialize();
        }
        logger.logError(message,exception);
    }
    /**
     * Java picks the most specific overload, so Exception arguments go to error(String,
     * Exception), NoSuchMethodError goes to its own overload, and any other Throwable lands here;
     * all three give the same output.
     */
    public static void error(String message,Throwable exception) {
        if (logger == null) {
            initialize();
        }
        logger.logError(message,exception);
    }

    public static void error(String message,NoSuchMethodError exception) {
        if (logger == null) {
            initialize();
        }
        logger.logError(message,exception);
    }

    /**
     * Passes the message on with logging disabled, so nothing is written.
     *
     * @param message - info message.
     */
    public static void info(String message) {
        info(message,false);
    }

    /**
     * This method is used to log the info messages
     *
     * @param message - info alone needs to be logged.
     * @param canLog - the message is logged only when true.
     */
    public static void info(String message,Boolean canLog) {
        if (logger == null) {
            initialize();
        }
        // canLog is unboxed from Boolean, so passing null throws a NullPointerException instead of
        // skipping the message.
        if(canLog){
            logger.logInfo(message);
        }

    }

    /**
     * This method is used to log the debug messages
     *
     * @param message - debug message needs to be logged.
     */
    public static void debug(String message) {
        if (logger == null) {
            initialize();
        }
        // Logged at FINE, which the default INFO level filters out.
        logger.logDebug(message);
    }

    /**
     * This method is used to log the error messages
     *
     * @param message - error messgae needs to be logged
     */
    public static void error(String message) {
        if (logger == null) {
            initialize();
        }
        logger.logError(message);
    }

    public static void setLogLevel(Level logLevel) {
        try {
            if (logger == null) {
                initialize();
            }
            Logger internalLogger = logger.getSystemLogger();
            Handler[] handlers = internalLogger.getHandlers();
            if (handlers != null) {
                for (Handler handler : handlers) {
                    // A record is written only if both the logger level and the handler level
                    // allow it, which is why both are changed together.
                    handler.setLevel(logLevel);
                }
            }
            internalLogger.setLevel(logLevel);
        } catch (Exception e) {
            Log.e(DefaultLogger.class.getName(), "Exception in setting log level " + e.getMessage());
        }
    }

    private String getLogsDirectory(String directoryName) {
        String directoryPath = null;
        String agentDirectory = getAgentDirectory();
        if (agentDirectory != null) {
            // Appends the subfolder, so "/x/" with "logs" gives "/x/logs/"; the method returns
            // null if that folder cannot be created.
            agentDirectory = agentDirectory + directoryName + File.separator;
            File agentDirectoryFile = new File(agentDirectory);
            if (createDirectory(agentDirectoryFile)) {
                directoryPath = agentDirectory;
            }
        }

        return directoryPath;
    }

    private String getAgentDirectory() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String agentDir = null;
        // The fallback parent is used as it is, without the memdm subfolder, and only when
        // external storage is not writable.
        if (!externalStorageDirectory.canWrite() && defaultAgentParentDir != null) {
            agentDir = defaultAgentParentDir.getAbsolutePath() + File.separator;
        } else if(externalStorageDirectory != null) {
            agentDir = externalStorageDirectory.getAbsolutePath() + File.separator + MDM_DIRECTORY + File.separator;
            File agentDirectory = new File(agentDir);
            // If memdm cannot be created, null passes up through getLogsDirectory and getFilePath,
            // and no file handler is attached.
            if (!createDirectory(agentDirectory)) {
                agentDir = null;
            }
        }
        return agentDir;
    }

    private boolean createDirectory(File agentDirectory) {
        // Returns true when the folder already exists or mkdirs creates it.
        if(!agentDirectory.exists()) {
            if(!agentDirectory.mkdirs()) {
                Log.e(LOG_TAG, "Unable to create directory");
                return false;
            }
        }
        return true;
    }

    private int fileSize() {
        return LOG_SIZE;
    }

    private int numberOfFiles() {
        return 2;
    }
}
