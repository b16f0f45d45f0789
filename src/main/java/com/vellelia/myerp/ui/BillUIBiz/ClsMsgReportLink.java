/*
 * Report message kind. getText writes the viewer's meta table key and filter as
 * "Key;<key>;Filter;<filter>;", the pair format that AnalyzeMsg reads back.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billui.BillViewer;

public class ClsMsgReportLink implements IMessage {
	
	// Separator between the fields of the message text
	private static String C_SEP = ";";

	@Override
	public String getCaption() {
		return "Report";
	}

	public String getText(BillViewer oui, String fieldKey) {
		String sRet = "Key" + ClsMsgReportLink.C_SEP + oui.getBillDoc().getMetaTable().Key + 
				ClsMsgReportLink.C_SEP;

		sRet += "Filter" + ClsMsgReportLink.C_SEP + oui.getBillDoc().getFilter() + ClsMsgReportLink.C_SEP;

		return sRet;
	}
}
