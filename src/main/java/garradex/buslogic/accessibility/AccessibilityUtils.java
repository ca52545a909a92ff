package garradex.buslogic.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityUtils {
    private static final String TAG = AccessibilityUtils.class.getSimpleName();

    /**
     * Make an announcement that can be picked up by accessibility services such as TalkBack.
     * Nothing is sent if the context is null or accessibility is disabled.
     * @param context Context
     * @param announcement text to announce
     */

    public static void announceForAccessibilityCompat(Context context, CharSequence announcement) {
        android.view.accessibility.AccessibilityManager accessibilityManager = null;
        if (context != null) {
            accessibilityManager = (android.view.accessibility.AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        // Nothing is built when accessibility is disabled. context is non-null here because the manager
        // is only obtained from it.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(announcement);
            // The class and package names identify the sender of the announcement to the
            // accessibility service.
            event.setClassName(AccessibilityUtils.class.getName());
            String packageName = context.getPackageName();
            event.setPackageName(packageName);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
