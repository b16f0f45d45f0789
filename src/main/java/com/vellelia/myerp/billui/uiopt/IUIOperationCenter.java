/*
 * Declares how UI operations are looked up by key, how the entry operation is reached, and how an
 * operation is run against a bill viewer; setViewer swaps the viewer that operations run on.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.BillViewer;

public interface IUIOperationCenter
{
	IUIOperation getUIOperation(String strUIOptKey) throws Throwable;

	IUIOperation getEntryUIOperation();

	/**
	 * The two flags are handed on unchanged to the operation's own doOpt.
	 */
	BillViewer doOpt(String strUIOptKey, boolean bRunMidOptOnly, boolean bRunMultiOptOnly) throws Throwable;
	BillViewer doOpt(String strUIOptKey) throws Throwable;
	BillViewer doOpt(IUIOperation uiOpt) throws Throwable;
	BillViewer doOpt(IUIOperation uiOpt, BillMetaUIOpt oMetaUIOpt) throws Throwable;

	void init() throws Throwable;

	void setViewer(BillViewer controller);
}
