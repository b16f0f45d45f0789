/*
 * Placeholder sub-operation: doOpt only logs an error naming the operation key and changes no
 * state.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class PPControlDTL implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error("subOpt not impl:"+opt.getOptKey());
	}

}
