/*
 * Passes the entire unsplit parameter string as the ID field key to ModDictionary.treeDicCopyNew,
 * along with the current bill viewer.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class TreeDicCopyNew  implements SubOpt
{
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable
	{
		String sIDField = opt.getParas();
		
		ModDictionary.treeDicCopyNew(context.getBillViewer(), sIDField);
    }
}
