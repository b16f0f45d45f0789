/*
 * Handles an action by running an automatic layout command on the editor pane's canvas through the
 * pane's command manager.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SubmitActionListener implements ActionListener {

	private MgtDesignMainPane2 controller;

	SubmitActionListener(MgtDesignMainPane2 controller) {
		this.controller = controller;
	}

	public final void actionPerformed(ActionEvent e) {
		BillFormContext context = this.controller.editorPane;
		GraphCanvas graph = context.graph;
		
		AutoLayoutCmd customLayoutCmd = new AutoLayoutCmd(context.canvas);
		
		// Any failure, checked or not, is printed and shown in an error box instead of escaping
		// the event handler.
		try {
			this.controller.editorPane.commandManager.doCommand(customLayoutCmd, this.controller.editorPane);
		} catch (Throwable t) {
			t.printStackTrace();
			App.showErrorBox(t);
		}
	}
}
