/*
 * Shows a game server's address, online state, version and player count, and whether a skins host
 * can be reached. Icon buttons configure the address, refresh the data and show the server logo.
 * updateServer does all the network work and writes the labels, and the config and refresh buttons
 * call it on new threads because its connections block. The shared ServerStatus object keeps the
 * result of the last refresh. applyVisibility and isRowVisible hide or query label rows by option
 * name.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServerStatusPanel extends JPanel implements ActionListener {
	private final Launcher launcher;

	private final JLabel serverIpLabel = new JLabel("Server IP:", JLabel.LEFT);
	private final JLabel brandLabel = new JLabel("<html><b><u>LauncherFenix</u></b></html>", JLabel.CENTER);
	private final JButton configButton = new JButton();

	private final JLabel statusLabel = new JLabel("Estado:", JLabel.LEFT);
	private final JLabel statusValue = new JLabel("<html><font color=gray><b>Unknown</b></font></html>", JLabel.CENTER);
	private final JButton refreshButton = new JButton();

	private final JLabel versionLabel = new JLabel("Versión:", JLabel.LEFT);
	private final JLabel versionValue = new JLabel("<html><font color=#58ACFA><b>0.0.0</b></font></html>", JLabel.CENTER);
	private final JButton logoButton = new JButton();

	private final JLabel skinsLabel = new JLabel("Servicio Skins: ");
	private final JLabel skinsValue = new JLabel("<html><font color=gray><b>...Comprobando...</b></font></html>", JLabel.CENTER);

	private final JLabel onlineLabel = new JLabel("Conectados:", JLabel.LEFT);
	private final JLabel onlineValue = new JLabel("<html><font color=blue><b>00/00</b></font></html>", JLabel.CENTER);

	GridBagConstraints gridConstraints = new GridBagConstraints();
	Insets insets = new Insets(2, 2, 2, 2);

	/**
	 * One instance is reused across refreshes, and the synchronized updateServer keeps two threads
	 * from refreshing it at the same time.
	 */
	private final ServerStatus serverStatus;
	/**
	 * Last non-empty address passed to updateServer. It is null until then, and the refresh button
	 * passes it on as it is.
	 */
	String serverAddress;

	// Crea el panel de status del servidor
	public ServerStatusPanel(Launcher launcher) {
		this.setBorder(BorderFactory.createTitledBorder("Estado Servidor"));
		this.launcher = launcher;
		this.setLayout(new GridBagLayout());

		styleButton(configButton, "btnConfig.png", "Configurar");
		styleButton(refreshButton, "btnRefresh.png", "Actualizar");
		styleButton(logoButton, "btnServerLogo.png", "Ver Logo");

		addGridItem(serverIpLabel, 0, 0, 1, 1, 0, 0);
		addGridItem(brandLabel, 0, 1, 1, 1, 1, 0);
		addGridItem(configButton, 0, 2, 1, 1, 0, 0);

		addGridItem(statusLabel, 1, 0, 1, 1, 0, 0);
		addGridItem(statusValue, 1, 1, 1, 1, 1, 0);
		addGridItem(refreshButton, 1, 2, 1, 1, 0, 0);

		addGridItem(versionLabel, 2, 0, 1, 1, 0, 0);
		addGridItem(versionValue, 2, 1, 1, 1, 1, 0);
		addGridItem(logoButton, 2, 2, 1, 1, 0, 0);

		addGridItem(onlineLabel, 3, 0, 1, 1, 0, 0);
		addGridItem(onlineValue, 3, 1, 1, 1, 1, 0);

		addGridItem(skinsLabel, 4, 0, 1, 1, 0, 0);
		addGridItem(skinsValue, 4, 1, 1, 1, 1, 0);
		this.serverStatus = new ServerStatus();
	}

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

	/**
	 * Makes a flat, icon-only button from a classpath image under /images/ and registers this
	 * panel as its listener, so actionPerformed tells the buttons apart by event source.
	 */
	private void styleButton(JButton button, String iconName, String tooltip) {
		button.setBorder(null);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setIcon(new ImageIcon(getClass().getResource("/images/" + iconName)));
		button.addActionListener(this);
		button.setToolTipText(tooltip);
	}

	/**
	 * Returns true when the labels were filled or reset, and false when the address is too short
	 * or the refresh failed.
	 */
	public synchronized boolean updateServer(String address) {
		// Comprobar el conexion al servidor de Skins
		if (canConnect("skins.example", 80, 3000)) skinsValue.setText("<html><font color=green><b>Online</b></font></html>");
		else {
			skinsValue.setText("<html><font color=red><b>Offline</b></font></html>");
			launcher.log("Error al intentar conectarse con el servidor de skins!", Color.red);
		}
		// Comprobar el conexion al servidor del usuario añadido por la config
		if (address == null || address.isEmpty()) {
			brandLabel.setText("<html><b><u>LauncherFenix</u></b></html>");
			statusValue.setText("<html><font color=gray><b>Unknown</b></font></html>");
			versionValue.setText("<html><font color=#58ACFA><b>0.0.0</b></font></html>");
			onlineValue.setText("<html><font color=blue><b>00/00</b></font></html>");
			return true;
		}
		serverAddress = address;
		// An address of 8 characters or fewer returns false and leaves the labels as they were, so
		// "a.b:1" (5 characters) is never queried.
		if (serverAddress.length() > 8) {
			statusValue.setText("...Cargando...");
			try {
				serverStatus.refresh(serverAddress);
			} catch (IOException | IllegalArgumentException e) {
				// On failure the brand, version and player labels keep their earlier values.
				statusValue.setText("<html><font color=red><b>»»» Error «««</b></font></html>");
				return false;
			}
			brandLabel.setText("<html><b><u>" + serverStatus.getRawAddress() + "</u></b></html>");

			// Only the exact state "OnLine" shows green, and any other value shows OffLine.
			if (serverStatus.getState().equals("OnLine"))
				statusValue.setText("<html><font color=green><b>»»» OnLine «««</b></font></html>");
			else statusValue.setText("<html><font color=red><b>»»» OffLine «««</b></font></html>");

			versionValue.setText("<html><center><font color='#58ACFA'><b>" + serverStatus.getVersion() + "&nbsp</b></font></center></html>");
			onlineValue.setText("<html><font color=blue><b>" + serverStatus.getPlayerCount() + "</b></font></html>");
			return true;
		}
		return false;
	}

	/**
	 * Shows the rows ticked in the visibility options; the buttons stay, so the dialog can
	 * always be opened again.
	 */
	public void applyVisibility(VisibilityPanel options) {
		for (String option : new String[] { "IP", "Estado", "Version", "Usuarios", "ServerSkin" }) {
			for (JLabel label : getRow(option)) {
				label.setVisible(options.isOptionSelected(option));
			}
		}
	}

	public boolean isRowVisible(String option) {
		// Reads only the first label of the row, because applyVisibility always sets both labels
		// to the same value.
		return getRow(option)[0].isVisible();
	}

	/**
	 * Maps an option name to its label pair, and "ServerSkin" or any unlisted name falls to the
	 * default skins row. Each call builds a new array.
	 */
	private JLabel[] getRow(String option) {
		switch (option) {
			case "IP": return new JLabel[] { serverIpLabel, brandLabel };
			case "Estado": return new JLabel[] { statusLabel, statusValue };
			case "Version": return new JLabel[] { versionLabel, versionValue };
			case "Usuarios": return new JLabel[] { onlineLabel, onlineValue };
			default: return new JLabel[] { skinsLabel, skinsValue };
		}
	}

	/**
	 * Opens and then closes a plain TCP connection, with the timeout in milliseconds. Any
	 * IOException, including a timeout or an unresolved host, gives false.
	 */
	public static boolean canConnect(String host, int port, int timeout) {
		try (Socket connection = new Socket()) {
			connection.connect(new InetSocketAddress(host, port), timeout);
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == configButton) {
			String address = ConfigDialogPanel.showDialog(launcher);
			// On a null result nothing is refreshed or stored.
			if (address != null) {
				statusValue.setText("...Cargando...");
				new Thread() {
					@Override
					public void run() {
						LauncherEvent launcherEvent = launcher.getLauncherEvent();
						// The address is stored and the profiles saved only when updateServer
						// succeeds, so an address that could not be read is not kept. An empty
						// address succeeds and is stored.
						if (updateServer(address)) {
							launcherEvent.setIpState(address);
							try { launcherEvent.saveProfiles(); } catch (IOException e) {
								launcher.log("No se pudo guardar perfiles, error mientras se guardaba la dirección del panel de estado", e);
							}
						} else {
							launcher.log("No se pudo obtener los datos de la dirección ingresada, verifique que sea correcta. ('" + address +"')", Color.RED);
						}
					}
				}.start();
			}
		} else if (event.getSource() == refreshButton) {
			statusValue.setText("...Cargando...");
			new Thread() {
				@Override
				public void run() {
					// Uses the last stored address, and with none stored yet this resets the
					// labels to their defaults.
					updateServer(serverAddress);

				}
			}.start();
		} else if (event.getSource() == logoButton) {
			// Uses whatever the last refresh left in serverStatus.
			ServerLogoPanel.showDialog(launcher, serverStatus.getRawAddress(), serverStatus.getFavicon());
		}
	}
}
