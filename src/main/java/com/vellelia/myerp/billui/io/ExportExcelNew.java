/*
 * Writes a bill grid model's visible rows and selected columns into an HSSF sheet, translating
 * grid indexes to sheet indexes through the inherited rowMap and colMap. exportCellValue walks the
 * grid row by row, creating sheet cells, sizing rows and columns, adding merged regions and then
 * filling values through setCellValue. getMergedRegion records each merge it emits in regionList
 * as an eight-int array: sheet corners in slots 0–3 and grid corners in slots 4–7. getValueAt and
 * getCaption search that list so cells covered by a merge read the head cell's content. A region
 * is recorded only when its head cell is handled, so the head must be processed before the cells
 * it covers, which the row-major loop provides.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.math.BigDecimal;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class ExportExcelNew extends ExportExcel {
	/**
	 * Grid column indexes wrapped in semicolons; cells in a listed column export their raw value
	 * instead of their caption.
	 */
	private String checkBoxIndexs;

	public ExportExcelNew(BillFormGrid2 grid, int left, int top, String _checkBoxIndexs, String modelInURL)
			throws Throwable {
		super(grid, left, top, modelInURL);
		this.checkBoxIndexs = _checkBoxIndexs;
	}

	public ExportExcelNew(BillFormGrid2 grid, int left, int top, String _checkBoxIndexs, String modelInURL,
			int modelSheetAt) throws Throwable {
		super(grid, left, top, modelInURL, modelSheetAt);
		this.checkBoxIndexs = _checkBoxIndexs;
	}

	public ExportExcelNew(BillFormGrid2 grid, int left, int top, String _checkBoxIndexs, HSSFWorkbook modelWb,
			HSSFSheet modelSheet) throws Throwable {
		super(grid, left, top, modelWb, modelSheet);
		this.checkBoxIndexs = _checkBoxIndexs;
	}

	/**
	 * 导出单元格值
	 * 
	 * @throws Throwable
	 */
	@Override
	protected void exportCellValue() throws Throwable {
		// Fills the inherited selectedcols list, which decides which grid columns the inner loop
		// visits.
		setSelectedColumns();

		for (int billRowIndex = this.top; billRowIndex < this.rows; billRowIndex++) {
			// 整行可见

			BillFormRow2 modelRow = model.getRowByIndex(billRowIndex);
			// Hidden or zero-height rows produce no sheet row, so the lookup below only needs
			// rowMap entries for rows that pass this check.
			if (!modelRow.isVisible() || modelRow.getDefHeight() <= 0) {
				continue;
			}

			int excelRowIndex = rowMap.get(billRowIndex);
			HSSFRow xlsRow = sheet.createRow((short) excelRowIndex);
			// Scales grid height by 13.5/17 to points; for example, a grid height of 34 gives a
			// 27-point row.
			xlsRow.setHeightInPoints((short) (modelRow.getDefHeight() * 13.5 / 17.0));
			for (int i = 0; i < this.selectedcols.size(); i++) {
				int billColIndex = this.selectedcols.get(i);
				// Columns with no sheet position in colMap are left out of the export.
				if (colMap.get(billColIndex) == null) {
					continue;
				}
				int excelColIndex = colMap.get(billColIndex);

				// 单格可见

				BillFormCell2 modelCell = modelRow.getCell((short) billColIndex);
				BillFormColumn2 modelColumn = model.getColumnByIndex(billColIndex);

				if (modelCell != null && modelColumn._visible) {
					HSSFCell xlsCell = xlsRow.createCell((short) excelColIndex);
					// POI widths are in 1/256 of a character, so a grid width of 100 becomes 3670.
					sheet.setColumnWidth((short) excelColIndex, (short) (modelColumn._width * 36.7));

					// Only a merge head whose four corners are all mapped yields a region, and
					// each non-null call also appends its region to regionList.
					if (getMergedRegion(modelRow, modelColumn, modelCell) != null) {
						sheet.addMergedRegion(getMergedRegion(modelRow, modelColumn, modelCell));
					}

					setCellValue(xlsCell, billRowIndex, billColIndex);
				}
			}
		}
	}

	/**
	 * Numeric cells are written as numbers, or as the grid cell's ZeroShowString when the value is
	 * zero and the field uses a grid control; other cells get caption text. Cells covered by a
	 * merge take their content from the head through regionList.
	 */
	protected void setCellValue(HSSFCell cell, int rowIndex, int columnIndex) throws Throwable {
		String caption = "";
		BillFormCell2 modelCell = this.model.getCell(rowIndex, columnIndex);
		if (isCellNumric(rowIndex, columnIndex)) { // 数字类型的取值要用数字
			BillMetaField metaField = (BillMetaField) this.model.getCellMetaData(rowIndex, columnIndex);
			String value = "0.0";
			if (modelCell.isMerged() && !modelCell.isMergedHead()) {
				value = VariantConvertor.toString(getValueAt(rowIndex, columnIndex));
				caption = getCaption(rowIndex, columnIndex);
			} else {
				value = VariantConvertor.toString(model.getValueAt(rowIndex, columnIndex));
				caption = model.getCaptionAt(rowIndex, columnIndex);
			}
			// A blank caption leaves the sheet cell empty even when the model holds a number.
			if (!StringUtil.isBlankOrStrNull(caption)) {
				if (metaField != null && metaField.ControlType == EControlType.etGRID) {
					// BigDecimal parsing throws NumberFormatException if the value text is not
					// numeric.
					BigDecimal bd = new BigDecimal(value);
					if (bd.compareTo(BigDecimal.ZERO) == 0 && metaField.getMetaUIGridCell().ZeroShowString != null) {
						value = metaField.getMetaUIGridCell().ZeroShowString;
						cell.setCellValue(new HSSFRichTextString(value));
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					} else {
						cell.setCellValue(VariantConvertor.toDouble(value));
						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					}
				} else {
					cell.setCellValue(VariantConvertor.toDouble(value));
					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
				}
			}
		} else {
			// 非数字类型取文本
			if (modelCell.isMerged() && !modelCell.isMergedHead()) {
				caption = getCaption(rowIndex, columnIndex);
			} else {
				caption = model.getCaptionAt(rowIndex, columnIndex);
			}
			// ischeckbox类型,以实际值为准
			if (this.checkBoxIndexs != null && this.checkBoxIndexs.indexOf(";" + columnIndex + ";") >= 0) {
				if (modelCell.isMerged() && !modelCell.isMergedHead()) {
					caption = "" + getValueAt(rowIndex, columnIndex);
				} else {
					caption = "" + model.getValueAt(rowIndex, columnIndex);
				}
			}
			// getCaption returns "" when no region matches, so null can only come from
			// model.getCaptionAt.
			if (caption != null) {
				cell.setCellValue(new HSSFRichTextString(caption));
			}
		}
	}

	/**
	 * Matches a covered cell only when both its row and column lie strictly after the head's and
	 * within the inclusive end. For grid rows 2..4 and columns 1..3, cell (3,2) reads head (2,1),
	 * while (2,2) finds nothing and returns null.
	 */
	private Object getValueAt(int rowIndex, int colIndex) throws Throwable {
		Object value = null;
		for (int i = 0; i < this.regionList.size(); i++) {
			int[] region = this.regionList.get(i);
			if ((rowIndex > region[4]) && (rowIndex <= region[6]) && (colIndex > region[5])
					&& (colIndex <= region[7])) {
				value = model.getValueAt(region[4], region[5]);
				break;
			}
		}
		return value;
	}

	/**
	 * Same region search as getValueAt, returning the head's caption, or "" when no recorded
	 * region covers the cell.
	 */
	private String getCaption(int rowIndex, int colIndex) throws Throwable {
		String caption = "";
		for (int i = 0; i < this.regionList.size(); i++) {
			int[] region = this.regionList.get(i);

			if ((rowIndex > region[4]) && (rowIndex <= region[6]) && (colIndex > region[5])
					&& (colIndex <= region[7])) {
				caption = model.getCaptionAt(region[4], region[5]);
				break;
			}
		}

		return caption;
	}

	/**
	 * 如果该cell是合并的首格,则取合并的信息
	 */
	@Override
	protected Region getMergedRegion(BillFormRow2 row2, BillFormColumn2 column2, BillFormCell2 cell2) {

		BillFormMergeInfo mergeInfo = cell2.getMergeInfo();

		// Both the cell and its merge info must report a head.
		if (cell2.isMergedHead() && mergeInfo != null && mergeInfo.isMergedHead()) {
			int row1 = row2.getModelIndex();
			int col1 = column2.getModelIndex();

			int[] billRegion = new int[8];
			billRegion[4] = row1; // from row
			billRegion[5] = col1; // from col
			// The merge flags are spans here; a head at row 5, column 2 with flags 3 and 2 covers
			// rows 5..7 and columns 2..3.
			billRegion[6] = (row1 + mergeInfo.getMergedRowFlag() - 1); // to row
			billRegion[7] = (col1 + mergeInfo.getMergedColumnFlag() - 1); // to col

			// If any corner has no sheet position, no merge is emitted and nothing is recorded, so
			// covered cells fall back to empty results.
			if (this.rowMap.get(row1) == null || this.colMap.get(col1) == null
					|| this.rowMap.get(row1 + mergeInfo.getMergedRowFlag() - 1) == null
					|| this.colMap.get(col1 + mergeInfo.getMergedColumnFlag() - 1) == null) {
				return null;
			}

			int rowFrom = this.rowMap.get(row1);
			int colFrom = this.colMap.get(col1);
			int rowTo = this.rowMap.get(row1 + mergeInfo.getMergedRowFlag() - 1);
			int colTo = this.colMap.get(col1 + mergeInfo.getMergedColumnFlag() - 1);

			billRegion[0] = rowFrom;
			billRegion[1] = colFrom;
			billRegion[2] = rowTo;
			billRegion[3] = colTo;

			// Stored so later covered cells in this export can find their head.
			this.regionList.add(billRegion);

			// Region takes first row, first column, last row, last column, each cast to short.
			Region region = new Region((short) rowFrom, (short) colFrom, (short) rowTo, (short) colTo);

			return region;

		}

		return null;
	}
}
