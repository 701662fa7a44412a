/*
 * Signs in one profile, either offline or against the account service through JSON POST requests.
 * login takes one of three paths. With a password it authenticates and stores the account id,
 * token and profile, then clears the password. Without a password, but with a stored account id
 * and a logged-in state, it validates the token and refreshes it if the token is rejected.
 * Otherwise it builds an offline profile. Each path ends by firing the authentication-changed
 * event. The account id is saved and restored through the user property map, which tells a later
 * run the session is online.
 */
import java.io.IOException;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The authenticator of every profile. A name alone plays offline; a name and password sign in to
 * the account service, whose token is checked or refreshed when it signs in again.
 */
public class LoginSession extends BaseUserAuthenticator {
   /**
    * Base of every endpoint; request appends the operation name, as in AUTH_URL + "validate".
    */
   private static final String AUTH_URL = "https://api.skins.example/authserver/";
   private static final Gson gson = new Gson();
   /**
    * Id of the service account; null for an offline session.
    */
   private String userid;

   @Override
   public void login() throws AuthException {
      // A null, empty or whitespace-only name fails before any request is made.
      if (StringUtils.isBlank(this.getUsername()))
         throw new InvalidCredentialsException("Debes ingresar un nombre de usuario.");
      if (StringUtils.isNotBlank(this.getPassword())) {
         AuthenticateResponse response = this.request("authenticate", new AuthRequest(this, this.getPassword()), AuthenticateResponse.class);
         // Cleared only after a successful authenticate, so the next login takes the validate
         // path; if the request throws, this line is not reached and the password is kept.
         this.setPassword(null);
         // Prefers the account's user id and falls back to the selected profile's id when the
         // response has no user object.
         this.userid = response.getUser() != null ? response.getUser().getId() : response.getSelectedProfile().getId();
         this.setAccessToken(response.getAccessToken());
         this.setSelectedProfile(response.getSelectedProfile());
      } else if (this.userid != null && this.isLoggedIn()) {
         try {
            // Only the error field matters here. An error from the service raises
            // InvalidCredentialsException and leads to a refresh; a connection failure is a plain
            // AuthException and propagates without a refresh.
            this.request("validate", new ValidateRequest(this), ErrorResponse.class);
         } catch (InvalidCredentialsException ex) {
            // Any failure of the refresh propagates to the caller of login.
            RefreshResponse response = this.request("refresh", new RefreshRequest(this), RefreshResponse.class);
            this.setAccessToken(response.getAccessToken());
            this.setSelectedProfile(response.getSelectedProfile());
         }
      } else {
         // Offline: the profile id is derived from the name, the token is only for this session
         this.userid = null;
         // A name-based UUID of "OfflinePlayer:" plus the name, so the same name always yields the
         // same id; removing the dashes leaves 32 hex digits.
         String id = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + this.getUsername()).getBytes(StandardCharsets.UTF_8)).toString();
         this.setSelectedProfile(new GameProfile(id.replace("-", ""), this.getUsername()));
         // A new random token on each offline login.
         this.setAccessToken(java.util.UUID.randomUUID().toString().replace("-", ""));
      }
      this.fireAuthenticationChangedEvent();
   }

   /**
    * Posts body as JSON to AUTH_URL + path and parses the reply into type. I/O and parse failures
    * become AuthException, and a reply with an error field becomes InvalidCredentialsException
    * carrying its message; an empty body parses to null and is returned as null.
    */
   private <T extends ErrorResponse> T request(String path, Object body, Class<T> type) throws AuthException {
      T response;
      try {
         String json = HttpUtil.post(HttpUtil.toUrl(AUTH_URL + path), gson.toJson(body), Proxy.NO_PROXY, "application/json", true);
         response = gson.fromJson(json, type);
      } catch (IOException | JsonParseException ex) {
         throw new AuthException("No se pudo conectar con el servicio de cuentas.", ex);
      }
      if (response != null && response.getError() != null)
         throw new InvalidCredentialsException(response.getErrorMessage());
      return response;
   }

   @Override
   public void logout() {
      super.logout();
      // With the id cleared, a later login without a password goes offline instead of validating.
      this.userid = null;
      this.fireAuthenticationChangedEvent();
   }

   @Override
   public GameProfile[] getProfiles() {
      // At most one profile: the selected one, or an empty array.
      return this.getSelectedProfile() != null ? new GameProfile[]{this.getSelectedProfile()} : new GameProfile[0];
   }

   @Override
   public void selectProfile(GameProfile profile) throws AuthException {
      this.setSelectedProfile(profile);
      this.fireAuthenticationChangedEvent();
   }

   @Override
   public Map<String, String> getUserProperties() {
      Map<String, String> properties = super.getUserProperties();
      // The account id is stored only for an online session that is still logged in, so
      // setUserProperties restores null for other sessions.
      if (this.userid != null && this.isLoggedIn())
         properties.put("userid", this.userid);
      return properties;
   }

   @Override
   public void setUserProperties(Map<String, String> properties) {
      super.setUserProperties(properties);
      // A missing "userid" key restores null, which marks the session as offline.
      this.userid = properties.get("userid");
   }

   public Agent getAgent() {
      return Agent.MINECRAFT;
   }

   public String getClientToken() {
      // Read from the launcher, so every session of one launcher shares a single client token.
      return Launcher.getInstance().getClientToken();
   }

   public String getAuthenticatedToken() {
      return this.getAccessToken();
   }
}
