/*
 * Deletes the current dictionary entry through ModDictionary.dicDelete, passing the operation's
 * first two parameters as formula and description and false as the final flag.
 */
package com.vellelia.myerp.billui.subopt.dic;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DicDelete implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		String sFormula = opt.getPara(0);
		// A missing parameter becomes an empty string, so dicDelete never receives null.
		if (sFormula == null) {
			sFormula = "";
		}
		String sDesc = opt.getPara(1);
		if (sDesc == null) {
			sDesc = "";
		}
					
		BillViewer curViewer = context.getBillViewer();
		ModDictionary.dicDelete(curViewer, sFormula, sDesc, false);					
	}
}
