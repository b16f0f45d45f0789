/*
 * Loads a Fork workflow node into its ForkNode model element. Its load defers to the base loader,
 * which copies the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.ForkNode;
import com.vellelia.myerp.workflow.model.node.Fork;

public class ForkNodeLoadImpl extends BaseNodeLoadImpl {
	private Fork fork = null;
	private ForkNode modelFork = null;

	public ForkNodeLoadImpl(Fork fork, ForkNode modelFork) {
		super(fork, modelFork);
		this.fork = fork;
		this.modelFork = modelFork;
	}

	public void load() {
		super.load();
	}
}
