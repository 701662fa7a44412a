/*
 * Runs main as the program would, with user.home pointed at a temporary folder. It checks that the
 * profiles file is created with the default profile selected and that two versions load. It also
 * checks that the six tabs appear in order and that the side panel shows the server, profile and
 * disconnected panels.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

    @Test
    void mainOpensTheWindowAndCreatesTheProfiles(@TempDir File home) throws Exception {
        // The first use of Fixture runs its static setup, which has to happen before main starts.
        Fixture.flush();
        // main reads user.home, so the property is set before the call.
        System.setProperty("user.home", home.getAbsolutePath());
        Launcher.main(new String[0]);
        Launcher launcher = Launcher.getInstance();
        File profiles = new File(home, ".minecraft/launcher_profiles.json");
        Fixture.await(() -> profiles.isFile() && launcher.getVersionManager().getVersions().size() == 2);
        Fixture.flush();

        MainPanel panel = launcher.getUserInterface().getMainPanel();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < panel.getLinkPanel().getTabCount(); i++) {
            // Strips HTML tags from each title, so "<html><b>Mods Instalados</b></html>" compares
            // as "Mods Instalados".
            titles.add(panel.getLinkPanel().getTitleAt(i).replaceAll("<[^>]*>", ""));
        }
        assertEquals(List.of("Info Actualización", "Consola de Desarrollo", "Editor de Perfiles",
                "Versiones Instaladas", "Mods Instalados", "Mi Personaje"), titles);
        assertTrue(panel.getInfoPanel().getServerPanel().isShowing());
        assertTrue(Fixture.find(panel.getInfoPanel(), ProfilePanel.class, p -> true).isShowing());
        assertTrue(Fixture.find(panel.getInfoPanel(), DisconnectedPanel.class, p -> true).isShowing());
        // Matches the pretty-printed form, with a space after the colon.
        assertTrue(new String(Files.readAllBytes(profiles.toPath()), StandardCharsets.UTF_8).contains("\"selectedProfile\": \"(Predeterminado)\""));
    }
}
