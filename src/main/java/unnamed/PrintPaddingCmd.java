/*
 * Undoable command that sets the padding of every print cell selected at construction time. The
 * constructor records, for each selected position, the cell's current padding and the new
 * "left,top,right,bottom" text, for example 2,4,2,4 becomes "2,4,2,4". doCmd writes the new text
 * to each cell, and undoCmd writes the recorded old text back. Cells are found again by position
 * through the cell lookup on each call.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;

public final class PrintPaddingCmd implements IPrintCmd
{
	private PrintTable table;
	
	private ArrayList commands;
	
	private PrintTableCellActions cellLookup;
	
	public PrintPaddingCmd(final PrintTable table, final int left, final int top, final int right, final int bottom) {
		this.table = null;
		this.commands = new ArrayList();
		this.cellLookup = null;
		this.table = table;
		this.cellLookup = new PrintTableCellActions(this.table);
		final String padding = left + "," + top + "," + right + "," + bottom;
		// The selection is copied now, so later selection changes do not alter what doCmd and
		// undoCmd touch.
		for (final IntPair2 position : (ArrayList<IntPair2>)this.table.getSelectedPrintCell().selectedCells) {
			final PrintCell cell = this.cellLookup.cellOf(position);
			// Each binding keeps the position as owner, the old padding as name and the new
			// padding as value.
			final ExpressionBinding binding = new ExpressionBinding(position, cell.getFormat().getPadding(), padding);
			this.commands.add(binding);
		}
	}
	
	@Override
	public final boolean doCmd() {
		for (final ExpressionBinding binding : (ArrayList<ExpressionBinding>)this.commands) {
			final IntPair2 position = binding.owner;
			final PrintCell cell = this.cellLookup.cellOf(position);
			// Applies the new padding text recorded in value.
			cell.getFormat().setPadding(binding.value);
		}
		return true;
	}
	
	@Override
	public final void undoCmd() {
		for (final ExpressionBinding binding : (ArrayList<ExpressionBinding>)this.commands) {
			final IntPair2 position = binding.owner;
			final PrintCell cell = this.cellLookup.cellOf(position);
			// Restores the padding text recorded in name before the command was first applied.
			cell.getFormat().setPadding(binding.name);
		}
	}
}
