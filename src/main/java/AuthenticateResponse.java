/**
 * Read-only holder for an authentication reply. It carries the access and client tokens, the
 * selected and available game profiles, and the user, plus the error fields it inherits.
 */
public class AuthenticateResponse extends ErrorResponse {
   private String accessToken;
   private String clientToken;
   private GameProfile selectedProfile;
   private GameProfile[] availableProfiles;
   private User user;

   public String getAccessToken() {
      return this.accessToken;
   }

   public String getClientToken() {
      return this.clientToken;
   }

   public GameProfile[] getAvailableProfiles() {
      return this.availableProfiles;
   }

   public GameProfile getSelectedProfile() {
      return this.selectedProfile;
   }

   public User getUser() {
      return this.user;
   }
}
