/*
 * Keeps the workflow model in step when the user drags one end of an existing link onto another
 * node. realRedirect records the link's end keys, lets the base state move the link, then reads
 * the keys again to decide whether the source or the target end moved. redirectTransition then
 * moves the Transition from the old end node's collection to the new one.
 */
package com.vellelia.myerp.billui.bpm.state;

import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.state.RedirectLinkState;
import com.vellelia.myerp.billui.bpm.workflow.WorkflowDesignerPane;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.node.Node;

/**
 * 重定向链接状态, 用户鼠标移动(改变)连线
 */
public class BPMRedirectLinkState extends RedirectLinkState {

	public BPMRedirectLinkState(IOperationContext operationContext) {
		super(operationContext);
	}

	@Override
	public boolean realRedirect() {
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();
		BaseLink selectLink = (BaseLink) mainDrawPane.selectModel.getSelectedElement();
		WorkflowDesignerPane designerPane = (WorkflowDesignerPane) this.context.getDrawPane().getDesignPane();
		// The keys are read before the base call because the redirect rewrites the link's ends,
		// and the old pair is needed to find the existing Transition.
		String fromNodeKey = selectLink.fromNode.getKey();
		String toNodeKey = selectLink.toNode.getKey();

		boolean isRedirect = super.realRedirect();

		String newFromNodeKey = selectLink.fromNode.getKey();
		String newToNodeKey = selectLink.toNode.getKey();
		// A target change is the default. Only a successful redirect that changes the source and
		// keeps the target counts as a source move, so A->B becoming C->B gives false, while A->B
		// becoming A->D stays true.
		boolean isToNodeChange = true;
		if (isRedirect && !fromNodeKey.equals(newFromNodeKey)) { // 移动源节点
			if (toNodeKey.equals(newToNodeKey)) { // 目标节点没有变
				isToNodeChange = false;
			}
		}

		// This runs whatever isRedirect is; with unchanged keys the target branch removes the
		// transition and adds it back on the same node.
		redirectTransition(designerPane, fromNodeKey, toNodeKey, newFromNodeKey, newToNodeKey, isToNodeChange);
		return isRedirect;

	}

	/**
	 * 重定向Redirect之后同时更新工作流设计器中的model
	 * 
	 * @param designerPane
	 * @param fromNodeKey
	 *            移动前源节点的Key
	 * @param toNodeKey
	 *            移动前目标节点的Key
	 * @param newFromNodeKey
	 *            移动后源节点的Key
	 * @param newToNodeKey
	 *            移动后目标节点的Key
	 * @param isToNodeChange
	 *            是否有目标节点移动
	 */
	private void redirectTransition(WorkflowDesignerPane designerPane, String fromNodeKey, String toNodeKey,
			String newFromNodeKey, String newToNodeKey, boolean isToNodeChange) {
		Transition transition = designerPane.getWorkflow().getTriansition(fromNodeKey, toNodeKey);
		// 根据线移动方向, 判断sourceNode还是destNode更新
		if (isToNodeChange) {
			Node newToNode = designerPane.getWorkflow().getNodeByKey(newToNodeKey);
			// 移除oldNode上的Transition列表中的此transition
			transition.getDestNode().getTransitionCollection().remove(transition);
			transition.setDestNode(newToNode);// 更新transition的destNode为新(之前拉拽到)节点
			// The target key is also stored as a string, so it is updated together with destNode.
			transition.setTrgNode(newToNodeKey);
			newToNode.getTransitionCollection().add(transition);
		} else {
			Node newFromNode = designerPane.getWorkflow().getNodeByKey(newFromNodeKey);
			transition.getSourceNode().getTransitionCollection().remove(transition);

			transition.setSourceNode(newFromNode);// 更新transition的sourceNode为新(之前拉拽到)节点
			newFromNode.getTransitionCollection().add(transition);
		}
	}

}
