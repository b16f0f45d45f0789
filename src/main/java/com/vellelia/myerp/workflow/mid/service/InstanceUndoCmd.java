/*
 * Marks the current instance's data cache as needing rollback instead of changing any data itself.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class InstanceUndoCmd extends AbstactInstanceCmd {

	public InstanceUndoCmd(WorkflowDocument oDoc) {
		super(oDoc);
	}

	@Override
	public WorkflowDocument callback(WFInstance oInstance, MWorkflowExecContext oContext) {
		oInstance.getDataCache().setNeedRollback(true);
		// Returns null, so the caller receives no reply document for this command.
		return null;
	}
}
