/*
 * Logs an error naming the operation key and returns; the viewer and the bill data are left
 * untouched by this operation.
 */
package com.vellelia.myerp.billui.subopt.bill;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class B_ShowPrintInfo implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error(">subOpt not impl:" + opt.getOptKey());
	}
}
