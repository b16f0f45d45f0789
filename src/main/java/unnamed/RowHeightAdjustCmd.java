/*
 * An undoable print-layout command that subtracts a fixed delta from one row's height or, when the
 * row index is -1, from the table's tabletop value; undo adds the same delta back. Both directions
 * notify the table that its size changed. For example, a row of height 30 with delta 5 becomes 25
 * on doCmd and 30 again on undoCmd, while a negative delta grows the row.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

public final class RowHeightAdjustCmd implements IPrintCmd {

	private PrintTable table;

	private int rowIndex;

	private int heightDelta;

	public RowHeightAdjustCmd(PrintTable printTable, int rowIndex, int heightDelta) {
		this.table = printTable;
		this.rowIndex = rowIndex;
		this.heightDelta = heightDelta;
	}

	/**
	 * No clamping is applied, so the result can drop below zero. The method always reports
	 * success.
	 */
	public final boolean doCmd() {
		if (this.rowIndex == -1) {
			Integer num = this.table.getTabletop();
			num = Integer.valueOf(num.intValue() - this.heightDelta);
			this.table.setTabletop(num);
		} else {
			PrintRow printRow = this.table.getRow(this.rowIndex);
			Integer num = printRow.getRowheight();
			num = Integer.valueOf(num.intValue() - this.heightDelta);
			printRow.setRowheight(num);
		}
		this.table.fireTableSizeChanged();
		return true;
	}

	public final void undoCmd() {
		if (-1 == this.rowIndex) {
			Integer num = this.table.getTabletop();
			num = Integer.valueOf(num.intValue() + this.heightDelta);
			this.table.setTabletop(num);
		} else {
			PrintRow printRow = this.table.getRow(this.rowIndex);
			Integer num = printRow.getRowheight();
			num = Integer.valueOf(num.intValue() + this.heightDelta);
			printRow.setRowheight(num);
		}
		this.table.fireTableSizeChanged();
	}
}
