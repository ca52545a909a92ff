/*
 * Integer codes for the connection state that ConnectionManager stores and posts in events.
 */
package beam.cioffiapilib.connection;

public class TCPConnectionState {

    public static final int TCP_CONNECTION_STATE_DISCONNECTED = 0;
    public static final int TCP_CONNECTION_STATE_CONNECTING = 1;
    public static final int TCP_CONNECTION_STATE_CONNECTED = 2;
}
