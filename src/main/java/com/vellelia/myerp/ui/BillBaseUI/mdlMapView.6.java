package com.vellelia.myerp.ui.BillBaseUI;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import java.util.HashMap;

/**
 * Holds the quote-push nodes that GetBillUsedOut returns. The array and count are shared static
 * state, so every caller reads the same storage.
 */
public class mdlMapView {
    private static BillQuotePush[] maBillSetup;
    private static int mlSetupCount;
    /**
     * Builds nodes linking one stock-bill detail (lBillDtlID) to the target details recorded
     * against it in SCM_ToManage. Only items whose CP_MaterialAW row has StockMananged=1 are kept
     * on either side. sStockType only affects the node keys.
     */
    public static int GetBillUsedOut(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote, int sStockType) throws Throwable {
       
        BKRowSet rstBill;
        //出库
        //1、获取源单出库依据分组对象标识
        int lSrcGridIndex = GetSrcStockOutGridIndex(lBillTypeID) ;
        // Keys and captions are ':'-separated and DB names ','-separated. All three must list
        // their columns in the same order.
        String sSrcShowKey = "RowNo1:ItemID:Qty" ;
        String sSrcCaption = "序:物料:数量";
        String sSrcDBName = "RowNo1,ItemID,Qty";
        // DSourceID is the detail's own ID. Every target row's DSourceID equals lBillDtlID, so the
        // filter below can match this row.
        String sSQL="select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,"
        		+ "0 as QuoteStatus,d.BillDtlID as DSourceID,'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d "
        		+ "on h.BillId=d.BillID  where d.BillDtlID ="+lBillDtlID
        		+ " and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and M.StockMananged=1)";
        Env env = App.getEnv(ui);
        BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
        
        //目标单据
        //3、获取目标依据分组对象标识
        int lTgtGridIndex = GetTgtStockOutGridIndex(env, lBillTypeID) ;
        // HookQty is not in sTgtDBName. The outer select supplies it from the SCM_ToManage
        // subquery (IH.HookQty).
        String sTgtShowKey = "RowNo1:ItemID:Qty:HookQty";
        String sTgtCaption = "序:物料:数量:目标基本数量";
        String sTgtDBName = "RowNo1,ItemID,Qty";
        // Rows where StockBillID equals ISBDETAILID are excluded. The EXISTS filter on SB.ItemID
        // also drops IH rows with no matching stock-bill detail, because their SB columns are
        // null.
        sSQL = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,"+
    		   "SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from "
            		+ "(Select ISBDETAILID as DSourceID,StockBillID as BillDtlID,HOOKQTY " 
            		+ "from SCM_ToManage where StockBillID<>ISBDETAILID and ISBDETAILID="+lBillDtlID+") IH "
            		+ "left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"
            		+ lTgtGridIndex+" as GridIndex,0 as QuoteStatus,'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d "
            		+ "on h.BillId=d.BillID ) SB on IH.BillDtlID=SB.BillDtlID where"
            		+ " exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
        rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
        String sUsedKey ="U_"+sStockType;
        
        int lRstCount =  rstBill.bkSize();
        // rstBill advances only at the end of each pass. Every pass reads its current row, even
        // when no source row matches.
        for(int l=0;l<lRstCount;l++) {
        	// If the source item failed the stock-managed check, this filter is empty and no node
        	// is added for this target row.
        	rstBillSetup.setFilter("BillDtlID="+rstBill.bkGetInt("DSourceID"));
        	if(rstBillSetup.bkSize()>0) {
        		   // Move to the first filtered row before reading.
        		   rstBillSetup.bkFirst();
            	   BillQuotePush oBillQuote = new BillQuotePush();
                   oBillQuote.setSrcBillID(rstBillSetup.bkGetInt("BillId"));
                   oBillQuote.setSrcBillNo(rstBillSetup.bkGetString("No"));
                   oBillQuote.setSrcBillTypeID(rstBillSetup.bkGetInt("BillTypeId"));
                   oBillQuote.setSrcBillDtlID(rstBillSetup.bkGetInt("BillDtlID"));
                   oBillQuote.setSrcStatus(rstBillSetup.bkGetInt("Status"));
                   oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
                   oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
                   oBillQuote.setSrcShowText(GetFieldTexts(App.getEnv(ui), rstBillSetup));
                   oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
            	   oBillQuote.setTgtBillNo(rstBill.bkGetString("No"));
                   oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
                   oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
            	   oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
                   oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
                   oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
                   oBillQuote.setTgtShowText(GetFieldTexts(App.getEnv(ui), rstBill));
                   //标识节点
                   oBillQuote.setNodeKey(CheckNodeKey(sUsedKey+"C_",oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
                   // Example: sStockType=1 with target grid 2 gives parent key "U_12".
                   String sParentNodeKey = sUsedKey+oBillQuote.getTgtGridIndex();
                   oBillQuote.setParentNodeKey(sParentNodeKey);
                   // Node text is "targetBillID:targetBillTypeID".
                   oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());
                   oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));
                   AddQuotePush(oBillQuote);
        	}
        	rstBill.bkNext();
        }
    aBillQuote.refValue = maBillSetup;
    return mlSetupCount;
    }
    /**
     * Returns 2 when CheckBillTypeByID matches "0,9,0", otherwise 1.
     */
    private static int GetSrcStockInGridIndex(Env env, int lBillTypeID) throws Throwable {
    	if(mdlBillType.CheckBillTypeByID(env, lBillTypeID, "0,9,0")) {
            return	 2;
        }
    	return 1;
    }

    /**
     * Always 1; lBillTypeID is ignored.
     */
    private static int GetTgtStockInGridIndex(int lBillTypeID) {
        return 1;
    }

    /**
     * Always 1; lBillTypeID is ignored.
     */
    private static int GetSrcStockOutGridIndex(int lBillTypeID) {
        return 1;
    }

    /**
     * Returns 2 when CheckBillTypeByID matches "0,9,0", otherwise 1.
     */
    private static int GetTgtStockOutGridIndex(Env env, int lBillTypeID) throws Throwable {
    	if(mdlBillType.CheckBillTypeByID(env, lBillTypeID, "0,9,0")) {
            return	 2;
    	}
    	return 1;
    }

    /**
     * 检查是否没有可让其作废的下游单据。
     * 若有，则抛错，不让其作废该单据。
     */
    public static void CheckStatusClosed(BillViewer oUIDoc) throws Throwable {
    	 Env env = App.getEnv(oUIDoc);
    	 int lBillID = oUIDoc.getBillDoc().getBillID();
    	 // Negative bill IDs return without any checks or insert.
    	 if (lBillID < 0) {
             return;
         }
         Boolean bISHook=false;	 
         // Hook mode is on only when HookType converts to 0.
         if(VariantConvertor.toInt(mdlBussMain.GetBussInfo(oUIDoc,"HookType"))==0) {
        	bISHook=true;	 
         }
         int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
         String sErr = "";
         BKRowSet rstBill;
         RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
         int lCount = mdlBillType.GetPushSetup(env, lBillTypeID, refSetup);
         TypeQuoteSetup[] oSetups = refSetup.getValue();
         // Keyed by bill No, so each number is reported once across all setups and both downstream
         // queries.
         HashMap<String, Integer> oColSetup = new HashMap<String, Integer>();
         int lMaxBillID = 0;
         Boolean bInsert = false;
         
         for (int i = 0; i < lCount; i++) {
             TypeQuoteSetup oSetup = oSetups[i];
             int iQuoteStatus = oSetup.getQuoteStatus();
             //源单据
             //1、获取源单据类型并循环处理
             RefParameter<Integer[]> refSrcBillTypeID = new RefParameter<Integer[]>();
             // lBillTypeCount bounds j. The grid, DSource and show-key arrays below are read at
             // the same index j.
             int lBillTypeCount = GetBillTypeIDs(env, oSetup.getSrcBillTypeID(), refSrcBillTypeID);
             
             Integer[] asSrcBillTypeID = refSrcBillTypeID.getValue();
             //2、获取源单依据分组对象标识
             RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();
             GetSrcGridIndexByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(), refSrcGrid);
             Integer[] asSrcGrid = refSrcGrid.getValue();
             //3、获取源单对象关系标识
             RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
             GetSrcDSourceByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(), refSrcDSource);
             String[] asSrcDSource = refSrcDSource.getValue();
             //4、获取源单对象分组标识显示列
             RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
             GetSrcShowKeyByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(),oSetup.getSrcShowKey(), refSrcShowKey);
             String[] asSrcShowKey = refSrcShowKey.getValue();
             //目标单据
             //2、获取目标单据
             Integer[] asBillTypeID = new Integer[1];
             asBillTypeID[0] = oSetup.getTgtBillTypeID(); 
             //3、获取目标依据分组对象标识
             RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();
             GetTgtGridIndexByTypeID(env, iQuoteStatus, asBillTypeID[0], refTgtGrid);
             Integer[] asTgtGrid = refTgtGrid.getValue();
             //4、获取目标对象关系标识
             RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();
             GetTgtDSourceByTypeID(env, iQuoteStatus, asBillTypeID[0], refTgtDSource);
             String[] asTgtDSource = refTgtDSource.getValue();
             //5、获取目标对象分组标识显示列
             RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();
             GetTgtShowKeyByTypeID(env, iQuoteStatus,asBillTypeID[0], oSetup.getTgtShowKey(), refTgtShowKey);
             String[] asTgtShowKey = refTgtShowKey.getValue();
             for (int j = 0; j < lBillTypeCount; j++) {
                 String sSQLBill = "";                
                     //源单据
     
                    RefParameter<String[]> refSrcName = new RefParameter<String[]>();
                    RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
                    RefParameter<String> refSrcGridFilter = new RefParameter<String>();
                    RefParameter<String> refsSrcDSource = new RefParameter<String>();
                    RefParameter<String> refSrcDBName = new RefParameter<String>();
                    RefParameter<String> refSrcCaption = new RefParameter<String>();
                     //4、标准源/目标表得到SQL
                    int iSrcGrid = -1;
            		// In hook mode with quote status 2, the source grid is parked in iSrcGrid and
            		// -1 is passed instead. The real grid is used again for the max-BillID query
            		// further down.
            		if(bISHook &&iQuoteStatus ==2&&  mdlBillType.IsInBillTypeByID(env, asSrcBillTypeID[j], "1:1;1:2")) {
            			iSrcGrid =asSrcGrid[j];
            			asSrcGrid[j] = -1 ;
            		}
                    GetSQLDate(env, asSrcBillTypeID[j], asSrcGrid[j], asSrcDSource[j], asSrcShowKey[j], refSrcName,refSrcGridIndex,refSrcGridFilter,refsSrcDSource,refSrcDBName,refSrcCaption);
                    String[] asSrcName = refSrcName.getValue();
                    int lSrcGridIndex = refSrcGridIndex.getValue();
                    String sSrcGridFilter = refSrcGridFilter.getValue();
                    String sSrcDSource = refsSrcDSource.getValue();
                    String sSrcDBName = refSrcDBName.getValue();
                    String sSrcCaption = refSrcCaption.getValue();
                    
                     // One table name means header only, so IDs are header BillIDs. Two names join
                     // header and detail and return detail IDs. The target DSource column is
                     // matched against whichever kind this yields.
                     if (asSrcName.length == 1) {
                         sSQLBill = "select h.BillID as ID from " + asSrcName[0] + " h "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j]
                                 + sSrcGridFilter 
                                 + " and h.BillID = " + lBillID;
                     } else {
                         sSQLBill = "select d.BillDtlID as ID from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and h.BillID=" + lBillID ;
                     }
                     String sSQL = "";
                     RefParameter<String[]> refTgtName = new RefParameter<String[]>();
                     RefParameter<Integer> refTgtGridIndex = new RefParameter<Integer>();
                     RefParameter<String> refTgtGridFilter = new RefParameter<String>();
                     RefParameter<String> refsTgtDSource = new RefParameter<String>();
                     RefParameter<String> refTgtDBName = new RefParameter<String>();
                     RefParameter<String> refTgtCaption = new RefParameter<String>();
                     //目标单据
                     GetSQLDate(env, asBillTypeID[0], asTgtGrid[0], asTgtDSource[0], asTgtShowKey[0], refTgtName,refTgtGridIndex,refTgtGridFilter,refsTgtDSource,refTgtDBName,refTgtCaption);
                     String[] asTgtName = refTgtName.getValue();
                     int lTgtGridIndex = refTgtGridIndex.getValue();
                     String sTgtGridFilter = refTgtGridFilter.getValue();
                     String sTgtDSource = refsTgtDSource.getValue();
                     // Same hook condition: the target side is matched on its DSourceID column
                     // instead of the configured one.
                     if(bISHook &&iQuoteStatus ==2&&  mdlBillType.IsInBillTypeByID(env, asBillTypeID[0], "2:1;2:2;3:1;3:2")) {
            			 sTgtDSource="DSourceID";

            		}
                     String sTgtDBName = refTgtDBName.getValue();
                     String sTgtCaption = refTgtCaption.getValue();
                     //6、循环提取下游单据
                     //2、获取目标单据
                     if (asTgtName.length == 1) {
                          // Downstream bills with status 12 are not counted.
                          sSQL = "select distinct h.BillID,h.No,h.BillTypeId from "
                                 + asTgtName[0] + " h,( " + sSQLBill + ") sSqlBill "
                                 + " where h.Status<>12"
                                 + " and h.BillTypeID=" + asBillTypeID[0] 
                                 + sTgtGridFilter
                                 + " and " + sTgtDSource + "=sSqlBill.ID "
                          		 + " order by h.No";
                     } else {
                         sSQL = "select distinct h.BillID,h.No,h.BillTypeId from "
                                 + asTgtName[0] + " h join " + asTgtName[1] + " d on h.BillId=d.BillID,( "
                                 + sSQLBill + ") sSqlBill"
                                 + " where h.Status<>12"
                                 + " and h.BillTypeID=" + asBillTypeID[0] 
                                 + sTgtGridFilter
                                 + " and " + sTgtDSource + "=sSqlBill.ID "
                                 + " order by h.No";
                    }
                    // This is the first of two downstream lookups; both feed sErr and oColSetup.
                    BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
                    if(rstBillSetup.bkSize()>0){
                        for (int l = 0; l < rstBillSetup.bkSize(); l++) {
                            String sNO = rstBillSetup.bkGetString("No");
                            if (!oColSetup.containsKey(sNO)) {
                                sErr += mdlBillType.GetBillTypeByID(env, rstBillSetup.bkGetInt("BillTypeId")) + "：" + sNO + "\r\n";
                                oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
                            }
                            rstBillSetup.bkNext();
                        }
                    }
                    
                    // Follows SCM_INVENTORYHOOK from this bill's IDs (ISBDETAILID) to hooked
                    // stock-bill details (OSBDETAILID).
                    String sTmpSql="select OSBDETAILID from SCM_INVENTORYHOOK hk,("+sSQLBill+") sSqlBill "
              			  +"where hk.ISBDETAILID=sSqlBill.ID";
                    	
                    sSQL = "select distinct h.BillID,h.No,h.BillTypeId from SCM_StockBill h "
                          + " join SCM_StockBillDtl d on h.BillId=d.BillID,("+sTmpSql+") tmp "
                          + " where h.Status<>12 and d.BillDtlID=tmp.OSBDETAILID";
                    rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
                    
                     
                    if(rstBillSetup.bkSize()>0){
                        for (int l = 0; l < rstBillSetup.bkSize(); l++) {
                            String sNO = rstBillSetup.bkGetString("No");
                            if (!oColSetup.containsKey(sNO)) {
                                sErr += mdlBillType.GetBillTypeByID(env, rstBillSetup.bkGetInt("BillTypeId")) + "：" + sNO + "\r\n";
                                oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
                            }
                            rstBillSetup.bkNext();
                        }
                    }
                    
                    // Restores the grid parked above, so the DSource lookup uses the real grid.
                    if(iSrcGrid >-1) {
                    	 GetSQLDate(env, asSrcBillTypeID[j], iSrcGrid, asSrcDSource[j], asSrcShowKey[j], refSrcName,refSrcGridIndex,refSrcGridFilter,refsSrcDSource,refSrcDBName,refSrcCaption);
                         asSrcName = refSrcName.getValue();
                         lSrcGridIndex = refSrcGridIndex.getValue();
                         sSrcGridFilter = refSrcGridFilter.getValue();
                         sSrcDSource = refsSrcDSource.getValue();
                         sSrcDBName = refSrcDBName.getValue();
                         sSrcCaption = refSrcCaption.getValue();
                    }
 
                    
                     // Collects this bill's own DSource values. The next step wraps this query.
                     if (asSrcName.length == 1) {
                    	 sSQLBill = "select "+sSrcDSource+" as DSourceID from " + asSrcName[0] + " h "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j]
                                 + sSrcGridFilter 
                                 + " and h.BillID = " + lBillID;
                     } else {
                    	 sSQLBill = "select "+sSrcDSource+" as DSourceID from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and h.BillID=" + lBillID ;
                     }
                     
                     // Finds the largest BillID of this source type sharing any positive DSource
                     // value with this bill. This bill itself can be included.
                     if (asSrcName.length == 1) {
                         sSQLBill = "select max(h.BillID) as BillID from " + asSrcName[0] + " h "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and " + sSrcDSource + " >0 and "+sSrcDSource+" in ("+sSQLBill+")" ;
                     } else {
                         // Yields 0 when nothing matches. 0 never passes the strict check below,
                         // because lMaxBillID starts at 0.
                         sSQLBill = "select coalesce(max(h.BillID),0) as BillID from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID " 
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and " + sSrcDSource + " >0 and "+sSrcDSource+" in ("+sSQLBill+")" ;
                     }
                     
                     //5、提取源信息
                     rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);
                     
   
                     if(rstBill.bkSize()>0) {	 
                         // Keeps the largest BillID over all setups and source types. bInsert is
                         // set only when a value above 0 is found.
                         if(lMaxBillID < rstBill.bkGetInt("BillID") ) {
                     		lMaxBillID=rstBill.bkGetInt("BillID");
                     		bInsert=true;
                     	}	
                     }
             }
         }
        
         // Runs before the insert, so nothing is written when downstream bills remain.
         if(sErr.length() > 0) {
        	 throw new BKError("单据不能作废，因为还有以下相关联的单据没有被作废：\r\n"+sErr);
         }
         if(bInsert) {
	         // One row per call, holding the bill and the largest related BillID found.
	         String sInsertSQL = "insert into SCM_CheckStatusClosed(BillID,MaxBillID) values("+lBillID+","+lMaxBillID+")";
	         BillMidLib.MBillContext_DBQuery(sInsertSQL, false, true, env);
         }
    }
}
