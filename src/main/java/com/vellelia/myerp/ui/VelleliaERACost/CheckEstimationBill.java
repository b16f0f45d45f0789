/*
 * Undoes the period's cost-accounting estimations for the current account set by deleting the
 * estimation invoices (BillClass=1, BussType=5, Essence=1) together with the stock bills and
 * Essence=0 invoices linked to them. CheckRule returns true at once when no such invoice exists.
 * Otherwise it queries the affected header IDs, collects every delete statement in lSQLs and hands
 * the list to UIGlobal.Execute in one call. Any failure is reported through ErrResult.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;

public class CheckEstimationBill implements IDataCheck{
	private Env env = null;
	
	public CheckEstimationBill(Env env){
		this.env=env;
	}
	
	private String errResult="";
	
	/**
	 * 检查表头
	 */
	@Override
	public String CheckTitle() {
		return "取消成本核算暂估单据的检查";
	}

	/**
	 * 检查规则
	 */
	@Override
	public boolean CheckRule(Env env, String sNowKey) throws Throwable {
		try {
			// Shared filter made of the period date condition on billdate plus CorpAwID equal to
			// the current account set; every statement below reuses it.
			String sWhere=StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()) + " and " + "CorpAwID" + "="
					+ UIGlobal.getCurrentCorpAw().getID();
			String sSQL=UIGlobal.stringFormat("select BillId from SCM_Invoice where BillTypeId in(select ID from CP_BillType where BillClass=1 and BussType=5 and Essence=1) and {0}",sWhere);
			BKRowSet oDTEstimation=UIGlobal.Query(sSQL,env);
			if(oDTEstimation.bkSize()<=0){
				//不存在，返回成功
				return true;
			}
			ArrayList<String>lSQLs=new ArrayList<String>();
			// Stock bills (BillClass=0, BussType=5, Essence 1 or -1) are linked by detail DOrderId
			// to the DSourceId of estimation invoice lines. Their header IDs are read now, before
			// any delete runs, while that link can still be resolved.
			sSQL=UIGlobal.stringFormat("select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=5 and (Essence=1 or Essence=-1)) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId IN (select billid from SCM_Invoice where BillTypeId in(select ID from CP_BillType where BillClass=1 and BussType=5 and Essence=1) and {0}))",sWhere);
			BKRowSet oDTChargeBack=UIGlobal.Query(sSQL,env);
			// The inner select is wrapped in derived table a, so the delete takes its target IDs
			// from a separate result rather than selecting from SCM_StockBillDtl directly in its
			// own subquery.
			sSQL=UIGlobal.stringFormat("delete from SCM_StockBillDtl where BillDtlId in (select a.BillDtlID from (select d.BillDtlId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=5 and (Essence=1 or Essence=-1)) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId IN (select billid from SCM_Invoice where BillTypeId in(select ID from CP_BillType where BillClass=1 and BussType=5 and Essence=1) and {0})))a)",sWhere);
			lSQLs.add(sSQL);
			DeleteByBillID.SetDeleteSQLByBillID("SCM_StockBill",lSQLs,oDTChargeBack);
			// The same DOrderId linkage picks out the Essence=0 invoices under BussType=5, and
			// their header IDs go to DeleteByBillID for SCM_Invoice.
			sSQL=UIGlobal.stringFormat("select h.BillId from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where h.billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=0) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId IN (select billid from SCM_Invoice where BillTypeId in(select ID from CP_BillType where BillClass=1 and BussType=5 and Essence=1) and {0}))",sWhere);
			BKRowSet oDTAdjust=UIGlobal.Query(sSQL,env);
			sSQL=UIGlobal.stringFormat("delete from SCM_InvoiceDtl where BillDtlId in (select a.BillDtlID from (select d.BillDtlId from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where h.billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=0) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId IN (select billid from SCM_Invoice where BillTypeId in(select ID from CP_BillType where BillClass=1 and BussType=5 and Essence=1) and {0})))a)",sWhere);
			lSQLs.add(sSQL);
			DeleteByBillID.SetDeleteSQLByBillID("SCM_Invoice",lSQLs,oDTAdjust);
			// The estimation invoice lines and headers are queued last because each earlier
			// statement finds its rows through those estimation lines; detail rows are queued
			// before their headers.
			sSQL=UIGlobal.stringFormat("delete from SCM_InvoiceDtl where BillDtlId in (select a.BillDtlID from (select BillDtlId from SCM_InvoiceDtl where BillId IN (select billid from SCM_Invoice where BillTypeId in(select ID from CP_BillType where BillClass=1 and BussType=5 and Essence=1) and {0}))a)",sWhere);
			lSQLs.add(sSQL);
			sSQL=UIGlobal.stringFormat("delete from SCM_Invoice where BillId in (select a.BillId from (select BillId from SCM_Invoice where BillTypeId in(select ID from CP_BillType where BillClass=1 and BussType=5 and Essence=1) and {0})a)",sWhere);
			lSQLs.add(sSQL);
			UIGlobal.Execute(env,lSQLs);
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
