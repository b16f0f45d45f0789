/*
 * Menu action that adds a tab to the right-clicked panel by building an AddTabCmd and running it
 * through the owner's command manager, with the owner passed as context.
 */
package unnamed;

import com.vellelia.myerp.core.App;

final class InsertRowListener4 implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	InsertRowListener4(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		// The tab index comes from the owner instance, while the panel comes from static
		// right-click state.
		AddTabCmd tabCmd = new AddTabCmd(this.owner.form, BillDesignPanel2.rightClickPanel.getPanelName(), this.owner.rightClickTabIndex);

		try {
			this.owner.commandManager.doCommand(tabCmd, this.owner);
		} catch (Throwable caughtEx) {
			caughtEx.printStackTrace();
			App.showErrorBox(caughtEx);
		}
	}
}
