/*
 * Edits a data source's field list in a grid where row 0 is a fixed header and each later row r
 * shows column r - 1 of the ColumnLoader as select checkbox, key, caption and type. setFormData
 * rebuilds the rows and appends one blank entry row, and a key typed there makes onCellEdited add
 * a new column. deleteSelectedRows removes checked editable fields from both formData and the
 * grid. setChangeListener must be called before deletes or key edits, since both call
 * notifyFieldsChanged on it without a null check.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Field editor panel
 */
public final class BillFieldEditPanel extends JPanel {
   private BillFormGrid2 grid = null;
   private ColumnLoader formData = null;
   private BillDataSourceModel changeListener = null;
   /**
    * Shared by all instances; its fieldTypes fill the options of the type column.
    */
   private final static FieldTypeList fieldTypeList = new FieldTypeList();

   public BillFieldEditPanel() {
      this.setLayout(new FormLayout("fill:300px:grow", "fill:0px:grow"));
      JLabel titleLabel = new JLabel("数据源字段");
      titleLabel.setFont(new Font("宋体", Font.BOLD, 12));
      titleLabel.setOpaque(false);
      titleLabel.setForeground(Color.black);
      initGrid();
      add(grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
   }

   private void initGrid() {
      ControlGrid2 fieldGrid = new NAControlGrid2(null, null, null, null);

      BillFormTableModel2 tableModel = fieldGrid.getGrid().getModel();
      tableModel.insertRow(-1, true);
      // Columns are appended in the order 0 checkbox, 1 key textbox, 2 caption textbox, 3 type
      // combobox; every column index used in this class depends on that order.
      BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null);
      tableModel.insertColumn(-1, colInfo);

      colInfo.columnType = EControlType.etTEXTBOX;
      tableModel.insertColumn(-1, colInfo);

      colInfo.columnType = EControlType.etTEXTBOX;
      tableModel.insertColumn(-1, colInfo);

      colInfo.columnType = EControlType.etCOMBOBOX;
      tableModel.insertColumn(-1, colInfo);

      tableModel.setFixedRowCount(1);
      tableModel.setFixedColumnCount(0);

      grid = fieldGrid.getGrid();
      grid.setColumnWidth(0, 30, false);
      grid.setColumnWidth(1, 80, false);
      grid.setColumnWidth(2, 250, false);
      grid.setColumnWidth(3, 80, false);

      grid.setCellType(0, 0,
            UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
      grid.setCellType(0, 1,
            UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
      grid.setCellType(0, 2,
            UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
      grid.setCellType(0, 3,
            UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));

      grid.setCellValue(0, 0, "选择");
      grid.setCellValue(0, 1, "字段KEY");
      grid.setCellValue(0, 2, "字段名称");
      grid.setCellValue(0, 3, "字段类型");

      fieldGrid.setUnitListener(new BillFormListenerAdapter2(this));
      grid.setEnableEnterTraversal(true);

      UnitComboBox unitComboBox = (UnitComboBox) tableModel.getColumnType(3);

      for (int i = 0; i < fieldTypeList.fieldTypes.size(); i++) {
         // Each option's key is the type's toString, the same text setFormData writes into column
         // 3, and its caption is the text shown to the user.
         String key = ((EBillFieldType) fieldTypeList.fieldTypes.get(i)).toString();
         String caption = ((EBillFieldType) fieldTypeList.fieldTypes.get(i)).toCaption();
         unitComboBox.addItem(key, caption);
      }
   }

   public final void setChangeListener(BillDataSourceModel listener) {
      changeListener = listener;
   }

   public final void setFormData(ColumnLoader data) {
      formData = data;
      // Cutting back to the header row first lets setFormData be called again without duplicating
      // rows.
      grid.setRowCount(1);

      for (int index = 0; index < formData.columns.size(); index++) {
         FieldDescriptor2 field = formData.getColumn(index);
         grid.insertRow(-1, true);
         // Grid rows are offset by the header, so column 0 goes to row 1.
         int row = index + 1;
         grid.setCellValue(row, 1, field.name);
         grid.setCellValue(row, 2, field.caption);

         if (field.fieldType != null) {
            grid.setCellValue(row, 3, field.fieldType.toString());
         } else {
            grid.setCellValue(row, 3, "");
         }

         // Non-editable fields get a disabled, unchecked select box, so they cannot be marked for
         // deletion from the grid.
         if (field.isEditable()) {
            grid.setCellEnabled(row, 0, true);
         } else {
            grid.setCellEnabled(row, 0, false);
            grid.setCellValue(row, 0, false);
         }

         boolean keyEditable;
         // The key cell is enabled only for fields that are neither hidden nor read-only; the type
         // cell is enabled for every field.
         if (field.hidden || field.readOnly) {
            keyEditable = false;
         } else {
            keyEditable = true;
         }

         if (keyEditable) {
            grid.setCellEnabled(row, 1, true);
         } else {
            grid.setCellEnabled(row, 1, false);
         }

         grid.setCellEnabled(row, 3, true);
      }

      // This trailing row has no backing column; onCellEdited treats a key typed into it as a new
      // field.
      grid.insertRow(-1, true);
      grid.redraw();
   }

   public final void deleteSelectedRows() {
      ArrayList rows = new ArrayList();
      boolean canDelete = true;
      int rowCount = grid.getRowCount();

      // collect checked rows, bottom-up
      for (int r = rowCount - 1; r > 0; --r) {
         // Row r pairs with column r - 1, and r > 0 skips the header. Going bottom-up puts higher
         // rows first, so each removal leaves the rows still queued in place: with rows 2 and 4
         // checked the list is [4, 2].
         FieldDescriptor2 descriptor = formData.getColumn(r - 1);
         Object checked = grid.getModel().getValueAt(r, 0);

         // Checked rows with a null descriptor, such as the blank entry row, are ignored.
         if (VariantConvertor.toBoolean(checked) == true && descriptor != null) {
            // One non-editable field among the checked rows cancels the whole delete before
            // anything is removed.
            if (!descriptor.isEditable()) {
               canDelete = false;
               break;
            }
            rows.add(r);
         }
      }

      if (canDelete == false) {
         JOptionPane.showMessageDialog(
               this.getParent(), "选择删除的字段中有数据库字段或正在使用的字段,不能删除!", "提示", JOptionPane.ERROR_MESSAGE);
         return;
      }

      if (JOptionPane.showConfirmDialog(this.getParent(), "确定删除?", "提示", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
         return;
      }

      int selectedRow = grid.getSelectedRow();

      // delete
      for (Iterator it = rows.iterator(); it.hasNext();) {
         int row = ((Integer) it.next()).intValue();

         if (row > 0) {
            FieldDescriptor2 fieldDesc = formData.getColumn(row - 1);
            boolean refresh = false;

            // A grid row is removed only when its column was removed, keeping grid rows and
            // formData columns aligned.
            if (fieldDesc != null && fieldDesc.isEditable()) {
               formData.columns.remove(row - 1);
               refresh = true;
            }

            if (refresh) {
               grid.removeRow(row);
            }

            grid.redraw();
         }
      }

      // rowCount is the count before deleting. With rowCount 6, selection 4 gives pivot 3,
      // selection 2 gives 3 because 1 is not above 1, and selection 1 gives 2.
      if (rowCount > 1) {
         int pivotRow = 1;
         if (selectedRow - 1 > 1) {
            pivotRow = selectedRow - 1;
         } else if (selectedRow + 1 < rowCount) {
            pivotRow = selectedRow + 1;
         }

         grid.setSelectedRow(pivotRow, true);
      }

      // Runs whenever the user confirms, even if no row was checked.
      changeListener.notifyFieldsChanged();
      grid.redraw();
   }

   public final void onCellEdited(int row, int column) {
      int index = row - 1;
      BillFormTableModel2 model = grid.getModel();
      EBillFieldType fieldType = EBillFieldType.ebftVarchar;

      // Key column: a row without a descriptor is the blank entry row, so a column is added with
      // the type from column 3 (ebftVarchar if blank) and the caption from column 2, and a new
      // blank row is appended; an existing field is renamed in place.
      if (column == 1) {
         FieldDescriptor2 descriptor = formData.getColumn(index);
         String key = (String) model.getValueAt(row, column);
         if (descriptor == null) {
            String typeText = (String) model.getValueAt(row, 3);
            if (!StringUtil.isBlankOrStrNull(typeText)) {
               fieldType = EBillFieldType.parse((String) model.getValueAt(row, 3));
            }

            String caption = (String) model.getValueAt(row, 2);
            formData.addColumn(key, fieldType);
            FieldDescriptor2 added = formData.findColumn(key);
            added.caption = caption;
            grid.insertRow(-1, true);
         } else {
            descriptor.name = key;
         }

         changeListener.notifyFieldsChanged();
         return;
      }

      // Type column: only existing descriptors change, and a null cell sets ebftVarchar; a type
      // picked on the blank row is read later, when its key is entered.
      if (column == 3) {
         FieldDescriptor2 descriptor = formData.getColumn(index);
         if (descriptor != null) {
            if (model.getValueAt(row, 3) != null) {
               fieldType = EBillFieldType.parse((String) model.getValueAt(row, 3));
            }

            descriptor.fieldType = fieldType;
         }

         return;
      }

      FieldDescriptor2 descriptor;
      // A caption typed on the blank row is likewise stored only once its key creates the column.
      if (column == 2 && (descriptor = this.formData.getColumn(index)) != null) {
         String caption = (String) model.getValueAt(row, 2);
         descriptor.caption = caption;
      }
   }

   public final void endGridEdit() {
      this.grid.gridEndEdit();
   }
}
