/*
 * Static helpers that rebuild general-ledger balances. isTblExist checks a table name against the
 * catalog of the current database type; getVoucher totals posted voucher lines for one company,
 * account and period, one row per combination of nine dimension columns. balance turns signed
 * balances into debit/credit pairs through RefParameter outputs, which insertBalance or
 * updateBalance then write to gl_balance together with a voucher row. getPeriod, getCurrentCorpid,
 * getBalance and insertInitBal read period ids and existing balance rows and copy a balance row
 * into another period. Every statement runs through BillMidLib.MBillContext_DBQuery with the
 * caller's Env, and the sDSN/sdsn arguments do not appear in any of the SQL built here.
 */
package com.vellelia.myerp.tools.CreateIndex;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.math.BigDecimal;

/**
 * Holds no instance state: the constants are table names, and all methods are static and
 * independent apart from the data they pass to each other.
 */
public class ModDBOption {
	 /// <summary>
    /// 基础信息
    /// </summary>
    public static final String STR_TAB_BASEINF = "CP_BASEINF";


    /// <summary>
    /// 公司表头
    /// </summary>
    public static final String STR_TAB_CORP = "GP_CORPORATION";   
   
    /// <summary>
    /// 记帐凭证头
    /// </summary>
    public static final String STR_TAB_BILL = "BC_BILL";   
      
    /// <summary>
    /// 银行帐号
    /// </summary>
    public static final String STR_TAB_BNKACC = "CP_BANKACCOUNT";

    /// <summary>
    /// 凭证字
    /// </summary>
    public static final String STR_TAB_VCHTYPE = "CP_VOUCHERTYPE";

    /// <summary>
    /// 结算方式
    /// </summary>
    public static final String STR_TAB_SETTLEMODE = "GP_SETTLEMODE";

    /// <summary>
    /// 会计期间
    /// </summary>
    public static final String STR_TAB_PERIOD = "CP_PERIOD";

    /// <summary>
    /// 科目
    /// </summary>
    public static final String STR_TAB_ACCOUNT = "CP_ACCOUNT";

    /**
     * [说明]
     * <p>判断数据表是否存在</p>
     * 
     * @param sTblName 数据表名
     * @param env 运行环境
     * @return
     * @throws Throwable
     */
	public static boolean isTblExist(String sTblName, Env env) throws Throwable {
		// nCount starts at 0, so an exception caught in the query block, or a database type that
		// matches no case and leaves sSQL empty, makes the method return false.
		String sSQL = "";
		int nCount = 0;
		int nDBType = env.getDBType();
		// 表名中的单引号转义, 防止拼接 SQL 时被注入
		String sName = String.valueOf(sTblName).replace("'", "''");
		// Each case counts rows in that database's own catalog whose name equals the escaped table
		// name, and aliases the result COUNT so the read below finds the same column for every
		// database.
		switch (nDBType) {
		case EnumDBType.edbtDB2_V:
			sSQL = "SELECT COUNT(TabName) AS COUNT FROM SysCat.Tables WHERE  TabName='" + sName + "'";
			break;
		case EnumDBType.edbtOracle_V:
			sSQL = "SELECT COUNT(TNAME) AS COUNT FROM TAB WHERE  TName='" + sName + "'";
			break;
		case EnumDBType.edbtSQLServer_V:
			sSQL = "select COUNT(name) AS COUNT from sysobjects WHERE  Name='" + sName + "'";
			break;
		case EnumDBType.edbtMySQL_V:
			sSQL = "SELECT COUNT(TABLE_NAME) AS COUNT FROM INFORMATION_SCHEMA.TABLES WHERE  TABLE_NAME='" + sName + "'";
			break;
		case EnumDBType.edbtSybase_V:
			sSQL = "select COUNT(name) AS [COUNT] from sysobjects WHERE  Name='" + sName + "'";
			break;
		}
		try {
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
			// An aggregate COUNT without GROUP BY returns exactly one row, so moving to the first
			// row is enough to read it.
			rst.bkFirst();
			nCount = rst.bkGetInt("COUNT");
			rst.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Any count above zero means at least one catalog entry has that name, so the result is
		// true.
		if (nCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * [说明]
	 * <p>获取科目的本期合计</p>
	 * 
	 * @return
	 */
	public static BKRowSet getVoucher(String sDSN,int SCorpid,int Accid, int Speriod, Env env){
		BKRowSet rst;
		// Each SUM(CASE …) adds a column only for lines on one side: with MONEY lines D 100, C 30,
		// D 20 in one group, DEBITMONEY is 120 and CREDITMONEY is 30. A side with no lines gives
		// NULL, which coalesce turns into 0. Only lines whose voucher head belongs to the company
		// and period and has STATUS 'KA' are counted, and one row comes back per distinct
		// combination of the nine grouped dimension columns.
		String sSQL = 
				 "SELECT "
				+" coalesce(SUM(CASE WHEN DIRECTION = 'D' THEN MONEY END),0) DEBITMONEY"
				+" ,coalesce(SUM(CASE WHEN DIRECTION = 'C' THEN MONEY END),0) CREDITMONEY"
				+",coalesce(SUM(CASE WHEN DIRECTION = 'D' THEN FOREIGNMONEY END),0) FDEBITMONEY"
				+" ,coalesce(SUM(CASE WHEN DIRECTION = 'C' THEN FOREIGNMONEY END),0) FCREDITMONEY"
				+" ,coalesce(SUM(CASE WHEN DIRECTION = 'D' THEN QUANTITY END),0) QUANTITYDEBIT"
				+" ,coalesce(SUM(CASE WHEN DIRECTION = 'C' THEN QUANTITY END),0) QUANTITYCREDIT"
                +" ,BUSINESSID, CURRENCYID , MATERIALUNITID,DEPARTMENTID, DEALERID, ITEMID, EMPLOYEEID, MATERIALID, WAREHOUSEID"
                +" FROM GL_VOUCHERDTL WHERE ACCOUNTID="+Accid+" AND HEADID IN "
                +"(SELECT ID FROM GL_VOUCHERHEAD WHERE CORPID ="+SCorpid+" AND  PERIODID="+Speriod+" AND STATUS='KA')"
                +"GROUP BY BUSINESSID, CURRENCYID ,MATERIALUNITID ,"
                +"DEPARTMENTID , DEALERID, ITEMID, EMPLOYEEID, MATERIALID, WAREHOUSEID";
		// The rowset goes back to the caller, which must position and read it. insertBalance and
		// updateBalance read the columns named in this SELECT.
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		return rst;
	}

	/**
	 * [说明]
	 * <p>计算余额类科目的余额</p>
	 * 
	 * @param MoneyBal 科目余额本币
	 * @param FMoneyBal 科目余额原币
	 * @param QuantityBal 科目余额数量
	 * @param DebitmoneyBal 借
	 * @param CreditMoneyBal 贷
	 * @param FDebitMoneyBal 原币借
	 * @param FCreditMoneyBal 原币贷
	 * @param QuantityDebitBal 数量借
	 * @param QuantityCreditBal 数量贷
	 */
	public static void balance(RefParameter<BigDecimal> MoneyBal, RefParameter<BigDecimal> FMoneyBal,
				RefParameter<BigDecimal> QuantityBal, RefParameter<BigDecimal> DebitmoneyBal, RefParameter<BigDecimal> CreditMoneyBal,
				RefParameter<BigDecimal> FDebitMoneyBal, RefParameter<BigDecimal> FCreditMoneyBal,
				RefParameter<BigDecimal> QuantityDebitBal, RefParameter<BigDecimal> QuantityCreditBal) {
		// A zero or positive balance goes wholly to the debit output and a negative one goes to
		// the credit output as its absolute value. For example, -250 gives credit 250 and debit 0,
		// and 0 gives debit 0 and credit 0. The three pairs (money, foreign money, quantity) are
		// split the same way and independently. Each input refValue must be non-null because
		// signum is called on it.
		if (MoneyBal.refValue.signum() >= 0) {
			DebitmoneyBal.refValue = MoneyBal.getValue();
			CreditMoneyBal.refValue = BigDecimal.ZERO;
		} else {
			CreditMoneyBal.refValue = MoneyBal.getValue().abs();
			DebitmoneyBal.refValue = BigDecimal.ZERO;
		}

		if (FMoneyBal.refValue.signum() >= 0) {
			FDebitMoneyBal.refValue = FMoneyBal.getValue();
			FCreditMoneyBal.refValue = BigDecimal.ZERO;
		} else {
			FCreditMoneyBal.refValue = FMoneyBal.getValue().abs();
			FDebitMoneyBal.refValue = BigDecimal.ZERO;
		}

		if (QuantityBal.refValue.signum() >= 0) {
			QuantityDebitBal.refValue = QuantityBal.getValue();
			QuantityCreditBal.refValue = BigDecimal.ZERO;
		} else {
			QuantityCreditBal.refValue = QuantityBal.getValue().abs();
			QuantityDebitBal.refValue = BigDecimal.ZERO;
		}
	}

    
    /**
     * [说明]
     * <p>插入科目余额</p>
     * 
     * @param sdsn 数据源
     * @param rstvouch 输出数据集
     * @param lCorpid 公司内码
     * @param Accid 科目内码
     * @param Speriod 当前期间内码
     * @param DebitmoneyBal 借方本币余额
     * @param CreditMoneyBal 贷方本币余额
     * @param FDebitMoneyBal 借方原币余额
     * @param FCreditMoneyBal 贷方原币余额
     * @param QuantityDebitBal 借方数量余额
     * @param QuantityCreditBal 贷方数量余额
     */
    public static void insertBalance(String sdsn, BKRowSet rstvouch, int lCorpid, int Accid, int Speriod,
			RefParameter<BigDecimal> DebitmoneyBal, RefParameter<BigDecimal> CreditMoneyBal,
			RefParameter<BigDecimal> FDebitMoneyBal, RefParameter<BigDecimal> FCreditMoneyBal,
			RefParameter<BigDecimal> QuantityDebitBal, RefParameter<BigDecimal> QuantityCreditBal, Env env) {
        String strSQL="";
        try {
			// The 24 column names and 24 values line up by position. The company, period and
			// account come from the arguments. The nine dimension ids and six current-period
			// totals come from the current voucher row. The six closing balances come from the
			// RefParameters filled by balance. Values are concatenated without quotes, so each
			// field's text must be a valid numeric SQL literal.
			strSQL="insert into gl_balance "
				  +"(CORPID,PERIODID,BUSINESSID,ACCOUNTID,DEPARTMENTID"
				  +",DEALERID,ITEMID,EMPLOYEEID, MATERIALID,WAREHOUSEID"
				  +",CURRENCYID,MATERIALUNITID,DEBITMONEY,CREDITMONEY,FDEBITMONEY"
				  +",FCREDITMONEY,QUANTITYDEBIT,QUANTITYCREDIT,DEBITMONEYBAL,CREDITMONEYBAL"
				  +",FDEBITMONEYBAL,FCREDITMONEYBAL,QUANTITYDEBITBAL,QUANTITYCREDITBAL)"
				  +"VALUES ("+lCorpid+","+Speriod+" ,"
					+" "+rstvouch.bkGetString("BUSINESSID")+","+Accid+","
					+" "+rstvouch.bkGetString("DEPARTMENTID")+","+rstvouch.bkGetString("DEALERID")+","
					+" "+rstvouch.bkGetString("ITEMID")+", "+rstvouch.bkGetString("EMPLOYEEID")+","
					+" "+rstvouch.bkGetString("MATERIALID")+","+rstvouch.bkGetString("WAREHOUSEID")+" , "
					+" "+rstvouch.bkGetString("CURRENCYID")+", "+rstvouch.bkGetString("MATERIALUNITID")+","
					+" "+rstvouch.bkGetString("DEBITMONEY")+","+rstvouch.bkGetString("CREDITMONEY")+", "
					+" "+rstvouch.bkGetString("FDEBITMONEY")+", "+rstvouch.bkGetString("FCREDITMONEY")+","
					+" "+rstvouch.bkGetString("QUANTITYDEBIT")+" , "+rstvouch.bkGetString("QUANTITYCREDIT")+", "
					+" "+DebitmoneyBal.getValue()+", "+CreditMoneyBal.getValue()+","
					+" "+FDebitMoneyBal.getValue()+", "+FCreditMoneyBal.getValue()+","
					+" "+QuantityDebitBal.getValue()+" , "+QuantityCreditBal.getValue()+")";
		} catch (Throwable e) {
			e.printStackTrace();
		}	
		// The INSERT is sent through the same call that the methods here use for SELECTs.
		BillMidLib.MBillContext_DBQuery(strSQL, env);
    }
    
    /**
     * [说明]
     * <p>获取当前会计期间内码</p>
     * 
     * @param sDSN 数据源
     * @param SCorpid 公司内码
     * @return
     */
    public static int getCurrentCorpid(String sDSN, int SCorpid, Env env) {
        int i;
        String sSQL;
        // Reads the GL base-info setting BI_CurrentPeriodID for the company from cp_baseinf.
        sSQL ="select value from cp_baseinf where corpid="+SCorpid+ " and code='BI_CurrentPeriodID' and subsyscode='GL'";
        BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        try {
			// If reading the value throws, the exception is printed and 0 is returned, so 0 means
			// no value could be read.
			i=rst.bkGetInt("value");
			return i;
		} catch (Throwable e) {
			e.printStackTrace();
		}	
    	return 0;          
    }    
   
    
    /**
     * [说明]
     * <p>获取会计期间内码集</p>
     * 
     * @param sDSN 数据源
     * @param SCorpid 公司内码
     * @return
     */
    public static BKRowSet getPeriod(String sDSN, int SCorpid, Env env) {
        String sSQL;
        // Returns only the period ids of the company in ascending id order, which gives callers a
        // fixed order to walk them.
        sSQL ="select id from CP_PERIOD where corpid="+ SCorpid+" order by id";
        BKRowSet rest = BillMidLib.MBillContext_DBQuery(sSQL, env);
        return rest;
    } 

    /**
     * [说明]
     * <p>获取科目余额</p>
     * 
     * @param sDSN 数据源
     * @param SCorpid 公司内码
     * @param Accid 科目内码
     * @param Speriod 当前会计期间内码
     * @return
     */
    public static BKRowSet getBalance(String sDSN, int SCorpid, int Accid, int Speriod, Env env) {
        // Returns every gl_balance row for the company, account and period: one per dimension
        // combination written by the insert methods.
        String sSQL = "select * from gl_balance where "
                    + "corpid=" + SCorpid + " and accountid="+Accid +" and periodid="+Speriod;
        BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        return rst;
    } 

    /**
     * [说明]
     * <p>插入科目余额</p>
     * 
     * @param sDSN 数据源
     * @param rstbalance 数据集
     * @param lCorpid 公司内码
     * @param Accid 科目内码
     * @param Speriod 当前会计期间内码
     */
    public static void insertInitBal(String sDSN, BKRowSet rstbalance, int lCorpid, int Accid, int Speriod, Env env) {
        String strSQL="";
        try {
			// Builds a new gl_balance row for Speriod from an existing balance row. The dimensions
			// and the six closing-balance columns are copied, and the six current-period amount
			// columns are written as literal zeros, so the new row starts with the source row's
			// closing balances and no activity of its own.
			strSQL="insert into gl_balance "
				  +"(CORPID,PERIODID,BUSINESSID,ACCOUNTID,DEPARTMENTID"
				  +",DEALERID,ITEMID,EMPLOYEEID, MATERIALID,WAREHOUSEID"
				  +",CURRENCYID,MATERIALUNITID,DEBITMONEY,CREDITMONEY,FDEBITMONEY"
				  +",FCREDITMONEY,QUANTITYDEBIT,QUANTITYCREDIT,DEBITMONEYBAL,CREDITMONEYBAL"
				  +",FDEBITMONEYBAL,FCREDITMONEYBAL,QUANTITYDEBITBAL,QUANTITYCREDITBAL)"
				  +"VALUES ("+lCorpid+","+Speriod+" ,"
					+" "+rstbalance.bkGetString("BUSINESSID")+","+Accid+","
					+" "+rstbalance.bkGetString("DEPARTMENTID")+","+rstbalance.bkGetString("DEALERID")+","
					+" "+rstbalance.bkGetString("ITEMID")+", "+rstbalance.bkGetString("EMPLOYEEID")+","
					+" "+rstbalance.bkGetString("MATERIALID")+","+rstbalance.bkGetString("WAREHOUSEID")+" , "
					+" "+rstbalance.bkGetString("CURRENCYID")+", "+rstbalance.bkGetString("MATERIALUNITID")+","
					+" 0,0,0,0,0,0,"
					+" "+rstbalance.bkGetString("DEBITMONEYBAL")+","+rstbalance.bkGetString("CREDITMONEYBAL")+", "
					+" "+rstbalance.bkGetString("FDEBITMONEYBAL")+", "+rstbalance.bkGetString("FCREDITMONEYBAL")+","
					+" "+rstbalance.bkGetString("QUANTITYDEBITBAL")+" , "+rstbalance.bkGetString("QUANTITYCREDITBAL")+")";
		} catch (Throwable e) {
			e.printStackTrace();
		}	
		// Runs outside the try, after the statement text has been built from the balance row.
		BillMidLib.MBillContext_DBQuery(strSQL, env);
    }
    
    /**
     * [说明]
     * <p>更新科目余额</p>
     * 
     * @param sDSN 数据源
     * @param rstvouch 数据集
     * @param SCorpid 公司内码
     * @param Accid 科目内码
     * @param Speriod 当前会期内码
     * @param DebitmoneyBal 借方本币余额
     * @param CreditMoneyBal 贷方本币余额
     * @param FDebitMoneyBal 借方原币余额
     * @param FCreditMoneyBal 贷方原币余额
     * @param QuantityDebitBal 借方数量余额
     * @param QuantityCreditBal 贷方数量余额
     */    
    public static void updateBalance(String sDSN, BKRowSet rstvouch, int SCorpid, int Accid, int Speriod,
			RefParameter<BigDecimal> DebitmoneyBal, RefParameter<BigDecimal> CreditMoneyBal,
			RefParameter<BigDecimal> FDebitMoneyBal, RefParameter<BigDecimal> FCreditMoneyBal,
			RefParameter<BigDecimal> QuantityDebitBal, RefParameter<BigDecimal> QuantityCreditBal, Env env) {
        String strSQL="";
        try {
			// Overwrites the six current-period totals from the voucher row and the six closing
			// balances from the RefParameters. The WHERE clause matches company, account, period
			// and all nine dimension columns, so only the row with the same dimension combination
			// as the voucher group is changed. If no such row exists, nothing is updated, and
			// insertBalance is the method that creates one.
			strSQL=" update gl_balance set "
					+"DEBITMONEY= "+rstvouch.bkGetString("DEBITMONEY")+" ,"
					+" CREDITMONEY="+rstvouch.bkGetString("CREDITMONEY")+" ,"
					+" FDEBITMONEY="+rstvouch.bkGetString("FDEBITMONEY")+" , "
					+" FCREDITMONEY="+rstvouch.bkGetString("FCREDITMONEY")+","
					+" QUANTITYDEBIT="+rstvouch.bkGetString("QUANTITYDEBIT")+" ,"
					+" QUANTITYCREDIT="+rstvouch.bkGetString("QUANTITYCREDIT")+","
					+" DEBITMONEYBAL="+DebitmoneyBal.getValue()+",CREDITMONEYBAL="+CreditMoneyBal.getValue()+","
					+" FDEBITMONEYBAL="+FDebitMoneyBal.getValue()+", FCREDITMONEYBAL="+FCreditMoneyBal.getValue()+" ,"
					+" QUANTITYDEBITBAL="+QuantityDebitBal.getValue()+",QUANTITYCREDITBAL="+QuantityCreditBal.getValue()+""
                    +" WHERE CORPID ="+SCorpid+" and accountid="+Accid+"  and periodid="+Speriod+""
                    +" and BUSINESSID= "+rstvouch.bkGetString("BUSINESSID") +"  and CURRENCYID="+rstvouch.bkGetString("CURRENCYID")+""
                    +" and MATERIALUNITID="+rstvouch.bkGetString("MATERIALUNITID") +" and DEPARTMENTID="+rstvouch.bkGetString("DEPARTMENTID") +""
                    +" and DEALERID="+rstvouch.bkGetString("DEALERID") +" and ITEMID="+rstvouch.bkGetString("ITEMID") +""
                    +" and EMPLOYEEID="+rstvouch.bkGetString("EMPLOYEEID") +" and MATERIALID="+rstvouch.bkGetString("MATERIALID") +""
                    +" and WAREHOUSEID="+rstvouch.bkGetString("WAREHOUSEID") +"";
		} catch (Throwable e) {
			e.printStackTrace();
		}	
		// Sends the built UPDATE through the same query call used by the other methods.
		BillMidLib.MBillContext_DBQuery(strSQL, env);
    }
}
