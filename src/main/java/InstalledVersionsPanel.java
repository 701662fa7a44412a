/*
 * Keeps a read-only, single-selection table in step with the version manager's local repository.
 * The constructor subscribes the panel to the version manager, and every event copies the
 * repository's versions into the local list before fillTable rebuilds the table from that list.
 * Each row shows a version's number, type name, creation date and modification date, read by index
 * through the four getters.
 */
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class InstalledVersionsPanel extends JScrollPane implements EventListener2 {

    private final Launcher launcher;
    /**
     * Row i of the table comes from versions.get(i); setVersions replaces the whole list before
     * each rebuild.
     */
    private final List<VersionInfo> versions = new ArrayList<VersionInfo>();
    final JTable versionTable = new JTable();

    public InstalledVersionsPanel(Launcher launcher) {
        this.launcher = launcher;

        // No view is set until the first event arrives, because only fillTable installs the table
        // in the scroll pane.
        launcher.getVersionManager().addListener(this);
    }

    @Override
    public void onEvent(VersionManager manager) {
        this.setVersions(manager.getLocalRepo().getVersions());
    }

    @Override
    public boolean isActive() {
        return true;
    }
    
    public void setVersions(Collection versions) {
        this.versions.clear();
        this.versions.addAll(versions);
        this.fillTable();
    }

    public void fillTable() {
        // A new model on each call drops every old row at once instead of removing them one by
        // one.
        DefaultTableModel model = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        this.versionTable.setFillsViewportHeight(true);
        this.versionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.versionTable.setModel(model);
        this.setViewportView(versionTable);
        model.addColumn("Número de Versión");
        model.addColumn("Tipo de Versión");
        model.addColumn("Fecha de Creación");
        model.addColumn("Ultima Modificación");
        // One array serves all rows; DefaultTableModel.addRow copies its values, so the next row's
        // writes leave earlier rows intact.
        Object[] row = new Object[4];
        for (int i = 0; i < this.versions.size(); ++i) {
            row[0] = this.getVersionNumber(i);
            row[1] = this.getVersionType(i);
            row[2] = this.getCreationDate(i);
            row[3] = this.getModifiedDate(i);
            model.addRow(row);
        }
    }
    
    public Object getVersionNumber(int index) {
        VersionInfo version = this.versions.get(index);
        return version.getNumber();
    }
    
    public Object getVersionType(int index) {
        VersionInfo version = this.versions.get(index);
        return version.getType().getName();
    }
    
    public Object getCreationDate(int index) {
        VersionInfo version = this.versions.get(index);
        // Dates are formatted with the default date style of the default locale.
        return DateFormat.getDateInstance().format(version.getCreated());
    }
    
    public Object getModifiedDate(int index) {
        VersionInfo version = this.versions.get(index);
        return DateFormat.getDateInstance().format(version.getModified());
    }

}
