/*
 * Holds the mutable logging settings that LogManager reads on every call. These are whether
 * console and file output are on, the file path, a minimum level for each output, and a debug
 * flag. Each field is set by the constructor and has its own getter and setter.
 */
package garradex.buslogic.log;

public class LogConfig {
    private boolean logToConsole;
    private boolean logToFile;

    private String logFile;

    private int logLevelFile;
    private int logLevelConsole;

    /**
     * LogManager writes to the console only when this flag is also on; file output ignores it.
     */
    private boolean debugMode;

    /**
     * The arguments are, in order: console on, file on, file path, file minimum level, console
     * minimum level and debug flag; levels are LogLevel values.
     */
    public LogConfig(boolean lc, boolean lf, String file, int ll_file, int ll_console, boolean debug) {
        logToConsole = lc;
        logToFile = lf;

        logFile = file;

        logLevelFile = ll_file;
        logLevelConsole = ll_console;

        debugMode = debug;
    }

    public boolean isLogToConsole() {
        return logToConsole;
    }

    public void setLogToConsole(boolean logToConsole) {
        this.logToConsole = logToConsole;
    }

    public boolean isLogToFile() {
        return logToFile;
    }

    public void setLogToFile(boolean logToFile) {
        this.logToFile = logToFile;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public int getLogLevelFile() {
        return logLevelFile;
    }

    public void setLogLevelFile(int logLevelFile) {
        this.logLevelFile = logLevelFile;
    }

    public int getLogLevelConsole() {
        return logLevelConsole;
    }

    public void setLogLevelConsole(int logLevelConsole) {
        this.logLevelConsole = logLevelConsole;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
