/*
 * Service that hands a list of operators to an instance's begin node through setAppointOperators.
 * It returns a document whose command id is set to invalidCommand.
 */
package com.vellelia.myerp.workflow.mid.mobileservice;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecBegin;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;

public class AssignNextNodeOperator extends AbstractService {
	/**
	 * Stays -1 unless the constructor sets it; getInstanceID reports this value.
	 */
	private int instanceID = -1;
	private ArrayList operators = null;

	public AssignNextNodeOperator(int instanceID, ArrayList operators) {
		this.instanceID = instanceID;
		this.operators = operators;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) {
		ExecBegin exec = instance.getBeginNode();
		exec.setAppointOperators(context, operators);
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.invalidCommand);
		return doc;
	}

	@Override
	public int getInstanceID() {
		return instanceID;
	}

}
