/*
 * Checks how a game server's status is queried and shown. Servers come from StandInGameServer on a
 * free port or from answerOnce. Results are read either from ServerStatus directly or from the
 * visible labels of ServerStatusPanel through shows. The first test also sets the address in the
 * panel's settings dialog, checks that it is saved to launcher_profiles.json, and checks that a
 * second launcher in the same home shows it again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStatusTest {

    @Test
    void configuredAddressShowsTheServerAndIsShownAgainAfterARestart(@TempDir File home) throws Exception {
        String address = "127.0.0.1:" + StandInGameServer.start(0);
        Launcher launcher = Fixture.start(home);
        ServerStatusPanel panel = launcher.getUserInterface().getMainPanel().getInfoPanel().getServerPanel();
        // shows matches case-sensitively, so this Online and the OnLine awaited after configuring
        // are different texts.
        Fixture.await(() -> shows(panel, "Online"));

        JButton config = Fixture.find(panel, JButton.class, b -> "Configurar".equals(b.getToolTipText()));
        // Clicked with invokeLater so a modal dialog cannot block this thread; the dialog is then
        // found by its title.
        SwingUtilities.invokeLater(config::doClick);
        Fixture.await(() -> dialog("Configurar Estado") != null);
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = dialog("Configurar Estado");
            Fixture.find(dialog.getContentPane(), JTextField.class, f -> true).setText(address);
            // Unchecking this option is what hides the Conectados: label checked below.
            button(dialog, JCheckBox.class, "Usuarios Conectados").setSelected(false);
            button(dialog, JButton.class, "Guardar").doClick();
        });

        Fixture.await(() -> shows(panel, "OnLine") && shows(panel, "1.12.2"));
        assertFalse(Fixture.find(panel, JLabel.class, l -> l.getText().equals("Conectados:")).isVisible());
        assertTrue(Fixture.find(panel, JLabel.class, l -> l.getText().equals("Versión:")).isVisible());
        File profiles = new File(home, ".minecraft/launcher_profiles.json");
        // Awaited because the file may be written after the dialog closes; read yields an empty
        // string until then.
        Fixture.await(() -> read(profiles).contains("\"IPEstado\": \"" + address + "\""));

        ServerStatusPanel restarted = Fixture.start(home).getUserInterface().getMainPanel().getInfoPanel().getServerPanel();
        // A new launcher in the same home reads the saved address back. /20 is the tail of the
        // player count, as in 1/20 in the next test.
        Fixture.await(() -> shows(restarted, address) && shows(restarted, "OnLine") && shows(restarted, "1.12.2") && shows(restarted, "/20"));
    }

    @Test
    void statusComesFromTheGameServer() throws Exception {
        int port = StandInGameServer.start(0);
        ServerStatus status = new ServerStatus();
        status.refresh("127.0.0.1:" + port);

        assertEquals("OnLine", status.getState());
        assertEquals("1.12.2", status.getVersion());
        assertEquals("1/20", status.getPlayerCount());
        assertEquals(64, status.getFavicon().getWidth());
        assertEquals("<html><font color = rgb(85,230,85)>Servidor <b>de prueba</b></s></u></i> 127.0.0.1:" + port + "</html>", status.getMotd());
    }

    @Test
    void descriptionCodesInUpperCaseUnknownOrAtTheEndAreRead() throws Exception {
        ServerStatus status = new ServerStatus();
        // Trace: the upper-case code L still turns on bold as <b>, and the unknown code z is
        // dropped together with its sign. The lone sign at the very end is dropped as well,
        // leaving only the bold text.
        status.refresh(answerOnce("{\"version\":{\"name\":\"1.12.2\"},\"players\":{\"max\":5,\"online\":0},"
                + "\"description\":{\"text\":\"\u00a7LHola \u00a7zmundo\u00a7\"}}"));
        assertEquals("OnLine", status.getState());
        assertEquals("<html><b>Hola mundo</html>", status.getMotd());
    }

    /** A server on a free port that answers one status request with the given JSON. */
    private static String answerOnce(String json) throws Exception {
        // Port 0 picks a free port, backlog 1 is enough for the single client, and the socket
        // listens on loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Both sockets close after the one reply. Each of the two reads takes a length and
            // then that many bytes, one request packet each.
            try (server; Socket client = server.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                in.readNBytes(StandInGameServer.readVarInt(in));
                in.readNBytes(StandInGameServer.readVarInt(in));
                StandInGameServer.writeStatus(client.getOutputStream(), json);
            } catch (IOException e) {
                // Errors on this thread are printed, since an exception thrown here could not fail
                // the test.
                System.out.println("answerOnce: " + e);
            }
        }).start();
        return "127.0.0.1:" + server.getLocalPort();
    }

    @Test
    void addressRules(@TempDir File home) throws Exception {
        Fixture.flush(); // the stand-ins answer the skins check and 127.0.0.1:443
        ServerStatusPanel panel = new ServerStatusPanel(new Launcher(home));
        String server = "127.0.0.1:" + StandInGameServer.start(0);

        assertTrue(panel.updateServer(server));
        assertTrue(shows(panel, "OnLine") && shows(panel, server));
        // An empty address resets the panel to its default labels and is still accepted.
        assertTrue(panel.updateServer(""));
        assertTrue(shows(panel, "Unknown") && shows(panel, "LauncherFenix") && shows(panel, "0.0.0") && shows(panel, "00/00"));

        // A rejected address returns false and leaves the default labels in place.
        assertFalse(panel.updateServer("1.2.3:4"));
        assertTrue(shows(panel, "Unknown"));

        // An address with no server to reach is accepted and shown as OffLine.
        assertTrue(panel.updateServer("127.0.0.1:1"));
        assertTrue(shows(panel, "OffLine") && shows(panel, "0.0.0"));

        for (String wrong : new String[] { "127.0.0.1:2:3", "127.0.0.1:443" }) {
            // Each wrong address starts from the cleared panel, so the Error shown comes from that
            // address alone.
            assertTrue(panel.updateServer(""));
            assertFalse(panel.updateServer(wrong), wrong);
            assertTrue(shows(panel, "Error"), wrong);
        }
    }

    /**
     * Only visible labels count, and their text must contain the given string exactly.
     */
    private static boolean shows(Container panel, String text) {
        return Fixture.find(panel, JLabel.class, l -> l.isVisible() && l.getText().contains(text)) != null;
    }

    /**
     * Returns a showing JDialog with exactly that title, or null, so callers can poll for it.
     */
    private static JDialog dialog(String title) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static <T extends AbstractButton> T button(JDialog dialog, Class<T> type, String text) {
        T button = Fixture.find(dialog.getContentPane(), type, b -> text.equals(b.getText()));
        assertNotNull(button, text);
        return button;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
