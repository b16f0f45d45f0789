/*
 * Modal dialog that offers a choice between singleRadio and batchRadio. init builds both radio
 * buttons, grouped so only one can be selected, plus OK and cancel buttons whose mouse listeners
 * receive the dialog. isBatchExport then reads the group, and isCobfirmed returns the public
 * confirmed flag, which nothing here sets.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import unnamed.CancelMouseListener;
import unnamed.ConfirmMouseListener;


public class JExportTypeDialog extends JCentererDialog {

	private JRadioButton singleRadio = null;
	private JRadioButton batchRadio = null;
	private ButtonGroup group = null;

	public boolean confirmed = false;

	public JExportTypeDialog(Frame frame, String modelName) {
		super(frame, modelName, true);
	}

	/**
	 * Must run before isBatchExport, which needs the group and radio buttons created here.
	 */
	public void init() {
		JPanel mainPanel = new JPanel();
		// A 200px content column sits between 5px margins; row 2 holds the radios and row 4, 25px
		// high after a 10px gap, holds the buttons.
		mainPanel.setLayout(
				new FormLayout("fill:5px:none,fill:200px:none,fill:5px:none", 
				"fill:5px:none,fill:pref:grow,fill:10px:none,fill:25px:none"));

		this.group = new ButtonGroup();
		this.singleRadio = new JRadioButton("单张模板");
		this.batchRadio = new JRadioButton("批量模板");
		// Single starts selected, so isBatchExport is false unless the user picks batch.
		this.singleRadio.setSelected(true);
		this.group.add(this.singleRadio);
		this.group.add(this.batchRadio);

		JPanel radioPanel = new JPanel();
		// The radios sit in columns 2 and 4 around a 5px gap, with growing columns on either side
		// keeping them centered.
		radioPanel.setLayout(
				new FormLayout("fill:pref:grow,fill:pref:grow,fill:5px:none,fill:pref:grow,fill:pref:grow", 

				"fill:20px:none"));
		radioPanel.add(this.singleRadio, new CellConstraints(2, 1, 1, 1));
		radioPanel.add(this.batchRadio, new CellConstraints(4, 1, 1, 1));
		mainPanel.add(radioPanel, new CellConstraints(2, 2, 1, 1));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(
				new FormLayout("fill:pref:grow,fill:pref:grow,fill:5px:none,fill:pref:grow,fill:pref:grow", 

				"fill:20px:none"));
		JButton okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(50, 30));
		okButton.setSize(new Dimension(50, 30));
		okButton.addMouseListener(new ConfirmMouseListener(this));
		buttonPanel.add(okButton, new CellConstraints(2, 1, 1, 1));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setPreferredSize(new Dimension(50, 30));
		cancelButton.setSize(new Dimension(50, 30));
		cancelButton.addMouseListener(new CancelMouseListener(this));
		buttonPanel.add(cancelButton, new CellConstraints(4, 1, 1, 1));
		mainPanel.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
		setContentPane(mainPanel);
		super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);   
		this.pack();
	}

	public boolean isBatchExport() {
		return this.group.isSelected(this.batchRadio.getModel());
	}

	public boolean isCobfirmed() {
		return this.confirmed;
	}
}
