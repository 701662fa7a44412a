/*
 * Lets the user override the Java executable and the JVM arguments for one profile, each behind
 * its own checkbox. The constructor lays out the grid and fills the fields from the parent
 * editor's edited profile. It attaches the listeners only after that, so the initial filling fires
 * none of them. Every checkbox toggle, text edit or file-chooser pick goes through
 * onComponentChanged, which writes into the edited profile. It writes the field text while the
 * matching box is ticked and null while it is clear, so null means the setting is not overridden.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class JavaSettingsPanel extends JPanel {

    /**
     * The editor whose getEditedProfile() is the only object this panel reads from and writes to.
     */
    private final ProfileEditorPanel parent;
    private final JCheckBox javaExeCheck = new JCheckBox("Ejecutable:");
    private final JTextField javaPathField = new JTextField();
    private final JButton browseButton = new JButton("...");
    private final JCheckBox jvmArgsCheck = new JCheckBox("Argumentos JVM:");
    private final JTextField jvmArgsField = new JTextField();

    /**
     * One constraints object and one Insets are reused by every addToGrid call; GridBagLayout
     * stores its own copy of the constraints on add, so later changes do not move components
     * already added.
     */
    GridBagConstraints constraints = new GridBagConstraints();
    Insets insets = new Insets(2, 2, 2, 2);

    public JavaSettingsPanel(ProfileEditorPanel editor) {
        this.parent = editor;

        this.setBorder(BorderFactory.createTitledBorder("Configuración Java (Avanzado)"));
        this.setLayout(new GridBagLayout());

        // Row 0 holds the checkbox, the path field and the browse button in columns 0 to 2. Row 1
        // holds the arguments checkbox and a field spanning columns 1 and 2. Only the two text
        // fields get weightx 1, so they absorb any extra width.
        this.addToGrid(this.javaExeCheck, 0, 0, 1, 1, 0, 0);
        this.addToGrid(this.javaPathField, 1, 0, 1, 1, 1, 0);
        this.addToGrid(this.browseButton, 2, 0, 1, 1, 0, 0);
        this.addToGrid(this.jvmArgsCheck, 0, 1, 1, 1, 0, 0);
        this.addToGrid(this.jvmArgsField, 1, 1, 2, 1, 1, 0);

        this.loadSettings();
        this.addListeners();
    }

    private void addToGrid(Component component, int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty) {
        this.constraints.gridx = gridx;
        this.constraints.gridy = gridy;
        this.constraints.gridwidth = gridwidth;
        this.constraints.gridheight = gridheight;
        this.constraints.weightx = weightx;
        this.constraints.weighty = weighty;
        this.constraints.fill = GridBagConstraints.HORIZONTAL;
        this.constraints.insets = this.insets;
        this.add(component, this.constraints);
    }

    /**
     * Fills both rows from the edited profile. A null value leaves its checkbox unticked and shows
     * a default in the field; that default is not written to the profile while the box stays
     * unticked.
     */
    protected void loadSettings() {
        String value;

        // Cargar ruta del ejecutable Java
        value = this.parent.getEditedProfile().getJavaDir();
        if(value != null) {
            this.javaExeCheck.setSelected(true);
            this.javaPathField.setText(value);
            this.browseButton.setEnabled(true);
        } else {
            this.javaExeCheck.setSelected(false);
            // With no saved path, the field shows the platform's default Java location, greyed out
            // by the call below.
            this.javaPathField.setText(OperatingSystem.getCurrentPlatform().getJavaDir());
            this.browseButton.setEnabled(false);
        }
        // Called by hand because no listener is attached yet. It sets the enabled state of the
        // field and button and rewrites javaDir to match the checkbox, which here is either the
        // same saved path or null.
        this.onComponentChanged(this.javaExeCheck);

        // Cargar Argumentos JVM
        value = this.parent.getEditedProfile().getJavaArgs();
        if(value != null) {
            this.jvmArgsCheck.setSelected(true);
            this.jvmArgsField.setText(value);
        } else {
            this.jvmArgsCheck.setSelected(false);
            // sun.arch.data.model gives the bitness of the running JVM. "32" picks a 512 MB
            // maximum heap, and anything else, including an absent property, picks 1 GB. The fixed
            // G1 collector flags are appended after either choice.
            String defaultArgs = "32".equals(System.getProperty("sun.arch.data.model")) ? "-Xmx512M" : "-Xmx1G";
            defaultArgs += " -XX:+UnlockExperimentalVMOptions -XX:+UseG1GC -XX:G1NewSizePercent=20 -XX:G1ReservePercent=20 -XX:MaxGCPauseMillis=50 -XX:G1HeapRegionSize=32M";

            this.jvmArgsField.setText(defaultArgs);
        }
        this.onComponentChanged(this.jvmArgsCheck);
        // Puts the caret at the start so the beginning of the long argument string is visible
        // rather than its tail.
        this.jvmArgsField.setCaretPosition(0);
    }

    protected void addListeners() {
        // Habilitar ruta de ejecutable Java
        this.javaExeCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.javaExeCheck);
            }
        });

        // Cambiar ruta de ejecutable Java
        this.javaPathField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) { JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.javaPathField); }
            @Override
            public void changedUpdate(DocumentEvent event) { JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.javaPathField); }
            @Override
            public void removeUpdate(DocumentEvent event) { JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.javaPathField); }
        });

        // Abrir selector de ruta ejecutable
        this.browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                JFileChooser fc = new JFileChooser();
                String path = JavaSettingsPanel.this.javaPathField.getText();

                // Definir directorio base
                if(path != null && !path.isEmpty()) {
                    File f = new File(path);
                    if(f.isFile()) {
                        f = f.getParentFile();
                        if(f.getName().equals("bin")) try {
                            f = f.getParentFile().getParentFile().getParentFile();
                        } catch(NullPointerException err) {}

                        fc.setCurrentDirectory(f);
                    }
                }

                // Only files with the exe extension are offered, besides folders to navigate.
                fc.setFileFilter(new FileNameExtensionFilter("EXE File", "exe"));
                if(fc.showOpenDialog(JavaSettingsPanel.this) == JFileChooser.APPROVE_OPTION) {
                    File f = fc.getSelectedFile();
                    JavaSettingsPanel.this.javaPathField.setText(f.getAbsolutePath());
                    // setText has already fired the document listener; this call writes the same
                    // chosen path to the profile once more.
                    JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.javaPathField);
                }
            }
        });

        // Habilitar argumentos JVM
        this.jvmArgsCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.jvmArgsCheck);
            }
        });

        // Cambiar argumentos JVM
        this.jvmArgsField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) { JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.jvmArgsField); }
            @Override
            public void changedUpdate(DocumentEvent event) { JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.jvmArgsField); }
            @Override
            public void removeUpdate(DocumentEvent event) { JavaSettingsPanel.this.onComponentChanged(JavaSettingsPanel.this.jvmArgsField); }
        });
    }

    /**
     * Routes a change by the component that caused it. The checkboxes switch their controls on or
     * off and copy the field text or null into the profile. The text fields only copy their text,
     * and only while their checkbox is ticked. As a result, javaDir and javaArgs are null exactly
     * when the matching box is clear; any other component is ignored.
     */
    protected void onComponentChanged(Component component) {
        // Checkbox de ejecutable Java
        if(component == this.javaExeCheck) {
            if(this.javaExeCheck.isSelected()) {
                this.javaPathField.setEnabled(true);
                this.browseButton.setEnabled(true);
                // An empty field is stored as an empty string, not as null.
                this.parent.getEditedProfile().setJavaDir(this.javaPathField.getText());
            } else {
                this.javaPathField.setEnabled(false);
                this.browseButton.setEnabled(false);
                this.parent.getEditedProfile().setJavaDir(null);
            }

        // Ruta de ejecutable Java
        } else if(component == this.javaPathField) {
            if(this.javaExeCheck.isSelected()) {
                this.parent.getEditedProfile().setJavaDir(this.javaPathField.getText());
            } else {
                this.parent.getEditedProfile().setJavaDir(null);
            }

        // Checkbox de Argumentos JVM
        } else if(component == this.jvmArgsCheck) {
            if(this.jvmArgsCheck.isSelected()) {
                this.jvmArgsField.setEnabled(true);
                this.parent.getEditedProfile().setJavaArgs(this.jvmArgsField.getText());
            } else {
                this.jvmArgsField.setEnabled(false);
                this.parent.getEditedProfile().setJavaArgs(null);
            }

        // Argumentos JVM
        } else if(component == this.jvmArgsField) {
            if(this.jvmArgsCheck.isSelected()) {
                this.parent.getEditedProfile().setJavaArgs(this.jvmArgsField.getText());
            } else {
                this.parent.getEditedProfile().setJavaArgs(null);
            }
        }
    }
}
