/*
 * Links the current workflow instance as a child of a given parent instance. It reads the parent's
 * workflow ID from WF_Instance, loads that workflow definition, finds the Sub node by key, and
 * writes mode, sub node ID, parent ID and sync parent onto the current instance's cached row.
 */
package com.vellelia.myerp.workflow.dev;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.data.row.DInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.Sub;

import java.sql.SQLException;
import lombok.SneakyThrows;

/**
 * 建立父子工作流的关联
 */
public class ConnectSubInstance
	implements MidAction{

	/**
	 * Parent instance ID as given to the constructor; -1 by default.
	 */
	private int parentInstanceID=-1;
	private String nodeKey="";
	
	public ConnectSubInstance(int _pInstanceID,String _nodeKey){
		this.parentInstanceID=_pInstanceID;
		this.nodeKey=_nodeKey;
	}

	/*(non-Javadoc)
	 * @see com.vellelia.myerp.workflow.dev.MidAction#doAction(com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext)
	 */
	@Override
	@SneakyThrows
	public void doAction(MWorkflowExecContext _ctx) throws SQLException{
		//取父实例wf
		int parentWorkflowID=-1;
		// If no row matches, parentWorkflowID stays -1 and that value is passed to getWorkflow.
		BKRowSet rs_Instance=_ctx.getDBM().getPrepareResultSet("select workflowID from WF_Instance where instanceID=?"
				,new Object[]{this.parentInstanceID});
		if(rs_Instance.bkSize()>0){
			rs_Instance.bkFirst();
			parentWorkflowID=rs_Instance.bkGetInt(1);
		}
		// Closed right after the single value is read.
		rs_Instance.close();

		//建立父和子的关系
		WorkFlow pWorkflow=BPMConfigUtil.getWorkflow(parentWorkflowID,_ctx.getMidBillContext());
		// The key is resolved to an ID and the node fetched again by ID; it must be a Sub or the
		// cast throws ClassCastException.
		int subNodeID=pWorkflow.getNodeByKey(this.nodeKey).getId();
		Sub subDef=(Sub)pWorkflow.getNodeByID(subNodeID);
		// 实例模式: 2 同步, 4 异步
		DInstance di=_ctx.getWorkflowInstance().getDataCache().getInstance().getInstance();
		// Only the cached DInstance fields are changed here; no SQL is issued in this method.
		di.setInstanceMode((subDef.getMode()==Mode.Synchronous)?
							2:4);
		di.setSubNodeID(subNodeID);
		di.setParentInstanceID(this.parentInstanceID);
		// The sync parent gets the same parent instance ID.
		di.setSyncParent(parentInstanceID);
	}

}
