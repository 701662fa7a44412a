/*
 * Contract for a user account session. It covers logging in and out, listing and selecting game
 * profiles, holding an access token and username, and keeping a string-keyed property map that can
 * be saved and restored. Listeners can be registered for authentication changes. The four string
 * constants are implicitly public, static and final.
 */
import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface UserAuthenticator {
    String DISPLAY_NAME = "displayName";
    String UUID = "uuid";
    String USERNAME = "username";
    String REMEMBER_ME = "rememberMe";

    boolean isLoggedIn();

    void login() throws AuthException;

    void logout();

    boolean canSignIn();

    boolean isDisabled();

    GameProfile[] getProfiles();

    GameProfile getSelectedProfile();

    /**
     * May throw AuthException; the legacy implementation throws UnsupportedOperationException
     * instead.
     */
    void selectProfile(GameProfile profile) throws AuthException;

    void setUserProperties(Map<String, String> properties);

    Map<String, String> getUserProperties();

    String getAccessToken();

    Map<String, Collection<String>> getUserPropertyValues();

    String getUsername();

    void setUsername(String username);

    void setAccessToken(String accessToken);

    void addAuthenticationChangedListener(AuthenticationChangedListener listener);

    void removeAuthenticationChangedListener(AuthenticationChangedListener listener);

    String guessPasswordFromSillyOldFormat(File file);

    void setRememberMe(boolean rememberMe);

    boolean isRemembered();

    AuthMode getAuthMode();
}
