/*
 * Integer log severities that LogManager compares numerically against configured minimums, so
 * their order matters; note that INFO (2) sits below DEBUG (3).
 */
package garradex.buslogic.log;

public class LogLevel {
    public static final int VERBOSE = 1;
    public static final int INFO = 2;
    public static final int DEBUG = 3;
    public static final int WARNING = 4;
    public static final int ERROR = 5;
    public static final int FATAL = 6;
}
