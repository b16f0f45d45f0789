/*
 * Copies a workflow Transition's attributes onto a diagram LinkElement so the designer can show
 * and edit them. The constructor stores both objects. load writes the scalar attributes as named
 * properties on the link and then rebuilds the drawn line. TransitionLinkSaveImpl reads these same
 * property keys back.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.workflow.archiver.workflow.intf.ILinkLoadImpl;
import com.vellelia.myerp.workflow.model.attribute.Transition;

import unnamed.LinkElement;

public class TransitionLinkLoadImpl implements ILinkLoadImpl {
	
	private Transition	transition	= null;
	
	private LinkElement	link		= null;
	
	public TransitionLinkLoadImpl(Transition transition, LinkElement link) {
		super();
		this.transition = transition;
		this.link = link;
	}
	
	@Override
	public void load() {
		this.link.setPropertyValue("id", this.transition.getId());
		this.link.setPropertyValue("preCondition", this.transition.getPreCondition());
		this.link.setPropertyValue("Condition", this.transition.getCondition());
		this.link.setPropertyValue("description", this.transition.getDescription());
		this.link.setPropertyValue("state", this.transition.getState());
		
		this.link.setPropertyValue("optTrigger", this.transition.isOptTrigger());
		this.link.setPropertyValue("optKey", this.transition.getOptKey());
		
		// LineLoadUtil builds the line geometry from the transition, and it becomes the link's
		// root line, which TransitionLinkSaveImpl later hands to LineSaveUtil.
		ILinkLine line = LineLoadUtil.loadLine(this.transition);
		this.link.setRootLine(line);
	}
	
}
