/*
 * Edits one launch profile inside a modal dialog. The constructor copies the given settings into
 * editedProfile, and the name, version and Java sub-panels write only into that copy, so the
 * original stays untouched until Save. Save stores the copy in the launcher's profile map,
 * handling renames and the selected profile, then notifies listeners, renames the profile in the
 * mod manager and writes the profiles out. Cancel just closes and drops the copy. The panel can
 * also open the game folder and run a reset that deletes launcher and game files and then exits
 * the process.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import org.apache.commons.io.FileUtils;

public final class ProfileEditorPanel extends JPanel implements ActionListener {

    private final Launcher launcher;
    /**
     * The profile as it was when the dialog opened. Its name is the map key removed on rename and
     * the old name passed to the mod manager.
     */
    private final LaunchSettings profile;
    private final LaunchSettings editedProfile;

    private final ProfileInfoPanel profileNamePanel;
    private final VersionSelectPanel versionPanel;
    private final JavaSettingsPanel settingsPanel;
    private final JButton saveButton = new JButton("Guardar Perfil");
    private final JButton cancelButton = new JButton("Cancelar");
    private final JButton openFolderButton = new JButton("Abrir Carpeta Juego");
    private final JButton resetButton = new JButton("Launcher Reset");

    public ProfileEditorPanel(Launcher launcher, LaunchSettings settings) {
        super(true);
        this.launcher = launcher;
        this.profile = settings;
        // The sub-panels are built after this copy exists because their constructors read it
        // through getEditedProfile.
        this.editedProfile = new LaunchSettings(settings);

        this.profileNamePanel = new ProfileInfoPanel(this);
        this.versionPanel = new VersionSelectPanel(this);
        this.settingsPanel = new JavaSettingsPanel(this);

        this.buildLayout();
        this.applyCursor();
    }

    private void buildLayout() {
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.setLayout(new BorderLayout(0, 5));

        JPanel mainPanel = new JPanel(true);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(this.profileNamePanel);
        mainPanel.add(this.versionPanel);
        mainPanel.add(this.settingsPanel);
        this.add(mainPanel, BorderLayout.CENTER);

        resetButton.setForeground(Color.red);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(this.cancelButton);
        // The glue pushes reset, open-folder and save to the right edge, leaving cancel alone on
        // the left.
        buttonPanel.add(Box.createGlue());
        buttonPanel.add(this.resetButton);
        buttonPanel.add(this.openFolderButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(this.saveButton);
        this.add(buttonPanel, BorderLayout.SOUTH);

        this.saveButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.openFolderButton.addActionListener(this);
        this.resetButton.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == this.saveButton) {
            // Guardar
            try {
                LauncherEvent launcherSettings = this.launcher.getLauncherEvent();

                Map<String, LaunchSettings> profiles = launcherSettings.getProfiles();
                // Read before the map changes, so that if this profile was the selected one it can
                // be reselected under its new name.
                String selectedProfile = launcherSettings.getSelectedProfile().getName();

                // El nombre del perfil cambió
                if(!this.profile.getName().equals(this.editedProfile.getName())) {
                    // Renombrar
                    profiles.remove(this.profile.getName());

                    // Evitar repeticiones
                    while (profiles.containsKey(this.editedProfile.getName())) {
                        this.editedProfile.setName(this.editedProfile.getName() + "X");
                    }
                }

                // Guardar en la lista
                profiles.put(this.editedProfile.getName(), this.editedProfile);

                if(selectedProfile.equals(this.profile.getName())) {
                    launcherSettings.setSelectedProfile(this.editedProfile.getName());
                }

                // Trigger de sync de perfiles
                launcherSettings.fireListeners();
                // Trigger de cambio de perfil
                this.launcher.getModManager().renameProfile(this.profile.getName(), this.editedProfile.getName());
                // Guardar
                launcherSettings.saveProfiles();
            } catch(IOException err) {
                this.launcher.log("No se pudo guardar perfiles, error mientras se editaba " + this.editedProfile.getName(), err);
            }
            // The dialog closes even when saving failed; the error is only logged.
            this.closeWindow();

        } else if(event.getSource() == this.openFolderButton) {
            // Abrir directorio de Minecraft
            OperatingSystem.openFolder(this.editedProfile.getGameDir() == null ? this.launcher.getWorkingDirectory() : this.editedProfile.getGameDir());

        } else if(event.getSource() == this.resetButton) {
            // Anything other than Yes, including closing the confirmation, leaves everything as it
            // was.
            int result = JOptionPane.showConfirmDialog(null, "Si continúas, " +
                "\nSe restablecerá la configuración del launcher y del Minecraft." +
                "\nSe borrarán las versiones instaladas (carpeta 'versions')." +
                "\nSus mundos se mantendrán intactos." +
                "\nEl Launcher se cerrará al completar la operación." +
                "\n¿Deseas continuar?", "Pedido de confirmación", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                File dir = launcher.getWorkingDirectory();
                File launcher_profiles = new File(dir, "launcher_profiles.json");
                File options = new File(dir, "options.txt");
                File failedPack200File = new File(dir, "libraries/com/mojang/laulib/1.0/laulib-1.0.jar");
                // deleteQuietly returns false instead of throwing when a file is not deleted.
                // deleteOnExit then queues it for deletion at JVM shutdown, which the System.exit
                // below starts.
                if (!FileUtils.deleteQuietly(launcher_profiles)) launcher_profiles.deleteOnExit();
                if (!FileUtils.deleteQuietly(options)) options.deleteOnExit();
                if (!FileUtils.deleteQuietly(failedPack200File)) failedPack200File.deleteOnExit();
                // The versions folder and libraries/net/minecraft are removed recursively;
                // failures here are ignored with no retry.
                FileUtils.deleteQuietly(new File(dir, "versions"));
                FileUtils.deleteQuietly(new File(dir, "libraries/net/minecraft"));
                // Ends the process right away, so nothing runs after the reset.
                System.exit(0);
            }

        } else {
            // Salir sin hacer nada
            this.closeWindow();
        }
    }

    /**
     * Closes by sending WINDOW_CLOSING, which the dialog from showDialog answers by disposing
     * itself. Swing components must be used on the event dispatch thread, so a call from any other
     * thread re-posts itself there.
     */
    private void closeWindow() {
        if(SwingUtilities.isEventDispatchThread()) {
            Window window = (Window)this.getTopLevelAncestor();
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ProfileEditorPanel.this.closeWindow();
                }
            });
        }
    }

    public static void showDialog(Launcher launcher, LaunchSettings settings) {
        // The dialog is modal over the launcher frame, so setVisible(true) below blocks the caller
        // until the editor closes.
        JDialog dialog = new JDialog(launcher.getUserInterface().getFrame(), "Editor de Perfil", true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setPreferredSize(new Dimension(518, 409));
        dialog.add(new ProfileEditorPanel(launcher, settings));
        dialog.pack();
        dialog.setLocationRelativeTo(launcher.getUserInterface().getFrame());
        dialog.setVisible(true);
    }
    public void applyCursor(){
        // The cursor image is loaded from the classpath, and its click point is its top-left
        // pixel.
        ImageIcon icon = new ImageIcon(getClass().getResource("/images/mouseCursor.png"));
        Image cursor_image = icon.getImage();
        Point hotSpot = new Point(0, 0);
        this.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(cursor_image, hotSpot, "PuntEsp"));
    }

    public LaunchSettings getEditedProfile() {
        return this.editedProfile;
    }

    public Launcher getLauncher() {
        return this.launcher;
    }
}
