/*
 * Sub-operation that performs no work and only logs an error naming the option key.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class GenVCH implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error("subOpt not impl:" + opt.getOptKey());
	}

}
