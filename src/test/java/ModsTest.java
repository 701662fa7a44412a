/*
 * Tests mod handling through the launcher's ModManager and ModFile. It covers installing an
 * archive into the folder of the installed version and keeping a separate set of disabled mods for
 * each profile. Disabled files carry a ".mdoff" suffix that follows the selected profile and
 * survives a new ModManager. It also covers reading state, type and metadata from an archive, a
 * table menu that does nothing with no row selected, and recovery from a damaged config. Helpers
 * write one-entry zip files, find a mod by base name and start a launcher with one version
 * installed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModsTest {

    /**
     * Creates the parent folders and writes a zip with one entry whose content is encoded as
     * UTF-8.
     */
    static File archive(File file, String entry, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Null when no loaded mod has that base name.
     */
    static ModFile mod(ModManager manager, String baseName) {
        for (ModFile mod : manager.getMods()) {
            if (mod.getBaseName().equals(baseName)) {
                return mod;
            }
        }
        return null;
    }

    static Launcher startWithVersion(File home) throws Exception {
        File dir = new File(home, ".minecraft");
        // The version is installed before start, so mods go to mods/1.12.2 under the working
        // directory.
        VersionsTest.install(dir, "1.12.2", VersionsTest.version("1.12.2", "release", "2017-09-18T08:39:46+00:00"));
        return Fixture.start(home);
    }

    @Test
    void installedModsKeepEachProfilesDisabledSet(@TempDir File home) throws Exception {
        Launcher launcher = startWithVersion(home);
        ModManager mods = launcher.getModManager();
        LauncherEvent profiles = launcher.getLauncherEvent();
        // Added straight to the profile map, so this profile starts with no disabled mods.
        profiles.getProfiles().put("Otro", new LaunchSettings("Otro"));
        File source = archive(new File(home, "alfa.jar"), "mcmod.info", "[{\"name\":\"Alfa\"}]");
        File installed = new File(home, ".minecraft/mods/1.12.2/alfa.jar");
        File disabled = new File(home, ".minecraft/mods/1.12.2/alfa.jar.mdoff");

        assertTrue(mods.installMod(source));
        // A second install of the same file is refused because alfa.jar already exists.
        assertFalse(mods.installMod(source));
        // The reload puts the new file in the mod list before it is disabled.
        mods.reloadMods();
        assertTrue(mod(mods, "alfa").disable());
        mods.saveConfig();
        // After saving, the disabled mod's file carries the .mdoff suffix.
        assertTrue(disabled.isFile());

        // Switching profiles renames the file to match the new profile's set; the flush lets work
        // queued on the event thread finish before checking.
        profiles.setSelectedProfile("Otro");
        Fixture.flush();
        assertTrue(installed.isFile() && mod(mods, "alfa").isEnabled());
        profiles.setSelectedProfile("(Predeterminado)");
        Fixture.flush();
        assertTrue(disabled.isFile() && !mod(mods, "alfa").isEnabled());

        // A restart reads the set back; a mod enabled again stays enabled after a reload.
        ModManager restarted = new ModManager(launcher);
        restarted.loadConfig();
        assertFalse(mod(restarted, "alfa").isEnabled());
        assertTrue(mod(restarted, "alfa").enable());
        restarted.saveConfig();
        restarted.reloadMods();
        assertTrue(installed.isFile() && mod(restarted, "alfa").isEnabled());
    }

    @Test
    void loadReadsStateTypeAndMetadataAndRefusesOtherFiles(@TempDir File dir) throws Exception {
        ModFile forge = new ModFile();
        assertTrue(forge.load(archive(new File(dir, "alfa-1.2.jar"), "mcmod.info",
                "[{\"name\":\"\u00a7aAlfa\",\"version\":\"1.0\",\"mcversion\":\"1.12.2\"}]")));
        assertEquals("alfa-1.2", forge.getBaseName());
        assertEquals("Alfa", forge.getModName());
        assertEquals("1.12.2", forge.getMcVersion());
        assertEquals(ModFile.ModType.MC_FORGE, forge.getType());
        assertTrue(forge.isEnabled());

        ModFile lite = new ModFile();
        // Both suffixes are removed, so "beta.litemod.mdoff" gives "beta"; the mod is disabled and
        // of type LITE_LOADER.
        assertTrue(lite.load(archive(new File(dir, "beta.litemod.mdoff"), "litemod.json", "{\"name\":\"Beta\",\"version\":\"2.1\"}")));
        assertEquals("beta", lite.getBaseName());
        assertEquals("2.1", lite.getModVersion());
        assertEquals(ModFile.ModType.LITE_LOADER, lite.getType());
        assertFalse(lite.isEnabled());

        ModFile empty = new ModFile();
        // An empty metadata array still loads the file, but with no name.
        assertTrue(empty.load(archive(new File(dir, "delta.jar"), "mcmod.info", "[]")));
        assertNull(empty.getModName());

        ModFile bare = new ModFile();
        // An archive with no metadata entry still loads, with no name.
        assertTrue(bare.load(archive(new File(dir, "gamma.zip"), "leeme.txt", "hola")));
        assertNull(bare.getModName());

        File notZip = new File(dir, "roto.jar");
        ProfilesTest.write(notZip, "no es un zip");
        // A .jar that is not a zip throws IOException, while a .txt file and a missing file each
        // return false.
        assertThrows(IOException.class, () -> new ModFile().load(notZip));
        File text = new File(dir, "notas.txt");
        ProfilesTest.write(text, "x");
        assertFalse(new ModFile().load(text));
        assertFalse(new ModFile().load(new File(dir, "falta.jar")));
    }

    @Test
    void menuOverTheEmptyAreaWithNoModSelectedActsOnNothing(@TempDir File home) throws Exception {
        Launcher launcher = startWithVersion(home);
        // Written after start, so the table picks the file up when the tab is selected.
        File installed = archive(new File(home, ".minecraft/mods/1.12.2/alfa.jar"), "mcmod.info", "[{\"name\":\"Alfa\"}]");
        MainTabs tabs = launcher.getUserInterface().getMainPanel().getLinkPanel();
        ModsPanel panel = Fixture.find(tabs, ModsPanel.class, p -> true);
        JTable table = Fixture.find(panel, JTable.class, t -> true);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedComponent(panel));
        Fixture.await(() -> table.getRowCount() == 1);
        // For each item, the selection is cleared and a right-click lands below the only row, at y
        // = row height + 10; then the item is clicked, and afterwards the file and the row must
        // both remain.
        for (String item : new String[] { "Renombrar", "Eliminar" }) {
            SwingUtilities.invokeAndWait(() -> {
                table.clearSelection();
                // The true argument marks the press as a popup trigger, so the table's menu opens.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, 10, table.getRowHeight() + 10, 1, true, MouseEvent.BUTTON3));
            });
            // Looks under the root pane for the menu item that is showing with this label.
            SwingUtilities.invokeAndWait(() -> Fixture.find(tabs.getRootPane(), JMenuItem.class, m -> m.isShowing() && m.getText().equals(item)).doClick());
        }
        assertTrue(installed.isFile());
        assertEquals(1, table.getRowCount());
    }

    @Test
    void damagedConfigEnablesEveryModAndIsReplacedOnSave(@TempDir File home) throws Exception {
        Launcher launcher = startWithVersion(home);
        File config = new File(home, ".minecraft/launcher_mods.json");
        archive(new File(home, ".minecraft/mods/1.12.2/alfa.jar.mdoff"), "mcmod.info", "[{\"name\":\"Alfa\"}]");
        // A disabled mod file and a config that cannot be parsed.
        ProfilesTest.write(config, "{ \"profile\": [ roto");

        ModManager mods = launcher.getModManager();
        // Loading still succeeds; every mod is enabled and its file is renamed back to alfa.jar.
        assertTrue(mods.loadConfig());
        assertTrue(mod(mods, "alfa").isEnabled());
        assertTrue(new File(home, ".minecraft/mods/1.12.2/alfa.jar").isFile());

        assertTrue(mod(mods, "alfa").disable());
        mods.saveConfig();
        // After saving, the damaged file has been replaced, so reading it back restores the
        // disabled state.
        assertTrue(mods.loadConfig());
        assertFalse(mod(mods, "alfa").isEnabled());
    }
}
