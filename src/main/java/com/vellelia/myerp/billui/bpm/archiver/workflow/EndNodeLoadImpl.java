/*
 * Loads an End workflow node into its EndNode model element. Its load defers to the base loader,
 * which copies the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.EndNode;
import com.vellelia.myerp.workflow.model.node.End;

public class EndNodeLoadImpl extends BaseNodeLoadImpl {
	private End end = null;
	private EndNode modelEnd = null;

	public EndNodeLoadImpl(End end, EndNode modelEnd) {
		super(end, modelEnd);
		this.end = end;
		this.modelEnd = modelEnd;
	}

	public void load() {
		super.load();
	}
}
