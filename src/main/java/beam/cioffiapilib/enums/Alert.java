/*
 * Integer codes 0 through 9, one per kind of alert, held as plain int constants rather than a Java
 * enum, so the compiler accepts any int where a code is expected.
 */
package beam.cioffiapilib.enums;

public class Alert {
    public static final int POWERING_DOWN_BUTTON_HELD = 0;
    public static final int CRITICAL_PCB_TEMPERATURE = 1;
    public static final int CRITICAL_BATTERY_TEMPERATURE = 2;
    public static final int CRITICAL_BATTERY_PERCENT = 3;
    public static final int WIFI_RECONFIGURED_REBOOTING = 4;
    public static final int SYSTEM_REBOOTING = 5;
    public static final int SYSTEM_SHUTDOWN = 6;
    public static final int AB_SHUTDOWN_CRITICAL_TEMPERATURE = 7;
    public static final int AB_POWERUP_FOR_TEMPERATURE_VALIDATION = 8;
    public static final int BATTERY_LOW = 9;
}
