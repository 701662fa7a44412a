/*
 * Shows a server's logo in a modal dialog and lets the user save it as a PNG file. When no logo is
 * given, the constructor shows a bundled placeholder and disables the save button. showDialog
 * builds and shows the dialog. actionPerformed writes the file into the launcher's logo folder,
 * reports the outcome in a message box and in the launcher log, and then closes the dialog.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ServerLogoPanel extends JPanel implements ActionListener {

    private final Launcher launcher;

    private final JLabel imageLabel;
    private final JButton saveButton;

    private final String serverName;
    private final BufferedImage logo;
    
    //Para organizar elementos
    GridBagConstraints constraints = new GridBagConstraints();
    Insets insets = new Insets(2,2,2,2);
    
    public ServerLogoPanel(Launcher launcher, String serverName, BufferedImage logo) {

        //Variables predefinidas
        super(true);
        imageLabel = new JLabel();
        saveButton = new JButton("Guardar Logo");
        
        //Añadimos las caracteristicas a nuestro panel general
        setLayout(new GridBagLayout());

        this.launcher = launcher;

        this.serverName = serverName;
        this.logo = logo;

        // A null logo is the no-image case. Disabling the button keeps the save path from running
        // without an image to write.
        if (this.logo != null) {
            imageLabel.setIcon(new ImageIcon(this.logo));
            saveButton.setEnabled(true);
        } else {
            imageLabel.setIcon(new ImageIcon(this.getClass().getResource("/images/noImage.png")));
            saveButton.setEnabled(false);
        }
        // The image sits in column 1 of row 0, and the button spans three columns below it.
        addComponent(imageLabel, 0, 1, 1, 1, 1, 1);
        addComponent(saveButton, 1, 0, 3, 1, 1, 0);

        saveButton.addActionListener(this);
    }

    private void addComponent(Component comp, int row, int col, int width, int height, int xWeight, int yWeight) {
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.weightx = xWeight;
        constraints.weighty = yWeight;
        constraints.fill = GridBagConstraints.CENTER;
        constraints.insets = insets;
        //Agregamos al panel
        add(comp, constraints);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == saveButton) {
            try {
                
                // The file name is built from the server name, so a server called Lobby is saved
                // as Logo-Lobby.png inside the logo folder.
                String savingPath = new File(launcher.getLogoFolder(), "Logo-" + serverName + ".png").getPath();
                File file = new File(savingPath);
                ImageIO.write(logo, "png", file);
                
                JOptionPane.showMessageDialog(null, "Logo del servidor guardado en: " + savingPath);
                launcher.log("Logo del servidor guardado en: " + savingPath);
                
            } catch (IOException ex) {
                // A write failure is logged with its exception and shown to the user. The dialog
                // still closes afterward.
                launcher.log("Error al guardar el logo del servidor.", ex);
                JOptionPane.showMessageDialog(null, "Error al guardar el logo del servidor.");
            }
        }

        // Sending WINDOW_CLOSING runs the dialog's close operation. For a JDialog left at its
        // default, that hides the dialog and lets the modal setVisible in showDialog return.
        Window window = (Window) this.getTopLevelAncestor();
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }

    public static void showDialog(Launcher launcher, String serverName, BufferedImage logo) {

        JDialog dialog = new JDialog(launcher.getUserInterface().getFrame(), "Logo Server", true);

        ServerLogoPanel logoPanel = new ServerLogoPanel(launcher, serverName, logo);

        dialog.add(logoPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(launcher.getUserInterface().getFrame());
        dialog.setResizable(false);
        dialog.setVisible(true);
    }
}
