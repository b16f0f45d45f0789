/*
 * A Swing button that carries an integer command id, set when it is built, for passing along with
 * the button to IReportBridge.doCmd.
 */
package com.vellelia.myerp.report;

import javax.swing.Icon;
import javax.swing.JButton;

public class JDesignCmdButton extends JButton {
	/**
	 * Both constructors overwrite this default.
	 */
	private int cmdID = -1;

	public JDesignCmdButton(Icon c, Icon disabledIcon, int cmdID, String toolTip) {
		super(c);
		// With no disabled icon given, Swing derives a greyed one from the enabled icon.
		if (disabledIcon != null) {
			setDisabledIcon(disabledIcon);
		}

		this.cmdID = cmdID;
		setToolTipText(toolTip);
	}

	public JDesignCmdButton(String title, int cmdID, String toolTip) {
		super(title);
		this.cmdID = cmdID;
		setToolTipText(toolTip);
	}

	public int getCmdID() {
		return this.cmdID;
	}
}
