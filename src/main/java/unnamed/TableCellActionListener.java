/*
 * Menu action that inserts a row into the right-clicked panel at the recorded row and column
 * through insertPanelRow, showing any failure in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

final class TableCellActionListener implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	TableCellActionListener(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			this.owner.insertPanelRow(BillDesignPanel2.rightClickPanel, BillDesignPanel2.rightClickRow,
					BillDesignPanel2.rightClickColumn);
		} catch (Throwable caughtEx) {
			caughtEx.printStackTrace();
			App.showErrorBox(caughtEx);
		}
	}
}
