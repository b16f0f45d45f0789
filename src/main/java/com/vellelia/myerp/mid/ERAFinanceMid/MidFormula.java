/*
 * Provides finance, asset and wage functions that the host calls by name. eval matches the
 * requested name, ignoring case, against a fixed chain of branches and passes the context and the
 * raw parameter array to one private routine. getNames publishes the same names from
 * FUNCTIONNAMES. Most routines read rows from the bill document held by MBillContext, or query
 * through DBManager. They build SQL by concatenation, scope it to the environment's corp ID, and
 * run it with executeUpdate. The balance and wage checks collect messages and throw BKError.
 * Shared state is the static existCorpID cache plus a system-info row set cached on the context.
 */
package com.vellelia.myerp.mid.ERAFinanceMid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillFormula;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.IMidFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementing IMidFunction lets the host discover the functions through getNames and invoke them
 * through eval, so both methods must stay in step.
 */
public class MidFormula implements IMidFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * Each name that eval dispatches appears here exactly once, separated by pipes and with a
	 * leading pipe. A new function needs both a branch in eval and an entry here, or getNames will
	 * not advertise it.
	 */
	private static final String FUNCTIONNAMES = "|YEControl|" + "MidYEControl|" + "SavePeriodData|"
			+ "VchAdjust|WageInitData|SetDicItemStatus|" + "SaveVchRelation|UseLock|" + "AssetDepreAdjust|"
			+ "AssetDepreUpdateCard|AssetUnDepre|GenAssetNewCard|RemoveAssetCard|ChangeAccountProp|"
			+ "WageSaveCheckAccord|WageBegCheckAccord|WageVchCheckAccord|SetCardAssetTypeNo|"
			+ "ERAF_GetSysInfo|AssetUnDepreToHistory|AssetDepreToHistory|".toLowerCase();

	/**
	 * Procedure-style routines return Boolean true after they finish. The balance and wage checks
	 * return their own boolean, and ERAF_GetSysInfo returns a single column value. Any name not
	 * matched falls through to the BKError at the end.
	 */
	@Override
	public Object eval(MBillContext context, String functionName, Object[] paras) throws Throwable {
		/** 期初余额控制 */
		if ("YEControl".equalsIgnoreCase(functionName)) {
			// If the parameter array is null or empty, the period ID stays an empty string.
			// Otherwise the first element is turned into text with toString, so a null first
			// element throws a NullPointerException here.
			String lngCurPeriodID = "";
			// 获取参数
			if (null != paras && paras.length > 0) {
				lngCurPeriodID = paras[0].toString();
			}
			return this.pYEControl(context, lngCurPeriodID);
		} else if ("MidYEControl".equalsIgnoreCase(functionName)) {
			String lngCurPeriodID = "";
			// 获取参数
			if (null != paras && paras.length > 0) {
				// MidYEControl converts its first parameter through VariantConvertor rather than
				// toString; the resulting text is later pasted into the balance queries as the
				// period ID.
				lngCurPeriodID = VariantConvertor.toString(paras[0]);
			}
			return this.pMidYEControl(context, lngCurPeriodID);
		} else if ("SavePeriodData".equalsIgnoreCase(functionName)) {
			this.pSavePeriodData(context, paras);
			return true;
		} else if ("VchAdjust".equalsIgnoreCase(functionName)) {
			this.pVchAdjust(context, paras);
			return true;
		} else if ("WageInitData".equalsIgnoreCase(functionName)) {
			this.pWageInitData(context, paras);
			return true;
		} else if ("SetDicItemStatus".equalsIgnoreCase(functionName)) {
			this.pSetDicItemStatus(context, paras);
			return true;
		} else if ("SaveVchRelation".equalsIgnoreCase(functionName)) {
			this.pSaveVchRelation(context, paras);
			return true;
		} else if ("UseLock".equalsIgnoreCase(functionName)) {
			int corpid = context.getEnv().getCorpID();
			// The statement rewrites corpid with its own value on the current corp's era_sysinfo
			// row, so no data changes. It is still an UPDATE on that row, and databases hold a
			// lock on an updated row until the surrounding transaction ends.
			context.getDBM().executeUpdate("update era_sysinfo set corpid=" + corpid + " where corpid = " + corpid);
			return true;
		} else if ("AssetDepreAdjust".equalsIgnoreCase(functionName)) {
			this.pAssetDepreAdjust(context, paras);
			return true;
		} else if ("AssetDepreUpdateCard".equalsIgnoreCase(functionName)) {
			this.pAssetDepreUpdateCard(context, paras);
			return true;
		} else if ("AssetUnDepre".equalsIgnoreCase(functionName)) {
			this.pAssetUnDepre(context, paras);
			return true;
		} else if ("GenAssetNewCard".equalsIgnoreCase(functionName)) {
			this.pGenAssetNewCard(context, paras);
			return true;
		} else if ("RemoveAssetCard".equalsIgnoreCase(functionName)) {
			this.pRemoveAssetCard(context, paras);
			return true;
		} else if ("ChangeAccountProp".equalsIgnoreCase(functionName)) {
			this.pChangeAccountProp(context, paras);
			return true;
		} else if ("WageSaveCheckAccord".equalsIgnoreCase(functionName)) {
			return this.WageSaveCheckAccord(context, paras);
		} else if ("WageBegCheckAccord".equalsIgnoreCase(functionName)) {
			return this.WageBegCheckAccord(context, paras);
		} else if ("WageVchCheckAccord".equalsIgnoreCase(functionName)) {
			return this.WageVchCheckAccord(context, paras);
		} else if ("SetCardAssetTypeNo".equalsIgnoreCase(functionName)) {
			this.pSetCardAssetTypeNo(context, paras);
			return true;
		} else if ("ERAF_GetSysInfo".equalsIgnoreCase(functionName)) {
			return this.ERAFGetSysInfo(context, paras);
		} else if ("AssetDepreToHistory".equalsIgnoreCase(functionName)) {
			this.pAssetDepreToHistory(context, paras);
			return true;
		} else if ("AssetUnDepreToHistory".equalsIgnoreCase(functionName)) {
			this.pAssetUnDepreToHistory(context, paras);
			return true;
		}
		// Reached only when no branch matched; the name the caller passed is echoed in the
		// message.
		throw new BKError("function:" + functionName + " not found!");
	}

	/************************************************************************
	 * 卡片编号重复检查
	 * 
	 * @throws Throwable
	 *************************************************************************/
	private void pSetCardAssetTypeNo(MBillContext oContext, Object[] paras) throws Throwable {
		// Seven parameters are expected in this order: the row-set index, the card-number and
		// asset-number auto flags (only the value 1 generates a number), the field keys for card
		// number, asset number and asset name, and a prefix that is placed before a generated
		// asset number.
		int lIndex = VariantConvertor.toInt(paras[0]);
		int CardNoAuto = VariantConvertor.toInt(paras[1]);
		int AssetNoAuto = VariantConvertor.toInt(paras[2]);
		String CardNoKey = VariantConvertor.toString(paras[3]);
		String AssetNoKey = VariantConvertor.toString(paras[4]);
		String AssetNameKey = VariantConvertor.toString(paras[5]);
		String code = VariantConvertor.toString(paras[6]);

		// The keys resolve to metadata fields. Each field's DBColumnName is the column that is
		// both written and read in the row set below.
		BillMetaField fldCardNo = oContext.getBillDoc().getMetaTable().MetaFields.Item(CardNoKey);
		BillMetaField fldAssetNo = oContext.getBillDoc().getMetaTable().MetaFields.Item(AssetNoKey);
		BKRowSet rst = oContext.getBillDoc().getRst(lIndex);
		// The row-set status is saved because the loop moves the cursor. It is restored after the
		// loop, but not when a duplicate throws partway through.
		String sBackRst = rst.getRowSetStatus();
		MBillFormula eExp = oContext.getMidExp();
		boolean isNew = oContext.getBillDoc().getIsNewBill();
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			// The asset name is read from the bill document by key rather than from the current
			// row, and is used only to label the error messages.
			String sAssetName = VariantConvertor.toString(oContext.getBillDoc().GetFieldValueByKey(AssetNameKey));

			// Numbers are generated only for a new bill with the flag set to 1. An edited bill
			// keeps its stored numbers but still goes through the duplicate checks below. The
			// number comes from a formula evaluated by the context's expression engine, and the
			// second argument is the message used if evaluation fails.
			if (CardNoAuto == 1 && isNew) {
				rst.bkUpdateObject(
						fldCardNo.DBColumnName,
						eExp.evaluateString(
								"Format(Sequence(CorpID()&{AssetCard},1,1),{00000000})",
								oContext.T("在设置卡片编号时发生意外错误")));
			}
			// The first row whose card number already exists on another saved card aborts the
			// whole routine with BKError. Numbers generated for earlier rows stay only in the
			// in-memory row set, because this routine writes nothing to the database.
			if (this.IsExistNo(oContext, true, rst.bkGetString(fldCardNo.DBColumnName)))
				throw new BKError(12345, "", oContext.T(sAssetName + ":卡片编号重复"));

			// 自动生成资产类别+资产编号
			if (AssetNoAuto == 1 && isNew) {
				// The stored asset number is the prefix parameter followed by the formula result.
				// For example, prefix "A" and result "000007" give "A000007", which is then
				// checked against AssetTypeNo on saved cards.
				rst.bkUpdateObject(
						fldAssetNo.DBColumnName,
						code
								+ eExp.evaluateString(
										"Format(Sequence(CorpID()&{AssetCard}&{Asset},1,1),{000000})",
										oContext.T("在设置资产编号时发生意外错误")));
			}

			if (this.IsExistNo(oContext, false, rst.bkGetString(fldAssetNo.DBColumnName))) {
				throw new BKError(12345, "", oContext.T(sAssetName + ":资产编号重复"));
			}
			rst.bkNext();
		}
		// The restore is reached only when every row passed both checks.
		rst.setRowSetStatus(sBackRst);
	}

	/**
	 * Counts saved Era_AssetCard rows with the same CardNo (when IsCardNo is true) or the same
	 * AssetTypeNo (when false), and returns true when the count is above zero. For an existing
	 * bill, rows with the document's own BillID are excluded so that the card's saved copy does
	 * not count as a duplicate of itself.
	 */
	private boolean IsExistNo(MBillContext oContext, boolean IsCardNo, String sNO) throws Throwable {
		DBManager oDBM = oContext.getDBM();
		String s = "";
		// Single quotes are doubled before the value goes inside the SQL literal, so AB'1 is sent
		// as 'AB''1'.
		sNO = escapeQuote(sNO);
		// 新单据
		if (oContext.getBillDoc().getIsNewBill()) {
			if (IsCardNo)
				s = "select Count(*) as Amount from Era_AssetCard where CardNo='" + sNO + "'";
			else
				s = "select Count(*) as Amount from Era_AssetCard where AssetTypeNo='" + sNO + "'";
		} else {
			// The document's ID field holds the card's BillID in Era_AssetCard, which is why it is
			// the key excluded here.
			int lBillID = VariantConvertor.toInt(oContext.getBillDoc().GetFieldValueByKey("ID"));
			if (IsCardNo)
				s = "select Count(*) as Amount from Era_AssetCard where CardNo='" + sNO + "' and BillID<>" + lBillID;
			else
				s = "select Count(*) as Amount from Era_AssetCard where AssetTypeNo='" + sNO + "' and BillID<>"
						+ lBillID;
		}
		// A COUNT(*) without GROUP BY returns exactly one row, so reading Amount from the first
		// row is enough.
		BKRowSet rst = oDBM.getResultSet(s);
		rst.bkFirst();
		return (rst.bkGetInt("Amount") > 0);
	}

	/**
	 * A static cache shared by every instance and every call, keyed only by the upper-cased table
	 * key. The shown code never clears it, so the first answer for a table is kept for the life of
	 * the class.
	 */
	private static HashMap<String, Boolean> existCorpID = new HashMap<String, Boolean>();

	/**
	 * Answers whether a table has a field. With bSQL false it asks the bill metadata for the table
	 * key. With bSQL true it runs a query against the table and searches its column names. Either
	 * way the result is cached per table before returning.
	 */
	private static boolean existField(MBillContext context, String sTableKey, String sFieldKey, boolean bSQL)
			throws Throwable {
		sTableKey = sTableKey.toUpperCase();
		if (existCorpID.containsKey(sTableKey))
			return existCorpID.get(sTableKey);

		boolean exist = false;

		if (!bSQL) {
			BillMetaLinkedTable oTable = context.getMetaTable(sTableKey);
			exist = oTable.MetaFields.exists(sFieldKey);
		} else {
			// The condition 1=2 matches no rows, so the query returns only the column structure
			// without reading data.
			String sSQL = "select * from " + sTableKey + " where 1=2";
			BKRowSet rst = context.executeSQL(sSQL);
			// The field name is looked up as a substring of the upper-cased column-name list that
			// the row set returns.
			if (rst.getAllColumnName().toUpperCase().indexOf(sFieldKey.toUpperCase()) > 0)
				exist = true;
		}

		existCorpID.put(sTableKey, exist);
		return exist;
	}

	private void pWageInitData(MBillContext context, Object[] paras) throws Throwable {
		// paras[0] 本次请款期
		// paras[1] 保持（调整）数据期
		// paras[2] 过滤条件
		int lPeriodID = VariantConvertor.toInt(paras[0]);
		int lPrePeriodID = VariantConvertor.toInt(paras[1]);
		String sFilter = VariantConvertor.toString(paras[2]);
		// The filter is raw SQL from the caller and gets an "And " prefix so it can be appended
		// after the built WHERE conditions. An empty filter adds nothing.
		if (!sFilter.isEmpty())
			sFilter = "And " + sFilter;
		// 保证有临时空单据（不能删除）
		String str = "Select BillID From ERA_WageInput Where BillID=-1";
		BKRowSet rst = SysDBQuery.DBQuery(context, str, null, null);
		if (rst.bkSize() == 0) {
			// The placeholder row is inserted with only BillID set to -1, and only when the select
			// found none.
			str = "Insert Into ERA_WageInput (BillID) Values (-1)";
			context.getDBM().executeUpdate(str);
		}

		// 清除职员档案已删除人员对应的数据
		str = "delete From era_wageInput where EmployeeID not in (Select ID From cp_employee) And PeriodID=" + lPeriodID
				+ " And CorpID=" + context.getEnv().getCorpID();
		// Removes this period's wage rows whose EmployeeID no longer exists in cp_employee, scoped
		// to the current corp.
		context.getDBM().executeUpdate(str);

		// 主表数据
		str = "select h.id as ID,h.Code as Code,"
				+ "DepartMentID,Post,IdentityCard,Sex,JobDate,CSDate,CEDate,AddDate,RDate,Degree,WorkType,p.PostWage as PostWage from cp_employee h join CP_EmployeeInfo d on h.ID=d.ID "
				+
				// 只有没有请款单据的人员才增加进去
				"Left join cp_post p on d.post=p.id where h.id not in(select employeeid from era_wageinput where PeriodID="
				+ lPeriodID
				+ " And CorpID="
				+ context.getEnv().getCorpID()
				+ ")"
				+ sFilter
				+ " And h.ID<>-1 And (h.Status=0 or h.Status=1)And h.NodeType=0"
				+ " And h.CorpID=" + context.getEnv().getCorpID();
		// 生成到数据缓冲里面
		BKRowSet rstEmp = SysDBQuery.DBQuery(context, str, null, null);
		// 没有增加的人员
		if (rstEmp.bkSize() == 0)
			return;

		String sCorpIDWhere = "";
		// The corp filter on Era_WageItem is added only when probing the table finds a corpid
		// column. The answer comes from the static cache after the first probe.
		if (existField(context, "Era_WageItem", "corpid", true))
			sCorpIDWhere = " and corpID=" + context.getEnv().getCorpID();

		// 去掉那些不要的待遇项目
		String sql = "Select * from Era_WageItem Where ID<>-1 " + sCorpIDWhere;
		BKRowSet rstWageItem = SysDBQuery.DBQuery(context, sql, null, null);
		String sSqlPart1 = "";// 零数据的Sql语句片段
		String sSqlPart2 = "";// 零数据值的Sql语句片段
		String sSqlPart3 = "";// 具体数据的Sql语句片段
		// 得到待遇项目表名称
		rstWageItem.bkFirst();
		// Sorts item codes into two groups. Items with IsZero 1 become columns inserted as literal
		// 0; all others are copied from the previous period. For items A (IsZero 1), B and C, the
		// parts become ",A", ",0" and ",B,C".
		while (!rstWageItem.bkIsAfterLast()) {
			if (rstWageItem.bkGetInt("IsZero") == 1) {
				sSqlPart1 = sSqlPart1 + "," + rstWageItem.bkGetString("Code");
				sSqlPart2 = sSqlPart2 + "," + "0";
			} else {
				sSqlPart3 = sSqlPart3 + "," + rstWageItem.bkGetString("Code");
			}
			rstWageItem.bkNext();
		}
		// Drops the leading comma, so ",B,C" becomes "B,C". At least one item must have IsZero
		// other than 1, because substring(1) on an empty string throws
		// StringIndexOutOfBoundsException.
		sSqlPart3 = sSqlPart3.substring(1);

		// 取得参照期间人员的工资数据
		sql = "Select * from Era_WageInput w join Cp_Employee e on w.EmployeeID=e.ID Where PeriodID=" + lPrePeriodID
				+ " And w.CorpID=" + context.getEnv().getCorpID() + " And e.CorpID=" + context.getEnv().getCorpID();
		BKRowSet rstWageData = SysDBQuery.DBQuery(context, sql, null, null);
		// 更新临时空单据行
		context.getDBM().executeUpdate("Update ERA_WageInput set BillID=-1 Where BillID=-1");
		// 对rstEmp中的数据逐一增加到数据表中
		str = "";
		rstEmp.bkFirst();
		// Each employee gets a single INSERT. If exactly one reference-period row matches, values
		// are carried over. If there are zero or several matches, only the employee's basic
		// columns are inserted, leaving the wage-item columns at their defaults.
		while (!rstEmp.bkIsAfterLast()) {
			// 找重复部分
			rstWageData.setFilter("EmployeeID=" + rstEmp.bkGetInt("ID"));
			// 将人员增加到数据库中
			if (rstWageData.bkSize() == 1) {
				// The column list starts with the fixed employee columns and is then extended with
				// the zero-item columns, followed by either the copied item columns or IsStop.
				String sInsert = "Insert Into ERA_WageInput(Corpid,BillID,EmployeeID,EmpCode,DepartMentID,"
						+ "PostID,PostWage,IdentityCard,Sex,JobDate,CSDate,CEDate,AddDate,RDate,Degree,WorkType,PeriodID";
				sInsert = sInsert + sSqlPart1;
				// Each inserted row gets a fresh ID from pGetBillID, which means one auto-number
				// request per employee added.
				String sValue = context.getEnv().getCorpID() + "," + pGetBillID(context, "Bill") + ","
						+ rstEmp.bkGetInt("ID") + ",'"
						+ escapeQuote(rstEmp.bkGetString("Code")) + "',"
						+ rstEmp.bkGetInt("DepartMentID") + ","
						+ rstEmp.bkGetInt("Post") + ","
						+ rstEmp.bkGetInt("PostWage") + ",'"
						+ escapeQuote(rstEmp.bkGetString("IdentityCard")) + "',"
						+ rstEmp.bkGetInt("Sex");
				// Each of the five date fields becomes SQL Null when empty, or a literal formatted
				// for the database type. The order JobDate, CSDate, CEDate, AddDate, RDate must
				// match the column list above.
				if (rstEmp.bkGetDate("JobDate") == null)
					sValue = sValue + ",Null";
				else
					sValue = sValue + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("JobDate"));
				if (rstEmp.bkGetDate("CSDate") == null)
					sValue = sValue + ",Null";
				else
					sValue = sValue + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("CSDate"));
				if (rstEmp.bkGetDate("CEDate") == null)
					sValue = sValue + ",Null";
				else
					sValue = sValue + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("CEDate"));
				if (rstEmp.bkGetDate("AddDate") == null)
					sValue = sValue + ",Null";
				else
					sValue = sValue + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("AddDate"));
				if (rstEmp.bkGetDate("RDate") == null)
					sValue = sValue + ",Null";
				else
					sValue = sValue + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("RDate"));

				sValue = sValue + "," + rstEmp.bkGetInt("Degree") + ","
						+ rstEmp.bkGetInt("WorkType") + "," + lPeriodID;
				sValue = sValue + sSqlPart2;
				// Item values are appended without quotes, exactly as the text bkGetString returns
				// for the previous period's column of the same code.
				String[] aWageItem = sSqlPart3.split(",");
				// Only when the reference row is not stopped are the item values copied.
				if (rstWageData.bkGetInt("IsStop") == 0) {
					for (int i = 0; i < aWageItem.length; i++) {
						sInsert = sInsert + "," + aWageItem[i];
						sValue = sValue + "," + rstWageData.bkGetString(aWageItem[i]);
					}
					str = sInsert + ") Values(" + sValue + ")";
				} else {
					// A stopped employee gets the zero items plus IsStop 1, so the stopped state
					// carries into the new period without any copied item values.
					str = sInsert + ",IsStop ) Values(" + sValue + ",1)";
				}
			} else {
				// The fallback row has no item columns at all. It uses the same employee fields
				// and date handling as the branch above.
				str = "Insert Into ERA_WageInput(Corpid,BillID,EmployeeID,EmpCode,DepartMentID,PostID,PostWage,IdentityCard,Sex,JobDate,CSDate,CEDate,AddDate,RDate,Degree,WorkType,PeriodID) Values("
						+ context.getEnv().getCorpID()
						+ ","
						+ pGetBillID(context, "Bill")
						+ ","
						+ rstEmp.bkGetInt("ID")
						+ ",'"
						+ escapeQuote(rstEmp.bkGetString("Code"))
						+ "',"
						+ rstEmp.bkGetInt("DepartmentID")
						+ ","
						+ rstEmp.bkGetInt("Post")
						+ ","
						+ rstEmp.bkGetInt("PostWage")
						+ ",'"
						+ escapeQuote(rstEmp.bkGetString("IdentityCard"))
						+ "',"
						+ rstEmp.bkGetInt("Sex");
				if (rstEmp.bkGetDate("JobDate") == null)
					str = str + ",Null";
				else
					str = str + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("JobDate"));
				if (rstEmp.bkGetDate("CSDate") == null)
					str = str + ",Null";
				else
					str = str + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("CSDate"));
				if (rstEmp.bkGetDate("CEDate") == null)
					str = str + ",Null";
				else
					str = str + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("CEDate"));
				if (rstEmp.bkGetDate("AddDate") == null)
					str = str + ",Null";
				else
					str = str + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("AddDate"));
				if (rstEmp.bkGetDate("RDate") == null)
					str = str + ",Null";
				else
					str = str + "," + UtilSQL.Date2SQLstr(context.getDBType(), rstEmp.bkGetDate("RDate"));

				str = str + "," + rstEmp.bkGetInt("Degree") + ","
						+ rstEmp.bkGetInt("WorkType") + "," + lPeriodID + ")";
			}
			// Each statement runs as soon as it is built, one employee at a time.
			context.getDBM().executeUpdate(str);
			rstEmp.bkNext();
		}
	}

	/***********************************************************************
	 * 设置字典项目状态或关联表的状态
	 * 
	 * @throws Throwable
	 ***********************************************************************/
	private void pSetDicItemStatus(MBillContext context, Object[] paras) throws Throwable {
		// paras[0] 表名称
		// paras[1] 过滤条件
		// paras[2] 状态
		String sTableName = VariantConvertor.toString(paras[0]);
		String sFilter = VariantConvertor.toString(paras[1]);
		int statusValue = VariantConvertor.toInt(paras[2]);
		// Only rows that currently have Status 0 and an ID other than -1 are changed. The table
		// name and status come straight from the parameters.
		String sql = "update " + sTableName + " set status=" + statusValue + " Where Status=0 And ID<>-1";
		// Without braces, the else belongs to the database-type check, so an empty filter adds no
		// condition for any database.
		if (sFilter.length() > 0)
			if (context.getDBM().getDBType() == EnumDBType.edbtMySQL_V)// 过滤条件外再包一层子查询
				sql = sql + " And ID in ( select ID from ( select ID from " +
						sTableName +
						" where " +
						sFilter + ") t )";
			else
				sql = sql + " And " + sFilter;
		context.getDBM().executeUpdate(sql);
	}

	/**************************************************************************
	 * 将工资生生凭证与凭证模板的关系保存
	 * 
	 * @throws Throwable
	 **************************************************************************/
	private void pSaveVchRelation(MBillContext context, Object[] paras) throws Throwable {
		// The parameters are the wage period and the voucher model ID. The voucher head ID is the
		// ID field of the document currently being saved.
		int lPeriodID = VariantConvertor.toInt(paras[0]);
		int nVchModelID = VariantConvertor.toInt(paras[1]);
		// The relation row gets its own new ID from the auto-number key "Bill".
		int nID = this.pGetBillID(context, "Bill");
		int lVchID = VariantConvertor.toInt(context.getBillDoc().GetFieldValueByKey("ID"));
		String sql = "insert into ERA_WageGenVchRelation(ID,CorpID,VchHeadID,PeriodID,VchModelID) Values(" +
				nID + "," + context.getEnv().getCorpID() + "," + lVchID + "," + lPeriodID + "," + nVchModelID + ")";
		context.getDBM().executeUpdate(sql);
	}

	/**
	 * Requests one new ID from SysAutoNumber for the given key. This file passes both "Bill" and
	 * "BILL" as keys.
	 */
	private int pGetBillID(MBillContext context, String key) throws Throwable {
		return SysAutoNumber.requestID(context, key, 1);
	}

	private static String escapeQuote(String value) {
		// Doubles every single quote so the value can sit inside a SQL string literal. A null
		// passes through, and string concatenation then writes the word null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 凭证号调整
	 * 
	 * @throws Throwable
	 * */
	private void pVchAdjust(MBillContext context, Object[] paras) throws Throwable {
		// Maps each voucher type ID to the last sequence number handed out for that type during
		// the second pass.
		HashMap<Integer, Integer> vVchTypeNum = new HashMap<Integer, Integer>();

		int lPeriodID = VariantConvertor.toInt(paras[0]);
		// Loads this period's vouchers for the current corp that have positive TotalNo and
		// VoucherTypeNo, ordered by TotalNo so the first pass meets them in ascending order.
		String sSql = "SELECT BillID, VOUCHERTYPEID, VoucherTypeNo, TotalNo ,Status FROM ERA_VOUCHERHEAD WHERE  PERIODID="
				+ lPeriodID + " and corpid=" + context.getEnv().getCorpID() + " AND TotalNo>0 AND VoucherTypeNo>0 " +
				"ORDER BY TotalNo";
		BKRowSet rstVoucherHead = context.getDBM().getResultSet(sSql);

		Integer lCurTotalNumber = 0;
		Integer lVoucherTypeID;
		Integer lCurVTNumber;
		// 根据顺序号排序
		if (rstVoucherHead.bkSize() > 0) {
			rstVoucherHead.bkFirst();
			while (!rstVoucherHead.bkIsAfterLast()) {
				// The k-th voucher in order should carry TotalNo k, and any larger number is
				// lowered to k. For TotalNo 1, 2, 5, 7, the 5 becomes 3 and the 7 becomes 4.
				// Numbers that are not larger than k are left alone.
				lCurTotalNumber += 1;
				if (rstVoucherHead.bkGetInt("TotalNo") > lCurTotalNumber) {
					// 已经过账的凭证不能调整
					if (rstVoucherHead.bkGetInt("Status") == 10) {
						// A voucher with Status 10 that would need a new number aborts with
						// BKError. Updates already executed earlier in the loop are not undone
						// here.
						throw new BKError(12345, "", "已经记账的凭证不能调整凭证编号");
					}

					// 调整凭证总序号
					sSql = "UPDATE ERA_VOUCHERHEAD SET TotalNo=" + lCurTotalNumber +
							" WHERE BillID = " + rstVoucherHead.bkGetInt("BillID");
					context.getDBM().executeUpdate(sSql);
				}

				rstVoucherHead.bkNext();
			}
		}

		// 根据凭证类型顺序号排序
		if (rstVoucherHead.bkSize() > 0) {
			// The row set still holds the values it had when loaded, because the updates above
			// went only to the database. Sorting by VoucherTypeNo visits each type's vouchers in
			// ascending order of their type number.
			rstVoucherHead.bkSort("VoucherTypeNo");
			rstVoucherHead.bkFirst();
			while (!rstVoucherHead.bkIsAfterLast()) {
				lVoucherTypeID = rstVoucherHead.bkGetInt("VOUCHERTYPEID");
				if (!vVchTypeNum.containsKey(lVoucherTypeID)) {
					vVchTypeNum.put(lVoucherTypeID, 0);
				}
				// Counts per voucher type. For type numbers 1, 3, 4 within one type, the 3 becomes
				// 2 and the 4 becomes 3, while other types keep their own counters.
				lCurVTNumber = vVchTypeNum.get(lVoucherTypeID) + 1;
				vVchTypeNum.put(lVoucherTypeID, lCurVTNumber);
				if (rstVoucherHead.bkGetInt("VoucherTypeNo") > lCurVTNumber) {
					// 已经过账的凭证不能调整
					if (rstVoucherHead.bkGetInt("Status") == 10) {
						throw new BKError(12345, "", "已经记账的凭证不能调整凭证编号");
					}
					// 调整凭证类型顺序号
					sSql = "UPDATE ERA_VOUCHERHEAD SET VoucherTypeNo = " + lCurVTNumber +
							" WHERE BillID = " + rstVoucherHead.bkGetInt("BillID");
					context.getDBM().executeUpdate(sSql);
				}

				rstVoucherHead.bkNext();
			}
		}
	}

	/**************************************************************************
	 * @修改期间数据
	 * @throws Throwable
	 ***************************************************************************/
	private void pSavePeriodData(MBillContext context, Object[] paras) throws Throwable {
		// Asks DBManager to generate write statements for table cp_period from row set 1 of the
		// bill document, then executes them as one batch.
		BKRowSet rstData = context.getBillDoc().getRst(1);
		DBCommands aSql = context.getDBM().genSQLs(rstData, "cp_period", true, false, true);
		aSql.executeUpdate();
	}

	@Override
	public String[] getNames() {
		// Splits the pipe-delimited name list into the names the host registers. The leading pipe
		// is the reason a splitter is used that deals with empty pieces.
		return StringUtil.splitHasNVL(FUNCTIONNAMES, "|", false);
	}

	/*******************************************************************************
	 * 期初科目余额控制
	 * 
	 * @throws Throwable
	 ******************************************************************************/
	private boolean pYEControl(MBillContext context, String lngCurPeriodID) throws Throwable {
		// Returns false when the document has no rows and true when every limit holds. Otherwise
		// it throws a BKError that carries all the messages collected.
		BillDocument oDoc = context.getBillDoc();
		String sSQL = "";
		String strErr = "";
		String sRstStatus = "";
		String str = "";
		BKRowSet rst = null;
		BKRowSet rstYECon = null;
		BKRowSet rstBal = null;
		Map<String, String> cAccoutID = null;
		rst = oDoc.rstData();
		if (null != rst && rst.bkSize() != 0) {
			sRstStatus = rst.getRowSetStatus();
			rst.bkFirst();
			Object[][] avAccID = null;
			cAccoutID = new HashMap<String, String>();
			// 获取科目参照集合
			avAccID = rst.getRows(null, null, "AccountID");
			for (int i = 0; i < avAccID[0].length; i++) {
				if (!cAccoutID.containsKey(avAccID[0][i])) {
					cAccoutID.put(avAccID[0][i].toString(), avAccID[0][i].toString());
					str = str + "," + avAccID[0][i];
				}
			}

			RefParameter<Integer> refLocation = new RefParameter<Integer>();
			// When the Account metadata has a corpID column, the account-side joins below are also
			// restricted to the current corp.
			boolean hasCorpID = MBillMetaData.getMetaTable("Account").MetaFields.dbColumnExist(
					"corpID", refLocation);
			// Drops the leading comma, so ",5,7" becomes "5,7" for the IN lists.
			str = str.substring(1);
			// 期初余额控制
			sSQL = "select a.AccountId,a.ControlMoney,a.LimitType,b.Code ,b.Name,b.Direction as Direction from "
					+ "ERA_YEControl a " + "left join " + "ERA_Account"
					+ " b on a.accountid=b.id and a.accountid in (" + str + ")";
			if (hasCorpID)
				sSQL = sSQL + " and corpid=" + context.getEnv().getCorpID();

			rstYECon = SysDBQuery.DBQuery(context, sSQL, null, null);
			if (rstYECon.bkSize() > 0) {
				// 获取科目余额集合
				sSQL = "select AccountID,sum(NativeMoney_E) as NativeMoney_E,Code,Name,Direction From ("
						+ "select AccountId,sum(NativeMoney_E)  as NativeMoney_E ,Code,Name ,Direction "
						+ "from era_nbalance a left join " + "ERA_Account"
						+ " b on a.accountid=b.id "
						+ "Where a.corpid="
						+ context.getEnv().getCorpID()
						+ (hasCorpID ? (" and b.corpid= " + context.getEnv().getCorpID()) : "")
						+ " and Periodid = "
						+ lngCurPeriodID
						+ " and accountid in ("
						+ str
						+ ")  group by accountid"
						+ " union "
						+ "select AccountID ,Sum(VDirection * NativeMoney) as NativeMoney_E,Code,Name,Direction "
						+ " From Era_VoucherHead h join Era_VoucherDtl d on h.BillID=D.BillID join Era_Account a "
						+ " on d.AccountID=A.ID where h.corpid=" + context.getEnv().getCorpID()
						+ (hasCorpID ? (" and a.corpid=" + context.getEnv().getCorpID()) : "") + " and PeriodID>"
						+ lngCurPeriodID + " and accountid in (" + str + ")  group by accountid"
						+ ") a" +
						" Group by Accountid";
				rstBal = SysDBQuery.DBQuery(context, sSQL, null, null);

				double tempValue;
				String sCode;
				String sName;
				int vDirection;
				Double ret;
				// Each distinct account is checked separately by filtering the voucher rows, the
				// limit rows and the balance rows to that account.
				Iterator<String> it = cAccoutID.keySet().iterator();
				while (it.hasNext()) {
					String value = it.next();
					// 设置过滤条件
					rst.setFilter("AccountID=" + value);
					rstYECon.setFilter("AccountID=" + value);
					rstBal.setFilter("AccountID=" + value);

					if (rstYECon.bkSize() > 0) {
						tempValue = 0.0;
						sCode = rstYECon.bkGetString("Code");
						sName = rstYECon.bkGetString("Name");
						vDirection = rstYECon.bkGetInt("Direction");
						// The balance is signed by the Direction column from the balance query.
						ret = rstBal.bkGetDouble("NativeMoney_E") * rstBal.bkGetInt("Direction");
						// 取原币凭证总额
						rst.bkFirst();
						rstYECon.bkFirst();
						while (!rst.bkIsAfterLast()) {

							// Adds the row's new signed amount and subtracts its original signed
							// amount when one exists, so only the change made by this save counts.
							// A debit edited from 100 to 150 contributes 150 − 100 = 50, which is
							// then multiplied by the account direction.
							double v = rst.bkGetDouble("NativeMoney") * rst.bkGetInt("VDirection");
							if (null != rst.bkGetOriginalValue("NativeMoney")) {
								v = v
										+ (rst.bkGetOriginalDouble("NativeMoney")
												* rst.bkGetOriginalInt("VDirection") * -1.0);
							}
							tempValue = tempValue + v * vDirection;
							rst.bkNext();
						}

						// Every limit row of the account is checked. LimitType 1 means an upper
						// bound that must not be exceeded; any other value means a lower bound
						// that must not be undercut.
						while (!rstYECon.bkIsAfterLast()) {
							// 余额判断
							if (rstBal.bkSize() > 0) {
								if (1 == rstYECon.bkGetInt("LimitType")) {
									if ((ret + tempValue) > rstYECon.bkGetDouble("ControlMoney")) {
										strErr = strErr + "科目:" + sCode + sName + "," + "大于其余额上限控制值"
												+ rstYECon.bkGetDouble("ControlMoney");
									}
								} else {
									if ((ret + tempValue) < rstYECon.bkGetDouble("ControlMoney")) {
										strErr = strErr + "科目:" + sCode + sName + "," + "小于其余额下限控制值"
												+ rstYECon.bkGetDouble("ControlMoney");
									}
								}
							} else {
								// Without a balance row, only the change from this document is
								// compared with the limit.
								if (1 == rstYECon.bkGetInt("LimitType")) {
									if (tempValue > rstYECon.bkGetDouble("ControlMoney")) {
										strErr = strErr + "科目:" + sCode + sName + "," + "大于其余额上限控制值"
												+ rstYECon.bkGetDouble("ControlMoney");
									}
								} else {
									if (tempValue < rstYECon.bkGetDouble("ControlMoney")) {
										strErr = strErr + "科目:" + sCode + sName + "," + "小于其余额下限控制值"
												+ rstYECon.bkGetDouble("ControlMoney");
									}
								}
							}
							rstYECon.bkNext();
						}

					}
				}
			}
			// 恢复过滤条件
			rst.setRowSetStatus(sRstStatus);
			// The status is restored before any error is thrown, so the document's row set keeps
			// its original filter and position either way.
			if (strErr.length() > 0) {
				throw new BKError(12345, "", "科目余额控制" + strErr);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sums the net change of every row in the row set as currently filtered: the new amount times
	 * VDirection, minus the original amount times the original VDirection. Each row's result is
	 * multiplied by lDirection. Rows 100 debit (new) and 40 credit edited from 60 credit, with
	 * direction 1, give 100 + (−40 + 60) = 120. The cursor is left after the last row.
	 */
	private double pGetVchTotalNativeMoney(BKRowSet rst, int lDirection) throws Throwable {
		double ret = 0;
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {

			double v = 0.0;
			v = rst.bkGetDouble("NativeMoney") * rst.bkGetInt("VDirection");
			if (null != rst.bkGetOriginalValue("NativeMoney")) {
				v += rst.bkGetOriginalDouble("NativeMoney") * rst.bkGetOriginalInt("VDirection") * -1.0;
			}
			v = v * lDirection;

			ret = ret + v;
			rst.bkNext();
		}
		return ret;
	}

	/*******************************************************************************
	 * 凭证保存前科目余额控制
	 * 
	 * @throws Throwable
	 ******************************************************************************/
	private boolean pMidYEControl(MBillContext context, String lngCurPeriodID) throws Throwable {
		// Runs three passes in turn. Each one throws as soon as it has collected messages:
		// single-row amounts against Limit_1, period activity against Limit_2, and ending balance
		// against Limit_3. The method also returns true when the document has no rows.
		BillDocument oDoc = context.getBillDoc();
		String sSQL = "";
		String strErr = "";
		String sRstStatus = "";
		String str = "";
		String sCode = null;
		String sName = null;
		// 有无辅助设置
		boolean b = false;
		boolean bTemp = false;
		boolean bHas = false;

		double ret = 0;
		BKRowSet rst = null;
		BKRowSet rstYECon = null;
		BKRowSet rstparent = null;
		BKRowSet rstYE = null;
		BKRowSet rstFS = null;
		Map<String, String> cAccoutID = null;
		// 凭证行
		rst = oDoc.rstData();
		if (null != rst && rst.bkSize() != 0) {
			sRstStatus = rst.getRowSetStatus();
			rst.bkFirst();
			Object[][] avAccID = null;
			cAccoutID = new HashMap<String, String>();
			// 获取科目参照集合
			avAccID = rst.getRows(null, null, "AccountID");
			for (int i = 0; i < avAccID[0].length; i++) {
				if (!cAccoutID.containsKey(avAccID[0][i])) {
					cAccoutID.put(avAccID[0][i].toString(), avAccID[0][i].toString());
					str = str + "," + avAccID[0][i];
				}
			}
			RefParameter<Integer> refLocation = new RefParameter<Integer>();
			boolean hasCorpID = MBillMetaData.getMetaTable("Account").MetaFields.dbColumnExist(
					"corpID", refLocation);
			str = str.substring(1);
			// 期初余额控制
			sSQL = "select a.Account as AccountID,a.Ana,a.Dealer,a.Item,a.Material,a.WareHouse,a.Department,a.Employee,";
			sSQL = sSQL
					+ "case when Control_1=1 then a.UpperLimit_1 else 99999999 end as UpperLimit_1,"
					+ "case when Control_1_1=1 then a.LowerLimit_1 else -99999999 end as LowerLimit_1,"
					+ "case when Control_2=1 then a.UpperLimit_2 else 99999999 end as UpperLimit_2,"
					+ "case when Control_2_1=1 then a.LowerLimit_2 else -99999999 end as LowerLimit_2,"
					+ "case when Control_3=1 then a.UpperLimit_3 else 99999999 end as UpperLimit_3,"
					+ "case when Control_3_1=1 then a.LowerLimit_3 else -99999999 end as LowerLimit_3,";
			sSQL = sSQL + "b.Code,b.Name,b.Direction from " + "ERA_YEControl" + "_ a "
					+ "left join " + "ERA_Account" + " b on a.account=b.id"
					+ (hasCorpID ? " and b.corpid=" + context.getEnv().getCorpID() : "") + " and a.account in (" + str
					+ ")";

			rstYECon = SysDBQuery.DBQuery(context, sSQL, null, null);
			// 得到科目设置辅助核算信息
			sSQL = "select id as AccountID,code,name,IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem"
					+ " from "
					+ "ERA_Account"
					+ " where "
					+ (hasCorpID ? ("corpid=" + context.getEnv().getCorpID() + " and ") : "")
					+ "id in(" + str + ")";

			BKRowSet RstAccount = SysDBQuery.DBQuery(context, sSQL, null, null);
			// These four arrays run in parallel, and the leading comma leaves index 0 empty. Loops
			// therefore start at 1, and index i is the Ana value a limit row uses for that
			// dimension. For example, Ana 4 means the Dealer limit column, the DealerId voucher
			// column and table cp_dlr, while Ana 0 marks a limit without a dimension.
			String[] aAccountAss = ",IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem".split(",");
			String[] aVoucherAss = ",MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId".split(",");
			String[] aAssKey = ",Material,WareHouse,Employee,Dealer,Department,Item".split(",");
			String[] aAssTbl = ",cp_mtl,cp_WareHouse,cp_Employee,cp_dlr,cp_Department,cp_Item".split(",");
			Iterator<String> it = cAccoutID.keySet().iterator();
			while (it.hasNext()) {
				String value = it.next();
				// rst 表设置过滤条件
				rst.setFilter("AccountID=" + value);
				rstYECon.setFilter("AccountID=" + value);
				RstAccount.setFilter("AccountID=" + value);
				rst.bkFirst();
				// Pass one compares each voucher row's raw NativeMoney, without applying
				// direction, against the single-amount bounds.
				while (!rst.bkIsAfterLast()) {

					// 余额判断
					if (rstYECon.bkSize() > 0) {
						rstYECon.bkFirst();
						sCode = rstYECon.bkGetString("code");
						sName = rstYECon.bkGetString("name");
						b = false;
						// 检查设置辅助核算设置，如果这个科目设置了当前辅助，
						// 则判断与凭证项中的同性质的辅助信息与辅助控制信息中的是否匹配，如果匹配则进行余额计算
						bTemp = true;
						// For every dimension the account uses, the matching limit rows are those
						// with Ana 0, or with Ana i and a dimension item equal to the row's item
						// or to its parent. A limit set on a parent item therefore also covers
						// that item's direct children, one level down.
						for (int i = 1; i < aAccountAss.length; i++) {
							if (RstAccount.bkGetInt(aAccountAss[i]) == 1) {
								b = true;
								ret = rst.bkGetDouble("NativeMoney");
								rstYECon.bkFirst();
								// 找到父辅助项
								rstparent = SysDBQuery.DBQuery(context,
										"select parentid from " + aAssTbl[i] + " where id="
												+ rst.bkGetInt(aVoucherAss[i]), null, null);
								rstparent.bkFirst();
								int parentid = rstparent.bkGetInt("parentid");
								while (!rstYECon.bkIsAfterLast()) {
									if ((rstYECon.bkGetInt("Ana") == i && rstYECon.bkGetInt(aAssKey[i]) == rst
											.bkGetInt(aVoucherAss[i]))
											|| rstYECon.bkGetInt("Ana") == 0
											|| (rstYECon.bkGetInt("Ana") == i && rstYECon.bkGetInt(aAssKey[i]) == parentid)) {

										bTemp = ret <= rstYECon.bkGetDouble("UpperLimit_1")
												&& ret >= rstYECon.bkGetDouble("LowerLimit_1");
										if (!bTemp) {
											strErr = strErr + " 科目控制：" + sCode + " " + sName
													+ " 的单笔发生额不在设置范围内，请修正 ";
										}
									}

									rstYECon.bkNext();
								}
							}
						}
						// An account without any dimension flags is checked only against its first
						// limit row.
						if (!b) {
							ret = rst.bkGetDouble("NativeMoney");
							rstYECon.bkFirst();
							bTemp = ret <= rstYECon.bkGetDouble("UpperLimit_1")
									&& ret >= rstYECon.bkGetDouble("LowerLimit_1");
							if (!bTemp) {
								strErr = strErr + " 科目控制：" + sCode + " " + sName
										+ " 的单笔发生额不在设置范围内，请修正 ";
							}
						}
					}
					// 移动下一行凭证
					rst.bkNext();
				}
			}
			// 恢复凭证数据行过滤条件
			rst.setRowSetStatus(sRstStatus);
			// The first pass throws before any balance query runs, so later passes only see rows
			// that passed the single-amount limits.
			if (strErr.length() > 0) {
				throw new BKError(12345, "", "科目余额控制" + strErr);
			}

			// 在数据量比较大时，可以采用工作表进行过滤
			String sSelect = "select a.AccountId,sum(%s) as %s,min(b.Code) as Code,min(b.Name) as Name,min(b.Direction) as Direction ";
			String sFrom = " from " + "era_nbalance" + " a " + "left join " + "ERA_Account"
					+ " b on a.accountid=b.id ";
			String sWhere = " Where a.corpid="
					+ context.getEnv().getCorpID()
					+ (hasCorpID ? (" and b.corpid=" + context.getEnv().getCorpID()) : "")
					+ " and Periodid="
					+ lngCurPeriodID + " and a.accountid=%s";
			String sGroupBy = " group by a.accountid ";
			// 在数据量比较大时，可以采用工作表进行过滤
			HashMap<String, BKRowSet> mapYE = new HashMap<String, BKRowSet>();
			HashMap<String, BKRowSet> mapFS = new HashMap<String, BKRowSet>();
			// 取消设置的过滤条件
			rstYECon.setFilter("");
			// 为了提高处理效率，改为先取科目余额，在与凭证处理，这样每个科目就生成一个SQL语句
			if (rstYECon.bkSize() > 0) {
				Iterator<String> it1 = cAccoutID.keySet().iterator();
				while (it1.hasNext()) {
					String value = it1.next();
					// rst 表设置过滤条件
					rst.setFilter("AccountID=" + value);
					rstYECon.setFilter("AccountID=" + value);
					RstAccount.setFilter("AccountID=" + value);
					if (rstYECon.bkSize() > 0) {
						rstYECon.bkFirst();
						sCode = rstYECon.bkGetString("code");
						sName = rstYECon.bkGetString("name");
						int lDirection = rstYECon.bkGetInt("Direction");

						// Period activity is summed from NativeMoney_I when the account direction
						// is 1, and from NativeMoney_O otherwise.
						String sSUM = (lDirection == 1 ? "NativeMoney_I" : "NativeMoney_O");
						// 在凭证表取出当期发生额
						double tempvalue = pGetVchTotalNativeMoney(rst, lDirection);
						// 生成本期发生额SQL语句
						String sSelectFS = String.format(sSelect, sSUM, sSUM);
						String sWhereFS = String.format(sWhere, value);
						// 有无辅助设置
						b = false;
						bHas = false;
						// 检查设置辅助核算设置，如果这个科目设置了当前辅助，
						// 则判断与凭证项中的同性质的辅助信息与辅助控制信息中的是否匹配，如果匹配则进行余额计算
						bTemp = true;
						for (int i = 1; i < aAccountAss.length; i++) {
							if (RstAccount.bkGetInt(aAccountAss[i]) == 1) {
								b = true;
								rstYECon.bkFirst();
								while (!rstYECon.bkIsAfterLast()) {
									if ((rstYECon.bkGetInt("Ana") == i)) {
										// 找到父辅助项
										rstparent = SysDBQuery.DBQuery(context,
												"select parentid from " + aAssTbl[i] + " where id="
														+ rst.bkGetInt(aVoucherAss[i]), null, null);
										rstparent.bkFirst();
										int parentid = rstparent.bkGetInt("parentid");
										if (rstYECon.bkGetInt(aAssKey[i]) == rst.bkGetInt(aVoucherAss[i])
												|| rstYECon.bkGetInt(aAssKey[i]) == parentid) {
											// 在凭证表中取出来当期对应辅助的发生余额
											String sTempKey = value + "_FS_" + aVoucherAss[i] + "_"
													+ VariantConvertor.toString(rstYECon.bkGetInt(aAssKey[i]));
											if (!mapFS.containsKey(sTempKey)) {
												// Joins ERA_BalAssProperty on account and
												// AssProperty, so only the balance belonging to the
												// voucher's dimension item is summed, grouped by
												// that column.
												sSQL = sSelectFS + "," + "c." + aVoucherAss[i];
												sSQL = sSQL
														+ sFrom
														+ " left join "
														+ "ERA_BalAssProperty"
														+ " c on a.accountid=c.AccountID and "
														+ "a.AssProperty=c.AssProperty ";
												sSQL = sSQL + sWhereFS + " and c." + aVoucherAss[i] + "="
														+ rst.bkGetInt(aVoucherAss[i]);
												sSQL = sSQL + sGroupBy + " ," + "c." + aVoucherAss[i];
												rstFS = SysDBQuery.DBQuery(context, sSQL, false, null);
												mapFS.put(sTempKey, rstFS);
											} else {
												rstFS = mapFS.get(sTempKey);
											}
											// 计算是否超过余额范围
											if (rstFS.bkSize() > 0) {
												rstFS.bkFirst();
												ret = rstFS.bkGetDouble(sSUM);
												// The stored activity plus this document's change
												// must lie within Limit_2. The change is then added
												// to the cached amount so a later check on the same
												// key starts from the higher figure.
												bTemp = tempvalue + ret <= rstYECon.bkGetDouble("UpperLimit_2")
														&& tempvalue + ret >= rstYECon.bkGetDouble("LowerLimit_2");
												// 更新前面发生额，让后期凭证基于
												// 修正的发生额进行控制范围
												rstFS.bkUpdateDouble(sSUM, rstFS.bkGetDouble(sSUM) + tempvalue);
											} else {
												// With no stored activity, the limits themselves are
												// narrowed by the change. An upper limit of 1000
												// with a change of 300 leaves 700, and a lower limit
												// of −1000 becomes −700.
												bTemp = tempvalue <= rstYECon.bkGetDouble("UpperLimit_2")
														&& tempvalue >= rstYECon.bkGetDouble("LowerLimit_2");

												rstYECon.bkUpdateDouble("UpperLimit_2",
														rstYECon.bkGetDouble("UpperLimit_2") - tempvalue);
												rstYECon.bkUpdateDouble("LowerLimit_2",
														rstYECon.bkGetDouble("LowerLimit_2") + tempvalue);

											}
											if (!bTemp) {
												// 不需要做该辅助设置提示
												strErr = strErr + " 科目控制：" + sCode + " " + sName
														+ " 的本期发生额不在设置范围内，请修正 ";
											}

										}
									}
									// 无辅助设置,则直接进行计算
									else if (rstYECon.bkGetInt("Ana") == 0 && !bHas) {
										bHas = true;
										String sTempKey = value + "_FS_0";
										if (!mapFS.containsKey(sTempKey)) {
											sSQL = sSelectFS + sFrom + sWhereFS + sGroupBy;
											rstFS = SysDBQuery.DBQuery(context, sSQL, false, null);
											mapFS.put(sTempKey, rstFS);
										} else {
											rstFS = mapFS.get(sTempKey);
										}

										// 计算是否超过余额范围
										if (rstFS.bkSize() > 0) {
											rstFS.bkFirst();
											ret = rstFS.bkGetDouble(sSUM);
											bTemp = tempvalue + ret <= rstYECon.bkGetDouble("UpperLimit_2")
													&& tempvalue + ret >= rstYECon.bkGetDouble("LowerLimit_2");
											// 更新前面发生额，让后期凭证基于
											// 修正的发生额进行控制范围
											rstFS.bkUpdateDouble(sSUM, rstFS.bkGetDouble(sSUM) + tempvalue);
										} else {
											bTemp = tempvalue <= rstYECon.bkGetDouble("UpperLimit_2")
													&& tempvalue >= rstYECon.bkGetDouble("LowerLimit_2");
											rstYECon.bkUpdateDouble("UpperLimit_2",
													rstYECon.bkGetDouble("UpperLimit_2") - tempvalue);
											rstYECon.bkUpdateDouble("LowerLimit_2",
													rstYECon.bkGetDouble("LowerLimit_2") + tempvalue);

										}
										if (!bTemp) {
											strErr = strErr + " 科目控制：" + sCode + " " + sName
													+ " 的本期发生额不在设置范围内，请修正 ";
										}
									}
									rstYECon.bkNext();
								}
							}

						}
						// 无辅助设置,则直接进行计算
						if (!b) {
							String sTempKey = value + "_FS_0";
							if (!mapFS.containsKey(sTempKey)) {
								sSQL = sSelectFS + sFrom + sWhereFS + sGroupBy;
								rstFS = SysDBQuery.DBQuery(context, sSQL, false, null);
								mapFS.put(sTempKey, rstFS);
							} else {
								rstFS = mapFS.get(sTempKey);
							}

							// 计算是否超过余额范围
							if (rstFS.bkSize() > 0) {
								rstFS.bkFirst();
								ret = rstFS.bkGetDouble(sSUM);
								bTemp = tempvalue + ret <= rstYECon.bkGetDouble("UpperLimit_2")
										&& tempvalue + ret >= rstYECon.bkGetDouble("LowerLimit_2");
								// 更新前面发生额，让后期凭证基于
								// 修正的发生额进行控制范围
								rstFS.bkUpdateDouble(sSUM, rstFS.bkGetDouble(sSUM) + tempvalue);
							} else {
								bTemp = tempvalue <= rstYECon.bkGetDouble("UpperLimit_2")
										&& tempvalue >= rstYECon.bkGetDouble("LowerLimit_2");
								rstYECon.bkUpdateDouble("UpperLimit_2",
										rstYECon.bkGetDouble("UpperLimit_2") - tempvalue);
								rstYECon.bkUpdateDouble("LowerLimit_2",
										rstYECon.bkGetDouble("LowerLimit_2") + tempvalue);

							}
							if (!bTemp) {
								strErr = strErr + " 科目控制：" + sCode + " " + sName
										+ " 的本期发生额不在设置范围内，请修正 ";
							}
						}
					}
				}
			}
			// 恢复凭证数据行过滤条件
			rst.setRowSetStatus(sRstStatus);
			if (strErr.length() > 0) {
				throw new BKError(12345, "", "科目余额控制" + strErr);
			}

			// 取消设置的过滤条件
			rstYECon.setFilter("");
			// 为了提高处理效率，改为先取科目余额，在与凭证处理，这样每个科目就生成一个SQL语句
			if (rstYECon.bkSize() > 0) {
				Iterator<String> it1 = cAccoutID.keySet().iterator();
				while (it1.hasNext()) {
					String value = it1.next();
					// rst 表设置过滤条件
					rst.setFilter("AccountID=" + value);
					rstYECon.setFilter("AccountID=" + value);
					RstAccount.setFilter("AccountID=" + value);
					if (rstYECon.bkSize() > 0) {
						rstYECon.bkFirst();
						sCode = rstYECon.bkGetString("code");
						sName = rstYECon.bkGetString("name");

						int lDirection = rstYECon.bkGetInt("Direction");
						// 不排除借反向试算
						String sSUM = "NativeMoney_E";
						// 在凭证表取出当期发生额
						double tempvalue = pGetVchTotalNativeMoney(rst, lDirection);
						// 生成期末余额SQL语句
						String sSelectYE = String.format(sSelect, sSUM, sSUM);
						String sWhereYE = String.format(sWhere, value);
						// 有无辅助设置
						b = false;
						bHas = false;
						// 检查设置辅助核算设置，如果这个科目设置了当前辅助，
						// 则判断与凭证项中的同性质的辅助信息与辅助控制信息中的是否匹配，
						// 如果匹配则进行余额计算
						bTemp = true;
						for (int i = 1; i < aAccountAss.length; i++) {
							if (RstAccount.bkGetInt(aAccountAss[i]) == 1) {
								b = true;
								rstYECon.bkFirst();
								while (!rstYECon.bkIsAfterLast()) {
									if (rstYECon.bkGetInt("Ana") == i) {
										// 找到父辅助项
										rstparent = SysDBQuery.DBQuery(context,
												"select parentid from " + aAssTbl[i] + " where id="
														+ rst.bkGetInt(aVoucherAss[i]), null, null);
										rstparent.bkFirst();
										int parentid = rstparent.bkGetInt("parentid");
										if (rstYECon.bkGetInt(aAssKey[i]) == rst.bkGetInt(aVoucherAss[i])
												|| rstYECon.bkGetInt(aAssKey[i]) == parentid) {
											// 取出当期对应辅助的期末余额
											String sTempKey = value + "_YE_" + aVoucherAss[i] + "_"
													+ VariantConvertor.toString(rstYECon.bkGetInt(aAssKey[i]));
											if (!mapYE.containsKey(sTempKey)) {
												sSQL = sSelectYE + "," + "c." + aVoucherAss[i];
												sSQL = sSQL
														+ sFrom
														+ " left join "
														+ "ERA_BalAssProperty"
														+ " c on a.accountid=c.AccountID and "
														+ "a.AssProperty=c.AssProperty ";
												sSQL = sSQL + sWhereYE + " and c." + aVoucherAss[i] + "="
														+ rst.bkGetInt(aVoucherAss[i]);
												sSQL = sSQL + sGroupBy + " ," + "c." + aVoucherAss[i];
												rstYE = SysDBQuery.DBQuery(context, sSQL, false, null);
												mapYE.put(sTempKey, rstYE);
											} else {
												rstYE = mapYE.get(sTempKey);
											}

											// 计算是否超过余额范围
											if (rstYE.bkSize() > 0) {
												rstYE.bkFirst();
												ret = rstYE.bkGetDouble(sSUM);
												bTemp = tempvalue + ret <= rstYECon.bkGetDouble("UpperLimit_3")
														&& tempvalue + ret >= rstYECon.bkGetDouble("LowerLimit_3");
												// 更新前面发生额，让后期凭证基于
												// 修正的发生额进行控制范围
												rstYE.bkUpdateDouble(sSUM, rstYE.bkGetDouble(sSUM) + tempvalue);
											} else {
												bTemp = tempvalue <= rstYECon.bkGetDouble("UpperLimit_3")
														&& tempvalue >= rstYECon.bkGetDouble("LowerLimit_3");
												rstYECon.bkUpdateDouble("UpperLimit_3",
														rstYECon.bkGetDouble("UpperLimit_3") - tempvalue);
												rstYECon.bkUpdateDouble("LowerLimit_3",
														rstYECon.bkGetDouble("LowerLimit_3") + tempvalue);

											}
											if (!bTemp) {
												strErr = strErr + " 科目控制：" + sCode + " " + sName
														+ " 的期末余额不在设置范围内，请修正 ";
											}
										}
									}
									// 无辅助项的控制,则直接进行计算
									else if (rstYECon.bkGetInt("Ana") == 0 && !bHas) {
										bHas = true;
										String sTempKey = value + "_YE_0";
										if (!mapYE.containsKey(sTempKey)) {
											sSQL = sSelectYE + sFrom + sWhereYE + sGroupBy;
											rstYE = SysDBQuery.DBQuery(context, sSQL, false, null);
											mapYE.put(sTempKey, rstYE);
										} else {
											rstYE = mapYE.get(sTempKey);
										}

										// 计算是否超过余额范围
										if (rstYE.bkSize() > 0) {
											rstYE.bkFirst();
											ret = rstYE.bkGetDouble(sSUM);
											bTemp = tempvalue + ret <= rstYECon.bkGetDouble("UpperLimit_3")
													&& tempvalue + ret >= rstYECon.bkGetDouble("LowerLimit_3");
											// 更新前面发生额，让后期凭证基于
											// 修正的发生额进行控制范围
											rstYE.bkUpdateDouble(sSUM, rstYE.bkGetDouble(sSUM) + tempvalue);
										} else {
											bTemp = tempvalue <= rstYECon.bkGetDouble("UpperLimit_3")
													&& tempvalue >= rstYECon.bkGetDouble("LowerLimit_3");
											rstYECon.bkUpdateDouble("UpperLimit_3",
													rstYECon.bkGetDouble("UpperLimit_3") - tempvalue);
											rstYECon.bkUpdateDouble("LowerLimit_3",
													rstYECon.bkGetDouble("LowerLimit_3") + tempvalue);

										}
										if (!bTemp) {
											strErr = strErr + " 科目控制：" + sCode + " " + sName
													+ " 的期末余额不在设置范围内，请修正 ";
										}
									}
									rstYECon.bkNext();
								}
							}
						}
						// 无辅助控制，直接计算
						if (!b) {
							String sTempKey = value + "_YE_0";
							if (!mapYE.containsKey(sTempKey)) {
								sSQL = sSelectYE + sFrom + sWhereYE + sGroupBy;
								rstYE = SysDBQuery.DBQuery(context, sSQL, false, null);
								mapYE.put(sTempKey, rstYE);
							} else {
								rstYE = mapYE.get(sTempKey);
							}

							// 计算是否超过余额范围
							if (rstYE.bkSize() > 0) {
								rstYE.bkFirst();
								ret = rstYE.bkGetDouble(sSUM);
								bTemp = tempvalue + ret <= rstYECon.bkGetDouble("UpperLimit_3")
										&& tempvalue + ret >= rstYECon.bkGetDouble("LowerLimit_3");
								// 更新前面发生额，让后期凭证基于
								// 修正的发生额进行控制范围
								rstYE.bkUpdateDouble(sSUM, rstYE.bkGetDouble(sSUM) + tempvalue);
							} else {
								bTemp = tempvalue <= rstYECon.bkGetDouble("UpperLimit_3")
										&& tempvalue >= rstYECon.bkGetDouble("LowerLimit_3");
								rstYECon.bkUpdateDouble("UpperLimit_3",
										rstYECon.bkGetDouble("UpperLimit_3") - tempvalue);
								rstYECon.bkUpdateDouble("LowerLimit_3",
										rstYECon.bkGetDouble("LowerLimit_3") + tempvalue);

							}
							if (!bTemp) {
								strErr = strErr + " 科目控制：" + sCode + " " + sName
										+ " 的期末余额不在设置范围内，请修正  ";
							}
						}
					}
				}
			}
			// 恢复凭证数据行过滤条件
			rst.setRowSetStatus(sRstStatus);
			if (strErr.length() > 0) {
				throw new BKError(12345, "", "科目余额控制" + strErr);
			} else {
				return true;
			}
		}
		// Reached only when the document has no rows.
		return true;
	}

	/*******************************************************************************
	 * 资产卡片调整
	 * 
	 * @throws Throwable
	 ******************************************************************************/
	private void pAssetDepreAdjust(MBillContext oContext, Object[] para) throws Throwable {
		// Writes one Era_AssetCardHistory row for each row of row set 1. All statements are built
		// first and executed afterwards, so an error while reading fields writes nothing from this
		// routine.
		BKRowSet rst = oContext.getBillDoc().getRst(1);
		int iCount = rst.bkSize();
		if (iCount <= 0)
			return;
		String sBackRst = rst.getRowSetStatus();
		String[] aSql = new String[iCount];
		rst.bkFirst();
		MBillFormula eExp = oContext.getMidExp();
		// The period and entry key come from formula values passed in by the caller's environment.
		// The entry key becomes part of HistoryCode.
		int lPeriodID = eExp.evaluateInt("ExtraValue(CurDepPeriod)", "ExtraValue(CurDepPeriod)公式解析错误");
		int lCurOptID = oContext.getEnv().getOperatorID();
		String sEntryKey = eExp.evaluateString("ExtraValue(EntryKey)", "CurOperatorID()公式解析错误");
		String dDate = "";
		// DB2 receives a date with a time part; every other database receives a date-only string,
		// each from its own format pattern.
		if (oContext.getDBType() == EnumDBType.edbtDB2_V)
			dDate = eExp.evaluateString("Format(Date(),{yyyy-MM-dd HH:mm:ss})", "Format(Date(),{yyyy-MM-dd HH:mm:ss})公式解析错误");
		else
			dDate = eExp.evaluateString("Format(Date(),{YYYY-mm-dd})", "Format(Date(),{YYYY-mm-dd})公式解析错误");

		// 找人资产折旧调整
		int AssetAdjustTypeID = -1;
		// The adjustment type is the ERA_AssetAddMinus row with this fixed code, restricted to the
		// corp when that metadata has CorpID. Without such a row the routine stops with BKError.
		String s = "select id from ERA_AssetAddMinus where Code ='03009'";
		if (existField(oContext, "AssetAddMinus", "CorpID", false))
			s += (" and corpid=" + oContext.getEnv().getCorpID());
		BKRowSet r = oContext.getDBM().getResultSet(s);
		if (r.bkSize() > 0) {
			r.bkFirst();
			AssetAdjustTypeID = r.bkGetInt("id");
		} else {
			throw new BKError(12345, "", "找不到资产折旧");
		}

		String sInsert = "Insert Into Era_AssetCardHistory(BillID,CorpID,Sequence,HistoryCode,PeriodID,"
				+ "Status,CardID,CardNo,Pre_AssetTypeID,AssetTypeID,AssetTypeNo,AssetName,AssetAdjustTypeID,Notes,"
				+ "Pre_DepreID,DepreID,Pre_NativeValue,NativeValue,Pre_CurDepreValue,CurDepreValue,Pre_DepreTotal,DepreTotal,"
				+ "Pre_RemainValue,RemainValue,Pre_NetAmount,NetAmount,Pre_MaxLife,MaxLife,Pre_RemainLife,RemainLife,Quantity,"
				+ "Pre_DeValueTotal,DeValueTotal,Pre_DepartMentID,DepartMentID,MakerID,MenderID,CheckerID,MakeDate,EditDate,CheckDate"
				+ ") Values(";
		int l = 0;
		int iCorpID = oContext.getEnv().getCorpID();
		boolean bHasPre_CurDepreValue = true;
		while (!rst.bkIsAfterLast()) {
			int lBillID = pGetBillID(oContext, "BILL");
			// Reading Pre_CurDepreValue tests whether the row set has that column. Any Throwable
			// marks it absent, and 0 is then written in its place.
			try {
				rst.bkGetBigDecimal("Pre_CurDepreValue");
				bHasPre_CurDepreValue = true;
			} catch (Throwable e) {
				bHasPre_CurDepreValue = false;
			}

			// HistoryCode is the corp ID, the entry key, the period and "9999" joined as text. For
			// example, corp 3, key K and period 12 give 3K129999. Most Pre_ columns repeat the
			// current value; only the depreciation value, total, remaining value, net amount and
			// remaining life take their own Pre_ fields. CardID stores the card's BillID, which
			// pAssetUnDepre later uses to restore the card.
			aSql[l] = sInsert
					+ lBillID
					+ ","
					+ iCorpID
					+ ",99999,'"
					+ iCorpID
					+ escapeQuote(sEntryKey)
					+ lPeriodID
					+ "9999',"
					+ lPeriodID
					+ ",10,"
					+ rst.bkGetInt("BillID")
					+ ",'"
					+ escapeQuote(rst.bkGetString("CardNo"))
					+ "',"
					+ rst.bkGetInt("AssetTypeID")
					+ ","
					+ rst.bkGetInt("AssetTypeID")
					+ ",'"
					+ escapeQuote(rst.bkGetString("AssetTypeNo"))
					+ "','"
					+ escapeQuote(rst.bkGetString("AssetName"))
					+ "',"
					+ AssetAdjustTypeID
					+ ",'记提折旧',"
					+ rst.bkGetInt("DepreciationID")
					+ ","
					+ rst.bkGetInt("DepreciationID")
					+ ","
					+ rst.bkGetBigDecimal("NativeValue")
					+ ","
					+ rst.bkGetBigDecimal("NativeValue")
					+ ","
					+ (bHasPre_CurDepreValue ? rst.bkGetBigDecimal("Pre_CurDepreValue") : 0)
					+ ","
					+ rst.bkGetBigDecimal("CurDepreValue")
					+ ","
					+ rst.bkGetBigDecimal("Pre_DepreTotal")
					+ ","
					+ rst.bkGetBigDecimal("DepreTotal")
					+ ","
					+ rst.bkGetBigDecimal("Pre_RemainValue")
					+ ","
					+ rst.bkGetBigDecimal("RemainValue")
					+ ","
					+ rst.bkGetBigDecimal("Pre_NetAmount")
					+ ","
					+ rst.bkGetBigDecimal("NetAmount")
					+ ","
					+ rst.bkGetInt("MaxLife")
					+ ","
					+ rst.bkGetInt("MaxLife")
					+ ","
					+ rst.bkGetInt("Pre_RemainLife")
					+ ","
					+ rst.bkGetInt("RemainLife")
					+ ","
					+ rst.bkGetBigDecimal("Quantity")
					+ ","
					+ rst.bkGetBigDecimal("DevalueTotal")
					+ ","
					+ rst.bkGetBigDecimal("DeValueTotal")
					+ ","
					+ rst.bkGetInt("DepartMentID")
					+ ","
					+ rst.bkGetInt("DepartMentID")
					+ ","
					+ lCurOptID
					+ ","
					+ lCurOptID
					+ ","
					+ lCurOptID
					+ ","
					+ UtilSQL.Date2SQLstr(oContext.getDBType(), dDate)
					+ ","
					+ UtilSQL.Date2SQLstr(oContext.getDBType(), dDate)
					+ ","
					+ UtilSQL.Date2SQLstr(oContext.getDBType(), dDate)
					+ ")";
			// The counter l stays equal to the number of rows built, so the array filled exactly
			// matches iCount.
			rst.bkNext();
			l++;
		}
		DBManager oDBM = oContext.getDBM();
		for (int i = 0; i < iCount; i++) {
			oDBM.executeUpdate(aSql[i]);
		}
		// The saved status is restored only after every insert has succeeded.
		rst.setRowSetStatus(sBackRst);
	}

	/*************************************************************************************
	 * @记提折旧后，资产历史数据生成
	 * @throws Throwable
	 ************************************************************************************/
	private void pAssetDepreToHistory(MBillContext oContext, Object[] para) throws Throwable {
		// Takes a snapshot into Era_AssetCardHistory2 of every card with Status 10 whose input
		// period is not after the current depreciation period, for the current corp.
		MBillFormula eExp = oContext.getMidExp();
		int lPeriodID = eExp.evaluateInt("ExtraValue(CurDepPeriod)", "ExtraValue(CurDepPeriod)公式解析错误");
		String sql = "Select BillID,CardNo,AssetTypeID,AssetTypeNo,AssetName,DepreciationID,"
				+ "Quantity,NativeValue,DepreTotal,RemainValue,NetAmount,"
				+ "DevalueTotal,ResiDualValue,RemainLife,DepartMentID,MaxLife "
				+ "from era_assetcard where status=10 and InPutPeriodId<=" + lPeriodID
				+ " and CorpID=" + oContext.getEnv().getCorpID();
		DBManager oDBM = oContext.getDBM();
		BKRowSet rst = oDBM.getResultSet(sql);
		int iCount = rst.bkSize();
		if (iCount <= 0)
			return;
		rst.bkFirst();
		String[] aSql = new String[iCount];
		String sInsert = "Insert Into Era_AssetCardHistory2(BillID,CorpID,"
				+ "Sequence,HistoryCode,PeriodID,"
				+ "Status,CardID,CardNo,AssetTypeID,AssetTypeNo,AssetName,"
				+ "NativeValue,DepreTotal,RemainValue,ResiDualValue,NetAmount,"
				+ "MaxLife,RemainLife,Quantity,DeValueTotal,DepartMentID"
				+ ") Values(";
		int l = 0;
		int iCorpID = oContext.getEnv().getCorpID();
		while (!rst.bkIsAfterLast()) {
			int lBillID = pGetBillID(oContext, "BILL");
			// HistoryCode is the corp ID, the period and "6666" joined as text, so corp 3 and
			// period 12 give 3126666. Each row also gets a new BillID and records the card's
			// BillID as CardID.
			aSql[l] = sInsert + lBillID + "," + iCorpID + ",6666,'" + iCorpID
					+ lPeriodID + "6666'," + lPeriodID + ",10,"
					+ rst.bkGetInt("BillID") + ",'" + escapeQuote(rst.bkGetString("CardNo"))
					+ "'," + rst.bkGetInt("AssetTypeID") + ",'"
					+ escapeQuote(rst.bkGetString("AssetTypeNo")) + "','"
					+ escapeQuote(rst.bkGetString("AssetName")) + "',"
					+ rst.bkGetBigDecimal("NativeValue") + ","
					+ rst.bkGetBigDecimal("DepreTotal") + ","
					+ rst.bkGetBigDecimal("RemainValue") + ","
					+ rst.bkGetBigDecimal("ResiDualValue") + ","
					+ rst.bkGetBigDecimal("NetAmount") + ","
					+ rst.bkGetInt("MaxLife") + "," + rst.bkGetInt("RemainLife")
					+ "," + rst.bkGetBigDecimal("Quantity") + ","
					+ rst.bkGetBigDecimal("DeValueTotal") + ","
					+ rst.bkGetInt("DepartMentID") + ")";
			rst.bkNext();
			l++;
		}
		// Inserts run only after every statement has been built from the query result.
		for (int i = 0; i < iCount; i++) {
			oDBM.executeUpdate(aSql[i]);
		}
	}

	/*************************************************************************************
	 * @记提折旧反后，资产历史数据删除
	 * @throws Throwable
	 ************************************************************************************/
	private void pAssetUnDepreToHistory(MBillContext oContext, Object[] para)
			throws Throwable {
		// Removes every Era_AssetCardHistory2 row of the given period for the current corp. That
		// covers all rows pAssetDepreToHistory wrote for the period, plus any others in it.
		int lPeriodID = VariantConvertor.toInt(para[0]);
		DBManager oDBM = oContext.getDBM();
		oDBM.executeUpdate("Delete from Era_AssetCardHistory2 where PeriodID="
				+ lPeriodID + " and corpid=" + oContext.getEnv().getCorpID());
	}

	/*************************************************************************************
	 * @用折旧数据更新资产卡片
	 * @throws Throwable
	 ************************************************************************************/
	private void pAssetDepreUpdateCard(MBillContext oContext, Object[] para) throws Throwable {
		// Copies the computed depreciation values from row set 1 back onto Era_AssetCard, matching
		// each row by BillID. Numbers are written unquoted as their BigDecimal text.
		BKRowSet rst = oContext.getBillDoc().getRst(1);
		int iCount = rst.bkSize();
		if (iCount <= 0)
			return;
		String sBackRst = rst.getRowSetStatus();
		String[] aSql = new String[iCount];
		rst.bkFirst();
		int l = 0;
		while (!rst.bkIsAfterLast()) {
			aSql[l] = "Update Era_AssetCard Set CurDepreValue="
					+ rst.bkGetBigDecimal("CurDepreValue") + ","
					+ "DepreTotal=" + rst.bkGetBigDecimal("DepreTotal") + ","
					+ "RemainValue=" + rst.bkGetBigDecimal("RemainValue") + ","
					+ "NetAmount=" + rst.bkGetBigDecimal("NetAmount") + ","
					+ "LastDeprePeriodID=" + rst.bkGetInt("LastDeprePeriodID") + "," +
					"RemainLife=" + rst.bkGetInt("RemainLife")
					+ " where BillID=" + rst.bkGetInt("BillID");
			rst.bkNext();
			l++;
		}
		DBManager oDBM = oContext.getDBM();
		for (int i = 0; i < iCount; i++) {
			oDBM.executeUpdate(aSql[i]);
		}
		rst.setRowSetStatus(sBackRst);
	}

	/*************************************************************************************
	 * @用调整记录，反提折旧数据更新资产卡片
	 * @throws Throwable
	 ************************************************************************************/
	private void pAssetUnDepre(MBillContext oContext, Object[] para) throws Throwable {
		// The parameters are the adjustment type and the period. Both select the history rows
		// whose Pre_ values are put back onto the cards.
		int lAdjustTypeID = VariantConvertor.toInt(para[0]);
		int lPeriodID = VariantConvertor.toInt(para[1]);
		DBManager oDBM = oContext.getDBM();
		String sSql = "Select * From Era_AssetCardHistory where AssetAdjustTypeID=" + lAdjustTypeID + " And PeriodID="
				+ lPeriodID + " and corpid=" + oContext.getEnv().getCorpID();
		BKRowSet rst = oDBM.getResultSet(sSql);
		int iCount = rst.bkSize();
		if (iCount <= 0)
			return;
		String[] aSql = new String[iCount];
		rst.bkFirst();
		int l = 0;
		while (!rst.bkIsAfterLast()) {
			// Each card, found through CardID, gets its earlier depreciation figures back, and
			// LastDeprePeriodID is reset to -1.
			aSql[l] = "Update Era_AssetCard Set CurDepreValue="
					+ rst.bkGetBigDecimal("Pre_CurDepreValue") + ","
					+ "DepreTotal=" + rst.bkGetBigDecimal("Pre_DepreTotal") + ","
					+ "RemainValue=" + rst.bkGetBigDecimal("Pre_RemainValue") + ","
					+ "NetAmount=" + rst.bkGetBigDecimal("Pre_NetAmount") + ","
					+ "LastDeprePeriodID=-1," +
					"RemainLife=" + rst.bkGetInt("Pre_RemainLife")
					+ " where BillID=" + rst.bkGetInt("CardID");
			rst.bkNext();
			l++;
		}
		for (int i = 0; i < iCount; i++) {
			oDBM.executeUpdate(aSql[i]);
		}
		// The history rows are deleted only after all card updates have run. Deleting them first
		// would lose the Pre_ values needed for the restore.
		oDBM.executeUpdate("Delete from Era_AssetCardHistory where AssetAdjustTypeID=" + lAdjustTypeID + " And PeriodID="
				+ lPeriodID + " and corpid=" + oContext.getEnv().getCorpID());
	}

	/**************************************************************************************
	 * @生成一卡变多卡的卡片
	 * @param oContext
	 * @throws Throwable
	 *************************************************************************************/
	private void pGenAssetNewCard(MBillContext oContext, Object[] para) throws Throwable {
		// para[0] picks the row set, with one new card per row. para[1] is written into DealStyle.
		// Every new card copies its detail rows from the single card named by the document's
		// SourceCardID.
		BKRowSet rst = oContext.getBillDoc().getRst(VariantConvertor.toInt(para[0]));
		String sBackRst = rst.getRowSetStatus();
		int lCorpID = oContext.getEnv().getCorpID();
		MBillFormula eExp = oContext.getMidExp();
		int lCurOptID = oContext.getEnv().getOperatorID();
		String dDate = eExp.evaluateString("Format(Date(),{yyyy-MM-dd HH:mm:ss})", "Format(Date(),{yyyy-MM-dd HH:mm:ss})公式解析错误");
		int lCurPeriodID = eExp.evaluateInt("ExtraValue(CurPeriodID)", "ExtraValue(CurPeriodID)公式解析错误");
		int lSourceCardID = VariantConvertor.toInt(oContext.getBillDoc().GetFieldValueByKey("SourceCardID"));

		String sInsert = "Insert Into Era_AssetCard (CorpID,BillID,SOURCEASSETCARDID,DealStyle,InPutPeriodId,"
				+ "Status,Maker,Mender,Checker,MakeDate,EditDate,CheckDate";
		// The three column groups are formatted differently. sColumn values are quoted and
		// escaped, sColumn2 dates go through Date2SQLstr, and sColumn1 values are written unquoted
		// as the row's text, so they must already be valid SQL values.
		String sColumn = "CardNo,AssetTypeNo,AssetName,modal";
		String sColumn2 = "PurchaseDate,DepreDate";
		String sColumn1 = "AssetTypeID,DepartmentId,UsageID,StatusID,PlaceID,BussinessID,Quantity,QuantityUnitID,CurrencyID,"
				+ "ExchangeRate,ForeignValue,NativeValue,"
				+ "DepreciationID,DeprePeriodID,DepRateByMonth,DepByMonth,"
				+ "CalcMode,TotalWorkLoad,"
				+ "DepreTotal,RemainValue,DeValueTotal,NetAmount,"
				+ "ResiDualRate,ResidualValue,"
				+ "MaxLife,RemainLife,"
				+ "AssetAccountID,DepreAccountID,DevalueAccountID,"
				+ "DepartMentID_Init,ForeignValue_Init,NativeValue_Init,DepreTotal_Init,RemainValue_Init,NetAmount_Init,DeValueTotal_Init,ResiDualRate_Init,ResidualValue_Init,MaxLife_Init,RemainLife_Init,"
				+ "nationality,zone,Dealer,source";
		// The VALUES list must follow the same order: the fixed columns, then sColumn, sColumn2
		// and sColumn1.
		sInsert = sInsert + "," + sColumn + "," + sColumn2 + "," + sColumn1 + ") Values (";

		DBManager oDBM = oContext.getDBM();
		int lDBType = oDBM.getDBType();
		ArrayList<String> aSql = new ArrayList<String>();
		// 生成一张新的卡片
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int lBillID = this.pGetBillID(oContext, "BILL");
			// SOURCEASSETCARDID records the row's BillID. InPutPeriodId is the current period,
			// Status is 10, and the current operator is stored as maker, mender and checker.
			String sValue = sInsert
					+ lCorpID
					+ ","
					+ lBillID
					+ ","
					+ rst.bkGetInt("BillID")
					+ ","
					+ VariantConvertor.toInt(para[1])
					+ ","
					+ lCurPeriodID
					+ ",10,"
					+ lCurOptID
					+ ","
					+ lCurOptID
					+ ","
					+ lCurOptID
					+ ","
					+ UtilSQL.Date2SQLstr(lDBType, dDate)
					+ ","
					+ UtilSQL.Date2SQLstr(lDBType, dDate)
					+ ","
					+ UtilSQL.Date2SQLstr(lDBType, dDate);

			String sTemp = "";
			String[] asColumn = StringUtil.split(sColumn, ",");
			for (int i = 0; i < asColumn.length; i++) {
				sTemp = sTemp + ",'" + escapeQuote(rst.bkGetString(asColumn[i])) + "'";
			}
			asColumn = StringUtil.split(sColumn2, ",");
			for (int i = 0; i < asColumn.length; i++) {
				sTemp = sTemp + "," + UtilSQL.Date2SQLstr(lDBType, rst.bkGetDate(asColumn[i]));
			}
			asColumn = StringUtil.split(sColumn1, ",");
			for (int i = 0; i < asColumn.length; i++) {
				sTemp = sTemp + "," + rst.bkGetString(asColumn[i]) + "";
			}
			aSql.add(sValue + sTemp + ")");
			// 资产卡片附表数据复制
			// 折旧信息
			BKRowSet rstTmp = oDBM.getResultSet("Select * from era_AssetDepInfo where BillID=" + lSourceCardID);
			if (rstTmp.bkSize() > 0) {
				rstTmp.bkFirst();
				while (!rstTmp.bkIsAfterLast()) {
					int lDtlBillID = this.pGetBillID(oContext, "BILL");
					String sDtlSql = "insert into ERA_AssetDepInfo (BillDtlID,BillID,CorpID,No,DepreDepartment,DepreOperator,Deprescale,DepreAccount,Notes) "
							+ "select "
							+ lDtlBillID
							+ ","
							+ lBillID
							+ ","
							+ lCorpID
							+ ","
							+ "No,DepreDepartMent,DepreOperator,DepreScale,DepreAccount,Notes"
							+ " from ERA_AssetDepInfo where BillDtlID=" + rstTmp.bkGetInt("BillDtlID");
					aSql.add(sDtlSql);
					rstTmp.bkNext();
				}
			}
			// 设备配件
			rstTmp = oDBM.getResultSet("Select * from ERA_AssetEquipment where BillID=" + lSourceCardID);
			if (rstTmp.bkSize() > 0) {
				rstTmp.bkFirst();
				while (!rstTmp.bkIsAfterLast()) {
					int lDtlBillID = this.pGetBillID(oContext, "BILL");
					String sDtlSql = "insert into ERA_AssetEquipment (BillDtlID,BillID,CorpID,No,"
							+ "EquipmentNo,EquipmentName,EquipModel,EquipAmount,Unit,worth,StartUseDate,Resume)" + " "
							+ "select "
							+ lDtlBillID
							+ ","
							+ lBillID
							+ ","
							+ lCorpID
							+ ","
							+ "No,EquipmentNo,EquipmentName,EquipModel,EquipAmount,Unit,worth,StartUseDate,Resume"
							+ " from ERA_AssetEquipment where BillDtlID=" + rstTmp.bkGetInt("BillDtlID");
					aSql.add(sDtlSql);
					rstTmp.bkNext();
				}
			}
			// 资产修理
			rstTmp = oDBM.getResultSet("Select * from ERA_AssetRepair where BillID=" + lSourceCardID);
			if (rstTmp.bkSize() > 0) {
				rstTmp.bkFirst();
				while (!rstTmp.bkIsAfterLast()) {
					int lDtlBillID = this.pGetBillID(oContext, "BILL");
					String sDtlSql = "insert into ERA_AssetRepair (BillDtlID,BillID,CorpID,No,BusinessNo,"
							+ "RepairFee,RepairReason,StartDate,EndDate,RepairDays,RepairResume) " + "select "
							+ lDtlBillID
							+ ","
							+ lBillID
							+ ","
							+ lCorpID
							+ ","
							+ "No,BusinessNo,RepairFee,RepairReason,StartDate,EndDate,RepairDays,RepairResume"
							+ " from ERA_AssetRepair where BillDtlID=" + rstTmp.bkGetInt("BillDtlID");
					aSql.add(sDtlSql);
					rstTmp.bkNext();
				}
			}
			rst.bkNext();
		}
		// The statements run in the order they were added, so each card insert comes before its
		// detail copies.
		for (int i = 0; i < aSql.size(); i++) {
			oDBM.executeUpdate(aSql.get(i));
		}
		rst.setRowSetStatus(sBackRst);
	}

	/**************************************************************************************
	 * @删除卡片和卡片生成的新的卡片
	 * @throws Throwable
	 *************************************************************************************/
	private void pRemoveAssetCard(MBillContext oContext, Object[] para) throws Throwable {
		// Finds the cards whose SourceAssetCardID equals the document's ID, then removes each
		// card's depreciation, equipment and repair rows before the card itself. The card
		// identified by the document is not deleted here.
		int lSourceCardID = VariantConvertor.toInt(oContext.getBillDoc().GetFieldValueByKey("ID"));
		String sSql = "Select BillID From Era_AssetCard Where SourceAssetCardID=" + lSourceCardID;
		DBManager oDBM = oContext.getDBM();
		BKRowSet rst = oDBM.getResultSet(sSql);
		if (rst.bkSize() <= 0)
			return;
		int lBillID;

		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			lBillID = rst.bkGetInt("BillID");
			sSql = "Delete from ERA_AssetDepInfo where BillID=" + lBillID;
			oDBM.executeUpdate(sSql);
			sSql = "Delete from ERA_AssetEquipment where BillID=" + lBillID;
			oDBM.executeUpdate(sSql);
			sSql = "Delete from ERA_AssetRepair where BillID=" + lBillID;
			oDBM.executeUpdate(sSql);
			sSql = "Delete from ERA_AssetCard where BillID=" + lBillID;
			oDBM.executeUpdate(sSql);
			rst.bkNext();
		}
	}

	/**************************************************************************************
	 * @增加辅助核算属性
	 * @param paras
	 * @throws Throwable
	 ***************************************************************************************/
	private void pChangeAccountProp(MBillContext oContext, Object[] paras) throws Throwable {
		// paras[0] is a list of property IDs, each followed by ";", such as "1;3;". When the list
		// is empty, the routine instead cleans balance properties to match the account's current
		// flags.
		String sAddNewProp = VariantConvertor.toString(paras[0]);
		DBManager oDBM = oContext.getDBM();
		BillDocument oDoc = oContext.getBillDoc();
		int lStatus = VariantConvertor.toInt(oDoc.GetFieldValueByKey("Status"));
		int lAccountID = VariantConvertor.toInt(oDoc.GetFieldValueByKey("ID"));

		boolean bHasUse = false;
		String sSql = "";
		// The account counts as in use when Status is at least 1, or when Status is 0 and it has
		// initial balance rows or voucher rows. Any other status, or no usage, returns without
		// changes.
		if (lStatus >= 1) {
			bHasUse = true;
		} else if (lStatus == 0) {
			// 是否有录入过期初的余额或已经产生凭证
			sSql = "Select Count(*) AS Amount From ERA_GLInitDtl where AccountID=" + lAccountID;
			BKRowSet rst = oDBM.getResultSet(sSql);
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				if (rst.bkGetInt("Amount") > 0)
					bHasUse = true;
			}
			if (!bHasUse) {
				sSql = "Select Count(*) AS Amount From Era_VoucherDtl where AccountID=" + lAccountID;
				rst = oDBM.getResultSet(sSql);
				if (rst.bkSize() > 0) {
					rst.bkFirst();
					if (rst.bkGetInt("Amount") > 0)
						bHasUse = true;
				}
			}
		}

		// 如基本信息为非系统数据，则表示预录入
		if (!bHasUse)
			return;

		// 核算属性为空，则删除与当前辅助设置不符的余额辅助属性
		if (sAddNewProp.length() == 0) {
			String sSQL = "";
			String sIsInUse = "";
			int isUse = 0;
			String[] aAssProCol = StringUtil.split(
					"MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id",
					",");

			for (int l = 0; l < aAssProCol.length; l++) {
				// Drops the trailing "Id" and adds "Is", so MaterialId becomes IsMaterial and
				// SD3Id becomes IsSD3. The result is the document field read for each column.
				sIsInUse = "Is" + aAssProCol[l].substring(0, aAssProCol[l].length() - 2);
				isUse = VariantConvertor.toInt(oDoc.GetFieldValueByKey(sIsInUse));
				// For example, if only IsDealer is 1, rows with DealerId ≤ 0 or with any other
				// column > 0 are deleted.
				if (isUse == 1) {
					sSQL = sSQL + " or " + aAssProCol[l] + "<=0";
				} else {
					sSQL = sSQL + " or " + aAssProCol[l] + ">0";
				}
			}
			// substring(3) removes the first " or", so the conditions start cleanly inside the
			// parentheses.
			sSQL = "delete from ERA_BalAssProperty where AccountID=" + lAccountID +
					" and (" + sSQL.substring(3) + ")";
			oDBM.executeUpdate(sSQL);
			return;
		}
		// 保存对应数据
		BKRowSet rstAnna = oDoc.getRst(2);

		String sRstBack = rstAnna.getRowSetStatus();

		// Removes the trailing separator before splitting, so "1;3;" becomes "1;3" and then the
		// array {"1", "3"}.
		String[] addNewProp = StringUtil.split(StringUtil.left(sAddNewProp, sAddNewProp.length() - 1), ";");

		HashMapKeyIgnoreCase<Integer> addNewPropNameValue = new HashMapKeyIgnoreCase<Integer>();
		String sPropName = "";
		String sColSql = "";
		String sResumeValue = "";
		boolean bUpdateBillDateSql = false;
		int iTempValue = 0;

		for (int i = 0; i < addNewProp.length; i++) {

			int propID = VariantConvertor.toInt(addNewProp[i]);
			// IDs 1 to 6 map to the built-in columns and add a label for the Resume text. The
			// custom ranges map to SD columns: 10001–10005 to SD0–SD4, 10101–10105 to SD5–SD9, and
			// 10501–10510 to SD10–SD19. For example, 10103 gives SD7Id.
			if (propID == 1) {
				// 来往户
				sPropName = "DealerId";
				sResumeValue = sResumeValue + "往来户,";
			} else if (propID == 2) {
				// 项目
				sPropName = "ItemId";
				sResumeValue = sResumeValue + "项目,";
			} else if (propID == 3) {
				// 物料
				sPropName = "MaterialId";
				sResumeValue = sResumeValue + "物料,";
			} else if (propID == 4) {
				// 仓库
				sPropName = "WareHouseId";
				sResumeValue = sResumeValue + "仓库,";
			} else if (propID == 5) {
				// 部门
				sPropName = "DepartmentId";
				sResumeValue = sResumeValue + "部门,";
			} else if (propID == 6) {
				// 人员
				sPropName = "EmployeeId";
				sResumeValue = sResumeValue + "人员,";
			} else if (propID >= 10001 && propID <= 10005) {
				// 自定义辅助项
				sPropName = "SD" + (propID - 10000 - 1) + "Id";
			} else if (propID >= 10101 && propID <= 10105) {
				// 自定义辅助项
				sPropName = "SD" + ((propID - 10100) + 4) + "Id";
			} else if (propID >= 10501 && propID <= 10510) {
				// 自定义辅助项
				sPropName = "SD" + ((propID - 10500) + 9) + "Id";
			}

			// 查找核算属性对应的值
			rstAnna.setFilter("Ana=" + propID);
			// Row set 2, filtered by Ana, gives the value to assign. Custom dimensions all read it
			// from the single column SDId.
			iTempValue = rstAnna.bkGetInt(sPropName.indexOf("SD") != -1 ? "SDId" : sPropName);
			addNewPropNameValue.put(sPropName, iTempValue);
			// Builds the SET list as "Column=value," pairs. The trailing comma is cut by
			// StringUtil.left wherever the list is used.
			sColSql = sColSql + sPropName + "=" + iTempValue + ",";
			// Only the Dealer dimension, ID 1, also triggers the BillDate update on the initial
			// balance rows.
			if (propID == 1)// 对于为往来户的，需更新凭证数据记账日期
				if (!bUpdateBillDateSql)
					bUpdateBillDateSql = true;
		}
		// 恢复 双表体中明细过滤条件
		rstAnna.setRowSetStatus(sRstBack);

		// 初始凭证中的辅助信息为-1才能调整
		ArrayList<String> aSQL = new ArrayList<String>();
		String sResumeSql = "";
		sSql = "";
		// 核算属性字段

		String[] aAssPropertyCol = StringUtil.split(
				"SettleModeID,MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id",
				",");

		// bHasAssProp ends up true when none of the account's initial balance rows has every one
		// of these columns at -1.
		for (int l = 0; l < aAssPropertyCol.length; l++) {
			sSql = sSql + " And " + aAssPropertyCol[l] + "=-1  ";
		}
		// 判断初始余额表中是否对应的所有辅助属性为-1
		sSql = "Select * From era_glInitDtl Where AccountID=" + lAccountID + sSql;

		BKRowSet rst = oDBM.getResultSet(sSql);
		// 有结果只有系统级
		boolean bHasAssProp = rst.bkSize() == 0;

		// One pass per distinct initial-balance period of the account follows.
		sSql = "select periodid from era_glInitDtl where AccountID=" + lAccountID + " Group By PeriodID";
		BKRowSet rstInitDtl = oDBM.getResultSet(sSql);

		int iPID = 0;
		int iRowNo = 0;
		String sDate = "";
		boolean bOnlyOneRow = true;

		int dbType = oDBM.getDBType();

		if (rstInitDtl.bkSize() > 0) {
			rstInitDtl.bkFirst();
			// 设置摘要Sql
			if (sResumeValue.length() > 0) {
				sResumeValue = StringUtil.left(sResumeValue, sResumeValue.length() - 1);
				if (dbType == EnumDBType.edbtDB2_V) {
					sResumeSql = "Resume||'(补充分析点:" + sResumeValue + ")'";
				} else if (dbType == EnumDBType.edbtMySQL_V) {
					sResumeSql = "Concat(Resume,'(补充分析点:" + sResumeValue + ")')";
				} else if ((dbType == EnumDBType.edbtSQLServer_V) || (dbType == EnumDBType.edbtSybase_V)) {
					sResumeSql = "(Resume+'(补充分析点:" + sResumeValue + ")')";
				} else if (dbType == EnumDBType.edbtOracle_V) {
					sResumeSql = sResumeValue;
				}
			}
		}

		while (!rstInitDtl.bkIsAfterLast()) {
			iPID = rstInitDtl.bkGetInt("periodid");
			// 直接更新余额表中对应的内容,如果原有的辅助不为-1
			if (!bHasAssProp) {

				iRowNo = 1;
				bOnlyOneRow = true;
				int billID = pGetBillID(oContext, "Bill");
				sSql = "insert into Era_GLInitHead (BillID,Source,CorpID) Values(" + billID + ",1,"
						+ oContext.getEnv().getCorpID() + ")";
				aSQL.add(sSql);

				// 原有余额项为2行
				if (iPID > 0) {
					bOnlyOneRow = false;
					sSql = "select * from era_glInitDtl where AccountID=" + lAccountID +
							" and PeriodID=" + iPID;
					BKRowSet rstTemp = oDBM.getResultSet(sSql);
					// A positive period with exactly two rows gets rowno 1 for the VDirection 1
					// row and rowno 2 for the −1 row. With fewer than two rows, the single-row
					// update is used instead. With more than two, the assertion helper is called
					// and no update is queued for that period.
					if (rstTemp.bkSize() == 2) {
						sSql = "Update era_glInitDtl Set "
								+ StringUtil.left(sColSql, sColSql.length() - 1)
								+ ",rowno=1"
								+ (sResumeSql.length() > 0 ? ("," + "Resume" + "=" + sResumeSql + "")
										: "") + "," + "BillID=" + billID + " where AccountID=" + lAccountID
								+ " And PeriodID=" + iPID + " and VDirection=1";
						aSQL.add(sSql);
						sSql = "Update era_glInitDtl Set "
								+ StringUtil.left(sColSql, sColSql.length() - 1)
								+ ",rowno=2"
								+ (sResumeSql.length() > 0 ? ("," + "Resume" + "=" + sResumeSql + "")
										: "") + "," + "BillID=" + billID + " where AccountID=" + lAccountID
								+ " And PeriodID=" + iPID + " and VDirection=-1";
						aSQL.add(sSql);

					} else {
						if (rstTemp.bkSize() > 2) {
							// 出错
							DebugUtil.asert(false);
						} else if (rstTemp.bkSize() < 2) {
							bOnlyOneRow = true;
						}
					}
				}
				if (bOnlyOneRow) {
					sSql = "Update era_glInitDtl Set " + StringUtil.left(sColSql, sColSql.length() - 1)
							+ ",rowno=" + iRowNo
							+ (sResumeSql.length() > 0 ? ("," + "Resume" + "=" + sResumeSql + "") : "")
							+ "," + "BillID=" + billID +
							" where AccountID=" + lAccountID + " And PeriodID=" + iPID;
					aSQL.add(sSql);
				}

			} else {
				// When the rows already carry dimension values, only the new columns and Resume
				// are set, and BillID and rowno stay unchanged.
				sSql = "Update era_glInitDtl Set " + StringUtil.left(sColSql, sColSql.length() - 1)
						+ (sResumeSql.length() > 0 ? ("," + "Resume" + "=" + sResumeSql + "") : "")
						+ " where " +
						"AccountID=" + lAccountID
						+ " And PeriodID=" + iPID;

				aSQL.add(sSql);
			}

			if (bUpdateBillDateSql) {
				int corpID = oContext.getEnv().getCorpID();

				sSql = "select BeginYear from era_sysinfo where corpID=" + corpID;
				BKRowSet rstSys = oDBM.getResultSet(sSql);

				int iRstCount = rstSys.bkSize();
				if (iRstCount > 0)
					rstSys.bkFirst();

				// Periods at or below zero are dated 31 December of the year before BeginYear, so
				// BeginYear 2024 gives 2023-12-31, or 2000-12-31 when the corp has no sysinfo row.
				// Other periods use their first four and last two digits, so 202403 gives
				// 2024-03-01.
				String sBeforeYearLastDate = (rstSys.bkSize() > 0 ? (rstSys.bkGetInt("BeginYear") - 1) : "2000")
						+ "-12-31";
				if (iPID <= 0) {
					sDate = sBeforeYearLastDate;
				} else {
					sDate = StringUtil.left(VariantConvertor.toString(iPID), 4);
					sDate = sDate + "-" + StringUtil.right(VariantConvertor.toString(iPID), 2) + "-01";
				}
				sSql = "update ERA_GLInitDtl set BillDate='" + sDate + "' " + "where AccountID=" +
						lAccountID + " and periodid=" + iPID;
				aSQL.add(sSql);
			}
			rstInitDtl.bkNext();
		}
		// The queued statements run in order, and empty strings are skipped.
		for (int i = 0; i < aSQL.size(); i++) {
			sSql = aSQL.get(i);
			if (sSql.length() > 0) {
				oDBM.executeUpdate(sSql);
			}
		}

		// 凭证表中的辅助属性更新
		String sAsssPropSql = "";

		// Builds a database-specific expression that rebuilds AssProperty as "/"-separated values,
		// with -1 written as empty. On SQL Server, rtrim removes the padding that char(10) adds.
		for (int l = 0; l < aAssPropertyCol.length; l++) {
			if (dbType == EnumDBType.edbtDB2_V) {
				sAsssPropSql = sAsssPropSql + " '/' " + "||" + "case " + aAssPropertyCol[l]
						+ " when -1 then '' else cast(" + aAssPropertyCol[l] + " as char(10)) end " + "||";

			} else if (dbType == EnumDBType.edbtMySQL_V) {
				sAsssPropSql = sAsssPropSql + " '/' " + "," + "case " + aAssPropertyCol[l]
						+ " when -1 then '' else cast(" + aAssPropertyCol[l] + " as char(10)) end " + ",";
			} else if (dbType == EnumDBType.edbtSQLServer_V) {
				sAsssPropSql = sAsssPropSql + " '/' " + "+" + " rtrim(case " + aAssPropertyCol[l]
						+ " when -1 then '' else cast(" + aAssPropertyCol[l] + " as char(10)) end) " + "+";
			} else if (dbType == EnumDBType.edbtOracle_V) {
				sAsssPropSql = sAsssPropSql + " '/' " + "||" + " case " + aAssPropertyCol[l]
						+ " when -1 then '' else to_char(" + aAssPropertyCol[l] + ") end " + "||";
			}
		}

		// Voucher detail rows first receive the new column values. The next statement then
		// rebuilds their AssProperty from those columns.
		sSql = "Update era_VoucherDtl Set "
				+ StringUtil.left(sColSql, sColSql.length() - 1)
				+ " where " +
				"AccountID=" + lAccountID;

		oDBM.executeUpdate(sSql);

		if (dbType == EnumDBType.edbtMySQL_V) {
			sSql = "Update era_voucherdtl set AssProperty=concat(" + StringUtil.mid(sAsssPropSql, 1) + "'/'"
					+ ")" + " where AccountID=" + lAccountID;
		} else {
			sSql = "Update era_voucherdtl set AssProperty=(" + StringUtil.mid(sAsssPropSql, 1) + "'/')"
					+ " where AccountID=" + lAccountID;
		}
		oDBM.executeUpdate(sSql);

		// 余额表及凭证的辅助属性的更新
		sSql = "Select * From era_balassproperty Where AccountID=" + lAccountID;
		// The balance property rows are read here, before they are updated below, because the old
		// AssProperty text is needed to find matching balance rows.
		BKRowSet rstAss = oDBM.getResultSet(sSql);

		if (rstAss.bkSize() > 0)
			rstAss.bkFirst();

		String sOldAssProp = "";
		String sNewAssProp = "";

		Object[] aAssPropValue = new Object[aAssPropertyCol.length];
		// The before-first check covers an empty result, where bkFirst was never called.
		while (!rstAss.bkIsBeforeFirst() && !rstAss.bkIsAfterLast()) {
			sOldAssProp = escapeQuote(rstAss.bkGetString("AssProperty"));
			sNewAssProp = "";

			for (int i = 0; i < aAssPropertyCol.length; i++) {
				if (addNewPropNameValue.containsKey(aAssPropertyCol[i])) {
					aAssPropValue[i] = addNewPropNameValue.get(aAssPropertyCol[i]);
				} else {
					aAssPropValue[i] = rstAss.bkGetObject(aAssPropertyCol[i]);
				}
				// Rebuilds the key in Java in the same format: new values override the stored ones
				// and -1 becomes empty. For example, SettleModeID -1 and MaterialId 5 start the
				// string as "//5".
				sNewAssProp = sNewAssProp + "/" + (aAssPropValue[i].toString().equals("-1") ? "" : aAssPropValue[i]);
			}
			sNewAssProp = sNewAssProp + "/";

			// Moves Era_NBalance and Era_Balance rows of this corp and account from the old key to
			// the new one.
			sSql = "Update Era_NBalance Set AssProperty='" + sNewAssProp + "' where corpid=" + oContext.getEnv().getCorpID() +
					" and AccountID=" + lAccountID + " And AssProperty='" + sOldAssProp + "'";
			oDBM.executeUpdate(sSql);

			sSql = "Update Era_Balance Set AssProperty='" + sNewAssProp + "' where corpid=" + oContext.getEnv().getCorpID() +
					" and AccountID=" + lAccountID + " And AssProperty='" + sOldAssProp + "'";
			oDBM.executeUpdate(sSql);

			rstAss.bkNext();
		}
		// The property rows themselves are updated last, first their columns and then their
		// rebuilt AssProperty text.
		sSql = "Update era_balassproperty Set "
				+ StringUtil.left(sColSql, sColSql.length() - 1)
				+ " where " +
				"AccountID=" + lAccountID;

		oDBM.executeUpdate(sSql);

		if (dbType == EnumDBType.edbtMySQL_V) {
			sSql = "Update era_balassproperty  set AssProperty=concat(" + StringUtil.mid(sAsssPropSql, 1) + "'/'"
					+ ")" + " where AccountID=" + lAccountID;
		} else {
			sSql = "Update era_balassproperty set AssProperty=(" + StringUtil.mid(sAsssPropSql, 1) + "'/')"
					+ " where AccountID=" + lAccountID;
		}
		oDBM.executeUpdate(sSql);
	}

	/**************************************************************************************
	 * @检查保存的工资项目是否与已经生成薪金项目一致
	 * @param oContext
	 * @throws Throwable
	 ***************************************************************************************/
	private static boolean WageSaveCheckAccord(MBillContext oContext, Object[] paras) throws Throwable {
		// For every wage item with a beginning order amount in the period, the item's column,
		// named by its Code, is summed over non-stopped wage rows. The sum is compared with that
		// amount for exact double equality, and the first mismatch throws.
		int periodID = VariantConvertor.toInt(paras[0]);
		String sCorpIDWhere = "";
		if (existField(oContext, "Era_WageItem", "CorpID", true))
			sCorpIDWhere = " and w.CorpID=" + oContext.getEnv().getCorpID();

		String sSql = "Select Code,WageItemID,BegOrderMoney From Era_WageItem w " +
				"Join era_WageBegOrderMoneyDtl d on w.ID=d.WageItemID where BegPeriodID=" + periodID + sCorpIDWhere;
		BKRowSet rst = oContext.getDBM().getResultSet(sSql);
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			while (!rst.bkIsAfterLast()) {
				String sWageCode = rst.bkGetString("Code");
				double BegOrderMoney = rst.bkGetDouble("BegOrderMoney");

				sSql = "Select Sum(" + sWageCode + ") as Money From Era_WageInput where IsStop=0 And PeriodID="
						+ periodID + " and CorpID=" + oContext.getEnv().getCorpID();
				BKRowSet rstMoney = oContext.getDBM().getResultSet(sSql);
				if (rstMoney.bkSize() > 0) {
					rstMoney.bkFirst();
					if (rstMoney.bkGetDouble("Money") != BegOrderMoney)
						throw new BKError(12345, "", "修改后的数据与已经生成请款单的金额不等，请检查");
				}
				rst.bkNext();
			}
		}
		return true;
	}

	/********************************************************************************************
	 * @生成请款单时，检查人员是否修改了工资数据
	 * @param oContext
	 * @throws Throwable
	 ********************************************************************************************/
	private static boolean WageBegCheckAccord(MBillContext oContext, Object[] paras) throws Throwable {
		// Row set 3 supplies, per row, the wage item, its period and the expected amount. The
		// item's Code names the column summed in Era_WageInput for that row's own period.
		BillDocument doc = oContext.getBillDoc();

		String sCorpIDWhere = "";
		if (existField(oContext, "Era_WageItem", "CorpID", true))
			sCorpIDWhere = " and CorpID=" + oContext.getEnv().getCorpID();

		BKRowSet rstData = doc.getRst(3);

		String sRstStatus = rstData.getRowSetStatus();

		rstData.bkFirst();

		while (!rstData.bkIsAfterLast()) {
			double BegOrderMoney = rstData.bkGetDouble("BegOrderMoney");
			int BegOrderPeriodID = rstData.bkGetInt("BegPeriodID");

			String sSql = "Select Code From Era_WageItem where ID=" + rstData.bkGetInt("WageItemID") + sCorpIDWhere;
			BKRowSet rst = oContext.getDBM().getResultSet(sSql);
			rst.bkFirst();

			sSql = "Select Sum(" + rst.bkGetString("Code") + ") as Money From Era_WageInput " +
					"where IsStop=0 And PeriodID=" + BegOrderPeriodID + " and CorpID=" + oContext.getEnv().getCorpID();
			rst = oContext.getDBM().getResultSet(sSql);
			rst.bkFirst();

			// The row-set status is restored only on this failing path before throwing. After a
			// successful loop the cursor is left past the last row.
			if (rst.bkGetDouble("Money") != BegOrderMoney) {
				rstData.setRowSetStatus(sRstStatus);
				throw new BKError(12345, "", "工资项目数据已经改变，请检查");
			}

			rstData.bkNext();
		}

		return true;
	}

	/********************************************************************************************
	 * @生成凭证前，检查人员是否修改了工资数据
	 * @param oContext
	 * @throws Throwable
	 ********************************************************************************************/
	private static boolean WageVchCheckAccord(MBillContext oContext, Object[] paras) throws Throwable {
		// The parameters are the wage period and the voucher model. Each row of row set 3 is
		// matched with model detail rows that have IsGenVch 1 and the same AccountID.
		int lWagePeriod = VariantConvertor.toInt(paras[0]);
		int lWageVchModelID = VariantConvertor.toInt(paras[1]);
		BillDocument doc = oContext.getBillDoc();

		BKRowSet rstData = doc.getRst(3);
		String sRstStatus = rstData.getRowSetStatus();
		rstData.bkFirst();

		while (!rstData.bkIsAfterLast()) {
			double NativeMoney = rstData.bkGetDouble("NativeMoney");
			int AccountID = rstData.bkGetInt("AccountID");
			String sSql = "Select Code From era_wagevchmodeldtl d join Era_WageItem w " +
					" on d.WageItemID=w.ID where IsGenVch=1 And BillID=" + lWageVchModelID + " And AccountID=" +
					AccountID + " and w.CorpID=" + oContext.getEnv().getCorpID();

			BKRowSet rst = oContext.getDBM().getResultSet(sSql);
			// Only the first matching item code is read. If several items map to the same account,
			// only that first item's sum is compared with the row's NativeMoney.
			rst.bkFirst();

			sSql = "Select Sum(" + rst.bkGetString("Code") + ") as Money From Era_WageInput " +
					"where IsStop=0 And PeriodID=" + lWagePeriod + " and CorpID=" + oContext.getEnv().getCorpID();

			rst = oContext.getDBM().getResultSet(sSql);
			rst.bkFirst();

			if (rst.bkGetDouble("Money") != NativeMoney) {
				rstData.setRowSetStatus(sRstStatus);
				throw new BKError(12345, "", "工资项目数据已经改变，请检查");
			}
			rstData.bkNext();
		}

		return true;
	}

	/**
	 * Loads the corp's Era_SysInfo row set once per context and keeps it under the attribute
	 * ErafSysInfo, so later calls on the same context skip the query. Each call returns the column
	 * named by paras[0] from the first row.
	 */
	private static Object ERAFGetSysInfo(MBillContext oContext, Object[] paras) throws Throwable {
		BKRowSet rst = null;
		if (oContext.getAttribute("ErafSysInfo") != null)
			rst = (BKRowSet) oContext.getAttribute("ErafSysInfo");
		else {
			int corpID = oContext.getEnv().getCorpID();
			rst = oContext.getDBM().getResultSet("Select * From Era_SysInfo where corpID=" + corpID);
			oContext.setAttribute("ErafSysInfo", rst);
		}

		rst.bkFirst();
		return rst.bkGetObject(VariantConvertor.toString(paras[0]));
	}
}
