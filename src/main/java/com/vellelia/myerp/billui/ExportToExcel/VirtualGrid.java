/*
 * Builds a rectangular view of a bill table model for export, limited to chosen row and column
 * model indexes. The constructor runs buildGrid once. buildGrid fills one VirtualRow per chosen
 * row, each holding one VirtualCell per chosen column, and then adds one ExportColumn per chosen
 * column. The getters map grid positions back to model rows, columns and cells, and the find
 * methods map model indexes to grid positions. Merged regions are clipped to the chosen indexes,
 * so a block keeps only the rows and columns that were selected.
 */
package com.vellelia.myerp.billui.ExportToExcel;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ExportColumn;
import unnamed.VirtualRow;

public class VirtualGrid {
	private BillFormTableModel2 tableModel = null;
	/**
	 * Model row indexes to include, as Integer, in grid order: position i of this list becomes
	 * grid row i.
	 */
	private ArrayList rowIndexes = null;
	private ArrayList columnIndexes = null;
	private ArrayList<VirtualRow> rows = new ArrayList<VirtualRow>();
	ArrayList columns = new ArrayList();
	
	public VirtualGrid(BillFormTableModel2 tableModel, ArrayList rowIndexes, ArrayList columnIndexes){
		this.tableModel = tableModel;
		this.rowIndexes = rowIndexes;
		this.columnIndexes = columnIndexes;
		this.buildGrid();
	}
	
	/**
	 * Both arguments are grid positions, not model indexes; findRowModelIndex and
	 * findColumnModelIndex convert model indexes to these positions.
	 */
	public VirtualCell getVirCell(int rowIndex, int columnIndex){
		return (VirtualCell)this.rows.get(rowIndex).cells.get(columnIndex);
	}
	
	public BillFormRow2 getReferenceRow(int rowIndex){
		VirtualRow virRow = this.rows.get(rowIndex);
		return virRow.row;
	}
	
	public int getReferenceRowIndex(int rowIndex){
		VirtualRow virRow = this.rows.get(rowIndex);
		return virRow.rowIndex;
	}
	
	public int getReferenceColumnIndex(int columnIndex){
		ExportColumn column = (ExportColumn)this.columns.get(columnIndex);
		return column.columnIndex;
	}
	/**根据行索引，查找行号**/
	public final int findRowModelIndex(int rowIndex){
		int foundIndex = -1;
		int position = 0;
		for(VirtualRow row : rows){
			if(row.row.getModelIndex() == rowIndex){
				foundIndex = position;
				break;
			}
			position++;
		}
		
		return foundIndex;
	}
	
	/**
	 * Same search over columns: returns the grid position of the first ExportColumn whose column
	 * has this model index, or -1.
	 */
	public final int findColumnModelIndex(int columnIndex){
		int foundIndex = -1;
		int position = 0;
		for(ExportColumn column : (ArrayList<ExportColumn>)(this.columns)){
			if(column.column.getModelIndex() == columnIndex){
				foundIndex = position;
				break;
			}
			position++;
		}
		
		return foundIndex;
	}
	
	public int getRowCount(){
		return this.rows.size();
	}
	
	public int getColumnCount(){
		return this.columns.size();
	}
	
	private void buildGrid(){
		int currentRowIndex = 0;
		int currentColIndex;
		int rowSpan = 0;
		int colSpan = 0;
		// Reused output holder: getMergeHeadCell writes the head cell's model position into it for
		// each covered cell.
		CellID cellID = new CellID(-1, -1);
		for(Iterator iterator = this.rowIndexes.iterator(); iterator.hasNext(); currentRowIndex++){
			int rowIndex = (Integer)iterator.next();			
			BillFormRow2 row = this.tableModel.getRowByIndex(rowIndex);	
			currentColIndex = 0;
			VirtualRow vRow = new VirtualRow(this, rowIndex, row);
			this.rows.add(vRow);					
			for(Iterator colIter = this.columnIndexes.iterator(); colIter.hasNext(); currentColIndex++){
				int columnIndex = (Integer)colIter.next();				
				this.tableModel.getColumnByIndex(columnIndex);
				BillFormCell2 columnCell = this.tableModel.getCell(rowIndex, columnIndex);
				int actualRowIndex = rowIndex;
				int actualColumnIndex = columnIndex;
				BillFormCell2 headCell;			
				boolean mergedHead = false;
				// An unmerged cell is its own head with a 1×1 span.
				if(!columnCell.isMerged()){
					mergedHead = true;
					rowSpan = 1;
					colSpan = 1;
					headCell = columnCell;
				}else{
					if(columnCell.isMergedHead()){
						headCell = columnCell;
						mergedHead = true;
					}else{
						// For a covered cell, the model's head cell is fetched, and the head's
						// position written into cellID is what getSpan is asked about.
						headCell = tableModel.getMergeHeadCell(rowIndex, columnIndex, cellID);
						actualRowIndex = cellID.rowIndex;
						actualColumnIndex = cellID.columnIndex;
					
					}
					
					// The span's bottom and right are compared with >= below, so they act as
					// exclusive limits.
					CellSpan2 cellSpan = headCell.getSpan(actualRowIndex, actualColumnIndex);
					boolean topMerged = true;
					boolean leftMerged = true;
					int index;
					// The cell heads its visible block only if the previous chosen row lies above
					// span.top and, checked only then, the previous chosen column lies left of
					// span.left; otherwise an earlier grid cell already heads this block.
					if(currentRowIndex > 0){
						index = ((Integer)this.rowIndexes.get(currentRowIndex - 1)).intValue();
						if(index >= cellSpan.top){
							topMerged = false;
						}
					}
					
					if(topMerged){
						if(currentColIndex > 0){
							index = ((Integer)this.columnIndexes.get(currentColIndex - 1)).intValue();
							if(index >= cellSpan.left){
								leftMerged = false;
							}
						}
					}
					
					if(topMerged && leftMerged){
						mergedHead = true;						
						index = currentRowIndex + 1;
						int count;
						// For example, with span top 2 and bottom 5, chosen rows [1, 3, 4, 6] and
						// grid row 1 (model row 3): model row 4 is below 5 so the scan moves on,
						// model row 6 stops it at position 3, giving rowSpan 3 − 1 = 2.
						for(count = this.rowIndexes.size(); index < count; index++){
							int selectedRow = ((Integer)this.rowIndexes.get(index)).intValue();
							if(selectedRow >= cellSpan.bottom){
								break;
							}
						}
						
						rowSpan = index - currentRowIndex;
						index = currentColIndex + 1;
						count = this.columnIndexes.size();
						// The column span is counted the same way against span.right.
						while(index < count){
							int selectedColumn = ((Integer)this.columnIndexes.get(index)).intValue();
							if(selectedColumn >= cellSpan.right){
								break;
							}
							index++;
						}
						colSpan = index - currentColIndex;
					}
				}
				
				// Covered cells also reference the head cell, so every position in a block carries
				// the block's content.
				VirtualCell vCell = new VirtualCell(headCell);
				vCell.mergedHead = mergedHead;
				vCell.mergedRowSpan = rowSpan;
				vCell.mergedColumnSpan = colSpan;
				vRow.cells.add(vCell);
			}
		}
		
		// Columns are built after all rows; position i in columns matches position i in every
		// row's cells.
		Iterator iter = this.columnIndexes.iterator();
		while(iter.hasNext()){
			int index = (Integer) iter.next();
			BillFormColumn2 column = this.tableModel.getColumnByIndex(index);
			ExportColumn exportColumn = new ExportColumn(this, index, column);
			this.columns.add(exportColumn);
		}
	}
}
