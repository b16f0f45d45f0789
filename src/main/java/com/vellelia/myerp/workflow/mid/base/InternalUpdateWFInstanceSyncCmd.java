/*
 * Records the child instances of a node in the current instance's sync table, then updates each
 * child's sync data. doJob sorts the node items and runs callback through
 * ContainerManager.serviceEnter, where one DInstanceSync row is added per item. It then runs an
 * InstanceUpdateWFChildInstanceSyncCmd for each item in sorted order. Only workflow state 0 passes
 * checkState.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.workflow.common.InstanceNodeItem;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.data.row.DInstanceSync;
import com.vellelia.myerp.workflow.data.table.TInstanceSync;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import unnamed.InstanceNodeComparator;

/**
 * 更新子流程信息到当前流程的同步表中
 */
public class InternalUpdateWFInstanceSyncCmd implements SynchronizedCallBack
{
		private int instanceID = -1;

		private ArrayList nodeItems = new ArrayList();

		private int nodeID = -1;

		public InternalUpdateWFInstanceSyncCmd(int instanceID, ArrayList nodeItems, int nodeID)
		{
				this.instanceID = instanceID;
				// The caller's list itself is kept, so the sort in doJob reorders the caller's
				// list too.
				this.nodeItems = nodeItems;
				this.nodeID = nodeID;
		}

		public void doJob(MWorkflowExecContext context) throws Throwable
		{
				Collections.sort(this.nodeItems, new InstanceNodeComparator(this));
				ContainerManager.getContainerManager().serviceEnter(this, context);

				for (Iterator iter = this.nodeItems.iterator(); iter.hasNext();)
				{
						InstanceNodeItem item = (InstanceNodeItem) iter.next();
						InstanceUpdateWFChildInstanceSyncCmd updateCmd = new InstanceUpdateWFChildInstanceSyncCmd(
								this.instanceID, item.getInstanceID(), item.getNodeID());
						// This runs after serviceEnter returns, so the child updates follow the
						// rows added in callback.
						updateCmd.doJob(context);
				}
		}

		@Override
		public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context)
		{
				TInstanceSync instanceSyncTable = instance.getDataCache().getInstanceSync();

				for (Iterator iter = this.nodeItems.iterator(); iter.hasNext();)
				{
						InstanceNodeItem item = (InstanceNodeItem) iter.next();
						DInstanceSync instanceSync = new DInstanceSync();
						instanceSync.setInstanceID(instanceID);
						instanceSync.setSyncInstanceID(item.getInstanceID());
						// Each row takes this command's node ID, while the child command in doJob
						// uses the item's own node ID.
						instanceSync.setNodeID(this.nodeID);
						instanceSyncTable.addRow(instanceSync);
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
