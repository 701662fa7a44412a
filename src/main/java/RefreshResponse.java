/**
 * Read-only holder for a refresh reply. It carries the new access and client tokens and the
 * selected and available profiles, beside the inherited error fields.
 */
public class RefreshResponse extends ErrorResponse {
   private String accessToken;
   private String clientToken;
   private GameProfile selectedProfile;
   private GameProfile[] availableProfiles;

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
}
