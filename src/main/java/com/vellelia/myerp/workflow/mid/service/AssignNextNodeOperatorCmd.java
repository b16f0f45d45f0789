/*
 * Sets the appointed operators on the Begin node of a workflow instance from the request document
 * and returns an empty reply carrying the request's CmdID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecBegin;
import com.vellelia.myerp.workflow.engine.participator.PPUtil;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 指定任务节点的操作员
 */
public class AssignNextNodeOperatorCmd extends AbstactInstanceCmd{

	public AssignNextNodeOperatorCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	public WorkflowDocument callback(WFInstance inst, MWorkflowExecContext ctx) throws SQLException {
		//取得操作列表
		ArrayList operatorList = null;
		// Operators come from row set 0 when the document has one; otherwise value 1 must already
		// hold an ArrayList, or the cast throws ClassCastException.
		if(this.document.getRowSetCount() > 0){
			operatorList = PPUtil.decodeFromBKRowSet(ctx,this.document.getRowSet(0));
		}else{
			operatorList = (ArrayList) this.document.getValue(1);
		}

		//通过流程的开始节点设置指定的操作员
		ExecBegin begin = inst.getBeginNode();
		begin.setAppointOperators(ctx,operatorList);

		WorkflowDocument retDoc = new WorkflowDocument();
		retDoc.setCmdID(this.document.getCmdID());
		return retDoc;

	}
}
