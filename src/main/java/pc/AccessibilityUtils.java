/*
 * Process-wide singleton that reports whether touch exploration is active; init must run with a
 * context before isTouchExplorationEnabled can return true.
 */
package pc;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether the screen reader's touch exploration is on.
 */
public final class AccessibilityUtils {
    private static final AccessibilityUtils INSTANCE = new AccessibilityUtils();
    private AccessibilityManager accessibilityManager;

    public static AccessibilityUtils getInstance() {
        return INSTANCE;
    }

    public static void init(final Context context) {
        INSTANCE.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isTouchExplorationEnabled() {
        // Until init has run the manager is null and this returns false; the service being enabled
        // and touch exploration both have to hold.
        return accessibilityManager != null && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled();
    }
}
