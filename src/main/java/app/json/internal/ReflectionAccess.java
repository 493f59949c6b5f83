package app.json.internal;

import com.google.gson.ReflectionAccessFilter;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Provides a method to check if reflection access is possible.
 */
public class ReflectionAccess {
  /**
   * Chosen once, when the class loads: a checker backed by canAccess if that method exists, else
   * an always-true fallback.
   */
  private static abstract class AccessibilityChecker {
    /** Either a checker backed by {@code canAccess} or one that always allows access */
    public static final AccessibilityChecker instance;
    static {
      AccessibilityChecker instanceToUse = null;

      if (KeyDetector.isJava9OrLater()) {
        try {
          // Looked up reflectively so this class still loads on runtimes without canAccess.
          Method canAccessMethod = AccessibleObject.class.getDeclaredMethod("canAccess", Object.class);
          instanceToUse = new AccessibilityChecker() {
            @Override public boolean isAccessible(AccessibleObject object, Object base) {
              try {
                return (Boolean) canAccessMethod.invoke(object, base);
              } catch (Exception e) {
                // Reflective failures are rethrown unchecked, so callers need not handle checked
                // exceptions.
                throw new RuntimeException("Failed invoking canAccess", e);
              }
            }
          };
        } catch (NoSuchMethodException ignored) {
        }
      }

      instance = instanceToUse == null ? new AccessibilityChecker() {
        @Override public boolean isAccessible(AccessibleObject object, Object base) {
          // canAccess is unavailable; assume access is allowed
          return true;
        }
      } : instanceToUse;
    }

    /**
     * Returns whether {@code object} can be accessed for {@code base}.
     */
    public abstract boolean isAccessible(AccessibleObject object, Object base);
  }

  public static boolean canAccess(AccessibleObject object, Object base) {
    return AccessibilityChecker.instance.isAccessible(object, base);
  }

  /**
   * Returns the first decisive result of the filters, or {@code ALLOW} if none decides.
   */
  public static ReflectionAccessFilter.FilterResult getFilterResult(List<ReflectionAccessFilter> filters, Class<?> topLevelClass) {
    // Filters are tried in list order. An empty list allows access.
    for (ReflectionAccessFilter filter : filters) {
      ReflectionAccessFilter.FilterResult result = filter.check(topLevelClass);
      if (result != ReflectionAccessFilter.FilterResult.INDECISIVE) {
        return result;
      }
    }

    return ReflectionAccessFilter.FilterResult.ALLOW;
  }
}
