/*
 * Helpers for reading and writing legacy .xls workbooks through Apache POI's HSSF classes. Cells
 * are addressed either by zero-based row and column or by an A1-style reference, which getRang
 * turns into a row/column pair using getColumnIndex and sqr. Reading always yields text: whole
 * numbers lose their fraction and other numbers are rendered through BigDecimal. Bill metadata
 * field types pick numeric cell types and number formats for export. writeExcel saves a workbook,
 * reports a write failure as BKError and shows a dialog on success.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import javax.swing.JOptionPane;

public class ExcelUtil {
	/**
	 * Returns "" for a null sheet but null when the row does not exist.
	 */
	public static String getCellValue(HSSFSheet sheet, int nRow, int nCol) {
		String value = null;
		if (sheet == null)
			return "";
		HSSFRow row = sheet.getRow(nRow);
		if (row != null) {
			value = getCellValue(row.getCell((short) nCol));
		}
		return value;
	}

	@SuppressWarnings("deprecation")
	static public String getCellValue(HSSFCell cell) {
		if (cell != null) {
			switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				// Compares the value with its VariantConvertor.toInt conversion; when they match,
				// as for 3.0, the integer text "3" is returned, otherwise, as for 2.5, BigDecimal
				// of the double's string form gives "2.5".
				if (cell.getNumericCellValue() == VariantConvertor.toInt(Double.valueOf(cell.getNumericCellValue()))) {
					return "" + VariantConvertor.toInt(Double.valueOf(cell.getNumericCellValue()));
				} else {
					BigDecimal b = new BigDecimal("" + cell.getNumericCellValue());
					return b.toString();
				}
			case HSSFCell.CELL_TYPE_STRING:
				return cell.getStringCellValue();
			// Formula, boolean, blank and error cells all fall through to "".
			default:
				break;
			}
		}
		return "";
	}

	public static String getCellValue(HSSFSheet sheet, String sRang) {
		int[] aRang = getRang(sRang);
		return getCellValue(sheet, aRang[0], aRang[1]);
	}

	public static HSSFCell getCell(HSSFSheet sheet, int nRow, int nCol) {
		return getCell(sheet, nRow, nCol, false);
	}

	/**
	 * A missing row is always created, even when needCreate is false; only creating the cell
	 * depends on needCreate.
	 */
	public static HSSFCell getCell(HSSFSheet sheet, int nRow, int nCol, boolean needCreate) {
		if (sheet == null)
			return null;
		HSSFCell cell = null;
		HSSFRow row = sheet.getRow(nRow);
		if (row == null) {
			row = sheet.createRow(nRow);
		}
		cell = row.getCell((short) nCol);
		if (cell == null && needCreate) {
			cell = row.createCell((short) nCol);
		}
		return cell;
	}

	public static HSSFCell getCell(HSSFSheet sheet, String sRang) {
		int[] aRang = getRang(sRang);
		return getCell(sheet, aRang[0], aRang[1]);
	}

	public static HSSFCell getCell(HSSFSheet sheet, String sRang, boolean needCreate) {
		int[] aRang = getRang(sRang);
		return getCell(sheet, aRang[0], aRang[1], needCreate);
	}

	/**
	 * Letters and digits are separated wherever they occur, so "B3" gives column text "B" (index
	 * 1) and row text "3" (index 2), returned as {row, col}.
	 */
	static public int[] getRang(String sRang) {
		String sCol = sRang.replaceAll("[^a-zA-Z]", "");
		String sRow = sRang.replaceAll("[^0-9]", "");
		int[] aRang = new int[2];
		aRang[1] = getColumnIndex(sCol);
		aRang[0] = VariantConvertor.toInt(sRow) - 1;
		return aRang;
	}

	/**
	 * Letters are read left to right as bijective base 26 measured from 'A': each letter except
	 * the last adds (offset+1)·26^position, and the last adds its zero-based offset. For "AB", 'A'
	 * adds 1·26=26 and 'B' adds 1, giving 27.
	 */
	private static int getColumnIndex(String strColumnID) {
		char begin = 'A';
		char end = 'Z';
		int count = end - begin + 1;
		int length = strColumnID.length();
		char c = ' ';
		int columnIndex = 0;
		for (int i = length - 1; i >= 0; i--) {
			c = strColumnID.charAt(length - i - 1);

			if (i == 0)
				columnIndex += ((c - begin));
			else
				columnIndex += ((c - begin) + 1) * sqr(count, i);
		}
		return columnIndex;
	}

	/**
	 * Integer power a^b for b ≥ 0, with b = 0 giving 1.
	 */
	private static int sqr(int a, int b) {
		if (b == 0) {
			return 1;
		}
		int r = a;
		for (int i = 0; i < b - 1; i++)
			r *= a;
		return r;
	}

	@SuppressWarnings("deprecation")
	public static int getExcelCellType(BillMetaField oField) {
		EBillFieldType fieldType = oField.FieldType;
		if (fieldType == EBillFieldType.ebftMoney || fieldType == EBillFieldType.ebftDecimal
				|| fieldType == EBillFieldType.ebftPrice || fieldType == EBillFieldType.ebftAmount
				|| fieldType == EBillFieldType.ebftInt) {
			return HSSFCell.CELL_TYPE_NUMERIC;
		} else {
			return HSSFCell.CELL_TYPE_STRING;
		}
	}

	/**
	 * Each map key names a sheet, and its inner map's size is the number of leading columns to
	 * autosize; each of those columns is then widened by a further 1000 units, which are 1/256 of
	 * a character width.
	 */
	public static void autoCellWidth(HSSFWorkbook oWorkbook,
			HashMap<String, LinkedHashMap<String, String>> excelFieldMap) {
		HSSFSheet oWorkSheet = null;

		for (String name : excelFieldMap.keySet()) {
			oWorkSheet = oWorkbook.getSheet(name);
			int nCount = excelFieldMap.get(name).size();
			for (int i = 0; i < nCount; i++) {
				oWorkSheet.autoSizeColumn((short) i);
				int width = oWorkSheet.getColumnWidth(i);
				oWorkSheet.setColumnWidth(i, width + 1000);
			}
		}
	}

	public static void writeExcel(HSSFWorkbook oWorkbook, String sExportFileName) throws Throwable {
		FileOutputStream out = null;
		try {
			// Appends ".xls" when the trimmed name lacks it, then writes to the trimmed path.
			if (!sExportFileName.trim().endsWith(".xls"))
				sExportFileName += ".xls";
			out = new FileOutputStream(sExportFileName.trim());
			out.flush();
			oWorkbook.write(out);
			out.close();
		} catch (Exception e) {
			App.showErrorBox(e);
			throw new BKError(12345, null, "导出excel失败 ， 文件无法写入。");
		} finally {
			if (out != null) {
				out.close();
			}
		}
		JOptionPaneEx.showMessageDialog(
				null, App.t("导出成功。"),
				App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Returns null for a null or non-numeric field. For example, NumberSepShow with DecScale 2
	 * gives "#,##0.00".
	 */
	public static String createDataFormat(BillMetaField oField) {
		String dataFormat = null;
		if (oField != null) {
			EBillFieldType fieldType = oField.FieldType;
			if (fieldType == EBillFieldType.ebftMoney || fieldType == EBillFieldType.ebftDecimal
					|| fieldType == EBillFieldType.ebftPrice || fieldType == EBillFieldType.ebftAmount
					|| fieldType == EBillFieldType.ebftInt) {
				dataFormat = "#0";
				if (oField.NumberSepShow) {
					dataFormat = "#,##0";
				}
				if (oField.DecScale > 0) {
					dataFormat += ".";
					for (int i = 0; i < oField.DecScale; i++) {
						dataFormat += "0";
					}
				}
			}
		}
		return dataFormat;
	}

	/**
	 * Takes the formula text before the first '!' and returns the piece after its first '('. For
	 * example, "SUM(Sheet2!A1:A3)" yields "Sheet2".
	 */
	public static String getWorkSheetName(HSSFCell cell) {
		if (cell != null) {
			String sDtlFormula = cell.getCellFormula();
			String[] asDtlFormula = sDtlFormula.split("!");
			String[] asWorkSheet = asDtlFormula[0].split("[(]");
			return asWorkSheet[1];
		}
		return "";
	}

	/**
	 * Performs the same extraction as getWorkSheetName and also returns "" for a null cell.
	 */
	public static String getImportSheet(HSSFCell cell) {
		String strMainTag = "";
		if (cell != null) {
			String sDtl = cell.getCellFormula();
			String[] asDtlFormula = sDtl.split("!");
			String[] asWorkSheet = asDtlFormula[0].split("[(]");
			strMainTag = asWorkSheet[1];
		}
		return strMainTag;
	}
}
