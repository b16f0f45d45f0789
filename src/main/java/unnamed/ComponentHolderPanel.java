/*
 * Wraps one component in a JPanel laid out by CenteredLayout, on a fixed light grey background.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

final class ComponentHolderPanel extends JPanel {

	private CenteredLayout layout = null;

	public ComponentHolderPanel(Component c) {
		super();
		this.layout = new CenteredLayout();
		this.setLayout(layout);
		this.add(c);
		this.setBackground(new Color(192, 192, 192));
	}
}
