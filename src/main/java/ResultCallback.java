/**
 * Callback receiving a game process with one line of its output.
 */
public interface ResultCallback {
   void onResult(GameProcess process, String line);
}
