/*
 * Runs one game launch at a time. playGame marks the launcher busy, shows the console and calls
 * launch. launch checks the sign-in, picks the profile's last version or else the first filtered
 * one, resolves its inheritance, and runs the version-file and asset download tasks together,
 * waiting on a latch that both tasks count down. Once every download succeeds, the version is
 * saved as installed, and startGame unpacks natives into a new directory, builds the classpath and
 * placeholder values, and starts the process with this object as its listener. The busy flag and
 * the natives directory are cleared in onExit, or in playGame when any step throws.
 */
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.io.FileUtils;

/**
 * Descarga los archivos de la versión del perfil seleccionado e inicia el juego con sus ajustes.
 */
public class GameLauncher implements DownloadTaskListener, ProcessListener {
    static final String LAUNCHER_VERSION = "1.0";

    private final Launcher launcher;
    /**
     * Volatile so isWorking calls from other threads see the latest value; every change goes
     * through setWorking.
     */
    private volatile boolean working;
    /**
     * A new latch with count 2 is made for each launch; onComplete and onCancel count it down once
     * per task.
     */
    private CountDownLatch pendingTasks;
    private File nativesDirectory;

    public GameLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public boolean isWorking() {
        return this.working;
    }

    /**
     * Se ejecuta en el ejecutor del administrador de versiones; no hace nada si ya hay un juego en marcha.
     */
    public void playGame() {
        // The check and the set happen under the instance lock, so two concurrent calls cannot
        // both start a launch.
        synchronized (this) {
            if (this.working) {
                return;
            }
            setWorking(true);
        }
        SwingUtilities.invokeLater(() -> this.launcher.getUserInterface().getMainPanel().getLinkPanel().showConsole());
        try {
            // On success, working stays true; it returns to false only when the game exits,
            // through onExit.
            launch();
        } catch (AuthException | IOException | InterruptedException | RuntimeException e) {
            this.launcher.log("No se pudo iniciar el juego: " + e.getMessage(), Color.RED);
            // deleteQuietly ignores a null or missing directory, so this cleanup works whichever
            // step failed.
            FileUtils.deleteQuietly(this.nativesDirectory);
            setWorking(false);
        }
    }

    private void launch() throws AuthException, IOException, InterruptedException {
        LaunchSettings profile = this.launcher.getLauncherEvent().getSelectedProfile();
        UserAuthenticator auth = profile.getAuthentication();
        if (!auth.canSignIn()) {
            throw new AuthException("debes iniciar sesión antes de jugar");
        }
        // The sign-in runs again right before the launch, so a failure here stops the launch with
        // an AuthException.
        auth.login();

        VersionManager versionManager = this.launcher.getVersionManager();
        VersionSyncInfo syncInfo = profile.getLastVersionId() == null ? null : versionManager.getSyncInfo(profile.getLastVersionId());
        // Falls back when there is no last version or its target is unknown: the first entry of
        // the profile's filtered list is used, or none if that list is empty.
        if (syncInfo == null || syncInfo.getTargetVersion() == null) {
            List<VersionSyncInfo> versions = versionManager.getFilteredVersions(profile.createVersionFilter());
            syncInfo = versions.isEmpty() ? null : versions.get(0);
        }
        if (syncInfo == null) {
            throw new IOException("no hay ninguna versión para jugar");
        }
        CompleteVersion version = versionManager.resolveVersion(syncInfo).resolve(versionManager);
        this.launcher.log("Preparando la versión " + version.getVersionName() + "...");

        DownloadTask files = versionManager.downloadVersion(version, syncInfo, new DownloadTask("Versión " + version.getVersionName(), true, this));
        DownloadTask assets = versionManager.addResourceDownloads(new DownloadTask("Recursos", true, this), version);
        // The count of 2 matches the two tasks started below, and await returns once each of them
        // has completed or been cancelled.
        this.pendingTasks = new CountDownLatch(2);
        Timer progress = followProgress(files, assets);
        files.start(versionManager.getExecutor());
        assets.start(versionManager.getExecutor());
        this.pendingTasks.await();
        progress.stop();
        // After the timer stops, its listener runs once more on the event thread so the bar shows
        // the final totals.
        SwingUtilities.invokeLater(() -> progress.getActionListeners()[0].actionPerformed(null)); // el progreso final
        // Failures from both tasks are added together; for example, 1 failed library and 2 failed
        // assets report 3 files.
        int failed = files.getFailedCount() + assets.getFailedCount();
        if (failed > 0) {
            throw new IOException("no se pudieron descargar " + failed + " archivos, vea la consola");
        }
        // The version is marked installed and saved only after every download succeeded.
        version.setLocalState(true);
        versionManager.saveVersion(version);
        versionManager.notifyListeners();

        startGame(profile, auth, version);
    }

    private void startGame(LaunchSettings profile, UserAuthenticator auth, CompleteVersion version) throws IOException {
        boolean forge = profile.getUseForge();
        OperatingSystem os = OperatingSystem.getCurrentPlatform();
        File base = this.launcher.getWorkingDirectory();
        File gameDir = profile.getGameDir() != null ? profile.getGameDir() : base;
        gameDir.mkdirs();
        // The System.nanoTime suffix gives each launch its own natives directory, which is removed
        // when the game exits.
        this.nativesDirectory = new File(base, "versions/" + version.getVersionName() + "/" + version.getVersionName() + "-natives-" + System.nanoTime());

        List<String> classpath = new ArrayList<String>();
        for (CompleteVersion.Library library : version.getRelevantLibraries(os, forge)) {
            File file = new File(base, "libraries/" + library.getPath(os));
            // Libraries with a native classifier are extracted into the natives directory instead
            // of going on the classpath, and the version jar is added last.
            if (library.getNativeClassifier(os) != null) {
                unpackNatives(file, library.getExcludes());
            } else {
                classpath.add(file.getAbsolutePath());
            }
        }
        classpath.add(new File(base, "versions/" + version.getVersionName() + "/" + version.getVersionName() + ".jar").getAbsolutePath());

        GameProfile player = auth.getSelectedProfile();
        LaunchSettings.Resolution resolution = profile.getResolution();
        Map<String, String> values = new HashMap<String, String>();
        values.put("auth_player_name", player.getName());
        values.put("auth_uuid", player.getId());
        values.put("auth_access_token", auth.getAccessToken());
        // A profile signed in without a password is launched with user type "legacy", and any
        // other account type with "mojang".
        values.put("user_type", "NoPremium".equals(profile.getAccountType()) ? "legacy" : "mojang");
        values.put("version_name", version.getVersionName());
        values.put("version_type", version.getType().getName());
        values.put("game_directory", gameDir.getAbsolutePath());
        values.put("assets_root", new File(base, "assets").getAbsolutePath());
        values.put("assets_index_name", version.getAssetIndex().getId());
        values.put("natives_directory", this.nativesDirectory.getAbsolutePath());
        values.put("classpath", String.join(File.pathSeparator, classpath));
        values.put("launcher_name", "java-launcher");
        values.put("launcher_version", LAUNCHER_VERSION);
        if (resolution != null) {
            values.put("resolution_width", String.valueOf(resolution.getWidth()));
            values.put("resolution_height", String.valueOf(resolution.getHeight()));
        }
        // Every ${key} in an argument is replaced by its value; a placeholder with no entry, such
        // as resolution_width when no resolution is set, stays as written.
        PlaceholderMapper mapper = value -> {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                value = value.replace("${" + entry.getKey() + "}", entry.getValue());
            }
            return value;
        };
        // Only has_custom_resolution can be true, and only when the profile has a resolution; any
        // other feature matches only a rule that asks for the value false.
        CompatibilityRule.FeatureMatcher features = (name, value) ->
                Boolean.valueOf("has_custom_resolution".equals(name) && resolution != null).equals(value);

        // Arguments are added in this order: the user's JVM options, the version's JVM arguments,
        // the main class, then the game arguments.
        ProcessSpec spec = new ProcessSpec(profile.getJavaDir());
        if (profile.getJavaArgs() != null && !profile.getJavaArgs().trim().isEmpty()) {
            // The user's options are split on runs of whitespace, so a value containing spaces
            // becomes several arguments.
            spec.addArguments(profile.getJavaArgs().trim().split("\\s+"));
        }
        for (ConditionalValues argument : version.getArguments(true, forge)) {
            argument.apply(spec::addArguments, features, mapper);
        }
        spec.addArguments(new String[] { version.getMainClass(forge) });
        for (ConditionalValues argument : version.getArguments(false, forge)) {
            argument.apply(spec::addArguments, features, mapper);
        }
        spec.setDirectory(gameDir);

        this.launcher.log("Iniciando " + version.getVersionName() + " como " + player.getName() + " en " + gameDir.getAbsolutePath());
        // The listener is attached after the process starts; onExit then removes the natives and
        // clears the busy flag.
        new DefaultProcessLauncher().launch(spec).setListener(this);
    }

    private void unpackNatives(File jar, List<String> excludes) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                // Directories are skipped, as are entries whose names start with any exclude
                // prefix; for example, the exclude "META-INF/" skips every entry under that
                // folder.
                if (entry.isDirectory() || excludes.stream().anyMatch(entry.getName()::startsWith)) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    FileUtils.copyInputStreamToFile(in, new File(this.nativesDirectory, entry.getName()));
                }
            }
        }
    }

    /**
     * Mueve la barra de progreso según los bytes descargados de todas las descargas.
     */
    private Timer followProgress(DownloadTask... tasks) {
        JProgressBar bar = this.launcher.getUserInterface().getMainPanel().getProgressBar();
        // Every 100 ms on the event thread, sums current and total bytes over all downloads of the
        // given tasks; for example, 30 of 120 sets the bar to 25, and with a total of 0 the bar
        // shows 0.
        Timer timer = new Timer(100, event -> {
            long current = 0, total = 0;
            for (DownloadTask task : tasks) {
                for (Downloadable download : task.getDownloads()) {
                    current += download.getProgress().getCurrent();
                    total += download.getProgress().getTotal();
                }
            }
            bar.setValue(total > 0 ? (int) (100 * current / total) : 0);
        });
        timer.start();
        return timer;
    }

    private void setWorking(boolean working) {
        this.working = working;
        // The component changes are posted to the event thread; the bar is reset to 0 only when
        // work starts, and shown or hidden to match the flag.
        SwingUtilities.invokeLater(() -> {
            if (working) {
                this.launcher.getUserInterface().getMainPanel().getProgressBar().setValue(0);
            }
            this.launcher.getUserInterface().getMainPanel().getProgressBar().setVisible(working);
            this.launcher.getUserInterface().getMainPanel().getInfoPanel().getCardPanel().refreshState();
        });
    }

    @Override
    public void onComplete(DownloadTask task) {
        this.launcher.log("Tarea de descarga '" + task.getName() + "' finalizada");
        // Each task reports here once, so the latch count of 2 in launch reaches zero when both
        // finish.
        this.pendingTasks.countDown();
    }

    @Override
    public void onCancel(DownloadTask task) {
        this.pendingTasks.countDown();
    }

    @Override
    public void onExit(GameProcess process) {
        this.launcher.log("El juego se cerró con el código " + process.getExitCode());
        FileUtils.deleteQuietly(this.nativesDirectory);
        setWorking(false);
    }
}
