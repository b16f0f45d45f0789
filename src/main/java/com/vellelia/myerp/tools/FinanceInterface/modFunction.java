/*
 * Helper routines for the finance export. They map assist and dictionary indexes to names, tables
 * and files, turn account type codes and assist flag strings into text, check that a table exists
 * and holds rows, and read period, currency and company values. Database work goes through
 * BillMidLib.MBillContext_DBQuery with the caller's Env. Screen values come from runFormula, which
 * gives an empty string when there is no viewer or evaluation fails. SetDictTable and GetDictTable
 * share the mutable table-name fields in modConst.
 */
package com.vellelia.myerp.tools.FinanceInterface;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.util.ArrayList;

public class modFunction {
	/**
	 * Fills the four out-parameters for an assist index from 1 to 6, with the section text equal
	 * to the assist name. Nothing is written when modOutput.HasTabName() is false or the index is
	 * outside 1 to 6, so the parameters then keep whatever they held before.
	 */
	public static void GetAssistInf(int lAssistIndex,
			RefParameter<String> sAssistName, RefParameter<String> sTabName,
			RefParameter<String> sFileName, RefParameter<String> sSection) {
		if (!modOutput.HasTabName()) {
			return;
		}

		switch (lAssistIndex) {
		case 1:
			sAssistName.setValue("部门");
			// getTableName is keyed by the assist name, so the name must be set before this line.
			sTabName.setValue(modOutput.getTableName(sAssistName.getValue()));
			sFileName.setValue(modConst.STR_TXTFILE_BM);
			sSection.setValue("部门");
			break;
		case 2:
			sAssistName.setValue("往来户");
			sTabName.setValue(modOutput.getTableName(sAssistName.getValue()));
			sFileName.setValue(modConst.STR_TXTFILE_WLH);
			sSection.setValue("往来户");
			break;
		case 3:
			sAssistName.setValue("项目");
			sTabName.setValue(modOutput.getTableName(sAssistName.getValue()));
			sFileName.setValue(modConst.STR_TXTFILE_XM);
			sSection.setValue("项目");
			break;
		case 4:
			sAssistName.setValue("人员");
			sTabName.setValue(modOutput.getTableName(sAssistName.getValue()));
			sFileName.setValue(modConst.STR_TXTFILE_RY);
			sSection.setValue("人员");
			break;
		case 5:
			sAssistName.setValue("物料");
			sTabName.setValue(modOutput.getTableName(sAssistName.getValue()));
			sFileName.setValue(modConst.STR_TXTFILE_WL);
			sSection.setValue("物料");
			break;
		case 6:
			sAssistName.setValue("仓库");
			sTabName.setValue(modOutput.getTableName(sAssistName.getValue()));
			sFileName.setValue(modConst.STR_TXTFILE_CK);
			sSection.setValue("仓库");
			break;
		}
	}

	/**
	 * Returns true only when the table exists and count(*), filtered by sWhere when that is not
	 * blank, is above zero. The catalog lookup runs first, so a missing table gives false instead
	 * of a failing count query. Any Exception is printed and also yields false.
	 */
	public static Boolean CheckExistData(String sTabName, String sWhere,
			int iDBType, Env env) throws Throwable {
		Boolean bReturn = false;
		BKRowSet rst;
		String sSQL = "";

		// look the table up in the system catalog of the given database type
		if (iDBType == 0) {
			// Type 0 reads syscat.tables, types 2 and 5 read sysobjects, and type 3 reads
			// INFORMATION_SCHEMA for the current database; any other type leaves the statement
			// empty. Both sides are lower-cased, so the match ignores case.
			sSQL = "select tabname from syscat.tables where lcase(tabname)='"
					+ sTabName.toLowerCase() + "'";
		} else if (iDBType == 2
				|| iDBType == 5) {
			sSQL = "select name from sysobjects where lower(name) ='"
					+ sTabName.toLowerCase() + "'";

		} else if (iDBType == 3) {
			sSQL = "select `TABLE_NAME` from `INFORMATION_SCHEMA`.`TABLES` where lcase(`TABLE_NAME`)='"
					+ sTabName.toLowerCase() + "' and `TABLE_SCHEMA`=database()";

		}

		try {
			rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rst.bkSize() > 0) {
				// sTabName and sWhere are pasted into the SQL text as given, so sWhere must be a
				// complete condition.
				sSQL = "select count(*) as cCount from " + sTabName;
				if (!StringUtil.isBlankOrNull(sWhere)) {
					sSQL += " where " + sWhere;
				}

				rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rst.bkSize() > 0) {
					rst.bkFirst();
					if (rst.bkGetInt(1) > 0) {
						bReturn = true;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("CheckExistData" + " 报错");
		}

		return bReturn;
	}

	/**
	 * Replaces one dictionary table name in modConst; an index outside 0 to 8 is ignored. The
	 * change is global, so every later GetDictTable call returns the new name.
	 */
	public static void SetDictTable(int lDictIndex, String sTabName) {
		switch (lDictIndex) {
		case modConst.LNG_DICTINDEX_ACCOUNT:
			// 科目表表名
			modConst.STR_TABNAME_ACCOUNT = sTabName;
			break;
		case modConst.LNG_DICTINDEX_DEPARTMENT:
			// 部门表表名
			modConst.STR_TABNAME_DEPARTMENT = sTabName;
			break;
		case modConst.LNG_DICTINDEX_DEALER:
			// 往来户表表名
			modConst.STR_TABNAME_DEALER = sTabName;
			break;
		case modConst.LNG_DICTINDEX_ITEM:
			// 项目表表名
			modConst.STR_TABNAME_ITEM = sTabName;
			break;
		case modConst.LNG_DICTINDEX_EMPLOYEE:
			// 人员表表名
			modConst.STR_TABNAME_EMPLOYEE = sTabName;
			break;
		case modConst.LNG_DICTINDEX_MATERIAL:
			// 物料表表名
			modConst.STR_TABNAME_MATERIAL = sTabName;
			break;
		case modConst.LNG_DICTINDEX_WAREHOUSE:
			// 仓库表表名
			modConst.STR_TABNAME_WAREHOUSE = sTabName;
			break;
		case modConst.LNG_DICTINDEX_OPERATOR:
			// 制单人表表名
			modConst.STR_TABNAME_OPERATOR = sTabName;
			break;
		case modConst.LNG_DICTINDEX_SETTLEMODE:
			// 结算方式表表名
			modConst.STR_TABNAME_SETTLEMODE = sTabName;
			break;
		}
	}

	/**
	 * Returns the modConst default until SetDictTable changes it; an unknown index gives an empty
	 * string.
	 */
	public static String GetDictTable(int lDictIndex) {
		String sr = "";

		switch (lDictIndex) {
		case modConst.LNG_DICTINDEX_ACCOUNT:
			// 科目表表名
			sr = modConst.STR_TABNAME_ACCOUNT;
			break;

		case modConst.LNG_DICTINDEX_DEPARTMENT:
			// 部门表表名
			sr = modConst.STR_TABNAME_DEPARTMENT;
			break;

		case modConst.LNG_DICTINDEX_DEALER:
			// 往来户表表名
			sr = modConst.STR_TABNAME_DEALER;
			break;

		case modConst.LNG_DICTINDEX_ITEM:
			// 项目表表名
			sr = modConst.STR_TABNAME_ITEM;
			break;

		case modConst.LNG_DICTINDEX_EMPLOYEE:
			// 人员表表名
			sr = modConst.STR_TABNAME_EMPLOYEE;
			break;

		case modConst.LNG_DICTINDEX_MATERIAL:
			// 物料表表名
			sr = modConst.STR_TABNAME_MATERIAL;
			break;

		case modConst.LNG_DICTINDEX_WAREHOUSE:
			// 仓库表表名
			sr = modConst.STR_TABNAME_WAREHOUSE;
			break;

		case modConst.LNG_DICTINDEX_OPERATOR:
			// 制单人表表名
			sr = modConst.STR_TABNAME_OPERATOR;
			break;

		case modConst.LNG_DICTINDEX_SETTLEMODE:
			// 结算方式表表名
			sr = modConst.STR_TABNAME_SETTLEMODE;
			break;
		default:
			break;
		}

		return sr;
	}

	public static String GetAccType(String sAccType) {
		return GetAccType(sAccType, "");
	}

	/**
	 * Maps codes 1 to 6 to category texts and returns an empty string for any other code;
	 * sAccProperty does not affect the result. A null sAccType throws NullPointerException.
	 */
	public static String GetAccType(String sAccType, String sAccProperty) {

		if (sAccType.equalsIgnoreCase("1")) {
			return "资产";
		}

		else if (sAccType.equalsIgnoreCase("2")) {
			return "负债";
		}

		else if (sAccType.equalsIgnoreCase("3")) {
			return "共同";
		}

		else if (sAccType.equalsIgnoreCase("4")) {
			return "所有者权益";
		}

		else if (sAccType.equalsIgnoreCase("5")) {
			return "成本";
		}

		else if (sAccType.equalsIgnoreCase("6")) {
			return "损益";
		}

		else {
			return "";
		}
	}

	/**
	 * Treats sAssist as up to six flag characters, with position 1 for department through position
	 * 6 for warehouse. Each '1' appends a slash and the name, and the leading slash is kept: "101"
	 * gives "/部门/项目". Missing positions count as unset, and characters past the sixth are ignored.
	 */
	public static String GetAccAssistInf(String sAssist) {
		String sr = "";

		if (sAssist.length() > 0) {
			if (sAssist.substring(0, 1).equalsIgnoreCase("1")) // 1：部门
			{
				sr += "/" + "部门";
			}
		}

		if (sAssist.length() > 1) {
			if (sAssist.substring(1, 2).equalsIgnoreCase("1")) // 2：往来户
			{
				sr += "/" + "往来户";
			}
		}

		if (sAssist.length() > 2) {
			if (sAssist.substring(2, 3).equalsIgnoreCase("1")) // 3：项目
			{
				sr += "/" + "项目";
			}
		}

		if (sAssist.length() > 3) {
			if (sAssist.substring(3, 4).equalsIgnoreCase("1")) // 4：人员
			{
				sr += "/" + "人员";
			}
		}

		if (sAssist.length() > 4) {
			if (sAssist.substring(4, 5).equalsIgnoreCase("1")) // 5：物料
			{
				sr += "/" + "物料";
			}
		}

		if (sAssist.length() > 5) {
			if (sAssist.substring(5, 6).equalsIgnoreCase("1")) // 6：仓库
			{
				sr += "/" + "仓库";
			}
		}

		return sr;
	}

	/**
	 * Joins the codes of the flagged positions, looking each ID up in the dictionary from
	 * modOutput.DictInf for that position. An ID of 0 or less still adds an empty segment, so
	 * positions stay aligned. Example: sAssist "11", aIDS[0]=5 and aIDS[1]=0 build "/c/", where c
	 * is ID 5's code, and stripping the first character returns "c/".
	 */
	public static String GetAccAssistCodes(String sAssist, Integer[] aIDS,
			Env env) throws Throwable {
		String sr = "";
		String sAssistCode = "";
		int length = sAssist.length();

		// The loop reads aIDS[0] to aIDS[5], so a shorter array is reported and gives an empty
		// string.
		if (aIDS.length < 6) {
			System.out.println("GetAccAssistCodes 方法参数不对");
			return sr;
		}

		for (int lIndex = 1; lIndex <= 6; lIndex++) {
			sAssistCode = "";

			if (length > lIndex - 1) {
				if (sAssist.substring(lIndex - 1, lIndex).equalsIgnoreCase("1")) {
					if (aIDS[lIndex - 1] > 0) {
						sAssistCode = modOutput.DictInf(lIndex, env).GetCodeByID(
								(int) aIDS[lIndex - 1]);

					}
					sr += "/" + sAssistCode;
				}
			}
		}

		if (sr.length() > 0) {
			sr = sr.substring(1);
		}

		return sr;
	}

	public static String[] GetAllPeriods(BillViewer ui, int lCorpID,
			RefParameter<Integer> lCurrentPIDIndex) throws Throwable
	{
		return GetAllPeriods(ui, lCorpID, lCurrentPIDIndex, true);
	}

	/**
	 * Lists the corporation's period IDs in ascending order, either as raw IDs or as descriptions.
	 * Returns null when the query finds no rows or every ID is 0 or less. The query names
	 * CP_Period directly, so STR_TABNAME_PERIOD is not used here.
	 */
	public static String[] GetAllPeriods(BillViewer ui, int lCorpID,
			RefParameter<Integer> lCurrentPIDIndex, boolean bDescription)
			throws Throwable {
		Env env = App.getEnv(ui);
		String[] ar = null;
		BKRowSet rst;
		String sSQL = "Select ID from CP_Period where CorpID=" + lCorpID
				+ " order by ID";

		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		if (rst != null && rst.bkSize() > 0) {
			int lID = 0;
			int laSize = 0;
			int lIndex = 0;
			String sYear, sMonth, sDescription;
			int lCurrentPID = -1;
			ArrayList<String> aID = new ArrayList<String>();

			lCurrentPID = modFunction.getCurrentPeriod(ui);

			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				lID = rst.bkGetInt(1);
				// A match needs lCurrentPID > 0, so the matched row is never skipped below, and
				// lIndex equals its position in the returned array. With no match, the parameter
				// is left untouched.
				if (lCurrentPID > 0 && lCurrentPID == lID) {
					lCurrentPIDIndex.setValue(lIndex);
				}

				if (lID <= 0) {
					continue;
				}

				if (bDescription) {
					// The first four digits of the ID become the year and the rest the period
					// number; an ID shorter than four digits makes substring throw.
					sYear = Integer.valueOf(lID).toString().substring(0, 4);
					sMonth = Integer.valueOf(lID).toString().substring(4);

					sDescription = sYear + "年第" + sMonth + "会计期";

					aID.add(sDescription);
				} else {
					aID.add(Integer.valueOf(lID).toString());
				}
				lIndex++;
			}

			laSize = aID.size();
			if (laSize > 0) {
				ar = aID.toArray(new String[laSize]);
			}

		}

		return ar;
	}

	/**
	 * Returns -1 whenever the formula result fails StringUtil.isNumeric.
	 */
	public static int getCurrentPeriod(BillViewer ui) {
		String sr = "";
		String sFormula = "ERAF_GetSysInfo({CurrentPeriodId})";

		sr = runFormula(ui, sFormula);
		if (StringUtil.isNumeric(sr)) {
			return VariantConvertor.toInt(sr);
		} else {
			return -1;
		}
	}

	public static int getCurrentCurrencyID(BillViewer ui) {
		String sr = "";
		String sFormula = "ERAF_GetSysInfo({CurrentCurrencyId})";

		sr = runFormula(ui, sFormula);
		if (StringUtil.isNumeric(sr)) {
			return VariantConvertor.toInt(sr);
		} else {
			return -1;
		}
	}

	/**
	 * Example: ID 7 evaluates GetItemPropByID(Currency,7,Code). An ID of 0 or less returns an
	 * empty string without evaluating anything.
	 */
	public static String getCurrencyCodeByID(BillViewer ui, int lID) {
		String sr = "";

		String sFormula = "GetItemPropByID(Currency,";

		if (lID > 0) {
			sFormula += lID + ",Code)";
			sr = runFormula(ui, sFormula);
		}

		return sr;
	}

	public static String getCurrencyNameByID(BillViewer ui, int lID) {
		String sr = "";

		String sFormula = "GetItemPropByID(Currency,";

		if (lID > 0) {
			sFormula += lID + ",Name)";
			sr = runFormula(ui, sFormula);
		}

		return sr;
	}

	/**
	 * Same pattern as the currency lookups, reading UnitCode of a CorporationAccountWrap item.
	 */
	public static String getCorpUnitCode(BillViewer ui, int lID) {
		String sr = "";

		String sFormula = "GetItemPropByID(CorporationAccountWrap,";

		if (lID > 0) {
			sFormula += lID + ",UnitCode)";
			sr = runFormula(ui, sFormula);
		}

		return sr;
	}

	public static String getCorpName(BillViewer ui) {
		String sr = "";

		String sFormula = "CorpName()";

		sr = runFormula(ui, sFormula);

		return sr;
	}

	/**
	 * A null viewer, or any Throwable (whose stack trace is printed), gives an empty string, so
	 * callers cannot tell a failure from an empty value.
	 */
	public static String runFormula(BillViewer ui, String sFormula) {
		String sr = "";

		if (ui != null) {
			try {
				sr = ui.getUIExp().evaluateString(sFormula);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return sr;
	}
}
