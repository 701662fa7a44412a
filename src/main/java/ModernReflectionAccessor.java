import java.lang.reflect.AccessibleObject;

/**
 * Chosen for Java 9 and later, where a member that the module system keeps closed stays
 * inaccessible instead of failing.
 */
final class ModernReflectionAccessor extends ReflectionAccessor {

    @Override
    public void makeAccessible(AccessibleObject ao) {
        // trySetAccessible returns false instead of throwing; that result is ignored here.
        ao.trySetAccessible();
    }
}
