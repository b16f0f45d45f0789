/*
 * Turns saved bill-grid metadata into a design-time grid and edits that grid's layout and field
 * metadata. Row 0 holds column headers and column 0 holds row labels. Each row's kind is a
 * RowDefinition kept in its column-0 cell, and each column's settings are a BillMetaUIGridColumn
 * kept in its row-0 cell. Field metadata sits in the column metadata for the data row and in
 * per-cell extended data for every other row. createGrid builds the control by inserting columns,
 * then rows, merges, groups, charts and column settings, and the property getters and setters map
 * numeric property codes onto reads and writes of that stored metadata.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitMultiColumnLabel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaDimension;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.billmeta.BillMetaUIGridExpandRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ECellExpandType;
import com.vellelia.myerp.common.ECellGroupExpand;
import com.vellelia.myerp.common.ECellGroupType;
import com.vellelia.myerp.common.EColumnType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JTable;

/**
 * Every instance method works on the model held by one shared instance, so a helper returned by
 * forGrid or forModel keeps pointing at that model only until the next call to either. The static
 * getFieldOf, getRowTypeOf and updateLockRowCount also make such a call, and so do
 * replaceDbLocation, createGrid and the row builders, which rebind the instance as they run.
 */
public final class BillGridHelper {

  /**
   * Model that every instance method reads and writes; it is replaced on each forGrid or forModel
   * call rather than fixed per helper.
   */
  private BillFormTableModel2 model = null;
  /**
   * Created on first use and then shared by all callers for all grids.
   */
  private static BillGridHelper instance = null;

  private BillGridHelper() {

  }

  /**
   *
   * @param grid ControlGrid2
   * @return BillGridHelper
   */
  public static BillGridHelper forGrid(ControlGrid2 grid) {
    // The instance is created once, and each call then only swaps in this grid's model, so a
    // helper obtained earlier for another grid now acts on this one.
    if (BillGridHelper.instance == null) {
      BillGridHelper.instance = new BillGridHelper();
    }
    BillGridHelper.instance.model = grid.getGrid().getModel();
    return BillGridHelper.instance;
  }

  /**
   *
   * @param model BillFormTableModel2
   * @return BillGridHelper
   */
  public static BillGridHelper forModel(BillFormTableModel2 model) {
    // Same rebinding as forGrid, for callers that hold a model but no grid control.
    if (BillGridHelper.instance == null) {
      BillGridHelper.instance = new BillGridHelper();
    }
    BillGridHelper.instance.model = model;
    return BillGridHelper.instance;
  }

  /**
   * Empties the model down to header row 0 and a label column 0 that is 80 wide, both marked
   * fixed, so rows and columns added afterwards start at index 1. Row 0 gets no RowDefinition
   * here, so getRowType reports it as a fixed row.
   */
  private void resetGrid() {
    this.model.setRowColumnCount(0, 0);
    this.model.insertRow(-1, true);

    // 行标题列
    BillFormColInfo colInfo = new BillFormColInfo("", "",
        EControlType.etLABEL, null, null);
    this.model.insertColumn(-1, colInfo);
    this.model.setFixedRowCount(1);
    this.model.setFixedColumnCount(1);

    this.model.setColumnWidth(0, 80);
  }

  /**
   * countRowsOfType
   *
   * @param rowType ERowType
   * @return int
   */
  public final int countRowsOfType(ERowType rowType) {
    // Counting starts at row 1 so header row 0 is skipped, and any row that has no RowDefinition
    // counts as etFIXROW because getRowType falls back to that type.
    ERowType t;
    int count = 0;
    for (int i = 1; i < this.model.getRowCount(); i++) {
      t = this.getRowType(i);
      if (t == rowType) {
        count += 1;
      }
    }
    return count;
  }

  /**
   *
   * @param billForm BillForm
   * @param grid ControlGrid2
   * @param columnLoader ColumnLoader
   * @param linkedTable BillMetaLinkedTable
   */
  public final void buildColumns(BillForm billForm, ControlGrid2 grid,
                                 ColumnLoader columnLoader,
                                 BillMetaLinkedTable linkedTable) {
    String fieldKey;
    FieldDescriptor2 fieldDesc;

    // 重设Grid
    this.resetGrid();

    // buildColumns rebuilds a whole report grid from a column loader: after the reset it adds a
    // caption row and a data row, then one column per usable field, with the field in the data row
    // and a caption label in row 1.
    grid.getGrid().setFixedAreaHeadEnabled(true);

    // 第1行为空行
    int row = this.model.insertRow(-1, true);
    // The reset leaves only row 0, so this row becomes 1 and the next becomes 2. From here `row`
    // holds 2, the data row that receives each column's field, while row 1 is written directly
    // below as the caption row.
    this.setRowType(row, ERowType.etFIXROW, null);
    row = this.model.insertRow(-1, true);
    this.setRowType(row, ERowType.etDATAROW, null);

    // With no loader the grid keeps just the two empty rows and the row-title column.
    if (columnLoader == null) {
      return;
    }

    // 数据库别名
    BillMetaUIGrid gridMeta = (BillMetaUIGrid)grid.getRelationMetaField();
    // The loader's caption is converted to an int and used as the table index for the grid and for
    // every field created below.
    gridMeta.TableIndex = VariantConvertor.toInt(columnLoader.caption);

    BillMetaField fieldMeta;
    // A single BillFormColInfo is refilled on each pass and handed to insertColumn for every
    // column.
    BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL,
                                                  null, null);
    for (int i = 0; i < columnLoader.columns.size(); i++) {
      fieldDesc = columnLoader.getColumn(i);
      // A field with no type, and the bill ID and bill detail ID fields, produce no column.
      if (fieldDesc.fieldType == null ||
          fieldDesc.fieldType == EBillFieldType.ebftBillID ||
          fieldDesc.fieldType == EBillFieldType.ebftBillDtlID) {
        continue;
      }
      // The key comes from billForm.getNewFieldName for the column name. It and its FIXCELL_ twin
      // are registered with the form only at the end of the pass.
      fieldKey = billForm.getNewFieldName(fieldDesc.name);
      colInfo.key = fieldKey;
      colInfo.title = fieldDesc.caption;
      colInfo.fieldType = fieldDesc.fieldType;

      EGridColType gridCT;
      EBillFieldType ft = fieldDesc.fieldType;
      // Picks the grid cell kind from the field type. Any type not listed throws a
      // RuntimeException that carries the numeric type, which stops the build with the columns
      // already inserted left in place.
      switch (ft.get()) {
      case EBillFieldType.ebftConstUnknown:
        gridCT = EGridColType.eGCT_LABEL;
        break;
      case EBillFieldType.ebftConstItemID:
        gridCT = EGridColType.eGCT_DICTIONARY;
        break;
      case EBillFieldType.ebftConstItemProp:
        gridCT = EGridColType.eGCT_DICTIONARY;
        break;
      case EBillFieldType.ebftConstMtlExProp:
        gridCT = EGridColType.eGCT_LABEL;
        break;
      case EBillFieldType.ebftConstPrice:
      case EBillFieldType.ebftConstAmount:
      case EBillFieldType.ebftConstMoney:
      case EBillFieldType.ebftConstInt:
      case EBillFieldType.ebftConstDecimal:
        gridCT = EGridColType.eGCT_EDITNUMERIC;
        break;
      case EBillFieldType.ebftConstVarchar:
        gridCT = EGridColType.eGCT_EDIT;
        break;
      case EBillFieldType.ebftConstDate:
      case EBillFieldType.ebftConstTimeStamp:
        gridCT = EGridColType.eGCT_DATETIME;
        break;
      case EBillFieldType.ebftConstBool:
        gridCT = EGridColType.eGCT_CHECKBOX;
        break;
      case EBillFieldType.ebftConstStatus:
        gridCT = EGridColType.eGCT_COMBOEDIT;
        break;
      case EBillFieldType.ebftConstAttachment:
        gridCT = EGridColType.eGCT_PICTUREBUTTON;
        break;
      case EBillFieldType.ebftConstBillType:
        gridCT = EGridColType.eGCT_DICTIONARY;
        break;
      case EBillFieldType.ebftConstSelect:
        gridCT = EGridColType.eGCT_CHECKBOX;
        break;
      case EBillFieldType.ebftConstRowNo:
      case EBillFieldType.ebftConstBillID:
      case EBillFieldType.ebftConstBillDtlID:
        gridCT = EGridColType.eGCT_EDITNUMERIC;
        break;
      case EBillFieldType.ebftConstMultiItemID:
        gridCT = EGridColType.eGCT_DICTIONARY;
        break;
      case EBillFieldType.ebftConstGTree:
        gridCT = EGridColType.eGCT_DICTIONARY;
        break;
      case EBillFieldType.ebftConstMultiColumn:
        gridCT = EGridColType.eGCT_MULTICOLUMNLABEL;
        break;
      default:
        throw new RuntimeException("未知类型" + ft.get());
      }

      // The column's control type is derived from the chosen grid kind, and createReportField gets
      // a wrapper cell type built from that kind together with the field type.
      colInfo.columnType = EGridColType.
          getEControlTypeFromEGridColType(gridCT);
      fieldKey = colInfo.key;
      fieldMeta = BillDesignMetaHelper.createReportField(fieldKey,
      EWrapperCellType.fromTypes(gridCT, fieldDesc.fieldType), linkedTable, gridMeta.TableIndex);

      // 设置数据库别名
      fieldMeta.setDBLocation(gridMeta.TableIndex);

      fieldMeta.DBColumnName = fieldDesc.name;
      fieldMeta.Caption = fieldDesc.caption;
      fieldMeta.FieldType = fieldDesc.fieldType;

      // 数值型列（行号除外）增加小计
      if (colInfo.columnType == EControlType.etNUMTEXTBOX
          && colInfo.fieldType != EBillFieldType.ebftRowNo) {
        fieldMeta.SubTotal = true;
      }

      colInfo.defaultValue = fieldMeta;

      // The column is appended at the end. Its data-row cell gets the field as extended data and
      // the column's own cell type, and refreshColumnHeader then writes the caption of the
      // column's metadata into row 0.
      int col = this.model.insertColumn(-1, colInfo);
      this.model.setExtendedData(fieldMeta, row, col);
      this.model.setCellInternalType(row, col,
                                     this.model.getColumnType(col));
      this.refreshColumnHeader(col);

      // 设置表头列元数据
      this.model.setCellInternalType(1, col, EControlType.etLABEL);
      this.model.setValueAt("列标题_" + fieldDesc.caption, 1, col);
      this.model.setCellName(1, col, "FIXCELL_" + fieldKey);

      fieldMeta = BillDesignMetaHelper.createReportField("FIXCELL_" + fieldKey,
          EWrapperCellType.fromTypes(EGridColType.eGCT_LABEL,
          EBillFieldType.ebftVarchar), linkedTable, gridMeta.TableIndex);

      fieldMeta.FieldType = EBillFieldType.ebftVarchar;
      BillMetaUIGridCell cellMeta = (BillMetaUIGridCell)fieldMeta.ControlObj;
      cellMeta.CellType = EGridColType.eGCT_LABEL;
      fieldMeta.Caption = "列标题_" + fieldDesc.caption;
      fieldMeta.DefaultValue = fieldDesc.caption;
      fieldMeta.HasDefaultValue = true;

      // The caption cell's field goes into row 1's extended data, which is where getFieldAt looks
      // for anything outside the data row.
      this.model.setExtendedData(fieldMeta, 1, col);
      billForm.registerFieldName(fieldKey);
      billForm.registerFieldName("FIXCELL_" + fieldKey);
    }
  }

  /**
   *
   * @param colIndex int
   */
  public final void refreshColumnHeader(int colIndex) {
    // Forces header row 0 of the column to a label and shows the caption of the column's metadata
    // there, or an empty string when the column carries no metadata.
    BillFormColumn2 column = this.model.getColumnByIndex(colIndex);
    this.model.setCellInternalType(0, colIndex, EControlType.etLABEL);
    BillMetaField mtField = (BillMetaField)column.metaData;
    if (mtField == null) {
      this.model.setValueAt("", 0, colIndex);
    }
    else {
      this.model.setValueAt(mtField.Caption, 0, colIndex);
    }
  }

  /**
   *
   * @param position int
   * @return int
   */
  public final int insertFixedRow(int position) {
    // Marks the new row as fixed and turns every column from 1 onward into an empty label, while
    // column 0 keeps the type label that setRowType writes. The returned value is the index that
    // insertRow reported.
    int row = this.model.insertRow(position - 1, true);
    this.setRowType(position, ERowType.etFIXROW, null);

    for (int colIndex = 1; colIndex < this.model.getColumnCount(); colIndex++) {
      this.model.setCellInternalType(position, colIndex,
                                     this.model.getEmptyLabelType());
    }

    return row;
  }

  /**
   *
   * @return int
   */
  public final int findFirstDataRow() {
    // Scans from row 1 and returns the first data or extend row, or -1 when the grid has neither,
    // for example right after resetGrid. Several methods pass this result on unchecked as the row
    // whose field stands for the whole column.
    int dataRow = -1;
    for (int rowIndex = 1; rowIndex < this.model.getRowCount(); rowIndex++) {
      if (this.getRowType(rowIndex) == ERowType.etDATAROW ||
          this.getRowType(rowIndex) == ERowType.etEXTENDROW) {
        dataRow = rowIndex;
        break;
      }
    }

    return dataRow;
  }

  /**
   *
   * @param position int
   * @param fieldMeta BillMetaField
   * @param colFixedMeta BillMetaField 列固定的标题
   * @param linkedTable BillMetaLinkedTable
   * @return int
   */
  public final int addFieldColumn(int position, BillMetaField fieldMeta,
                                  BillMetaField colFixedMeta,
                                  BillMetaLinkedTable linkedTable) {
    // insertColumnFor attaches the field to the first data row, and refreshCell writes its
    // captions there. The optional column-fixed field becomes the row-1 cell, the caption row that
    // buildColumns creates.
    int colIndex = this.insertColumnFor(position, fieldMeta);
    this.refreshCell(this.findFirstDataRow(), colIndex);

    if (colFixedMeta != null) {
      this.model.setExtendedData(colFixedMeta, 1, colIndex);
      this.refreshCaption(1, colIndex, colFixedMeta);
    }

    return colIndex;
  }

  /**
   *
   * @param position int
   * @param linkedTable BillMetaLinkedTable
   * @param gridMeta BillMetaUIGrid
   * @return int
   */
  public final int addEmptyColumn(int position,
                                       BillMetaLinkedTable linkedTable,
                                       BillMetaUIGrid gridMeta) {
    String fieldKey = "";
    // The new column gets an empty key and an editable varchar cell, built against the grid's
    // table index.
    BillMetaField meta = BillDesignMetaHelper.createReportField(fieldKey,
        EWrapperCellType.fromTypes(EGridColType.eGCT_EDIT,
        EBillFieldType.ebftVarchar), linkedTable, gridMeta.TableIndex);
    // The cell keeps the width the model gives the new column, so the saved column has it too.
    ((BillMetaUIGridCell)meta.ControlObj).Width = VariantConvertor.toString(this.model.DEFAULT_COLUMN_WIDTH);
    // The column is returned by insertColumnFor with the empty field as its data-row metadata.
    return this.insertColumnFor(position, meta);
  }

  /**
   *
   * @param position int
   * @param fieldMeta BillMetaField
   * @return int
   */
  private int insertColumnFor(int position, BillMetaField fieldMeta) {
    // The field travels into the column as its metadata, so getFieldAt on any data-row cell of
    // this column returns this same object. Its grid column type fixes the column's control type.
    String fieldKey = fieldMeta.Key;
    String caption = fieldMeta.Caption;
    EControlType controlType = EGridColType.
        getEControlTypeFromEGridColType(fieldMeta.getGridColType());
    BillFormColInfo colInfo = new BillFormColInfo(fieldKey, caption,
                                                  controlType,
                                                  fieldMeta.FieldType,
                                                  fieldMeta);
    // The model's insert receives position - 1, and every statement after this one addresses the
    // new column as `position`.
    int col = this.model.insertColumn(position - 1, colInfo, -1, true);
    int dataRow;
    // Only the first data or extend row receives the column's real cell type and the field. When
    // the grid has none, dataRow is -1 and this branch is skipped.
    if ( (dataRow = this.findFirstDataRow()) > 0) {
      this.model.setCellInternalType(dataRow, position,
                                     this.model.getColumnType(position));
      this.model.setExtendedData(fieldMeta, dataRow, position);
    }

    // Every other row, header row 0 included, becomes an empty label. With no data row, -1 matches
    // no index, so every row does.
    for (int i = 0; i < this.model.getRowCount(); i++) {
      if (i != dataRow) {
        this.model.setCellInternalType(i, position,
                                       this.model.getEmptyLabelType());
      }
    }
    return col;
  }

  /**
   *
   * @param colIndex int
   * @param columnMeta BillMetaUIGridColumn
   */
  private void setColumnExtra(int colIndex, BillMetaUIGridColumn columnMeta) {
    // Column settings live in row 0's extended data, apart from the header text that
    // refreshColumnHeader keeps as that cell's value.
    this.model.setExtendedData(columnMeta, 0, colIndex);
  }

  /**
   *
   * @param colIndex int
   * @return BillMetaUIGridColumn
   */
  public final BillMetaUIGridColumn getColumnExtra(int colIndex) {
    // Returns null for a column whose settings were never created, which callers treat as default
    // width, not hidden and no dimension.
    return (BillMetaUIGridColumn)this.model.getExtendedData(0, colIndex);
  }

  /**
   *
   * @param rowIndex int
   * @param rowType ERowType
   * @param tag String
   */
  public final void setRowType(int rowIndex, ERowType rowType, String tag) {
    // An existing RowDefinition is kept, so its key, colors, tag and other settings survive a
    // change of type, and only a missing one is created. After that only the type and the visible
    // label change.
    RowDefinition rd = (RowDefinition)this.model.getExtendedData(rowIndex, 0);
    if (rd == null) {
      rd = new RowDefinition();
      this.model.setExtendedData(rd, rowIndex, 0);
    }
    rd.rowType = rowType;
    String label = rowType.toString();

    // Only subtotal rows show their tag: a subtotal row with group keys shows the type text
    // followed by those keys in parentheses. A null or empty tag leaves the plain type text.
    if (rowType == ERowType.etSUBTOTALROW) {
      if (tag != null && !tag.isEmpty()) {
        label = label + "(" + tag + ")";
      }
    }

    this.model.setValueAt(label, rowIndex, 0);
  }

  /**
   *
   * @param rowIndex int
   */
  public final void refreshRowLabel(int rowIndex) {
    // Rebuilds the column-0 label with the same rule as setRowType but reads the tag already
    // stored, so the row must already hold a RowDefinition.
    RowDefinition rd = (RowDefinition)this.model.getExtendedData(rowIndex, 0);
    String label = rd.rowType.toString();

    if (rd.rowType == ERowType.etSUBTOTALROW) {
      if (rd.tag != null && !rd.tag.isEmpty()) {
        label = label + "(" + rd.tag + ")";
      }
    }

    this.model.setValueAt(label, rowIndex, 0);
  }

  /**
   *
   * @param rowIndex int
   * @return RowDefinition
   */
  public final RowDefinition getRowInfo(int rowIndex) {
    RowDefinition rd = null;
    // Row 0, rows outside the model and rows never typed all give null.
    if (rowIndex > 0 && rowIndex < this.model.getRowCount()) {
      rd = (RowDefinition)this.model.getExtendedData(rowIndex, 0);
    }
    return rd;
  }

  /**
   *
   * @param rowIndex int
   * @param rd RowDefinition
   */
  public final void setRowInfo(int rowIndex, RowDefinition rd) {
    // Rows 0 and outside the model are ignored. The label written is only the type text, without
    // the subtotal tag suffix that setRowType and refreshRowLabel add.
    if (rowIndex > 0 && rowIndex < this.model.getRowCount()) {
      this.model.setExtendedData(rd, rowIndex, 0);
      this.model.setValueAt(rd.rowType.toString(), rowIndex, 0);
    }
  }

  /**
   *
   * @param colIndex int
   * @return ArrayList
   */
  public final ArrayList getColumnCells(int colIndex) {
    ArrayList cells = null;
    // Returns a clone of every cell in the column, header row included, so later edits to the list
    // don't reach the grid. Column 0 and columns outside the model give null.
    if (colIndex > 0 && colIndex < this.model.getColumnCount()) {
      cells = new ArrayList();
      for (int i = 0; i < this.model.getRowCount(); i++) {
        cells.add(this.model.getCell(i, colIndex).cloneCell());
      }
    }
    return cells;
  }

  /**
   *
   * @param colIndex int
   * @param cells ArrayList
   */
  public final void setColumnCells(int colIndex, ArrayList cells) {
    if (colIndex > 0 && colIndex < this.model.getColumnCount()) {
      BillFormCell2 cell;
      // Copies only as many cells as both the grid and the list hold, so extra list entries or
      // extra rows are left untouched. Each copied cell then has its captions rebuilt from its
      // field.
      for (int i = 0; i < this.model.getRowCount() && i < cells.size(); i++) {
        cell = this.model.getCell(i, colIndex);
        cell.copyFrom( (BillFormCell2)cells.get(i));
        this.refreshCell(i, colIndex);
      }
    }
  }

  /**
   *
   * @param propType EControlProperty
   * @param rowIndex int
   * @return Object
   */
  public final Object getRowProperty(EControlProperty propType, int rowIndex) {
    // Codes 201 to 208 read RowDefinition slots. As setRowProperty shows, `key` holds the row
    // height, `caption` the back color and `expression` the fore color. The row needs a
    // definition, and any other code returns null.
    RowDefinition rd = this.getRowInfo(rowIndex);
    Object result = null;

    switch (propType.get()) {
    case 201:
      result = rd.rowType.toString();
      break;
    case 202:
      result = rd.key;
      break;
    case 203:
      result = rd.caption;
      break;
    case 204:
      result = rd.tag;
      break;
    case 205:
      // Booleans are handed back as "true" or "false" text, the form setRowProperty reads them in.
      result = (new Boolean(rd.visible)).toString();
      break;
    case 206:
      result = rd.expression;
      break;
    case 207:
      // A row without a dimension reads as an empty string.
      result = (rd.dimension == null) ? "" : rd.dimension.toCaption();
      break;
    case 208:
      result = (new Boolean(rd.readOnly)).toString();
      break;
    }

    return result;
  }

  /**
   *
   * @param propType EControlProperty
   * @param rowIndex int
   * @param value Object
   */
  public final void setRowProperty(EControlProperty propType, int rowIndex,
                                   Object value) {
    String v;
    RowDefinition rd = null;
    switch (propType.get()) {
    // The type is parsed from its text, and null is passed as the tag, so a subtotal row's label
    // loses its suffix until refreshRowLabel runs, while rd.tag itself is kept.
    case 201:
      v = (String)value;
      this.setRowType(rowIndex, ERowType.parse(v), null);
      break;

    case 202:
      v = (String)value;
      rd = this.getRowInfo(rowIndex);
      rd.key = v;
      // A non-blank, non-formula key is applied as the row's default height through
      // Integer.parseInt. Text such as "20px" throws NumberFormatException after rd.key has
      // already been stored.
      if (!StringUtil.isBlankOrStrNull(v) && !BillNormal.IsFormula(v)) {
        this.model.setDefRowHeight(rowIndex, Integer.parseInt(v));
      }
      break;
    case 203:
      rd = this.getRowInfo(rowIndex);
      v = (String)value;
      rd.caption = v;
      // A blank or formula color is stored but leaves the row with no fixed back color in the
      // model. Other text goes through ControlUnitBuilder.parseColor.
      if (StringUtil.isBlankOrStrNull(v) || BillNormal.IsFormula(v)) {
        this.model.setRowBackColor(rowIndex, null);
      }
      else {
        this.model.setRowBackColor(rowIndex, ControlUnitBuilder.parseColor(v));
      }

      break;
    case 204:
      v = (String)value;
      rd = this.getRowInfo(rowIndex);
      rd.tag = v;
      break;
    case 205:
      v = (String)value;
      rd = this.getRowInfo(rowIndex);
      rd.visible = VariantConvertor.toBool(v);
      break;
    case 206:

      v = (String)value;
      rd = this.getRowInfo(rowIndex);
      rd.expression = v;
      // Same rule as the back color, applied to the row's fore color.
      if (StringUtil.isBlankOrStrNull(v) || BillNormal.IsFormula(v)) {
        this.model.setRowForeColor(rowIndex, null);
      }
      else {
        this.model.setRowForeColor(rowIndex, ControlUnitBuilder.parseColor(v));
      }

      break;
    case 207:
      v = (String)value;
      rd = this.getRowInfo(rowIndex);
      // The dimension object is created only on first use and then set from the text.
      if (rd.dimension == null) {
        rd.dimension = new BillMetaDimension();
      }
      rd.dimension.setDimension(v);
      break;
    case 208:
      v = (String)value;
      rd = this.getRowInfo(rowIndex);
      rd.readOnly = VariantConvertor.toBoolean(v);
      break;
    }
  }

  /**
   *
   * @param propType EControlProperty
   * @param colIndex int
   * @return Object
   */
  public final Object getColumnProperty(EControlProperty propType,
                                        int colIndex) {
    String v = null;
    // A column outside the model and any code not listed give null. Codes 305 and 306 read the
    // field of the first data row, which is the column's metadata.
    if (this.model.isColumnValid(colIndex)) {
      BillMetaUIGridColumn columnMeta = this.getColumnExtra(colIndex);
      BillMetaField fieldMeta = this.getFieldAt(this.findFirstDataRow(),
                                                colIndex);

      switch (propType.get()) {
      case 301:
        v = this.model.getColumnName(colIndex);
        break;
      case 302:
        // The width starts from the model's column and is replaced by the settings' Width when
        // settings exist, so a model width of 100 with settings of 120 reads as "120".
        v = VariantConvertor.toString(this.model.getColumnByIndex(colIndex).
                                      getWidth());
        if (columnMeta != null) {
          v = VariantConvertor.toString(columnMeta.Width);
        }
        break;
      case 303:
        // With no settings the column reads as not hidden.
        if (columnMeta == null) {
          v = "false";
        }
        else {
          v = VariantConvertor.toString(columnMeta.Hidden);
        }
        break;
      case 304:
        v = VariantConvertor.toString(this.model.isTreeColumn(colIndex));
        break;
      case 305:
        if (fieldMeta != null) {
          v = VariantConvertor.toString(fieldMeta.LevelValue);
        }
        break;
      case 306:
        if (fieldMeta != null) {
          BillMetaUIGridCell cellMeta = (BillMetaUIGridCell)fieldMeta.
              ControlObj;
          v = VariantConvertor.toString(cellMeta.Icon);
        }
        break;

      case 307:
        v = "";
        columnMeta = this.getColumnExtra(colIndex);
        if (columnMeta != null && columnMeta.dimension != null) {
          v = columnMeta.dimension.toCaption();
        }
        break;

      case 308:
        if (columnMeta != null) {
          // The column type is stored as an int and returned as its enum name.
          v = EColumnType.getObject(columnMeta.columnType).toString();
        }
        break;
      }
    }
    return v;
  }

  /**
   *
   * @param propType EControlProperty
   * @param colIndex int
   * @param value Object
   */
  public final void setColumnProperty(EControlProperty propType, int colIndex,
                                      Object value) {
    // Codes 305 and 306 change the field of the first data row and are ignored when there is none.
    // Column settings in row 0 are created only where a code needs them.
    BillMetaField fieldMeta = this.getFieldAt(this.findFirstDataRow(),
                                                colIndex);
    BillMetaUIGridColumn columnMeta = this.getColumnExtra(colIndex);

    switch (propType.get()) {
    case 301:
      break;
    case 302:
      // The model width is set first through Integer.parseInt on the text, so non-numeric input
      // throws before the settings change. The same value is then kept in the settings so it is
      // saved.
      this.model.setColumnWidth(colIndex,
                                Integer.parseInt( (String)value));
      if (columnMeta == null) {
        columnMeta = new BillMetaUIGridColumn();
        this.setColumnExtra(colIndex, columnMeta);
        columnMeta.Width = VariantConvertor.toInt(value);
      }
      else {
        columnMeta.Width = VariantConvertor.toInt(value);
      }
      break;
    case 303:
      if (columnMeta == null) {
        // Settings are created only for "true", because a column without settings already reads as
        // not hidden, so "false" on such a column changes nothing.
        if (Boolean.parseBoolean( (String)value)) {
          columnMeta = new BillMetaUIGridColumn();
          this.setColumnExtra(colIndex, columnMeta);
          columnMeta.Hidden = Boolean.parseBoolean( (String)value);
        }
      }
      else {
        columnMeta.Hidden = Boolean.parseBoolean( (String)value);
      }
      break;

    case 304:
      boolean isTree = VariantConvertor.toBoolean(value);
      // Switching off clears the model's tree column only when this column is the tree column, so
      // it never removes a tree column set on another column.
      if (isTree) {
        this.model.setTreeColumn(colIndex);
      }
      else {
        if (this.model.isTreeColumn(colIndex)) {
          this.model.setTreeColumn( -1);
        }
      }
      break;
    case 305:
      if (fieldMeta != null) {
        fieldMeta.LevelValue = VariantConvertor.toString(value);
      }
      break;
    case 306:
      if (fieldMeta != null) {
        BillMetaUIGridCell cellMeta;
        cellMeta = (BillMetaUIGridCell)fieldMeta.ControlObj;
        cellMeta.Icon = VariantConvertor.toString(value);
      }
      break;

    case 307:
      String dimension = VariantConvertor.toString(value);
      columnMeta = this.getColumnExtra(colIndex);
      // A blank dimension on a column without settings creates none, while existing settings
      // receive the blank value as given.
      if (columnMeta == null) {
        if (!StringUtil.isBlankOrNull(dimension)) { // 只有在不为空的时候才设置
          columnMeta = new BillMetaUIGridColumn();
          columnMeta.setDimension(dimension);
          this.setColumnExtra(colIndex, columnMeta);
        }
      }
      else {
        columnMeta.setDimension(dimension);
      }
      break;
    case 308:
      if (columnMeta == null) {
        // The column type creates settings when missing and stores the int parsed from the enum
        // name.
        columnMeta = new BillMetaUIGridColumn();
        this.setColumnExtra(colIndex, columnMeta);
      }
      columnMeta.columnType = EColumnType.parse( (String)value).get();
      break;
    }
  }

  /**
   *
   * @param gridControl ControlGrid2
   * @param oldDBLoc int
   * @param newDBLoc int
   */
  public static void replaceDbLocation(ControlGrid2 gridControl,
                                       int oldDBLoc, int newDBLoc) {
    // Visits every cell below the header and right of the label column. getFieldOf rebinds the
    // shared helper to this grid's model on each call. Every data-row cell returns the same column
    // field, and only fields whose location equals oldDBLoc change.
    BillFormTableModel2 model = gridControl.getModel();
    BillMetaField field;

    for (int ri = 1; ri < model.getRowCount(); ri++) {
      for (int ci = 1; ci < model.getColumnCount(); ci++) {
        field = BillGridHelper.getFieldOf(gridControl, ri, ci);
        if (field != null && field.getDBLocation() == oldDBLoc) {
          field.setDBLocation(newDBLoc);
        }
      }
    }
  }

  /**
   *
   * @param propType EControlProperty
   * @param control IGridEmbeddable
   * @return Object
   */
  public static Object getChartProperty(EControlProperty propType,
                                        IGridEmbeddable control) {
    Object result = null;

    // Only an embedded chart answers, and other embeddables or codes not listed give null. The
    // chart's tag holds its embeddable metadata, whose Field carries the chart settings in
    // ControlObj.
    if (control instanceof GridEmbeddedChart) {
      GridEmbeddedChart chart = (GridEmbeddedChart)control;
      BillMetaUIGridEmbeddable gridEmbeddableMeta;

      gridEmbeddableMeta = (BillMetaUIGridEmbeddable)chart.tag;
      BillMetaField fieldMeta = gridEmbeddableMeta.Field;
      BillMetaUIChart metaUIChart;

      metaUIChart = (BillMetaUIChart)fieldMeta.ControlObj;

      switch (propType.get()) {
      case 34:

        result = fieldMeta.Key;
        break;
      case 35:
        result = fieldMeta.Caption;
        break;
      case 37:

        result = fieldMeta.getVisibleWhen();
        break;
      case 701:
        result = metaUIChart.Title;
        break;
      case 702:
        result = metaUIChart.SeriesLabel;
        break;
      case 703:
        result = metaUIChart.CategoryLabel;
        break;
      case 704:
        result = metaUIChart.ChartType;
        break;
      case 705:
        // Code 705 bundles the data-source settings into a GridIndex. The three column-expand
        // settings go into flagged, description and label, and setChartProperty reads them back
        // from the same fields.
        GridIndex index = new GridIndex();
        index.gridIndex = metaUIChart.GridIndex;
        index.seriesInRow = metaUIChart.SeriesInRow;
        index.series = metaUIChart.Series;
        index.category = metaUIChart.Category;
        index.rowType = metaUIChart.SourceRowType;

        index.flagged = metaUIChart.useCoulmnExpand;
        index.description = metaUIChart.expandCoulmn;
        index.label = metaUIChart.expandGroupCoulmn;

        result = index;
        break;
      case 803:

        result = fieldMeta.Tag;
        break;
      }
    }

    return result;

  }

  /**
   *
   * @param propType EControlProperty
   * @param rowIndex int
   * @param colIndex int
   * @return Object
   */
  public final Object getCellProperty(EControlProperty propType, int rowIndex,
                                      int colIndex) {
    Object result = null;
    // A cell with no field gives null for every code. Otherwise each code reads either the field
    // or its cell metadata, with flags mostly returned as text.
    BillMetaField fieldMeta = this.getFieldAt(rowIndex, colIndex);
    if (fieldMeta != null) {
      BillMetaUIGridCell cellMeta = (BillMetaUIGridCell)fieldMeta.ControlObj;

      switch (propType.get()) {
      case 0:
        result = cellMeta.MultiLine;
        break;
      case 1:
        result = VariantConvertor.toString(cellMeta.UpperCase);
        break;
      case 2:
        result = VariantConvertor.toString(cellMeta.InvalidChars);
        break;
      case 3:
        result = "";
        break;
      case 5: // 整数位数
        result = "" + fieldMeta.DecPrecision;
        break;
      case 6: // 小数位数
        result = "" + fieldMeta.DecScale;
        break;
      case 7:
        result = cellMeta.ZeroShowString;
        break;
      case 8:
        result = "" + fieldMeta.cutZero;
        break;
      case 9: // 千分位
        result = "" + fieldMeta.NumberSepShow;
        break;
      case 10:
        result = cellMeta.DateTimeFormat;
        break;
      case 11:
        result = VariantConvertor.toString(cellMeta.OnlyDate);
        break;
      case 12:
        result = VariantConvertor.toString(cellMeta.DateTimeIsNull);
        break;
      case 13:
        result = null;
        break;
      case 14:
        // Only the two combo cell kinds report a name, and setCellProperty code 14 maps the same
        // two names back.
        if (cellMeta.CellType == EGridColType.eGCT_COMBOLIST) {
          result = "vtComboDropdownList";
        }
        else if (cellMeta.CellType == EGridColType.eGCT_COMBOEDIT) {
          result = "vtComboDropdown";
        }
        else {
          result = null;
        }
        break;
      case 15:
        // cellMeta.Value holds either a formula or a dropdown list. Code 15 returns it only when
        // it is a formula, and code 16 only when it is not, wrapped in a DropValuePair2.
        if (BillNormal.IsFormula(cellMeta.Value)) {
          result = cellMeta.Value;
        }
        break;
      case 16:
        if (!BillNormal.IsFormula(cellMeta.Value)) {
          result = new DropValuePair2(cellMeta.Value);
        }
        break;
      case 18:
        result = cellMeta.ButtonClickTrg;
        break;
      case 19:
      // These codes return null.
      case 20:
      case 21:
      case 23:
      case 33:
      case 44:
      case 46:
        break;
      case 22:
        result = cellMeta.PictureStretch;
        break;
      case 25:
        result = fieldMeta.getItemKey();
        break;
      case 27:
        result = VariantConvertor.toString(cellMeta.NullAllowed);
        break;
      case 28:
        result = cellMeta.DictOwnerData;
        break;
      case 29:
        result = VariantConvertor.toString(cellMeta.DictSeekConfirm);
        break;
      case 30:

        // The filters are wrapped in a FilterSummary, which setCellProperty code 30 unwraps.
        result = new FilterSummary(fieldMeta.Filters);
        break;
      case 31:
        result = VariantConvertor.toString(cellMeta.AdvancedSearchWhen);
        break;

      case 32:
        result = VariantConvertor.toString(cellMeta.ThreeState);
        break;
      case 34:

        result = fieldMeta.getKey();
        break;
      case 35:
        result = fieldMeta.Caption;
        break;
      case 36:
        result = fieldMeta.getEnabledWhen();
        break;
      case 37:
        result = fieldMeta.getVisibleWhen();
        break;
      case 38:

        BillMetaUIFont font = fieldMeta.getUIFont();
        // A field without font settings gives null.
        result = (font == null) ? null : font.getFont();
        break;
      case 39:
        result = cellMeta.Background;
        break;
      case 40:
        result = cellMeta.Color;
        break;
      case 41:
        // HasDefaultValue picks which default is reported, and the other reads as empty. This
        // matches setCellProperty codes 41 and 42, which clear each other.
        if (fieldMeta.HasDefaultValue) {
          result = VariantConvertor.toString(fieldMeta.DefaultValue);
        }
        else {
          result = "";
        }
        break;
      case 42:
        if (fieldMeta.HasDefaultValue) {
          result = "";
        }
        else {
          result = fieldMeta.DefaultFormulaValue;
        }
        break;

      case 43:
        result = fieldMeta.FieldType == null ? "" : fieldMeta.FieldType.
            toString();
        break;

      case 45:
        // Reads back as LEFT, CENTER or RIGHT. Since parseAlignment stores TOP as the left-or-top
        // constant, a value set as "TOP" reads back as "LEFT".
        result = alignmentName(cellMeta.getHAlignment().get(), 1);
        break;
      case 47:
        result = VariantConvertor.toString(cellMeta.AlwaysResetFilter);
        break;
      case 48:
        result = cellMeta.ColumnAngles;
        break;
      case 49:
        result = cellMeta.ColumnCaptions;
        break;
      case 50:
        if (cellMeta.ZeroAlignment != null) {
          result = alignmentName(cellMeta.ZeroAlignment.get(), 1);
        }
        break;
      case 51:

        result = fieldMeta.getItemMatchMask().toString();
        break;
      case 52:
        result = fieldMeta.CanPaste;
        break;
      case 53:
        result = VariantConvertor.toString(fieldMeta.getDBLocation());
        break;
      case 54:
        result = fieldMeta.DBColumnName;
        break;
      case 55:
        result = fieldMeta.KeyEnter;
        break;
      case 56:
        result = fieldMeta.CheckRule;
        break;
      case 57:
        result = VariantConvertor.toString(BillHelper.
            GetTBillFieldtriggerArrayStr(fieldMeta.Triggers));
        break;
      case 58:
        result = fieldMeta.dblClick;
        break;
      case 59:
        result = fieldMeta.getExpandSource();
        break;
      case 71:
        result = VariantConvertor.toString(fieldMeta.IsQueryField);
        break;
      case 72:
        result = VariantConvertor.toString(fieldMeta.IsViewField);
        break;
      case 73:
        result = VariantConvertor.toString(fieldMeta.CharLen);
        break;
      case 76:
        result = VariantConvertor.toString(fieldMeta.ExpandAddSum);
        break;
      case 803:

        result = fieldMeta.Tag;
        break;
      case 79:
        result = fieldMeta.ExtraTriggers;
        break;
      case 92:
        // A field without filters gives null.
        if (fieldMeta.Filters != null) {
          result = fieldMeta.Filters.FiltersVer;
        }
        break;
      case 96:
        result = fieldMeta.RoundingMode;
        break;
      case 98:

        result = (fieldMeta.dimension == null) ? "" : fieldMeta.dimension.
            toCaption();
        break;
      case 101:
        if (cellMeta.CellType != null) {
          // Combines the cell kind and field type into one wrapper type name, which
          // setCellProperty code 101 turns back into a cell kind.
          result = EWrapperCellType.fromTypes(cellMeta.CellType, fieldMeta.FieldType).
              toString();
        }
        break;
      case 102:
        result = cellMeta.CellEnabledWhen;
        break;
      case 103:
        result = cellMeta.Width;
        break;
      case 104:
        result = VariantConvertor.toString(fieldMeta.SubTotal);
        break;
      case 105:
        result = VariantConvertor.toString(fieldMeta.CanSort);
        break;
      case 106:
        result = VariantConvertor.toString(fieldMeta.IsAddUp);
        break;
      case 107:
        result = fieldMeta.AddUpRefField;
        break;
      case 108:
        result = fieldMeta.CheckRuleType;
        break;
      case 109:
        result = fieldMeta.Notes;
        break;
      case 110:
        result = fieldMeta.AutoSequence;
        break;

      case 112:
        result = fieldMeta.DynamicToolTipText;
        break;

      case 113:

        result = VariantConvertor.toString(cellMeta.TextEditable);
        break;
      case 114:

        result = cellMeta.DictStyle.toString();
        break;
      case 120:
        // These groupings are stored as int codes and reported by their enum names.
        result = ECellGroupExpand.getObject(cellMeta.groupAndExpand).
            toString();
        break;
      case 121:
        result = ECellGroupType.getObject(cellMeta.groupType).toString();
        break;
      case 122:
        result = ECellExpandType.getObject(cellMeta.expandType).toString();
        break;
      case 123:
        result = cellMeta.expandDictKey;
        break;
      case 802:
        result = cellMeta.EnableDictAutoMatch;
        break;
      case 1042:
        result = fieldMeta.GlobalFormula;
        break;
      }
    }

    return result;

  }

  /**
   * refreshCaption
   *
   * @param rowIndex int
   * @param colIndex int
   * @param fieldMeta BillMetaField
   */
  public final void refreshCaption(int rowIndex, int colIndex,
                              BillMetaField fieldMeta) {
    String caption4Designer;
    String caption4View;

    caption4Designer = "";
    caption4View = "";
    // For the first data row the column header is rebuilt too, since row 0 shows that same field's
    // caption. The designer caption and the view caption go to separate slots, and a null field
    // empties both.
    if (fieldMeta != null) {
      if (this.findFirstDataRow() == rowIndex) {
        this.refreshColumnHeader(colIndex);
      }
      caption4Designer = fieldMeta.getCaption4Designer();
      caption4View = fieldMeta.Caption;
    }
    this.model.setCaptionAt(caption4Designer, rowIndex, colIndex);
    this.model.setExtendCaptionAt(caption4View, rowIndex, colIndex);
  }

  /**
   *
   * @param rowIndex int
   * @param colIndex int
   */
  public final void refreshCell(int rowIndex, int colIndex) {
    // Rebuilds the captions from the cell's current field, which for data rows is the column's
    // metadata.
    this.refreshCaption(rowIndex, colIndex, this.getFieldAt(rowIndex, colIndex));
  }

  /**
   *
   * @param propType EControlProperty
   * @param control IGridEmbeddable
   * @param value Object
   */
  public static void setChartProperty(EControlProperty propType,
                                      IGridEmbeddable control,
                                      Object value) {

    if (control instanceof GridEmbeddedChart) {
      GridEmbeddedChart chart = (GridEmbeddedChart)control;
      BillMetaUIGridEmbeddable gridEmbeddableMeta;

      gridEmbeddableMeta = (BillMetaUIGridEmbeddable)chart.tag;
      BillMetaField fieldMeta = gridEmbeddableMeta.Field;
      BillMetaUIChart metaUIChart;

      metaUIChart = (BillMetaUIChart)fieldMeta.ControlObj;

      // Each setting is written to the chart metadata. Codes 701 to 703 also update the chart's
      // data cube and call fireRefresh, so the change shows at once.
      switch (propType.get()) {
      case 34:
        // The key is written to both the field and the embeddable metadata so the two stay equal.
        fieldMeta.Key = VariantConvertor.toString(value);
        gridEmbeddableMeta.Key = VariantConvertor.toString(value);
        break;
      case 35:
        fieldMeta.Caption = VariantConvertor.toString(value);
        break;
      case 37:

        fieldMeta.getUICommon().VisibleWhen = VariantConvertor.toString(value);
        break;
      case 701:
        metaUIChart.Title = VariantConvertor.toString(value);
        chart.getDataCube().setTitle(VariantConvertor.toString(value));
        chart.fireRefresh();
        break;
      case 702:
        metaUIChart.SeriesLabel = VariantConvertor.toString(value);
        chart.getDataCube().setSeriesLabel(VariantConvertor.toString(value));
        chart.fireRefresh();
        break;
      case 703:
        metaUIChart.CategoryLabel = VariantConvertor.toString(value);
        chart.getDataCube().setCategoryLabel(VariantConvertor.toString(value));
        chart.fireRefresh();
        break;
      case 704:
        metaUIChart.ChartType = VariantConvertor.toInt(value);
        // ensureCreator is called with the new type before setChartType, the same order
        // addEmbeddedCharts uses.
        chart.ensureCreator(metaUIChart.ChartType);
        chart.setChartType(metaUIChart.ChartType);
        chart.fireRefresh();
        break;
      case 705:
        GridIndex index = (GridIndex)value;
        // Code 705 only copies the GridIndex back into the metadata and triggers no refresh.
        metaUIChart.GridIndex = index.gridIndex;
        metaUIChart.SeriesInRow = index.seriesInRow;
        metaUIChart.Series = index.series;
        metaUIChart.Category = index.category;
        metaUIChart.SourceRowType = index.rowType;

        metaUIChart.useCoulmnExpand = index.flagged;
        metaUIChart.expandCoulmn = index.description;
        metaUIChart.expandGroupCoulmn = index.label;
        break;
      case 803:

        fieldMeta.Tag = VariantConvertor.toString(value);
        break;
      }
    }

  }

  /**
   *
   * @param propType EControlProperty
   * @param rowIndex int
   * @param colIndex int
   * @param value Object
   * @param linkedTable BillMetaLinkedTable
   * @param gridMeta BillMetaUIGrid
   */
  public final void setCellProperty(EControlProperty propType, int rowIndex,
                              int colIndex, Object value,
                              BillMetaLinkedTable linkedTable,
                              BillMetaUIGrid gridMeta) {
    BillMetaField fieldMeta = this.getFieldAt(rowIndex, colIndex);
    // A cell without a field gets a new label/varchar field through setFieldAt, so writing any
    // property creates metadata for the cell. On the data row that field also becomes the column's
    // metadata.
    if (fieldMeta == null) {
      fieldMeta = BillDesignMetaHelper.createReportField("", EWrapperCellType.fromTypes(EGridColType.
          eGCT_LABEL, EBillFieldType.ebftVarchar), linkedTable,
          gridMeta.TableIndex);
      this.setFieldAt(rowIndex, colIndex, fieldMeta);
    }
    BillMetaUIGridCell cellMeta = (BillMetaUIGridCell)fieldMeta.ControlObj;
    // The model cell is used only by the back and fore color codes, which paint it directly.
    BillFormCell2 cell = this.model.getCell(rowIndex, colIndex);

    if (fieldMeta != null) {
      switch (propType.get()) {
      case 0:
        cellMeta.MultiLine = VariantConvertor.toBoolean(value);

        break;
      case 1:
        cellMeta.UpperCase = VariantConvertor.toBoolean(value);
        break;
      case 2:
        cellMeta.InvalidChars = (String)value;
        break;
      case 3:
        break;
      case 5: // 整数位数
        fieldMeta.DecPrecision = VariantConvertor.toInt(value);
        break;
      case 6: // 小数位数
        fieldMeta.DecScale = VariantConvertor.toInt(value);
        break;
      case 7:
        cellMeta.ZeroShowString = (String)value;
        break;
      case 8:
        fieldMeta.cutZero = VariantConvertor.toBoolean(value);
        break;
      case 9: // 千分位
        fieldMeta.NumberSepShow = VariantConvertor.toBoolean(value);
        break;
      case 10:
        cellMeta.DateTimeFormat = (String)value;
        break;
      case 12:
        cellMeta.DateTimeIsNull = VariantConvertor.toBoolean(value);
        break;
      case 13:
        break;
      case 14:
        // Text that matches neither name leaves the cell kind unchanged.
        if ("vtComboDropdownList".equalsIgnoreCase( (String)value)) {
          cellMeta.CellType = EGridColType.eGCT_COMBOLIST;
        }
        else if ("vtComboDropdown".equalsIgnoreCase( (String)value)) {
          cellMeta.CellType = EGridColType.eGCT_COMBOEDIT;
        }
        break;
      case 15:
        // Non-blank text is stored as a formula, so "x" becomes "=x" unless IsFormula already
        // accepts it. Blank input clears Value only when it holds a formula, so a dropdown list
        // set by code 16 survives.
        if (!StringUtil.isBlankOrNull(value)) {
          if (!BillNormal.IsFormula(value.toString())) {
            cellMeta.Value = "=" + value;
          }
          else {
            cellMeta.Value = value.toString();
          }
        }
        else {
          if (BillNormal.IsFormula(cellMeta.Value)) {
            cellMeta.Value = VariantConvertor.toString(value);
          }
        }
        break;
      case 16:
        // The dropdown list is stored in its text form, replacing any formula held in Value.
        cellMeta.Value = ( (DropValuePair2)value).toDropString();
        break;
      case 18:
        cellMeta.ButtonClickTrg = (String)value;

        break;
      case 19:
      case 20:
      case 21:
        break;
      case 22:
        cellMeta.PictureStretch = VariantConvertor.toBoolean(value);
        break;
      case 23:
        break;
      case 25:
        // A non-blank dictionary key also sets the item property key to "ID", and a blank one
        // clears both. The last call then stores the value exactly as given.
        if (!StringUtil.isBlankOrStrNull(value)) {
          fieldMeta.setItemKey(value.toString());
          fieldMeta.setItemPropKey("ID");
        }
        else {
          fieldMeta.setItemKey("");
          fieldMeta.setItemPropKey("");
        }
        fieldMeta.setItemKey( (String)value);
        break;
      case 27:
        cellMeta.NullAllowed = VariantConvertor.toBoolean(value);
        break;
      case 28:
        cellMeta.DictOwnerData = (String)value;
        break;
      case 29:
        cellMeta.DictSeekConfirm = VariantConvertor.toBoolean(value);
        break;
      case 30:
        // The new filters take over the version number of the filters they replace.
        FilterSummary filtersSum = (FilterSummary)value;
        BillMetaFilters filters = filtersSum.filters;

        if (fieldMeta.Filters != null) {
          filters.FiltersVer = fieldMeta.Filters.FiltersVer; // 保持原来的版本不变
        }

        fieldMeta.Filters = filters;

        break;
      case 31:
        cellMeta.AdvancedSearchWhen = VariantConvertor.toString(value);
        break;

      case 32:
        cellMeta.ThreeState = VariantConvertor.toBoolean(value);

        break;
      case 33:
        break;
      case 34:

        fieldMeta.Key = (String)value;
        // Giving a key to a cell that has no kind makes it a label holding a varchar field.
        if (!StringUtil.isBlankOrStrNull(fieldMeta.Key) &&
            cellMeta.CellType == null) {
          cellMeta.CellType = EGridColType.eGCT_LABEL;
          fieldMeta.FieldType = EBillFieldType.ebftVarchar;
        }
        break;
      case 35:
        fieldMeta.Caption = (String)value;
        // The caption shows inside the cell, so both caption slots are rebuilt.
        this.refreshCaption(rowIndex, colIndex, fieldMeta);
        break;
      case 36:
        cellMeta.EnabledWhen = (String)value;
        break;
      case 37:
        cellMeta.VisibleWhen = (String)value;
        break;
      case 38:
        // The model font is set even for null. Font metadata is created only for a non-null font,
        // so null leaves any earlier font metadata in place.
        this.model.setCellFont(rowIndex, colIndex, (Font)value);
        if (value != null) {
          if (cellMeta.UIFont == null) {
            cellMeta.UIFont = new BillMetaUIFont(cellMeta);
          }
          cellMeta.UIFont.setFont( (Font)value);
        }
        break;
      case 39:
        Color color;
        // Blank text clears the cell's back color, and other text is parsed by
        // ControlUnitBuilder.parseColor. The raw text is stored in Background either way.
        if (StringUtil.isBlankOrStrNull( (String)value)) {
          color = null;
        }
        else {
          color = ControlUnitBuilder.parseColor( (String)value);
        }
        cell.setBackColor(this.model, color);
        cellMeta.Background = (String)value;
        break;
      case 40:
        if (StringUtil.isBlankOrStrNull( (String)value)) {
          color = null;
        }
        else {
          color = ControlUnitBuilder.parseColor( (String)value);
        }
        cell.setForeColor(this.model, color);
        cellMeta.Color = (String)value;
        break;

      case 41:
        fieldMeta.DefaultValue = (String)value;
        // A non-blank literal default switches HasDefaultValue on and drops the formula default. A
        // blank one switches it off, and the cell caption is rebuilt.
        if (StringUtil.isBlankOrStrNull(fieldMeta.DefaultValue)) {
          fieldMeta.HasDefaultValue = false;
        }
        else {
          fieldMeta.HasDefaultValue = true;
          fieldMeta.DefaultFormulaValue = "";
        }
        this.refreshCaption(rowIndex, colIndex, fieldMeta);
        break;
      case 42:
        fieldMeta.DefaultFormulaValue = (String)value;
        // A non-blank formula default drops the literal default. A blank formula leaves
        // HasDefaultValue as it was.
        if (!StringUtil.isBlankOrNull(value)) {
          fieldMeta.HasDefaultValue = false;
          fieldMeta.DefaultValue = "";
        }
        break;
      case 43:

        // Blank text keeps the current field type, but both flags below are still recomputed. Only
        // ebftDynamicItemID gets a formula item key, and dictionary cells allow multiple selection
        // for ebftMultiItemID alone.
        if (!StringUtil.isBlankOrStrNull( (String)value)) {
          fieldMeta.FieldType = EBillFieldType.parse( (String)value);
        }
        if (fieldMeta.FieldType == EBillFieldType.ebftDynamicItemID) {
          fieldMeta.setHasFormulaItemKey(true);
        }
        else {
          fieldMeta.setHasFormulaItemKey(false);
        }
        if (cellMeta.CellType == EGridColType.eGCT_DICTIONARY) {
          if (fieldMeta.FieldType == EBillFieldType.ebftMultiItemID) {
            cellMeta.DicMultiSelected = true;
          }
          else {
            cellMeta.DicMultiSelected = false;
          }
        }
        this.refreshCaption(rowIndex, colIndex, fieldMeta);
        break;
      case 44:
        break;
      case 45:
        // The alignment is written to the metadata and to the cell's unit type. Text other than
        // TOP, LEFT, CENTER, BOTTOM or RIGHT stores null.
        cellMeta.Alignment = this.parseAlignment( (String)value);

        this.model.getCellInternalUnitType(rowIndex, colIndex).setEnumHorizontalAlignment(cellMeta.
            Alignment);
        break;
      case 46:
        break;
      case 47:
        cellMeta.AlwaysResetFilter = VariantConvertor.toBoolean(value);
        break;
      case 48:
        cellMeta.ColumnAngles = (String)value;
        break;
      case 49:
        cellMeta.ColumnCaptions = (String)value;
        break;
      case 50:
        cellMeta.ZeroAlignment = this.parseAlignment(VariantConvertor.toString(
            value));
        break;
      case 51:
        fieldMeta.setItemMatchMask(EnumItemMatchMask.parse(VariantConvertor.
            toString(value)));
        break;
      case 52:
        fieldMeta.CanPaste = VariantConvertor.toBoolean(value);
        break;
      case 53:
        fieldMeta.setDBLocation(VariantConvertor.toInt(value));
        break;
      case 54:
        fieldMeta.DBColumnName = (String)value;
        break;
      case 55:
        fieldMeta.KeyEnter = (String)value;
        break;
      case 56:
        fieldMeta.CheckRule = (String)value;
        break;
      case 57:
        fieldMeta.Triggers = BillHelper.
            GetTBillFieldtriggerArrayFromStr( (String)value);
        break;
      case 58:
        fieldMeta.dblClick = (String)value;
        break;
      case 59:
        fieldMeta.setExpandSource( (String)value);
        break;
      case 71:
        fieldMeta.IsQueryField = VariantConvertor.toBool( (String)value);
        break;
      case 72:
        fieldMeta.IsViewField = VariantConvertor.toBool( (String)value);
        break;
      case 73:
        fieldMeta.CharLen = VariantConvertor.toInt( (String)value);
        break;
      case 76:
        fieldMeta.ExpandAddSum = VariantConvertor.toBool(value);
        break;
      case 803:

        fieldMeta.Tag = VariantConvertor.toString(value);
        break;
      case 79:
        fieldMeta.ExtraTriggers = VariantConvertor.toString(value);
        break;
      case 92:
        if (fieldMeta.Filters != null) {

          fieldMeta.Filters.FiltersVer = VariantConvertor.toInt(value);
        }
        break;
      case 96:
        fieldMeta.RoundingMode = VariantConvertor.toString(value);
        break;
      case 98:
        // A blank value on a field without a dimension creates nothing.
        if (fieldMeta.dimension == null &&
            !StringUtil.isBlankOrNull(value) // 只有在不为空的时候才设置
            ) {
          fieldMeta.dimension = new BillMetaDimension();
          fieldMeta.dimension.setDimension(VariantConvertor.toString(value));
          break;
        }

        if (fieldMeta.dimension != null) { // 当以前有设置过维度时重新设置
          fieldMeta.dimension.setDimension(VariantConvertor.toString(value));
          break;
        }
        break;
      case 101:
        // The wrapper name chosen in the designer is turned back into a grid cell kind, and blank
        // text leaves the cell with none.
        if (!StringUtil.isBlankOrStrNull( (String)value)) {
          cellMeta.CellType = EWrapperCellType.fromName( (String)value).
              getGridColType();
        }
        else {
          cellMeta.CellType = null;
        }
        break;
      case 102:
        cellMeta.CellEnabledWhen = (String)value;
        break;
      case 103:
        cellMeta.Width = (String)value;
        break;
      case 104:
        fieldMeta.SubTotal = VariantConvertor.toBool( (String)value);
        break;
      case 105:
        fieldMeta.CanSort = VariantConvertor.toBool(value);
        break;
      case 106:
        fieldMeta.IsAddUp = VariantConvertor.toBool( (String)value);
        break;
      case 107:
        fieldMeta.AddUpRefField = (String)value;
        break;
      case 108:
        fieldMeta.CheckRuleType = VariantConvertor.toInt(value);
        break;
      case 109:
        fieldMeta.Notes = VariantConvertor.toString(value);
        break;
      case 110:
        fieldMeta.AutoSequence = VariantConvertor.toBool(value);
        break;

      case 112:
        fieldMeta.DynamicToolTipText = VariantConvertor.toString(value);
        break;

      case 113:
        cellMeta.TextEditable = VariantConvertor.toBoolean(value);

        break;
      case 114:
        cellMeta.DictStyle = EDictionaryStyle.parse(VariantConvertor.toString(
            value));

        break;
      case 120:
        // These three settings arrive as enum names and are stored as their int codes.
        cellMeta.groupAndExpand = ECellGroupExpand.parse( (String)value).get();
        break;
      case 121:
        cellMeta.groupType = ECellGroupType.parse( (String)value).get();
        break;
      case 122:
        cellMeta.expandType = ECellExpandType.parse( (String)value).get();
        break;
      case 123:
        cellMeta.expandDictKey = (String)value;
        break;
      case 802:
        cellMeta.EnableDictAutoMatch = VariantConvertor.toBool(value);
        break;
      case 1042:
        fieldMeta.GlobalFormula = VariantConvertor.toBoolean(value);
        break;
      }
    }
  }

  /**
   * 根据行索引获取该行的行类型
   * @param rowIndex int
   * @return ERowType
   */
  public final ERowType getRowType(int rowIndex) {
    // Any row without a RowDefinition, header row 0 included, reports etFIXROW.
    ERowType rowType = ERowType.etFIXROW;
    RowDefinition rd = (RowDefinition)this.model.getExtendedData(rowIndex, 0);
    if (rd != null) {
      rowType = rd.rowType;
    }
    return rowType;
  }

  /**
   * 根据行列索引获取该格子的字段对象(数据格子)和固定行,固定列上的所有格子
   * @param rowIndex int
   * @param colIndex int
   * @return BillMetaField
   */
  public final BillMetaField getFieldAt(int rowIndex, int colIndex) {
    BillMetaField meta = null;
    // Every cell of a data row shares the column's metadata, so edits made through one data cell
    // change the whole column's field. Extend rows and all other rows keep one field per cell, and
    // cells outside the model give null.
    if (this.model.isValid(rowIndex, colIndex)) {
      if (this.getRowType(rowIndex) == ERowType.etDATAROW) { // 数据行
        meta = (BillMetaField)this.model.getColumnMetaData(colIndex);
      }
      else {
        meta = (BillMetaField)this.model.getExtendedData(rowIndex, colIndex);
      }
    }
    return meta;
  }

  /**
   *
   * @param rowIndex int
   * @param colIndex int
   * @return BillMetaField
   */
  public final BillMetaField getExtendedField(int rowIndex, int colIndex) {
    return (BillMetaField)this.model.getExtendedData(rowIndex, colIndex);
  }

  /**
   *
   * @param rowIndex int
   * @param colIndex int
   * @param field BillMetaField
   */
  public final void setFieldAt(int rowIndex, int colIndex, BillMetaField field) {
    // On a data row the field becomes the column's metadata and the cell's extended data, so both
    // lookups return the same object.
    if (this.getRowType(rowIndex) == ERowType.etDATAROW) { // 数据行
      this.model.setColumnMetaData(colIndex, field);
    }
    this.model.setExtendedData(field, rowIndex, colIndex);
  }

  /**
   * getRowTypeOf
   *
   * @param gridControl ControlGrid2
   * @param rowIndex int
   * @return ERowType
   */
  public static ERowType getRowTypeOf(ControlGrid2 gridControl, int rowIndex) {
    // Rebinds the shared helper to this grid before reading.
    return BillGridHelper.forGrid(gridControl).getRowType(rowIndex);
  }

  /**
   *
   * @param gridControl ControlGrid2
   * @param rowIndex int
   * @param colIndex int
   * @return BillMetaField
   */
  public static BillMetaField getFieldOf(ControlGrid2 gridControl, int rowIndex,
                                         int colIndex) {
    // Rebinds the shared helper to this grid, then reads the field with the data-row rule of
    // getFieldAt.
    BillGridHelper h = BillGridHelper.forGrid(gridControl);
    return h.getFieldAt(rowIndex, colIndex);
  }

  /**
   *
   * @param align int
   * @param mode int
   * @return String
   */
  private static String alignmentName(int align, int mode) {

    // Any value other than the three listed constants gives an empty string.
    String result = "";
    switch (align) {
    case EnumAlignment.CONST_LEFTORTOP:
      result = "LEFT";
      break;
    case EnumAlignment.CONST_CENTER:
      result = "CENTER";
      break;
    case EnumAlignment.CONST_RIGHTORBOTTOM:
      result = "RIGHT";
      break;
    }
    return result;
  }

  /**
   * 规范化合并区域
   *
   * @param span CellSpan2
   * @return CellSpan2
   */
  public static CellSpan2 normalizeSpan(CellSpan2 span) {
    // 确认
    if (span == null) {
      // A null span becomes the all -1 span.
      return new CellSpan2(-1, -1, -1, -1);
    }

    // The copy is adjusted one axis at a time: a span with left 0 and right 3 starts at column 1
    // instead, and a span with right 0 or less gets -1 on both sides. Rows follow the same rule
    // through top and bottom.
    CellSpan2 result = new CellSpan2(span.left, span.top, span.right,
                                     span.bottom);

    // 横向
    if (span.left <= 0 && span.right > 0) {
      result.left = 1;
    }
    else if (span.right <= 0) {
      result.left = -1;
      result.right = -1;
    }

    // 纵向
    if (span.top <= 0 && span.bottom > 0) {
      // Same rule vertically, so row 0, the header, is never the top of a span whose bottom is
      // positive.
      result.top = 1;
    }
    else if (span.bottom <= 0) {
      result.top = -1;
      result.bottom = -1;
    }

    return result;
  }

  /**
   *
   * @param alignment String
   * @return EnumAlignment
   */
  private static EnumAlignment parseAlignment(String alignment) {

    // Matching ignores case, and TOP or LEFT and BOTTOM or RIGHT share a constant each. A null or
    // unmatched text gives null.
    if (alignment != null) {
      if (alignment.equalsIgnoreCase("TOP") ||
          alignment.equalsIgnoreCase("LEFT")) {
        return EnumAlignment.eaLEFTORTOP;
      }
      else if (alignment.equalsIgnoreCase("CENTER")) {
        return EnumAlignment.eaCENTER;
      }

      else if (alignment.equalsIgnoreCase("BOTTOM") ||
               alignment.equalsIgnoreCase("RIGHT")) {
        return EnumAlignment.eaRIGHTORBOTTOM;
      }
    }

    return null;
  }

  /**
   *
   * @param gridControl ControlGrid2
   *
   */
  public static void updateLockRowCount(ControlGrid2 gridControl) {
    BillMetaUIGrid meta = (BillMetaUIGrid)gridControl.getRelationMetaField();
    int lockRowCount = 0;
    BillGridHelper h = BillGridHelper.forGrid(gridControl);
    ERowType rt;
    // Counts the unbroken run of fixed rows from row 1 up to the first data row. Fixed rows at 1
    // and 2, a subtotal at 3 and data at 4 give 2. With no data row the bound is -1 and the count
    // stays 0.
    for (int i = 1; i < h.findFirstDataRow(); i++) {
      rt = h.getRowType(i);
      if (rt == ERowType.etFIXROW) {
        lockRowCount++;
        continue;
      }
      break;
    }
    meta.LockRowCount = lockRowCount;
  }

  /**
   * 判断一个格子是否是合并区域的头格子.
   *
   * @param row int
   * @param col int
   * @return boolean
   */
  public final boolean isMergedHeadCell(int row, int col) {
    BillFormCell2 cell = this.model.getCell(row, col);
    if (cell != null) {
      return cell.isMergedHead();
    }
    return false;
  }

/**
 * 创建一个新的网格控件
 * @param billForm BillForm
 * @param metaGrid BillMetaUIGrid
 * @param gridIndex int
 * @param linkedTable BillMetaLinkedTable
 * @param billDesignPanel BillDesignPanel2
 * @return ControlGrid2
 */
  public static ControlGrid2 createGrid(BillForm billForm,
                                        BillMetaUIGrid metaGrid,
                                        int gridIndex,
                                        BillMetaLinkedTable linkedTable,
                                        BillDesignPanel2 billDesignPanel) {
    // createGrid builds a design-time grid control from saved metadata. It sets the key, inserts
    // the columns, then adds rows, merges, groups, charts and column settings, and finally stores
    // a copy of the metadata without rows.
    NAControlGrid2 ctrlGrid = new NAControlGrid2(billForm,
                                                 billForm.getElementContainer(),
                                                 billForm.
                                                 getInternalBillFormListener(),
                                                 null, true);
    GridKeyBinder keyBinder = new GridKeyBinder(billDesignPanel, ctrlGrid);
    keyBinder.bindGridShortcuts();
    ctrlGrid.gridIndex = gridIndex;
    ctrlGrid.lite = true;
    ctrlGrid.lite = false;

    BillFormGrid2 grid = ctrlGrid.getGrid();
    grid.setShowTitle(true);
    // A vest table uses the metadata key for both the control and the inner grid, while other
    // tables get "grid" followed by the grid index on the inner grid.
    if (linkedTable.isVest()) {
      ctrlGrid.setKey(metaGrid.getKey());
      grid.setKey(metaGrid.getKey());
    }
    else {
      grid.setKey("grid" + gridIndex);
    }

    grid.setSpreadInfo(true, true);
    BillFormTableModel2 model = grid.getModel();

    int treeCol = -1;
    grid.addGridActionListener(new GridActionForwarder2(billForm, ctrlGrid));

    // Grid对应的列的字段列表
    ArrayList fields = null;
    // Columns come from the data row's fields. Without them, the first fixed row that has any
    // fields supplies them, and if none does the grid keeps only the row-title column.
    if (metaGrid.getMetaDataRow() != null) {
      fields = metaGrid.getMetaDataRow().getColFields();
    }
    if (fields == null) {
      fields = new ArrayList();
    }

    // 重设Grid

    BillGridHelper h = BillGridHelper.forGrid(ctrlGrid);
    // Resetting binds the shared helper to this grid and leaves row 0 and column 0 in place before
    // the columns are added.
    h.resetGrid();

    grid.setFixedAreaHeadEnabled(true);

    if (fields.isEmpty()) {
      // 取第一个有列字段的固定行的列字段
      Iterator rowIt = metaGrid.rows.values().iterator();
      BillMetaUIGridRow row;
      ArrayList fs;
      // Rows are visited in the iteration order of metaGrid.rows, and only fixed rows are
      // considered.
      while (rowIt.hasNext()) {
        row = (BillMetaUIGridRow)rowIt.next();
        if (!row.isFixedRow()) {
          continue;
        }

        fs = row.getColFields();
        if (fs == null || fs.isEmpty()) {
          continue;
        }

        fields = fs;
        break;
      }
    }

    if (fields != null && !fields.isEmpty()) {
      // Column-change events are held back while columns are added in bulk and switched back on
      // after the last one.
      model.setFireColumnChangeEvent(false);
      int col;
      EControlType type;
      BillMetaField field;
      for (int i = 0; i < fields.size(); i++) {
        field = (BillMetaField)fields.get(i);
        if (field != null) {
          BillMetaUIGridCell cell = (BillMetaUIGridCell)field.ControlObj;
          type = EGridColType.getEControlTypeFromEGridColType(cell.CellType);

          model.insertColumn(-1,
                             new BillFormColInfo(field.Key, field.Caption, type,
              field.FieldType, field));
          // The column just appended is the last one.
          col = model.getColumnCount() - 1; // 新增列索引
          BillFormColumn2 column = model.getColumnByIndex(col);
          // A column becomes a tree column when the panel key is "dic" or its field is the grid's
          // tree field, and a dictionary column also draws its icon.
          if (metaGrid.PanelKey.equalsIgnoreCase("dic") ||
              metaGrid.GridTreeField == field) {
            column.setIsTreeColumn(true);
            if (column.getInternalType() instanceof IUnitDict) {
              ( (IUnitDict)column.getInternalType()).setRenderHasIcon(true);
            }

          }

          billForm.registerFieldName(field.Key);
          // Query and view membership are recomputed from the design panel's tables each time a
          // grid is built.
          field.IsQueryField = isQueryField(field.Key, linkedTable,
                                            billDesignPanel);
          field.IsViewField = isViewField(field.Key, billDesignPanel);

          // treeCol is the field's position in the list, so the row-title column is added to it
          // when the tree is set up below.
          if (field.equals(metaGrid.GridTreeField)) { // 树对象的树型列
            treeCol = fields.indexOf(field);
          }
        } else {
          // A null entry still gets an empty label column, so column i + 1 lines up with field i.
          type = EGridColType.getEControlTypeFromEGridColType(EGridColType.eGCT_LABEL);
          model.insertColumn(-1,
                             new
                             BillFormColInfo("", "", type, null, null));
          col = model.getColumnCount() - 1; // 新增列索引
        }
        h.refreshColumnHeader(col);
      }
      model.setFireColumnChangeEvent(true);

      // A saved row layout string replaces the model's layout before the layout is recalculated.
      if (metaGrid.RowLayout != null && !metaGrid.RowLayout.isEmpty()) {
        model.ROW_LAYOUT = RowLayoutParser.instance.parseLayout(metaGrid.
            RowLayout, model);
      }
      model.calcRowLayout();
    }

    // 2.增加行集合
    BillGridHelper.addRows(billForm, grid, metaGrid, linkedTable,
                     billDesignPanel);

    // 3.增加 嵌入对象
    BillGridHelper.addEmbeddedCharts(grid, metaGrid);

    // 4.增加 列设置信息
    BillGridHelper.setColumnsFromMeta(grid, metaGrid);

    // 5.判断是否有树结构列
    if (metaGrid.GridTreeField != null && treeCol != -1) { // 若有树结构列
      // The +1 skips row-title column 0, and all columns are then resized together.
      grid.setTreeColumn(treeCol + 1, false);
      grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    // The control keeps a deep copy of the metadata with its rows and merge keys removed, because
    // rows now live in the grid and are read back from there.
    metaGrid = (BillMetaUIGrid)metaGrid.deepClone();
    metaGrid.rows.Clear(); // 不需要保存行，行只保存在grid中
    metaGrid.rows.MergeFieldKeys = "";
    ctrlGrid.setRelationMetaField(metaGrid);

    return ctrlGrid;
  }

  /**
   *
   * @param grid BillFormGrid2
   * @param gridMeta BillMetaUIGrid
   */
  private static void addEmbeddedCharts(BillFormGrid2 grid,
                                        BillMetaUIGrid gridMeta) {
    BillMetaUIGridEmbeddable embeddableMeta;
    // Only chart embeddables are built. Each gets sample data, its title and axis labels, the
    // saved bounds, and the chart metadata as its tag, which the chart property methods read.
    for (Iterator iter = gridMeta.MetaUIGridEmbeddables.iterator(); iter.hasNext(); ) {
      embeddableMeta = (BillMetaUIGridEmbeddable)iter.next();
      switch (embeddableMeta.ControlType.get()) {
      case EControlType.etConstCHART:
        // 构建嵌入对象
        // 嵌入对象的元数据

        BillMetaField fieldMeta = embeddableMeta.Field;
        BillMetaUIChart metaUIChart = (BillMetaUIChart)fieldMeta.ControlObj;
        // 创建嵌入对象
        GridEmbeddedChart chart = new GridEmbeddedChart(grid.getInnerGrid());
        // 创建数据并设入chart中
        chart.ensureCreator(metaUIChart.ChartType);
        chart.setChartType(metaUIChart.ChartType);
        SampleChartData dataModel = new SampleChartData();
        chart.tag = embeddableMeta;
        chart.dataCube = dataModel;

        chart.getDataCube().setTitle(metaUIChart.Title);
        chart.getDataCube().setSeriesLabel(metaUIChart.SeriesLabel);
        chart.getDataCube().setCategoryLabel(metaUIChart.CategoryLabel);
        chart.fireRefresh();

        // 设置嵌入对象位置
        chart.setBounds(new
                        Rectangle(embeddableMeta.Left, embeddableMeta.Top,
                                  embeddableMeta.Width, embeddableMeta.Height));

        // 加入到锚点表格中
        grid.addEmbeddable(chart);
        break;
      }
    }
  }

  /**
   *
   * @param grid BillFormGrid2
   * @param gridMeta BillMetaUIGrid
   */
  private static void setColumnsFromMeta(BillFormGrid2 grid,
                                         BillMetaUIGrid gridMeta) {
    BillGridHelper h = BillGridHelper.forModel(grid.getModel());
    // Saved column setting i goes to grid column i + 1, past the row-title column.
    for (int i = 0; i < gridMeta.MetaUIGridColumns.Count(); i++) {
      h.setColumnExtra(i + 1, gridMeta.MetaUIGridColumns.Elements.get(i));
    }
  }

  /**
   *
   * @param billForm BillForm
   * @param grid BillFormGrid2
   * @param model BillFormTableModel2
   * @param metaGrid BillMetaUIGrid
   * @param linkedTable BillMetaLinkedTable
   */
  private static void addDataRow(BillForm billForm, BillFormGrid2 grid,
                                 BillFormTableModel2 model,
                                 BillMetaUIGrid metaGrid,
                                 BillMetaLinkedTable linkedTable) {

    ArrayList fields = null;
    if (metaGrid.getMetaDataRow() != null) {
      fields = metaGrid.getMetaDataRow().getColFields();
    }
    // Without data-row fields nothing is added, except on a report table whose grid has only the
    // row-title column, which still gets an empty data row.
    if ( (fields == null || fields.isEmpty()) &&
        !(model.getColumnCount() == 1 &&
          linkedTable.TableType == EBillTableType.ebttReport)) {
      return;
    }

    // 2.创建数据行
    int row = model.insertRow( -1, true);

    BillGridHelper h = BillGridHelper.forModel(model);
    // The new row is a data row unless the metadata has an expand row, in which case it is typed
    // as an extend row and takes its settings from there.
    if (metaGrid.getExpandRow() == null) {
      h.setRowType(row, ERowType.etDATAROW, null);
      RowDefinition rd = h.getRowInfo(row);


      String bkColor, foreColor;

      bkColor = metaGrid.RowBackColor;
      // A blank or formula back color paints nothing. The text is kept in the row's caption slot,
      // as setRowProperty code 203 expects.
      if (StringUtil.isBlankOrStrNull(bkColor) || BillNormal.IsFormula(bkColor)) {
        model.setRowBackColor(row, null);
      } else {
        model.setRowBackColor(row, ControlUnitBuilder.parseColor(bkColor));
      }
      rd.caption = bkColor;

      foreColor = metaGrid.RowForeColor;
      if (StringUtil.isBlankOrStrNull(foreColor) ||
          BillNormal.IsFormula(foreColor)) {
        model.setRowForeColor(row, null);
      } else {
        model.setRowForeColor(row, ControlUnitBuilder.parseColor(foreColor));
      }
      rd.expression = foreColor;
      BillMetaUIGridRow gridRowExtra = metaGrid.getMetaDataRow();
      String keyTag =null ;
      if (gridRowExtra != null) {
        keyTag = gridRowExtra.RowHeight;
      }

      rd.key = keyTag;
      // A height is applied only when it is numeric and not negative; otherwise it stays in the
      // key slot only.
      if (StringUtil.isNumeric(keyTag)) {
    	int t = Integer.parseInt(keyTag);
        if (t >= 0) {
          model.setDefRowHeight(row, t);
        }
      }
    }
    else {
    	// 处理扩展行
    	h.setRowType(row, ERowType.etEXTENDROW, null);
    	BillMetaUIGridExpandRow gridRowExtra = metaGrid.getExpandRow();
    	RowDefinition dataRow = h.getRowInfo(row);

    	String backColor = gridRowExtra.BackColor;
    	// The expand row's virtual key goes into the alias slot, and its color and height follow
    	// the same rules as a data row.
    	dataRow.alias = gridRowExtra.VirtualKey;
    	if (StringUtil.isBlankOrStrNull(backColor) || BillNormal.IsFormula(backColor)) {
    		model.setRowBackColor(row, null);
    	} else {
    		model.setRowBackColor(row, ControlUnitBuilder.parseColor(backColor));
    	}
    	dataRow.caption = backColor;
    	String keyTag = gridRowExtra.RowHeight;
    	dataRow.key = keyTag;
    	if (StringUtil.isNumeric(keyTag)) {
    		int t = Integer.parseInt(keyTag);
    		if (t >= 0) {
    			model.setDefRowHeight(row, t);
    		}
    	}
    }

    // Each column's data cell takes the column's cell type. Where the column has a field, a
    // numeric width, the cell style and both captions are applied.
    for (int i = 1; i < model.getColumnCount(); i++) {
      // 设置数据行默认单元格样式
      model.setCellInternalType(row, i, model.getColumnType(i));
      BillMetaField fieldMeta = (BillMetaField)model.getColumnMetaData(i);
      if (fieldMeta != null) {
        BillMetaUIGridCell cellMeta = (BillMetaUIGridCell)fieldMeta.ControlObj;
        // 设置列宽
        if (StringUtil.isNumeric(cellMeta.Width)) {
          model.setColumnWidth(i, VariantConvertor.toInt(cellMeta.Width));
        }

        BillGridHelper.applyCellStyle(grid, row, i, fieldMeta);
            
        model.setCaptionAt(fieldMeta.getCaption4Designer(), row, i);
        model.setExtendCaptionAt(fieldMeta.Caption, row, i);
      }

      // The field is also stored as the cell's extended data, so it is written as null for a
      // column without metadata.
      model.setExtendedData(fieldMeta, row, i);

    }
  }

  /**
   *
   * @param billForm BillForm
   * @param grid BillFormGrid2
   * @param metaGrid BillMetaUIGrid
   * @param linkedTable BillMetaLinkedTable
   * @param billDesignPanel BillDesignPanel2
   */
  private static void addRows(BillForm billForm, BillFormGrid2 grid,
                              BillMetaUIGrid metaGrid,
                              BillMetaLinkedTable linkedTable,
                              BillDesignPanel2 billDesignPanel) {
    BillFormTableModel2 model = grid.getModel();
    BillMetaUIGridFixRow fixRow;
    BillMetaSubtotal subtotalRow;
    // With SplitRowWhenSave, rows are added in three passes: fixed rows with a positive index and
    // grouped-up subtotals first, then the single data row, then fixed rows with a negative index
    // and the remaining subtotals.
    if (metaGrid.SplitRowWhenSave) { // 若分行保存
      // 1.先添加固定行(含行合计)
      for (Iterator iter = metaGrid.rows.values().iterator(); iter.hasNext(); ) {
        BillMetaUIGridRow gridRowExtra = (BillMetaUIGridRow)iter.next();
        if (gridRowExtra.isFixedRow()) { // 固定行
          fixRow = (BillMetaUIGridFixRow)gridRowExtra;
          if (fixRow.getRowIndex() > 0) {
            BillGridHelper.addFixRow(billForm, grid, model, fixRow, linkedTable, billDesignPanel);
          }
        }
        else if (gridRowExtra.isSubTotalRow()) { // 行合计行
          subtotalRow = (BillMetaSubtotal)gridRowExtra;
          if (subtotalRow.GroupUp) {
            BillGridHelper.addSubtotalRow(billForm, grid, model, subtotalRow, linkedTable, billDesignPanel);

          }
        }
      }

      // 2.增加其他数据行
      BillGridHelper.addDataRow(billForm, grid, model, metaGrid, linkedTable);
      // 3.添加最后面的固定行
      for (Iterator iter = metaGrid.rows.values().iterator(); iter.hasNext(); ) {
        BillMetaUIGridRow gridRowExtra = (BillMetaUIGridRow)iter.next();
        if (gridRowExtra.isFixedRow()) { // 固定行
          fixRow = (BillMetaUIGridFixRow)gridRowExtra;
          if (fixRow.getRowIndex() < 0) {
            BillGridHelper.addFixRow(billForm, grid, model, fixRow, linkedTable, billDesignPanel);
          }
        }
        else if (gridRowExtra.isSubTotalRow()) {
          subtotalRow = (BillMetaSubtotal)gridRowExtra;
          if (!subtotalRow.GroupUp) {
            BillGridHelper.addSubtotalRow(billForm, grid, model, subtotalRow, linkedTable, billDesignPanel);
          }
        }
      }
    }
    else { // 没有分行保存，按默认顺序添加行
      // Otherwise rows are added in the metadata's own iteration order, with the data row built
      // where its entry appears.
      for (Iterator iter = metaGrid.rows.values().iterator(); iter.hasNext(); ) {
        BillMetaUIGridRow gridRowExtra = (BillMetaUIGridRow)iter.next();
        if (gridRowExtra.isFixedRow()) { // 固定行
          fixRow = (BillMetaUIGridFixRow)gridRowExtra;
          BillGridHelper.addFixRow(billForm, grid, model, fixRow, linkedTable, billDesignPanel);
        }
        else if (gridRowExtra.isSubTotalRow()) { // 行合计行
          subtotalRow = (BillMetaSubtotal)gridRowExtra;
          BillGridHelper.addSubtotalRow(billForm, grid, model, subtotalRow, linkedTable, billDesignPanel);
        }
        else if (gridRowExtra.isDataRow()) {
          BillGridHelper.addDataRow(billForm, grid, model, metaGrid, linkedTable);
        }
      }
    }

    String groupFieldKeys;
    String mergeKeys;
    String[] splitedKeys;
    String[] splitedKey;
    int sourceRow;
    int destRow;
    int sourceColumn;
    int destColumn;

    // 设置合并单元格
    mergeKeys = metaGrid.rows.MergeFieldKeys;
    // Each ";"-separated entry has four ":"-separated numbers, and a negative row counts from the
    // end. With 10 rows, "0:1:2:-1" gives mergeCell2(1, 1, 9, 3): rows stay as given, while
    // columns shift by one past the row-title column.
    if (mergeKeys.length() > 0) {
      int rc = grid.getRowCount();
      splitedKeys = mergeKeys.split(";");
      for (int i = 0; i < splitedKeys.length; i++) {
        splitedKey = splitedKeys[i].split(":");
          sourceColumn = Integer.parseInt(splitedKey[0]);
          destColumn = Integer.parseInt(splitedKey[2]);
          destRow = Integer.parseInt(splitedKey[1]);
          destRow = (destRow < 0) ? rc + destRow : destRow;
          sourceRow = Integer.parseInt(splitedKey[3]);
          sourceRow = (sourceRow < 0) ? rc + sourceRow : sourceRow;
          grid.mergeCell2(destRow + 1 - 1, sourceColumn + 1, sourceRow + 1 - 1,
                          destColumn + 1);
      }

    }
    // 设置组合单元格
    groupFieldKeys = metaGrid.rows.GroupFieldKeys;
    // Entries follow the merge format but pass a start cell plus height and width. With 10 rows,
    // "0:1:2:-1" gives groupCell(1, 1, 9, 3), meaning 9 rows from row 1 and 3 columns from column
    // 1.
    if (groupFieldKeys.length() > 0) {
      int rc = grid.getRowCount();
      splitedKeys = groupFieldKeys.split(";");
      for (int i = 0; i < splitedKeys.length; i++) {
        splitedKey = splitedKeys[i].split(":");
        sourceColumn = Integer.parseInt(splitedKey[0]);
        destColumn = Integer.parseInt(splitedKey[2]);
        destRow = Integer.parseInt(splitedKey[1]);
        destRow = (destRow < 0) ? rc + destRow : destRow;
        sourceRow = Integer.parseInt(splitedKey[3]);
        sourceRow = (sourceRow < 0) ? rc + sourceRow : sourceRow;
        grid.groupCell(destRow + 1 - 1, sourceColumn + 1,
                       sourceRow - destRow + 1,
                         destColumn - sourceColumn + 1);
      }
    }
  }

  /**
   * 添加一行字段格子
   *
   * @param billForm BillForm
   * @param grid BillFormGrid2
   * @param model BillFormTableModel2
   * @param fields ArrayList
   * @param rowType ERowType
   * @param tag String
   * @param linkedTable BillMetaLinkedTable
   * @param billDesignPanel BillDesignPanel2
   * @return int
   */
  private static int addFieldRow(BillForm billForm, BillFormGrid2 grid,
                                 BillFormTableModel2 model,
                                 ArrayList fields, ERowType rowType, String tag,
                                 BillMetaLinkedTable linkedTable,
                                 BillDesignPanel2 billDesignPanel) {
    BillMetaField field;
    Object userObject;
    BillMetaUIGridCell cellMeta;
    int position;

    // 添加行
    position = model.insertRow( -1, true);

    // The row is appended at the end and typed at once, so its RowDefinition exists before the
    // callers fill it in.
    BillGridHelper h = BillGridHelper.forModel(model);
    h.setRowType(position, rowType, tag);

    int size = (fields == null) ? 0 : fields.size();
    IUnitFactory unitFactory = UnitFactory.getInstance();
    IUnitType unitType;
    // Field i goes to column i + 1. A field without cell metadata leaves its cell untouched.
    for (int i = 0; i < size; i++) {
      field = (BillMetaField)fields.get(i);

      if (field != null) {
        userObject = field.ControlObj;
        if (userObject != null) {
          cellMeta = (BillMetaUIGridCell)userObject;
          EControlType type = EGridColType.
              getEControlTypeFromEGridColType(cellMeta.CellType);
          // Each cell gets its own unit type, built from the field's cell kind, with its
          // horizontal alignment and, for multi-column labels, its column angles.
          unitType = unitFactory.newUnitType2(type, true, false);
          unitType.setEnumHorizontalAlignment(cellMeta.getHAlignment());

          grid.setCellType(position, i + 1, unitType);

          if (type == EControlType.etMULTICOLUMNLABEL) {
            IUnitMultiColumnLabel multiColumnLabel = (IUnitMultiColumnLabel)unitType;
            multiColumnLabel.setColumnAngles(cellMeta.ColumnAngles);
          }
          
          applyCellStyle(grid, position, i + 1, field);
          
          // Cells in these rows are disabled.
          grid.setCellEnabled(position, i + 1, false);
          
          model.setCaptionAt(field.getCaption4Designer(), position, i + 1);
          model.setExtendCaptionAt(field.Caption, position, i + 1);

          billForm.registerFieldName(field.Key);
          field.IsQueryField = isQueryField(field.Key, linkedTable,
                                            billDesignPanel);
          field.IsViewField = isViewField(field.Key, billDesignPanel);

          // The field is kept as the cell's extended data, which is where getFieldAt reads fixed
          // and subtotal rows.
          model.setExtendedData(field, position, i + 1);
        }
      }
      else {
        // A null field gives an empty label only when the cell has no type yet, and the cell is
        // disabled either way.
        unitType = grid.getCellInternalType(position, i + 1);
        if (unitType == null) {
          grid.setCellType(position, i + 1, model.getEmptyLabelType());
        }
        grid.setCellEnabled(position, i + 1, false);
      }
    }
    return position;
  }

  /**
   * 设置单元格字体及前景色、背景色
   * @param grid BillFormGrid2
   * @param row int
   * @param col int
   * @param field BillMetaField
   */
  private static void applyCellStyle(BillFormGrid2 grid, int row, int col, BillMetaField field) {
    // A field without font settings keeps the grid font. Otherwise the set font is used, falling
    // back to the metadata's default derived from the grid font.
    BillMetaUIFont metaUIFont = field.getUIFont();
    if (metaUIFont != null) {
      Font font = metaUIFont.getFont();
      if (font == null) {
        font = metaUIFont.getDefaultFont(grid.getFont());
      }
      if (font != null) {
        grid.setCellFont(row, col, font);
      }
    }

    BillMetaUIGridCell cellMeta = (BillMetaUIGridCell)field.ControlObj;
    if (cellMeta.Color != null && !cellMeta.Color.isEmpty()) {
      // Cell colors use the local hex parser, while row colors elsewhere use
      // ControlUnitBuilder.parseColor. Text that fails to parse is passed on as a null color.
      grid.setCellForeColor(row, col, BillGridHelper.parseColor(cellMeta.Color));
    }
    if (cellMeta.Background != null && !cellMeta.Background.isEmpty()) {
      grid.setCellBackColor(row, col, BillGridHelper.parseColor(cellMeta.Background));
    }
  }

  /**
   * 添加固定行
   * @param billForm BillForm
   * @param grid BillFormGrid2
   * @param model BillFormTableModel2
   * @param fixRow BillMetaUIGridFixRow
   * @param linkedTable BillMetaLinkedTable
   * @param billDesignPanel BillDesignPanel2
   */
  private static void addFixRow(BillForm billForm, BillFormGrid2 grid, BillFormTableModel2 model, BillMetaUIGridFixRow fixRow, BillMetaLinkedTable linkedTable, BillDesignPanel2 billDesignPanel) {
    // The fixed row's settings go into RowDefinition slots: virtual key as alias, back color as
    // caption, fore color as expression, height as key, plus its dimension.
    int rowPos = addFieldRow(billForm, grid, model, fixRow.getColFields(), ERowType.etFIXROW, null, linkedTable, billDesignPanel);


    BillGridHelper h = BillGridHelper.forModel(model);
    RowDefinition fixRowExtra = h.getRowInfo(rowPos);
    fixRowExtra.alias = fixRow.VirtualKey;
    fixRowExtra.caption = fixRow.BackColor;
    fixRowExtra.expression = fixRow.ForeColor;
    fixRowExtra.key = fixRow.RowHeight;
    fixRowExtra.dimension = fixRow.dimension;
    String keyTag = fixRow.RowHeight;
    if (StringUtil.isNumeric(keyTag)) {
      int t = Integer.parseInt(keyTag);
      if (t >= 0) {
        model.setDefRowHeight(rowPos, t);
      }
    }

    // 背景色为变量时不设置
    if (StringUtil.isBlankOrStrNull(fixRow.BackColor) ||
        BillNormal.IsFormula(fixRow.BackColor)) {
      model.setRowBackColor(rowPos, null);
    }
    else {
      model.setRowBackColor(rowPos, ControlUnitBuilder.parseColor(fixRow.BackColor));
    }
  }

  /**
   * 功能描述：添加 行合计行
   *
   * @param billForm BillForm
   * @param grid BillFormGrid2
   * @param model BillFormTableModel2
   * @param subtotalRow BillMetaSubtotal
   * @param linkedTable BillMetaLinkedTable
   * @param billDesignPanel BillDesignPanel2
   */
  private static void addSubtotalRow(BillForm billForm, BillFormGrid2 grid, BillFormTableModel2 model, BillMetaSubtotal subtotalRow, BillMetaLinkedTable linkedTable, BillDesignPanel2 billDesignPanel) {
    // The group field keys become both the row's tag, shown in its label, and its stored tag.
    int rowPos = addFieldRow(billForm, grid, model, subtotalRow.getColFields(), ERowType.etSUBTOTALROW, subtotalRow.GroupFieldKeys, linkedTable, billDesignPanel);


    BillGridHelper h = BillGridHelper.forModel(model);
    RowDefinition fixRowExtra = h.getRowInfo(rowPos);

    fixRowExtra.alias = subtotalRow.VirtualKey;
    fixRowExtra.tag = subtotalRow.GroupFieldKeys;
    // For subtotal rows, `visible` holds the Desc flag, `text` the subtotal key and `readOnly` the
    // GroupUp flag. These are the values setRowProperty codes 205 and 208 show and edit.
    fixRowExtra.visible = subtotalRow.Desc;
    fixRowExtra.text = subtotalRow.getKey();
    fixRowExtra.readOnly = subtotalRow.GroupUp;

    // 背景颜色
    fixRowExtra.caption = subtotalRow.BackColor;
    fixRowExtra.key = subtotalRow.RowHeight;

    if (StringUtil.isNumeric(subtotalRow.RowHeight)) {
      int t = Integer.parseInt(subtotalRow.RowHeight);
      if (t >= 0) {
        model.setDefRowHeight(rowPos, t);
      }
    }

    if (StringUtil.isBlankOrStrNull(subtotalRow.BackColor) || BillNormal.IsFormula(subtotalRow.BackColor)) {
      model.setRowBackColor(rowPos, null);
    }
    else {
      model.setRowBackColor(rowPos, ControlUnitBuilder.parseColor(subtotalRow.BackColor));
    }
  }

  /**
   * isQueryField
   *
   * @param fieldKey String
   * @param linkedTable BillMetaLinkedTable
   * @param billDesignPanel BillDesignPanel2
   * @return boolean
   */
  private static boolean isQueryField(String fieldKey,
                               BillMetaLinkedTable linkedTable,
                               BillDesignPanel2 billDesignPanel) {
    int tableCount;
    boolean queryFromQueryTable = false; // 从查询表取查询字段信息，否则从视图表中取
    // When the linked table has tables, a first table whose ForUpdateDB is false makes the design
    // panel's query table the source. A bill table that doesn't qualify is checked against the
    // query view table instead.
    if ( (tableCount = linkedTable.GetTableCount()) > 0) { // 主从表 (主表)
      queryFromQueryTable = !linkedTable.getTablePropItem(1).ForUpdateDB;
    }
    BillMetaLinkedTable queryLinkedTable = billDesignPanel.
        getQueryMetaLinkedTable();
    if (!queryFromQueryTable && linkedTable.TableType == EBillTableType.ebttBill) { // 若是单据表则取单据视图表中的字段
      queryLinkedTable = billDesignPanel.getQueryViewMetaLinkedTable();
    }
    if (queryLinkedTable != null) {
      // The field counts as a query field when the chosen table holds its key with "@One"
      // appended, and the answer is false when no table is available.
      return queryLinkedTable.MetaFields.exists(fieldKey + "@One"); // 若查询元表里包含此字段， 则认为所在列是查询列
    }
    else {
      return false;
    }
  }

  /**
   * isViewField
   *
   * @param fieldKey String
   * @param billDesignPanel BillDesignPanel2
   * @return boolean
   */
  private static boolean isViewField(String fieldKey,
                              BillDesignPanel2 billDesignPanel) {
    BillMetaLinkedTable viewMetaLinkedTable;
    // The field counts as a view field when the view table holds its key, and the answer is false
    // when the panel has no view table.
    if ( (viewMetaLinkedTable = billDesignPanel.getViewMetaLinkedTable()) != null) {
      return viewMetaLinkedTable.MetaFields.exists(fieldKey);
    }
    else {
      return false;
    }
  }

  /**
   * 解析以逗号分隔的十六进制 RGB 颜色
   *
   * @param color String
   * @return Color
   */
  private static Color parseColor(String color) {
    Color result;
    // Three comma-separated hex parts give red, green and blue, so "FF,80,0" gives 255, 128, 0.
    // Fewer parts, non-hex text, or a part above FF makes an exception, and the catch then returns
    // null.
    String[] parts = color.split(",");
    try {
      result = new Color(new BigInteger(parts[0], 16).intValue(),
                         new BigInteger(parts[1], 16).intValue(),
                         new BigInteger(parts[2], 16).intValue());

    }
    catch (Exception e) {
      result = null;
    }
    return result;
  }

}
