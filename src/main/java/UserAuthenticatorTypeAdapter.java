import java.lang.reflect.Type;
import java.util.Map;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Gson adapter that stores an authenticator as nothing more than its user-property map.
 */
public class UserAuthenticatorTypeAdapter implements JsonDeserializer<UserAuthenticator>, JsonSerializer<UserAuthenticator> {
   @Override
   public UserAuthenticator deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // Always builds a LoginSession, whatever implementation was saved, and restores it only from
      // the property map.
      UserAuthenticator authenticator = new LoginSession();
      // Null input returns the fresh session without setting any properties.
      if (json == null)
         return authenticator;
      Map properties = context.deserialize(json, Map.class);
      authenticator.setUserProperties(properties);
      return authenticator;
   }

   @Override
   public JsonElement serialize(UserAuthenticator src, Type typeOfSrc, JsonSerializationContext context) {
      Map properties = src.getUserProperties();
      // A null or empty map gives null rather than an empty JSON object.
      if (properties != null && !properties.isEmpty())
         return context.serialize(properties);
      return null;
   }
}
