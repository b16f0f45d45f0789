/*
 * Menu whose popup is heavyweight, so it can appear above native AWT components.
 */
package com.vellelia.myerp.applite;

import javax.swing.JMenu;

public class JHeavyMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	public JHeavyMenu() {
		super();
		this.getPopupMenu().setLightWeightPopupEnabled(false);
	}
}
