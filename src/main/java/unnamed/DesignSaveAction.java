/*
 * When fired, builds an AutoLayoutCmd from the owning pane's search context and runs it through
 * that search pane's command stack. Any Throwable is printed and shown through App.showErrorBox.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DesignSaveAction implements ActionListener {
	private PushDesignPane owner;

	DesignSaveAction(PushDesignPane owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		AutoLayoutCmd cmd = new AutoLayoutCmd(this.owner.searchPane.context);

		try {
			this.owner.searchPane.commandStack.doCommand(cmd, this.owner.searchPane);
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}

	}
}
