/*
 * Property editor dialog that shows a list of TDataMapItem entries as rows of a 14-column grid and
 * rebuilds the list from the grid on request. The constructor builds the columns, a header row and
 * a JGoodies FormLayout. setContext then clones the property's DataMapItemCollection into items
 * and adds one grid row per item, followed by a trailing add row. getValue reads every row between
 * the header and that trailing row back into a new collection. OK marks the dialog modified before
 * closing, which isModifiy reports; cancel closes without setting it.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.model.enums.MapType;
import com.vellelia.myerp.workflow.property.object.DataMapItemCollection;
import com.vellelia.myerp.workflow.property.object.TDataMapItem;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;

public final class DataMapDialog extends PropertyEditorBase {
   /**
    * Clones of the edited collection's items, filled by setContext; getValue reads the grid, not
    * this list.
    */
   private List items = null;
   /**
    * Grid and model both come from the one NAControlGrid2 built in the constructor, and are
    * package-visible.
    */
   BillFormGrid2 grid = null;
   BillFormTableModel2 gridModel = null;
   /**
    * Set only by okButtonActionPerformed and reported by isModifiy.
    */
   private boolean modified = false;
   private JButton addButton = new JButton("新建映射");
   /**
    * Workflow key to workflow name, refilled by loadWorkflowNames.
    */
   HashMap workflowNames = new HashMap();

   public DataMapDialog(Window owner, Dialog.ModalityType modalityType) {
      super(owner, modalityType);
      DataMapButtonListener buttonListener = new DataMapButtonListener(this);
      // One BillFormColInfo is reused, with its columnType changed before each insertColumn. The
      // types passed for indexes 0 to 13 are label, combo box, text, button, text, button, text,
      // text, button, label, button, text, button, button.
      BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
      ControlGrid2 controlGrid = new NAControlGrid2(null, null, buttonListener, null);
      controlGrid.gridIndex = 1;
      this.gridModel = controlGrid.getGrid().getModel();
      this.grid = controlGrid.getGrid();
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etCOMBOBOX;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etTEXTBOX;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etBUTTON;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etTEXTBOX;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etBUTTON;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etTEXTBOX;
      this.gridModel.insertColumn(-1, colInfo);
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etBUTTON;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etLABEL;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etBUTTON;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etTEXTBOX;
      this.gridModel.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etBUTTON;
      this.gridModel.insertColumn(-1, colInfo);
      this.gridModel.insertColumn(-1, colInfo);
      // These casts depend on the column order above; columns 2, 4 and 7 hold the map, start and
      // end conditions (see setContext) and accept up to 2000 characters.
      UnitText textType = (UnitText)this.gridModel.getColumnType(2);
      textType.setMaxLength(2000);
      textType = (UnitText)this.gridModel.getColumnType(4);
      textType.setMaxLength(2000);
      textType = (UnitText)this.gridModel.getColumnType(7);
      textType.setMaxLength(2000);
      // Column 0 is widened to 100, and the button columns 3, 5, 8, 10 and 12 that show "..." are
      // narrowed to 20.
      this.grid.setColumnWidth(0, 100, true);
      this.grid.setColumnWidth(3, 20, true);
      this.grid.setColumnWidth(5, 20, true);
      this.grid.setColumnWidth(8, 20, true);
      this.grid.setColumnWidth(10, 20, true);
      this.grid.setColumnWidth(12, 20, true);
      // Column 1 offers the two MapType constants keyed by their toString, the same text
      // setContext writes and getValue passes to MapType.parse.
      UnitComboBox comboType = (UnitComboBox)this.gridModel.getColumnType(1);
      comboType.addItem(MapType.AllData.toString(), "全部数据");
      comboType.addItem(MapType.SingleRow.toString(), "单行数据");
      // Row 0 is the header: cells are switched to labels and titled, and mergeCell(0, c, 1, 2) is
      // called for columns 2, 4, 7, 9 and 11, each followed by a button column with no title of
      // its own.
      this.gridModel.insertRow(-1, true);
      this.gridModel.setValueAt("数据映射", 0, 0);
      this.gridModel.setCellInternalType(0, 1, EControlType.etLABEL);
      this.gridModel.setValueAt("映射类型", 0, 1);
      this.gridModel.setCellInternalType(0, 2, EControlType.etLABEL);
      this.gridModel.setValueAt("映射可用条件", 0, 2);
      this.gridModel.mergeCell(0, 2, 1, 2);
      this.gridModel.setCellInternalType(0, 4, EControlType.etLABEL);
      this.gridModel.setValueAt("开始条件", 0, 4);
      this.gridModel.mergeCell(0, 4, 1, 2);
      this.gridModel.setCellInternalType(0, 6, EControlType.etLABEL);
      this.gridModel.setValueAt("开始名称", 0, 6);
      this.gridModel.setCellInternalType(0, 7, EControlType.etLABEL);
      this.gridModel.setValueAt("结束条件", 0, 7);
      this.gridModel.mergeCell(0, 7, 1, 2);
      this.gridModel.setCellInternalType(0, 9, EControlType.etLABEL);
      this.gridModel.setValueAt("流程KEY", 0, 9);
      this.gridModel.mergeCell(0, 9, 1, 2);
      this.gridModel.setCellInternalType(0, 11, EControlType.etLABEL);
      this.gridModel.setValueAt("源拆分规则", 0, 11);
      this.gridModel.mergeCell(0, 11, 1, 2);
      this.gridModel.setCellInternalType(0, 13, EControlType.etLABEL);
      this.gridModel.setValueAt("操作", 0, 13);
      // Fixing one row keeps the header in place; getValue starts reading at row 1 for the same
      // reason.
      this.gridModel.setFixedRowCount(1);
      // Columns: margin, 80px add button, gap, growing filler, 70px OK, gap, 70px Cancel, margin.
      // Rows: margin, growing grid, gap, 20px button bar, margin. The grid spans columns 2 to 7.
      this.setLayout(new FormLayout("5px,fill:80px,2px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px"));
      CellConstraints constraints = new CellConstraints(1, 1, 1, 1);
      this.add(this.grid.toHostComponent(), constraints.xywh(2, 2, 6, 1));
      this.add(this.okButton, constraints.xywh(5, 4, 1, 1));
      this.add(this.cancelButton, constraints.xywh(7, 4, 1, 1));
      this.add(this.addButton, constraints.xywh(2, 4, 1, 1));
      this.addButton.addActionListener(new DataRowInsertListener(this));
      this.setSize(840, 600);
      putToCenterScreen(this);
      this.setTitle(App.t("设置映射"));
   }

   /**
    * Rebuilds workflowNames from WorkFlowAction.queryDeployWorkflow for the editor's current text,
    * mapping each row's WorkflowKey to its WorkFlowName; a later row with the same key overwrites
    * an earlier one. A null or empty result leaves the map empty, and an SQLException is logged,
    * keeping the entries read before it.
    */
   void loadWorkflowNames() {
      this.workflowNames.clear();
      BKRowSet rowSet = WorkFlowAction.queryDeployWorkflow(this.text);

      try {
         if(rowSet != null && rowSet.bkSize() > 0) {
            for(rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
               this.workflowNames.put(rowSet.bkGetString("WorkflowKey"), rowSet.bkGetString("WorkFlowName"));
            }

            rowSet.close();
         }
      } catch (SQLException e) {
         DebugUtil.error(e);
      }

   }

   /**
    * Expects property.value to be a DataMapItemCollection. Items are copied with getDeepClone,
    * then each fills one row, with "..." in the five button columns and the delete caption in
    * column 13. Rows are appended after the header, so item i lands in row i + 1.
    */
   @Override
   public final void setContext(GraphModel model, DiagramElement element, PropertyHolder holder, Property property) {
      super.setContext(model, element, holder, property);
      DataMapItemCollection collection = (DataMapItemCollection)property.value;
      this.items = new ArrayList();

      for (TDataMapItem item : (ArrayList<TDataMapItem>)collection.getList()) {
         this.items.add(item.getDeepClone());
      }

      for (TDataMapItem item : (List<TDataMapItem>)this.items) {
         int row = this.gridModel.insertRow(-1, true);
         this.gridModel.setValueAt(item.getKey(), row, 0);
         this.gridModel.setValueAt(item.getMapType().toString(), row, 1);
         this.gridModel.setValueAt(item.getMapCondition(), row, 2);
         this.gridModel.setValueAt("...", row, 3);
         this.gridModel.setValueAt(item.getStartCondition(), row, 4);
         this.gridModel.setValueAt("...", row, 5);
         this.gridModel.setValueAt(item.getStartCaption(), row, 6);
         this.gridModel.setValueAt(item.getEndCondition(), row, 7);
         this.gridModel.setValueAt("...", row, 8);
         this.gridModel.setValueAt(item.getWorkflowKey(), row, 9);
         this.gridModel.setValueAt("...", row, 10);
         this.gridModel.setValueAt(item.getSourceSplitRule(), row, 11);
         this.gridModel.setValueAt("...", row, 12);
         this.gridModel.setValueAt("删除", row, 13);
      }

      // Trailing row with its leading cells merged and the add caption in column 13; getValue
      // leaves this row out.
      int lastRow = this.gridModel.insertRow(-1, true);
      this.gridModel.mergeCell(lastRow, 0, 1, 13);
      this.gridModel.setValueAt("添加", lastRow, 13);
   }

   /**
    * Builds a fresh collection from the grid, not from items, so grid rows added or removed are
    * reflected; column 1 goes through MapType.parse.
    */
   @Override
   public final Object getValue() {
      DataMapItemCollection collection = new DataMapItemCollection();
      // skip the header row and the trailing "add" row
      int rowCount = this.gridModel.getRowCount() - 1;

      // Example: rows 0 to 3 give rowCount 3, so the loop reads rows 1 and 2.
      for(int row = 1; row < rowCount; ++row) {
         TDataMapItem item = new TDataMapItem();
         item.setKey(this.gridModel.getValueAt(row, 0).toString());
         item.setEndCondition(this.gridModel.getValueAt(row, 7).toString());
         item.setMapCondition(this.gridModel.getValueAt(row, 2).toString());
         item.setMapType(MapType.parse(this.gridModel.getValueAt(row, 1).toString()));
         item.setStartCaption(this.gridModel.getValueAt(row, 6).toString());
         item.setStartCondition(this.gridModel.getValueAt(row, 4).toString());
         item.setWorkflowKey(this.gridModel.getValueAt(row, 9).toString());
         item.setSourceSplitRule(this.gridModel.getValueAt(row, 11).toString());
         collection.getList().add(item);
      }

      return collection;
   }

   /**
    * Sets modified before the superclass handler runs, then hides and disposes the dialog.
    */
   @Override
   public final void okButtonActionPerformed(ActionEvent event) {
      this.modified = true;
      super.okButtonActionPerformed(event);
      this.setVisible(false);
      this.dispose();
   }

   /**
    * Leaves modified untouched, so after a cancel alone isModifiy reports false.
    */
   @Override
   public final void cancelButtonActionPerformed(ActionEvent event) {
      super.cancelButtonActionPerformed(event);
      this.setVisible(false);
      this.dispose();
   }

   @Override
   public final boolean isModifiy() {
      return this.modified;
   }
}
