/*
 * An undoable command that deletes the selected rows of a print table. The constructor captures
 * the selected row indexes and the row objects at those indexes, so it must run before the rows
 * are removed. doCmd deletes the rows through the merge editor. undoCmd puts each saved row back
 * at its old index, then rebuilds the merged-cell entries that link cells to their merge head.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public final class PrintRowsCmd implements IPrintCmd {
	private PrintTable table = null;
	private CellMergeEditor rowOperations = null;

	/**
	 * These indexes are kept in ascending order. savedRows is filled in the same order, and undo
	 * relies on that to pair each index with its row.
	 */
	private TreeSet selectedRows = null;
	private ArrayList savedRows = new ArrayList();

	public PrintRowsCmd(PrintTable table) {
		this.table = table;

		this.rowOperations = new CellMergeEditor(this.table);
		this.selectedRows = this.table.getSelectedPrintCell().getSelectedRows();

		for (Iterator it = this.selectedRows.iterator(); it.hasNext();) {
			Integer rowIndex = (Integer) it.next();
			PrintRow pr = this.table.getRow(rowIndex.intValue());
			this.savedRows.add(pr);
		}
	}

	public final boolean doCmd() {
		this.rowOperations.deleteRows(this.selectedRows);
		this.table.fireTableSizeChanged();
		return true;
	}

	public final void undoCmd() {
		int index = 0;
		for (Iterator it = this.selectedRows.iterator(); it.hasNext();) {
			Integer rowindex = (Integer) it.next();
			PrintRow pr = (PrintRow) this.savedRows.get(index);

			pr.setRowIndex(rowindex);

			for (Iterator cit = pr.getCell().iterator(); cit.hasNext();) {
				PrintCell pcell = (PrintCell) cit.next();
				for (Iterator mit = pcell.getMergedlist().getCell().iterator(); mit.hasNext();) {
					PrintMergedCell pmcell = (PrintMergedCell) mit.next();
					// Each merged entry's row index is shifted by the row's position in the saved
					// list; for example, the third saved row adds 2.
					pmcell.setRowindex(pmcell.getRowindex().intValue() + index);
				}
			}

			this.rowOperations.insertRow(pr, rowindex);
			index++;
		}

		PrintTableCellActions cellActions = new PrintTableCellActions(this.table);
		for (Iterator rit = this.savedRows.iterator(); rit.hasNext();) {
			PrintRow pr = (PrintRow) rit.next();
			for (Iterator it = pr.getCell().iterator(); it.hasNext();) {
				PrintCell cell = (PrintCell) it.next();
				PrintMergedlist pmlist = cell.getMergedlist();
				int si;
				PrintMergedCell pmcell;
				// A single entry pointing at a different cell means this cell belonged to a merge
				// headed elsewhere, so the head's list is adjusted to include this cell again.
				if (pmlist.getSize() == 1) {
					PrintMergedCell pmcell2 = pmlist.front();
					PrintCell cell2 = cellActions.mergedCellOf(pmcell2);
					if (cell2 != cell) {
						si = 0;
						pmlist = cell2.getMergedlist();
						for (Iterator iter = pmlist.getCell().iterator(); iter.hasNext();) {
							pmcell2 = (PrintMergedCell) iter.next();
							// Entries above this cell's row stay where they are and count toward
							// the insert position, while entries at or below it move down one row.
							if (pmcell2.getRowindex().intValue() < cell.getRowIndex()) {
								si++;
							} else {
								pmcell2.setRowindex(pmcell2.getRowindex().intValue() + 1);
							}

						}

						pmcell2 = new PrintMergedCell();
						pmcell2.setRowindex(cell.getRowIndex());
						pmcell2.setCellindex(cell.getCellIndex());
						// For example, with head entries at rows 2 and 4 and this cell at row 3,
						// si becomes 1, row 4 becomes 5, and the new entry is inserted at position
						// 1.
						pmlist.getCell().add(si, pmcell2);
					}
				} else {
					// the first merged cell is the head; every other cell points back to it
					Iterator mit = pmlist.getCell().iterator();
					pmcell = (PrintMergedCell) mit.next();
					while (mit.hasNext()) {
						PrintMergedCell pmcell2 = (PrintMergedCell) mit.next();
						PrintCell cell2 = cellActions.mergedCellOf(pmcell2);
						PrintMergedCell pmcell3 = new PrintMergedCell();
						pmcell3.setRowindex(pmcell.getRowindex());
						pmcell3.setCellindex(pmcell.getCellindex());
						// The list of each non-head cell is replaced by a single entry naming the
						// head's row and column.
						cell2.getMergedlist().getCell().clear();
						cell2.getMergedlist().addCell(pmcell3);
					}
				}
			}
		}

		this.table.fireTableSizeChanged();
	}
}
