/*
 * Moves the dialog grid's selection to the next row whose table Caption contains the search text
 * (case-sensitive) or whose Key satisfies BillSelectDialog2.containsIgnoreCase. If no row below
 * matches, it wraps to the top, then scrolls to the match and redraws. Row 0 is never searched.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindNextTableListener
  implements ActionListener
{
  private BillSelectDialog2 dialog;

  FindNextTableListener(BillSelectDialog2 dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    String text = this.dialog.searchField.getText();
    // An empty search box does nothing.
    if (text.isEmpty()) {
      return;
    }
    // With no selection or row 0 selected, the search starts at row 1. Otherwise it starts after
    // the selection: with row 3 selected it checks rows 4 to the end, then rows 1-3, so the
    // current row is tried last.
    int start = this.dialog.grid.getSelectedRow();
    if (start <= 0) {
      start = 1;
    } else {
      start++;
    }
    int rowCount = this.dialog.grid.getRowCount();
    int found = -1;
    for (int row = start; row < rowCount; row++)
    {
      BillMetaTable table;
      if ((((table = (BillMetaTable)this.dialog.grid.getExtendedData(row, 0)).Caption.indexOf(text) >= 0) || (BillSelectDialog2.containsIgnoreCase(table.Key, text)))) {
        found = row;
        break;
      }
    }
    // wrap around to the rows above the selection
    if (found == -1)
    {
      for (int row = 1; row < start; row++)
      {
        BillMetaTable table;
        if ((((table = (BillMetaTable)this.dialog.grid.getExtendedData(row, 0)).Caption.indexOf(text) >= 0) || (BillSelectDialog2.containsIgnoreCase(table.Key, text)))) {
          found = row;
          break;
        }
      }
    }
    // When nothing matches, the selection stays as it was.
    if (found != -1) {
      this.dialog.grid.setSelectedRow(found);
      this.dialog.grid.ensureVisible(found, 0);

      this.dialog.grid.redraw();
    }
  }
}
