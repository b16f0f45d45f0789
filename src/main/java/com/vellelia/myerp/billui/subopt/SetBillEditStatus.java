/*
 * Flags the current viewer's bill form as edited through setBillEditStatus(true); when the viewer
 * has no form, the operation does nothing.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * 设置表格有修改<br>
 * 使用了此操作的表格，表格被视为已编辑，因此之后点击保存按钮，无论是否真的编辑了，都会弹出过账提示框
 * 
 */
public class SetBillEditStatus implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if (context.getBillViewer().getBillUIForm() != null) {
			context.getBillViewer().getBillUIForm().setBillEditStatus(true);
		}
	}
}
