/*
 * Grid data listener on the ascend grid. When column 1 of the last row gets a non-empty value, it
 * runs a row-insert command through the panel's command manager, so the grid grows as the user
 * fills it.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.billform.intf.IUnitData;

final class FirstColumnRowListener implements IGridDataListener
{
	private BillLinkedTablePanel owner;

	FirstColumnRowListener(BillLinkedTablePanel owner)
	{
		this.owner = owner;
	}

	public final void fireCellDataChanged(int row, int col)
	{
		// Changes made while the panel is loading insert no rows.
		if (owner.loading)
			return;
		if (col != 1)
			return;
		if (row != owner.ascendGrid.getRowCount() - 1)
			return;
		IUnitData unitData=owner.ascendGrid.getCell(row,col).getUnitData();
		Object colValue=unitData.getData();
		if (colValue == null)
			return;
		if (((colValue+"").length()<=0))
			return;
		if (colValue != null && ((colValue+"").length() > 0)) {
		owner.command=new GridInsertRowCmd(owner.ascendGrid, owner.activeGrid, owner.selectedRow);
		owner.cmdManager.execute(owner.command,owner.getCmdCallback());
	      }
	}
}
