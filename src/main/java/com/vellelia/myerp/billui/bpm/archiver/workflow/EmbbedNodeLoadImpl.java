/*
 * Loads an Embbed workflow node into its EmbbedNode model element, and SubNodeLoadImpl builds on
 * it. Its load defers to the base loader for the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.EmbbedNode;
import com.vellelia.myerp.workflow.model.node.Embbed;

public class EmbbedNodeLoadImpl extends BaseNodeLoadImpl {
	private Embbed embbed = null;
	private EmbbedNode modelEmbbed = null;

	public EmbbedNodeLoadImpl(Embbed embbed, EmbbedNode modelEmbbed) {
		super(embbed, modelEmbbed);
		this.embbed = embbed;
		this.modelEmbbed = modelEmbbed;
	}

	public void load() {
		super.load();
	}
}
