/*
 * Starts a sub-instance from a node of an existing parent instance. It finds the parent instance
 * by the referenced document ID with document type 0, and then submits a StartSubInstance carrying
 * the node key from value 0 and the sub-document ID from value 1 to the container. It always
 * returns null, and checked failures are rethrown through sneakyThrow.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.action.StartSubInstance;
import com.vellelia.myerp.workflow.engine.cmd.BillInstanceHelper;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class StartSubInstanceCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public StartSubInstanceCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			// 获取启动文档ID
			int refDocID = document.getRefBillID();
			String refDocNodeKey = VariantConvertor.toString(document.getValue(0));
			int subDocID = VariantConvertor.toInt(document.getValue(1));

			// The document type is fixed at 0 for this lookup rather than taken from the document.
			int instanceID = BillInstanceHelper.getInstanceIDByBillID(context, refDocID, 0);

			// Only a positive instance ID starts the sub-instance. A result of 0 or below does
			// nothing and still returns null.
			if (instanceID > 0) {
				StartSubInstance subInstance = new StartSubInstance(instanceID, refDocNodeKey, subDocID);
				ContainerManager.getContainerManager().serviceEnter(subInstance, context);
			}

			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Rethrows any Throwable unchanged, because T is inferred as RuntimeException at the call
		// site.
		throw (T) thrown;
	}
}
