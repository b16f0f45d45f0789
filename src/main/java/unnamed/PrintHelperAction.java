/*
 * Opens the cell colour dialog for the design pane's designer, but only when at least one print
 * cell is selected; with no selection the action returns at once.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintHelperAction implements ActionListener {
	/** 外部对象。 */
	private PrintTableContextMenu owner;
	/** 构造函数。
	 * @param owner
	 *    外部对象
	 */
	PrintHelperAction(PrintTableContextMenu owner) {
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		CellSelection printCells = owner.table.getSelectedPrintCell();
		if (printCells.selectedCells.size() == 0) return;
		IPrintDesigner designer = owner.designPane.getDesigner();
		CellColorDialog.create(designer);
	}
}
