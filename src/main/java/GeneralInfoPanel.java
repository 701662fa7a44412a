import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//Panel de configuración
public final class GeneralInfoPanel extends JPanel
{
    //Variables
    LauncherEvent settings; //Referencia al archivo de configuración
    
    //JTextField para ingresar la dirección
    JLabel ipLabel = new JLabel("IP Server: ");
    JTextField ipField = new JTextField();
    //Texto de ejemplo que se muestra mientras no hay dirección guardada
    private static final String ADDRESS_HINT = "Ej.: 127.0.0.1:25565";
    
    //Para organizar elementos
    GridBagConstraints c = new GridBagConstraints();
    Insets insets = new Insets(2,2,2,2);
    
    /**
     * Loads the saved address during construction, so the launcher's LauncherEvent must already
     * exist.
     */
    public GeneralInfoPanel(ConfigDialogPanel dialog, Launcher launcher) 
    {
        //Enlazamos la referencia de archivo de configuración
        settings = launcher.getLauncherEvent();

        //Borde del panel
        setBorder(BorderFactory.createTitledBorder("Información General"));
        setLayout(new GridBagLayout());

        //Configuraciones del JTextField
        ipField.setPreferredSize(new Dimension(200, 20));

        //Añadimos componentes al panel
        addComponent(ipLabel, 0, 0, 1, 1, 0, 0);
        // The label keeps its width (weightx 0), and the field spans two columns and takes the
        // spare width. Its preferred size is fixed above because an empty JTextField is almost
        // zero wide.
        addComponent(ipField, 0, 1, 2, 1, 1, 0);

        //Obtenemos los datos guardados
        loadAddress();
    }
    
    //Función que controla el posicionamiento de los elementosen la ventana
    private void addComponent(Component comp, int row, int col, int width, int height, int xWeight, int yWeight) 
    {
        //Configuramos las propiedades de los componentes
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = width;
        c.gridheight = height;

        c.weightx = xWeight;
        c.weighty = yWeight;

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = insets;

        //Añadimos el elemento en base a las reglas (constrains)
        add(comp, c);
    }

    //Función que obtiene la información del archivo de configuración
    private void loadAddress() {
        // With no saved address the hint fills the field, and getAddress maps it back to "".
        if (settings.getIpState() == null) 
        {
            ipField.setText(ADDRESS_HINT);
        }
        else 
        {
            ipField.setText(settings.getIpState());
        }
    }

    /**
     * Returns "" for the untouched hint and also for a field typed to exactly the hint text.
     */
    public String getAddress() 
    {
        // The example text is a hint, not an address.
        return ipField.getText().equals(ADDRESS_HINT) ? "" : ipField.getText();
    }
}
