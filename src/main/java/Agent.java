/**
 * Names a client agent by a name and version number, both fixed at construction; two shared
 * constants stand for Minecraft and Scrolls, each at version 1.
 */
public class Agent {
   public static final Agent MINECRAFT = new Agent("Minecraft", 1);
   public static final Agent SCROLLS = new Agent("Scrolls", 1);
   private final String name;
   private final int version;

   public Agent(String name, int version) {
      this.name = name;
      this.version = version;
   }

   public String getName() {
      return this.name;
   }

   public int getVersion() {
      return this.version;
   }

   @Override
   public String toString() {
      return "Agent{name='" + this.name + '\'' + ", version=" + this.version + '}';
   }
}
