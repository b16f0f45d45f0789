/*
 * Chooses the map_cc command for the document's sub-command ID and returns the result of running
 * it with the same context and document.
 */
package com.vellelia.myerp.mid.BillMidCC;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.mid.generalcmdimpl.IGeneralCmdService;

public class CCServiceCenter implements IGeneralCmdService {

	@Override
	public MidGeneralCmdDocument doJob(MBillContext context, MidGeneralCmdDocument inDocument) throws Throwable {
		int subCmdID = inDocument.getSubCmdID();
		IGeneralCmdService ic = null;
		// An ID outside 0 to 4 leaves ic null, so the call below throws NullPointerException.
		switch(subCmdID){
		case 0:
			ic = new CreateCC();
			break;
		case 1:
			ic = new OpenCC();
			break;
		case 2:
			ic = new CCStateUpdate();
			break;
		case 3:
			ic = new DeleteCC();
			break;
		case 4:
			ic = new BatchDeleteCC();
			break;
		}
		return ic.doJob(context, inDocument);
	}

}
