/*
 * Reads an .xls workbook and fills a new bill in a BillViewer from it. The first cell of the
 * 'BillKey' sheet names the bill type. 'HeadField' lists head fields one per row, with the field
 * key in column C and, in column A, a formula pointing at the value cell on a data sheet.
 * 'DtlField' gives each grid a three-column block, with the grid caption in row 0 and its fields
 * below. Values are read from the data sheet named inside those formulas, matched to dictionary
 * IDs for item fields, and written with setValue: head fields first, then grid rows until a row
 * comes back empty.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.ModVariable;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.FileInputStream;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ImportExcel {
	/**
	 * Returns the text of numeric and string cells, and null for a missing row, a missing cell or
	 * any other cell type such as blank or formula. Numbers go through double-to-string
	 * concatenation, so a cell holding 5 gives "5.0".
	 */
	private static String getCellValue(HSSFSheet sheet, int nRow, int nCol) {
		String value = null;
		HSSFRow row = sheet.getRow(nRow);
		if (row != null) {
			HSSFCell cell = row.getCell((short) nCol);
			if (cell != null) {
				switch (cell.getCellType()) {
				case HSSFCell.CELL_TYPE_NUMERIC: // 数值型
					value = "" + cell.getNumericCellValue();
					break;
				case HSSFCell.CELL_TYPE_STRING: // 字符串型
					value = cell.getStringCellValue();
					break;
				default:
					break;
				}
			}
		}
		return value;
	}

	private static String getCellValue(HSSFSheet sheet, String sRang) {
		// "A12"
		int[] aRang = getRang(sRang);
		return getCellValue(sheet, aRang[0], aRang[1]);
	}

	/**
	 * Unlike the int overload of getCellValue, this does not check for a missing row, so the row
	 * must exist.
	 */
	private static HSSFCell getCell(HSSFSheet sheet, int nRow, int nCol) {
		return sheet.getRow(nRow).getCell((short) nCol);
	}

	private HSSFCell getCell(HSSFSheet sheet, String sRang) {
		int[] aRang = getRang(sRang);
		return getCell(sheet, aRang[0], aRang[1]);
	}

	// sRang "A2"; a leading "(" is dropped, and "A12" gives {11, 0}.
	private static int[] getRang(String sRang) {
		return ExcelUtil.getRang(sRang);
	}

	// sHeadRangFormula: =MainData!(B1)
	// return B1
	private static String pGetElementLoc(String sElementValue, RefParameter<String> sAllLoc) {
		String sHeadRangeFormula = sElementValue;
		String[] asHeadRangeFormula = sHeadRangeFormula.split("!");
		String[] asWorkSheet = asHeadRangeFormula[1].split("[)]");// =MainData!(B1)
		if (sAllLoc != null) {
			sAllLoc.refValue = asWorkSheet[0];
		}

		String[] astrArr2 = asWorkSheet[0].split(":");
		return astrArr2[0];
	}

	/**
	 * Maps each detail field key, read from column nCol+2 on rows 1 onward, to the top-left cell
	 * of the range in the formula at column nCol of the same row. Every row up to
	 * getPhysicalNumberOfRows must have a formula cell at nCol, and a repeated key keeps the
	 * location from the last such row.
	 */
	private static HashMap<String, String> getExportField(HSSFSheet sheet, int nCol) {
		String sDtlFldKey = "";
		RefParameter<String> sAllLoc = new RefParameter<String>();
		String sDtlElementLoc = "";
		HashMap<String, String> map = new HashMap<String, String>();
		for (int nRow = 1; nRow < sheet.getPhysicalNumberOfRows(); nRow++) {
			sDtlFldKey = getCellValue(sheet, nRow, nCol + 2);
			sDtlElementLoc = pGetElementLoc(getCell(sheet, nRow, nCol).getCellFormula(), sAllLoc);
			map.put(sDtlFldKey, sDtlElementLoc);
		}

		return map;
	}

	// import data from Excel
	public static void importBillFromExcel(Env env, IBillViewerMgr viewerMgr, String sImportFileName) throws Exception, Throwable {
		String strHeadTag = "HeadField";
		String strDtlTag = "DtlField";
		String strBillKeyTag = "BillKey";

		HSSFWorkbook oWorkbook = new HSSFWorkbook(new FileInputStream(sImportFileName));
		// The first cell of the 'BillKey' sheet holds the key that selects the bill's metadata
		// table.
		String strBillKey = getCellValue(oWorkbook.getSheet(strBillKeyTag), 0, 0);

		// Initial Viewer
		BillMetaLinkedTable oBillTable = BillUIHelp.getMetaTable(strBillKey);

		BillDocument oBillDoc = new BillDocument(env, oBillTable);
		BillViewer oViewer = new BillViewer(viewerMgr, oBillDoc);
		// The viewer is put into New mode before any setValue, so the imported values fill a fresh
		// bill.
		oViewer.UIOperation("New");

		// Get Excel
		HSSFSheet oWorkSheet = oWorkbook.getSheet(strHeadTag);
		HSSFCell oBillHeadRange = getCell(oWorkSheet, 0, 0);
		// Cell A1 of HeadField holds a formula whose text names the data sheet; when it is blank,
		// the data sheet is found from the detail sheet instead.
		String sHeadRangeFormula = oBillHeadRange.getCellFormula();// =MainData!(A1:B5)
		String strMainTag = "";
		int nDictID = 0;

		if (!StringUtil.isBlankOrNull(sHeadRangeFormula)) {
			String[] asHeadRangeFormula = sHeadRangeFormula.split("!");
			if (asHeadRangeFormula.length != 2) {
				assert false;
			}

			// The data sheet name is the text between '(' and '!', so "(MainData!A1:B5)" gives
			// "MainData".
			String[] asWorkSheet = asHeadRangeFormula[0].split("[(]");
			if (asWorkSheet.length != 2) {
				assert false;
			}
			strMainTag = asWorkSheet[1];

			// loop get field
			BillMetaFieldCollection oHeadFields = oBillTable.HeadFields;
			int i = 0;

			// Walks the HeadField rows from row 0 and stops at the first row whose column C is
			// blank; keys that are not head fields of the table are skipped.
			while (true) {

				String sHeadFldKey = getCellValue(oWorkSheet, i, 2);// CaptionField

				if (StringUtil.isBlankOrNull(sHeadFldKey)) {
					break;
				}

				if (oHeadFields.exists(sHeadFldKey)) {
					BillMetaField oHeadField = oHeadFields.Item(sHeadFldKey);

					String sHeadElementLoc = pGetElementLoc(getCell(oWorkSheet, i, 0).getCellFormula(), null);// =BaseData!(A2:B2)

					String sHeadElementValue = getCellValue(oWorkbook.getSheet(strMainTag), sHeadElementLoc);// =BaseData!(A2:B2)

					// add drop down items process
					if (!StringUtil.isBlankOrNull(oHeadField.getItemKey())) {
						IDictionary dic = oViewer.getDictionary(oHeadField);
						nDictID = dic.locate(sHeadElementValue, "", null, null);

						if (nDictID < 0) {
							nDictID = dic.locate(sHeadElementValue, "Name", null, null);
						}
						if (nDictID > 0) {
							oViewer.setValue(oHeadField.Key, true, false, nDictID);
						}
					} else  if (oHeadField.FieldType != EBillFieldType.ebftStatus && !StringUtil.isBlankOrNull(sHeadElementValue)){
						// Setvalue
						oViewer.setValue(oHeadField.Key, true, false, sHeadElementValue);
					}
				}
				i++;
			}

		} else {
			// No Head field
			String sDtl = getCell(oWorkbook.getSheet(strDtlTag), 1, oBillTable.GetGridCount() * 3 - 3).getCellFormula();
			String[] asDtlFormula = sDtl.split("!");
			String[] asWorkSheet = asDtlFormula[0].split("[(]");
			strMainTag = asWorkSheet[1];
		}

		// Get Dtl Field
		oWorkSheet = oWorkbook.getSheet(strDtlTag);
		int nGridIndex = 0;
		// check the no field cell and loop
		for (int nCol = 0; nCol < oWorkSheet.getRow(1).getPhysicalNumberOfCells(); nCol += 3) {
			// check
			if (StringUtil.isBlankOrNull(getCellValue(oWorkSheet, 0, nCol))) {
				break;
			}

			// get dtl fields include no.
			nGridIndex = ModVariable.getExcelGridIndex(getCellValue(oWorkSheet, 0, nCol));// GridCaption
			BillMetaFieldCollection oDtlFields = oBillTable.getDtlFields(nGridIndex);
			// add new row
			oViewer.setActiveGrid(nGridIndex);
			// get Field
			HashMap<String, String> map = getExportField(oWorkSheet, nCol);// get Excel dtl fields
			int nNullNum = 0;
			boolean bHasData = true;
			// Data row n of the grid is read n rows below each field's start cell on the data
			// sheet, and goes to viewer row n + preFixRowCount + 1.
			for (int n = 0; true; n++) {
				nNullNum = 0;
				oViewer.setActiveRow(n + oViewer.getBillDoc().getMetaTable().getUIGrid(nGridIndex).rows.preFixRowCount() + 1);// add row

				for (String sDtlField : map.keySet()) { // loop dtl fields
					if (oDtlFields.exists(sDtlField)) {
						BillMetaField oDtlField = oDtlFields.Item(sDtlField);
						String sDtlElementLoc = map.get(sDtlField);// =BaseData!(A2:B8)
						int[] aRang = getRang(sDtlElementLoc);
						String sDtlElementValue = getCellValue(oWorkbook.getSheet(strMainTag), aRang[0]
								+ n, aRang[1]);

						// A dictionary field whose property key is Code or ID is looked up as at
						// the head. Dictionary fields with any other property key are left unset,
						// and plain fields take only non-empty text.
						if (sDtlElementValue != null) {
							// add drop down cell process
							if ((!StringUtil.isBlankOrNull(oDtlField.getItemKey()) && oDtlField.getItemPropKey()
									.equalsIgnoreCase("Code"))
									|| (!StringUtil.isBlankOrNull(oDtlField.getItemKey()) && oDtlField
											.getItemPropKey().equalsIgnoreCase("ID"))) {
								IDictionary dic = oViewer.getDictionary(oDtlField);
								nDictID = dic.locate(sDtlElementValue, "", null, null);
								if (nDictID < 0) {
									nDictID = dic.locate(sDtlElementValue, "Name", null, null);
								}
								if (nDictID > 0) {
									oViewer.setValue(oDtlField.Key, true, false, nDictID);
								}
							} else {
								if (StringUtil.isBlankOrNull(oDtlField.getItemKey()) && sDtlElementValue.length() > 0) {
									// Setvalue
									oViewer.setValue(oDtlField.Key, true, false, sDtlElementValue);
								}
							}

						} else {
							nNullNum++;
						}
					} else {
						nNullNum++;
					}
					// A field counts as empty when its cell is null or it is not in this grid.
					// Only when every map key counts as empty, for example 3 of 3, is the row
					// treated as the end of the data.
					if (nNullNum == map.keySet().size()) {
						bHasData = false;
					}

				}

				// The row is committed before the end check, so the final empty row is also passed
				// to updateRow.
				oViewer.getBillUIForm().updateRow(true);
				if (!bHasData) {
					break;
				}
			}
		}
	}

}
