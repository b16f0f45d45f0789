/*
 * Shows the fields of a TableFieldCollector in a four-column grid and writes the user's edits back
 * into that same list. The columns are a selection checkbox, the key, the caption and a type combo
 * box. Row 0 is a fixed header, grid row i+1 shows field i, and one blank row at the bottom is
 * where a new field is entered. setFieldList fills the grid, onCellChanged applies cell edits, and
 * deleteSelectedRows removes checked fields from both the list and the grid. Key edits and
 * deletions call fieldsChanged on the listener, so setListener and setFieldList must both be
 * called before either can run.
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

public final class DataSourceFieldPanel extends JPanel {

    private BillFormGrid2 grid = null;

    private TableFieldCollector fieldList = null;

    private BillMetaTableList listener = null;

    /**
     * Shared by every panel; its fieldTypes list supplies the items of the type combo box in
     * initGrid.
     */
    private static final FieldTypeList2 fieldTypes = new FieldTypeList2();

    public final void setListener(BillMetaTableList dataSourceModel) {
        listener = dataSourceModel;
    }

    /**
     * setRowCount(1) keeps only the header, so each call rebuilds the grid from scratch: one row
     * per field, then a blank entry row. Example: three fields give rows 1–3 plus blank row 4,
     * five rows in all. The type column is always enabled. The key column is disabled for hidden
     * or read-only fields.
     */
    public final void setFieldList(TableFieldCollector fieldList) {
        this.fieldList = fieldList;
        TableFieldCollector fl = this.fieldList;
        grid.setRowCount(1);
        for (int i = 0; i < fl.columns.size(); i++) {
            BillFieldInfo field = fl.getColumnAt(i);
            this.grid.insertRow(-1, true);
            int r = i + 1;
            this.grid.setCellValue(r, 1, field.key);
            this.grid.setCellValue(r, 2, field.caption);

            // A null type is shown as an empty cell rather than a type name.
            if (field.fieldType != null) {
                this.grid.setCellValue(r, 3, field.fieldType.toString());
            } else {
                this.grid.setCellValue(r, 3, "");
            }

            // A non-editable field also gets its checkbox cleared, so it starts out unselected for
            // deleteSelectedRows.
            if (field.isEditable()) {
                this.grid.setCellEnabled(r, 0, true);
            } else {
                this.grid.setCellEnabled(r, 0, false);
                this.grid.setCellValue(r, 0, false);
            }

            boolean canEditKey = !field.hidden && !field.readOnly;

            if (canEditKey) {
                this.grid.setCellEnabled(r, 1, true);
            } else {
                this.grid.setCellEnabled(r, 1, false);
            }
            this.grid.setCellEnabled(r, 3, true);
        }
        // 添加一行作为编辑数据源字段的入口
        this.grid.insertRow(-1, true);
        this.grid.redraw();
    }

    /**
     * Scans from the bottom up to row 1, so the collected indices are in descending order.
     * Removing the higher rows first keeps each lower index pointing at the same field in both the
     * grid and fieldList. A checked row whose getColumnAt result is null is ignored.
     */
    public final void deleteSelectedRows() {
        ArrayList rowIndexs = new ArrayList();
        int rowCount = grid.getRowCount();
        int canDelete = 1;
        for (int i = rowCount - 1; i > 0; i--) {
            boolean selected = VariantConvertor.toBoolean(grid.getModel().getValueAt(i, 0));
            BillFieldInfo field = this.fieldList.getColumnAt(i - 1);
            if (selected && field != null) {
                // A single checked non-editable field cancels the whole delete, so nothing is
                // removed.
                if (!field.isEditable()) {
                    canDelete = 0;
                    break;
                }
                rowIndexs.add(i);
            }
        }
        if (canDelete == 0) {
            JOptionPane.showMessageDialog(this.getParent(), "选择删除的字段中有数据库字段或正在使用的字段,不能删除!", "提示",
                                          JOptionPane.OK_OPTION);
            return;
        }

        if (JOptionPane.showConfirmDialog(this.getParent(), "确定删除?", "提示", JOptionPane.OK_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }

        // Read before any row is removed, so the new selection is based on where the user was.
        int selectRow = grid.getSelectedRow();

        for (Iterator iter = rowIndexs.iterator(); iter.hasNext();) {
            Integer i = (Integer) iter.next();
            int r = i;
            // Row 0 is the header and is never removed.
            if (r <= 0)
                continue;

            boolean removeInt = false;
            TableFieldCollector fl = this.fieldList;
            // Grid row r maps to list index r - 1 because of the header row.
            int col = r - 1;
            BillFieldInfo field = fl.getColumnAt(col);
            if (field != null && field.isEditable()) {
                fl.columns.remove(col);
                removeInt = true;
            }
            if (removeInt) this.grid.removeRow(r);
            this.grid.redraw();
        }

        // update selected row
        if (rowCount > 1) {
            int row = 1;
            if (selectRow - 1 > 1)
                row = selectRow - 1;
            else if (selectRow + 1 < rowCount) row = selectRow + 1;
            grid.setSelectedRow(row, true);
        }
        // Called even when no row was checked.
        listener.fieldsChanged();

        grid.redraw();
    }

    /**
     * Model row r maps to field r - 1. Entering a key on a row with no field, such as the blank
     * entry row, creates the field. Its type comes from column 3 (varchar if that cell is blank)
     * and its caption from column 2, and a new blank row is appended so there is always an entry
     * row. Type and caption typed on a row with no field stay only in the grid until a key is
     * entered.
     */
    public final void onCellChanged(int modelRowIndex, int modelColumnIndex) {
        int row = modelRowIndex - 1;
        BillFormTableModel2 model = grid.getModel();
        EBillFieldType type = EBillFieldType.ebftVarchar;
        if (modelColumnIndex == 1) {
            BillFieldInfo field = fieldList.getColumnAt(row);
            String fieldKey = (String) model.getValueAt(modelRowIndex, modelColumnIndex);
            if (field == null) {
                if (!StringUtil.isBlankOrStrNull((String) model.getValueAt(modelRowIndex, 3))) {
                    type = EBillFieldType.parse((String) model.getValueAt(modelRowIndex, 3));
                }
                String fieldName = (String) model.getValueAt(modelRowIndex, 2);
                fieldList.addColumn(fieldKey, type);
                // Looks the new field up by key so its caption can be set.
                field = fieldList.findColumn(fieldKey);
                field.caption = fieldName;
                grid.insertRow(-1, true);
            } else {
                field.key = fieldKey;
            }
            listener.fieldsChanged();
        } else if (modelColumnIndex == 3) {
            BillFieldInfo field = fieldList.getColumnAt(row);
            if (field != null) {
                // If the type cell is null, the field is reset to the varchar default set above.
                if (model.getValueAt(modelRowIndex, 3) != null) {
                    type = EBillFieldType.parse((String) model.getValueAt(modelRowIndex, 3));
                }
                field.fieldType = type;
            }
        } else if (modelColumnIndex == 2) {
            BillFieldInfo field = fieldList.getColumnAt(row);
            if (field != null) {
                field.caption = (String) model.getValueAt(modelRowIndex, 2);
            }
        }

    }

    /**
     * The grid is the panel's only component. It sits in a single FormLayout cell that fills the
     * panel and grows with it.
     */
    public DataSourceFieldPanel() {
        // 初始化
        this.setLayout(new FormLayout("fill:300px:grow", "fill:0px:grow"));
        JLabel labelBorder = new JLabel("数据源字段");
        labelBorder.setFont(new Font("宋体", Font.BOLD, 12));
        labelBorder.setOpaque(false);
        labelBorder.setForeground(Color.black);

        initGrid();

        this.add(grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
    }

    /**
     * One BillFormColInfo is reused, with its columnType changed before each insertColumn. This
     * gives a checkbox, text, text and combo column, and the indices 0–3 used throughout this
     * class depend on that order.
     */
    private void initGrid() {
        ControlGrid2 billFormGrid = new NAControlGrid2(null, null, null, null);

        BillFormTableModel2 model = billFormGrid.getGrid().getModel();
        model.insertRow(-1, true);

        BillFormColInfo btColumnInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX, null,
                                                           null);
        model.insertColumn(-1, btColumnInfo);

        btColumnInfo.columnType = EControlType.etTEXTBOX;
        model.insertColumn(-1, btColumnInfo);

        btColumnInfo.columnType = EControlType.etTEXTBOX;
        model.insertColumn(-1, btColumnInfo);

        btColumnInfo.columnType = EControlType.etCOMBOBOX;
        model.insertColumn(-1, btColumnInfo);

        // Keeps row 0 fixed as the header row holding the captions set below.
        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);

        grid = billFormGrid.getGrid();
        grid.setColumnWidth(0, 30, false);
        grid.setColumnWidth(1, 80, false);
        grid.setColumnWidth(2, 250, false);
        grid.setColumnWidth(3, 80, false);

        // set type
        grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,
                                                                      false));
        grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,
                                                                      false));
        grid.setCellType(0, 2, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,
                                                                      false));
        grid.setCellType(0, 3, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true,
                                                                      false));

        // set caption
        grid.setCellValue(0, 0, "选择");
        grid.setCellValue(0, 1, "字段KEY");
        grid.setCellValue(0, 2, "字段名称");
        grid.setCellValue(0, 3, "字段类型");

        billFormGrid.setUnitListener(new BillFormUnitAdapter2(this));

        grid.setEnableEnterTraversal(true);

        // Each item is stored with its toString value and its caption. The toString value is what
        // setFieldList writes into column 3 and what EBillFieldType.parse reads back.
        UnitComboBox fieldTypeCell = (UnitComboBox) model.getColumnType(3);
        for (int i = 0; i < fieldTypes.fieldTypes.size(); i++) {
            fieldTypeCell.addItem(((EBillFieldType) fieldTypes.fieldTypes.get(i)).toString(),
                                  ((EBillFieldType) fieldTypes.fieldTypes.get(i)).toCaption());
        }
    }

    /**
     * Ends any cell edit still in progress so its value reaches the model.
     */
    public final void commitEdit() {
        this.grid.gridEndEdit();
    }

}
