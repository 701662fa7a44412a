/*
 * Checks the console tab of a started launcher. Messages logged from a thread other than the event
 * thread must appear in the text pane in their colours. The pane's right-click menu must copy all
 * text to the clipboard and save it to a file, adding ".txt", asking before an overwrite and
 * reporting a folder that does not exist. Helpers find the pane, read the colour of a message's
 * first character, click menu items by label and poll the open windows for a dialog component.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleTest {

    private static JTextPane text(Launcher launcher) {
        // The first text pane found inside the console panel.
        return Fixture.find(launcher.getUserInterface().getMainPanel().getLinkPanel().getConsolePanel(), JTextPane.class, p -> true);
    }

    private static Color colourOf(JTextPane pane, String message) {
        StyledDocument document = pane.getStyledDocument();
        // Reads the foreground attribute of the character where the first occurrence of the
        // message starts.
        return StyleConstants.getForeground(document.getCharacterElement(pane.getText().indexOf(message)).getAttributes());
    }

    @Test
    void messagesFromAnyThreadShowInTheirColours(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        Thread worker = new Thread(() -> {
            launcher.log("mensaje rojo", Color.RED);
            launcher.log("mensaje azul", Color.BLUE);
            launcher.log("mensaje normal");
            launcher.log("fallo de prueba", new IOException("disco lleno"));
        });
        worker.start();
        worker.join();
        // The worker has finished, but its updates may still be queued on the event thread; flush
        // runs them before the pane is read.
        Fixture.flush();

        JTextPane pane = text(launcher);
        assertEquals(Color.RED, colourOf(pane, "mensaje rojo"));
        assertEquals(Color.BLUE, colourOf(pane, "mensaje azul"));
        // A message logged without a colour keeps the pane's default foreground.
        assertEquals(pane.getForeground(), colourOf(pane, "mensaje normal"));
        assertTrue(pane.getText().contains("fallo de prueba\njava.io.IOException: disco lleno"), pane.getText());
        // The stack trace lies inside the same red run as its message.
        assertEquals(Color.RED, colourOf(pane, "java.io.IOException"));
    }

    /** Clicks a right-click menu item; a dialog it opens keeps the event thread, so the click is queued. */
    private static void click(JTextPane pane, String item) {
        for (var element : pane.getComponentPopupMenu().getSubElements()) {
            JMenuItem menuItem = (JMenuItem) element;
            if (menuItem.getText().equals(item)) {
                SwingUtilities.invokeLater(menuItem::doClick);
            }
        }
    }

    static <T extends Component> T inOpenWindow(Class<T> type) throws Exception {
        // A one-element array lets the lambda pass back what it found; await polls every 50 ms for
        // up to 60 seconds.
        Object[] found = new Object[1];
        Fixture.await(() -> {
            for (Window window : Window.getWindows()) {
                // The assignment in the condition records the match; only windows that are showing
                // are searched.
                if (window.isShowing() && (found[0] = Fixture.find(window, type, c -> true)) != null) {
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    @Test
    void copiesAllAndSavesToATextFile(@TempDir File home) throws Exception {
        Launcher launcher = Fixture.start(home);
        launcher.log("línea para guardar");
        Fixture.flush();
        JTextPane pane = text(launcher);

        click(pane, "Copiar Todo");
        Fixture.flush();
        assertEquals(pane.getText(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // The extension is added to a name without it.
        click(pane, "Guardar a Archivo");
        JFileChooser chooser = inOpenWindow(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // A name with no extension, so the saved file is expected as consola.txt.
            chooser.setSelectedFile(new File(home, "consola"));
            chooser.approveSelection();
        });
        File saved = new File(home, "consola.txt");
        Fixture.await(saved::isFile);
        assertEquals(pane.getText(), Files.readString(saved.toPath(), StandardCharsets.UTF_8));

        // An existing file is replaced only after the user agrees.
        launcher.log("segunda línea");
        Fixture.flush();
        click(pane, "Guardar a Archivo");
        JFileChooser again = inOpenWindow(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            again.setSelectedFile(saved);
            again.approveSelection();
        });
        JOptionPane question = inOpenWindow(JOptionPane.class);
        assertTrue(String.valueOf(question.getMessage()).contains("consola.txt ya existe"));
        // Setting the value on the option pane answers the question with OK and closes the dialog.
        SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.OK_OPTION));
        // The file is written after the dialog closes, so the test polls until the new line
        // appears.
        Fixture.await(() -> {
            try {
                return Files.readString(saved.toPath(), StandardCharsets.UTF_8).contains("segunda línea");
            } catch (IOException e) {
                return false;
            }
        });

        // A file that cannot be written is reported, not taken as saved.
        click(pane, "Guardar a Archivo");
        JFileChooser third = inOpenWindow(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // The "falta" folder does not exist, so writing the file fails.
            third.setSelectedFile(new File(home, "falta/consola"));
            third.approveSelection();
        });
        JOptionPane error = inOpenWindow(JOptionPane.class);
        assertTrue(String.valueOf(error.getMessage()).contains("No se pudo guardar el archivo"), String.valueOf(error.getMessage()));
        // Closes the error dialog so it does not stay open after the test.
        SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
    }
}
