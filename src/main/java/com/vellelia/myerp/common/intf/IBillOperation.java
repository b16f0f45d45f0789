package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillDocumentArray;

/**
 * Runs sub-operation lSubOpt of the client operation uiOptKey on the middle tier, on the given
 * bill documents.
 */
public interface IBillOperation {

	/** As below, on the data source dsn. */
	public void midOperation(IContext context, String uiOptKey, int lSubOpt, BillDocumentArray billDocArray, String dsn)
			throws Throwable;

	public void midOperation(IContext context, String uiOptKey, int lSubOpt, BillDocumentArray billDocArray)
			throws Throwable;
}
