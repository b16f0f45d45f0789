/*
 * Loads a Begin workflow node into its BeginNode model element. Its load only defers to the base
 * loader, so the model gets the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.BeginNode;
import com.vellelia.myerp.workflow.model.node.Begin;

public class BeginNodeLoadImpl extends BaseNodeLoadImpl {
	private Begin begin = null;
	private BeginNode modelBegin = null;

	public BeginNodeLoadImpl(Begin begin, BeginNode modelBegin) {
		super(begin, modelBegin);
		this.begin = begin;
		this.modelBegin = modelBegin;
	}

	public void load() {
		super.load();
	}
}
