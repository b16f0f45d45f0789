/*
 * Exits the dictionary viewer through ModDictionary.dicExit, first running any pending after-save
 * expression stored in the viewer's UI variables.
 */
package com.vellelia.myerp.billui.subopt.dic;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DicExit implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer curViewer = context.getBillViewer();
		// The stored expression runs once: after it and the parent's delayed expressions are
		// evaluated, the key is removed, so a later exit does not repeat it.
		if (curViewer.getUIVariable().containsKey("__dicSaveExp")) {
			String sExp = curViewer.getUIVariable().get("__dicSaveExp");
			curViewer.getUIExp().evaluate(sExp, "Exp After DicSave");
			curViewer.getBillParent().evalDelayExp();	
			
			curViewer.getUIVariable().remove("__dicSaveExp");
		}
		ModDictionary.dicExit(curViewer);						
	}
}
