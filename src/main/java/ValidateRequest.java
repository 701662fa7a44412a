/**
 * Holds a token-check request, copying the authenticated token and client token from a session.
 */
public class ValidateRequest {
   private String accessToken;
   private String clientToken;

   public ValidateRequest(LoginSession session) {
      this.accessToken = session.getAuthenticatedToken();
      this.clientToken = session.getClientToken();
   }
}
