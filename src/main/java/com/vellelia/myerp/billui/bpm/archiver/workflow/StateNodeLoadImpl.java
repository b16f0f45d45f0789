/*
 * Loads a State workflow node into its StateNode model element. It extends the base loader
 * directly, so load copies only the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.StateNode;
import com.vellelia.myerp.workflow.model.node.State;

public class StateNodeLoadImpl extends BaseNodeLoadImpl {
	private State state = null;
	private StateNode modelState = null;

	public StateNodeLoadImpl(State state, StateNode modelState) {
		super(state, modelState);
		this.state = state;
		this.modelState = modelState;
	}

	public void load() {
		super.load();
	}
}
