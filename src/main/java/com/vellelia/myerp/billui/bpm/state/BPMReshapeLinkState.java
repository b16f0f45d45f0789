/*
 * When the user drags a link's bend handle, rebuilds the matching Transition's line from the
 * link's current shape. The transition is found by its end node keys and given a fresh
 * WFBrokenLine and a center position string. Its UI, if present, gets the same bend flag and
 * center point.
 */
package com.vellelia.myerp.billui.bpm.state;

import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.state.ReshapeLinkState;
import com.vellelia.myerp.billui.bpm.workflow.WorkflowDesignerPane;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;

import java.awt.Point;
import java.awt.event.MouseEvent;

/***
 * 转折链接状态, 用户点击出现中间的小正方形图标之后, 拉拽中间的小正方形图标
 */
public class BPMReshapeLinkState extends ReshapeLinkState {

	public BPMReshapeLinkState(IOperationContext operationContext) {
		super(operationContext);

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();
		BaseLink selectedLink = (BaseLink) mainDrawPane.selectModel.getSelectedElement();

		WorkflowDesignerPane designerPane = (WorkflowDesignerPane) this.context.getDrawPane().getDesignPane();
		Transition transition = designerPane.getWorkflow().getTriansition(selectedLink.getFromNode().getKey(), selectedLink.getToNode().getKey());
		 
		// A new line replaces the old one each time. Only a reshaped link gets the center point
		// and empty first and second segments; any other link is just marked unbroken.
		WFBrokenLine line = new WFBrokenLine();
		if (selectedLink.isReshapeLink()) {
			  
			line.setX(selectedLink.centerX);
			line.setY(selectedLink.centerY);
			
			WFBrokenLine first = new WFBrokenLine();
			WFBrokenLine second = new WFBrokenLine();
			line.setFirst(first);
			line.setSecond(second);
		} 
		line.setBroken(selectedLink.isReshapeLink());
		transition.setBrokenLine(selectedLink.isReshapeLink());
		transition.setPosition(selectedLink.centerX + "," + selectedLink.centerY);
		transition.setLine(line);
		
		// A transition without a UI is updated in the model only.
		if(transition.getUi()!=null){
			transition.getUi().setBrokenLine(selectedLink.isReshapeLink());
			transition.getUi().setP2(new Point(selectedLink.centerX,selectedLink.centerY));
		} 
	}

}
