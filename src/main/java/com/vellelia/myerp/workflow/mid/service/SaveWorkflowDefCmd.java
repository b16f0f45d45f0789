/*
 * Saves a workflow definition from positional document values and replies with the workflow ID
 * that the save returns. Values 0 to 2 hold the definition bytes, the info bytes and a remark.
 * Value 3 optionally sets the define state, and value 4 optionally enables a variable-length tail
 * of bill-binding and entry records that is parsed into two lists. Everything is passed to
 * BPMConfigUtil.saveBPM in one call.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfo;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;
import java.util.List;

public class SaveWorkflowDefCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public SaveWorkflowDefCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		int iCount = document.getValueCount();

		int WorkflowID = document.getWorkflowID();
		String WorkflowKey = document.getWorkflowKey();
		String WorkflowName = document.getWorkflowName();
		byte[] bpm = (byte[]) document.getValue(0);
		byte[] bpminfo = (byte[]) document.getValue(1);

		// The remark goes through VariantConvertor rather than a cast, so it is converted to text
		// whatever its type.
		String remark = VariantConvertor.toString(document.getValue(2));

		// With three values or fewer the define state defaults to true. Otherwise value 3 must be
		// an int, and only 1 makes it true.
		boolean NewDefineState = true;
		if (iCount > 3) {
			NewDefineState = (int) document.getValue(3) == 1;
		}

		boolean WithWFInfo = false;
		List<BillMetaWorkflowInfo> infoList = null;
		List<BillMetaWorkflowEntryInfo> infoList4Entry = null;

		// Without a value 4 the extra info is skipped, and both lists stay null when passed to
		// saveBPM.
		if (iCount > 4) {
			WithWFInfo = (boolean) document.getValue(4);
		}

		if (WithWFInfo) {
			// 工作流WF_BillWorkflow信息
			int idx = 6;
			int infoCount = (int) document.getValue(5);
			infoList = new ArrayList<BillMetaWorkflowInfo>();
			for (int i = 0; i < infoCount; i++) {
				BillMetaWorkflowInfo info = (BillMetaWorkflowInfo) document.getValue(i + idx);
				infoList.add(info);
			}
			// 工作流WF_WorkflowEntry信息
			idx += infoCount;
			int entry4Count = (int) document.getValue(idx);
			idx++;
			infoList4Entry = new ArrayList<BillMetaWorkflowEntryInfo>();
			for (int i = 0; i < entry4Count; i++) {
				BillMetaWorkflowEntryInfo info4Entry = (BillMetaWorkflowEntryInfo) document.getValue(i + idx);
				infoList4Entry.add(info4Entry);
			}
		}

		int WorkflowID_Return = BPMConfigUtil.saveBPM(WorkflowID, WorkflowKey, WorkflowName, NewDefineState, bpm,
				bpminfo, infoList, infoList4Entry, context.getMidBillContext(), remark);

		// The reply carries only the original command ID and the workflow ID returned by saveBPM.
		WorkflowDocument returnDoc = new WorkflowDocument();
		returnDoc.setCmdID(document.getCmdID());
		returnDoc.setWorkflowID(WorkflowID_Return);

		return returnDoc;
	}

}
