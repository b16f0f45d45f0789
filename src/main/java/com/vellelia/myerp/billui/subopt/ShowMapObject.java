/*
 * Performs no action; it only logs an error that reports the operation key as an unimplemented
 * sub-operation.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

/*
 * 显示对象,该功能已经已废弃
 * 
 */

public class ShowMapObject implements SubOpt {

	@Override		
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error("subOpt not impl:" + opt.getOptKey());
	}

}
