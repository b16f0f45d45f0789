/*
 * Saves the dictionary entry shown in the current viewer by passing that viewer to
 * ModDictionary.dicSave; the operation object and its parameters are not consulted.
 */
package com.vellelia.myerp.billui.subopt.dic;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DicSave implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer curViewer = context.getBillViewer();
		ModDictionary.dicSave(curViewer);					
	}
}
