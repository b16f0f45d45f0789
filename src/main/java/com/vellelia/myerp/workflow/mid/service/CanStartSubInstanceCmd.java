/*
 * Decides whether a sub-workflow should start from a node of a parent instance, and answers with
 * one boolean in the reply document. The parent instance is found from the bill ID at value 1, and
 * the node from the key at value 0. The answer is true only when that node already has its work
 * items created and the bill at the reference bill ID has no sub-instance yet, or has one tied to
 * a different node or parent. Any Exception raised during the checks is printed and answered as
 * false instead of being thrown.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.engine.cmd.BillInstanceHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

public class CanStartSubInstanceCmd implements BaseWorkflowService{
	private WorkflowDocument document = null;
	/**
	 * Set by doJob from the parent workflow's node with the given key. It stays -1 when no parent
	 * instance row exists, and in that case doJob answers false before the value is used.
	 */
	private int nodeID = -1;
	/**
	 * Parent instance ID from the bill lookup. A negative value means there is no valid instance
	 * and leads straight to a false answer.
	 */
	private int instanceID = -1;
	
	public CanStartSubInstanceCmd(WorkflowDocument doc) {
		this.document = doc;
	}
	
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			String key = VariantConvertor.toString(this.document.getValue(0));
			int subInstanceBillID = VariantConvertor.toInt(this.document.getValue(1));
			int instanceBillID = this.document.getRefBillID();
			
			try {
				this.instanceID = BillInstanceHelper.getInstanceIDByBillID(context, subInstanceBillID, 0);
				boolean canStart = false;
				// 判断是否有效的实例
				if (this.instanceID >= 0){
					// 判断节点是否已触发
					BKRowSet nodeRS = context.getDBM().getPrepareResultSet(
							"select workflowID from wf_instance where instanceID=?", new Object[]{this.instanceID});
					boolean instanceRunning = true;
					if (nodeRS.bkSize() > 0){
						nodeRS.bkFirst();
						int workflowID = nodeRS.bkGetInt(1);
						nodeRS.close();
						WorkFlow wf = BPMConfigUtil.getWorkflow(workflowID, context.getMidBillContext());
						// Node IDs are resolved against the workflow definition that the parent
						// instance was started from.
						this.nodeID = wf.getNodeByKey(key).getId();
					}else{
						nodeRS.close();
						instanceRunning = false;
					}
					// 获取节点的状态
					if (instanceRunning){
						BKRowSet nodesRS = context.getDBM().getPrepareResultSet(
								"select isWorkitemCreated from WF_node where instanceID=? and nodeID=?",
								new Object[]{this.instanceID, this.nodeID});
						if (nodesRS.bkSize() > 0){
							nodesRS.bkFirst();
							// The flag column must be exactly 1. Any other value, or no WF_node
							// row for this instance and node, leaves canStart false.
							canStart = (nodesRS.bkGetInt(1) == 1 ? true : false);
							nodesRS.close();
						}else{
							nodesRS.close();
						}
					}
				}
				if (!canStart){
					return this.createResultDocument(false);
				}
				// 判断实例是否已经启动
				int subInstanceID = BillInstanceHelper.getSubInstanceIDByBillID(context.getMidBillContext(), instanceBillID, 0);
				boolean needStartSubWorkflow = false;
				if(subInstanceID < 0){
					needStartSubWorkflow = true;
				}else{
					BKRowSet rs = context.getDBM().getPrepareResultSet(
							"select subNodeID,parentInstanceID from wf_instance where instanceID=?",
							new Object[]{subInstanceID});
					rs.bkFirst();
					
					int subInstanceNodeID = rs.bkGetInt(1);
					int parentInstanceID = rs.bkGetInt(2);
					rs.close();
					
					// Example: an existing sub-instance with subNodeID 7 and parent 12, checked
					// against node 7 of instance 12, gives false because it is already started. A
					// mismatch in either ID gives true.
					if (subInstanceNodeID != this.nodeID || parentInstanceID != this.instanceID) {
						needStartSubWorkflow = true;
					} else {
						needStartSubWorkflow = false;
					}
				}
				return this.createResultDocument(needStartSubWorkflow);
			} catch (Exception e) {
				e.printStackTrace();
				return this.createResultDocument(false);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	private WorkflowDocument createResultDocument(boolean startSubWorkflow){
		WorkflowDocument ret = new WorkflowDocument();
		ret.setCmdID(this.document.getCmdID());
		ret.addData(5, startSubWorkflow);
		return ret;
	}

	// Rethrows checked exceptions that doJob does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
