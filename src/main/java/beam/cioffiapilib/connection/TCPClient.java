/*
 * Maintains one TCP socket to a fixed host and port through the AndroidAsync library and restarts
 * it when the connection drops. The constructor calls setup, which cancels any pending connect and
 * starts a new one from an AsyncTask. On completion the socket is stored and
 * handleConnectCompleted either reports the failure or installs the data, closed and end
 * callbacks. A close or end calls reconnect, which schedules reconnectRunnable on a main-thread
 * Handler to run setup again every TCP_RETRY_TIME until it connects or runs out of attempts. Every
 * change of state goes to ConnectionManager.setConnectionState, and failures are posted as
 * APIErrorEvent.
 */
package beam.cioffiapilib.connection;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import beam.cioffiapilib.api.APIDataCallback;
import beam.cioffiapilib.events.APIErrorEvent;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.future.Cancellable;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class TCPClient {

    private static final String TAG = TCPClient.class.getSimpleName();


    /**
     * Because reconnect starts the count at 1, a value of 3 gives two setup attempts: the count
     * goes 1 to 2 and then 2 to 3, and the third run stops the loop.
     */
    private int MAX_RECONNECTION_RETRIES = 3;
    private String host;
    private int port;
    private Cancellable clientAsyncServer;
    private AsyncSocket socket;

    /**
     * Delay in milliseconds before the first retry and between later retries.
     */
    private static final long TCP_RETRY_TIME = 5000;
    /**
     * Bound to the main looper, so reconnectRunnable always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted when a connect fails outside a retry loop.
     */
    public static final int TCP_ERROR_UNABLETOCONNECT = 9000;
    /**
     * Posted once, when the retry loop ends without a connection.
     */
    public static final int TCP_ERROR_UNABLETOCONNECTAFTERRETRY = 9001;

    /**
     * True from reconnect until a connect succeeds, the loop gives up or stop is called; while
     * true, failed attempts post no error of their own.
     */
    private boolean isRetrying;

    private int reconnect_retry_count;

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogManager.getInstance().log(Log.WARN, TAG, "Reconnect Runner triggered, " +
                    "\nRetrying: " + isRetrying +
                    "\nConnected: " + isConnected() + ", " +
                    "\nRetry Count: " + reconnect_retry_count);

            // Each run starts one setup, then checks again TCP_RETRY_TIME later whether that
            // attempt connected.
            if (isRetrying && !isConnected() && reconnect_retry_count < MAX_RECONNECTION_RETRIES) {
                LogManager.getInstance().log(Log.WARN, TAG, "Reconnect Runner - connecting");
                reconnect_retry_count++;
                setup(host, port);
                handler.postDelayed(this, TCP_RETRY_TIME);
            } else {
                LogManager.getInstance().log(Log.WARN, TAG, "reconnectRunnable finished, connected: " + isConnected());
                // Clearing the flag lets a later close or end start a new retry loop.
                isRetrying = false;
                if (!isConnected()) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Failed to reconnect");
                    ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED);
                    EventBus.getDefault().post(new APIErrorEvent(TCP_ERROR_UNABLETOCONNECTAFTERRETRY, 0));
                }
            }
        }
    };

    public TCPClient(String host, int port) {
        this.host = host;
        this.port = port;
        // Connecting begins in the constructor, so creating the object is enough to open the
        // connection.
        setup(host, port);
    }

    private void setup(final String host, final int port) {
        LogManager.getInstance().log(Log.VERBOSE, TAG,  "TCPClient - setup(" + host + ", " + port + ")");
        // Set before the background work starts, so ConnectionManager sees CONNECTING while the
        // connect is still pending.
        ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_CONNECTING);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // clear existing servers
                if (clientAsyncServer != null) {
                    try {
                        clientAsyncServer.cancel();
                    } catch (Exception e) {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "clientAsyncServer cancel error", e);
                    }
                }

                // Keeping the Cancellable lets a later setup, reconnect or stop cancel a connect
                // that has not finished yet.
                clientAsyncServer = AsyncServer.getDefault().connectSocket(new InetSocketAddress(host, port), new ConnectCallback() {
                    @Override
                    public void onConnectCompleted(Exception e, AsyncSocket socket) {
                        // Stored before handling, so isConnected reflects this attempt and not an
                        // earlier socket.
                        setSocket(socket);
                        handleConnectCompleted(e, socket);
                    }
                });
                return null;
            }
        }.execute();
    }

    public boolean isConnected() {
        return socket != null && socket.isOpen();
    }

    public void setSocket(AsyncSocket socket) {
        this.socket = socket;
    }

    public AsyncSocket getSocket() {
        return socket;
    }

    /**
     * Returns true as soon as the write is queued, not when it finishes, and false when there is
     * no open socket. Encoding as ISO-8859-1 gives one byte per char, and String.getBytes replaces
     * characters outside that set with '?'.
     */
    public boolean write(final String message) {
        if (socket != null && socket.isOpen())
            try {
                Util.writeAll(this.socket, message.getBytes("ISO-8859-1"), new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "[Client] Successfully wrote " + message);
                    }
                });
                return true;
            } catch (UnsupportedEncodingException e) {
                LogManager.getInstance().log(Log.ERROR, TAG, "Unable to encode with ISO-8859-1", e);
            }
        return false;
    }

    private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
        LogManager.getInstance().log(Log.VERBOSE, TAG,  "TCP handleConnectCompleted");
        if (ex != null) {
            LogManager.getInstance().log(Log.WARN, TAG, "Unable to connect to Cioffi:", ex);
            LogManager.getInstance().log(Log.WARN, TAG, "Unable to connect to Cioffi:" + ex.getLocalizedMessage());
            LogManager.getInstance().log(Log.WARN, TAG, "Unable to connect to Cioffi:" + ex.getMessage());
            ex.printStackTrace();
            ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED);
            // During a retry loop the error is left to reconnectRunnable, which posts one final
            // error instead of one per attempt.
            if (!isRetrying) {
                LogManager.getInstance().log(Log.WARN, TAG, "Not retrying so posting error event");
                ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED);
                EventBus.getDefault().post(new APIErrorEvent(TCP_ERROR_UNABLETOCONNECT, 0));
            }
        } else {
            // Clearing the flag sends the next queued reconnectRunnable into its else branch,
            // which ends the loop without an error.
            isRetrying = false;

            LogManager.getInstance().log(Log.VERBOSE, TAG,  "Socket connected");
            LogManager.getInstance().log(Log.VERBOSE, TAG,  "socket null: " + (socket == null) + ", socket open: " + (socket != null && socket.isOpen()));

            if (socket != null) {
                socket.setDataCallback(new APIDataCallback());

                // Both the closed and the end callback call reconnect; when both fire, the
                // isRetrying guard makes the second call do nothing.
                socket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception e) {
                        LogManager.getInstance().log(Log.WARN, TAG, "ClosedCallback, [Client] closed connection", e);
                        ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED);
                        reconnect();
                    }
                });

                socket.setEndCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception e) {
                        LogManager.getInstance().log(Log.WARN, TAG, "EndCallback, [Client] Terminated connection", e);
                        ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED);
                        reconnect();
                    }
                });

                LogManager.getInstance().log(Log.VERBOSE, TAG, "====================== Connected ======================");
                // CONNECTED is reported only when a socket was actually delivered.
                ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED);

            }
        }
    }

    public void reconnect() {
        LogManager.getInstance().log(Log.WARN, TAG, "Reconnecting, retrying: " + isRetrying);
        if (!isRetrying) {
            if (clientAsyncServer != null)
                clientAsyncServer.cancel();
            // Stops the shared default AsyncServer, so anything else using
            // AsyncServer.getDefault() is stopped as well.
            AsyncServer.getDefault().stop();

            isRetrying = true;
            // The count starts at 1, not 0, which with MAX_RECONNECTION_RETRIES of 3 leaves two
            // attempts.
            reconnect_retry_count = 1;
            // Removing the runnable first keeps only one copy of it queued.
            handler.removeCallbacks(reconnectRunnable);
            handler.postDelayed(reconnectRunnable, TCP_RETRY_TIME);
        }
    }

    public void stop() {
        // A reconnectRunnable still queued is removed, so no retry error is posted after stop.
        handler.removeCallbacks(reconnectRunnable);
        isRetrying = false;
        // The socket closed here must not start the reconnect loop again
        if (socket != null) {
            socket.setClosedCallback(null);
            socket.setEndCallback(null);
        }
        ConnectionManager.setConnectionState(TCPConnectionState.TCP_CONNECTION_STATE_DISCONNECTED);

        // The server, connect and socket are closed on a background thread, after the flags and
        // callbacks above have been cleared synchronously.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LogManager.getInstance().log(Log.DEBUG, TAG, "performing stop() in AsyncTask");
                if (AsyncServer.getDefault().isRunning()) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "stopping asyncserver");
                    AsyncServer.getDefault().stop();
                }
                if (clientAsyncServer != null && !clientAsyncServer.isCancelled()) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "stopping clientAsyncServer");
                    clientAsyncServer.cancel();
                    // Cleared so a later setup does not try to cancel it again.
                    clientAsyncServer = null;
                }
                if (socket != null && socket.isOpen()) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "closing socket");
                    socket.close();
                }
                return null;
            }
        }.execute();
    }

    public boolean isRetrying() {
        return isRetrying;
    }
}
