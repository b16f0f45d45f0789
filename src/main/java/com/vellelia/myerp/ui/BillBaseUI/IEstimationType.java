/*
 * Contract for filling in prices on the bill held by the given BillViewer.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;

/**
 * 计价方式
 *
 */
public interface IEstimationType
{
	public void SetPrices(BillViewer owner)
	throws Throwable;
}
