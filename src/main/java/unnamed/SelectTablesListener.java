/*
 * Gathers, in grid order, the tables whose check cell in column 0 is ticked into a fresh
 * collection on the dialog, then closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

final class SelectTablesListener
  implements ActionListener
{
  private BillSelectDialog2 dialog;

  SelectTablesListener(BillSelectDialog2 dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    BillSelectDialog2 dialog = this.dialog;
    Vector selected = new Vector();
    int rowCount = dialog.grid.getRowCount();
    // Starts at row 1, as the search does. Column 0 must hold a BooleanUnitData and a
    // BillMetaTable as userData.
    for (int row = 1; row < rowCount; row++)
    {
      BooleanUnitData unitData;
      // The cell's Boolean value must be non-null, or booleanValue throws.
      if ((unitData = (BooleanUnitData)dialog.grid.getCell(row, 0).getUnitData()).value.booleanValue()) {
        selected.add(dialog.grid.getCell(row, 0).userData);
      }

      ((BillMetaTable)dialog.grid.getCell(row, 0).userData).getKey();
    }

    // A new collection replaces any earlier one, so ticking nothing leaves an empty collection
    // rather than null, unlike cancelling through DisposeDialogListener2.
    dialog.metaTables = new BillMetaTableCollection();
    for (Iterator iterator = selected.iterator(); iterator.hasNext(); ) {
      BillMetaTable table = (BillMetaTable)iterator.next();
      dialog.metaTables.addMetaTable(table);
    }
    dialog.dispose();
  }
}
