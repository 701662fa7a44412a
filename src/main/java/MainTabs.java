/*
 * Builds the launcher's main tab strip from six panels, each created here with the launcher. It
 * exposes the info, console and character panels and can switch to the console tab. The strip
 * listens to its own selection changes: opening the character tab refreshes it and opening the
 * mods tab reloads the mod list, so both show current data each time.
 */
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class MainTabs extends JTabbedPane implements ChangeListener {

    private final UpdateInfoPanel infoPanel;
    private final ConsolePanel consolePanel;
    private final ProfilesPanel profilesPanel;
    private final InstalledVersionsPanel installedVersionsPanel;
    private final ModsPanel modsPanel;
    private final SkinEditorPanel characterPanel;

    public MainTabs(Launcher launcher) {
        super(JTabbedPane.TOP);

        // Crear paneles
        this.infoPanel = new UpdateInfoPanel(launcher);
        this.consolePanel = new ConsolePanel(launcher);
        this.profilesPanel = new ProfilesPanel(launcher);
        this.installedVersionsPanel = new InstalledVersionsPanel(launcher);
        // The mods and skin panels also receive this tab strip.
        this.modsPanel = new ModsPanel(launcher, this);
        this.characterPanel = new SkinEditorPanel(launcher, this);

        // Crear pestañas
        this.initTabs(launcher);
    }

    protected void initTabs(Launcher launcher) {
        this.addTab("Info Actualización", this.infoPanel);
        this.addTab("Consola de Desarrollo", this.consolePanel);
        this.addTab("Editor de Perfiles", this.profilesPanel);
        this.addTab("Versiones Instaladas", this.installedVersionsPanel);
        // Swing renders titles that start with <html> as HTML, which colours and bolds these two
        // labels.
        this.addTab("<html><font color=\"blue\"><b>Mods Instalados</b></font></html>", this.modsPanel);
        this.addTab("<html><font color=\"#00c000\"><b>Mi Personaje</b></font></html>", this.characterPanel);
        // Registered only after the tabs exist: adding the first tab selects it and fires a change
        // event, which therefore triggers no refresh.
        this.addChangeListener(this);
    }

    public UpdateInfoPanel getInfoPanel() {
        return this.infoPanel;
    }

    public ConsolePanel getConsolePanel() {
        return this.consolePanel;
    }

    public void showConsole() {
        this.setSelectedComponent(this.consolePanel);
    }

    public SkinEditorPanel getCharacterPanel() {
        return this.characterPanel;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // Al seleccionar la pestaña, refrescar su contenido
        if(this.getSelectedComponent() == this.characterPanel) {
            // Refreshes on every switch to this tab, always passing false.
            this.characterPanel.refresh(false);
        } else if(this.getSelectedComponent() == this.modsPanel) {
            this.modsPanel.reloadMods();
        }
    }
}
