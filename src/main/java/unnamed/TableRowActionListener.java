package unnamed;

import com.vellelia.myerp.core.App;

final class TableRowActionListener implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	TableRowActionListener(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			// Same right-click context as the cell action; only the insertPanelColumn target differs.
			this.owner.insertPanelColumn(BillDesignPanel2.rightClickPanel, BillDesignPanel2.rightClickRow,
					BillDesignPanel2.rightClickColumn);
		} catch (Throwable caughtEx) {
			caughtEx.printStackTrace();
			App.showErrorBox(caughtEx);
		}
	}
}
