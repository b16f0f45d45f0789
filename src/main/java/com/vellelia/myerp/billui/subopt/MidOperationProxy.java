/*
 * Forwards every call to MBillContext_MidOperation, a hook that subclasses override. The base body
 * only asserts false, which fails only when assertions are enabled.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * 子操作代理,具体操作由子类覆盖MBillContext_MidOperation实现
 */
public class MidOperationProxy implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		MBillContext_MidOperation(context);
	}

	//should be override
	public void MBillContext_MidOperation(com.vellelia.myerp.billui.uiopt.SubOperationContext context) {
		assert(false);
	}

}
