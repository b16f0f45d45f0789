/*
 * Opens the panel property dialog for the parent of the right-clicked panel, taken from
 * rightClickParentPanel rather than rightClickPanel; failures are printed and shown in an error
 * box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

final class SecondaryActionListener implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	SecondaryActionListener(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			this.owner.showPanelPropertyDialog(BillDesignPanel2.rightClickParentPanel);
		} catch (Throwable caughtEx) {
			caughtEx.printStackTrace();
			App.showErrorBox(caughtEx);
		}
	}
}
