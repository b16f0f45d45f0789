/*
 * Handles an action by putting the controller's editor pane into node type 1 and setting its
 * newNodeType to 0.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearStateListener implements ActionListener {

	private MgtDesignMainPane2 controller;

	ClearStateListener(MgtDesignMainPane2 controller) {
		this.controller = controller;
	}

	public final void actionPerformed(ActionEvent e) {
		this.controller.editorPane.setNodeType(1);
		this.controller.editorPane.newNodeType = 0;
	}
}
