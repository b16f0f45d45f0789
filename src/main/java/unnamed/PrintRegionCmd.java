/*
 * Undoable command that sets the region type of the print table's selected rows. The constructor
 * records each selected row's index and current region type, so it must run while the intended
 * rows are selected. doCmd writes regionType.second to each recorded row, and undoCmd writes the
 * saved types back.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.Iterator;

public final class PrintRegionCmd implements IPrintCmd {
	private PrintTable table = null;
	private IntegerPair regionType = null;
	/**
	 * Each entry is an IntegerPair holding the row index in first and the prior region type in
	 * second.
	 */
	private ArrayList rowStates = new ArrayList();

	public PrintRegionCmd(PrintTable table, IntegerPair regionType) {
		new IntegerPair();
		this.table = table;
		this.regionType = regionType;
		// remember each selected row's current region type for undo
		Iterator rowIterator = this.table.getSelectedPrintCell().getSelectedRowIndexes().iterator();
		while (rowIterator.hasNext()) {
			Integer rowIndex = (Integer) rowIterator.next();
			PrintRow row = this.table.getRow(rowIndex.intValue());
			IntegerPair state = new IntegerPair();
			state.first = rowIndex;
			state.second = row.getRegiontype();
			this.rowStates.add(state);
		}
	}

	@Override
	public final boolean doCmd() {
		Iterator stateIterator = this.rowStates.iterator();
		while (stateIterator.hasNext()) {
			IntegerPair state = (IntegerPair) stateIterator.next();
			PrintRow row = this.table.getRow(state.first.intValue());
			// Only the second value of regionType is applied, and the rows are the ones recorded
			// at construction, so later selection changes do not affect a redo.
			row.setRegiontype(this.regionType.second);
		}
		return true;
	}

	@Override
	public final void undoCmd() {
		Iterator stateIterator = this.rowStates.iterator();
		while (stateIterator.hasNext()) {
			IntegerPair state = (IntegerPair) stateIterator.next();
			PrintRow row = this.table.getRow(state.first.intValue());
			row.setRegiontype(state.second);
		}
	}
}
