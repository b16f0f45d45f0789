/*
 * Loads a Sub workflow node into its SubNode model element through the Embbed loader. That chain
 * ends at the base loader's id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.SubNode;
import com.vellelia.myerp.workflow.model.node.Sub;

public class SubNodeLoadImpl extends EmbbedNodeLoadImpl {
	private Sub sub = null;
	private SubNode modelSub = null;

	public SubNodeLoadImpl(Sub sub, SubNode modelSub) {
		super(sub, modelSub);
		this.sub = sub;
		this.modelSub = modelSub;
	}

	public void load() {
		super.load();
	}
}
