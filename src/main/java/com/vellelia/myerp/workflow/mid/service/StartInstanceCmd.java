/*
 * Starts a workflow instance for a referenced document, or routes to the existing one. doJob looks
 * up an instance by bill ID and document type. If one exists, it submits a StartInstance holding
 * just that ID to the container. Otherwise it allocates a new ID, resolves the workflow key,
 * builds a full StartInstance, applies the optional start arguments, and then submits it.
 * applyStartArgs is the hook that subclasses override, and getInstanceID exposes the ID that was
 * resolved or allocated.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.EDocType;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.action.StartInstance;
import com.vellelia.myerp.workflow.engine.cmd.BillInstanceHelper;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.context.WFInstanceStartArgs;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import lombok.SneakyThrows;

public class StartInstanceCmd implements BaseWorkflowService {

	protected WorkflowDocument document = null;

	/**
	 * Set by doJob, and read by applyStartArgs and by subclasses that override it.
	 */
	protected StartInstance startInstance = null;
	
	/**
	 * Stays -1 until doJob runs, then holds the found or newly allocated instance ID.
	 */
	private int instanceID = -1;

	public StartInstanceCmd(WorkflowDocument document) {
		this.document = document;
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions from the lookups and the container leave this
	 * method undeclared.
	 */
	@Override
	@SneakyThrows
	public WorkflowDocument doJob(MWorkflowExecContext context) {

		String MetaKey = document.getMetaKey();
		int RefBillID = document.getRefBillID();
		String WorkflowKey = document.getWorkflowKey();
		int RefDocType = document.getRefDocType();

		instanceID = BillInstanceHelper.getInstanceIDByBillID(context, RefBillID, RefDocType);

		// An ID of 0 counts as an existing instance here. On this path applyStartArgs is not
		// called, so document values are ignored.
		if (instanceID >= 0) {
			// 当前单据已有实例存在，交给容器处理
			startInstance = new StartInstance(instanceID);
			ContainerManager.getContainerManager().serviceEnter(startInstance, context);

		} else {
			// 当前实例尚未存在，创建新实例

			instanceID = WorkflowSeed.applyID(context.getMidBillContext(), 1);

			// 获取单据所绑定流程的KEY
			if (RefDocType == EDocType.BILL) {
				// For bill documents, the first WF_BillWorkflow row for the bill replaces the
				// document's workflow key. If no row exists, the key from the document is kept.
				BKRowSet rowSet = context.getDBM().getPrepareResultSet("select * from WF_BillWorkflow where BillID=? ", new Object[]{RefBillID});
				if (rowSet.bkSize() > 0) {
					rowSet.bkFirst();
					WorkflowKey = rowSet.bkGetString("WorkflowKey");
				}
				rowSet.close();
			}

			startInstance = new StartInstance(context, instanceID, RefBillID, RefDocType, MetaKey, WorkflowKey);
			// This must come after the StartInstance is constructed, because applyStartArgs sets
			// operators on startInstance.
			applyStartArgs(context);
			ContainerManager.getContainerManager().serviceEnter(startInstance, context);
		}
		return null;
	}

	protected void applyStartArgs(MWorkflowExecContext context) {
		// Exactly one value means appointed operators: the value gives the modify ID and rowset 0
		// gives the choices.
		if (document.getValueCount() == 1) {
			// 新流程，只传了指定人选择的数据
			String strModifyID = VariantConvertor.toString(document.getValue(0));
			startInstance.setAppointOperators(strModifyID, document.getRowSet(0));
		} else if (document.getValueCount() == 2) {
			WFInstanceStartArgs startArgs = new WFInstanceStartArgs();
			startArgs.binaryResult = VariantConvertor.toInt(document.getValue(0));
			startArgs.userInfo = VariantConvertor.toString(document.getValue(1));
			context.setReStartArgs(startArgs);
		}
	}

	public int getInstanceID() {
		return instanceID;
	}
	
	
}
