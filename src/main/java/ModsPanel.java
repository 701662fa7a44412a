/*
 * Shows the mod manager's mod files in a sortable table and lets the user install, rename, delete,
 * enable or disable them. The constructor builds a six-column table, a button bar above it and a
 * hidden warning bar below, then registers the panel as a status listener with the mod manager.
 * Each status callback copies the manager's mods into the local list and rebuilds every row in
 * list order, so model row i describes mods.get(i). The sorter reorders only the view, so selected
 * view rows are converted to model rows before any lookup.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public final class ModsPanel extends JPanel implements StatusListener, ActionListener {

    private final Launcher launcher;
    /**
     * Consulted only in onStatus, so the warning bar is refreshed just when this panel is the
     * selected tab.
     */
    private final MainTabs tabs;
    private final JTable modTable = new JTable();
    private final DefaultTableModel tableModel;
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem renameItem = new JMenuItem("Renombrar");
    private final JMenuItem deleteItem = new JMenuItem("Eliminar");
    private final JButton installButton = new JButton("Instalar Mod");
    private final JButton galleryButton = new JButton("Galería Mods");
    private final JButton refreshButton = new JButton("Actualizar Lista");
    private final JLabel messageLabel = new JLabel();
    private final JPanel warningPanel = new JPanel();
    /**
     * Backing list in model row order; rename, delete and the state editor all index it with a
     * model row, so it must change together with tableModel.
     */
    private final List<ModFile> mods = new ArrayList<ModFile>();
    /**
     * Parent of the last chosen file or folder, null until the first choice; the install dialog
     * opens there next time.
     */
    private String lastDirectory;

    public ModsPanel(Launcher launcher, MainTabs tabs) {
        this.launcher = launcher;
        this.tabs = tabs;

        modTable.setFillsViewportHeight(true);
        modTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only model column 5, the state column, is editable, so a click there starts
        // ToggleCellEditor while every other cell stays read-only.
        tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 5;
            }
        };
        tableModel.addColumn("Archivo");
        tableModel.addColumn("Nombre");
        tableModel.addColumn("Version");
        tableModel.addColumn("McVersion");
        tableModel.addColumn("Loader");
        tableModel.addColumn("Estado");
        modTable.setModel(tableModel);
        // Sorting changes only the view order, never the model or the mods list.
        modTable.setRowSorter(new ModRowSorter(tableModel));
        // With reordering off, view column 0 stays the file column that updateHeader relabels with
        // the mod count.
        modTable.getTableHeader().setReorderingAllowed(false);
        modTable.getColumnModel().getColumn(0).setPreferredWidth(180);
        modTable.getColumnModel().getColumn(1).setPreferredWidth(145);
        modTable.getColumnModel().getColumn(2).setPreferredWidth(93);
        modTable.getColumnModel().getColumn(3).setPreferredWidth(60);
        modTable.getColumnModel().getColumn(4).setPreferredWidth(60);
        modTable.getColumnModel().getColumn(5).setPreferredWidth(97);
        modTable.getColumn("Estado").setCellRenderer(new StateCellRenderer());
        // The check box only satisfies the DefaultCellEditor constructor; the editor shown in the
        // cell is ToggleCellEditor's own button.
        modTable.getColumn("Estado").setCellEditor(new ToggleCellEditor(new JCheckBox()));
        modTable.addMouseListener(new MouseAdapter() {
            // The popup trigger comes with the press on some platforms (X11) and with the release
            // on others (Windows).
            @Override
            public void mousePressed(MouseEvent event) {
                mouseReleased(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    JTable source = (JTable) event.getSource();
                    int rowAtPoint = source.rowAtPoint(event.getPoint());
                    int columnAtPoint = source.columnAtPoint(event.getPoint());
                    // A popup on an unselected row first selects that row, so rename and delete
                    // act on the row under the pointer; an existing selection is left alone.
                    if (!source.isRowSelected(rowAtPoint)) {
                        source.changeSelection(rowAtPoint, columnAtPoint, false, false);
                    }
                    popupMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        });
        modTable.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent event) {
            }

            @Override
            public void keyPressed(KeyEvent event) {
                // F5 reloads only while the table has keyboard focus, since the listener sits on
                // the table.
                if (event.getKeyCode() == KeyEvent.VK_F5) {
                    reloadMods();
                }
            }

            @Override
            public void keyReleased(KeyEvent event) {
            }
        });

        popupMenu.add(renameItem);
        popupMenu.add(deleteItem);
        // Both items report to actionPerformed, which tells them apart from the three buttons by
        // event source.
        renameItem.addActionListener(this);
        deleteItem.addActionListener(this);

        JScrollPane pane = new JScrollPane();
        pane.setViewportView(modTable);
        
        // styleButton also registers this panel as each button's action listener.
        styleButton(installButton);
        styleButton(galleryButton);
        styleButton(refreshButton);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(new CompoundBorder(new MatteBorder(1, 1, 0, 1, Color.GRAY), new EmptyBorder(5, 3, 5, 3)));
        panel.setBackground(Color.white);
        panel.add(installButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(galleryButton);
        panel.add(Box.createHorizontalGlue());
        panel.add(refreshButton);

        warningPanel.setBorder(new MatteBorder(0, 1, 0, 1, Color.GRAY));
        warningPanel.setBackground(new Color(250, 216, 216));
        warningPanel.add(messageLabel);
        // Stays hidden until updateWarning finds a case that needs a message.
        warningPanel.setVisible(false);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        add(warningPanel, BorderLayout.SOUTH);

        // From here on each mod manager status update refills the table through onStatus.
        this.launcher.getModManager().addListener(this);
    }
    
    public void setMods(Collection mods) {
        this.mods.clear();
        this.mods.addAll(mods);
        this.fillTable();
    }
    
    private void fillTable() {
        // Rows are removed from the last index down, so each removal leaves the indexes still to
        // remove unchanged; with 3 rows it removes 2, then 1, then 0.
        if (this.tableModel.getRowCount() > 0)
            for (int i = this.tableModel.getRowCount() - 1; i > -1; i--)
                this.tableModel.removeRow(i);
        this.updateHeader();
        // One array serves every row; DefaultTableModel.addRow copies its values into a new row,
        // so overwriting it for the next mod leaves earlier rows intact.
        Object[] row = new Object[6];
        for (ModFile mod : this.mods) {
            row[0] = mod.getBaseName();
            row[1] = mod.getModName();
            row[2] = mod.getModVersion();
            row[3] = mod.getMcVersion();
            // Every type other than MC_FORGE gets the second loader label.
            row[4] = mod.getType() == ModFile.ModType.MC_FORGE ? "McForge" : "LiteLoader";
            // These two labels are the exact texts StateCellRenderer and ToggleCellEditor compare,
            // so any change must be made in all three places.
            row[5] = mod.isEnabled() ? "Activado" : "Desactivado";
            this.tableModel.addRow(row);
        }
    }
    
    private void updateHeader() {
        // With 12 mods, for example, the header reads 'Archivo     (12)'; it is refreshed after
        // every fill and every delete.
        this.modTable.getTableHeader().getColumnModel().getColumn(0).setHeaderValue("Archivo     (" + this.mods.size() + ")");
        this.modTable.getTableHeader().repaint();
    }

    void reloadMods() {
        try {
            // The manager's reload returns nothing, so this method never touches the table itself;
            // an IOException only writes a red line to the launcher log.
            this.launcher.getModManager().reloadMods();
        } catch (IOException e) {
            this.launcher.log("[Mods] Error al intentar actualizar la lista de mods", Color.RED);
        }
    }
    
    @Override
    public void onStatus(ModManager manager) {
        this.setMods(manager.getMods());
        // Here the bar is recomputed only when this panel is the selected tab.
        if (tabs.getSelectedComponent() == ModsPanel.this)
            this.updateWarning();
    }
    
    /**
     * With the mod engine on in settings, the bar is hidden. With it off, there are three cases.
     * If the target version is installed, the user is asked to enable the engine. If not, and the
     * local version is a CompleteVersion whose main class contains "net.minecraft", installing the
     * loader is requested. With no local version, or one that isn't a CompleteVersion, the version is
     * reported as not installed yet.
     */
    public void updateWarning() {
        LaunchSettings settings = this.launcher.getLauncherEvent().getSelectedProfile();
        boolean warningVisible = false;
        if (!settings.getUseForge()) {
            String version = settings.getLastVersionId();
            // A null version id skips the lookup and goes straight to the fallback below.
            VersionSyncInfo info = version == null ? null : this.launcher.getVersionManager().getSyncInfo(version);
            if (info == null || info.getTargetVersion() == null) {
                // Without a known version id the newest version of the profile's filtered list is used
                List<VersionSyncInfo> versions = this.launcher.getVersionManager().getFilteredVersions(settings.createVersionFilter());
                // An empty filtered list leaves info null, which leads to the not-yet-installed
                // message.
                info = versions.isEmpty() ? null : versions.get(0);
            }
            if (info != null && info.getTargetVersion().isInstalled()) {
                this.messageLabel.setText("Para usar mods debes activar el motor de mods desde el panel 'Editar Perfil'");
                warningVisible = true;
            } else {
                VersionInfo local = info == null ? null : info.getLocalVersion();
                if (local != null && local instanceof CompleteVersion) {
                    if (((CompleteVersion) local).getMainClass(false).contains("net.minecraft")) {
                        this.messageLabel.setText("Para usar mods en la versión seleccionada debes instalar el MinecraftForge");
                        warningVisible = true;
                    }
                } else {
                    this.messageLabel.setText("La versión seleccionada todavía no fue instalada, inicie el juego y reinicie el launcher");
                    warningVisible = true;
                }
            }
        }
        // The bar is hidden whenever no branch set the flag, which also covers a local
        // CompleteVersion whose main class lacks the checked text.
        this.warningPanel.setVisible(warningVisible);
    }
    
    @Override
    public boolean isEnabled() {
        return true;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.installButton) {
            JFileChooser chooser;
            // Without an earlier choice, the chooser opens in its default directory.
            if (this.lastDirectory == null)
                chooser = new JFileChooser();
            else
                chooser = new JFileChooser(lastDirectory);
            // Allowing folders lets the user pick a whole folder and install every matching file
            // in it at once.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setFileFilter(new ModsPanel.ModFileFilter());
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File selectedFile = chooser.getSelectedFile();
                // Stored even when a folder is chosen, so the next dialog opens in the folder that
                // contains it.
                this.lastDirectory = selectedFile.getParent();
                if (selectedFile.isDirectory()) {
                    // Only direct children are listed, by the same five extensions as
                    // ModFileFilter, compared in lower case, so 'Mod.JAR' matches.
                    File[] files = selectedFile.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            String extension = FilenameUtils.getExtension(name).toLowerCase();
                            if (extension == null)
                                return false;
                            return extension.equals("jar") || extension.equals("rar") || extension.equals("zip") || extension.equals("litemod") || extension.equals("mdoff");
                        }
                    });
                    // listFiles returns null when the folder can't be read, which is reported the
                    // same way as a folder with no mods.
                    if (files == null || files.length <= 0) {
                        this.launcher.log("[Mods] El directorio seleccionado no contiene mods para instalar.", Color.RED);
                        JOptionPane.showMessageDialog(this, "El directorio seleccionado no contiene mods para instalar.", "Error al buscar mods", JOptionPane.ERROR_MESSAGE);
                    } else {
                        // installMods returns how many files failed; the success text counts every
                        // file found, so 3 files with 0 errors reports 3 installed mods.
                        int errorCount = this.launcher.getModManager().installMods(files);
                        // Reloading runs before the result dialog, whether or not some files
                        // failed.
                        this.reloadMods();
                        if (errorCount > 0)
                            JOptionPane.showMessageDialog(this, "La operación se completó con (" + errorCount + ") error(es); Vea la consola para más detalles.", "Operación completada", JOptionPane.WARNING_MESSAGE);
                        else
                            JOptionPane.showMessageDialog(this, "Se instalaron (" + files.length + ") mods correctamente!", "Operación completada", JOptionPane.INFORMATION_MESSAGE);
                    }
                } else if (selectedFile.isFile())
                    if (this.launcher.getModManager().installMod(selectedFile)) {
                        this.reloadMods();
                        JOptionPane.showMessageDialog(this, "El mod se ha instalado correctamente!", "Operación completada", JOptionPane.INFORMATION_MESSAGE);
                    } else
                        JOptionPane.showMessageDialog(this, "No se pudo instalar el mod; Vea la consola para mas detalles.", "Error al instalar el mod", JOptionPane.ERROR_MESSAGE);
            }
        } else if (event.getSource() == this.refreshButton)
            this.reloadMods();
        else if (event.getSource() == this.renameItem) {
            // getSelectedRow returns -1 when nothing is selected, and there is no mod to rename.
            if (this.modTable.getSelectedRow() < 0) return;
            // The selected view row is converted to a model row because the sorter may have
            // reordered the view, while mods and tableModel both use model order.
            int row = this.modTable.convertRowIndexToModel(this.modTable.getSelectedRow());
            ModFile mod = this.mods.get(row);
            // The input dialog returns null on cancel; both null and an empty name leave the mod
            // untouched.
            String newName = JOptionPane.showInputDialog(this, "Ingrese el nuevo nombre para el archivo '" + mod.getBaseName() + "'", mod.getBaseName());
            if (newName != null && !newName.isEmpty()) {
                if (mod.rename(newName)) {
                    // Only the file-name cell is updated in place, without reloading the list.
                    this.tableModel.setValueAt(newName, row, 0);
                    this.launcher.getModManager().saveConfig();
                } else {
                    this.launcher.log("[Mods] No se pudo cambiar el nombre al mod '" + mod.getBaseName() + "'", Color.RED);
                    JOptionPane.showMessageDialog(this, "No se pudo cambiar el nombre del mod seleccionado; Excepción inesperada.", "Error al renombrar el mod", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (event.getSource() == this.deleteItem) {
            if (this.modTable.getSelectedRow() < 0) return;
            int row = this.modTable.convertRowIndexToModel(this.modTable.getSelectedRow());
            ModFile mod = this.mods.get(row);
            if (JOptionPane.showConfirmDialog(this, "El mod '" + mod.getBaseName() + "' se eliminará de forma permanente, ¿realmente deseas eliminarlo?", "Confirmación de eliminación", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                if (FileUtils.deleteQuietly(mod.getFile())) {
                    // deleteQuietly reports failure as false rather than throwing. On success, the
                    // same model index is removed from the list and the model so they stay
                    // aligned, and the header count drops by one.
                    this.mods.remove(row);
                    this.tableModel.removeRow(row);
                    this.updateHeader();
                    this.launcher.log("[Mods] El mod '" + mod.getBaseName() + "' se ha eliminado correctamente.");
                } else {
                    this.launcher.log("[Mods] No se pudo eliminar el mod '" + mod.getBaseName() + "'.");
                    JOptionPane.showMessageDialog(this, "No se pudo eliminar el mod seleccionado; Excepción inesperada.", "Error al eliminar el mod", JOptionPane.ERROR_MESSAGE);
                }
        } else if (event.getSource() == this.galleryButton)
            try {
                // If building the URI or opening the browser fails, a dialog shows the address for
                // manual use instead.
                Desktop.getDesktop().browse(new URL("https://mods-gallery.example/galeria-mods/").toURI());
            } catch (IOException | URISyntaxException e) {
                JOptionPane.showMessageDialog(this, "Error inesperado al intentar abrir la galería. Puede acceder manualmente mediante la url: https://mods-gallery.example/galeria-mods/");
            }
    }
    
    /**
     * Lightens an enabled button's background while the mouse is held down; disabled buttons keep
     * their color.
     */
    private void pressButton(MouseEvent event) {
        JButton source = (JButton) event.getSource();
        if (source.isEnabled())
            source.setBackground(new Color(160, 160, 160));
    }

    /**
     * Restores the same gray that styleButton sets, so a press and release leave the button as it
     * started.
     */
    private void releaseButton(MouseEvent event) {
        JButton source = (JButton) event.getSource();
        if (source.isEnabled())
            source.setBackground(new Color(112, 112, 112));
    }
    
    /**
     * Header clicks cycle a column through ascending, descending and back to unsorted model order.
     */
    class ModRowSorter extends TableRowSorter<TableModel> {

        ModRowSorter(TableModel model) {
            super(model);
        }

        // A third click on a descending column clears the sorting
        @Override
        public void toggleSortOrder(int column) {
            // Only the first sort key is checked, so while any column is sorted descending, a
            // click on any header clears sorting; after column 2 is descending, clicking column 0
            // returns to model order instead of sorting column 0.
            List<? extends RowSorter.SortKey> sortKeys = getSortKeys();
            if (sortKeys.size() > 0 && sortKeys.get(0).getSortOrder() == SortOrder.DESCENDING) {
                setSortKeys(null);
                return;
            }
            super.toggleSortOrder(column);
        }
    }
    
    /**
     * Folders always pass so the user can browse into them; files pass only with one of the five
     * extensions, compared in lower case.
     */
    static class ModFileFilter extends FileFilter {

        @Override
        public boolean accept(File file) {
            if (file.isDirectory())
                return true;
            String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
            if (extension == null)
                return false;
            return extension.equals("jar") || extension.equals("rar") || extension.equals("zip") || extension.equals("litemod") || extension.equals("mdoff");
        }

        @Override
        public String getDescription() {
            return "Minecraft Mods";
        }
    }
    
    /**
     * One button instance paints every state cell; each call sets its colors from the cell text
     * and returns the same component.
     */
    class StateCellRenderer extends JButton implements TableCellRenderer {

        public StateCellRenderer() {
            this.setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value.toString().equals("Activado")) {
                this.setForeground(new Color(0, 210, 0));
                this.setBackground(Color.GREEN);
            } else if (value.toString().equals("Desactivado")) {
                this.setForeground(Color.RED);
                this.setBackground(Color.RED);
            }
            this.setText(value.toString());
            return this;
        }
    }

    /**
     * Turns a click on a state cell into a toggle: JTable asks getTableCellEditorComponent for the
     * button, the button's click stops editing, and JTable then writes the value from
     * getCellEditorValue back into the model.
     */
    class ToggleCellEditor extends DefaultCellEditor {

        protected JButton editorButton;
        private String cellValue;
        /**
         * True from the moment a cell starts editing until the first getCellEditorValue call, so
         * one edit toggles a mod at most once.
         */
        private boolean editing;
        /**
         * Model row captured when editing starts, so a sorted view still maps to the right entry
         * of mods.
         */
        private int modelRow;

        public ToggleCellEditor(JCheckBox box) {
            super(box);
            editorButton = new JButton();
            editorButton.setOpaque(true);
            editorButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // Stopping through fireEditingStopped leaves editing true, so the following
                    // getCellEditorValue call performs the toggle.
                    fireEditingStopped();
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (isSelected) {
                editorButton.setForeground(table.getSelectionForeground());
                editorButton.setBackground(table.getSelectionBackground());
            } else {
                editorButton.setForeground(table.getForeground());
                editorButton.setBackground(table.getBackground());
            }
            // A null value becomes an empty text, which matches neither label, so no toggle
            // happens, though the config is still saved.
            cellValue = value == null ? "" : value.toString();
            editorButton.setText(cellValue);
            editing = true;
            modelRow = table.convertRowIndexToModel(row);
            return editorButton;
        }

        // Toggles the mod's state when the cell is clicked
        @Override
        public Object getCellEditorValue() {
            if (this.editing) {
                // For example, a cell reading 'Activado' whose disable() succeeds returns
                // 'Desactivado', which JTable stores in the model; if disable() fails, the old
                // text is returned and the cell keeps it.
                if (cellValue.equals("Activado")) {
                    ModFile mod = ModsPanel.this.mods.get(modelRow);
                    if (mod.disable())
                        cellValue = "Desactivado";
                    else
                        ModsPanel.this.launcher.log("[Mods] No se pudo desactivar el mod '" + mod.getBaseName() + "'", Color.RED);
                } else if (cellValue.equals("Desactivado")) {
                    ModFile mod = ModsPanel.this.mods.get(modelRow);
                    if (mod.enable())
                        cellValue = "Activado";
                    else
                        ModsPanel.this.launcher.log("[Mods] No se pudo activar el mod '" + mod.getBaseName() + "'", Color.RED);
                }
                // The config is saved after every toggle attempt, including failed ones.
                ModsPanel.this.launcher.getModManager().saveConfig();
            }
            this.editing = false;
            return this.cellValue;
        }

        @Override
        public boolean stopCellEditing() {
            // Ending the edit through this method clears the flag before super fires the stop
            // event, so getCellEditorValue then returns the text without toggling.
            this.editing = false;
            return super.stopCellEditing();
        }

        @Override
        protected void fireEditingStopped() {
            super.fireEditingStopped();
        }
    }

    /**
     * Gives the bar buttons a shared flat gray look and press feedback, and wires them to
     * actionPerformed.
     */
    private void styleButton(JButton button) {
        button.setBackground(new Color(112, 112, 112));
        button.setFont(new Font("Tahoma", Font.BOLD, 11));
        button.setForeground(new Color(250, 250, 250));
        button.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.black, Color.lightGray, Color.black, Color.darkGray));
        // With the content area unfilled and the button opaque, the background color is painted as
        // a flat fill, which pressButton and releaseButton then change.
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.setOpaque(true);
        Dimension dimension = new Dimension(107, 19);
        button.setPreferredSize(dimension);
        button.setMinimumSize(dimension);
        // Equal minimum, preferred and maximum sizes keep the horizontal BoxLayout from stretching
        // or squeezing the buttons away from 107 by 19.
        button.setMaximumSize(dimension);
        
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                pressButton(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                releaseButton(event);
            }
        });
        button.addActionListener(this);
    }

}
