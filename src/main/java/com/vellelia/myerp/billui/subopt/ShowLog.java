/*
 * Does nothing except log an error naming the operation key as an unimplemented sub-operation.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

/*
 * 输出日志(目前这部分功能已被移除,调用时应提示到日志)
 */

public class ShowLog implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		DebugUtil.error("subOpt not impl:" + opt.getOptKey());
	}

}
