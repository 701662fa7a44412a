/**
 * The ProcessListener is informed when the running process has exited.
 * 
 */
public interface ProcessListener {

    /**
     * Invoked when the game has quit.
     * 
     * @param process
     *            The process to alert listeners about
     */
    void onExit(GameProcess process);
}
