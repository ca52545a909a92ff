/*
 * Holds a Context, a host and a port, all set once by the constructor; there are no setters, and
 * only the host and port have getters.
 */
package beam.cioffiapilib.connection;

import android.content.Context;

/**
 * The host and port that TCPClientTask connects to.
 */
public class TCPClientParams {
    private Context context;
    private String host;
    private int port;

    public TCPClientParams(Context context, String host, int port) {
        this.context = context;
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
