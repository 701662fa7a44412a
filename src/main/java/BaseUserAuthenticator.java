/*
 * Keeps the sign-in state that the authenticators share: user name, password, access token,
 * selected profile, a remember-me flag and a list of change listeners. Being logged in depends
 * only on a non-blank token, and being able to sign in also needs a profile. getUserProperties and
 * setUserProperties turn that state into a string map for saving and back again. Subclasses set
 * the profile and call fireAuthenticationChangedEvent to notify listeners.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * State shared by the authenticators: user name and password, access token, selected profile,
 * listeners and the user properties that are saved with the profile.
 */
public abstract class BaseUserAuthenticator implements UserAuthenticator {
   /**
    * The list is guarded by its own monitor: add and remove lock it, and firing works on a copy
    * taken under the lock.
    */
   private final List<AuthenticationChangedListener> listeners = new ArrayList<>();
   private String username;
   private String password;
   private String accessToken;
   private GameProfile selectedProfile;
   /**
    * Starts as true, so a new authenticator counts as remembered until setRememberMe(false) is
    * called.
    */
   private boolean rememberMe = true;

   @Override
   public boolean isLoggedIn() {
      // isNotBlank treats a null, empty or whitespace-only token as logged out.
      return StringUtils.isNotBlank(this.getAccessToken());
   }

   /**
    * Signing in is possible once there is a token and a profile to play with.
    */
   @Override
   public boolean canSignIn() {
      return this.isLoggedIn() && this.selectedProfile != null;
   }

   @Override
   public boolean isDisabled() {
      return false;
   }

   @Override
   public void logout() {
      // The user name is kept, so the sign-in form can show it again after logout.
      this.password = null;
      this.accessToken = null;
      this.selectedProfile = null;
   }

   @Override
   public GameProfile getSelectedProfile() {
      return this.selectedProfile;
   }

   protected void setSelectedProfile(GameProfile selectedProfile) {
      this.selectedProfile = selectedProfile;
   }

   @Override
   public String getUsername() {
      return this.username;
   }

   @Override
   public void setUsername(String username) {
      this.username = username;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   @Override
   public String getAccessToken() {
      return this.accessToken;
   }

   @Override
   public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
   }

   /**
    * The user name always, and the token and profile while logged in; no password is kept.
    */
   @Override
   public Map<String, String> getUserProperties() {
      Map<String, String> properties = new HashMap<>();
      if (this.username != null)
         properties.put(USERNAME, this.username);
      // A token without a profile, or a profile without a token, saves only the user name, so
      // restoring that map later leaves both token and profile null.
      if (this.isLoggedIn() && this.selectedProfile != null) {
         properties.put("accessToken", this.getAccessToken());
         properties.put(UUID, this.selectedProfile.getId());
         properties.put(DISPLAY_NAME, this.selectedProfile.getName());
      }
      return properties;
   }

   @Override
   public void setUserProperties(Map<String, String> properties) {
      // Every field is overwritten, so a key missing from the map clears its value; the profile is
      // rebuilt only when a UUID entry exists, and its display name may be null.
      this.username = properties.get(USERNAME);
      this.accessToken = properties.get("accessToken");
      this.selectedProfile = properties.get(UUID) == null ? null : new GameProfile(properties.get(UUID), properties.get(DISPLAY_NAME));
   }

   @Override
   public Map<String, Collection<String>> getUserPropertyValues() {
      return Collections.emptyMap();
   }

   @Override
   public void addAuthenticationChangedListener(AuthenticationChangedListener listener) {
      synchronized (this.listeners) {
         // The contains check, which uses equals, makes registering the same listener twice a
         // no-op.
         if (!this.listeners.contains(listener))
            this.listeners.add(listener);
      }
   }

   @Override
   public void removeAuthenticationChangedListener(AuthenticationChangedListener listener) {
      synchronized (this.listeners) {
         this.listeners.remove(listener);
      }
   }

   protected void fireAuthenticationChangedEvent() {
      List<AuthenticationChangedListener> copy;
      synchronized (this.listeners) {
         // Copying under the lock lets a listener add or remove listeners during its callback
         // without a ConcurrentModificationException, and keeps listener code from running while
         // the lock is held.
         copy = new ArrayList<>(this.listeners);
      }
      for (AuthenticationChangedListener listener : copy) {
         // Inactive listeners stay registered but are skipped on this event.
         if (listener.isActive())
            listener.onAuthenticationChanged(this);
      }
   }

   @Override
   public String guessPasswordFromSillyOldFormat(File file) {
      return null;
   }

   @Override
   public void setRememberMe(boolean rememberMe) {
      this.rememberMe = rememberMe;
   }

   @Override
   public boolean isRemembered() {
      return this.rememberMe;
   }

   @Override
   public AuthMode getAuthMode() {
      return AuthMode.MOJANG;
   }
}
