/*
 * Dialog that holds a viewer reference; its action() does nothing.
 */
package com.vellelia.myerp.billui;

import javax.swing.JDialog;

public class BillUIHideCol extends JDialog {

	public BillViewer mBillUI;

	public void action() {

	}

}
