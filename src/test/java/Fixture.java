import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Starts the program against the stand-ins of stubs/ and helps the tests wait for it.
 */
final class Fixture {
    static {
        // Runs once per JVM when the class is first used; a failure here leaves Fixture unusable.
        try {
            StandIns.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Fixture() {
    }

    /**
     * A launcher on a new working directory inside home, once its profiles and versions are loaded.
     */
    static Launcher start(File home) throws Exception {
        // The same layout main uses under user.home.
        File dir = new File(home, ".minecraft");
        dir.mkdirs();
        Launcher launcher = new Launcher(dir);
        launcher.start();
        // Waits for the loading thread: the profiles file written and at least one version known.
        await(() -> new File(dir, "launcher_profiles.json").isFile() && !launcher.getVersionManager().getVersions().isEmpty());
        flush();
        return launcher;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after sixty seconds, checking every fifty milliseconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Waits until the event thread has run everything queued so far.
     */
    static void flush() throws Exception {
        // Run twice so that work queued by tasks in the first pass also runs before returning.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Depth first, returning the first match; the root itself is not tested.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
