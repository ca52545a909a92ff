package garradex.buslogic.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    /**
     * Values are in milliseconds and alternate wait and vibrate, starting with a wait. A leading 0
     * starts vibrating at once.
     */
    public static final long[] VIBRATE_INCOMING_CALL_PATTERN =  { 0, 100, 1000, 300, 200, 100, 500, 200, 100 };
    public static final long[] VIBRATE_NOTIFICATION_PATTERN =  { 0, 100 };

    /**
     * Vibrate the device
     *
     * @param context
     * @param milliseconds
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Vibrate the device according to a pattern
     *
     * @param context
     * @param vibrationPattern
     * @param repeat
     */
    public static void startVibratePattern(Context context, long[] vibrationPattern, int repeat) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            // repeat is the pattern index to loop from. -1 plays the pattern once.
            vibrator.vibrate(vibrationPattern, repeat);
        }
    }

    /**
     * Stop vibrating the device
     *
     * @param context
     */
    public static void stopVibratePattern(Context context) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            // Cancels any ongoing vibration, including single vibrations started by vibrate().
            vibrator.cancel();
        }
    }


}
