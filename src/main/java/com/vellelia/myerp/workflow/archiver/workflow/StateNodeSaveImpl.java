/*
 * Saves a state node: after BaseNodeSaveImpl writes the base values, reads the WFStateNode's
 * state, optTrigger and optKey properties back into the State model.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFStateNode;
import com.vellelia.myerp.workflow.model.node.State;

public class StateNodeSaveImpl extends BaseNodeSaveImpl {
	private State stateModel = null;
	private WFStateNode wfStateNode = null;
	
	public StateNodeSaveImpl(State stateModel, WFStateNode wfStateNode) {
		super(stateModel, wfStateNode);
		this.stateModel = stateModel;
		this.wfStateNode = wfStateNode;
	}
	
	@Override
	public void save() {
		super.save();

		// Values pass through VariantConvertor rather than casts and use the exact keys
		// StateNodeLoadImpl writes.
		stateModel.setState(VariantConvertor.toString(wfStateNode.getPropertyValue("state")));
		stateModel.setOptTrigger(VariantConvertor.toBool(wfStateNode.getPropertyValue("optTrigger"))); 
		stateModel.setOptKey(VariantConvertor.toString(wfStateNode.getPropertyValue("optKey")));

	}
}
