/*
 * A message kind: a caption naming the kind, and link text built from a viewer.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billui.BillViewer;

public interface IMessage {

	public String getText(BillViewer oui, String fieldKey);
	public String getCaption();

}
