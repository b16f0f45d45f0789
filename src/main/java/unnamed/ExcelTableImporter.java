/*
 * Loads an .xls workbook into the row sets of a DictImporter built around the given linked table.
 * load opens the workbook, then hasPrimaryTable reads the "Tables" sheet: column 1 names each
 * table to load and column 0 may mark one as "Primary". Only when a listed dictionary table is
 * marked primary does load open the row sets, import each listed sheet and then call importDict.
 * Sheets are matched to table names ignoring case; dictionary tables go through importPrimarySheet
 * and the others through importSheet, which also records each row's code key in matchedKeys. Each
 * step returns a boolean, the chain stops at the first false, and a thrown error is printed while
 * load returns the flag as last set.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import java.io.FileInputStream;
import java.util.Date;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class ExcelTableImporter {

	private String filePath = null;
	private HSSFWorkbook book;
	private DictImporter importContext = null;
	/**
	 * Table names read from the Tables sheet, in row order; importTables walks this list.
	 */
	private Vector tableNames = null;

	public ExcelTableImporter(BillMetaLinkedTable table, String filePath) {
		this.filePath = filePath;
		this.importContext = new DictImporter(table, null);
		this.tableNames = new Vector();
	}

	public final boolean load() {
		// Despite its name, true here means every step so far has succeeded.
		boolean error = false;
		try {
			FileInputStream input = null;
			try {
				input = new FileInputStream(this.filePath.trim());
				this.book = new HSSFWorkbook(input);
				input.close();
			} catch (Exception exp) {
				// Any failure opening or parsing the file is turned into a BKError, which the
				// outer catch prints, so load returns false.
				throw new BKError(12345, null, "!");
			} finally {
				if (input != null)
					input.close();
			}

			error = this.hasPrimaryTable();
			if (error) {
				// The row sets are opened only once the Tables sheet has passed its checks.
				this.importContext.rowSets = this.importContext.openBill(-2);
				error = this.importTables();
			}

			if (error)
				error = this.importContext.importDict();
		} catch (Throwable ex) {

			ex.printStackTrace();
		}
		return error;
	}

	private boolean importTables() {
		boolean ok = true;
		String tabName = "";
		// The loop stops at the first table that fails, so later sheets are not imported.
		for (int i = 0; i < this.tableNames.size() && ok; i++) {
			tabName = (String) this.tableNames.get(i);
			int tableIndex = this.importContext.getTableIndex(tabName);
			// An unknown name marks failure, and the import below is skipped for it; a known table
			// with no matching sheet is skipped without failing.
			if (tableIndex <= 0) {
				ok = false;
			}

			HSSFSheet sheet = this.findSheetByName(tabName);
			if (sheet != null && tableIndex > 0) {
				if (this.importContext.isDictTable(tableIndex)) {
					ok = this.importPrimarySheet(sheet);
				} else {

					ok = this.importSheet(tableIndex, sheet);
				}

			}

		}

		return ok;
	}

	private HSSFSheet findSheetByName(String sheetName) {
		HSSFSheet sheet = null;

		// The first sheet whose name matches ignoring case wins, and null is returned when none
		// does.
		for (int i = 0; i < this.book.getNumberOfSheets(); ++i) {
			if (sheetName.equalsIgnoreCase(this.book.getSheetName(i))) {
				sheet = this.book.getSheetAt(i);
				break;
			}
		}

		return sheet;
	}

	/**
	 * The first row names fields of the dictionary's primary table, and a blank header cell gives
	 * false. Each later row present in the sheet inserts one row; missing rows are skipped.
	 */
	private boolean importPrimarySheet(HSSFSheet sheet) {
		boolean ok = true;
		HSSFRow line = sheet.getRow(sheet.getFirstRowNum());
		if (line == null) {
			ok = false;
		} else {
			BillDataAgent table = this.importContext
					.getRowSetAt(this.importContext.table
							.getDictPrimaryTableIndex());
			Vector cols = new Vector();
			// POI's getLastCellNum is one past the last cell, so this covers every header cell;
			// cols[k] holds the field for the k-th header cell.
			for (int i = line.getFirstCellNum(); i < line.getLastCellNum(); ++i) {
				String v = this.getCellString(line.getCell((short) i));
				if (StringUtil.isBlankOrNull(v)) {
					ok = false;
					break;
				}

				int colIndex = table.getFieldIndex(v);
				table.checkFieldIndex(colIndex);
				cols.add(new Integer(colIndex));
			}

			if (ok) {
				short firstCol = line.getFirstCellNum();
				for (int i = sheet.getFirstRowNum() + 1; i <= sheet
						.getLastRowNum(); ++i) {
					line = sheet.getRow(i);
					if (line == null)
						continue;
					// Each sheet row present adds one row, filled from the cells that follow.
					table.insertRow();

					int colIndex = firstCol;

					// j counts from the header's first cell, so values pair with header fields by
					// offset from that cell.
					for (int j = 0; colIndex < line.getLastCellNum() && j < cols.size(); ++colIndex) {
						HSSFCell col = line.getCell((short) colIndex);
						Object v = getCellValue(col);
						table.setFieldValue(((Integer) cols.get(j)).intValue(),
								v);
						++j;
					}
				}
			}
		}

		return ok;
	}

	private boolean importSheet(int tableIndex, HSSFSheet sheet) {
		boolean ok = true;
		HSSFRow line = sheet.getRow(sheet.getFirstRowNum());
		if (line == null) {
			ok = false;
		} else {
			BillDataAgent table = this.importContext.getRowSetAt(tableIndex);
			Vector cols = new Vector();
			short keyCol = line.getFirstCellNum();
			String firstFieldKey = this.getCellString(line.getCell(line
					.getFirstCellNum()));
			// The first header cell must read "code" in any case; otherwise the sheet is rejected.
			if (!firstFieldKey.equalsIgnoreCase("code")) {
				ok = false;
			} else {
				// The remaining header cells map to fields, so cols[j] serves sheet column keyCol
				// + 1 + j.
				for (int i = line.getFirstCellNum() + 1; i < line
						.getLastCellNum(); ++i) {
					short col = (short) i;
					String v = this.getCellString(line.getCell(col));
					if (StringUtil.isBlankOrNull(v)) {
						return false;
					}

					int colIndex = table.getFieldIndex(v);
					table.checkFieldIndex(colIndex);
					cols.add(new Integer(colIndex));
				}

				// rowIndex counts every sheet position after the header, and a row is inserted
				// even for missing or keyless rows, so rowIndex stays equal to the inserted row's
				// position; with data in sheet rows 1 and 3 and row 2 missing, three rows are
				// inserted and keys are recorded at 0 and 2.
				for (int i = sheet.getFirstRowNum() + 1, rowIndex = 0; i <= sheet
						.getLastRowNum(); ++rowIndex) {
					table.insertRow();
					line = sheet.getRow(i);
					String key = line == null ? null : this.getCellString(line
							.getCell(keyCol));
					// Only rows with a non-blank key get field values and a NamedRange entry.
					if (!StringUtil.isBlankOrNull(key)) {
						this.importContext.matchedKeys
								.add(new NamedRange(this.importContext, key,
										tableIndex, rowIndex));
						int colIndex = keyCol + 1;

						for (int j = 0; colIndex < line.getLastCellNum() && j < cols.size(); ++colIndex) {
							HSSFCell col = line.getCell((short) colIndex);
							Object v = getCellValue(col);
							table.setFieldValue(
									((Integer) cols.get(j)).intValue(), v);
							++j;
						}
					}
					// i advances here, at the end of the body, in step with rowIndex.
					++i;

				}

			}
		}

		return ok;
	}

	private boolean hasPrimaryTable() {
		boolean ok = false;
		// Cleared first so a repeated call does not list tables twice.
		this.tableNames.clear();
		HSSFSheet sheet;
		if ((sheet = this.book.getSheet("Tables")) == null) {
			ok = false;
		} else {
			int rowIndex;
			String v;
			for (rowIndex = sheet.getFirstRowNum(); rowIndex <= sheet
					.getLastRowNum(); ++rowIndex) {
				HSSFRow line = sheet.getRow(rowIndex);
				if (line != null) {
					// Every row with a value in column 1, the first row included, must name a
					// known table, so a header row there would fail the check.
					v = this.getCellString(line.getCell((short) 1));
					if (v == null) {
						continue;
					}

					int tabIndex = this.importContext.getTableIndex(v);
					if (tabIndex <= 0) {
						// An unknown name ends the scan with false, even if a primary table was
						// already found.
						return false;
					}

					this.tableNames.add(v);
					v = this.getCellString(line.getCell((short) 0));
					// Several rows may set ok, but only a "Primary" mark on a dictionary table
					// counts; other tables are still listed for import.
					if (v != null && v.equalsIgnoreCase("Primary")
							&& this.importContext.isDictTable(tabIndex)) {
						ok = true;
					}
				}
			}
		}

		return ok;
	}

	/**
	 * Whole numbers become Integer, so 3.0 gives 3, while 2.5 or 3e9 (beyond int range) stay
	 * Double. Dates become strings, and formulas and other types return the rich-text object, or a
	 * Double for a numeric result, or null when neither can be read. A null cell gives null.
	 */
	private static Object getCellValue(HSSFCell cell) {
		Object v = null;
		if (cell != null) {
			switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					Date date = cell.getDateCellValue();
					v = DateUtil.getStringValueNew(date);
				} else {
					double n = cell.getNumericCellValue();
					if (n == (int) n) {
						v = Integer.valueOf((int) n);
					} else {
						v = new Double(n);
					}
				}
				break;
			case HSSFCell.CELL_TYPE_STRING:
				HSSFRichTextString richv = cell.getRichStringCellValue();
				v = richv.toString();
				break;
			case HSSFCell.CELL_TYPE_BOOLEAN:
				v = cell.getBooleanCellValue();
				break;
			case HSSFCell.CELL_TYPE_FORMULA:
			default:
				try {
					v = cell.getRichStringCellValue();
				} catch (IllegalStateException e) {
					try {
						v = new Double(cell.getNumericCellValue());
					} catch (IllegalStateException e2) {
						v = null;
					}
				}
			}
		}

		return v;
	}

	/**
	 * Whole numbers come back without a fraction, so a numeric header or key cell holding 3 reads
	 * "3", not "3.0".
	 */
	private String getCellString(HSSFCell cell) {
		Object v = getCellValue(cell);
		if (v != null) {
			return v.toString();
		} else {
			return null;
		}
	}
}
