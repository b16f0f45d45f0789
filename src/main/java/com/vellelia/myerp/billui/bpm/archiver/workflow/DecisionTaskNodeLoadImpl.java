/*
 * Middle link of the task loader chain, extended by the Audit, LayerItem and LevelLine loaders.
 * Its load passes through TaskNodeLoadImpl to the base loader, which sets the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.DecisionTaskNode;
import com.vellelia.myerp.workflow.model.node.DecisionTask;

public class DecisionTaskNodeLoadImpl extends TaskNodeLoadImpl {
	private DecisionTask decisionTask = null;
	private DecisionTaskNode modelDecisionTask = null;

	public DecisionTaskNodeLoadImpl(DecisionTask decisionTask, DecisionTaskNode modelDecisionTask) {
		super(decisionTask, modelDecisionTask);
		this.decisionTask = decisionTask;
		this.modelDecisionTask = modelDecisionTask;
	}

	public void load() {
		super.load();
	}
}
