/*
 * Adds a workflow model node for each node placed on the designer canvas. mousePressed lets the
 * base state create the canvas node, then createNode builds the matching workflow node type.
 * createNode copies the key, caption, id and start position and attaches a NodeUI. The result is
 * appended to the designer's workflow node list, and nothing is added when the base state produced
 * no node.
 */
package com.vellelia.myerp.billui.bpm.state;

import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.state.NewNodeState;
import com.vellelia.myerp.billui.bpm.workflow.WorkflowDesignerPane;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.model.node.Audit;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.BranchEnd;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Embbed;
import com.vellelia.myerp.workflow.model.node.End;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.NodeUI;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 在界面上添加节点状态
 */
public class BPMNewNodeState extends NewNodeState {

	public BPMNewNodeState(IOperationContext operationContext) {
		super(operationContext);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		WorkflowDesignerPane designerPane = (WorkflowDesignerPane) this.context.getDrawPane().getDesignPane();
		// newNode is set by the base mousePressed; null means the press placed nothing, so the
		// model is left unchanged.
		if (this.newNode == null) {
			return;
		}
		Node node = this.createNode(this.newNode);
		designerPane.getWorkflow().getNodes().add(node);
	}

	private Node createNode(BaseAbstractNode modelNode) {
		Node workflowNode = null;
		int nodeType = modelNode.getNodeType();
		// The canvas node's numeric type code picks the model class, e.g. code 2 builds a Task and
		// code 9 an End; a code outside 1 to 14 matches no case and leaves workflowNode null.
		switch (nodeType) {
		case 1:
			workflowNode = new Begin();
			break;

		case 2:
			workflowNode = new Task();
			break;

		case 3:
			workflowNode = new Decision();
			break;

		case 4:
			workflowNode = new DecisionTask();
			break;

		case 5:
			workflowNode = new Fork();
			break;

		case 6:
			workflowNode = new Join();
			break;
		case 7:
			workflowNode = new State();
			break;

		case 8:
			workflowNode = new BranchEnd();
			break;

		case 9:
			workflowNode = new End();
			break;

		case 10:
			workflowNode = new VoteTask();
			break;

		case 11:
			workflowNode = new Audit();
			break;

		case 12:
			workflowNode = new Embbed();
			break;

		case 13:
			workflowNode = new Sub();
			break;

		case 14:
			workflowNode = new DataMap();
			break;
		}

		// 生成自己的NodeUI并添加到节点中
		DefaultNodeUIFacade faca = new DefaultNodeUIFacade();
		NodeUI ui = new NodeUI(faca, workflowNode);
		// The UI point and the model position string come from the same start point, so they
		// agree: a start of 40,60 gives the point (40,60) and the string "40,60".
		ui.setPosition(new Point(modelNode.getStartX(), modelNode.getStartY()));

		workflowNode.setUi(ui);
		// The key is copied from the canvas node so that the link, move, redirect and reshape
		// states can find this model node again with getNodeByKey.
		workflowNode.setKey(modelNode.getKey());
		workflowNode.setCaption(modelNode.getCaption());
		workflowNode.setId(VariantConvertor.toInt(modelNode.getPropertyValue("id")));
		String ps = modelNode.getStartX() + "," + modelNode.getStartY();
		workflowNode.setPosition(ps);
		return workflowNode;
	}

}
