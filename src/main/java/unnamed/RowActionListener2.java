/*
 * Menu action that opens the panel title dialog for the panel last right-clicked, printing any
 * failure and showing it in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

final class RowActionListener2 implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	RowActionListener2(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			this.owner.showPanelTitleDialog(BillDesignPanel2.rightClickPanel);
		} catch (Throwable caughtEx) {
			caughtEx.printStackTrace();
			App.showErrorBox(caughtEx);
		}
	}
}
