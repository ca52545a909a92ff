/*
 * Routes each broadcast by its action string and posts a single boolean event to the default
 * EventBus, so subscribers never see the intent itself. The Wi-Fi on/off state is read from the
 * intent extra, falling back to a WifiUtils query when the extra holds no settled value. The
 * connection state always comes from WifiUtils, and no state is kept between calls.
 */
package garradex.cioffi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.WifiConnectionStateChangedEvent;
import garradex.buslogic.events.WifiStateChangedEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.WifiUtils;

/**
 * Turns Wi-Fi broadcasts into EventBus events: WIFI_STATE_CHANGED_ACTION posts
 * WifiStateChangedEvent and CONNECTIVITY_ACTION posts WifiConnectionStateChangedEvent. Both
 * actions are sticky, so registering the receiver posts the current state at once.
 */
public class WifiStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = WifiStateChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.getInstance().log(Log.INFO, TAG, "Wifi onReceive: " + intent.getAction());
        // Switching on a null string would throw a NullPointerException, so an action-less
        // broadcast is dropped here first.
        if (intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                // A missing extra yields WIFI_STATE_UNKNOWN, which falls into the default branch
                // below and is resolved through WifiUtils.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                LogManager.getInstance().log(Log.DEBUG, TAG, "Wifi State Changed: " + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        EventBus.getDefault().post(new WifiStateChangedEvent(true));
                        break;

                    case WifiManager.WIFI_STATE_DISABLED:
                        EventBus.getDefault().post(new WifiStateChangedEvent(false));
                        break;

                    // The transitions are only logged; their end state posts the event.
                    case WifiManager.WIFI_STATE_ENABLING:
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;

                    // No usable extra: the state is asked from the WiFi service instead.
                    default:
                        EventBus.getDefault().post(new WifiStateChangedEvent(WifiUtils.isEnabled(context)));
                        break;
                }
                break;
            }

            case ConnectivityManager.CONNECTIVITY_ACTION: {
                // The check runs for every connectivity change, not only Wi-Fi ones; with Wi-Fi
                // off, && skips isConnected and false is posted, for example when only mobile data
                // changes.
                boolean connected = WifiUtils.isEnabled(context) && WifiUtils.isConnected(context);
                LogManager.getInstance().log(Log.DEBUG, TAG, "Wifi Connection State Changed: connected->" + connected);
                EventBus.getDefault().post(new WifiConnectionStateChangedEvent(connected));
                break;
            }

            default:
                // Any other action is only logged; no event is posted for it.
                LogManager.getInstance().log(Log.DEBUG, TAG, "Unhandled action: " + intent.getAction());
        }
    }
}
