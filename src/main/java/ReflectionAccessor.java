import java.lang.reflect.AccessibleObject;

/**
 * Makes reflected members accessible, using an implementation chosen for the
 * running Java version.
 */
public abstract class ReflectionAccessor
{
    /**
     * Singleton instance implementation of the ReflectionAccessor.
     */
    private static final ReflectionAccessor INSTANCE = (Runtime.version().feature() < 9)
            ? new LegacyReflectionAccessor() // before Java 9
            : new ModernReflectionAccessor(); // Java 9 and later

    /**
     * Makes the given {@code AccessibleObject} instance accessible.
     * 
     * @param ao
     *            AccessibleObject instance to set to accessible
     */
    public abstract void makeAccessible(AccessibleObject ao);

    /**
     * @return singleton of the {@link ReflectionAccessor} implementation for
     *         the current Java runtime
     */
    public static ReflectionAccessor getInstance()
    {
        // INSTANCE is picked once, when the class initializes, so every caller gets the same
        // implementation and the Java version is checked only then.
        return INSTANCE;
    }
}
