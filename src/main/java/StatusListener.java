/**
 * Callback handed a mod manager, with a flag saying whether it is enabled.
 */
public interface StatusListener {
    void onStatus(ModManager manager);

    boolean isEnabled();
}
