/*
 * Copies a Transition's line geometry onto its TransitionLink model element: whether the line is
 * broken, and its center point.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.archiver.workflow.intf.ILinkLoadImpl;
import com.vellelia.myerp.billui.bpm.element.TransitionLink;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;

public class TransitionLinkLoadImpl implements ILinkLoadImpl {
	private Transition link = null;
	private TransitionLink modelLink = null;

	public TransitionLinkLoadImpl(Transition link, TransitionLink modelLink) {
		this.link = link;
		this.modelLink = modelLink;
	}

	public void load() {
		// The cast expects the transition's line to be a WFBrokenLine. Any other line type throws
		// ClassCastException here.
		WFBrokenLine line = (WFBrokenLine) this.link.getLine();
		// A broken line makes the link reshapeable, and the line's x and y become the link's
		// center coordinates.
		this.modelLink.setReshapeLink(line.isBroken());
		this.modelLink.centerX = line.getX();
		this.modelLink.centerY = line.getY();
	}
}
