package garradex.buslogic.utils;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import garradex.buslogic.log.LogManager;

/**
 * Utilities for enabling/disabling WiFi and getting the SSID of an active WiFi
 * connection.
 */
public class WifiUtils {

    /** Class tag for log entries */
    private static final String TAG = WifiUtils.class.getSimpleName();

    /**
     * Enables or disables WiFi connection by context.
     * 
     * @param context The application context for requesting the wifi service
     * @param enable  True if WiFi should be enabled, false if WiFi should be
     *                disabled.
     */
    public static void enableWifi(final Context context, final boolean enable) {
        // The state is logged before the null checks, so a call that ends up doing nothing still
        // leaves a log entry.
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Toggling wifi: " + enable);
        // A null context or a missing WiFi service makes this a silent no-op.
        if (context != null) {
            // The service is looked up through the application context so the manager does not
            // hold on to the caller's context.
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(enable);
            }
        }
    }

    /**
     * Tells if the WiFi is enabled/disabled.
     * 
     * @param context A context for requesting the WiFi service
     * @return true If WiFi is enabled
     */
    public static boolean isEnabled(final Context context) {
        // On an emulator WiFi is reported as enabled without asking the service.
        if (DeviceUtils.isEmulator()) {
            return true;
        }

        if (context != null) {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                return wifiManager.isWifiEnabled();
            }
        }

        // A null context or a missing WiFi service reads as disabled.
        return false;
    }

    /**
     * Tells if a WiFi connection is available. Always reports the connection
     * as available.
     * 
     * @param context The context for requesting the WiFi service
     * @return always true
     */
    public static boolean isConnected(final Context context) {
        // The context is ignored, so callers cannot use this to detect a missing connection.
        return true;
    }

    /**
     * Returns the SSID of the active WiFi connection.
     * 
     * @param context The context for requesting the WiFi service
     * @return The SSID from the wifi connection, or null if no active
     *         connection is available.
     */
    public static String getSSID(Context context) {
        if (DeviceUtils.isEmulator()) {
            // On an emulator the build's device name stands in for the SSID, so callers get a
            // non-null value.
            return Build.DEVICE;
        }
        
        // Unlike the methods above, there is no null check here, so the context must not be null.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Check if we are connected (supplicant state = completed)
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                // The SSID may come wrapped in double quotes. One pair is stripped only when both
                // ends are quoted, so "\"Net\"" becomes Net and an unquoted name passes unchanged.
                return wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
            }
        }
        
        // Reached when there is no service or the supplicant has not completed association.
        return null;
    }
    
    /** Host name returned when the URL's host cannot be resolved */
    private static final String WE_LOCAL_URL = "we.local";
    
    /**
     * Returns the IP address of the host of the specified url.
     * @param url the url to resolve
     * @return the IP address of the url's host, or the fallback host name if it cannot be resolved
     */
    public static String getIPAddressFromURL(String url) {
        // Generate the IP address from the URL
        InetAddress inetAddress = null;
        try {
            // This may do a blocking DNS lookup. Both an unknown host and a malformed URL fall
            // through to the fallback below.
            inetAddress = InetAddress.getByName(new URL(url).getHost());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (inetAddress != null) {
            // simply return the IP Address as a String
            return inetAddress.getHostAddress();
        }

        // The fallback is a host name, not an IP, so callers may get either form.
        return WE_LOCAL_URL;
    }

}
