/*
 * Loads a VoteTask workflow node into its VoteTaskNode model element. It extends the base loader
 * directly rather than the task loader, so only the id, key and caption are copied.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.VoteTaskNode;
import com.vellelia.myerp.workflow.model.node.VoteTask;

public class VoteTaskNodeLoadImpl extends BaseNodeLoadImpl {
	private VoteTask voteTask = null;
	private VoteTaskNode modelVoteTask = null;

	public VoteTaskNodeLoadImpl(VoteTask voteTask, VoteTaskNode modelVoteTask) {
		super(voteTask, modelVoteTask);
		this.voteTask = voteTask;
		this.modelVoteTask = modelVoteTask;
	}

	public void load() {
		super.load();
	}
}
