import java.lang.reflect.Type;
import java.util.Map;

public class UserAuthenticatorTypeAdapter implements U<UserAuthenticator>, ad<UserAuthenticator> {
   @Override
   public UserAuthenticator a(V json, Type typeOfT, T context) throws Z {
      UserAuthenticator authenticator = new LoginSession();
      if (json == null)
         return authenticator;
      Map properties = (Map)context.a(json, Map.class);
      authenticator.setUserProperties(properties);
      return authenticator;
   }

   @Override
   public V a(UserAuthenticator src, Type typeOfSrc, ac context) {
      Map properties = src.getUserProperties();
      if (properties != null && !properties.isEmpty())
         return context.a(properties);
      return null;
   }
}
