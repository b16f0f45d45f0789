/*
 * Imports dictionary records from an Excel workbook into the item service and exports them back to
 * a workbook. Import reads the main data sheet named in the "HeadField" sheet row by row, opening
 * the record whose Code matches exactly or creating a new one. It then fills head fields, adds
 * detail rows whose relational key matches the head row through importDtl, and optionally checks
 * form rules before saving. gridFieldMap, gridRowMap and removedRows are created once per import
 * and passed into importDtl, so each grid's layout and row grouping are read only on the first
 * record. Export opens each record by ID in a viewer and writes its head and details through the
 * inherited exportHead and exportDtl.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.ModVariable;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelBatchHandlerForDic extends ExcelBatchHandlerDefault {

	public ExcelBatchHandlerForDic(HSSFWorkbook oWorkbook) {
		super(oWorkbook);
	}

	@Override
	public void importFromExcel(BillViewer ui) throws Throwable {
		Env env = App.getEnv(ui);
		BillMetaLinkedTable oBillTable = ui.getMetaTable();
		// 获取excel中与单据标识关联的界面操作标识
		String sSaveUIOpt = getCellValue(this.oWorkbook.getSheet("BillKey"), 1, 0);
		// 获取主表页签
		HSSFSheet oHeadSheet = this.oWorkbook.getSheet("HeadField");
		// Cell A1 of the HeadField sheet names the main data sheet; if the cell or sheet is
		// missing, the method returns before the progress dialog, the form or finished() are
		// touched.
		HSSFCell oCell = getCell(oHeadSheet, 0, 0);
		String strMainTag = "";
		if (oCell != null) {
			strMainTag = getWorkSheetName(oCell);
		}
		if (oCell == null || oHeadSheet == null) {
			return;
		}
		// Each entry maps a field key to an array whose first element is a cell location; getRang
		// turns it into a row offset and a column, and the data row number is added to that
		// offset.
		LinkedHashMap<String, String[]> fieldMap = getExportField(oHeadSheet, 0);

		HSSFSheet oWorkSheet = this.oWorkbook.getSheet(strMainTag);
		BillMetaFieldCollection oFields = oBillTable.HeadFields;
		String sItemKey = oBillTable.Key;
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
		BillMetaField oField = null;

		String sElementLoc = "";
		String sElementValue = "";
		String sRelationalValue = ""; // 主子表关联
		// 先处理主表中的其他信息
		int nRow = 1;

		// Grid field layouts and relational-key row groups are cached by grid index across all
		// head rows; removedRows holds the sheet rows consumed by the current record only.
		HashMap<Integer, LinkedHashMap<String, String[]>> gridFieldMap = new HashMap<Integer, LinkedHashMap<String, String[]>>();
		HashMap<Integer, LinkedHashMap<String, ArrayList<Integer>>> gridRowMap = new HashMap<Integer, LinkedHashMap<String, ArrayList<Integer>>>();
		HashMap<HSSFSheet, ArrayList<Integer>> removedRows = new HashMap<HSSFSheet, ArrayList<Integer>>();

		ui.showBill(true, true);

		// Row 0 is the header, so data starts at nRow = 1.
		int nCount = oWorkSheet.getPhysicalNumberOfRows();// 取得有效的行数
		progressDlg.setDataCount(nCount);
		for (; nRow < nCount; nRow++) {
			try {
				// Cleared per row; a row that fails never reaches deleteRows, so its rows stay in
				// the backup file.
				removedRows.clear();
				if (this.progressDlg.checkCancel()) {
					setReValue(1);
					sAllErr += "第 " + nRow + " 行，导入已终止。";
					break;
				}
				progressDlg.currDataIncrease();
				// 清空上一行数据
				ui.getBillDoc().reset();
				ui.getBillDoc().paraDictionary.set("DicConvert", "False"); // 由于导入的值本来就是字典真实值，则取编码时不再进行字典转真实值的转换
				// The head layout must contain a Code entry, because the code cell is what matches
				// a sheet row to an existing record.
				String sCodeLoc = fieldMap.get("Code")[0];
				int[] aCodeRang = getRang(sCodeLoc);
				String sCode = getCellValue(oWorkSheet, aCodeRang[0] + nRow, aCodeRang[1]);
				// A blank code ends the whole import, not just this row, so data below a gap is
				// never read.
				if (StringUtil.isBlankOrNull(sCode)) {
					break;
				}
				// 保存原有筛选, 避免影响原根据导入字典内容来匹配需要到上一条.
				IFilterData oldFilter = dic.getCurFilter();
				// With the filter cleared, locate searches every item; the saved filter is put
				// back after the save.
				dic.setCurFilter(null);
				// 精确查找编码.
				int nID = dic.locate(sCode, "Code", null, EnumItemMatchMask.eimmAll);
				RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
				// A positive ID reopens the stored record; otherwise the record is opened with ID
				// -3, and a row is inserted into every single-row table so that head values have a
				// row to be written into.
				if (nID > 0) {
					BKMItemDBProcess.operationOpenByID(sItemKey, nID, aRst, env);
					ui.getBillDoc().setBillID(nID);
				} else { // 新建
					BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, env);
					// 主子表
					for (int i = 1; i <= oBillTable.GetTableCount(); i++) {
						if (oBillTable.IsSingleTable(i)) {
							aRst.refValue[i - 1].bkFirst();
							aRst.refValue[i - 1].bkInsertRow();
						}
					}
				}
				int currRow = 0;
				for (String sField : fieldMap.keySet()) {
					oField = oFields.Item(sField);
					if (oField != null) {
						sElementLoc = fieldMap.get(sField)[0];
						int[] aRang = getRang(sElementLoc);
						currRow = aRang[0] + nRow;
						sElementValue = getCellValue(oWorkSheet, aRang[0] + nRow, aRang[1]);
						// Blank cells leave existing values alone unless bReplace is set; for
						// example, with bReplace false and nID = 12, an empty cell keeps the
						// stored value, while a new record (nID not positive) takes every cell,
						// blank ones included.
						if (bReplace || nID < 0 || !StringUtil.isBlankOrNull(sElementValue)) {
							Object value = toBillViewerValue(ui, sElementValue, oField, false);
							setDicFieldValue(aRst.refValue, oField, value);
						}
					} else if (sField.equalsIgnoreCase("RelationalKey")) {
						sElementLoc = fieldMap.get(sField)[0];
						int[] aRang = getRang(sElementLoc);
						sRelationalValue = getCellValue(oWorkSheet, aRang[0] + nRow, aRang[1]);
					}
				}

				importDtl(ui, aRst, gridFieldMap, gridRowMap, removedRows, sRelationalValue, bReplace);

				// 数据准备完毕
				for (int i = 0; i < aRst.refValue.length; i++) {
					ui.getBillDoc().setRst(i + 1, aRst.refValue[i]);
				}
				ui.showBill(true, true);
				ui.getBillUIForm().setReadOnly(false);
				// Refreshing the UI status after the rowsets are shown lets the form rules below
				// see the imported values.
				ui.getBillUIForm().setWillSetUIStatus();
				ui.getBillUIForm().setWillAddNewRow();
				ui.getBillUIForm().doWillSetUIStatus();
				
				// #############处理字典的校验BEGIN###############
				if(bCheckUIRule) {
					// Only the first form error is reported; the BKError sends this row to the
					// catch block, so it is neither saved nor removed.
					String sErrDes = BillFormHelp.getFirstError(ui.getBillForm(), 0);
					if (sErrDes.length() > 0) {
						throw new BKError(12345, "", sErrDes);
					}
				}
				// #############处理字典的校验END###############

				if (StringUtil.isBlankOrNull(sSaveUIOpt)) {
					// 保存
					int id = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
					dic.refresh(id);
				} else {
					ui.UIOperation(sSaveUIOpt);
				}
				// 避免影响用户设置到筛选.
				dic.setCurFilter(oldFilter);
				// currRow is the sheet row of the last head field read; adding it together with
				// the detail rows lets deleteRows drop everything this record used.
				addRemovedRow(removedRows, oWorkSheet, currRow);
				deleteRows(removedRows);
				// On this database type each saved record is followed by a 500 ms pause.
				if(env.getDBType() == EnumDBType.edbtMySQL_V)
				{
					Thread.sleep(500);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				String errInfo = "第" + nRow + "行(关联字段 " + sRelationalValue + ")导入错误。";
				// handleErr decides whether to go on; a false result stops the import at this row.
				boolean ret = this.handleErr(e, errInfo, false);
				if (!ret) {
					break;
				}
			}
		}

		ui.resetBillForm();
		ui.getBillUIForm().setReadOnly(true);
		ui.doCloseOpt();

		// The returned path of the file with the remaining rows is added to the error text.
		String sBackUpFile = deleteBlankRowsAndWrite();

		if (this.sAllErr.length() > 0) {
			sAllErr = getErrorInfo() + "\r\n" + sAllErr;
			sAllErr += "\r\n未导入数据保存在" + sBackUpFile;
			this.additionalErrImfor(sAllErr);
		}

		finished();
	}

	/**
	 * Detail grids sit side by side in the DtlField sheet: row 0 holds the grid name and row 1 a
	 * cell naming the grid's data sheet.
	 */
	private void importDtl(BillViewer oViewer, RefParameter<BKRowSet[]> aRst,
			HashMap<Integer, LinkedHashMap<String, String[]>> gridFieldMap,
			HashMap<Integer, LinkedHashMap<String, ArrayList<Integer>>> gridRowMap,
			HashMap<HSSFSheet, ArrayList<Integer>> removedRows, String sHeadRelationalValue, boolean bReplace)
			throws Throwable {
		HSSFSheet oDtlSheet = this.oWorkbook.getSheet("DtlField");
		BillMetaLinkedTable oTable = oViewer.getMetaTable();
		BillMetaFieldCollection oDtlFields = oTable.MetaFields;
		HSSFCell cell = null;
		int nCount = 0;
		String sDtlField = "";
		String sDtlElementValue = "";
		int nGridIndex = 0;
		int nTableIndex = 0;
		LinkedHashMap<String, ArrayList<Integer>> rowNoMap = null;

		if (oDtlSheet == null) {
			return;
		}

		if (oDtlSheet.getRow(1) != null) {
			nCount = oDtlSheet.getRow(1).getPhysicalNumberOfCells();
		}

		// 明细先删除
		if (bReplace) {
			// Each grid occupies three columns, so nCol steps by 3; the first blank grid name ends
			// the scan.
			for (int nCol = 0; nCol < nCount; nCol += 3) {
				cell = getCell(oDtlSheet, 0, nCol);
				if (StringUtil.isBlankOrNull(getCellValue(cell))) {
					break;
				}

				nGridIndex = ModVariable.getExcelGridIndex(getCellValue(cell));
				nTableIndex = oTable.GetTableIndexByGridIndex(nGridIndex);
				// bkDeleteRow followed by bkNext walks the whole rowset, so every existing detail
				// row is removed before the new rows are added.
				aRst.refValue[nTableIndex - 1].bkFirst();
				while (!aRst.refValue[nTableIndex - 1].bkIsAfterLast()) {
					aRst.refValue[nTableIndex - 1].bkDeleteRow();
					aRst.refValue[nTableIndex - 1].bkNext();
				}
			}
		}

		for (int nCol = 0; nCol < nCount; nCol += 3) {
			cell = getCell(oDtlSheet, 0, nCol);
			if (StringUtil.isBlankOrNull(getCellValue(cell))) {
				break;
			}

			nGridIndex = ModVariable.getExcelGridIndex(getCellValue(cell));
			HSSFCell cTitleCell = getCell(oDtlSheet, 1, nCol); // 取导出时标记的隐含列信息
			String workSheetName = getWorkSheetName(cTitleCell);
			HSSFSheet oWorkSheet = this.oWorkbook.getSheet(workSheetName);
			int currRow = 0;
			LinkedHashMap<String, String[]> fieldMap = null;
			if (gridFieldMap.containsKey(nGridIndex)) {
				fieldMap = gridFieldMap.get(nGridIndex);
			} else {
				fieldMap = getExportField(oDtlSheet, nCol);
				gridFieldMap.put(nGridIndex, fieldMap);
			}

			if (fieldMap.size() == 0) {
				continue;
			}

			// The rows of a grid sheet are grouped by relational key value only once, when a grid
			// is first met, and the grouping is reused for every later head row.
			if (!gridRowMap.containsKey(nGridIndex)) {
				for (Iterator<String> it = fieldMap.keySet().iterator(); it.hasNext();) {
					sDtlField = it.next();
					if (sDtlField.equalsIgnoreCase("RelationalKey")) {
						String sDtlElementLoc = fieldMap.get(sDtlField)[0];
						int[] aRang = getRang(sDtlElementLoc);
						rowNoMap = getRowNoByRelation(oWorkSheet, aRang, fieldMap, oDtlFields, removedRows);
						gridRowMap.put(nGridIndex, rowNoMap);
						break;
					}
				}
			} else {
				rowNoMap = gridRowMap.get(nGridIndex);
			}
			nTableIndex = oTable.GetTableIndexByGridIndex(nGridIndex);
			// A grid with no rows for this head's key adds nothing.
			if (rowNoMap == null || rowNoMap.get(sHeadRelationalValue) == null) {
				continue;
			}
			for (Iterator<Integer> it = rowNoMap.get(sHeadRelationalValue).iterator(); it.hasNext();) {
				int row = it.next().intValue();

				currRow = 0;
				// One rowset row is inserted for each grouped sheet row, before its values are
				// checked.
				aRst.refValue[nTableIndex - 1].bkInsertRow();
				for (String sDtlField2 : fieldMap.keySet()) {
					BillMetaField oDtlField = oDtlFields.Item(sDtlField2);
					if (oDtlField == null) {
						continue;
					}

					String sDtlElementLoc = fieldMap.get(sDtlField2)[0];
					int[] aRang = getRang(sDtlElementLoc);
					// The stored row number is offset by one; with a field offset of 0 and row =
					// 4, the value is read from sheet row 5.
					currRow = aRang[0] + row + 1;
					// An invalid row stops filling fields, but the inserted rowset row stays and
					// the row is still marked as removed.
					if (isInValidRow(oWorkSheet, row, fieldMap, oDtlFields)) {
						break;
					}

					sDtlElementValue = getCellValue(oWorkSheet, aRang[0] + row + 1, aRang[1]);
					Object value = toBillViewerValue(oViewer, sDtlElementValue, oDtlField, false);
					setDicFieldValue(aRst.refValue, oDtlField, value);
				}
				addRemovedRow(removedRows, oWorkSheet, currRow);
			}
		}
	}

	/**
	 * Exports every record with an ID above 0 through a new viewer and document, so the caller's
	 * viewer keeps its own bill.
	 */
	@Override
	public void exportExcel(BillViewer ui) throws Throwable {
		BillMetaLinkedTable oTable = ui.getMetaTable();
		BillDocument oDoc = new BillDocument(App.getEnv(ui), oTable);
		BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
		String itemKey = oTable.Key;
		String sSQL = "select id from " + ui.getMetaTable().getTableName(1) + " where id>0 and " + " <dbrights>";
		BKRowSet rst = BKMItemDBProcess.CForItemService_LoadItemData(itemKey, sSQL, 0, 100000, App.getEnv(ui));
		// The HashSet drops duplicate IDs but does not keep the query order.
		Set<Integer> set = new HashSet<Integer>();
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			set.add(rst.bkGetInt("ID"));
			rst.bkNext();
		}
		Integer[] ids = set.toArray(new Integer[0]);
		exportExcel(oViewer, ids);
	}

	@Override
	public void exportExcel(BillViewer ui, Integer[] IDs) throws Throwable {
		Env env = App.getEnv(ui);

		BillMetaLinkedTable oTable = ui.getMetaTable();
		String itemKey = oTable.Key;
		BillDocument oDoc = ui.getBillDoc();

		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		progressDlg.setDataCount(IDs.length);
		// The same document is reused for every ID, and its rowsets are replaced each time.
		for (int nID : IDs) {
			boolean bLoaded = false;
			try {
				if (this.progressDlg.checkCancel()) {
					setReValue(1);
					break;
				}

				progressDlg.currDataIncrease();
				BKMItemDBProcess.operationOpenByID(itemKey, nID, aRst, env);
				for (int i = 1; i <= oTable.GetTableCount(); i++) {
					aRst.refValue[i - 1].bkFirst();
					oDoc.setRst(i, aRst.refValue[i - 1]);
				}

				ui.setBillDoc(oDoc);
				ui.showBill(true, true);
				bLoaded = true;
				exportHead(ui);
				exportDtl(ui);
				ui.resetBillForm();
			} catch (Throwable e) {
				// Errors after loading are not passed to handleErr again; any error stops the
				// export of the remaining IDs.
				if (!bLoaded) {
					handleErr(e, "ID=" + nID + "导出出错。", true);
				}
				this.additionalErrImfor(this.sAllErr);
				break;
			}
		}

		ui.doCloseOpt();
		// Column widths and the selected tab are set once, after all records are written.
		autoCellWidth(excelFieldMap);
		this.oWorkbook.setSelectedTab(1);
	}

	private void setDicFieldValue(BKRowSet[] rst, BillMetaField oField, Object value) throws Throwable {
		// Multi-select values are joined with commas; for example, {"A", "B"} is stored as "A,B".
		if (value != null && value instanceof Object[]) {
			// 字典的多选用","拼接
			value = StringUtil.toString((Object[]) value, ",");
		}

		// Only fields bound to a table location and a column are written, into the rowset at
		// location minus one; other fields are skipped without an error.
		if (oField.getDBLocation() > 0 && !StringUtil.isBlankOrNull(oField.getDBColumnName())) {
			int nIndex = oField.getDBLocation();
			rst[nIndex - 1].bkUpdateObject(oField.DBColumnName, value);
		}
	}
}
