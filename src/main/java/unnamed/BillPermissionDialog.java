/*
 * Edits a workflow bill-permission collection in a four-column grid: bill key, caption, an
 * operation cell, and a permission button cell. Each data row carries its TWFBillInfo as extended
 * data in column 3. setContext fills the grid from the bill keys gathered for the diagram element.
 * Where a key matches an entry copied from the property value, that copy is reused. It then
 * appends an add row when editable, or a node-bill row when read-only. okButtonActionPerformed
 * rebuilds the result from the rows' extended data; getValue returns null until OK has been
 * pressed.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.workflow.model.enums.NodeBillType;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;
import com.vellelia.myerp.workflow.property.object.WPUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class BillPermissionDialog extends PropertyEditorBase {
   /**
    * Row 0 is the header; data rows start at 1, and when editable the last row is the add row
    * rather than a bill.
    */
   BillFormGrid2 grid = null;
   /**
    * True when the holder is not a FlowNode; this chooses between removable rows with a trailing
    * add row and read-only label rows.
    */
   boolean editable = false;
   /**
    * Keys gathered from WPUtil for the element; being a set, each key yields one row however many
    * entries carry it.
    */
   private HashSet selectedKeys = new HashSet();
   private WFBillInfoCollection result;
   /**
    * Entries copied with getDeepClone from the property value in setContext; addBillRow attaches
    * the matching copy to each row.
    */
   private List originalInfos = null;
   /**
    * Set only by OK and reported by isModifiy; cancelling leaves it as it was.
    */
   private boolean modified = false;

   public BillPermissionDialog(Window owner, Dialog.ModalityType modalityType) {
      super(owner, modalityType);
      BillTableButtonAdapter buttonAdapter = new BillTableButtonAdapter(this);
      // One column info serves all four columns: the first two inserts are labels, then its type
      // is switched to button for columns 2 and 3.
      BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
      ControlGrid2 controlGrid = new NAControlGrid2(null, null, buttonAdapter, null);
      controlGrid.gridIndex = 1;
      BillFormTableModel2 model = controlGrid.getGrid().getModel();
      this.grid = controlGrid.getGrid();
      model.insertColumn(-1, colInfo);
      model.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etBUTTON;
      model.insertColumn(-1, colInfo);
      model.insertColumn(-1, colInfo);
      model.insertRow(-1, true);
      model.setValueAt("单据KEY", 0, 0);
      model.setValueAt("名称", 0, 1);
      // Header cells 2 and 3 are turned into labels so the header row shows text instead of
      // buttons.
      model.setCellInternalType(0, 2, EControlType.etLABEL);
      model.setCellInternalType(0, 3, EControlType.etLABEL);
      model.setValueAt("操作", 0, 2);
      model.setValueAt("权限设置", 0, 3);
      // Columns are margin, growing grid, two 70px buttons with a 2px gap, and margin. Rows are
      // margin, growing grid, margin, a 20px button row, and margin. The grid spans columns 2 to
      // 5.
      this.setLayout(new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px"));
      CellConstraints constraints = new CellConstraints(1, 1, 1, 1);
      this.add(this.grid.toHostComponent(), constraints.xywh(2, 2, 4, 1));
      this.add(this.okButton, constraints.xywh(3, 4, 1, 1));
      this.add(this.cancelButton, constraints.xywh(5, 4, 1, 1));
   }

   @Override
   public final Object getValue() {
      return this.result;
   }

   @Override
   public final void setContext(GraphModel graphModel, DiagramElement element, PropertyHolder holder, Property property) {
      super.setContext(graphModel, element, holder, property);
      // The property value must be a WFBillInfoCollection, or the cast throws ClassCastException.
      WFBillInfoCollection billInfos = (WFBillInfoCollection)property.value;
      Iterator iterator = WPUtil.getBillInfoCollection(graphModel, element).iterator();

      while(iterator.hasNext()) {
         TWFBillInfo info = (TWFBillInfo)iterator.next();
         this.selectedKeys.add(info.getMetaKey());
      }

      // The editable flag must be set before addBillRow runs, because addBillRow reads it to
      // choose the operation cell.
      this.editable = !(holder instanceof FlowNode);
      this.originalInfos = new ArrayList();
      iterator = billInfos.getList().iterator();

      while(iterator.hasNext()) {
         TWFBillInfo info = (TWFBillInfo)iterator.next();
         this.originalInfos.add(info.getDeepClone());
      }

      // Every collected key becomes a row flagged as global.
      Iterator keyIterator = this.selectedKeys.iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         this.addBillRow(key, true);
      }

      BillFormTableModel2 model;
      // The add row puts its label in button column 2, and column 3 is made a label so it has no
      // permission button and no extended data.
      if(this.editable) {
         int row = (model = this.grid.getModel()).insertRow(-1, true);
         model.setValueAt("添加", row, 2);
         model.setCellInternalType(row, 3, EControlType.etLABEL);
      } else if(holder.existProperty("nodeBill")) {
         TNodeBill nodeBill = (TNodeBill)holder.getPropertyValue("nodeBill");
         String nodeBillKey = nodeBill.getNodeBillKey();
         if(nodeBill.getNodeBillType() != NodeBillType.None && !this.selectedKeys.contains(nodeBillKey)) {
            this.addBillRow(nodeBillKey, false);
         }
      }

      this.grid.autoFitColumnWidth();
      int keyWidth = this.grid.getColumnWidth(0);
      int nameWidth = this.grid.getColumnWidth(1);
      // Auto-fit widths are kept only above the floors of 165 and 160; for example, a fitted key
      // width of 120 becomes 165, while 200 stays 200.
      this.grid.setColumnWidth(0, Math.max(keyWidth, 165), true);
      this.grid.setColumnWidth(1, Math.max(nameWidth, 160), true);
      this.grid.setColumnWidth(2, 70, true);
      this.grid.setColumnWidth(3, 70, true);
   }

   private void addBillRow(String billKey, boolean global) {
      BillFormTableModel2 model;
      int row = (model = this.grid.getModel()).insertRow(-1, true);
      BillMetaTable metaTable;
      // The caption comes from the bill metadata, or is empty when the key has no meta table.
      String caption = (metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(billKey)) == null?"":metaTable.Caption;
      model.setValueAt(billKey, row, 0);
      model.setValueAt(caption, row, 1);
      BillFormTableModel2 targetModel;
      String operation;
      // Editable rows show a delete button; read-only rows turn cell 2 into a label saying whether
      // the bill is global or node-level.
      if(this.editable) {
         targetModel = model;
         operation = "删除";
      } else {
         model.setCellInternalType(row, 2, EControlType.etLABEL);
         targetModel = model;
         operation = global?"全局单据":"节点单据";
      }

      targetModel.setValueAt(operation, row, 2);
      model.setValueAt("权限", row, 3);

      // reuse the existing permission settings of this bill, if any
      for(Iterator iterator = this.originalInfos.iterator(); iterator.hasNext(); ) {
         TWFBillInfo info = (TWFBillInfo)iterator.next();
         if(info.getMetaKey().equals(billKey)) {
            model.setExtendedData(info, row, 3);
            // Only the first copy with this key is attached, so later duplicates in originalInfos
            // are ignored.
            return;
         }
      }

      // No stored entry exists, so a fresh one holding only the key is attached.
      TWFBillInfo info;
      (info = new TWFBillInfo()).setMetaKey(billKey);
      model.setExtendedData(info, row, 3);
   }

   @Override
   public final void okButtonActionPerformed(ActionEvent event) {
      this.result = new WFBillInfoCollection();
      int rowCount = this.grid.getRowCount();
      if(this.editable) {
         // Drops the trailing add row, which has no TWFBillInfo.
         --rowCount;
      }

      // Starts at 1 to skip the header; for example, header plus two bills read-only gives
      // rowCount 3, so rows 1 and 2 are read.
      for(int row = 1; row < rowCount; ++row) {
         TWFBillInfo info = (TWFBillInfo)this.grid.getExtendedData(row, 3);
         // Editable mode keeps every row; read-only mode keeps only entries with at least one
         // field or operation setting, so untouched rows are left out.
         if(this.editable || info.getFieldCollection().size() != 0 || info.getOptCollection().size() != 0) {
            this.result.getList().add(info);
         }
      }

      this.modified = true;
      super.okButtonActionPerformed(event);
      this.setVisible(false);
   }

   @Override
   public final void cancelButtonActionPerformed(ActionEvent event) {
      // The result and the modified flag are left untouched, so a cancel reports no change unless
      // OK was pressed earlier.
      super.cancelButtonActionPerformed(event);
      this.setVisible(false);
   }

   @Override
   public final boolean isModifiy() {
      return this.modified;
   }
}
