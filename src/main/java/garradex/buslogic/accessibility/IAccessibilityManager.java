/*
 * Abstraction for speaking text through accessibility services, implemented by
 * AccessibilityManager.
 */
package garradex.buslogic.accessibility;

import android.content.Context;

public interface IAccessibilityManager {
    void speakForAccessibility(Context context, CharSequence text);
}
