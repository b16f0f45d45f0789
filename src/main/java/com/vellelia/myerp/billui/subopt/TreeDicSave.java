/*
 * Converts parameter 0 to an int grid index and parameter 1 to a string key, then saves the tree
 * dictionary through ModDictionary.treeDicSave.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public class TreeDicSave  implements SubOpt
{
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable
	{
		int gridIndex = VariantConvertor.toInt(opt.getPara(0));
		String sKey = VariantConvertor.toString(opt.getPara(1));
		
		ModDictionary.treeDicSave(context.getBillViewer(), gridIndex, sKey);
    }
}
