/*
 * Enters one data-map node of a workflow instance with split data built from a relation key and a
 * work item ID. The constructor packs the node, relation key and work item into a
 * BillMetaWFSplitVar with immediate start turned off. doJob runs this command through
 * ContainerManager.serviceEnter with a fresh extend context. callback copies the values into an
 * InstanceSplitData on that context and enters the node with function ID 13.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.billmeta.BillMetaWFSplitVar;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.engine.nodes.ExecDataMap;
import com.vellelia.myerp.workflow.mid.context.InstanceSplitData;

public class InternalSplitData extends InstanceCmd
{
		private BillMetaWFSplitVar splitVar = null;

		private int billID = -1;

		private String docKey = null;

		public InternalSplitData(int instanceID, int nodeID, int billID, String relationKey, int workitemID)
				throws Throwable
		{
				super(instanceID);
				splitVar = new BillMetaWFSplitVar();
				splitVar.setRelationKey(relationKey);
				splitVar.setNodeID(nodeID);
				splitVar.setStartInstanceImmediately(false);
				splitVar.setWorkitemID(workitemID);
				this.billID = billID;
		}

		public WorkflowDocument doJob(MBillContext context) throws Throwable
		{
				MWorkflowExecContext newContext = new MWorkflowExecContext(context, true);
				return (WorkflowDocument) ContainerManager.getContainerManager().serviceEnter(this, newContext);
		}

		@Override
		public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context)
		{
				InstanceSplitData splitData = new InstanceSplitData();
				splitData.billID = billID;
				splitData.DocKey = docKey;
				splitData.relationKey = splitVar.getRelationKey();
				splitData.workflowKey = splitVar.getWorkflowKey();
				splitData.workitemID = splitVar.getWorkitemID();
				splitData.startInstance = splitVar.isStartInstanceImmediately();
				context.setSplitData(splitData);

				// A work item ID of -1 is replaced with the node's last work item ID; the context
				// already holds this same splitData object, so it sees the new value.
				if (splitData.workitemID == -1)
				{
						splitData.workitemID = instance.getDataCache().getNode()
								.getNodeData(splitVar.getNodeID()).getLastWorkItemID();
				}
				context.setFuntionID(13);
				// The node with this nodeID must be an ExecDataMap, or the cast throws
				// ClassCastException.
				ExecDataMap dataMapNode = (ExecDataMap) instance.getByID(splitVar.getNodeID());
				dataMapNode.enter(context);
				return null;
		}

}
