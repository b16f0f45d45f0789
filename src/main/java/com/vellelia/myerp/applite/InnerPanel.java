/*
 * Panel whose only addition is an InnerPanelBorder built with 1 on each side.
 */
package com.vellelia.myerp.applite;

import javax.swing.JPanel;

class InnerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	InnerPanel() {
		setBorder(new InnerPanelBorder(1, 1, 1, 1));
	}
}
