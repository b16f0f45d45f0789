/*
 * Lets a host object expose the bill-form panel it holds.
 */
package com.vellelia.myerp.billform.panel;

import com.vellelia.myerp.billform.intf.IBillFormPanel;

public interface IPanelHostImpl {

	public IBillFormPanel getPanel();
}
