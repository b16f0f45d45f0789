/*
 * When a drag ends, copies the moved canvas node's start coordinates into the matching workflow
 * model node, both as its "x,y" position string and as its UI point.
 */
package com.vellelia.myerp.billui.bpm.state;

import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.state.NodeMoveState;
import com.vellelia.myerp.billui.bpm.element.node.BaseNode;
import com.vellelia.myerp.billui.bpm.workflow.WorkflowDesignerPane;
import com.vellelia.myerp.workflow.model.node.Node;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class BPMNodeMoveState extends NodeMoveState {

	public BPMNodeMoveState(IOperationContext operationContext) {
		super(operationContext);

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		WorkflowDesignerPane designerPane = (WorkflowDesignerPane) this.context.getDrawPane().getDesignPane();
		// The designer's current element is taken to be the node just moved and is cast to
		// BaseNode; its key locates the model node.
		BaseNode basenode = (BaseNode) designerPane.getCurrentElement();
		Node node = designerPane.getWorkflow().getNodeByKey(basenode.getKey());
		node.setPosition(basenode.getStartX()+","+basenode.getStartY());
		node.getUi().setPosition(new Point(basenode.getStartX(),basenode.getStartY()));
	}

}
