/*
 * Finds, for the bill grid's focus transfer, the nearest cell to the left of a given cell in the
 * same row that the owner's table model reports as visible for navigation, and records in
 * navToLastCell whether the search came back to its start.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IBillFormTransferFocusCellPolicy2;

final class GridTransferFocusPolicy implements IBillFormTransferFocusCellPolicy2 {
	private CellID transferCell;
	private boolean navToLastCell;
	private GridEnterKeyAction owner;
	
	public GridTransferFocusPolicy(GridEnterKeyAction owner) {
		this.owner = owner;
		this.transferCell = new CellID(-1, -1);
		this.navToLastCell = false;
	}
       @Override
       public CellID getTransferFocusCell(int row, int col, boolean loopFindCell) {
	       this.navToLastCell = false;
	       int orgRow= row;
	       int orgCol = col;
	       boolean isFind = false;
	       boolean isDone = false;
	       while(!isDone)
	       {
		       if(row == -1 && col == -1) {
		       	row = 0;
		       	col = 0;
		       }
		       else if (col>0) {
		           // 栏位减1
		           col--;
		       }
		       else {
		           // 回到原栏位
		           col = orgCol;
		           row = orgRow;
		           this.navToLastCell = true;
		           // 如不进行循环查找可编辑单元格 则直接返回
		           if (!loopFindCell) {
		        	this.transferCell.setCellID(row, orgCol);	
					return this.transferCell;           	
		           }
		       }

		       // loop是否结束
		       try {
		           // 反向查找 最近的可见Cell
		           if(owner.tableModel.isCellVisibleInNav(row, col))
		           {
		        	   isFind = true;
		        	   isDone = true;
		           }
		       } catch (Throwable e) {
					// An exception from the visibility check is printed and that cell is treated
					// as not visible, so the search goes on.
					e.printStackTrace();
				}
		       if (row == orgRow && col == orgCol) {
		       	isDone = true;
				}
	      }

           if (isFind) {
	           this.transferCell.setCellID(row, col);	
	           return this.transferCell;
           }
           else {
		return null;
           }

       }

       @Override
       public boolean isNavToLastCell() {
	       return this.navToLastCell;
       }
};
