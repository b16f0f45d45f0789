/*
 * Notifications for creating bills from a list and for editing a bill, new or existing.
 */
package com.vellelia.myerp.uicontroldesign.bill;

import java.util.ArrayList;

public interface IBillOperate 
{
	public void fireNewBill(ArrayList billList);
	public void fireEditBill(boolean newItem);
}
