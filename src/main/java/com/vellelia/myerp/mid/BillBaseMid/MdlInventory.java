/*
 * Links outbound bill detail lines to inbound stock lines with unhooked quantity, writing one
 * SCM_InventoryHook row per link, and checks virtual stock per line. inventoryHook asks
 * checkInventoryHook whether the bill type needs linking, then fills one shared TypeItemProperty
 * per flagged line and hands it with a shared CError to inventoryHookByItem. Shortages are
 * collected, so every line is tried and one BKError lists them at the end; a material missing at
 * the location still throws at once.
 */
package com.vellelia.myerp.mid.BillBaseMid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.EnumDeliverStyle;
import com.vellelia.myerp.billmeta.TypeItemProperty;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

public class MdlInventory {

	public static Boolean inventoryHook(MBillContext mid) throws Throwable //自动调用该方法的值为true或false
	{
	    // The result is true whether or not hooking runs; failures surface only as a thrown
	    // BKError.
	    Boolean bInventoryBook = true ; //设置默认值为true
		if ( !checkInventoryHook(mid) ) return bInventoryBook ;
	
		BillDocument oDoc = mid.getBillDoc();
		TypeItemProperty tItemProperty = new TypeItemProperty();
		//单据主表赋值
		tItemProperty.setCorpAwID( oDoc.rstHead().bkGetInt("CorpAwID") ) ;//可以通过oDoc.rstHead().bkGet…来取变量值
		tItemProperty.setMonth( oDoc.rstHead().bkGetString("Month") ) ;
		
		CError oErr = new CError();
		oErr.init("库存不足");
		
		BKRowSet oRstData = oDoc.rstData();
		oRstData.bkFirst();
		for ( Integer i = 0 ; i < oRstData.bkSize() ; i++  ) 	{
			// Flag is read as a double and truncated; only 0 sends the line to hooking, and every
			// other line is still passed over by bkNext.
			if (new BigDecimal(oRstData.bkGetDouble("Flag")).intValue() == 0 ) {		//是否需要挂靠，0-需要，1-不需要
				//单据明细行赋值
				tItemProperty.setBillDtlID(oRstData.bkGetInt("BillDtlID"));//明细ID
				tItemProperty.setItemID(oRstData.bkGetInt("ItemID"));//物料ID
				tItemProperty.setBatchNo(oRstData.bkGetString("BatchNo"));//批号
				if (oRstData.existColumn("ProductBatchNO")){
					tItemProperty.setProductBatchNO(oRstData.bkGetString("ProductBatchNO"));//供应商批号
				}
				tItemProperty.setBasicQty(oRstData.bkGetDouble("BasicQty"));//出库数量
				tItemProperty.setOStockID(oRstData.bkGetInt("OStockID"));//出库仓库ID
				tItemProperty.setOStockState(oRstData.bkGetInt("OStockState"));//出库仓库库存状态ID
				tItemProperty.setBatchIndex(new BigDecimal(oRstData.bkGetDouble("BatchIndex")).intValue());//批次索引
				inventoryHookByItem(mid.getDBM(), tItemProperty, oErr);
			}
			oRstData.bkNext();
		}
		
		// Shortages from all lines are reported together in one BKError carrying the collected
		// text.
		if (oErr.getHasError()) throw new BKError(12345,"",oErr.getErrorString()) ;
			
		return bInventoryBook ;	
	};
	
	private static void inventoryHookByItem( DBManager dBManager ,TypeItemProperty tItemProperty, CError oErr) throws Throwable 
		{
		
		Integer corpAwID = tItemProperty.getCorpAwID();
		Integer itemID = tItemProperty.getItemID();
		// No row here means the material isn't set up for this corporation, which aborts the whole
		// bill instead of adding to oErr.
		String sSql = "SELECT Code,Name,StockMananged,DeliverStyle,IsMinus  FROM V_MATERIALAW WHERE CorpAwID = " + corpAwID + " AND ID = " + itemID;
		BKRowSet oRst = dBManager.getResultSet(sSql);
		
		if (oRst.bkSize() == 0 ) {
			throw new BKError(12345,"","该地点没有设置此物料。请检查");
		}
		oRst.bkFirst();
		
		tItemProperty.setItemCode(oRst.bkGetString("Code"));//物料代码
		tItemProperty.setItemName(oRst.bkGetString("Name"));//物料名称
		tItemProperty.setStockMananged(oRst.bkGetInt("StockMananged") == 1);		//是否进行库存管理
		tItemProperty.setIsMinus(oRst.bkGetInt("IsMinus") == 0);					//是否允许负库存  0-是，1-否
		tItemProperty.setDeliverStyle(new EnumDeliverStyle(oRst.bkGetInt("DeliverStyle")));
		
		// Linking runs only for stock-managed items whose IsMinus column is 0; any other item
		// returns with no link and no error.
		if ( tItemProperty.getStockMananged() && tItemProperty.getIsMinus()) {
			
			Integer batchIndex = tItemProperty.getBatchIndex();
			String itemCode = tItemProperty.getItemCode();
			String itemName = tItemProperty.getItemName();
			Double basicQty = tItemProperty.getBasicQty();
			Integer billDtlID = tItemProperty.getBillDtlID();
				
			// A batch index of zero or less means no batch was chosen, so inbound candidates are
			// searched by corporation, item and month; otherwise the index is used directly as the
			// inbound detail ID.
			if ( batchIndex <= 0) {
				// Month is compared as a string, keeping inbound stock from the bill's month or
				// earlier; escapeLiteral keeps the value inside the quoted literal.
				sSql="SELECT * FROM V_InventoryHookQuery WHERE UnHookQty > 0 AND CorpAwID = " + corpAwID + " AND ItemID = " + itemID + " and Month<='" + escapeLiteral(tItemProperty.getMonth()) + "'";
				oRst = dBManager.getResultSet(sSql);
				
				Integer bkSize = oRst.bkSize();
				if (bkSize == 0)	{
					oErr.add("物料[" + itemCode + ":" + itemName + "]在该地点的仓库中不存在有库存。");
					return ;
				}
				
				oRst.bkFirst();
				// DeliverStyle 0 consumes the oldest inbound bills first, 1 the newest first;
				// other values keep the query's order.
				switch (tItemProperty.getDeliverStyle().get()) {
				case 0:
					oRst.bkSort("BillDate Asc");
					break;
				case 1:
					oRst.bkSort("BillDate Desc");
					break;
				default:
					break;
				}
				
				Double  hookQty = basicQty;
				Double allQty = 0.00;
				boolean bProductBatchNO;
				// Candidates must match batch number, stock, stock state and, when the view has
				// the column, supplier batch; matches are consumed greedily. E.g. needing 10 from
				// matches with 4 then 8 unhooked writes links of 4 and 6, leaving hookQty 0.
				for (Integer i = 0; i < bkSize; i++) {
					bProductBatchNO = true; //默认未启用供应商批号
					if (oRst.existColumn("ProductBatchNO")){
						bProductBatchNO = oRst.bkGetString("ProductBatchNO").equalsIgnoreCase(tItemProperty.getProductBatchNO());//供应商批号
					}
					if ( bProductBatchNO && oRst.bkGetString("BatchNo").equalsIgnoreCase(tItemProperty.getBatchNo()) &&
					   oRst.bkGetInt("IStockID") == tItemProperty.getOStockID() &&
					   oRst.bkGetInt("IStockState") == tItemProperty.getOStockState()) {
						if ( oRst.bkGetDouble("UnHookQty") >= hookQty ) {
							sSql="INSERT INTO SCM_InventoryHook(OSBDetailID,ISBDetailID,HookQty) VALUES(" + billDtlID + "," + oRst.bkGetInt("ISBDetailID") + "," + hookQty + ")";
							dBManager.executeUpdate(sSql);
							hookQty = 0.00;
							break;
						} 
						else {
							sSql = "INSERT INTO SCM_InventoryHook(OSBDetailID,ISBDetailID,HookQty) VALUES  (" + billDtlID + "," + oRst.bkGetInt("ISBDetailID") + "," + oRst.bkGetDouble("UnHookQty")+")";
							dBManager.executeUpdate(sSql);
							hookQty = hookQty - oRst.bkGetDouble("UnHookQty");
						}
					}
					// allQty sums unhooked quantity over every row read, matched or not, up to the
					// row that covered the need.
					allQty = allQty + oRst.bkGetDouble("UnHookQty");
					oRst.bkNext();
				}
				// A remainder above zero is a shortage; when the summed stock exceeds the
				// requested quantity, a second line says an adjustment would let it ship.
				if (hookQty > 0.00) {
					oErr.add("物料[" + itemCode + "]:" + itemName + "在本地点的符合条件的库存还差:" + hookQty);
					if(allQty > basicQty){
						oErr.add("...但本地点的总库存有数量:" + allQty + "满足发货，需要进行库存调整。");
					}
				}
			}
			else {
				sSql = "SELECT * FROM V_InventoryHookQuery WHERE UnHookQty > 0 AND ISBDetailID = " + batchIndex + " and Month<='" + escapeLiteral(tItemProperty.getMonth()) + "'";
				oRst = dBManager.getResultSet(sSql);
				if (oRst.bkSize() == 0) {
					oErr.add("物料[" + itemCode + ":" + itemName + "]在指定批次中不存在有库存。");
					return;
				}
				oRst.bkFirst();
				Double unHookQty = oRst.bkGetDouble("UnHookQty");
				// The chosen batch must cover the whole quantity; a shortfall writes nothing and
				// records the gap, e.g. 10 requested against 7 unhooked gives 3.
				if (unHookQty >= basicQty) {
					sSql = "INSERT INTO SCM_InventoryHook(OSBDetailID,ISBDetailID,HookQty) VALUES("+ billDtlID +"," + batchIndex + "," + basicQty + ")";
					dBManager.executeUpdate(sSql);
				} 
				else {
					oErr.add("物料[" + itemCode + "]:" + itemName + "在指定批次中的库存还差:" + (basicQty - unHookQty));
				}
			}
		}


	}	
	
	
	
	/**
	 * Doubles backslashes, then single quotes, e.g. a'b becomes a''b.
	 */
	private static String escapeLiteral(String sValue) {
		if (sValue == null) return null;
		return sValue.replace("\\", "\\\\").replace("'", "''");
	}
	
	private static Boolean checkInventoryHook(MBillContext mid) throws Throwable 
	{
	  BillDocument oDoc = mid.getBillDoc();
	  BKRowSet oRstHead = oDoc.rstHead();
	  // Without BILLTYPEID the bill type can't be looked up, so hooking is skipped rather than
	  // failing.
	  if (!oRstHead.existColumn("BILLTYPEID"))return false;
	  String sSql = "SELECT BillClass,Essence,BussType FROM CP_BILLTYPE  WHERE ID = " + oRstHead.bkGetInt("BILLTYPEID");
	  BKRowSet oRst = mid.getDBM().getResultSet(sSql);
	  if (oRst.bkSize() == 0) {
		  oRst.close();
		  throw new BKError(12345,"","单据类型字典没有进行正确的设置。请检查") ;
	  }
	  
	  oRst.bkFirst();

	  // Columns 1 to 3 follow the select list: hooking applies only when BillClass is 0, Essence
	  // is not 1 and BussType is not 5, each truncated to int.
	  return new BigDecimal(oRst.bkGetDouble(1)).intValue() == 0 && 
             new BigDecimal(oRst.bkGetDouble(2)).intValue() != 1 && 
             new BigDecimal(oRst.bkGetDouble(3)).intValue() != 5; //进行数据类型转换
	}
	
	public static Boolean checkVStock(MBillContext mid) throws Throwable{
		BillDocument oDoc = mid.getBillDoc();
		BKRowSet oRstData = oDoc.rstData();
		for ( Integer i = 0 ; i < oRstData.bkSize() ; i++  ) 	{
			// Available stock is inbound total minus outbound total per item and stock; the left
			// join with COALESCE counts a stock with no outbound lines as zero outbound.
			String sSql = "select vi.iBasicQty-COALESCE(vo.oBasicQty,0) VStock from " +
					 "(select itemid,istockid,COALESCE(sum(BasicQty),0) iBasicQty from scm_stockbilldtl where istockid>0 group by itemid,istockid) vi left join " +
					 "(select itemid,ostockid,COALESCE(sum(BasicQty),0) oBasicQty from scm_stockbilldtl where ostockid>0 group by itemid,ostockid) vo " +
					 "on vi.itemid=vo.itemid and vi.istockid=vo.ostockid " +
					 "where vi.itemid=" + oRstData.bkGetInt("ItemID") + " and vi.istockid=" + oRstData.bkGetInt("OStockID");
			BKRowSet oRst = mid.getDBM().getResultSet(sSql);
			// Missing inbound history, or a line asking more than the available quantity, makes
			// the whole check false at once; true needs every line to pass.
			if (oRst.bkSize() <= 0) {
				oRst.close();
				return false;
			}
			oRst.bkFirst();
			if (oRstData.bkGetDouble("BasicQty") > oRst.bkGetDouble(1)){
				oRst.close();
				return false;
			}
			oRstData.bkNext();
		}
		return true;
	}

}
