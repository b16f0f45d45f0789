/*
 * Undoes, closes and reopens the receipt/return stock bills and advance invoices that hang off the
 * current invoice's source detail lines, and picks the charge-back handler class for a bill. Each
 * maintenance method builds one WHERE fragment that links SCM_StockBillDtl or SCM_InvoiceDtl rows
 * by DOrderId to the DSourceId values of the invoice (or its later invoices). It then reuses that
 * fragment for a select of header IDs and for the deletes or status updates. Deletes run in a
 * fixed order: inventory hooks, then detail rows, then headers through DeleteSQLByBillID.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class mdlChargeBack {
	
	/**
	 * Delegates to the handler chosen for the bill's account wrap and returns false without doing
	 * anything when no handler can be resolved.
	 */
	public static Boolean ChargeBackBill(BillViewer oUIDoc) throws Throwable {
		IChargeBackType oChargeBackType = GetChargeBackType(oUIDoc);
		if(oChargeBackType == null) return false;
		return oChargeBackType.ChargeBackBill(oUIDoc);
	}
	
	/**
	 * Reads CorpAwID from the bill; zero, negative or unconvertible IDs yield null before any
	 * query runs. Otherwise it looks up ChargeBackType for that row and instantiates the class of
	 * that name under com.vellelia.myerp.ui, which must implement IChargeBackType or the cast
	 * throws.
	 */
	private static IChargeBackType GetChargeBackType(BillViewer oUIDoc) throws Throwable {
		int vValue = VariantConvertor.toInt(oUIDoc.getValue("CorpAwID"));
		if(vValue <= 0) return null;
		String sSQL = "select ChargeBackType from CP_CorporationAccountWrap where id = " + vValue;
		Env env = App.getEnv(oUIDoc);
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		String sPara = oRst.bkGetString("ChargeBackType") + "";
		// An empty value and the literal two-character string of double quotes both count as no
		// handler configured.
		if(sPara.length() > 0 && !sPara.equals("\"\"")) {
			sPara = "com.vellelia.myerp.ui." + sPara;
			return (IChargeBackType) RttiUtil.instance(sPara);
		} else {
			return null;
		}
	}
	
	public static Boolean CreateChargeBackByEstimation(BillViewer oUIDoc ) throws Throwable {
		// The bill ID is passed on as a string; all the work happens in mdlCommon.
		String avPara = VariantConvertor.toString( oUIDoc.getValue("ID") );
		return mdlCommon.CMidEntry_B_CreateChargeBackByEstimation(App.getEnv(oUIDoc), oUIDoc.getBillDoc(), avPara);
	}
	
	/**
	 * Reverses what was generated for this invoice and for any later audited invoices that share
	 * its source lines. It removes the linked receipt/return stock bills first, then the linked
	 * advance invoices, each with its hooks or details before its headers.
	 */
	public static void CreateChargeBackByEstimationReserve(BillViewer oUIDoc) throws Throwable {
		//发货单
		Env env = App.getEnv(oUIDoc);
		int lBillID = oUIDoc.getBillDoc().getBillID();
		// Selects other invoices of BillClass 1 and BussType 2 with Status 10, dated strictly
		// after the current invoice, that share at least one DSourceID with the current invoice's
		// detail lines.
		String sWhereInvoice = new StringBuilder()
						.append("select distinct h.BillID from SCM_InvoiceDtl d join SCM_Invoice h on d.BillId=h.BillID ")
						.append("where h.BillTypeId in (select Id from CP_BillType where BillClass=1 and BussType=2) ")
						.append("and h.Status=10 ")
						.append("and h.BillDate>(select BillDate from SCM_Invoice where BillId=").append(lBillID).append(") ")
						.append("and DSourceID in ")
						.append("(select DsourceId from SCM_InvoiceDtl where BillId=").append(lBillID).append(")")
						.toString();
		
		// Stock bills of BillClass 0, BussType 5 and Essence 1 or -1 whose detail DOrderId matches
		// a source line of any invoice found above.
		String sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=5 and (Essence=1 or Essence=-1)) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId in("+sWhereInvoice+"))";
		String sSQL = "select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where " + sWhere;
		//收货退货单
		BKRowSet rstChargeBack = BillMidLib.MBillContext_DBQuery(sSQL,env);
		if(rstChargeBack.bkSize()>0){
			//InventoryHook
			sSQL = "delete from SCM_InventoryHook where OSBDetailID in (select d.BillDtlID from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "+ sWhere +")";
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
			
			// The inner select is wrapped in a derived table so databases such as MySQL accept a
			// subquery on the table being deleted from. Details go before headers because this
			// subquery joins to the header rows.
			sSQL = "delete from SCM_StockBillDtl where BillDtlID in (select a.BillDtlID from (select d.BillDtlID from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where " + sWhere + ") a)";
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
			
			// Header IDs come from the select made before any delete. It returns one row per
			// matching detail, so an ID can repeat, which the IN list tolerates.
			DeleteSQLByBillID("SCM_StockBill",rstChargeBack,env);
		}
		//应付垫款数据
		sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=0)"
				+" and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId in("+sWhereInvoice+"))";
		sSQL="select h.BillId from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where " + sWhere;
		rstChargeBack = BillMidLib.MBillContext_DBQuery(sSQL,env);
		if(rstChargeBack.bkSize() > 0){
			//InvoiceDetail
			sSQL = "delete from SCM_InvoiceDtl where BillDtlID in "
					+ "(select d.BillDtlID from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where "+ sWhere +")";
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
			
			DeleteSQLByBillID("SCM_Invoice",rstChargeBack,env);
		}
				
	}
	
	
	//更改垫款发票方法
	public static void ChargeBackBillReserve(BillViewer oUIDoc) throws Throwable {
		
		// Same cleanup as CreateChargeBackByEstimationReserve, but keyed only on the current
		// invoice's own source lines, without the search for later invoices.
		Env env = App.getEnv(oUIDoc);
		String sSQL;

		int lBillID = oUIDoc.getBillDoc().getBillID();
		String sWhere;
		//收货/退货单
		sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=5 and (Essence=1 or Essence=-1)) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId ="+lBillID+")";
		sSQL = "select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where " + sWhere;
		BKRowSet rstChargeBack = BillMidLib.MBillContext_DBQuery(sSQL,env);
		if(rstChargeBack.bkSize()>0){
			
			sSQL = "delete from SCM_InventoryHook where OSBDetailID in (select d.BillDtlID from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "+ sWhere +")";
			BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
			
			sSQL = "delete from SCM_StockBillDtl where BillDtlID in (select a.BillDtlID from (select d.BillDtlID from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "+sWhere+") a)";
			BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
			
			DeleteSQLByBillID("SCM_StockBill",rstChargeBack,env);
		}
		//删除垫款发票数据
		sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=0)"
				+" and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId ="+lBillID+")";
		sSQL="select h.BillId from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where " + sWhere;
		rstChargeBack = BillMidLib.MBillContext_DBQuery(sSQL,env);
		if(rstChargeBack.bkSize()>0){
		
			sSQL = "delete from SCM_InvoiceDtl where BillDtlID in (select a.BillDtlID from (select d.BillDtlID from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where "+ sWhere +") as a)";
			BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
			DeleteSQLByBillID("SCM_Invoice",rstChargeBack,env);
		}
		
		
	}
	
	/**
	 * @param sTableName 删除单据表名称SCM_StockBill/SCM_Invoice
	 * @param rstChargeBack 要删除的单据
	 * @throws Throwable
	 */
	public static void DeleteSQLByBillID(String sTableName,BKRowSet rstChargeBack,Env env) throws Throwable {
		
		// Deletes the header rows in chunks by ID, reading column 1 from the rowset's current
		// position onward. Each ID is appended with a leading comma; on every 500th row the
		// buffered list is flushed and the current ID starts a new buffer. Example with 1200 rows:
		// i=499 flushes rows 0–498 (499 IDs), i=999 flushes rows 499–998 (500), and the tail
		// flushes rows 999–1199 (201).
		String sBillIds = "";
		String sSQL = "";
		for (int i=0;i<rstChargeBack.bkSize();i++){	
			
			if((i+1)%500 != 0){
				sBillIds += ("," + rstChargeBack.bkGetString(1));
			}else{
				sSQL = "delete from " + sTableName + " where BillId in(" +StringUtil.mid(sBillIds,1)+")";
				sBillIds = "," + rstChargeBack.bkGetString(1);
				BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
			}
			rstChargeBack.bkNext();
		}
		
		// Sends the last partial chunk; with an empty rowset nothing was buffered and no statement
		// runs.
		if (sBillIds != "") {
			sSQL = "delete from " + sTableName + " where BillId in(" + StringUtil.mid(sBillIds,1)+")";
			BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
		}
				
	}
	
	//更改垫款发票方法
	public static void SetChargeBackStatusClosed(BillViewer oUIDoc) throws Throwable {
		
		// Sets status 12 on the same stock bills and advance invoices that ChargeBackBillReserve
		// would delete, instead of removing them. The derived-table wrapping again lets the update
		// read the table it modifies.
		Env env = App.getEnv(oUIDoc);
		String sSQL;

		int lBillID = oUIDoc.getBillDoc().getBillID();
		String sWhere;
		//收货/退货单
		sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=5 and (Essence=1 or Essence=-1)) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId ="+lBillID+")";
		sSQL = "update SCM_StockBill set Status=12 where BillID in (select a.BillID from (select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where " + sWhere +") a)";
		BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
		//关闭垫款发票数据
		sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=0)"
				+" and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId ="+lBillID+")";
		sSQL = "update SCM_Invoice set Status=12 where BillID in (select a.BillID from (select h.BillId from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where " + sWhere +") a)";
		BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
		
	}
	
	//还原关闭状态
		public static void SetChargeBackStatusClosedReserve(BillViewer oUIDoc) throws Throwable {
			
			// Inverse of SetChargeBackStatusClosed: puts the same linked stock bills and advance
			// invoices back to status 10.
			Env env = App.getEnv(oUIDoc);
			String sSQL;

			int lBillID = oUIDoc.getBillDoc().getBillID();
			String sWhere;
			//还原收货/退货单
			sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=5 and (Essence=1 or Essence=-1)) and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId ="+lBillID+")";
			sSQL = "update SCM_StockBill set Status=10 where BillID in (select a.BillID from (select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where " + sWhere +") a)";
			BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
			//还原垫款发票数据
			sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=0)"
					+" and d.DOrderId in(select DSourceId from SCM_InvoiceDtl where BillId ="+lBillID+")";
			sSQL = "update SCM_Invoice set Status=10 where BillID in (select a.BillID from (select h.BillId from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where " + sWhere +") a)";
			BillMidLib.MBillContext_DBQuery(sSQL,false, true, env);
			
		}
	
	

}
