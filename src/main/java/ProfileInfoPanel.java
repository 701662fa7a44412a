/*
 * Swing panel that edits the name, game directory and window resolution of the profile held by the
 * editor. The constructor lays out three rows, loads the current values, and only then attaches
 * listeners. Each listener calls onComponentChanged, which sets which controls are enabled and
 * writes the new value into the edited profile at once, so there is no separate save step.
 * loadFromProfile calls onComponentChanged itself for both checkboxes, because the listeners do
 * not exist yet while it runs.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ProfileInfoPanel extends JPanel {
    private final ProfileEditorPanel editor;
    private final JLabel nameLabel = new JLabel("  Nombre de Perfil:");
    private final JTextField nameField = new JTextField(35);
    private final JCheckBox gameLocationCheck = new JCheckBox("Ubicación Juego:");
    private final JTextField gameLocationField = new JTextField();
    private final JButton browseButton = new JButton("...");
    private final JCheckBox resolutionCheck = new JCheckBox("Resolución:");
    private final JTextField widthField = new JTextField(4);
    private final JLabel separatorLabel = new JLabel(" x ");
    private final JTextField heightField = new JTextField(4);
    /**
     * One constraints object is reused for every component; this works because GridBagLayout keeps
     * its own copy of the constraints on each add.
     */
    GridBagConstraints constraints = new GridBagConstraints();
    /**
     * The same 2-pixel margin on every side is given to every component.
     */
    Insets insets = new Insets(2, 2, 2, 2);

    public ProfileInfoPanel(ProfileEditorPanel editor) {
        this.editor = editor;
        setBorder(BorderFactory.createTitledBorder("Información de Perfil"));
        setLayout(new GridBagLayout());
        // Row 0 holds the label and a name field spanning columns 1 to 4. Row 1 holds the
        // checkbox, a location field over columns 1 to 3, and browse in column 4. Row 2 holds the
        // checkbox, then width, " x " and height in columns 1 to 3. Only the text fields get
        // horizontal weight, so they take up any spare width.
        addToLayout(nameLabel, 0, 0, 1, 1, 0, 0);
        addToLayout(nameField, 0, 1, 4, 1, 1, 0);
        addToLayout(gameLocationCheck, 1, 0, 1, 1, 0, 0);
        addToLayout(gameLocationField, 1, 1, 3, 1, 1, 0);
        addToLayout(browseButton, 1, 4, 1, 1, 0, 0);
        addToLayout(resolutionCheck, 2, 0, 1, 1, 0, 0);
        addToLayout(widthField, 2, 1, 1, 1, 1, 0);
        addToLayout(separatorLabel, 2, 2, 1, 1, 0, 0);
        addToLayout(heightField, 2, 3, 1, 1, 1, 0);
        // Loading runs before addListeners, so the setText calls it makes do not fire document
        // listeners.
        loadFromProfile();
        addListeners();
    }

    /**
     * The arguments give the row before the column, which is the reverse of the gridx, gridy order
     * of the constraint fields.
     */
    private void addToLayout(Component component, int gridy, int gridx, int gridwidth, int gridheight, int weightX, int weightY) {
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = gridheight;
        constraints.weightx = weightX;
        constraints.weighty = weightY;
        // Components stretch across their cell but keep their height.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = insets;
        add(component, constraints);
    }

    private void loadFromProfile() {
        nameField.setText(editor.getEditedProfile().getName());
        // A missing account type is filled in with "NoPremium" while the panel loads, so just
        // opening the panel changes the profile.
        if (editor.getEditedProfile().getAccountType() == null)
            editor.getEditedProfile().setAccountType("NoPremium");
        File file = editor.getEditedProfile().getGameDir();
        // With no game directory, the field shows the launcher working directory as a suggestion,
        // but the profile keeps null because the checkbox stays unchecked.
        if (file != null) {
            gameLocationCheck.setSelected(true);
            gameLocationField.setText(file.getAbsolutePath());
            browseButton.setEnabled(true);
        } else {
            gameLocationCheck.setSelected(false);
            gameLocationField.setText(editor.getLauncher().getWorkingDirectory().getAbsolutePath());
            browseButton.setEnabled(false);
        }
        // This sets the enabled state. When the box is checked, it also stores the directory again
        // as a File built from the absolute path shown.
        onComponentChanged(gameLocationCheck);
        LaunchSettings.Resolution resolution = editor.getEditedProfile().getResolution();
        // The checkbox shows whether a resolution is stored; the fields fall back to
        // DEFAULT_RESOLUTION only for display.
        resolutionCheck.setSelected((resolution != null));
        if (resolution == null)
            resolution = LaunchSettings.DEFAULT_RESOLUTION;
        widthField.setText(String.valueOf(resolution.getWidth()));
        heightField.setText(String.valueOf(resolution.getHeight()));
        // When the box is checked, this parses both fields and stores a new resolution; when it is
        // unchecked, it stores null.
        onComponentChanged(resolutionCheck);
    }

    /**
     * Every document listener reacts to insert, remove and attribute changes alike, so each edit
     * writes straight into the profile.
     */
    protected void addListeners() {
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                onComponentChanged(nameField);
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                onComponentChanged(nameField);
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                onComponentChanged(nameField);
            }
        });
        gameLocationCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                onComponentChanged(gameLocationCheck);
            }
        });
        gameLocationField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                onComponentChanged(gameLocationField);
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                onComponentChanged(gameLocationField);
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                onComponentChanged(gameLocationField);
            }
        });
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                JFileChooser chooser = new JFileChooser();
                // Only directories can be picked, and the all-files filter is removed from the
                // dialog.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);
                // A cancelled dialog leaves the field unchanged.
                if (chooser.showOpenDialog(ProfileInfoPanel.this) == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = chooser.getSelectedFile();
                    gameLocationField.setText(selectedFile.getAbsolutePath());
                    onComponentChanged(gameLocationField);
                }
            }
        });
        resolutionCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                onComponentChanged(resolutionCheck);
            }
        });
        // Shared by both size fields; the width branch reads width and height together.
        DocumentListener sizeListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                onComponentChanged(widthField);
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                onComponentChanged(widthField);
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                onComponentChanged(widthField);
            }
        };
        widthField.getDocument().addDocumentListener(sizeListener);
        heightField.getDocument().addDocumentListener(sizeListener);
    }

    /**
     * Picks the branch by comparing the component itself, so only the panel's own fields and
     * checkboxes have any effect.
     */
    protected void onComponentChanged(Component component) {
        if (component == nameField) {
            // An empty name is ignored, so the profile keeps the last non-empty text. For example,
            // deleting "ab" one character at a time stores "a", then skips "".
            if (nameField.getText().length() > 0)
                editor.getEditedProfile().setName(nameField.getText());
        } else if (component == gameLocationCheck) {
            if (gameLocationCheck.isSelected()) {
                gameLocationField.setEnabled(true);
                browseButton.setEnabled(true);
                // Checking the box stores whatever path is in the field, which may be the
                // suggested working directory.
                File newFile = new File(gameLocationField.getText());
                editor.getEditedProfile().setGameDir(newFile);
            } else {
                gameLocationField.setEnabled(false);
                browseButton.setEnabled(false);
                editor.getEditedProfile().setGameDir(null);
            }
        } else if (component == gameLocationField) {
            File newFile = new File(gameLocationField.getText());
            editor.getEditedProfile().setGameDir(newFile);
        } else if (component == resolutionCheck) {
            if (resolutionCheck.isSelected()) {
                widthField.setEnabled(true);
                heightField.setEnabled(true);
                // Goes through the width branch so that both size fields are parsed and stored
                // together.
                onComponentChanged(widthField);
            } else {
                widthField.setEnabled(false);
                heightField.setEnabled(false);
                // Unchecking the box clears the resolution, but the numbers stay in the fields.
                editor.getEditedProfile().setResolution(null);
            }
        } else if (component == widthField) {
            try {
                // Both fields must parse as ints. Empty text, a non-digit or a value beyond int
                // range sets the resolution to null; for example, width "854" with height ""
                // stores null while the box stays checked.
                int width = Integer.parseInt(widthField.getText());
                int height = Integer.parseInt(heightField.getText());
                LaunchSettings.Resolution newResolution = new LaunchSettings.Resolution(width, height);
                editor.getEditedProfile().setResolution(newResolution);
            } catch (NumberFormatException ex) {
                editor.getEditedProfile().setResolution(null);
            }
        }
    }
}
