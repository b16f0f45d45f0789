/*
 * Sets an instance's default operator, read as an Integer from value 0. It calls
 * WFInstance.updateProp with property code 0 and -1 as the third argument, then returns a document
 * echoing the command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import lombok.SneakyThrows;

public class UpdateInstanceDefaultOperatorCmd extends AbstactInstanceCmd {

	public UpdateInstanceDefaultOperatorCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	@SneakyThrows
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		Integer defaultOperatorID = (Integer) document.getValue(0);
		instance.updateProp(execContext.getDBM(), 0, -1, defaultOperatorID);

		WorkflowDocument result = new WorkflowDocument();
		result.setCmdID(document.getCmdID());
		return result;
	}

}
