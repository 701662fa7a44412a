/*
 * Lists launch profiles in a read-only five-column table and offers new, edit and delete actions
 * from a right-click menu. The panel registers with the launcher's event object as a data
 * listener. Each onData call replaces the local profile list with the values of the event's
 * profile map and rebuilds every row, so table row i always shows profiles.get(i). No sorter is
 * set on the table, so edit and delete map the selected view row straight to that index. Delete
 * removes the profile from the event's map by name, saves the profiles, then fires the listeners
 * this panel is registered with.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public final class ProfilesPanel extends JScrollPane implements DataListener, ActionListener
{
    private final Launcher context;
    /**
     * Local snapshot in the map's iteration order; row i of the table is element i here.
     */
    private final List<LaunchSettings> profiles = new ArrayList<>();
    
    final JTable table = new JTable();
    /**
     * Assigned in initComponents, so it exists before any refresh triggered by later onData calls.
     */
    DefaultTableModel tableModel;
    
    final JPopupMenu popupMenu = new JPopupMenu();
    
    JMenuItem newItem = new JMenuItem("Nuevo");
    JMenuItem editItem = new JMenuItem("Editar");
    JMenuItem deleteItem = new JMenuItem("Borrar");
    
    public ProfilesPanel( Launcher context )
    {
        this.context = context;
        context.getLauncherEvent().addListener(this);
        this.initComponents();
    }
    
    public void initComponents()
    {
        // Lets the table fill the empty area below its rows, so right-clicks there still reach the
        // mouse listener below.
        this.table.setFillsViewportHeight(true);
        this.table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        // Blocks in-place editing; changes go only through the editor dialog opened by the menu.
        this.tableModel = new DefaultTableModel()
        {
            @Override
            public boolean isCellEditable( int row, int column )
            {
                return false;
            }
        };
        
        this.tableModel.addColumn("Nombre Perfil");
        this.tableModel.addColumn("Usuario");
        this.tableModel.addColumn("Versión");
        this.tableModel.addColumn("Forge");
        this.tableModel.addColumn("Tipo Cuenta");
        
        this.table.setModel( tableModel );
        this.setViewportView( table );

        // Preferred pixel widths, in the column order added above: name, user, version, Forge,
        // account type.
        this.table.getColumnModel().getColumn(0).setPreferredWidth(195);
        this.table.getColumnModel().getColumn(1).setPreferredWidth(178);
        this.table.getColumnModel().getColumn(2).setPreferredWidth(178);
        this.table.getColumnModel().getColumn(3).setPreferredWidth(50);
        this.table.getColumnModel().getColumn(4).setPreferredWidth(82);
        
        // One centered renderer is shared by the two short-value columns, Forge and account type.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        
        this.table.getColumnModel().getColumn(3).setCellRenderer(renderer);
        this.table.getColumnModel().getColumn(4).setCellRenderer(renderer);
        
        this.table.addMouseListener(new MouseAdapter()
        {
            // The popup trigger comes with the press on some platforms (X11) and with the release
            // on others (Windows).
            @Override
            public void mousePressed( MouseEvent e )
            {
                mouseReleased( e );
            }

            @Override
            public void mouseReleased( MouseEvent e )
            {
                if( e.isPopupTrigger() )
                {
                    JTable source = (JTable) e.getSource();
                    // A click below the last row gives -1 here.
                    int row = source.rowAtPoint( e.getPoint() );
                    int column = source.columnAtPoint( e.getPoint() );
                    
                    // Right-clicking an unselected row selects it first, so the menu acts on the
                    // clicked row; clicking an already selected row keeps the current selection.
                    if( !source.isRowSelected(row) )
                        source.changeSelection(row, column, false, false);
                    
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

        });
        
        this.popupMenu.add( this.newItem );
        this.popupMenu.add( this.editItem );
        this.popupMenu.add( this.deleteItem );
        
        this.newItem.addActionListener( this );
        this.editItem.addActionListener( this );
        this.deleteItem.addActionListener( this );
    }
    
    @Override
    public void onData( LauncherEvent e )
    {
        // Row order follows the iteration order of the event's profile map.
        this.setProfiles( e.getProfiles().values() );
    }
    
    @Override
    public boolean isActive()
    {
        return true;
    }

    /**
     * Clears and refills the panel's own list, so later changes to the caller's collection do not
     * reach it until the next call.
     */
    public void setProfiles(Collection collection)
    {
        this.profiles.clear();
        this.profiles.addAll(collection);
        refreshRows();
    }
    
    public void refreshRows()
    {
        // Rows are removed from the last one down to index 0, so each removal does not shift the
        // rows still waiting to be removed.
        if( this.tableModel.getRowCount() > 0 )
        {
            for( int i = this.tableModel.getRowCount()-1; i > -1; i-- )
            {
                this.tableModel.removeRow(i);
            }
        }
        
        // Array slots follow the order of the addColumn calls in initComponents.
        final Object[] rowData = new Object[5];
        for( int i = 0; i < this.profiles.size(); i++ )
        {
            rowData[0] = getNameAt(i);
            rowData[1] = getUsernameAt(i);
            rowData[2] = getVersionAt(i);
            rowData[3] = getForgeAt(i);
            rowData[4] = getAccountTypeAt(i);
            this.tableModel.addRow(rowData);
        }
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( e.getSource() == this.newItem )
        {
            // Finds a free name by appending X until the map has no such key: if "Nuevo Perfil" is
            // taken, it tries "Nuevo PerfilX", then "Nuevo PerfilXX", and so on.
            LaunchSettings profile = new LaunchSettings();
            profile.setName("Nuevo Perfil");
            while( context.getLauncherEvent().getProfiles().containsKey(profile.getName()) )
            {
                profile.setName(profile.getName() + "X");
            }
            
            ProfileEditorPanel.showDialog(this.context, profile);
        }
        else if( e.getSource() == this.editItem )
        {
            int selected = this.table.getSelectedRow();
            // Returns when nothing is selected (-1) or when the index lies past the current list.
            if( selected < 0 || selected >= this.profiles.size() )
            {
                return;
            }
            
            LaunchSettings profile = this.profiles.get( selected );
            ProfileEditorPanel.showDialog( this.context, profile );
        }
        else if( e.getSource() == this.deleteItem )
        {
            int selected = this.table.getSelectedRow();
            if( selected < 0 || selected >= this.table.getRowCount() )
            {
                return;
            }
            
            // Read before the dialog, so the same name is used both for removal and in the error
            // log.
            LaunchSettings settings = this.profiles.get( selected );
            
            Object[] options = { "Borrar Perfil", "Cancelar" };  
            int n = JOptionPane.showOptionDialog(this.context.getUserInterface().getFrame(),  
                                     "¿Estás seguro que deseas eliminar este perfil?",  
                                     "Confirmar Eliminación",  
                                     JOptionPane.YES_NO_OPTION,  
                                     JOptionPane.WARNING_MESSAGE, 
                                     null,     
                                     options,
                                     options[0]);  
            
            // showOptionDialog returns the index of the chosen option: 0 ("Borrar Perfil") equals
            // YES_OPTION, "Cancelar" gives 1, and closing the dialog gives CLOSED_OPTION (-1).
            if( n == JOptionPane.YES_OPTION )
            {
                this.context.getLauncherEvent().getProfiles()
                    .remove(settings.getName());
                try
                {
                    // Listeners fire only after a successful save; if saving fails, the profile is
                    // already gone from the map, but only the log records the error.
                    this.context.getLauncherEvent().saveProfiles();
                    this.context.getLauncherEvent().fireListeners();
                }
                catch( IOException ex )
                {
                    this.context.log(
                            "No se pudo guardar los perfiles mientras "
                            + "se eliminaba '"+settings.getName()+"'", ex);
                }
            }
        }
    }
    
    public Object getNameAt( int i )
    {
        return profiles.get(i).getName();
    }
    
    /**
     * Shows the selected game profile's name if there is one, otherwise the account username, or a
     * placeholder when not logged in.
     */
    public Object getUsernameAt( int i )
    {
        LaunchSettings settings = profiles.get( i );
        if( settings.getAuthentication().isLoggedIn() )
        {
            if( settings.getAuthentication().getSelectedProfile() != null )
            {
                return settings.getAuthentication().getSelectedProfile().getName();
            }
            return settings.getAuthentication().getUsername();
        }
        else
        {
            return "(No Conectado)";
        }
    }
    
    public Object getVersionAt( int i )
    {
        LaunchSettings settings = profiles.get( i );
        
        // A null version id is shown as the latest-version label instead of an empty cell.
        if( settings.getLastVersionId() == null )
            return "(Ultima Versión)";
        
        return settings.getLastVersionId();
    }
    
    public Object getAccountTypeAt( int i )
    {
        return profiles.get(i).getAccountType();
    }
    
    public Object getForgeAt( int i )
    {
        // Turns the Forge flag into the literal text "SI" or "NO" for display.
        return profiles.get(i).getUseForge() ? "SI" : "NO";
    }
}
