/*
 * Authenticator for the legacy service. It keeps its own access token, which logout clears before
 * notifying listeners of the change. It can report at most one profile and cannot change that
 * profile: any call to selectProfile throws UnsupportedOperationException.
 */
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

public class LegacyAuthenticator extends BaseUserAuthenticator {
   private String accessToken;

   @Override
   public void login() throws AuthException {
      // The username is checked before the password, so when both are blank, only the username
      // error is reported.
      if (StringUtils.isBlank(this.getUsername()))
         throw new InvalidCredentialsException("Usuario Incorrecto");
      else if (StringUtils.isBlank(this.getPassword()))
         throw new InvalidCredentialsException("Contraseña Incorrecta");
      else {
         Map args = new HashMap();
         args.put("user", this.getUsername());
         args.put("password", this.getPassword());
         args.put("version", 14);
      }
   }

   @Override
   public void logout() {
      super.logout();
      this.accessToken = null;
      this.fireAuthenticationChangedEvent();
   }

   @Override
   public GameProfile[] getProfiles() {
      // Gives a one-element array holding the selected profile, or an empty array when no profile
      // is selected.
      return this.getSelectedProfile() != null ? new GameProfile[]{this.getSelectedProfile()} : new GameProfile[0];
   }

   @Override
   public void selectProfile(GameProfile profile) throws AuthException {
      throw new UnsupportedOperationException("Perfiles del juego no se pueden cambiar en el servicio de autenticación legado");
   }

   @Override
   public String getAccessToken() {
      return this.accessToken;
   }
}
