import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionsTest {

    static String version(String id, String type, String time) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"time\":\"" + time + "\",\"releaseTime\":\"" + time
                + "\",\"mainClass\":\"StandInGame\"}";
    }

    static void install(File dir, String folder, String json) throws Exception {
        ProfilesTest.write(new File(dir, "versions/" + folder + "/" + folder + ".json"), json);
    }

    static List<String> ids(List<VersionSyncInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (VersionSyncInfo info : infos) {
            ids.add(info.getTargetVersion().getNumber());
        }
        return ids;
    }

    @Test
    void sidebarAndInstalledTabFollowLocalAndRemoteVersions(@TempDir File home) throws Exception {
        File dir = new File(home, ".minecraft");
        install(dir, "1.12.2", version("1.12.2", "release", "2017-09-18T08:39:46+00:00"));
        install(dir, "mio", version("mio", "release", "2016-05-01T10:00:00+00:00"));
        Launcher launcher = Fixture.start(home);
        MainPanel panel = launcher.getUserInterface().getMainPanel();
        ProfilePanel sidebar = Fixture.find(panel, ProfilePanel.class, p -> true);

        // Installed without its files: an update is needed.
        assertNotNull(Fixture.find(sidebar, JLabel.class, l -> l.getText().equals("Release 1.12.2")));
        assertNotNull(Fixture.find(sidebar, JLabel.class, l -> l.getText().contains("Actualización Necesaria")));
        InstalledVersionsPanel installed = Fixture.find(panel, InstalledVersionsPanel.class, p -> true);
        assertEquals(2, installed.versionTable.getRowCount());
        assertEquals("Release", installed.versionTable.getValueAt(0, 1));

        launcher.getLauncherEvent().getSelectedProfile().setLastVersionId("mio");
        launcher.getVersionManager().notifyListeners();
        Fixture.flush();
        assertNotNull(Fixture.find(sidebar, JLabel.class, l -> l.getText().equals("Versión Local")));

        launcher.getLauncherEvent().getSelectedProfile().setLastVersionId("18w01a");
        launcher.getVersionManager().notifyListeners();
        Fixture.flush();
        assertNotNull(Fixture.find(sidebar, JLabel.class, l -> l.getText().equals("Snapshot 18w01a")));
        assertNotNull(Fixture.find(sidebar, JLabel.class, l -> l.getText().contains("Instalación Necesaria")));
    }

    @Test
    void filteredVersionsKeepTheirTypesNewestFirstOrFallBackToLocal(@TempDir File home) throws Exception {
        File dir = new File(home, ".minecraft");
        install(dir, "mio", version("mio", "release", "2016-05-01T10:00:00+00:00"));
        Launcher launcher = Fixture.start(home);
        VersionManager versions = launcher.getVersionManager();
        VersionFilter<VersionType> filter = new VersionFilter<VersionType>(TypeRegistry.getInstance());

        assertEquals(List.of("18w01a", "1.12.2", "mio"), ids(versions.getFilteredVersions(null)));
        assertEquals(List.of("1.12.2", "mio"), ids(versions.getFilteredVersions(filter.onlyForTypes(VersionType.RELEASE))));
        assertEquals(List.of("18w01a"), ids(versions.getFilteredVersions(filter.onlyForTypes(VersionType.SNAPSHOT))));
        // Nothing of the asked types: every local version is offered instead.
        assertEquals(List.of("mio"), ids(versions.getFilteredVersions(filter.onlyForTypes(VersionType.OLD_ALPHA))));
    }

    @Test
    void syncStatusPrefersTheNewerSide(@TempDir File home) {
        VersionInfo old = parse(version("a", "release", "2017-01-01T00:00:00+00:00"));
        VersionInfo newer = parse(version("a", "release", "2018-01-01T00:00:00+00:00"));
        VersionInfo updated = parse("{\"id\":\"a\",\"type\":\"release\",\"releaseTime\":\"2017-01-01T00:00:00+00:00\",\"time\":\"2019-01-01T00:00:00+00:00\"}");
        VersionInfo untimed = parse("{\"id\":\"a\",\"type\":\"release\",\"releaseTime\":\"2017-01-01T00:00:00+00:00\"}");

        assertSame(old, new VersionSyncInfo(null, old, false, false).getTargetVersion());
        assertSame(old, new VersionSyncInfo(old, null, true, true).getTargetVersion());
        assertSame(newer, new VersionSyncInfo(old, newer, true, false).getTargetVersion());
        assertSame(updated, new VersionSyncInfo(old, updated, true, false).getTargetVersion());
        assertSame(old, new VersionSyncInfo(untimed, old, true, false).getTargetVersion());
        assertSame(newer, new VersionSyncInfo(newer, old, true, true).getTargetVersion());
        assertSame(updated, new VersionSyncInfo(updated, old, true, true).getTargetVersion());

        // A version updated after its release is up to date with the same entry of the remote list
        VersionInfo listed = VersionList.jsonMapper.fromJson("{\"id\":\"a\",\"type\":\"release\",\"releaseTime\":\"2017-01-01T00:00:00+00:00\","
                + "\"time\":\"2019-01-01T00:00:00+00:00\"}", PartialVersion.class);
        assertTrue(new Launcher(home).getVersionManager().createSyncInfo(listed, listed).isUpToDate());
    }

    @Test
    void localRepositoryListsOnlyValidVersionFiles(@TempDir File home) throws Exception {
        Fixture.start(home);
        File dir = new File(home, "otra");
        install(dir, "a", version("a", "release", "2017-01-01T00:00:00+00:00"));
        install(dir, "b", version("b", "release", "2018-01-01T00:00:00+00:00"));
        install(dir, "s", version("s", "snapshot", "2018-02-01T00:00:00+00:00"));
        install(dir, "c", version("otro", "release", "2019-01-01T00:00:00+00:00"));
        install(dir, "d", version("d", "pending", "2019-01-01T00:00:00+00:00"));
        install(dir, "e", "{ roto");
        new File(dir, "versions/vacia").mkdirs();
        ProfilesTest.write(new File(dir, "versions/suelto.json"), version("suelto", "release", "2019-01-01T00:00:00+00:00"));

        LocalVersionRepository repo = new LocalVersionRepository(dir);
        repo.refreshVersions();
        List<String> ids = new ArrayList<>();
        for (VersionInfo v : repo.getVersions()) {
            ids.add(v.getNumber());
        }
        ids.sort(null);
        assertEquals(List.of("a", "b", "s"), ids);
        assertEquals("b", repo.getLatestVersion(VersionType.RELEASE).getNumber());
        assertEquals("s", repo.getLatestVersion(VersionType.SNAPSHOT).getNumber());
    }

    static VersionInfo parse(String json) {
        return VersionList.jsonMapper.fromJson(json, CompleteVersion.class);
    }
}
