/*
 * Contract for charging back the bill held by the given BillViewer, reporting a Boolean result.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;

public interface IChargeBackType
{
	public Boolean ChargeBackBill(BillViewer owner)
	throws Throwable;
}
