/*
 * Reads an instance's SyncParent, then walks every Wf_instance row that shares that SyncParent.
 */
package com.vellelia.myerp.workflow.engine.container.internalcmd;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;

public class KillInstanceHelper {
	public ArrayList getKillList(int instanceID, MWorkflowExecContext context) throws Throwable {
		int syncParentID=-1;
		BKRowSet bkRowSet;
		bkRowSet =  context.getDBM().getPrepareResultSet("select SyncParent from Wf_instance where InstanceID=?",
				new Object[] { Integer.valueOf(instanceID) });
		if (bkRowSet.bkSize()>0){
			bkRowSet.bkFirst();
			syncParentID = bkRowSet.bkGetInt(1);
		}
		bkRowSet.close();
		// Taken both when no row exists and when the row stores -1, since the two cannot be told
		// apart; both raise BKError.
		if(syncParentID==-1){
			throw new BKError("指定的流程实例不存在！");
		}
		// Matches on the parent found above, so the instance passed in is among the rows returned.
		bkRowSet =  context.getDBM().getPrepareResultSet("select InstanceID,ParentInstanceID from Wf_instance where SyncParent=?",
				new Object[] { Integer.valueOf(syncParentID) });
		if (bkRowSet.bkSize()>0){
			bkRowSet.bkFirst();
			while (!bkRowSet.bkIsAfterLast()){
				bkRowSet.bkNext();
			}
		}
		bkRowSet.close();
		return null;
	}
}
