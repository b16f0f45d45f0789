/*
 * Command toggle button built with no icon, index -1 and the given tool tip.
 */
package unnamed;

import javax.swing.ImageIcon;

public final class CaptionedItem extends CmdToggleButton {
	public CaptionedItem(ImageIcon icon, int index, String toolTip) {
		super(null, -1, toolTip);
	}
}
