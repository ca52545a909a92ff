/*
 * Declares the logging contract: configure with a LogConfig once, then log messages by level and
 * tag.
 */
package garradex.buslogic.log;

public interface ILogManager {
    void configure(LogConfig config);

    void log(int level, String tag, String msg);

    void log(int level, String tag, String msg, Throwable t);

    boolean logToFile(String logFile, int level, String tag, String msg, boolean debugMode);
}
