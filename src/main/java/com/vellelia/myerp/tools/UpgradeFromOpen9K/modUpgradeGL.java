/*
 * Copies a general-ledger setup from a source database, reached through modDBFunction, into the
 * target system, reached through BillMidLib, BKMItemDBProcess and bill documents. InitForUpgrade
 * must run first, because it opens the source connection and sets the static company ids that the
 * source queries filter on. The dictionary imports read source rows, find or create each target
 * row by code, and save it. Later imports turn source ids into target ids through those codes, so
 * they find targets only for dictionaries already imported. ImportQCYE and ImportVoucher first
 * pass CheckBeforeImportGL, which fixes the start period, and then write opening balances or
 * vouchers. Messages go to the console and one shared log file, and failures set an error flag
 * that HasError reports.
 */
package com.vellelia.myerp.tools.UpgradeFromOpen9K;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.billmeta.billdocument.RefBillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * All state is static, so the company ids, start period, operator and error flag are shared by
 * every call in one upgrade run.
 */
public class modUpgradeGL {

	/**
	 * Source company id used in the corpid filter of the source queries; set by InitForUpgrade.
	 */
	private static int m_CorpID = -1;
	/**
	 * Target company id taken from the Env given to InitForUpgrade. It is written as CorpID on
	 * imported opening-balance and voucher heads and limits the delete of existing opening
	 * balances.
	 */
	private static int m_MapCorpID = -1;
	/**
	 * Currency id written on every detail row of the opening-balance document for accounts without
	 * analysis flags; the other import paths map currency from the source row instead.
	 */
	private static int m_CurrencyID = 10000;
	/**
	 * Target start period read from ERA_SysInfo by CheckBeforeImportGL; ImportQCYE and
	 * ImportVoucher read it after that check, so they rely on the check having run first.
	 */
	private static int m_StartPeriodID = 0;
	/**
	 * Operator used as checker when a voucher's source checker cannot be mapped.
	 * CheckBeforeImportGL fills it from the Env, and ImportVoucherInPID fills it again if it is
	 * still not positive.
	 */
	private static int m_OperatorID = -1;
	/**
	 * ImportQCYE sets this to -1 when the start period is the first period of a year; the balance
	 * import then writes PeriodId -1 on detail rows instead of the source period.
	 */
	private static int m_MyerpQCPeriodID = 0;
	/**
	 * Log file shared by every import; each message printed to the console is also appended here
	 * through modCommon.WriteInfo.
	 */
	private static String m_sLogFile = "C:/O9ToERPInfo.log";
	/**
	 * Sticky error flag: failing checks and failing voucher saves set it, and only InitForUpgrade
	 * clears it.
	 */
	private static boolean m_HasError = false;
	/**
	 * Source voucher head ids without detail lines in the period being imported.
	 * checkBeforeImportVCH refills it for each period, and ImportVoucherInPID uses it to skip
	 * those heads.
	 */
	private static Vector<Integer> vInvalidVchBillID = new Vector<Integer>();

	public static void main(String[] args) {
	}

	/**
	 * Opens the source connection with the given database name, vendor type and credentials, then
	 * records both company ids and clears the error flag. A failed connection shows a dialog and
	 * returns false before any state changes. An SQLException from setBaseInfo also returns false,
	 * but the ids are already set by then. The codeset is only passed on to
	 * modDBFunction.setBaseInfo.
	 */
	public static boolean InitForUpgrade(String sDBName,int nCorpID, int nDB2Codeset, int DBVendorType, String sUser, String sPW, Env env)
	{
		if(!modDBFunction.Init(sDBName, DBVendorType, sUser, sPW))
		{
			JOptionPane.showMessageDialog(null, "无法连接数据库" + sDBName+"!", "提示",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		m_CorpID = nCorpID;
		m_HasError = false;
		m_MapCorpID = env.getCorpID();
		try {
			modDBFunction.setBaseInfo(nCorpID,nDB2Codeset);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 是否有错,报警专用
	 */
	public static boolean HasError()
	{
		return m_HasError;
	}
	/**
	 * ORs the argument into the flag, so passing false never clears an earlier error; only
	 * InitForUpgrade resets it.
	 */
	public static void setHasError(boolean bError)
	{
	    m_HasError = bError || m_HasError;
	}
	 /**
     * 导入Currency
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportCurrency(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "Currency";
		//字典主表
		String sSQL = "select * from GP_CURRENCY where id>0";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sNotes = "";
			String sForeignNotes = "";
			int iNodeType = 0;
			RefParameter<BKRowSet[]> aRst = null;
			int newID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				sName = modDBFunction.tostring(DB2rst.getBytes("Name")).trim();
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes")).trim();
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));

				sSQL = "select id,code,name from GP_CURRENCY where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				// operationOpenByID fills aRst.refValue with the record's row sets; index 0 is the
				// head row set edited below.
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				aRst.refValue[0].bkFirst();
				// Only a new record, opened with -3, needs an inserted head row; an existing
				// record is already positioned on its row by bkFirst.
				if(newID<=0)
				{
				    aRst.refValue[0].bkInsertRow();
				}
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);

				// The save returns the stored record's id, which goes into the log line so each
				// code can be traced to its target id.
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();	
		return true;
	}
	 /**
     * 导入Account
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportAccount(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "Account";
		//字典主表
		String sSQL = "select * from cp_account where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
			sSQL = "delete from ERA_AccountAna";
			BillMidLib.MBillContext_DBQuery(sSQL, true, true, env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sNotes = "";
			String sForeignNotes = "";
			String sDirection = "";
			String sType="";
			String sFCHS = "";
			String sCurrencyCode = "";
			String sAssistHS = "";
			String sAssistInf = "";
			String sIsQuantity = "";
			int nDftCryID = -1;
			int nNodeType = 0;
			int nMapDefCurrencyID = -1;
			int newID = -1;
			int iRowNo = 0;
			
			int nDirection = 0;
			int nAccountType = 0;
			int nUsingForeignCurrency = 0;
			boolean bDepartment = false;
			boolean bDealer = false;
			boolean bItem = false; 
			boolean bEmployee = false;
			boolean bMtl = false;
			boolean bWarehouse = false;
			boolean bSettleMode = false;
			boolean bBizCode = false;
			boolean bIsAmount = false;
			RefParameter<BKRowSet[]> aRst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("code")).trim();
				sName = modDBFunction.tostring(DB2rst.getBytes("name")).trim();
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("foreignname")).trim();
				sNotes = modDBFunction.tostring(DB2rst.getBytes("notes")).trim();
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("foreignnotes")).trim();
				nNodeType = DB2rst.getInt("nodetype");
				sDirection =  modDBFunction.tostring(DB2rst.getBytes("direction")).trim();
				// Direction maps D to 1 and C to -1. Any other letter is logged, and nDirection
				// keeps its value from the previous row, or 0 for the first row.
				if(sDirection.equalsIgnoreCase("D") )
				{
					nDirection = 1;
				}
				else if(sDirection.equalsIgnoreCase("C"))
				{
					nDirection = -1;
				}
				else
				{
					sMessage = "Error!Direction:" + sDirection;
					System.out.println(sMessage);
					modCommon.WriteInfo(m_sLogFile, sMessage);
					DebugUtil.asert(true);
				}
				
				sType = modDBFunction.tostring(DB2rst.getBytes("type")).trim();
				if(sType.equalsIgnoreCase("A") )
				{
					nAccountType = 1;
				}
				else if(sType.equalsIgnoreCase("L"))
				{
					nAccountType = 2;
				}
				else if(sType.equalsIgnoreCase("I"))
				{
					nAccountType = 4;
				}
				else if(sType.equalsIgnoreCase("C"))
				{
					nAccountType = 5;
				}
				else if(sType.equalsIgnoreCase("P"))
				{
					nAccountType = 6;
				}
				else
				{
					nAccountType = -1;
					DebugUtil.asert(true);
				}
				// Any TYPEFC_HS other than N turns foreign currency on. nMapDefCurrencyID is reset
				// for each row, so an account with foreign currency off, or with no positive
				// default currency id, stores -1 as DefaultCurrencyId.
				sFCHS = modDBFunction.tostring(DB2rst.getBytes("TYPEFC_HS")).trim();
				nMapDefCurrencyID = -1;
				if(!sFCHS.equalsIgnoreCase("N"))
				{
					nDftCryID = DB2rst.getInt("DFTCURRENCYID");
					nUsingForeignCurrency = 1;
					if(nDftCryID > 0)
					{
						// The source currency id becomes a source code and then a target id, so
						// currencies must be imported first for the lookup to find them.
						sSQL = "select id,code from GP_CURRENCY where id="  + nDftCryID ;
						Statement stmttemp = modDBFunction.getDBStatement();
						ResultSet DB2rsttemp = stmttemp.executeQuery(sSQL);
						if(DB2rsttemp!=null)
						{
							
							DB2rsttemp.next();
							
							sCurrencyCode = modDBFunction.tostring(DB2rsttemp.getBytes("code")).trim();
							nMapDefCurrencyID = modCommon.getDictIDByCode(env, "Currency", sCurrencyCode);
							DB2rsttemp.close();
						}
						stmttemp.close();
					}
				}
				else
				{
					nDftCryID = -1;
					nUsingForeignCurrency = 0;
				}
				sAssistHS = modDBFunction.tostring(DB2rst.getBytes("ASSIST_HS")).trim();
				//部门	
				//客户	
				//专项
				//人员	
				//物料	
				//仓库	
				//000000
				bWarehouse = false;
				bMtl = false;
				bEmployee = false;
				bItem = false;
				bDealer = false;
				bDepartment = false;
				// ASSIST_HS holds positional flags in the order listed above: department, dealer,
				// item, employee, material and warehouse, each converted with
				// VariantConvertor.toBoolean. The first position is read without a length check,
				// so the value needs at least one character. Positions past the end of a shorter
				// string stay false.
				bDepartment = VariantConvertor.toBoolean(sAssistHS.substring(0,1));
				if(sAssistHS.length()>1)
				{
				    bDealer = VariantConvertor.toBoolean(sAssistHS.substring(1,2));
				}
				if(sAssistHS.length()>2)
				{
				    bItem = VariantConvertor.toBoolean(sAssistHS.substring(2,3));
				}
				if(sAssistHS.length()>3)
				{
				    bEmployee = VariantConvertor.toBoolean(sAssistHS.substring(3,4));
				}
				if(sAssistHS.length()>4)
				{
				    bMtl = VariantConvertor.toBoolean(sAssistHS.substring(4,5));
				}
				if(sAssistHS.length()>5)
				{
				    bWarehouse = VariantConvertor.toBoolean(sAssistHS.substring(5,6));
				}
				//	b结算方式	b银行类	bBizCode		
				//0000
				sAssistInf = modDBFunction.tostring(DB2rst.getBytes("ASSISTINF")).trim();
				// ASSISTINF holds positional flags: the first is settle mode and the third is
				// business code, and the second is not read here. The third is read only when the
				// string is longer than two characters.
				bSettleMode = VariantConvertor.toBoolean(sAssistInf.substring(0, 1));
				bBizCode = false;
				if(sAssistInf.length()>2)
				{
				    bBizCode = VariantConvertor.toBoolean(sAssistInf.substring(2,3));
				}
				sIsQuantity = modDBFunction.tostring(DB2rst.getBytes("ISQUANTITY")).trim();
				// Quantity accounting is on only for Y; the result is stored as IsAmount.
				if(sIsQuantity.equalsIgnoreCase("Y"))
				{
					bIsAmount = true;
				}
				else
				{
					bIsAmount = false;
				}
				
				aRst = new RefParameter<BKRowSet[]>();
				// A positive id reopens the existing account; otherwise -3 opens a blank record.
				// Both branches position the head and analysis row sets, and only the new record
				// gets an inserted head row.
				newID = modCommon.getDictIDByCode(env, "Account", sCode);
				if(newID>0)
				{
				    BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				       for (int i=0; i<2; i++) {
	                        aRst.refValue[i].bkFirst();
	                        
	                    }
				}
				else
				{
				    BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst,env);
				    for (int i=0; i<2; i++) {
					    aRst.refValue[i].bkFirst();
    					if(i==0)
    					{
    						aRst.refValue[i].bkInsertRow();
    					}
					}
				}
				
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("NodeType", nNodeType);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("AccountType", nAccountType);
				aRst.refValue[0].bkUpdateObject("Direction", nDirection);
				aRst.refValue[0].bkUpdateObject("IsAmount", bIsAmount?1:0);
				aRst.refValue[0].bkUpdateObject("IsSettleMode", bSettleMode?1:0);
				aRst.refValue[0].bkUpdateObject("IsBizCode", bBizCode?1:0);
				aRst.refValue[0].bkUpdateObject("UsingForeignCurrency", nUsingForeignCurrency);
				// ForeignCurrencyFix is given the same value as UsingForeignCurrency.
				aRst.refValue[0].bkUpdateObject("ForeignCurrencyFix", nUsingForeignCurrency);
				aRst.refValue[0].bkUpdateObject("DefaultCurrencyId", nMapDefCurrencyID);
				// Analysis rows are appended to row set 1 in a fixed order, with RowNo counting
				// from 1: dealer (Ana 1), item (2), department (5), material (3), warehouse (4),
				// employee (6). For example, an account with only dealer and department on gets
				// RowNo 1 with Ana 1 and RowNo 2 with Ana 5. Each head Is* flag is set to 1 or 0,
				// and each analysis id on a new row starts at -1.
				iRowNo = 1;
				if(bDealer)
				{
					aRst.refValue[0].bkUpdateObject("IsDealer", 1);
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 1);
					aRst.refValue[1].bkUpdateObject("AnaName", "往来");
					aRst.refValue[1].bkUpdateObject("DealerID", -1);
					iRowNo++;
				}
				else
				{
					aRst.refValue[0].bkUpdateObject("IsDealer", 0);
				}
				if(bItem)
				{
					aRst.refValue[0].bkUpdateObject("IsItem", 1);
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 2);
					aRst.refValue[1].bkUpdateObject("AnaName", "专项");
					aRst.refValue[1].bkUpdateObject("ItemID", -1);
					iRowNo++;
				}
				else
				{
					aRst.refValue[0].bkUpdateObject("IsItem", 0);
				}
				if(bDepartment)
				{
					aRst.refValue[0].bkUpdateObject("IsDepartment", 1);
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 5);
					aRst.refValue[1].bkUpdateObject("AnaName", "部门");
					aRst.refValue[1].bkUpdateObject("DepartmentId", -1);
					iRowNo++;
				}
				else
				{
					aRst.refValue[0].bkUpdateObject("IsDepartment", 0);
				}
				if(bMtl)
				{
					aRst.refValue[0].bkUpdateObject("IsMaterial", 1);
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 3);
					aRst.refValue[1].bkUpdateObject("AnaName", "物料");
					aRst.refValue[1].bkUpdateObject("MaterialId", -1);
					iRowNo++;
				}
				else
				{
					aRst.refValue[0].bkUpdateObject("IsMaterial", 0);
				}
				if(bWarehouse)
				{
					aRst.refValue[0].bkUpdateObject("IsWarehouse", 1);
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 4);
					aRst.refValue[1].bkUpdateObject("AnaName", "仓库");
					aRst.refValue[1].bkUpdateObject("WareHouseId", -1);
					iRowNo++;
				}
				else
				{
					aRst.refValue[0].bkUpdateObject("IsWarehouse", 0);
				}
				if(bEmployee)
				{
					aRst.refValue[0].bkUpdateObject("IsEmployee", 1);
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 6);
					aRst.refValue[1].bkUpdateObject("AnaName", "人员");
					aRst.refValue[1].bkUpdateObject("EmployeeId", -1);
					iRowNo++;
				}
				else
				{
					aRst.refValue[0].bkUpdateObject("IsEmployee", 0);
				}
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		
		//检查ERA_Account里是否有旧数据已经被删除，有则标记为无效
		sSQL = "select id,code from ERA_Account where id>0 order by code";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
		if(rst!=null && rst.bkSize()>0)
		{
			int nID = 0;
			boolean bDel = false;
			String sCode = "";
			rst.bkBeforeFirst();
			while(rst.bkNext())
			{
				bDel = true;
				nID = rst.bkGetInt("id");
				sCode = rst.bkGetString("code").trim();
				sSQL = "Select * from cp_account where code='"+sCode+"'";
				stmt = modDBFunction.getDBStatement();
				DB2rst = stmt.executeQuery(sSQL);
				if(DB2rst!=null)
				{
					// Any returned row clears bDel; the row contents are not read.
					while(DB2rst.next())
					{
						bDel = false;
					}
					DB2rst.close();
					if(bDel)
					{
						sSQL = "update ERA_Account set status=2 where id="+nID;
						BillMidLib.MBillContext_DBQuery(sSQL, true, true,env);
						sMessage = "caution--科目字典Key:" + sItemKey +";Code:"
									+ sCode + "的记录已经被删除!";
						System.out.println(sMessage);
						modCommon.WriteInfo(m_sLogFile, sMessage);
					}
				}
				stmt.close();
				
			}
		}
		return true;
	}
	 /**
     * 导入BankAccount
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportBankAccount(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "BankAccount";
		
		//字典主表
		String sSQL = "select * from CP_BANKACCOUNT where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
			sSQL = "delete from ERA_FundDic where id>0";
			BillMidLib.MBillContext_DBQuery(sSQL, true, true, env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sBankAccountNum = "";
			String sCurrencyCode = "";
			int nCurrencyID = -1;
			RefParameter<BKRowSet[]> aRst = null;
			int newID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code"));
				sName = modDBFunction.tostring(DB2rst.getBytes("Name"));
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sBankAccountNum = modDBFunction.tostring(DB2rst.getBytes("BankAccountNum"));
				nCurrencyID = DB2rst.getInt("CurrencyID");
				if(nCurrencyID > 0)
				{
					sSQL = "select id,code from GP_CURRENCY where id="  + nCurrencyID ;
					Statement stmttemp = modDBFunction.getDBStatement();
					ResultSet DB2rsttemp = stmttemp.executeQuery(sSQL);
					if(DB2rsttemp!=null)
					{
						DB2rsttemp.next();
						sCurrencyCode = modDBFunction.tostring(DB2rsttemp.getBytes("code")).trim();
						nCurrencyID = modCommon.getDictIDByCode(env, "Currency", sCurrencyCode);
						DB2rsttemp.close();
					}
					stmttemp.close();
				}
				else
				{
					nCurrencyID = -1;
				}
				sSQL = "select id,code,name from ERA_FundDic where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				
				aRst.refValue[0].bkFirst();
				if(newID<=0)
				{
				    aRst.refValue[0].bkInsertRow();
				}
					
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("CURRENCYID", nCurrencyID);
				aRst.refValue[0].bkUpdateObject("BankAccountNum", sBankAccountNum);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("NodeType", 0);
				
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	 /**
     * 导入结算方式
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportSettleMode(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "SETTLEMODE";
		//字典主表
		String sSQL = "select * from GP_SETTLEMODE where id>0";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
		    sSQL = "delete from GP_SETTLEMODE where id>0";
            BillMidLib.MBillContext_DBQuery(sSQL, true, true,env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sNotes = "";
			String sForeignNotes = "";
			RefParameter<BKRowSet[]> aRst = null;
			int newID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code"));
				sName = modDBFunction.tostring(DB2rst.getBytes("Name"));
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes"));
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));
				sSQL = "select id,code,name from GP_SETTLEMODE where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				aRst.refValue[0].bkFirst();
				if(newID<=0)
				{
				    aRst.refValue[0].bkInsertRow();
				}
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("NodeType", 0);
				
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	 /**
     * 导入部门
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportDepartment(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "Department";
		//字典主表
		String sSQL = "select * from CP_Department where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
		    sSQL = "delete from CP_Department where id>0";
            BillMidLib.MBillContext_DBQuery(sSQL, true, true,env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sNotes = "";
			String sForeignNotes = "";
			int iNodeType = 0;
			RefParameter<BKRowSet[]> aRst = null;
			int newID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				sName = modDBFunction.tostring(DB2rst.getBytes("Name")).trim();
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes")).trim();
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));
				sSQL = "select id,code,name from CP_Department where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				
				aRst.refValue[0].bkFirst();
				if(newID<=0)
				{
				    aRst.refValue[0].bkInsertRow();
				}
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);

				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	 /**
     * 导入人员
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportEmployee(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "Employee";

		//字典主表
		String sSQL = "select * from CP_EMPLOYEE where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
		    sSQL = "delete from CP_EMPLOYEE where id>0";
            BillMidLib.MBillContext_DBQuery(sSQL, true, true,env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sNotes = "";
			String sForeignNotes = "";
			String sDepCode = "";
			int iNodeType = 0;
			RefParameter<BKRowSet[]> aRst = null;
			int newID = -1;
			int nDepartmentID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				sName = modDBFunction.tostring(DB2rst.getBytes("Name")).trim();
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes")).trim();
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));
				nDepartmentID = DB2rst.getInt("DEPARTMENTID");
				if(nDepartmentID > 0)
				{
					sSQL = "select id,code from CP_Department where id="  + nDepartmentID ;
					Statement stmttemp = modDBFunction.getDBStatement();
					ResultSet DB2rsttemp = stmttemp.executeQuery(sSQL);
					if(DB2rsttemp!=null)
					{
						DB2rsttemp.next();
						sDepCode = modDBFunction.tostring(DB2rsttemp.getBytes("code")).trim();
						nDepartmentID = modCommon.getDictIDByCode(env, "Department", sDepCode);
						DB2rsttemp.close();
					}
					stmttemp.close();
				}
				else
				{
					nDepartmentID = -1;
				}
				sSQL = "select id,code,name from CP_EMPLOYEE where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				aRst.refValue[0].bkFirst();
				if(newID<=0)
				{
				    aRst.refValue[0].bkInsertRow();
				}
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("DEPARTMENTID", nDepartmentID);

				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		
		return true;
	}
	 /**
     * 导入仓库
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportWareHouse(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		
		String sItemKey = "WareHouse";
		
		//字典主表
		String sSQL = "select * from CP_WAREHOUSE where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
		    sSQL = "delete from CP_WAREHOUSE where id>0";
            BillMidLib.MBillContext_DBQuery(sSQL, true, true,env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sNotes = "";
			String sForeignNotes = "";
			RefParameter<BKRowSet[]> aRst = null;
			int newID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				sName = modDBFunction.tostring(DB2rst.getBytes("Name")).trim();
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes")).trim();
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));
				
				sSQL = "select id,code,name from CP_WAREHOUSE where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				aRst.refValue[0].bkFirst();
				if(newID<=0)
				{
				    aRst.refValue[0].bkInsertRow();
				}
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("sign", 1);
				aRst.refValue[0].bkUpdateObject("IsMRP", 0);
				aRst.refValue[0].bkUpdateObject("WareHouseType", 0);
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	 /**
     * 导入专项类别
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportItemType(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "ItemType";
		//字典主表
		String sSQL = "select * from CP_ITEMTYPE where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
		    sSQL = "delete from CP_ITEMTYPE where id>0";
            BillMidLib.MBillContext_DBQuery(sSQL, true, true,env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sNotes = "";
			String sForeignNotes = "";
			int iNodeType = 0;
			RefParameter<BKRowSet[]> aRst = null;
			int newID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				sName = modDBFunction.tostring(DB2rst.getBytes("Name")).trim();
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes")).trim();
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));
				
				sSQL = "select id,code,name from CP_ITEMTYPE where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				aRst.refValue[0].bkFirst();
				if(newID<=0)
				{
				    aRst.refValue[0].bkInsertRow();
				}
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);

				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	 /**
     * 导入专项
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportItem(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "Item";

		//字典主表
		String sSQL = "select * from CP_ITEM where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
		    sSQL = "delete from CP_ITEM where id>0";
            BillMidLib.MBillContext_DBQuery(sSQL, true, true,env);
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sShortName = "";
			String sNotes = "";
			String sForeignNotes = "";
			String sItemTypeCode = "";
			int iNodeType = 0;
			int iItemTypeID = -1;
			RefParameter<BKRowSet[]> aRst = null;
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			BKRowSet rst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code"));
				sName = modDBFunction.tostring(DB2rst.getBytes("Name"));
				sShortName = modDBFunction.tostring(DB2rst.getBytes("ShortName"));
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes"));
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));
				iNodeType = DB2rst.getInt("NodeType");
				iItemTypeID = DB2rst.getInt("ItemTypeID");
				if(iItemTypeID > 0) {
					sSQL = "select id,code from CP_ITEMTYPE where id="  + iItemTypeID ;
					Statement stmttemp = modDBFunction.getDBStatement();
					ResultSet DB2rsttemp = stmttemp.executeQuery(sSQL);
					if(DB2rsttemp!=null)
					{
						DB2rsttemp.next();
						sItemTypeCode = modDBFunction.tostring(DB2rsttemp.getBytes("code")).trim();
						iItemTypeID = modCommon.getDictIDByCode(env, "ItemType", sItemTypeCode);
						DB2rsttemp.close();
					}
					stmttemp.close();
				}
				sSQL = "select id,code,name from CP_ITEM where code='" + sCode
						+ "'";
				rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				if (rst != null && rst.bkSize() == 1) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
				} 
				else {
					newID = -3;//此时表示新增
				}
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst,env);
				for (int i=0; i<tableCount; i++) {
					aRst.refValue[i].bkFirst();
					if(newID < 0)
					{
						aRst.refValue[i].bkInsertRow();
					}
				}
				
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("ShortName", sShortName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("ItemTypeID", iItemTypeID);
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	/**
     * 导入凭证类别
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportVoucherType(Env env) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";
		String sItemKey = "VoucherType";
		
		String sSQL = "delete from ERA_VoucherType where id>0";
		BillMidLib.MBillContext_DBQuery(sSQL,env);
		//字典主表
		sSQL = "select * from CP_VOUCHERTYPE where id>0 and corpid="+m_CorpID+" order by code";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sSQL);
		if(DB2rst!=null)
		{
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sShortName = "";
			String sNotes = "";
			String sForeignNotes = "";
			String sVoucherFormat = "";
			int iNodeType = 0;
			int iLimitMode = 0;
			int newID = -1;
			RefParameter<BKRowSet[]> aRst = null;
			while(DB2rst.next())
			{
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code")).trim();
				sName = modDBFunction.tostring(DB2rst.getBytes("Name")).trim();
				sShortName = modDBFunction.tostring(DB2rst.getBytes("ShortName")).trim();
				if(sShortName.length()==0)
				{
					sShortName = sName;
				}
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("ForeignName"));
				sNotes = modDBFunction.tostring(DB2rst.getBytes("Notes")).trim();
				sForeignNotes = modDBFunction.tostring(DB2rst.getBytes("ForeignNotes"));
				sVoucherFormat = modDBFunction.tostring(DB2rst.getBytes("VoucherFormat")).trim();
				if(sVoucherFormat.equalsIgnoreCase("V"))
				{
					iLimitMode = 0;
				}
				else
				{
					iLimitMode = 1;
				}
				
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst,env);
				aRst.refValue[0].bkFirst();
				aRst.refValue[0].bkInsertRow();
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("ShortName", sShortName);
				aRst.refValue[0].bkUpdateObject("Notes", sNotes);
				aRst.refValue[0].bkUpdateObject("ForeignNotes", sForeignNotes);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("LimitMode", iLimitMode);

				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		return true;
	}
	/**
     * 导入操作员信息
     * @throws Throwable
     */
    public static boolean ImportOperator() throws Throwable
	{
	 	Env env = App.getGlobalEnv();
		ResultSet DB2rst = null;
		String sMessage = "";
		String sql = "select * from gp_operator where id>1";
		String sItemKey = "Operator";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sql);
		if(DB2rst!=null)
		{
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sPWD = "";
			RefParameter<BKRowSet[]> aRst = null;
			
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			while(DB2rst.next())
			{	
				sCode = modDBFunction.tostring(DB2rst.getBytes("Code"));
				sName = modDBFunction.tostring(DB2rst.getBytes("Name"));
				sForeignName = modDBFunction.tostring(DB2rst.getBytes("FOREIGNNAME"));	
				sPWD = modDBFunction.tostring(DB2rst.getBytes("PASSWORD"));
				aRst = new RefParameter<BKRowSet[]>();
				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst,env);
				for (int i=0; i<tableCount; i++) {
					aRst.refValue[i].bkFirst();
					aRst.refValue[i].bkInsertRow();
				}
				
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				
				aRst.refValue[0].bkUpdateObject("NodeType", 0);
				aRst.refValue[0].bkUpdateObject("Password", sPWD);
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst,env);
				sMessage = "字典Key:" + sItemKey +";Code:"
						+ sCode + ";Name:" + sName + ";ID:"+newID;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
			DB2rst.close();
		}
		stmt.close();
		
		return true;
	}
    /**
     * Gatekeeper for ImportQCYE (bIsQCYE true) and ImportVoucher (false). It records the operator
     * and the target start period from ERA_SysInfo. Opening balances require the ledger not yet
     * started; vouchers require it started. The start period must also lie between the source
     * start and current periods. If target data already exists, the user is asked: yes deletes
     * that data and returns true, and any other answer returns false.
     */
    private static boolean CheckBeforeImportGL(boolean bIsQCYE, Env env )
    {
    	boolean bReturn = true;
    	String sSQL = "";
    	String sInfor = "";
    	int nIsGLStart = 0;
    	int nStartPID = 0;
    	int nDB2CurrentPID = 0;
    	int nDB2StartPID = 0;
    	BKRowSet rst = null;
    	m_OperatorID = env.getOperatorID();
    	nDB2CurrentPID = modDBFunction.getDB2CurrentPID();
    	nDB2StartPID = modDBFunction.getDB2StartPID();
    	sSQL = "select IsGLStart,StartPeriodId,BeginYear from ERA_SysInfo where id=10000";
    	rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
    	try {
			// If ERA_SysInfo returns no row, none of the period checks run and nStartPID stays 0,
			// so the voucher query below then counts heads with PeriodID >= 0.
			if(rst!=null && rst.bkSize()>0)
			{
				rst.bkFirst();
				nIsGLStart = rst.bkGetInt("IsGLStart");
				nStartPID = rst.bkGetInt("StartPeriodId");
				m_StartPeriodID = nStartPID;
				if(bIsQCYE)
				{
					if(nIsGLStart!=0)
					{
						bReturn = false;
						sInfor = "目标账套已经建账，不能导入期初数据。如要导入，请先恢复至建账前!";
						JOptionPane.showMessageDialog(null,sInfor, "警告",
								JOptionPane.ERROR_MESSAGE);
						return bReturn;
					}
				}
				else
				{
					if(nIsGLStart==0)
					{
						bReturn = false;
						sInfor = "目标账套还未建账启用，不能导入凭证数据。如要导入，请建账启用后再试!";
						JOptionPane.showMessageDialog(null,sInfor, "警告",
								JOptionPane.ERROR_MESSAGE);
						return bReturn;
					}
				}
				
				// Example: with source start 202301 and source current 202406, a target start of
				// 202405 passes both checks, while 202212 or 202407 is rejected.
				sInfor = "账套建账会计期小于Open9000产品中的启用会计期,请重新设置启用会计期!";
				if(nStartPID < nDB2StartPID)
				{
					bReturn = false;
					JOptionPane.showMessageDialog(null, sInfor, "警告",
							JOptionPane.ERROR_MESSAGE);
					return bReturn;
				}
				sInfor = "账套建账会计期大于Open9000产品中的当前会计期，不能导入数据。如要导入，请设置好建账会计期!";
				if(nStartPID > nDB2CurrentPID)
				{
					bReturn = false;
					JOptionPane.showMessageDialog(null, sInfor, "警告",
							JOptionPane.ERROR_MESSAGE);
					return bReturn;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Opening balances are counted across all of ERA_GLInitHead, but the delete after
		// confirmation covers only m_MapCorpID. Vouchers are counted and deleted from the start
		// period onward.
		if(bIsQCYE)
		{
			sSQL = "select count(*) as count from ERA_GLInitHead";
		}
		else
		{
			sSQL = "select count(*) as count from ERA_VoucherHead where PeriodID>=" +  nStartPID;
		}
		rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
		try {
			if(rst!=null)
			{
				rst.bkFirst();
				if(rst.bkGetInt("Count")>0)
				{
					bReturn = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(!bReturn)
		{
			if(bIsQCYE)
			{
				sInfor = "当前数据库中已存在期初数据,如要导入,将删除已有数据,要继续么?";
			}
			else
			{
				sInfor = "当前数据库中已存在录入的凭证数据,如要导入,将删除已有数据,要继续么?";
			}
			int ir = JOptionPane.showConfirmDialog(null, sInfor, "警告", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// 0 is JOptionPane.YES_OPTION; choosing No or closing the dialog leaves bReturn false.
			if(ir == 0)
			{
				bReturn = true;
				if(bIsQCYE)
				{
					sSQL = "delete from ERA_GLInitDtl where billid in(select billid from ERA_GLInitHead where corpid=" +  m_MapCorpID + ")";
					BillMidLib.MBillContext_DBQuery(sSQL, true, true, env);
					sSQL = "delete from ERA_GLInitHead where corpid=" +  m_MapCorpID;
					BillMidLib.MBillContext_DBQuery(sSQL, true, true, env);
				}
				else
				{
					sSQL = "delete from ERA_VoucherDtl where billid in(select billid from ERA_VoucherHead where PeriodID>=" +  nStartPID + ")";
					BillMidLib.MBillContext_DBQuery(sSQL, true, true, env);
					
					sSQL = "delete from ERA_VoucherHead where PeriodID>=" +  nStartPID + "";
					BillMidLib.MBillContext_DBQuery(sSQL, true, true, env);
					
					// After vouchers are removed, the voucher balance table is rebuilt. A failure
					// here is logged and sets the error flag but does not stop the import.
					try {
						MigrateVchBalance(env);
					} catch (Throwable e) {
						e.printStackTrace();
						modCommon.WriteInfo(m_sLogFile, "Error:删除凭证后重新迁移余额表出错.");
						modCommon.WriteInfo(m_sLogFile, "" + e.getMessage());
						m_HasError = true;
					}
				}
			}
		}
    	return bReturn;
    }
    //删除凭证后重新迁移凭证余额表
	private static void MigrateVchBalance(Env env )throws Throwable
	{
		String sSQL = "";
		int lPeriodID = 0;
		Date dFilter = null;
		ArrayList<String> asTbl = new ArrayList<String>();		
		String[] astrSQL = null;  
		asTbl.add("VoucherNBalance");
		for(int i=0;i<asTbl.size();i++)
		{
			try {
				astrSQL = BillMidLib.MBillMigrate_ReMigrate(asTbl.get(i),env);
			} catch (Throwable e) {
				e.printStackTrace();
				modCommon.WriteInfo(m_sLogFile, "" + e.getMessage());
			}
			for(int j=0;j<astrSQL.length;j++)
			{
				try{
					astrSQL[j] = StringUtil.replaceAll(astrSQL[j], "VDirection=2", "VDirection=-1");
					if(asTbl.get(i).equalsIgnoreCase("VoucherBalance"))
					{
						astrSQL[j] = StringUtil.replaceAll(astrSQL[j], "d2.CorpId=1000", "d2.CorpId=1000 and d2.Status>=10");
					}
					System.out.println(astrSQL[j]);
					BillMidLib.MBillContext_DBQuery(astrSQL[j], env);
				}
				catch(Throwable e)
				{
					System.out.print(e.getMessage());
					modCommon.WriteInfo(m_sLogFile, "" + e.getMessage());
				}
			}
			System.out.println("//********************************//");
			sSQL = "Select CurrentPeriodID from ERA_Sysinfo Where corpID="+m_MapCorpID;
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
			if (rst.bkSize() == 0)
				return;
			else
			{
				rst.bkFirst();
				lPeriodID = rst.bkGetInt(1);
			}
			//Get PeriodDate
			sSQL = "Select StartDate from CP_Period Where ID=" + lPeriodID;
			rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
			if (rst.bkSize() == 0)
			{
				break;
			}
			else
			{
				rst.bkFirst();
				dFilter = rst.bkGetDate(1);
			}
			BillMidLib.MBillBalanceMigrate_BalanceMigrate(dFilter, asTbl.get(i), env);
				
		}
	}
	
    /**
     * 导入期初余额数据
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportQCYE(Env env) throws Throwable
	{
		String sMessage = "";
		if(!CheckBeforeImportGL(true, env))
		{
			sMessage = "导入期初数据前的检查不通过,导入期初数据失败!";
			
			System.out.println(sMessage);
			modCommon.WriteInfo(m_sLogFile, sMessage);
			m_HasError = true;
			return false;
		}
		
		int iEndQCPeriod = -1;
		m_MyerpQCPeriodID = 0;
		if(m_StartPeriodID == modDBFunction.getDB2StartPID())
		{
			return ImportQCYEFromBalance(env, iEndQCPeriod);
		}
		else if((m_StartPeriodID-1)%100==0)
		{
			//如果开始会计期是第n年第1期,就将第（n-1）年12期的余额导入为期初
			iEndQCPeriod = ((m_StartPeriodID-1)/100-1)*100 + 12;
			m_MyerpQCPeriodID = -1;
		}
		else
		{
			iEndQCPeriod = m_StartPeriodID-1;
		}
		return ImportQCYEFromBalance(env, iEndQCPeriod);
	}
	/**
	 * Reads the GL_BALANCE rows of the given period for m_CorpID, joined to CP_Account, in two
	 * passes. The first pass takes accounts without analysis, foreign-currency, quantity or
	 * settle-mode flags. It writes them all as detail rows of one GLInit document, saved once. The
	 * second pass takes the remaining accounts and writes GLInitEx documents, one per account and
	 * period, each saved before the next starts.
	 */
	private static boolean ImportQCYEFromBalance(Env env, int iEndQCPeriod) throws Throwable
	{
		ResultSet DB2rst = null;
		String sMessage = "";	
		// ASSIST_HS '000000' or '0' counts as no analysis, and ASSISTINF matching '__0_' (third
		// character 0) or equal to '0' counts as no business code. The second query's condition is
		// the logical negation of this one.
		String sql = "select b.*,a.code as code,a.ASSIST_HS,a.TYPEFC_HS,a.ISQUANTITY,a.ASSISTINF,a.Direction from GL_BALANCE b left join CP_Account a on b.ACCOUNTID=a.id where b.periodid="+iEndQCPeriod+" and b.corpid="+m_CorpID+" and (a.ASSIST_HS='000000' or a.ASSIST_HS='0') "
				+"and a.TYPEFC_HS='N' "//外币核算为空的才导进来,待定
				+" and a.ISQUANTITY='N' "//数量核算为空的才导进来,待定
				+" and (a.ASSISTINF like '__0_' or a.ASSISTINF='0') "//结算方式、银行类别为空的才导进来,待定
				+"order by b.AccountID";
		Statement stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sql);
		String sCode = "";
		String sDirection = "";
		String sBizCode = "";
		
		int iPeriod = 0;
		int iVDirection = 0;
		int iRowNo = 0;
		int iCount = 0;
		//当前凭证的分析点（无分析点）
		int iDealerID = -1;
		int iItemID = -1;
		int iAccountID = -1;
		int iCurrencyID = -1;
		int iDepID = -1;
		int iMtlID = -1;
		int iEmpID = -1;
		int iWhsID = -1;
		String sDicCode = "";
		Double dNativeMoney = 0.0;
		Double dAmount = 0.0;
		Double dDFYE = 0.0;
		String sDoc = "";

		BillDocument doc=null;
		if(DB2rst!=null)
		{
			
			BillMetaLinkedTable oTable = BillUIHelp.getMetaTable("GLInit");
			doc = new BillDocument(env,oTable);
			doc.reset();
			BKRowSet rstHead = doc.getRst(1);
			BKRowSet rstDtl = doc.getRst(2);
			while(DB2rst.next())
			{
				iCount++;
				iPeriod = DB2rst.getInt("PeriodID");
				sCode = modDBFunction.tostring(DB2rst.getBytes("code"));
				sDirection = modDBFunction.tostring(DB2rst.getBytes("Direction")).trim();
				dNativeMoney = DB2rst.getDouble("DEBITMONEYBAL");
				dDFYE = DB2rst.getDouble("CREDITMONEYBAL");
				// The balance is taken on the account's normal side: D accounts use debit minus
				// credit, and all others use credit minus debit. A negative result flips both
				// direction and sign. Example: a D account with debit 100 and credit 150 gives
				// -50, stored as NativeMoney 50 with VDirection -1.
				if(sDirection.equalsIgnoreCase("D"))
				{
					dNativeMoney = dNativeMoney - dDFYE;
					iVDirection = 1;
				}
				else{
					dNativeMoney = dDFYE - dNativeMoney;
					iVDirection = -1;
				}
				if(dNativeMoney<0)
				{
					iVDirection = -iVDirection;
					dNativeMoney = -dNativeMoney;
				}
				iAccountID = modCommon.getDictIDByCode(env,"Account" , sCode);
				
				// A head row with Source 0 is created only once, so every account in this pass
				// goes into one document.
				if(rstHead.bkSize()==0)
				{
					rstHead.bkInsertRow();
					rstHead.bkUpdateObject("Source", 0);
					rstHead.bkUpdateObject("CorpID", m_MapCorpID);
				}
				rstDtl.bkInsertRow();
				// PeriodId is -1 when ImportQCYE set m_MyerpQCPeriodID to -1 in the year-start
				// case, and the source period otherwise.
				rstDtl.bkUpdateObject("PeriodId", m_MyerpQCPeriodID==-1?-1:iPeriod);
				rstDtl.bkUpdateObject("AccountId", iAccountID);
				rstDtl.bkUpdateObject("NativeMoney", dNativeMoney);
				rstDtl.bkUpdateObject("VDirection", iVDirection);
				rstDtl.bkUpdateObject("CurrencyId", m_CurrencyID);
			}
			// Nothing is saved when no row matched; otherwise the document is serialized, saved
			// through the mid-tier SaveObject operation, and followed by a 500 ms pause.
			if(iCount>0)
			{
				sDoc = doc.saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
				Thread.currentThread().sleep(500);
			}
			DB2rst.close();
			
			sMessage = "导入期初科目数:" + iCount + "(无分析点)";
			System.out.println(sMessage);
			modCommon.WriteInfo(m_sLogFile, sMessage);
		}
		stmt.close();
		sql = "select b.*,a.code as code,a.ASSIST_HS,a.TYPEFC_HS,a.ISQUANTITY,a.ASSISTINF,a.Direction from GL_BALANCE b left join CP_Account a on b.ACCOUNTID=a.id where b.periodid="+iEndQCPeriod+" and b.corpid="+m_CorpID+" and ((a.ASSIST_HS!='000000' and a.ASSIST_HS!='0') "
				+"or a.TYPEFC_HS!='N' "//外币核算
				+"or a.ISQUANTITY!='N' "//数量核算
				+"or (a.ASSISTINF not like '__0_' and a.ASSISTINF!='0')) "//结算方式
				+"order by b.AccountID";
		stmt = modDBFunction.getDBStatement();
		DB2rst = stmt.executeQuery(sql);
		if(DB2rst!=null)
		{
			String sBillDate = "";
			String sAssist_HS = "";
			String sTypeFC_HS = "";
			String sIsQuantity = "";
			String sAssistInf = "";
			boolean bIsDealer = false;
			boolean bIsItem = false;
			boolean bIsMtl = false;
			boolean bIsDep = false;
			boolean bIsEmp = false;
			boolean bIsWhs = false;
			boolean bIsForeign = false;
			boolean bIsAmount = false;
			boolean bSettleMode = false;
			boolean bBizCode = false;
			Double dSLJFYE = 0.0;
			Double dSLDFYE = 0.0;
			Double dWBJFYE = 0.0;
			Double dWBDFYE = 0.0;
			Double dWBYE = 0.0;
			int iBeforeAccount = -1;
			int iAccountCount = 0;
			int iBeforePeriod = 0;
			iCount = 0;
			BillMetaLinkedTable oTable = BillUIHelp.getMetaTable("GLInitEx");
			doc = new BillDocument(env,oTable);
			BKRowSet rstHead = null;
			BKRowSet rstDtl = null;
			String[] aVoucherAss = null;
	    	// Each analysis id column on a detail row is first set to -1, so columns not filled
	    	// below keep -1 as their empty value.
	    	aVoucherAss = "SettleModeID,MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id".split(",");
			while(DB2rst.next())
			{
				sAssist_HS = modDBFunction.tostring(DB2rst.getBytes("Assist_HS"));
				sTypeFC_HS = modDBFunction.tostring(DB2rst.getBytes("TYPEFC_HS"));
				sIsQuantity = modDBFunction.tostring(DB2rst.getBytes("ISQUANTITY"));
				sAssistInf = modDBFunction.tostring(DB2rst.getBytes("ASSISTINF"));
				//部门	
				//客户	
				//专项
				//人员	
				//物料	
				//仓库	
				//000000
				bIsDep = VariantConvertor.toBoolean(sAssist_HS.substring(0,1));
				bIsDealer = VariantConvertor.toBoolean(sAssist_HS.substring(1,2));
				bIsItem = VariantConvertor.toBoolean(sAssist_HS.substring(2,3));
				bIsEmp = VariantConvertor.toBoolean(sAssist_HS.substring(3,4));
				bIsMtl = VariantConvertor.toBoolean(sAssist_HS.substring(4,5));
				bIsWhs = VariantConvertor.toBoolean(sAssist_HS.substring(5,6));
				//	b结算方式	b银行类	bBizCode		
				//0000
				bSettleMode = VariantConvertor.toBoolean(sAssistInf.substring(0,1));
				bBizCode = VariantConvertor.toBoolean(sAssistInf.substring(2,3));
				
				if(sIsQuantity.equalsIgnoreCase("Y"))
				{
					bIsAmount = true;
				}
				else
				{
					bIsAmount = false;
				}
				//bIsForeign
				if(!sTypeFC_HS.equalsIgnoreCase("N"))
				{
					bIsForeign = true;
				}
				else
				{
					bIsForeign = false;
				}
				// A row with every flag off is reported as a balance read error. It ends the
				// import with BKError, and documents saved before it stay saved.
				if(!bIsDep && !bIsDealer && !bIsItem && !bIsEmp && !bIsMtl && !bIsWhs && !bSettleMode && !bBizCode && !bIsAmount && !bIsForeign)
				{
					throw new BKError("Open9000会计期为"+iEndQCPeriod+"的余额表取数有错误!"); 
				}
				iDealerID = -1;
				iDepID = -1;
				iEmpID = -1;
				iMtlID = -1;
				iWhsID = -1;
				iItemID = -1;
				iCurrencyID = -1;
				sMessage = "辅助属性值:" + sAssist_HS + " (部门,客户,专项,人员,物料,仓库);";
				sBizCode = "Open9000中无业务编号";
				dAmount = 0.0;
				// Each enabled analysis id goes from source id to source code through
				// getCodeByDicTableName, then to a target id through getDictIDByCode. A
				// non-positive source id is kept as read.
				if(bIsDep)
				{
					iDepID = DB2rst.getInt("DEPARTMENTID");
					if(iDepID > 0)
					{
						sDicCode = modDBFunction.getCodeByDicTableName("CP_Department", iDepID);
						iDepID = modCommon.getDictIDByCode(env, "Department", sDicCode);
					}
					sMessage += "Department:" + sDicCode + "," + iDepID + ";";
				}
				if(bIsDealer)
				{
					iDealerID = DB2rst.getInt("DEALERID");
					if(iDealerID > 0)
					{
						sDicCode = modDBFunction.getCodeByDicTableName("CP_DEALER", iDealerID);
						iDealerID = modCommon.getDictIDByCode(env, "Dealer", sDicCode);
					}
					sMessage += "Dealer:" + sDicCode + "," + iDealerID + ";";
				}
				if(bIsItem)
				{
					iItemID = DB2rst.getInt("ITEMID");
					if(iItemID > 0)
					{
						sDicCode = modDBFunction.getCodeByDicTableName("CP_Item", iItemID);
						iItemID = modCommon.getDictIDByCode(env, "Item", sDicCode);
					}
					sMessage += "Item:" + sDicCode + "," + iItemID + ";";
				}
				if(bIsEmp)
				{
					iEmpID = DB2rst.getInt("EMPLOYEEID");
					if(iEmpID > 0)
					{
						sDicCode = modDBFunction.getCodeByDicTableName("CP_EMPLOYEE", iEmpID);
						iEmpID = modCommon.getDictIDByCode(env, "Employee", sDicCode);
					}
					sMessage += "Employee:" + sDicCode + "," + iEmpID + ";";
				}
				if(bIsMtl)
				{
					iMtlID = DB2rst.getInt("MATERIALID");
					if(iMtlID > 0)
					{
						sDicCode = modDBFunction.getCodeByDicTableName("CP_MATERIAL", iMtlID);
						iMtlID = modCommon.getDictIDByCode(env, "Material", sDicCode);
					}
					sMessage += "Material:" + sDicCode + "," + iMtlID + ";";
				}
				if(bIsWhs)
				{
					iWhsID = DB2rst.getInt("WAREHOUSEID");
					if(iWhsID > 0)
					{
						sDicCode = modDBFunction.getCodeByDicTableName("CP_WAREHOUSE", iWhsID);
						iWhsID = modCommon.getDictIDByCode(env, "WareHouse", sDicCode);
					}
					sMessage += "WareHouse:" + sDicCode + "," + iWhsID + ";";
				}

				iPeriod = DB2rst.getInt("PERIODID");
				sCode = modDBFunction.tostring(DB2rst.getBytes("code"));
				iAccountID = modCommon.getDictIDByCode(env,"Account" , sCode);
				sDirection = modDBFunction.tostring(DB2rst.getBytes("Direction")).trim();
				if(sDirection.equalsIgnoreCase("D"))
				{
					iVDirection = 1;
				}
				else{
					iVDirection = -1;
				}
				// Currency is looked up for every row, including accounts without foreign
				// currency.
				iCurrencyID = DB2rst.getInt("CURRENCYID");
				sDicCode = modDBFunction.getCodeByDicTableName("GP_CURRENCY", iCurrencyID);
				iCurrencyID = modCommon.getDictIDByCode(env, "Currency", sDicCode);
				if(bIsAmount)
				{
					//计算数量 
					dSLJFYE = DB2rst.getDouble("QUANTITYDEBITBAL");
					dSLDFYE = DB2rst.getDouble("QUANTITYCREDITBAL");
					// Quantity uses the same side rule as money. Example: on a debit account,
					// debit quantity 10 and credit quantity 4 give 6.
					dAmount = iVDirection==1?(dSLJFYE-dSLDFYE):(dSLDFYE-dSLJFYE);
				}
				//计算期初余额
				dNativeMoney = DB2rst.getDouble("DEBITMONEYBAL");
				dDFYE = DB2rst.getDouble("CREDITMONEYBAL");
        		if(iVDirection == 1)//借方
        		{
        			dNativeMoney = dNativeMoney - dDFYE;
        		}
        		else
        		{
        			dNativeMoney =  dDFYE - dNativeMoney;
        		}
        		if(bIsForeign)
				{
        			dWBJFYE = 0.0;
        			dWBDFYE = 0.0;
        			dWBYE = 0.0;
        			dWBJFYE = DB2rst.getDouble("FDEBITMONEYBAL");
        			dWBDFYE = DB2rst.getDouble("FCREDITMONEYBAL");
        			if(iVDirection == 1)//借方
            		{
        				dWBYE = dWBJFYE - dWBDFYE;
            		}
            		else
            		{
            			dWBYE =  dWBDFYE - dWBJFYE;
            		}
				}

				// Detail rows of one account and period share a document. When the account or
				// period differs from the previous row, the previous document is saved and a fresh
				// one starts with head Source 1 and RowNo back at 1. Rows for accounts A, A, B
				// therefore give two documents, holding two rows and one row.
				if(iCount==0 || (iCount>0 && (iBeforeAccount != iAccountID || iBeforePeriod != iPeriod)))
				{
					if (iCount>0 && (iBeforeAccount != iAccountID || iBeforePeriod != iPeriod))
					{
						sDoc = doc.saveToStr();
						sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
						Thread.currentThread().sleep(500);
					}
					doc.reset();
					rstHead = doc.getRst(1);
					rstDtl = doc.getRst(2);
					rstHead.bkInsertRow();
					rstHead.bkUpdateObject("Source", 1);
					rstHead.bkUpdateObject("CorpID", m_MapCorpID);
					iRowNo = 1;
					iAccountCount++;
				}
				// Direction and signs flip only when money is negative and quantity is zero or
				// negative. A negative money balance with a positive quantity keeps its direction
				// and a negative NativeMoney.
				if(dNativeMoney<0 && (dAmount<0 || dAmount==0))
				{
					iVDirection = -iVDirection;
					dNativeMoney = -dNativeMoney;
					dAmount = -dAmount;
				}
				rstDtl.bkInsertRow();
				
				for(int i=0;i<aVoucherAss.length;i++)
				{
					rstDtl.bkUpdateObject(aVoucherAss[i], -1);
				}

				rstDtl.bkUpdateObject("PeriodId", m_MyerpQCPeriodID==-1?-1:iPeriod);
				rstDtl.bkUpdateObject("AccountId", iAccountID);
				rstDtl.bkUpdateObject("NativeMoney", dNativeMoney);
				rstDtl.bkUpdateObject("VDirection", iVDirection);
				rstDtl.bkUpdateObject("CurrencyId", iCurrencyID);
				rstDtl.bkUpdateObject("RowNo", iRowNo);
				rstDtl.bkUpdateObject("Resume", "由Open9000产品升级");
				rstDtl.bkUpdateObject("Amount", dAmount);
				// With a non-zero foreign balance, ExchangeRate is native divided by foreign (700
				// / 100 = 7), and Price is foreign divided by quantity. Otherwise, a positive
				// quantity stores ForeignMoney equal to native, ExchangeRate 1, and Price equal to
				// native divided by quantity.
				if(bIsForeign && dWBYE!=0)
				{
					rstDtl.bkUpdateObject("ForeignMoney", dWBYE);
					rstDtl.bkUpdateObject("ExchangeRate", dNativeMoney/dWBYE);
				}
				if(dAmount > 0)
				{
					if(bIsForeign && dWBYE!=0)
					{
						rstDtl.bkUpdateObject("Price", dWBYE/dAmount);
					}
					else
					{
						rstDtl.bkUpdateObject("ForeignMoney", dNativeMoney);
						rstDtl.bkUpdateObject("ExchangeRate", 1);
						rstDtl.bkUpdateObject("Price", dNativeMoney/dAmount);
					}
				}
				// Only the fixed placeholder text in sBizCode is written; no business code is read
				// from the source.
				if(bBizCode)
				{
					rstDtl.bkUpdateObject("BizCode", sBizCode);
				}
				rstDtl.bkUpdateObject("DealerId", iDealerID);
				// Dealer rows get a BillDate on the first day of the balance period, so iPeriod
				// 202312 gives 2023-12-01. With iPeriod -1, the month before m_StartPeriodID is
				// used: 202401 gives 2023-12-01, and 202405 gives 2024-4-01 because that month is
				// not zero-padded.
				if(iDealerID > 0)
				{
					if(iPeriod==-1)
					{
						int iYear = VariantConvertor.toInt(StringUtil.left(m_StartPeriodID+"", 4));
						int iMonth = VariantConvertor.toInt(StringUtil.right(m_StartPeriodID+"", 2));
						if(iMonth <= 1)
						{
							sBillDate = (iYear-1) + "-" + 12 + "-" + "01";
						}
						else
						{
							sBillDate = iYear + "-" + (iMonth-1) + "-" + "01";
						}
					}
					else
					{
						sBillDate = iPeriod + "";
						sBillDate = StringUtil.left(sBillDate, 4)+"-"+StringUtil.right(sBillDate, 2) + "-" + "01";
					}
					rstDtl.bkUpdateObject("BillDate", sBillDate);
				}
				rstDtl.bkUpdateObject("ItemID", iItemID);
				rstDtl.bkUpdateObject("DepartmentId", iDepID);
				rstDtl.bkUpdateObject("EmployeeId", iEmpID);
				rstDtl.bkUpdateObject("MaterialId", iMtlID);
				rstDtl.bkUpdateObject("WareHouseId", iWhsID);
				rstDtl.bkUpdateObject("SettleModeId", -1);

				sMessage += "科目:" + sCode + "," + iAccountID;
				modCommon.WriteInfo(m_sLogFile, sMessage);
				iBeforeAccount = iAccountID;
				iBeforePeriod = iPeriod;
				iRowNo++;
				iCount++;
			}
			// The last open document is saved after the loop, with no pause afterwards.
			if(iCount>0)
			{
				sDoc = doc.saveToStr();

				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
				
				sMessage = "当前科目:" + sCode + ",会计期:" + iPeriod;
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);			
			}
			DB2rst.close();
			sMessage = "导入期初科目数:" + iAccountCount + "(含分析点),科目明细表明细行数:" + iCount;
			System.out.println(sMessage);
			modCommon.WriteInfo(m_sLogFile, sMessage);	
		}
		stmt.close();
		return true;
	}
	/**
     * 导入凭证数据
     * @return boolean
     * @throws Throwable
     */
	public static boolean ImportVoucher(Env env) throws Throwable
	{
		String sMessage = "";
		if(!CheckBeforeImportGL(false, env))
		{
			sMessage = "导入凭证数据前的检查不通过,导入凭证数据失败!";
			System.out.println(sMessage);
			modCommon.WriteInfo(m_sLogFile, sMessage);
			m_HasError = true;
			return false;
		}
		int iStartPID = m_StartPeriodID;
		int iEndPID = modDBFunction.getDB2CurrentPID();
		ImportVoucher(env, iStartPID, iEndPID);
		return true;
	}
	/**
     * 按会计期逐期导入凭证
     * @return boolean
     * @throws Throwable
     */
	private static boolean ImportVoucher(Env env, int iStartPID, int iEndPID) throws Throwable
	{
		String sMessage = "";
		if(iStartPID > iEndPID)
		{
			JOptionPane.showMessageDialog(null, "起始会计期不应大于终止会计期!", "提示",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for(int i=iStartPID;i<=iEndPID;i++)
		{
			boolean bOK = ImportVoucherInPID(env, i);
			if(!bOK)
			{
				sMessage = "导入会计期" + i + "凭证时出错!";
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
			}
		}
		return true;
	}
	/**
	 * Finds the source voucher heads of the period and m_CorpID that have no GL_VoucherDtl rows.
	 * Each is logged as type code and number, and its id goes into vInvalidVchBillID after the
	 * list is cleared. It returns false when at least one is found, which makes ImportVoucherInPID
	 * skip those ids.
	 */
	private static boolean checkBeforeImportVCH(int iPeriodID) throws SQLException
	{
		String sVchTypeCode = "";
		String sMessage = "";
		int iPZBH = 0;
		int iBillID = 0;
		int nVoucherType = -1;
		boolean bReturn = true;
		if(vInvalidVchBillID != null)
		{
			vInvalidVchBillID.removeAllElements();
		}
		String sSQL = "select * from GL_VOUCHERHEAD where PERIODID=" + iPeriodID + " and corpid="+m_CorpID
			+ " and id not in("
			+ "select headid from GL_VoucherDtl"
			+ ")";
		Statement stmttmp = modDBFunction.getDBStatement();
		ResultSet db2tmp = stmttmp.executeQuery(sSQL);
		if(db2tmp!=null)
		{
			while(db2tmp.next())
			{
				iBillID = db2tmp.getInt("id");
				iPZBH = db2tmp.getInt("VTNumber");
				nVoucherType = db2tmp.getInt("VouchertypeID");
				sVchTypeCode = modDBFunction.getCodeByDicTableName("CP_VOUCHERTYPE", nVoucherType);
				String sOldPZBH =  sVchTypeCode + "-" + iPZBH;
				sMessage = "编号为"+sOldPZBH + "的凭证没有子分录";
				System.out.println(sMessage);
				modCommon.WriteInfo(m_sLogFile, sMessage);
				vInvalidVchBillID.add(iBillID);
				bReturn = false;
			}
		}
		db2tmp.close();
		stmttmp.close();
		return bReturn;
	}
	/**
     * 导入会计期的凭证表体数据
     * @param iPeriodID
     * @return boolean
     * @throws Throwable
     */
	private static boolean ImportVoucherInPID(Env env, int iPeriodID) throws Throwable
	{
		ResultSet DB2rstHead = null;
		ResultSet DB2rstDtl = null;
		int irstCount = 0;
		boolean bReturn = true;
		boolean bCheck = true;
		
		// The check runs first, so vInvalidVchBillID holds this period's heads when the loop below
		// tests it.
		bCheck = checkBeforeImportVCH(iPeriodID);
		String sMessage = "";
		// The count includes heads skipped later and is only logged.
		String sSQL = "select count(*) as count from GL_VOUCHERHEAD where PERIODID=" + iPeriodID + " and CorpID="+m_CorpID;
		Statement stmt = modDBFunction.getDBStatement();
		ResultSet rstCount = stmt.executeQuery(sSQL);
		if(rstCount!=null && rstCount.next())
		{
			irstCount = rstCount.getInt("count");
			rstCount.close();
			sMessage = "会计期" + iPeriodID + "的凭证总记录数为:" + irstCount;
			System.out.println(sMessage);
			modCommon.WriteInfo(m_sLogFile, sMessage);	
		}
		stmt.close();

		
		BillDocument doc=null;
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable("Voucher");
		doc = new BillDocument(env,oTable);

		BKRowSet rstVchHead = null;
		BKRowSet rstVchDtl = null;
		String[] aVoucherAss = null;
		
	    	aVoucherAss = "SettleModeID,MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id".split(",");

		sSQL = "select * from GL_VOUCHERHEAD where PERIODID=" + iPeriodID + " and CorpID="+m_CorpID +""
		+ " and vouchertypeid>0"
		+ " and totalnumber>0"//凭证总号不为空的
		+ " order by periodid,vouchertypeid,totalnumber";
		stmt = modDBFunction.getDBStatement();
		DB2rstHead = stmt.executeQuery(sSQL);
		if(DB2rstHead!=null)
		{
			String sVchTypeCode = "";
			while(DB2rstHead.next())
			{
				//表头
				//当前凭证ID
				int iBillID = DB2rstHead.getInt("ID");
				if(!bCheck && vInvalidVchBillID.contains(iBillID))
				{
					continue;
				}
				int nVoucherType = DB2rstHead.getInt("VouchertypeID");
				sVchTypeCode = modDBFunction.getCodeByDicTableName("CP_VOUCHERTYPE", nVoucherType);
				nVoucherType = modCommon.getDictIDByCode(env,"VoucherType" , sVchTypeCode);
				//凭证字编号
				int iPZBH = DB2rstHead.getInt("VTNumber");
				// One BillDocument is reused for every voucher: reset clears it, row set 2 is the
				// head and row set 3 is the detail.
				doc.reset();
				rstVchHead = doc.getRst(2);
				rstVchDtl = doc.getRst(3);
				Date dBillDate = DB2rstHead.getDate("VoucherDate");
				String sBillDate = DateUtil.format(dBillDate, "yyyy-MM-dd");
				//凭证总号
				int iPZZH = DB2rstHead.getInt("totalnumber");
				int iPeriod = iPeriodID;
				//附件数
				int iAttachment = DB2rstHead.getInt("AttpCount");
				int nCreateByID = DB2rstHead.getInt("CreateByID");
				String sOperator = modDBFunction.getCodeByDicTableName("gp_operator", nCreateByID);
				int iMakerID = modCommon.getDictIDByCode(env,"Operator" , sOperator);
				int nCheckerID = DB2rstHead.getInt("CNFOperatorID");
				String sChecker = modDBFunction.getCodeByDicTableName("gp_operator", nCheckerID);
				int iCheckerID = modCommon.getDictIDByCode(env,"Operator" , sChecker);
				String sSource = DB2rstHead.getString("Source").trim();
				// Source In or I1 maps to 0, and any other value maps to 1.
				int iSource = (sSource.equalsIgnoreCase("In")||sSource.equalsIgnoreCase("I1"))?0:1;
				
				int iIsProfit = 0;
				int iIsExchange = 0;
				rstVchHead.bkInsertRow();
				rstVchHead.bkUpdateObject("CorpId", m_MapCorpID);
				rstVchHead.bkUpdateObject("Status", 1);
				// An unmapped voucher type (-1) falls back to 1, and an unmapped checker falls
				// back to m_OperatorID below.
				rstVchHead.bkUpdateObject("VoucherTypeId", nVoucherType==-1?1:nVoucherType);
				rstVchHead.bkUpdateObject("VoucherTypeNo", iPZBH);
				rstVchHead.bkUpdateObject("TotalNo", iPZZH);
				rstVchHead.bkUpdateObject("BillDate", sBillDate);
				rstVchHead.bkUpdateObject("PeriodId", iPeriod);
				rstVchHead.bkUpdateObject("Attachment", iAttachment);
				rstVchHead.bkUpdateObject("IsRvsVoucher", 0);
				rstVchHead.bkUpdateObject("Source", iSource);
				rstVchHead.bkUpdateObject("MakerId", iMakerID);
				if(m_OperatorID<=0)
				{
					m_OperatorID = env.getOperatorID();
				}
				rstVchHead.bkUpdateObject("CheckerId", iCheckerID==-1?m_OperatorID:iCheckerID);
				rstVchHead.bkUpdateObject("CheckFailSign", 0);
				
				//表体
				String sAccountCode = "";
				String sResume = "";
				String sDealerCode = "";
				String sItemCode = "";
				String sCashItemCode = "";
				String sBizDate = "";
				String sCurrency = "";
				String sMtlCode = "";
				String sDepCode = "";
				String sEmpCode = "";
				String sWarehouseCode = "";
				int nMtlID = -1;
				int nDepID = -1;
				int nEmpID = -1;
				int nWarehouseID = -1;
				int iAccountID = -1;
				int iVDirection = 0;
				int nRowNo = 0;
				int nDealerID = -1;
				int nItemID = -1;
				int nCurrencyID = -1;
				int nCashItemID = -1;
				double dNativeMoney = 0.0;
				double dRate = 0.0;
				double dWB = 0.0;
				double dSL = 0.0;
				double dPrice = 0.0;
				sSQL = "select * from GL_VoucherDtl where headid=" + iBillID + " order by headid,number";
				Statement stmtDtl = modDBFunction.getDBStatement();
				DB2rstDtl = stmtDtl.executeQuery(sSQL);
				while(DB2rstDtl.next())
				{
					rstVchDtl.bkInsertRow();
					for(int i=0;i<aVoucherAss.length;i++)
					{
						rstVchDtl.bkUpdateObject(aVoucherAss[i], -1);
					}
					// RowNo keeps the source line Number instead of renumbering.
					nRowNo = DB2rstDtl.getInt("Number");
					//科目
					iAccountID = DB2rstDtl.getInt("AccountID");
					sAccountCode = modDBFunction.getCodeByDicTableName("CP_Account", iAccountID);
					iAccountID = modCommon.getDictIDByCode(env,"Account" , sAccountCode);
					sResume = modDBFunction.tostring(DB2rstDtl.getBytes("Resume"));
					nDealerID = DB2rstDtl.getInt("DEALERID");
					sDealerCode = modDBFunction.getCodeByDicTableName("CP_DEALER", nDealerID);
					nDealerID = modCommon.getDictIDByCode(env,"Dealer" , sDealerCode);
					nItemID = DB2rstDtl.getInt("ItemID");
					sItemCode = modDBFunction.getCodeByDicTableName("CP_ITEM", nItemID);
					nItemID = modCommon.getDictIDByCode(env,"Item" , sItemCode);
					
					nMtlID = DB2rstDtl.getInt("MATERIALID");
					sMtlCode = modDBFunction.getCodeByDicTableName("CP_MATERIAL", nMtlID);
					nMtlID = modCommon.getDictIDByCode(env,"Material" , sMtlCode);
					nDepID = DB2rstDtl.getInt("DEPARTMENTID");
					sDepCode = modDBFunction.getCodeByDicTableName("CP_Department", nDepID);
					nDepID = modCommon.getDictIDByCode(env,"Department" , sDepCode);
					nEmpID = DB2rstDtl.getInt("EMPLOYEEID");
					sEmpCode = modDBFunction.getCodeByDicTableName("CP_EMPLOYEE", nEmpID);
					nEmpID = modCommon.getDictIDByCode(env,"Employee" , sEmpCode);
					nWarehouseID = DB2rstDtl.getInt("WAREHOUSEID");
	      			sWarehouseCode = modDBFunction.getCodeByDicTableName("CP_WAREHOUSE", nWarehouseID);
	      			nWarehouseID = modCommon.getDictIDByCode(env,"WareHouse" , sWarehouseCode);
					nCurrencyID = DB2rstDtl.getInt("CURRENCYID");
					sCurrency = modDBFunction.getCodeByDicTableName("GP_CURRENCY", nCurrencyID);
					nCurrencyID = modCommon.getDictIDByCode(env,"Currency" , sCurrency);
					nCashItemID = DB2rstDtl.getInt("CASHITEMID");
					sCashItemCode = modDBFunction.getCodeByDicTableName("GL_CASHITEM", nCashItemID);
					nCashItemID = modCommon.getDictIDByCode(env,"CashItem" , sCashItemCode);
					Date dBizDate = DB2rstDtl.getDate("BUSINESSDATE");
					sBizDate = DateUtil.format(dBizDate, "yyyy-MM-dd");
					String sVDirection = modDBFunction.tostring(DB2rstDtl.getBytes("DIRECTION")).trim();
					// D gives 1 and C gives -1; any other value stores 0.
					if(sVDirection.equalsIgnoreCase("D"))
					{
						iVDirection = 1;
					}
					else if(sVDirection.equalsIgnoreCase("C"))
					{
						iVDirection = -1;
					}
					else{
						iVDirection = 0;
						DebugUtil.asert(true);
					}

					dNativeMoney = DB2rstDtl.getDouble("Money");
					dWB = DB2rstDtl.getDouble("ForeignMoney");
					dSL = DB2rstDtl.getDouble("QUANTITY");
					dPrice = DB2rstDtl.getDouble("QUANTITYPRICE");
					dRate = DB2rstDtl.getDouble("EXCHANGERATE");
					//向目标数据库插入数据
					
					rstVchDtl.bkUpdateObject("RowNo", nRowNo);
					rstVchDtl.bkUpdateObject("Resume", sResume);
					rstVchDtl.bkUpdateObject("AccountId", iAccountID);
					rstVchDtl.bkUpdateObject("VDirection", iVDirection);
					rstVchDtl.bkUpdateObject("CurrencyId", nCurrencyID);
					rstVchDtl.bkUpdateObject("IsProfit", iIsProfit);
					rstVchDtl.bkUpdateObject("IsExchange", iIsExchange);
					rstVchDtl.bkUpdateObject("ExchangeRate", dRate);
					rstVchDtl.bkUpdateObject("ForeignMoney", dWB);
					rstVchDtl.bkUpdateObject("Amount", dSL);
					rstVchDtl.bkUpdateObject("Price", dPrice);
					rstVchDtl.bkUpdateObject("NativeMoney", dNativeMoney);
					rstVchDtl.bkUpdateObject("ContraFlag", 0);
					rstVchDtl.bkUpdateObject("BankContraFlag", 0);
					// UnContraMoney and BankUnContraForeignMoney both start at the full native
					// amount, with both contra flags 0.
					rstVchDtl.bkUpdateObject("UnContraMoney",dNativeMoney);
					rstVchDtl.bkUpdateObject("BankUnContraForeignMoney",dNativeMoney);
					rstVchDtl.bkUpdateObject("BizDate", sBizDate);
					rstVchDtl.bkUpdateObject("DealerId", nDealerID);
					rstVchDtl.bkUpdateObject("ItemID", nItemID);
					rstVchDtl.bkUpdateObject("DEPARTMENTID", nDepID);
					rstVchDtl.bkUpdateObject("EMPLOYEEID", nEmpID);
					rstVchDtl.bkUpdateObject("MATERIALID", nMtlID);
					rstVchDtl.bkUpdateObject("WAREHOUSEID", nWarehouseID);
					rstVchDtl.bkUpdateObject("CashItemID", nCashItemID);
				}
				
				DB2rstDtl.close();
				stmtDtl.close();
				System.out.println("Voucher,PZID:" + iBillID + ";Period:" + iPeriod + ";Billdate:" + sBillDate + ";VchType:" + sVchTypeCode + ";PZBH:" + iPZBH + ";TotalNo:" + iPZZH);
	                IRefBillDocument refDoc = new RefBillDocument(doc);
	                try {
	                    // Evaluates CheckAccountAssProperty, SaveObject, SaveVoucherHook,
	                    // MigrateBill on VoucherNBalance and SaveVchRel in that order on the built
	                    // document. An exception is logged and sets the error flag, and the 500 ms
	                    // pause follows every voucher, whether or not it failed.
	                    BillMidLib.MBillContext_MidEvalExp(refDoc, "CheckAccountAssProperty()+SaveObject()+SaveVoucherHook()+MigrateBill({VoucherNBalance},2)+SaveVchRel()",env);
	                } catch (Exception e) {
	                    sMessage = "" + e;
	                    System.out.println(sMessage);
	                    modCommon.WriteInfo(m_sLogFile, sMessage);
	                    m_HasError = true;
	                    DebugUtil.asert(false);
	                }
	                Thread.currentThread().sleep(500);
			}
			DB2rstHead.close();
		}
		stmt.close();
		return bReturn;
    }
}
