/*
 * Builds a panel with four toolbar buttons above a three-column grid whose row 0 is a fixed header
 * and column 0 a fixed label column. The buttons start disabled until setButtonsEnabled switches
 * all four together, and each hands this panel to its action listener. moveRow swaps the field
 * held in column 2 of the selected row with that of its neighbour through the gridEditor syncer,
 * then moves the selection so that it follows the moved field.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.report.IReportBridge;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class FieldOrderPanel extends JPanel {
   public BillFormGrid2 grid = null;
   /**
    * Assigned from outside; moveRow dereferences it without a null check whenever it finds a
    * target row, so it must be set before a move can happen.
    */
   public GridFieldSyncer gridEditor = null;
   private IReportBridge reportBridge;
   private JButton upButton;
   private JButton downButton;
   private JButton updateButton;
   private JButton orderButton;

   public FieldOrderPanel(IReportBridge reportBridge) {
      this.reportBridge = null;
      this.upButton = null;
      this.downButton = null;
      this.updateButton = null;
      this.orderButton = null;
      this.reportBridge = reportBridge;
      // The 5px gap columns alternate with four 25px button columns (2, 4, 6 and 8), followed by
      // one growing column; row 1 is 25px for the buttons and row 2 grows for the grid, which
      // spans all nine columns.
      this.setLayout(new FormLayout("fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:5px:none,fill:25px:none,fill:pref:grow", "fill:25px:none,fill:0px:grow"));
      this.upButton = new JButton(this.reportBridge.getIcon("up", true));
      this.upButton.setToolTipText("上移");
      this.upButton.setDisabledIcon(this.reportBridge.getIcon("up", false));
      this.upButton.setEnabled(false);
      this.upButton.addActionListener(new EnableListener2(this));
      this.add(this.upButton, new CellConstraints(2, 1, 1, 1));
      this.downButton = new JButton(this.reportBridge.getIcon("down", true));
      this.downButton.setToolTipText("下移");
      this.downButton.setEnabled(false);
      this.downButton.setDisabledIcon(this.reportBridge.getIcon("down", false));
      this.downButton.addActionListener(new DisableListener3(this));
      this.add(this.downButton, new CellConstraints(4, 1, 1, 1));
      this.updateButton = new JButton(this.reportBridge.getIcon("update", true));
      this.updateButton.setToolTipText("更新");
      this.updateButton.setEnabled(false);
      this.updateButton.setDisabledIcon(this.reportBridge.getIcon("update", false));
      this.updateButton.addActionListener(new FormulaOrderListener(this));
      this.add(this.updateButton, new CellConstraints(6, 1, 1, 1));
      this.orderButton = new JButton(this.reportBridge.getIcon("order", true));
      this.orderButton.setToolTipText("计算最优顺序");
      this.orderButton.setEnabled(false);
      this.orderButton.setDisabledIcon(this.reportBridge.getIcon("order", false));
      this.orderButton.addActionListener(new FormulaSortListener(this));
      this.add(this.orderButton, new CellConstraints(8, 1, 1, 1));
      ControlGrid2 controlGrid;
      JComponent gridComponent = (controlGrid = new NAControlGrid2(null, null, null, null)).toComponent();
      this.grid = controlGrid.getGrid();
      // The row inserted here becomes the fixed header once setFixedRowCount(1) is applied below.
      BillFormTableModel2 model;
      (model = this.grid.getModel()).insertRow(-1, true);
      // Three text columns are added: column 0 becomes the fixed label column, 1 holds the field
      // name and 2 the formula; column 2 is widened to 600 and, through its type cast to UnitText,
      // capped at 1000 characters.
      BillFormColInfo columnInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, null);
      model.insertColumn(-1, columnInfo);
      model.insertColumn(-1, columnInfo);
      model.insertColumn(-1, columnInfo);
      model.setColumnWidth(2, 600);
      model.setValueAt("域名", 0, 1);
      model.setValueAt("公式", 0, 2);
      model.setFixedRowCount(1);
      model.setFixedColumnCount(1);
      model.fillFixedColumnLabel();
      ((UnitText)model.getColumnType(2)).setMaxLength(1000);
      this.add(gridComponent, new CellConstraints(1, 2, 9, 1));
   }

   public final void setButtonsEnabled(boolean enabled) {
      this.upButton.setEnabled(enabled);
      this.downButton.setEnabled(enabled);
      this.updateButton.setEnabled(enabled);
      this.orderButton.setEnabled(enabled);
   }

   /**
    * Row 0 is the header, so moving up needs selectedRow > 1 and moving down needs selectedRow
    * from 1 to rowCount - 2. With rowCount 5 (header plus four fields), moving row 4 down leaves
    * targetRow at -1 and nothing happens, while moving row 2 up gives target row 1.
    */
   public final void moveRow(Boolean up) {
      int selectedRow = this.grid.getSelectedRow();
      int targetRow = -1;
      if(up.booleanValue()) {
         if(selectedRow > 1) {
            targetRow = selectedRow - 1;
         }
      } else if(selectedRow >= 1 && selectedRow < this.grid.getRowCount() - 1) {
         targetRow = selectedRow + 1;
      }

      if(targetRow != -1) {
         GridFieldSyncer syncer;
         // The fields come from the userData of column 2 in the syncer's targetGrid, not in
         // this.grid, so the rows of both grids are expected to line up.
         BillFormTableModel2 model = (syncer = this.gridEditor).targetGrid.getModel();
         BillMetaField selectedField = (BillMetaField)model.getCell(selectedRow, 2).userData;
         BillFormCell2 targetCell = model.getCell(targetRow, 2);
         BillMetaField targetField = (BillMetaField)targetCell.userData;
         // Both fields are read before either syncRow call, so the second call still gets the
         // selected row's original field; syncing before reading would write one field into both
         // rows.
         syncer.syncRow(selectedRow, targetField);
         syncer.syncRow(targetRow, selectedField);
         syncer.targetGrid.redraw();
         // Moving the selection along lets repeated clicks keep moving the same field.
         this.grid.setSelectedRow(targetRow);
      }

   }
}
