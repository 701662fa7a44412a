import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * Pestaña de noticias: muestra la página en el navegador embebido, al tamaño de la pestaña.
 */
public class UpdateInfoPanel extends JPanel {
    private final EmbeddedWebPanel webPanel = new EmbeddedWebPanel();

    public UpdateInfoPanel(Launcher launcher) {
        super(new BorderLayout());
        // The browser fills the centre of the tab.
        add(this.webPanel.getPanel(), BorderLayout.CENTER);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                // Copies the tab's size to the browser on every resize, so it keeps filling the
                // tab.
                UpdateInfoPanel.this.webPanel.setPanelSize(getSize());
            }
        });
    }

    public void refresh(String url) {
        this.webPanel.loadUrl(url);
    }
}
