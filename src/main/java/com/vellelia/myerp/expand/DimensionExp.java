/*
 * Evaluates a dimension formula for one cell of an expanded grid, adding a value(fieldKey)
 * function to the BillUIExp evaluator. evalDimension stores the grid, column and row in fields
 * before evaluating, and value() reads them to fetch the field's value from the expand block
 * source, the bill header, the UI form or the bill document row. Each value() call also records
 * the cell the result depends on, and a second call is rejected while one is recorded.
 * getDependCell hands that cell over and clears it, so it must be read after each evaluation
 * before value() can run again.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exp.dependence.IDependence;

/**
 * 扩展维度计算公式表达式 主要是处理扩展维度里依赖当前行的一个分录字段时的相关处理
 */
class DimensionExp extends BillUIExp {
  private static final long serialVersionUID = 1L;
  /**
   * Maps a row index and field to a Cell; the private constructor leaves it null.
   */
  private FieldMatrix matrix;

  @Override
  public Object functionEval(String name, Object[] paras) throws Throwable {
    // value takes one field key; other function names go to the base evaluator.
    if (name.equalsIgnoreCase("value")) {
      // A recorded cell means value already ran in this formula or the previous one was never
      // collected.
      if (dependCell != null) {
        throw new RuntimeException("维度只支持依赖一个单元格进行计算.");
      }

      String fieldKey = VariantConvertor.toString(paras[0]);

      // value(fieldKey)中的FieldKey是字符型
      BillMetaField metaField = billViewer.getMetaTable().MetaFields.ItemNotNull(fieldKey);

      // 获取依赖的单元格
      dependCell = calcDepandCell(metaField);

      // 返回单元格的值
      return getValue(metaField);
    } else {
      return super.functionEval(name, paras);
    }
  }

  @Override
  public Object functionEval(String name, Object[] paras, IDependence dependItems) throws Throwable {
    if (name.equalsIgnoreCase("value")) {
      if (dependCell != null) {
        throw new RuntimeException("维度只支持依赖一个单元格进行计算.");
      }

      String fieldKey = VariantConvertor.toString(paras[0]);

      // value(fieldKey)中的FieldKey是字符型
      BillMetaField metaField = billViewer.getMetaTable().MetaFields.ItemNotNull(fieldKey);

      // 获取依赖的单元格
      dependCell = calcDepandCell(metaField);

      // 返回单元格的值
      return getValue(metaField);
    } else {
      return super.functionEval(name, paras, dependItems);
    }
  }

  private Cell calcDepandCell(BillMetaField metaField) {
    // Expand column virtual fields have no cell; grid fields resolve through the matrix at the
    // current row, header fields through the expanded bill.
    if (metaField.isExpandColField()) {// 扩展列虚拟字段
      return null;
    } else if (metaField.GridIndex >= 0) {// 处理分录字段
      return matrix.getCell(rowIndex, metaField);
    } else {// 处理表头字段
      return billViewer.expandBill.getHeadCell(metaField);
    }
  }

  private Object getValue(BillMetaField metaField) throws Throwable {
    // 替换依赖的表头相关的维度
    EBillFieldLocation location = metaField.getUILocation();
    // Expand block fields outside a column-row table are read from the expand source at the stored
    // grid and column, with the 0-based rowIndex shifted to the grid's 1-based row; e.g. rowIndex
    // 0 reads row 1.
    if (metaField.isExpandField()
        	&& !billViewer.getMetaTable().isColumnRowTable(metaField.getDBLocation())) {// 处理扩展块的
      // 这个计算维度时只有扩展块需要更新一行对应的数据,省得创建那么多对象
      int rowIndexGrid = rowIndex + 1;
      return billViewer.expandBill.getExpandSrcValue(gridIndex, colIndex, rowIndexGrid,
    		  metaField.DBColumnName);
    } else if (location == EBillFieldLocation.ebflHead || location == EBillFieldLocation.ebflNone) {// 其它单据表头维度的值
      return billViewer.getValue(metaField);
    } else {
      // With a UI form present and no expansion running, the value is read from the form at the
      // matrix cell's row plus one.
      if (billViewer.getBillUIForm() != null && !billViewer.expandBill.isExpanding) {// 界面表单模式
        int rowI = matrix.getCell(rowIndex, metaField).rowIndex;
        int rowIndexGrid = rowI + 1;

        return billViewer.getBillUIForm().getValue(metaField, rowIndexGrid);
      } else { // 从单据取值
        BillDocument billDoc = billViewer.getBillDoc();

        int rowI = matrix.getCell(rowIndex, metaField).rowIndex;
        // For an expand grid the document's expand table cursor is moved to the cell's row,
        // 1-based, so GetFieldValueByObject reads that row; a negative row leaves the cursor as it
        // was.
        if (rowI >= 0) {
          BillMetaUIGrid metaGrid = billViewer.getMetaTable().getUIGrid(gridIndex);
          if (metaGrid.isExpand()) {
            int tableIndex = metaGrid.ExpandTblIndex;
            billDoc.getRst(tableIndex).bkAbsolute(rowI + 1);// +1转成实际行
          }
        }

        Object result = billDoc.GetFieldValueByObject(metaField);
        if (result == null) {// 字段没有填写内容,用默认值代替,否则就认为是空
          if (billViewer.getUIExp().FldHasDefaultValue(metaField)) {
            result = billViewer.getUIExp().FldDefaultValue(metaField);
          }

        }

        return result;
      }// end if
    }// end if
  }

  // 这个类都是在基于扩展维度当前的行的Grid进行计算,更复杂的关联在这里完成
  private DimensionExp(BillViewer oViewer) {
    super(oViewer);
  }

  public DimensionExp(BillViewer oViewer, FieldMatrix matrix) {
    super(oViewer);
    this.matrix = matrix;
  }

  private Cell dependCell = null;

  /**
   * 计算维度的值
   */
  public Object evalDimension(String exp, int gridIndex, int colIndex, int rowIndex)
      throws Throwable {
    // Must be set before evaluate, since value() reads these three fields during evaluation.
    this.gridIndex = gridIndex;
    this.colIndex = colIndex;
    this.rowIndex = rowIndex;
    Object result = super.evaluate(exp, "计算维度值");

    System.out.println("维度值" + exp + " = " + result);

    return result;
  }

  /**
   * Stay -1 until evalDimension sets them.
   */
  private int gridIndex = -1;
  private int colIndex = -1;
  private int rowIndex = -1;

  public Cell getDependCell() {
    // Returns the cell from the last value() call and clears it, which lets the next value() call
    // run.
    Cell tmp = dependCell;
    dependCell = null;
    return tmp;
  }

}
