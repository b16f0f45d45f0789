/*
 * Mirrors a link drawn on the designer canvas into the workflow model. Once the base state accepts
 * the link, a Transition is built between the model nodes found by the link's end keys. It gets
 * its own TransitionUI and line geometry, and is registered on both end nodes.
 */
package com.vellelia.myerp.billui.bpm.state;

import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.state.NewLinkState;
import com.vellelia.myerp.billui.bpm.workflow.WorkflowDesignerPane;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.TransitionUI;

import java.awt.Point;

public class BPMNewLinkState extends NewLinkState {

	public BPMNewLinkState(IOperationContext operationContext) {
		super(operationContext);
	}

	@Override
	public boolean realAddLink(Point point) {
		// The base state decides whether the link is added, and the model is touched only when it
		// returns true; the same result goes back to the caller.
		boolean isAddLink = super.realAddLink(point);
		WorkflowDesignerPane designerPane = (WorkflowDesignerPane) this.context.getDrawPane().getDesignPane();
		if (isAddLink) {

			Transition transition = new Transition();
			Node fromNode = designerPane.getWorkflow().getNodeByKey(this.newLink.getFromNode().getKey());
			Node toNode = designerPane.getWorkflow().getNodeByKey(this.newLink.getToNode().getKey());
			transition.setSourceNode(fromNode);
			transition.setDestNode(toNode);
			transition.setTrgNode(toNode.getKey());
			TransitionUI ui = new TransitionUI(transition);
			transition.setUi(ui);
			WFBrokenLine line = new WFBrokenLine();
			// A reshaped link keeps its bend at the link's center point, stored on the line
			// together with empty first and second segments.
			if (this.newLink.isReshapeLink()) {
				line.setX(this.newLink.centerX);
				line.setY(this.newLink.centerY);
				WFBrokenLine first = new WFBrokenLine();
				WFBrokenLine second = new WFBrokenLine();
				line.setFirst(first);
				line.setSecond(second);
			}
			line.setBroken(this.newLink.isReshapeLink());
			transition.setBrokenLine(this.newLink.isReshapeLink());
			// The position is saved as an "x,y" string, so a center of 120,80 is stored as
			// "120,80".
			transition.setPosition(this.newLink.centerX + "," + this.newLink.centerY);
			transition.setLine(line);
			fromNode.getTransitionCollection().add(transition);
			toNode.getTransitionCollection().add(transition);
		}
		return isAddLink;
	}

}
