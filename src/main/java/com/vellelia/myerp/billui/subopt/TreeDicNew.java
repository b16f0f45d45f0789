/*
 * Takes the grid index from the first parameter and starts a new tree dictionary entry in it
 * through ModDictionary.treeDicNew.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class TreeDicNew  implements SubOpt
{
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable
	{
		int gridIndex = opt.getIntPara(0);
		ModDictionary.treeDicNew(context.getBillViewer(), gridIndex);
    }
}
