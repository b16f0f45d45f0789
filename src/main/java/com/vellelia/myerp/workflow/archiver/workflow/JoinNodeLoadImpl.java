/*
 * Loads a join node. The join count and clear-peer-task flag are bundled into one TJoinCondition
 * stored under "joinCondition", and the group key is stored under "groupkey", after the superclass
 * loads the base properties.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFJoinNode;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.property.object.TJoinCondition;

public class JoinNodeLoadImpl extends BaseNodeLoadImpl {
	private Join join = null;
	private WFJoinNode wfJoinNode = null;

	public JoinNodeLoadImpl(Join _join, WFJoinNode _wfJoinNode) {
		super(_join, _wfJoinNode);
		this.join = _join;
		this.wfJoinNode = _wfJoinNode;
	}

	@Override
	public void load() {
		super.load();

		// join
		TJoinCondition joinProperty = new TJoinCondition();
		joinProperty.setJoinCount(join.getJoinCount());
		joinProperty.setClearPeerTask(join.getClearPeerTask());
		wfJoinNode.setPropertyValue("joinCondition", joinProperty);

		wfJoinNode.setPropertyValue("groupkey", join.getGroupKey());
	}

}
