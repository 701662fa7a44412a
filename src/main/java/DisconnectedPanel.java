/*
 * Builds the sign-in form on a GridBagLayout, with user name and password fields, a message label
 * and a button. Pressing the button, or Enter in either field, starts a sign-in on a separate
 * thread against the selected profile's LoginSession. On success, the account type is set from
 * whether a password was given, the profiles are saved, listeners are fired and the navigator is
 * refreshed. On failure, the error is shown and the button is enabled again. Changes to components
 * made from the worker thread are posted back with SwingUtilities.invokeLater.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Sign-in form of the sidebar. A name alone signs in to play offline; with a password it signs
 * in to the account service.
 */
public final class DisconnectedPanel extends JPanel implements ActionListener {

    private final Launcher launcher;
    private final CardPanel navigator;

    private final JTextField usernameField = new JTextField();
    private final JPasswordField passwordField = new JPasswordField();
    private final JButton loginButton = new JButton("Iniciar Sesión");
    private final JLabel messageLabel = new JLabel();

    /**
     * One constraints object is reused for every component; addComponent resets each field it
     * uses, and add copies the constraints, so later changes do not affect components already
     * added.
     */
    GridBagConstraints constraints = new GridBagConstraints();
    Insets insets = new Insets(2, 2, 2, 2);

    public DisconnectedPanel(Launcher launcher, CardPanel navigator) {
        this.launcher = launcher;
        this.navigator = navigator;

        setBorder(BorderFactory.createTitledBorder("Iniciar Sesión"));
        setLayout(new GridBagLayout());

        // The arguments are (gridy, gridx, gridwidth, weightx): labels take column 0 with no extra
        // width, fields span columns 1 and 2 and take the extra width, and the message and button
        // span all three columns.
        addComponent(new JLabel("Usuario:"), 0, 0, 1, 0);
        addComponent(usernameField, 0, 1, 2, 1);
        addComponent(new JLabel("Contraseña:"), 1, 0, 1, 0);
        addComponent(passwordField, 1, 1, 2, 1);
        addComponent(messageLabel, 2, 0, 3, 1);
        addComponent(loginButton, 3, 0, 3, 1);

        loginButton.addActionListener(this);
        // Enter in either field triggers the same action as the button.
        usernameField.addActionListener(this);
        passwordField.addActionListener(this);
    }

    private void addComponent(Component component, int gridy, int gridx, int gridwidth, int weightx) {
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.gridwidth = gridwidth;
        constraints.weightx = weightx;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = insets;
        add(component, constraints);
    }

    /**
     * Fills the form with the selected profile's user name.
     */
    public void refresh() {
        showMessage("Sin contraseña juegas sin cuenta", Color.DARK_GRAY);
        // The user name comes from the selected profile's authenticator, and the password field is
        // always cleared.
        usernameField.setText(launcher.getLauncherEvent().getSelectedProfile().getAuthentication().getUsername());
        passwordField.setText("");
        loginButton.setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final String username = usernameField.getText().trim();
        final String password = new String(passwordField.getPassword());
        // Disabling the button first blocks a second sign-in while one is running; only a failure
        // or a refresh enables it again.
        loginButton.setEnabled(false);
        showMessage("Iniciando sesión...", Color.DARK_GRAY);
        // The account service is called off the event thread.
        new Thread(() -> signIn(username, password), "Inicio de sesión").start();
    }

    private void signIn(String username, String password) {
        LaunchSettings profile = launcher.getLauncherEvent().getSelectedProfile();
        // The selected profile's authenticator must be a LoginSession, because any other type
        // fails this cast.
        LoginSession session = (LoginSession) profile.getAuthentication();
        try {
            session.setUsername(username);
            session.setPassword(password);
            session.login();
            // An empty password records "NoPremium", which GameLauncher turns into the "legacy"
            // user type.
            profile.setAccountType(password.isEmpty() ? "NoPremium" : "LauncherFenix");
            launcher.getLauncherEvent().saveProfiles();
            launcher.getLauncherEvent().fireListeners();
            launcher.log("Sesión iniciada como " + session.getSelectedProfile().getName());
            // refreshState changes Swing components, so it runs on the event thread.
            SwingUtilities.invokeLater(navigator::refreshState);
        } catch (AuthException | IOException e) {
            // A failed attempt drops the password so the session does not keep it.
            session.setPassword(null);
            launcher.log("No se pudo iniciar sesión: " + e.getMessage(), Color.RED);
            SwingUtilities.invokeLater(() -> {
                showMessage(e.getMessage(), Color.RED);
                loginButton.setEnabled(true);
            });
        }
    }

    private void showMessage(String text, Color color) {
        messageLabel.setForeground(color);
        // Wrapping the text in html lets the JLabel wrap a long error message over several lines.
        messageLabel.setText("<html>" + text + "</html>");
    }
}
