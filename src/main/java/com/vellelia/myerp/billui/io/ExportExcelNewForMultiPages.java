/*
 * Exports a range of bill grid rows into an HSSF sheet for a multi-page layout, reusing sheet rows
 * that already exist. Fixed-area rows are skipped when _excelfix is positive, and rows bookmarked
 * as fixed are skipped outside the fixed area. For merged cells, getMergedRegion clips the merge
 * to mapped rows and columns and returns it only at the first exported cell, so each merge is
 * added to the sheet once. setCellValue chooses the written form: decimal fields become numbers,
 * checkbox grid cells become 是 or 否, and columns listed in checkBoxIndexs use raw values. On a
 * covered cell the merge flags serve as the offset back to its head; on the head they are the
 * span.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class ExportExcelNewForMultiPages extends ExportExcelForMultiPages {
	/**
	 * Grid column indexes wrapped in semicolons, such as ";2;5;", whose cells export raw values.
	 */
	private String checkBoxIndexs;

	public ExportExcelNewForMultiPages(BillFormGrid2 grid, int left, int top, String _checkBoxIndexs, String modelInURL)
			throws Throwable {
		super(grid, left, top, modelInURL);
		this.checkBoxIndexs = _checkBoxIndexs;
	}

	public ExportExcelNewForMultiPages(BillViewer ui, BillFormGrid2 grid, int left, int top, String _checkBoxIndexs,
			String modelInURL, int modelInSheetAt) throws Throwable {
		super(grid, left, top, modelInURL, modelInSheetAt);
		this.checkBoxIndexs = _checkBoxIndexs;
	}

	public ExportExcelNewForMultiPages(BillFormGrid2 grid, int left, int top, String _checkBoxIndexs,
			HSSFWorkbook workbook, HSSFSheet sheet) throws Throwable {
		super(grid, left, top, workbook, sheet);
		this.checkBoxIndexs = _checkBoxIndexs;
	}

	/**
	 * 导出单元格值
	 * 
	 * @throws Throwable
	 */
	@Override

	public void exportCellValue() throws Throwable {
		setSelectedColumns();
		HSSFRow xlsRow = null;
		HSSFCell xlsCell = null;
		for (int billRowIndex = _billTop; billRowIndex < _billRows; billRowIndex++) {
			// With _excelfix positive, rows in the fixed area are not written by this loop.
			if (_excelfix > 0 && billRowIndex < _model.getFixedRowCount()) {
				continue;
			}
			// 整行可见

			BillFormRow2 modelRow = this._model.getRowByIndex(billRowIndex);
			if (!modelRow.isVisible() || modelRow.getDefHeight() <= 0) {
				continue;
			}

			// A row flagged as fixed but lying beyond the fixed row count is also skipped.
			if (modelRow.bookmark.isFixRow() && billRowIndex >= _model.getFixedRowCount()) {
				continue;
			}

			// Every row reaching this point must be present in rowMap, or unboxing the null lookup
			// fails.
			int excelRowIndex = this.rowMap.get(billRowIndex);
			System.out.println(">exportCellValue.billRowIndex=" + billRowIndex + ",excelRowIndex=" + excelRowIndex);
			// An existing sheet row is reused, and it keeps its height because height is set only
			// when the row is created here.
			xlsRow = sheet.getRow((short) excelRowIndex);
			if (xlsRow == null) {
				xlsRow = sheet.createRow((short) excelRowIndex);
				xlsRow.setHeightInPoints((short) (modelRow.getDefHeight() * 13.5 / 17.0));
			}
			for (int i = 0; i < this.selectedcols.size(); i++) {
				int billColIndex = this.selectedcols.get(i);
				if (this.colMap.get(billColIndex) == null) {
					continue;
				}
				int excelColIndex = this.colMap.get(billColIndex);

				// 单格可见

				BillFormCell2 modelCell = modelRow.getCell((short) billColIndex);
				BillFormColumn2 modelColumn = this._model.getColumnByIndex(billColIndex);

				if (modelCell != null && modelColumn._visible) {
					xlsCell = xlsRow.createCell((short) excelColIndex);
					sheet.setColumnWidth((short) excelColIndex, (short) (modelColumn._width * 36.7));
					// Only merged cells are checked, and getMergedRegion returns null for every
					// cell except the merge's first exported one.
					if (modelCell.isMerged()) {
						Region region = this.getMergedRegion(billRowIndex, billColIndex, modelCell);
						if (region != null) {
							sheet.addMergedRegion(region);
						}
					}

					setCellValue(this._model, xlsCell, modelCell, billRowIndex, billColIndex);
				}
			}
		}
	}

	protected void setCellValue(BillFormTableModel2 model, HSSFCell excelCell, BillFormCell2 cell, int rowIndex,
			int colIndex) throws Throwable {
		// metaField may be null, and each check on it below guards for that.
		BillMetaField metaField = (BillMetaField) model.getCellMetaData(rowIndex, colIndex);
		String value = "";
		if (cell.isMerged() && !cell.isMergedHead()) {
			value = getCaption(rowIndex, colIndex, cell.getMergeInfo());
		} else {
			value = _model.getCaptionAt(rowIndex, colIndex);
		}
		// Decimal fields and listed columns replace the caption with the raw value, which string
		// concatenation turns into text.
		if ((this.checkBoxIndexs != null && this.checkBoxIndexs.indexOf(";" + colIndex + ";") >= 0)
				|| (metaField != null && metaField.FieldType == EBillFieldType.ebftDecimal)) {
			if (cell.isMerged() && !cell.isMergedHead()) {
				value = getValueAt(rowIndex, colIndex, cell.getMergeInfo());
			} else {
				value = "" + _model.getValueAt(rowIndex, colIndex);
			}
		}
		if (metaField != null && metaField.ControlObj instanceof BillMetaUIGridCell) {
			BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) metaField.ControlObj;
			if (oGridCell.CellType == EGridColType.eGCT_CHECKBOX) {
				// Checkbox grid cells override everything above, reading the cell's own value, so
				// true gives 是 and false gives 否.
				value = VariantConvertor.toBoolean(_model.getValueAt(rowIndex, colIndex)) ? "是" : "否";
			}
		}
		if (value != null) {
			// 小数字段保留数值类型
			if (metaField != null && metaField.FieldType == EBillFieldType.ebftDecimal) {
				// A blank decimal leaves the cell empty; non-numeric text makes Double.parseDouble
				// throw.
				if (!StringUtil.isBlankOrStrNull(value)) {
					excelCell.setCellValue(Double.parseDouble(value));
					excelCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				}
			} else {
				excelCell.setCellValue(new HSSFRichTextString(value));
				excelCell.setCellType(HSSFCell.CELL_TYPE_STRING);
			}
		}
	}

	/**
	 * A covered cell's flags are subtracted to reach the head; at (6,4) with flags 1 and 2 it
	 * reads (5,2).
	 */
	private String getValueAt(int rowIndex, int colIndex, BillFormMergeInfo mergeInfo) throws Throwable {
		String caption = "";

		if (mergeInfo.isMergedHead()) {
			caption = "" + _model.getValueAt(rowIndex, colIndex);
		} else {
			caption = "" + _model.getValueAt(rowIndex - mergeInfo.getMergedRowFlag(), colIndex
					- mergeInfo.getMergedColumnFlag());
		}

		return caption;
	}

	/**
	 * Same head lookup as getValueAt, returning the caption instead of the value.
	 */
	private String getCaption(int rowIndex, int colIndex, BillFormMergeInfo mergeInfo) throws Throwable {
		String caption = "";

		if (mergeInfo.isMergedHead()) {
			caption = _model.getCaptionAt(rowIndex, colIndex);
		} else {
			caption = _model.getCaptionAt(rowIndex - mergeInfo.getMergedRowFlag(), colIndex
					- mergeInfo.getMergedColumnFlag());
		}

		return caption;
	}

	/**
	 * 取合并格在导出范围内的合并区域，只在首个导出的格上返回，其余返回null
	 * 
	 * @param rowIndex
	 * @param colIndex
	 * @param cell2
	 * @return
	 */
	protected Region getMergedRegion(int rowIndex, int colIndex, BillFormCell2 cell2) {
		Region region = null;
		BillFormCell2 headCell = null;

		int rowFrom = -1;
		int colFrom = -1;
		int rowTo = -1;
		int colTo = -1;

		int headCellRow = -1;
		int headCellCol = -1;

		// For a covered cell, the head position comes from its offsets; the head's own merge info
		// then supplies the span.
		if (cell2.isMergedHead()) {
			headCellRow = rowIndex;
			headCellCol = colIndex;
			headCell = cell2;
		} else {
			headCellRow = rowIndex - cell2.getMergeInfo().getMergedRowFlag();
			headCellCol = colIndex - cell2.getMergeInfo().getMergedColumnFlag();
			headCell = _model.getCell(headCellRow, headCellCol);
		}

		BillFormMergeInfo headMergeInfo = headCell.getMergeInfo();

		// end fromX
		for (int i = headCellCol; i <= colIndex; i++) {
			if (this.colMap.get(i) == null) {
				continue;
			}

			if (i == colIndex) {
				break;
			}
			return null;

		}
		colFrom = this.colMap.get(colIndex);

		// end ToX
		for (int i = headCellCol + headMergeInfo.getMergedColumnFlag() - 1; i >= colIndex; i--) {
			if (this.colMap.get(i) == null) {
				continue;
			}

			colTo = this.colMap.get(i);
			break;

		}

		// end fromY
		for (int j = headCellRow; j <= rowIndex; j++) {
			if (this.rowMap.get(j) == null) {
				continue;
			}

			if (j == rowIndex) {
				break;
			}
			return null;

		}
		rowFrom = this.rowMap.get(rowIndex);

		// end Toy
		for (int j = headCellRow + headMergeInfo.getMergedRowFlag() - 1; j >= rowIndex; j--) {
			if (this.rowMap.get(j) == null) {
				continue;
			}

			rowTo = this.rowMap.get(j);
			break;

		}

		region = new Region((short) rowFrom, (short) colFrom, (short) rowTo, (short) colTo);

		return region;

	}
}
