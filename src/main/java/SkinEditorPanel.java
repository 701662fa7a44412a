/*
 * Swing panel that lets a signed-in player view and edit their skin, cape and name through a
 * SkinEditor, then upload the edits. Launcher data and authentication events call refresh. refresh
 * checks the selected profile's session to decide whether editing is allowed, queues a profile
 * reload when the player changes, and resets the editor on logout. Each edit handler changes
 * skinManager and then calls updatePreview, which renders both views from the current radio
 * options and lets updateControls sync the model radio and button states. All status messages
 * share one label, and only showError defers its update.
 */
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import com.google.gson.JsonParseException;

/**
 * The constructor passes this panel to the launcher event's addListener. Both callbacks the panel
 * implements lead to refresh(false), but only while this panel is the selected tab.
 */
public class SkinEditorPanel extends javax.swing.JPanel implements AuthenticationChangedListener, DataListener
{
    /**
     * Used to reach the selected profile and, after a rename, to save profiles, fire listeners and
     * refresh the sidebar card.
     */
    private final Launcher launcher;
    /**
     * Read only to check whether this panel is the selected tab before reacting to an event.
     */
    private final MainTabs tabs;
    
    /**
     * Holds the loaded profile and any pending edits. It is not final because logging out replaces
     * it with a fresh instance, which drops both the textures and the unsaved edits.
     */
    private SkinEditor skinManager = new SkinEditor();
    /**
     * Slot 0 holds the front render and slot 1 the back. Both are rendered on every updatePreview,
     * so rotating only swaps icons and never renders again.
     */
    private final BufferedImage[] previewImages = new BufferedImage[2];
    /**
     * Chooses which slot updatePreview displays, so the back view stays in place across re-renders
     * after an option change.
     */
    private boolean showingFront = true;
    /**
     * Shared by the skin and cape choosers. It is updated on every approved selection, even when
     * loading the chosen file then fails.
     */
    private String lastDirectory;
    
    /**
     * True only when the session is logged in, can sign in, and has the expected account type.
     * Both refresh and updateControls use it to decide whether the edit buttons may be enabled.
     */
    private boolean usingLauncherAccount;
    /**
     * Name of the last profile whose load was queued. refresh compares against it to avoid
     * downloading the same player's textures again. It is cleared on logout, so logging back in as
     * the same player reloads.
     */
    private String lastUsername;

    public SkinEditorPanel(Launcher launcher, MainTabs tabs)
    {
        // Layout must run first because the font below is applied to previewLabel, which
        // buildLayout creates.
        buildLayout();
        this.launcher = launcher;
        this.tabs = tabs;
        // The try-with-resources closes the stream whether font creation succeeds or throws one of
        // the caught exceptions.
        try (InputStream fontStream = getClass().getResource("/fonts/" + "Minecraft.ttf").openStream())
        {
            // The font is loaded from the classpath, and its stream is closed after reading. If it
            // is missing or unreadable, the exception is ignored and previewLabel keeps the Tahoma
            // font set during layout. A missing resource makes getResource return null, which
            // throws a NullPointerException that this catch does not handle.
            Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
            // Replaces the Tahoma bold 14 font that buildLayout gave the label with the loaded
            // face at bold 12 points.
            previewLabel.setFont(font.deriveFont(Font.BOLD, 12f));
        }
        catch (IOException | FontFormatException ignored) {}
        
        // Registration comes last, after launcher and tabs are assigned, because a delivered event
        // ends in refresh, which dereferences both.
        launcher.getLauncherEvent().addListener(this);
    }
    
    /**
     * Returns true whatever the panel's state. Whether the panel actually reacts is decided by the
     * selected-tab check in onData and onAuthenticationChanged.
     */
    @Override
    public boolean isActive()
    {
        return true;
    }

    /**
     * Brings the panel in line with the selected profile. There are three outcomes: a logged-in
     * matching account gets the editor, possibly after a reload; a logged-in account of another
     * type gets a re-render and an error; no login resets the editor. With force true, as passed
     * by discardChanges, the profile reloads even when the name has not changed.
     */
    public void refresh(boolean force)
    {
        LaunchSettings settings = launcher.getLauncherEvent().getSelectedProfile();
        // The cast means the profile's authentication must be a LoginSession, or a
        // ClassCastException leaves refresh here.
        LoginSession session = (LoginSession) settings.getAuthentication();
        
        // The flag is reset and every button is locked before any branch runs. Only a branch that
        // sets the flag back to true leaves the buttons usable.
        this.usingLauncherAccount = false;
        updateControls(true);
        
        if (session.isLoggedIn() && session.canSignIn())
        {
            // The account type is compared with a fixed string. Any other type counts as not
            // usable here even when the session is logged in.
            this.usingLauncherAccount = settings.getAccountType().equals("LauncherFenix");
            
            if (this.usingLauncherAccount)
            {
                final String name = session.getSelectedProfile().getName();
                // Example: with lastUsername "Alex", a refresh for "Alex" with force false skips
                // the download, while a refresh for "Sam", or any refresh with force true, queues
                // a new one.
                if (force || lastUsername == null || !lastUsername.equals(name))
                {
                    // Recorded before the queued task runs, so a second event arriving in the
                    // meantime for the same player does not queue a duplicate load.
                    lastUsername = name;
                    
                    // Copied into final locals so the anonymous Runnable can read them after
                    // refresh has returned.
                    final String id = session.getSelectedProfile().getId();
                    final String accessToken = session.getAccessToken();
                    final String clientToken = session.getClientToken();
                    
                    System.out.println("Cargando Texturas...");
                    showInfo("Cargando Texturas...");
                    // invokeLater runs the download on the Swing event dispatch thread after the
                    // current event has finished, not inside this call.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // On success updatePreview renders the new textures and runs
                                // updateControls(false), which sets the model radio from the
                                // loaded skin and restyles the buttons.
                                skinManager.loadProfile(name, id, accessToken, clientToken);
                                updatePreview();
                                showInfo("Texturas cargadas correctamente.");
                            }
                            catch (IOException | JsonParseException ex)
                            {
                                // The message is fixed, so the exception's own detail is not
                                // shown. Because showError is queued, this message lands after the
                                // success path's text would have.
                                showError("Excepci\u00f3n inesperada mientras se cargaban sus texturas.");
                            }
                            
                            // This runs whether the load succeeded or failed, so the label always
                            // ends up showing the player's name.
                            previewLabel.setText(name);
                        }
                    });
                }
                
                if (this.usingLauncherAccount)
                {
                    // Buttons are enabled here at once, before the queued load has run; the load's
                    // updatePreview then narrows discard and remove according to the loaded state.
                    setButtonsEnabled(true);
                }
            }
            else
            {
                // A different account type re-renders whatever skinManager holds. Its
                // updateControls(false) sees the flag still false and keeps the buttons disabled.
                updatePreview();
            }
        }
        else
        {
            // A fresh editor discards loaded textures and unsaved edits, and clearing lastUsername
            // makes the next login reload even for the same name.
            skinManager = new SkinEditor();
            lastUsername = null;
            updatePreview();
        }
        
        // Reached both when nobody is logged in and when the logged-in account is of another type.
        // Both cases end with locked buttons and the login message.
        if (!usingLauncherAccount)
        {
            setButtonsEnabled(false);
            showError("Debes iniciar sesi\u00f3n con tu cuenta de ExampleCraft antes de poder usar esta opci\u00f3n.");
        }
    }
    
    private void updatePreview()
    {
        // The label falls back to "..." and only shows a name below if the editor has a non-empty
        // one.
        previewLabel.setText("...");
        try
        {
            // Renderizar las texturas con las opciones seleccionadas
            previewImages[0] = skinManager.renderFront(capeRadio.isSelected(), elytraRadio.isSelected(), pre18Radio.isSelected());
            previewImages[1] = skinManager.renderBack(capeRadio.isSelected(), elytraRadio.isSelected(), pre18Radio.isSelected());
        }
        catch (IOException ex)
        {
            showError("Excepci\u00f3n inesperada al intentar renderizar las texturas.");
        }

        // The current showingFront choice picks the slot, so a viewer who rotated to the back
        // stays on the back after an option change.
        if (showingFront)
        {
            previewLabel.setIcon(new ImageIcon(previewImages[0]));
        }
        else
        {
            previewLabel.setIcon(new ImageIcon(previewImages[1]));
        }

        String username = skinManager.getUsername();
        // A null or empty username leaves the "..." text set at the top of this method.
        if(username != null && !username.isEmpty())
        {
            previewLabel.setText(username);
        }
        
        // Runs after every render, so each edit handler that calls updatePreview also refreshes
        // the radios and buttons.
        updateControls(false);
    }
    
    /**
     * With loading true, every edit button is locked. Otherwise the model radio is synced from the
     * editor and the buttons are restyled from the account flag and the edit state.
     */
    private void updateControls(boolean loading)
    {
        if (loading)
        {
            setButtonsEnabled(false);
        }
        else
        {
            // setSelected on a radio button fires no ActionEvent, so onModelChanged does not run
            // and setSlim is not called back from here.
            if (skinManager.getSlim())
            {
                slimRadio.setSelected(true);
            }
            else
            {
                classicRadio.setSelected(true);
            }
            
            // The broad call comes first and the narrower calls then override it. Discard needs
            // pending changes, remove skin needs a skin, and remove cape needs a cape. Save and
            // the three change buttons follow the account flag alone.
            setButtonsEnabled(usingLauncherAccount);
            if (usingLauncherAccount)
            {
                styleDiscardButton(skinManager.hasChanges());
                styleButton(removeSkinButton, skinManager.hasSkin());
                styleButton(removeCapeButton, skinManager.hasCape());
            }
        }
    }

    /**
     * Applies on the calling thread immediately, unlike showError. An error queued earlier in the
     * same event therefore overwrites this text when it runs.
     */
    private void showInfo(String text)
    {
        statusLabel.setBackground(new java.awt.Color(230, 230, 230));
        statusLabel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(200, 200, 200)));
        statusLabel.setText(text);
    }

    /**
     * The update is queued with invokeLater rather than applied now. Example: in chooseSkin, if
     * rendering fails after a successful load, showInfo sets "Skin cargado" first and the queued
     * render error replaces it afterwards.
     */
    private void showError(String text)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run() {
                statusLabel.setBackground(new java.awt.Color(250, 216, 216));
                statusLabel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(230, 135, 135)));
                statusLabel.setText(text);
            }
        });
    }

    /**
     * Green background and border, applied immediately like showInfo. Used only after a successful
     * upload in saveChanges.
     */
    private void showSuccess(String text)
    {
        statusLabel.setBackground(new java.awt.Color(229, 247, 212));
        statusLabel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(155, 215, 130)));
        statusLabel.setText(text);
    }
    
    /**
     * The enabled gray (112) is the same value releaseButton restores, so a press and release on
     * an enabled button returns it to exactly this look.
     */
    private void styleButton(javax.swing.JButton button, boolean enabled)
    {
        button.setEnabled(enabled);
        if (enabled)
        {
            button.setForeground(new java.awt.Color(250, 250, 250));
            button.setBackground(new java.awt.Color(112, 112, 112));
        }
        else
        {
            button.setForeground(new java.awt.Color(180, 180, 180));
            button.setBackground(new java.awt.Color(80, 80, 80));
        }
    }
    
    /**
     * The enabled green (20, 159, 0) matches what releaseSaveButton restores after the lighter
     * pressed shade.
     */
    private void styleSaveButton(boolean enabled)
    {
        saveButton.setEnabled(enabled);
        if (enabled)
        {
            saveButton.setForeground(new java.awt.Color(250, 250, 250));
            saveButton.setBackground(new java.awt.Color(20, 159, 0));
            saveButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, new java.awt.Color(100, 208, 85), java.awt.Color.black, new java.awt.Color(17, 139, 0)));
        }
        else
        {
            saveButton.setForeground(new java.awt.Color(180, 180, 180));
            saveButton.setBackground(new java.awt.Color(80, 80, 80));
            saveButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        }
    }
    
    /**
     * The enabled red (159, 20, 0) matches what releaseDiscardButton restores after the brighter
     * pressed shade.
     */
    private void styleDiscardButton(boolean enabled)
    {
        discardButton.setEnabled(enabled);
        if (enabled)
        {
            discardButton.setForeground(new java.awt.Color(250, 250, 250));
            discardButton.setBackground(new java.awt.Color(159, 20, 0));
            discardButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, new java.awt.Color(208, 100, 85), java.awt.Color.black, new java.awt.Color(139, 17, 0)));
        }
        else
        {
            discardButton.setForeground(new java.awt.Color(180, 180, 180));
            discardButton.setBackground(new java.awt.Color(80, 80, 80));
            discardButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        }
    }
    
    /**
     * Covers the five side-panel buttons plus discard and save. The rotate and gallery buttons are
     * never passed here, so they stay usable whatever the login state.
     */
    private void setButtonsEnabled(boolean enabled)
    {
        styleButton(changeNameButton, enabled);
        styleButton(changeSkinButton, enabled);
        styleButton(changeCapeButton, enabled);
        styleButton(removeSkinButton, enabled);
        styleButton(removeCapeButton, enabled);
        styleDiscardButton(enabled);
        styleSaveButton(enabled);
    }

    /**
     * Events are acted on only when this panel is the selected tab. Updates that arrive
     * while another tab is showing are skipped until the next event.
     */
    @Override
    public void onData(LauncherEvent event)
    {
        if (tabs.getSelectedComponent() == this)
        {
            refresh(false);
        }
    }
    
    @Override
    public void onAuthenticationChanged(UserAuthenticator authenticator)
    {
        // Like onData, this passes force false, so an event for a player whose textures are
        // already loaded does not download them again.
        if (tabs.getSelectedComponent() == this)
        {
            refresh(false);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void buildLayout() {

        // Each ButtonGroup makes its radios mutually exclusive: back accessory, character model
        // and texture version.
        backGroup = new javax.swing.ButtonGroup();
        modelGroup = new javax.swing.ButtonGroup();
        textureGroup = new javax.swing.ButtonGroup();
        previewLabel = new javax.swing.JLabel();
        rotateButton = new javax.swing.JButton();
        discardButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        buttonsPanel = new javax.swing.JPanel();
        changeNameButton = new javax.swing.JButton();
        changeSkinButton = new javax.swing.JButton();
        changeCapeButton = new javax.swing.JButton();
        removeSkinButton = new javax.swing.JButton();
        removeCapeButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        optionsPanel = new javax.swing.JPanel();
        backLabel = new javax.swing.JLabel();
        noneRadio = new javax.swing.JRadioButton();
        capeRadio = new javax.swing.JRadioButton();
        elytraRadio = new javax.swing.JRadioButton();
        modelLabel = new javax.swing.JLabel();
        classicRadio = new javax.swing.JRadioButton();
        slimRadio = new javax.swing.JRadioButton();
        textureLabel = new javax.swing.JLabel();
        pos18Radio = new javax.swing.JRadioButton();
        pre18Radio = new javax.swing.JRadioButton();
        galleryButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        // Minimum and preferred size are both 654 by 459. The width equals the sum of the fixed
        // widths and gaps in the bottom button row of the main layout.
        setMinimumSize(new java.awt.Dimension(654, 459));
        setPreferredSize(new java.awt.Dimension(654, 459));

        // Opaque with a cyan fill and white text placed above the icon (vertical position TOP, 12
        // px gap). The minimum of 154 by 257 keeps room for the rendered model.
        previewLabel.setBackground(new java.awt.Color(0, 204, 255));
        previewLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        previewLabel.setForeground(new java.awt.Color(255, 255, 255));
        previewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        previewLabel.setText("...");
        previewLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        previewLabel.setFocusable(false);
        previewLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        previewLabel.setIconTextGap(12);
        previewLabel.setMinimumSize(new java.awt.Dimension(154, 257));
        previewLabel.setOpaque(true);
        previewLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        // This button never goes through setButtonsEnabled or updateControls, so it keeps this
        // look and stays enabled.
        rotateButton.setBackground(new java.awt.Color(112, 112, 112));
        rotateButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        rotateButton.setForeground(new java.awt.Color(250, 250, 250));
        rotateButton.setText("Rotar");
        rotateButton.setToolTipText("");
        rotateButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        rotateButton.setContentAreaFilled(false);
        rotateButton.setFocusable(false);
        rotateButton.setOpaque(true);
        // The press/release pair darkens the button to 160 gray while held and restores 112 on
        // release, but only when the button is enabled.
        rotateButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseButton(evt);
            }
        });
        rotateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleFrontBack(evt);
            }
        });

        // Starts with the enabled red look until the first refresh or updateControls restyles it
        // from the session and edit state.
        discardButton.setBackground(new java.awt.Color(159, 20, 0));
        discardButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        discardButton.setForeground(new java.awt.Color(250, 250, 250));
        discardButton.setText("DESCARTAR CAMBIOS");
        discardButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, new java.awt.Color(208, 100, 85), java.awt.Color.black, new java.awt.Color(139, 17, 0)));
        discardButton.setContentAreaFilled(false);
        discardButton.setFocusable(false);
        discardButton.setOpaque(true);
        discardButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressDiscardButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseDiscardButton(evt);
            }
        });
        discardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                discardChanges(evt);
            }
        });

        // The initial neutral colors are the same values showInfo applies, so the first info
        // message changes only the text.
        statusLabel.setBackground(new java.awt.Color(230, 230, 230));
        statusLabel.setForeground(new java.awt.Color(68, 68, 68));
        statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        statusLabel.setText("...");
        statusLabel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(200, 200, 200)));
        statusLabel.setOpaque(true);

        // Holds the five side buttons and uses the same light background and bevel as the options
        // panel.
        buttonsPanel.setBackground(new java.awt.Color(243, 238, 237));
        buttonsPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));

        changeNameButton.setBackground(new java.awt.Color(112, 112, 112));
        changeNameButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        changeNameButton.setForeground(new java.awt.Color(250, 250, 250));
        changeNameButton.setText("CAMBIAR NOMBRE");
        changeNameButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        changeNameButton.setContentAreaFilled(false);
        changeNameButton.setFocusable(false);
        changeNameButton.setOpaque(true);
        changeNameButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseButton(evt);
            }
        });
        changeNameButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeName(evt);
            }
        });

        changeSkinButton.setBackground(new java.awt.Color(112, 112, 112));
        changeSkinButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        changeSkinButton.setForeground(new java.awt.Color(250, 250, 250));
        changeSkinButton.setText("CAMBIAR SKIN");
        changeSkinButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        changeSkinButton.setContentAreaFilled(false);
        changeSkinButton.setFocusable(false);
        changeSkinButton.setOpaque(true);
        changeSkinButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseButton(evt);
            }
        });
        changeSkinButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseSkin(evt);
            }
        });

        changeCapeButton.setBackground(new java.awt.Color(112, 112, 112));
        changeCapeButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        changeCapeButton.setForeground(new java.awt.Color(250, 250, 250));
        changeCapeButton.setText("CAMBIAR CAPA");
        changeCapeButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        changeCapeButton.setContentAreaFilled(false);
        changeCapeButton.setFocusable(false);
        changeCapeButton.setOpaque(true);
        changeCapeButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseButton(evt);
            }
        });
        changeCapeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseCape(evt);
            }
        });

        removeSkinButton.setBackground(new java.awt.Color(112, 112, 112));
        removeSkinButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        removeSkinButton.setForeground(new java.awt.Color(250, 250, 250));
        removeSkinButton.setText("QUITAR SKIN");
        removeSkinButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        removeSkinButton.setContentAreaFilled(false);
        // Starts disabled; later states come from updateControls, which enables it only while the
        // editor reports a skin.
        removeSkinButton.setEnabled(false);
        removeSkinButton.setFocusable(false);
        removeSkinButton.setOpaque(true);
        removeSkinButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseButton(evt);
            }
        });
        removeSkinButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeSkin(evt);
            }
        });

        removeCapeButton.setBackground(new java.awt.Color(112, 112, 112));
        removeCapeButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        removeCapeButton.setForeground(new java.awt.Color(250, 250, 250));
        removeCapeButton.setText("QUITAR CAPA");
        removeCapeButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        removeCapeButton.setContentAreaFilled(false);
        // Starts disabled; updateControls enables it only while the editor reports a cape.
        removeCapeButton.setEnabled(false);
        removeCapeButton.setFocusable(false);
        removeCapeButton.setOpaque(true);
        removeCapeButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseButton(evt);
            }
        });
        removeCapeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeCape(evt);
            }
        });

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The inner parallel group is not resizable and every button may grow, so all five stretch
        // to one common width of at least 152 px.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(changeNameButton, javax.swing.GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE)
                    .addComponent(changeSkinButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(changeCapeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(removeSkinButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(removeCapeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Each button is 24 px tall. The stretchable gap after the change-cape button pushes the
        // two remove buttons to the bottom of the panel.
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(changeNameButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(changeSkinButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(changeCapeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(removeSkinButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeCapeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Starts with the enabled green look; styleSaveButton later switches between this and the
        // gray disabled look.
        saveButton.setBackground(new java.awt.Color(20, 159, 0));
        saveButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        saveButton.setForeground(new java.awt.Color(250, 250, 250));
        saveButton.setText("GUARDAR CAMBIOS");
        saveButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, new java.awt.Color(100, 208, 85), java.awt.Color.black, new java.awt.Color(17, 139, 0)));
        saveButton.setContentAreaFilled(false);
        saveButton.setFocusable(false);
        saveButton.setOpaque(true);
        saveButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressSaveButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseSaveButton(evt);
            }
        });
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveChanges(evt);
            }
        });

        optionsPanel.setBackground(new java.awt.Color(243, 238, 237));
        optionsPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        // The preferred 176 by 182 size is the width the main layout reserves for the options
        // column.
        optionsPanel.setPreferredSize(new java.awt.Dimension(176, 182));
        optionsPanel.setRequestFocusEnabled(false);

        backLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        backLabel.setForeground(new java.awt.Color(68, 68, 68));
        backLabel.setText("ACCESORIO ESPALDA");

        backGroup.add(noneRadio);
        noneRadio.setForeground(new java.awt.Color(68, 68, 68));
        noneRadio.setText("Ninguno");
        noneRadio.setFocusable(false);
        noneRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOptionChanged(evt);
            }
        });

        backGroup.add(capeRadio);
        capeRadio.setForeground(new java.awt.Color(68, 68, 68));
        // Cape is preselected, so the first render passes cape true and elytra false.
        capeRadio.setSelected(true);
        capeRadio.setText("Capa");
        capeRadio.setFocusable(false);
        capeRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOptionChanged(evt);
            }
        });

        backGroup.add(elytraRadio);
        elytraRadio.setForeground(new java.awt.Color(68, 68, 68));
        elytraRadio.setText("Elytra");
        elytraRadio.setFocusable(false);
        elytraRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOptionChanged(evt);
            }
        });

        modelLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        modelLabel.setForeground(new java.awt.Color(68, 68, 68));
        modelLabel.setText("MODELO PERSONAJE");

        modelGroup.add(classicRadio);
        classicRadio.setForeground(new java.awt.Color(68, 68, 68));
        // Classic is preselected, but updateControls(false) overrides this from the editor's slim
        // flag after every render.
        classicRadio.setSelected(true);
        classicRadio.setText("Cl\u00e1sico");
        classicRadio.setFocusable(false);
        classicRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onModelChanged(evt);
            }
        });

        modelGroup.add(slimRadio);
        slimRadio.setForeground(new java.awt.Color(68, 68, 68));
        slimRadio.setText("Delgado");
        slimRadio.setFocusable(false);
        slimRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onModelChanged(evt);
            }
        });

        textureLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        textureLabel.setForeground(new java.awt.Color(68, 68, 68));
        textureLabel.setText("VERSION TEXTURAS");

        textureGroup.add(pos18Radio);
        pos18Radio.setForeground(new java.awt.Color(68, 68, 68));
        // The newer layout is preselected, so the first render passes pre18 false.
        pos18Radio.setSelected(true);
        pos18Radio.setText("Pos 1.8");
        pos18Radio.setFocusable(false);
        pos18Radio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTextureVersionChanged(evt);
            }
        });

        textureGroup.add(pre18Radio);
        pre18Radio.setForeground(new java.awt.Color(68, 68, 68));
        pre18Radio.setText("Pre 1.8");
        pre18Radio.setFocusable(false);
        pre18Radio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onTextureVersionChanged(evt);
            }
        });

        javax.swing.GroupLayout optionsPanelLayout = new javax.swing.GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        // A 16 px left margin holds the section labels, and the radios sit a further 22 px to the
        // right under them.
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(textureLabel)
                    .addComponent(backLabel)
                    .addComponent(modelLabel)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(pos18Radio)
                            .addComponent(pre18Radio)
                            .addComponent(capeRadio)
                            .addComponent(elytraRadio)
                            .addComponent(noneRadio)
                            .addComponent(slimRadio)
                            .addComponent(classicRadio))))
                .addContainerGap(39, Short.MAX_VALUE))
        );
        // The vertical group sets the on-screen order, so "Pre 1.8" appears above "Pos 1.8" even
        // though the horizontal group lists them the other way round.
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addComponent(backLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(noneRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(capeRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(elytraRadio)
                .addGap(18, 18, 18)
                .addComponent(modelLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(classicRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(slimRadio)
                .addGap(18, 18, 18)
                .addComponent(textureLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pre18Radio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pos18Radio)
                .addContainerGap(17, Short.MAX_VALUE))
        );

        // Like rotate, this button is left out of setButtonsEnabled and stays clickable without a
        // login.
        galleryButton.setBackground(new java.awt.Color(112, 112, 112));
        galleryButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        galleryButton.setForeground(new java.awt.Color(250, 250, 250));
        galleryButton.setText("GALER\u00cdA ONLINE");
        galleryButton.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, java.awt.Color.black, java.awt.Color.lightGray, java.awt.Color.black, java.awt.Color.darkGray));
        galleryButton.setContentAreaFilled(false);
        galleryButton.setFocusable(false);
        galleryButton.setOpaque(true);
        galleryButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                pressButton(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                releaseButton(evt);
            }
        });
        galleryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openGallery(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        // Bottom row width: 30 + 141 + 93 + 126 + 93 + 141 + 30 = 654, matching the panel's
        // preferred width. The two 93 px gaps stretch when the panel grows wider.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(discardButton, javax.swing.GroupLayout.PREFERRED_SIZE, 141, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 93, Short.MAX_VALUE)
                        .addComponent(galleryButton, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 93, Short.MAX_VALUE)
                        .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 141, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(optionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(44, 44, 44)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(previewLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE)
                            .addComponent(rotateButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(44, 44, 44)
                        .addComponent(buttonsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(30, 30, 30))
        );
        // From the top: a 32 px status label, a 36 px gap, a stretchable middle row (options panel
        // at least 282 px), a 43 px gap, the 28 px bottom buttons aligned on their baselines, and
        // a 27 px bottom gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(36, 36, 36)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(buttonsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(previewLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rotateButton))
                    .addComponent(optionsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE))
                .addGap(43, 43, 43)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(discardButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(galleryButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(27, 27, 27))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The back-accessory choice is not stored in skinManager. It only feeds the render call, so
     * changing it re-renders without creating an edit.
     */
    private void onOptionChanged(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_onOptionChanged
        updatePreview();
    }// GEN-LAST:event_onOptionChanged
    
    private void toggleFrontBack(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_toggleFrontBack
        // The array is final and always has two slots; they stay null until the first render,
        // and then there is nothing to turn.
        if (previewImages != null && previewImages.length == 2 && previewImages[0] != null)
        {
            // Swapping reuses the images already rendered by updatePreview and flips the flag that
            // updatePreview reads on its next run.
            if (showingFront)
            {
                previewLabel.setIcon(new ImageIcon(previewImages[1]));
                showingFront = false;
            }
            else
            {
                previewLabel.setIcon(new ImageIcon(previewImages[0]));
                showingFront = true;
            }
        }
    }// GEN-LAST:event_toggleFrontBack
    
    /**
     * A lighter green shows while the button is held. A disabled save button keeps its gray look
     * because of the enabled check.
     */
    private void pressSaveButton(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_pressSaveButton
        if (saveButton.isEnabled())
        {
            saveButton.setBackground(new java.awt.Color(49, 178, 61));
        }
    }// GEN-LAST:event_pressSaveButton
    
    private void releaseSaveButton(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_releaseSaveButton
        
        if (saveButton.isEnabled())
        {
            saveButton.setBackground(new java.awt.Color(20, 159, 0));
        }
    }// GEN-LAST:event_releaseSaveButton
    
    /**
     * The cast relies on this handler being attached only to JButtons. It is shared by seven of
     * them: rotate, gallery and the five side buttons.
     */
    private void pressButton(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_pressButton
        javax.swing.JButton source = (javax.swing.JButton) evt.getSource();
        if (source.isEnabled())
        {
            source.setBackground(new java.awt.Color(160, 160, 160));
        }
    }// GEN-LAST:event_pressButton
    
    private void releaseButton(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_releaseButton
        javax.swing.JButton source = (javax.swing.JButton) evt.getSource();
        if (source.isEnabled())
        {
            source.setBackground(new java.awt.Color(112, 112, 112));
        }
    }// GEN-LAST:event_releaseButton
    
    /**
     * A brighter red shows while held; release restores the enabled red from styleDiscardButton.
     */
    private void pressDiscardButton(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_pressDiscardButton
        javax.swing.JButton source = (javax.swing.JButton) evt.getSource();
        if (source.isEnabled())
        {
            source.setBackground(new java.awt.Color(210, 27, 0));
        }
    }// GEN-LAST:event_pressDiscardButton
    
    private void releaseDiscardButton(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_releaseDiscardButton
        javax.swing.JButton source = (javax.swing.JButton) evt.getSource();
        if (source.isEnabled())
        {
            source.setBackground(new java.awt.Color(159, 20, 0));
        }
    }// GEN-LAST:event_releaseDiscardButton
    
    /**
     * Opens the chooser in the last used directory when there is one. The PNG filter limits the
     * list to files with a .png extension.
     */
    private void chooseSkin(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_chooseSkin
        final javax.swing.JFileChooser chooser;
        if (lastDirectory == null)
        {
            chooser = new javax.swing.JFileChooser();
        }
        else
        {
            chooser = new javax.swing.JFileChooser(lastDirectory);
        }

        chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("PNG File", "png"));
        if (chooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION)
        {
            java.io.File selectedFile = chooser.getSelectedFile();
            // Stored before loading, so the next chooser opens in this directory even if the file
            // is rejected.
            lastDirectory = selectedFile.getParent();

            try
            {
                skinManager.loadSkin(selectedFile);
                showInfo("Skin cargado correctamente.");
            }
            catch (IOException ex)
            {
                // The editor's exception message is shown as is, so its wording is what the player
                // reads.
                showError(ex.getMessage());
            }

            // Runs on both success and failure, so the preview and buttons reflect whatever state
            // the editor ended in.
            updatePreview();
        }
    }// GEN-LAST:event_chooseSkin
    
    /**
     * Same flow as chooseSkin, except that loadCape can also throw InterruptedException, which is
     * caught together with IOException.
     */
    private void chooseCape(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_chooseCape
        final javax.swing.JFileChooser chooser;
        if (lastDirectory == null)
        {
            chooser = new javax.swing.JFileChooser();
        }
        else
        {
            chooser = new javax.swing.JFileChooser(lastDirectory);
        }

        chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("PNG File", "png"));
        if (chooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION)
        {
            java.io.File selectedFile = chooser.getSelectedFile();
            lastDirectory = selectedFile.getParent();

            try
            {
                skinManager.loadCape(selectedFile);
                showInfo("Capa cargada correctamente.");
            }
            catch (IOException | InterruptedException ex)
            {
                showError(ex.getMessage());
            }

            updatePreview();
        }
    }// GEN-LAST:event_chooseCape
    
    /**
     * refresh(true) bypasses the same-name check and reloads the profile from the server,
     * replacing local edits. With no pending changes the click does nothing.
     */
    private void discardChanges(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_discardChanges
        if (skinManager.hasChanges())
        {
            refresh(true);
        }
    }// GEN-LAST:event_discardChanges
    
    /**
     * With pending changes, the buttons are locked and the upload is queued on the event thread.
     * Without changes, only an error message is shown.
     */
    private void saveChanges(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_saveChanges
        if (skinManager.hasChanges())
        {
            // Locking before the queue keeps save and the other edit buttons from starting new
            // actions while the upload waits to run.
            updateControls(true);
            showInfo("Subiendo y Guardando los cambios...");
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The flag is read before save() is called, so the rename branch depends
                        // on the edit state as it stood before the upload.
                        boolean nameChanged = skinManager.isNameChanged();
                        skinManager.save();
                        
                        // After a rename, the session's selected profile takes the new name, and
                        // the settings, events and sidebar card are refreshed so that other parts
                        // of the launcher see the same name. The refresh can arrive back here as an
                        // onData event, and then refresh(false) finds that the name differs from
                        // lastUsername and loads the profile again.
                        if (nameChanged)
                        {
                            LauncherEvent events = launcher.getLauncherEvent();
                            
                            LoginSession session = (LoginSession) events.getSelectedProfile().getAuthentication();
                            // The session's selected profile takes the editor's current username,
                            // so the launcher's stored profile matches the uploaded name.
                            session.getSelectedProfile().setName(skinManager.getUsername());
                            
                            events.saveProfiles();
                            events.fireListeners();
                            launcher.getUserInterface().getMainPanel().getInfoPanel().getCardPanel().refreshState();
                        }
                        
                        // Only reached when save() and, after a rename, the profile updates return
                        // without throwing.
                        showSuccess("\u00a1Completado! Tus texturas fueron actualizadas correctamente.");
                    }
                    catch (IOException ex)
                    {
                        // On an IOException the success message is skipped and the editor's own
                        // message is queued.
                        showError(ex.getMessage());
                    }
                    
                    // Runs after both outcomes and re-enables the buttons from the editor's state,
                    // which undoes the lock from the start of saveChanges.
                    updateControls(false);
                }
            });
        }
        else
        {
            // Normally not reachable by clicking, because updateControls leaves save enabled for
            // usable accounts but the editor then has no changes; this message covers that click.
            showError("No hay modificaciones para guardar.");
        }
    }// GEN-LAST:event_saveChanges
    
    /**
     * Asks the desktop's default browser to open the gallery page. MalformedURLException is a
     * subclass of IOException, so a bad address is also handled by this catch.
     */
    private void openGallery(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_openGallery
        try
        {
            java.awt.Desktop.getDesktop().browse(new java.net.URL("https://skins.example/galeria-skins/").toURI());
        }
        catch (IOException | java.net.URISyntaxException ex)
        {
            showError("Error inesperado al intentar abrir la galer\u00eda online.");
        }
    }// GEN-LAST:event_openGallery

    private void removeSkin(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_removeSkin
        // After removal, updatePreview's updateControls sees no skin and disables this button
        // until a new skin is loaded.
        skinManager.removeSkin();
        updatePreview();
        showInfo("Skin eliminado correctamente.");
    }// GEN-LAST:event_removeSkin

    private void removeCape(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_removeCape
        // As with the skin, the follow-up updateControls disables this button once the editor
        // reports no cape.
        skinManager.removeCape();
        updatePreview();
        showInfo("Capa eliminada correctamente.");
    }// GEN-LAST:event_removeCape

    /**
     * The dialog is prefilled with the editor's current username. Checks run in order: cancel,
     * then spaces, then empty.
     */
    private void changeName(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_changeName
        String name = javax.swing.JOptionPane.showInputDialog(this, "Ingrese el nuevo nombre:", skinManager.getUsername());
        // showInputDialog returns null when the player cancels or closes the dialog, and that
        // leaves everything unchanged without a message.
        if (name == null)
        {
            return;
        }
        
        // Example: "new name" is rejected here with the no-spaces message, while "newname" moves
        // on to setUsername.
        if (name.contains(" "))
        {
           showError("El nombre no debe contener espacios.");
           return;
        }
        
        if (!name.isEmpty())
        {
            try
            {
                // setUsername may reject the name with an IOException, and its message is then
                // shown through showError.
                skinManager.setUsername(name);
                updatePreview();
                showInfo("Nombre cargado correctamente.");
            }
            catch (IOException ex)
            {
                showError(ex.getMessage());
            }
        }
        else
        {
            // An empty string, from clicking OK with a blank field, gets the invalid-name message.
            showError("Debes ingresar un nombre de usuario v\u00e1lido.");
        }
    }// GEN-LAST:event_changeName

    /**
     * Like the back accessory, the texture version is read only at render time and is not stored
     * in the editor.
     */
    private void onTextureVersionChanged(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_onTextureVersionChanged
        updatePreview();
    }// GEN-LAST:event_onTextureVersionChanged

    private void onModelChanged(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_onModelChanged
        // Unlike the other radio options, the model is stored in skinManager, so it becomes part
        // of what save() uploads.
        skinManager.setSlim(slimRadio.isSelected());
        updatePreview();
    }// GEN-LAST:event_onModelChanged


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton changeCapeButton;
    private javax.swing.JButton changeNameButton;
    private javax.swing.JButton changeSkinButton;
    private javax.swing.JButton removeSkinButton;
    private javax.swing.JButton removeCapeButton;
    private javax.swing.JButton discardButton;
    private javax.swing.JButton rotateButton;
    private javax.swing.JButton galleryButton;
    private javax.swing.JButton saveButton;
    /**
     * backGroup holds none, cape and elytra; modelGroup holds classic and slim; textureGroup holds
     * the two texture versions.
     */
    private javax.swing.ButtonGroup backGroup;
    private javax.swing.ButtonGroup modelGroup;
    private javax.swing.ButtonGroup textureGroup;
    private javax.swing.JLabel modelLabel;
    private javax.swing.JLabel backLabel;
    private javax.swing.JLabel textureLabel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel buttonsPanel;
    /**
     * Shows the rendered model as its icon and the player's name or "..." as text above it.
     */
    private javax.swing.JLabel previewLabel;
    /**
     * Its colors and text are set only by showInfo, showError and showSuccess after layout.
     */
    private javax.swing.JLabel statusLabel;
    private javax.swing.JRadioButton capeRadio;
    private javax.swing.JRadioButton classicRadio;
    private javax.swing.JRadioButton elytraRadio;
    private javax.swing.JRadioButton noneRadio;
    private javax.swing.JRadioButton pos18Radio;
    private javax.swing.JRadioButton pre18Radio;
    private javax.swing.JRadioButton slimRadio;
    // End of variables declaration//GEN-END:variables
}
