/*
 * Recovers the current dictionary entry, calling dicRecover4Chain when the viewer's meta table
 * reports a new chain item and plain dicRecover otherwise; both calls receive false.
 */
package com.vellelia.myerp.billui.subopt.dic;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DicRecover implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if (context.getBillViewer().getMetaTable().isNewChainItem())	
			ModDictionary.dicRecover4Chain(context.getBillViewer(),false);
		else
			ModDictionary.dicRecover(context.getBillViewer(),false);		
	}
}
