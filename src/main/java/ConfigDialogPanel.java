/*
 * Builds a modal settings dialog for the server status view. It stacks a general-info panel
 * holding the server address above a panel of visibility checkboxes, with cancel and save buttons
 * on a third row. showDialog creates the dialog, blocks until it closes, and returns what
 * actionPerformed stored in result. Save copies the address and passes the visibility panel to the
 * server status panel. Both buttons then close the window.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ConfigDialogPanel extends JPanel implements ActionListener {
    private final Launcher launcher;
    private final GeneralInfoPanel addressPanel;
    private final VisibilityPanel visibilityPanel;
    
    JButton saveButton;
    JButton cancelButton;
    
    //Para organizar elementos
    GridBagConstraints constraints = new GridBagConstraints();
    Insets insets = new Insets(2,2,2,2);
    
    /**
     * Null until save is pressed, so cancel or the close box makes showDialog return null. Save
     * stores the typed address, or an empty string when the field still shows the example hint.
     */
    private String result;

    public ConfigDialogPanel(Launcher launcher) 
    {
        super(true);
        this.launcher = launcher;

        saveButton = new JButton("Guardar");
        cancelButton = new JButton("Cancelar");

        setLayout(new GridBagLayout());

        addressPanel = new GeneralInfoPanel(this, launcher);
        addComponent(addressPanel, 0, 0, 3, 1, 1, 1);

        visibilityPanel = new VisibilityPanel(this);
        addComponent(visibilityPanel, 1, 0, 3, 1, 1, 1);

        addComponent(cancelButton, 2, 0, 2, 1, 0, 0);
        addComponent(saveButton, 2, 2, 1, 1, 1, 0);

        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }
    
    /**
     * One constraints object is reused for every call. This works because GridBagLayout stores a
     * copy of the constraints when a component is added, so later changes do not move earlier
     * components.
     */
    private void addComponent(Component comp, int row, int col, int width, int height, int xWeight, int yWeight) 
    {
    
        constraints.gridx = col;
        constraints.gridy = row;

        //Ancho y alto en columnas
        constraints.gridwidth = width;
        constraints.gridheight = height;

        constraints.weightx = xWeight;
        constraints.weighty = yWeight;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = insets;

        //Añadimos al panel principal
        add(comp, constraints);
    }

    @Override
    public void actionPerformed(ActionEvent event) 
    {
        if (event.getSource() == saveButton) 
        {
            result = addressPanel.getAddress();
            launcher.getUserInterface().getMainPanel().getInfoPanel().getServerPanel().applyVisibility(visibilityPanel);
        }

        // Once the panel is inside the dialog, its top-level ancestor is that dialog. A
        // WINDOW_CLOSING event runs its DISPOSE_ON_CLOSE handling, which ends the modal wait in
        // showDialog.
        Window window = (Window) this.getTopLevelAncestor();
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }

    public static String showDialog(Launcher launcher) 
    {
        JDialog dialog = new JDialog(launcher.getUserInterface().getFrame(), "Configurar Estado", true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        ConfigDialogPanel configPanel = new ConfigDialogPanel(launcher);

        dialog.add(configPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(launcher.getUserInterface().getFrame());
        dialog.setResizable(false);
        dialog.setVisible(true);
        
        return configPanel.result;
    }
}
