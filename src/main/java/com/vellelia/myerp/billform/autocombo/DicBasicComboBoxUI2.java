/*
 * Exposes the protected arrow button of Swing's basic combo box UI within this package.
 */
package com.vellelia.myerp.billform.autocombo;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

class DicBasicComboBoxUI2 extends BasicComboBoxUI {
	public final JButton getArrowButton() {
		return DicBasicComboBoxUI2.this.arrowButton;
	}
}
