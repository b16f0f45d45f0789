/*
 * Passes 5 to DataMapNodeHelper.applyToSelectedFlowNodes for this designer when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class SetModeFiveListener extends GraphAction {
	SetModeFiveListener(DataMapNodeHelper owner, WorkFlowDesigner graph, DiagramElement e) {
		super(graph, e);
	}

	public final void actionPerformed(ActionEvent e) {
		DataMapNodeHelper.applyToSelectedFlowNodes(this.graph, 5);
	}

}
