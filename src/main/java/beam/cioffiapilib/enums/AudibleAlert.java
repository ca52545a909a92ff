/*
 * Audible alert levels as int codes, from OFF at 0 up to HIGH at 2.
 */
package beam.cioffiapilib.enums;

public class AudibleAlert {
    public static final int OFF = 0;
    public static final int LOW = 1;
    public static final int HIGH = 2;
}
