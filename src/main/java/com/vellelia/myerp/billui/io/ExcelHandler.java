/*
 * Abstract base that moves bill data between a BillViewer and an HSSF (.xls) workbook held in
 * oWorkbook. On export, exportToExcel clears the style cache, lets the subclass fill the workbook
 * through exportExcel, and writes the file to exportFilePath only when reValue is still 0. On
 * import, the helpers read the mapping sheets "HeadField" and "DtlField". In those sheets, column
 * nCol holds a formula that points into a data worksheet, and column nCol+2 holds the field key.
 * The "RelationalKey" field marks the column that links head rows to detail rows. Status is shared
 * through reValue (2 after any handled error) and sAllErr, and cell styles are reused through
 * StyleMap.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.FilterData;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Holds one workbook together with the export and import options and the error status; subclasses
 * supply exportExcel, and the importing code uses the protected helpers below.
 */
public abstract class ExcelHandler implements IExcelConst {
	/**
	 * Created in the constructor and used by showProgress, setProgressInfo and finished.
	 */
	protected IProgressDialog progressDlg;
	File wrongFile = null;
	/**
	 * Status code: 0 means nothing failed, and writeExcel and handleErr set it to 2; exportToExcel
	 * writes the file only while it is 0, matching EIOK_V and EIERROR_V.
	 */
	int reValue = 0;
	String failFiles;

	/**
	 * Excels导入基类。
	 * 
	 * @param oWorkbook
	 *            excel工作簿
	 */
	public ExcelHandler(HSSFWorkbook oWorkbook) {
		// The web-middleware mode gets a WebProgressDialog and every other mode a Swing
		// JProgressDialog.
		this.progressDlg = App.isWebMid() ? new WebProgressDialog() : new JProgressDialog(); 
		this.oWorkbook = oWorkbook;
	}
	
	/**
	 * 导入Excel文件
	 * 
	 * @param oViewer
	 *            界面对象
	 */
	public void importFromExcel(BillViewer oViewer) throws Throwable {

	}
	
	/**
	 * 导出Excel文件
	 * 
	 * @param ui
	 *            界面对象
	 */
	public void exportToExcel(BillViewer ui) throws Throwable {
		// Starts each export with an empty style cache, so createCellStyle builds its styles
		// afresh in this workbook instead of reusing entries cached by an earlier run.
		clearStyleMap();
		exportExcel(ui);
		// A subclass or handleErr can set reValue to a nonzero value during exportExcel to skip
		// writing the file; finished still runs, so the progress dialog is closed either way.
		if(reValue==0)
		writeExcel(exportFilePath);
		finished();
	}
	/**
	 * Same sequence as the single-argument export, but passes the chosen IDs to the subclass.
	 */
	public void exportToExcel(BillViewer ui, Integer[] IDs) throws Throwable {
		clearStyleMap();
		exportExcel(ui,IDs);
		if (reValue == 0)
			writeExcel(exportFilePath);
		finished();
	}
	/**
	 * Guards against a handler whose dialog was never set.
	 */
	public void finished() {
		if(progressDlg!=null)
			progressDlg.finished();
	}

	/**
	 * 删除HeadField,DtlField空行
	 * 
	 * @throws BKError
	 */
	public String deleteBlankRowsAndWrite() throws Throwable {
		// 获取单据头
		HSSFSheet oHeadSheet = oWorkbook.getSheet("HeadField");
		// Cell A1 of HeadField holds a formula whose sheet reference names the head data
		// worksheet; getWorkSheetName pulls that name out.
		HSSFCell oCell = getCell(oHeadSheet, 0, 0);
		String strMainTag = "";
		String sBackUpFile = null;
		if (oCell != null) {
			strMainTag = getWorkSheetName(oCell);

			// 获取单据头所对应的workSheet(表头)
			if (oHeadSheet != null) {
				// Column 0 of HeadField maps each head field key to its start cell and sheet name.
				LinkedHashMap<String, String[]> fieldMap = getExportField(
						oHeadSheet, 0);
				HSSFSheet oWorkSheet = oWorkbook.getSheet(strMainTag);
				String sElementLoc = "";
				boolean hasResidualRow = false;
				int[] aRang = null;
				// 删除空行
				for (String sField : fieldMap.keySet()) {
					// The RelationalKey location gives the row and column of the key header cell;
					// the data rows start directly below it.
					if (sField.equalsIgnoreCase("RelationalKey")) {
						sElementLoc = fieldMap.get(sField)[0];
						aRang = getRang(sElementLoc);
						break;
					}

				}
				// Detail sheets are compacted and a backup copy is written only when at least one
				// head row still has a key; otherwise the method returns null.
				hasResidualRow = deleteBlankRows(oWorkSheet, aRang);
				if (hasResidualRow) {
					deleteBlankRowsForDetail();
					// getBackUpPath returns null when no import path was set, and in that case
					// nothing is written.
					sBackUpFile = getBackUpPath();
					if (sBackUpFile != null) {
						writeExcel(sBackUpFile);
						return sBackUpFile;
					}
				}
				return sBackUpFile;
			}
		}
		return sBackUpFile;
	}

	/**
	 * 删除DtlField空行(表体)
	 */
	public void deleteBlankRowsForDetail() {
		// 获取DtlField中的sheet
		HSSFSheet oDtlSheet = oWorkbook.getSheet("DtlField");
		int[] aRang = null;
		if (oDtlSheet == null) {
			return;
		}

		// 获取DtlField中的第一行（第二行被合并了）的列数
		int nCount = oDtlSheet.getRow(1) != null ? oDtlSheet.getRow(1)
				.getPhysicalNumberOfCells() : 0;

		// Each detail table takes three columns (formula, formula text, field key), so the blocks
		// start at columns 0, 3, 6 and so on.
		for (int nCol = 0; nCol < nCount; nCol += 3) {
			// 获取DtlField第一行（第一行合并）（明细表格名）单元格
			HSSFCell cell = getCell(oDtlSheet, 0, nCol);

			// The first block whose row-0 name cell is blank ends the scan.
			if (StringUtil.isBlankOrNull(getCellValue(cell))) {
				break;
			}
			// 获取DtlField第一行（第二行合并）映射名（表体表格名）
			String workSheetName = getWorkSheetName(getCell(oDtlSheet, 1,
					nCol));
			// 映射名对应的WorkSheet
			HSSFSheet oWorkSheet = oWorkbook.getSheet(workSheetName);

			LinkedHashMap<String, String[]> fieldMap = getExportField(oDtlSheet,
					nCol);
			// A block with no field keys has nothing to compact.
			if (fieldMap.size() == 0) {
				continue;
			}
			// 删除空行
			for (String sDtlField : fieldMap.keySet()) {
				if (sDtlField.equalsIgnoreCase("RelationalKey")) {
					String sDtlElementLoc = fieldMap.get(sDtlField)[0];
					aRang = getRang(sDtlElementLoc);
					break;
				}

			}
			// Compacts this detail worksheet using the column of its own RelationalKey.
			deleteBlankRows(oWorkSheet, aRang);
		}
	}

	/**
	 * Closes gaps in a data sheet. Rows are counted from 1 below the key header at aRang, and each
	 * run of non-blank keys is shifted up by the total number of blank rows seen so far, which
	 * packs all kept rows directly under the header. Returns true if any non-blank key was found.
	 */
	private boolean deleteBlankRows(HSSFSheet oWorkSheet, int[] aRang) {
		// 获取单元格的值
		String sRelationalValue = "";
		// 删除
		int startRow = 0;
		int lastRow = 0;
		int blankRow = 0;
		boolean hasResidualRow = false;
		int nCount = oWorkSheet.getLastRowNum();// 获取多少行
		// The loop bound is the sheet's last row number, which is used here as a count of offsets
		// below the key header.
		for (int nRow = 1; nRow <= nCount; nRow++) {

			sRelationalValue = getCellValue(oWorkSheet, aRang[0] + nRow,
					aRang[1]);
			if (StringUtil.isBlankOrNull(sRelationalValue)) {
				// 记录一共有多少个空行
				blankRow++;
			} else {
				// Any non-blank key means the sheet still has data worth keeping.
				hasResidualRow = true;
				if (blankRow > 0) {
					startRow = nRow;

					// 找到最后一个空行的索引
					for (lastRow = nRow; lastRow < nCount; lastRow++) {
						sRelationalValue = getCellValue(oWorkSheet, aRang[0]
								+ lastRow + 1, aRang[1]);
						if (StringUtil.isBlankOrNull(sRelationalValue)) {
							break;
						}
					}
					// Example: with the header at row 3 and offsets 1 and 2 blank, offsets 3 and 4
					// filled and offset 5 blank, blankRow is 2. shiftRows then moves sheet rows
					// 6–7 to rows 4–5, and nRow jumps past the run. Because blankRow never resets,
					// later runs move up by every blank seen before them.
					oWorkSheet.shiftRows(aRang[0] + startRow, aRang[0] + lastRow, -blankRow);
				}
				// 行偏移
				nRow += lastRow - startRow;
			}
		}
		return hasResidualRow;
	}

	/**
	 * Target path for exportToExcel; it must be set before exporting, and writeExcel adds ".xls"
	 * if it is missing.
	 */
	private String exportFilePath = null;

	/**
	 * Source path of the import; getBackUpPath derives the backup file name from it.
	 */
	private String importFilePath = null;

	/**
	 * When false, showProgress leaves the dialog hidden.
	 */
	public boolean progressVisiable = true;

	/**
	 * 设置路径
	 * 
	 * @param filePath
	 */
	public void setExportFilePath(String filePath) {
		exportFilePath = filePath;
	}

	public String getExportFilePath() {
		return exportFilePath;
	}

	public void setImporttFilePath(String filePath) {
		importFilePath = filePath;
	}

	/**
	 * Drops the last four characters of the import path (the extension), adds the fixed suffix,
	 * and tries the names without a number, then 1, 2 and so on with ".xls". The first name that
	 * does not exist wins; for "bill.xls" that is the suffixed name, and then the same name ending
	 * in 1 if that one is taken. Returns null when no import path is set.
	 */
	public String getBackUpPath() {
		String path = null;
		String sBackUpFile = null;
		if (!StringUtil.isBlankOrNull(importFilePath)) {
			path = importFilePath.substring(0, importFilePath.length() - 4)
					+ "未导入数据";
			int i = 0;
			do {
				sBackUpFile = path + (i == 0 ? "" : i) + ".xls";
				File file = new File(sBackUpFile);
				if (!file.exists()) {
					break;
				}
				i++;
			} while (true);
		}
		return sBackUpFile;
	}

	/**
	 * Subclasses fill oWorkbook from the viewer here; exportToExcel writes the result afterwards.
	 */
	public abstract void exportExcel(BillViewer ui) throws Throwable;

	/**
	 * 导出Excel文件
	 * 
	 * @param ui
	 *            界面对象
	 */
	public abstract void exportExcel(BillViewer ui, Integer[] IDs)
			throws Throwable;

	/**
	 * Path of the error log; it is empty until additionalErrImfor creates a temp file or a caller
	 * sets it.
	 */
	private String fileName = "";

	/**
	 * 生成错误日志
	 * 
	 * @param content
	 *            日志内容
	 */
	public void additionalErrImfor(String content) throws IOException {
		// On the first call a temp file named like "Logfile*.tmp" becomes the log. The file is
		// opened in append mode, so successive calls add to the same file. Write failures are
		// printed rather than thrown, and the text is written in the platform default charset.
		File tempFile = null;
		if (StringUtil.isBlankOrNull(fileName)) {
			tempFile = File.createTempFile("Logfile", ".tmp");
			fileName = tempFile.getAbsolutePath();
		}
		BufferedWriter out = null;
		try {

			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(fileName, true)));
			out.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public String getFailFiles() {
		return failFiles;
	}

	public void setFailFiles(String failFiles) {
		this.failFiles = failFiles;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** 文件 */
	protected HSSFWorkbook oWorkbook = null;

	/**
	 * 获取单元格的值
	 * 
	 * @param sheet
	 * @param nRow
	 * @param nCol
	 * @return
	 */
	protected String getCellValue(HSSFSheet sheet, int nRow, int nCol) {
		return ExcelUtil.getCellValue(sheet, nRow, nCol);
	}

	/**
	 * 删除行
	 * 
	 * @param sheet
	 * @param nRow
	 */
	protected void deleteRow(HSSFSheet sheet, int nRow) {
		// HSSFSheet.removeRow clears the row without shifting the rows below it, so other row
		// numbers stay valid; missing rows are skipped.
		HSSFRow row = sheet.getRow(nRow);
		if (row != null)
			sheet.removeRow(row);
	}

	/**
	 * 获取单元格的值
	 * 
	 * @param cell
	 * @return
	 */
	protected String getCellValue(HSSFCell cell) {

		return ExcelUtil.getCellValue(cell);
	}

	/**
	 * 获取单元格的值
	 * 
	 * @param sheet
	 * @param sRang
	 * @return
	 */
	protected String getCellValue(HSSFSheet sheet, String sRang) {
		return ExcelUtil.getCellValue(sheet, sRang);
	}

	/**
	 * 获取单元格
	 * 
	 * @param sheet
	 * @param nRow
	 * @param nCol
	 * @return
	 */
	protected HSSFCell getCell(HSSFSheet sheet, int nRow, int nCol) {

		return getCell(sheet, nRow, nCol, false);
	}

	/**
	 * 获取单元格
	 * 
	 * @param sheet
	 * @param nRow
	 * @param nCol
	 * @param needCreate
	 *            没有单元格是否需要创建
	 * @return
	 */
	protected HSSFCell getCell(HSSFSheet sheet, int nRow, int nCol,
			boolean needCreate) {
		return ExcelUtil.getCell(sheet, nRow, nCol, needCreate);
	}

	/**
	 * 获取单元格
	 * 
	 * @param sheet
	 * @param sRang
	 * @return
	 */
	protected HSSFCell getCell(HSSFSheet sheet, String sRang) {
		return ExcelUtil.getCell(sheet, sRang);
	}

	/**
	 * 获取单元格
	 * 
	 * @param sheet
	 * @param sRang
	 *            范围，如A5
	 * @param needCreate
	 *            没有单元格是否需要创建
	 * @return
	 */
	protected HSSFCell getCell(HSSFSheet sheet, String sRang, boolean needCreate) {
		return ExcelUtil.getCell(sheet, sRang, needCreate);
	}

	/**
	 * 得到区域位置的行、列信息
	 * 
	 * @param sRang
	 *            区域，如：A4:D4
	 * @return [0]行、[1]列
	 */
	protected int[] getRang(String sRang) {
		return ExcelUtil.getRang(sRang);
	}

	/** 单元格格式集合 */
	private HashMap<String, HSSFCellStyle> StyleMap = new HashMap<String, HSSFCellStyle>();

	/**
	 * Replaces only the cache; styles already created in the workbook stay in it.
	 */
	protected void clearStyleMap() {
		StyleMap = new HashMap<String, HSSFCellStyle>();
	}
	protected int getExcelCellType(BillMetaField oField) {
		return ExcelUtil.getExcelCellType(oField);
	}

	/**
	 * For each sheet named in the map, autosizes columns 0 to N-1, where N is that sheet's field
	 * count, on the basis that the fields occupy the leading columns.
	 */
	protected void autoCellWidth(
			HashMap<String, LinkedHashMap<String, String[]>> excelFieldMap) {
		// 自动调整单元格宽度
		HSSFSheet oWorkSheet = null;
		for (String name : excelFieldMap.keySet()) {
			oWorkSheet = oWorkbook.getSheet(name);
			int nCount = excelFieldMap.get(name).size();
			for (int i = 0; i < nCount; i++) {
				oWorkSheet.autoSizeColumn((short) i);
			}
		}
	}

	/**
	 * Scans every row of a mapping sheet. A non-blank key in column nCol+2 produces an entry whose
	 * [0] is the start cell and [1] the sheet name, both taken from the formula in column nCol.
	 * For a formula such as SUM(Items!B5:B200) this gives "B5" and "Items". A repeated key
	 * overwrites the earlier value but keeps its original position in the map.
	 */
	protected LinkedHashMap<String, String[]> getExportField(HSSFSheet sheet,
			int nCol) {
		String sFieldKey = "";
		String sFormula = "";
		RefParameter<String> sAllLoc = new RefParameter<String>();
		String[] elementLoc = null;
		LinkedHashMap<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (int nRow = 0; nRow <= sheet.getLastRowNum(); nRow++) {
			sFieldKey = getCellValue(sheet, nRow, nCol + 2);
			if (!StringUtil.isBlankOrNull(sFieldKey)) {
				elementLoc = new String[2];
				sFormula = getCell(sheet, nRow, nCol).getCellFormula();
				elementLoc[0] = pGetElementLoc(sFormula, sAllLoc);
				elementLoc[1] = getWorkSheetName(getCell(sheet, nRow, nCol));

				if (elementLoc.length == 2)
					map.put(sFieldKey, elementLoc);
			}
		}
		return map;
	}
	/**
	 * Groups data-row indices (0 is the first row below the key header) by their RelationalKey
	 * value in first-seen order, and stops at the first blank key. For example, keys A, B, A give
	 * {A:[0,2], B:[1]}.
	 */
	protected LinkedHashMap<String, ArrayList<Integer>> getRowNoByRelation(
			HSSFSheet sheet, int[] aRang,
			LinkedHashMap<String, String[]> fieldMap,
			BillMetaFieldCollection fields,
			HashMap<HSSFSheet, ArrayList<Integer>> removedRows) {
		LinkedHashMap<String, ArrayList<Integer>> map = new LinkedHashMap<String, ArrayList<Integer>>();
		ArrayList<Integer> arrRows = null;
		int nDataRow = 0;// 数据行数

		do {
			// 获取RelationalKey的值
			String relation = getCellValue(sheet, aRang[0] + nDataRow + 1,
					aRang[1]);
			if (StringUtil.isBlankOrNull(relation)) {
				break;
			}
			if (map.containsKey(relation)) {
				arrRows = map.get(relation);
			} else {
				arrRows = new ArrayList<Integer>();
			}
			arrRows.add(nDataRow);
			map.put(relation, arrRows);
			nDataRow++;
		} while (true);
		return map;
	}

	/**
	 * Maps each field key in column nCol+2 to the text in column nCol+1; keys whose text is blank
	 * are left out.
	 */
	protected LinkedHashMap<String, String> getExportFieldFormula(
			HSSFSheet sheet, int nCol) {
		String sFieldKey = "";
		String sFormula = "";
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (int nRow = 0; nRow <= sheet.getLastRowNum(); nRow++) {
			sFieldKey = getCellValue(sheet, nRow, nCol + 2);
			if (!StringUtil.isBlankOrNull(sFieldKey)) {
				sFormula = getCellValue(sheet, nRow, nCol + 1);
				if (!StringUtil.isBlankOrNull(sFormula))
					map.put(sFieldKey, sFormula);
			}
		}
		return map;
	}

	/**
	 * Returns "" for a formula containing "#REF!" or one that does not split into exactly two
	 * parts on "!". Otherwise it takes the part after "!" up to the first ")", stores that whole
	 * range in sAllLoc, and returns the range's first cell, for example "A5" from "A5:H200)".
	 */
	protected String pGetElementName(String sElementValue,
			RefParameter<String> sAllLoc) {
		String sHeadRangeFormula = sElementValue;
		String[] asHeadRangeFormula = sHeadRangeFormula.split("!");
		if (sHeadRangeFormula.contains("#REF!"))
			return "";
		// 判断公式格式
		if (asHeadRangeFormula.length != 2)
			return "";

		String[] asWorkSheet = asHeadRangeFormula[1].split("[)]");// 直接用（）得出表名也是可以的
		if (sAllLoc != null)
			sAllLoc.refValue = asWorkSheet[0];
		String[] astrArr2 = asWorkSheet[0].split(":");
		return astrArr2[0];

	}

	/**
	 * Same parsing as pGetElementName; getExportField uses this one to find each field's start
	 * cell.
	 */
	protected String pGetElementLoc(String sElementValue,
			RefParameter<String> sAllLoc) {
		String sHeadRangeFormula = sElementValue;
		String[] asHeadRangeFormula = sHeadRangeFormula.split("!");
		if (sHeadRangeFormula.contains("#REF!"))
			return "";
		// 判断公式格式
		if (asHeadRangeFormula.length != 2)
			return "";

		String[] asWorkSheet = asHeadRangeFormula[1].split("[)]");// 直接用（）得出表名也是可以的
		if (sAllLoc != null)
			sAllLoc.refValue = asWorkSheet[0];
		String[] astrArr2 = asWorkSheet[0].split(":");
		return astrArr2[0];

	}

	/**
	 * 写出Excel文件
	 * 
	 * @param sExportFileName
	 *            导出文件路径
	 * @throws Throwable
	 */
	@SuppressWarnings("resource")
	protected void writeExcel(String sExportFileName) throws Throwable {

		FileOutputStream out = null;
		try {

			// The extension check and the file open both use the trimmed name, so surrounding
			// spaces do not produce a second ".xls".
			if (!sExportFileName.trim().endsWith(".xls")) {
				sExportFileName += ".xls";
			}

			out = new FileOutputStream(sExportFileName.trim());
			oWorkbook.write(out);
			out.flush();
			out.close();
		} catch (Throwable e) {
			App.showErrorBox(e);
			reValue = 2;
			throw new BKError(12345, null, "导出excel失败 ， 文件无法写入。");
		} finally {
			// Runs on success and on failure, so the progress dialog is closed in both cases.
			finished();
			if (out != null)
				out.close();
		}
	}

	/**
	 * 获取格式对象
	 * 
	 * @param sRangePos
	 * @return
	 */
	protected HSSFCellStyle getCellStyle(String sRangePos) {
		// Reads the same cache that addCellStyle and createCellStyle fill, keyed here by the
		// caller's range position.
		return StyleMap.get(sRangePos);
	}

	/**
	 * 增加格式
	 * 
	 * @param sRangePos
	 * @param oStyle
	 */
	protected void addCellStyle(String sRangePos, HSSFCellStyle oStyle) {
		StyleMap.put(sRangePos, oStyle);
	}

	/**
	 * 创建cell样式
	 * 
	 * @param oField
	 *            字段对象
	 * @return
	 */
	private HSSFCellStyle createCellStyle(BillMetaField oField,
			HSSFCellStyle origStyle) {
		// Builds the cache key from the data format plus the hash code of the source style, so
		// cells with the same format and source style share one workbook style and the workbook
		// does not get a new style for every cell. For a money field with separators and DecScale
		// 2 and no source style, the key is "#,##0.00".
		String sDataFormat = createDataFormat(oField);
		String sStyleCode = "";
		if (origStyle != null) {
			sStyleCode = String.valueOf(origStyle.hashCode());
		}
		HSSFCellStyle style = null;
		String sKey = sDataFormat + sStyleCode;
		if (!StyleMap.containsKey(sKey)) {
			style = oWorkbook.createCellStyle();
			// 复制单元格边框等样式
			if (origStyle != null) {
				// Only borders and border colours are copied from the source style; font, fill and
				// alignment are not.
				style.setBorderBottom(origStyle.getBorderBottom());
				style.setBorderLeft(origStyle.getBorderLeft());
				style.setBorderRight(origStyle.getBorderRight());
				style.setBorderTop(origStyle.getBorderTop());
				style.setBottomBorderColor(origStyle.getBottomBorderColor());
				style.setLeftBorderColor(origStyle.getLeftBorderColor());
				style.setRightBorderColor(origStyle.getRightBorderColor());
				style.setTopBorderColor(origStyle.getTopBorderColor());

			}
			if (!StringUtil.isBlankOrNull(sDataFormat)) {
				// A negative built-in index means the pattern is not one of the built-in formats,
				// so a custom format is registered in the workbook.
				short format = HSSFDataFormat.getBuiltinFormat(sDataFormat);
				if (format < 0) {
					format = oWorkbook.createDataFormat().getFormat(sDataFormat);
				}
				style.setDataFormat(format);
			}
			StyleMap.put(sKey, style);
		} else {
			style = StyleMap.get(sKey);
		}
		return style;
	}

	/**
	 * 设置Excel单元格的值
	 * 
	 * @param cell
	 *            单元格
	 * @param value
	 *            值
	 * @param oField
	 *            字段对象
	 * @param origStyle
	 *            原单元格样式
	 */
	protected void setExcelCellValue(HSSFCell cell, Object value,
			BillMetaField oField, HSSFCellStyle origStyle) {
		// Strings are tested first, so numeric text stays text; other values that
		// StringUtil.isNumeric accepts become doubles in a numeric cell (type 0). Any other value
		// leaves the cell content unchanged but still gets the style.
		if (value instanceof String) {
			cell.setCellValue(new HSSFRichTextString(value.toString()));
		} else if (StringUtil.isNumeric(value)) {
			cell.setCellValue(VariantConvertor.toDouble(value));
			cell.setCellType(0);// 数字类型
		}
		HSSFCellStyle style = createCellStyle(oField, origStyle);
		cell.setCellStyle(style);
	}
	protected void setExcelCellValue(HSSFCell cell, Object value,
			BillMetaField oField) {
		// Uses the cell's current style as the source for the copied borders.
		this.setExcelCellValue(cell, value, oField, cell.getCellStyle());
	}
	/**
	 * 生成excel的数据格式
	 * 
	 * @param oField
	 * @return
	 */
	protected String createDataFormat(BillMetaField oField) {
		// Only numeric field types get a pattern: "#0", or "#,##0" when separators are shown,
		// followed by DecScale zeros after a point. For example, DecScale 3 without separators
		// gives "#0.000". Every other type returns "", and createCellStyle then sets no data
		// format.
		String dataFormat = "";
		if (oField != null) {

			EBillFieldType fieldType = oField.FieldType;
			if ((fieldType == EBillFieldType.ebftMoney)
					|| (fieldType == EBillFieldType.ebftDecimal)
					|| (fieldType == EBillFieldType.ebftPrice)
					|| (fieldType == EBillFieldType.ebftAmount)
					|| (fieldType == EBillFieldType.ebftInt)) {
				dataFormat = "#0";
				if (oField.NumberSepShow)
					dataFormat = "#,##0";
				if (oField.DecScale > 0) {
					dataFormat += ".";
					for (int i = 0; i < oField.DecScale; i++)
						dataFormat += "0";

				}
			}
		}
		return dataFormat;
	}

	/**
	 * 获取WorkSheet名称
	 * 
	 * @param cell
	 *            所在Cell信息
	 * @return WorkSheet名称
	 */
	protected String getWorkSheetName(HSSFCell cell) {
		// Takes the formula text before "!" and after the first "(", removes any "(&...)" part,
		// and if quotes remain returns what lies between the first and last quote. For example,
		// SUM('Bill Head'!A5:H200) gives Bill Head. A null cell gives "".
		if (cell != null) {
			String sDtlFormula = cell.getCellFormula();
			String[] asDtlFormula = sDtlFormula.split("!");
			int nStart = asDtlFormula[0].indexOf("(");
			String sWorkSheet = asDtlFormula[0].substring(nStart + 1);
			// 去掉 (&xxx) 之类的名称 ，比如
			// =INDIRECT(ADDRESS(1,1,1,1,'&$D$4!A5:H200))
			Pattern pattern = Pattern.compile("[\\(][\\&](.+)[\\)]");
			Matcher matcher = pattern.matcher(sWorkSheet);
			sWorkSheet = matcher.replaceAll("");
			// 去掉 ‘ ’
			pattern = Pattern.compile("[\\'](.+)[\\']");
			matcher = pattern.matcher(sWorkSheet);
			if (matcher.find()) {
				sWorkSheet = matcher.group(1);
			}

			return sWorkSheet;

		} else {
			return "";
		}
	}

	/**
	 * 判断行记录是否有效
	 * 
	 * @param oWorkSheet
	 *            行所在sheet
	 * @param nDataRow
	 *            行数据
	 * @param fieldMap
	 *            字段集合
	 * @param fields
	 *            字段集合集合
	 * @return 是否有效, true-无效, false-有效
	 */

	protected boolean isInValidRow(HSSFSheet oWorkSheet, int nDataRow,
			LinkedHashMap<String, String[]> fieldMap,
			BillMetaFieldCollection fields) {
		// Counts fields that are unknown in the metadata or blank in this row, and stops at the
		// first known field with a value. The row is reported as invalid only if every mapped
		// field was counted, and an empty map also counts as invalid.
		int nNullNum = 0;
		for (String sDtlField : fieldMap.keySet()) {
			BillMetaField oField = fields.Item(sDtlField);
			if (oField == null) {
				nNullNum++;
				continue;
			}
			String elementLoc = fieldMap.get(sDtlField)[0];
			int[] aRang = getRang(elementLoc);
			// Data row 0 sits one row below each field's location cell, hence the +1.
			String elementValue = getCellValue(oWorkSheet, aRang[0] + nDataRow
					+ 1, aRang[1]);//在数据库中，数据是从0开始计算(于表相差1)
			if (!StringUtil.isBlankOrNull(elementValue)) {
				break;
			}
			nNullNum++;
		}
		if (nNullNum == fieldMap.keySet().size()) {
			return true;
		}
		return false;
	}

	/**
	 * 把 Excel文件单元格字符串表示数据值 转成 UI控制使用的数据
	 * 
	 * @param oViewer
	 *            界面
	 * @param sElementValue
	 *            Excel文件单元格字符串表示数据值
	 * @param oField
	 *            字段
	 * @return 返回UI控制使用的数据
	 */
	protected Object toBillViewerValue(BillViewer oViewer,
			String sElementValue, BillMetaField oField, boolean usdFieldFilter) throws Throwable {
		Object value = null;
		if (sElementValue != null)
			sElementValue = sElementValue.trim(); 
		// Fields backed by a dictionary item key (other than item properties) are resolved from
		// text to dictionary IDs. A blank value returns -1 for a single item ID and "" for a
		// multi-item ID.
		if (!StringUtil.isBlankOrNull(oField.getItemKey())
				&& oField.FieldType != EBillFieldType.ebftItemProp) {
			if (StringUtil.isBlankOrNull(sElementValue)) {
				if (oField.FieldType == EBillFieldType.ebftItemID) {
					return -1;
				} else if (oField.FieldType == EBillFieldType.ebftMultiItemID) {
					return "";
				}

			}
			ArrayList<String> codes = new ArrayList<String>();
			ArrayList<Integer> IDs = new ArrayList<Integer>();
			// Keeps only the text before the first space of each ";"-separated entry, so "001
			// Steel;002 Iron" looks up "001" and "002".
			if (oField.FieldType == EBillFieldType.ebftMultiItemID) {
				String[] sMultiItem = sElementValue.split(";");
				for (String sCode : sMultiItem) {
					codes.add(sCode.split(" ")[0]);
				}
			} else {
				codes.add(sElementValue.split(" ")[0]);
			}
			String sItemKey="";
			// An item key flagged as a formula is evaluated by the viewer's expression engine to
			// get the actual key.
			if(oField.isHasFormulaItemKey() && oViewer!=null){
				sItemKey =oViewer.getUIExp().evaluateString(oField.getItemKey(), "计算动态ItemKey");
			}
			else{
				sItemKey = oField.getItemKey();
			}
			String sDicFlt = usdFieldFilter? oViewer.getDictFldFilter(oField) : "";
			// *字典开始
			IDictionary dic = BKDictionarys.getDictInstance(
					App.getEnv(oViewer), sItemKey, "", sDicFlt, false);

			for (int i = 0; i < codes.size(); i++) {
				String sValue = codes.get(i);
				// The dictionary's current filter is saved and restored around each lookup, so the
				// lookup leaves it as it was.
				IFilterData oldFilter = dic.getCurFilter();
				IFilterData filter = new FilterData(sItemKey, sDicFlt,
						"", dic);
				dic.setCurFilter(filter);
				// * 先Code码判断
				int nDictID = dic.locate(sValue, "", filter,
						oField.getItemMatchMask());// 默认的 模式
				if (nDictID < 0) {
					// * 再判断名称
					nDictID = dic.locate(sValue, "Name", new FilterData(
							sItemKey, sDicFlt, "", dic),
							oField.getItemMatchMask());// 默认的 模式
				}
				dic.setCurFilter(oldFilter);
				if (nDictID > 0) {
					IDs.add(nDictID);
				} else if ("-1 全部".equalsIgnoreCase(sElementValue)) {
					IDs.add(-1);
				}
			}
			// No match gives "" for a multi-item field and -1 otherwise; single-item fields are
			// then converted by VariantConvertor.toInt, with null becoming -1.
			if (IDs.size() != 0)
				value = IDs.toArray(new Integer[0]);
			else if (oField.FieldType == EBillFieldType.ebftMultiItemID)
				value = "";
			else
				value = -1;

			if (oField.FieldType != EBillFieldType.ebftMultiItemID) {
				value = VariantConvertor.toInt(value);
				value = value == null ? -1 : value;
			}
		} else {
			value = sElementValue;
			// Grid cells decide the conversion from the cell type mapped to a control type; other
			// fields decide it from the class of their ControlObj. A blank value returns null in
			// both cases.
			if (oField.ControlType == EControlType.etGRID) {
				BillMetaUIGridCell metaCell = (BillMetaUIGridCell) oField.ControlObj;

				EControlType controlType = ModBillFormFunction
						.getEControlTypeFromEGridColType(metaCell.CellType);
				if (StringUtil.isBlankOrNull(sElementValue)) {
					return null;
				} else if (controlType == EControlType.etCOMBOBOX) {
					// Combo boxes keep the code before the first space of the "code name" text.
					value = sElementValue.split(" ")[0];
				} else if (controlType == EControlType.etDATETIME) {
					// Numeric text is treated as an Excel serial date, where the fraction gives
					// the time of day. Other text is parsed with the cell's DateTimeFormat, and a
					// parse failure becomes a RuntimeException that names the value.
					if (StringUtil.isNumeric(sElementValue)) {
						Date tjnyDate = HSSFDateUtil.getJavaDate(Double
								.parseDouble(sElementValue));
						value = tjnyDate;
					} else if (!StringUtil.isBlankOrStrNull(sElementValue)) {
						try {
							value = DateUtil.getDate(sElementValue,
									metaCell.DateTimeFormat);
						} catch (Throwable e) {
							throw new RuntimeException(sElementValue+"无法转换为时间类型。");
						}
					}
				} else if (controlType == EControlType.etCHECKBOX) {
					// Takes the part after the last ":" and maps the literal tested below to 1 and
					// anything else to 0, so "Enabled:是" gives 1.
					String[] checkValue = sElementValue.split(":");
					value = checkValue[checkValue.length - 1];
					if (value.equals("是")) {

						value = 1;
					} else {

						value = 0;
					}

				} else if (controlType == EControlType.etCHECKLISTBOX) {
					// Trims each ";" entry, keeps the code before its first space, skips blank
					// entries, and rejoins with ";" without the leading separator. For example,
					// "01 A; ;02 B" gives "01;02".
					String[] arrValue = sElementValue.split(";");
					String reValue = "";
					for (String sValue : arrValue) {
						sValue = sValue.trim();
						if (!StringUtil.isBlankOrNull(sValue)) {
							reValue += ";" + sValue.split(" ")[0];
						}
					}
					if (!StringUtil.isBlankOrNull(reValue)) {
						reValue = reValue.substring(1);
					}
					value = reValue;
				} else if (controlType == EControlType.etTEXTBOX) {
					// Upper-cases the text first if the cell requires it, then removes every
					// character listed in InvalidChars. For example, with "-/" listed, "ab-1/2"
					// becomes "AB12".
					String reValue = sElementValue;
					if (metaCell.UpperCase) {
						reValue = sElementValue.toUpperCase();
					}
					if (!StringUtil.isBlankOrNull(metaCell.InvalidChars)) {
						String illegalCharacters = metaCell.InvalidChars;
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < reValue.length(); i++) {
							char ch = reValue.charAt(i);
							if (illegalCharacters.indexOf(ch) == -1)
								sb.append(ch);
						}

						reValue = sb.toString();
					}
					value = reValue;
				}

			} else {
				if (StringUtil.isBlankOrNull(sElementValue)) {
					return null;
				} else if ((oField.ControlObj instanceof BillMetaUIComboBox)) {
					String[] cmbValue = sElementValue.split(" ");
					if (cmbValue.length < 1) {
						return null;
					} else {

						value = sElementValue.split(" ")[0];
					}
				} else if (oField.ControlObj instanceof BillMetaUIDateTime) {
					if (StringUtil.isNumeric(sElementValue)) {
						Date tjnyDate = HSSFDateUtil.getJavaDate(Double
								.parseDouble(sElementValue));
						value = tjnyDate;
					} else if (!StringUtil.isBlankOrStrNull(sElementValue)) {

						// 如果是日期类型，首先非正则表达式法校验
						try {
							value = DateUtil.getDate(sElementValue, oField
									.getMetaUIDateTime().DateTimeFormat);
						} catch (Throwable e) {
							throw new RuntimeException(sElementValue+"无法转换为时间类型。");
						}
					}
				} else if ((oField.ControlObj instanceof BillMetaUITextBox)) {
					// Numeric text boxes drop thousands separators, so "1,234.5" becomes "1234.5".
					if (getExcelCellType(oField) == HSSFCell.CELL_TYPE_NUMERIC) {
						value = sElementValue.replaceAll(",", "");
					}
					// For varchar fields the value is rebuilt from the original text with the same
					// upper-case and invalid-character rules used for grid text boxes.
					if (oField.FieldType == EBillFieldType.ebftVarchar) {
						BillMetaUITextBox metaTextBox = (BillMetaUITextBox) oField.ControlObj;
						String reValue = sElementValue;
						if (metaTextBox.UpperCase) {
							reValue = sElementValue.toUpperCase();
						}
						if (!StringUtil
								.isBlankOrNull(metaTextBox.InvalidChars)) {
							String illegalCharacters = metaTextBox.InvalidChars;
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < reValue.length(); i++) {
								char ch = reValue.charAt(i);
								if (illegalCharacters.indexOf(ch) == -1)
									sb.append(ch);
							}

							reValue = sb.toString();
						}
						value = reValue;
					}

				} else if (oField.ControlObj instanceof BillMetaUICheckBox) {
					String[] checkValue = sElementValue.split(":");
					value = checkValue[checkValue.length - 1];
					if (value.equals("是")) {
						value = 1;
					} else {
						value = 0;
					}
				} else if (oField.ControlObj instanceof BillMetaUICheckListBox) {
					String[] arrValue = sElementValue.split(";");
					String reValue = "";
					for (String sValue : arrValue) {
						sValue = sValue.trim();
						if (!StringUtil.isBlankOrNull(sValue)) {
							reValue += ";" + sValue.split(" ")[0];
						}
					}
					if (!StringUtil.isBlankOrNull(reValue)) {
						reValue = reValue.substring(1);
					}
					value = reValue;
				}
			}

		}
		return value;
	}
	
	protected Object toBillViewerValue(BillViewer oViewer,
			String sElementValue, BillMetaField oField) throws Throwable {
			// Applies the viewer's dictionary filter by default.
			return toBillViewerValue(oViewer, sElementValue, oField, true);
	}
	public void setUIVariable(ParaCollection uiVariable) {
		// Writes each entry whose value is not a Map as "key=value" into row 4 of the "BillKey"
		// sheet, creating cells as needed in columns 0, 1, 2 and so on. Map values are skipped and
		// do not use up a column, and the null field means no data format is applied.
		if (uiVariable != null && !uiVariable.isEmpty()) {
			Iterator it = uiVariable.keySet().iterator();
			String key = "";
			Object value = null;
			int nCol = 0;
			String sUIVariable = "";
			while (it.hasNext()) {
				key = (String) it.next();
				value = uiVariable.getObject(key);
				if (!(value instanceof Map)) {
					sUIVariable = key + "=" + value;
					setExcelCellValue(getCell(oWorkbook.getSheet("BillKey"),
							4, nCol, true), sUIVariable, null);
					nCol++;

				}
			}
		}
	}

	/**
	 * 获取UIVariable参数变量
	 * 
	 * @return
	 */
	public ParaCollection getUIVariable() {
		// Reads back the "key=value" cells that setUIVariable wrote in row 4.
		String sUIVariable = "";
		final int START_UIPARAMS = 4;
		HSSFSheet oWorkSheet = oWorkbook.getSheet("BillKey");
		ParaCollection params = new ParaCollection();
		if (oWorkSheet.getRow(START_UIPARAMS) != null) {
			for (int nCol = 0; nCol < oWorkSheet.getRow(START_UIPARAMS)
					.getPhysicalNumberOfCells(); nCol++) {
				sUIVariable = getCellValue(oWorkSheet, START_UIPARAMS, nCol);
				if (!StringUtil.isBlankOrNull(sUIVariable)) {
					// Splits only at the first "=", so values may contain "="; "flt=a=b" gives key
					// "flt" and value "a=b", and every value comes back as a string.
					String[] variables = sUIVariable.split("=",2);
					params.put(variables[0], variables[1]);
				}

			}
		}
		return params;
	}

	/** true-导出表体合计行，false-不导出表体合计行 */
	protected boolean bExportSubtotal = false;

	/**
	 * 设置表体合计行导出属性
	 * 
	 * @param bExportSubtotal
	 *            true-导出表体合计行，false-不导出表体合计行
	 */
	public void setExportSubtotal(boolean bExportSubtotal) {
		this.bExportSubtotal = bExportSubtotal;
	}

	/** 错误信息 */
	protected String sAllErr = "";

	/** 是否全部提示忽略 */
	private boolean importAllStats = false;

	/**
	 * 错误处理
	 * 
	 * @param e
	 *            异常
	 * @param errInfo
	 *            错误前缀
	 * @return
	 */
	protected boolean handleErr(Throwable e, String errInfo, boolean isExport) {
		// Marks the run as failed, then walks the cause chain. The description of the first
		// BKError is used if one is found; otherwise the text of the deepest cause is used, and if
		// that is empty the top message. The prefixed text is added to sAllErr.
		reValue = 2;
		String sErr = "", pErr = "";
		for (Throwable oErr = e; oErr != null; oErr = oErr.getCause()) {
			if (oErr instanceof BKError) {
				sErr = ((BKError) oErr).getErrDes();
				break;
			}
			sErr = oErr.toString();
		}
		if (sErr.length() == 0)
			sErr = e.getMessage();
		if (isExport)
			sErr = errInfo + sErr;
		else {
			sErr = errInfo + sErr;
			pErr = errInfo + "是否继续？";
		}
		sAllErr += sErr + "\r\n";

		// Export errors are only collected; processing always continues.
		if (isExport) {
			return true;
		} else {
			if (importAllStats == false) {
				// When UI rules are not checked, the first import error switches off all later
				// prompts and processing continues.
				if (bCheckUIRule == false) {
					importAllStats = true;
					return true;
				}
				// Web mode never prompts and always continues.
				if(App.isWebMid()){
					int hOpt = 0;
					return true;
				}else{
					Object[] options = { "是", "全是", "否" };
					int hOpt = JOptionPane.showOptionDialog(null, pErr, "Warning",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE, null, options, options[0]);
					// showOptionDialog returns the index of the chosen button: 0 continues, 1
					// (NO_OPTION) continues and stops further prompts, and 2 (CANCEL_OPTION)
					// aborts with false. Closing the dialog returns -1, which continues.
					if (hOpt == JOptionPane.CANCEL_OPTION) {
						sAllErr += errInfo + "导入已终止。";
						return false;
					} else if (hOpt == JOptionPane.NO_OPTION) {
						importAllStats = true;
					}
					return true;
				}
			} else
				return true;
		}
	}

	public void showProgress() {
		// Respects progressVisiable, which callers can turn off to run without the dialog.
		if (progressVisiable)
			progressDlg.setVisible(true);
	}
	public int getReValue() {
		return this.reValue;
	}
	public void setReValue(int value) {
		this.reValue = value;
	}
	/** true-替换整个表体，false-只替换RelationalKey相同，本单中没有的表体记录 */
	protected boolean bReplace = false;

	/** true-校验UI规则，false-不校验 */
	protected boolean bCheckUIRule = true;

	/** 是否执行触发器 */
	protected boolean bRunTriggers = false;
	protected boolean bView = false;

	/**
	 * 是否直接显示关联系统软件数据，而不进行进度条的显示。
	 * 
	 * @param bView
	 *            true-直接显示,false-显示进度条
	 */
	public void setBeView(boolean bView) {
		this.bView = bView;
	}

	/**
	 * 设置替换处理方式
	 * 
	 * @param bReplace
	 *            true-替换整个表体，false-只替换RelationalKey相同，本单中没有的表体记录
	 */
	public void setReplace(boolean bReplace) {
		this.bReplace = bReplace;
	}

	/**
	 * 设置是否需要触发器
	 */
	public void setRunTriggers(boolean bRunTriggers) {
		this.bRunTriggers = bRunTriggers;
	}

	/**
	 * 设置是否需要校验UI规则
	 */
	public void setCheckUIRule(boolean bCheckUIRule) {
		this.bCheckUIRule = bCheckUIRule;
	}

	/**
	 * 设置进度条信息
	 * 
	 * @param info
	 *            信息
	 */
	public void setProgressInfo(String info) {
		// Updates the dialog label; the dialog is always created in the constructor.
		progressDlg.setLabInfo(info);
	}

	/** 错误信息 */
	String errorInfo = "";
	/** 导入成功 */
	public static final int EIOK_V = 0;
	/** 取消导入 */
	public static final int EICANCEL_V = 1;
	/** 导入出错 */
	public static final int EIERROR_V = 2;

	public void setErrorInfo(String info) {
		errorInfo = info;
	}

	/**
	 * 清除错误信息
	 *
	 */
	protected void clearEorrorInfo() {
		errorInfo = "";
	}

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	/** 文件是否锁定，无锁定，因为不是多线程 */
	private boolean locked = false;

	/** 为多线程预留的位置 */
	public void threadLock() {
		// Only sets a flag; nothing in these methods synchronizes threads.
		locked = true;
	}

	/** 为多线程预留的位置 */
	public void threadUnlock() {
		locked = false;
	}

	/** 文件是否锁定，无锁定，因为不是多线程 */
	public boolean isThreadLocked() {
		return locked;
	}
	
	/**
	 * Records a row for later removal at most once per sheet, creating the sheet's list on first
	 * use.
	 */
	protected void addRemovedRow(HashMap<HSSFSheet, ArrayList<Integer>> removedRows, HSSFSheet oWorkSheet, int row){
		ArrayList<Integer> rows = null;
		if(!removedRows.containsKey(oWorkSheet)){
			rows = new ArrayList<Integer>();
			removedRows.put(oWorkSheet, rows);
		}else{
			rows = removedRows.get(oWorkSheet);
		}
		if(!rows.contains(row)){
			rows.add(row);
		}
	}
	
	/**
	 * Removes the collected rows only after processing. Since removeRow does not shift the rows
	 * below, the recorded numbers stay valid whatever order they are removed in.
	 */
	protected void deleteRows(HashMap<HSSFSheet, ArrayList<Integer>> removedRows){
		Iterator<Integer> rows = null;
		int row = -1;
		for(HSSFSheet oWorkSheet : removedRows.keySet()){
			rows = removedRows.get(oWorkSheet).iterator();
			while(rows.hasNext()){
				row = rows.next();
				deleteRow(oWorkSheet, row);
			}
		}
	}
}
