/*
 * Shows program output in a read-only monospaced text pane inside this scroll pane, with a
 * right-click menu that copies all of the text to the system clipboard or writes it to a .txt
 * file. Text arrives through appendColored or append. When append is called off the Swing event
 * thread, it re-queues itself on that thread, so any thread can log to the panel. It jumps to the
 * end only when the reader was already looking near the bottom, so someone reading older output is
 * not pulled away.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

@SuppressWarnings("serial")
public class ConsolePanel extends JScrollPane
{
    /**
     * Shared by every console panel; its point size also sets the scroll-follow margin in append
     * (12 × 4 = 48 pixels).
     */
    private static final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    private final JTextPane textPane = new JTextPane();

    
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem copyAllItem = new JMenuItem("Copiar Todo");
    private final JMenuItem saveToFileItem = new JMenuItem("Guardar a Archivo");
    
    public ConsolePanel( Launcher launcher )
    {
        this.popupMenu.add(copyAllItem);
        this.popupMenu.add(saveToFileItem);
        
        textPane.setComponentPopupMenu(popupMenu);
        textPane.setFont(font);
        textPane.setEditable(false);
        textPane.setMargin(null);
        textPane.setAutoscrolls(false);

        this.copyAllItem.addActionListener( new ActionListener() {
            
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                try
                {
                    // getSystemClipboard throws HeadlessException when no display is available,
                    // and the copy is then skipped without any message.
                    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // Takes the whole document, not the current selection.
                    StringSelection selection = new StringSelection(textPane.getText());
                    clip.setContents( selection, null );
                }
                catch( HeadlessException e )
                {
                }
            }
        });
        
        this.saveToFileItem.addActionListener( new ActionListener() {
            
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                try
                {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileFilter(new FileNameExtensionFilter("*.txt","txt"));
                    
                    // Cancelling or closing the chooser leaves without writing anything.
                    if( chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION )
                    {
                        return;
                    }
                    
                    String filePath = chooser.getSelectedFile().toString();
                    
                    // The extension is added only when it is missing, so "log" becomes "log.txt"
                    // and "log.txt" stays as it is; the test is case-sensitive, so "LOG.TXT"
                    // becomes "LOG.TXT.txt".
                    if( !filePath.endsWith(".txt") )
                    {
                        filePath += ".txt";
                    }
                    
                    File file = new File(filePath);
                    // The check runs after the extension is added, so it looks at the exact file
                    // that will be written.
                    if( file.exists() )
                    {
                        int selectedOption = JOptionPane.showConfirmDialog(null, 
                                                                           "El archivo " + file.getName() + " ya existe. ¿Deseas reemplazarlo?", 
                                                                           "Confirmar Guardar Archivo", 
                                                                           JOptionPane.OK_CANCEL_OPTION);
                        
                        // JOptionPane gives OK_OPTION and YES_OPTION the same value, 0, so
                        // pressing OK goes on to write, while Cancel or closing the dialog
                        // returns.
                        if( selectedOption != JOptionPane.YES_OPTION )
                        {
                            return;
                        }
                    }
                    
                    // FileWriter truncates an existing file, and try-with-resources flushes and
                    // closes the writer even when write throws.
                    try(BufferedWriter writer = new BufferedWriter( new FileWriter(filePath) ))
                    {
                        writer.write(textPane.getText());
                    }
                }
                catch( IOException e )
                {
                    // Covers failures to open or write the file, with the exception text shown to
                    // the user.
                    JOptionPane.showMessageDialog(null, "No se pudo guardar el archivo: " + e.getMessage(), "Error al guardar", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        this.setViewportView(this.textPane);
    }
    
    /**
     * A null color appends the text with no attributes; otherwise a fresh attribute set carries
     * only the foreground color.
     */
    public void appendColored( String text, Color color )
    {
        if( color == null )
        {
            this.append(text, null);
        }
        else
        {
            // Each append gets its own attributes, so text posted from another thread keeps its color.
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            StyleConstants.setForeground( attributes, color );
            this.append( text, attributes );
        }
    }

    /**
     * Callable from any thread: off the event thread it queues a copy of this call with
     * invokeLater and returns at once, so the text appears later, and calls from one thread keep
     * their order in the event queue.
     */
    public void append( String text, AttributeSet attributes )
    {
        if( !SwingUtilities.isEventDispatchThread() )
        {
            SwingUtilities.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    ConsolePanel.this.append( text, attributes );
                }
            } );
            return;
        }
        
        Document document = this.textPane.getDocument();
        JScrollBar verticalScrollBar = this.getVerticalScrollBar();
        
        // Only keep following the output if the view is already near the bottom.
        boolean shouldScroll = false;
        // The scroll check applies only while the text pane is the viewport's view; otherwise the
        // panel does not follow the output.
        if( this.getViewport().getView() == this.textPane )
        {
            // Measured before the insert. Example: value 500, scroll bar height 300 and margin 48
            // give 848; with maximum 840 the view follows, but with maximum 900 the reader has
            // scrolled up and stays put.
            shouldScroll = verticalScrollBar.getValue() + verticalScrollBar.getSize().getHeight() + (ConsolePanel.font.getSize()*4) > verticalScrollBar.getMaximum();
        }
        
        try
        {
            // Always inserts at the end; if the insert fails, the text is dropped without notice.
            document.insertString( document.getLength(), text, attributes );
        }
        catch( BadLocationException e )
        {
        }
        
        if( shouldScroll )
        {
            // The scroll bar clamps this to maximum minus the visible extent, which is the very
            // bottom.
            verticalScrollBar.setValue( Integer.MAX_VALUE );
        }
    }
}
