package com.vellelia.myerp.skin.windows;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box look of the client, with the client's arrow button.
 */
public class WindowsComboBoxUI extends BasicComboBoxUI {

	@Override
	protected JButton createArrowButton() {
		return new WindowsArrowButton(SwingConstants.SOUTH);
	}
}
