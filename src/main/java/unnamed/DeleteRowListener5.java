/*
 * Menu action that deletes the right-clicked row, taking the panel, row and column from the static
 * right-click state kept on BillDesignPanel2.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import javax.swing.JOptionPane;

final class DeleteRowListener5 implements java.awt.event.ActionListener {
	private BillDesignPanel2 owner;

	DeleteRowListener5(BillDesignPanel2 m) {
		this.owner = m;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		// A panel must keep at least one row, so when only one is left a message box refuses the
		// delete.
		if (BillDesignPanel2.rightClickPanel.getRowCount() > 1) {
			try {
				this.owner.deletePanelRow(BillDesignPanel2.rightClickPanel, BillDesignPanel2.rightClickRow,
						BillDesignPanel2.rightClickColumn);
			} catch (Throwable caughtEx) {
				caughtEx.printStackTrace();
				App.showErrorBox(caughtEx);
			}
		} else {
			JOptionPane.showMessageDialog(null, "不能删除最后一行");
		}
	}
}
