/*
 * Sets the state column of one WF_Delegate row. Value 0 gives the row id, and value 1 is read as a
 * boolean and stored as 1 for true or 0 for false.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import lombok.SneakyThrows;

public class UpdateDelegateDataCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public UpdateDelegateDataCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	@SneakyThrows
	public WorkflowDocument doJob(MWorkflowExecContext execContext) {

		int id = VariantConvertor.toInt(this.document.getValue(0));
		int state = VariantConvertor.toBoolean(this.document.getValue(1)) ? 1 : 0;

		String sql = "update WF_Delegate set state=? where id=?";
		execContext.getDBM().executePrepareUpdate(sql, new Object[] { state, id });

		// Returns null instead of a document carrying the command ID.
		return null;
	}

}
