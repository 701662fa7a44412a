/**
 * Callback handed a launcher event, with a flag saying whether it is active.
 */
public interface DataListener {
    void onData(LauncherEvent event);

    boolean isActive();
}
