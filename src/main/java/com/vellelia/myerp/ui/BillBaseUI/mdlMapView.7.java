package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Checks the bills linked to a bill that is being restarted, and refuses the restart while any of
 * them still blocks it.
 */
public class mdlMapView {

	/*
	 * 检查重启的单据的相关单据是不是全部被重启
	 * */
	public static void CheckStatusClosedReserve(BillViewer ui) throws Throwable {
		// Builds three lists: linked bills not restarted, linked bills added after the close, and
		// stock shortages. The first non-empty list is thrown as a BKError. The
		// SCM_CheckStatusClosed row is deleted only when all three are empty.
		Env env = App.getEnv(ui);
		
		int lBillID = ui.getBillDoc().getBillID();
		// A negative BillID skips every check and also leaves the close record in place.
		if(lBillID < 0)
			return;
		Boolean bISHook = false;
		// HookType 0 switches on the stock-hook rules applied further down.
		if(VariantConvertor.toInt(mdlBussMain.GetBussInfo(ui,"HookType")) == 0)
			bISHook = true;
		int lBillTypeID = VariantConvertor.toInt(ui.getValue("BillTypeID"));
		
		String sErr = "";
		
		String sErrNewBill = "";
		
		String sErrStock = "";
		
		String sMaxSQL = "select MaxBillID from SCM_CheckStatusClosed where BillID="+lBillID;
		BKRowSet oRst =  BillMidLib.MBillContext_DBQuery(sMaxSQL, env);
		// Stays 0 when the bill has no close record, and then the new-bill check is skipped.
		int lOldMaxBillID = 0;
		if (oRst.bkSize() > 0) {
			lOldMaxBillID = oRst.bkGetInt("MaxBillID");
		}
		
		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		int lCount = mdlBillType.GetQuoteSetup(env,lBillTypeID,refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		HashMap<String,Integer> oColSetup = new HashMap<String,Integer>();		
		HashMap<String,String> oSqlVars= new HashMap<String,String>();
		
		String sSqlVarsKey = "";
		String sSqlVarValue ="";
		for(int i=0;i<lCount;i++){
			TypeQuoteSetup oSetup = oSetups[i];
			int iQuoteStatus = oSetup.getQuoteStatus();
			
			RefParameter<Integer[]> refSrcBillTypeID = new RefParameter<Integer[]>(); 
			int lBillTypeCount = GetBillTypeIDs(env,oSetup.getSrcBillTypeID(),refSrcBillTypeID);
			Integer[] asSrcBillTypeID = refSrcBillTypeID.getValue();
			
			RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();
			GetSrcGridIndexByTypeID(env,iQuoteStatus,asSrcBillTypeID,oSetup.getTgtBillTypeID(),refSrcGrid);
			Integer[] asSrcGrid = refSrcGrid.getValue();
			
			RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
			GetSrcDSourceByTypeID(env,iQuoteStatus,asSrcBillTypeID,oSetup.getTgtBillTypeID(),refSrcDSource);
			String[] asSrcDSource = refSrcDSource.getValue();
			
			RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
			GetSrcShowKeyByTypeID(env,iQuoteStatus,asSrcBillTypeID,oSetup.getTgtBillTypeID(),oSetup.getSrcShowKey(),refSrcShowKey);
			String[] asSrcShowKey = refSrcShowKey.getValue();
			
			Integer[] asBillTypeID = new Integer[]{oSetup.getTgtBillTypeID()};
			
			RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();
			GetTgtGridIndexByTypeID(env,iQuoteStatus,asBillTypeID[0],refTgtGrid);
			Integer[] asTgtGrid = refTgtGrid.getValue();
			
			RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();
			GetTgtDSourceByTypeID(env,iQuoteStatus,asBillTypeID[0],refTgtDSource);
			String[] asTgtDSource = refTgtDSource.getValue();	
			
			RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();
			GetTgtShowKeyByTypeID(env,iQuoteStatus,asBillTypeID[0],oSetup.getTgtShowKey(),refTgtShowKey);
			String[] asTgtShowKey = refTgtShowKey.getValue();
			
			for(int j=0;j<lBillTypeCount;j++){
				// One key per setup i and source type j, so each pair gets its own entry in
				// oSqlVars.
				sSqlVarsKey = "1"+"_"+i+"_"+j;
				//目标单据sql
				String sSQL = "";
				RefParameter<String[]> refTgtName = new RefParameter<String[]>();
				RefParameter<Integer> refTgtGridIndex = new RefParameter<Integer>();
				RefParameter<String> refTgtGridFilter = new RefParameter<String>();
				RefParameter<String> refsTgtDSource = new RefParameter<String>();
				RefParameter<String> refTgtDBName = new RefParameter<String>();
				RefParameter<String> refTgtCaption = new RefParameter<String>();
				
				GetSQLDate(env,asBillTypeID[0],asTgtGrid[0],
						asTgtDSource[0],asTgtShowKey[0],
						refTgtName,refTgtGridIndex,
						refTgtGridFilter,refsTgtDSource,
						refTgtDBName,refTgtCaption);
				
				String[] asTgtName = refTgtName.getValue();
				int lTgtGridIndex = refTgtGridIndex.getValue();
				String sTgtGridFilter = refTgtGridFilter.getValue();
				String sTgtDSource = refsTgtDSource.getValue();
				//库存挂接流程调:2:1/2:2-->3:1/3:2;1:1/1:2<--2:1/2:2
				if(bISHook){
					if(iQuoteStatus==2){
						if(mdlBillType.IsInBillTypeByID(env, asBillTypeID[0],
								"2:1;2:2;3:1;3:2")){
							sTgtDSource = "DSourceID";
						}
					}
				}
				String sTgtDBName = refTgtDBName.getValue();
				String sTgtCaption = refTgtCaption.getValue();
				// Identifies the target query by link column, type, filter, bill and table names.
				// It is checked before the blocks that depend only on the target side, so those
				// blocks run once per distinct target query rather than once per source type.
				sSqlVarValue = ""+sTgtDSource+"_"+asBillTypeID[0]+"_"+sTgtGridFilter+"_"+lBillID+"_"+asTgtName[0];
				
				// One table name means header only. Two names mean header h joined to detail d on
				// BillID.
				if(asTgtName.length == 1){
					sSQL = "select "+sTgtDSource+" from "+asTgtName[0]+" h "
					+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
				}
				else{
					sSqlVarValue+="_"+asTgtName[1];
					sSQL = "select "+sTgtDSource+" from "+asTgtName[0]+" h join "+asTgtName[1]+" d on h.BillId=d.BillID "
					+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
				}
				
				String sSQLBill = "";
				
				//源单据
				RefParameter<String[]> refSrcName = new RefParameter<String[]>();
				RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
				RefParameter<String> refSrcGridFilter = new RefParameter<String>();
				RefParameter<String> refsSrcDSource = new RefParameter<String>();
				RefParameter<String> refSrcDBName = new RefParameter<String>();
				RefParameter<String> refSrcCaption = new RefParameter<String>();
				//库存挂接流程调:2:1/2:2-->3:1/3:2;1:1/1:2<--2:1/2:2
				if(bISHook){
					// This writes -1 into asSrcGrid[j] before GetSQLDate, so the source query for
					// these types is built with grid -1.
					if(iQuoteStatus==2){
						if(mdlBillType.IsInBillTypeByID(env, asSrcBillTypeID[j],
								"1:1;1:2")){
							asSrcGrid[j] = -1;
						}
					}
				}							
				GetSQLDate(env,asSrcBillTypeID[j],asSrcGrid[j],
						asSrcDSource[j],asSrcShowKey[j],
						refSrcName,refSrcGridIndex,
						refSrcGridFilter,refsSrcDSource,
						refSrcDBName,refSrcCaption);
				
				String[] asSrcName = refSrcName.getValue();
				int lSrcGridIndex = refSrcGridIndex.getValue();
				String sSrcGridFilter = refSrcGridFilter.getValue();
				String sSrcDSource = refsSrcDSource.getValue();
				String sSrcDBName = refSrcDBName.getValue();
				String sSrcCaption = refSrcCaption.getValue();
				// A header-only source matches the link value on h.BillID. With a detail table it
				// matches on d.BillDtlID.
				if(asSrcName.length == 1){
					//表头
					sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from "+asSrcName[0]+" h join ("+sSQL+") bt" 
							+" on h.BillID=bt."+sTgtDSource+" where h.Status=12"
							+" and h.BillTypeID="+asSrcBillTypeID[j]+sSrcGridFilter
							+" order by h.No";
				}
				else{
					sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from "+asSrcName[0]+" h join "+asSrcName[1]+" d on h.BillId=d.BillID"
						+" join ("+sSQL+") bt on d.BillDtlID=bt."+sTgtDSource+" where h.Status=12"
						+" and h.BillTypeID="+asSrcBillTypeID[j]+sSrcGridFilter
						+" order by h.No";
				}
				
				BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQLBill, env);
				
				if(rstBillSetup.bkSize() > 0){
					for(int l=0;l<rstBillSetup.bkSize();l++){
						String sNO = rstBillSetup.bkGetString("No");
						// oColSetup is keyed by bill No and shared by all checks, so each No is
						// reported once and only in the first list that finds it. For example, a
						// bill already listed as not restarted is left out of the new-bill and
						// stock lists.
						if(!oColSetup.containsKey(sNO)){					
							sErr+=mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("BillTypeId"))+"："+sNO+"\r\n";
							oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
						}
						rstBillSetup.bkNext();
					}
				}
				
				if(!oSqlVars.containsValue(sSqlVarValue)){
					oSqlVars.put(sSqlVarsKey,sSqlVarValue);
					
					// ID is the header BillID or the detail BillDtlID. It is matched against
					// OSBDETAILID in SCM_INVENTORYHOOK.
					if(asTgtName.length == 1){
						sSQL = "select h.BillID as ID from "+asTgtName[0]+" h "
						+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
					}
					else{
						sSQL = "select d.BillDtlID as ID from "+asTgtName[0]+" h join "+asTgtName[1]+" d on h.BillId=d.BillID "
						+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
					}
					
					// Stock bills whose hooked inbound details (ISBDETAILID) are tied to this bill
					// and still have Status 12.
					sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "
					+" join (select ib.ISBDETAILID from SCM_INVENTORYHOOK ib join ("+sSQL+") bb"
					+" on ib.OSBDETAILID=bb.ID) a on a.ISBDETAILID = d.BillDtlID ";
					
					sSQLBill+=" where h.Status=12 ";
					
					rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQLBill, env);
						
					if(rstBillSetup.bkSize() > 0){
						for(int l=0;l<rstBillSetup.bkSize();l++){
							String sNO = rstBillSetup.bkGetString("No");
							if(!oColSetup.containsKey(sNO)){
								sErr+=mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("BillTypeId"))+"："+sNO+"\r\n";
								oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
							}
							rstBillSetup.bkNext();
						}
					}

					//新增的单据
					if(lOldMaxBillID>0){
						//源单据
						if(asTgtName.length == 1){
							// This query lists the link values of the current bill. It is used as
							// the IN subquery of the target query built next.
							sSQLBill = "select "+sTgtDSource+" as DSourceID from "
								+asTgtName[0]+" h "
								+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
								+" and h.BillID = "+lBillID;
						}
						else{
							sSQLBill = "select "+sTgtDSource+" as DSourceID from "+asTgtName[0]+" h join "+asTgtName[1]
								+" d on h.BillId=d.BillID "
								+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
								+" and h.BillID="+lBillID;
						}
						//目标单据
						if(asTgtName.length == 1){
							// Target-type bills with a BillID above the MaxBillID recorded at
							// close time that reference the same link values. These are bills
							// created after the close.
							sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from "+asTgtName[0]+" h "
							+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
							+" and h.BillID>"+lOldMaxBillID+" and "+sTgtDSource+" in (" + sSQLBill + ")";
						}
						else{
							sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId  from "+asTgtName[0]+" h join "+asTgtName[1]
							+" d on h.BillId=d.BillID "
							+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
							+" and h.BillID>"+lOldMaxBillID+" and "+sTgtDSource+" in (" + sSQLBill + ")";
						}
					
						rstBillSetup = BillMidLib.MBillContext_DBQuery(
								sSQLBill, env);
						if(rstBillSetup.bkSize() > 0){
							for(int l=0;l<rstBillSetup.bkSize();l++){
								String sNO = rstBillSetup.bkGetString("No");
								if(!oColSetup.containsKey(sNO)){
									sErrNewBill+=mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("BillTypeId"))+"："+sNO+"\r\n";
									oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
								}
								rstBillSetup.bkNext();
							}
						}
					}
					//库存不足
					sSQLBill = "select sb.BillID,sb.No,usb.RowNo1,usb.ItemID,usb.BasicQty,usb.SrcNo,usb.SrcBillTypeID,usb.SrcBasicQty,usb.HookQty,usb.SumHookQty,usb.UnHookQty from "
					+"SCM_StockBill sb join "+
					" (select sbd.BillID,sbd.RowNo1,sbd.ItemID,sbd.BasicQty,"
					+"uh.SrcNo,uh.SrcBillTypeID,uh.SrcBasicQty,uh.HookQty,uh.SumHookQty,uh.UnHookQty from "+ 
					"SCM_StockBillDtl sbd join "+
					" (select ih.OSBDETAILID,ih.HookQty,"+
					"uih.SrcNo,uih.SrcBillTypeID,uih.SrcBasicQty,uih.SumHookQty,uih.UnHookQty from"+
					" SCM_InventoryHook ih join "+
					" (select h.No as SrcNo,h.BillTypeID as SrcBillTypeID,d.ISBDETAILID,d.SrcBasicQty,d.SumHookQty,d.UnHookQty from"+
					" SCM_StockBill h join "+
					" (select ssb.BillID,inh.ISBDETAILID,ssb.BasicQty as SrcBasicQty,inh.SumHookQty,(ssb.BasicQty-inh.SumHookQty) as UnHookQty from"+
					" SCM_StockBillDtl ssb join "+
					" (select ISBDETAILID,sum(HOOKQTY) as SumHookQty from SCM_InventoryHook where ISBDETAILID in "+
					" (select ISBDETAILID from SCM_InventoryHook where OSBDETAILID in ("+sSQL+")) and OSBDETAILID in " +
					" (select BillDtlID from SCM_StockBillDtl where BillID in (select BillID from SCM_StockBill where Status>=10 and Status<12))"+
					" group by ISBDETAILID) inh on ssb.BillDTLID=inh.ISBDETAILID "+
					" ) d on h.BillID=d.BillID"+
					") uih on ih.ISBDETAILID=uih.ISBDETAILID"+
					" where ih.HookQty+uih.SumHookQty>uih.SrcBasicQty"+
					") uh on uh.OSBDETAILID=sbd.BillDtlID"+
					" where sbd.BillID="+lBillID+") usb on sb.BillID=usb.BillId";
					
					// For each inbound detail hooked to this bill, HookQty is summed over hooks
					// whose outbound bill has Status 10 or 11. A row is reported when this bill's
					// HookQty plus that sum exceeds the inbound BasicQty. For example, with
					// inbound 100, 70 used elsewhere and this hook at 40, 40+70 > 100 and the
					// shortage is 10.
					sSQLBill = "select sb.BillID,sb.No,usb.RowNo1,usb.ItemID,usb.BasicQty,usb.SrcNo,usb.SrcBillTypeID,usb.SrcBasicQty,usb.HookQty,usb.SumHookQty,usb.UnHookQty from "
					+"SCM_StockBill sb join ("+
					"select sbd.BillID,sbd.RowNo1,sbd.ItemID,sbd.BasicQty,"
					+"uh.SrcNo,uh.SrcBillTypeID,uh.SrcBasicQty,uh.HookQty,uh.SumHookQty,uh.UnHookQty from "+ 
					"SCM_StockBillDtl sbd join "+
					" (select ih.OSBDETAILID,ih.HookQty,"+
					"uih.SrcNo,uih.SrcBillTypeID,uih.SrcBasicQty,uih.SumHookQty,uih.UnHookQty from"+
					" SCM_InventoryHook ih join "+
					" (select h.No as SrcNo,h.BillTypeID as SrcBillTypeID,d.ISBDETAILID,d.SrcBasicQty,d.SumHookQty,d.UnHookQty from"+
					" SCM_StockBill h join "+
					" (select ssb.BillID,inh.ISBDETAILID,ssb.BasicQty as SrcBasicQty,inh.SumHookQty,(ssb.BasicQty-inh.SumHookQty) as UnHookQty from"+
					" SCM_StockBillDtl ssb join "+
					" (select eb.ISBDETAILID,sum(eb.HOOKQTY) as SumHookQty from SCM_InventoryHook eb join ("+
					"select ib.ISBDETAILID from SCM_InventoryHook ib join ("+sSQL+") bb"
					+" on ib.OSBDETAILID=bb.ID "
					+") db on eb.ISBDETAILID=db.ISBDETAILID "
					+"join (select sb.BillDtlID from SCM_StockBillDtl sb "
					+"join SCM_StockBill tb "
					+"on sb.BillID=tb.BillID where tb.Status>=10 and tb.Status<12"
					+") lb on eb.OSBDETAILID=lb.BillDtlID "
					+"group by eb.ISBDETAILID"
					+") inh on ssb.BillDTLID=inh.ISBDETAILID "
					+") d on h.BillID=d.BillID"
					+") uih on ih.ISBDETAILID=uih.ISBDETAILID "
					+"where ih.HookQty+uih.SumHookQty>uih.SrcBasicQty"
					+") uh on uh.OSBDETAILID=sbd.BillDtlID "
					+"where sbd.BillID="+lBillID+") usb on sb.BillID=usb.BillId";
					
					rstBillSetup = BillMidLib.MBillContext_DBQuery(
							sSQLBill, env);
					
					if(rstBillSetup.bkSize() > 0){
						for(int l=0;l<rstBillSetup.bkSize();l++){
							String sNO = rstBillSetup.bkGetString("No");
							if(!oColSetup.containsKey(sNO)){
								BigDecimal lBasicQty = rstBillSetup.bkGetBigDecimal("BasicQty");
								BigDecimal lSrcBasicQty = rstBillSetup.bkGetBigDecimal("SrcBasicQty");
								BigDecimal lHookQty = rstBillSetup.bkGetBigDecimal("HookQty");
								BigDecimal lSumHookQty = rstBillSetup.bkGetBigDecimal("SumHookQty");
								BigDecimal lUnHookQty = rstBillSetup.bkGetBigDecimal("UnHookQty");
								String sItemID = GetExportFieldText(App.getEnv(ui),BillUIHelp.getMetaTable(mdlBillType.GetBillKeyByID(env,asBillTypeID[0])),
										"ItemID",rstBillSetup.bkGetString("ItemID"));
								
								sErrStock+="明细("+lTgtGridIndex+")序号："+rstBillSetup.bkGetString("RowNo1")
								+"，物料:"+sItemID+"，数量："+lBasicQty
								+",需要重启的库存数量："+lHookQty+",关联的库存来源"+mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("SrcBillTypeID"))
								+rstBillSetup.bkGetString("SrcNo")+"数量："+lSrcBasicQty+"，已用数量："+lSumHookQty
								+"，未用数量："+lUnHookQty+"，不足数量："
								+(lHookQty == null ? lSumHookQty.subtract(lSrcBasicQty) : lHookQty.add(lSumHookQty).subtract(lSrcBasicQty))+"\r\n";
								
								oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
							}
						}
					}
				}
			}
		}
		
		// The lists are thrown in fixed order, so a later list is never shown while an earlier one
		// is non-empty.
		if(sErr.length() > 0){
			throw new BKError("单据不能重启，因为还有以下相关联的单据没有被重启：\r\n"+sErr);
		}
		
		if(sErrNewBill.length() > 0){
			throw new BKError("单据不能重启，因为单据作废后新增了以下相关联的单据："+"\r\n"+sErrNewBill);
		}
		
		if(sErrStock.length() > 0){
			throw new BKError("单据不能重启，因为相关联的库存不足："+"\r\n"+sErrStock);
		}
		//删除本单的作废检查记录
		String sDeleteSQL = "delete from SCM_CheckStatusClosed where BillID="+lBillID;
		BillMidLib.MBillContext_DBQuery(sDeleteSQL, false, true, env);
	}
}
