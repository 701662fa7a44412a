/**
 * Callback handed a version manager, with a flag saying whether it is active.
 */
public interface EventListener2 {
    void onEvent(VersionManager versionManager);

    boolean isActive();
}
