/*
 * Stores the viewer's current document in a fixed slot of the document array, chosen by matching
 * the document's string form. PPRptBomReverseReport goes to slot 2, PPRptSaleProOrder to 3,
 * PPRptMtlBalance to 5 and PPRptBomSearch to 6, all compared ignoring case. Anything else goes to
 * slot 1.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class PPViewReport implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		String sObjectKey = (context.getBillViewer().getBillDoc()).toString();
		if (sObjectKey.equalsIgnoreCase("PPRptBomReverseReport")) {
			context.getBillDocArray()
					.setDocument(2, context.getBillViewer().getBillDoc());
		} else if (sObjectKey.equalsIgnoreCase("PPRptSaleProOrder")) {
			context.getBillDocArray()
					.setDocument(3, context.getBillViewer().getBillDoc());
		} else if (sObjectKey.substring(1, 6).equalsIgnoreCase(
				"QCInfoSupplier".substring(1, 6))) {
			context.getBillDocArray()
					.setDocument(4, context.getBillViewer().getBillDoc());
		} else if (sObjectKey.equalsIgnoreCase("PPRptMtlBalance")) {
			context.getBillDocArray()
					.setDocument(5, context.getBillViewer().getBillDoc());
		} else if (sObjectKey.equalsIgnoreCase("PPRptBomSearch")) {
			context.getBillDocArray()
					.setDocument(6, context.getBillViewer().getBillDoc());
		} else {
			context.getBillDocArray()
					.setDocument(1, context.getBillViewer().getBillDoc());
		}
	}

}
