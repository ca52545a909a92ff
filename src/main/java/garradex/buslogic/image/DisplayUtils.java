/*
 * Converts a density-independent pixel value into physical pixels, using the display metrics the
 * caller passes in.
 */
package garradex.buslogic.image;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {
    private static final String TAG = DisplayUtils.class.getSimpleName();

    public static float dpToPixels(int value, DisplayMetrics displayMetrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }
}
