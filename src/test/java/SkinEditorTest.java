import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

class SkinEditorTest {

    @TempDir
    File dir;

    /** A PNG of the given size filled with argb, with the given rectangles {x, y, w, h, argb} painted on it. */
    private File png(String name, int width, int height, int argb, int[]... rects) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(argb, true));
        g.fillRect(0, 0, width, height);
        for (int[] r : rects) {
            g.setComposite(java.awt.AlphaComposite.Src);
            g.setColor(new java.awt.Color(r[4], true));
            g.fillRect(r[0], r[1], r[2], r[3]);
        }
        g.dispose();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A legacy 64x32 skin with slim arms: the columns 54-55 of the arm area are transparent. */
    private File slimLegacySkin() throws IOException {
        return png("slim.png", 64, 32, 0xFF3050A0, new int[] {32, 0, 32, 16, 0}, new int[] {54, 16, 10, 16, 0},
                new int[] {20, 20, 8, 12, 0xFFFF8000}, new int[] {44, 20, 3, 12, 0xFF00A000});
    }

    private static String base64(String url) throws IOException {
        try (InputStream in = HttpUtil.toUrl(url).openStream()) {
            return Base64.getEncoder().encodeToString(in.readAllBytes());
        }
    }

    /** Signs in through the sidebar form and waits until the play card greets the player. */
    private static void signIn(CardPanel card, String name, String password) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Fixture.find(card, JTextField.class, f -> !(f instanceof JPasswordField)).setText(name);
            Fixture.find(card, JPasswordField.class, f -> true).setText(password);
            Fixture.find(card, JButton.class, b -> b.getText().equals("Iniciar Sesi\u00f3n")).doClick();
        });
        Fixture.await(() -> Fixture.find(card, JLabel.class, l -> l.getText() != null && l.getText().contains(">" + name + "<")) != null);
        Fixture.flush();
    }

    @Test
    void tabEditsOnlyWithAnAccountOfTheProgramsService() throws Exception {
        Launcher launcher = Fixture.start(new File(dir, "home"));
        MainTabs tabs = launcher.getUserInterface().getMainPanel().getLinkPanel();
        CardPanel card = launcher.getUserInterface().getMainPanel().getInfoPanel().getCardPanel();
        SkinEditorPanel panel = tabs.getCharacterPanel();
        JButton changeSkin = Fixture.find(panel, JButton.class, b -> b.getText().equals("CAMBIAR SKIN"));
        String signInMessage = "Debes iniciar sesi\u00f3n con tu cuenta de ExampleCraft antes de poder usar esta opci\u00f3n.";
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedComponent(panel));
        Fixture.flush();
        assertFalse(changeSkin.isEnabled());
        assertNotNull(Fixture.find(panel, JLabel.class, l -> signInMessage.equals(l.getText())));

        signIn(card, "pepe", "");
        assertFalse(changeSkin.isEnabled());
        assertNotNull(Fixture.find(panel, JLabel.class, l -> signInMessage.equals(l.getText())));

        SwingUtilities.invokeAndWait(() -> Fixture.find(card, JButton.class, b -> b.getText().equals("Desconectarse")).doClick());
        signIn(card, "jugador", "secreto");
        Fixture.await(() -> Fixture.find(panel, JLabel.class, l -> "Texturas cargadas correctamente.".equals(l.getText())) != null);
        Fixture.flush();
        assertTrue(changeSkin.isEnabled());
        assertNotNull(Fixture.find(panel, JLabel.class, l -> "jugador".equals(l.getText()) && l.getIcon() != null));

        SwingUtilities.invokeAndWait(() -> Fixture.find(card, JButton.class, b -> b.getText().equals("Desconectarse")).doClick());
        Fixture.flush();
        assertFalse(changeSkin.isEnabled());
        assertNotNull(Fixture.find(panel, JLabel.class, l -> signInMessage.equals(l.getText())));
    }

    @Test
    void loadEditAndSaveAgainstTheSkinsService() throws Exception {
        Launcher launcher = Fixture.start(new File(dir, "home"));
        LoginSession session = (LoginSession) launcher.getLauncherEvent().getSelectedProfile().getAuthentication();
        session.setUsername("jugador");
        session.setPassword("secreto");
        session.login();
        String id = session.getSelectedProfile().getId();
        String profileUrl = "https://api.skins.example/mc/profile/" + id;
        ProfileResponse.TextureInfo original = new Gson().fromJson(HttpUtil.fetch(HttpUtil.toUrl(profileUrl), "test"), ProfileResponse.class).getTextures();
        String originalSkin = base64(original.getSkinUrl()), originalCape = base64(original.getCapeUrl());
        try {
            SkinEditor editor = new SkinEditor();
            editor.loadProfile("jugador", id, session.getAccessToken(), session.getClientToken());
            assertTrue(editor.hasSkin() && editor.hasCape() && !editor.getSlim() && !editor.hasChanges());

            // A name the service refuses comes back as the reason
            editor.setUsername("invitado");
            assertEquals("El nombre \"invitado\" ya est\u00e1 en uso.", assertThrows(IOException.class, editor::save).getMessage());
            assertTrue(editor.hasChanges());

            editor.setUsername("jugador_b");
            editor.loadSkin(slimLegacySkin());
            editor.removeCape();
            editor.save();

            SkinEditor fresh = new SkinEditor();
            fresh.loadProfile("jugador_b", id, session.getAccessToken(), session.getClientToken());
            assertTrue(fresh.hasSkin() && !fresh.hasCape() && fresh.getSlim());
            // The front's body (skin 20,20) is drawn at x 3..11, y 8..20 of the 14x32 slim view, scaled by 6
            assertEquals(0xFFFF8000, fresh.renderFront(false, false, false).getRGB(7 * 6, 14 * 6));
            session.setPassword("secreto");
            session.login();
            assertEquals("jugador_b", session.getSelectedProfile().getName());

            // Discard: a reload drops an unsaved cape and shows that the saved profile has no skin
            fresh.removeSkin();
            fresh.save();
            fresh.loadCape(png("cape.png", 64, 32, 0xFFB00000));
            fresh.loadProfile("jugador_b", id, session.getAccessToken(), session.getClientToken());
            assertTrue(!fresh.hasSkin() && !fresh.hasCape() && !fresh.hasChanges());
        } finally {
            ProfileUpdateRequest restore = new ProfileUpdateRequest();
            restore.setAccessToken(session.getAccessToken());
            restore.setClientToken(session.getClientToken());
            restore.setName("jugador");
            restore.setModel(original.isSlim() ? "slim" : "");
            restore.setSkin(originalSkin);
            restore.setCape(originalCape);
            String reply = HttpUtil.post(HttpUtil.toUrl("https://api.skins.example/mc/profile/update.php"), new Gson().toJson(restore), Proxy.NO_PROXY, "application/json", true);
            assertEquals(null, new Gson().fromJson(reply, UpdateResponse.class).errorMessage);
        }
    }

    @Test
    void refusesBadFilesAndNames() throws Exception {
        SkinEditor editor = new SkinEditor();
        File large = new File(dir, "large.png");
        BufferedImage noise = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Random random = new Random(1);
        for (int x = 0; x < 128; x++)
            for (int y = 0; y < 128; y++)
                noise.setRGB(x, y, random.nextInt());
        ImageIO.write(noise, "png", large);
        assertTrue(large.length() > 24 * 1024);
        File text = new File(dir, "text.png");
        Files.writeString(text.toPath(), "no es una imagen");

        assertEquals("El peso del archivo no debe superar los 24KB.", assertThrows(IOException.class, () -> editor.loadSkin(large)).getMessage());
        assertEquals("El peso del archivo no debe superar los 24KB.", assertThrows(IOException.class, () -> editor.loadCape(large)).getMessage());
        assertEquals("El skin seleccionado no es un skin v\u00e1lido.", assertThrows(IOException.class, () -> editor.loadSkin(png("a.png", 64, 48, 0xFF000000))).getMessage());
        assertEquals("La capa seleccionada no es una capa v\u00e1lida.", assertThrows(IOException.class, () -> editor.loadCape(png("b.png", 64, 64, 0xFF000000))).getMessage());
        assertEquals("No se pudo cargar la im\u00e1gen seleccionada.", assertThrows(IOException.class, () -> editor.loadSkin(text)).getMessage());
        assertEquals("Excepci\u00f3n inesperada al intentar cargar la capa seleccionada.", assertThrows(IOException.class, () -> editor.loadCape(text)).getMessage());
        assertFalse(editor.hasChanges());

        for (String name : new String[] {"ab", "diecisiete_letras", "con espacio", ""})
            assertEquals("El nombre ingresado no es v\u00e1lido.", assertThrows(IOException.class, () -> editor.setUsername(name)).getMessage());

        editor.loadSkin(png("wide.png", 64, 64, 0xFF808080));
        editor.loadCape(png("cape.png", 64, 32, 0xFF808080));
        assertTrue(editor.hasSkin() && editor.hasCape() && !editor.getSlim() && editor.hasChanges());
    }

    @Test
    void convertsLegacySkinsAndDetectsSlimArms() throws Exception {
        SkinConverter converter = new SkinConverter();
        BufferedImage skin = converter.convertTo64(ImageIO.read(slimLegacySkin()));
        assertEquals(64, skin.getHeight());
        assertTrue(converter.getSlimArms());
        // The head is forced opaque, the empty hat layer stays clear
        assertEquals(0xFF3050A0, skin.getRGB(8, 8));
        assertEquals(0, skin.getRGB(40, 8) >>> 24);
        // The left leg and left arm are copied from the right ones (body 20,20 stays in place)
        assertEquals(0xFF3050A0, skin.getRGB(20, 52));
        assertEquals(0xFF00A000, skin.getRGB(37, 52));
        assertEquals(0xFFFF8000, skin.getRGB(20, 20));

        converter.convertTo64(ImageIO.read(png("wide.png", 64, 32, 0xFF3050A0)));
        assertFalse(converter.getSlimArms());
    }

    @Test
    void capeWithAWhiteWingAreaGetsTheDefaultElytra() throws Exception {
        BufferedImage elytra = ImageIO.read(getClass().getResourceAsStream("/textures/elytra.png"));
        LayerConverter converter = new LayerConverter();
        BufferedImage white = converter.convertSkin(ImageIO.read(png("white.png", 64, 32, 0xFFFFFFFF, new int[] {0, 0, 22, 17, 0xFFB00000})));
        assertEquals(elytra.getRGB(30, 10), white.getRGB(30, 10));
        assertEquals(0xFFB00000, white.getRGB(5, 5));
        BufferedImage own = converter.convertSkin(ImageIO.read(png("own.png", 64, 32, 0xFF00B000)));
        assertEquals(0xFF00B000, own.getRGB(30, 10));
    }
}
