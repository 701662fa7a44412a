import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * Ventana principal del launcher, con el panel de pestañas, la barra lateral y la barra de progreso.
 */
public class MainWindow {
    private final JFrame frame = new JFrame("Launcher");
    private final MainPanel mainPanel;

    public MainWindow(Launcher launcher) {
        this.mainPanel = new MainPanel(launcher);
        // Closing the window ends the whole program.
        this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.frame.setMinimumSize(new Dimension(900, 560));
        this.frame.add(this.mainPanel);
        this.frame.pack();
        // Centred only after pack, once the final size is known.
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
    }

    public JFrame getFrame() {
        return this.frame;
    }

    public MainPanel getMainPanel() {
        return this.mainPanel;
    }

    /**
     * Consulta en otro hilo el servidor guardado, porque la consulta bloquea.
     */
    public void setIpState(String ip) {
        // Starts a new thread on each call; updateServer runs off the event thread.
        new Thread(() -> this.mainPanel.getInfoPanel().getServerPanel().updateServer(ip), "Estado Servidor").start();
    }
}
