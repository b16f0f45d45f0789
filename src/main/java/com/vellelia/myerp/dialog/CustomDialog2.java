/*
 * A dialog with an OK/Cancel button row aligned to the right at the bottom, a CENTER slot for the
 * caller's content, and Escape bound to dispose. Both constructors build the same button row.
 * showDialog makes the dialog visible and then returns returnValue, which starts as CANCEL_OPTION
 * and changes only through the two button handlers. For a modal dialog setVisible blocks, so the
 * value returned is the last choice recorded before the dialog was hidden.
 */
package com.vellelia.myerp.dialog;

import com.vellelia.myerp.core.App;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class CustomDialog2 extends JDialog {

	private static final long serialVersionUID = 1L;

	public CustomDialog2(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);
		initComponents();
	}

	public CustomDialog2(Frame owner, String title, boolean modality) {
		super(owner, title, modality);
		initComponents();
	}

	private void initComponents() {
		okButton = new JButton();
		cancelButton = new JButton();

		southPanel = new JPanel();
		// Buttons sit against the right edge, with 20 pixel gaps between them and 5 pixels above
		// and below.
		southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 5));

		// 确定
		okButton.setText(App.t("确定(O)"));
		okButton.setPreferredSize(new Dimension(75, 27));
		okButton.setMargin(new Insets(0, 0, 0, 0));
		// Alt+O fires this button, matching the (O) in its label.
		okButton.setMnemonic('O');
		okButton.setBounds(90, 330, 70, 25);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});
		southPanel.add(okButton);

		// 取消
		cancelButton.setText(App.t("取消(C)"));
		cancelButton.setPreferredSize(new Dimension(75, 27));
		cancelButton.setMargin(new Insets(0, 0, 0, 0));
		cancelButton.setMnemonic('C');
		cancelButton.setBounds(310, 330, 70, 25);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
		southPanel.add(cancelButton);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		this.setSize(500, 400);
	}

	/**
	 * JDialog's constructor calls this before initComponents runs, so every instance gets the
	 * Escape binding. WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus. Escape
	 * disposes the dialog without touching returnValue.
	 */
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
		Action actionListener = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				CustomDialog2.this.dispose();
			}
		};
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(stroke, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", actionListener);

		return rootPane;
	}

	public static void putToCenterScreen(JDialog dialog) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses the dialog's current size, so call it after sizing; for example, a 500x400 dialog
		// on a 1920x1080 screen goes to (710, 340).
		dialog.setLocation((int) (screenSize.getWidth() - dialog.getWidth()) / 2, (int) (screenSize.getHeight() - dialog.getHeight()) / 2);
	}

	public void setContentPanel(JPanel panel) {
		this.getContentPane().add(panel, BorderLayout.CENTER);
	}

	public int showDialog() {
		this.setVisible(true);
		return returnValue;
	}

	protected int returnValue = JOptionPane.CANCEL_OPTION;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JPanel southPanel;

	/**
	 * Both handlers only record the choice and do not hide the dialog, so for a modal dialog
	 * showDialog returns only once other code hides or disposes it.
	 */
	public void cancelButtonActionPerformed(ActionEvent e) {
		returnValue = JOptionPane.CANCEL_OPTION;
	}

	public void okButtonActionPerformed(ActionEvent e) {
		returnValue = JOptionPane.OK_OPTION;
	}

}
