/*
 * Loads a state node: after BaseNodeLoadImpl copies the base node values, writes the State model's
 * state, optTrigger and optKey into the WFStateNode's property store under those same keys.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFStateNode;
import com.vellelia.myerp.workflow.model.node.State;

public class StateNodeLoadImpl extends BaseNodeLoadImpl {
	private State stateModel = null;
	private WFStateNode wfStateNode = null;
	
	public StateNodeLoadImpl(State stateModel, WFStateNode wfStateNode) {
		super(stateModel, wfStateNode);
		this.stateModel = stateModel;
		this.wfStateNode = wfStateNode;
	}
	
	@Override
	public void load() {
		super.load();

		wfStateNode.setPropertyValue("state", stateModel.getState());
		wfStateNode.setPropertyValue("optTrigger", stateModel.isOptTrigger());
		wfStateNode.setPropertyValue("optKey", stateModel.getOptKey());
	}
}
