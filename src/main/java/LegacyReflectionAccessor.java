/*
 * Makes reflected members accessible by calling setAccessible directly on them.
 */
import java.lang.reflect.AccessibleObject;

final class LegacyReflectionAccessor extends ReflectionAccessor {

    /**
     * @see ReflectionAccessor#makeAccessible(AccessibleObject)
     */
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
