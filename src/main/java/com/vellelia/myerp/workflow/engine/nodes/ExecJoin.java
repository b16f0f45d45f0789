/*
 * Merges parallel branches: each arrival through enter raises the node's vote-pass count and
 * records a pending transition from the arriving node to this one. execute releases the join only
 * when the count equals the configured branch count. On release the count resets to zero, and this
 * join's pending transitions are removed and handed to the instance's doJoin. The execution ID
 * that doJoin returns becomes the node's parent before it leaves. Arrivals short of the set return
 * without leaving, so the flow waits for the other branches.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.row.DLatestTransition;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Swimline;

import java.util.ArrayList;

public class ExecJoin extends abstractExecNode {

	private int joinValveCount = -1;// 流转至[汇聚点]的线路条数
	private boolean clearPeerTask = false;// 是否清除同层级所有待处理任务

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public void init(WFInstance instance, Node node, Swimline swimline) {
		super.init(instance, node, swimline);
		Join joinNode = (Join) node;
		this.setJoinValveCount(joinNode.getJoinCount());
		this.setClearPeerTask(joinNode.getClearPeerTask());
	}

	@Override
	public synchronized void enter(MWorkflowExecContext context) {
		abstractExecNode pre_node = context.getCurExecNode();
		// The count and the transition row are recorded before the function check below, so both
		// are already in place when a function other than 1 throws.
		nodeData.setVotePassCount(nodeData.getVotePassCount() + 1);
		DLatestTransition latestTransition = new DLatestTransition();//取上一节点的节点ID，与当前节点ID，作为待合并汇聚点
		latestTransition.setInstanceID(instance.getInstanceID());
		latestTransition.setSrcLatestExecID(context.getParentExecID());
		latestTransition.setSrcNodeID(pre_node.getID());
		latestTransition.setTgtNodeID(nodeId);
		instance.getDataCache().getLatestTransition().addRow(latestTransition);

		context.setCurExecNode(this);
		if (context.getFuntionID() == 1) {
			execute(context);
		} else {
			throw new BKError(key + " " + caption + "进入失败!");
		}
	}

	@Override
	protected final void execute(MWorkflowExecContext context) {
		int voteCount = nodeData.getVotePassCount();
		// With a join count of 3, the first two arrivals leave the count at 1 and 2 and return;
		// the third makes it 3 and fires the join.
		if (voteCount == joinValveCount) {// 多个分支的到位
			nodeData.setVotePassCount(0);
			ArrayList prevSrcNodeIDs = instance.getDataCache().getLatestTransition()
					.remove4Join(nodeId);// 去除本次合并点
			int parentExecID = instance.doJoin(context,prevSrcNodeIDs, nodeId);
			nodeData.setParentExecID(parentExecID);
			doLeave(context);
		}
	}

	public void setJoinValveCount(int joinValveCount) {
		this.joinValveCount = joinValveCount;
	}

	public boolean isClearPeerTask() {
		return clearPeerTask;
	}

	public void setClearPeerTask(boolean clearPeerTask) {
		this.clearPeerTask = clearPeerTask;
	}
}
