/*
 * Opens the configuration for the action's diagram element through a ConfigOpener. It passes the
 * graph model and whether the designer's flowType equals 1.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class OpenEditorListener extends GraphAction {
	OpenEditorListener(DataMapNodeHelper owner, WorkFlowDesigner graph, DiagramElement e) {
		super(graph, e);
	}

	public final void actionPerformed(ActionEvent e) {
		ConfigOpener opener = new ConfigOpener(this.graph.graphPane.getModel(), this.graph.flowType == 1, this.controller);
		opener.open(true);
	}

}
