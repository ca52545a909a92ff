/*
 * Long unit sizes: 60 and 3600 for time, and 1024-step byte sizes; the gigabyte product 1073741824
 * is computed in int and still fits before widening to long.
 */
package beam.cioffiapilib.enums;

public class DataUsage {
    public static final long ONE_MINUTE = 60;
    public static final long ONE_HOUR = 60 * 60;
    public static final long ONE_KILOBYTE = 1024;
    public static final long ONE_MEGABYTE = 1024 * 1024;
    public static final long ONE_GIGABYTE = 1024 * 1024 * 1024;
}
