/*
 * Reads a bank statement from an Excel sheet or a text file into an in-memory row set, then writes
 * those rows into the first grid of a bill viewer. The constructor loads one format definition row
 * for the given ID and company and copies its column numbers, date format, separators and amount
 * settings into fields. loadAllLine must run before setvalues. For each source row it fills
 * oneLineElement through readExcelLine or readTextLine, maps the cells into importElement with
 * achieveDataByRules, and appends them to rst with copy2BkRowSet. Rows pass through the shared
 * arrays and the running count one at a time, in file order.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Types;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ImportBankDebit {

	/**
	 * Settlement mode dictionary; toConSettleNumID looks names up in it to get their IDs.
	 */
	IDictionary dDic = null;

	/**
	 * Column names of rst, in the same order as importElement slots 0 to 4; createRSMD,
	 * copy2BkRowSet and setvalues all index this array, so reordering it moves values between
	 * columns.
	 */
	String[] sFields = { "BillDate", "SettleNum", "SettleModeID", "DMoney",
			"CMoney" };

	private int bankDebitID; // 银行对账单格式ID

	private String filapath = null; // 导入文件的文件路径

	private String sSql = null; // 根据bankDebitID查询格式定义sSql

	private BKRowSet proper = null; // 存储银行对账单格式定义结构

	/**
	 * One-based: the Excel path starts at sheet row index firstNumber - 1 and the text path
	 * discards firstNumber - 1 lines.
	 */
	private int firstNumber; // 起始读取序号

	private int lastNumber; // 结束读取序号

	private int maxExcelCount; // 最大读取列数

	private String[] oneLineElement; // 存储读取的一行数据(以单元格为单位)

	private String[] importElement; // 存储导入BillGrid期初数据(以列为单位)

	/**
	 * Slots are date, serial number, settlement ID, income, expense and the row counter, matching
	 * the six columns built by createRSMD.
	 */
	private final int elementCount = 6; // 存储格式化后的列数量

	private BKRowSet rst = null; // 存储数据

	/**
	 * Raised by one for each row mapped by achieveDataByRules; it also feeds the error messages
	 * and bounds the loop in setvalues.
	 */
	private long count = 0; // 读取的文本行号

	private String rstCount = ""; // 读数结果

	/**
	 * Return codes of readExcelLine and readTextLine.
	 */
	static final int iRowISNull = 2; // 行为空

	static final int iISTrue = 1; // 真

	static final int iISFalse = 0; // 假

	private String sDivision; // 文本分隔符

	private int iDateColNumber; // 日期列号

	private String sDateFormat = null; // 日期格式

	private int isettleTypeNumber; // 结算列号

	private int iSerialNumber; // 票据号

	private int iISSameCol;// 借贷是否同列

	private int idebitNumber;// 收入列号

	private int icreditNumber;// 支出列号

	private int iISHaveDirection;// 是否有借贷标示列

	private int iSignNumber; // 借贷标示列

	private String sdebitsign = null; // 借入符号

	private String screditsign = null; // 贷出符号

	private String smoneydivision = null; // 金额分隔符

	private String smoneyunitmultiple = null;// 金额单位倍数

	ImportBankDebit(int bankFormatname, String filepath, Env env)
			throws Exception {
		bankDebitID = bankFormatname;
		this.filapath = filepath;
		
		// 根据bankDebitID获取“银行对账单格式定义”信息
		sSql = "Select * from CP_BankDebitFormat where id=" + bankDebitID
				+ " and corpID=" + env.getCorpID();
		proper = BillMidLib.MBillContext_DBQuery(sSql, env);
		dDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "SETTLEMODE");

		// Any exception while reading these fields is replaced by one BKError, so the original
		// cause is not passed on.
		try {

			firstNumber = proper.bkGetInt("firstDataRow");// 起始读取序号
			lastNumber = proper.bkGetInt("lastDataRow");// 结束读取序号
			maxExcelCount = proper.bkGetInt("excelColCount");// excele 最大列数

			sDivision = proper.bkGetString("Division");// 列分隔符
			// Column numbers read here are one-based; achieveDataByRules subtracts 1 before
			// indexing oneLineElement.
			iDateColNumber = proper.bkGetInt("DateColNumber");// 日期列号
			sDateFormat = proper.bkGetString("DateFormat");// 日期格式

			isettleTypeNumber = proper.bkGetInt("settleTypeNumber");// 结算列号
			iSerialNumber = proper.bkGetInt("serialNumber");// 票据号

			iISSameCol = proper.bkGetInt("ISSameCol");// 借贷是否同列
			idebitNumber = proper.bkGetInt("debitNumber");// 收入列号
			icreditNumber = proper.bkGetInt("creditNumber");// 支出列号

			iISHaveDirection = proper.bkGetInt("ISHaveDirection");// 是否有借贷标示列
			iSignNumber = proper.bkGetInt("SignNumber"); // 借贷标示列
			sdebitsign = proper.bkGetString("debitsign");// 借入符号
			screditsign = proper.bkGetString("creditsign");// 贷出符号

			smoneydivision = proper.bkGetString("moneydivision");// 金额分隔符
			smoneyunitmultiple = proper.bkGetString("moneyunitmultiple");// 金额单位倍数

		} catch (Exception e) {
			throw new BKError("系统初始化“银行对账单格式定义”字典数据失败，请检查！");
		}

		// 构造excel表的列数组
		oneLineElement = new String[maxExcelCount];

		// readExcelLine overwrites every one of these slots before they are used, and the text
		// path replaces the whole array.
		for (int i = 0; i < maxExcelCount; i++) {
			oneLineElement[i] = "aa";
		}

		importElement = new String[elementCount];

	}

	// 读取数据
	public boolean loadAllLine() throws Throwable {

		// 实例化导入数据存储的BKRowSet
		rst = new BKRowSet();

		// 设置元数据
		rst.setMetaData(createRSMD());

		// TextType 0 selects Excel reading; any other value selects text reading.
		int itextType = proper.bkGetInt("TextType");

		if (itextType == 0) {

			// 打开Microsoft Excel表规
			POIFSFileSystem oFilesys = null;
			HSSFWorkbook oBook = null;
			HSSFSheet oSheet = null;

			try {
				oFilesys = new POIFSFileSystem(new FileInputStream(filapath));
				oBook = new HSSFWorkbook(oFilesys);
				// Only the first sheet of the workbook is read.
				oSheet = oBook.getSheetAt(0);
			} catch (Exception ex) {
				throw new BKError("读入“" + filapath + "”文件失败！");
			}

			// POI rows are zero-based, so firstNumber 3 gives index 2, the third sheet row.
			int row = firstNumber - 1;

			while (true) {
				// Reading stops at the first row that is missing or whose cells are all blank
				// after spaces and tabs are removed; rows after it are not read.
				int isetted = this.readExcelLine(oSheet, row++);
				if (isetted == iRowISNull) {
					break;
				}
				this.achieveDataByRules();
				this.copy2BkRowSet(rst);
			}

		} else {
			String tempLine = null;
			BufferedReader reader = null;
			File file = new File(filapath);
			InputStreamReader read = new InputStreamReader(
					new FileInputStream(file), proper.bkGetString("enConding"));// 考虑到编码格式
			reader = new BufferedReader(read);

			// 跳过起始行的前几行
			for (int i = 1; i < firstNumber; i++) {
				tempLine = reader.readLine();
			}

			while ((tempLine = reader.readLine()) != null) {

				// 读取每一行文本，该行为空则跳过
				int isetted = this.readTextLine(reader, tempLine);
				// Unlike the Excel path, a row reported as empty is skipped and reading continues
				// to the end of the file.
				if (isetted == iRowISNull)
					continue;

				// 将读取的一行转换为BillGrid行信息并对部分信息进行处理，并记录行号
				this.achieveDataByRules();

				// 在指定行插入记录集
				this.copy2BkRowSet(rst);
			}

			reader.close();
		}

		return true;
	}

	// 读取一行excel表信息 (if返回值==0则中断程序)
	public int readExcelLine(HSSFSheet oSheet, int row) {

		int col = 0;

		HSSFCell oCell = null; // Excel 单元格
		HSSFRow oRow = null; // Excel 行

		try {

			oRow = oSheet.getRow(row);

			// 判断读取行是否为空
			if (oRow == null) {
				for (col = 0; col < maxExcelCount; col++) {
					oneLineElement[col] = ""; //$NON-NLS-1$
				}
				return iRowISNull;
			}

			for (col = 0; col < maxExcelCount; col++) {

				oCell = oRow.getCell(col);

				if (oCell == null || oCell.toString().equals("")) {
					oneLineElement[col] = ""; //$NON-NLS-1$
				} else if (oCell.getCellType() == 1) {
					oneLineElement[col] = oCell == null ? "" : oCell
							.getStringCellValue(); //$NON-NLS-1$
				} else if (oCell.getCellType() == 0) {
					if (HSSFDateUtil.isCellDateFormatted(oCell)) {
						oneLineElement[col] = oCell == null ? "" : VariantConvertor.toString(oCell.getDateCellValue()); //$NON-NLS-1$
					} else {
						oneLineElement[col] = oCell == null ? "" : VariantConvertor.toString(oCell.getNumericCellValue()); //$NON-NLS-1$
					}
				} else if (oCell.getCellType() == 2 && oCell.getCachedFormulaResultType() == 0) {
					oneLineElement[col] = VariantConvertor.toString(oCell.getNumericCellValue());
				} else {
					oneLineElement[col] = oCell.toString();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return iISFalse;
		}

		// Spaces and tabs are removed everywhere in a cell, not only at the ends, so "1 000"
		// becomes "1000".
		for (col = 0; col < maxExcelCount; col++) {
			oneLineElement[col] = (oneLineElement[col] == null) ? ""
					: oneLineElement[col];// 去空格和tab 键
			oneLineElement[col] = oneLineElement[col].replace(" ", ""); //$NON-NLS-1$,//$NON-NLS-2$
			oneLineElement[col] = oneLineElement[col].replace("	", ""); //$NON-NLS-1$,//$NON-NLS-2$

		}

		// The cells are joined; if nothing is left, the row counts as empty, which ends the Excel
		// loop.
		String ss = "";
		for (col = 0; col < maxExcelCount; col++) {
			ss = ss + oneLineElement[col];
		}
		if (ss.equalsIgnoreCase("")) {
			return iRowISNull;
		}

		return iISTrue;
	}

	public int readTextLine(BufferedReader reader, String tempLine)
			throws Exception {

		try {

			// ColDivisionType 0 splits on the separator; any other value cuts fixed-width fields.
			if (proper.bkGetInt("ColDivisionType") == 0) {
				// 分隔符分隔
				oneLineElement = this.transByDivision(tempLine);
			} else {
				int lenght = proper.bkGetInt("fieldlenght");
				int beginIndex = 0;
				// With fieldlenght 10 and a 47-character line, 47 / 10 = 4 fields are cut and the
				// last 7 characters are dropped; a length of 0 throws inside the try and is
				// reported as a BKError.
				oneLineElement = new String[tempLine.length() / lenght];
				for (int i = 0; i < tempLine.length() / lenght; i++) {
					oneLineElement[i] = tempLine
							.substring(beginIndex, beginIndex + lenght);
					beginIndex = beginIndex + lenght;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reader.close();
			throw new BKError("读取文本行数据失败，请检查“银行对账单格式定义”设置或导入文件！");
		}

		int leng = oneLineElement.length;
		// Lines that give fewer than five fields are reported as empty, and loadAllLine skips
		// them.
		if (leng < 5) {
			return iRowISNull;
		}
		for (int col = 0; col < oneLineElement.length; col++) {
			oneLineElement[col] = (oneLineElement[col] == null) ? ""
					: oneLineElement[col];// 去空格和tab 键
			oneLineElement[col] = oneLineElement[col].replace(" ", ""); //$NON-NLS-1$,//$NON-NLS-2$
			oneLineElement[col] = oneLineElement[col].replace("	", ""); //$NON-NLS-1$,//$NON-NLS-2$
		}

		return iISTrue;
	}

	// 根据导入规则，将读取的一行excel表信息分隔为BillGrid期初数据并记录行号
	public boolean achieveDataByRules() throws Exception {

		try {

			importElement[0] = this.toConDate(oneLineElement[iDateColNumber - 1],
					sDateFormat);// 日期
			importElement[1] = oneLineElement[iSerialNumber - 1];// 票据号

			importElement[2] = this.toConSettleNumID(oneLineElement[isettleTypeNumber - 1]);

			// Separate columns: a blank income cell becomes "0", and an expense cell that is blank
			// once "-" is removed also becomes "0"; any other expense value is kept as read, minus
			// sign included.
			if (iISSameCol == 0) {// 借贷分列
				importElement[3] = oneLineElement[idebitNumber - 1]
						.equalsIgnoreCase("") ? "0"
						: oneLineElement[idebitNumber - 1];// 收入
				importElement[4] = oneLineElement[icreditNumber - 1].replace(
						"-", "").equalsIgnoreCase("") ? "0"
						: oneLineElement[icreditNumber - 1];// 支出
			} else {// 借贷同列
				// The amount always comes from the idebitNumber column; the sign column decides
				// whether it goes to income (equals debitsign), to expense (equals creditsign) or
				// to neither, leaving both "0".
				if (iISHaveDirection == 0) {// 判断借贷方向列是否存在
					importElement[3] = oneLineElement[iSignNumber - 1]
							.equalsIgnoreCase(sdebitsign) ? oneLineElement[idebitNumber - 1]
							: "0";// 收入
					importElement[4] = oneLineElement[iSignNumber - 1]
							.equalsIgnoreCase(screditsign) ? oneLineElement[idebitNumber - 1]
							: "0";// 支出
				} else {// 借贷同列且无借贷方向列
					// The amount's own sign decides the side: "-250" gives toInt -250, so income
					// is "0" and expense is "250".
					importElement[3] = VariantConvertor
							.toInt(oneLineElement[idebitNumber - 1]) >= 0 ? oneLineElement[idebitNumber - 1]
							: "0";// 收入
					importElement[4] = VariantConvertor
							.toInt(oneLineElement[idebitNumber - 1]) < 0 ? oneLineElement[idebitNumber - 1]
							.replace("-", "")
							: "0";// 支出
				}
			}

		} catch (Exception exgetvalue1) {
			throw new BKError(
					"读取数据失败！错误原因可能在于“银行对账单格式定义”中收入、支出属性设置错误，请检查！");
		}

		// Both amounts are normalised outside the try, so a failure in toConData is not wrapped in
		// the settings error above.
		importElement[3] = toConData(importElement[3], smoneydivision, smoneyunitmultiple);// 收入
		importElement[4] = toConData(importElement[4], smoneydivision, smoneyunitmultiple);// 支出

		// 行号
		count++;
		importElement[elementCount - 1] = VariantConvertor.toString(count);

		return true;
	}

	// 将不标准的日期格式化为标准日期
	// 标准日期 yyyy-MM-dd
	private String toConDate(String s, String sdateFormat) {

		s = s.toLowerCase();

		byte sdateElement[] = s.getBytes();
		byte sdateForamt[] = sdateFormat.getBytes();
		byte sStandardDateElement[] = { 50, 48, 48, 48, 45, 48, 48, 45, 48, 48 }; // ASCII码表示的默认日期 2000-00-00

		int i;
		int id;
		int im;
		int iy;

		// A blank date returns the default template unchanged.
		if (s.equalsIgnoreCase("")) {
			return new String(sStandardDateElement);
		}

		// If the input and the format differ in length, no characters are copied and the default
		// template is returned.
		if (sdateElement.length == sdateForamt.length) {

			// Scans the format from right to left: day characters fill from position 9 leftward,
			// month from 6 and year from 3. A format with a single day marker fills only position
			// 9 and leaves the default digit at 8.
			for (i = sdateForamt.length - 1, id = 9, im = 6, iy = 3; i >= 0; i--) {

				if (sdateForamt[i] == 100) {// 日
					sStandardDateElement[id] = sdateElement[i];
					id--;
				} else if (sdateForamt[i] == 77) {// 月
					sStandardDateElement[im] = sdateElement[i];
					im--;
				} else if (sdateForamt[i] == 121) {// 年
					sStandardDateElement[iy] = sdateElement[i];
					iy--;
				}
			}
		}
		return new String(sStandardDateElement);

	}

	// 将“结算方式”文字项转换为ID（结算方式）项
	private String toConSettleNumID(String s) {

		// Stays -1 unless the dictionary lookup succeeds.
		int iID = -1;

		if (s.equalsIgnoreCase("")) {
			return "-1";
		}

		try {
			// Any failure in the lookup, including the BKError built inside, is caught by the
			// outer block, so the method returns "-1" instead of throwing.
			try {
				iID = dDic
						.locate(s, "Name", null, EnumItemMatchMask.eimmNormalSelect);
			} catch (Throwable e) {
				throw new BKError("取第" + firstNumber + count
						+ "行的“结算方式”出错，请检查“结算方式”字典中的设置！");

			}
		} catch (Throwable e) {
			// 定位失败时返回 -1
		}

		return VariantConvertor.toString(iID);

	}

	// 将不标准的金额转变为标准金额形式
	private String toConData(String s, String smoneydivision,
			String imoneyunitmultiple) {
		// Removes commas and the configured money separator. "0" is returned as is; any other
		// value is multiplied by the unit multiple, so "1,234.5" with multiple "100" gives 123450
		// as a number.
		s = s.replace(",", "");
		s = s.replace(smoneydivision, "");
		if (s.equalsIgnoreCase("0")) {
			return s;
		}

		s = VariantConvertor.toString(VariantConvertor.toDouble(
				VariantConvertor.toDouble(s)
						* VariantConvertor.toDouble(imoneyunitmultiple)));

		return s;
	}

	private String[] transByDivision(String tempLine) {

		// The format stores a tab separator as the two characters backslash and t; that case
		// splits on a real tab with splitHasNVL.
		if (sDivision.equalsIgnoreCase("\\t")) {
			return StringUtil.splitHasNVL(tempLine, "\t");

		} else if (sDivision.equalsIgnoreCase(" ")) {
			return StringUtil.split(tempLine, " ");
		} else {
			return StringUtil.split(tempLine, sDivision);

		}
	}

	/**
	 * Defines six columns: three text columns from sFields, two DOUBLE amount columns and a text
	 * "count" column. copy2BkRowSet writes to them by these names.
	 */
	private RowSetMetaData createRSMD() throws Exception {

		RowSetMetaData md = new RowSetMetaDataImpl();

		md.setColumnCount(elementCount);

		md.setColumnName(1, sFields[0]);
		md.setColumnType(1, Types.VARCHAR);
		md.setColumnTypeName(1, String.class.getName());

		md.setColumnName(2, sFields[1]);
		md.setColumnType(2, Types.VARCHAR);
		md.setColumnTypeName(2, String.class.getName());

		md.setColumnName(3, sFields[2]);
		md.setColumnType(3, Types.VARCHAR);
		md.setColumnTypeName(3, String.class.getName());

		md.setColumnName(4, sFields[3]);
		md.setColumnType(4, Types.DOUBLE);
		md.setColumnTypeName(4, Double.class.getName());

		md.setColumnName(5, sFields[4]);
		md.setColumnType(5, Types.DOUBLE);
		md.setColumnTypeName(5, Double.class.getName());

		md.setColumnName(6, "count");
		md.setColumnType(6, Types.VARCHAR);
		md.setColumnTypeName(6, String.class.getName());

		return md;

	}

	/**
	 * Appends a new row and writes the current importElement into it, converting both amounts to
	 * double.
	 */
	public void copy2BkRowSet(BKRowSet rst) {

		try {
			rst.bkInsertRow();

			rst.bkUpdateString(sFields[0], importElement[0]);
			rst.bkUpdateString(sFields[1], importElement[1]);
			rst.bkUpdateString(sFields[2], importElement[2]);
			rst.bkUpdateDouble(sFields[3],
					VariantConvertor.toDouble(importElement[3]));
			rst.bkUpdateDouble(sFields[4],
					VariantConvertor.toDouble(importElement[4]));

			rst.bkUpdateString("count", importElement[5]);

		} catch (Exception excopy) {
			throw new BKError("第" + (firstNumber + count - 1)
					+ "行的数据添加到BKRowset中失败，错误原因可能在于读取数据错误！");
		}

	}

	public void setvalues(BillViewer ui) throws Throwable {

		// 获取第一行数行、已有行数
		int firstDataRow = ui.getFirstDataRow(0);
		// New rows start after the rows already in grid 0, so imported lines are appended to
		// existing ones.
		int rowCount = ui.getBillDoc().getAllBkmk(0, false, false).size();
		int startRow = firstDataRow + rowCount;

		// Example: count 20 and lastNumber 3 give 17, so the loop runs i from startRow to startRow
		// + 17, at most 18 rows, and stops sooner once rst has no rows left. A result of 0 or less
		// throws.
		if (count - lastNumber <= 0) {
			throw new BKError("读入数据为空，请检查“银行对账单格式定义”设置或导入文件！");
		}

		rst.bkFirst();

		ui.setActiveGrid(0);
		for (int i = startRow; i <= startRow + count - lastNumber; i++) {// 插入的行
			ui.setActiveRow(i);
			ui.setValue(sFields[0], true, true, rst.bkGetString(sFields[0]));
			ui.setValue(sFields[1], true, true, rst.bkGetString(sFields[1]));
			ui.setValue(sFields[2], true, true, rst.bkGetString(sFields[2]));
			ui.setValue(sFields[3], true, true,
					Double.valueOf(rst.bkGetDouble(sFields[3])));
			ui.setValue(sFields[4], true, true,
					Double.valueOf(rst.bkGetDouble(sFields[4])));
			// Keeps the counter of the last row written; rstCountNumber returns it.
			rstCount = rst.bkGetString("count");

			rst.bkNext();
			if (rst.bkIsAfterLast()) {
				break;
			}
		}

	}

	/**
	 * Returns "" until setvalues has written at least one row.
	 */
	public String rstCountNumber() throws Exception {

		return rstCount;

	}

}
