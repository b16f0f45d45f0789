/*
 * Loads a fork node: after the base properties, copies the fork type and group key onto the
 * designer node under "forkType" and "groupkey".
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFForkNode;
import com.vellelia.myerp.workflow.model.node.Fork;

public class ForkNodeLoadImpl extends BaseNodeLoadImpl {
	private Fork fork = null;
	private WFForkNode wfForkNode = null;

	public ForkNodeLoadImpl(Fork _fork, WFForkNode _wfForkNode) {
		super(_fork, _wfForkNode);
		this.fork = _fork;
		this.wfForkNode = _wfForkNode;
	}

	@Override
	public void load() {
		super.load();

		// ForkType
		wfForkNode.setPropertyValue("forkType", fork.getForkType());
		// The join node loader uses the same "groupkey" property key.
		wfForkNode.setPropertyValue("groupkey", fork.getGroupKey());
	}

}
