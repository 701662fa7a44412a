/*
 * Shows five checkboxes under a titled border, each tied to a key string: "IP", "Estado",
 * "Version", "Usuarios" and "ServerSkin". initialize reads each key's current visibility from the
 * server status panel, and isOptionSelected answers for the same keys. Adding an option therefore
 * means adding its box, its initialize line and its case, all with one matching key.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class VisibilityPanel extends JPanel
{
    // Variables
    private final JCheckBox serverIpBox = new JCheckBox("Server IP", true);
    /**
     * All boxes start checked, but initialize replaces these defaults with the status panel's
     * current values.
     */
    private final JCheckBox statusBox = new JCheckBox("Estado Server", true);
    private final JCheckBox versionBox = new JCheckBox("Version Server", true);
    private final JCheckBox playersBox = new JCheckBox("Usuarios Conectados", true);
    private final JCheckBox skinStatusBox = new JCheckBox("Estado Server Skins", true);

    //Para organizar elementos
    GridBagConstraints c = new GridBagConstraints();
    Insets insets = new Insets(2,2,2,2);
    
    public VisibilityPanel(ConfigDialogPanel dialog)
    {
        setBorder(BorderFactory.createTitledBorder("Opciones de Visibilidad"));
        setLayout(new GridBagLayout());

        addComponent(serverIpBox, 0, 0, 1, 1, 1, 0);
        addComponent(statusBox, 1, 0, 1, 1, 1, 0);
        addComponent(versionBox, 2, 0, 1, 1, 1, 0);
        addComponent(playersBox, 3, 0, 1, 1, 1, 0);
        addComponent(skinStatusBox, 4, 0, 1, 1, 1, 0);

        // Runs after the boxes are added. It reaches the status panel through
        // Launcher.getInstance(), so the main user interface must already be built when this panel
        // is created.
        initialize();
    }
    
    /**
     * Shares one constraints object across calls, which works because GridBagLayout keeps a copy
     * for each added component.
     */
    private void addComponent(Component comp, int row, int col, int width, int height, int xWeight, int yWeight)
    {
        //Posición en fila y columna
        c.gridx = col;
        c.gridy = row;

        //Ancho y alto en columnas
        c.gridwidth = width;
        c.gridheight = height;

        c.weightx = xWeight;
        c.weighty = yWeight;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = insets;
        
        //Agregamos el elemento a la ventana
        add(comp, c); 
    }
    
    //Marcamos las filas que se muestran ahora en el panel de estado
    private void initialize() {
        ServerStatusPanel serverPanel = Launcher.getInstance().getUserInterface().getMainPanel().getInfoPanel().getServerPanel();
        serverIpBox.setSelected(serverPanel.isRowVisible("IP"));
        statusBox.setSelected(serverPanel.isRowVisible("Estado"));
        versionBox.setSelected(serverPanel.isRowVisible("Version"));
        playersBox.setSelected(serverPanel.isRowVisible("Usuarios"));
        skinStatusBox.setSelected(serverPanel.isRowVisible("ServerSkin"));
    }
    
    /**
     * An unknown key, or one spelled differently from the cases below, returns false.
     */
    public boolean isOptionSelected(String option) 
    {
        switch (option) 
        {
            case "IP":
                return this.serverIpBox.isSelected();
            case "Estado":
                return this.statusBox.isSelected();
            case "Version":
                return this.versionBox.isSelected();
            case "Usuarios":
                return this.playersBox.isSelected();
            case "ServerSkin":
                return this.skinStatusBox.isSelected();
            default:
                return false;
        }
    }
}
