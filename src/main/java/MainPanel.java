/*
 * Lays out the launcher's main view with a tab panel in the center, a sidebar on the east and a
 * hidden progress bar along the bottom. Getters expose each part so other classes can reach them.
 * The constructor creates all three parts before calling initLayout, which needs them.
 */
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public final class MainPanel extends JPanel {

    private final Launcher launcher;

    private final MainTabs linkPanel;
    private final SidebarPanel infoPanel;
    private final JProgressBar progressBar;

    public MainPanel(Launcher launcher) {
        this.launcher = launcher;

        linkPanel = new MainTabs(launcher);
        infoPanel = new SidebarPanel(launcher);
        progressBar = new JProgressBar();
                
        initLayout();
    }

    protected void initLayout() {
        setLayout(new BorderLayout());
        
        //Creamos un icono personalizado ponemos al cursor
        setCustomCursor();

        linkPanel.getInfoPanel().refresh("http://launcher-news.example");

        // Starts hidden with a 0 to 100 range, so a value of 50 fills half the bar.
        progressBar.setVisible(false);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);

        add(linkPanel, BorderLayout.CENTER);
        add(infoPanel, BorderLayout.EAST);
        add(progressBar, BorderLayout.SOUTH);
    }

    public MainTabs getLinkPanel() {
        return linkPanel;
    }

    public SidebarPanel getInfoPanel() {
        return infoPanel;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void setCustomCursor() {
        Image image = new ImageIcon(this.getClass().getResource("/images/mouseCursor.png")).getImage();
        // A hotspot of (0,0) makes the image's top-left pixel the click point.
        Point point = new Point(0, 0);
        this.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(image, point, "PuntEsp"));
    }
}
