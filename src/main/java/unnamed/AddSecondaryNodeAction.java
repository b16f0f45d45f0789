/*
 * Handles an action on a swim-lane node by asking the graph to create one more node of the same
 * size, placed beside or above the controlled node depending on its secondary type.
 */
package unnamed;

import com.vellelia.myerp.workflow.element.commonnode.BaseSwimLineNode;

import java.awt.event.ActionEvent;

final class AddSecondaryNodeAction extends GraphAction {
	AddSecondaryNodeAction(final DataMapNodeHelper dataMapEditor, final WorkFlowDesigner workFlowDesigner, final DiagramElement diagramElement) {
		super(workFlowDesigner, diagramElement);
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final BaseSwimLineNode baseSwimLineNode = (BaseSwimLineNode) this.controller;
		// Type 16 puts the new node one width to the left (x=200, width=80 gives x=120). Type 15
		// puts it one height above. Any other type adds nothing.
		if (baseSwimLineNode.getSecondrayType() == 16) {
			this.graph.fireNewNode(baseSwimLineNode.getX() - baseSwimLineNode.getWidth(), baseSwimLineNode.getY(), baseSwimLineNode.getWidth(), baseSwimLineNode.getHeight(), 16);
		} else if (baseSwimLineNode.getSecondrayType() == 15) {
			this.graph.fireNewNode(baseSwimLineNode.getX(), baseSwimLineNode.getY() - baseSwimLineNode.getHeight(), baseSwimLineNode.getWidth(), baseSwimLineNode.getHeight(), 15);
		}
	}
}
