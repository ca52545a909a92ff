/*
 * Routes log messages, each with an integer level and a tag, to Android's logcat and to a file
 * through the global java.util.logging logger. configure stores the LogConfig and attaches a
 * size-limited FileHandler; until it runs, log does nothing. log checks each message against the
 * console and file thresholds and hands file output to logToFile, which stamps and prefixes the
 * text. A single instance is shared through getInstance.
 */
package garradex.buslogic.log;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogManager implements ILogManager {
    // Max size allowed (bytes)
    private static final int LOG_FILE_SIZE_LIMIT = 10240000;
    /**
     * Timestamp prefix for file lines, with millisecond precision.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * This is the process-wide global logger, so handlers added here also affect any other code
     * that logs through it.
     */
    private final Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    private LogConfig config;

    public static LogManager getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void configure(LogConfig config) {
        // The config is stored before the handler is built, so console logging still works if
        // opening the file throws.
        this.config = config;

        try {
            // The arguments are the file path, a size limit in bytes, a count of one file, and
            // append mode, so earlier runs' lines are kept. Each call adds one more handler to the
            // shared logger.
            FileHandler handler = new FileHandler(config.getLogFile(), LOG_FILE_SIZE_LIMIT, 1, true);
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
            // Keeps file records from also going to the root logger's handlers.
            logger.setUseParentHandlers(false);

        } catch (IOException e) {
        }
    }

    public LogConfig getConfig() {
        return config;
    }

    @Override
    public void log(int level, String tag, String msg) {
        // Before configure runs, config is null and every message is dropped.
        if (config != null) {
            // Console output needs debug mode, the console flag and a level at or above the
            // minimum. For example, with a minimum of WARNING (4), INFO (2) is skipped and ERROR
            // (5) is printed.
            if (config.isDebugMode() && config.isLogToConsole() && level >= config.getLogLevelConsole()) {
                switch (level) {
                    case LogLevel.VERBOSE:
                        Log.v(tag, msg);
                        break;
                    case LogLevel.DEBUG:
                        Log.d(tag, msg);
                        break;
                    case LogLevel.INFO:
                        Log.i(tag, msg);
                        break;
                    case LogLevel.WARNING:
                        Log.w(tag, msg);
                        break;
                    case LogLevel.ERROR:
                        Log.e(tag, msg);
                        break;
                    case LogLevel.FATAL:
                        Log.wtf(tag, msg);
                        break;
                    // This covers levels outside 1..6 that still pass the threshold, such as 7.
                    default:
                        Log.d(tag, msg);
                        break;
                }
            }

            // The file path does not depend on debug mode, only on the file flag and the file
            // threshold.
            if (config.isLogToFile() && level >= config.getLogLevelFile()) {
                logToFile(config.getLogFile(), level, tag, msg, true);
            }
        }
    }

    @Override
    public void log(int level, String tag, String msg, Throwable t) {
        // Appends the stack trace on a new line, then goes through the same filtering as a plain
        // message.
        log(level, tag, msg + "\n" + Log.getStackTraceString(t));
    }

    @Override
    public boolean logToFile(String logFile, int level, String tag, String msg, boolean debugMode) {
        // Every level is written with logger.info, so the java.util.logging level is always INFO
        // and the real level appears only as a letter. A line reads "<timestamp> -> W: [tag]msg",
        // with no space before msg. Returns true once written.
        switch (level) {
            case LogLevel.VERBOSE:
                try {
                    logger.info(simpleDateFormat.format(new Date(System.currentTimeMillis())) +
                            " -> V: [" + tag + "]" + msg);
                    return true;
                } catch (Exception e) {
                }
                break;
            case LogLevel.DEBUG:
                try {
                    logger.info(simpleDateFormat.format(new Date(System.currentTimeMillis())) +
                            " -> D: [" + tag + "]" + msg);
                    return true;
                } catch (Exception e) {

                }
                break;
            case LogLevel.INFO:
                try {
                    logger.info(simpleDateFormat.format(new Date(System.currentTimeMillis())) +
                            " -> I: [" + tag + "]" + msg);
                    return true;
                } catch (Exception e) {
                }
                break;
            case LogLevel.WARNING:
                try {
                    logger.info(simpleDateFormat.format(new Date(System.currentTimeMillis())) +
                            " -> W: [" + tag + "]" + msg);
                    return true;
                } catch (Exception e) {
                }
                break;
            case LogLevel.ERROR:
                try {
                    logger.info(simpleDateFormat.format(new Date(System.currentTimeMillis())) +
                            " -> E: [" + tag + "]" + msg);
                    return true;
                } catch (Exception e) {
                }
                break;
            case LogLevel.FATAL:
                try {
                    logger.info(simpleDateFormat.format(new Date(System.currentTimeMillis())) +
                            " -> F: [" + tag + "]" + msg);
                    return true;
                } catch (Exception e) {
                }
                break;
        }
        // This is reached for a level outside 1..6 or when writing threw.
        return false;
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialisation makes that creation happen only once.
     */
    private static class Holder {
        final static LogManager INSTANCE = new LogManager();
    }
}
