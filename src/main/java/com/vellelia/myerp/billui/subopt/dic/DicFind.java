/*
 * Opens a find on the current dictionary viewer through ModDictionary.dicFind; only the viewer is
 * passed, so the operation's parameters play no part.
 */
package com.vellelia.myerp.billui.subopt.dic;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DicFind implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		ModDictionary.dicFind(context.getBillViewer());			
	}
}
