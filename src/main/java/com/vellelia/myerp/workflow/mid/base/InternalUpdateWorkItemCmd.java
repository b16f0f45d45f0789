/*
 * Applies a new state to the work item that a bill document has committed, inside that item's
 * workflow instance. doJob downloads the work item named by the document's commit work item ID,
 * sets the new state and records the instance ID, then goes through ContainerManager.serviceEnter.
 * callback applies the update with WorkItemHelper.doUpdate and sets the document's commit work
 * item to -1.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

/**
 * 更新单据提交的工作项信息到流程实例的数据缓存中
 */
public class InternalUpdateWorkItemCmd implements SynchronizedCallBack
{

		private BillDocument billDocument = null;

		private int newState = -1;

		private WorkItem workItem = null;

		private int instanceID = -1;

		public InternalUpdateWorkItemCmd(MBillContext midContext, BillDocument billDocument, int workItemNewState)
		{
				super();
				this.billDocument = billDocument;
				this.newState = workItemNewState;
		}

		public WorkflowDocument doJob(MWorkflowExecContext context) throws Throwable
		{
				this.workItem = WorkItemHelper.downloadWorkItem(context, this.billDocument.getCommitWorkItem());
				this.workItem.setNewState(this.newState);
				// instanceID stays -1 until this line, so getInstanceID reports the item's
				// instance only once doJob has reached it.
				this.instanceID = this.workItem.getInstanceID();

				ContainerManager.getContainerManager().serviceEnter(this, context);
				return null;
		}

		@Override
		public WorkflowDocument callback(WFInstance ownInstance, MWorkflowExecContext context)
		{
				// A null work item, as before doJob runs, makes callback do nothing.
				if (this.workItem != null)
				{
						WorkItemHelper.doUpdate(context, ownInstance, this.workItem, null, false);
						this.billDocument.setCommitWorkItem(-1);
				}
				return null;
		}

		@Override
		public boolean checkState(int workflowState)
		{
				if (workflowState == 0)
				{
						return true;
				}
				return false;
		}

		@Override
		public int getInstanceID()
		{
				return instanceID;
		}

		@Override
		public boolean needReloadAfterException()
		{
				return true;
		}

}
