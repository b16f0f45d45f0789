/*
 * View message kind. getText writes the meta table key, the filter over all tables, the bill ID
 * and the viewer's meta key as semicolon-separated name and value pairs. If reading the bill ID or
 * meta key throws, the trace is printed and the text built so far is returned.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billui.BillViewer;

public class ClsMsgViewLink implements IMessage {
	// Separator between the fields of the message text
	private static String C_SEP = ";";

	@Override
	public String getCaption() {
		return "View";
	}

	public String getText(BillViewer oui, String fieldKey) {
		String sRet = "Key" + ClsMsgViewLink.C_SEP + oui.getBillDoc().getMetaTable().Key + ClsMsgViewLink.C_SEP;

		sRet += "Filter" + ClsMsgViewLink.C_SEP + oui.getBillDoc().getAllTableFilter() + ClsMsgViewLink.C_SEP;

		try {
			sRet += "BillID" + ClsMsgViewLink.C_SEP + oui.getBillDoc().getBillID();
			sRet += ClsMsgViewLink.C_SEP + "CommandString" + ClsMsgViewLink.C_SEP + oui.getMetaKey();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return sRet;
	}
}
