/*
 * Forwards the current viewer to ModDictionary.dicCycle, which does all the work; nothing from the
 * operation, including its parameters, is passed along.
 */
package com.vellelia.myerp.billui.subopt.dic;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DicCycle implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		ModDictionary.dicCycle(context.getBillViewer());					
	}
}
