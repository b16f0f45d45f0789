/*
 * Logs an error through DebugUtil that names the opt key, and takes no other action.
 */
package com.vellelia.myerp.billui.subopt.print;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class NewPrePrint implements SubOpt {

	@Override
	public void doOpt(final SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error(">subOpt not impl:" + opt.getOptKey());
	}	
}
