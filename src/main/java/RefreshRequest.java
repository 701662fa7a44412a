/**
 * Holds a refresh request, taking the client token and authenticated token from a session; the
 * selected profile is optional and null by default.
 */
public class RefreshRequest {
   private String clientToken;
   private String accessToken;
   private GameProfile selectedProfile;

   public RefreshRequest(LoginSession session) {
      this(session, null);
   }

   public RefreshRequest(LoginSession session, GameProfile selectedProfile) {
      this.clientToken = session.getClientToken();
      this.accessToken = session.getAuthenticatedToken();
      this.selectedProfile = selectedProfile;
   }
}
