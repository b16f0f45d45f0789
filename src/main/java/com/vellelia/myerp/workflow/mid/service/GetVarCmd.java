/*
 * Reads one workflow variable of the requested instance and sends it back in a new reply document.
 * The first request value is the variable code and the second is the key. Both go with the
 * execution context to WorkflowVarHelper, and the reply carries the original command and instance
 * IDs.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.base.WorkflowVarHelper;

import java.text.ParseException;

public class GetVarCmd extends AbstactInstanceCmd {

	public GetVarCmd(WorkflowDocument oDoc) {
		super(oDoc);
	}

	@Override
	public WorkflowDocument callback(WFInstance oInstance, MWorkflowExecContext oContext) throws ParseException {
		int instanceID = document.getInstanceID();

		// Both casts throw ClassCastException if the caller sends values that are not strings.
		String varCode = (String) document.getValue(0);
		String key = (String) document.getValue(1);
		Object val = WorkflowVarHelper.getVarValue(oContext, varCode, key);
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(document.getCmdID());
		doc.setInstanceID(instanceID);
		doc.addData(12, val);
		return doc;
	}
}
