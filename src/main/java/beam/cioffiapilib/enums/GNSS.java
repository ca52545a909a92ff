/*
 * GNSS codes for power, activity, fix quality and constellation. Values overlap across groups; 0
 * is POWERED_DOWN, NOT_ACTIVE, FIX_NOT_SEEN and NONE alike.
 */
package beam.cioffiapilib.enums;

public class GNSS {
    public static final int POWERED_DOWN = (0);
    public static final int POWERED_UP = (1);
    public static final int NOT_ACTIVE = (0);
    public static final int ACTIVE = (1);

    public static final int FIX_NOT_SEEN = (0);
    public static final int FIX_NO_FIX = (1);
    public static final int FIX_2D = (2);
    public static final int FIX_3D = (3);

    public static final int NONE = (0);
    public static final int BEIDOU = (1);
    public static final int GLONASS = (2);
    public static final int GPS = (3);
}
