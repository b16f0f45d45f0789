/*
 * Sets the appointed operators on the node of a workflow instance named by the key in value 0,
 * then returns an empty reply with the request's CmdID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.participator.PPUtil;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 指定节点操作员命令
 */
public class AssignOperatorCmd extends AbstactInstanceCmd{

	public AssignOperatorCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	public WorkflowDocument callback(WFInstance inst, MWorkflowExecContext ctx) throws SQLException {
		String nodeKey = (String)this.document.getValue(0);

		//取得操作列表
		ArrayList operatorList = null;
		// A row set, if present, takes precedence over value 1, which must then be an ArrayList.
		if(this.document.getRowSetCount() > 0){
			operatorList = PPUtil.decodeFromBKRowSet(ctx,this.document.getRowSet(0));
		}else{
			operatorList = (ArrayList) this.document.getValue(1);
		}

		// The node is looked up on the instance passed to callback, so the key names a node of
		// this instance.
		abstractExecNode node = inst.getByKey(nodeKey);
		node.setAppointOperators(ctx,operatorList);

		WorkflowDocument retDoc = new WorkflowDocument();
		retDoc.setCmdID(this.document.getCmdID());
		return retDoc;
	}
}
