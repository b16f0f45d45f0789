/*
 * Passes 3 to DataMapNodeHelper.applyToSelectedFlowNodes for this designer when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class SetModeThreeListener extends GraphAction {
	SetModeThreeListener(DataMapNodeHelper owner, WorkFlowDesigner graph, DiagramElement e) {
		super(graph, e);
	}

	public final void actionPerformed(ActionEvent e) {
		DataMapNodeHelper.applyToSelectedFlowNodes(this.graph, 3);
	}

}
