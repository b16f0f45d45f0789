/*
 * Deletes from a tree dictionary. It reads five positional parameters (grid index, ID field,
 * status field, formula, description) and passes them to ModDictionary.treeDicDelete.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class TreeDicDelete  implements SubOpt
{
    @Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable
	{
    	int gridIndex = opt.getIntPara(0);
    	String IDFldKey = opt.getPara(1);
    	String statusFldKey = opt.getPara(2);
    	String sFormula = opt.getPara(3);
    	String sDesc = opt.getPara(4);
    	
    	// A missing formula or description parameter becomes an empty string.
    	if(sFormula == null) sFormula = "";
    	if(sDesc == null) sDesc = "";
    	
    	// The boolean argument is always true from this sub-operation.
    	ModDictionary.treeDicDelete(context.getBillViewer(), gridIndex, IDFldKey, statusFldKey, 
    			true, sFormula, sDesc);
    }
}
