/*
 * Re-runs the split step of data-map nodes in a processing workflow instance. doJob wraps the bill
 * context in a new extend context and passes this command to ContainerManager.serviceEnter.
 * callback scans the instance's nodes and picks each ExecDataMap that has no created work item and
 * whose data maps name a key with a meta relation. For each such node it stores an
 * InstanceSplitData on the context and re-enters the node with a function ID chosen by the last
 * work item's state.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.engine.nodes.ExecDataMap;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.context.InstanceSplitData;
import com.vellelia.myerp.workflow.model.attribute.DataMapItem;

import java.util.Iterator;
import java.util.List;

/**
 * 处理分组合并节点重批
 */
public class InternalRecheckSplitData extends InstanceCmd
{
		/**
		 * When false, a FINISHED or DISABLE last work item leaves the node untouched.
		 */
		private boolean restartOnRecheck = false; //工作项状态为2或3时是否重新进入节点
		public InternalRecheckSplitData(int instanceID, boolean restartOnRecheck)
		{
				super(instanceID);
				this.restartOnRecheck = restartOnRecheck;
		}

		@Override
		public boolean checkState(int workflowState)
		{
				return true;
		}

		public WorkflowDocument doJob(MBillContext context) throws Throwable
		{
				MWorkflowExecContext newContext = new MWorkflowExecContext(context, true);
				return (WorkflowDocument) ContainerManager.getContainerManager().serviceEnter(this, newContext);
		}

		@Override
		public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context)
		{
				try
				{
						// Only a PROCESSING instance is rechecked; any other state returns null
						// before the scan.
						if (instance.getInstanceState() != InstanceState.PROCESSING)
						{
								return null;
						}

						Iterator iter = instance.values().iterator();
						while (iter.hasNext())
						{
								abstractExecNode node = (abstractExecNode) iter.next();
								if (node instanceof ExecDataMap)
								{
										//1.先取出分组合并节点
										if (!node.getNodeData().isWorkitemCreated())
										{
												ExecDataMap dataMapNode = (ExecDataMap) node;

												//2.取出关系键
												String splitRelationKey = null;
												List datamaps = dataMapNode.getDataMapCollection();
												// Every item is tested, so when several keys have a
												// meta relation the last one wins; no match leaves
												// the key null and skips the node.
												for (Iterator iterDataMap = datamaps.iterator(); iterDataMap.hasNext();)
												{
														DataMapItem item = (DataMapItem) iterDataMap.next();
														MapMetaLinkedRelation mapLinkedRelation = context.getMidBillContext().getMetaRelation(item.getKey());
														if (mapLinkedRelation != null)
														{
																splitRelationKey = item.getKey();
														}
												}

												//3.如果有关系键，并且找到对应工作项，那么进入重新分流
												if (splitRelationKey != null)
												{
														int recheckWorkItem = node.getNodeData().getLastWorkItemID();
														// A negative last work item ID is treated as none,
														// and the node is skipped.
														if (recheckWorkItem >= 0)
														{
																//4.构造参数
																int nState = instance.getDataCache().getWorkItem().getWorkItem(recheckWorkItem).getWorkitemState();
																InstanceSplitData splitData = new InstanceSplitData();
																splitData.relationKey = splitRelationKey;
																splitData.workitemID = recheckWorkItem;
																splitData.startInstance = false;

																// This is set before the state test, so the context
																// keeps this split data even when the node is not
																// entered.
																context.setSplitData(splitData);

																// Example: FINISHED with restartOnRecheck false
																// enters nothing; with true the node is entered
																// under function ID 20.
																if (nState == WorkItemState.FINISHED || nState == WorkItemState.DISABLE)
																{
																		if (restartOnRecheck)
																		{
																				context.setFuntionID(20);
																				node.enter(context);
																		}
																}
																else if (nState == WorkItemState.ACCEPTED || nState == WorkItemState.NEW)
																{
																		context.setFuntionID(13);
																		node.enter(context);
																}
																else
																{
																		// Any other state returns at once, so nodes later in
																		// the iteration are not visited.
																		return null;
																}
														}
												}
										}
								}
						}
						return null;
				}
				catch (Throwable e)
				{
						throw rethrow(e);
				}
		}

		//不包装地重新抛出异常
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
		{
				// The cast to T is erased, so the Throwable is thrown as it is even when checked;
				// the RuntimeException return type only lets callers write throw rethrow(e).
				throw (T) thrown;
		}
}
