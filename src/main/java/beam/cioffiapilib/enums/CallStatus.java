/*
 * Call state codes: 0 when no call, 1 outgoing, 2 incoming.
 */
package beam.cioffiapilib.enums;

public class CallStatus {
    public static final int INACTIVE = 0;
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
}
