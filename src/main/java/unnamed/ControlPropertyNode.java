package unnamed;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Tab that shows a property panel (or another component) as it is, with a caption and a named
 * icon.
 */
public final class ControlPropertyNode extends AbstractDesignChildPane {
	private JComponent component;
	private String caption;
	private String iconName;

	public ControlPropertyNode(JComponent component, String caption, String iconName) {
		this.component = component;
		this.caption = caption;
		this.iconName = iconName;
	}

	@Override
	public final JComponent getComponent() {
		return this.component;
	}

	@Override
	public final ImageIcon getIcon() {
		return MainApplet.loadIcon(this.iconName);
	}

	@Override
	public final String getCaption() {
		return this.caption;
	}
}
