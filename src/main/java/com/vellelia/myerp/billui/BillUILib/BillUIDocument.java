/*
 * Acts as its own factory, returning this one instance for every sub-operation key, and its doOpt
 * only writes an error log naming the operation key without changing anything.
 */
package com.vellelia.myerp.billui.BillUILib;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.ISubOptFactory;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class BillUIDocument implements SubOpt, ISubOptFactory {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) {
		DebugUtil.error("Not impl opt=" + opt.getOptKey());
	}

	@Override
	public SubOpt createSubOpt(String subOptKey) {
		return this;
	}

}
