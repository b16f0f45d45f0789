/*
 * Shows and edits the properties of the cells or the embedded item selected in a grid, grouped
 * into four foldable sections. update takes a ControlGrid2, normalizes its selected span and
 * records whether that span holds more than one merged-cell head. Then refresh rebuilds the rows:
 * it collects the properties that fit the selection into four group lists, adds title and property
 * rows, sets editors and editability, fills in values and restores each group's fold state. Values
 * are read straight from the grid model, so they agree across every merged cell or show as empty.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;

public final class PropertyPane extends PropertyTable implements IPropPane {
   /**
    * Supplies the meta table, the data source model and the dictionary items; the constructor does
    * not check it for null.
    */
   IPropertyCallBack callback = null;
   ControlGrid2 controlGrid = null;
   private BillFormTableModel2 model = null;
   /**
    * Normalized selected span; rows run from top to bottom and columns from left to right, with
    * both ends inclusive.
    */
   CellSpan2 selection = null;

   /**
    * Every property shown, in the order it was accepted; configureCellEditors and fillCellValues
    * walk this list.
    */
   private ArrayList allProperties = null;
   private ArrayList commonProperties = null;
   private ArrayList uiProperties = null;
   private ArrayList controlProperties = null;
   private ArrayList otherProperties = null;
   /**
    * True when the selection holds two or more merged-cell heads; it turns off key properties and
    * several editors.
    */
   private boolean hasMergedHead = false;

   /**
    * Set to false while refresh rebuilds the rows and back to true only when a rebuild finishes;
    * the clearing branch leaves it false.
    */
   boolean ready = true;
   /**
    * Fold state per group key, as passed to setTitleFolding; it starts with COMMON and CONTROL set
    * false and FORUI and OTHERS set true, and each refresh takes in the live state before it
    * rebuilds.
    */
   private HashMap titleFolding = new HashMap();

   public PropertyPane(IPropertyCallBack callback) {
      this.callback = callback;
      this.allProperties = new ArrayList();
      this.commonProperties = new ArrayList();
      this.uiProperties = new ArrayList();
      this.controlProperties = new ArrayList();
      this.otherProperties = new ArrayList();
      // The listener gets this pane, so edits made in the table can reach it.
      this.addPropListener(new PropertyTableListenerImpl3(this));
      this.titleFolding.put("COMMON", false);
      this.titleFolding.put("CONTROL", false);
      this.titleFolding.put("FORUI", true);
      this.titleFolding.put("OTHERS", true);
   }

   @Override
   public final JComponent toComponent() {
      // The table itself is the Swing component that hosts the pane.
      return this;
   }

   @Override
   public final void update(Object value) {
      // A null value clears the grid and the selection but skips the refresh, so the old rows stay
      // until refresh is called again, which then clears them.
      this.controlGrid = (ControlGrid2)value;
      this.selection = null;
      if (this.controlGrid != null) {
         this.model = this.controlGrid.getModel();
         // Normalizing first lets the loops below and in the other methods run top to bottom and
         // left to right.
         this.selection = BillGridHelper2.normalizeSpan(this.controlGrid.getGrid().getSelectedCellSpan());
         boolean multiCell = this.selection.getRowCount() > 1 || this.selection.getColumnCount() > 1;
         // true when the selection covers more than one merged cell head
         boolean result = false;
         if (multiCell) {
            int count = 0;
            outer:
            for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
               for(int j = this.selection.left; j <= this.selection.right; ++j) {
                  if (this.model.isCellMergedHead(i, j)) {
                     ++count;
                  }

                  if (count > 1) {
                     result = true;
                     break outer;
                  }
               }
            }
         }

         this.hasMergedHead = result;
         this.refresh();
      }

   }

   private boolean isReportTable() {
      // Reads the table type from the callback's meta table on every call, so a change there shows
      // on the next refresh.
      return this.callback.getMetaTable().TableType == EBillTableType.ebttReport;
   }

   private boolean isMultiBillTable() {
      return this.callback.getMetaTable().TableType == EBillTableType.ebttMultiBill;
   }

   @Override
   public final void refresh() {
      this.ready = false;
      // Rebuilds only when a grid is set and its top-left selected cell is valid, or when an
      // embedded item is selected; otherwise it just clears.
      if (this.controlGrid != null && (this.selection.left >= 0 && this.selection.top >= 0 || this.controlGrid.getGrid().getSelectedEmbeddable() != null)) {
         // Takes in the user's current fold state before clear drops the title rows; on the first
         // build there are no rows, so the initial defaults are kept.
         if (this.getRowCount() > 0) {
            this.titleFolding.put("COMMON", this.isRowFlod("COMMON"));
            this.titleFolding.put("CONTROL", this.isRowFlod("CONTROL"));
            this.titleFolding.put("FORUI", this.isRowFlod("FORUI"));
            this.titleFolding.put("OTHERS", this.isRowFlod("OTHERS"));
         }

         this.clear();
         this.allProperties.clear();
         this.commonProperties.clear();
         this.uiProperties.clear();
         this.controlProperties.clear();
         this.otherProperties.clear();
         BillFormGrid2 grid = this.controlGrid.getGrid();
         IGridEmbeddable embeddable = grid.getSelectedEmbeddable();
         ArrayList commons = new ArrayList();
         BillFormGrid2 owner = this.controlGrid.getGrid();
         IGridEmbeddable sel = owner.getSelectedEmbeddable();
         // An embedded selection gets only the embeddable properties; a cell selection gets the
         // cell and general properties.
         if (sel != null) {
            commons.addAll(EControlProperty.EMBEDDABLE_PROPERTIES);
         } else {
            commons.addAll(EControlProperty.CELL_PROPERTIES);
            commons.addAll(EControlProperty.GENERAL_PROPERTIES);
         }

         this.addProperties(commons.iterator());
         commons = new ArrayList();
         BillFormGrid2 g = this.controlGrid.getGrid();
         IGridEmbeddable e = g.getSelectedEmbeddable();
         // The extra cell properties are added only for cell selections; for an embeddable this
         // passes an empty iterator.
         if (e == null) {
            commons.addAll(EControlProperty.CELL_EXTRA_PROPERTIES);
         }

         this.addProperties(commons.iterator());
         // Null when no selected cell has a unit type or an embeddable is selected; then no
         // control properties are added.
         ArrayList extraCache = this.getCommonFieldTypes();
         if (extraCache != null) {
            this.addProperties(extraCache.iterator());
         }

         if (embeddable == null) {
            // getPropertyValue reads the model, not the rows, so it works while rows are still
            // being collected. A varchar field type adds length; a decimal type adds precision,
            // scale and decimal format.
            String fieldTypeName = (String)this.getPropertyValue(EControlProperty.epFieldType);
            if (!StringUtil.isBlankOrStrNull(fieldTypeName)) {
               EBillFieldType fieldType = EBillFieldType.parse(fieldTypeName);
               if (fieldType == EBillFieldType.ebftVarchar) {
                  this.addProperty(EControlProperty.epLength);
               } else if (fieldType == EBillFieldType.ebftDecimal) {
                  this.addProperty(EControlProperty.epPrecision);
                  this.addProperty(EControlProperty.epScale);
                  this.addProperty(EControlProperty.epDecimalFormat);
               }
            }
         }

         if (this.isEditableNumberCell()) {
            this.addProperty(EControlProperty.epHeaderFormat);
            boolean canAdd = false;
            // The numeric format is offered only when the first data row's cell in the selected
            // column is an edit-numeric cell with a numeric field type.
            BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
            int dataBegin = helper.findFirstDataRow();
            EWrapperCellType colType = null;
            String cellType = (String)helper.getCellProperty(EControlProperty.epCellType, dataBegin, this.selection.left);
            if (!StringUtil.isBlankOrStrNull(cellType)) {
               colType = EWrapperCellType.fromName(cellType);
            }

            EBillFieldType fieldType = EBillFieldType.parse((String)helper.getCellProperty(EControlProperty.epFieldType, dataBegin, this.selection.left));
            if (colType != null && colType.getGridColType() == EGridColType.eGCT_EDITNUMERIC && fieldType.isNumericType()) {
               canAdd = true;
            }

            if (canAdd) {
               this.addProperty(EControlProperty.epNumericFormat);
            }
         }

         if (embeddable == null) {
            boolean canAdd = false;
            BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
            // Same test as isPlainNumericCell: a single-head data-row selection whose edit-numeric
            // cell type has no fixed field type and a non-blank field key.
            if (!this.hasMergedHead && helper.getRowType(this.selection.top) == ERowType.etDATAROW) {
               String cellType = (String)helper.getCellProperty(EControlProperty.epCellType, this.selection.top, this.selection.left);
               if (!StringUtil.isBlankOrStrNull(cellType)) {
                  EWrapperCellType wct = EWrapperCellType.fromName(cellType);
                  if (wct.getGridColType() == EGridColType.eGCT_EDITNUMERIC && wct.getFieldType() == null) {
                     Object value = this.getPropertyValue(EControlProperty.epFieldKey);
                     if (!StringUtil.isBlankOrNull(value)) {
                        canAdd = true;
                     }
                  }
               }
            }

            if (canAdd) {
               this.addProperty(EControlProperty.epDataNumberFormat);
            }
         }

         if (embeddable == null && this.isPlainNumericCell()) {
            this.addProperty(EControlProperty.epAddUp);
         }

         if (embeddable == null) {
            boolean canAdd = false;
            BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
            if (this.isPlainNumericCell()) {
               // The add-up type is shown only when the top-left cell already has add-up turned
               // on, so it appears after add-up is enabled and the pane is refreshed.
               boolean addup = VariantConvertor.toBoolean(helper.getCellProperty(EControlProperty.epAddUp, this.selection.top, this.selection.left));
               if (addup) {
                  canAdd = true;
               }
            }

            if (canAdd) {
               this.addProperty(EControlProperty.epAddUpType);
            }
         }

         // Groups are always added in this order, each under its title row, and an empty group
         // gets no title.
         if (this.commonProperties.size() > 0) {
            this.addTitleRow("COMMON", "常用");
            this.addPropertyRows(this.commonProperties);
         }

         if (this.controlProperties.size() > 0) {
            this.addTitleRow("CONTROL", "控制");
            this.addPropertyRows(this.controlProperties);
         }

         if (this.uiProperties.size() > 0) {
            this.addTitleRow("FORUI", "界面显示");
            this.addPropertyRows(this.uiProperties);
         }

         if (this.otherProperties.size() > 0) {
            this.addTitleRow("OTHERS", "其他");
            this.addPropertyRows(this.otherProperties);
         }

         // Rows must exist first, because the editors, values and folding below look rows up by
         // the property's string key.
         this.configureCellEditors();
         this.fillCellValues();
         // The fold state is applied last, after all rows under each title are in place.
         this.setTitleFolding("COMMON", (Boolean)this.titleFolding.get("COMMON"));
         this.setTitleFolding("CONTROL", (Boolean)this.titleFolding.get("CONTROL"));
         this.setTitleFolding("FORUI", (Boolean)this.titleFolding.get("FORUI"));
         this.setTitleFolding("OTHERS", (Boolean)this.titleFolding.get("OTHERS"));
         this.ready = true;
      } else {
         // With no grid or no valid selection the pane is left empty.
         this.clear();
      }

   }

   private void fillCellValues() {
      Iterator it = this.allProperties.iterator();

      while(it.hasNext()) {
         EControlProperty property = (EControlProperty)it.next();
         // An empty cell is written when the selected cells disagree, so mixed values show as
         // blank.
         Object value = this.getPropertyValue(property);
         this.setCellValueAt(property.toString(), value);
      }

   }

   private TableFieldCollector getDataSourceTable(int colIndex) {
      TableFieldCollector table = null;
      BillMetaTableList metaList = this.callback.getDataSourceModel();
      // Index 0 and negative indexes mean no data source and give null; index n maps to collector
      // n-1, so 2 reads collector 1.
      if (colIndex > 0) {
         table = metaList.getFieldCollector(colIndex - 1);
      }

      return table;
   }

   /**
    * Builds the choices for the data source editor. For a count of 2 it gives values "0", "1", "2"
    * and "3": first the no-source entry, then one numbered entry per existing table, then a final
    * entry one past the count.
    */
   private static PropListItem[] buildTableOptions(int startIndex) {
      ArrayList list = new ArrayList();
      list.add(new PropListItem("0", "无数据源"));

      for(int i = 1; i <= startIndex; ++i) {
         list.add(new PropListItem("" + i, "第" + i + "张表"));
      }

      list.add(new PropListItem("" + (startIndex + 1), "*新增*"));
      PropListItem[] mapping = (PropListItem[])list.toArray(new PropListItem[0]);
      return mapping;
   }

   private void configureCellEditors() {
      BillFormGrid2 grid = this.controlGrid.getGrid();
      IGridEmbeddable embeddable = grid.getSelectedEmbeddable();

      for(int i = 0; i < this.allProperties.size(); ++i) {
         EControlProperty property = (EControlProperty)this.allProperties.get(i);
         // Every property of an embedded item is editable; for cells the merged-head and cell-type
         // rules decide.
         this.setCellEditable(property.toString(), embeddable != null || this.propertyIsEditable(property, this.hasMergedHead));
         // Only the property codes listed here get editor data; other codes keep the options set
         // when their row was added.
         switch(property.get()) {
         case 25:
            this.setCellConfigDataAt(property.toString(), this.callback.getAllDictionaryItem());
            break;
         case 43:
            this.setCellConfigDataAt(property.toString(), this.getUnitFieldTypes());
            break;
         case 53:
            // The table count comes from the data source model at the time the editors are set, so
            // added tables appear only after a refresh.
            int tableCount = this.callback.getDataSourceModel().getTableCount();
            PropListItem[] mapping = buildTableOptions(tableCount);
            this.setCellConfigDataAt(property.toString(), mapping);
            break;
         case 54:
            // The field list depends on the chosen data source; with no value here, no list is
            // set.
            Object parent = this.getPropertyValue(EControlProperty.epDataSource);
            if (parent != null) {
               int dsIndex = VariantConvertor.toInt(parent);
               TableFieldCollector table = null;
               // When the selection covers the first data row, the table comes from the related
               // meta grid's TableIndex, and only when that is positive; otherwise it comes from
               // the chosen data source index.
               if (this.isHeaderRowSelected()) {
                  BillMetaUIGrid mg = (BillMetaUIGrid)this.controlGrid.getRelationMetaField();
                  if (mg != null && mg.TableIndex > 0) {
                     table = this.getDataSourceTable(mg.TableIndex);
                  }
               } else {
                  table = this.getDataSourceTable(dsIndex);
               }

               if (table != null) {
                  // Slot 0 holds an empty key for no field, so an array for 3 columns has 4
                  // entries, and each later entry is the field key followed by its caption.
                  LabelledValue[] lvs = new LabelledValue[table.columns.size() + 1];
                  lvs[0] = new LabelledValue("", "*无字段*", "*无字段*");

                  for(int j = 0; j < table.columns.size(); ++j) {
                     BillFieldInfo info = table.getColumnAt(j);
                     lvs[j + 1] = new LabelledValue(info.key, info.key + " " + info.caption, info.key + " " + info.caption);
                  }

                  this.setCellConfigDataAt(property.toString(), lvs);
               }
            }
            break;
         case 101:
            // Report and multi-bill tables get the extended column type list; all other table
            // types get the standard list.
            if (!this.isReportTable() && !this.isMultiBillTable()) {
               this.setCellConfigDataAt(property.toString(), EControlProperty.gridColTypeOptions);
            } else {
               this.setCellConfigDataAt(property.toString(), EControlProperty.gridColTypeExtOptions);
            }
         }
      }

   }

   /**
    * Returns whether a property row may be edited, given the current selection and whether it
    * holds several merged heads.
    */
   private boolean propertyIsEditable(EControlProperty property, boolean mergedHead) {
      boolean editable = true;
      switch(property.get()) {
      case 18:
      case 25:
      case 34:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
         // These properties are read-only when several merged heads are selected, because one
         // value could not apply to all of them.
         editable = !mergedHead;
         break;
      case 35: {
         // not editable when the tree column cell of the first data row of a dictionary's main grid is selected
         BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
         boolean treeCell = false;
         // Only a dictionary table's grid at index 0 is checked; the property locks if any
         // selected cell is at the first data row in the model's tree column.
         if (this.callback.getMetaTable().TableType == EBillTableType.ebttDictionary && this.controlGrid.getGridIndex() == 0) {
            outer:
            for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
               for(int j = this.selection.left; j <= this.selection.right; ++j) {
                  if (i == helper.findFirstDataRow() && j == this.model.getTreeColumn()) {
                     treeCell = true;
                     break outer;
                  }
               }
            }
         }

         editable = !treeCell;
         break;
      }
      case 36:
         // Read-only when any selected cell has the label column type.
         editable = !this.containsColType(EGridColType.eGCT_LABEL);
         break;
      case 43: {
         BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
         String cellType = (String)helper.getCellProperty(EControlProperty.epCellType, this.selection.top, this.selection.left);
         // Only the top-left cell's type is checked; a cell type with a fixed field type locks
         // this property.
         if (!StringUtil.isBlankOrStrNull(cellType) && EWrapperCellType.fromName(cellType).isFieldTypeFixed()) {
            editable = false;
         }
         break;
      }
      case 59:
         editable = this.isEditableNumberCell();
         break;
      case 71:
         // Read-only when any selected cell is a label, check list box or button column.
         editable = !this.containsColType(EGridColType.eGCT_LABEL) && !this.containsColType(EGridColType.eGCT_CHECKLISTBOX)
               && !this.containsColType(EGridColType.eGCT_BUTTON);
         break;
      default:
         break;
      }

      return editable;
   }

   /**
    * Builds the field type choices from the unit types of the merged heads in the selection.
    */
   private PropListItem[] getUnitFieldTypes() {
      ArrayList terms = new ArrayList();
      ArrayList fieldTypes = new ArrayList();
      boolean firstObject = true;
      BillFormTableModel2 billFormModel = this.controlGrid.getModel();

      for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
         for(int j = this.selection.left; j <= this.selection.right; ++j) {
            // The first unit type seeds the list; each further distinct type narrows it to the
            // shared types, and repeats of a type already seen are skipped. With {A,B,C} and then
            // {B,C,D} the result is {B,C}; with no unit types it stays empty.
            if (this.model.isCellMergedHead(i, j)) {
               IUnitType unitType = billFormModel.getCellUnitType(i, j);
               if (unitType != null) {
                  if (firstObject) {
                     fieldTypes = unitType.getControlFieldType();
                     terms.add(unitType.getTypeEnumValue());
                     firstObject = false;
                  } else if (!terms.contains(unitType.getTypeEnumValue())) {
                     terms.add(unitType.getTypeEnumValue());
                     fieldTypes = intersectFieldTypes(fieldTypes, unitType.getControlFieldType());
                  }
               }
            }
         }
      }

      ArrayList aftLst = new ArrayList();

      for(int i = 0; i < fieldTypes.size(); ++i) {
         EBillFieldType fieldType = (EBillFieldType)fieldTypes.get(i);
         // The bill field type is dropped unless the table is multi-bill or a report.
         if (fieldType != EBillFieldType.ebftBillType || this.isMultiBillTable() || this.isReportTable()) {
            aftLst.add(new PropListItem(fieldType.toString(), fieldType.toCaption()));
         }
      }

      PropListItem[] mapping = (PropListItem[])aftLst.toArray(new PropListItem[0]);
      return mapping;
   }

   /**
    * True for a single-head selection in a fixed row above the first data row, past column 0,
    * whose cell is edit-numeric or date-time with no fixed field type or the bill field type. It
    * is also true for any single-head selection whose top row is an extend row.
    */
   private boolean isEditableNumberCell() {
      boolean canAdd = false;
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
      int dataBegin = helper.findFirstDataRow();
      if (!this.hasMergedHead && this.selection.left > 0 && helper.getRowType(this.selection.top) == ERowType.etFIXROW && this.selection.top < dataBegin) {
         String fieldType = (String)helper.getCellProperty(EControlProperty.epCellType, this.selection.top, this.selection.left);
         if (!StringUtil.isBlankOrStrNull(fieldType)) {
            EWrapperCellType colType = EWrapperCellType.fromName(fieldType);
            if ((colType.getGridColType() == EGridColType.eGCT_EDITNUMERIC || colType.getGridColType() == EGridColType.eGCT_DATETIME) && (colType.getFieldType() == null || colType.getFieldType() == EBillFieldType.ebftBillType)) {
               canAdd = true;
            }
         }
      } else if (!this.hasMergedHead && helper.getRowType(this.selection.top) == ERowType.etEXTENDROW) {
         canAdd = true;
      }

      return canAdd;
   }

   /**
    * Checks only the top row and the left column of the selection, together with a field key that
    * is the same for every merged cell.
    */
   private boolean isPlainNumericCell() {
      boolean canAdd = false;
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
      if (!this.hasMergedHead && helper.getRowType(this.selection.top) == ERowType.etDATAROW) {
         String cellType = (String)helper.getCellProperty(EControlProperty.epCellType, this.selection.top, this.selection.left);
         if (!StringUtil.isBlankOrStrNull(cellType)) {
            EWrapperCellType wct = EWrapperCellType.fromName(cellType);
            if (wct.getGridColType() == EGridColType.eGCT_EDITNUMERIC && wct.getFieldType() == null) {
               Object value = this.getPropertyValue(EControlProperty.epFieldKey);
               if (!StringUtil.isBlankOrNull(value)) {
                  canAdd = true;
               }
            }
         }
      }

      return canAdd;
   }

   /**
    * Compares each selected cell's type name with the column type name, ignoring case, and returns
    * at the first match.
    */
   private boolean containsColType(EGridColType colType) {
      boolean contains = false;
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);

      for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
         for(int j = this.selection.left; j <= this.selection.right; ++j) {
            Object fieldType = helper.getCellProperty(EControlProperty.epCellType, i, j);
            if (colType.toString().equalsIgnoreCase(VariantConvertor.toString(fieldType))) {
               contains = true;
               return contains;
            }
         }
      }

      return contains;
   }

   // value shared by all merged cells of the selection, or null when they differ or one is empty
   private Object getPropertyValue(EControlProperty property) {
      Object firstValue = null;
      Object value = null;
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
      IGridEmbeddable embeddable = this.controlGrid.getGrid().getSelectedEmbeddable();
      // Only merged cells are compared; when the range has none, the result is null.
      if (embeddable == null) {
         for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
            for(int j = this.selection.left; j <= this.selection.right; ++j) {
               if (helper.isMergedCell(i, j)) {
                  value = helper.getCellProperty(property, i, j);
                  if (value == null) {
                     return value;
                  }

                  // With cell values "A", "A" and "B" the first value is "A", and the third cell
                  // returns null.
                  if (firstValue == null) {
                     firstValue = value;
                  }

                  if (!value.equals(firstValue)) {
                     value = null;
                     return value;
                  }
               }
            }
         }
      } else {
         // An embedded item has a single value, read from the item itself.
         value = BillGridHelper2.getChartProperty(property, embeddable);
      }

      return value;
   }

   /**
    * Filters each property against the table type and the selection before handing it to
    * addProperty.
    */
   private void addProperties(Iterator iterator) {
      EBillTableType type = this.callback.getMetaTable().TableType;

      while(iterator.hasNext()) {
         EControlProperty property = (EControlProperty)iterator.next();
         // The view field is kept only in bill tables, and the query field is dropped in
         // dictionary tables.
         if (property != EControlProperty.viewField || type == EBillTableType.ebttBill) {
            if (property != EControlProperty.queryField || type != EBillTableType.ebttDictionary) {
               BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
               boolean fixRow = false;

               // If any selected row is a fixed row, the enabled-when and visible-when properties
               // are left out.
               for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
                  ERowType rowType = helper.getRowType(i);
                  if (rowType == ERowType.etFIXROW) {
                     fixRow = true;
                     break;
                  }
               }

               if (!fixRow || property != EControlProperty.epEnabledWhen && property != EControlProperty.epVisibleWhen) {
                  // The data source is hidden when the first data row is selected;
                  // configureCellEditors then takes the table from the meta grid instead.
                  if (property != EControlProperty.epDataSource || !this.isHeaderRowSelected()) {
                     this.addProperty(property);
                  }
               }
            }
         }
      }
   }

   /**
    * True when the selected row range includes the first data row; for rows 2 to 4 with the first
    * data row at 3 the result is true.
    */
   private boolean isHeaderRowSelected() {
      BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.model);
      boolean selectedHead = false;

      for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
         int firstDataRow = helper.findFirstDataRow();
         if (i == firstDataRow) {
            selectedHead = true;
            break;
         }
      }

      return selectedHead;
   }

   private void addProperty(EControlProperty property) {
      boolean canAdd = true;
      // The field key and key would give one identifier to several merged heads, so they are
      // dropped while hasMergedHead is set.
      if (this.hasMergedHead && (property == EControlProperty.epFieldKey || property == EControlProperty.key)) {
         canAdd = false;
      }

      if (canAdd) {
         // The property's data type picks the group: 0 is common, 1 control, 2 UI and 3 other. Any
         // other value throws, and the property is not added.
         switch(property.getDataType()) {
         case 0:
            this.commonProperties.add(property);
            break;
         case 1:
            this.controlProperties.add(property);
            break;
         case 2:
            this.uiProperties.add(property);
            break;
         case 3:
            this.otherProperties.add(property);
            break;
         default:
            throw new RuntimeException("未知类型:" + property.getDataType());
         }

         this.allProperties.add(property);
      }

   }

   /**
    * Returns the control properties shared by every distinct unit type in the selection, in the
    * first type's order; returns null for an embeddable or when no cell has a unit type.
    */
   private ArrayList getCommonFieldTypes() {
      ArrayList fieldTypes = null;
      BillFormGrid2 grid = this.controlGrid.getGrid();
      IGridEmbeddable embeddable = grid.getSelectedEmbeddable();
      ArrayList terms = new ArrayList();
      if (embeddable == null) {
         for(int i = this.selection.top; i <= this.selection.bottom; ++i) {
            for(int j = this.selection.left; j <= this.selection.right; ++j) {
               // Unlike getUnitFieldTypes, every cell is checked here, not only merged heads.
               IUnitType unitType = this.model.getCellUnitType(i, j);
               if (unitType != null) {
                  if (fieldTypes == null) {
                     fieldTypes = ControlPropertyUtil.copyControlProperties(unitType);
                     terms.add(unitType.getTypeEnumValue());
                  } else if (!terms.contains(unitType.getTypeEnumValue())) {
                     terms.add(unitType.getTypeEnumValue());
                     fieldTypes = intersectProperties(fieldTypes, ControlPropertyUtil.copyControlProperties(unitType));
                  }
               }
            }
         }
      }

      return fieldTypes;
   }

   /**
    * Keeps the items of from that also appear in to, using equals and keeping from's order and any
    * repeats; an empty list on either side gives an empty result.
    */
   private static ArrayList intersectFieldTypes(ArrayList from, ArrayList to) {
      ArrayList intersect = new ArrayList();

      for(int i = 0; i < from.size(); ++i) {
         EBillFieldType fieldType = (EBillFieldType)from.get(i);
         if (to.contains(fieldType)) {
            intersect.add(fieldType);
         }
      }

      return intersect;
   }

   /**
    * The same intersection for control properties: it keeps from's order and leaves both inputs
    * untouched.
    */
   private static ArrayList intersectProperties(ArrayList from, ArrayList to) {
      ArrayList intersect = new ArrayList();

      for(int i = 0; i < from.size(); ++i) {
         EControlProperty property = (EControlProperty)from.get(i);
         if (to.contains(property)) {
            intersect.add(property);
         }
      }

      return intersect;
   }

   private void addPropertyRows(ArrayList array) {
      Iterator it = array.iterator();

      while(it.hasNext()) {
         EControlProperty property = (EControlProperty)it.next();
         // The property's string form is the row key that the later setCell calls and the value
         // fill use; its editor type picks the cell editor.
         this.addPropertyRow(property.toString(), property.getCaption(), CommonImplements.getImplement(property.getEditorType()), null, property.getOptions(), property.isEnabled());
      }

   }
}
