package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 下移: moves the selected row, with its children, below the next block at the same level, then renumbers.
 */
final class RemoveSelectedRowListener implements ActionListener {
	private LinkFormulaDialog2 owner;

	RemoveSelectedRowListener(LinkFormulaDialog2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int row = this.owner.grid.getSelectedRow();
		if (row > 0) {
			this.owner.moveRowDown(row);
		}
		this.owner.renumberRows();
	}
}
