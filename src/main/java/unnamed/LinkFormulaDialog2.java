/*
 * Modal dialog that edits link formulas as a grid of numbered rows, each holding a formula key and
 * its formula. The constructor parses the formula string into rows below a fixed header row,
 * appends an empty row and wires the buttons to listener classes that receive this dialog.
 * createNewRow and moveRowDown change the rows, and renumberRows keeps column 0 and the button
 * column in step. The grid and formula fields are package-visible.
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

public final class LinkFormulaDialog2 extends JCentererDialog implements IGridListenerCallBack {
   String formula = "";
   BillFormGrid2 grid = null;
   private IPropertyCallBack propertyCallBack = null;

   public LinkFormulaDialog2(IPropertyCallBack propertyCallBack, Frame frame, String formula) {
      super(frame, "扩展联动公式", true);
      this.formula = formula;
      this.propertyCallBack = propertyCallBack;
      // The outer layout puts the grid in the growing middle cell (2,2) and the button panel in
      // cell (2,4), with 5-pixel gaps around them.
      this.setLayout((new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none", "fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none")));
      ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
      BillFormTableModel2 model = controlGrid.getGrid().getModel();
      // Row 0 becomes the header; setFixedRowCount(1) below keeps it fixed while data rows follow.
      model.insertRow(-1, true);
      // Columns in order: 0 sequence label, 1 formula key text, 2 multi-line formula text, 3
      // button.
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null));
      BillFormColInfo formulaInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
      formulaInfo.columnType = EControlType.etMULTITEXTBOX;
      model.insertColumn(-1, formulaInfo);
      // Column 2 gets a fixed-width bold font, and its row height grows with the content, so long
      // formulas stay readable.
      BillFormColumn2 formulaColumn = model.getColumnByIndex(2);
      Font font = new Font("Fixedsys", Font.BOLD, 14);
      formulaColumn.font = font;
      model.setColumnAdaptRowHeight(2, true);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
      model.setFixedRowCount(1);
      this.grid = controlGrid.getGrid();

      int i;
      // Header cells without a type get the model's empty label type, and every header cell is
      // disabled so it cannot be edited.
      for(i = 0; i < this.grid.getModel().getColumnCount(); ++i) {
         IUnitType cellType = this.grid.getCellInternalType(0, i);
         if (cellType == null) {
            this.grid.setCellType(0, i, model.getEmptyLabelType());
         }

         this.grid.setCellEnabled(0, i, false);
      }

      // The unit listener ties grid cell events to this dialog and to the property callback.
      controlGrid.setUnitListener(new BillGridUnitListener(this.grid, this, this.propertyCallBack));
      this.grid.setColumnWidth(0, 30, false);
      this.grid.setColumnWidth(1, 100, false);
      this.grid.setColumnWidth(2, 730, false);
      this.grid.setColumnWidth(3, 60, false);
      this.grid.setFixedRowHeadEnabled(false);
      this.grid.setCellValue(0, 0, "序号");
      this.grid.setCellValue(0, 1, "公式标识");
      this.grid.setCellValue(0, 2, "联动公式");
      this.grid.setEnableEnterTraversal(false);
      // the formula text holds pairs of "key:formula" separated by ':'
      String[] parts = this.formula.split(":");

      // Each even index is a key and the next part is its formula. "k1:f1:k2:f2" gives rows
      // (k1,f1) and (k2,f2). A trailing key without a formula gets "". Blank keys are skipped, so
      // "::k:f" gives only (k,f).
      for(i = 0; i < parts.length; i += 2) {
         if (!StringUtil.isBlankOrNull(parts[i])) {
            int row = model.insertRow(-1, true);
            // Column 0 briefly holds the row index; renumberRows rewrites it afterwards.
            model.setValueAt(row, row, 0);
            model.setValueAt(parts[i], row, 1);
            model.setValueAt(i + 1 < parts.length ? parts[i + 1] : "", row, 2);
         }
      }

      // An empty row is always added at the end, so a new formula can be typed at once.
      this.createNewRow();
      this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
      JPanel buttonPanel = new JPanel();
      // Buttons sit in every second column from 2 to 12, with 5-pixel gaps; the first column
      // grows, which pushes the buttons to the right.
      buttonPanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));
      JButton addButton = new JButton("行新增");
      addButton.addActionListener(new AddRowListener3(this));
      buttonPanel.add(addButton, new CellConstraints(2, 1, 1, 1));
      JButton deleteButton = new JButton("行删除");
      deleteButton.addActionListener(new DeleteRowListener6(this));
      buttonPanel.add(deleteButton, new CellConstraints(4, 1, 1, 1));
      JButton button = new JButton("上移");
      button.addActionListener(new MoveRowUpListener2(this));
      buttonPanel.add(button, new CellConstraints(6, 1, 1, 1));
      button = new JButton("下移");
      button.addActionListener(new RemoveSelectedRowListener(this));
      buttonPanel.add(button, new CellConstraints(8, 1, 1, 1));
      button = new JButton("确定");
      button.addActionListener(new TableValueSubmitListener(this));
      buttonPanel.add(button, new CellConstraints(10, 1, 1, 1));
      button = new JButton("取消");
      button.addActionListener(new DialogCloseListener14(this));
      buttonPanel.add(button, new CellConstraints(12, 1, 1, 1));
      this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
      this.setSize(950, 700);
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   }

   /**
    * Writes the 1-based data row number into column 0 and the button caption into column 3 for
    * every row below the header. Call it after inserting, removing or moving rows.
    */
   void renumberRows() {
      int rowCount = this.grid.getRowCount();

      for(int row = 1; row < rowCount; ++row) {
         this.grid.setCellValue(row, 0, row);
         this.grid.setCellValue(row, 3, "公式输入");
      }

   }

   /**
    * Moves a row, together with its child rows, below the next row block on the same level. It
    * does nothing if the row is last or if the next block is on a different level.
    */
   void moveRowDown(int row) {
      if (row + 1 < this.grid.getRowCount()) {
         int childCount = 0;
         int nextChildCount = 0;
         // childCount and nextChildCount are the sizes of the two blocks beyond their first row;
         // rows without children count as 0.
         if (this.grid.getModel().rowHasChildren(row)) {
            childCount = this.grid.getChildrenCount(row);
         }

         if (this.grid.getModel().rowHasChildren(row + childCount + 1)) {
            nextChildCount = this.grid.getChildrenCount(row + childCount + 1);
         }

         if (this.grid.getRowLevel(row) != this.grid.getRowLevel(row + childCount + 1)) {
            return;
         }

         // Copies of the moving block are inserted after the next block first, then the originals
         // are removed from the top. Example: row 2 with one child and a childless row 4 after it
         // inserts copies at 4 and 5, removes row 2 twice and selects row 3.
         for(int offset = 0; offset <= childCount; ++offset) {
            int newRow = this.grid.insertRow(row + childCount + 1 + nextChildCount + offset, true);

            for(int column = 0; column < this.grid.getModel().getColumnCount(); ++column) {
               Object value = this.grid.getModel().getValueAt(row + offset, column);
               this.grid.setCellValue(newRow, column, value);
               this.grid.setRowLevel(newRow, this.grid.getRowLevel(row + offset));
            }
         }

         for(int offset = 0; offset <= childCount; ++offset) {
            // Each removal at index row shifts the next original row up into that index, so
            // removing childCount+1 times clears the whole block.
            this.grid.removeRow(row);
         }

         this.grid.setSelectedRow(row + nextChildCount + 1);
         this.grid.repaint();
      }

   }

   @Override
   public final void createNewRow() {
      // Inserts with index -1, then renumbers so the new row gets its number and button caption.
      this.grid.insertRow(-1, true);
      this.renumberRows();
   }

   @Override
   public final JDialog getParentDialog() {
      // Hands back the dialog itself to callers of the grid callback interface.
      return this;
   }
}
