/*
 * An undoable grid command that inserts an empty column and takes it away again on undo. The first
 * doCmd records one column position with a ColumnSelection helper built from the same control
 * grid. Every doCmd then adds an empty column for each recorded position through BillGridHelper
 * and moves focus into it. undoCmd removes those recorded positions from the grid. Both paths end
 * by forcing a grid resize and repainting the owning form.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class ColumnChangeCmd
  implements IBaseCmd
{
  private BillForm billForm = null;
  private BillFormGrid2 billGrid = null;
  private BillFormTableModel2 tableModel = null;
  private int index = -1;
  /**
   * Chooses which side of the clicked column the new one goes on: true puts it one position to the
   * right of index, false puts it at index.
   */
  private boolean reverse = true;
  private BillMetaLinkedTable linkedTable = null;
  private BillMetaUIGrid uiGrid = null;
  /**
   * Makes sure the position is recorded only on the first doCmd, so a redo after undo re-adds the
   * same columns instead of recording another one.
   */
  private boolean pending = true;
  private ColumnSelection columnHelper = null;
  
  public ColumnChangeCmd(BillForm billForm, ControlGrid2 controlGrid, int index, boolean reverse, BillMetaLinkedTable linkedTable)
  {
    this.billForm = billForm;
    this.billGrid = controlGrid.getGrid();
    this.tableModel = controlGrid.getGrid().getModel();
    this.index = index;
    this.reverse = reverse;
    this.columnHelper = new ColumnSelection(controlGrid);
    this.linkedTable = linkedTable;
    this.uiGrid = ((BillMetaUIGrid)controlGrid.getRelationMetaField());
  }
  
  @Override
  public final boolean doCmd()
  {
    if (this.pending)
    {
      // The post-increment and post-decrement pick the position and leave index as it was only
      // when reverse is set. With index 3 and reverse false, i is 3 and index becomes 4. With
      // reverse true, i is 4 and index goes back to 3.
      int i = this.index++;
      if (this.reverse) {
        i = this.index--;
      }
      this.columnHelper.addColumnHolder(i, false);
      

      this.pending = false;
    }
    refreshColumns(false);
    
    return true;
  }
  
  @Override
  public final boolean undoCmd()
  {
    return refreshColumns(true);
  }
  
  private boolean refreshColumns(boolean remove)
  {
    // Walks the helper's recorded columns in both directions, so undo removes exactly the
    // positions that doCmd added.
    for (ColumnInfo column : this.columnHelper.columns) {
      if (remove)
      {
        this.billGrid.removeColumn(column.index);
      }
      else
      {
        int colIndex = BillGridHelper.forModel(this.tableModel).addEmptyColumn(column.index, this.linkedTable, this.uiGrid);
        

        // No selected row gives -1, so focus falls back to row 0 of the new column.
        int row = this.billGrid.getSelectedRow();
        if (row < 0) {
          row = 0;
        }
        this.billGrid.setFocusCell(row, colIndex);
      }
    }
    this.billGrid.forceFireResize();
    this.billForm.repaint();
    
    return true;
  }
}
