/*
 * Logs an error carrying the operation key and changes nothing else.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class ListAuditNotes implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error("subOpt not impl:" + opt.getOptKey());
	}
}
