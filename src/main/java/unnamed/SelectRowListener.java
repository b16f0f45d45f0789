/*
 * Confirms a choice in a ProcessSelectDialog by reading the grid's selected row. It stores the
 * largest slot found from that row's node in the dialog's selectedRow and closes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 记录所选行后关闭对话框.
 */
final class SelectRowListener implements ActionListener {

	/** The dialog. */
	private ProcessSelectDialog dialog;

	/**
	 * Close listener.
	 *
	 * @param dialog the dialog
	 */
	SelectRowListener(final ProcessSelectDialog dialog) {
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		ProcessSelectDialog selectDialog = this.dialog;

		int selectedRow = selectDialog.grid.getSelectedRow();
		// Only rows above 0 are acted on. For row 0 or a negative row, the dialog stays open and
		// selectedRow is unchanged.
		if (selectedRow > 0) {
			// The cast requires column 0 of the row to carry a TreeNode5 as its extended data.
			TreeNode5 slotNode = (TreeNode5) selectDialog.grid
					.getExtendedData(selectedRow, 0);
			int maxSlot = slotNode.findMaxSlot();
			selectDialog.selectedRow = maxSlot;
			selectDialog.dispose();
		}
	}
}
