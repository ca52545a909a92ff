/*
 * Battery state codes 0 to 4.
 */
package beam.cioffiapilib.enums;

public class Battery {
    public static final int BATTERY_CHARGE_FAULT = 0x03;
    public static final int FULL = 0x04;
    /**
     * 01 is an octal literal, equal to 1.
     */
    public static final int CHARGING = 01;
    public static final int DISCHARGING = 0x02;
    public static final int UNKNOWN = 0x00;//none of the above
}
