/*
 * Tool button model that loads <mid>.gif as its icon and <mid>_d.gif as its pressed icon through
 * MainApplet.
 */
package unnamed;

import java.awt.event.ActionListener;

final class ToolBarActionItem extends ToolButtonModel {

	ToolBarActionItem(String label, String name, String mid, boolean radioBtn, ActionListener l) {
		// The label argument goes into name and the name argument goes into label.
		this.name   = label;
		this.label  = name;
		this.toggleable = radioBtn;
		this.listener  = l;

		this.icon =  MainApplet.loadIcon(mid + ".gif");
		this.pressedIcon =  MainApplet.loadIcon(mid + "_d.gif");
	}

}
