/*
 * Packs one work item into five row sets. getWorkItemInfo loads the item through
 * WorkItemHelper.downloadWorkItem with a new MWorkflowExecContext. It then copies the item's
 * header, enabled field keys, assistance entries, workflow custom data and work item custom data
 * into separate BKRowSets. Unlike the service subclasses, it does not go through ContainerManager.
 */
package com.vellelia.myerp.workflow.mid.mobileservice;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.transmission.AssistanceItem;
import com.vellelia.myerp.workflow.common.transmission.TCustomData;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadWorkItem {
	private IMapContext context = null;
	private int workItemID;

	public DownloadWorkItem(IMapContext context, int workItemID) {
		this.context = context;
		this.workItemID = workItemID;
	}

	public BKRowSet[] getWorkItemInfo() throws Throwable {
		MWorkflowExecContext execContext = new MWorkflowExecContext((MBillContext) context, true);
		WorkItem workItem = WorkItemHelper.downloadWorkItem(execContext, workItemID);
		// Each entry gives a column name, a type code, a length and a null fourth value. A length
		// is given only for the type-12 columns; the type-4 columns have null there.
		Object[][] rowSetDef = new Object[][] { { "InstanceID", 4, null, null }, { "WorkItemID", 4, null, null }, { "WorkflowID", 4, null, null },
				{ "Key", 12, 100, null }, { "Name", 12, 250, null }, { "WorkItemDesc", 12, 250, null },
				{ "BillKey", 12, 100, null }, { "DocType", 4, null, null }, { "DocID", 4, null, null },
				{ "NodeBillKey", 12, 100, null }, { "NodeDocType", 4, null, null }, { "NodeDocID", 4, null, null },
				{ "Action", 12, 250, null }, { "WorkItemState", 4, null, null }, { "ShowSelf4Assistance", 4, null, null } };
		BKRowSet itemRowSet = BKRowSetUtil.createBKRowSetFromDef(rowSetDef);
		// Exactly one row, filled from the downloaded work item.
		itemRowSet.bkInsertRow();
		itemRowSet.bkUpdateInt("InstanceID", workItem.getInstanceID());
		itemRowSet.bkUpdateInt("WorkItemID", workItem.getID());
		itemRowSet.bkUpdateInt("WorkflowID", workItem.getWorkFlowID());
		itemRowSet.bkUpdateString("Key", workItem.getKey());
		itemRowSet.bkUpdateString("Name", workItem.getName());
		itemRowSet.bkUpdateString("WorkItemDesc", workItem.getWorkItemDesc());
		itemRowSet.bkUpdateString("BillKey", workItem.getMetaKey());
		itemRowSet.bkUpdateInt("DocType", workItem.getDocType());
		itemRowSet.bkUpdateInt("DocID", workItem.getBillID());
		itemRowSet.bkUpdateString("NodeBillKey", workItem.getNodeBillKey());
		itemRowSet.bkUpdateInt("NodeDocType", workItem.getNodeDocID());
		itemRowSet.bkUpdateInt("NodeDocID", workItem.getNodeBillID());
		itemRowSet.bkUpdateString("Action", workItem.getAction());
		itemRowSet.bkUpdateInt("WorkItemState", workItem.getState());
		// The boolean is stored as an int: 1 when isShowSelf4Assistance is true, otherwise 0.
		itemRowSet.bkUpdateInt("ShowSelf4Assistance", workItem.isShowSelf4Assistance() ? 1 : 0);
		// Always created, so result[1] is an empty row set, not null, when the item has no enabled
		// fields.
		BKRowSet fieldsRowSet = BKRowSetUtil.createBKRowSetFromDef(new Object[][] { { "Key", 12, 100, null } });
		List<String> enableFieldPerm = workItem.getEnableFieldPerm();
		if (enableFieldPerm != null) {
			for (String key : enableFieldPerm) {
				fieldsRowSet.bkInsertRow();
				fieldsRowSet.bkUpdateString("Key", key);
			}
		}
		// Stays null when getAssistanceList returns null, so result[2] can be null and callers
		// must check it. An empty list gives an empty row set instead.
		BKRowSet assistanceRowSet = null;
		ArrayList assistList = workItem.getAssistanceList();
		if (assistList != null) {
			assistanceRowSet = BKRowSetUtil.createBKRowSetFromDef(new Object[][] { { "Key", 12, 250, null }, { "Name", 12, 250, null },
					{ "Action", 12, 250, null }, { "ButtonIcon", 12, 250, null },
					{ "PreCondition", 12, 250, null } });
			for (Object object : assistList) {
				// Each element of the raw list must be an AssistanceItem, or this cast throws.
				AssistanceItem item = (AssistanceItem) object;
				assistanceRowSet.bkInsertRow();
				assistanceRowSet.bkUpdateString("Key", item.getKey());
				assistanceRowSet.bkUpdateString("Name", item.getName());
				assistanceRowSet.bkUpdateString("Action", item.getAction());
				assistanceRowSet.bkUpdateString("ButtonIcon", item.getButtonIcon());
				assistanceRowSet.bkUpdateString("PreCondition", item.getPrecondition());
			}
		}
		BKRowSet customDataListRowSet = BKRowSetUtil.createBKRowSetFromDef(new Object[][] { { "Key", 12, 100, null },
				{ "Value", 12, 100, null } });
		// Iterated with no null check, so getWorkflowCustomDataList must return a list; an empty
		// list gives an empty row set.
		List<TCustomData> customList = workItem.getWorkflowCustomDataList();
		for (TCustomData customData : customList) {
			customDataListRowSet.bkInsertRow();
			customDataListRowSet.bkUpdateString("Key", customData.getKey());
			customDataListRowSet.bkUpdateString("Value", customData.getValue());
		}
		BKRowSet nodeCustomDataListRowSet = BKRowSetUtil.createBKRowSetFromDef(new Object[][] { { "Key", 12, 100, null },
				{ "Value", 12, 100, null } });
		// Same precondition here: getWorkItemCustomDataList must not return null.
		List<TCustomData> nodeCustomList = workItem.getWorkItemCustomDataList();
		for (TCustomData customData : nodeCustomList) {
			nodeCustomDataListRowSet.bkInsertRow();
			nodeCustomDataListRowSet.bkUpdateString("Key", customData.getKey());
			nodeCustomDataListRowSet.bkUpdateString("Value", customData.getValue());
		}
		// Fixed order: 0 is the header row, 1 the enabled field keys, 2 the assistance items or
		// null, 3 the workflow custom data and 4 the work item custom data.
		BKRowSet[] result = new BKRowSet[5];
		result[0] = itemRowSet;
		result[1] = fieldsRowSet;
		result[2] = assistanceRowSet;
		result[3] = customDataListRowSet;
		result[4] = nodeCustomDataListRowSet;
		return result;
	}

}
