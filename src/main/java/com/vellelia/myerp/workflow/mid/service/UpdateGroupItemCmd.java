/*
 * Creates, updates or deletes a workflow group through BPMConfigUtil. The constructor unpacks
 * value 0 as the delete flag and value 1 as the group ID. Values 2 to 4 (name, code, type) are
 * read only when the request is not a delete. doJob picks its branch from the flag and the ID,
 * where -1 means a new group.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import lombok.SneakyThrows;

public class UpdateGroupItemCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	private boolean delete = false;

	private String groupName = null;
	private String groupCode = null;
	private int groupID = -1;
	private int groupType = -1;

	public UpdateGroupItemCmd(WorkflowDocument document) {
		this.document = document;
		// Value 0 must be a Boolean: a null fails on unboxing and any other type fails on the
		// cast, both while the command is being built.
		this.delete = (Boolean) this.document.getValue(0);
		this.groupID = VariantConvertor.toInt(this.document.getValue(1));
		if (!this.delete) {
			this.groupName = VariantConvertor.toString(this.document.getValue(2));
			this.groupCode = VariantConvertor.toString(this.document.getValue(3));
			this.groupType = VariantConvertor.toInt(this.document.getValue(4));
		}
	}

	@Override
	@SneakyThrows
	public WorkflowDocument doJob(MWorkflowExecContext execContext) {
		// Creation returns early with the new group ID added to the result document through
		// addData(1, ...). setComplete below is therefore not reached on this path.
		if (!this.delete && this.groupID == -1) {
			int newGroupID = BPMConfigUtil.saveNewGroupInfo(this.groupCode, this.groupType, this.groupName,
					execContext.getMidBillContext());
			WorkflowDocument resultDoc = new WorkflowDocument();
			resultDoc.setCmdID(this.document.getCmdID());
			resultDoc.addData(1, newGroupID);
			return resultDoc;
		}

		if (!this.delete && this.groupID != -1) {
			BPMConfigUtil.updateGroupInfo(this.groupID, this.groupType, this.groupCode, execContext.getMidBillContext());
		}

		if (this.delete) {
			BPMConfigUtil.deletewGroupInfo(this.groupID, execContext.getMidBillContext());
		}
		execContext.getDBM().setComplete();
		return null;
	}

}
