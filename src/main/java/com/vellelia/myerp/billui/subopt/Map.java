/*
 * Runs the map operation on the current viewer, document array and document index. It replaces the
 * context's viewer with the viewer that comes back, and logs the elapsed time in milliseconds.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIMap;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;

public class Map implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		long ltime = System.currentTimeMillis();
		BillViewer oViewer = BillUIMap.IUISubOperation_Operation(context.getBillViewer(), opt,
				context.getBillDocArray(), context.getCurDocIndex());
		context.setBillViewer(oViewer);
		DebugUtil.debug(">>下推运行时间:" + (System.currentTimeMillis() - ltime) + "毫秒");
	}

}
