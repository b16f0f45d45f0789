/*
 * Serves a fixed set of general-ledger functions that eval dispatches by name. These functions
 * build hook rows that pair voucher debit and credit entries, check entry amounts and account
 * auxiliary-item settings, turn opening-balance tables into vouchers, and run an expression over
 * many bills. Each private method works only on the bill document or database it reaches through
 * the MBillContext it is given. The hook path first deletes the bill's existing hook rows, then
 * picks one of four IStatDataHook strategies by counting rows per VDirection, fills an in-memory
 * hook row set and writes it to ERA_VoucherHook. pCheckAccountAssProperty builds a slash-joined
 * AssProperty key per entry and records unseen keys in ERA_BalAssProperty; pGLInit2Voucher calls
 * it and builds the same key in SQL.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds no instance state; the only shared state is the static hook-table definition built by
 * getVoucherHook.
 */
public class MBillGL implements IMidFunction {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Lower-cased, '|'-delimited list of the names eval accepts; getNames splits it, so a new
	 * function needs an entry here as well as a branch in eval.
	 */
	private static final String FUNCTIONNAMES="|SaveVoucherHook|DeleteVoucherHook|CheckNativeMoney|CheckAccountAssProperty|GLInit2Voucher|MidMultiRun|CheckIsSimpleAccount|".toLowerCase();
	
	/**
	 * Table, column, sort and filter strings used by the hook strategies and by isOne, isOne2Many
	 * and isMany2One.
	 */
	private static final String STR_TBL_VoucherHook = "ERA_VoucherHook";
	private static final String STR_FLD_RowNo = "RowNo";
	private static final String STR_FLD_Sort = "VDirection Desc";
	private static final String STR_Filter_VDirection1 = "VDirection=1";
	private static final String STR_Filter_VDirection2 = "VDirection=-1";
	private static final String STR_FLD_VDirection = "VDirection";
	private static final String STR_FLD_AccountId = "AccountId";
	private static final String STR_FLD_NativeMoney = "NativeMoney";
	private static final String STR_FLD_HookMoney = "HookMoney";
	private static final String STR_FLD_BillDtlIdLeft = "BillDtlIdLeft";
	private static final String STR_FLD_BillDtlIdRight = "BillDtlIdRight";
	private static final String STR_FLD_AccountIdLeft = "AccountIdLeft";
	private static final String STR_FLD_AccountIdRight = "AccountIdRight";	
	
	
	public MBillGL() {		
	}
	
	/**
	 * functionName is matched case-insensitively. SaveVoucherHook and DeleteVoucherHook produce no
	 * value and fall through to return true. Any Throwable, including the BKError for an unknown
	 * name, is passed to BKException.dealEx and its result rethrown.
	 */
	@Override
	public Object eval(MBillContext context, String functionName, Object[] paras){
		try {
			if ("SaveVoucherHook".equalsIgnoreCase(functionName)) {
				this.pSaveVoucherHook(context, paras);
			} else if ("DeleteVoucherHook".equalsIgnoreCase(functionName)) {
				this.pDeleteVoucherHook(context);
			} else if ("CheckNativeMoney".equalsIgnoreCase(functionName)) {
				return this.pCheckNativeMomey(context.getBillDoc(), paras);
			} else if ("CheckAccountAssProperty".equalsIgnoreCase(functionName)) {
				// The row set is the table holding the AccountID field when the bill meta defines
				// one, else the document's current table index. Optional paras[0] and paras[1]
				// override bEdit and bUpdateTable and must be Boolean, since they are cast
				// directly.
				int iTableIndex = 1;
				boolean bEdit = true;
				boolean bUpdateTable = true;
				if (context.getBillDoc().getMetaTable().MetaFields
						.exists("AccountID")) {
					iTableIndex = context.getBillDoc().getMetaTable().MetaFields
							.Item("AccountID").getDBLocation();
				} else {
					iTableIndex = context.getBillDoc().getTableIndex();
				}
				if (null != paras && paras.length > 0) {
					bEdit = (Boolean) paras[0];
				}
				if (null != paras && paras.length > 1) {
					bUpdateTable = (Boolean) paras[1];
				}
				return this.pCheckAccountAssProperty(context, context
						.getBillDoc().getRst(iTableIndex), bEdit, bUpdateTable);
			} else if ("GLInit2Voucher".equalsIgnoreCase(functionName)) {
				this.pGLInit2Voucher(context);
				return true;
			}
			else if ("MidMultiRun".equalsIgnoreCase(functionName)) {
				this.pMidMultiRun(context,paras);
				return true;
			}
			else if ("CheckIsSimpleAccount".equalsIgnoreCase(functionName)){
				return this.pCheckIsSimpleAccount(context, paras);
			}
			else {
				throw (new BKError("function:" + functionName + " not found!"));
			}
			return true;
		} 
		catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}
	
	/**
	 * Checks every entry row of table 2 against its account's settings in ERA_Account, with
	 * paras[0] selecting simple mode. Returns true, or throws BKError 12345 with a message naming
	 * the account's code and name.
	 */
	private Object pCheckIsSimpleAccount(MBillContext context, Object[] paras) throws Throwable{
		
		Boolean ret = true;
		
		BillDocument oDoc = context.getBillDoc();
		BKRowSet rst = oDoc.getRst(2);
		// With no rows there is nothing to check, and returning before getRowSetStatus leaves the
		// row set untouched.
		if (rst==null || rst.bkSize() == 0) {
			return true;
		}
		String sRstBack = rst.getRowSetStatus();
		rst.bkFirst();
		// Builds a comma-prefixed id list, e.g. ids 12 then 15 give ",12,15"; substring(1) then
		// drops the leading comma for the IN clause, and the size check above guarantees at least
		// one id.
		String sAccountID = "";
		while (rst.bkIsAfterLast()==false) {
			int lAccountId = rst.bkGetInt("AccountID");
			if (sAccountID.indexOf("," + lAccountId + ",") == -1) {
				sAccountID = sAccountID + "," + lAccountId;
			}
			rst.bkNext();
		}
		sAccountID = sAccountID.substring(1);
		BKRowSet RstAccount = context.getDBM().getResultSet(
				"select ID,Code,Name,UsingForeignCurrency,IsAmount,IsBizDate,IsBizCode,IsSettleMode,IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem,IsSD0,IsSD1,IsSD2,IsSD3,IsSD4,IsSD5,IsSD6,IsSD7,IsSD8,IsSD9,IsSD10,IsSD11,IsSD12,IsSD13,IsSD14,IsSD15,IsSD16,IsSD17,IsSD18,IsSD19,AccountType From ERA_Account where id in("
						+ sAccountID + ")");
		rst.bkFirst();
		
		// The three arrays are parallel for their first 26 entries: aAccountAss[i] is the account
		// flag, aVoucherAss[i] the entry column that must be filled when the flag is set, and
		// aAssCaption[i] the label in the message. aAccountAss carries four further flags at the
		// end with no entry column.
		String sTmp = "IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem,IsSD0,IsSD1,IsSD2,IsSD3,IsSD4,IsSD5,IsSD6,IsSD7,IsSD8,IsSD9,IsSD10,IsSD11,IsSD12,IsSD13,IsSD14,IsSD15,IsSD16,IsSD17,IsSD18,IsSD19,UsingForeignCurrency,IsAmount,IsBizDate,IsBizCode";
		String[] aAccountAss = sTmp.split(",");
        sTmp = "MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id";
        String[] aVoucherAss = sTmp.split(",");
        
        sTmp = "物料,仓库,人员,往来户,部门,项目,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id";
		String[] aAssCaption = sTmp.split(",");
		
		// paras[0] must be present; it is converted with VariantConvertor.toBoolean.
		Boolean bIsSimple = VariantConvertor.toBoolean(paras[0]);
		while (rst.bkIsAfterLast()==false) {
			// The filter narrows RstAccount to the current entry's account, so the flag reads
			// below refer to that account.
			RstAccount.setFilter("ID=" + rst.bkGetInt("AccountId"));
			Boolean bHasSetAssProp = false;
			// Simple mode rejects an entry as soon as its account has any of the 30 flags nonzero.
			if (bIsSimple) {
				for (int i = 0; i < aAccountAss.length; i++) {				
					if (RstAccount.bkGetInt(aAccountAss[i]) != 0) {
						// The status is restored before throwing so the caller's row set is left
						// as it was.
						rst.setRowSetStatus(sRstBack);
						throw new BKError(12345,"",RstAccount
								.bkGetString("Code")
								+ "-"
								+ RstAccount.bkGetString("Name")
								+ " 科目修改了属性，不能保存");
					}
				}
			} else {
				// length-4 is 26, the length of aVoucherAss, so only flags that have an entry
				// column are checked here; -1 in the entry column means the item was not filled.
				for (int i = 0; i < aAccountAss.length-4; i++) {
					if (RstAccount.bkGetInt(aAccountAss[i]) != 0&& rst.bkGetInt(aVoucherAss[i]) == -1) {
						rst.setRowSetStatus(sRstBack);
						throw new BKError(12345,"",RstAccount
								.bkGetString("Code")
								+ "-"
								+ RstAccount.bkGetString("Name")
								+ " 科目设置了" + aAssCaption[i] + "核算，请输入"
								+ aAssCaption[i]);
					}

					if (RstAccount.bkGetInt(aAccountAss[i]) != 0) {
						bHasSetAssProp = true;
					}
				}
				// 末尾几个字段（含外币、数量、业务日期、业务号）只判断是否设置了核算
				for (int i = aAccountAss.length-5; i < aAccountAss.length; i++) {
					if (RstAccount.bkGetInt(aAccountAss[i]) != 0) {
						bHasSetAssProp = true;
					}
				}
				// An account with no flag set still passes when its AccountType is 6. In
				// non-simple mode every account must therefore carry at least one flag or be of
				// type 6.
				if (!bHasSetAssProp) {
					bHasSetAssProp = (RstAccount.bkGetInt("AccountType") == 6);
				
				}
				if (!bHasSetAssProp) {
					throw new BKError(12345,"",RstAccount
							.bkGetString("Code")
							+ "-"
							+ RstAccount.bkGetString("Name")
							+ " 科目修改了属性，不能保存");
				}
			}
			rst.bkNext();
		}
		rst.setRowSetStatus(sRstBack);
		return ret;
	}

	/*
	 * ·参数1：BillKey
     * ·参数2：BillID，SQL语句
     * ·参数3：对每张单据执行的表达式
     * ·参数4：是否新开事务
	 */
	private void pMidMultiRun(MBillContext context, Object[] paras)
			throws Throwable {
		// paras[1] is a query whose first column holds bill ids. One BillDocument for the bill key
		// is reused for all of them: it is re-filtered on table 0 for each id and set on the
		// context before sExp is evaluated.
		String sBillKey = VariantConvertor.toString(paras[0]);
		String sBillIdSQL = VariantConvertor.toString(paras[1]);
		String sExp = VariantConvertor.toString(paras[2]);
		
		 //是否新开事务的参数
        boolean isNeedNewTrasaction = false;
        if (paras.length > 3) {
            isNeedNewTrasaction = VariantConvertor.toBoolean(paras[3]);
        }
		BillDocument oOldDoc = context.getBillDoc();
		BillDocument oDoc = new BillDocument(context.getEnv(), context.getMetaTable(sBillKey));
		BKRowSet rstID = context.getDBM().getResultSet(sBillIdSQL);
		if (rstID.bkSize()>0) {
			rstID.bkFirst();
		}

		// When a separate transaction per bill is requested, the caller's context is completed
		// first. Each bill then gets a new MBillContext built from it, which is completed and
		// closed after its expression runs; otherwise every bill runs in the caller's context.
		if(isNeedNewTrasaction){
            context.setComplete();
        }
		
		while (rstID.bkIsAfterLast()==false) {
			oDoc.setTableFilter(0, "BillID=" + rstID.bkGetInt(1));
			MBillContext newContext;
            if (isNeedNewTrasaction) {
                newContext = new MBillContext(context);
            } else {
                newContext = context;
            }
			
			newContext.setBillDoc(oDoc);
			newContext.getMidExp().evaluate(sExp, "");
			
			if (isNeedNewTrasaction) {
                newContext.setComplete();
                newContext.close();
            }
			rstID.bkNext();
		} 
		//恢复为旧的oDoc
		context.setBillDoc(oOldDoc);
	}

	/**
	 * Rebuilds the current corporation's Source=3 vouchers from the opening-balance tables. The
	 * steps run in order: it fills a per-period id table, deletes the old vouchers, and copies
	 * Source=0 details and heads per period. It then copies Source=1 details per bill and date,
	 * fixes dates, currency fields and the BalAssProperty keys, and finally computes AssProperty.
	 */
	private void pGLInit2Voucher(MBillContext context) throws Throwable	{

		DBManager dbm = context.getDBM();
		int iDBType = dbm.getDBType();

		//清空临时表
		dbm.executeUpdate("delete from ERA_GLInitHead_Temp");

		//先将期初帐转化为凭证表，然后生成凭证对应表体，最后通过表体生成表头
		int corpID = context.getEnv().getCorpID();
		String sSQL = "";

		// lStartIndex is the last two digits of StartPeriodId and sYear its first four characters.
		// For example, YYYY04 gives index 4 and temp rows for periods -1, YYYY01, YYYY02 and
		// YYYY03, each with a fresh id from pGetBillID.
		BKRowSet rst = dbm.getResultSet("select StartPeriodId from era_sysinfo where corpID="+corpID);
		rst.bkFirst();
		int lStartPeriodId = rst.bkGetInt("StartPeriodId");

		String sYear = StringUtil.left(VariantConvertor.toString(lStartPeriodId), 4);
		int lStartIndex = lStartPeriodId % 100;
		int lPeriodID ;
		for (int l=0;l<lStartIndex;l++) {
			lPeriodID = l == 0 ? -1
					: Double.valueOf(
							sYear + StringUtil.formatNum(l, "00")).intValue();

			sSQL = "insert into ERA_GLInitHead_Temp values ("
					+pGetBillID(context,"Bill")
					+", "+lPeriodID+")";
			dbm.executeUpdate(sSQL);
		}
		
		//清除原有的期初帐生成凭证
		dbm.executeUpdate("delete from ERA_VoucherDtl where BillId in (select BillId from ERA_VoucherHead where Source=3 and corpID="+corpID+")");
		// The details must go before their heads, because the detail delete finds its BillIds
		// through ERA_VoucherHead.
		dbm.executeUpdate("delete from ERA_VoucherHead where Source=3 and corpID="+corpID);

		//插入期初转换凭证的表体分录
		sSQL = "insert into ERA_VoucherDtl"
				+" ( BillDtlID, BillID, IsProfit, IsExchange, RowNo, Resume, "
				+"AccountId, VDirection, NativeMoney, ContraFlag, UnContraMoney, CurrencyId, ExchangeRate, ForeignMoney, Amount, Price, "
				+"BizDate, BizCode, SettleModeId, DepartmentId, DealerId, ItemId, EmployeeId, MaterialId, WareHouseId, SD0Id, "
				+"SD1Id, SD2Id, SD3Id, SD4Id, SD5Id, SD6Id, SD7Id, SD8Id, SD9Id, SD10Id, "
				+"SD11Id, SD12Id, SD13Id, SD14Id, SD15Id, SD16Id, SD17Id, SD18Id, SD19Id,AssProperty )"
				+"(select BillDtlID, h.BillId BillID, BizType IsProfit, 0 IsExchange, 0 RowNo, '初始化凭证' Resume,"
				+"AccountId,VDirection, NativeMoney, 0 ContraFlag, NativeMoney UnContraMoney, CurrencyId, ExchangeRate,"
				+"ForeignMoney,Amount, Price, "
				+"COALESCE(BizDate, "+UtilSQL.Date2SQLstr(iDBType,"2000-01-01")+") BizDate, COALESCE(BizCode, '') BizCode,"
				+"SettleModeId, DepartmentId, DealerId, ItemId, EmployeeId, MaterialId, WareHouseId, SD0Id, SD1Id, SD2Id, SD3Id, SD4Id,"
				+"SD5Id, SD6Id, SD7Id, SD8Id, SD9Id, SD10Id, SD11Id, SD12Id, SD13Id, SD14Id, SD15Id, SD16Id, SD17Id, SD18Id, SD19Id,'' "
				+"from ERA_GLInitHead_Temp h, ERA_GLInitDtl d where h.PeriodId = d.PeriodId and d.BillId in "
				+"(select BillId from ERA_GLInitHead where corpID="+corpID+" and Source=0))";
				
		// The inner join on PeriodId files each Source=0 detail row under its period's new id, so
		// each period yields one voucher; rows whose period has no temp row are not copied. A null
		// BizDate becomes the same fixed date literal that a null BillDate gets, and a null
		// BizCode becomes an empty string.
		dbm.executeUpdate(sSQL);	

		//插入期初转换凭证的表头
		String sTmpSql = "coalesce(d.BillDate,"+UtilSQL.Date2SQLstr(iDBType,"2000-01-01")+") BillDate";
		
		// distinct collapses detail rows that share id, date and period into one head. Source 3 is
		// what the deletes above and the updates below use to find these vouchers.
		dbm.executeUpdate("insert into ERA_VoucherHead"
				+" ( BillId, CorpId, BillDate, PeriodId, Status, VoucherTypeId, VoucherTypeNo, "
				+ "TotalNo, Attachment, Source, IsRvsVoucher, MakerId, MenderId, checkerId, AuditorId ) "
				+"( select distinct h.BillId BillId, " +corpID+ " CorpId, " +sTmpSql+ ","
				+"h.PeriodId PeriodId, 10 Status, -1 VoucherTypeId, 0 VoucherTypeNo, 0 TotalNo, 0 Attachment, "
				+ "3 Source, 0 IsRvsVoucher, -1 MakerId, -1 MenderId, -1 checkerId, -1 AuditorId"
				+" from ERA_GLInitHead_Temp h, ERA_GLInitDtl d where h.PeriodId = d.PeriodId and d.BillId in "
				+"(select BillId from ERA_GLInitHead where corpID="+corpID+" and Source=0))");	

		//Source=1 的期初帐按单据和日期分别转化为凭证
		sSQL = "select distinct billid from ERA_GLInitHead where corpID="+corpID+" and Source=1";
		// Source=1 opening bills are split further: each distinct BillDate within a bill, with
		// null counted as its own value, becomes a separate voucher with a new id.
		rst = dbm.getResultSet(sSQL);
		if (rst.bkSize()>0) {
			rst.bkFirst();
		}
		int lBillID;
		while (rst.bkIsAfterLast()==false)
		{
			lBillID = rst.bkGetInt(1);

			sSQL = "select distinct billid,BillDate from ERA_GLInitDtl d where d.billid=" +lBillID;
			BKRowSet rstTemp = dbm.getResultSet(sSQL);
			if (rstTemp.bkSize()>0) {
				rstTemp.bkFirst();
				for (int l=0;l<rstTemp.bkSize();l++) {
					// A null date yields "", which makes sDateFilter use "is null" instead of
					// comparing with a date.
					String sBillDate = (rstTemp.bkGetDate("BillDate")==null)?"":rstTemp.bkGetString("BillDate");
					int lNewBillID = pGetBillID(context,"Bill");

					String sDateFilter = (StringUtil.len(sBillDate)>0)?(" and d.BillDate=" + UtilSQL.Date2SQLstr(iDBType,sBillDate)):" and d.BillDate is null";

					sSQL = "select BillDtlID,"+lNewBillID+" as BillID, BizType IsProfit, 0 IsExchange, 0 RowNo, Resume,"
							+"AccountId, VDirection, NativeMoney, 0 ContraFlag, NativeMoney UnContraMoney, CurrencyId, "
							+"ExchangeRate, ForeignMoney, Amount, Price, COALESCE(BizDate, "+UtilSQL.Date2SQLstr(iDBType, "2000-01-01")
							+") BizDate,COALESCE(BizCode, '') BizCode, "
							+"SettleModeId, DepartmentId, DealerId, ItemId, EmployeeId, MaterialId,"
							+"WareHouseId, SD0Id, SD1Id, SD2Id, SD3Id, SD4Id, SD5Id, SD6Id, SD7Id, SD8Id, SD9Id, SD10Id, SD11Id, SD12Id,"
							+"SD13Id, SD14Id, SD15Id, SD16Id, SD17Id, SD18Id, SD19Id,'' from ERA_GLInitDtl d where d.BillID="+lBillID
							+sDateFilter;

					// The select built just above becomes the source of this insert. sSQL is
					// reused, so the select must be built first; the head insert below follows the
					// same pattern.
					sSQL = "insert into ERA_VoucherDtl"
							+" ( BillDtlID, BillID, IsProfit, IsExchange, RowNo, Resume, "
							+"AccountId,VDirection, NativeMoney, ContraFlag, UnContraMoney, CurrencyId, ExchangeRate, ForeignMoney, Amount,"
							+ "Price, BizDate, BizCode, SettleModeId, DepartmentId, DealerId, ItemId, EmployeeId, MaterialId, WareHouseId,"
							+ "SD0Id, SD1Id, SD2Id, SD3Id, SD4Id, SD5Id, SD6Id, SD7Id, SD8Id, SD9Id, SD10Id, SD11Id, SD12Id, SD13Id, SD14Id,"
							+ "SD15Id, SD16Id, SD17Id, SD18Id, SD19Id,AssProperty )("
							+ sSQL + ")" ;

					dbm.executeUpdate(sSQL);

					sTmpSql = "coalesce(d.BillDate,"+UtilSQL.Date2SQLstr(iDBType,"2000-01-01")+") BillDate";
					sSQL = "select distinct "+lNewBillID+" as BillId, " + corpID + " CorpId, "+sTmpSql+", PeriodId, 10 Status,"
							+ "-1 VoucherTypeId, 0 VoucherTypeNo, 0 TotalNo, 0 Attachment, 3 Source, 0 IsRvsVoucher, -1 MakerId, -1 MenderId,"
							+"-1 checkerId, -1 AuditorId from ERA_GLInitDtl d where d.BillID=" +lBillID+sDateFilter;

					sSQL = "insert into ERA_VoucherHead"
							+" ( BillId, CorpId, BillDate, PeriodId, Status, VoucherTypeId, VoucherTypeNo,"
							+"TotalNo, Attachment, Source, IsRvsVoucher, MakerId, MenderId, checkerId, AuditorId ) ("
							+ sSQL + ")" ;

					dbm.executeUpdate(sSQL);

					rstTemp.bkNext();
				}
			}

			rst.bkNext();
		}

		//校正所有未处理的日期为该期末日
		dbm.executeUpdate("update ERA_VoucherHead set BillDate = (select EndDate from CP_Period where corpID="+corpID+" and id = PeriodId) where corpID="+corpID+" and Source = 3 and PeriodId <> -1 and BillDate="+UtilSQL.Date2SQLstr(iDBType,"2000-01-01"));
		// Heads of any other period took their period's EndDate just above. Heads of PeriodId -1
		// get the day before the start of period sYear01, and the day-before expression depends on
		// the database type.
		if (iDBType == EnumDBType.edbtSQLServer_V || iDBType == EnumDBType.edbtSybase_V || iDBType == EnumDBType.edbtOracle_V) {
			sTmpSql = "StartDate - 1";
		} else if (EnumDBType.edbtMySQL_V == iDBType) {
			sTmpSql = "DATE_SUB(StartDate, INTERVAL 1 DAY)";
		} else if (EnumDBType.edbtDB2_V == iDBType) {
			sTmpSql = "date(days(StartDate)-1)";
		}
		dbm.executeUpdate("update ERA_VoucherHead set BillDate = (select "+sTmpSql+" from CP_Period where corpID="+corpID+" and id = "+sYear+"01) where corpID="+corpID+" and Source = 3 and PeriodId = -1 and BillDate="+UtilSQL.Date2SQLstr(iDBType,"2000-01-01"));

		// Entries whose account has IsBizDate=0 take their head's BillDate as BizDate; the
		// update-with-join syntax differs for each database.
		if(iDBType == EnumDBType.edbtSQLServer_V){
			sTmpSql = "update ERA_VoucherDtl set BizDate = BillDate from ERA_VoucherDtl d, ERA_VoucherHead h "
					+ "where h.BillId = d.BillId and h.corpID="+corpID+" and Source = 3 and AccountId in "
					+ "(select Id from ERA_Account where corpID="+corpID+" and IsBizDate = 0)";
		} 
		else if (EnumDBType.edbtMySQL_V == iDBType) {
			sTmpSql = "update ERA_VoucherDtl d,era_voucherhead h set BizDate = BillDate "
					+ "where h.BillId = d.BillId and h.corpID="+corpID+" and Source = 3 and AccountId in "
					+ "(select Id from ERA_Account where corpID="+corpID+" and IsBizDate = 0)";
		}		
		else if(EnumDBType.edbtDB2_V == iDBType || EnumDBType.edbtOracle_V == iDBType){
			sTmpSql = "Update era_voucherdtl d set bizdate=(select billdate from era_voucherhead  h where d.billid=h.billid and h.corpID="+corpID+" and accountid in (select Id from ERA_Account where corpID="+corpID+" and IsBizDate = 0))"
					+ " where billid in (select BillId from ERA_VoucherHead where corpID="+corpID+" and Source = 3)"
					+ " and accountid in (select Id from ERA_Account where corpID="+corpID+" and IsBizDate = 0)";
		}
		dbm.executeUpdate(sTmpSql);

		//是否使用外币
		dbm.executeUpdate("update ERA_VoucherDtl set CurrencyId = (select CurrentCurrencyId from ERA_SysInfo where corpID = " + corpID + ") "
				+"where BillId in (select BillId from ERA_VoucherHead where corpID="+corpID+" and Source = 3) "
				+"and AccountId in (select Id from ERA_Account where corpID="+corpID+" and UsingForeignCurrency = 0)");
		// Together with the update above and the one below, this makes accounts with
		// UsingForeignCurrency=0 use ERA_SysInfo's CurrentCurrencyId, a rate of 1 and ForeignMoney
		// equal to NativeMoney.
		dbm.executeUpdate("update ERA_VoucherDtl set ExchangeRate = 1 "
		         +"where BillId in (select BillId from ERA_VoucherHead where corpID="+corpID+" and Source = 3) "
				 +"and AccountId in (select Id from ERA_Account where corpID="+corpID+" and UsingForeignCurrency = 0)");
		dbm.executeUpdate("update ERA_VoucherDtl set ForeignMoney = NativeMoney "
		         +"where BillId in (select BillId from ERA_VoucherHead where corpID="+corpID+" and Source = 3) "
				 +"and AccountId in (select Id from ERA_Account where corpID="+corpID+" and UsingForeignCurrency = 0)");

				// 更新核算属性
		String sUpdateSql = "";
		// The column order matches aVoucherAss in pCheckAccountAssProperty, so the SQL-built
		// AssProperty has the same form as the key built there: '/' before each value, -1 shown as
		// empty, and a closing '/'.
		String[] aAssPropertyCol = StringUtil.split("SettleModeID" + ","
				+ "MaterialId" + "," + "WareHouseId" + "," + "EmployeeId" + ","
				+ "DealerId" + "," + "DepartmentId" + "," + "ItemId" + ","
				+ "SD0Id" + "," + "SD1Id" + "," + "SD2Id" + "," + "SD3Id" + ","
				+ "SD4Id" + "," + "SD5Id" + "," + "SD6Id" + "," + "SD7Id"
				+ "," + "SD8Id" + "," + "SD9Id" + "," + "SD10Id" + ","
				+ "SD11Id" + "," + "SD12Id" + "," + "SD13Id" + "," + "SD14Id"
				+ "," + "SD15Id" + "," + "SD16Id" + "," + "SD17Id" + ","
				+ "SD18Id" + "," + "SD19Id", ",");
		// Each branch appends one separator plus a CASE. The final statement strips the leading
		// operator with StringUtil.mid; for MySQL the pieces are instead comma-separated arguments
		// to concat.
		for (int l = 0; l < aAssPropertyCol.length; l++) {
			if (dbm.getDBType() == EnumDBType.edbtSQLServer_V) {
				sUpdateSql = sUpdateSql + " + '/' + "
						+ "case " + aAssPropertyCol[l]
						+ " when -1 then '' else cast("
						+ aAssPropertyCol[l] + " as varchar(10))" + " end ";
			} else if (dbm.getDBType() == EnumDBType.edbtMySQL_V) {
				sUpdateSql = sUpdateSql + " '/' "
						+ "," + "case " + aAssPropertyCol[l]
						+ " when -1 then '' else cast("
						+ aAssPropertyCol[l] + " as char(10))" + " end "
						+ ",";
			} else if (dbm.getDBType() == EnumDBType.edbtDB2_V) {
				sUpdateSql = sUpdateSql + " || '/' || "
						+ "case " + aAssPropertyCol[l]
						+ " when -1 then '' else char("
						+ aAssPropertyCol[l] + ")" + " end ";
			} else if (iDBType == EnumDBType.edbtOracle_V) {
				sUpdateSql = sUpdateSql + " || '/' || "
						+ "case " + aAssPropertyCol[l]
						+ " when -1 then '' else to_char("
						+ aAssPropertyCol[l] + ")" + " end ";
			}
		}
        
		BKRowSet rstVch = dbm.getResultSet("Select * from ERA_VoucherDtl where BillId in (select BillId from ERA_VoucherHead where corpID="+corpID+" and Source = 3)");
		// This runs before the AssProperty update. With bEdit false and bUpdateTable true it
		// throws if an entry lacks an item its account requires, and it inserts each unseen
		// account/key pair into ERA_BalAssProperty; rstVch's own AssProperty is not written.
		this.pCheckAccountAssProperty(context, rstVch, false, true);
		if (iDBType == EnumDBType.edbtSQLServer_V) {
			sUpdateSql = "Update era_voucherdtl set AssProperty=" + StringUtil.mid(sUpdateSql, 3) + " + '/'";
		} else if (iDBType == EnumDBType.edbtMySQL_V) {
			sUpdateSql = "Update era_voucherdtl set AssProperty=concat("
					+ StringUtil.mid(sUpdateSql, 1) + "'/'" + ")";
		} else if (iDBType == EnumDBType.edbtDB2_V) {
			sUpdateSql = "Update era_voucherdtl set AssProperty=Replace("
					+ StringUtil.mid(sUpdateSql, 3) + " || '/',' ','')";
		} else if (iDBType == EnumDBType.edbtOracle_V) {
			sUpdateSql = "Update era_voucherdtl set AssProperty="
					+ StringUtil.mid(sUpdateSql, 3) + " || '/'";
		}
		// The statement carries no WHERE clause, so every row of era_voucherdtl gets its
		// AssProperty recomputed from its own item columns.
		dbm.executeUpdate(sUpdateSql);
	}

	/**
	 * Takes one new id from SysAutoNumber for the given key.
	 */
	private int pGetBillID(MBillContext context, String key) throws Throwable {
		return SysAutoNumber.requestID(context, key, 1);
	}

	@Override
	public String[] getNames() {
		return StringUtil.splitHasNVL(FUNCTIONNAMES,"|",false);
	}
	
	/**
	 * Throws BKError 12345 on the first row whose value in the field named by paras[0] is zero.
	 * The row set is the table where that field's meta says it is stored, and the method returns
	 * true when no row is zero.
	 */
	private boolean pCheckNativeMomey(BillDocument oDoc, Object[] paras) throws Throwable
	{
		String sNativeFldKey = paras[0].toString();

		BillMetaField oNativeMoneyFld = oDoc.getMetaTable().MetaFields.Item(sNativeFldKey);
    	
        BKRowSet rst = oDoc.getRst(oNativeMoneyFld.getDBLocation());
        String sRstBack = rst.getRowSetStatus();
    	rst.bkFirst();

        while (rst.bkIsAfterLast() == false)
        {
        	
        	if(rst.bkGetBigDecimal(sNativeFldKey).signum() == 0)
        	{
        		// The status is put back before throwing so the caller sees the row set as it was.
        		rst.setRowSetStatus(sRstBack);
        		throw new BKError(12345,"",
        				"第" + oDoc.GetFieldValueByKey("RowNo")
						+ " 行的明细的金额不能为0,请重新输入");
        		
        	}

            rst.bkNext();
        }
        rst.setRowSetStatus(sRstBack);
        return true;
	}

	/**
	 * For each entry row it checks required items against the account flags, builds the
	 * AssProperty key, and collects keys not yet in ERA_BalAssProperty. bEdit is passed to the
	 * queries and decides whether the key is written to the entry's AssProperty; bUpdateTable
	 * decides whether the collected keys are inserted. Returns true for a null or empty set, and
	 * false otherwise.
	 */
	private boolean pCheckAccountAssProperty(MBillContext context, BKRowSet rst,
			boolean bEdit, boolean bUpdateTable) throws Throwable {
		
		if(null == rst)	{
			return true;
		}
		
		if (rst.bkSize() == 0)
        {
            return true;
        }
		String sRstBack = rst.getRowSetStatus();
		rst.bkFirst();
		String sAccountID = "";
		while (rst.bkIsAfterLast()==false) {
			long lAccountId = rst.bkGetLong("Accountid");
			// Appending ',' before searching lets the last id match too: with ",12" and id 12,
			// ",12," is found in ",12," and no duplicate is added.
			if ((sAccountID + ",").indexOf("," + lAccountId + ",") == -1) {
				sAccountID = sAccountID + "," + lAccountId;
			}
			rst.bkNext();
		}
		sAccountID = sAccountID.substring(1);

		BillMetaLinkedTable oTable = context.getMetaTable("Account");
		
		// The corpID condition is added only when the Account meta table has a corpID column at DB
		// location 1.
		boolean hasCorpID = false;
		RefParameter<Integer> refLocation = new RefParameter<Integer>();
		if(oTable != null && oTable.MetaFields.dbColumnExist("corpID", refLocation)
				&& refLocation.getValue()==1){
			hasCorpID = true;
		}
		
		String sql = "select ID,IsSettleMode,IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem,IsSD0,IsSD1,IsSD2,IsSD3,IsSD4,IsSD5,IsSD6,IsSD7,IsSD8,IsSD9,IsSD10,IsSD11,IsSD12,IsSD13,IsSD14,IsSD15,IsSD16,IsSD17,IsSD18,IsSD19 From ERA_Account where id in("
			+ sAccountID + ")";
		if(hasCorpID){
			sql = sql + " and corpID="+context.getEnv().getCorpID();
		}
		BKRowSet RstAccount = SysDBQuery.DBQuery(context, sql, bEdit, null);
		String sSQL = "select * from ERA_BalAssProperty where AccountId in (" + sAccountID
				+ ")";
		BKRowSet RstBalAss = SysDBQuery.DBQuery(context, sSQL, bEdit, null);
		rst.bkFirst();

		String[] aAccountAss = "IsSettleMode,IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem,IsSD0,IsSD1,IsSD2,IsSD3,IsSD4,IsSD5,IsSD6,IsSD7,IsSD8,IsSD9,IsSD10,IsSD11,IsSD12,IsSD13,IsSD14,IsSD15,IsSD16,IsSD17,IsSD18,IsSD19"
				.split(",");
		String[] aVoucherAss = "SettleModeID,MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id"
				.split(",");
		String[] aAssCaption = "结算方式,物料,仓库,人员,往来户,部门,项目,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id"
				.split(",");
		Object[] aVoucherAssValue = new Object[aVoucherAss.length];

		String sInfor = "";
		String sOneAssValue = "";
		String sOneInsertValue = "";
		ArrayList<String> aInsertValue = new ArrayList<String>();
		while (rst.bkIsAfterLast()==false) {
			sOneAssValue = "";
			sOneInsertValue = "";
		    RstAccount.setFilter("ID=" + rst.bkGetString("accountId"));
			for (int i = 0; i < aAccountAss.length; i++) {
				// The flag must be exactly 1 and the column -1. SettleModeID is never required
				// here, even when IsSettleMode is set.
				if ((1 == RstAccount.bkGetInt(aAccountAss[i]))
						&& (-1 == rst.bkGetInt(aVoucherAss[i])) && 
						!aVoucherAss[i].equalsIgnoreCase("SettleModeID")) {
					sInfor = "ID="+rst.bkGetString("accountId")+ "第" + rst.bkGetString("RowNo")
							+ "行明细的科目设置了" + aAssCaption[i] + "核算，请输入"
							+ aAssCaption[i];
					rst.setRowSetStatus(sRstBack);
					throw new BKError(12345,"",sInfor);
				}
				
				// An item the entry never set (null; the row saves the column's 0) is read as 0.
				aVoucherAssValue[i] = rst.bkGetInt(aVoucherAss[i]);

				sOneAssValue = sOneAssValue
						+ "/"
						+ ((aVoucherAssValue[i].toString()).equals("-1") ? ""
								: aVoucherAssValue[i]);
				sOneInsertValue = sOneInsertValue + "," + aVoucherAssValue[i];
			}
			// Example: with MaterialId 5 and the other 26 items -1, the loop gives "//5" followed
			// by 25 slashes, and this closing slash makes 26. sOneInsertValue is then ",-1,5"
			// followed by 25 more ",-1".
			sOneAssValue = sOneAssValue + "/";

			RstBalAss.setFilter("Accountid ="
							+ rst.bkGetString("AccountId")
							+ " and AssProperty='" + sOneAssValue + "'");
			// A missing key is queued for the database insert and also added to RstBalAss. A later
			// row with the same account and key then finds it and is not queued twice.
			if (RstBalAss.bkSize() == 0) {
				aInsertValue.add(rst.bkGetString("AccountId")
						+ "," + "'" + sOneAssValue + "'"  + sOneInsertValue);
				
				RstBalAss.bkInsertRow();
				RstBalAss.bkUpdateObject("Accountid", rst.bkGetObject("AccountId"));
				RstBalAss.bkUpdateObject("AssProperty", sOneAssValue);
				for (int i = 0; i < aVoucherAss.length; i++) {
					RstBalAss.bkUpdateObject(aVoucherAss[i],aVoucherAssValue[i]);
				}
			}
			if (bEdit)	{
				rst.bkUpdateObject("AssProperty", sOneAssValue);
			}
			rst.bkNext();
		}

		// Values are inserted positionally as the account id, the quoted key and then the 27 item
		// values, so ERA_BalAssProperty's column order must match this order.
		if (bUpdateTable && aInsertValue != null) {
			for (int i = 0; i < aInsertValue.size(); i++) {
				sSQL = "insert into ERA_BalAssProperty values("
							+ aInsertValue.get(i) + ")";
				SysDBQuery.DBQuery(context, sSQL, bEdit, null);
			}
		}
		rst.setRowSetStatus(sRstBack);
		return false;
	}
	
	/* 保存凭证后，生成冲销信息
	 * 参数1：凭证表体的表序号
	 */
	private void pSaveVoucherHook(MBillContext oContext, Object[] paras) throws Throwable {
		// The bill's existing hooks are removed first, so a re-save replaces them instead of
		// adding more. The entry table is index 3 unless paras[0] gives another.
		pDeleteVoucherHook(oContext);		
		int tableIndex = 3;
		if(paras.length>0) {
			tableIndex = VariantConvertor.toInt(paras[0]);
		}
		BKRowSet rstDtl = oContext.getBillDoc().getRst(tableIndex);
		BKRowSet rstHook = getVoucherHook().adoRst(1);
		//记录原来的状态
		String sRstDtlStatus = rstDtl.getRowSetStatus();
		IStatDataHook hook = null;
		
		assert(rstDtl.bkSize()>0);
		
		// The order matters. isOne catches a set with no rows in one direction; only then does a
		// single VDirection=1 row pick One2Many and a single -1 row pick Many2One, and everything
		// else goes to Many2Many. One debit with one credit therefore picks One2Many.
		if(isOne(rstDtl)){
			hook = new One();
		}
		else if(isOne2Many(rstDtl)){
			hook = new One2Many();
		}
		else if(isMany2One(rstDtl)){
			hook = new Many2One();
		}
		else{
			hook = new Many2Many();	
		}
		//恢复原来的状态
		rstDtl.setRowSetStatus(sRstDtlStatus);
		hook.hook(rstDtl,rstHook);
		
		DBCommands sSQLs = new DBCommands(oContext.getDBM());
		
		// Commands for the rows in rstHook are gathered into sSQLs for ERA_VoucherHook and run
		// together. rstDtl is restored again afterwards because the strategy sorted and moved it.
		oContext.getDBM().genSQLs(rstHook, STR_TBL_VoucherHook, sSQLs, true, true);

		sSQLs.executeUpdate();
		rstDtl.setRowSetStatus(sRstDtlStatus);
	}
	
	
	/*
	 * 判断凭证分录关系是否属于一对多
	 */
	private boolean isOne2Many(BKRowSet rstDtl) throws Throwable{
		// True when exactly one row has VDirection 1; the filter stays in place until the caller
		// restores the status.
		rstDtl.setFilter(STR_Filter_VDirection1);
		return rstDtl.bkSize()==1;
	}
	/*
	 * 判断凭证分录关系是否属于多对一
	 */
	private boolean isMany2One(BKRowSet rstDtl) throws Throwable{
		// True when exactly one row has VDirection -1; the filter stays in place until the caller
		// restores the status.
		rstDtl.setFilter(STR_Filter_VDirection2);
		return rstDtl.bkSize()==1;
	}
	/*
	 * 判断凭证分录是不是一对一
	 */
	private boolean isOne(BKRowSet rstDtl) throws Throwable {
		// True when no row has VDirection 1 or no row has VDirection -1.
		rstDtl.setFilter(STR_Filter_VDirection1);
		if(rstDtl.bkSize()==0){
			return true;
		}
		rstDtl.setFilter(STR_Filter_VDirection2);
		if(rstDtl.bkSize()==0){
			return true;
		}
		return false;		
	}
	

	private void pDeleteVoucherHook(MBillContext oContext) throws Throwable {	
		// The bill id comes from the document's "ID" field, and every ERA_VoucherHook row with
		// that BillId is deleted.
		int lBillID = VariantConvertor.toInt(oContext.getBillDoc().GetFieldValueByKey("ID"));
		VoucherHookInitDatabase.instance.executeUpdateFirst(oContext, "delete from "+STR_TBL_VoucherHook+" where BillId="+lBillID);
	}	
	
	/**
	 * Reads the voucher entries in rstDtl, which it may sort and move, and inserts hook rows into
	 * rstHook.
	 */
	private interface IStatDataHook{
		void hook(BKRowSet rstDtl,BKRowSet rstHook) throws Throwable;	
	}
	
	/**
	 * Used when one direction has no rows, so NativeMoney's sign decides the sides: positive rows
	 * are left and negative rows are right. Rows in RowNo order are matched greedily, each hook
	 * taking the smaller of the remaining left amount and the right amount's magnitude.
	 * cRightMoney and vRightBkmk carry the right scan's state from one left row to the next.
	 */
	private class One implements IStatDataHook{
		@Override
		public void hook(BKRowSet rstDtl,BKRowSet rstHook) throws Throwable
		{
			
			rstDtl.bkSort(STR_FLD_RowNo);		
			rstDtl.bkFirst();
			int lBillID = rstDtl.bkGetInt("BillID");
			BKBookmark vLeftBkmk = rstDtl.getBookMark();
			BKBookmark vRightBkmk = rstDtl.getBookMark();
			BigDecimal cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney);

			// Example: in RowNo order +100, -60, -40, left row 1 hooks 60 with row 2 (leaving 40),
			// then 40 with row 3, and the scan ends. Rows 2 and 3 are negative, so they start no
			// scan of their own.
			while (rstDtl.bkIsAfterLast()==false) {
				BigDecimal cLeftMoney = rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney);
				if (cLeftMoney.compareTo(BigDecimal.ZERO)>0) {
					vLeftBkmk = rstDtl.getBookMark();
					int lLeftBillDtlId = rstDtl.bkGetInt("BillDtlID");
					int lLeftAccountId = rstDtl.bkGetInt(STR_FLD_AccountId);
					rstDtl.setBookMark(vRightBkmk);
					while (rstDtl.bkIsAfterLast()==false) {
						// A used-up right amount moves the scan one row on before the test for a
						// negative amount.
						if (cRightMoney.compareTo(BigDecimal.ZERO)==0) {
							rstDtl.bkNext();
							cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney);
						}
						if (cRightMoney.compareTo(BigDecimal.ZERO)<0) {
							rstHook.bkInsertRow();
							rstHook.bkUpdateInt("BillID",lBillID);
							rstHook.bkUpdateInt(STR_FLD_BillDtlIdLeft,lLeftBillDtlId);
							rstHook.bkUpdateInt(STR_FLD_BillDtlIdRight,rstDtl.bkGetInt("BillDtlID"));
							rstHook.bkUpdateInt(STR_FLD_AccountIdLeft,lLeftAccountId);
							rstHook.bkUpdateInt(STR_FLD_AccountIdRight,rstDtl.bkGetInt(STR_FLD_AccountId));
							
							BigDecimal cHookNMoney;
							// Adding the hook to the negative right amount and subtracting it from
							// the left amount brings at least one of them to zero.
							if (cLeftMoney.compareTo(cRightMoney.negate())>=0) {
								cHookNMoney = cRightMoney.negate();
							} else {
								cHookNMoney = cLeftMoney;
							}
							rstHook.bkUpdateBigDecimal(STR_FLD_HookMoney,cHookNMoney);
							cRightMoney = cRightMoney.add(cHookNMoney);
							cLeftMoney = cLeftMoney.add(cHookNMoney.negate());
							// A right amount left over means the left row is used up. cRightMoney
							// keeps the remainder for the next left row, which resumes from
							// vRightBkmk.
							if (cRightMoney.compareTo(BigDecimal.ZERO)!=0) {
								assert(cLeftMoney.compareTo(BigDecimal.ZERO)==0);
								break;
							}
						}	
						rstDtl.bkNext();
						if (rstDtl.bkIsAfterLast()==true){
							break;
						}
						cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney);
						vRightBkmk = rstDtl.getBookMark();
						if(cLeftMoney.compareTo(BigDecimal.ZERO)==0) {
							break;
						}
					}
					rstDtl.setBookMark(vLeftBkmk);
				}
				rstDtl.bkNext();
			}
		}	
		
	}
	
	/*简单一对多：一行vdirection=1，对应多行vdirection=-1
 	*rstDtl仅排过序，未经过其他操作
 	*rstHook为新表，columns包含billid,billdtlidleft,AccountIdLeft,BillDtlIdRight,AccountIdRight,HookMoney
 	**/
	private class One2Many implements IStatDataHook {
		/**
		 * Sorting by VDirection descending puts the single debit row first; it becomes the left
		 * side, and each following row becomes a hook for its full NativeMoney. Example: debit 100
		 * with credits 60 and 40 gives hooks of 60 and 40.
		 */
		@Override
		public void hook(BKRowSet rstDtl, BKRowSet rstHook) throws Throwable {
			//首先将rstDtl排序(vdirection desc)
			rstDtl.bkSort(STR_FLD_Sort);
			//将指针移到第一个元素的位置
			rstDtl.bkFirst();
			int lBillID = rstDtl.bkGetInt("BillID");
			int  lLeftBillDtlId = rstDtl.bkGetInt("BillDtlID");
			int lLeftAccountId = rstDtl.bkGetInt(STR_FLD_AccountId);
			while (rstDtl.bkNext() == true){
				/*首先获取右对应的各项数据*/
				BigDecimal cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney);
				int lRightBillDtlId = rstDtl.bkGetInt("BillDtlID");
				int lRightAccountId = rstDtl.bkGetInt(STR_FLD_AccountId);
			   			//将数据写入到rstHook中
				rstHook.bkInsertRow();
				rstHook.bkUpdateInt("BillID",lBillID);
			   			rstHook.bkUpdateInt("BillDtlIdLeft",lLeftBillDtlId);
			   			rstHook.bkUpdateInt("AccountIdLeft",lLeftAccountId);
			   			rstHook.bkUpdateInt("BillDtlIdRight",lRightBillDtlId);
			   			rstHook.bkUpdateInt("AccountIdRight",lRightAccountId);
			   			rstHook.bkUpdateBigDecimal("HookMoney",cRightMoney);
			}
		}		
	}

	/*简单多对一：一行vdirection=-1，对应多行vdirection=1
 	*rstDtl仅排过序，未经过其他操作
 	*rstHook为新表，columns包含billid,billdtlidleft,AccountIdLeft,BillDtlIdRight,AccountIdRight,HookMoney
 	**/
	private class Many2One implements IStatDataHook {
		/**
		 * Ascending VDirection puts the single -1 row first, so here the credit row is the left
		 * side and each debit row gets a hook for its full NativeMoney.
		 */
		@Override
		public void hook(BKRowSet rstDtl, BKRowSet rstHook) throws Throwable {
			rstDtl.bkSort(STR_FLD_VDirection);
			//将指针移到第一个元素的位置
			rstDtl.bkFirst();
			int lBillID = rstDtl.bkGetInt("BillID");
			int lLeftBillDtlId = rstDtl.bkGetInt("BillDtlID");
			int lLeftAccountId = rstDtl.bkGetInt(STR_FLD_AccountId);
			while (rstDtl.bkNext() == true){
				/*首先获取右对应的各项数据*/
				BigDecimal cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney);
				int lRightBillDtlId = rstDtl.bkGetInt("BillDtlID");
				int lRightAccountId = rstDtl.bkGetInt(STR_FLD_AccountId);
			   			//将数据写入到rstHook中
				rstHook.bkInsertRow();
				rstHook.bkUpdateInt("BillID",lBillID);
			   			rstHook.bkUpdateInt("BillDtlIdLeft",lLeftBillDtlId);
			   			rstHook.bkUpdateInt("AccountIdLeft",lLeftAccountId);
			   			rstHook.bkUpdateInt("BillDtlIdRight",lRightBillDtlId);
			   			rstHook.bkUpdateInt("AccountIdRight",lRightAccountId);
			   			rstHook.bkUpdateBigDecimal("HookMoney",cRightMoney);
			}
		}
	}
	
	/**
	 * Uses the same greedy matching as One, but the signed amount is VDirection times NativeMoney.
	 * Example in RowNo order: debit 100, credit 80, debit 50, credit 70 gives hooks (1,2,80) and
	 * (1,4,20); row 3 then resumes at row 4's remaining 50 and hooks 50.
	 */
	private class Many2Many implements IStatDataHook{
		@Override
		public void hook(BKRowSet rstDtl,BKRowSet rstHook) throws Throwable
		{
			
			rstDtl.bkSort(STR_FLD_RowNo);		
			rstDtl.bkFirst();
			int lBillID = rstDtl.bkGetInt("BillID");
			BKBookmark vLeftBkmk = rstDtl.getBookMark();
			BKBookmark vRightBkmk = rstDtl.getBookMark();
			BigDecimal cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_VDirection).multiply(rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney));

			while (rstDtl.bkIsAfterLast()==false) {
				int VDirection = rstDtl.bkGetInt(STR_FLD_VDirection);
				BigDecimal cLeftMoney = rstDtl.bkGetBigDecimal(STR_FLD_VDirection).multiply(rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney));
				if (cLeftMoney.compareTo(BigDecimal.ZERO)>0) {
					vLeftBkmk = rstDtl.getBookMark();
					int lLeftBillDtlId = rstDtl.bkGetInt("BillDtlID");
					int lLeftAccountId = rstDtl.bkGetInt(STR_FLD_AccountId);
					rstDtl.setBookMark(vRightBkmk);
					while (rstDtl.bkIsAfterLast()==false) {
						if (cRightMoney.compareTo(BigDecimal.ZERO)==0) {
							rstDtl.bkNext();
							cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_VDirection).multiply(rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney));
						}
						if (cRightMoney.compareTo(BigDecimal.ZERO)<0) {
							rstHook.bkInsertRow();
							rstHook.bkUpdateInt("BillID",lBillID);
							rstHook.bkUpdateInt(STR_FLD_BillDtlIdLeft,lLeftBillDtlId);
							rstHook.bkUpdateInt(STR_FLD_BillDtlIdRight,rstDtl.bkGetInt("BillDtlID"));
							rstHook.bkUpdateInt(STR_FLD_AccountIdLeft,lLeftAccountId);
							rstHook.bkUpdateInt(STR_FLD_AccountIdRight,rstDtl.bkGetInt(STR_FLD_AccountId));
							
							BigDecimal cHookNMoney;
							if (cLeftMoney.compareTo(cRightMoney.negate())>=0) {
								cHookNMoney = cRightMoney.negate();
							} else {
								cHookNMoney = cLeftMoney;
							}
							// HookMoney is the matched amount times the left row's VDirection,
							// which was read at the start of the outer loop.
							rstHook.bkUpdateBigDecimal(STR_FLD_HookMoney,cHookNMoney.multiply(new BigDecimal(VDirection)));
							cRightMoney = cRightMoney.add(cHookNMoney);
							cLeftMoney = cLeftMoney.add(cHookNMoney.negate());
							if (cRightMoney.compareTo(BigDecimal.ZERO)!=0) {
								assert(cLeftMoney.compareTo(BigDecimal.ZERO)==0);
								break;
							}
						}
						rstDtl.bkNext();
						if (rstDtl.bkIsAfterLast()==true){
							break;
						}
						cRightMoney = rstDtl.bkGetBigDecimal(STR_FLD_VDirection).multiply(rstDtl.bkGetBigDecimal(STR_FLD_NativeMoney));
						vRightBkmk = rstDtl.getBookMark();
						// Stops as soon as the left amount is used up. Otherwise the scan moves
						// on to the next credit row.
						if(cLeftMoney.compareTo(BigDecimal.ZERO)==0) {
							break;
						}
					}
					rstDtl.setBookMark(vLeftBkmk);
				}				
				rstDtl.bkNext();
			}
		}
	}
	
	/**
	 * Shared definition of the hook table, built on first use by getVoucherHook.
	 */
	private static MidTable VoucherHookTable = null;
	
	/**
	 * Defines BillId, HookMoney as a decimal with 18 digits and 2 places, and the left and right
	 * account and entry ids. Once built, later calls return the same object.
	 */
	protected static MidTable getVoucherHook() {
		if(VoucherHookTable==null){
			synchronized(MBillGL.class){
				VoucherHookTable = new MidTable(STR_TBL_VoucherHook);
				VoucherHookTable.addIntField("BillId");
				VoucherHookTable.addDeciamlField(STR_FLD_HookMoney, 18, 2);
				VoucherHookTable.addIntField(STR_FLD_AccountIdLeft);
				VoucherHookTable.addIntField(STR_FLD_AccountIdRight);
				VoucherHookTable.addIntField(STR_FLD_BillDtlIdLeft);
				VoucherHookTable.addIntField(STR_FLD_BillDtlIdRight);
			}
		}
		return VoucherHookTable;
	}

}
