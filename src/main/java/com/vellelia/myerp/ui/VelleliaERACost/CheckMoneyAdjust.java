/*
 * Looks for unapproved money adjustment bills (status below 10) in the current period and account
 * set. Cost accounting goes on only when there are none or the user agrees to delete them. On
 * agreement, the detail and header rows are deleted in one UIGlobal.Execute call and the check
 * passes; otherwise ErrResult asks for the bills to be approved first.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.util.ArrayList;
import javax.swing.JOptionPane;

public class CheckMoneyAdjust implements IDataCheck {
	private Env env = null;
	
	public CheckMoneyAdjust(Env env){
		this.env=env;
	}
	
	private String errResult="";
	
	/**
	 * 检查表头
	 */
	@Override
	public String CheckTitle() {
		return "金额调整单的检查";
	}

	/**
	 * 检查规则
	 */	
	@Override
	public boolean CheckRule(Env env, String sNowKey) throws Throwable {
		//检查是否存在未审核的金额调整单
		String sSQL=UIGlobal.stringFormat("select billid FROM SCM_StockBill WHERE {1}={2} and status < 10 and {0} and BillTypeID in (select ID from CP_BillType where BillClass = 0 and BussType = 5 and Essence = 0 and CostSource=0)",
				StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()), "CorpAwID", UIGlobal.getCurrentCorpAw().getID());
		BKRowSet oDTMoneyAdjust = null;
		try{
			oDTMoneyAdjust = UIGlobal.Query(sSQL, env);
			// The query returns one row per bill, so this is the bill count shown in both
			// messages.
			int iMoneyAdjustCount = oDTMoneyAdjust.bkSize();
			if (iMoneyAdjustCount <= 0) {
				//不存在未审核的金额调整单，则可以继续执行后续流程
				return true;
			}
			// Only a dialog result of 1 takes the delete path; any other value fails the check
			// with the approval message.
			if(JOptionPaneEx.showConfirmDialog(UIGlobal.getOUIDoc().BFDIALOG(),
					UIGlobal.stringFormat("存在{0}张未审批的金额调整单，确认将删除后核算，取消将退出核算",iMoneyAdjustCount), "成本核算金额调整单的检查", JOptionPane.YES_NO_OPTION)==1){
				//删除未审核的金额调整单，再继续执行后续的核算操作				
				ArrayList<String>lSQLs=new ArrayList<String>();
				// Detail rows are queued before headers, and both are keyed by the same queried
				// BillIds.
				DeleteByBillID.SetDeleteSQLByBillID("SCM_StockBillDtl",lSQLs,oDTMoneyAdjust);
				DeleteByBillID.SetDeleteSQLByBillID("SCM_StockBill",lSQLs,oDTMoneyAdjust);
				UIGlobal.Execute(env,lSQLs);
				return true;
			}else{
				//退出当前操作，先要求审批金额调整单，再继续进行后续的核算
				errResult=UIGlobal.stringFormat("请将{0}张未审批的金额调整单审批后再进行成本核算",iMoneyAdjustCount);
				return false;
			}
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
