/*
 * A toggleable tool-button model that carries an index. It starts pressed, but its defaultOn is
 * false.
 */
package unnamed;

import javax.swing.ImageIcon;

final class SelectableItem extends ToolButtonModel {
	int index;

	/**
	 * The content argument is not stored; the public constructor passes null for it.
	 */
	private SelectableItem(String name, ImageIcon icon, String content) {
		super(name, icon, null, null);
		this.toggleable = true;
		this.defaultOn = false;
		this.pressed = true;
	}

	public SelectableItem(String name, ImageIcon icon, int idx) {
		this(name, icon, null);
		this.index = idx;
	}
}
