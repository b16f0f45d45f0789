/*
 * Reads a tree grid index and a boolean lock flag from the first two parameters and applies them
 * to the current viewer through BillUIHandle.setGridTreeLock.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * 设置是否锁定某树形的查看/编辑按钮
 * 
 */
public class SetGridTreeLock implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		int treeGridIndex = opt.getIntPara(0);
		boolean lock = opt.getBooleanPara(1);
		BillUIHandle.setGridTreeLock(context.getBillViewer(), treeGridIndex, lock);
	}
}
