/*
 * Resolves a theme attribute of an activity to the resource id that the attribute points at.
 */
package garradex.buslogic.image;

import android.app.Activity;
import android.util.TypedValue;

public class ResourceUtils {
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        // Zero is never a valid attribute id, so the theme is not consulted at all.
        if (attr == 0) {
            return 0;
        }
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        // If the theme lacks the attribute, the new TypedValue keeps its default resourceId of 0.
        return typedvalueattr.resourceId;
    }


}
