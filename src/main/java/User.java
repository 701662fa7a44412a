/**
 * Holds a user id, exposed only through a getter.
 */
public class User {
   private String id;

   public String getId() {
      return this.id;
   }
}
