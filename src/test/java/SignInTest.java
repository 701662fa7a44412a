/*
 * Drives sign-in through the sidebar form as a user would, then checks the card shown, the account
 * type, the saved token and the console. signIn fills the name and password fields and clicks the
 * form's button on the event thread. inCard, greeting and signOut find parts of the info panel's
 * card panel. The tests cover offline and account sign-in, sign-out notification, empty-name and
 * wrong-password errors, and a session kept across restarts in the same home.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignInTest {

    /** Fills the sidebar's form and presses its button, as the user does. */
    private static void signIn(Launcher launcher, String name, String password) throws Exception {
        DisconnectedPanel form = Fixture.find(launcher.getUserInterface().getMainPanel().getInfoPanel(), DisconnectedPanel.class, p -> true);
        SwingUtilities.invokeAndWait(() -> {
            // JPasswordField extends JTextField, so the name field is picked as a text field that
            // is not a password field.
            Fixture.find(form, JTextField.class, f -> !(f instanceof JPasswordField)).setText(name);
            Fixture.find(form, JPasswordField.class, f -> true).setText(password);
            // The button found in the form is the one that submits it.
            Fixture.find(form, JButton.class, b -> true).doClick();
        });
    }

    private static <T extends Component> T inCard(Launcher launcher, Class<T> type) {
        return Fixture.find(launcher.getUserInterface().getMainPanel().getInfoPanel().getCardPanel(), type, p -> true);
    }

    private static String greeting(Launcher launcher) {
        // The greeting is read from the label found inside the PlayPanel card.
        return Fixture.find(inCard(launcher, PlayPanel.class), JLabel.class, l -> true).getText();
    }

    private static void signOut(Launcher launcher) throws Exception {
        SwingUtilities.invokeAndWait(() -> Fixture.find(inCard(launcher, PlayPanel.class), JButton.class, b -> b.getText().equals("Desconectarse")).doClick());
        Fixture.flush();
    }

    @Test
    void signsInOfflineAndWithAnAccountAndSignsOut(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        LaunchSettings profile = launcher.getLauncherEvent().getSelectedProfile();
        File profiles = new File(home, ".minecraft/launcher_profiles.json");

        // An empty password signs in offline, which the account type NoPremium below confirms.
        signIn(launcher, "Pepe", "");
        Fixture.await(() -> inCard(launcher, PlayPanel.class).isShowing());
        assertTrue(greeting(launcher).contains("Pepe"));
        assertEquals("NoPremium", profile.getAccountType());
        // Even an offline session writes an accessToken to the profiles file.
        assertTrue(Files.readString(profiles.toPath(), StandardCharsets.UTF_8).contains("\"accessToken\""));

        // Every getSelectedProfile registers the card's listener again; a logout still tells each listener once.
        AtomicInteger told = new AtomicInteger();
        AuthenticationChangedListener counter = new AuthenticationChangedListener() {
            public void onAuthenticationChanged(UserAuthenticator a) { told.incrementAndGet(); }
            public boolean isActive() { return true; }
        };
        // The same listener object is added twice. One call after sign-out shows that a duplicate
        // add does not double the notification.
        profile.getAuthentication().addAuthenticationChangedListener(counter);
        profile.getAuthentication().addAuthenticationChangedListener(counter);
        signOut(launcher);
        assertEquals(1, told.get());
        assertTrue(inCard(launcher, DisconnectedPanel.class).isShowing());
        // Signing out also removes the token from the saved file.
        assertFalse(Files.readString(profiles.toPath(), StandardCharsets.UTF_8).contains("\"accessToken\""));

        // A name with a password takes the account path. The greeting then shows the name of the
        // account's selected profile, and the account type becomes LauncherFenix.
        signIn(launcher, "invitado", "clave123");
        Fixture.await(() -> inCard(launcher, PlayPanel.class).isShowing());
        assertTrue(greeting(launcher).contains(profile.getAuthentication().getSelectedProfile().getName()));
        assertEquals("LauncherFenix", profile.getAccountType());
        signOut(launcher);
        assertTrue(inCard(launcher, DisconnectedPanel.class).isShowing());
        assertNull(profile.getAuthentication().getAccessToken());
    }

    @Test
    void anEmptyNameOrAWrongPasswordSaysWhy(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        DisconnectedPanel form = inCard(launcher, DisconnectedPanel.class);
        JLabel message = Fixture.find(form, JLabel.class, l -> l.getText().startsWith("<html>"));
        JButton button = Fixture.find(form, JButton.class, b -> true);

        // A name made only of spaces counts as empty. Waiting for the button to be enabled again
        // marks the end of the attempt before the message is read.
        signIn(launcher, "  ", "");
        Fixture.await(button::isEnabled);
        Fixture.flush();
        assertTrue(message.getText().contains("nombre de usuario"), message.getText());

        signIn(launcher, "invitado", "mala");
        Fixture.await(() -> message.getText().contains("Credenciales inválidas"));
        Fixture.flush();
        // Both failed attempts are also logged to the console with the same prefix.
        String console = Fixture.find(launcher.getUserInterface().getMainPanel().getLinkPanel().getConsolePanel(), JTextPane.class, p -> true).getText();
        assertTrue(console.contains("No se pudo iniciar sesión: Debes ingresar"), console);
        assertTrue(console.contains("No se pudo iniciar sesión: Credenciales inválidas"), console);
        assertTrue(form.isShowing());
        // Neither failure leaves the profile logged in.
        assertFalse(launcher.getLauncherEvent().getSelectedProfile().getAuthentication().isLoggedIn());
    }

    @Test
    void aSignedInProfileIsStillSignedInAfterARestartAndASignedOutOneIsNot(@TempDir File home) throws Exception {
        Launcher first = Fixture.start(home);
        signIn(first, "invitado", "clave123");
        Fixture.await(() -> inCard(first, PlayPanel.class).isShowing());
        // The token issued to the first launcher, compared again after the restart.
        String token = first.getLauncherEvent().getSelectedProfile().getAuthentication().getAccessToken();

        // A second launcher on the same home reads the saved profile and shows the play card
        // without a new sign-in.
        Launcher second = Fixture.start(home);
        Fixture.await(() -> inCard(second, PlayPanel.class).isShowing());
        LaunchSettings profile = second.getLauncherEvent().getSelectedProfile();
        assertEquals("LauncherFenix", profile.getAccountType());
        assertEquals(token, profile.getAuthentication().getAccessToken());
        // Playing signs in again without a password: the stored token is checked with the service and kept.
        profile.getAuthentication().login();
        assertEquals(token, profile.getAuthentication().getAccessToken());
        assertTrue(greeting(second).contains(profile.getAuthentication().getSelectedProfile().getName()));

        // A token the service no longer accepts, and cannot refresh, is refused instead of played with.
        profile.getAuthentication().setAccessToken("caducado");
        assertThrows(InvalidCredentialsException.class, profile.getAuthentication()::login);
        // The good token is put back so the sign-out below starts from a valid session.
        profile.getAuthentication().setAccessToken(token);

        signOut(second);
        // After sign-out, a restarted launcher shows the form, cannot sign in on its own, and
        // keeps the last name filled in.
        Launcher third = Fixture.start(home);
        assertTrue(inCard(third, DisconnectedPanel.class).isShowing());
        assertFalse(third.getLauncherEvent().getSelectedProfile().getAuthentication().canSignIn());
        assertEquals("invitado", Fixture.find(inCard(third, DisconnectedPanel.class), JTextField.class, f -> true).getText());
    }
}
