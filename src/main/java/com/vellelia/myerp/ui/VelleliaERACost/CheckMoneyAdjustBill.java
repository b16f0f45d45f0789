/*
 * Deletes, without asking, every money adjustment bill of the current account set that matches the
 * date condition built with ">", whatever its status. Details are removed before headers in one
 * UIGlobal.Execute call. The check returns true when none exist or the deletion succeeds; failures
 * go to ErrResult.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;

public class CheckMoneyAdjustBill implements IDataCheck {
	private Env env = null;
	
	public CheckMoneyAdjustBill(Env env){
		this.env=env;
	}
	
	private String errResult="";
	
	/**
	 * 检查表头
	 */
	@Override
	public String CheckTitle() {
		return "取消成本核算金额调整单的检查";
	}

	/**
	 * 检查规则
	 */
	@Override
	public boolean CheckRule(Env env, String sNowKey) throws Throwable {
		try {			
			// This filter holds only the date part; the account-set limit comes from the {1}={2}
			// slot in the query below.
			String sWhere = StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId(), ">");			
			String sSQL=UIGlobal.stringFormat("select billid FROM SCM_StockBill WHERE {1}={2} and {0} and BillTypeID in (select ID from CP_BillType where BillClass = 0 and BussType = 5 and Essence = 0 and CostSource=0)",
					sWhere, "CorpAwID", UIGlobal.getCurrentCorpAw().getID());
			BKRowSet oDTMoneyAdjust= UIGlobal.Query(sSQL, env);
			if(oDTMoneyAdjust.bkSize()<=0){
				//若不存在，则直接退出后续操作
				return true;
			}			
			ArrayList<String> lSQLs = new ArrayList<>();
			//删除查询到的金额调整单
			//删除库存业务明细表（StockBillDtl）
			DeleteByBillID.SetDeleteSQLByBillID("SCM_StockBillDtl", lSQLs, oDTMoneyAdjust);
			//删除库存业务表（StockBill）
			DeleteByBillID.SetDeleteSQLByBillID("SCM_StockBill", lSQLs, oDTMoneyAdjust);
			UIGlobal.Execute(env, lSQLs);
			return true;
		}catch(Throwable t){
			errResult=t.getMessage();
			return false;
		}
	}

	/**
	 * 检查错误
	 */
	@Override
	public String ErrResult() {
		return this.errResult;
	}
}
