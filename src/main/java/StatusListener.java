/**
 * Receives launcher status updates while enabled.
 */
public interface StatusListener {
    void onStatus(LauncherStatus status);

    boolean isEnabled();
}
