package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * RefreshTreeGrid <br>
 * /刷新树形表格的状态列与数据/ RefreshTreeGrid(<br>
 * int nGridIndex , /目标表格/ <br>
 * FldKey sTargetFld, /树形表格的主键/ <br>
 * FldKey sStatusFld /设置状态列的字段/<br>
 * )
 * 
 */
public class RefreshTreeGrid implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		// Parameters by position: the grid index, the key field of the tree grid, and the field
		// that receives the status column.
		int gridIndex = opt.getIntPara(0);
		String IDFldKey = opt.getPara(1);
		String statusFldKey = opt.getPara(2);
		BillUIHandle.refreshTreeGrid(context.getBillViewer(), gridIndex, IDFldKey, statusFldKey);
	}

}
