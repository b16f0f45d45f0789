/*
 * Saves a fork node by casting the "forkType" and "groupkey" designer properties straight back
 * onto the Fork model after the base save, mirroring ForkNodeLoadImpl.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFForkNode;
import com.vellelia.myerp.workflow.model.enums.ForkType;
import com.vellelia.myerp.workflow.model.node.Fork;

public class ForkNodeSaveImpl extends BaseNodeSaveImpl {
	private Fork fork = null;
	private WFForkNode wfForkNode = null;

	public ForkNodeSaveImpl(Fork _fork, WFForkNode _wfForkNode) {
		super(_fork, _wfForkNode);
		this.fork = _fork;
		this.wfForkNode = _wfForkNode;
	}

	@Override
	public void save() {
		super.save();

		// ForkType
		fork.setForkType((ForkType) wfForkNode.getPropertyValue("forkType"));
		// These plain casts accept null, but a stored value of any other type throws
		// ClassCastException.
		fork.setGroupKey((String) wfForkNode.getPropertyValue("groupkey"));
	}

}
