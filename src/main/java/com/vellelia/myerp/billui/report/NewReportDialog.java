/*
 * Asks the user for a new report name in a small modal dialog with a fixed layout. The dialog is
 * also an ActionListener, so attaching it to a menu item or button opens it. The confirmed flag,
 * set by its buttons and its close handler, decides whether getText returns the typed name.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class NewReportDialog extends JDialog  implements ActionListener{
	private static final long serialVersionUID = 1L;

		JLabel jLable;
		JTextField jTextField;
		JButton jButtonOK;
		JButton jButtonCancel;
		/**
		 * False until OK is pressed. Cancel and closing the window set it back to false, so after
		 * a cancelled showing getText returns null even if an earlier showing was confirmed.
		 */
		private boolean confirmed;

    public NewReportDialog(Window owner) {
        super(owner);
        // Kept for the anonymous listeners, where a bare this would mean the listener and not the
        // dialog.
        final NewReportDialog newReportDialog = this;
        int xline = 100, yline = 30;
        this.setTitle("新建报表");
        this.setSize(400, 100);
        this.setLocationRelativeTo(owner);
        this.setResizable(false);
        this.setLayout(null);

        jLable = new JLabel("请输入报表名");
        jLable.setHorizontalAlignment(SwingConstants.CENTER);
        jLable.setBounds(0, 5, xline, yline);
        add(jLable);

        // Filled with Default at the start, so pressing OK at once returns that name.
        jTextField = new JTextField("Default");
        jTextField.setBounds(xline, 5, 370 - xline, yline);
        add(jTextField);

        jButtonOK = new JButton("确定");
        jButtonOK.setBounds(200, 40, 80, 30);
        // Both buttons hide the dialog. getText afterwards returns the field's contents only
        // after OK, and null after cancel or close.
        jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Execute when button is press
				confirmed = true;
				newReportDialog.setVisible(false);
			}
        });
        newReportDialog.add(jButtonOK);

        //取消
        jButtonCancel = new JButton("取消");
        jButtonCancel.setBounds(300, 40, 80, 30);
        jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Execute when button is press
				confirmed = false;
				newReportDialog.setVisible(false);
			}
        });
        newReportDialog.add(jButtonCancel);
        newReportDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				confirmed = false;
			}
        });
        // Modal, so setVisible(true) waits until a button or close hides the dialog.
        newReportDialog.setModal(true);

    }

    public String getText() {
        return confirmed ? jTextField.getText() : null;
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any action event opens the dialog; the event itself is not read.
		this.setVisible(true);
	}

}
