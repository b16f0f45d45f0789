/*
 * One step of a UI operation: it takes the viewer, its sub-operation key, a document array and an
 * index, and returns a viewer.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billui.BillViewer;

public interface IUISubOperation
{
	BillViewer Operation(BillViewer controller, String subUIOptKey, BillDocumentArray docArray, int docIndex) throws Throwable;
}
