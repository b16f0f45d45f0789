/*
 * Shows a modal dialog for editing a semicolon-separated list as grid rows. Row 0 is a disabled
 * header. Each later row has a number in column 0, the item text in a multi-line column 1 and a
 * button cell in column 2. The constructor splits the initial string into rows and then appends
 * one empty row. Six buttons hand the dialog to listener classes that add, remove, move, join or
 * cancel rows. resetRowNumbers rewrites columns 0 and 2 after rows are added, and moveRowDown
 * moves a row together with its child rows.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IGridListenerCallBack;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class RowListDialog
  extends JCentererDialog
  implements IGridListenerCallBack
{
  String initialItems = "";
  BillFormGrid2 grid = null;
  private IPropertyCallBack callBack = null;
  private String title = "";
  
  public RowListDialog(IPropertyCallBack callBack, Frame owner, String initialItems, String title)
  {
    super(owner, title, true);
    this.title = title;
    this.initialItems = initialItems;
    this.callBack = callBack;
    // Three columns and five rows: 5px margins around the growing cell (2,2) that holds the grid,
    // and row 4 that holds the button bar.
    setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none", "fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
    ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
    BillFormTableModel2 model = controlGrid.getGrid().getModel();
    // The header row exists before any column is inserted. The columns that follow are 0 label, 1
    // text and 2 button.
    model.insertRow(-1, true);
    model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
    BillFormColInfo textColumnInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
    // Created as a text box, then its type is switched to a multi-line text box before the column
    // is inserted.
    textColumnInfo.columnType = EControlType.etMULTITEXTBOX;
    model.insertColumn(-1, textColumnInfo);
    BillFormColumn2 textColumn = model.getColumnByIndex(1);
    Font font = new Font("Fixedsys", Font.BOLD, 14);
    textColumn.font = font;
    // Rows in column 1 change height to fit wrapped text.
    model.setColumnAdaptRowHeight(1, true);
    model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
    model.setFixedRowCount(1);
    grid = controlGrid.getGrid();
    // Header cells that have no type get the empty label type, and every header cell is disabled
    // so it cannot be edited.
    for (int i = 0; i < grid.getModel().getColumnCount(); i++)
    {
      IUnitType cellType;
      if ((cellType = grid.getCellInternalType(0, i)) == null)
        grid.setCellType(0, i, model.getEmptyLabelType());
      grid.setCellEnabled(0, i, false);
    }
    controlGrid.setUnitListener(new BillGridUnitListener(grid, this, this.callBack));
    grid.setColumnWidth(0, 30, false);
    grid.setColumnWidth(1, 830, false);
    grid.setColumnWidth(2, 60, false);
    grid.setFixedRowHeadEnabled(false);
    grid.setCellValue(0, 0, "序号");
    grid.setCellValue(0, 1, this.title);
    grid.setEnableEnterTraversal(false);
    // Blank pieces are skipped. For example "a;;b" gives rows 1 and 2 with texts "a" and "b" and
    // numbers 1 and 2 in column 0.
    String[] items = this.initialItems.split(";");
	for (int i = 0; i < items.length; i++) {
		if (!StringUtil.isBlankOrNull(items[i])) {
			int rn = model.insertRow(-1, true);
			model.setValueAt(rn, rn, 0);
			model.setValueAt(items[i], rn, 1);
		}
	}
    // Adds the trailing empty row and renumbers every row, which also fills the button caption of
    // the item rows.
    createNewRow();
    add(grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
    JPanel buttonPanel = new JPanel();
    // The first growing column pushes the buttons to the right. The buttons sit in columns 2, 4,
    // 6, 8, 10 and 12, with 5px gaps between them.
    buttonPanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));
    JButton addButton = new JButton("行新增");
    addButton.addActionListener(new AddRowListener(this));
    buttonPanel.add(addButton, new CellConstraints(2, 1, 1, 1));
    JButton removeButton = new JButton("行删除");
    removeButton.addActionListener(new RemoveRowListener2(this));
    buttonPanel.add(removeButton, new CellConstraints(4, 1, 1, 1));
    JButton upButton = new JButton("上移");
    upButton.addActionListener(new MoveRowUpListener(this));
    buttonPanel.add(upButton, new CellConstraints(6, 1, 1, 1));
    JButton downButton = new JButton("下移");
    downButton.addActionListener(new DeleteRowListener2(this));
    buttonPanel.add(downButton, new CellConstraints(8, 1, 1, 1));
    JButton okButton = new JButton("确定");
    okButton.addActionListener(new ValueJoinListener(this));
    buttonPanel.add(okButton, new CellConstraints(10, 1, 1, 1));
    JButton cancelButton = new JButton("取消");
    cancelButton.addActionListener(new CancelListener(this));
    buttonPanel.add(cancelButton, new CellConstraints(12, 1, 1, 1));
    add(buttonPanel, new CellConstraints(2, 4, 1, 1));
    setSize(950, 700);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }
  
  /**
   * Starts at 1 to skip the header row. Every row gets its index as its number and the same button
   * caption, so this must run again after any change to the row order or row count.
   */
  void resetRowNumbers()
  {
    int rowCount = grid.getRowCount();
    for (int j = 1; j < rowCount; j++)
    {
      grid.setCellValue(j, 0, Integer.valueOf(j));
      grid.setCellValue(j, 2, "公式输入");
    }
  }
  
  /**
   * Moves the row together with its children below the next sibling and that sibling's
   * children. It copies the block after the sibling's block, then deletes the originals. Nothing
   * happens on the last row.
   */
  void moveRowDown(int row)
  {
    // The last row has no next row, so nothing happens.
    if (row + 1 < grid.getRowCount())
    {
      int childCount = 0;
      int siblingChildCount = 0;
      if (grid.getModel().rowHasChildren(row)) {
        childCount = grid.getChildrenCount(row);
      }
      // row + childCount + 1 is the first row after the moved block, which is the sibling it swaps
      // with.
      if (grid.getModel().rowHasChildren(row + childCount + 1)) {
        siblingChildCount = grid.getChildrenCount(row + childCount + 1);
      }
      // Only blocks on the same level are swapped. Otherwise the method returns before changing
      // anything.
      if (grid.getRowLevel(row) != grid.getRowLevel(row + childCount + 1)) {
        return;
      }
      for (int offset = 0; offset <= childCount; offset++)
      {
        int newRow = grid.insertRow(row + childCount + 1 + siblingChildCount + offset, true);
        for (int column = 0; column < grid.getModel().getColumnCount(); column++)
        {
          Object value = grid.getModel().getValueAt(row + offset, column);
          grid.setCellValue(newRow, column, value);
          grid.setRowLevel(newRow, grid.getRowLevel(row + offset));
        }
      }
      // Each removal shifts the next row up into index row, so row is removed childCount+1 times.
      for (int n = 0; n <= childCount; n++) {
        grid.removeRow(row);
      }
      // Selects the moved row at its new index. For example, row 2 with no children and a sibling
      // with no children ends up selected at 3.
      grid.setSelectedRow(row + siblingChildCount + 1);
      grid.repaint();
    }
  }
  
  @Override
  public final void createNewRow()
  {
    // Adds an empty row with the same -1 index the constructor uses, then renumbers so the new row
    // gets the next number and the button caption.
    grid.insertRow(-1, true);
    resetRowNumbers();
  }
  
  @Override
  public final JDialog getParentDialog()
  {
    // Gives listener callbacks this dialog as their parent window.
    return this;
  }
}
