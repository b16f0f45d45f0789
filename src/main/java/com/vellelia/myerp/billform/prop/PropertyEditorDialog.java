package com.vellelia.myerp.billform.prop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that edits one property value. showDialog returns 0 when OK was pressed and 2 otherwise;
 * subclasses report the edited value through getValue and isModifiy.
 */
public abstract class PropertyEditorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected int returnValue = 2;

	protected JButton okButton = new JButton("确定");

	protected JButton cancelButton = new JButton("取消");

	public PropertyEditorDialog() {
		this(null, Dialog.ModalityType.APPLICATION_MODAL);
	}

	public PropertyEditorDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
	}

	/**
	 * Puts panel in the middle of the dialog with the OK and Cancel buttons below it.
	 */
	public void setContentPanel(JPanel panel) {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void okButtonActionPerformed(ActionEvent e) {
		returnValue = 0;
		setVisible(false);
	}

	public void cancelButtonActionPerformed(ActionEvent e) {
		returnValue = 2;
		setVisible(false);
	}

	/**
	 * Shows the dialog and returns 0 when it was closed with OK, 2 otherwise.
	 */
	public int showDialog() {
		returnValue = 2;
		setVisible(true);
		return returnValue;
	}

	public void putToCenterScreen(Component c) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		c.setLocation((screen.width - c.getWidth()) / 2, (screen.height - c.getHeight()) / 2);
	}

	public abstract boolean isModifiy();

	public abstract Object getValue();
}
