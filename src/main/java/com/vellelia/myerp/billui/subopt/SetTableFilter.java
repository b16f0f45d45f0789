/*
 * Passes the raw parameter string unchanged to BillUIHandle.setTableFilter together with the
 * current viewer; no parsing happens here.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * 根据指定的格式重置表格的过滤条件
 * 
 */
public class SetTableFilter implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillUIHandle.setTableFilter(context.getBillViewer(), opt.getParas());
	}
}
