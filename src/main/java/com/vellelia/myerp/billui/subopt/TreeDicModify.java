/*
 * Reads a grid index and ID field key from parameters 0 and 1, then asks
 * ModDictionary.treeDicModify to edit that tree dictionary grid.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class TreeDicModify  implements SubOpt
{
    @Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable
	{
    	int gridIndex = opt.getIntPara(0);
    	String IDFldKey = opt.getPara(1);
    	
    	ModDictionary.treeDicModify(context.getBillViewer(), gridIndex, IDFldKey);
    }
}
