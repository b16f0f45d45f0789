/*
 * Exports a bill to an Excel template the way its parent does, but for grids split into pages it
 * walks every page, so all rows reach the sheet and not only the page on screen. It works on a
 * separate BillViewer built over the caller's bill document, opens one more for each paged grid,
 * and closes each one when done. Head fields all go to the sheet named by HeadField A1, and detail
 * rows are written under their template cells, with later rows moved down to make room. Import is
 * inherited unchanged.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.ModVariable;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.LinkedHashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelSingleHandlerForMultiPages extends ExcelSingleHandler {

	public ExcelSingleHandlerForMultiPages(HSSFWorkbook oWorkbook) {
		super(oWorkbook);
	}

	@Override
	public void exportExcel(BillViewer _ui) throws Throwable {

		BillViewer ui = null;
		// A second viewer over the same document, so paging and active-row changes leave the
		// caller's view alone; it is closed at the end of the method.
		ui = new BillViewer(_ui.getInstanceViewerMgr(), _ui.getBillDoc());
		ui.showBill(false, false, Boolean.valueOf(false), Boolean.valueOf(false),
				Boolean.valueOf(false));

		HSSFCell cell;

		// mainTag表名称。
		HSSFSheet oWorkSheet = oWorkbook.getSheet("HeadField");

		HSSFCell oBillHeadRange = getCell(oWorkSheet, 0, 0);
		String sHeadRangeFormula = "";
		if (oBillHeadRange != null)
			sHeadRangeFormula = oBillHeadRange.getCellFormula();

		// Sheet表名称。
		String strMainTag = "";
		Integer dtlKey = 0;
		LinkedHashMap<Integer, String> mapDtlKey = new LinkedHashMap<Integer, String>();

		if (StringUtil.isBlankOrNull(sHeadRangeFormula) == false) {
			String[] asHeadRangeFormula = sHeadRangeFormula.split("!");
			assert asHeadRangeFormula.length == 2;
			strMainTag = getWorkSheetName(oBillHeadRange);
		}

		BillMetaLinkedTable oTable = ui.getMetaTable();
		int nGridCount = oTable.GetGridCount();
		for (int i = 1; i <= nGridCount; i++) {
			// Group i starts at column 3*i-3, so grid 1 reads column 0 and grid 2 column 3; there
			// is one entry per grid in the meta table, with no stop at a blank formula.
			cell = getCell(oWorkbook.getSheet("DtlField"), 1, 3 * i - 3);
			if (cell != null) {
				String sDtlFormula = cell.getCellFormula();
				String[] asDtlFormula = sDtlFormula.split("!");
				strMainTag = getWorkSheetName(cell);
				mapDtlKey.put(++dtlKey, strMainTag);
				if (strMainTag.length() == 0) {
					strMainTag = getWorkSheetName(cell);
				}
			}
		}

		// 单据索引字段的位置。
		String sBillIndexField = getCellValue(oWorkbook.getSheet("BillKey"), "A3");

		// 二维表位置，无效时取3。
		int nTwoDimeTlbPos = 3;
		cell = getCell(oWorkSheet, "B3");
		if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			nTwoDimeTlbPos = VariantConvertor.toInt(getCellValue(cell));
			if (nTwoDimeTlbPos <= 0)
				nTwoDimeTlbPos = 3;
		}

		// 导出的表格在模板文件中排列的顺序
		String sExportOrder = getCellValue(oWorkbook.getSheet("BillKey"), "C3");

		// 单据头对应的表格名称。
		HSSFSheet oMainWorkSheet = oWorkbook.getSheet(strMainTag);

		// 单据头字段Key与Caption的映射集合。
		BillMetaFieldCollection oHeadFields = oTable.MetaFields;

		// getExportField获得头字段Key与要导出数据excel对应的位置
		LinkedHashMap<String, String[]> fieldMap = getExportField(oWorkSheet, 0);
		LinkedHashMap<String, String> formulaMap = getExportFieldFormula(oWorkSheet, 0);
		Object value = "";
		BillMetaField oField = null;

		// 导出表头的信息。
		for (String sHeadFldKey : fieldMap.keySet()) {
			oField = oHeadFields.Item(sHeadFldKey);

			if (oField != null) {
				// 表头字段对应模板文件中的位置，"B2"
				String sRangPos = fieldMap.get(sHeadFldKey)[0];

				String sFormula = formulaMap.get(sHeadFldKey);
				value = ui.getUIExp().evaluate(sFormula, "");

				// Every head value is written to the one sheet taken from HeadField A1, not to a
				// per-field sheet as in the parent.
				cell = getCell(oMainWorkSheet, sRangPos, true);
				setExcelCellValue(cell, value, oField);
			}
		}

		fieldMap.clear();
		formulaMap.clear();

		oWorkSheet = oWorkbook.getSheet("DtlField");
		// 表格字段Key与Caption的映射集合。
		BillMetaFieldCollection oDtlFields = oTable.MetaFields;

		int nDataRowCount = 0;
		int nExcelRow = 0;
		dtlKey = 0;

		if (oWorkSheet != null && oWorkSheet.getRow(1) != null) {
			// Progress counts grid groups here, not rows: 6 cells give (6+1)/3 = 2, and 5 cells
			// also give 2.
			progressDlg.setDataCount((oWorkSheet.getRow(1).getPhysicalNumberOfCells() + 1) / 3);

			BillFormGrid2 grid2 = null;

			for (int nCol = 0; nCol < oWorkSheet.getRow(1).getPhysicalNumberOfCells(); nCol += 3) {

				// Cancel is checked once per grid, so a grid that has been started is written in
				// full.
				if (progressDlg.checkCancel() == true) {
					setReValue(1);
					break;
				}

				progressDlg.currDataIncrease();
				dtlKey++;
				oMainWorkSheet = oWorkbook.getSheet(mapDtlKey.get(dtlKey));

				String sGridFmla = getCellValue(oWorkSheet, 0, nCol);
				if (StringUtil.isBlankOrNull(sGridFmla)) {
					break;
				}

				int nGridIndex = ModVariable.getExcelGridIndex(sGridFmla);
				int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(nGridIndex);

				BillViewer billUI = null;
				// Only paged grids get a viewer of their own; other grids use ui directly, and
				// only the paged grid's own viewer is closed after the grid.
				boolean isMultiPages = ui.getMetaTable().getUIGrid(nGridIndex).isMultiPages();
				if (isMultiPages) {
					billUI = new BillViewer(ui.getInstanceViewerMgr(), ui.getBillDoc());
					billUI.showBill(false, false, Boolean.valueOf(false), Boolean.valueOf(false),
							Boolean.valueOf(false));
				} else {
					billUI = ui;
				}
				billUI.setActiveGrid(nGridIndex);

				grid2 = ui.getBillForm().getGrid(nGridIndex);

				fieldMap = getExportField(oWorkSheet, nCol);

				if (fieldMap.size() == 0) {
					continue;
				}
				formulaMap = getExportFieldFormula(oWorkSheet, nCol);
				// Reset per grid but not per page, so the pages of one grid follow each other with
				// no gap: after 10 rows from page 0, page 1 starts at the template row + 11.
				nDataRowCount = 1;
				nExcelRow = 0;
				BillFormRow2 row = null;
				BillFormTableModel2 model = billUI.getBillForm().getGrid(nGridIndex).getModel();
				HSSFCellStyle origStyle = null;
				String totalKey = "";
				int pageCount = billUI.getBillDoc().getPageCount(tableIndex);
				for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
					// The page is set on both the ui grid and the billUI grid before gotoPage
					// loads it, so the first and last data rows below refer to that page.
					grid2.setCurrentPage(pageIndex);
					billUI.getBillForm().getGrid(nGridIndex).setCurrentPage(pageIndex);
					billUI.getBillUIForm().gotoPage(nGridIndex, pageIndex, pageCount);
					int lastDataRow = billUI.getLastDataRow(nGridIndex);
					for (int nRow = billUI.getFirstDataRow(nGridIndex); nRow <= lastDataRow; nRow++) {
						billUI.setActiveRow(nRow);
						row = model.getRowByIndex(nRow);
						BKBookmark bkmk = row.bookmark;
						if (row.isNeedLoadData())
							billUI.setRowNoShownEtc(nGridIndex, nRow, bkmk);

						if ((bExportSubtotal == true || bkmk.isSubTotal() == false)
								&& bkmk.isFixRow() == false) {
							for (String sFldKey : fieldMap.keySet()) {

								oField = oDtlFields.Item(sFldKey);
								if (oField == null) {
									continue;
								}
								// 字段对应模板文件中的位置，"B2"
								String sRangPos = fieldMap.get(sFldKey)[0];
								String sFormula = formulaMap.get(sFldKey);
								if (bkmk.isSubTotal()) {
									int colIndex = billUI.getBillUIForm().pGetGridCol(oField);
									totalKey = row.getColumnKey(colIndex);
									if (!(StringUtil.isBlankOrNull(totalKey) || totalKey
											.equalsIgnoreCase(oField.Key))) {
										// 合计行上列Key与oField.Key不同，则oField属于分组合计的字段，取该列字段的标题
										value = billUI.getMetaTable().MetaFields.Item(totalKey).Caption;
									} else {
										value = billUI.getUIExp().evaluate(sFormula, "");
									}
								} else {
									value = billUI.getUIExp().evaluate(sFormula, "");
								}
								int[] aRang = getRang(sRangPos);
								origStyle = getCellStyle(sRangPos);
								if (origStyle == null) {
									origStyle = getCell(oMainWorkSheet, sRangPos, true)
											.getCellStyle();
									addCellStyle(sRangPos, origStyle);
								}

								// 按规定，明细表占用的是一张模板表，一行记录占用一行。
								nExcelRow = aRang[0] + nDataRowCount;

								cell = getCell(oMainWorkSheet, nExcelRow, aRang[1], true);
								setExcelCellValue(cell, value, oField, origStyle);
							}

							// Rows are shifted only when something lies below the record; a record
							// on the last row moves nothing.
							int nLast = oMainWorkSheet.getLastRowNum();
							// 将excel中该行以下的所有行下移一行
							if (nExcelRow != nLast) {
								oMainWorkSheet.shiftRows(nExcelRow + 1, nLast + 1, 1);
							}

							nDataRowCount++;
						}
					}
				}
				if (isMultiPages && billUI != null) {
					billUI.UIClose();
				}
			}
			oWorkbook.setSelectedTab(1);
		}
		// Closes the viewer made at the start, also after a cancel.
		ui.UIClose();
	}
}
