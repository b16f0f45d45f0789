/*
 * Print-cell action that sets every cell it is applied to to the single width given at
 * construction.
 */
package unnamed;

import com.vellelia.myerp.printvo.ICellAction;
import com.vellelia.myerp.printvo.PrintCell;

public final class CellWidthAction implements ICellAction {
	private Integer cellWidth = 0;

	public CellWidthAction(Integer cellWidth) {
		this.cellWidth = cellWidth;
	}

	@Override
	public final void doAction(PrintCell cell) {
		cell.setCellwidth(this.cellWidth);
	}
}
