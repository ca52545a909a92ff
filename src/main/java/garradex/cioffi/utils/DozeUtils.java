package garradex.cioffi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import garradex.buslogic.log.LogManager;

/**
 * Doze mode (Android 6.0 and later) would cut the app off from the terminal while the screen is
 * off, so the user is asked to exempt the app from battery optimisation.
 */
public class DozeUtils {

    private static final String TAG = DozeUtils.class.getSimpleName();

    /**
     * Shows the system prompt that exempts this app from battery optimisation, unless the app is
     * already exempt or the device has no doze mode. A null context is ignored, because callers
     * run this from a delayed runnable after their fragment may have been detached. It needs the
     * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission in the manifest.
     * @param context Context to start the prompt from, may be null
     */
    public static void requestIgnoreBatteryOptimizations(Context context) {
        if (context == null) {
            LogManager.getInstance().log(Log.WARN, TAG, "No context, battery optimisation not requested");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(packageName)) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Battery optimisation already ignored");
            return;
        }

        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        // A context that is not an activity can only start the prompt in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            LogManager.getInstance().log(Log.INFO, TAG, "Requesting to ignore battery optimisation");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Some devices have no screen for this request; the app then runs under doze.
            LogManager.getInstance().log(Log.WARN, TAG, "No activity to ignore battery optimisation", e);
        }
    }
}
