/*
 * Switches the sidebar's bottom area between a signed-in card and a signed-out card. The shared
 * listener handles an authentication change by scheduling refreshState on the Swing event thread.
 * refreshState then refreshes both cards and shows the one that matches the selected profile's
 * authenticator.
 */
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CardPanel extends JPanel {
	private final Launcher launcher;
	private final PlayPanel connectedPanel;
	private final DisconnectedPanel disconnectedPanel;
	/**
	 * Holds the two cards under the names "Conectado" and "No Conectado", and every show call must
	 * use exactly these strings.
	 */
	private final CardLayout cardLayout = new CardLayout();
	/**
	 * One listener object for every authenticator, so registering it again adds no duplicate.
	 */
	private final AuthenticationChangedListener authenticationListener = new AuthenticationChangedListener() {
		@Override
		public void onAuthenticationChanged(UserAuthenticator authenticator) {
			SwingUtilities.invokeLater(CardPanel.this::refreshState);
		}

		@Override
		public boolean isActive() {
			return true;
		}
	};

	public CardPanel(Launcher launcher) {
		super(true);
		this.launcher = launcher;
		this.connectedPanel = new PlayPanel(launcher, this);
		this.disconnectedPanel = new DisconnectedPanel(launcher, this);

		this.setLayout(this.cardLayout);
		this.add(this.connectedPanel, "Conectado");
		this.add(this.disconnectedPanel, "No Conectado");
		// The signed-out card shows until refreshState first runs.
		this.cardLayout.show(this, "No Conectado");
	}

	public void refreshState() {
		UserAuthenticator authenticator = this.launcher.getLauncherEvent().getSelectedProfile().getAuthentication();

		this.disconnectedPanel.refresh();
		this.connectedPanel.updateState();

		// Both cards are refreshed before this choice, so the card shown already holds current
		// data.
		if (authenticator.canSignIn()) {
			this.cardLayout.show(this, "Conectado");
		} else {
			this.cardLayout.show(this, "No Conectado");
		}
	}

	public AuthenticationChangedListener getAuthenticationListener() {
		return this.authenticationListener;
	}
}
