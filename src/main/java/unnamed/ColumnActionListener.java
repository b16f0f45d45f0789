/*
 * Menu action that opens the panel settings dialog for the panel last right-clicked in the owning
 * design panel, printing any failure and showing it in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

final class ColumnActionListener implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	ColumnActionListener(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			this.owner.showPanelSettingDialog(BillDesignPanel2.rightClickPanel);
		} catch (Throwable caughtEx) {
			caughtEx.printStackTrace();
			App.showErrorBox(caughtEx);
		}
	}
}
