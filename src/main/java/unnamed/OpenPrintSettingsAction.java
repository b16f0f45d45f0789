/*
 * Opens the cell border dialog for the designer when at least one print cell is selected, and does
 * nothing otherwise. The dialog's owner is the designer's parent window, cast to Frame when it is
 * one and to JDialog in every other case.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintDesigner;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class OpenPrintSettingsAction implements ActionListener {
	/** 外部对象。 */
	private PrintTableContextMenu owner;
	/** 构造函数。
	 * @param	owner
	 * 		外部对象
	 */
	OpenPrintSettingsAction(PrintTableContextMenu owner) {
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		CellSelection printCells = owner.table.getSelectedPrintCell();
		if (printCells.selectedCells.size() == 0) return;
		IPrintDesigner designer = owner.designPane.getDesigner();
		if (designer.getParentWnd() instanceof Frame) {
			new CellBorderDialog((Frame)designer.getParentWnd(), designer);
		} else {
			new CellBorderDialog((JDialog)designer.getParentWnd(), designer);
		}
	}
}
