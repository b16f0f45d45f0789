/*
 * Deletes or updates the workflow mapping of a bill key through BPMConfigUtil, chosen by the
 * Boolean in value 0. Value 2 is an auth string passed to both calls. The reply echoes the command
 * ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class UpdateWorkflowMapCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public UpdateWorkflowMapCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext execContext) {
		boolean bDelete = (Boolean) document.getValue(0);
		String billKey = document.getValue(1).toString();

		String auth = VariantConvertor.toString(document.getValue(2));

		if (bDelete) {
			BPMConfigUtil.deleteBillWFMapInfo(billKey, execContext.getMidBillContext(), auth);
		} else {
			// Values 3 and 4 are read only on the update path, so a delete request needs just
			// three values.
			String creatorSrc = document.getValue(3).toString();
			String modifierSrc = document.getValue(4).toString();
			BPMConfigUtil.updateBillWFMapInfo(billKey, creatorSrc, modifierSrc, execContext.getMidBillContext(), auth);
		}

		WorkflowDocument resultDoc = new WorkflowDocument();
		resultDoc.setCmdID(document.getCmdID());

		return resultDoc;
	}

}
