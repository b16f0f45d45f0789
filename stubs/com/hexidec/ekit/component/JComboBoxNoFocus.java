// Stand-in for com.hexidec.ekit.component.JComboBoxNoFocus of the Ekit HTML editor (hexidec.com),
// which no Maven registry serves. Only the members the project calls.
package com.hexidec.ekit.component;

import javax.swing.JComboBox;

/**
 * A combo box that never takes the focus, so the text pane keeps its caret and selection while a
 * toolbar choice is made.
 */
public class JComboBoxNoFocus extends JComboBox<Object> {

	public JComboBoxNoFocus(Object[] items) {
		super(items);
		this.setRequestFocusEnabled(false);
		this.setFocusable(false);
	}
}
