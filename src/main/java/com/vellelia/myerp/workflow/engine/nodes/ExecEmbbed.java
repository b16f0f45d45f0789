/*
 * Runs an embedded sub-workflow node. During init it reads the sub-workflow key and whether the
 * node's mode is synchronous. Entering with function ID 1 starts the sub-instance and, in
 * asynchronous mode, leaves straight away. Entering with function ID 4 switches the context to
 * this node's instance and then leaves. Any other function ID does nothing.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.workflow.common.InstanceMode;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.Embbed;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;

/**
 * 嵌入式的流程
 */

public class ExecEmbbed extends abstractExecNode {

	private boolean synchronous = false;//true:同步 false:异步
	private String subWorkFlowKey = null;//要发起的子流程key

	@Override
	public int getType() {
		return 11;
	}

	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		super.init(instance, node, swimline);
		Embbed embbed = (Embbed) node;
		this.setSubWorkFlowKey(embbed.getSubWorkFlowKey());
		// Only Mode.Synchronous gives EMBBED_SYNC; every other mode starts the sub-instance as
		// EMBBED_DEP.
		this.setSynchronous(embbed.getMode() == Mode.Synchronous);
	}

	@Override
	public synchronized void enter(MWorkflowExecContext context) {
		if (context.getFuntionID() == 1) {
			context.setCurExecNode(this);
			this.execute(context);
		} else if (context.getFuntionID() == 4) {
			// The context is switched to this node's instance before it becomes the current node,
			// so doLeave runs against the embedding instance.
			context.changeContext4EmbInstance(this.instance);

			context.setCurExecNode(this);
			this.doLeave(context);
		}
	}

	@Override
	protected final void execute(MWorkflowExecContext context) {
		// 记录上级执行项
		this.nodeData.setParentExecID(context.getParentExecID());
		// 嵌入式流程可以启动同步异步
		context.getActiveContainer().startSubInstance(this.subWorkFlowKey,
				this.synchronous ? InstanceMode.EMBBED_SYNC : InstanceMode.EMBBED_DEP,
				this.getID(),
				this.instance.getMetaKey(), 
				this.instance.getRefBillID(),
				this.instance.getMainDoc().getDocType(),
				context);

		//异步时直接离开本节点，同步时不在此处离开
		if (!this.synchronous) {
			// A synchronous embed stays on this node; it leaves later through the function-ID-4
			// path of enter.
			this.doLeave(context);
		}
	}

	public String getSubWorkFlowKey() {
		return subWorkFlowKey;
	}

	public void setSubWorkFlowKey(String subWorkFlowKey) {
		this.subWorkFlowKey = subWorkFlowKey;
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

}
