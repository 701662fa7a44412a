/*
 * Panel that greets the signed-in player and offers play and logout buttons over a background
 * image. Version events recompute which buttons are enabled and the greeting, while launcher data
 * events switch the navigator's card only when the selected profile's authenticator object
 * changes. Play hands the launch to the version manager's executor; logout signs out, saves
 * profiles, refreshes the navigator and fires launcher listeners, in that order.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class PlayPanel extends JPanel implements DataListener, EventListener2, ActionListener {

    final Launcher launcher;
    private final CardPanel navigator;
    private Image background;

    /**
     * Placeholder text shown until updateState finds an authenticator that can sign in.
     */
    private final JLabel welcomeLabel = new JLabel("<html>OH NO, ERROR! :(</html>", SwingConstants.CENTER);

    private final JButton logoutButton = new JButton("Desconectarse");
    private final JButton playButton = new JButton("<html><b>¡Jugar!</b></html>");

    /**
     * Starts null, so the first data event with any authenticator refreshes the navigator.
     */
    private UserAuthenticator lastUser;

    /**
     * One constraints object shared by every addComponent call; GridBagLayout copies it on add, so
     * later changes do not move components already placed.
     */
    GridBagConstraints constraints = new GridBagConstraints();
    Insets insets = new Insets(2, 2, 2, 2);

    public PlayPanel(Launcher launcher, CardPanel navigator) {
        this.launcher = launcher;
        this.navigator = navigator;

        setBorder(BorderFactory.createTitledBorder("Disfruta del juego ~ LauncherFenix"));
        setLayout(new GridBagLayout());

        addComponent(welcomeLabel, 0, 0, 3, 1, 1, 1);
        addComponent(logoutButton, 1, 0, 1, 1, 1, 0);
        addComponent(playButton,1,1,1,1,1,0);

        logoutButton.addActionListener(this);
        playButton.addActionListener(this);

        loadBackground();

        this.launcher.getVersionManager().addListener(this);
        this.launcher.getLauncherEvent().addListener(this);
    }

    /**
     * Takes the row before the column. The label fills row 0 across three columns with vertical
     * weight 1, and the two buttons share row 1 in columns 0 and 1.
     */
    private void addComponent(Component component, int gridy, int gridx, int gridwidth, int gridheight, int weightx, int weighty) {
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = gridheight;

        constraints.weightx = weightx;
        constraints.weighty = weighty;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = insets;

        add(component, constraints);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
            // The click hands the launch to the version manager's executor, so the downloads and
            // the game start run there, not on the event thread.
            if (event.getSource() == playButton) {
                new Thread() {
                    @Override
                    public void run() {
                        launcher.getVersionManager().getExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                launcher.getGameLauncher().playGame();
                            }
                        });
                    }
                }.start();
            } else if (event.getSource() == logoutButton) {
                // Saving follows logout so the stored profiles reflect it, and firing listeners
                // comes last so data listeners see the new state.
                launcher.getLauncherEvent().getSelectedProfile().getAuthentication().logout();
                saveProfile();
                navigator.refreshState();
                launcher.getLauncherEvent().fireListeners();
            }}

    @Override
    public void onData(LauncherEvent event) {
        // Compares by reference against the authenticator seen in the last onData; updateState
        // also runs on version events, which do not switch the card.
        if(event.getSelectedProfile().getAuthentication() != lastUser) {
            lastUser = event.getSelectedProfile().getAuthentication();
            navigator.refreshState();
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onEvent(VersionManager versionManager) {
        updateState();
    }

    /**
     * Play is enabled only when no launch is running and the filtered version list is non-empty.
     * Logout is disabled only while a launch is running.
     */
    public void updateState() {
        boolean playEnabled = true;
        boolean logoutEnabled = true;

        LaunchSettings selectedProfile = launcher.getLauncherEvent().getSelectedProfile();
        UserAuthenticator auth = selectedProfile.getAuthentication();

        if (launcher.getGameLauncher().isWorking()) { playEnabled = false; logoutEnabled = false; }
        if(launcher.getVersionManager().getFilteredVersions(selectedProfile.createVersionFilter()).size() <= 0){ playEnabled = false; }

        // The greeting and button text change only when the authenticator can sign in; otherwise
        // both keep their previous text.
        if(auth.canSignIn()){
            GameProfile user = auth.getSelectedProfile();
            welcomeLabel.setText("<html><br><nobr>Bienvenido, <b><font color=#8A0808>"+user.getName()+"</font></b>!</nobr></html>");
            playButton.setText("<html><nobr><b>Iniciar Juego</b></nobr></html>");
        }

        logoutButton.setEnabled(logoutEnabled);
        playButton.setEnabled(playEnabled);
    }

    protected void saveProfile() {
      try {
          launcher.getLauncherEvent().saveProfiles();
      } catch(IOException e) {
          launcher.log("No se pudo guardar los datos de tu perfil", e);
      }
    }

    public void loadBackground() {
        // Loaded from the classpath; paintComponent skips drawing while background is null.
        this.background = new ImageIcon(this.getClass().getResource("/images/loginBg.png")).getImage();
    }

    @Override
    public void paintComponent(Graphics g) {
        // The image is drawn at its own size from the top-left corner after the normal background
        // fill, and Swing paints the child components afterwards, so the label and buttons appear
        // over it.
        super.paintComponent(g);
        if(this.background != null) g.drawImage(background, 0,  0, this);
    }
}
