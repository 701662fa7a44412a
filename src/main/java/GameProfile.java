/**
 * Perfil de juego de una cuenta: su identificador y su nombre.
 */
public class GameProfile {
   private String id;
   private String name;

   /**
    * The id becomes auth_uuid and the stored UUID. The name can change later, but the id cannot.
    */
   public GameProfile(String id, String name) {
      this.id = id;
      this.name = name;
   }

   public String getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
