/*
 * Reuses the decision-task node and model types and has no types of its own. Its load runs the
 * decision-task chain, which sets the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.DecisionTaskNode;
import com.vellelia.myerp.workflow.model.node.DecisionTask;

public class LevelLineNodeLoadImpl extends DecisionTaskNodeLoadImpl {
	public LevelLineNodeLoadImpl(DecisionTask decisionTask, DecisionTaskNode modelDecisionTask) {
		super(decisionTask, modelDecisionTask);
	}

	public void load() {
		super.load();
	}
}
