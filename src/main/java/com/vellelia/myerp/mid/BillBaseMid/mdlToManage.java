/*
 * Records which inbound stock-bill detail lines supply the quantities on a sales-out, sales-return
 * or return bill, by writing rows to SCM_ToManage, and creates or removes the overage/shortage
 * stock bills produced by a stock-taking bill. The three allocation methods share one shape.
 * GetStockItemRst lists the bill's items, three queries load existing allocation totals, a pool of
 * allocatable SCM_ToManage rows and the bill's own lines, and then, item by item, pool rows are
 * reduced by what is already allocated and consumed greedily in BillDate order set by
 * SetStockRstSort. CreateStockTaking saves one new stock bill per checked, non-zero stock-taking
 * difference, and CreateStockTakingReserve deletes the bills linked to the current stock-taking
 * bill through DSourceID.
 */
package com.vellelia.myerp.mid.BillBaseMid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDate2Period;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;

import java.math.BigDecimal;

/**
 * All members are static and the class holds no fields, so every method works only on the
 * MBillContext passed in and the database reached through it.
 */
public class mdlToManage {
	
	// 取单据对应的库存明细
	public static BKRowSet GetStockItemRst(MBillContext oContext, int lBillID, int sStockType, Boolean bStockIn) throws Throwable {
		// Returns one row per distinct material (ID, StockMananged, DeliverStyle, IsMinus) that
		// appears on a detail line of bill lBillID whose warehouse has WareHouseType equal to
		// sStockType. Callers use StockMananged and IsMinus to choose which items to allocate, and
		// DeliverStyle to choose the sort order.
		String sSQL = "";
		// The only difference between the branches is the warehouse column joined: IStockID for
		// inbound lines, OStockID for outbound lines.
		if(bStockIn){
			// 查取入库物料
			sSQL =    	"select distinct ID,StockMananged,DeliverStyle,IsMinus "
						+ " from V_MATERIALAW M "
						+ " join (select ItemID from SCM_StockBillDtl S "						
						+ 			" join (select ID from CP_WareHouse where WareHouseType in ("+sStockType+")) W on S.IStockID=W.ID "
						+ 		" where BillID="+lBillID+") T "
						+ " on M.ID=T.ItemID";
		}else{
			// 查取出库物料
			sSQL =    	"select distinct ID,StockMananged,DeliverStyle,IsMinus "
						+ " from V_MATERIALAW M "
						+ " join (select ItemID from SCM_StockBillDtl S "						
						+ 			" join (select ID from CP_WareHouse where WareHouseType in ("+sStockType+")) W on S.OStockID=W.ID "
						+ 		" where BillID="+lBillID+") T"
						+ " on M.ID=T.ItemID";
		}
		
		// The row set comes back from CMidEntry.DBQuery unfiltered; callers walk it with bkNext
		// from its current position.
		return CMidEntry.DBQuery(oContext, sSQL);			
	}
	
	// 排序
	public static void SetStockRstSort(BKRowSet rstStock, int lDeliverStyle){
		// DeliverStyle 0 sorts oldest BillDate first; any other value sorts newest first. The
		// allocation loops consume pool rows in this order, so it decides which inbound lines are
		// drawn down first.
		if(lDeliverStyle==0)
			rstStock.bkSort("BillDate Asc");
		else
			rstStock.bkSort("BillDate Desc");
	}
	
	
	// 销售出库形成待核销记录
	public static Boolean SetToManageBySaleOut(MBillContext oContext, int lBillID, int sStockType) throws Throwable{
		// For each outbound line of a sales-out bill, splits its hooked quantity across the
		// matching pool rows and inserts one SCM_ToManage row per share. It returns false without
		// writing anything when the bill has no matching items, and true otherwise.
		try{			
			// The DBManager is used only for the INSERT statements below; the SELECTs go through
			// CMidEntry.DBQuery.
			DBManager oDBM = oContext.getDBM();
			
			// 取本单据对应的库存明细 
			BKRowSet rstStockItem = GetStockItemRst(oContext, lBillID, sStockType, false);
			// Loops below depend on this count: the item loop runs exactly lItemCount times,
			// advancing with bkNext.
			int lItemCount = rstStockItem.bkSize();
			// No item on a matching outbound warehouse means there is nothing to allocate.
			if(lItemCount<=0)
				return false;
			
			// 取已有的核销记录
			String sSQL = "select TM.ISBDetailID,TM.HookQty,DTL.BillDate,DTL.ItemID "
								+ "from (select TM1.ISBDetailID,Sum(TM1.HookQty) as HookQty "
										+ "from SCM_ToManage TM1 "
										+ "where exists (select Hook.OSBDetailID "
															+ "from SCM_InventoryHook Hook "
															+ "join SCM_StockBillDtl D  on "
																+ "Hook.OSBDetailID=D.BillDtlID "
															+ "join SCM_StockBill H on "
																+ "D.BillID=H.BillID "
															+ "where H.status<12 "
															+ "and Hook.OSBDetailID=TM1.StockBillID "
															+ "and exists(SELECT IH.ISBDetailID "
																			+ "FROM SCM_InventoryHook IH "
																			+ "where IH.ISBDetailID=Hook.ISBDetailID "
																			+ "and exists "
																				+ "(SELECT SBD.BillDtlID "
																						+ "FROM SCM_StockBillDtl SBD "
																						+ "WHERE SBD.BillDtlID=IH.OSBDetailID "
																						+ "and OStockID in (SELECT CP.ID "
																										+ "FROM CP_WareHouse CP "
																										+ "WHERE CP.ID=SBD.OStockID "
																										+ "and CP.WareHouseType in ("+sStockType+")) "
																								+ "and SBD.BillID=" + lBillID
																				+ "))) group by TM1.ISBDetailID) TM "
								+ "left join (select d.BillDtlID,h.BillDate,d.ItemID from SCM_StockBill h "
												+ "join SCM_StockBillDTL d on h.BillID=d.BillID) DTL on TM.ISBDetailID=DTL.BillDtlID";
			
			// Sums HookQty per ISBDetailID over SCM_ToManage rows whose StockBillID is an outbound
			// detail in SCM_InventoryHook on a bill with status below 12. The hook's inbound
			// detail must also be hooked by one of this bill's outbound lines. These totals are
			// what is already allocated against each inbound line.
			BKRowSet rstToManageIn = CMidEntry.DBQuery(oContext, sSQL);		
			
			// 随单核销填写了待核销记录
			sSQL = "select TM.StockBillID,TM.ISBDetailID,TM.HookQty,DTL.BillDate,DTL.ItemID "
								+ "from (select TM1.StockBillID,TM1.ISBDetailID,TM1.HookQty from SCM_ToManage TM1 "
											+ "where exists (SELECT IH.ISBDetailID FROM SCM_InventoryHook IH "
																+ "where IH.ISBDetailID=TM1.StockBillID "
																+ "and exists (SELECT SBD.BillDtlID FROM SCM_StockBillDtl SBD "
																						+ "WHERE SBD.BillDtlID=IH.OSBDetailID "
																						+ "and exists (SELECT CP.ID "
																										+ "FROM CP_WareHouse CP "
																										+ "WHERE CP.ID=SBD.OStockID "
																										+ "and CP.WareHouseType in ("+sStockType+")) and SBD.BillID="+lBillID+")) "
										+ ") TM "	
								+ "left join (select d.BillDtlID,h.BillDate,d.ItemID from SCM_StockBill h "
																		+ "join SCM_StockBillDTL d on h.BillID=d.BillID) DTL on TM.StockBillID=DTL.BillDtlID";
			
			// Pool of allocatable rows: SCM_ToManage rows whose StockBillID is an inbound detail
			// hooked by one of this bill's outbound lines. BillDate and ItemID come from that
			// StockBillID line, which makes per-item filtering and date sorting possible.
			BKRowSet rstToManage = CMidEntry.DBQuery(oContext, sSQL);			
			
			// 取单据上可待核销的记录
			sSQL    =  "SELECT IH.OSBDetailID,IH.ISBDetailID,IH.HookQty,DTL.BillDate,DTL.ItemID "
							+ "from (select TM1.OSBDetailID,TM1.ISBDetailID,TM1.HookQty "
									+ "FROM SCM_InventoryHook TM1 "
									+ "where exists (SELECT SBD.BillDtlID "
																	+ "FROM SCM_StockBillDtl SBD "
																	+ "WHERE SBD.BillDtlID=TM1.OSBDetailID "
																	+ "and exists (SELECT CP.ID "
																					+ "FROM CP_WareHouse CP "
																					+ "WHERE CP.ID=SBD.OStockID "
																					+ "and CP.WareHouseType in ("+sStockType+")) "
																							+ "and SBD.BillID=" + lBillID + ")"
									+ " ) IH "
							+ "left join (select d.BillDtlID,h.BillDate,d.ItemID "
														+ "from SCM_StockBill h join SCM_StockBillDTL d on h.BillID=d.BillID) DTL on IH.OSBDetailID=DTL.BillDtlID";
			
			// This bill's own hooks: one row per SCM_InventoryHook whose OSBDetailID is a line of
			// lBillID in a matching warehouse, with the hook quantity still to be allocated.
			BKRowSet rstStockBill = CMidEntry.DBQuery(oContext, sSQL);			
					
			
			// 开始计算待核销
			for(int l = 0; l<lItemCount; l++){
				// 是否管理库存数量
				if(rstStockItem.bkGetInt("StockMananged")!=0 && rstStockItem.bkGetInt("IsMinus")==0){
					// Only items with StockMananged other than 0 and IsMinus equal to 0 are
					// allocated; the other items are skipped and only advanced with bkNext.
					int lItemID = rstStockItem.bkGetInt("ID");
					// Read once per item and reused for both sort calls below.
					int lDeliverStyle = rstStockItem.bkGetInt("DeliverStyle");	// 发货方式
					
					// 随单上有核销记录				
					rstToManage.setFilter("ItemID="+lItemID);
					// bkSize after setFilter gives the count of filtered rows, and the following
					// loop depends on that count.
					int lCount = rstToManage.bkSize();		
					if(lCount>0){							
						// Sorting before bkFirst fixes the row order for the pass that nets
						// existing allocations.
						SetStockRstSort(rstToManage, lDeliverStyle);
						
						rstToManage.bkFirst();
						for(int i=0;i<lCount;i++){
							int lISBDetailID = rstToManage.bkGetInt("ISBDetailID");
							// Starting amount for this pool row, before already-allocated totals
							// are taken off.
							BigDecimal dQty = rstToManage.bkGetBigDecimal("HookQty");
							
							// 取已有核销记录
							rstToManageIn.setFilter("ISBDetailID="+lISBDetailID);
							// Nets out prior allocations. Example: pool HookQty 10 with an
							// existing total of 4 leaves 6, which is written back to the row. A
							// total of 12 gives -2 and raises BKError. With no matching total, the
							// row keeps its full HookQty.
							int lHookCount = rstToManageIn.bkSize();
							if(lHookCount>0){
								rstToManageIn.bkFirst();
								for(int j=0;j<lHookCount;j++){
									// rstToManageIn is grouped by ISBDetailID, so this loop
									// normally runs once, but it sums every filtered row.
									dQty = dQty.subtract(rstToManageIn.bkGetBigDecimal("HookQty"));
									rstToManageIn.bkNext();
								}
								// The remaining amount is written back to rstToManage so the
								// consumption pass below sees what is still free.
								if(dQty.compareTo(new BigDecimal(0))>=0){
									// 填待核销
									rstToManage.bkUpdateBigDecimal("HookQty", dQty);
								}else if(dQty.compareTo(new BigDecimal(0))<0){
									// A negative remainder means more is already allocated than
									// the pool row holds, and the whole method aborts with this
									// error.
									throw new BKError("销售出库数量大于采购入库数量！");									
								}
							 
							}
							
							// Moves to the next filtered pool row; the loop count was fixed from
							// bkSize before the loop began.
							rstToManage.bkNext();
						}
					}
								
					
					// 本单据出库库存明细核销
					rstStockBill.setFilter("ItemID="+lItemID);
					// Second pass: walk this bill's hooks for the item and consume pool rows.
					lCount = rstStockBill.bkSize();		
					if(lCount>0){							
						rstStockBill.bkFirst();
						for(int i=0;i<lCount;i++){
							int lISBDetailID = rstStockBill.bkGetInt("ISBDetailID");
							// StockBillID for the rows inserted below; the inbound side comes from
							// the consumed pool row.
							int lBillDtlID = rstStockBill.bkGetInt("OSBDetailID");
							BigDecimal dQty = rstStockBill.bkGetBigDecimal("HookQty");
							
							// 取待核销数据
							rstToManage.setFilter("StockBillID="+lISBDetailID);
							
							// This filter replaces the ItemID filter, so only pool rows belonging
							// to the hook's inbound detail remain.
							int lHookCount = rstToManage.bkSize();
							if(lHookCount>0){
								SetStockRstSort(rstToManage, lDeliverStyle);
								
								rstToManage.bkFirst();
								for(int j=0;j<lHookCount;j++){
									// HookQty here is the remaining amount after netting and after
									// earlier hooks in this method drew it down.
									BigDecimal dHookQty = rstToManage.bkGetBigDecimal("HookQty");
									// Exhausted pool rows (zero or less) are passed over without
									// inserting anything.
									if(dHookQty.compareTo(new BigDecimal(0))>0){
										// Takes part of the pool row when the need is smaller, or
										// when the need is already zero or less, and stops after
										// this row. Example: need 7 with sorted pool rows 5 and 4.
										// The first row gives 5 (need 2, row 0); the second gives
										// 2 (row left 2) and ends the loop.
										if(dQty.compareTo(dHookQty)<0 || dQty.compareTo(new BigDecimal(0))<=0){
											// One SCM_ToManage row per consumption, linking the
											// outbound line to the pool row's inbound detail with
											// the amount taken.
											sSQL = "insert into SCM_ToManage(StockBillID,ISBDetailID,HookQty) values("+lBillDtlID+","+rstToManage.bkGetInt("ISBDetailID")+","+dQty+")";
											oDBM.executeUpdate(sSQL);											
											// Lowering the in-memory pool amount keeps later hooks
											// of the same item from taking the same quantity
											// again.
											rstToManage.bkUpdateBigDecimal("HookQty", dHookQty.subtract(dQty));
											dQty = new BigDecimal(0);
											break;
										}else{
											// Whole pool row taken: the inserted amount is the
											// full remaining pool quantity.
											sSQL = "insert into SCM_ToManage(StockBillID,ISBDetailID,HookQty) values("+lBillDtlID+","+rstToManage.bkGetInt("ISBDetailID")+","+dHookQty+")";
											oDBM.executeUpdate(sSQL);
																			
											rstToManage.bkUpdateBigDecimal("HookQty", new BigDecimal(0));
											dQty = dQty.subtract(dHookQty);
											
											// An exact match ends the loop; otherwise the next
											// pool row supplies the rest.
											if(dQty.compareTo(new BigDecimal(0))==0){
												break;
											}
										}
									}
									// Reached only when the inner loop did not break, including
									// for skipped exhausted rows.
									rstToManage.bkNext();
								}
							}
							
							// Advances to the next hook of this item; no row is inserted for any
							// need left after the pool runs out.
							rstStockBill.bkNext();
						}
						
					}
				}	
				
				rstStockItem.bkNext();
			} 
			
			// True means the items were found, not that any row was inserted.
			return true;
		}catch(Throwable t){
			// The catch rethrows the same Throwable unchanged, so callers see the original error.
			throw t;			
		}
	}
	
	// 销售退货形成退库
	public static Boolean SetStockOutBySaleReturn(MBillContext oContext, int lBillID, int sStockType) throws Throwable{
		// Same allocation for a sales-return bill read on its inbound lines. Each line is tied to
		// the pool through its source return detail (SCM_SReturnDtl), and its BasicQty is split
		// across the pool rows of that return detail's source.
		try{			
			DBManager oDBM = oContext.getDBM();
			
			// 取本单据对应的库存明细 
			BKRowSet rstStockItem = GetStockItemRst(oContext, lBillID, sStockType, true);
			int lItemCount = rstStockItem.bkSize();
			if(lItemCount<=0)
				return false;
			
			// 取之前的核销记录
			String sSQL = "select TM.ISBDetailID,TM.HookQty,DTL.BillDate,DTL.ItemID "
								+ "from (select TM1.ISBDetailID,Sum(TM1.HookQty) as HookQty "
										+ "from SCM_ToManage TM1 "
										+ "where exists (SELECT SBD1.BillDtlID FROM SCM_StockBillDtl SBD1 WHERE SBD1.BillDtlID=TM1.StockBillID "
																						+ "and exists (SELECT CP.ID "
																										+ "FROM CP_WareHouse CP "
																										+ "WHERE CP.ID=SBD1.IStockID "
																										+ "and CP.WareHouseType in ("+sStockType+"))"
																										
																					+ " and exists (select SRD1.BillDtlID from SCM_SReturnDtl SRD1"
																								+ " where SRD1.BillDtlID=SBD1.DSourceID"
																								+ " and exists (SELECT SRD.DSourceID FROM SCM_SReturnDtl SRD"
																											+ " where SRD.DSourceID=SRD1.DSourceID"
																											+ " and exists (SELECT SBD2.DSourceID FROM SCM_StockBillDtl SBD2"
																														+ " WHERE SBD2.DSourceID=SRD.BillDtlID"
																														+ " and exists (SELECT CP.ID FROM CP_WareHouse CP WHERE CP.ID=SBD2.IStockID"
																																	+ " and CP.WareHouseType in ("+sStockType+")) and SBD2.BillID="+lBillID+"))))"
									+ " group by ISBDetailID) TM "
								+ "left join (select d.BillDtlID,h.BillDate,d.ItemID from SCM_StockBill h join SCM_StockBillDTL d on h.BillID=d.BillID) DTL on TM.ISBDetailID=DTL.BillDtlID";
			
			// Already-allocated totals per ISBDetailID. It counts SCM_ToManage rows whose
			// StockBillID is an inbound line in a matching warehouse that comes from a return
			// detail sharing its DSourceID with a return detail sourced by one of this bill's
			// lines.
			BKRowSet rstToManageIn = CMidEntry.DBQuery(oContext, sSQL);		
			
			// 随单核销填写了待核销记录
			sSQL = "select TM.StockBillID,TM.ISBDetailID,TM.HookQty,DTL.BillDate,DTL.ItemID "
								+ "from (select TM1.StockBillID,TM1.ISBDetailID,TM1.HookQty from SCM_ToManage TM1 "
											+ "where exists (SELECT SRD.DSourceID FROM SCM_SReturnDtl SRD "
																	+ "where SRD.DSourceID=TM1.StockBillID "
																	+ "and exists (SELECT SBD1.DSourceID FROM SCM_StockBillDtl SBD1 WHERE SBD1.DSourceID=SRD.BillDtlID "
																						+ "and exists (SELECT CP.ID "
																										+ "FROM CP_WareHouse CP "
																										+ "WHERE CP.ID=SBD1.IStockID "
																										+ "and CP.WareHouseType in ("+sStockType+")) and BillID="+lBillID+"))"
										+ ") TM "	
								+ "left join (select d.BillDtlID,h.BillDate,d.ItemID from SCM_StockBill h "
																		+ "join SCM_StockBillDTL d on h.BillID=d.BillID) DTL on TM.StockBillID=DTL.BillDtlID";
			
			// Pool rows: SCM_ToManage rows whose StockBillID is the DSourceID of a return detail
			// that is the source of one of this bill's inbound lines.
			BKRowSet rstToManage = CMidEntry.DBQuery(oContext, sSQL);			
			
			
			// 取销售出库上可待核销的记录
			sSQL    =  "SELECT SRD.DSourceID,SB.BillDtlID,SB.BasicQty,SB.BillDate,SB.ItemID FROM SCM_SReturnDtl SRD "
													+ "JOIN (SELECT h.BillDate,d.ItemID,d.DSourceID,d.BillDtlID,d.BasicQty "
																+ "FROM SCM_StockBill h "
																+ "JOIN SCM_StockBillDtl d on h.BillID=D.BillID "
																+ "WHERE exists (SELECT CP.ID "
																						+ "FROM CP_WareHouse CP "
																						+ "WHERE CP.ID=D.IStockID "
																						+ "and CP.WareHouseType in ("+sStockType+"))"
																								+ " and d.BillID="+lBillID+") SB on SRD.BillDtlID=SB.DSourceID";
			
			// This bill's inbound lines joined to their source return detail; SRD.DSourceID is the
			// key into the pool, and BasicQty is the quantity to place.
			BKRowSet rstStockBill = CMidEntry.DBQuery(oContext, sSQL);			
					
			
			// 开始计算待核销
			for(int l = 0; l<lItemCount; l++){
				// 是否管理库存数量
				if(rstStockItem.bkGetInt("StockMananged")!=0 && rstStockItem.bkGetInt("IsMinus")==0){
					int lItemID = rstStockItem.bkGetInt("ID");
					// Drives both sort calls for this item.
					int lDeliverStyle = rstStockItem.bkGetInt("DeliverStyle");	// 发货方式 
					
					// 随单上有核销记录				
					rstToManage.setFilter("ItemID="+lItemID);
					// Count of pool rows for this item under the current filter.
					int lCount = rstToManage.bkSize();		
					if(lCount>0){							
						SetStockRstSort(rstToManage, lDeliverStyle);
						
						rstToManage.bkFirst();
						for(int i=0;i<lCount;i++){
							int lISBDetailID = rstToManage.bkGetInt("ISBDetailID");
							// The pool row's own amount, before prior allocations are deducted.
							BigDecimal dQty = rstToManage.bkGetBigDecimal("HookQty");
							
							// 取已有核销记录
							rstToManageIn.setFilter("ISBDetailID="+lISBDetailID);
							// Same netting as in SetToManageBySaleOut. A negative remainder stops
							// the whole call with BKError, and any rows already inserted stay
							// inside the caller's transaction handling.
							int lHookCount = rstToManageIn.bkSize();
							if(lHookCount>0){
								rstToManageIn.bkFirst();
								for(int j=0;j<lHookCount;j++){
									dQty = dQty.subtract(rstToManageIn.bkGetBigDecimal("HookQty"));
									rstToManageIn.bkNext();
								}
								if(dQty.compareTo(new BigDecimal(0))>=0){
									// 填待核销
									rstToManage.bkUpdateBigDecimal("HookQty", dQty);
								}else if(dQty.compareTo(new BigDecimal(0))<0){
									throw new BKError("销售退库数量大于销售出库数量！");									
								}
							 
							}
							
							// Fixed-count loop, advanced with bkNext.
							rstToManage.bkNext();
						}
					}
								
					
					// 本单据入库库存明细核销
					rstStockBill.setFilter("ItemID="+lItemID);
					
					// Number of this bill's inbound lines for the item.
					lCount = rstStockBill.bkSize();		
					if(lCount>0){							
						rstStockBill.bkFirst();
						for(int i=0;i<lCount;i++){
							// The return detail's source line identifies the pool rows, through
							// their StockBillID.
							int lOSBDetailID = rstStockBill.bkGetInt("DSourceId");
							int lBillDtlID = rstStockBill.bkGetInt("BillDtlID");
							// Unlike the sales-out path, the amount to place is the line's whole
							// BasicQty rather than a hook quantity.
							BigDecimal dQty = rstStockBill.bkGetBigDecimal("BasicQty");
							
							
							// 取核销数据
							rstToManage.setFilter("StockBillID="+lOSBDetailID);
							
							// Only pool rows of the matching source remain after this filter
							// replaces the item filter.
							int lHookCount = rstToManage.bkSize();
							if(lHookCount>0){
								// Sort order decides which source rows are drawn down first.
								SetStockRstSort(rstToManage, lDeliverStyle);
								
								rstToManage.bkFirst();
								for(int j=0;j<lHookCount;j++){
									// Remaining amount on this pool row.
									BigDecimal dHookQty = rstToManage.bkGetBigDecimal("HookQty");
									if(dHookQty.compareTo(new BigDecimal(0))>0){
										// Partial take, or a need of zero or less: insert the need
										// and stop.
										if(dQty.compareTo(dHookQty)<0 || dQty.compareTo(new BigDecimal(0))<=0){
											// StockBillID is this bill's inbound line, so its rows
											// join the SCM_ToManage chain that the totals queries
											// read.
											sSQL = "insert into SCM_ToManage(StockBillID,ISBDetailID,HookQty) values("+lBillDtlID+","+rstToManage.bkGetInt("ISBDetailID")+","+dQty+")";
											oDBM.executeUpdate(sSQL);											
											rstToManage.bkUpdateBigDecimal("HookQty", dHookQty.subtract(dQty));
											dQty = new BigDecimal(0);
											break;
										}else{
											// Full take of the pool row's remaining amount.
											sSQL = "insert into SCM_ToManage(StockBillID,ISBDetailID,HookQty) values("+lBillDtlID+","+rstToManage.bkGetInt("ISBDetailID")+","+dHookQty+")";
											oDBM.executeUpdate(sSQL);
																			
											rstToManage.bkUpdateBigDecimal("HookQty", new BigDecimal(0));
											// Need decreases by the full pool amount taken.
											dQty = dQty.subtract(dHookQty);
											
											if(dQty.compareTo(new BigDecimal(0))==0){
												break;
											}
										}
									}
									// Next pool row after a skipped or fully used one.
									rstToManage.bkNext();
								}
							}
							
							// Next inbound line; any need left over is dropped without a row.
							rstStockBill.bkNext();
						}
						
					}
				}	
				
				rstStockItem.bkNext();
			} 
			
			// Returned whether or not any row was inserted.
			return true;
		}catch(Throwable t){
			// Rethrows unchanged.
			throw t;			
		}
	}
	
	// 退货退库
	public static Boolean SetStockOutByReturn(MBillContext oContext, int lBillID, int sStockType) throws Throwable{
		// Allocation for a return bill whose inbound lines point directly, through DSourceID, at
		// the lines whose SCM_ToManage pool they draw from. A line with no pool rows becomes a new
		// pool source itself.
		try{			
			DBManager oDBM = oContext.getDBM();
			
			// 取本单据对应的库存明细 
			BKRowSet rstStockItem = GetStockItemRst(oContext, lBillID, sStockType, true);
			int lItemCount = rstStockItem.bkSize();
			if(lItemCount<=0)
				return false;
			
			// 取之前的核销记录
			String sSQL = "select TM.ISBDetailID,TM.HookQty,DTL.BillDate,DTL.ItemID "
								+ "from (select TM1.ISBDetailID,Sum(TM1.HookQty) as HookQty "
										+ "from SCM_ToManage TM1 "
										+ "where exists (SELECT SBD1.BillDtlID FROM SCM_StockBillDtl SBD1 WHERE SBD1.BillDtlID=TM1.StockBillID "
																						+ "and exists (SELECT CP.ID "
																										+ "FROM CP_WareHouse CP "
																										+ "WHERE CP.ID=SBD1.IStockID "
																										+ "and CP.WareHouseType in ("+sStockType+"))"
																										
																					+ " and exists (select SRD1.BillDtlID from SCM_SReturnDtl SRD1"
																								+ " where SRD1.BillDtlID=SBD1.DSourceID"
																								+ " and exists (SELECT SBD2.DSourceID FROM SCM_StockBillDtl SBD2"
																														+ " WHERE SBD2.DSourceID=SRD1.DSourceID"
																														+ " and exists (SELECT CP.ID FROM CP_WareHouse CP WHERE CP.ID=SBD2.IStockID"
																																	+ " and CP.WareHouseType in ("+sStockType+")) and SBD2.BillID="+lBillID+"))) group by ISBDetailID) TM "
																								
								+ "left join (select d.BillDtlID,h.BillDate,d.ItemID from SCM_StockBill h join SCM_StockBillDTL d on h.BillID=d.BillID) DTL on TM.ISBDetailID=DTL.BillDtlID";
			
			// Already-allocated totals per ISBDetailID, found through SCM_ToManage rows on
			// matching inbound lines sourced from a return detail whose own source also feeds a
			// line of this bill.
			BKRowSet rstToManageIn = CMidEntry.DBQuery(oContext, sSQL); // 所有核销记录
			
			// 随单核销填写了待核销记录
			sSQL = "select TM.StockBillID,TM.ISBDetailID,TM.HookQty,DTL.BillDate,DTL.ItemID "
								+ "from (select TM1.StockBillID,TM1.ISBDetailID,TM1.HookQty from SCM_ToManage TM1 "
											+ "where exists (SELECT SBD1.DSourceID FROM SCM_StockBillDtl SBD1 "
																	+ "WHERE SBD1.DSourceID=TM1.StockBillID "
																	+ "and exists (SELECT CP.ID "
																					+ "FROM CP_WareHouse CP "
																					+ "WHERE CP.ID=SBD1.IStockID "
																					+ "and CP.WareHouseType in ("+sStockType+")) and SBD1.BillID="+lBillID+")"
											+ ") TM "	
								+ "left join (select d.BillDtlID,h.BillDate,d.ItemID from SCM_StockBill h "
																		+ "join SCM_StockBillDTL d on h.BillID=d.BillID) DTL on TM.StockBillID=DTL.BillDtlID";
			
			// Pool rows: SCM_ToManage rows whose StockBillID equals the DSourceID of one of this
			// bill's inbound lines in a matching warehouse.
			BKRowSet rstToManage = CMidEntry.DBQuery(oContext, sSQL);			
			
			
			// 取入库单据可待核销的记录
			sSQL    =  "SELECT d.DSourceID,d.BillDtlID,d.BasicQty,h.BillDate,d.ItemID FROM SCM_StockBill h JOIN SCM_StockBillDtl d on h.BillID=D.BillID"
							+ " WHERE exists (SELECT CP.ID"
							+ " FROM CP_WareHouse CP WHERE CP.ID=D.IStockID"
							+ " and CP.WareHouseType in ("+sStockType+")) and d.BillID="+lBillID;
			
			// This bill's inbound lines with their source line, own ID and BasicQty.
			BKRowSet rstStockBill = CMidEntry.DBQuery(oContext, sSQL);			
					
			
			// 开始计算待核销
			for(int l = 0; l<lItemCount; l++){
				// 是否管理库存数量
				if(rstStockItem.bkGetInt("StockMananged")!=0 && rstStockItem.bkGetInt("IsMinus")==0){
					int lItemID = rstStockItem.bkGetInt("ID");
					// Controls sort direction for both passes.
					int lDeliverStyle = rstStockItem.bkGetInt("DeliverStyle");	// 发货方式
					
					// 随单上有核销记录				
					rstToManage.setFilter("ItemID="+lItemID);
					// Pool rows for the item.
					int lCount = rstToManage.bkSize();		
					if(lCount>0){							
						SetStockRstSort(rstToManage, lDeliverStyle);
						
						rstToManage.bkFirst();
						for(int i=0;i<lCount;i++){
							int lISBDetailID = rstToManage.bkGetInt("ISBDetailID");
							// The amount before netting.
							BigDecimal dQty = rstToManage.bkGetBigDecimal("HookQty");
							
							// 取所有核销记录
							rstToManageIn.setFilter("ISBDetailID="+lISBDetailID);
							// Deducts totals already allocated for the same inbound detail;
							// overdrawn rows raise BKError.
							int lHookCount = rstToManageIn.bkSize();
							if(lHookCount>0){
								rstToManageIn.bkFirst();
								for(int j=0;j<lHookCount;j++){
									dQty = dQty.subtract(rstToManageIn.bkGetBigDecimal("HookQty")); 
									rstToManageIn.bkNext();
								}
								if(dQty.compareTo(new BigDecimal(0))>=0){
									// 填待核销
									rstToManage.bkUpdateBigDecimal("HookQty", dQty);
								}else if(dQty.compareTo(new BigDecimal(0))<0){
									// Same error text as in SetStockOutBySaleReturn.
									throw new BKError("销售退库数量大于销售出库数量！");									
								}
							 
							}
							
							// Next pool row.
							rstToManage.bkNext();
						}
					}
								
					
					// 本单据入库库存明细核销
					rstStockBill.setFilter("ItemID="+lItemID);
					
					// This bill's lines for the item.
					lCount = rstStockBill.bkSize();		
					if(lCount>0){							
						rstStockBill.bkFirst();
						for(int i=0;i<lCount;i++){
							// The source line; pool rows are matched on it.
							int lOSBDetailID = rstStockBill.bkGetInt("DSourceId");
							int lBillDtlID = rstStockBill.bkGetInt("BillDtlID");
							// Full line quantity to place.
							BigDecimal dQty = rstStockBill.bkGetBigDecimal("BasicQty");
							
							
							// 取核销数据
							rstToManage.setFilter("StockBillID="+lOSBDetailID);
							
							// Zero means the source line has no pool rows, which sends the line to
							// the self-referencing insert in the else branch.
							int lHookCount = rstToManage.bkSize();
							if(lHookCount>0){
								// Orders the pool rows before they are consumed.
								SetStockRstSort(rstToManage, lDeliverStyle);
								
								rstToManage.bkFirst();
								for(int j=0;j<lHookCount;j++){
									// Remaining pool amount.
									BigDecimal dHookQty = rstToManage.bkGetBigDecimal("HookQty");
									if(dHookQty.compareTo(new BigDecimal(0))>0){
										// Partial take or zero need: insert and stop.
										if(dQty.compareTo(dHookQty)<0 || dQty.compareTo(new BigDecimal(0))<=0){
											// Row links this bill's line to the consumed pool
											// row's inbound detail.
											sSQL = "insert into SCM_ToManage(StockBillID,ISBDetailID,HookQty) values("+lBillDtlID+","+rstToManage.bkGetInt("ISBDetailID")+","+dQty+")";
											oDBM.executeUpdate(sSQL);											
											rstToManage.bkUpdateBigDecimal("HookQty", dHookQty.subtract(dQty));
											dQty = new BigDecimal(0);
											break;
										}else{
											// Full take of this pool row.
											sSQL = "insert into SCM_ToManage(StockBillID,ISBDetailID,HookQty) values("+lBillDtlID+","+rstToManage.bkGetInt("ISBDetailID")+","+dHookQty+")";
											oDBM.executeUpdate(sSQL);
																			
											rstToManage.bkUpdateBigDecimal("HookQty", new BigDecimal(0));
											// Leftover need goes on to the next pool row.
											dQty = dQty.subtract(dHookQty);
											
											if(dQty.compareTo(new BigDecimal(0))==0){
												break;
											}
										}
									}
									// Advances past a skipped or fully used row.
									rstToManage.bkNext();
								}
							}else{
								sSQL = "insert into SCM_ToManage(StockBillID,ISBDetailID,HookQty) values("+lBillDtlID+","+lBillDtlID+","+dQty+")";
								oDBM.executeUpdate(sSQL);
							}
							
							// Next inbound line.
							rstStockBill.bkNext();
						}
						
					}
				}	
				
				rstStockItem.bkNext();
			} 
			
			// True whenever matching items exist.
			return true;
		}catch(Throwable t){
			// Rethrows unchanged.
			throw t;			
		}
	} 
	
	/**
	 * For each checked line of the current stock-taking bill (IsChecked not 0) whose counted
	 * StockTakingBasicQty differs from BasicQty, builds and saves a separate one-line stock bill.
	 * A positive difference makes an overage bill of type lOverageTypeID into the line's stock; a
	 * negative one makes a shortage bill of type lShortageTypeID out of it. Returns true after the
	 * loop.
	 */
	public static boolean CreateStockTaking(MBillContext oContext, 
									int lOverageTypeID, 
									int lShortageTypeID) throws Throwable{
		
		BKRowSet rstSrcHead = oContext.getBillDoc().rstHead();
		BKRowSet rstSrcData = oContext.getBillDoc().rstData();
		

		if(rstSrcHead.bkSize()<0 || rstSrcData.bkSize()<0){
			return false;
		}
		
		// The head is read only once; its values are shared by every generated bill.
		rstSrcHead.bkFirst();
		rstSrcData.bkFirst();
		
		BigDecimal fQty;				// 数量
		BigDecimal fPrice;
		BigDecimal fMoney;
		
		boolean bOverage = false;
		
		// Copied into every generated line as DSourceNO.
		String sDSourceNO = rstSrcHead.bkGetString("NO"); // 原单据号
		int lCorpAwID = rstSrcHead.bkGetInt("CORPAWID"); // 法人帐套
		int iMonth = rstSrcHead.bkGetInt("Month"); // 期间
		// The previous period is used only for the cost-price lookup; the new bill's Month is
		// copied from the head unchanged.
		iMonth = MBillDate2Period.getPreviousPeriod(oContext, iMonth, "Period");	//往上取一个期间,按上期的单价进行调整
		
		// 盘点调整生成
		for(int i=0;i < rstSrcData.bkSize();i++){
			
			
			// 检查盘点调整是否产生
			// 调整的数量不能为0
			fQty = rstSrcData.bkGetBigDecimal("StockTakingBasicQty").subtract(rstSrcData.bkGetBigDecimal("BasicQty"));
			// The skip path must call bkNext itself, because the bkNext at the end of the loop
			// body is not reached after continue.
			if(fQty.compareTo(new BigDecimal(0))==0 || rstSrcData.bkGetInt("IsChecked")==0){				
				rstSrcData.bkNext();
				
				continue;
			}
	
			// 创建库存单据
			BillDocument oNewDoc = new BillDocument(oContext.getEnv(), oContext.getMetaTable("StockBill"));
			// A filter that matches no bill makes LoadObject produce an empty document ready for
			// new rows.
			oNewDoc.setTableFilter(0, "BillID=-1"); // 为备新增准备
			MBillOperation.MidSubOperationWC(oContext, oNewDoc, "LoadObject", false);
			
			// 设置库存单据表体
			BKRowSet rstStockTaking = oNewDoc.rstData();
			// Exactly one detail row per generated bill.
			rstStockTaking.bkInsertRow();
			// 标志为盘增还是盘亏
			if(fQty.compareTo(new BigDecimal(0))> 0){
				// Positive difference: counted more than booked.
				bOverage = true;
			}
			else{
				bOverage = false;
				// Quantity is stored as a positive amount. Example: counted 8 against booked 10
				// gives -2, which becomes a shortage of 2.
				fQty = (fQty.multiply(new BigDecimal(-1)));
			}
			// 设置盘点调整上的单价金额，只有盘增时获取单价，盘亏为0
			fPrice = new BigDecimal(0);
			// Shortage bills keep price 0 and so money 0.
			if(bOverage){
				int iItemID = rstSrcData.bkGetInt("ItemID");
				BKRowSet rstPrice = CMidEntry.DBQuery(oContext, "select EstimationPrice,OCostStyle from CP_MaterialAW where ItemID=" + iItemID);
				if(rstPrice.bkSize() >0){
					// Column 2 is OCostStyle and column 1 is EstimationPrice, by position in the
					// SELECT.
					int iOCostStyle = rstPrice.bkGetInt(2);
					// With cost style 0, the previous period's ending price Price_E for this corp
					// account and item is preferred over the estimate.
					if(iOCostStyle==0){ // 取上期末的单价,没有则取估价
						BKRowSet rstCostPrice = CMidEntry.DBQuery(oContext, "select Price_E from SCM_CostBalance where " + 
									"Month=" + iMonth + " and CorpAwID=" + lCorpAwID + " and ItemID=" + iItemID + " and BatchNo=''"); // 取不分批的
						if(rstCostPrice.bkSize() > 0){
							fPrice = rstCostPrice.bkGetBigDecimal(1);
						}
						else{
							// No cost-balance row: falls back to EstimationPrice.
							fPrice = rstPrice.bkGetBigDecimal(1);
						}
					} 
					  else{
						  // Any other cost style always uses EstimationPrice.
						  fPrice = rstPrice.bkGetBigDecimal(1);
					  }
				}
			}
			// Money is quantity times price rounded to two places; for example, 3 × 12.50 gives
			// 37.50.
			fMoney = CMidEntry.round(fQty.multiply(fPrice),2);
			
			// 分配编号,设置表体数据	
			int lBillDtlID = SysAutoNumber.requestID(oContext, "BILL", 1);
			// Line ID and bill ID are two separate requests from the "BILL" sequence; the head
			// reuses lBillID later so both rows belong to the same bill.
			int lBillID = SysAutoNumber.requestID(oContext, "BILL", 1);
			rstStockTaking.bkUpdateInt("BillDtlID", lBillDtlID);
			rstStockTaking.bkUpdateInt("BillID", lBillID);

			rstStockTaking.bkUpdateInt("CorpID", oContext.getEnv().getCorpID());
			// Only one row per generated bill, so the row number is always 1.
			rstStockTaking.bkUpdateInt("RowNo1", 1);
			rstStockTaking.bkUpdateInt("ITEMID", rstSrcData.bkGetInt("ITEMID"));
			rstStockTaking.bkUpdateInt("UNITID", rstSrcData.bkGetInt("BASICUNITID"));
			rstStockTaking.bkUpdateInt("BASICUNITID", rstSrcData.bkGetInt("BASICUNITID"));
			// Unit and basic unit are the same, so the rate is 1 and QTY equals BasicQty.
			rstStockTaking.bkUpdateInt("UnitRate", 1);
			rstStockTaking.bkUpdateBigDecimal("QTY", fQty);
			rstStockTaking.bkUpdateBigDecimal("BasicQty", fQty);
			rstStockTaking.bkUpdateInt("DiscountRate", 100);
			
			// 设置入出库信息
			rstStockTaking.bkUpdateInt("IStockID", -1);
			rstStockTaking.bkUpdateInt("IStockState", -1);
			rstStockTaking.bkUpdateInt("OStockID", -1);
			rstStockTaking.bkUpdateInt("OStockState", -1);			
			rstStockTaking.bkUpdateBigDecimal("GoodsPrice", fPrice);
			rstStockTaking.bkUpdateBigDecimal("GoodsMoney", fMoney);
			
			// This link back to the stock-taking line is what CreateStockTakingReserve uses to
			// find the generated bills.
			rstStockTaking.bkUpdateInt("DSOURCEID", rstSrcData.bkGetInt("BILLDTLID")); // 原单据
			
			rstStockTaking.bkUpdateString("DSourceNO", sDSourceNO);	
			rstStockTaking.bkUpdateInt("TakingFlag", rstSrcData.bkGetInt("NewTag"));
			
			rstStockTaking.bkUpdateString("BatchNo", rstSrcData.bkGetString("BatchNo")); // 批次号
			// Each date is copied only when the source has one, leaving the new row's default
			// otherwise.
			if(rstSrcData.bkGetDate("ValidDay")!=null)
				rstStockTaking.bkUpdateDate("ValidDay", rstSrcData.bkGetDate("ValidDay")); // 有效期
			rstStockTaking.bkUpdateInt("ValidDays", rstSrcData.bkGetInt("ValidDays")); // 有效天数
			if(rstSrcData.bkGetDate("InvalidDay")!=null)
				rstStockTaking.bkUpdateDate("InvalidDay", rstSrcData.bkGetDate("InvalidDay")); // 失效期	
			if(rstSrcData.bkGetDate("BeforeValidDay")!=null)
				rstStockTaking.bkUpdateDate("BeforeValidDay", rstSrcData.bkGetDate("BeforeValidDay")); // 失效前期
			
			// 设置存储类别
			rstStockTaking.bkUpdateInt("IGroup01", rstSrcData.bkGetInt("IGroup01"));
			rstStockTaking.bkUpdateInt("IGroup02", rstSrcData.bkGetInt("IGroup02"));
			rstStockTaking.bkUpdateInt("IGroup03", rstSrcData.bkGetInt("IGroup03"));
			rstStockTaking.bkUpdateInt("IGroup04", rstSrcData.bkGetInt("IGroup04"));
			rstStockTaking.bkUpdateInt("IGroup05", rstSrcData.bkGetInt("IGroup05"));			
			
			// 设置自由组
			rstStockTaking.bkUpdateInt("C_D01", -1);
			rstStockTaking.bkUpdateInt("C_D02", -1);
			rstStockTaking.bkUpdateInt("C_D03", -1);
			rstStockTaking.bkUpdateInt("C_D04", -1);
			rstStockTaking.bkUpdateInt("C_D05", -1);
			rstStockTaking.bkUpdateInt("C_D06", -1);
			rstStockTaking.bkUpdateInt("C_D07", -1);
			rstStockTaking.bkUpdateInt("C_D08", -1);
			rstStockTaking.bkUpdateInt("C_D09", -1);
			rstStockTaking.bkUpdateInt("C_D10", -1);
			rstStockTaking.bkUpdateInt("C_ED01", -1);
			rstStockTaking.bkUpdateInt("C_ED02", -1);
			rstStockTaking.bkUpdateInt("C_ED03", -1);
			rstStockTaking.bkUpdateInt("C_ED04", -1);
			rstStockTaking.bkUpdateInt("C_ED05", -1);
			rstStockTaking.bkUpdateInt("C_ED06", -1);
			rstStockTaking.bkUpdateInt("C_ED07", -1);
			rstStockTaking.bkUpdateInt("C_ED08", -1);
			rstStockTaking.bkUpdateInt("C_ED09", -1);
			rstStockTaking.bkUpdateInt("C_ED10", -1);
			
			// An overage goes into the counted stock; a shortage comes out of it.
			if(bOverage){
				rstStockTaking.bkUpdateInt("IStockID", rstSrcData.bkGetInt("STOCKID"));
				rstStockTaking.bkUpdateInt("IStockState", rstSrcData.bkGetInt("STOCKSTATE"));
			}else{
				rstStockTaking.bkUpdateInt("OStockID", rstSrcData.bkGetInt("STOCKID"));
				rstStockTaking.bkUpdateInt("OStockState", rstSrcData.bkGetInt("STOCKSTATE"));
			}

			// 填表头表体
			oNewDoc.rstHead().bkInsertRow();
			BKRowSet rst;

			int mlEmpID;
			int mlDepartmentID;
			// Looks up the operator's employee; rst.bkFirst is needed before reading column 1.
			rst = oContext.getDBM().getResultSet("select empid from GP_Operator where id=" + oContext.getEnv().getOperatorID());
			rst.bkFirst();
			mlEmpID = rst.bkGetInt(1);
			mlDepartmentID = 0;
			// The department is looked up only for a positive employee ID and stays 0 otherwise.
			if(mlEmpID > 0) {
				rst = oContext.getDBM().getResultSet("select DepartmentID from CP_EMPLOYEE where id=" + mlEmpID);
				rst.bkFirst();
				mlDepartmentID = rst.bkGetInt(1);
			}
			
			int mCurrencyID;
			// The corp account's currency is used as both currency and base currency, with rate 1.
			rst = oContext.getDBM().getResultSet("select CURRENCYID from CP_CorporationAccountWrap where id=" + lCorpAwID);
			rst.bkFirst();
			mCurrencyID = rst.bkGetInt(1);
				
			oNewDoc.rstHead().bkUpdateInt("BillID", lBillID);
			oNewDoc.rstHead().bkUpdateInt("CorpID", oContext.getEnv().getCorpID());
			// The bill type follows the direction chosen above.
			if(bOverage)
				oNewDoc.rstHead().bkUpdateInt("BillTypeID", lOverageTypeID);
			else
				oNewDoc.rstHead().bkUpdateInt("BillTypeID", lShortageTypeID);
			
			oNewDoc.rstHead().bkUpdateDate("BillDate", rstSrcHead.bkGetDate("BillDate"));
			oNewDoc.rstHead().bkUpdateString("Month", rstSrcHead.bkGetString("Month"));
			oNewDoc.rstHead().bkUpdateInt("MAKER", oContext.getEnv().getOperatorID());
			oNewDoc.rstHead().bkUpdateDate("MAKEDATE", DateUtil.getCurrDate());
			oNewDoc.rstHead().bkUpdateInt("MENDER", oContext.getEnv().getOperatorID());
			// Type, date and month are set before the number line below, which passes the whole
			// document to MdlObjectRule.GetNoByBillDocument.
			oNewDoc.rstHead().bkUpdateDate("EDITDATE", DateUtil.getCurrDate());
			
			// 分配编号
			oNewDoc.rstHead().bkUpdateString("No", MdlObjectRule.GetNoByBillDocument(oContext, oNewDoc));

			// 其他处理
			oNewDoc.rstHead().bkUpdateInt("Status", 0);
			// Same corp account as the stock-taking bill.
			oNewDoc.rstHead().bkUpdateInt("CORPAWID", lCorpAwID);// 法人帐套
			oNewDoc.rstHead().bkUpdateInt("DEPARTMENTID", mlDepartmentID);// 部门

			oNewDoc.rstHead().bkUpdateInt("EMPID", mlEmpID);// 员工
			// Rate 1 follows from the currency equalling the base currency.
			oNewDoc.rstHead().bkUpdateInt("CurrencyRateType", 0);
			oNewDoc.rstHead().bkUpdateInt("Rate", 1);

			oNewDoc.rstHead().bkUpdateInt("CURRENCYID", mCurrencyID);
			oNewDoc.rstHead().bkUpdateInt("BASICCURRENCYID", mCurrencyID);
			oNewDoc.rstHead().bkUpdateInt("DEALERID", -1);

			oNewDoc.rstHead().bkUpdateInt("Rate", 1);
			// All custom dimension fields on the head are set to -1, matching the line.
			oNewDoc.rstHead().bkUpdateInt("C_D11", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D12", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D13", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D14", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D15", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D16", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D17", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D18", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D19", -1);
			oNewDoc.rstHead().bkUpdateInt("C_D20", -1);
			
			oNewDoc.rstHead().bkUpdateInt("C_ED11", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED12", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED13", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED14", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED15", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED16", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED17", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED18", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED19", -1);
			oNewDoc.rstHead().bkUpdateInt("C_ED20", -1);
			//保存单据
			MBillDoc.saveBillDoc(oContext, oNewDoc, null);
			
			// Advances to the next stock-taking line after this bill has been saved.
			rstSrcData.bkNext();
		}
		
		// Returns true even when every line was skipped and no bill was created.
		return true;
	}
	
	/**
	 * 调帐单——取消盘点：删除本盘点单生成的盘盈/盘亏单（单据类型 lOverageTypeID/lShortageTypeID），
	 * 盘盈单已有出库挂靠时不得取消。Returns false when the stock-taking generated no bill.
	 */
	public static boolean CreateStockTakingReserve(MBillContext oContext, 
									int lOverageTypeID, 
									int lShortageTypeID) throws Throwable{
		// All statements below embed the same sDtl subquery, which holds the only three
		// placeholders, so each call reuses aPara.
		DBManager oDBM = oContext.getDBM();
		String sDtl = "select d.BillDtlID from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID"
				+ " where h.BillTypeID in (?,?) and d.DSourceID in (select BillDtlID from SCM_StockTakingListDtl where BillID=?)";
		// Parameter order follows the placeholders: overage type, shortage type, current bill ID.
		Object[] aPara = new Object[]{lOverageTypeID, lShortageTypeID, oContext.getBillDoc().getBillID()};
		// Collects the distinct generated bills, so that each head and its lines can be deleted
		// once.
		BKRowSet rst = oDBM.getPrepareResultSet("select distinct BillID from SCM_StockBillDtl where BillDtlID in (" + sDtl + ")", aPara);
		// Nothing generated means nothing to undo.
		if(rst.bkSize() <= 0){
			return false;
		}
		// The check runs before any delete, so a refusal leaves every row in place.
		if(oDBM.getPrepareResultSet("select ISBDetailID from SCM_InventoryHook where ISBDetailID in (" + sDtl + ")", aPara).bkSize() > 0){
			throw new BKError(12345,"BillBaseMid.mdlToManage.CreateStockTakingReserve","对应的盘盈单已有出库操作无法取消复核。");
		}
		// Hooks where generated lines are on the outbound side are removed first, because sDtl
		// reads the detail lines that are deleted next.
		oDBM.executePrepareUpdate("delete from SCM_InventoryHook where OSBDetailID in (" + sDtl + ")", aPara);
		rst.bkFirst();
		// For each generated bill, detail lines are deleted before the head.
		for(int i=0;i < rst.bkSize();i++){
			Object[] aBill = new Object[]{rst.bkGetInt(1)};
			oDBM.executePrepareUpdate("delete from SCM_StockBillDtl where BillID=?", aBill);
			oDBM.executePrepareUpdate("delete from SCM_StockBill where BillID=?", aBill);
			rst.bkNext();
		}
		// True once every generated bill has been deleted.
		return true;
	}
	
}
