/*
 * Loads a Join workflow node into its JoinNode model element. Its load defers to the base loader,
 * which copies the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.JoinNode;
import com.vellelia.myerp.workflow.model.node.Join;

public class JoinNodeLoadImpl extends BaseNodeLoadImpl {
	private Join join = null;
	private JoinNode modelJoin = null;

	public JoinNodeLoadImpl(Join join, JoinNode modelJoin) {
		super(join, modelJoin);
		this.join = join;
		this.modelJoin = modelJoin;
	}

	public void load() {
		super.load();
	}
}
