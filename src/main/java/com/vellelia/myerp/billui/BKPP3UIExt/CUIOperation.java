/*
 * Serves as both the sub-operation factory and the operation: createSubOpt returns this same
 * instance for every key, and doOpt only logs the option key as not implemented.
 */
package com.vellelia.myerp.billui.BKPP3UIExt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.ISubOptFactory;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

/*
 * UI操作的工厂, 返回具体的UI操作
 * 
 */
public class CUIOperation implements SubOpt, ISubOptFactory {

	@Override
	public SubOpt createSubOpt(String subOptKey) {
		return this;
	}
	@Override
	public void doOpt(SubOperationContext context, Opt opt) {
	    DebugUtil.error("!!!opt not impl:" + opt.getOptKey());
	}
}
