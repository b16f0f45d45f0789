/*
 * Saves a join node: it unpacks the "joinCondition" TJoinCondition back into the Join model's
 * count and clear-peer-task flag, then copies "groupkey", after the base save.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFJoinNode;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.property.object.TJoinCondition;

public class JoinNodeSaveImpl extends BaseNodeSaveImpl {
	private Join join = null;
	private WFJoinNode wfJoinNode = null;

	public JoinNodeSaveImpl(Join _join, WFJoinNode _wfJoinNode) {
		super(_join, _wfJoinNode);
		this.join = _join;
		this.wfJoinNode = _wfJoinNode;
	}

	@Override
	public void save() {
		super.save();

		// Join
		TJoinCondition joinProperty = (TJoinCondition) wfJoinNode.getPropertyValue("joinCondition");
		// Without a join condition property, the model keeps its previous join count and flag.
		if (joinProperty != null) {
			join.setJoinCount(joinProperty.getJoinCount());
			join.setClearPeerTask(joinProperty.isClearPeerTask());
		}

		join.setGroupKey((String) wfJoinNode.getPropertyValue("groupkey"));
	}

}
