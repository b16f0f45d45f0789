/*
 * Seeds a company's own copies of reference and dictionary data from shared template tables whose
 * names end in "Base", for the company given by env.getCorpID(). Most steps follow the same
 * pattern: delete the company's current rows, read the template rows, request a fresh ID for each
 * row, then run an INSERT ... SELECT that copies a fixed column list from that single template
 * row, stamped with the new ID and the company ID. Header and detail tables (chart templates, wage
 * types and items, tax rates) are copied parent first, and the new parent ID is passed to the
 * detail copy. InitTaxDataImpl reads the Era_Sysinfo row that InitSysData creates, so InitSysData
 * has to run first. Many steps finish by calling maintainDictionary with a dictionary key.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billmeta.EnumDBType;
import java.sql.Types;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;

/**
 * Holds only static methods and no fields, so nothing is shared between calls except the database
 * rows, which are keyed by the company ID from env.
 */
public class ModMultiCorpInitData {
	/**
	 * Makes sure the company has an Era_Sysinfo row. It creates one only when no row is found or
	 * the first row's ID reads as 0. The new record goes through a SysInfo bill document and
	 * viewer, so the normal dictionary new and save expressions run instead of a raw INSERT.
	 */
	public static void InitSysData(Object[] paras, Env env,IBillViewerMgr viewerMgr) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "select ID From Era_Sysinfo where CorpID=" + corpID;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
		int lID = 0;
		// With an empty result, lID stays 0, and that is the case that creates the record.
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			lID  = rst.bkGetInt("ID");
		}
		if (lID == 0) {
			BillMetaLinkedTable metaTable =BillUIHelp.getMetaTable("SysInfo");
			BillDocument oDoc = new BillDocument(env, metaTable);
			BillViewer oUIDoc=new BillViewer(viewerMgr,oDoc);

			// The order is needed: DicNew() prepares the document, then the fields are filled in,
			// then DicSave() persists them. CorpID, Code and Name all get the numeric company ID,
			// so company 5 gets Code 5 and Name 5.
			oUIDoc.getUIExp().evaluate("DicNew()", "新增字典");
			oDoc.SetFieldValueByKey("CorpID", corpID);
			oDoc.SetFieldValueByKey("Code", corpID);
			oDoc.SetFieldValueByKey("Name", corpID);
			oDoc.SetFieldValueByKey("CreateByID", env.getOperatorID());

			oUIDoc.getUIExp().evaluate("DicSave()", "字典保存");
			lID = VariantConvertor.toInt(oUIDoc.getValue("ID"));
		}
	}
	/**
	 * Runs five independent dictionary copies in a fixed order: item types, measure units, work
	 * types, material types and dealer types. An exception from one step stops the steps after it.
	 */
	public static void InitJCDataImp(Object[] paras, Env env) throws Throwable {
		InitIemtype(env);
		InitMeasureunit(env);
		InitWorktype(env);
		InitMaterialtype(env);
		InitDealertype(env);
	}
	/**
	 * Template for most copy methods here. It deletes the company's cp_itemtype rows with ID>0, so
	 * rows with ID 0 or below stay. It then copies every cp_itemtypeBase row except ID -1. For
	 * example, template IDs 3 and 7 for company 5 give two statements, "select <newID>,5,CODE,...
	 * from cp_itemtypeBase where ID=3" and the same with ID=7.
	 */
	private static void InitIemtype(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM cp_itemtype WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		// The same list names both the target and the source columns, so both tables must have
		// these names, and the order only has to match itself.
		String sTemp="CODE,Name,FOREIGNNAME,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,STATUS,NOTES,FOREIGNNOTES,NODETYPE";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from cp_itemtypeBase where ID<>-1 ", env);		
		
		// The loop starts at the first row and stops at bkIsAfterLast. An empty template table
		// inserts nothing, yet the dictionary maintenance call still runs.
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			// One ID request and one INSERT per template row. The ID comes from the auto-number
			// key for the target table, not from the template row.
			int ID = BKMSysBase.SysAutoNumber_requestID("cp_itemtype", 1, env);
			sSql = "INSERT INTO cp_itemtype(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from cp_itemtypeBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}		
		BKMItemDBProcess.maintainDictionary("itemtype");
	}
	/**
	 * Same copy pattern for measure units. The dictionary key passed at the end is "UNIT" rather
	 * than the table name.
	 */
	private static void InitMeasureunit(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM cp_measureunit WHERE ID>0 And corpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="CODE,NAME,FOREIGNNAME,STATUS,CREATETIME,CREATEBYID,UPDATETIME,UPDATEBYID,NOTES,FOREIGNNOTES,NODETYPE";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from cp_measureunitBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("cp_measureunit", 1, env);
			sSql = "INSERT INTO cp_measureunit(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from cp_measureunitBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("UNIT");
	}
	/**
	 * Same copy pattern for work types, with the column list in a different order. The order does
	 * not matter, because the list is reused on both sides.
	 */
	private static void InitWorktype(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM cp_worktype WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="NODETYPE,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,FOREIGNNOTES,STATUS,CODE,NAME,FOREIGNNAME,NOTES";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from cp_worktypeBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("cp_worktype", 1, env);
			sSql = "INSERT INTO cp_worktype(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from cp_worktypeBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("worktype");
	}
	/**
	 * Same copy pattern for material types. RULETYPE and RULEID are copied unchanged from the
	 * template row.
	 */
	private static void InitMaterialtype(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM cp_materialtype WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="CODE,NAME,FOREIGNNAME,STATUS,CREATETIME,CREATEBYID,UPDATETIME,UPDATEBYID,NOTES,FOREIGNNOTES,NODETYPE,RULETYPE,RULEID";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from cp_materialtypeBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("cp_materialtype", 1, env);
			sSql = "INSERT INTO cp_materialtype(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from cp_materialtypeBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("materialtype");
	}
	/**
	 * Same copy pattern for dealer types, which also copy RULETYPE and RULEID unchanged.
	 */
	private static void InitDealertype(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM cp_dealertype WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="CODE,Name,FOREIGNNAME,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,STATUS,NODETYPE,NOTES,FOREIGNNOTES,RULETYPE,RULEID";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from cp_dealertypeBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("cp_dealertype", 1, env);
			sSql = "INSERT INTO cp_dealertype(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from cp_dealertypeBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("dealertype");
	}

	/**
	 * Runs the general-ledger copies in order: cash items, the era_zhanglingvariants rows, then
	 * chart templates with their field rows.
	 */
	public static void InitGlData(Object[] paras, Env env) throws Throwable {
		InitCashItem(env);
		InitAnalyzl(env);
		InitChartdef(env);
	}
	/**
	 * paras[0] is the voucher type catalog number and picks which template rows to copy. All of
	 * the company's voucher types with ID>0 are still deleted first. This step makes no dictionary
	 * maintenance call.
	 */
	public static void InitVoucherTypeData(Object[] paras, Env env) throws Throwable {
		int corpID = env.getCorpID();
		int VoucherTypeCatalog = VariantConvertor.toInt(paras[0]);
		String sSql = "DELETE FROM ERA_VoucherType WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		sSql = "Select * FROM ERA_VoucherTypeBase WHERE Catalog="+VoucherTypeCatalog+" AND ID<>-1 ";		
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);		
		rst.bkFirst();
		String sTemp="Code,Status,Name,ForeignName,Notes,ForeignNotes,CreateById,CreateTime,UpdateById,UpdateTime,NodeType,ShortName,LimitMode";
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("ERA_VoucherType", 1, env);
			BillMidLib.MBillContext_DBQuery("INSERT INTO ERA_VoucherType(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from Era_VoucherTypeBase where ID=" + rst.bkGetInt("ID"), env);
			rst.bkNext();
		}
	}
	
	/**
	 * paras[0] is an industry ID that filters ERA_AccountBase, and paras[1] becomes every copied
	 * account's default currency. On SQL Server, Sybase and Oracle it copies one row per
	 * statement. On other database types it builds literal multi-row VALUES inserts in batches.
	 */
	public static void InitAccountData(Object[] paras, Env env) throws Throwable {
		int corpID = env.getCorpID();
		int IndustryId = VariantConvertor.toInt(paras[0]);
		int currencyID = VariantConvertor.toInt(paras[1]);
		String sSql = "DELETE FROM ERA_Account WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		sSql = "Select * FROM ERA_AccountBase WHERE IndustryId="+IndustryId+" AND ID<>-1 ";		
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);		
		rst.bkFirst();
		String sTemp="Code,Status,Name,ForeignName,Notes,ForeignNotes,CreateById,CreateTime,UpdateById,UpdateTime,NodeType,Direction,AccountType"+
		",IsAmount,IsBizDate,IsBizCode,IsSettleMode,UsingForeignCurrency,DefaultCurrencyId,IsMaterial"+
        ",IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem,IsSD0,IsSD1,IsSD2,IsSD3,IsSD4,IsSD5,IsSD6"+
        ",IsSD7,IsSD8,IsSD9,IsSD10,IsSD11,IsSD12,IsSD13,IsSD14,IsSD15,IsSD16,IsSD17,IsSD18,IsSD19";
		// This list matches sTemp position by position except for its first column. The template's
		// BaseCode is therefore written into the company account's Code.
		String sBaseTemp="BaseCode,Status,Name,ForeignName,Notes,ForeignNotes,CreateById,CreateTime,UpdateById,UpdateTime,NodeType,Direction,AccountType"+
		",IsAmount,IsBizDate,IsBizCode,IsSettleMode,UsingForeignCurrency,DefaultCurrencyId,IsMaterial"+
        ",IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem,IsSD0,IsSD1,IsSD2,IsSD3,IsSD4,IsSD5,IsSD6"+
        ",IsSD7,IsSD8,IsSD9,IsSD10,IsSD11,IsSD12,IsSD13,IsSD14,IsSD15,IsSD16,IsSD17,IsSD18,IsSD19";
		// The column names are split out so the batch path can read each template value by name,
		// in the same order as the target list.
		String[] aBase = StringUtil.split(sBaseTemp, ",");
		String sValues = "";
		String sOneValue = "";
		int count = 0;
		int dbtype = env.getDBType();	
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("Era_Account", 1, env);
			// This branch copies with INSERT ... SELECT and never touches the batch buffer, so
			// sValues stays empty and the flush after the loop does nothing.
			if(dbtype==EnumDBType.edbtSQLServer_V||dbtype==EnumDBType.edbtSybase_V||dbtype==EnumDBType.edbtOracle_V){	
				BillMidLib.MBillContext_DBQuery("INSERT INTO ERA_Account(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sBaseTemp+" from ERA_AccountBase where ID=" + rst.bkGetInt("ID"), env);
				rst.bkNext();
			}else{
				sOneValue = "";
				// Each tuple starts with the new ID and the company ID, then one SQL literal per
				// template column from pGetSqlValue, all in aBase order.
				sOneValue = "("+ID + "," + corpID + "," ;	
				for(int i=0;i<aBase.length;i++) {
					sOneValue = sOneValue + pGetSqlValue(rst,aBase[i]) + ",";
				}					
				// Drops the trailing comma that the column loop leaves after the last literal,
				// before the closing parenthesis is added.
				sOneValue = StringUtil.left(sOneValue, sOneValue.length() - 1);
				sOneValue = sOneValue + ")";
				sValues = sValues+sOneValue+",";
				count++;
				// The flush happens once 11 tuples have built up. With 25 template rows, inserts
				// go out after rows 11 and 22, and the last 3 are written after the loop.
				if(count>10) {
					// Cutting one character removes the comma left after the last tuple, so the
					// statement ends "...),(...)".
					BillMidLib.MBillContext_DBQuery("INSERT INTO ERA_Account(Id,CorpID,"+sTemp+") Values "+StringUtil.left(sValues,sValues.length()-1),env);
					sValues = "";
					count = 0;
				}
				rst.bkNext();
			}
		}
		// write the rows still waiting in the last batch
		if(sValues.length()>0) {
			BillMidLib.MBillContext_DBQuery("INSERT INTO ERA_Account(Id,CorpID,"+sTemp+") Values "+StringUtil.left(sValues,sValues.length()-1),env);
		}
		// Overwrites DefaultCurrencyId on all of the company's accounts except ID -1, so the
		// currency copied from the template never survives.
		BillMidLib.MBillContext_DBQuery("update era_account set DefaultCurrencyId="+currencyID+" where ID<>-1 And CorpID="+corpID,env);
	}
	
	/**
	 * Its parameter order is (env, paras), unlike the other entry points. It returns at once
	 * unless paras[0] equals 11671, and in that case it deletes nothing.
	 */
	public static void InitCashItemData(Env env,Object[] paras) throws Throwable {
		int enterPriseIndustry = 11671;
		int corpID = env.getCorpID();
		int IndustryId =VariantConvertor.toInt(paras[0]) ;
		if (IndustryId != enterPriseIndustry) {
			return; //只有指定行业才执行这个过程
		}
		String sSql = "DELETE FROM ERA_CashItem WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		sSql = "Select * FROM ERA_CashItemBase WHERE IndustryId="+IndustryId+" AND ID<>-1 ";		
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);		
		rst.bkFirst();
		// This list carries TLeft, TRight, Level and ParentId, which are copied from the template
		// row as they are while each row gets a new ID.
		String sTemp="Code,Name,CashTypeID,ForeignName,Notes,ForeignNotes,Status,CreateById,CreateTime,UpdateById,UpdateTime,NodeType,Direction,Direction_Attach,TLeft,TRight,Level,ParentId";
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("ERA_CashItem", 1, env);
			BillMidLib.MBillContext_DBQuery("INSERT INTO ERA_CashItem(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from ERA_CashItemBase where ID=" + rst.bkGetInt("ID"), env);
			rst.bkNext();
		}
	}
	/**
	 * Turns one column of the current row into an SQL literal, using the JDBC type of that column
	 * in the row set. For example, a VARCHAR value A'B becomes 'A''B', a DECIMAL value 12.50 stays
	 * 12.50 with no quotes, and a TIMESTAMP is quoted in its string form without escaping.
	 */
	private static String pGetSqlValue(BKRowSet rst, String columnName) throws Throwable {
		int columIndex = rst.getColumIndexByColumnName(columnName);
		int columnType = rst.getColumnType(columIndex);
		// The null check comes before the type switch, so a missing value of any type becomes the
		// unquoted keyword null instead of 'null' or an empty literal.
		if (rst.bkGetString(columnName) == null) {
			return "null";
		}
		switch (columnType) {
			case Types.INTEGER:
				return rst.bkGetString(columnName);
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return rst.bkGetString(columnName);
			case Types.TIMESTAMP:
				return "'"+rst.bkGetString(columnName)+"'";
			case Types.DATE:
			case Types.TIME:
				return "'"+rst.bkGetString(columnName)+"'";
			case Types.CHAR:
			case Types.VARCHAR:
				return "'"+pEscapeSqlString(rst.bkGetString(columnName))+"'";
			case Types.LONGVARCHAR:
				return "'"+pEscapeSqlString(rst.bkGetString(columnName))+"'";
			// Types not listed, such as SMALLINT, BIGINT or BIT, are written as their raw string
			// form, the same way as the numeric cases.
			default:
				return rst.bkGetString(columnName);
		}
	}
	// doubles single quotes so text values stay inside their SQL literal
	private static String pEscapeSqlString(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Copies every era_cashitemBase row with no industry filter and only the flat columns, unlike
	 * InitCashItemData, which copies tree columns for one industry. It deletes the company's rows
	 * with ID>0 first.
	 */
	private static void InitCashItem(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM era_cashitem WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="Code,Name,CashTypeID,ForeignName,Notes,ForeignNotes,Status,CreateById,CreateTime,UpdateById,UpdateTime,NodeType,Direction";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from era_cashitemBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		String[] aTemp = StringUtil.split(sTemp, ",");
		String sValues = "";
		String sOneValue = "";
		int count = 0;
		int dbtype = env.getDBType();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("era_CashItem", 1, env);
			// Each row is copied with a single INSERT ... SELECT by template ID, on every database
			// type.
			sSql = "INSERT INTO era_cashitem(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from era_cashitemBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}		
		BKMItemDBProcess.maintainDictionary("CashItem");
	}
	//账龄分析
	private static void InitAnalyzl(Env env) throws Throwable {
		// Same copy pattern for era_zhanglingvariants. HUAIZHANGZHUNBE, BEFORESTART and BEFOREEND
		// are copied from the template unchanged.
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM era_zhanglingvariants WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="CODE,NAME,FOREIGNNAME,NODETYPE,STATUS,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,NOTES,FOREIGNNOTES,HUAIZHANGZHUNBE,BEFORESTART,BEFOREEND";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from era_zhanglingvariantsBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("era_zhanglingvariants", 1, env);
			sSql = "INSERT INTO era_zhanglingvariants(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from era_zhanglingvariantsBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}		
		BKMItemDBProcess.maintainDictionary("zhanglingvariants");			
	} 
	/**
	 * 图表模版
	 * @param env
	 * @throws Throwable
	 */
	private static void InitChartdef(Env env) throws Throwable {
		// Copies chart templates, a header table with a field detail table. Unlike the other
		// steps, it deletes all of the company's chart rows with no ID>0 limit, and it copies
		// every template row with no ID -1 filter.
		int corpID = env.getCorpID();

		// The detail rows have to be deleted first, because the subquery finds them through the
		// company's s_chartdef headers. Deleting the headers first would leave the old field rows
		// in place.
		String sSql1 = "DELETE FROM s_chartfielddef WHERE BillID In(Select BillID From s_chartdef where Corpid="+corpID+")";
		BillMidLib.MBillContext_DBQuery(sSql1,env);
		
		String sSql = "DELETE FROM s_chartdef WHERE CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		// LEVEL goes through SQLFormatName for the current database type, so the column name is
		// written in the form that database accepts.
		String sTemp="Industry,DefaultStyle,TemplateName,DataCategory,DataContent,CalcMethod,MoneyUnit,ShowGridData,ShowTitle,ShowPeriod,ShowLegend,ShowXAxisName,XAxisName,ShowYAxisName,YAxisName,"+UtilSQL.SQLFormatName("LEVEL", env.getDBType())+",XChartPos,YChartPos,ChartWidth,ChartHeight";
		
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from s_chartdefBase", env);		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			// The new header key comes from the s_chartdef auto-number key and replaces the
			// template BillID.
			int ID = BKMSysBase.SysAutoNumber_requestID("s_chartdef", 1, env);
			sSql = "INSERT INTO s_chartdef(BillID,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from s_chartdefBase where BillID=" + rst.bkGetInt("BillID");
			BillMidLib.MBillContext_DBQuery(sSql, env);

			// Passes both the template BillID, to find the source fields, and the new BillID, to
			// link the copied fields to the new header.
			InitChartfielddef(rst.bkGetInt("BillID"),ID,env) ;//图表	模版数据来源
			rst.bkNext();
		}
	}
	/**
	 * Copies the field rows of one template chart. Each copy gets a new BillDtlID and the new
	 * header's BillID, while FieldID, FieldCode and FieldName are kept. A template chart with no
	 * fields adds nothing.
	 */
	private static void InitChartfielddef(int baseBillID,int newBillID,Env env) throws Throwable {
		String sTemp="FieldID,FieldCode,FieldName";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from s_chartfielddefBase where BillID="+baseBillID, env);			
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int BillDtlID = BKMSysBase.SysAutoNumber_requestID("s_chartfielddef", 1, env);
			BillMidLib.MBillContext_DBQuery("INSERT INTO s_chartfielddef(BillID,BillDtlID,"+sTemp+") select "+newBillID+","+BillDtlID+","+sTemp+" from s_chartfielddefBase where BillDtlID=" + rst.bkGetInt("BillDtlID"), env);
			rst.bkNext();
		}
	} 

	/**
	 * 初始化工资数据处理
	 * @param paras
	 * @param env
	 * @throws Throwable
	 */
	public static void InitWageDataImpl(Object[] paras, Env env) throws Throwable {
		// Copies the wage types together with their wage items first, then the income tax rate
		// table. A failure in the first step means the tax rates are not copied.
		pInitWageType(env);
		pInitWageTaxRate(env);
	}
	/**
	 * 初始化工资类型、工资项目数据
	 * @param env
	 * @throws Throwable
	 */
	private static void pInitWageType(Env env) throws Throwable {
		int corpID = env.getCorpID();
		// Both placeholders take the company ID. Items are deleted before types, because the
		// subquery finds items through the company's existing wage types.
		BillMidLib.MBillContext_executePrepareUpdate(env,"DELETE FROM ERA_WageItem WHERE ID>0 And CorpID=? And wagetypeid In(Select ID From ERA_WageType where ID>0 And CorpID=?)",new Object[]{corpID,corpID});
		String sSql = "DELETE FROM ERA_WageType WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="Code,Name,NodeType,Status,CreateByID,CreateTime,UpdateByID,UpdateTime,Notes,ForeignNotes,ForeignName";
		//获取工资类型基础数据
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from Era_WageTypeBase where ID<>-1 ", env);				
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("ERA_WageType", 1, env);
			// After each type is inserted, the template type ID and the new type ID are passed to
			// pInitWageItem, so that type's items are copied under the new ID.
			BillMidLib.MBillContext_DBQuery("INSERT INTO ERA_WageType(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from ERA_WageTypeBase where ID=" + rst.bkGetInt("ID"), env);
			//初始化工资项目
			pInitWageItem(rst.bkGetInt("ID"),ID,env);
			rst.bkNext();
		}
		// Both dictionaries are maintained once, after all types and their items have been copied.
		BKMItemDBProcess.maintainDictionary("WageType");
		BKMItemDBProcess.maintainDictionary("WageItem");
	}
	/**
	 * 初始化工资项目
	 * @param baseWageTypeID
	 * @param wageTypeID
	 * @param env
	 * @throws Throwable
	 */
	private static void pInitWageItem(int baseWageTypeID,int wageTypeID,Env env) throws Throwable {
		// Copies the items of one template wage type. The WageTypeID of each copy is replaced with
		// the new type ID, while the formula columns are kept as they are.
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM ERA_WageItem WHERE ID>0 And CorpID="+corpID+" And wagetypeid="+wageTypeID;
		String sTemp="CODE,NAME,FOREIGNNAME,CALFORMULADESC,CALFORMULA,CANEDIT,ISZERO,ISDUTY,ISCONVEY,IsNegative,NODETYPE,STATUS,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,NOTES,FOREIGNNOTES,LOCATIONINDEX";
		//获取工资项目基础数据
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from Era_WageItemBase where ID<>-1 And WageTypeID="+baseWageTypeID, env);				
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("ERA_WageItem", 1, env);
			// The where clause matches both the template item ID and the template type ID, so an
			// item only copies when it belongs to the type being processed.
			BillMidLib.MBillContext_DBQuery("INSERT INTO ERA_WageItem(Id,CorpID,WageTypeID,"+sTemp+") select "+ID+","+corpID+","+wageTypeID+","+sTemp+" from ERA_WageItemBase where ID=" + rst.bkGetInt("ID")+" and wageTypeID="+baseWageTypeID, env);
			rst.bkNext();
		}
	}
	/**
	 * 初始化工资个人所得税明细数据
	 * @param env
	 * @throws Throwable
	 */
	private static void pInitWageTaxRate(Env env) throws Throwable {
		// Copies only the first template tax-rate header, under one new ID. It then attaches every
		// template detail row to that new header, whichever template header the row belonged to.
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM era_wagestaxrate WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="code,name,Foreignname,ExpenseDeduct,NodeType,notes,Foreignnotes,Status,CreateByid,Createtime,UpdateById,UpdateTime";
		//获取工资个人所得税基础数据
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from era_wagestaxrateBase where ID<>-1 ", env);				
		// An empty template header table stops the whole wage step with BKError code 12345. The
		// same check is applied to the detail table further down.
		if(rst.bkSize()==0) {
			throw new BKError(12345, "税率字典没有设置(era_wagestaxrateBase)", "pInitWageTaxRate");
		}
		rst.bkFirst();
		int ID = BKMSysBase.SysAutoNumber_requestID("era_wagestaxrate", 1, env);
		BillMidLib.MBillContext_DBQuery("INSERT INTO era_wagestaxrate(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from era_wagestaxrateBase where ID=" + rst.bkGetInt("ID"), env);
		
		// TaxRateID and the bracket limits are copied unchanged. LEVEL is formatted for the
		// database type, as in the chart copy.
		sTemp="TaxRateID,Mininum,Maxnum,Taxrate,"+UtilSQL.SQLFormatName("LEVEL",env.getDBType())+",FastCalculateDeduct";
		rst = BillMidLib.MBillContext_DBQuery("Select * from era_wagestaxratedtlBase where ID<>-1 ", env);				
		if(rst.bkSize()==0) {
			throw new BKError(12345, "税率字典明细没有设置(era_wagestaxratedtlBase)", "pInitWageTaxRate");
		}
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int BillDtlID = BKMSysBase.SysAutoNumber_requestID("era_wagestaxratedtl", 1, env);
			// The detail row's ID column is set to the single new header ID, and BillDtlID is set
			// to a freshly requested key.
			BillMidLib.MBillContext_DBQuery("INSERT INTO era_wagestaxratedtl(BillDtlID,ID,"+sTemp+") select "+BillDtlID+","+ID+","+sTemp+" from era_wagestaxratedtlBase where BillDtlID=" + rst.bkGetInt("BillDtlID"), env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("wagestaxrate");
	}
	
	/**
	 * 初始化税务数据
	 * @param paras
	 * @param env
	 * @throws Throwable
	 */
	public static void InitTaxDataImpl(Object[] paras, Env env) throws Throwable {
		// Depends on the company's Era_Sysinfo row created by InitSysData. The first row's ID
		// becomes the parent key for both the address and the manager detail copies.
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select ID From Era_Sysinfo where CorpID="+env.getCorpID(), env);				
		rst.bkFirst();
		int sysID = rst.bkGetInt("ID");
		pInitcawadrData(sysID,env);
		pInitcawmanagerData(sysID,env);
	}
	/**
	 * Replaces the address rows under the given Era_Sysinfo ID. Every cp_cawadrBase row except ID
	 * -1 is copied with a new BillDtlID, and its Id is set to that system ID.
	 */
	private static void pInitcawadrData(int ID,Env env) throws Throwable {
		String sSql = "DELETE FROM cp_cawadr WHERE ID="+ID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		sSql = "Select * FROM cp_cawadrBase WHERE  ID<>-1 ";		
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);		
		rst.bkFirst();
		String sTemp="NO,ADDRESSTYPE,NAME,POSTALCODE,TELEPHONE,FAX,ISDEFAULT";
		while (!rst.bkIsAfterLast()) {
			int BillDtlID = BKMSysBase.SysAutoNumber_requestID("cp_cawadr", 1, env);
			BillMidLib.MBillContext_DBQuery("INSERT INTO cp_cawadr(BillDtlID,Id,"+sTemp+") select "+BillDtlID+","+ID+","+sTemp+" from cp_cawadrBase where BillDtlID=" + rst.bkGetInt("BillDtlID"), env);
			rst.bkNext();
		}
	}
	/**
	 * Same approach as the address copy, for manager rows. Rows are deleted by the Era_Sysinfo ID
	 * rather than by the company ID.
	 */
	private static void pInitcawmanagerData(int ID,Env env) throws Throwable {
		String sSql = "DELETE FROM cp_cawmanager WHERE ID="+ID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		sSql = "Select * FROM cp_cawmanagerBase WHERE  ID<>-1 ";		
		
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);		
		rst.bkFirst();
		String sTemp="NO,MANAGERTYPE,MANAGERNAME,MANAGERPHONE,MANAGERTEL,MANAGEREMAIL";
		while (!rst.bkIsAfterLast()) {
			int BillDtlID = BKMSysBase.SysAutoNumber_requestID("cp_cawmanager", 1, env);
			BillMidLib.MBillContext_DBQuery("INSERT INTO cp_cawmanager(BillDtlID,Id,"+sTemp+") select "+BillDtlID+","+ID+","+sTemp+" from cp_cawmanagerBase where BillDtlID=" + rst.bkGetInt("BillDtlID"), env);
			rst.bkNext();
		}
	}
	/**
	 * 初始化固定资产业务字典数据
	 * @param paras
	 * @param env
	 * @throws Throwable
	 */
	public static void InitFaDataImpl(Object[] paras, Env env) throws Throwable {
		// Copies the fixed-asset dictionaries in order: asset uses, use statuses, then asset
		// types. Each one deletes and reloads only its own table.
		InitAssetuse(env);
		InitASSETUSESTATUS(env);
		InitASSETTYPE(env);
	}
	/**
	 * Same copy pattern for era_assetuse, using the dictionary key "assetuse".
	 */
	private static void InitAssetuse(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM era_assetuse WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="NODETYPE,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,FOREIGNNOTES,STATUS,CODE,NAME,FOREIGNNAME,NOTES";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from era_assetuseBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("era_assetuse", 1, env);
			sSql = "INSERT INTO era_assetuse(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from era_assetuseBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("assetuse");
	}
	private static void InitAssetaddminus(Env env) throws Throwable {
		// Same copy pattern for era_assetaddminus. VchTypeID, AccountID and Type are copied from
		// the template row unchanged.
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM era_assetaddminus WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="NODETYPE,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,FOREIGNNOTES,STATUS,CODE,NAME,FOREIGNNAME,NOTES,VchTypeID,AccountID,Type";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from era_assetaddminusBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("era_assetaddminus", 1, env);
			sSql = "INSERT INTO era_assetaddminus(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from era_assetaddminusBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("assetaddminus");
	}
	/**
	 * Same copy pattern for ERA_ASSETUSESTATUS. ISDEPRICATION is copied along with the standard
	 * dictionary columns.
	 */
	private static void InitASSETUSESTATUS(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM ERA_ASSETUSESTATUS WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="NODETYPE,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,FOREIGNNOTES,STATUS,CODE,NAME,FOREIGNNAME,NOTES,ISDEPRICATION";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from ERA_ASSETUSESTATUSBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("ERA_ASSETUSESTATUS", 1, env);
			sSql = "INSERT INTO ERA_ASSETUSESTATUS(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from ERA_ASSETUSESTATUSBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("ASSETUSESTATUS");
	}
	/**
	 * Same copy pattern for ERA_ASSETTYPE. DepreciationID and the three account columns keep the
	 * template values rather than being remapped to company rows.
	 */
	private static void InitASSETTYPE(Env env) throws Throwable {
		int corpID = env.getCorpID();
		String sSql = "DELETE FROM ERA_ASSETTYPE WHERE ID>0 And CorpID="+corpID;
		BillMidLib.MBillContext_DBQuery(sSql,env);
		String sTemp="CODE,NAME,FOREIGNNAME,NOTES,FOREIGNNOTES,TYPE,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,NODETYPE,STATUS,ResiDualRate,MaxLife,DepreciationID,FAAccount,DepreAccount,DevalueAccount";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery("Select * from ERA_ASSETTYPEBase where ID<>-1 ", env);		
		
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int ID = BKMSysBase.SysAutoNumber_requestID("ERA_ASSETTYPE", 1, env);
			sSql = "INSERT INTO ERA_ASSETTYPE(Id,CorpID,"+sTemp+") select "+ID+","+corpID+","+sTemp+" from ERA_ASSETTYPEBase where ID=" + rst.bkGetInt("ID");
			BillMidLib.MBillContext_DBQuery(sSql, env);
			rst.bkNext();
		}
		BKMItemDBProcess.maintainDictionary("ASSETTYPE");
	}

}
