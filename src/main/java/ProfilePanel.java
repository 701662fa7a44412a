/*
 * Shows the selected launch profile with its game version and install state, and lets the user
 * pick, create or edit profiles. The panel listens to the launcher's profile data through onData
 * and to the version manager through onEvent. A profile change rebuilds the combo box, and a
 * version change rewrites the version and state labels. Choosing a combo entry selects that
 * profile by name, saves the profiles and refreshes the version labels. The updatingCombo flag
 * keeps selections made by a rebuild apart from selections made by the user.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public final class ProfilePanel extends JPanel implements DataListener, EventListener2, ActionListener, ItemListener {
	private final Launcher launcher;

	/**
	 * True only while refreshProfiles fills the combo. A SELECTED event fired then, for example
	 * when addItem selects the first item of an empty combo, must not change or save the selected
	 * profile.
	 */
	private boolean updatingCombo;
	private final JLabel profileLabel = new JLabel("Perfil:");
	private final JComboBox profileCombo = new JComboBox();

	private final JLabel versionLabel = new JLabel("Versión:");
	private final JLabel versionValue = new JLabel("   Cargando...");

	private final JLabel stateLabel = new JLabel("Estado:");
	private final JLabel stateValue = new JLabel("   Cargando...");

	private final JButton newProfileButton = new JButton("Nuevo Perfil");
	private final JButton editProfileButton = new JButton("Editar Perfil");

	GridBagConstraints gridConstraints = new GridBagConstraints();
	Insets insets = new Insets(2, 2, 2, 2);
	public ProfilePanel(Launcher launcher) {
		this.setBorder(BorderFactory.createTitledBorder("Información de Perfil"));
		this.launcher = launcher;

		setLayout(new GridBagLayout());
		this.profileCombo.setRenderer(new ProfileRenderer());

		addGridItem(profileLabel, 0, 0, 1, 1, 0, 0);
		addGridItem(profileCombo, 0, 1, 2, 1, 1, 0);
		addGridItem(versionLabel, 1, 0, 1, 1, 0, 0);
		addGridItem(versionValue, 1, 1, 2, 1, 1, 0);
		addGridItem(stateLabel, 2, 0, 1, 1, 0, 0);
		addGridItem(stateValue, 2, 1, 2, 1, 1, 0);
		addGridItem(newProfileButton, 3, 0, 2, 1, 0, 0);
		addGridItem(editProfileButton, 3, 2, 1, 1, 0, 0);

		this.profileCombo.addItemListener(this);
		this.newProfileButton.addActionListener(this);
		this.editProfileButton.addActionListener(this);

		launcher.getLauncherEvent().addListener(this);
		launcher.getVersionManager().addListener(this);
	}
	/**
	 * Takes the row (gridy) before the column (gridx). One constraints object is reused for every
	 * component, and GridBagLayout keeps its own copy on add, so a later change does not move
	 * earlier components. For example, (newProfileButton, 3, 0, 2, 1, 0, 0) puts the button in row
	 * 3 across columns 0 and 1.
	 */
	private void addGridItem(Component component, int gridy, int gridx, int gridwidth, int gridheight, int weightX, int weightY) {
		gridConstraints.gridx = gridx;
		gridConstraints.gridy = gridy;
		gridConstraints.gridwidth = gridwidth;
		gridConstraints.gridheight = gridheight;
		gridConstraints.weightx = weightX;
		gridConstraints.weighty = weightY;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.insets = insets;
		add(component, gridConstraints);
	}

    @Override
    public boolean isActive() {
        return true;
    }

	@Override
	public void onData(LauncherEvent launcherEvent) {
		this.refreshProfiles(launcherEvent);
	}
	@Override
	public void onEvent(VersionManager versionManager) {
		this.refreshVersionInfo(versionManager);
	}

	/**
	 * Keeps the profile whose name equals the selected name. If none matches, it falls back to the
	 * first profile in the collection's order, or, with no profiles at all, adds the selected
	 * profile itself. The selection is set after the flag is cleared, so that event counts as a
	 * user choice and saves the profiles if it changes the selection.
	 */
	private void refreshProfiles(LauncherEvent launcherEvent) {
		String selectedName = launcherEvent.getSelectedProfile().getName();
		LaunchSettings selected = null;
		Collection<LaunchSettings> profiles = launcherEvent.getProfiles().values();

		this.profileCombo.removeAllItems();
		this.updatingCombo = true;
		for (LaunchSettings profile : profiles) {
			if (selectedName.equals(profile.getName())) {
				selected = profile;
			}
			this.profileCombo.addItem(profile);
		}
		if (selected == null) {
			if (profiles.isEmpty()) {
				LaunchSettings profile = launcherEvent.getSelectedProfile();
				this.profileCombo.addItem(profile);
				selected = profile;
			} else {
				selected = profiles.iterator().next();
			}
		}
		this.updatingCombo = false;
		this.profileCombo.setSelectedItem(selected);
	}


	/**
	 * Tries the profile's last version id first. When that id is null or unknown, it uses the
	 * first version that passes the profile's filter. For example, type name "T" and number "N"
	 * with Forge on gives "T N (forge)".
	 */
	private void refreshVersionInfo(VersionManager versionManager) {
		LaunchSettings profile = this.launcher.getLauncherEvent().getSelectedProfile();
		String text = profile.getLastVersionId();
		VersionSyncInfo syncInfo = null;
		if (text != null) {
			syncInfo = versionManager.getSyncInfo(text);
		}
		if (syncInfo == null) {
			List<VersionSyncInfo> versions = versionManager.getFilteredVersions(profile.createVersionFilter());
			if (!versions.isEmpty()) {
				syncInfo = versions.get(0);
			}
		}
		if (syncInfo != null && syncInfo.getTargetVersion() != null) {
			VersionInfo version = syncInfo.getTargetVersion();
			text = version.getType().getName() + " " + version.getNumber() + (profile.getUseForge() ? " (forge)" : "");
			this.versionValue.setText(text);
			// The tooltip shows only a text over 30 characters; a shorter one clears it.
			this.versionValue.setToolTipText(text.length() > 30 ? text : null);
			// Installed with a remote copy means up to date or needs an update, installed without
			// a remote copy means a local version, and not installed means it needs installing.
			if (syncInfo.isInstalled()) {
				if (syncInfo.hasRemote()) {
					if (syncInfo.isUpToDate()) {
						this.stateValue.setText("Actualizado");
					} else {
						this.stateValue.setText("<html><b>Actualización Necesaria</b></html>");
					}
				} else {
					this.stateValue.setText("Versión Local");
				}
			} else {
				this.stateValue.setText("<html><b>Instalación Necesaria</b></html>");
			}
		} else {
			// No version was found, for example because the filtered list is still empty, so
			// placeholders are shown.
			this.versionValue.setText("??? (Última Versión)");
			this.versionValue.setToolTipText(null);
			this.stateValue.setText("Cargando Versiones...");
		}
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.newProfileButton) {
			LaunchSettings profile = new LaunchSettings();
			profile.setName("Nuevo Perfil");

			// Appends "X" until the name is free: if "Nuevo Perfil" exists the name becomes "Nuevo
			// PerfilX", then "Nuevo PerfilXX", and so on.
			while (this.launcher.getLauncherEvent().getProfiles().containsKey(profile.getName())) {
				profile.setName(profile.getName() + "X");
			}

			ProfileEditorPanel.showDialog(this.launcher, profile);
		} else if (event.getSource() == this.editProfileButton) {
			ProfileEditorPanel.showDialog(this.launcher, this.launcher.getLauncherEvent().getSelectedProfile());
		}
	}
	@Override
	public void itemStateChanged(ItemEvent event) {
		// DESELECTED events are ignored, so each change is handled once.
		if (event.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		if (this.updatingCombo == false && event.getItem() instanceof LaunchSettings) {
			LaunchSettings profile = (LaunchSettings) event.getItem();
			this.launcher.getLauncherEvent().setSelectedProfile(profile.getName());
			// Saved at once, so the choice is still selected after a restart.
			try {
				this.launcher.getLauncherEvent().saveProfiles();
			} catch (IOException e) {
				this.launcher.log("No se pudo guardar perfiles", e);
			}
		}
		// Runs for every SELECTED event, including those during a rebuild, so the labels follow
		// the combo.
		this.refreshVersionInfo(this.launcher.getVersionManager());
	}
	/**
	 * Shows each profile by its name and passes other values through unchanged. The renderer is
	 * itself a label, so it returns itself once the superclass has set it up.
	 */
	private static class ProfileRenderer extends BasicComboBoxRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof LaunchSettings) {
				value = ((LaunchSettings)value).getName();
			}
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			return this;
		}
	}
}
