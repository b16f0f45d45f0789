/*
 * Exports bills into worksheets and imports them back. The "HeadField" and "DtlField" config
 * sheets describe where each field goes. On export, each bill ID is loaded through the middle
 * tier's "LoadObject", shown, and written out. Its header goes to one row of the main worksheet,
 * and each grid's rows go to that grid's worksheet. Per-worksheet row counters let later bills
 * append below earlier ones. On import, each main-worksheet row builds a fresh bill. Its
 * RelationalKey value selects the matching detail rows, the bill is saved, and the consumed rows
 * are deleted so only unimported data is written back out.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.ModVariable;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/*
 * 导出时将表头和各明细表分别写入对应的工作表，并通过关联字段（RelationalKey）建立联系。
 * 导入时逐行读取表头，再按关联字段找到对应的明细行，组合后逐张保存单据。
 */
public class ExcelBatchHandlerDefault extends ExcelHandler {
	/**
	 * Keyed by worksheet name, this maps each field key to location strings read from a config
	 * block; element 0 is the cell position parsed by getRang. It is built once per worksheet,
	 * reused for every exported bill, and finally passed to autoCellWidth.
	 */
	protected HashMap<String, LinkedHashMap<String, String[]>> excelFieldMap = new HashMap<String, LinkedHashMap<String, String[]>>();

	/**
	 * Keyed by worksheet name, this maps each field key to the expression that the UI expression
	 * engine evaluates to produce the cell value.
	 */
	protected HashMap<String, LinkedHashMap<String, String>> excelFormulaMap = new HashMap<String, LinkedHashMap<String, String>>();

	/**
	 * Keyed by worksheet name, this holds how many data rows earlier bills already wrote there,
	 * used as the offset for the next bill. Header writes advance it by one per bill; detail
	 * writes advance it by the rows exported.
	 */
	protected HashMap<String, Integer> excelSheetRowMap = new HashMap<String, Integer>();

	public ExcelBatchHandlerDefault(HSSFWorkbook oWorkbook) {
		super(oWorkbook);
	}

	@Override
	public void exportExcel(BillViewer ui, Integer[] IDs) throws Throwable {
		// Dictionary tables produce no output; every other table type is exported for exactly the
		// given IDs, using ui itself as the viewer.
		BillMetaLinkedTable oBillTable = ui.getBillDoc().getMetaTable();
		if (oBillTable.TableType == EBillTableType.ebttDictionary) {
			// 不支持字典表的导出
		} else {
			doExport(ui, IDs);
		}
	}

	@Override
	public void exportExcel(BillViewer ui) throws Throwable {
		BillMetaLinkedTable oBillTable = ui.getBillDoc().getMetaTable();
		// Views go through a separate viewer built on their underlying table, and dictionaries are
		// skipped.
		if (oBillTable.TableType == EBillTableType.ebttView) {
			doExportForView(ui);
		} else if (oBillTable.TableType == EBillTableType.ebttDictionary) {
			// 不支持字典表的导出
		} else {
			doExport(ui);
		}
		// Tab 1 is selected after every branch, including the dictionary branch that wrote
		// nothing.
		oWorkbook.setSelectedTab(1);
	}

	/**
	 * 视图的导出做特殊处理
	 * @param ui
	 * @throws Throwable
	 */
	public boolean doExportForView(BillViewer ui) throws Throwable {
        Integer[] ids = null;
		
        // The document is built from the view's underlying meta table, so each bill is loaded and
        // exported as a full bill rather than as a view row.
        BillDocument oDoc = new BillDocument(App.getEnv(ui), ui.getMetaTable().getMetaTable());
        BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
        oViewer.getUIVariable().putAll(this.getUIVariable());
        
        int nBillID = 0;
    	int nGridIndex = ui.getActiveGrid();
    	// A negative active grid is clamped to 0.
    	nGridIndex = nGridIndex < 0 ? 0: nGridIndex;
    	ui.setActiveGrid(nGridIndex);
    	Set<Integer> set = new HashSet<Integer>();

    	String sBillID = ui.getMetaTable().getBillIDField().Key;
        ArrayList<BKBookmark> aDtlBkmk = new ArrayList<BKBookmark>();
        ArrayList<Integer> aSelectedRows = new ArrayList<Integer>();
        // Each selected row is activated so its bill ID can be read. The HashSet collapses several
        // lines of one bill to one ID, and its iteration order decides the export order.
        ui.getSelectedDtl(aDtlBkmk, nGridIndex, "", false, aSelectedRows);
		for (int rowIndex : aSelectedRows) {
			ui.setActiveRow(rowIndex);
			set.add(VariantConvertor.toInt(ui.getValue(sBillID)));
		}
		// With no selection, every row of the rowset bound to that grid is used, reading the
		// "BillID" column.
		if (set.isEmpty()) {
			int nTableIndex = ui.getMetaTable().GetTableIndexByGridIndex(nGridIndex);
			BKRowSet rst = ui.getBillDoc().getRst(nTableIndex);
			rst.bkFirst();
			while (!rst.bkIsAfterLast()) {
				nBillID = VariantConvertor.toInt(rst.bkGetObject("BillID"));
				set.add(nBillID);
                rst.bkNext();
			}
		}
		ids = set.toArray(new Integer[0]);

		// Unlike doExport(BillViewer), this viewer is given no bill parent.
		this.doExport(oViewer, ids);
		return true;
	}

	/**
	 * 按当前界面数据集1中的BillID逐张导出单据
	 * 
	 * @param ui
	 * @throws Throwable
	 */
	public boolean doExport(BillViewer ui) throws Throwable {
		// Rowset 1 is scanned for "BillID"; duplicates collapse in the set, so each bill is
		// exported once.
		BKRowSet rst = ui.getBillDoc().getRst(1);
		BillDocument oDoc = new BillDocument(App.getEnv(ui), ui.getMetaTable());
	    BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
	    oViewer.setBillParent(ui);
	    oViewer.getUIVariable().putAll(this.getUIVariable());

		Set<Integer> set = new HashSet<Integer>();
		rst.bkFirst();
		while(!rst.bkIsAfterLast())
		{
			set.add(rst.bkGetInt("BillID"));
			rst.bkNext();
		}
		Integer[] ids = set.toArray(new Integer[0]);

		doExport(oViewer, ids);
		return true;
	}

	public void doExport(BillViewer oViewer, Integer[] IDs) throws Throwable {
		Env env = App.getEnv(oViewer);
		
		BillDocument oDoc = oViewer.getBillDoc();
		BillMetaData metaData = oDoc.getMetaTable().getParentMetaData();
		// The progress total is the number of IDs, and each one is counted before it is loaded.
		this.progressDlg.setDataCount(IDs.length);
		for (int nID : IDs) {
			boolean bLoaded = false;
			try {
				// Cancelling sets the return value to 1 and stops, but bills already written stay
				// in the workbook.
				if(this.progressDlg.checkCancel()) {
					this.setReValue(1);
					break;
				}
				this.progressDlg.currDataIncrease();
				// Table 0 is filtered to the single bill. The document is serialized and filled by
				// "LoadObject", and the returned string is loaded back into the same oDoc.
				String sFilter = "BillID=" + nID;
				oDoc.setTableFilter(0, sFilter);
				String sDoc = oDoc.saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject", env);
				oDoc.loadFromStr(metaData, sDoc);
				oViewer.setBillDoc(oDoc);
				oViewer.showBill(true, true);
				// Failures after this point were already reported by exportHead or exportDtl
				// through handleErr before being rethrown, so only load failures are reported
				// here. Either way, the first failure ends the whole export.
				bLoaded = true;
				
				this.exportHead(oViewer);
				this.exportDtl(oViewer);
				oViewer.resetBillForm();
			} catch (Throwable e) {
				if (!bLoaded) {
					handleErr(e, "BillID=" + nID + "导出出错。", true);
				}
				this.additionalErrImfor(this.sAllErr);
				break;
			}

		}
		oViewer.doCloseOpt();
		// Columns are auto-sized for every worksheet that received data, after the viewer is
		// closed.
		this.autoCellWidth(this.excelFieldMap);
	}

	protected void exportDtl(BillViewer ui) throws Throwable {
		int nRow = 0;
		String relationalKey = "";
		HSSFSheet oDtlSheet = oWorkbook.getSheet("DtlField");
		int nGridIndex = 0;
		HSSFCell cell = null;
		String sRangePos, sFormula;
		LinkedHashMap<String, String> formulaMap = null;
		HSSFSheet oWorkSheet = null;
		String workSheetName = "";
		LinkedHashMap<String, String[]> fieldMap = null;
		boolean bHasData = false;

		try {
			if (oDtlSheet != null) {
				// DtlField is read in three-column blocks, one per grid: row 0 holds the grid
				// identifier and row 1 the worksheet name. For example, six cells in row 1 means
				// columns 0 and 3 are examined. A blank identifier ends the scan early.
				int nCount = oDtlSheet.getRow(1) != null ? oDtlSheet.getRow(1).getPhysicalNumberOfCells() : 0;
				for (int nCol = 0; nCol < nCount; nCol += 3) {
					cell = this.getCell(oDtlSheet, 0, nCol);
					if (StringUtil.isBlankOrNull(this.getCellValue(cell))) {
						break;
					}
					nGridIndex = ModVariable.getExcelGridIndex(this.getCellValue(cell));
					workSheetName = getWorkSheetName(this.getCell(oDtlSheet, 1, nCol));
					fieldMap = getFieldMap(oDtlSheet, workSheetName, nCol);
					formulaMap = getFormulaMap(oDtlSheet, workSheetName, nCol);
					
					oWorkSheet = oWorkbook.getSheet(workSheetName);
					
					BillMetaFieldCollection metaFields = ui.getMetaTable().MetaFields;
					// This is the number of rows earlier bills have already written to this
					// worksheet.
					int nStartRow = VariantConvertor.toInt(this.excelSheetRowMap.get(workSheetName));
					
					int nDataRowCount = 0;
					
					int nLastDataRow = ui.getLastDataRow(nGridIndex);
					int nFirstDataRow = ui.getFirstDataRow(nGridIndex);
					ui.setActiveGrid(nGridIndex);
					int nExcelRow = 0;
					
					BillFormTableModel2 model = ui.getBillForm().getGrid(nGridIndex).getModel();
					bHasData = false;
					for (nRow = nFirstDataRow; nRow <= nLastDataRow; nRow++) {
						relationalKey = "";
						// Any row in range marks the grid as having data, even a subtotal or fixed
						// row that is skipped below.
						bHasData = true;
						ui.setActiveRow(nRow);
						
						BillFormRow2 row = model.getRowByIndex(nRow);
						BKBookmark bkmk = row.bookmark; 
						// Rows whose data has not been loaded yet are filled first, so the
						// formulas evaluate real values.
						if (row.isNeedLoadData()) {
							ui.setRowNoShownEtc(nGridIndex, nRow, bkmk);
						}
						if (bkmk.isSubTotal() || bkmk.isFixRow()) {
							// 过滤合计行和固定行
							continue;
						}
						for (String sFldKey : fieldMap.keySet()) {
							BillMetaField oField = metaFields.Item(sFldKey);
							// Keys missing from the grid's meta fields are skipped, except
							// RelationalKey, which exists only in the sheet layout; for it, oField
							// stays null.
							if (oField == null && !sFldKey.equalsIgnoreCase("RelationalKey")) {
								continue;
							}
							sRangePos = fieldMap.get(sFldKey)[0];
							sFormula = formulaMap.get(sFldKey);
							// The formula is evaluated against the row made active above.
							Object value = ui.getUIExp().evaluate(sFormula, "");
							if (sFldKey.equalsIgnoreCase("RelationalKey")) {
								relationalKey = value.toString();
							}
		
							int[] aRang = getRang(sRangePos);
							// The Excel row is the template row offset, plus rows already written
							// for this bill, plus rows from earlier bills, plus one. For example,
							// offset 0 with 5 earlier rows and 2 rows already written gives row 8.
							nExcelRow = aRang[0] + nDataRowCount + nStartRow + 1;
							cell = getCell(oWorkSheet, nExcelRow, aRang[1], true);
		
							// Blank values leave the cell untouched.
							if (!StringUtil.isBlankOrNull(value)) {
								setExcelCellValue(cell, value, oField);
							}
						}
						// Only exported rows are counted, so skipped subtotal and fixed rows leave
						// no gaps on the sheet.
						nDataRowCount++;
					}
					if (bHasData) {
						this.excelSheetRowMap.put(workSheetName, nStartRow + nDataRowCount);
					}
				}
			}
		} catch (Throwable e) {
			// The message names the RelationalKey when it had been evaluated for the failing row,
			// otherwise the grid row number. The rethrow stops doExport.
			String errInfo = "";
			if (StringUtil.isBlankOrNull(relationalKey)) {
				errInfo = "第" + nRow + "行导出出错，";
			} else {
				errInfo = "关联字段" + relationalKey + "导出出错，";
			}
			handleErr(e, errInfo, true);
			throw e;
		}
	}

	/**
	 * The cache is keyed by worksheet name, so a second config block pointing at the same
	 * worksheet reuses the formulas read from the first block's column.
	 */
	protected LinkedHashMap<String, String> getFormulaMap(HSSFSheet oSheet, String workSheetName, int nCol) {
		LinkedHashMap<String, String> formulaMap = null;
		if (excelFormulaMap.containsKey(workSheetName)) {
			formulaMap = excelFormulaMap.get(workSheetName);
		} else {
			formulaMap = getExportFieldFormula(oSheet, nCol);
			excelFormulaMap.put(workSheetName, formulaMap);
		}
		return formulaMap;

	}

	/**
	 * This caches field positions by worksheet name in the same way as getFormulaMap, so the first
	 * block read for a worksheet defines its layout.
	 */
	protected LinkedHashMap<String, String[]> getFieldMap(HSSFSheet oSheet, String workSheetName, int nCol) {
		LinkedHashMap<String, String[]> fieldMap = null;
		if (excelFieldMap.containsKey(workSheetName)) {
			fieldMap = excelFieldMap.get(workSheetName);
		} else {
			fieldMap = getExportField(oSheet, nCol);
			excelFieldMap.put(workSheetName, fieldMap);
		}
		return fieldMap;

	}

	protected void exportHead(BillViewer ui) throws Throwable {
		HSSFSheet oWorkSheet = oWorkbook.getSheet("HeadField");
		String sRangePos, sFormula,relationalKey="";
		// The main worksheet name comes from cell (0,0) of HeadField, and its field layout from
		// config column 0.
		String workSheetName = getWorkSheetName(this.getCell(oWorkSheet, 0, 0));
		Object value = null;
		try {

			LinkedHashMap<String, String[]> fieldMap = getFieldMap(oWorkSheet, workSheetName, 0);
			LinkedHashMap<String, String> formulaMap = getFormulaMap(oWorkSheet, workSheetName, 0);
			HSSFCell cell = null;

			oWorkSheet = oWorkbook.getSheet(workSheetName);
			BillMetaField oField = null;
			BillMetaFieldCollection oHeadFields = ui.getMetaTable().MetaFields;
			int nStartRow = VariantConvertor.toInt(excelSheetRowMap.get(workSheetName));
			for (String sHeadFldKey : fieldMap.keySet()) {
				oField = oHeadFields.Item(sHeadFldKey);
				if (oField == null && !sHeadFldKey.equalsIgnoreCase("RelationalKey")) {
					continue;
				}
				sRangePos = fieldMap.get(sHeadFldKey)[0];
				sFormula = formulaMap.get(sHeadFldKey);
				value = ui.getUIExp().evaluate(sFormula, "");
				
				if (sHeadFldKey.equalsIgnoreCase("RelationalKey")) {
					relationalKey = value.toString();
				}
				int[] aRang = getRang(sRangePos);
				// Each bill's header takes the row below the previous bill's. For example, after
				// two bills nStartRow is 2, so offset 0 writes to row 3.
				cell = this.getCell(oWorkSheet, aRang[0] + nStartRow + 1, aRang[1], true);
				if (!StringUtil.isBlankOrNull(value)) {
					setExcelCellValue(cell, value, oField);
				}
			}
			excelSheetRowMap.put(workSheetName, nStartRow + 1);
		} catch (Throwable e) {
			e.printStackTrace();
			String errInfo = "关联字段" + relationalKey +"导出出错。";
			handleErr(e, errInfo, true);
			throw e;
		}
	}

	/**
	 * Detail rows whose RelationalKey matches the header value are copied into each grid of the
	 * current bill, and every consumed sheet row is recorded in removedRows.
	 */
	private void importDtl(BillViewer oViewer, HashMap<Integer, LinkedHashMap<String, String[]>> gridFieldMap,
			HashMap<Integer, LinkedHashMap<String, ArrayList<Integer>>> gridRowMap,
			HashMap<HSSFSheet, ArrayList<Integer>> removedRows, String sHeadRelationalValue) throws Throwable {
		HSSFSheet oDtlSheet = oWorkbook.getSheet("DtlField");
		BillMetaFieldCollection oDtlFields = oViewer.getMetaTable().MetaFields;
		BillMetaField oDtlField = null;
		LinkedHashMap<String, String[]> fieldMap = null;
		int nGridIndex = 0;
		HSSFCell cell;
		String sDtlField, sDtlElementValue, workSheetName;
		LinkedHashMap<String, ArrayList<Integer>> rowNoMap = null;
		if (oDtlSheet == null) {
			return;
		}
		int nCount = oDtlSheet.getRow(1) != null ? oDtlSheet.getRow(1).getPhysicalNumberOfCells() : 0;
		for (int nCol = 0; nCol < nCount; nCol += 3) {
			cell = this.getCell(oDtlSheet, 0, nCol);
			if (StringUtil.isBlankOrNull(this.getCellValue(cell))) {
				break;
			}
			nGridIndex = ModVariable.getExcelGridIndex(this.getCellValue(cell));
			workSheetName = getWorkSheetName(this.getCell(oDtlSheet, 1, nCol));
			HSSFSheet oWorkSheet = oWorkbook.getSheet(workSheetName);
			oViewer.setActiveGrid(nGridIndex);
			// This cache is keyed by grid index and lives for one whole import, so the layout is
			// read once per grid.
			if (gridFieldMap.containsKey(nGridIndex)) {
				fieldMap = gridFieldMap.get(nGridIndex);
			} else {
				fieldMap = getExportField(oDtlSheet, nCol);
				gridFieldMap.put(nGridIndex, fieldMap);
			}
			if (fieldMap.size() == 0) {
				continue;
			}
			// Sheet rows are grouped by RelationalKey only once per grid and reused for later
			// headers. If the layout lacks RelationalKey, rowNoMap stays null and the grid is
			// skipped.
			if (!gridRowMap.containsKey(nGridIndex)) {
				rowNoMap = null;
				for (String sDtlField1 : fieldMap.keySet()) {
					if (sDtlField1.equalsIgnoreCase("RelationalKey")) {
						// 得到表体的关联列字段的位置
						String sDtlElementLoc = fieldMap.get(sDtlField1)[0];
						int[] aRang = getRang(sDtlElementLoc);
						rowNoMap = getRowNoByRelation(oWorkSheet, aRang, fieldMap, oDtlFields, removedRows);
						gridRowMap.put(nGridIndex, rowNoMap);
						break;
					}
				}
			} else {
				rowNoMap = gridRowMap.get(nGridIndex);
			}
			int sumImportedRow = 0;
			int row, currRow;
			currRow = 0;
			// The grid is skipped when no detail row carries this header's key.
			if ((rowNoMap == null) || (rowNoMap.get(sHeadRelationalValue) == null)) {
				continue;
			}
			for (Iterator<Integer> it = rowNoMap.get(sHeadRelationalValue).iterator(); it
					.hasNext();) {
				row = it.next();
				currRow = 0;
				// The target row is the number already imported, plus the fixed rows before data,
				// plus one. For example, with one leading fixed row, the third detail row goes to
				// grid row 4.
				oViewer.setActiveRow(sumImportedRow + oViewer.getBillDoc().getMetaTable().getUIGrid(nGridIndex).rows.preFixRowCount() + 1);
				for (String element : fieldMap.keySet()) {
					sDtlField = element;
					oDtlField = oDtlFields.Item(sDtlField);
					if (oDtlField == null) {
						continue;
					}
					String sDtlElementLoc = fieldMap.get(sDtlField)[0];
					int[] aRang = getRang(sDtlElementLoc);
					currRow = aRang[0] + row + 1;
					// On an invalid row the field loop stops early, but the updateRow,
					// addRemovedRow and counter steps below still run for it.
					if (isInValidRow(oWorkSheet, row, fieldMap, oDtlFields)) {
						break;
					}
					sDtlElementValue = getCellValue(oWorkSheet, currRow, aRang[1]);
					Object value = toBillViewerValue(oViewer, sDtlElementValue, oDtlField);
					// bRunTriggers drives both trigger flags here, whereas header values always
					// pass false as the second flag.
					oViewer.setValue(oDtlField.Key, this.bRunTriggers, this.bRunTriggers, value);

				}
				oViewer.getBillUIForm().updateRow(true);
				// The row recorded is currRow from the last field visited.
				addRemovedRow(removedRows, oWorkSheet, currRow);
				sumImportedRow++;
			}
		}
	}

	boolean okStats = false;
	@Override
	@SuppressWarnings("null")
	public void importFromExcel(BillViewer oViewer) throws Throwable {
		Env env = App.getEnv(oViewer);
		// Cell (1,0) of "BillKey" names a UI operation used to save; when it is blank, the bill is
		// saved through the middle tier's "SaveObject".
		String sSaveUIOpt = getCellValue(oWorkbook.getSheet("BillKey"), 1, 0);
		HSSFSheet oHeadSheet = oWorkbook.getSheet("HeadField");
		String strMainTag = "";
		HSSFCell oCell = this.getCell(oHeadSheet, 0, 0);
		if (oCell == null) {
			return;
		}
		strMainTag = getWorkSheetName(oCell);
		
		if (oHeadSheet == null) {
			return;
		}
		LinkedHashMap<String,String[]> fieldMap = getExportField(oHeadSheet, 0);
		HSSFSheet oWorkSheet = oWorkbook.getSheet(strMainTag);
		BillMetaFieldCollection oFields = oViewer.getMetaTable().HeadFields;
		BillMetaField oField = null;
		String sElementLoc = "", sElementValue = "";
		String sRelationalValue = "";
		
		// Data starts at row 1, so row 0 of the main worksheet is never imported.
		int nRow = 1;
		HashMap<Integer, LinkedHashMap<String, String[]>> gridFieldMap = new HashMap<Integer, LinkedHashMap<String, String[]>>();
		HashMap<Integer, LinkedHashMap<String, ArrayList<Integer>>> gridRowMap = new HashMap<Integer, LinkedHashMap<String, ArrayList<Integer>>>();
		HashMap<HSSFSheet, ArrayList<Integer>> removedRows = new HashMap<HSSFSheet, ArrayList<Integer>>();

		oViewer.showBill(true, true);
		int nCount = oWorkSheet.getPhysicalNumberOfRows();
		this.progressDlg.setDataCount(nCount);
		for (; nRow < nCount; nRow++)
		{		
			try {					
				// This is cleared at the start of each header row, so rows of a bill whose save
				// failed are never deleted and remain in the output.
				removedRows.clear();
				if (this.progressDlg.checkCancel()) {
					this.setReValue(1);
					this.sAllErr += "第 " + nRow + " 行，导入已终止。";
					break;
				}
				this.progressDlg.currDataIncrease();
				// The document and form are reset and re-armed for a new bill before every row, in
				// this order, so values land on an editable form that has its new row.
				oViewer.getBillDoc().reset();
				oViewer.getBillUIForm().setReadOnly(false);
				oViewer.getBillUIForm().setWillSetUIStatus();
				oViewer.getBillUIForm().setWillAddNewRow();
				oViewer.showBill(true, true);
				oViewer.getBillUIForm().doWillSetUIStatus();
				oViewer.getBillUIForm().doWillAddNewRow();
				oViewer.setMbShowed(true);
				
				int currentRow = 0;

				for (String sField : fieldMap.keySet()) {
					oField = oFields.Item(sField);
					if (oField != null) {
						sElementLoc = fieldMap.get(sField)[0];
						int[] aRang = getRang(sElementLoc);
						// Unlike export, there is no +1 here; nRow itself already starts at 1.
						currentRow = aRang[0] + nRow;
						sElementValue = getCellValue(oWorkSheet, currentRow, aRang[1]);
						Object value = toBillViewerValue(oViewer, sElementValue, oField);
						oViewer.setValue(oField.Key, this.bRunTriggers, false, value);
					} else if (sField.equalsIgnoreCase("RelationalKey")) {
						sElementLoc = fieldMap.get(sField)[0];
						int[] aRang = getRang(sElementLoc);
						currentRow = aRang[0] + nRow;
						sRelationalValue = getCellValue(oWorkSheet, currentRow, aRang[1]);
						// A blank key ends the field loop, and the check below then ends the whole
						// import at that row.
						if (StringUtil.isBlankOrNull(sRelationalValue)) {
							break;
						}
					}
				}

				if (StringUtil.isBlankOrNull(sRelationalValue)) {
					break;
				}
				importDtl(oViewer, gridFieldMap, gridRowMap, removedRows, sRelationalValue);
				// With rule checking on, the first form error is thrown and handled by the catch
				// below like any save failure; otherwise, errors are cleared so they do not block
				// the save.
				if (this.bCheckUIRule) {
					String sErrDes = BillFormHelp.getFirstError(oViewer.getBillForm(), 0);
					if (sErrDes.length() > 0) {
						throw new BKError(12345, "", sErrDes);
					}
				} 
				else
				{
					if( oViewer.getBillForm() != null ) {
						oViewer.getBillForm().removeAllErrInformation();
					}
				}
				if (StringUtil.isBlankOrNull(sSaveUIOpt)) {
					BillMidLib.MBillContext_MidSubOperation(oViewer.getBillDoc().saveToStr(),
							"SaveObject", env);
				} else {
					oViewer.UIOperation(sSaveUIOpt);
				}
				oViewer.resetBillForm();
				// The header row joins its detail rows, and all are deleted only after a
				// successful save.
				addRemovedRow(removedRows, oWorkSheet, currentRow);
				deleteRows(removedRows);
			} catch (Throwable e) {
				e.printStackTrace();
				String errInfo = "关联字段 : " + sRelationalValue + "导入错误。";
				boolean ret = handleErr(e, errInfo, false);
				// handleErr's result decides whether the import continues with the next row or
				// stops.
				if (!ret) {
					break;
				} else {
					continue;
				}
			}
		}
		oViewer.resetBillForm();
		oViewer.getBillUIForm().setReadOnly(true);
		oViewer.doCloseOpt();

		// The remaining rows are written out. When errors occurred, the message is prefixed and
		// the file is either attached (web middle tier) or its path is appended.
		String sBackUpFile = deleteBlankRowsAndWrite();
		if (sAllErr.length() > 0) {
			sAllErr = getErrorInfo() + "\r\n" + sAllErr;
			if (App.isWebMid()) {
				sAllErr += ",未导入数据保存在下载的附件中";
				this.setFailFiles(sBackUpFile);
			} else {
				sAllErr += "\r\n未导入数据保存在" + sBackUpFile;
				this.additionalErrImfor(sAllErr);
			}
		}
		finished();
	}
}
