/*
 * Covers renaming, loading and editing profiles. The first test renames the default profile in the
 * editor to a taken name and reads back the saved profile and mod files. The second writes
 * launcher_profiles.json by hand and reloads it to check name cleanup and the fallback selection.
 * The third checks the snapshot question and an editor opened before any versions are known; write
 * and read are UTF-8 file helpers shared by these tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfilesTest {

    @Test
    void editorSavesACopyAndARenameCarriesSelectionAndModSettings(@TempDir File home) throws Exception {
        File dir = new File(home, ".minecraft");
        dir.mkdirs();
        // The mod settings are keyed by profile name, so seeding one under the default name shows
        // whether the rename carries it over.
        write(new File(dir, "launcher_mods.json"), "{\"profile\":{\"(Predeterminado)\":{\"mods\":{\"alfa\":{}}}}}");
        Launcher launcher = Fixture.start(home);
        LauncherEvent profiles = launcher.getLauncherEvent();
        // Adding Otro first makes the rename collide with an existing name.
        profiles.getProfiles().put("Otro", new LaunchSettings("Otro"));
        LaunchSettings original = profiles.getSelectedProfile();

        // A one-element array lets the lambda run on the event thread hand the editor back to the
        // test.
        ProfileEditorPanel[] editor = new ProfileEditorPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new ProfileEditorPanel(launcher, original);
            new JDialog().add(editor[0]);
            // The name field is found by its current text, which is the profile's name.
            Fixture.find(editor[0], JTextField.class, f -> "(Predeterminado)".equals(f.getText())).setText("Otro");
        });
        // Typing alone must not rename the profile; the name changes only when the profile is
        // saved.
        assertEquals("(Predeterminado)", original.getName());
        SwingUtilities.invokeAndWait(() -> Fixture.find(editor[0], JButton.class, b -> b.getText().equals("Guardar Perfil")).doClick());
        Fixture.flush();

        // The taken name gets an "X"; the old name is gone and the selection and mod settings follow.
        assertEquals("OtroX", profiles.getSelectedProfile().getName());
        assertFalse(profiles.getProfiles().containsKey("(Predeterminado)"));
        assertTrue(profiles.getProfiles().containsKey("Otro"));
        String saved = read(new File(dir, "launcher_profiles.json"));
        assertTrue(saved.contains("\"selectedProfile\": \"OtroX\""));
        String mods = read(new File(dir, "launcher_mods.json"));
        assertTrue(mods.contains("\"OtroX\"") && mods.contains("\"alfa\"") && !mods.contains("(Predeterminado)"));
    }

    @Test
    void loadSanitizesNamesAndSelectionFallsBackToAValidOrNewDefault(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        LauncherEvent profiles = launcher.getLauncherEvent();
        File file = new File(home, ".minecraft/launcher_profiles.json");

        // Unnamed profiles take their key, or are dropped for an empty or 32-character key; a missing
        // selection picks the profile whose name matches its key.
        write(file, "{\"profiles\":{\"Main\":{\"name\":\"\"},\"\":{},\"" + "k".repeat(32) + "\":{},"
                + "\"Mal\":{\"name\":\"Otro\"}},\"selectedProfile\":\"Falta\"}");
        // Trace: Main has an empty name and takes its key, and the empty key and the 32-character
        // key are dropped. Mal keeps the name Otro, which does not match its key. The selection
        // Falta does not exist, so Main, the profile whose name equals its key, is chosen.
        assertTrue(profiles.loadProfiles());
        assertEquals("Main", profiles.getSelectedProfile().getName());
        assertFalse(profiles.getProfiles().containsKey("") || profiles.getProfiles().containsKey("k".repeat(32)));

        // A default entry under another name is replaced by a fresh default profile.
        write(file, "{\"profiles\":{\"(Predeterminado)\":{\"name\":\"Otro\",\"lastVersionId\":\"1.12.2\"}}}");
        assertTrue(profiles.loadProfiles());
        LaunchSettings selected = profiles.getSelectedProfile();
        assertEquals("(Predeterminado)", selected.getName());
        // The file's entry had version 1.12.2, so a null version shows the default was made new
        // rather than renamed.
        assertNull(selected.getLastVersionId());

        // A damaged file is not loaded, and a new default is created and saved.
        write(file, "{ esto no es json");
        assertFalse(profiles.loadProfiles());
        // The failed load left a new default in memory. Saving it writes a valid file that loads
        // back with exactly one profile.
        profiles.saveProfiles();
        assertTrue(read(file).contains("\"selectedProfile\": \"(Predeterminado)\""));
        assertTrue(profiles.loadProfiles());
        assertEquals(1, profiles.getProfiles().size());
    }

    @Test
    void versionBoxesAskFirstAndAnEditorOpenedBeforeTheVersionsLoadKeepsTheProfile(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        ProfileEditorPanel[] editor = new ProfileEditorPanel[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = new ProfileEditorPanel(launcher, launcher.getLauncherEvent().getSelectedProfile()));
        JCheckBox snapshots = Fixture.find(editor[0], JCheckBox.class, b -> b.getText().contains("snapshots"));
        // invokeLater is used because the click opens a question dialog. If that dialog is modal,
        // invokeAndWait would not return until someone answered it.
        SwingUtilities.invokeLater(snapshots::doClick);
        JOptionPane question = ConsoleTest.inOpenWindow(JOptionPane.class);
        // Answering No must leave snapshots off, both in the box and in the profile's version
        // filter.
        SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
        Fixture.flush();
        assertFalse(snapshots.isSelected());
        assertFalse(editor[0].getEditedProfile().createVersionFilter().getTypes().contains(VersionType.SNAPSHOT));

        // No versions yet: the saved version and Forge stay, and a box changed meanwhile does not
        // keep the list from filling once they load.
        File other = new File(home, "otro");
        other.mkdirs();
        // A second launcher in another home whose repositories have not been synced yet, so its
        // editor starts with no versions.
        Launcher loading = new Launcher(other);
        LaunchSettings saved = new LaunchSettings("Guardado");
        saved.setLastVersionId("1.12.2");
        saved.setUseForge(true);
        saved.setAllowedReleaseTypes(new HashSet<>(Arrays.asList(VersionType.RELEASE, VersionType.OLD_BETA)));
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new ProfileEditorPanel(loading, saved);
            // The Beta box is changed while the version list is still empty.
            Fixture.find(editor[0], JCheckBox.class, b -> b.getText().contains("Beta")).doClick();
        });
        LaunchSettings edited = editor[0].getEditedProfile();
        assertEquals("1.12.2", edited.getLastVersionId());
        assertTrue(edited.getUseForge());
        // Syncing now is what fills the version list that the combo box is read from below.
        loading.getVersionManager().syncRepositories();
        Fixture.flush();
        Object chosen = Fixture.find(editor[0], JComboBox.class, c -> true).getSelectedItem();
        assertEquals("1.12.2", ((VersionSyncInfo) chosen).getTargetVersion().getNumber());
        assertEquals("1.12.2", edited.getLastVersionId());
        assertTrue(edited.getUseForge());
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
