/*
 * Lets the user choose which kinds of versions are listed, which version the profile launches, and
 * whether and with which Forge build it launches, writing each choice into the parent editor's
 * edited profile. The three kind checkboxes rebuild the version filter and the version combo.
 * Picking a version stores its id and rebuilds the Forge build combo from that version's files.
 * The Forge checkbox and build combo store the Forge choice. When no versions are available yet,
 * the panel registers with the version manager and fills the combo once its event arrives. Ticking
 * a kind checkbox first asks for confirmation, tracked by warningAccepted.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public final class VersionSelectPanel extends JPanel implements EventListener2 {

    private final ProfileEditorPanel parent;
    private final JCheckBox snapshotCheck = new JCheckBox("Habilitar versiones de prueba (\"snapshots\")");
    private final JCheckBox alphaCheck = new JCheckBox("Habilitar versiones antiguas \"Alpha\" (2010)");
    private final JCheckBox betaCheck = new JCheckBox("Habilitar versiones antiguas \"Beta\" (2010-2011)");

    private final JLabel versionLabel = new JLabel("  Jugar a la versión:");
    private final JComboBox versionCombo = new JComboBox();

    private final JCheckBox forgeCheck = new JCheckBox("<html><nobr>Usar Motor de Mods MinecraftForge <font color=#CC0000><b><i>(Nuevo)</i></b></font></nobr></html>");
    private final JComboBox forgeBuildCombo = new JComboBox();

    GridBagConstraints constraints = new GridBagConstraints();
    Insets insets = new Insets(2, 2, 2, 2);
    /**
     * Set to 1 once a warning is accepted, so the re-tick that follows does not ask again.
     * onComponentChanged resets it to 0 at its end, so every fresh tick asks anew.
     */
    int warningAccepted = 0;

    public VersionSelectPanel(ProfileEditorPanel editor) {
        this.parent = editor;

        this.setBorder(BorderFactory.createTitledBorder("Seleccionar Versión"));
        this.setLayout(new GridBagLayout());

        // The first int is the row and the second the column. Rows 0 to 2 hold three full-width
        // checkboxes, row 3 the label and the version combo, and row 4 the Forge checkbox and
        // build combo.
        this.addToGrid(this.snapshotCheck, 0, 0, 3, 1, 1, 0);
        this.addToGrid(this.alphaCheck, 1, 0, 3, 1, 1, 0);
        this.addToGrid(this.betaCheck, 2, 0, 3, 1, 1, 0);
        this.addToGrid(this.versionLabel, 3, 0, 1, 1, 0, 0);
        this.addToGrid(this.versionCombo, 3, 1, 2, 1, 1, 0);
        this.addToGrid(this.forgeCheck, 4, 0, 2, 1, 1, 0);
        this.addToGrid(this.forgeBuildCombo, 4, 2, 1, 1, 0, 0);

        this.versionCombo.setRenderer(new VersionRenderer());
        this.forgeBuildCombo.setRenderer(new BuildRenderer());
        // Runs before addListeners, so restoring the checkboxes shows no warning and writes
        // nothing back.
        this.loadSelections();

        List<VersionSyncInfo> versions = editor.getLauncher().getVersionManager().getFilteredVersions(editor.getEditedProfile().createVersionFilter());
        // An empty list makes the panel wait for the version manager's onEvent instead of showing
        // an empty combo.
        if(versions.isEmpty()) {
            // Si no existen versiones, esperar que se carguen para mostrarlas
            editor.getLauncher().getVersionManager().addListener(this);
        } else {
            // Mostrar directamente las versiones
            this.populateVersions(versions);
        }

        this.addListeners();
        // Pushes the initial combo selection into the profile and builds the Forge list, since
        // populateVersions ran before any listener was attached. With no versions yet the profile
        // keeps its choices until onEvent fills the list.
        if(!versions.isEmpty()) {
            this.onComponentChanged(this.versionCombo);
        }
    }

    /**
     * Takes the row before the column. One constraints object is reused because GridBagLayout
     * keeps its own copy for each component.
     */
    private void addToGrid(Component component, int gridy, int gridx, int gridwidth, int gridheight, int weightx, int weighty) {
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
     * Restores the three kind checkboxes from the profile's version filter and the Forge tick from
     * useForge. Both Forge controls start disabled; populateBuilds enables the checkbox once the
     * chosen version has builds.
     */
    private void loadSelections() {
        this.snapshotCheck.setSelected(this.parent.getEditedProfile().createVersionFilter().getTypes().contains(VersionType.SNAPSHOT));
        this.alphaCheck.setSelected(this.parent.getEditedProfile().createVersionFilter().getTypes().contains(VersionType.OLD_ALPHA));
        this.betaCheck.setSelected(this.parent.getEditedProfile().createVersionFilter().getTypes().contains(VersionType.OLD_BETA));
        this.forgeCheck.setSelected(this.parent.getEditedProfile().getUseForge());
        this.forgeCheck.setEnabled(false);
        this.forgeBuildCombo.setEnabled(false);
    }

    protected void addListeners() {
        // Snapshot
        this.snapshotCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Only ticking is guarded; unticking skips the dialog and goes straight to
                // onComponentChanged.
                if(VersionSelectPanel.this.snapshotCheck.isSelected()) {
                    // Declining the dialog unticks the box, so the type is not added.
                    if(VersionSelectPanel.this.warningAccepted != 1) {
                        // Esperar a aceptar warning
                        if(JOptionPane.showConfirmDialog(VersionSelectPanel.this.parent.getLauncher().getUserInterface().getFrame(),
                            "¿Estás seguro de que deseas habilitar las versiones en desarrollo?" +
                            "\nNo se garantiza que sean estables y pueden dañar tu mundo." +
                            "\nSe aconseja ejecutarlas en una carpeta aparte o realizar copias de seguridad." +
                            "\n\n¿Estás seguro de que quieres continuar?") == JOptionPane.OK_OPTION) {

                            VersionSelectPanel.this.warningAccepted = 1;
                            // The dialog took the focus, which may have unticked the box; this ticks it
                            // again without asking twice.
                            VersionSelectPanel.this.snapshotCheck.setSelected(true);
                        } else {
                            // Unticking fires this listener again with the box clear, which drops
                            // the type through onComponentChanged.
                            VersionSelectPanel.this.snapshotCheck.setSelected(false);
                        }
                    }
                }
                VersionSelectPanel.this.onComponentChanged(VersionSelectPanel.this.snapshotCheck);
            }
        });

        // Alpha
        this.alphaCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Same confirmation flow as for snapshots, with a warning about very old versions.
                if (VersionSelectPanel.this.alphaCheck.isSelected()) {
                    if (VersionSelectPanel.this.warningAccepted != 1) {
                        // Esperar a aceptar warning
                        if (JOptionPane.showConfirmDialog(VersionSelectPanel.this.parent.getLauncher().getUserInterface().getFrame(),
                            "Estas versiones son muy antiguas y pueden ser inestables." +
                            "\nEs muy recomendable que las juegues en directorios separados" +
                            "\npara evitar daños en tus mundos." +
                            "\nNo me hago responsable de daños en tus partidas guardadas." +
                            "\n\n¿Estás seguro de que quieres continuar?") == JOptionPane.OK_OPTION) {

                            VersionSelectPanel.this.warningAccepted = 1;
                            VersionSelectPanel.this.alphaCheck.setSelected(true);
                        } else {
                            VersionSelectPanel.this.alphaCheck.setSelected(false);
                        }
                    }
                }
                VersionSelectPanel.this.onComponentChanged(VersionSelectPanel.this.alphaCheck);
            }
        });

        // Beta
        this.betaCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Betas reuse the alpha warning text and the same flow.
                if (VersionSelectPanel.this.betaCheck.isSelected()) {
                    if (VersionSelectPanel.this.warningAccepted != 1) {
                        // Esperar a aceptar warning
                        if (JOptionPane.showConfirmDialog(VersionSelectPanel.this.parent.getLauncher().getUserInterface().getFrame(),
                            "Estas versiones son muy antiguas y pueden ser inestables." +
                            "\nEs muy recomendable que las juegues en directorios separados" +
                            "\npara evitar daños en tus mundos." +
                            "\nNo me hago responsable de daños en tus partidas guardadas." +
                            "\n\n¿Estás seguro de que quieres continuar?") == JOptionPane.OK_OPTION) {

                            VersionSelectPanel.this.warningAccepted = 1;
                            VersionSelectPanel.this.betaCheck.setSelected(true);
                        } else {
                            VersionSelectPanel.this.betaCheck.setSelected(false);
                        }
                    }
                }
                VersionSelectPanel.this.onComponentChanged(VersionSelectPanel.this.betaCheck);
            }
        });

        // Seleccionar versión
        this.versionCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Combo item events come as a DESELECTED and SELECTED pair; only SELECTED is
                // handled, so each selection change is processed once.
                if(event.getStateChange() == ItemEvent.SELECTED) {
                    VersionSelectPanel.this.onComponentChanged(VersionSelectPanel.this.versionCombo);
                }
            }
        });

        // Forge Checkbox
        this.forgeCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                VersionSelectPanel.this.onComponentChanged(VersionSelectPanel.this.forgeCheck);
            }
        });

        // Forge Builds
        this.forgeBuildCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Fires on both selection and deselection, including while populateBuilds clears
                // and refills the list; onComponentChanged ignores these while the combo is
                // disabled.
                VersionSelectPanel.this.onComponentChanged(VersionSelectPanel.this.forgeBuildCombo);
            }
        });
    }

    /**
     * Handles every control by identity. Each branch writes into the edited profile and may
     * rebuild a combo, whose item events re-enter this method through the listeners.
     */
    protected void onComponentChanged(Component component) {
        Object selected;
        VersionInfo selectedInfo;

        // Snapshots, Alpha, Beta
        if(component == this.snapshotCheck || component == this.alphaCheck || component == this.betaCheck) {
            // Tipos de versiones
            LaunchSettings settings = this.parent.getEditedProfile();
            // Starts from the default types and only adds or removes the three optional kinds, so
            // any other type always follows the default set.
            Set<VersionType> newTypes = new HashSet<VersionType>(LaunchSettings.DEFAULT_RELEASE_TYPES);

            if(this.snapshotCheck.isSelected()) {
                newTypes.add(VersionType.SNAPSHOT);
            } else {
                newTypes.remove(VersionType.SNAPSHOT);
            }

            if(this.alphaCheck.isSelected()) {
                newTypes.add(VersionType.OLD_ALPHA);
            } else {
                newTypes.remove(VersionType.OLD_ALPHA);
            }
            if(this.betaCheck.isSelected()) {
                newTypes.add(VersionType.OLD_BETA);
            } else {
                newTypes.remove(VersionType.OLD_BETA);
            }

            // A result equal to the defaults is stored as null, so the profile keeps following the
            // default set rather than a fixed copy of it.
            if(newTypes.equals(LaunchSettings.DEFAULT_RELEASE_TYPES)) {
                // Usar defecto
                settings.setAllowedReleaseTypes(null);
            } else {
                // Usar tipo customizado
                settings.setAllowedReleaseTypes(newTypes);
            }

            // Refrescar lista de versiones
            this.populateVersions(this.parent.getLauncher().getVersionManager().getFilteredVersions(this.parent.getEditedProfile().createVersionFilter()));
            // Once the list holds versions, the pending load listener is dropped; while versions
            // are still loading it stays, so onEvent fills the list.
            if(this.versionCombo.getItemCount() > 0) {
                this.parent.getLauncher().getVersionManager().removeListener(this);
            }

        // Versiones
        } else if(component == this.versionCombo) {
            selected = this.versionCombo.getSelectedItem();

            if(selected instanceof VersionSyncInfo) {
                // Versión seleccionada
                selectedInfo = ((VersionSyncInfo)selected).getTargetVersion();
                // The stored id is the version number, which populateVersions matches when the
                // combo is rebuilt.
                this.parent.getEditedProfile().setLastVersionId(selectedInfo.getNumber());
                this.populateBuilds(selectedInfo);
            }   else if(selected instanceof LatestVersionItem) {
                // Versión más reciente
                // Null last-version id means always launch the newest version; Forge builds are
                // still listed for the current newest one.
                this.parent.getEditedProfile().setLastVersionId(null);

                // Refrescar la lista de Forge para usar la versión más reciente
                selectedInfo = ((LatestVersionItem)selected).getVersion().getTargetVersion();
                this.populateBuilds(selectedInfo);
            } else {
                // Reached when the combo has no selection, e.g. after being emptied. Forge is
                // disabled and unticked, and through its listener useForge also becomes false.
                this.parent.getEditedProfile().setLastVersionId(null);
                this.forgeBuildCombo.setEnabled(false);
                this.forgeBuildCombo.removeAllItems();
                this.forgeCheck.setEnabled(false);
                this.forgeCheck.setSelected(false);
            }
        // Habilitación de MinecraftForge
        } else if(component == this.forgeCheck) {
            LaunchSettings settings = this.parent.getEditedProfile();
            settings.setUseForge(this.forgeCheck.isSelected());

            // Actualizar lista de Forge
            this.forgeBuildCombo.setEnabled(this.forgeCheck.isSelected());
            // The build combo is processed right away, so an enabled combo stores its current
            // build.
            this.onComponentChanged(this.forgeBuildCombo);

        } else if(component == this.forgeBuildCombo) {
            if(this.forgeBuildCombo.isEnabled()) {
                selected = this.forgeBuildCombo.getSelectedItem();

                // Anything that is not a VersionFile, such as null on an empty list, leaves the
                // stored build unchanged.
                if(selected instanceof VersionFile) {
                    this.parent.getEditedProfile().setForgeLastVersionId(((VersionFile)selected).getName());
                }
            }
        }

        // Runs after every branch, so an accepted warning covers only the tick that accepted it.
        this.warningAccepted = 0;
    }

    /**
     * Rebuilds the version combo: an entry for the newest version first, then every listed
     * version, then the saved choice is restored.
     */
    private void populateVersions(List<VersionSyncInfo> list) {
        // Read before clearing because, with listeners attached, removing and adding items changes
        // the selection. The combo listener then writes lastVersionId, so a later read would see
        // the overwritten value.
        String selectedVersion = this.parent.getEditedProfile().getLastVersionId();
        VersionSyncInfo version = null;

        // Reemplazar la lista
        this.versionCombo.removeAllItems();
        // Primer item = última versión
        if(!list.isEmpty()) {
            // The latest entry wraps the first element of the list, which is taken as the newest
            // version.
            this.versionCombo.addItem(new LatestVersionItem("Usar la última versión Disponible", list.get(0)));
        }
        for(VersionSyncInfo info : list) {
            // If several entries share the number, the last one wins.
            if(info.getTargetVersion().getNumber().equals(selectedVersion)) {
                version = info;
            }
            this.versionCombo.addItem(info);
        }

        // Seleccionar versión
        if(version == null && !list.isEmpty()) {
            this.versionCombo.setSelectedIndex(0);
        } else {
            this.versionCombo.setSelectedItem(version);
        }
    }

    /**
     * Rebuilds the Forge build combo from the given version's files. Preference goes to the saved
     * build name, then the first recommended build, and otherwise to whatever item the combo
     * selects by itself on the first add.
     */
    private void populateBuilds(VersionInfo version) {
        List<VersionFile> builds = version.getFiles();
        // Read before clearing for the same reason as in populateVersions: refilling fires the
        // build listener, which stores builds while the combo is enabled.
        String build = this.parent.getEditedProfile().getForgeLastVersionId();
        VersionFile versionFile = null;
        VersionFile recommendedBuild = null;

        // Reemplazar lista
        this.forgeBuildCombo.removeAllItems();

        if(builds.size() > 0) {
            for(VersionFile possibleBuild : builds) {
                if(possibleBuild.getName().equals(build)) {
                    versionFile = possibleBuild;
                }

                if(recommendedBuild == null && possibleBuild.isRecommended()) {
                    recommendedBuild = possibleBuild;
                }

                // Agregar build a la lista
                this.forgeBuildCombo.addItem(possibleBuild);
            }

            // Sin build guardada, seleccionar la primera recomendada
            if(versionFile == null && recommendedBuild != null) {
                versionFile = recommendedBuild;
            }

            if(versionFile != null) {
                this.forgeBuildCombo.setSelectedItem(versionFile);
            }

            // Habilitar el checkbox
            this.forgeCheck.setEnabled(true);
            // The checkbox becomes usable whenever builds exist, but the build list is usable only
            // while Forge is ticked.
            this.forgeBuildCombo.setEnabled(this.forgeCheck.isSelected());
        } else {
            // No hay builds para la versión
            this.forgeCheck.setEnabled(false);
            // Unticking fires the Forge listener, so useForge also becomes false for a version
            // without builds.
            this.forgeCheck.setSelected(false);
            this.forgeBuildCombo.setEnabled(false);
        }
    }

    /**
     * Always reports itself as active to the version manager.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onEvent(VersionManager versionManager) {
        // Called once versions are available. It fills the combo with the listeners already
        // attached, so the resulting selection is stored in the profile. It then unregisters
        // itself, so it receives no further events.
        this.populateVersions(versionManager.getFilteredVersions(this.parent.getEditedProfile().createVersionFilter()));
        this.parent.getLauncher().getVersionManager().removeListener(this);
    }

    /**
     * Combo entry that stands for "always the newest version". It holds the version whose Forge
     * builds are listed, but selecting it stores a null version id; it displays through toString
     * as its label.
     */
    public class LatestVersionItem {

        private final String label;
        private final VersionSyncInfo version;

        public LatestVersionItem(String label, VersionSyncInfo version) {
            this.label = label;
            this.version = version;
        }

        public VersionSyncInfo getVersion() {
            return this.version;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Shows a build as its name, a space and "(R)" when recommended: a build named X shows "X
     * (R)", or "X " otherwise. Other values pass through unchanged.
     */
    private static class BuildRenderer extends BasicComboBoxRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if(value instanceof VersionFile) {
                VersionFile versionFile = (VersionFile)value;
                value = String.format("%s %s", versionFile.getName(), versionFile.isRecommended() ? "(R)" : "");
            }

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Returning this works because BasicComboBoxRenderer is itself the label that the
            // super call has just configured.
            return this;
        }
    }

    private static class VersionRenderer extends BasicComboBoxRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Version entries show the type name and the number separated by a space. The latest
            // entry is not a VersionSyncInfo, so it shows its label.
            if(value instanceof VersionSyncInfo) {
                VersionSyncInfo info = (VersionSyncInfo)value;
                VersionInfo versionInfo = info.getTargetVersion();

                String versionType = versionInfo.getType().getName();
                String name = versionInfo.getNumber();
                value = String.format("%s %s", versionType, name);
            }

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            return this;
        }
    }
}
