/*
 * Implements an undoable command that sets one property of a design-time bill grid to a single
 * value across a selected span of rows, columns or cells. doCmd first checks the value against
 * every selected cell and aborts with a dialog before writing anything if a check fails. It then
 * writes the value through BillGridHelper2 and runs follow-up updates that derive related
 * properties, such as fixed-row keys and captions, column names, field types and default formulas.
 * Each write, including the follow-ups, is logged as a CellChange in the shared changes list,
 * which undoCmd walks to put back the old values before restoring any replaced meta fields.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.common.IBaseCmd;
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

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Holds the target grid, the span and the value. The changes list is rebuilt on each doCmd, so
 * undoCmd reverses only the most recent run.
 */
public final class CellChangeCommand implements IBaseCmd {
   /**
    * Index passed to billForm.getGridControl on every do and undo, so both act on the same grid.
    */
   private int gridIndex = -1;
   private CellSpan2 selection = null;
   private BillForm billForm = null;
   /**
    * Raw list of CellChange records in the order they were applied, including records added by
    * follow-up updates.
    */
   private ArrayList changes = new ArrayList();
   /**
    * Raw list read as FormulaRelationChange in applyFieldName, where each entry is redone on apply
    * and undone on revert.
    */
   private ArrayList cellListeners = new ArrayList();
   /**
    * New value, mostly a string that is parsed per property, for example as a boolean, a row type
    * or a cell type name.
    */
   private Object value = null;
   private EControlProperty property = null;
   private IPropertyCallBack callBack = null;
   /**
    * Passed to every setCellProperty call and to CondTableBuilder.createField, so derived writes
    * use the same linked table as the main write.
    */
   private BillMetaLinkedTable linkedTable = null;

   /**
    * Only stores its arguments; nothing is applied until doCmd runs.
    */
   public CellChangeCommand(BillForm billForm, IPropertyCallBack callBack, int gridIndex, CellSpan2 span, EControlProperty property, Object value, BillMetaLinkedTable linkedTable) {
      this.value = value;
      this.property = property;
      this.gridIndex = gridIndex;
      // The loops below walk from top to bottom and from left to right inclusive, so they depend
      // on the span that normalizeSpan returns.
      this.selection = BillGridHelper2.normalizeSpan(span);
      this.billForm = billForm;
      this.callBack = callBack;
      this.linkedTable = linkedTable;
   }

   @Override
   public final boolean doCmd() {
      // Clearing here stops records from an earlier run from being replayed by the next undo.
      this.changes.clear();
      BillFormTableModel2 model = this.billForm.getGridControl(this.gridIndex).getModel();
      // A rejected value still repaints and refreshes the pane, so the property editor shows the
      // unchanged value again.
      if (!this.canApply(this.property, this.value)) {
         this.billForm.repaint();
         this.callBack.refreshPropertyPane();
         return false;
      }

      // validate the new value for every selected cell before changing anything
      for (int row = this.selection.top; row <= this.selection.bottom; ++row) {
         for (int col = this.selection.left; col <= this.selection.right; ++col) {
            BillGridHelper2 cellHelper = BillGridHelper2.getInstanceForModel(model);
            // Parent frame for the validation dialogs, found from the form's component.
            Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.billForm.toComponent());
            boolean valid = true;
            // Switching viewField off is refused for a cell that is currently a query field, which
            // keeps the rule enforced by the query-field follow-up below.
            if (this.property == EControlProperty.viewField) {
               boolean viewField = VariantConvertor.toBool((String) this.value);
               boolean queryField = VariantConvertor.toBool(cellHelper.getCellProperty(EControlProperty.queryField, row, col));
               if (!viewField && queryField) {
                  JOptionPane.showMessageDialog(frame, "查询字段必须是序时簿字段！");
                  valid = false;
               }
            } else if (this.property == EControlProperty.key) {
               String oldKey = (String) cellHelper.getCellProperty(EControlProperty.key, row, col);
               String newKey = (String) this.value;
               // A blank key on the first data row is refused without any message.
               if (cellHelper.findFirstDataRow() == row && StringUtil.isBlankOrStrNull(newKey)) {
                  valid = false;
               } else {
                  String message = IdentifierValidator.validateIdentifier(newKey.toString());
                  if (!StringUtil.isBlankOrNull(message)) {
                     JOptionPane.showMessageDialog(frame, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                     valid = false;
                  } else {
                     // A key that is an SQL keyword only triggers a warning and is still accepted.
                     if (PropertyTools.getSqlKeywords().get(newKey) != null) {
                        JOptionPane.showMessageDialog(frame, "字段标识" + newKey + "是SQL关键字!可能会引起错误!");
                     }

                     // Reusing the current key, compared case-insensitively, or a name the form
                     // already holds makes the command fail without a message.
                     if (newKey.equalsIgnoreCase(oldKey) || this.billForm.isFieldNameExist(newKey)) {
                        valid = false;
                     }
                  }
               }
            } else if (this.property == EControlProperty.dbColumnName) {
               String columnName = (String) this.value;
               // A column name follows the same validation and keyword warning as a key, but there
               // is no uniqueness check.
               String message = IdentifierValidator.validateDbFieldName(columnName.toString());
               if (!StringUtil.isBlankOrNull(message)) {
                  JOptionPane.showMessageDialog(frame, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                  valid = false;
               } else if (PropertyTools.getSqlKeywords().get(columnName) != null) {
                  JOptionPane.showMessageDialog(frame, "字段标识" + columnName + "是SQL关键字!可能会引起错误!");
               }
            }

            // One invalid cell aborts the whole command, and because no write has happened yet, no
            // partial update is left behind.
            if (!valid) {
               this.billForm.repaint();
               this.callBack.refreshPropertyPane();
               return false;
            }
         }
      }

      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
      // Row properties are recorded with column -1 and column properties with row -1, which is how
      // undoCmd tells the record kinds apart.
      if (this.property.isRowProperty()) {
         // A negative top means no row is selected, so the command fails without repainting.
         if (this.selection.top < 0) {
            return false;
         }

         for (int row = this.selection.top; row <= this.selection.bottom; ++row) {
            Object oldValue = helper.getRowProperty(this.property, row);
            // The old value is captured before the write so that undo can restore it.
            CellChange change = new CellChange(this.property, row, -1, oldValue, this.value);
            this.changes.add(change);
            helper.setRowProperty(this.property, row, this.value);
            // applyRowType can append further records, such as a data row that gets demoted.
            this.applyRowType(model, this.property, row, oldValue, this.value, false);
         }
      } else if (this.property.isColumnProperty()) {
         if (this.selection.left < 0) {
            return false;
         }

         for (int col = this.selection.left; col <= this.selection.right; ++col) {
            Object oldValue = helper.getColumnProperty(this.property, col);
            CellChange change = new CellChange(this.property, -1, col, oldValue, this.value);
            this.changes.add(change);
            // undo marks the current tree column as tree column again
            if (this.property == EControlProperty.isTreeColumn && VariantConvertor.toBoolean(this.value) && model.getTreeColumn() >= 0) {
               // For example, if column 2 is the tree column and column 4 is set to true, the list
               // gets (col 4, old, true) followed by (col 2, "true", "false").
               CellChange treeChange = new CellChange(this.property, -1, model.getTreeColumn(), "true", "false");
               this.changes.add(treeChange);
            }

            helper.setColumnProperty(this.property, col, this.value);
         }
      } else {
         if (this.selection.left < 0 || this.selection.top < 0) {
            return false;
         }

         for (int row = this.selection.top; row <= this.selection.bottom; ++row) {
            for (int col = this.selection.left; col <= this.selection.right; ++col) {
               Object oldValue;
               // A cell whose current value is identical or equal to the new one is skipped and
               // produces no record.
               if (helper.isMergedCell(row, col) && (oldValue = helper.getCellProperty(this.property, row, col)) != this.value && (oldValue == null || !oldValue.equals(this.value))) {
                  CellChange change = new CellChange(this.property, row, col, oldValue, this.value);
                  this.changes.add(change);
                  // A cell-type change swaps the whole meta field before the property is written,
                  // so the later write and follow-ups act on the new field.
                  if (this.property == EControlProperty.cellType) {
                     String typeName = (String) this.value;
                     EWrapperCellType cellType = StringUtil.isBlankOrStrNull(typeName) ? null : EWrapperCellType.fromName(typeName);
                     if (cellType != null) {
                        // replace the cell's field by one of the new cell type, keeping its identity and look
                        BillGridHelper2 cellHelper = BillGridHelper2.getInstanceForModel(model);
                        BillMetaField oldField = cellHelper.getCellMetaField(row, col);
                        // The replaced field rides on the record so that the second pass of
                        // undoCmd can put it back.
                        change.metaField = oldField;
                        BillMetaField newField = CondTableBuilder.createField("", cellType, this.linkedTable);
                        // On a data row, a numeric edit cell type without a fixed field type
                        // starts with SubTotal switched on.
                        if (cellHelper.getRowType(row) == ERowType.etDATAROW && cellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC && cellType.getFieldType() == null) {
                           newField.SubTotal = true;
                        }

                        // On data rows, a select cell is always enabled and a row-number cell is
                        // never enabled.
                        if (cellHelper.getRowType(row) == ERowType.etDATAROW && cellType == EWrapperCellType.selectCellType) {
                           newField.ControlObj.setEnabledWhen("True");
                        } else if (cellHelper.getRowType(row) == ERowType.etDATAROW && cellType == EWrapperCellType.etRowNo) {
                           newField.ControlObj.setEnabledWhen("False");
                        }

                        // Key, caption, column name, font, visibility, color and URL are copied
                        // over, so the cell keeps its identity under the new type.
                        if (oldField != null) {
                           newField.Key = oldField.Key;
                           newField.Caption = oldField.Caption;
                           newField.DBColumnName = oldField.DBColumnName;
                           BillMetaUIGridCell oldCell = (BillMetaUIGridCell) oldField.ControlObj;
                           BillMetaUIGridCell newCell = (BillMetaUIGridCell) newField.ControlObj;
                           newCell.setUIFont(oldCell.getUIFont());
                           newCell.VisibleWhen = oldCell.VisibleWhen;
                           newCell.Color = oldCell.Color;
                           newField.setURL(oldField.getURL());
                        }

                        cellHelper.setCellMetaField(row, col, newField);
                     }
                  }

                  if (!this.canApply(this.property, this.value)) {
                     return false;
                  }

                  // The write comes before the follow-ups because they read the new value back
                  // through the helper.
                  helper.setCellProperty(this.property, row, col, this.value, this.linkedTable);
                  this.applyPropertyChange(model, this.property, row, col, oldValue, this.value, false);
               }
            }
         }
      }

      // Repainting and refreshing happen only after the whole span has been applied.
      this.billForm.repaint();
      this.callBack.refreshPropertyPane();
      return true;
   }

   // only a single row may be turned into a data or extend row
   private boolean canApply(EControlProperty property, Object value) {
      ERowType rowType;
      // For example, with rows 3 to 5 selected (3 rows), a data-row or extend-row value is
      // refused, while any other row type is allowed for any number of rows.
      if (property == EControlProperty.rowType && ((rowType = ERowType.parse((String) value)) == ERowType.etDATAROW || rowType == ERowType.etEXTENDROW)) {
         if (this.selection.getRowCount() > 1) {
            return false;
         }
      }

      return true;
   }

   /**
    * Keeps the grid's column layout in line with the row types. When a row becomes a data or
    * extend row, any other such row is demoted to a fixed row and logged, and each column takes
    * its meta field and internal type from that row's cells. When such a row stops being one, the
    * column meta data is cleared. undoCmd calls this with the old and new values swapped and undo
    * set to true.
    */
   private void applyRowType(BillFormTableModel2 model, EControlProperty property, int row, Object oldValue, Object newValue, boolean undo) {
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
      if (property == EControlProperty.rowType) {
         ERowType oldType = ERowType.parse((String) oldValue);
         ERowType newType = ERowType.parse((String) newValue);
         // An unchanged type needs no column rework.
         if (oldType == newType) {
            return;
         }

         if (oldType != ERowType.etDATAROW && oldType != ERowType.etEXTENDROW) {
            if (newType == ERowType.etDATAROW || newType == ERowType.etEXTENDROW) {
               if (!undo) {
                  // the former data row becomes a fixed row
                  int otherRow = -1;
                  BillGridHelper2 rowHelper = BillGridHelper2.getInstanceForModel(model);
                  // The search starts at row 1 and stops at the first other data or extend row, so
                  // at most one row is demoted.
                  for (int r = 1; r < model.getRowCount(); ++r) {
                     if (r != row && (rowHelper.getRowType(r) == ERowType.etDATAROW || rowHelper.getRowType(r) == ERowType.etEXTENDROW)) {
                        otherRow = r;
                        break;
                     }
                  }

                  if (otherRow > 0) {
                     this.changes.add(new CellChange(this.property, otherRow, -1, helper.getRowProperty(EControlProperty.rowType, otherRow), ERowType.etFIXROW.toString()));
                     helper.setRowType(otherRow, ERowType.etFIXROW, null);
                  }
               }

               // Column 0 is skipped; every other column copies the cell's extended data as its
               // meta field.
               for (int col = 1; col < model.getColumnCount(); ++col) {
                  IUnitType unitType = model.getCellInternalUnitType(row, col);
                  model.setColumnMetaData(col, (BillMetaField) model.getExtendedData(row, col));
                  model.getColumnByIndex(col).internalType = unitType;
               }

               BillGridHelper2.getInstanceForModel(model).refreshRowCaption(row);
               // The lock row count depends on where the data row is, so it is recomputed after
               // the move.
               BillGridHelper2.updateLockRowCount(this.billForm.getGridControl(this.gridIndex));
            }
         } else if (!undo) {
            for (int col = 1; col < model.getColumnCount(); ++col) {
               model.setColumnMetaData(col, null);
               model.getColumnByIndex(col).internalType = model.getEmptyLabelType();
            }
         }

         return;
      }

      // Any other row property only affects the row caption when it is the group field.
      if (property == EControlProperty.groupField) {
         BillGridHelper2.getInstanceForModel(model).refreshRowCaption(row);
      }
   }

   /**
    * Moves a cell's key in the form's name registry from oldKey to newKey and derives the values
    * that depend on it. On the first data row, the fixed cell in row 1 gets "FixCell_" plus the
    * key, so "Amount" gives "FixCell_Amount", and a row-number cell gets its default formula. An
    * empty column name can also be filled from the key. With undo set to true, only the registry
    * and the listeners are updated, so nothing is logged.
    */
   private void applyFieldName(BillFormTableModel2 model, int row, int col, String oldKey, String newKey, boolean undo) {
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
      this.billForm.removeFieldName(oldKey);
      if (!StringUtil.isBlankOrStrNull(newKey)) {
         this.billForm.registerFieldName(newKey);
      }

      if (helper.findFirstDataRow() == row && !undo) {
         // the fixed cell above the first data row gets a matching key
         if (row > 1) {
            String fixKey = (String) helper.getCellProperty(EControlProperty.key, 1, col);
            String newFixKey = "FixCell_" + newKey;
            // A blank key clears the fixed cell's key instead of producing a bare prefix.
            if (StringUtil.isBlankOrStrNull(newKey.trim())) {
               newFixKey = "";
            }

            this.changes.add(new CellChange(EControlProperty.key, 1, col, fixKey, newFixKey));
            this.billForm.removeFieldName(fixKey);
            this.billForm.registerFieldName(newFixKey);
            helper.setCellProperty(EControlProperty.key, 1, col, newFixKey, this.linkedTable);
         }
         String typeName = (String) helper.getCellProperty(EControlProperty.cellType, row, col);
         EWrapperCellType cellType = StringUtil.isBlankOrStrNull(typeName) ? null : EWrapperCellType.fromName(typeName);
         if (cellType == EWrapperCellType.etRowNo && !StringUtil.isBlankOrStrNull(newKey)) {
            this.applyDefaultFormula(helper, row, col, newKey);
         }
      }

      if (!undo) {
         // an empty column name of an editable data cell follows the key
         BillGridHelper2 cellHelper = BillGridHelper2.getInstanceForModel(model);
         BillMetaField field = cellHelper.getCellMetaField(row, col);
         BillMetaUIGridCell cell = (BillMetaUIGridCell) field.ControlObj;
         boolean syncColumnName = false;
         // Only an editable first-data-row cell that is not a row-number or select field and has
         // no column name qualifies. Report and multi-bill tables are excluded below.
         if (cell.CellType != EGridColType.eGCT_BUTTON && cell.CellType != EGridColType.eGCT_LABEL && row == cellHelper.findFirstDataRow()
               && field.FieldType != EBillFieldType.ebftRowNo && field.FieldType != EBillFieldType.ebftSelect
               && StringUtil.isBlankOrNull(cellHelper.getCellProperty(EControlProperty.dbColumnName, row, col))) {
            EBillTableType tableType = this.callBack.getMetaTable().TableType;
            syncColumnName = tableType != EBillTableType.ebttReport && tableType != EBillTableType.ebttMultiBill;
         }

         if (syncColumnName) {
            this.changes.add(new CellChange(EControlProperty.dbColumnName, row, col, helper.getCellProperty(EControlProperty.dbColumnName, row, col), newKey));
            helper.setCellProperty(EControlProperty.dbColumnName, row, col, newKey, this.linkedTable);
         }
      }

      // Listeners run in the same direction as the change, calling redo on apply and undo on
      // revert.
      for (FormulaRelationChange listener : (ArrayList<FormulaRelationChange>) this.cellListeners) {
         if (undo) {
            listener.undo();
            continue;
         }

         listener.redo();
      }
   }

   /**
    * Logs the old default formula before overwriting it with the one derived from the key.
    */
   private void applyDefaultFormula(BillGridHelper2 helper, int row, int col, String key) {
      String formula = rowFormula(key);
      CellChange change = new CellChange(EControlProperty.epDefaultFormula, row, col, helper.getCellProperty(EControlProperty.epDefaultFormula, row, col), formula);
      this.changes.add(change);
      helper.setCellProperty(EControlProperty.epDefaultFormula, row, col, formula, this.linkedTable);
   }

   // default formula of a row number cell that has a key
   private static String rowFormula(String key) {
      // A blank key yields an empty formula, so the cell gets no default formula.
      String formula = "";
      if (!StringUtil.isBlankOrStrNull(key)) {
         formula = "Row()-1";
      }

      return formula;
   }

   /**
    * Links a cell to a data-source column. The table is found through the grid's TableIndex minus
    * one, so index 1 maps to collector 0 and index 0 or less means no table. A column with a known
    * type gives its field type to the cell when the cell's unit type supports it. A blank column
    * name switches subtotal and addUp off. On undo nothing happens, because the logged records
    * already hold the old values.
    */
   private void applyDataSourceField(BillFormTableModel2 model, int row, int col, String columnName, boolean undo) {
      if (undo) {
         return;
      }

      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
      TableFieldCollector table = null;
      BillMetaTableList dataSourceModel = this.callBack.getDataSourceModel();
      BillMetaUIGrid grid = (BillMetaUIGrid) this.billForm.getGridControl(this.gridIndex).getRelationMetaField();
      if (grid != null && grid.TableIndex > 0) {
         table = dataSourceModel.getFieldCollector(grid.TableIndex - 1);
      }

      if (table != null) {
         BillFieldInfo column = table.findColumn(columnName);
         if (column != null && column.fieldType != null) {
            // take over the column's field type if the cell supports it
            IUnitType unitType = model.getCellUnitType(row, col);
            if (CondTableBuilder.supportsFieldType(unitType, column.fieldType)) {
               this.changes.add(new CellChange(EControlProperty.fieldType, row, col, helper.getCellProperty(EControlProperty.fieldType, row, col), column.fieldType.toString()));
               helper.setCellProperty(EControlProperty.fieldType, row, col, column.fieldType.toString(), this.linkedTable);
            }

            // A matched column with a type ends the follow-up here, even when the field type was
            // not supported.
            return;
         }

         // This point is reached only when no typed column matched; only a blank name resets the
         // totals, while an unknown name changes nothing.
         if (StringUtil.isBlankOrNull(columnName)) {
            this.changes.add(new CellChange(EControlProperty.subtotal, row, col, helper.getCellProperty(EControlProperty.subtotal, row, col), "false"));
            helper.setCellProperty(EControlProperty.subtotal, row, col, "false", this.linkedTable);
            this.changes.add(new CellChange(EControlProperty.addUp, row, col, helper.getCellProperty(EControlProperty.addUp, row, col), "false"));
            helper.setCellProperty(EControlProperty.addUp, row, col, "false", this.linkedTable);
         }
      }
   }

   /**
    * Runs the follow-up for one cell property, chosen by the property's numeric code. One branch
    * renames keys, one derives header text and keys from a caption, one derives defaults from a
    * field type, one handles data-source columns, one couples query and view fields, and one
    * rebuilds the cell's internal type.
    */
   private void applyPropertyChange(BillFormTableModel2 model, EControlProperty property, int row, int col, Object oldValue, Object newValue, boolean undo) {
      switch (property.get()) {
      case 34:
         this.applyFieldName(model, row, col, (String) oldValue, (String) newValue, undo);
         return;
      case 35: {
         String caption = (String) newValue;
         BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
         if (!undo) {
            // On the first data row below row 1, the header cell mirrors the caption as its
            // default value and as a prefixed control caption.
            if (helper.findFirstDataRow() == row && row > 1) {
               // the fixed header cell takes over the caption
               this.changes.add(new CellChange(EControlProperty.defaultValue, 1, col, (String) helper.getCellProperty(EControlProperty.defaultValue, 1, col), caption));
               helper.setCellProperty(EControlProperty.defaultValue, 1, col, caption, this.linkedTable);
               String controlCaption = "列标题_" + caption;
               this.changes.add(new CellChange(EControlProperty.controlCaption, 1, col, (String) helper.getCellProperty(EControlProperty.controlCaption, 1, col), controlCaption));
               helper.setCellProperty(EControlProperty.controlCaption, 1, col, controlCaption, this.linkedTable);
            }

            // a cell without key gets one from the caption's pinyin
            String pinYin = PinyinHelper.getPinYin(caption);
            Object key = helper.getCellProperty(EControlProperty.key, row, col);
            // A key is generated only when the cell has none and the caption yields a non-blank
            // pinyin string; getNewFieldName produces the final name from the cleaned pinyin.
            if (StringUtil.isBlankOrStrNull(key) && !StringUtil.isBlankOrStrNull(pinYin)) {
               String newKey = this.billForm.getNewFieldName(PropertyTools.removeSpecialChars(pinYin));
               // The registry and the derived values are updated before the key itself is written,
               // so the key record comes after any records logged by applyFieldName.
               this.applyFieldName(model, row, col, key == null ? null : key.toString(), newKey, undo);
               this.changes.add(new CellChange(EControlProperty.key, row, col, key, newKey));
               helper.setCellProperty(EControlProperty.key, row, col, newKey, this.linkedTable);
            }
         }

         return;
      }
      case 43:
         if (!StringUtil.isBlankOrStrNull((String) newValue)) {
            EBillFieldType fieldType = EBillFieldType.parse((String) newValue);
            BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
            // At most one default applies: a row-number type gets the key-based formula, an
            // integer type gets scale "0", and a varchar type gets length "100".
            if (!undo && fieldType == EBillFieldType.ebftRowNo) {
               String key = (String) helper.getCellProperty(EControlProperty.key, row, col);
               String formula = rowFormula(key);
               CellChange change = new CellChange(EControlProperty.epDefaultFormula, row, col, helper.getCellProperty(EControlProperty.epDefaultFormula, row, col), formula);
               this.changes.add(change);
               helper.setCellProperty(EControlProperty.epDefaultFormula, row, col, formula, this.linkedTable);
               return;
            }

            if (!undo && fieldType == EBillFieldType.ebftInt) {
               String decScale = (String) helper.getCellProperty(EControlProperty.decScale, row, col);
               CellChange change = new CellChange(EControlProperty.decScale, row, col, decScale, "0");
               this.changes.add(change);
               helper.setCellProperty(EControlProperty.decScale, row, col, "0", this.linkedTable);
               return;
            }

            if (!undo && fieldType == EBillFieldType.ebftVarchar) {
               String charLen = (String) helper.getCellProperty(EControlProperty.charLen, row, col);
               CellChange change = new CellChange(EControlProperty.charLen, row, col, charLen, "100");
               this.changes.add(change);
               helper.setCellProperty(EControlProperty.charLen, row, col, "100", this.linkedTable);
            }
         }
         break;
      case 54:
         this.applyDataSourceField(model, row, col, (String) newValue, undo);
         return;
      case 71: {
         boolean queryField = VariantConvertor.toBool((String) newValue);
         BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
         BillMetaField field = helper.getCellMetaField(row, col);
         // The flag is set on the meta field directly, in both directions, including on undo.
         field.IsQueryField = queryField;
         // a query field is always a view field as well
         if (queryField && !VariantConvertor.toBool(BillGridHelper2.getInstanceForModel(model).getCellProperty(EControlProperty.viewField, row, col))) {
            helper.setCellProperty(EControlProperty.viewField, row, col, VariantConvertor.toString(Boolean.valueOf(true)), this.linkedTable);
            // The record logs the view flag as previously false, which holds because this write
            // only happens when the flag read back as false.
            CellChange change = new CellChange(EControlProperty.viewField, row, col, VariantConvertor.toString(Boolean.valueOf(false)), VariantConvertor.toString(Boolean.valueOf(true)));
            this.changes.add(change);
         }

         return;
      }
      case 101: {
         EWrapperCellType cellType = StringUtil.isBlankOrStrNull((String) newValue) ? null : EWrapperCellType.fromName((String) newValue);
         BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
         // A cleared cell type falls back to the model's empty label type.
         IUnitType unitType = model.getEmptyLabelType();
         if (cellType != null) {
            EControlType controlType = EGridColType.getEControlTypeFromEGridColType(cellType.getGridColType());
            unitType = UnitFactory.getInstance().newUnitType2(controlType, true, false);
         }

         model.setCellInternalType(row, col, unitType);
         // On a data row the column's internal type follows the cell, matching what applyRowType
         // copies when the row became the data row.
         if (helper.getRowType(row) == ERowType.etDATAROW) {
            model.getColumnByIndex(col).internalType = unitType;
         }

         if (!undo && cellType != null) {
            String typeName = (String) helper.getCellProperty(EControlProperty.fieldType, row, col);
            EBillFieldType fieldType = StringUtil.isBlankOrStrNull(typeName) ? null : EBillFieldType.parse(typeName);
            // pick a field type that fits the new cell type
            if (fieldType == null || cellType.getFieldType() != null && fieldType != cellType.getFieldType() || !CondTableBuilder.supportsFieldType(unitType, fieldType)) {
               EBillFieldType newFieldType;
               if (cellType.getFieldType() != null) {
                  newFieldType = cellType.getFieldType();
               } else {
                  // Without a fixed type, the first field type the control allows is used, or an
                  // empty name when the list is empty.
                  ArrayList controlFieldTypes = unitType.getControlFieldType();
                  newFieldType = null;
                  if (controlFieldTypes.size() > 0) {
                     newFieldType = (EBillFieldType) controlFieldTypes.get(0);
                  }
               }

               String newTypeName = newFieldType == null ? "" : newFieldType.toString();
               CellChange change = new CellChange(EControlProperty.fieldType, row, col, helper.getCellProperty(EControlProperty.fieldType, row, col), newTypeName);
               this.changes.add(change);
               helper.setCellProperty(EControlProperty.fieldType, row, col, newTypeName, this.linkedTable);
            }

            String key = (String) helper.getCellProperty(EControlProperty.key, row, col);
            if (cellType == EWrapperCellType.etRowNo && !StringUtil.isBlankOrStrNull(key)) {
               this.applyDefaultFormula(helper, row, col, key);
            }

            String columnName = (String) helper.getCellProperty(EControlProperty.dbColumnName, row, col);
            // A row-number cell without a column name gets "RowNo", logged with an empty old
            // value.
            if (cellType == EWrapperCellType.etRowNo && StringUtil.isBlankOrNull(columnName)) {
               CellChange change = new CellChange(EControlProperty.dbColumnName, row, col, "", "RowNo");
               this.changes.add(change);
               helper.setCellProperty(EControlProperty.dbColumnName, row, col, "RowNo", this.linkedTable);
            }
         }

         helper.setCellProperty(EControlProperty.controlCaption, row, col, helper.getCellProperty(EControlProperty.controlCaption, row, col), this.linkedTable);
         return;
      }
      default:
         break;
      }
   }

   @Override
   public final boolean undoCmd() {
      BillFormTableModel2 model = this.billForm.getGridControl(this.gridIndex).getModel();
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
      // Records are replayed in the order they were made. The branch is chosen by the command's
      // property, while the follow-up effects of each record follow its own property.
      for (CellChange change : (ArrayList<CellChange>) this.changes) {
         if (this.property.isRowProperty()) {
            // applyRowType gets the values swapped and undo set to true, so it rebuilds or clears
            // the column meta data but does not demote another row again.
            helper.setRowProperty(change.property, change.row, change.oldValue);
            this.applyRowType(model, this.property, change.row, change.newValue, change.oldValue, true);
            continue;
         }

         if (this.property.isColumnProperty()) {
            // Column records only restore the value; the extra tree-column record puts the
            // previous tree column back.
            helper.setColumnProperty(change.property, change.column, change.oldValue);
            continue;
         }

         helper.setCellProperty(change.property, change.row, change.column, change.oldValue, this.linkedTable);
         // The swapped values with undo set to true keep the follow-ups from logging in most
         // branches, since adding to changes while this loop iterates over it would throw
         // ConcurrentModificationException.
         this.applyPropertyChange(model, change.property, change.row, change.column, change.newValue, change.oldValue, true);
      }

      // The replaced fields come back last, so no follow-up record is written onto them.
      for (CellChange change : (ArrayList<CellChange>) this.changes) {
         // Only cell-type records carry a meta field, so the other records are ignored in this
         // pass.
         if (change.metaField != null) {
            helper.setCellMetaField(change.row, change.column, change.metaField);
         }
      }

      // Undo always reports success and refreshes the form and the property pane like a successful
      // doCmd.
      this.billForm.repaint();
      this.callBack.refreshPropertyPane();
      return true;
   }
}
