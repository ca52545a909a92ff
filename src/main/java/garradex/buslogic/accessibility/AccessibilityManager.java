/*
 * Lazily created singleton that hands announcements to AccessibilityUtils. The nested holder
 * defers construction until getInstance is first called, and JVM class initialization guarantees
 * the instance is built only once.
 */
package garradex.buslogic.accessibility;

import android.content.Context;

public class AccessibilityManager implements IAccessibilityManager {
    private static class Holder {
        static final AccessibilityManager INSTANCE = new AccessibilityManager();
    }

    public static AccessibilityManager getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void speakForAccessibility(Context context, CharSequence text) {
        AccessibilityUtils.announceForAccessibilityCompat(context, text);
    }
}
