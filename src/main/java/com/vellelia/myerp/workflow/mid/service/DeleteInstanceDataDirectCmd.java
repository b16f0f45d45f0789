/*
 * Passes the request's instance ID to WFDataDeleteHelper.deleteInstanceData together with the mid
 * bill context and returns no reply. SQL errors reach the caller because doJob declares
 * SQLException.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.data.WFDataDeleteHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;

public class DeleteInstanceDataDirectCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	
	public DeleteInstanceDataDirectCmd(WorkflowDocument document) {
		this.document = document;
	}
	
	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) throws SQLException {
		int instanceID = this.document.getInstanceID();
		WFDataDeleteHelper.deleteInstanceData(instanceID, context.getMidBillContext());
		return null;
	}
}
