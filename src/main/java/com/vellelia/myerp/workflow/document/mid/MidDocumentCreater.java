/*
 * Factory contract for extension document types.
 */
package com.vellelia.myerp.workflow.document.mid;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public interface MidDocumentCreater {
	public DocumentMid getNewDocument(MBillContext _ctx, String metaKey,int billID);
}
