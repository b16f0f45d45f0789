/*
 * Handles an action by returning the controller's editor pane to node type 0 and setting its
 * newNodeType to -1, which undoes what ClearStateListener sets.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreStateListener implements ActionListener {

	private MgtDesignMainPane2 controller;

	RestoreStateListener(MgtDesignMainPane2 controller) {
		this.controller = controller;
	}

	public final void actionPerformed(ActionEvent e) {
		this.controller.editorPane.setNodeType(0);
		this.controller.editorPane.newNodeType = -1;
	}
}
