// Stand-in for the game itself: the launcher starts this class (from the client jar the stand-in
// download server builds) instead of the real game. It prints every argument it got and the system
// properties the launcher is expected to set, then exits with code 0.
public class StandInGame {
    public static void main(String[] a) {
        System.out.println("StandInGame: " + a.length + " argumentos");
        for (int i = 0; i < a.length; i++) System.out.println("arg[" + i + "]=" + a[i]);
        for (String p : new String[]{"java.library.path", "user.dir", "minecraft.launcher.brand",
                "minecraft.launcher.version", "java.class.path"}) {
            System.out.println(p + "=" + System.getProperty(p));
        }
        System.exit(0);
    }
}
