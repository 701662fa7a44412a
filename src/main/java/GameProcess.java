import java.util.Collection;
import java.util.List;

/**
 * Interface for a game process as seen by the launcher.
 * 
 */
public interface GameProcess {

    /**
     * Returns the output lines held by this game process.
     * 
     * @return The list of lines.
     */
    List<String> getOutputLines();

    /**
     * Returns all filtered lines from the game process.
     * 
     * @return A collection of filtered lines.
     */
    Collection<String> getFilteredLines();

    /**
     * Returns the output filter for this running game.
     * 
     * @return The current output filter.
     */
    Filter<String> getOutputFilter();

    /**
     * Returns whether the game is alive or not.
     * 
     * @return <code>true</code> while the process is still running.
     */
    boolean isAlive();

    /**
     * Sets the state change listener of the process. Setting this to
     * non-<code>null</code> when the game is no longer alive will immediately
     * notify the listener that the game has exited.
     * 
     * @param listener
     *            The listener
     */
    void setListener(ProcessListener listener);

    /**
     * Returns the state change listener for this GameProcess. This will be
     * <code>null</code> if no listener has been assigned.
     * 
     * @return The defined listener, or <code>null</code>.
     */
    ProcessListener getListener();

    /**
     * Gets the exit code of this process.
     * 
     * @return The code.
     * 
     * @throws IllegalThreadStateException
     *             If the process is still alive
     */
    int getExitCode();

    /**
     * Terminates this process.
     */
    void terminate();
}
