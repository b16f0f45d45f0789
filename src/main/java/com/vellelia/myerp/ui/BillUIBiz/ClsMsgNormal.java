/*
 * Plain message kind: caption "Normal" and an empty text for any viewer.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billui.BillViewer;

//The Normal Message.
public class ClsMsgNormal implements IMessage {
	
	public String getText(BillViewer oui, String fieldKey) {
		return "";
	}

	@Override
	public String getCaption() {
		return "Normal";
	}
	
	private ClsMsgItem MsgItem;
}
