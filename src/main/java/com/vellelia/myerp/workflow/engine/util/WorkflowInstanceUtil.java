/*
 * Looks up the top-level workflow instance bound as primary to a bill, with a failure raised when
 * none exists.
 */
package com.vellelia.myerp.workflow.engine.util;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

/** 工作流实例ID取得的辅助工具类 */
public class WorkflowInstanceUtil {

	/** 根据基本单据ID得到主流程实例ID */
	public static int getInstanceByBill(DBManager dbManager, int billID) throws Throwable {
		// Matches only primary document links on instances whose parent ID is -1; when several
		// rows match, the first row's instance ID is returned.
		String sql = "select WF_Instance.InstanceID from WF_Instance,WF_InstanceDoc where WF_Instance.InstanceID=WF_InstanceDoc.InstanceID and WF_InstanceDoc.IsPrimary=1 and WF_Instance.ParentInstanceID = -1 and WF_InstanceDoc.BillID=?";
		BKRowSet rs = dbManager.getPrepareResultSet(sql, new Object[] { billID });
		// With no rows the result set is closed before throwing, as it is closed before returning
		// in the other branch.
		if (rs.bkSize() == 0) {
			rs.close();
			throw new BKError("\u901a\u8fc7\u5355\u636e\u53d6\u5f97\u6d41\u7a0b\u5b9e\u4f8b\u5931\u8d25,\u5f53\u524d\u5355\u636e\u6ca1\u6709\u6d41\u7a0b\u5173\u8054!");
		} else {
			rs.bkFirst();
			int instanceID = rs.bkGetInt(1);
			rs.close();
			return instanceID;
		}
	}
}
