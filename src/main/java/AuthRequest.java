/**
 * Holds a login request, copying the agent, username and client token from a session and adding
 * the given password; requestUser starts as true.
 */
public class AuthRequest {
   private Agent agent;
   private String username;
   private String password;
   private String clientToken;
   private boolean requestUser = true;

   public AuthRequest(LoginSession session, String password) {
      this.agent = session.getAgent();
      this.username = session.getUsername();
      this.clientToken = session.getClientToken();
      this.password = password;
   }
}
