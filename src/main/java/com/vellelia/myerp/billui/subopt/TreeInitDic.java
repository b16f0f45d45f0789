/*
 * Initializes the tree dictionary for the current bill viewer through ModDictionary.treeInitDic;
 * no parameters are read.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class TreeInitDic  implements SubOpt
{
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable
	{
    	ModDictionary.treeInitDic(context.getBillViewer());
    }
}
