/*
 * Undoable command that resizes the cells merged with each selected print cell. The constructor
 * takes the current selection and records the widths and row heights of those cells. doCmd writes
 * the new size to each cell in the merged lists, and undoCmd writes the recorded sizes back, so
 * the command must be built before doCmd runs.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CellSizeCommand implements IPrintCmd {
	private PrintTable table = null;
	private PrintTableCellActions helper = null;
	private CellCoordinate newSize = null;
	/**
	 * Holds the selected cells themselves. doCmd uses them only to reach their merged lists, and
	 * undoCmd does not restore their sizes.
	 */
	private ArrayList cellSizes = new ArrayList();
	private ArrayList mergedSizes = new ArrayList();
	
	public CellSizeCommand(PrintTable table, CellCoordinate newSize) {
		this.table = table;
		this.helper = new PrintTableCellActions(this.table);
		this.newSize = newSize;
		
		CellSelection cs = this.table.getSelectedPrintCell();
		IntPair2 cp;
		PrintCell cell;
		CellCoordinate cc;
		for (Iterator it = cs.selectedCells.iterator(); it.hasNext(); ) {
			cp = (IntPair2)it.next();
			cell = helper.cellOf(cp);
			// CellCoordinate keeps the width in row and the row height in column, and doCmd and
			// undoCmd read them back in that order.
			cc = new CellCoordinate(cell.getCellwidth(), cell.getRow().getRowheight());
			cc.cell = cell;
			cellSizes.add(cc);
			List mergedCells = cell.getMergedlist().getCell();
			for (Iterator mergedIt = mergedCells.iterator(); mergedIt.hasNext(); ) {
				PrintCell mcell = helper.mergedCellOf((PrintMergedCell)mergedIt.next());
				CellCoordinate mcc = new CellCoordinate(mcell.getCellwidth(), mcell.getRow().getRowheight());
				mcc.cell = mcell;
				mergedSizes.add(mcc);
			}
		}
		
	}

	public final boolean doCmd() {
		PrintCell cell;
		PrintMergedCell mc;
		List arr;
		PrintMergedlist mergedList;
		for (Iterator it = cellSizes.iterator(); it.hasNext(); ) {
			CellCoordinate cc = (CellCoordinate)it.next();
			cell = cc.cell;
			mergedList = cell.getMergedlist();
			arr = mergedList.getCell();
			for (Iterator it2 = arr.iterator(); it2.hasNext(); ) {
				mc = (PrintMergedCell)it2.next();
				cell = helper.mergedCellOf(mc);
				// -1 keeps the current value: a newSize of (120, -1) sets each width to 120 and
				// leaves every height alone.
				if (-1 != newSize.row.intValue()) {
					cell.setCellwidth(newSize.row);
				}
				if (-1 != newSize.column.intValue()) {
					cell.getRow().setRowheight(newSize.column);
				}
			}
		}
		return true;
	}

	public final void undoCmd() {
		PrintCell cell;
		for (Iterator it = mergedSizes.iterator(); it.hasNext(); ) {
			CellCoordinate cc = (CellCoordinate)it.next();
			cell = cc.cell;
			cell.setCellwidth(cc.row);
			cell.getRow().setRowheight(cc.column);
		}
	}

}
