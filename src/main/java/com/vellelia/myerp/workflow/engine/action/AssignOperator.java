/*
 * Hands a list of appointed operators to one node of a running instance. The callback looks the
 * node up by its key and passes the list, with the execution context, to that node.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;

public class AssignOperator extends InstanceCmd {

	private String nodeKey = null;
	private ArrayList operators = null;

	public AssignOperator(int instanceID, String nodeKey, ArrayList operators) {
		super(instanceID);
		this.nodeKey = nodeKey;
		this.operators = operators;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		// The node is used unchecked, so nodeKey must match a node of the loaded instance.
		abstractExecNode node = instance.getByKey(nodeKey);
		node.setAppointOperators(execContext, operators);
		return null;
	}

}
