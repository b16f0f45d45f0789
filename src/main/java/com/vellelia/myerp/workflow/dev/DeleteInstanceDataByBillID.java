/*
 * Deletes the workflow instance data of a bill: the instance ID is found from the bill ID with 0
 * as third argument, then WFDataDeleteHelper removes that instance's data.
 */
package com.vellelia.myerp.workflow.dev;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.data.WFDataDeleteHelper;
import com.vellelia.myerp.workflow.engine.cmd.BillInstanceHelper;

import java.sql.SQLException;

/**
 * 根据单据ID删除工作流实例数据
 */
public class DeleteInstanceDataByBillID
	implements DevMidAction{

	/**
	 * Bill ID from the constructor, -1 by default.
	 */
	private int billID=-1;
	
	public DeleteInstanceDataByBillID(int _billID){
		this.billID=_billID;
	}

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.workflow.dev.DevMidAction#doAction(com.vellelia.myerp.mid.BillMidLib.MBillContext)
	 */
	@Override
	public void doAction(MBillContext _bctx) throws SQLException{
		int instanceID=BillInstanceHelper.getInstanceIDByBillID(_bctx, this.billID,0);
		WFDataDeleteHelper.deleteInstanceData(instanceID,_bctx);
	}
}
