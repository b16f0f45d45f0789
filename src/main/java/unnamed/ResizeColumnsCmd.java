/*
 * Undoable print-layout command that shifts widths by delta. doCmd subtracts delta from each
 * listed cell's width and adds it to each extra cell; undoCmd does the reverse. Both then call
 * fireTableSizeChanged on the table. When the cell list is empty, the table's left offset moves
 * instead. undoCmd restores the earlier values only when it follows a matching doCmd.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Iterator;

public final class ResizeColumnsCmd implements IPrintCmd {
	private PrintTable table = null;
	private ArrayList cells = null;
	private ArrayList extraCells = null; //额外改变宽度的Cell.
	private int delta;
	/**
	 * Holds only the last width or left value written; nothing here reads it back.
	 */
	private int newValue;

	public ResizeColumnsCmd(PrintTable printTable,ArrayList printCells, ArrayList ecells,int delta) {
		this.table = printTable;
		this.cells = printCells;
		this.extraCells = ecells;
		this.delta = delta;
	}

	@Override
	public final boolean doCmd() {
		// With no cells, delta moves the table's left edge: a left of 100 with delta 20 becomes
		// 80, and undo brings it back to 100.
		if (0 == this.cells.size()) {
			this.newValue = (this.table.getTableleft().intValue() - this.delta);
			this.table.setTableleft(this.newValue);
		} else {
			Iterator iterator = this.cells.iterator();
			Object cell;
			while (iterator.hasNext()) {
				cell = (PrintCell) iterator.next();

				this.newValue = (((PrintCell) cell).getCellwidth()
						.intValue() - this.delta);
				((PrintCell) cell).setCellwidth(this.newValue);
			}
			// Extra cells gain what each listed cell loses. With delta 20, a listed cell of 120
			// becomes 100 and an extra cell of 80 becomes 100, so the total width stays the same
			// when both lists are the same size.
			if (0 != this.extraCells.size()) {
				iterator = this.extraCells.iterator();
				while (iterator.hasNext()) {
					cell = (PrintCell) iterator.next();

					this.newValue = (((PrintCell) cell).getCellwidth()
							.intValue() + this.delta);
					((PrintCell) cell).setCellwidth(this.newValue);
				}
			}
		}
		this.table.fireTableSizeChanged();
		return true;
	}

	@Override
	public final void undoCmd() {
		// Applies the same steps as doCmd with the signs swapped, so a do followed by an undo
		// leaves every width and the left offset unchanged.
		if (0 == this.cells.size()) {
			this.newValue = (this.table.getTableleft().intValue() + this.delta);
			this.table.setTableleft(this.newValue);
		} else {
			Iterator iterator = this.cells.iterator();
			Object cell;
			while (iterator.hasNext()) {
				cell = (PrintCell) iterator.next();

				this.newValue = (((PrintCell) cell).getCellwidth()
						.intValue() + this.delta);
				((PrintCell) cell).setCellwidth(this.newValue);
			}
			if (0 != this.extraCells.size()) {
				iterator = this.extraCells.iterator();
				while (iterator.hasNext()) {
					cell = (PrintCell) iterator.next();

					this.newValue = (((PrintCell) cell).getCellwidth()
							.intValue() - this.delta);
					((PrintCell) cell).setCellwidth(this.newValue);
				}
			}
		}
		this.table.fireTableSizeChanged();
	}
}
