/*
 * Loads a BranchEnd workflow node into its BranchEndNode model element. It adds nothing to the
 * base loader, so only the id, key and caption reach the model.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.BranchEndNode;
import com.vellelia.myerp.workflow.model.node.BranchEnd;

public class BranchEndNodeLoadImpl extends BaseNodeLoadImpl {
	private BranchEnd branchEnd = null;
	private BranchEndNode modelBranchEnd = null;

	public BranchEndNodeLoadImpl(BranchEnd branchEnd, BranchEndNode modelBranchEnd) {
		super(branchEnd, modelBranchEnd);
		this.branchEnd = branchEnd;
		this.modelBranchEnd = modelBranchEnd;
	}

	public void load() {
		super.load();
	}
}
