/*
 * Starts the program and holds the parts it is built from. main makes a folder in the user's home
 * and builds a Launcher on it. The constructor registers the new launcher as the static instance
 * and then builds the profile handler, the version manager, the mod manager and the game launcher,
 * each given this launcher. start builds the window on the event thread, then loads profiles, mods
 * and versions on a background thread. The log overloads write to standard output and, once the
 * window exists, to its console tab.
 */
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.Proxy;
import java.util.UUID;

import javax.swing.SwingUtilities;

/**
 * Punto de entrada: crea la carpeta de trabajo, los perfiles, las versiones, los mods y la ventana.
 */
public class Launcher {
    /**
     * Assigned first in the constructor, so getInstance already returns this launcher while the
     * collaborators below are being built; constructing another launcher replaces it.
     */
    private static Launcher instance;

    private final File workingDirectory;
    private final LauncherEvent launcherEvent;
    private final VersionManager versionManager;
    private final ModManager modManager;
    private final GameLauncher gameLauncher;
    /**
     * Null until the invokeAndWait in start returns; log checks it, so earlier messages go only to
     * standard output.
     */
    private MainWindow userInterface;
    /**
     * Random on each run; setClientToken can replace it with a non-null value, and LoginSession
     * reads it through getInstance.
     */
    private String clientToken = UUID.randomUUID().toString();

    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        File workingDirectory = new File(System.getProperty("user.home"), ".minecraft");
        // The result of mkdirs is ignored; a folder that already exists is used as it is.
        workingDirectory.mkdirs();
        new Launcher(workingDirectory).start();
    }

    public Launcher(File workingDirectory) {
        instance = this;
        this.workingDirectory = workingDirectory;
        this.launcherEvent = new LauncherEvent(this);
        // The version manager gets a repository rooted at the working directory and a remote
        // loader that connects without a proxy.
        this.versionManager = new VersionManager(this, new LocalVersionRepository(workingDirectory), new ForgeVersionLoader(Proxy.NO_PROXY));
        this.modManager = new ModManager(this);
        this.gameLauncher = new GameLauncher(this);
    }

    /**
     * Muestra la ventana y luego carga los perfiles, los mods y las versiones fuera del hilo de eventos.
     */
    public void start() throws InterruptedException, InvocationTargetException {
        // invokeAndWait blocks until the window is built, so userInterface is set before the
        // loading thread starts and that thread's log calls reach the console.
        SwingUtilities.invokeAndWait(() -> this.userInterface = new MainWindow(this));
        new Thread(() -> {
            try {
                // Saving right after loading writes the profiles file even when none existed; the
                // tests wait for that file and for a non-empty version list.
                this.launcherEvent.loadProfiles();
                this.launcherEvent.saveProfiles();
                this.modManager.loadConfig();
                this.versionManager.syncRepositories();
            } catch (IOException e) {
                // An IOException in any step skips the steps after it and is logged in red with
                // its stack trace; other exceptions end the thread unlogged.
                log("Error al iniciar el launcher", e);
            }
        }, "Inicio").start();
    }

    public static Launcher getInstance() {
        return instance;
    }

    public void log(String message) {
        // The cast selects the Color overload, since a bare null would also match log(String,
        // Throwable); a null colour leaves the text in the pane's default foreground.
        log(message, (Color) null);
    }

    /**
     * Escribe el mensaje en la consola del launcher, en el color dado, y en la salida estándar.
     */
    public void log(String message, Color color) {
        System.out.println(message);
        if (this.userInterface != null) {
            this.userInterface.getMainPanel().getLinkPanel().getConsolePanel().appendColored(message + "\n", color);
        }
    }

    public void log(String message, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        // For example, "fallo de prueba" with an IOException("disco lleno") gives "fallo de
        // prueba\njava.io.IOException: disco lleno" followed by the stack frames, all in red.
        log(message + "\n" + trace, Color.RED);
    }

    public LauncherEvent getLauncherEvent() {
        return this.launcherEvent;
    }

    public VersionManager getVersionManager() {
        return this.versionManager;
    }

    public ModManager getModManager() {
        return this.modManager;
    }

    public GameLauncher getGameLauncher() {
        return this.gameLauncher;
    }

    public MainWindow getUserInterface() {
        return this.userInterface;
    }

    public File getWorkingDirectory() {
        return this.workingDirectory;
    }

    public File getLogoFolder() {
        File folder = new File(this.workingDirectory, "logos");
        // Called on every request, so the folder is recreated if it was removed.
        folder.mkdirs();
        return folder;
    }

    public String getUserAgent() {
        return "Launcher/" + GameLauncher.LAUNCHER_VERSION + " (Java " + System.getProperty("java.version") + ")";
    }

    public String getClientToken() {
        return this.clientToken;
    }

    public void setClientToken(String clientToken) {
        // A null argument is ignored and the current token is kept.
        if (clientToken != null) {
            this.clientToken = clientToken;
        }
    }
}
