/*
 * SIM card codes: lock status 0 to 4, PIN enable status 0 to 4 and presence 0 to 2, plus one
 * length limit.
 */
package beam.cioffiapilib.enums;

public class SIM {
    public static final int STATUS_UNKNOWN = (0);
    public static final int STATUS_UNLOCKING = (1);
    public static final int STATUS_LOCKED_PIN = (2);
    public static final int STATUS_LOCKED_PUK = (3);
    public static final int STATUS_UNLOCKED = (4);

    public static final int SIMPIN_ENABLESTATUS_UNKNOWN = 0;
    public static final int SIMPIN_ENABLESTATUS_ENABLED = 1;
    public static final int SIMPIN_ENABLESTATUS_ENABLING = 2;
    public static final int SIMPIN_ENABLESTATUS_DISABLED = 3;
    public static final int SIMPIN_ENABLESTATUS_DISABLING = 4;

    /**
     * A length of 4 rather than a status code, unlike every other constant here.
     */
    public static final int MIN_PIN_LENGTH = 4;
    public static final int PRESENCE_UNKNOWN = 0;
    public static final int PRESENCE_SIM_REMOVED = 1;
    public static final int PRESENCE_SIM_INSERTED = 2;
}
