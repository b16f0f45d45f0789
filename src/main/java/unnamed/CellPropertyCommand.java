/*
 * Implements an undoable designer command that writes one property value to a selected range of a
 * grid on a bill form. doCmd first checks the selection and, for key, database-column and
 * view-field changes, every cell in it; one failure stops the command before anything is written.
 * It then writes the value to each row, column or cell. Each write is recorded as a
 * CellChangeRecord, and applyRowTypeChange or applyCellProperty runs follow-up writes that add
 * their own records. undoCmd replays all records newest first and runs the same follow-ups in undo
 * mode, which must not add records. The form is repainted and the owner's property pane refreshed
 * after each run, including most early exits.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * One instance holds one edit: the grid, the selection, the property and its value, plus the
 * records needed to undo every write the edit caused.
 */
public final class CellPropertyCommand implements IBaseCmd
{
    /**
     * Index of the grid control on the form; each run looks the grid up again from this index.
     */
    private int gridIndex = -1;
    /**
     * Normalized selection, so top is at most bottom and left at most right; the loops in doCmd
     * depend on this order.
     */
    private CellSpan2 selection = null;
    private BillForm form = null;
    /**
     * Every write made by doCmd and its follow-ups, in the order made. doCmd clears this list at
     * its start, so each run keeps only its own records.
     */
    private ArrayList<CellChangeRecord> undoRecords = new ArrayList<>();
    /**
     * Trackers notified at the end of applyFieldNameChange.
     */
    private ArrayList<FormulaChangeTracker> cellListeners = new ArrayList<>();

    /**
     * The value being set, the same for every cell in the selection; most branches cast it to
     * String.
     */
    private Object cellValue = null;
    private EControlProperty property = null;
    private BillMetaLinkedTable linkedTable = null;
    /**
     * Grid metadata from the grid's relation field at construction time; it is passed to every
     * setCellProperty call and stays null if the grid was missing then.
     */
    private BillMetaUIGrid gridMeta = null;
    private BillDesignPanel2 owner = null;

    /**
     * Builds the default formula for a row-number cell: "Row()-1" when the field name is not
     * blank, otherwise the empty string, so a cell without a key gets no formula.
     */
    private static String rowNoFormula(String fieldName)
    {
        String ret = "";
        if(!StringUtil.isBlankOrStrNull(fieldName))
            ret = "Row()-1";
        return ret;
    }

    /**
     * Stores the edit and looks up the grid's metadata once. No grid cells are changed until doCmd
     * runs.
     */
    public CellPropertyCommand(BillForm form, BillDesignPanel2 owner, int gridIndex, CellSpan2 range, EControlProperty property,
            Object value, BillMetaLinkedTable linkedTable)
    {
        this.cellValue = value;
        this.property = property;
        this.gridIndex = gridIndex;
        // A range given in either direction, for example rows 5 to 2, becomes the same rectangle,
        // rows 2 to 5.
        selection = BillGridHelper.normalizeSpan(range);
        this.form = form;
        this.owner = owner;
        this.linkedTable = linkedTable;

        ControlGrid2 gridCtrl = this.form.getGridControl(this.gridIndex);
        // If the grid index has no control, gridMeta stays null and doCmd later returns false for
        // the same index.
        if(gridCtrl != null)
            gridMeta = (BillMetaUIGrid) gridCtrl.getRelationMetaField();
    }

    /**
     * Runs in two passes. The first pass validates every selected cell and changes nothing. The
     * second pass writes the value to each row, column or cell, records each write and applies
     * follow-ups. It returns false when the grid is missing, when validation fails, or when the
     * selection has a negative edge; it returns true otherwise.
     */
    @Override
    public boolean doCmd()
    {
        // Clears records from any earlier run, so an undo after this run replays only this run's
        // changes.
        this.undoRecords.clear();

        final ControlGrid2 gridCtrl = this.form.getGridControl(this.gridIndex);
        if(gridCtrl == null)
            return false;

        final BillFormTableModel2 model = gridCtrl.getModel();

        // The row-type rule is checked once for the whole selection before any cell is examined.
        if(!this.canChangeRowType(this.property, this.cellValue))
        {
            this.form.repaint();
            this.owner.refreshPropertyPane();
            return false;
        }

        boolean checkFlag = true;
        // Validation pass over the whole rectangle. It checks only key, dbColumnName and
        // viewField, and exits on the first cell that fails.
        for (int row = this.selection.top; row <= this.selection.bottom; row++)
            for (int col = this.selection.left; col <= this.selection.right; col++)
            {
                // The flag is reset for each cell, so only the current cell decides whether to
                // stop.
                checkFlag = true;

                if ((this.property == EControlProperty.key)
                        || (this.property == EControlProperty.dbColumnName)
                        || (this.property == EControlProperty.viewField))
                {
                    BillGridHelper h = BillGridHelper.forModel(model);
                    // This local shadows the owner field inside the block. Dialogs are parented to
                    // the frame that contains the form, and the pane refresh below uses
                    // this.owner.
                    Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, form.toComponent());

                    if (this.property == EControlProperty.viewField)
                    {
                        boolean viewF = VariantConvertor.toBool((String) cellValue);
                        boolean isQueryField = VariantConvertor.toBool(h.getCellProperty(EControlProperty.queryField, row, col));
                        // Clearing the view flag on a cell that is a query field is refused with a
                        // message, because a query field must also be a view field.
                        if (!viewF && isQueryField)
                        {
                            JOptionPane.showMessageDialog(owner, "查询字段必须是序时簿字段！");
                            checkFlag = false;
                        }
                    }

                    if (this.property == EControlProperty.key)
                    {
                        String oldFixCell = (String) h.getCellProperty(EControlProperty.key, row, col);
                        String fixCell = (String) this.cellValue;
                        int firstDataRow = h.findFirstDataRow();
                        // On the first data row a blank key is refused without a message. On other
                        // rows a blank key goes on to identifier validation.
                        if (firstDataRow == row)
                            if (StringUtil.isBlankOrStrNull(fixCell))
                            {
                                checkFlag = false;
                            }

                        if (checkFlag)
                        {
                            String errMsg = null;
                            errMsg = IdentifierValidator2.validateIdentifier(fixCell.toString());
                            if (!StringUtil.isBlankOrNull(errMsg))
                            {
                                JOptionPane.showMessageDialog(owner, errMsg, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                                checkFlag = false;
                            }
                            else
                            {
                                // A key that is an SQL keyword only produces a warning; it does
                                // not block the change.
                                if (PropertyTools.getSqlKeywords().get(fixCell) != null)
                                    JOptionPane.showMessageDialog(owner, "字段标识" + fixCell + "是SQL关键字!可能会引起错误!");

                                // Renaming a key to itself, ignoring case, stops the command. So
                                // does choosing a key the form already registers. Either way the
                                // command returns false without writing anything.
                                if (fixCell.equalsIgnoreCase(oldFixCell))
                                    checkFlag = false;
                                else if (this.form.isFieldNameExist(fixCell))
                                    checkFlag = false;
                            }
                        }
                    }

                    if (this.property == EControlProperty.dbColumnName)
                    {
                        String dbColumnName = (String) this.cellValue;

                        String errMsg = null;
                        // A database column name goes through its own validator; as with keys, an
                        // SQL keyword only warns.
                        errMsg = IdentifierValidator2.validateDbFieldName(dbColumnName.toString());
                        if (!StringUtil.isBlankOrNull(errMsg))
                        {
                            JOptionPane.showMessageDialog(owner, errMsg, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                            checkFlag = false;
                        }
                        else
                        {
                            if (PropertyTools.getSqlKeywords().get(dbColumnName) != null)
                                JOptionPane.showMessageDialog(owner, "字段标识" + dbColumnName +"是SQL关键字!可能会引起错误!");
                        }
                    }

                }

                // A single failing cell aborts the whole command before any write, so a partly
                // validated selection never takes effect.
                if (checkFlag == false)
                {
                    this.form.repaint();
                    this.owner.refreshPropertyPane();
                    return false;
                }
            }

        BillGridHelper h = BillGridHelper.forModel(model);
        // A row property is written once per selected row. A column property is written once per
        // selected column. Any other property is written cell by cell.
        if (this.property.isRowProperty())
        {// 设置行的属性
            // A negative edge means there is no usable row selection, so nothing is written.
            if (this.selection.top < 0)
                return false;

            for (int row = this.selection.top; row <= this.selection.bottom; row++)
            {
                Object oldValue = h.getRowProperty(this.property, row);
                // The old value is read before the write, and -1 marks the unused column index of
                // a row record.
                CellChangeRecord r = new CellChangeRecord(this.property, row, -1, oldValue, this.cellValue);
                this.undoRecords.add(r);
                h.setRowProperty(this.property, row, this.cellValue);
                
                // Forward mode may demote another data row and rebind columns; the records for
                // that are added inside the call.
                this.applyRowTypeChange(model, this.property, row, oldValue, this.cellValue, false);
            }
        }
        else if (this.property.isColumnProperty())
        {// 设置列的属性
            // Same guard as for rows: a negative left edge means there is no column selection.
            if (this.selection.left < 0)
                return false;

            for (int col = this.selection.left; col <= this.selection.right; col++)
            {
                Object oldValue = h.getColumnProperty(this.property, col);
                CellChangeRecord r = new CellChangeRecord(this.property, -1, col, oldValue, this.cellValue);
                this.undoRecords.add(r);

                // When a column becomes the tree column while another column already is one, an
                // extra record notes that the current tree column goes from "true" to "false".
                // undo can then restore it. This loop writes only the selected column.
                if ((this.property == EControlProperty.isTreeColumn) && VariantConvertor.toBoolean(this.cellValue))
                {
                    if (model.getTreeColumn() >= 0)
                    {
                        CellChangeRecord r2 = new CellChangeRecord(this.property, -1, model.getTreeColumn(),
                            "true", "false");
                        this.undoRecords.add(r2);
                    }
                }

                h.setColumnProperty(this.property, col, this.cellValue);
            }
        }
        else
        {// 设置单元格的属性
            // Cell properties need both a row and a column edge, so a negative on either side
            // stops the command.
            if ((this.selection.left < 0) || (this.selection.top < 0))
                return false;

            for (int row = this.selection.top; row <= this.selection.bottom; row++)
            {// 遍历所有元素
                for (int col = this.selection.left; col <= this.selection.right; col++)
                {
                    // Only cells the helper reports as merged head cells are written; all other
                    // positions in the rectangle are passed over.
                    if (!h.isMergedHeadCell(row, col))
                        continue;
                    // 如果是合并区域的表头单元格
                    Object oldValue = h.getCellProperty(this.property, row, col);
                    // The reference test covers the case where both values are null. equals covers
                    // equal values held in different objects. An unchanged cell gets no record and
                    // no follow-up.
                    if ((oldValue == this.cellValue)
                        || ((oldValue != null) && oldValue.equals(this.cellValue)))
                        continue;// 如果属性未曾改变，则不需要处理。

                    // 处理单元格绑定的MetaField
                    CellChangeRecord r = new CellChangeRecord(this.property, row, col, oldValue, this.cellValue);
                    // The record is added before the meta field is replaced, so the cellType
                    // branch can attach the old binding to it.
                    this.undoRecords.add(r);

                    // Changing the cell type replaces the cell's bound meta field with a new one
                    // of the new type. A blank name, or a name that fromName does not resolve,
                    // leaves the binding alone.
                    if (this.property == EControlProperty.cellType)
                    {
                        String line;
                        EWrapperCellType type = null;
                        line = (String) this.cellValue;
                        if(!StringUtil.isBlankOrStrNull(line))
                            type = EWrapperCellType.fromName(line);
                        if (type != null)
                        {
                            h = BillGridHelper.forModel(model);
                            BillMetaField fieldBinding = h.getFieldAt(row, col); // 当前单元格是否绑定了MetaField
                            // Keeps the replaced binding on the record; undoCmd puts it back
                            // before restoring the old property value.
                            r.oldMetaField = fieldBinding;

                            BillMetaUIGrid newMetaData = (BillMetaUIGrid) this.form.getGridControl(this.gridIndex).getRelationMetaField();
                            // The new field is created against the linked table and the grid's
                            // current table index, read from the grid again here.
                            BillMetaField newMetaField = BillDesignMetaHelper.createReportField("",
                                type, this.linkedTable, newMetaData.TableIndex);

                            // On a data row, a numeric edit type with no fixed field type gets
                            // SubTotal switched on.
                            if (h.getRowType(row) == ERowType.etDATAROW)
                                if (type.getGridColType() == EGridColType.eGCT_EDITNUMERIC
                                    && type.getFieldType() == null)
                                    newMetaField.SubTotal = true;

                            // On a data row, a select cell is always enabled and a row-number cell
                            // is never enabled.
                            if (h.getRowType(row) == ERowType.etDATAROW && type == EWrapperCellType.selectCellType)
                                newMetaField.ControlObj.setEnabledWhen("True");
                            else if (h.getRowType(row) == ERowType.etDATAROW && type == EWrapperCellType.etRowNo)
                                newMetaField.ControlObj.setEnabledWhen("False");
                            
                            // Key, caption, database column, defaults, font, visibility and color
                            // carry over from the old binding, so changing type keeps the cell's
                            // identity and look.
                            if (fieldBinding != null)
                            {// 拷贝源元数据的属性
                                newMetaField.Key = fieldBinding.Key;
                                newMetaField.Caption = fieldBinding.Caption;
                                newMetaField.DBColumnName = fieldBinding.DBColumnName;
                                newMetaField.DefaultValue = fieldBinding.DefaultValue;
                                newMetaField.HasDefaultValue = fieldBinding.HasDefaultValue;
                                newMetaField.DefaultFormulaValue = fieldBinding.DefaultFormulaValue;
                                
                                // 拷贝显示属性：字体、可见性、颜色。
                                BillMetaUIGridCell newCell = (BillMetaUIGridCell) newMetaField.ControlObj;
                                BillMetaUIGridCell oldCell = (BillMetaUIGridCell) fieldBinding.ControlObj;
                                
                                newCell.setUIFont(oldCell.getUIFont());
                                newCell.VisibleWhen = oldCell.VisibleWhen;
                                newCell.Color = oldCell.Color;
                            }
                            // The binding is replaced only when the type resolved, so an unknown
                            // type name still records the value but keeps the old field.
                            h.setFieldAt(row, col, newMetaField);
                        }
                    }
                    
                    // A failure here returns at once. Cells handled earlier in the loop stay
                    // changed, and their records stay in undoRecords for undoCmd.
                    if(!this.canChangeRowType(this.property, this.cellValue))
                    {// 不能改变行类型时直接返回，此前的undo记录已添加。
                        return false;
                    }

                    // The property write happens before the follow-up, so applyCellProperty reads
                    // the new value from the grid.
                    h.setCellProperty(this.property, row, col, this.cellValue, this.linkedTable, this.gridMeta);
                    
                    this.applyCellProperty(model, this.property, row, col, oldValue, this.cellValue, false);
                }
            }
        }

        // After any successful run the form is repainted and the property pane rebuilt, so the
        // pane shows the values just written.
        this.form.repaint();
        this.owner.refreshPropertyPane();

        return true;
    }
    
    /**
     * A data or extend row type may only be set on a one-row selection. Every other property, and
     * every other row type, always passes.
     */
    private boolean canChangeRowType(EControlProperty property, Object value)
    {
        // 修改为数据行/扩展行时，选择只能包含一行。
        if(property == EControlProperty.rowType)
        {
            ERowType newType = ERowType.parse((String) value);
            if(newType == ERowType.etDATAROW || newType == ERowType.etEXTENDROW)
            {
                // For example, selecting rows 3 to 5 and choosing data row gives a row count of 3,
                // so the change is refused.
                if(this.selection.getRowCount() > 1)
                    return false;
            }
        }
        
        return true;
    }
    
    /**
     * Runs only for rowType and groupField. It compares the parsed old and new row types and
     * either rebinds the grid columns to this row or unbinds them. In undo mode the caller passes
     * the values swapped, so old is the value being replaced.
     */
    private void applyRowTypeChange(BillFormTableModel2 model, EControlProperty property, int row, Object oldValue, Object newValue, boolean isUndo)
    {
        BillGridHelper h = BillGridHelper.forModel(model);
        ERowType oldType, newType;
        
        // 修改的是行类型吗？
        if(property == EControlProperty.rowType)
        {// 由原行类型和目标行类型决定。
            oldType = ERowType.parse((String)oldValue);
            newType = ERowType.parse((String)newValue);

            // An equal parse result needs no follow-up, even if the two strings differ.
            if(oldType == newType)
                return;

            if(oldType != ERowType.etDATAROW && oldType != ERowType.etEXTENDROW)
            {
                if(newType == ERowType.etDATAROW || newType == ERowType.etEXTENDROW)
                {// 非数据行/扩展行 -> 数据行/扩展行
                    // Only the forward direction demotes another row. In undo the demoted row has
                    // its own record, which restores it.
                    if(!isUndo)
                    {
                        // 找到另一个数据行/扩展行。
                        int firstDataRow = -1;
                        h = BillGridHelper.forModel(model);
                        // The scan starts at row 1 and skips the edited row; the first other data
                        // or extend row found is the one demoted.
                        for (int i = 1; i < model.getRowCount(); i++)
                        {
                            if (i != row && (h.getRowType(i) == ERowType.etDATAROW || h.getRowType(i) == ERowType.etEXTENDROW))
                            {
                                firstDataRow = i;
                                break;
                            }
                        }

                        // Only one other row is demoted; a grid with several other data rows keeps
                        // the rest.
                        if (firstDataRow > 0)
                        {
                            CellChangeRecord r2 = new CellChangeRecord(this.property, firstDataRow, -1, h.getRowProperty(EControlProperty.rowType, firstDataRow),
                                ERowType.etFIXROW.toString());
                            undoRecords.add(r2);
                            h.setRowType(firstDataRow, ERowType.etFIXROW, null);
                        }
                    }

                    // Each column from index 1 on takes its metadata and editor type from this
                    // row's cells, so the data row defines the columns. For example, undoing data
                    // row to fixed row runs this branch with old fixed and new data, and rebinds
                    // the columns again.
                    for (int c2 = 1; c2 < model.getColumnCount(); c2++)
                    {
                        // 建立控件与表列/字段之间的关联
                        IUnitType u = model.getCellInternalUnitType(row, c2);
                        BillMetaField m = (BillMetaField) model.getExtendedData(row, c2);
                        model.setColumnMetaData(c2, m);

                        BillFormColumn2 col = model.getColumnByIndex(c2);
                        col.internalType = u;
                    }

                    // Row labels and the grid's locked row count follow from the row types, so
                    // both are refreshed after the change.
                    h.refreshRowLabel(row);
                    BillGridHelper.updateLockRowCount(this.form.getGridControl(this.gridIndex));
                }
            }
            else if(!isUndo)
            {// 原行为数据行/扩展行：清除所有列的字段绑定
                // Demoting a data or extend row in forward mode unbinds every column from index 1
                // on and gives each an empty label editor. In undo this branch does nothing.
                for (int c = 1; c < model.getColumnCount(); c++)
                {
                    model.setColumnMetaData(c, null);
                    
                    // 单元格类型变成空单元格，不能显示编辑器。
                    BillFormColumn2 col = model.getColumnByIndex(c);
                    col.internalType = model.getEmptyLabelType();
                }
                
                return;
            }
        }
        else if(property == EControlProperty.groupField)
        {// 操作分组字段的属性
            // A change to the group field only needs the row's label redrawn.
            h.refreshRowLabel(row);
        }
    }

    /**
     * Moves the form's registered name from oldName to newName and updates the cells that depend
     * on the key. In forward mode every extra write is recorded. In undo mode it only updates the
     * name registry and the trackers.
     */
    private void applyFieldNameChange(BillFormTableModel2 model, int row, int col, String oldName, String newName, boolean isUndo)
    {
        BillGridHelper h = BillGridHelper.forModel(model);

        // The old name is always unregistered. The new name is registered only when it is not
        // blank, so clearing a key frees its name.
        this.form.removeFieldName(oldName);
        if(!StringUtil.isBlankOrStrNull(newName))
            this.form.registerFieldName(newName);
        
        // 同步更新第1行对应单元格的key。
        int firstDataRow = h.findFirstDataRow();
        // Only a key on the first data row updates row 1 of the same column, and only in forward
        // mode.
        if(firstDataRow == row && !isUndo)
        {
            String fixCell = (String) h.getCellProperty(EControlProperty.key, 1, col);

            String tempKey = newName;
            String newCell;
            // For example, newName "Qty" gives the row-1 key "FixCell_Qty", and a blank newName
            // gives an empty key.
            if (StringUtil.isBlankOrStrNull(tempKey.trim()))
                newCell = "";
            else
            {
                newCell = "FixCell_" + tempKey;
            }

            // The row-1 key change is recorded before its names are swapped in the registry.
            this.undoRecords.add(new CellChangeRecord(EControlProperty.key, 1, col, fixCell, newCell));
            this.form.removeFieldName(fixCell);
            this.form.registerFieldName(newCell);
            h.setCellProperty(EControlProperty.key, 1, col, newCell, this.linkedTable, this.gridMeta);

            String cellType = (String) h.getCellProperty(EControlProperty.cellType, row, col);
            EWrapperCellType cellwt = null;
            if(!StringUtil.isBlankOrStrNull(cellType))
                cellwt = EWrapperCellType.fromName(cellType);
            // A row-number cell that gets a non-blank key also gets the row-number default
            // formula.
            if(cellwt == EWrapperCellType.etRowNo)
                if(!StringUtil.isBlankOrStrNull(newName))
                    this.applyRowNoFormula(h, row, col, newName);
        }
        
        // 同步更新绑定的数据库字段名。
        if (!isUndo)
        {
            boolean updateField = false;
            h = BillGridHelper.forModel(model);
            BillMetaField fx = h.getFieldAt(row, col);
            BillMetaUIGridCell gc = (BillMetaUIGridCell) fx.ControlObj;
            // The database column follows the key only for first-data-row cells that are not
            // buttons or labels and whose field type is neither row number nor select.
            if ((gc.CellType != EGridColType.eGCT_BUTTON) && (gc.CellType != EGridColType.eGCT_LABEL)
                && row == h.findFirstDataRow()
                && fx.FieldType != EBillFieldType.ebftRowNo && fx.FieldType != EBillFieldType.ebftSelect)
            {
                // 如果字段为空或者和改前一致，则更新字段。
                String tDbColumn = VariantConvertor.toString(h.getCellProperty(EControlProperty.dbColumnName, row, col));
                // For example, renaming key "Amt" to "Amount" also renames database column "Amt"
                // or an empty column, but leaves "AMT_X" as it is.
                if (tDbColumn == null || tDbColumn.length() == 0 || tDbColumn.equals(oldName))
                {
                    // Report and multi-bill tables never get the automatic column rename.
                    EBillTableType billTableType = owner.getMetaTable().TableType;
                    updateField = billTableType != EBillTableType.ebttReport && billTableType != EBillTableType.ebttMultiBill;
                }
            }

            if (updateField)
            {
                this.undoRecords.add(new CellChangeRecord(EControlProperty.dbColumnName, row, col, h
                    .getCellProperty(EControlProperty.dbColumnName, row, col), newName));
                h.setCellProperty(EControlProperty.dbColumnName, row, col, newName, this.linkedTable, this.gridMeta);
            }
        }

        // 通知所有跟踪器
        for (FormulaChangeTracker tracker : this.cellListeners)
        {
            // In undo mode each tracker's apply runs; in forward mode its rollback runs.
            if (isUndo)
                tracker.apply();
            else
                tracker.rollback();
        }
    }
    
    /**
     * Writes the formula from rowNoFormula as the cell's default formula and records the old one
     * first, so undo restores it.
     */
    private void applyRowNoFormula(BillGridHelper h, int row, int col, String fixCell)
    {
        String rowNo = rowNoFormula(fixCell);
        this.undoRecords.add(new CellChangeRecord(EControlProperty.epDefaultFormula, row, col, h
            .getCellProperty(EControlProperty.epDefaultFormula, row, col), rowNo));
        h.setCellProperty(EControlProperty.epDefaultFormula, row, col, rowNo, this.linkedTable, this.gridMeta);
    }
    
    /**
     * Runs the side effects of a cell-property write, chosen by the property's numeric code; codes
     * without a case do nothing. undoCmd calls it with the values swapped and isUndo true, and
     * most branches then skip their writes.
     */
    private void applyCellProperty(BillFormTableModel2 model, EControlProperty property, int row, int col, Object oldValue, Object newValue, boolean isUndo)
    {
        // The switch is on the code returned by get(), not on the enum constant.
        switch(property.get())
        {
        // Code 34 passes the old and new values to applyFieldNameChange as field names.
        case 34:
        {
            this.applyFieldNameChange(model, row, col, (String) oldValue, (String) newValue, isUndo);
            break;
        }
        // Code 35 treats the value as a caption. In forward mode it fills row 1 of the column and
        // may derive a key. In undo mode it may only unregister a name.
        case 35:
        {
            String controlCaption = (String) newValue;
            BillGridHelper h = BillGridHelper.forModel(model);
            if (!isUndo)
            {
                final int firstDataRow = h.findFirstDataRow();
                // Row 1 is filled only when the first data row lies below it, so a caption edited
                // on row 1 is never copied onto itself.
                if ((firstDataRow == row) && (row > 1))
                {// 自动设置第一行的默认值为表头
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.defaultValue, 1, col, (String) h.getCellProperty(EControlProperty.defaultValue,
                            1, col), controlCaption));
                    h.setCellProperty(EControlProperty.defaultValue, 1, col, controlCaption, this.linkedTable, this.gridMeta);
                    
                    // Row 1 shows the caption with a fixed prefix, while its default value holds
                    // the bare caption.
                    String controlText = "列标题_" + controlCaption;
                    
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.controlCaption, 1, col, (String) h.getCellProperty(EControlProperty.controlCaption,
                            1, col), controlText));
                    h.setCellProperty(EControlProperty.controlCaption, 1, col, controlText, this.linkedTable, this.gridMeta);
                }

                // A cell with no key gets one derived from the caption's pinyin. Special characters
                // are stripped, then the form makes the name unique. Both the rename and the key
                // write are recorded.
                String cloumnFixCellName = PinyinHelper.getPinYin(controlCaption);
                Object fixCellObj = h.getCellProperty(EControlProperty.key, row, col);
                if (StringUtil.isBlankOrStrNull(fixCellObj) && !StringUtil.isBlankOrStrNull(cloumnFixCellName))
                {
                    String fixCellName = this.form.getNewFieldName(PropertyTools.removeSpecialChars(cloumnFixCellName));
                    
                    this.applyFieldNameChange(model, row, col, fixCellObj == null ? "" : fixCellObj.toString(), fixCellName, isUndo);
                    
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.key, row, col, fixCellObj, fixCellName));
                    h.setCellProperty(EControlProperty.key, row, col, fixCellName, linkedTable, gridMeta);
                }

            }
            else{
                Object oldCaption = null;
                // In undo mode, when the restored caption is blank and the cell still has a key,
                // that key is removed from the form's name registry.
                oldCaption = h.getCellProperty(EControlProperty.key, row, col);
                
                if ((!StringUtil.isBlankOrStrNull(oldCaption)) && StringUtil.isBlankOrStrNull(controlCaption))
                {
                    form.removeFieldName(VariantConvertor.toString(oldCaption));
                }
            }
            break;
        }
        // Code 54 treats the value as a database column name. It runs only in forward mode and
        // only when the grid's data source has a column loader.
        case 54:
        {
            String oldCaption = (String) oldValue;
            String controlCaption = (String) newValue;

            // 数据库字段名改变后，重新关联字段类型
            if (!isUndo)
            {
                BillGridHelper h = BillGridHelper.forModel(model);

                BillDataSourceModel dsModel = this.owner.getDataSourceModel();
                BillMetaUIGrid gridMetaField = (BillMetaUIGrid) this.form.getGridControl(this.gridIndex).getRelationMetaField();

                ColumnLoader loader = null;
                // TableIndex is one-based here: a grid with TableIndex 2 uses loader 1, and 0 or
                // less means no loader.
                if (gridMetaField != null && gridMetaField.TableIndex > 0)
                    loader = dsModel.getColumnLoader(gridMetaField.TableIndex - 1);
                if (loader != null)
                {
                    // A known column whose type the cell's editor supports sets the cell's field
                    // type to match, with a record.
                    FieldDescriptor2 dbCol = loader.findColumn(controlCaption);
                    if (dbCol != null && dbCol.fieldType != null)
                    { // 如果字段存在并且类型为控件支持，则关联字段类型。
                        IUnitType unit = model.getCellUnitType(row, col);
                        if (BillDesignMetaHelper.supportsFieldType(unit, dbCol.fieldType))
                        {
                            this.undoRecords.add(new CellChangeRecord(EControlProperty.fieldType, row, col, h
                                .getCellProperty(EControlProperty.fieldType, row, col), dbCol.fieldType.toString()));
                            h.setCellProperty(EControlProperty.fieldType, row, col, dbCol.fieldType.toString(), this.linkedTable, this.gridMeta);
                        }
                    }
                    else
                    {
                        // 字段名被清空时，清除subtotal和addUp属性。
                        if (StringUtil.isBlankOrNull(controlCaption))
                        {
                            // When the name is cleared, or the column is not known, a blank name
                            // switches off subtotal and addUp, each with a record.
                            this.undoRecords.add(new CellChangeRecord(EControlProperty.subtotal, row, col, h.getCellProperty(EControlProperty.subtotal, row,
                                col), "false"));
                            h.setCellProperty(EControlProperty.subtotal, row, col, "false", this.linkedTable, this.gridMeta);

                            this.undoRecords.add(new CellChangeRecord(EControlProperty.addUp, row, col, h.getCellProperty(EControlProperty.addUp, row, col),
                                "false"));
                            h.setCellProperty(EControlProperty.addUp, row, col, "false", this.linkedTable, this.gridMeta);
                        }
                    }
                    
                    // The database location changes only when the name goes from set to blank,
                    // giving 0, or from blank to set, giving the grid's table index. Renaming one
                    // non-blank name to another leaves it as it is.
                    BillMetaField fx = h.getFieldAt(row, col);
                    if (fx != null)
                    {
                        if (!StringUtil.isBlankOrNull(oldCaption) && StringUtil.isBlankOrNull(controlCaption))
                        {
                            int dbLocation = 0;
                            fx.setDBLocation(dbLocation);
                        }
                        else if (StringUtil.isBlankOrNull(oldCaption) && !StringUtil.isBlankOrNull(controlCaption))
                        {
                            int dbLocation = gridMetaField.TableIndex;
                            fx.setDBLocation(dbLocation);
                        }
                    }
                }
            }
            break;
        }
        // Code 71 writes the query flag onto the bound meta field in both directions, then
        // enforces that a query field is also a view field.
        case 71:
        {
            String control = (String) newValue;
            boolean queryField = VariantConvertor.toBool(control);

            BillGridHelper h = BillGridHelper.forModel(model);
            BillMetaField meta = h.getFieldAt(row, col);
            meta.IsQueryField = queryField;
            if (queryField == true)
            {
                BillGridHelper h2 = BillGridHelper.forModel(model);

                // 查询字段必须同时是序时簿字段
                boolean viewField = VariantConvertor.toBool(BillGridHelper.forModel(model).getCellProperty(EControlProperty.viewField, row, col));
                // When the flag turns on, a cell without the view flag gets it set to "true". The
                // record stores "false" as the old value.
                if (queryField && !viewField)
                {
                    h2.setCellProperty(EControlProperty.viewField, row, col, VariantConvertor.toString(Boolean.valueOf(true)), this.linkedTable, this.gridMeta);
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.viewField, row, col, VariantConvertor.toString(Boolean.valueOf(false)),
                            VariantConvertor.toString(Boolean.valueOf(true))));
                }
            }
            break;
        }
        // Code 43 treats the value as a field type name. In forward mode it sets the properties
        // that type needs; in undo mode it writes nothing.
        case 43:
        {
            String fieldType = (String) newValue;
            if(!StringUtil.isBlankOrStrNull(fieldType))
            {
                EBillFieldType fieldTypeVal = EBillFieldType.parse(fieldType);
                BillGridHelper h = BillGridHelper.forModel(model);

                if (!isUndo)
                {
                    // A row-number type gets the row-number formula from the current key, which is
                    // empty when the key is blank.
                    if (fieldTypeVal == EBillFieldType.ebftRowNo)
                    {
                        String tFixCell = (String) h.getCellProperty(EControlProperty.key, row, col);
                        String rowNo = rowNoFormula(tFixCell);

                        this.undoRecords.add(new CellChangeRecord(EControlProperty.epDefaultFormula, row, col, h
                            .getCellProperty(EControlProperty.epDefaultFormula, row, col), rowNo));
                        h.setCellProperty(EControlProperty.epDefaultFormula, row, col, rowNo, this.linkedTable, this.gridMeta);
                    }
                    else if (fieldTypeVal == EBillFieldType.ebftInt)
                    {
                        // Integer fields get a decimal scale of "0", recorded.
                        String decScaleOld = (String) h.getCellProperty(EControlProperty.decScale, row, col);
                        this.undoRecords.add(new CellChangeRecord(EControlProperty.decScale, row, col, decScaleOld, "0"));
                        h.setCellProperty(EControlProperty.decScale, row, col, "0", this.linkedTable, this.gridMeta);
                    }
                    else if (fieldTypeVal == EBillFieldType.ebftVarchar)
                    {
                        // Varchar fields get a character length of "100", recorded.
                        String charLenOld = (String) h.getCellProperty(EControlProperty.charLen, row, col);
                        this.undoRecords.add(new CellChangeRecord(EControlProperty.charLen, row, col, charLenOld, "100"));
                        h.setCellProperty(EControlProperty.charLen, row, col, "100", this.linkedTable, this.gridMeta);
                    }
                }
            }
            break;
        }
        // Code 101 treats the value as a cell type name. It rebuilds the cell's editor in both
        // directions, and in forward mode it adjusts field type, database column and defaults.
        case 101:
        {
            EWrapperCellType cellWt = StringUtil.isBlankOrStrNull((String) newValue) ? null
                : EWrapperCellType.fromName((String) newValue);
            BillGridHelper h = BillGridHelper.forModel(model);

            // 按单元格类型生成内部编辑类型，未设置类型时为空单元格。
            IUnitType unitType = model.getEmptyLabelType();
            // A blank or unresolved type keeps the empty label editor; otherwise a new editor is
            // built from the control type that matches the type's grid column type.
            if (cellWt != null)
            {
                EControlType controlType = EGridColType.getEControlTypeFromEGridColType(cellWt.getGridColType());
                unitType = UnitFactory.getInstance().newUnitType2(controlType, true, false);
            }
            // On a data row the column's editor type is replaced too, matching the column binding
            // done in applyRowTypeChange.
            model.setCellInternalType(row, col, unitType);
            if (h.getRowType(row) == ERowType.etDATAROW)
            {
                BillFormColumn2 column = model.getColumnByIndex(col);
                column.internalType = unitType;
            }

            if (!isUndo && cellWt != null)
            {
                // 当前字段类型为空、与单元格类型不符或控件不支持时，重新设置字段类型。
                String fieldTypeName = (String) h.getCellProperty(EControlProperty.fieldType, row, col);
                EBillFieldType curFieldType = StringUtil.isBlankOrStrNull(fieldTypeName) ? null
                    : EBillFieldType.parse(fieldTypeName);
                // The field type is reset when it is blank, when it differs from the type the cell
                // type fixes, or when the new editor does not support it.
                if (curFieldType == null
                    || cellWt.getFieldType() != null && curFieldType != cellWt.getFieldType()
                    || !BillDesignMetaHelper.supportsFieldType(unitType, curFieldType))
                {
                    EBillFieldType newFieldType;
                    if (cellWt.getFieldType() != null)
                        newFieldType = cellWt.getFieldType();
                    else
                    {
                        // Without a fixed field type, the editor's first supported field type is
                        // used. An editor with none gives an empty field type name.
                        ArrayList controlFieldType = unitType.getControlFieldType();
                        EBillFieldType firstType = null;
                        if (controlFieldType.size() > 0)
                            firstType = (EBillFieldType) controlFieldType.get(0);
                        newFieldType = firstType;
                    }
                    String newFieldTypeName = newFieldType == null ? "" : newFieldType.toString();
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.fieldType, row, col, h
                        .getCellProperty(EControlProperty.fieldType, row, col), newFieldTypeName));
                    h.setCellProperty(EControlProperty.fieldType, row, col, newFieldTypeName, this.linkedTable, this.gridMeta);
                }

                String dbColumn = (String) h.getCellProperty(EControlProperty.dbColumnName, row, col);
                // A row-number cell with no database column is given the column name "RowNo",
                // recorded with an empty old value.
                if (cellWt == EWrapperCellType.etRowNo && StringUtil.isBlankOrNull(dbColumn))
                {
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.dbColumnName, row, col, "", "RowNo"));
                    h.setCellProperty(EControlProperty.dbColumnName, row, col, "RowNo", this.linkedTable, this.gridMeta);
                }
            }

            // Every forward change of cell type, including a change to blank, clears the default
            // value and the default formula. A keyed row-number cell then gets the row-number formula.
            if (!isUndo)
            {
                // 清除默认值和默认公式
                String defaultValue = (String) h.getCellProperty(EControlProperty.defaultValue, row, col);
                if (!StringUtil.isBlankOrNull(defaultValue))
                {
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.defaultValue, row, col, defaultValue, ""));
                    h.setCellProperty(EControlProperty.defaultValue, row, col, "", this.linkedTable, this.gridMeta);
                }
                String defaultFormula = (String) h.getCellProperty(EControlProperty.epDefaultFormula, row, col);
                if (!StringUtil.isBlankOrNull(defaultFormula))
                {
                    this.undoRecords.add(new CellChangeRecord(EControlProperty.epDefaultFormula, row, col, defaultFormula, ""));
                    h.setCellProperty(EControlProperty.epDefaultFormula, row, col, "", this.linkedTable, this.gridMeta);
                }

                // The row-number formula is written after the defaults are cleared, so it is not
                // wiped by the clearing above.
                String fixCell = (String) h.getCellProperty(EControlProperty.key, row, col);
                if (cellWt == EWrapperCellType.etRowNo && !StringUtil.isBlankOrStrNull(fixCell))
                    this.applyRowNoFormula(h, row, col, fixCell);
            }

            // The current caption is written back unchanged through setCellProperty after the type
            // change, so no record is needed.
            h.setCellProperty(EControlProperty.controlCaption, row, col,
                h.getCellProperty(EControlProperty.controlCaption, row, col), this.linkedTable, this.gridMeta);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Writes each record's old value back, then runs the follow-up with old and new values swapped
     * and isUndo set to true. Records are replayed newest first. Follow-ups must add no records in
     * undo mode, because such records would never be replayed.
     */
    @Override
    public boolean undoCmd()
    {
        // Uses the same grid index as doCmd.
        final ControlGrid2 gridCtrl = this.form.getGridControl(this.gridIndex);
        final BillFormTableModel2 model = gridCtrl.getModel();
        
        BillGridHelper h = BillGridHelper.forModel(model);

        // Reverses a copy, so undoRecords keeps its order and a later undoCmd replays the same
        // list.
        ArrayList<CellChangeRecord> records = new ArrayList<>(this.undoRecords);
        Collections.reverse(records);
        for (CellChangeRecord r : records)
            if (r.property.isRowProperty())
            {
                // Row records restore the row value, then undo the row-type follow-up with new and
                // old values swapped.
                h.setRowProperty(r.property, r.row, r.oldValue);
                
                applyRowTypeChange(model, this.property, r.row, r.newValue, r.oldValue, true);
            }
            else if (r.property.isColumnProperty())
                h.setColumnProperty(r.property, r.col, r.oldValue);
            else
            {
                // The original meta field is restored before its property, so the old value is
                // written onto the old binding.
                if (r.oldMetaField != null)
                    h.setFieldAt(r.row, r.col, r.oldMetaField);
                h.setCellProperty(r.property, r.row, r.col, r.oldValue, this.linkedTable, this.gridMeta);
                
                // Passing the values swapped with isUndo true makes each follow-up rebuild from
                // the restored value without recording anything further.
                applyCellProperty(model, r.property, r.row, r.col, r.newValue, r.oldValue, true);
            }

        this.form.repaint();
        this.owner.refreshPropertyPane();
        return true;
    }
}
