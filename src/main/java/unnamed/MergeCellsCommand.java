/*
 * Merges the selected cells of a print table as a command that can be undone. At construction it
 * takes a snapshot, in ascending row order, of each row's selected cells and a copy of each cell's
 * merged list, so it must be built before the merge. doCmd hands the rows and cells to
 * CellMergeEditor. undoCmd treats the first cell of each row as the base. It puts the other cells
 * back after the base, restores every merged list, and gives the base its width minus theirs.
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
import java.util.TreeSet;

/**
* 合并单元格命令类
*/
public final class MergeCellsCommand implements IPrintCmd {

	/**
	* 打印表格
	*/
	private PrintTable printTable = null;
	
	/**
	* 单元格工厂方法
	*/
	private PrintTableCellActions cellFactory = null;
	
	/**
	* 合并前每行单元格的合并列表
	*/
	private ArrayList mergedRowsList = null;
	
	/**
	* 选中的行
	*/
	private TreeSet selectedRows = null;
	
	/**
	* 选中的单元格
	*/
	private ArrayList cells = null;
	
	/**
	* 合并单元格编辑器
	*/
	private CellMergeEditor mergeHelper = null;
	
	/**
	* 每行的选中单元格
	*/
	private ArrayList currentCells = null;
	
	/**
	* 每行选中单元格的合并列表
	*/
	private ArrayList currentMerged = null;

	/**
	* 构造函数。
	*
	* @param printTable 打印表格组件。
	*/
	public MergeCellsCommand(PrintTable printTable) {
		
		this.printTable = printTable;
		
		this.mergeHelper = new CellMergeEditor(this.printTable);
		
		this.cellFactory = new PrintTableCellActions(this.printTable);
		
		this.cells = new ArrayList();
		
		this.mergedRowsList = new ArrayList();
		
		// A TreeSet yields rows in ascending order; cells and mergedRowsList follow that order
		// index by index.
		this.selectedRows = this.printTable.getSelectedPrintCell().getRowIndexes();
		
		Iterator it = this.selectedRows.iterator();
		
		while (it.hasNext()) {
			
			this.currentCells = new ArrayList();
			
			this.currentMerged = new ArrayList();
			
			Integer rowIndex = (Integer) it.next();
			
			// Within a row, the first column taken here becomes the base cell in undoCmd.
			Iterator opeColumnSet = this.printTable.getSelectedPrintCell().getColumnIndexes(rowIndex).iterator();
			
			while (opeColumnSet.hasNext()) {

				Integer cellIndex = (Integer)opeColumnSet.next();
				
				PrintCell cell = this.cellFactory.getCell2(rowIndex.intValue(), cellIndex.intValue());
				
				Iterator meredCells = cell.getMergedlist().getCell().iterator();

				// The entries go into a new list, so the snapshot is a separate list object from
				// the cell's own list that the merge may change.
				PrintMergedlist tempMergedlist = new PrintMergedlist();
				
				while (meredCells.hasNext()) {
					
					PrintMergedCell pcell = (PrintMergedCell) meredCells.next();
								
					tempMergedlist.addCell(pcell);
				}
				
				this.currentMerged.add(tempMergedlist);
				
				this.currentCells.add(cell);
			}
			
			this.mergedRowsList.add(this.currentMerged);
			
			this.cells.add(this.currentCells);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean doCmd() {
		
		this.mergeHelper.mergeCellGroups(this.selectedRows, 
									this.cells);
		
		// Telling the table its size changed makes it lay out the merged cells again.
		this.printTable.fireTableSizeChanged();
		
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void undoCmd() {
		
		for (int i = 0; i < this.cells.size(); i++) {
			
			this.currentCells = (ArrayList)this.cells.get(i);
			
			this.currentMerged = (ArrayList)this.mergedRowsList.get(i);
			
			Iterator it = this.currentCells.iterator();
			
			Integer baseWidth = null;
			
			// Each row must have at least one cell, otherwise next() throws.
			PrintCell baseCell = (PrintCell)it.next();
			
			// The base width after the merge is taken to include the other cells; a width of 300
			// minus cells of 100 and 80 gives back 120.
			baseWidth = baseCell.getCellwidth();
			
			int index = 1;
			
			/*
			 *恢复合并前的行上列顺序
			 */
			while (it.hasNext()) {
				
				PrintCell pc = (PrintCell)it.next();
				
				// Cell j is paired with snapshot entry j, since both were filled in the same
				// order.
				pc.setMergedlist((PrintMergedlist)this.currentMerged.get(index));
				
				baseWidth -= pc.getCellwidth();
				
				// The cells go in right after the base; with the base at column 2 they land in
				// columns 3 and 4.
				this.mergeHelper.insertMergedCell(pc,
								baseCell.getRowIndex(), 
								baseCell.getCellIndex() + index);
				
				index++;
			}
			
			/*
			 *恢复基本单元格
			 */
			baseCell.setMergedlist((PrintMergedlist)this.currentMerged.get(0));
			
			baseCell.setCellwidth(baseWidth);
		}
		
		this.printTable.fireTableSizeChanged();
	}
}
