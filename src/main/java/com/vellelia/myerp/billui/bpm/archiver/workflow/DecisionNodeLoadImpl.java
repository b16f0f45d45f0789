/*
 * Loads a Decision workflow node into its DecisionNode model element. It extends the base loader
 * directly, so load copies only the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.DecisionNode;
import com.vellelia.myerp.workflow.model.node.Decision;

public class DecisionNodeLoadImpl extends BaseNodeLoadImpl {
	private Decision decision = null;
	private DecisionNode modelDecision = null;

	public DecisionNodeLoadImpl(Decision decision, DecisionNode modelDecision) {
		super(decision, modelDecision);
		this.decision = decision;
		this.modelDecision = modelDecision;
	}

	public void load() {
		super.load();
	}
}
