/*
 * Menu action that deletes the right-clicked column, taking the panel, row and column from the
 * static right-click state kept on BillDesignPanel2.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import javax.swing.JOptionPane;

final class DeleteColumnListener2 implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	DeleteColumnListener2(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		// A panel must keep at least one column, so when only one is left a message box refuses
		// the delete.
		if (BillDesignPanel2.rightClickPanel.getColumnCount() > 1) {
			try {
				this.owner.deletePanelColumn(BillDesignPanel2.rightClickPanel, BillDesignPanel2.rightClickRow,
						BillDesignPanel2.rightClickColumn);
			} catch (Throwable caughtEx) {
				caughtEx.printStackTrace();
				App.showErrorBox(caughtEx);
			}
		} else {
			JOptionPane.showMessageDialog(null, "不能删除最后一列");
		}
	}
}
