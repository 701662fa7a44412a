/**
 * Callback receiving a profile inventory with a mod identifier.
 */
public interface ResultCallback {
   void onResult(GameProcess profInv, String modId);
}
