/*
 * Property editor dialog that edits a workflow result information table as a grid: a header row
 * above five data rows keyed -1 through 3, with a description column. setContext fills
 * descriptions from the property's serialized text, and OK rebuilds a list of key and description
 * items from the non-empty rows, which getValue then serializes. Both the constructor and OK
 * derive each row's key from its row index, so the row layout and the key order must stay in step.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.workflow.common.WorkflowSettingHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.ResultInfoItem;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public final class ResultInfoMappingDialog extends PropertyEditorBase {
   private BillFormGrid2 grid = null;
   private HashMap rowIndexMap = null;
   private boolean confirmed = false;
   private List resultItems = null;

   public ResultInfoMappingDialog(Window owner, Dialog.ModalityType modalityType) {
      super(owner, modalityType);
      this.setTitle("任务结果信息对照表");
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(1, 1));
      // Column 0 shows the key, column 1 holds the editable description and column 2 is a
      // text-with-button cell.
      ControlGrid2 controlGrid = new NAControlGrid2(null, null, null, null);
      this.grid = controlGrid.getGrid();
      BillFormTableModel2 model = controlGrid.getGrid().getModel();
      BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
      model.insertColumn(-1, colInfo);
      colInfo.columnType = EControlType.etTEXTBOX;
      model.insertColumn(-1, colInfo);
      model.setColumnWidth(1, 200);
      colInfo.columnType = EControlType.etTEXTBTN;
      model.insertColumn(-1, colInfo);
      model.setColumnWidth(1, 200);
      model.insertRow(-1, true);
      // The header's description cell is made a label cell like column 0.
      model.setCellInternalType(0, 1, EControlType.etLABEL);
      model.setValueAt("标识", 0, 0);
      model.setValueAt("描述", 0, 1);
      model.setFixedRowCount(1);
      // Five data rows, so with the header getRowCount() is 6 and the keys run -1, 0, 1, 2, 3.
      model.insertRow(-1, true);
      model.insertRow(-1, true);
      model.insertRow(-1, true);
      model.insertRow(-1, true);
      model.insertRow(-1, true);
      this.rowIndexMap = new HashMap();
      int rowCount = model.getRowCount();
      int key = -1;

      // Data rows are keyed starting at -1, one key per row below the header.
      for(int row = 1; row < rowCount; ++row) {
         model.setValueAt(Integer.toString(key), row, 0);
         this.rowIndexMap.put(key, row);
         ++key;
      }

      panel.add(this.grid.toHostComponent());
      this.setContentPanel(panel);
   }

   @Override
   public final void setContext(GraphModel graphModel, DiagramElement element, PropertyHolder holder, Property property) {
      super.setContext(graphModel, element, holder, property);
      String text;
      // A null property value leaves the grid empty, and parsed items whose key has no row are
      // ignored.
      if ((text = (String)property.value) != null) {
         BillFormTableModel2 model = this.grid.getModel();
         List items;
         if ((items = WorkflowSettingHelper.parseResultInfoTable(text + "")) != null) {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               ResultInfoItem item = (ResultInfoItem)iterator.next();
               Integer row;
               if ((row = (Integer)this.rowIndexMap.get(item.getKey())) != null) {
                  model.setValueAt(item.getInfo(), row, 1);
               }
            }
         }
      }

   }

   @Override
   public final void cancelButtonActionPerformed(ActionEvent event) {
      super.cancelButtonActionPerformed(event);
      this.resultItems = null;
      this.dispose();
   }

   @Override
   public final void okButtonActionPerformed(ActionEvent event) {
      // From here on isModifiy reports true.
      this.confirmed = true;
      super.okButtonActionPerformed(event);
      BillFormTableModel2 model = this.grid.getModel();
      int rowCount = model.getRowCount();
      this.resultItems = new ArrayList();
      int key = -1;

      // The key is row - 2, matching the constructor: row 1 gives -1 and row 5 gives 3. Rows with
      // a null or empty description are left out, so clearing a cell removes that entry.
      for(int row = 1; row < rowCount; ++row) {
         Object value;
         if ((value = model.getValueAt(row, 1)) != null) {
            String info;
            if (!(info = value.toString()).isEmpty()) {
               ResultInfoItem item = new ResultInfoItem(key, info);
               this.resultItems.add(item);
            }
         }

         ++key;
      }

      this.dispose();
   }

   /**
    * After cancel, or before OK, resultItems is null, and that null is what gets serialized.
    */
   @Override
   public final Object getValue() {
      return WorkflowSettingHelper.toResultInfoTableString(this.resultItems);
   }

   @Override
   public final boolean isModifiy() {
      return this.confirmed;
   }
}
