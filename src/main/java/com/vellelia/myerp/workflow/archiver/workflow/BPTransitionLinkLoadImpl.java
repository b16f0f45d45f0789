/*
 * Copies one Transition into a BPMTransitionLink: scalar fields go into named link properties,
 * enum fields as their string form, the polyline through LineLoadUtil, and workflow properties
 * only when the transition has any. BPTransitionLinkSaveImpl reads the same property names back.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.workflow.archiver.workflow.intf.ILinkLoadImpl;
import com.vellelia.myerp.workflow.element.transition.BPMTransitionLink;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.model.enums.TransitionFunctionType;
import com.vellelia.myerp.workflow.model.enums.TransitionType;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;

/**
 * 普通连线加载器
 * 加载连线属性到BPMN图元
 *
 */
public class BPTransitionLinkLoadImpl implements ILinkLoadImpl {
	private Transition transition = null;
	private BPMTransitionLink link = null;
	
	public BPTransitionLinkLoadImpl(Transition param, BPMTransitionLink link)
	{
		this.transition = param;
		this.link = link;
	}
	
	@Override
	public void load()
	{
		link.setPropertyValue("id", this.transition.getId());
		// Enums are stored as text; the save side turns them back with TransitionType.parse and
		// TransitionFunctionType.parse.
		link.setPropertyValue("TransitionType", TransitionType.toString(this.transition.getTransitionType()));
		link.setPropertyValue("TransitionFunctionType", TransitionFunctionType.toString( this.transition.getTransitionFunctionType()));
		
		link.setPropertyValue("preCondition", this.transition.getPreCondition());
		link.setPropertyValue("Condition", this.transition.getCondition());
		link.setPropertyValue("description", this.transition.getDescription());
		link.setPropertyValue("state", this.transition.getState());
		link.setPropertyValue("optTrigger", this.transition.isOptTrigger());
		link.setPropertyValue("optKey", this.transition.getOptKey());
		
		// 将连线的折线信息转到图元中
		ILinkLine rootLine = LineLoadUtil.loadLine(this.transition);
		// The polyline built from the transition replaces whatever root line the link had.
		link.setRootLine(rootLine);
		
		WorkflowProperties source = this.transition.getWorkflowProperties();
		if (source != null) {
			// A new property object is attached to the link before it is filled, so the link holds
			// the very object transferTo populates; with no source, the link's existing property
			// object is left as it is.
			TWorkflowProperty target = new TWorkflowProperty(true, false);
			link.setWorkflowProperty(target);
			PropertyLoadUtil.transferTo(source, target);
		}
	}
}
