/*
 * Keeps the list of mods found in the launcher's mods folder and in the selected version's
 * subfolder of it, renaming each file to enabled or disabled form according to the saved entry for
 * the selected launcher profile. Entries are read from and written to launcher_mods.json with
 * Gson, keyed by launcher profile name, each naming mods by base name together with the folder
 * they live in. Launcher data events rescan the folders once loadConfig has run, and each rescan
 * ends by notifying status listeners, deferred ones on the Swing event thread.
 */
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

public class ModManager implements DataListener {

    private final List<StatusListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private final Gson json;
    private final Launcher launcher;
    private final File modsDir;
    private final File configFile;
    private final List<ModFile> mods = new ArrayList<>();
    private final Map<String, ModProfile> profiles = new HashMap<>();
    private boolean loaded; // If config was loaded

    public ModManager(Launcher launcher) {
        this.launcher = launcher;
        modsDir = new File(launcher.getWorkingDirectory(), "mods");
        configFile = new File(launcher.getWorkingDirectory(), "launcher_mods.json");

        launcher.getLauncherEvent().addListener(this);

        if (!modsDir.isDirectory()) {
            modsDir.mkdirs();
        }

        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.setPrettyPrinting();
        json = jsonBuilder.create();
    }

    /**
     * Returns true whenever the config file exists, even if it could not be parsed; either way the
     * mods are rescanned and loaded is set. profiles is cleared first, so a damaged file leaves no
     * profiles and the rescan switches every mod to enabled. The NullPointerException case covers
     * a file whose JSON yields no object or no profile map.
     */
    public boolean loadConfig() throws IOException {

        profiles.clear();

        // Si existe el archivo "launcher_mods.json", entonces cargar el archivo
        if(configFile.isFile()){
            try {
                final ModConfig jsonData = json.fromJson(FileUtils.readFileToString(configFile, StandardCharsets.UTF_8), ModConfig.class);
                profiles.putAll(jsonData.profile);

            } catch (JsonParseException | NullPointerException | IOException e) {
                launcher.log("[Mods] La configuración de mods se encuentra dañada por lo que será reemplazada con la configuración por defecto cuando sea necesaria.", Color.RED);
            }
            reloadMods();
            loaded = true;
            return true;
        }
        reloadMods();
        loaded = true;
        return false;
    }

    /**
     * A disabled mod is stored under its base name with its parent folder, which is null for the
     * root folder; Gson leaves null fields out by default, so such an entry reads back with a null
     * parent and reloadMods matches it to the root folder. The whole map, other profiles included,
     * is rewritten to the file.
     */
    public void saveConfig() {
        ModProfile modProfile = new ModProfile();
        String profileName = launcher.getLauncherEvent().getSelectedProfile().getName();
        // Entries of mods not listed now (another version's folder) are kept; listed mods are
        // recorded as they stand, so a re-enabled mod is dropped from the list.
        if (profiles.containsKey(profileName)) {
            modProfile.mods.putAll(profiles.get(profileName).mods);
        }

        // Comprobar estado de los mods y añadirlo a la lista de la clase ModProfile
        try {
            for (ModFile mod : mods) {
                if (!mod.isEnabled()) {
                    modProfile.mods.put(mod.getBaseName(), new ModProfileEntry(mod.getParentFolder()));
                } else {
                    modProfile.mods.remove(mod.getBaseName());
                }
            }

            profiles.put(profileName, modProfile);

            ModConfig data = new ModConfig();
            data.profile = profiles;

            FileUtils.writeStringToFile(configFile, json.toJson(data), StandardCharsets.UTF_8);
        } catch (IOException e) {
            launcher.log("[Mods] Error al intentar guardar el perfil de mods.", e);
        }
    }

    /**
     * Rescans in two passes, root folder first, then the version subfolder, so root mods come
     * first in the list. With dStatus true or null, a mod listed for its folder is disabled and
     * every other mod enabled; with dStatus false the choice is inverted. Example: profile lists
     * foo with empty parent, dStatus null; root foo.jar becomes foo.jar.mdoff and root
     * bar.jar.mdoff becomes bar.jar. Without a profile every mod is enabled.
     */
    public void reloadMods() throws IOException {
        this.mods.clear();
        String profileName = launcher.getLauncherEvent().getSelectedProfile().getName();
        ModProfile modProfile = profiles.get(profileName);

        // The version subfolder lies inside modsDir, but load rejects it because it is not a file,
        // so its mods are added only by the second pass.
        for (File file : modsDir.listFiles()) {
            try {
                ModFile mod = new ModFile();
                if (mod.load(file)) {

                    if (modProfile != null) {
                        ModProfileEntry entryMod = modProfile.mods.get(mod.getBaseName());
                        // A root entry needs an empty or null parent, while the version pass needs
                        // a non-empty one; neither pass compares it with the actual folder name.
                        if (entryMod != null && (entryMod.parent == null || entryMod.parent.equals(""))) {
                            if (modProfile.isEnabled()) { mod.disable(); } else { mod.enable(); }
                        } else {
                            if (modProfile.isEnabled()) { mod.enable(); } else { mod.disable(); }
                        }
                    } else {
                        mod.enable();
                    }

                    this.mods.add(mod); // Insertar item de la lista de mods
                }
            } catch (IOException e) {
                launcher.log("[Mods] Error al cargar el mod " + file.getName(), Color.RED);
            }
        }

        File modsFolder = resolveVersionModsDir();

        if (modsFolder != null) {

            if (!modsFolder.isDirectory()) {
                modsFolder.mkdirs(); // Creará una carpeta si esta no existe
            }

            if (modsFolder.isDirectory()) {
                for (File file : modsFolder.listFiles()) {
                    try {
                        ModFile mod = new ModFile();
                        // Set before load so the mod carries the folder name that saveConfig
                        // stores as its parent.
                        mod.setParentFolder(modsFolder.getName());

                        if (mod.load(file)) {
                            if (modProfile != null) {
                                ModProfileEntry entryMod = modProfile.mods.get(mod.getBaseName());
                                if (entryMod != null && (entryMod.parent != null && !entryMod.parent.equals(""))) {
                                    if (modProfile.isEnabled()) { mod.disable(); } else { mod.enable(); }
                                } else {
                                    if (modProfile.isEnabled()) { mod.enable(); } else { mod.disable(); }
                                }
                            } else { mod.enable(); }

                            this.mods.add(mod);
                        }
                    } catch (IOException e) {
                        launcher.log("[Mods] Error al cargar el mod " + file.getName(), Color.RED);
                    }
                }
            }
        }

        notifyListeners();
    }

    public void notifyListeners() {
        // Works on a copy so the shared list is not iterated directly. Listeners reporting
        // isEnabled false are called at once on the calling thread and dropped from the copy; the
        // rest are called together later on the Swing event thread.
        final List<StatusListener> copy = new ArrayList<>(listeners);

        Iterator<StatusListener> it = copy.iterator();
        while(it.hasNext()) {
            StatusListener listener = it.next();

            if(!listener.isEnabled()) {
                listener.onStatus(this);
                it.remove();
            }
        }

        if (!copy.isEmpty()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (StatusListener listener : copy) {
                        listener.onStatus(ModManager.this);
                    }
                }
            });
        }
    }

    /**
     * saveConfig also rewrites the currently selected profile's entry from the present mod list.
     */
    public void renameProfile(String nameOld, String nameNew) {
        ModProfile modProfile = profiles.remove(nameOld);
        if (modProfile != null) {
            profiles.put(nameNew, modProfile);
        }
        saveConfig();
    }

    /**
     * Uses the selected profile's last version, falling back to the first filtered version. Only
     * complete versions yield a folder; anything else shows a message and returns null.
     */
    private File resolveVersionModsDir() {
        // Obteniendo directorio de los mods
        LaunchSettings selectedProfile = launcher.getLauncherEvent().getSelectedProfile();

        String lastVersionId = selectedProfile.getLastVersionId();
        VersionSyncInfo versionSync = null;

        if(lastVersionId != null){
            versionSync = launcher.getVersionManager().getSyncInfo(lastVersionId);
        }

        if (versionSync == null) {
            List<VersionSyncInfo> versions = launcher.getVersionManager().getFilteredVersions(selectedProfile.createVersionFilter());
            if (!versions.isEmpty()) {
                versionSync = versions.get(0);
            }
        }

        if (versionSync != null) {
            VersionInfo version = versionSync.getTargetVersion();

            if (version instanceof CompleteVersion) {
                String modsFolder = ((CompleteVersion)version).getModsFolderName();
                return new File(modsDir, modsFolder);
            }
        }

        launcher.log("[Mods] No se pudo obtener el directorio de mods de la versión seleccionada, asegurese de tener una versión seleccionada.", Color.RED);
        return null;
    }

    /**
     * Copies into the selected version's subfolder, never the root folder, and leaves the mod list
     * unchanged until the next rescan. An existing file of the same name is not overwritten; the
     * mod is logged and counted as failed.
     */
    public boolean installMod(File file) {
        try {
            File destinationFolder = resolveVersionModsDir();
            if (destinationFolder == null) {return false;}

            File destination = new File(destinationFolder, file.getName());
            if (destination.exists()) {throw new FileExistsException(destination);}
            FileUtils.copyFile(file, destination);
            return true;
        } catch (FileExistsException e) {
            launcher.log("[Mods] El mod '"+ file.getName() +"' no se pudo instalar, el archivo ya existe.", Color.RED);
        } catch (IOException e) {
            launcher.log("[Mods] El mod '"+ file.getName() +"' no se pudo instalar, excepción inesperada.", Color.RED);
        }
        return false;
    }

    /**
     * Returns the number of failures: three files of which one already exists give 1.
     */
    public int installMods(File[] files) {
        int failed = 0;

        for (File file : files) {
            if (!installMod(file)) {
                failed++;
            }
        }

        return failed;
    }

    public File getModsDir() {
        return modsDir;
    }

    /**
     * Returns the live list that reloadMods clears and refills.
     */
    public List<ModFile> getMods() {
        return mods;
    }

    public void addListener(StatusListener listener) {
        listeners.add(listener);
    }

    public class ModProfileEntry {
        public String parent; // Carpeta de versión del mod; null o vacío si está en la carpeta raíz

        public ModProfileEntry(String parent) {
            this.parent = parent;
        }
    }

    public class ModProfile {
        public Boolean dStatus; // null se toma como true
        public Map<String, ModProfileEntry> mods = new HashMap();

        public boolean isEnabled() {
            if (dStatus == null) { return true; } else { return dStatus; }
        }

    }

    // Propiedades del Json: launcher_mods.json
    public class ModConfig {
        /**
         * Serialized as the top-level profile key, mapping launcher profile names to ModProfile.
         */
        private Map<String, ModProfile> profile = new HashMap();
    }

    @Override
    public void onData(LauncherEvent event) {
        // Events before the first loadConfig are ignored, so no rescan runs against profiles not
        // yet read.
        if (!loaded) {
            return;
        }

        try {
            reloadMods();
        } catch (IOException e) {
            launcher.log("[Mods] No se pudo actualizar la lista de mods", Color.RED);
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

}
