/*
 * Builds a sidebar with a preferred size of 250 by 490 that stacks the profile panel, the server
 * status panel, a vertical filler and the card panel from top to bottom. The filler takes up any
 * extra height, which pushes the card panel to the bottom. Getters return the status and card
 * panels.
 */
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class SidebarPanel extends JPanel{
	private final ProfilePanel profilePanel;
	private final ServerStatusPanel serverPanel;
	private final CardPanel cardPanel;

	public SidebarPanel(Launcher launcher) {
		this.setBorder(new EmptyBorder(4, 4, 4, 4));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setPreferredSize(new Dimension(250, 490));
		this.profilePanel = new ProfilePanel(launcher);
		this.serverPanel = new ServerStatusPanel(launcher);
		this.cardPanel = new CardPanel(launcher);

		this.layoutComponents();
	}
	protected void layoutComponents() {
		this.add(this.profilePanel);
		this.add(this.serverPanel);
		this.add(new Box.Filler(new Dimension(0, 0), new Dimension(0, Short.MAX_VALUE), new Dimension(0, Short.MAX_VALUE)));
		this.add(this.cardPanel);
	}

	public ServerStatusPanel getServerPanel() {
		return serverPanel;
	}
	public CardPanel getCardPanel() {
		return cardPanel;
	}
}
