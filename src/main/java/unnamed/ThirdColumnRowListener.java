/*
 * Grid data listener on the timer grid. Outside loading, it runs a row-insert command through the
 * panel's command manager once column 3 of the last row gets a non-empty value.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.billform.intf.IUnitData;

final class ThirdColumnRowListener implements IGridDataListener
{
	private BillLinkedTablePanel owner;

	ThirdColumnRowListener(BillLinkedTablePanel owner)
	{
		this.owner = owner;
	}

	public final void fireCellDataChanged(int row, int col)
	{
		if (owner.loading)
			return;
		// Here column 3 triggers the new row, while the listeners on the ascend and formula grids
		// watch column 1.
		if (col != 3)
			return;
		if (row != owner.timerGrid.getRowCount() - 1)
			return;
		IUnitData unitData=owner.timerGrid.getCell(row,col).getUnitData();
		Object colValue=unitData.getData();
		if (colValue == null)
			return;
		if (((colValue+"").length()<=0))
			return;
		if (colValue != null && ((colValue+"").length() > 0)) {
		owner.command=new GridInsertRowCmd(owner.timerGrid, owner.activeGrid, owner.selectedRow);
		owner.cmdManager.execute(owner.command,owner.getCmdCallback());
	      }
		
	}
}
