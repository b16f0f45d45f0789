/*
 * Removes the panel last right-clicked in the owner's form, at the tab index saved at right-click
 * time, by running a remove command through the owner's command manager. Failures are printed and
 * shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelCommandListener implements ActionListener {

	PanelCommandListener(BillDesignPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The panel name is read from a static field shared by all design panels.
		RemovePanelCmd cmd = new RemovePanelCmd(owner.form,
		      BillDesignPanel2.rightClickPanel.getPanelName(), owner.rightClickTabIndex);
		try {
			owner.commandManager.doCommand(cmd, owner);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}

	private BillDesignPanel2 owner;

}
