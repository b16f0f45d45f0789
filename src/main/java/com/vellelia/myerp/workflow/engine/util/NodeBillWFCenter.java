/*
 * Keeps one node's bound workflow key, document key and sync flag, and either starts that workflow
 * as a sub-instance tied to the node or switches an execution context to the node. The sync flag
 * picks SUB_SYNC or SUB_DEP; instanceSync points the context at the node's instance and makes the
 * node current.
 */
package com.vellelia.myerp.workflow.engine.util;

import com.vellelia.myerp.workflow.common.InstanceMode;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/** 保存节点所绑定流程的相关细节，与抽离出的节点操作 */
public class NodeBillWFCenter {

	private abstractExecNode node = null;

	private WFInstance instance = null;

	private boolean sync = false;

	private String workflowKey = null;

	private String docKey = null;

	public NodeBillWFCenter(abstractExecNode node, boolean sync, String workflowKey, String docKey) {
		this.node = node;
		this.instance = node.getInstance();
		this.sync = sync;
		this.workflowKey = workflowKey;
		this.docKey = docKey;
	}

	/** 引用单据流程的启动 */
	public void startNodeBillInstance(MWorkflowExecContext midContext,int billID) {
		int subInstanceType = this.sync ? InstanceMode.SUB_SYNC : InstanceMode.SUB_DEP;
		midContext.getActiveContainer().startSubInstance(this.workflowKey, subInstanceType, this.node.getID(), this.docKey, billID, 0, midContext);
	}

	/** 发起同步 */
	public void instanceSync(MWorkflowExecContext ctx) {
		// The context is switched to this instance before the current node is set, so the node
		// belongs to the context it runs in.
		ctx.changeContext4EmbInstance(this.instance);
		ctx.setCurExecNode(node);
	}
}
