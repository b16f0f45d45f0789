/*
 * Context-menu action that opens the cell settings dialog with the designer's binding info, and
 * only when exactly one print cell is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BindingEditAction implements ActionListener {
	/** 外部对象。 */
	private PrintTableContextMenu owner;
	/** 构造函数。
	 * @param owner
	 *     外部对象
	 */
	BindingEditAction(PrintTableContextMenu owner) {
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		CellSelection printCells = owner.table.getSelectedPrintCell();
		// With no cell or several cells selected, the action does nothing.
		if (printCells.selectedCells.size() == 1) {
			CellSettingsDialog.create(owner.designPane.getDesigner(), owner.designPane.getDesigner().getBindingInfo());
		}
	}
}
