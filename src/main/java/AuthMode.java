/*
 * Lists the two authentication modes, each with a lowercase name, and looks a mode up by name
 * through a map built once when the enum loads.
 */
import java.util.HashMap;
import java.util.Map;

public enum AuthMode {
   LEGACY("legacy"), MOJANG("mojang");

   private static final Map<String, AuthMode> BY_NAME = new HashMap<>();
   private final String name;

   AuthMode(String name) {
      this.name = name;
   }

   public static AuthMode fromName(String name) {
      // The input is lowercased first, so "MOJANG" finds MOJANG; an unknown name gives null, and a
      // null name throws NullPointerException.
      return BY_NAME.get(name.toLowerCase());
   }

   public String getName() {
      return this.name;
   }

   static {
      for (AuthMode mode: values())
         BY_NAME.put(mode.name, mode);
   }
}
