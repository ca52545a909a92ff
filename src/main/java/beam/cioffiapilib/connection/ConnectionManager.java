/*
 * Keeps one shared TCP client and its connection state in static fields, so every caller in the
 * process works with the same connection. startClient runs a TCPClientTask, and that task builds
 * the TCPClient on a background thread and assigns it to tcpClient. TCPClient reports each state
 * change back through setConnectionState, which stores the value and posts it on EventBus. Only
 * startClient, stopClient and reconnect are synchronized; the other methods read the fields
 * without a lock.
 */
package beam.cioffiapilib.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import beam.cioffiapilib.events.APIConnectionStateEvent;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.log.LogManager;

public class ConnectionManager {

    private static final String TAG = ConnectionManager.class.getSimpleName();
    /**
     * Holds one of the TCPConnectionState codes and starts as disconnected; TCPClient writes it
     * through setConnectionState.
     */
    private static int connectionState = TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED;

    /**
     * Set only inside TCPClientTask.doInBackground, so it can still be null or hold the old client
     * right after startClientTask returns.
     */
    private static TCPClient tcpClient;
    private static TCPClientTask tcpClientTask;

    public static synchronized void startClient(Context context, String host, int port) {
        if (tcpClientTask == null) {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "Starting socket client");
            startClientTask(context, host, port);
        } else {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "Socket client exists, checking if reconnect required? is tcpclient null: " + (tcpClient == null));

            if (tcpClient != null)
                LogManager.getInstance().log(Log.VERBOSE, TAG, "tcpClient isConnected:" + tcpClient.isConnected() + ", isRetrying: " + tcpClient.isRetrying());

            // A null tcpClient is only replaced once TCPClientTask has finished without assigning
            // it. A client that is connected or still retrying is left alone.
            if ((tcpClient == null && tcpClientTask.getStatus() == AsyncTask.Status.FINISHED)
                    || (tcpClient != null && !tcpClient.isConnected() && !tcpClient.isRetrying())) {
                LogManager.getInstance().log(Log.VERBOSE, TAG, "starting client task");
                startClientTask(context, host, port);
            }
        }
    }

    private static void startClientTask(Context context, String host, int port) {
        // With an existing client in the CONNECTING state (1), for example one partway through
        // setup, no new task is started.
        if (tcpClient == null || connectionState == TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED) {
            if (tcpClient != null) {
                try {
                    // Stopping the old client first keeps two sockets from competing; a failure
                    // here is logged and the replacement still goes ahead.
                    tcpClient.stop();
                } catch (Exception e) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "tcpClient stop error", e);
                }
            }

            LogManager.getInstance().log(Log.VERBOSE, TAG, "Creating new TCP client");
            // The cast holds because execute returns the same task; the new TCPClient only
            // replaces tcpClient once doInBackground runs.
            tcpClientTask = (TCPClientTask) new TCPClientTask().execute(new TCPClientParams(context, host, port));
        } else {
            LogManager.getInstance().log(Log.VERBOSE, TAG, "TCP Client NOT in disconnected state: " + connectionState);
        }
    }

    public static synchronized void stopClient() {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Stopping socket client");
        // The state is set first so listeners are told of the disconnect even when there is no
        // client to stop.
        setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED);
        if (tcpClient != null)
            tcpClient.stop();
        else
            LogManager.getInstance().log(Log.DEBUG, TAG, "tcpClient is null, unable to perform reconnect");
    }

    public static synchronized void reconnect() {
        // Does nothing more when the client is already in its retry loop.
        if (tcpClient != null)
            tcpClient.reconnect();
        else
            LogManager.getInstance().log(Log.DEBUG, TAG, "tcpClient is null, unable to perform reconnect");
    }

    public static boolean isConnected() {
        return tcpClient != null && tcpClient.isConnected();
    }

    public static int getConnectionState() {
        return connectionState;
    }

    /**
     * Posts an event on every call, even when the value does not change; a failed connect outside
     * a retry loop posts DISCONNECTED twice.
     */
    public static void setConnectionState(int connectionState) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Setting API Connection state from: " + ConnectionManager.connectionState + ", to: " + connectionState);
        ConnectionManager.connectionState = connectionState;
        EventBus.getDefault().post(new APIConnectionStateEvent(connectionState));
    }

    /**
     * A message sent while there is no connected client is dropped without any error or return
     * value.
     */
    public static void send(final String message) {
        if (tcpClient != null && tcpClient.isConnected())
            AsyncTask.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The write runs off the calling thread through AsyncTask's default
                            // executor.
                            tcpClient.write(message);
                        }
                    }
            );
    }

    public static class TCPClientTask extends AsyncTask<TCPClientParams, Void, Void> {
        @Override
        protected Void doInBackground(TCPClientParams... params) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "TCPClientTask creating new TCPClient, isCancelled:" + isCancelled());
            // The TCPClient constructor starts connecting at once, so the state moves to
            // CONNECTING from this background thread.
            tcpClient = new TCPClient(params[0].getHost(), params[0].getPort());
            return null;
        }

    }
}
