/*
 * Closes the current viewer and shows whichever viewer UIClose returns. The context then points at
 * that viewer and its document.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class UIClose implements SubOpt { 


	public void doOpt(SubOperationContext context, Opt _opt) throws Throwable {
	       BillViewer ui = context.getBillViewer();
	       BillViewer curViewer = ui.UIClose();
	       if (curViewer != null) {
	           curViewer.show(curViewer.isMbModal(), curViewer.getShowInnerParent());
	       }
	       
	       // The context viewer is set even when UIClose returns null. The next document is only
	       // updated when a viewer remains.
	       context.setBillViewer(curViewer);
	       if(curViewer!= null)
	    	   context.setNextDoc(curViewer.getBillDoc());
	}
}
