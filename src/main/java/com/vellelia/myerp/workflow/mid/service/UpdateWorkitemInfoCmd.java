/*
 * Stores a user info string on one cached work item of an instance. The work item ID comes from
 * value 0 and the string from value 1.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class UpdateWorkitemInfoCmd extends AbstactInstanceCmd {

	private int workItemID = -1;

	private String userInfo = "";

	public UpdateWorkitemInfoCmd(WorkflowDocument document) {
		super(document);
		// Both values are converted in the constructor, so a bad value fails when the command is
		// built, not when it runs.
		this.workItemID = VariantConvertor.toInt(document.getValue(0));
		this.userInfo = VariantConvertor.toString(document.getValue(1));
	}

	@Override
	public boolean checkState(int nodeState) {
		return true;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		instance.getDataCache().getWorkItem().getWorkItem(this.workItemID).setUserInfo(this.userInfo);

		return null;
	}
}
