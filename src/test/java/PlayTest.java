/*
 * Exercises game start and the parts under it. The main test sets resolution, JVM options and an
 * offline name on the selected profile. It then presses play through play three times and checks
 * the console text from the launched client, the downloaded files, and the Forge and failed-start
 * runs. The other tests call argument rules, a failing download job and the output reader of
 * RunningProcess directly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.reflect.TypeToken;

class PlayTest {

    @Test
    void playDownloadsTheVersionAndStartsTheGameWithTheProfileSettings(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        File dir = launcher.getWorkingDirectory();
        LaunchSettings profile = launcher.getLauncherEvent().getSelectedProfile();
        profile.setResolution(new LaunchSettings.Resolution(1024, 600));
        profile.setJavaArgs("-Xmx256M -Dprueba=si");
        profile.getAuthentication().setUsername("Tester");
        profile.getAuthentication().login();
        JTextPane console = Fixture.find(launcher.getUserInterface().getMainPanel().getLinkPanel().getConsolePanel(), JTextPane.class, p -> true);

        // All runs write to one console, so play counts end messages in the whole text rather than
        // looking for new text.
        String output = play(launcher, console, "El juego se cerró con el código 0", 1);
        assertTrue(output.contains("Cliente> arg[1]=Tester"), output);
        // Each client argument is printed as its own console line, so the resolution shows up as
        // adjacent option and value lines.
        assertTrue(output.contains("arg[18]=--width\nCliente> arg[19]=1024\nCliente> arg[20]=--height\nCliente> arg[21]=600"), output);
        assertTrue(output.contains("Cliente> arg[5]=" + dir.getAbsolutePath()), output);
        assertTrue(output.contains("Cliente> user.dir=" + dir.getAbsolutePath()), output);
        assertTrue(new File(dir, "versions/1.12.2/1.12.2.jar").isFile());
        assertTrue(new File(dir, "libraries/com/example/standin-lib/1.0/standin-lib-1.0.jar").isFile());
        assertFalse(new File(dir, "libraries/com/example/standin-osx-only/1.0/standin-osx-only-1.0.jar").exists());
        assertTrue(new File(dir, "assets/indexes/1.12.json").isFile());
        assertEquals(3, new File(dir, "assets/objects").list().length);
        assertTrue(launcher.getVersionManager().getLocalRepo().getVersion("1.12.2").isInstalled());

        // A second play with Forge keeps the files and starts the Forge main class with its arguments
        profile.setUseForge(true);
        // The first run's end message is still in the console, so this waits for a second one. The
        // substring drops the first run's text so the checks below see only this run.
        output = play(launcher, console, "El juego se cerró con el código 0", 2).substring(output.length());
        assertTrue(output.contains("El archivo local coincide con el hash"), output);
        assertTrue(output.contains("Tarea de descarga 'Recursos' omitida"), output);
        assertTrue(output.contains("--tweakClass"), output);
        assertTrue(output.contains("forge-1.12.2-14.23.5.2860.jar"), output);

        // A start that fails says why and leaves no natives folder behind
        profile.setJavaDir(new File(dir, "no-java").getAbsolutePath());
        output = play(launcher, console, "No se pudo iniciar el juego: Cannot run program", 1);
        assertFalse(Arrays.stream(new File(dir, "versions/1.12.2").list()).anyMatch(name -> name.contains("-natives-")), output);
    }

    /**
     * Waits for the play button to be showing and enabled, then clicks it. It then waits for at
     * least times end messages and an idle game launcher. The progress bar must read 100 after
     * every run, failed or not.
     */
    private String play(Launcher launcher, JTextPane console, String end, int times) throws Exception {
        Fixture.await(() -> {
            JButton play = Fixture.find(launcher.getUserInterface().getMainPanel().getInfoPanel(), JButton.class, b -> b.getText().contains("Iniciar Juego"));
            return play != null && play.isShowing() && play.isEnabled();
        });
        Fixture.find(launcher.getUserInterface().getMainPanel().getInfoPanel(), JButton.class, b -> b.getText().contains("Iniciar Juego")).doClick();
        // end is used as a regular expression. Limit -1 keeps trailing empty parts, so a message
        // at the very end still counts. One occurrence gives two parts, which passes when times is
        // 1.
        Fixture.await(() -> console.getText().split(end, -1).length > times && !launcher.getGameLauncher().isWorking());
        Fixture.flush();
        assertEquals(100, launcher.getUserInterface().getMainPanel().getProgressBar().getValue());
        return console.getText();
    }

    @Test
    void argumentsFollowTheirRulesOnOsAndFeatures() {
        String os = OperatingSystem.getCurrentPlatform().name().toLowerCase();
        // Trace for this OS: -a is allowed here and keeps ${x} for substitution. -b is allowed in
        // general, but the later disallow for this OS drops it. -c also needs an arch pattern the
        // current arch is not expected to match. -d is allowed only when has_custom_resolution is
        // true, and the bare -e is always kept.
        List<ConditionalValues> arguments = VersionList.jsonMapper.fromJson("["
                + "{\"rules\":[{\"action\":\"allow\",\"os\":{\"name\":\"" + os + "\"}}],\"value\":[\"-a\",\"${x}\"]},"
                + "{\"rules\":[{\"action\":\"allow\"},{\"action\":\"disallow\",\"os\":{\"name\":\"" + os + "\"}}],\"value\":\"-b\"},"
                + "{\"rules\":[{\"action\":\"allow\",\"os\":{\"name\":\"" + os + "\",\"arch\":\"^no-such-arch$\"}}],\"value\":\"-c\"},"
                + "{\"compatibilityRules\":[{\"action\":\"allow\",\"features\":{\"has_custom_resolution\":true}}],\"values\":[\"-d\"]},"
                + "\"-e\"]", new TypeToken<List<ConditionalValues>>() { }.getType());
        assertEquals(Arrays.asList("-a", "X", "-e"), apply(arguments, false));
        assertEquals(Arrays.asList("-a", "X", "-d", "-e"), apply(arguments, true));
    }

    /**
     * The feature check ignores the feature name and answers true only when the feature's value
     * equals the resolution flag. ${x} becomes X in every kept value.
     */
    private List<String> apply(List<ConditionalValues> arguments, boolean resolution) {
        List<String> result = new ArrayList<>();
        for (ConditionalValues argument : arguments) {
            argument.apply(values -> result.addAll(Arrays.asList(values)),
                    (name, value) -> Boolean.valueOf(resolution).equals(value), value -> value.replace("${x}", "X"));
        }
        return result;
    }

    @Test
    void aDownloadWithTheWrongHashIsRetriedAndFails(@TempDir File dir) throws Exception {
        Fixture.flush();
        new Launcher(dir);
        ChecksumDownloadJob job = new ChecksumDownloadJob(java.net.Proxy.NO_PROXY,
                HttpUtil.toUrl("https://s3.amazonaws.com/Minecraft.Download/indexes/1.12.json"), new File(dir, "index.json"), false, "0000");
        CountDownLatch done = new CountDownLatch(1);
        // Only onComplete releases the latch, so the await below also shows that a task with a
        // failed download still completes rather than cancels.
        DownloadTask task = new DownloadTask("Prueba", true, new DownloadTaskListener() {
            public void onComplete(DownloadTask task) { done.countDown(); }
            public void onCancel(DownloadTask task) { }
        });
        task.addDownloads(new Downloadable[] { job });
        ErrorLoggingExecutor executor = new ErrorLoggingExecutor(1, 1, 1, TimeUnit.SECONDS);
        task.start(executor);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(1, task.getFailedCount());
        // The one job is tried 6 times in all and then counted as the task's single failure.
        assertEquals(6, job.getAttempts());

        // A task cancelled while it runs is no error for the one who cancels it
        Future<Object> sleeping = executor.submit(() -> { Thread.sleep(60000); return null; });
        // The pause lets the sleeping task start, so cancel(true) interrupts a running task.
        // cancel returns true only if the task had not already finished.
        Thread.sleep(200);
        assertTrue(sleeping.cancel(true));
    }

    @Test
    void theGameOutputIsReadUntilTheProcessEndsWithoutSpinning(@TempDir File home) throws Exception {
        new Launcher(home);
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        // The shell prints one line, closes its standard output and then stays alive two more
        // seconds, so the reader sees end of stream well before the process ends. This needs a
        // POSIX sh.
        RunningProcess process = new RunningProcess(new ArrayList<>(), new ProcessBuilder("sh", "-c", "echo hola; exec >&-; sleep 2").start(),
                line -> true, (game, line) -> lines.add(line));
        Thread.sleep(1500);
        // Thread CPU time in nanoseconds, taken while the process still runs. The 500_000_000 ns
        // limit below allows half a second over the 1.5 s wait, which a reader retrying the closed
        // stream in a busy loop would use up.
        long cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(process.outputMonitor.getId());
        process.outputMonitor.join();
        assertEquals(List.of("hola"), lines);
        assertTrue(cpu < 500_000_000L, cpu + " ns");
    }
}
