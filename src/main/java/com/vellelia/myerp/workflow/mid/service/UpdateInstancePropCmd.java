/*
 * Writes one instance property. Value 0 is the Integer property code and value 1 the new value,
 * both passed to WFInstance.updateProp with -1 as the third argument. The reply only echoes the
 * command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import lombok.SneakyThrows;

public class UpdateInstancePropCmd extends AbstactInstanceCmd {

	public UpdateInstancePropCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	@SneakyThrows
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {

		int prop = (Integer) document.getValue(0);
		Object value = document.getValue(1);
		instance.updateProp(execContext.getDBM(), prop, -1, value);

		WorkflowDocument result = new WorkflowDocument();
		result.setCmdID(document.getCmdID());
		return result;
	}

}
