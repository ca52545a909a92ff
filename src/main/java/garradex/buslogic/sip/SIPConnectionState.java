/*
 * Integer codes for a SIP connection's state: disconnected, connecting, connected.
 */
package garradex.buslogic.sip;

public class SIPConnectionState {
    public static final int SIP_CONNECTION_STATE_DISCONNECTED = 0;
    public static final int SIP_CONNECTION_STATE_CONNECTING = 1;
    public static final int SIP_CONNECTION_STATE_CONNECTED = 2;
}
