/*
 * Undoable print-table command that inserts a copy of the selected row, after it in mode 1 or
 * before it in mode 2. The constructor copies the selected cell positions. doCmd rebuilds the
 * selection from that copy, copies the row with PrintTableCopier and rewrites each new cell's
 * merged-cell list. It then inserts the row through CellMergeEditor and notifies the table of its
 * new size. undoCmd selects a cell at the recorded position and deletes the selected rows.
 * rowIndex must therefore be set by doCmd before undoCmd runs.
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
import java.util.List;

public final class PrintRowInsertCmd implements IPrintCmd {
	private PrintTable table = null;
	private Integer insertMode;
	/**
	 * rowIndex is where the new row ends up. savedRowIndex takes the second component of the first
	 * selected pair, and undoCmd pairs the two to select a cell in the inserted row.
	 */
	private Integer rowIndex = -1, savedRowIndex = -1;

	private CellMergeEditor mergeHelper = null;
	/**
	 * Filled in the constructor, so every doCmd, including a redo, starts from the selection as it
	 * was when the command was created.
	 */
	private List selectedCells = new ArrayList();

	public PrintRowInsertCmd(PrintTable table, Integer insertMode) {
		this.table = table;
		this.insertMode = insertMode;
		mergeHelper = new CellMergeEditor(this.table);
		final CellSelection selection = this.table.getSelectedPrintCell();
		for (Iterator iterator = selection.selectedCells.iterator(); iterator.hasNext();) {
			selectedCells.add((IntPair2) iterator.next());
		}
	}

	@Override
	public final boolean doCmd() {
		table.getSelectedPrintCell().clearSelection();
		for (Iterator iterator = selectedCells.iterator(); iterator.hasNext();) {
			final IntPair2 pos = (IntPair2) iterator.next();
			table.getSelectedPrintCell().addCell(pos);
		}
		// Needs at least one selected cell at construction time, since the first entry is read
		// without a check.
		IntPair2 pos2 = (IntPair2) selectedCells.get(0);
		savedRowIndex = pos2.second;
		boolean inserted = false;

		// 1：在选中行之后插入
		if (insertMode == 1) {
			// Sets the field. The local rowIndex declared next shadows it and is computed the same
			// way for the insertion itself.
			rowIndex = table.getSelectedPrintCell().getMergedRowIndexes().first() + 1; // 供撤销用
			PrintRow fromRow, newRow;
			int rowIndex;
			CellSelection cellSelection = this.mergeHelper.printTable.getSelectedPrintCell();
			if (cellSelection.selectedCells.size() != 0) {
				rowIndex = this.mergeHelper.printTable.getSelectedPrintCell().getMergedRowIndexes().first() + 1;
				fromRow = this.mergeHelper.printTable.getRow(rowIndex - 1);
				// If the selection does not lie in the source row, nothing is inserted and doCmd
				// returns false.
				if (this.mergeHelper.isSelectionInRow(fromRow)) {
					PrintTableCopier copier = new PrintTableCopier();
					newRow = copier.copyRow(fromRow);

					for (int colIndex = 0; colIndex < newRow.getCellCount(); colIndex++) {
						PrintCell newCell = newRow.getCell(colIndex);
						PrintCell fromCell = fromRow.getCell(colIndex);
						PrintMergedlist desList = newCell.getMergedlist();
						PrintMergedlist sourceList = fromCell.getMergedlist();

						// selfMC is a merge entry pointing at the new cell's own row and column.
						PrintMergedCell selfMC = new PrintMergedCell();
						selfMC.setRowindex(rowIndex);
						selfMC.setCellindex(newCell.getCellIndex());
						// The source cell is unmerged when its list has one entry that resolves
						// back to itself. The new cell is then left unmerged too, holding only
						// selfMC.
						if (sourceList.getSize() == 1 && this.mergeHelper.cellLocator.mergedCellOf(sourceList.front()) == fromCell) {
							desList.getCell().clear();
							desList.getCell().add(selfMC);
						} else {
							// Otherwise the source belongs to a merge block. The block's anchor is
							// found through the first entry of its list, and the anchor's last
							// entry is checked. If that entry resolves to the source cell, the new
							// cell starts unmerged. Otherwise it points at the block's front and
							// joins the block.
							PrintMergedCell front = new PrintMergedCell();
							front.setRowindex(sourceList.front().getRowindex());
							front.setCellindex(sourceList.front().getCellindex());

							PrintCell anchorCell = this.mergeHelper.cellLocator.mergedCellOf(front);

							PrintMergedlist anchorList = anchorCell.getMergedlist();
							int idx = anchorList.getSize() - 1;
							PrintMergedCell last = (PrintMergedCell) anchorList.getCell().get(idx);
							anchorCell = this.mergeHelper.cellLocator.mergedCellOf(last);
							if (anchorCell == fromCell) {
								desList.getCell().clear();
								desList.getCell().add(selfMC);
							} else {
								for (int anchor = 0; anchor < anchorList.getSize(); anchor++) {
									PrintMergedCell next = (PrintMergedCell) anchorList.getCell().get(anchor);
									desList.getCell().clear();
									desList.getCell().add(front);
									// Inserting selfMC at index anchor pushes the matched entry to
									// anchor+1. Its row is now rowIndex+1, so the loop does not
									// match it again.
									if (next.getRowindex().intValue() == rowIndex) {
										next.setRowindex(next.getRowindex() + 1);
										anchorList.getCell().add(anchor, selfMC);
									}
								}
							}

						}
					}
					this.mergeHelper.insertRow(newRow, rowIndex);
					inserted = true;
				}
			}
		} else if (insertMode == 2) { // 2：在选中行之前插入
			// In mode 2 the new row takes the selected row's own index, and the original row moves
			// down by one.
			rowIndex = table.getSelectedPrintCell().getMergedRowIndexes().first();
			CellSelection cellSelection = this.mergeHelper.printTable.getSelectedPrintCell();
			if (cellSelection.selectedCells.size() != 0) {
				int rowIndex2 = this.mergeHelper.printTable.getSelectedPrintCell().getMergedRowIndexes().first();
				PrintRow newRow2;
				PrintRow fromRow = this.mergeHelper.printTable.getRow(rowIndex2);
				if (this.mergeHelper.isSelectionInRow(fromRow)) {
					PrintTableCopier copier = new PrintTableCopier();
					newRow2 = copier.copyRow(fromRow);

					for (int colIndex = 0; colIndex < newRow2.getCellCount(); colIndex++) {
						PrintCell newCell = newRow2.getCell(colIndex);
						PrintCell fromCell = fromRow.getCell(colIndex);
						PrintMergedlist desList = newCell.getMergedlist();
						PrintMergedlist sourceList = fromCell.getMergedlist();

						PrintMergedCell selfMC2 = new PrintMergedCell();
						selfMC2.setRowindex(rowIndex2);
						selfMC2.setCellindex(newCell.getCellIndex());
						// Unlike mode 1, the list size is not checked here: a cell whose first
						// merge entry resolves to itself is treated as unmerged.
						if (this.mergeHelper.cellLocator.mergedCellOf(sourceList.front()) == fromCell) {
							desList.getCell().clear();
							desList.getCell().add(selfMC2);
						} else {
							PrintMergedCell front = new PrintMergedCell();
							front.setRowindex(sourceList.front().getRowindex());
							front.setCellindex(sourceList.front().getCellindex());

							// The new cell is pointed at the block's front before the anchor's
							// list is scanned, and selfMC is put in front of the entry for
							// rowIndex2.
							desList.getCell().clear();
							desList.getCell().add(front);
							PrintCell anchorCell = this.mergeHelper.cellLocator.mergedCellOf(front);

							PrintMergedlist anchorList = anchorCell.getMergedlist();
							for (int anchor = 0; anchor < anchorList.getSize(); anchor++) {
								PrintMergedCell next = (PrintMergedCell) anchorList.getCell().get(anchor);

								if (next.getRowindex().intValue() == rowIndex2) {

									next.setRowindex(next.getRowindex() + 1);
									anchorList.getCell().add(anchor, selfMC2);
								}
							}

						}
					}

					// The selected positions move down one row, so they still refer to the
					// original row after the new row is inserted above it.
					for (Iterator iterator = this.mergeHelper.printTable.getSelectedPrintCell().selectedCells.iterator(); iterator
							.hasNext();) {
						IntPair2 npos = (IntPair2) iterator.next();
						npos.first++;
					}

					this.mergeHelper.insertRow(newRow2, rowIndex2);
					inserted = true;
				}
			}
		}
		// Fired in both cases; true is returned only when a row was inserted.
		table.fireTableSizeChanged();
		return inserted;
	}

	@Override
	public final void undoCmd() {
		// Undo rebuilds the selection as one cell at (rowIndex, savedRowIndex), deletes the rows
		// it covers, then reports the size change as doCmd does.
		table.getSelectedPrintCell().clearSelection();
		table.getSelectedPrintCell().addCell(new IntPair2(rowIndex, savedRowIndex));
		mergeHelper.deleteSelectedRows();
		table.fireTableSizeChanged();
	}
}
