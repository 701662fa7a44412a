/*
 * Reads one mod archive and keeps its base name, loader type (chosen by extension), enabled state
 * and the name and versions from its metadata JSON. load must run first, since enable, disable and
 * rename move the file it stored and switch the state it set. A mod is disabled by appending
 * .mdoff to its file name and enabled by removing that suffix.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ModFile {

    /**
     * Shared Gson for both metadata formats; the local strings named json inside load shadow it,
     * hence this.json.
     */
    private final Gson json = new Gson();

    private File modFile;
    private String baseName;
    private String modName;
    private String modVersion;
    private String mcVersion;
    private ModType type;
    private ModState state;

    public enum ModState {
        ENABLED,
        DISABLED
    }

    public enum ModType {
        MC_FORGE,
        LITE_LOADER,
    }

    /**
     * Filled by Gson by field name, so the JSON keys read are name, version and mcversion in lower
     * case; a key missing from the file leaves its getter returning null.
     */
    public class ModMetadata {
        private String name;
        private String version;
        private String mcversion;

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getMcVersion() {
            return mcversion;
        }
    }

    public class ModSlot {

    }

    /**
     * Returns false when the path is not a file, has no extension, or has an extension other than
     * the four listed; in the last two cases modFile and state are already set. Returns true once
     * the extension is known, even when the metadata entry is absent, empty or unparsable, leaving
     * name and versions null. An archive that ZipFile cannot open throws IOException to the
     * caller.
     */
    public Boolean load(File modFile) throws IOException {
        if (!modFile.isFile()) {
            return false;
        }

        this.modFile = modFile;

        String modFileName = modFile.getName();
        // Example: foo.jar.mdoff becomes DISABLED with foo.jar left to parse, giving baseName foo
        // and type MC_FORGE; foo.jar stays ENABLED.
        if (modFileName.endsWith(".mdoff")) {
            state = ModState.DISABLED;
            modFileName = modFileName.substring(0, modFileName.length() - ".mdoff".length());
        } else {
            state = ModState.ENABLED;
        }

        if (!modFileName.contains(".")) {
            return false;
        }

        int index = modFileName.lastIndexOf('.');

        baseName = modFileName.substring(0, index);
        switch (modFileName.substring(index + 1)) {
            case("jar"): type = ModType.MC_FORGE; break;
            case("rar"): type = ModType.MC_FORGE; break;
            case("zip"): type = ModType.MC_FORGE; break;
            case("litemod"): type = ModType.LITE_LOADER; break;
            default: {
                return false;
            }
        }

        try (ZipFile zipFile = new ZipFile(this.modFile)) {
            ZipEntry mcmod;

            if (type == ModType.MC_FORGE) {

                if ((mcmod = zipFile.getEntry("mcmod.info")) != null) {
                    try (InputStream inputStream = zipFile.getInputStream(mcmod)) {
                        String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);

                        json = json.replaceAll("\\u00A7.", ""); // Quita los códigos de formato con '§'
                        // Checked after the codes are stripped, so a file holding only format
                        // codes also counts as loaded with no metadata.
                        if (json.isEmpty()){
                            return true;
                        }
                        try {
                            ModMetadata[] metadatas = this.json.fromJson(json, ModMetadata[].class);
                            // An empty array (or only blanks) carries no metadata.
                            if (metadatas != null && metadatas.length > 0) {
                                // Only the first entry of the mcmod.info array is used.
                                modName = metadatas[0].getName(); modVersion = metadatas[0].getVersion(); mcVersion = metadatas[0].getMcVersion();
                            }
                        } catch (JsonParseException ex){
                            System.out.println("Error McForge ("+modFileName+"): " + ex);
                        }
                    }
                }
            } else if (type == ModType.LITE_LOADER) {
                if ((mcmod = zipFile.getEntry("litemod.json")) != null) {
                    try (InputStream inputStream = zipFile.getInputStream(mcmod)) {
                        String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                        if (json.isEmpty()){
                            return true;
                        }
                        try {
                            // litemod.json is read as a single object rather than an array, and
                            // its text keeps any format codes.
                            ModMetadata metadata = this.json.fromJson(json, ModMetadata.class);
                            modName = metadata.getName(); modVersion = metadata.getVersion(); mcVersion = metadata.getMcVersion();
                        } catch (JsonParseException ex){
                            System.out.println("Error LiteLoader ("+modFileName+"): " + ex);
                        }

                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns false when the file is gone or the mod is not disabled; any exception from the move,
     * such as an existing destination, is logged and also gives false, with modFile and state left
     * as they were.
     */
    public boolean enable() {
        try {
            if (!modFile.isFile() || state != ModState.DISABLED) {
                return false;
            }

            File dst = new File(modFile.getParent(), modFile.getName().replace(".mdoff", ""));

            FileUtils.moveFile(modFile, dst);
            modFile = dst;
            state = ModState.ENABLED;

            return true;
        } catch (Exception e){
            Launcher.getInstance().log("MOD-ERROR: " + e.getMessage()); // Falló la operación
            return false;
        }
    }

    /**
     * Mirror of enable: requires ENABLED and appends .mdoff, so foo.jar becomes foo.jar.mdoff.
     */
    public boolean disable() {
        try{
            if (!modFile.isFile() || state != ModState.ENABLED) {
                return false;
            }

            File dst = new File(modFile.getParent(), modFile.getName().concat(".mdoff"));

            FileUtils.moveFile(modFile, dst);
            modFile = dst;
            state = ModState.DISABLED;

            return true;
        } catch (Exception e){
            Launcher.getInstance().log("MOD-ERROR: " + e.getMessage()); // Falló la operación
            return false;
        }
    }

    /**
     * The new name comes from the type and current state, e.g. newName bar on a disabled Forge mod
     * gives bar.jar.mdoff; on IOException modFile and baseName keep their old values.
     */
    public boolean rename(String newName){
        String extension = type == ModType.LITE_LOADER ? ".litemod" : ".jar";
        extension += isEnabled() ? "" : ".mdoff";
        File destination = new File(modFile.getParent(), newName + extension);

        try{
            FileUtils.moveFile(modFile, destination);
            modFile = destination;
            baseName = newName;

            return true;
        }catch (IOException e){
            return false;
        }
    }

    /**
     * A ModFile whose state was never set by load counts as enabled.
     */
    public boolean isEnabled() {
        return state != ModState.DISABLED;
    }

    public File getFile() {
        return modFile;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getModName() {
        return modName;
    }

    public String getModVersion() {
        return modVersion;
    }

    public String getMcVersion() {
        return mcVersion;
    }

    public ModType getType() {
        return type;
    }

    /**
     * Name of the version subfolder the file was found in, set by ModManager before load; stays
     * null for mods in the root mods folder.
     */
    private String parentFolder;

    public void setParentFolder(String parentFolder) {
        this.parentFolder = parentFolder;
    }

    public String getParentFolder() {
        return parentFolder;
    }
}
