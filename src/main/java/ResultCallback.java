/**
 * Callback receiving a profile inventory with a mod identifier.
 */
public interface ResultCallback {
   void onResult(ProfileInventory profInv, String modId);
}
