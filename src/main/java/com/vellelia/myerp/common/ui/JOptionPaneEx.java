package com.vellelia.myerp.common.ui;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The program's option pane. The show... methods of JOptionPane are used through this class;
 * showOptionDialogEx returns the chosen option itself rather than its index.
 */
public class JOptionPaneEx extends JOptionPane {

	private static final long serialVersionUID = 1L;

	public JOptionPaneEx(Object message, int messageType, int optionType, Icon icon, Object[] options,
			Object initialValue) {
		super(message, messageType, optionType, icon, options, initialValue);
	}

	/**
	 * Shows a modal option dialog and returns the option the user chose, or null when the dialog
	 * was closed without a choice.
	 */
	public static Object showOptionDialogEx(Component parentComponent, Object message, String title, int optionType,
			int messageType, Icon icon, Object[] options, Object initialValue) throws HeadlessException {
		JOptionPaneEx pane = new JOptionPaneEx(message, messageType, optionType, icon, options, initialValue);
		pane.setInitialValue(initialValue);
		pane.setComponentOrientation((parentComponent == null ? getRootFrame() : parentComponent)
				.getComponentOrientation());
		JDialog dialog = pane.createDialog(parentComponent, title);
		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();
		Object selectedValue = pane.getValue();
		if (selectedValue == null || selectedValue == UNINITIALIZED_VALUE) {
			return null;
		}
		return selectedValue;
	}
}
