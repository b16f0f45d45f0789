/*
 * An undoable print-table command that acts on the cell selected when the command is built. It
 * records that cell and its position once; doCmd deletes the cell through CellMergeEditor, and
 * undoCmd merges it back at the recorded position. Both methods fire a table-size change so views
 * recompute the layout.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintTable;

public final class PrintCellMergeCommand implements IPrintCmd
{
	private PrintTable table = null;
	private PrintTableCellActions mergeHelper = null;
	
	private PrintCell mergedCell = null;
	private IntPair2 mergedPos = null;
	
	public PrintCellMergeCommand( PrintTable table )
	{
		this.table = table;
		this.mergeHelper = new PrintTableCellActions( this.table );
		
		// A cell must be selected at construction; the position is captured now, not when doCmd
		// runs.
		IntPair2 pos = this.table.getSelectedPrintCell().getCellPosition();
		this.mergedPos = pos;
		
		PrintCell cell = this.mergeHelper.cellOf( pos );
		this.mergedCell = cell;
		
		cell.getMergedlist(); // init the mergedlist
	}
	
	@Override
	public final boolean doCmd()
	{
		// A fresh editor is made for each call; the command's own state lives only in mergedCell
		// and mergedPos.
		CellMergeEditor mergeEditor = new CellMergeEditor( table );
		mergeEditor.deleteCell( mergedCell );
		
		// Deleting a cell can change the row and column extents, so listeners are told the size
		// changed.
		table.fireTableSizeChanged();
		return true;
	}
	
	@Override
	public final void undoCmd()
	{
		CellMergeEditor mergeEditor = new CellMergeEditor( table );
		mergeEditor.mergeCells( mergedCell, mergedPos );
		
		table.fireTableSizeChanged();
	}
}
