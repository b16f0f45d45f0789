/*
 * The callback leaves the instance unchanged and returns no document. The base gating applies: it
 * runs only for a processing instance and asks for a reload after an exception.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class UpdateDataMapBillInfo extends InstanceCmd {

	public UpdateDataMapBillInfo(int instanceID, String documentSourceKey, String billGUID, int billID) {
		super(1);
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		return null;
	}

}
