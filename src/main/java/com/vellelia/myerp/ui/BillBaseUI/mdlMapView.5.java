package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class mdlMapView {

	/**
	 * Shared by every call and every caller. All three lookups hand back this array and count as
	 * AddQuotePush leaves them, without clearing them first.
	 */
	static private BillQuotePush[] maBillSetup = null;
	static private int mlSetupCount = 0;
	
	/** 给定一个出库单据明细，查它挂接的入库来源单据 */
	static public int GetBillStockIn(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote) throws Throwable {
		// 目标物理单据
		int lTgtGridIndex = GetTgtStockInGridIndex(lBillTypeID);
		// Keys and captions are colon-separated and pair up by position: RowNo1 with 序, ItemID
		// with 物料, Qty with 数量.
		String sTgtShowKey = "RowNo1:ItemID:Qty";
		String sTgtCaption = "序:物料:数量";
		String sTgtDBName = "RowNo1,ItemID,Qty";
		
		// One row per SCM_INVENTORYHOOK link whose out detail is lBillDtlID. DSourceID carries the
		// linked in detail ID, which is used below to pick the source row. The exists clause tests
		// SB.ItemID, so it also drops hook rows with no matching stock detail, as well as items
		// that are not stock-managed.
		String sSQLBill = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty  from (select ISBDETAILID as DSourceID,OSBDETAILID as BillDtlID,HOOKQTY as Qty from SCM_INVENTORYHOOK where OSBDETAILID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lTgtGridIndex+" as GridIndex,0 as QuoteStatus,"+
				"'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+
				sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
						" where d.BillDtlID="+lBillDtlID+") SB on IH.BillDtlID=SB.BillDtlID"+
						" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		final Env env = App.getEnv(ui);
		BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);

		// 源物理单据
		int lSrcGridIndex = GetSrcStockInGridIndex(env, lBillTypeID);
		// HookQty is not listed in sSrcDBName because the outer select takes it from the hook row
		// rather than from the bill detail.
		String sSrcShowKey = "RowNo1:ItemID:Qty:HookQty";
		String sSrcCaption = "序:物料:数量:来源基本数量";
		String sSrcDBName = "RowNo1,ItemID,Qty";

		// The hook's in detail is renamed BillDtlID so the filter below can match it against the
		// target rows' DSourceID. DSourceID is the constant 0 here, so every source entry gets 0.
		String sSQL = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,0 as DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from (select ISBDETAILID as BillDtlID,HOOKQTY from SCM_INVENTORYHOOK where OSBDETAILID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,0 as QuoteStatus,"+
					"'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
					") SB on IH.BillDtlID=SB.BillDtlID"+
					" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// The counter only bounds the loop. The current row of rstBill moves only by bkNext at the
		// end, so every read of rstBill must stay above that call.
		for (int l = 0, lRstCount = rstBill.bkSize(); l < lRstCount; l++) {
			// Narrows the source set to the detail this hook row points at. When no row passes,
			// this hook row adds nothing.
			rstBillSetup.setFilter("BillDtlID=" + rstBill.bkGetInt("DSourceID"));
			if (rstBillSetup.bkSize() > 0) {
				// Only the first filtered row is used.
				rstBillSetup.bkFirst();
				BillQuotePush oBillQuote = new BillQuotePush();
				oBillQuote.setSrcBillID( rstBillSetup.bkGetInt("BillId"));
				oBillQuote.setSrcBillNo( rstBillSetup.bkGetString("No"));
				oBillQuote.setSrcBillTypeID( rstBillSetup.bkGetInt("BillTypeId"));
				oBillQuote.setSrcBillDtlID( rstBillSetup.bkGetInt("BillDtlID"));
				oBillQuote.setSrcStatus( rstBillSetup.bkGetInt("Status"));
				oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
				oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
				oBillQuote.setSrcShowText( GetFieldTexts(App.getEnv(ui), rstBillSetup));
				
				oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
				oBillQuote.setTgtBillNo( rstBill.bkGetString("No"));
				oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
				oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
				oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
				oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
				oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
				oBillQuote.setTgtShowText( GetFieldTexts(App.getEnv(ui), rstBill));
				
				// The node key joins the source and target detail IDs, for example "41|17" under
				// the prefix "S_C_".
				oBillQuote.setNodeKey( CheckNodeKey("S_C_", oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
				// Entries hang under one parent per target grid, for example "S_3" for grid index
				// 3.
				String sParentNodeKey = "S_" + oBillQuote.getTgtGridIndex();
				oBillQuote.setParentNodeKey( sParentNodeKey);
				oBillQuote.setNodeText(oBillQuote.getSrcBillID() + ":" + oBillQuote.getSrcBillTypeID());
				// Always 0 here, since both queries select 0 as QuoteStatus.
				oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

				AddQuotePush(oBillQuote);
			}
			
			
			rstBill.bkNext();
		}

		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
		
	}

	/** 给定一个单据明细，查 SCM_ToManage 中它占用的来源单据 */
	static public int GetBillUsedIn(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote, int sStockType) throws Throwable {
		// 目标物理单据
		int lTgtGridIndex = GetTgtStockInGridIndex(lBillTypeID);
		String sTgtShowKey = "RowNo1:ItemID:Qty";
		String sTgtCaption = "序:物料:数量";
		String sTgtDBName = "RowNo1,ItemID,Qty";
		
		// Same shape as GetBillStockIn, but read from SCM_ToManage, whose StockBillID column is
		// matched to the detail ID. Rows that point a detail at itself are excluded.
		String sSQLBill = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty  from (select ISBDETAILID as DSourceID,StockBillID as BillDtlID,HOOKQTY as Qty from SCM_ToManage where StockBillID<>ISBDETAILID and StockBillID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lTgtGridIndex+" as GridIndex,0 as QuoteStatus,"+
				"'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+
				sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
						" where d.BillDtlID="+lBillDtlID+") SB on IH.BillDtlID=SB.BillDtlID"+
						" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		final Env env = App.getEnv(ui);
		BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);

		// 源物理单据
		int lSrcGridIndex = GetSrcStockInGridIndex(env, lBillTypeID);
		String sSrcShowKey = "RowNo1:ItemID:Qty:HookQty";
		String sSrcCaption = "序:物料:数量:来源基本数量";
		String sSrcDBName = "RowNo1,ItemID,Qty";

		String sSQL = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,0 as DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from (select ISBDETAILID as BillDtlID,HOOKQTY from SCM_ToManage where StockBillID<>ISBDETAILID and StockBillID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,0 as QuoteStatus,"+
					"'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
					") SB on IH.BillDtlID=SB.BillDtlID"+
					" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// With stock type 2 and target grid index 5, the parent key is "U_25" and node keys start
		// with "U_2C_".
		String sUsedKey = "U_" + sStockType;
		for (int l = 0, lRstCount = rstBill.bkSize(); l < lRstCount; l++) {
			// As in GetBillStockIn, a hook row with no passing source row adds nothing.
			rstBillSetup.setFilter("BillDtlID=" + rstBill.bkGetInt("DSourceID"));
			if (rstBillSetup.bkSize() > 0) {
				rstBillSetup.bkFirst();
				BillQuotePush oBillQuote = new BillQuotePush();
				oBillQuote.setSrcBillID( rstBillSetup.bkGetInt("BillId"));
				oBillQuote.setSrcBillNo( rstBillSetup.bkGetString("No"));
				oBillQuote.setSrcBillTypeID( rstBillSetup.bkGetInt("BillTypeId"));
				oBillQuote.setSrcBillDtlID( rstBillSetup.bkGetInt("BillDtlID"));
				oBillQuote.setSrcStatus( rstBillSetup.bkGetInt("Status"));
				oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
				oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
				oBillQuote.setSrcShowText( GetFieldTexts(App.getEnv(ui), rstBillSetup));
				
				oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
				oBillQuote.setTgtBillNo( rstBill.bkGetString("No"));
				oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
				oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
				oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
				oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
				oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
				oBillQuote.setTgtShowText( GetFieldTexts(App.getEnv(ui), rstBill));
				
				oBillQuote.setNodeKey( CheckNodeKey(sUsedKey + "C_", oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
				String sParentNodeKey = sUsedKey + oBillQuote.getTgtGridIndex();
				oBillQuote.setParentNodeKey( sParentNodeKey);
				oBillQuote.setNodeText(oBillQuote.getSrcBillID() + ":" + oBillQuote.getSrcBillTypeID());
				oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

				AddQuotePush(oBillQuote);
			}
			
			
			rstBill.bkNext();
		}

		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}
	
	
	
	/** 给定一个入库单据明细，查挂接它的出库目标单据 */
	static public int GetBillStockOut(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote) throws Throwable {
		// 源单据
		int lSrcGridIndex = GetSrcStockOutGridIndex(lBillTypeID);
		String sSrcShowKey = "RowNo1:ItemID:Qty";
		String sSrcCaption = "序:物料:数量";
		String sSrcDBName = "RowNo1,ItemID,Qty";
		
		final Env env = App.getEnv(ui);
		// The source is the given in detail alone, with DSourceID set to its own ID.
		String sSQL = "select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,0 as QuoteStatus,d.BillDtlID as DSourceID,"+
				"'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
						" where d.BillDtlID ="+lBillDtlID+
						" and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and M.StockMananged=1)";
		BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// 目标单据
		int lTgtGridIndex = GetTgtStockOutGridIndex(env, lBillTypeID);
		String sTgtShowKey = "RowNo1:ItemID:Qty:HookQty";
		String sTgtCaption = "序:物料:数量:目标基本数量";
		String sTgtDBName = "RowNo1,ItemID,Qty";

		// Every hook row here has ISBDETAILID equal to lBillDtlID, so the filter below always
		// finds the single source row, as long as that row passed the stock-managed check.
		String sSQLBill = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from (Select ISBDETAILID as DSourceID,OSBDETAILID as BillDtlID,HOOKQTY from SCM_INVENTORYHOOK where ISBDETAILID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lTgtGridIndex+" as GridIndex,0 as QuoteStatus,"+
					"'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
					") SB on IH.BillDtlID=SB.BillDtlID"+
					" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);

		for (int l = 0, lRstCount = rstBill.bkSize(); l < lRstCount; l++) {
			rstBillSetup.setFilter("BillDtlID=" + rstBill.bkGetInt("DSourceID"));
			if (rstBillSetup.bkSize() > 0) {
				rstBillSetup.bkFirst();
				BillQuotePush oBillQuote = new BillQuotePush();
				oBillQuote.setSrcBillID( rstBillSetup.bkGetInt("BillId"));
				oBillQuote.setSrcBillNo( rstBillSetup.bkGetString("No"));
				oBillQuote.setSrcBillTypeID( rstBillSetup.bkGetInt("BillTypeId"));
				oBillQuote.setSrcBillDtlID( rstBillSetup.bkGetInt("BillDtlID"));
				oBillQuote.setSrcStatus( rstBillSetup.bkGetInt("Status"));
				oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
				oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
				oBillQuote.setSrcShowText( GetFieldTexts(App.getEnv(ui), rstBillSetup));
				
				oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
				oBillQuote.setTgtBillNo( rstBill.bkGetString("No"));
				oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
				oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
				oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
				oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
				oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
				oBillQuote.setTgtShowText( GetFieldTexts(App.getEnv(ui), rstBill));
				
				oBillQuote.setNodeKey( CheckNodeKey("S_C_", oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
				String sParentNodeKey = "S_" + oBillQuote.getTgtGridIndex();
				oBillQuote.setParentNodeKey(sParentNodeKey);
				// Unlike the other two lookups, the node text names the target bill, the side
				// reached from the given detail.
				oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());
				oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

				AddQuotePush(oBillQuote);
			}
			
			
			rstBill.bkNext();
		}

		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}
}
