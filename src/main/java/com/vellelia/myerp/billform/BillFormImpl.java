/*
 * Panel subclass that holds a BillForm and returns it from getDelegate.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.ui.override.JYIGOPanel;

public class BillFormImpl extends JYIGOPanel {

	private BillForm billForm = null;

	public BillFormImpl(BillForm billForm) {
		this.billForm = billForm;
	}

	public BillForm getDelegate() {
		return this.billForm;
	}
}
