/*
 * Pre-starts a workflow for a bill. It resolves the bill's meta key to a bound workflow key and
 * then to a workflow ID, and loads the workflow model. It then takes a Task node from the
 * assistance collections of the Begin nodes. It applies for a new instance ID and runs a
 * StartInstance action through the container manager. A missing mapping or a missing Task ends it
 * silently, while an empty key or an unknown workflow raises BKError.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.config.model.MapInfo;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.engine.action.StartInstance;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;

import java.util.List;

/**
 * 预启动流程的辅助类
 */
public class AdvanceStartHelper {
	
	/**
	 * 根据单据启动流程
	 */
	public static final void advanceStart(MBillContext mcontext, BillDocument doc) throws Throwable {
		MapInfo m = BPMConfigUtil.getBillWFMapInfoByMetaKey(doc.getMetaKey(), mcontext);
		// A bill with no mapping is not an error: no workflow is bound, so nothing starts.
		if (m == null)
			return;
		String wfKey = m.getWFKey();
		if (wfKey == null || wfKey.length() == 0) {
			throw new BKError("指定的单据" + doc.getMetaKey() + "没有对应的绑定流程");
		}
		
		Integer wfID = BPMConfigUtil.getWorkflowIDByKey(wfKey, mcontext);
		// -1 is treated the same as a missing ID, meaning the key names no known workflow.
		if (wfID == null || wfID.intValue() == -1) {
			throw new BKError("指定的流程" + wfKey + "不存在");
		}
		
		WorkFlow workflow = BPMConfigUtil.getWorkflow(wfID, mcontext);
		
		// 查找任务备选节点
		Task assitNode = null;
		List<Node> nodes = workflow.getNodes();
		// Each Begin node's assistance collection is checked. The assignment overwrites, so the
		// last Task found across all Begin nodes is the one started.
		for (Node node:nodes) {
			if (node instanceof Begin) {
				Begin b = (Begin)node;
				List<Node> slaveNodes = b.getAssistanceCollection();
				for (Node sub_node:slaveNodes) {
					if (sub_node instanceof Task) {
						assitNode = (Task)sub_node;
					}
				}
			}
		}
		
		// Without a Task candidate the method returns before an instance ID is applied for.
		if (assitNode == null) {
			return;
		}
		
		// 申请实例ID并启动流程实例
		int instanceID = WorkflowSeed.applyID(mcontext, 1);
		MWorkflowExecContext context = new MWorkflowExecContext(mcontext, true);
		StartInstance start = new StartInstance(context, instanceID, doc.getBillID(), doc.getMetaKey(), wfID.intValue(),assitNode);
        ContainerManager.getContainerManager().serviceEnter(start, context);
	}
	
}
