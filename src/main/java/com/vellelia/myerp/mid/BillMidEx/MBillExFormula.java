/*
 * Formula functions for the bill middle tier. eval maps a function name from the formula engine to
 * a handler. Each handler reads the current bill document from the MBillContext, builds SQL, runs
 * it through the context's DB manager, and either returns a value or writes a message into the
 * document's Log field, which GetLog reads back. Handlers that walk a document row set save its
 * status with getRowSetStatus and restore it with setRowSetStatus, so the caller's cursor and
 * filter survive. The workflow handlers turn material-requirement rows into target bills, either
 * as MapAutoCreateBillInfo descriptions or as purchase-request documents saved directly.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.datamap.dataaccess.BillDocumentMapDataProvider;
import com.vellelia.myerp.datamap.datamap.DataMap;
import com.vellelia.myerp.datamap.datamap.DataMapPipeLine;
import com.vellelia.myerp.datamap.exp.MapDocumentExpEval;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.mid.data.MapAutoCreateBillInfo;
import com.vellelia.myerp.datamap.mid.data.MapAutoCreateDtlInfo;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.PasswordEncryptor;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDate2Period;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.BillMidLib.MBillSetPeriod;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.dispatch.TransUtil;
import com.vellelia.myerp.workflow.mid.base.BillReAutoDataMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no instance state besides constants, so every call works only through the MBillContext
 * argument; DBCachedQuery keeps its cache on that context, not here.
 */
public class MBillExFormula implements IMidFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * Pipe-separated and lowercased once when the class loads; eval compares names
	 * case-insensitively, so the case written here does not affect matching.
	 */
	private static final String FUNCTIONNAMES = "|GenBillNO|RefStockCheckForSave|CheckGuaranteen|RefStockCheck||BatchCodeExist|DateToPeriod|CheckBomExit|CheckBomCircle|CBGJMgt|BatchUpdate|DBCachedQuery|Loop||CheckStorageByView|getDicMultiStringByValue||MidExp|SetLog|GetLog|getChargePrice|getDealerPrice|"
			+ "|DateTime2SQLStr|Date2SQLStr|WFMidMap|WFMapValue|WFAutoCreateBill_CK|WFAutoCreateBill_SQ|WFAutoCreateBill_CK_Ex|GetDefaultPassword|"
			.toLowerCase();

	@Override
	public String[] getNames() {
		return StringUtil.splitHasNVL(FUNCTIONNAMES, "|", false);
	}

	@Override
	public Object eval(MBillContext context, java.lang.String f, java.lang.Object[] paras) {
		try {
			java.util.Date date;

			// paras[0] is converted to a date and mapped to its period string at the "Period"
			// granularity.
			if (f.equalsIgnoreCase("DateToPeriod")) {
				date = VarUtil.toDate(paras[0]);
				return MBillDate2Period.date2PeriodStr(context, date, "Period");
			}
			// Both spellings reach the same check, which throws when a matching bill of materials
			// exists and otherwise answers true.
			if (f.equalsIgnoreCase("CheckBomExit") || (f.equalsIgnoreCase("CheckBomExist"))) {
				return pCheckBomExist(context, paras);
			}

			if (f.equalsIgnoreCase("CheckBomCircle")) {
				 return pCheckBomCircle(context, paras);
			}
			// The upsert returns nothing, so success is reported as true and failure only as an
			// exception.
			if (f.equalsIgnoreCase("CBGJMgt")) {
				pCBGJMgt(context, paras);
				return true;
			}
			// Only logged through DebugUtil and answered with true, so a formula testing this
			// result treats the check as passed.
			if (f.equalsIgnoreCase("CheckGuaranteen")){
				DebugUtil.error("CheckGuaranteen not impl");
				return true;
			}
			if (f.equalsIgnoreCase("RefStockCheckForSave")){
				DebugUtil.error("RefStockCheckForSave not impl");
				return true;
			}
			if (f.equalsIgnoreCase("RefStockCheck")) {
				return MBillBatch.MtlStockCheck(context, paras);
			}
			if ("GenBillNO".equalsIgnoreCase(f)) {
				return pGenBillNo(context, paras);
			}			
			if ("SDBQuery".equalsIgnoreCase(f)) {
				return pSDBQuery(context,paras);
			}
			if ("GetPreviousPeriod".equalsIgnoreCase(f)) {
				return MBillDate2Period.getPreviousPeriod(context, VarUtil.toInt(paras[0]), "Period");
			}
			if ("BatchUpdate".equalsIgnoreCase(f)) {
				// BatchUpdate takes a grid index, a row condition and an expression to evaluate on
				// each row where the condition holds; the result is always true.
				int gridIndex = VarUtil.toInt(paras[0]);
				String clause = VarUtil.toString(paras[1]);
				String exp = VarUtil.toString(paras[2]);				
				pBatchUpdate(context,  gridIndex,  clause,  exp);
				return true;
			}
			if (f.equalsIgnoreCase("BatchCodeExist")) {
				return pBatchCodeExist(context, paras);				 
			}
			if (f.equalsIgnoreCase("DBCachedQuery")) {
				return DBCacheQuery(context, paras);
			}
			if (f.equalsIgnoreCase("Loop")) {
				return pLoop(context, paras);
			}
			if (f.equalsIgnoreCase("CheckStorageByView")) {
				return pCheckStorageByView(context, paras);
			}
			if (f.equalsIgnoreCase("getDicMultiStringByValue")) {
				return getDicMultiStringByValue(context, paras);				 
			}	
			if (f.equalsIgnoreCase("MidExp")) {
				return pMidExp(context, paras);				 
			}	
			if (f.equalsIgnoreCase("SetLog")) {
				return pSetLog(context, paras);
			}	
			if (f.equalsIgnoreCase("ResetLog")) {
				return pResetLog(context);				 
			}			
			if (f.equalsIgnoreCase("GetLog")) {
				return pGetLog(context, paras);				 
			}
			if(f.equalsIgnoreCase("getChargePrice")) {
				// Both price lookups ignore paras and read their keys from the current bill
				// document.
				return pGetChargePrice(context, context.getBillDoc());
			}
			if(f.equalsIgnoreCase("getDealerPrice")) {
				return pGetDealerPrice(context, context.getBillDoc());
			}
			if (f.equalsIgnoreCase("DateTime2SQLStr")) {
				return pDateTime2SQL(context, paras);				 
			}
			if (f.equalsIgnoreCase("Date2SQLStr")) {
				return pDate2SQL(context, paras);				 
			}		
			if (f.equalsIgnoreCase("WFMidMap")) {
				return pWFMidMap(context, paras);				 
			}
			if (f.equalsIgnoreCase("WFMapValue")) {
				return pWFMidMapValue(context, paras);
			}
			if (f.equalsIgnoreCase("WFAutoCreateBill_CK")) {
				return pWFAutoCreateBill_CK(context, paras);
			}
			if (f.equalsIgnoreCase("WFAutoCreateBill_SQ")) {
				return pWFAutoCreateBill_SQ2(context, paras);
			}
			if (f.equalsIgnoreCase("WFAutoCreateBill_CK_Ex")) {
				return pWFAutoCreateBill_CK_Ex(context, paras);
			}
			if (f.equalsIgnoreCase("GetDefaultPassword")) {
				return PasswordEncryptor.encryptPWD("");
			}
		} catch (Throwable ex) {
			// Every Throwable from a handler, checked or not, goes through BKException.dealEx and
			// is rethrown, so eval itself declares no checked exception.
			throw BKException.dealEx(ex);
		}
		return null;
	}
	/**
	 * Collects the material ids of table 2 of the current bill and finds every bill in
	 * YIGO_MATERIAL_REQUIRE_L that still has a requirement above its fulfilled quantity for any of
	 * them. It then reruns the workflow data map for each such bill at the node named in paras[0].
	 * The row-set status is saved and restored around the scan, so the caller's position on table
	 * 2 is kept. Returns true whatever the query finds.
	 */
	public Object pWFAutoCreateBill_CK_Ex(MBillContext ctx, Object[] paras) throws Throwable
	{
		String nodeKey = VarUtil.toString(paras[0]);
		
		BillDocument doc = ctx.getBillDoc();
		BKRowSet rstNeedData = doc.getRst(2);
		int mtlID = -1;
		
		BigDecimal Amount_RK = BigDecimal.ZERO;
		// Seeding the list with -9999 keeps the IN clause non-empty when table 2 has no rows;
		// materials 5 and 7 give "-9999,5,7".
		String sMtlIDs = "-9999";
		String sBackStatus = rstNeedData.getRowSetStatus();
		rstNeedData.bkFirst();
		for(int n = 0; n < rstNeedData.bkSize(); n++)
		{
			mtlID = rstNeedData.bkGetInt("IBL_MATERIAL_ID");
			sMtlIDs += "," + mtlID;
			rstNeedData.bkNext();
		}
		rstNeedData.setRowSetStatus(sBackStatus);
		String sql =  "select distinct billid from YIGO_MATERIAL_REQUIRE_L where MRL_REQUIRE_QTY>MRL_FULFILLED_QTY and MRL_MATERIAL_ID in (" + sMtlIDs + ")";
		BKRowSet rst = ctx.executeSQL(sql);
		// Each result row passes its billid and the node key to BillReAutoDataMap.reMidDataMap,
		// one call per distinct bill.
		for(int n = 0; n < rst.bkSize(); n++)
		{
			BillReAutoDataMap.reMidDataMap(ctx, rst.bkGetInt("billid"), nodeKey);
			rst.bkNext();
		}
		return true;
	}
	
	/**
	 * Allocates the open quantity of each requirement row in table 2 to warehouses that hold the
	 * material, and describes one outbound bill per warehouse. Inventory rows are read once and
	 * consumed in memory. The per-warehouse allocations, keyed by source detail id, become
	 * MapAutoCreateBillInfo objects with detail rows and header fields. Returns null when table 2
	 * is empty, and an empty array when nothing could be allocated.
	 */
	public MapAutoCreateBillInfo[] pWFAutoCreateBill_CK(MBillContext ctx, Object[] paras) throws Throwable
	{
		BillDocument doc = ctx.getBillDoc();
		int wareID = -1, mtlID = -1, srcID = -1;
		BKRowSet rstNeedData = doc.getRst(2);
		if (rstNeedData.bkSize() == 0)
			return null;
		
		String sIDs = "-9999";
		String sBackStatus = rstNeedData.getRowSetStatus();
		rstNeedData.bkFirst();
		for(int n = 0; n < rstNeedData.bkSize(); n++)
		{
			mtlID = rstNeedData.bkGetInt("MRL_MATERIAL_ID");
			sIDs += "," + mtlID;
			rstNeedData.bkNext();
		}
		// Ordering by on-hand quantity ascending makes the smallest positive stock of a material
		// be drawn first.
		String sql = "select INV_MATERIAL_ID, INV_WAREHOUSE_ID, INV_ONHAND_QTY from YIGO_INVENTORY where INV_MATERIAL_ID in (" + sIDs + ") order by INV_ONHAND_QTY";
		BKRowSet rstSJKC = ctx.executeSQL(sql);
		rstNeedData.bkFirst();
		
		// The outer key is the warehouse id, the inner key the requirement's BillDtlID, and the
		// value the allocated quantity. LinkedHashMap keeps first-seen order, so bills and their
		// rows come out in allocation order.
		LinkedHashMap<Integer, LinkedHashMap<Integer,BigDecimal>> mapBillValues = new LinkedHashMap<Integer, LinkedHashMap<Integer,BigDecimal>>();
		
		BigDecimal needAmount = BigDecimal.ZERO;
		BigDecimal tmpAmount = BigDecimal.ZERO;
		for(int n = 0; n < rstNeedData.bkSize(); n++)
		{
			mtlID = rstNeedData.bkGetInt("MRL_MATERIAL_ID");
			srcID = rstNeedData.bkGetInt("BillDtlID");
			// The open quantity is required minus fulfilled; rows with nothing open are skipped
			// without touching stock.
			needAmount = rstNeedData.bkGetBigDecimal("MRL_REQUIRE_QTY").subtract(rstNeedData.bkGetBigDecimal("MRL_FULFILLED_QTY"));
			
			if (needAmount.signum() == 0){
				rstNeedData.bkNext();
				continue;
			}
			
			tmpAmount = BigDecimal.ZERO;
			// Filtering the shared inventory row set to this material lets the quantities written
			// back below carry over, so a later requirement row for the same material sees what
			// earlier rows left.
			rstSJKC.setFilter("INV_MATERIAL_ID=" + mtlID);
			for(int m=0; m<rstSJKC.bkSize();m++)
			{
				wareID = rstSJKC.bkGetInt("INV_WAREHOUSE_ID");
				tmpAmount = rstSJKC.bkGetBigDecimal("INV_ONHAND_QTY");
				// Warehouses with zero or negative stock are passed over and get no entry.
				if (tmpAmount.signum() <= 0){
					rstSJKC.bkNext();
					continue;
				}
				
				if (!mapBillValues.containsKey(wareID))
				{
					mapBillValues.put(wareID, new LinkedHashMap<Integer, BigDecimal>());
				}
				
				// Example: 10 open against stocks of 4 then 8. The first warehouse gives 4 and
				// drops to 0, leaving 6 open. The second has 8 ≥ 6, gives 6, keeps 2, and the loop
				// breaks with the need covered.
				if (tmpAmount.compareTo(needAmount) >= 0)
				{
					mapBillValues.get(wareID).put(srcID, needAmount);
					rstSJKC.bkUpdateBigDecimal("INV_ONHAND_QTY", tmpAmount.subtract(needAmount));
					rstSJKC.bkNext();
					break;
				}
				
				// For partial cover, the warehouse's whole stock is allocated and zeroed in
				// memory, and the remainder is sought from the next warehouse; if the warehouses
				// run out, the uncovered rest gets no allocation.
				mapBillValues.get(wareID).put(srcID, tmpAmount);
				rstSJKC.bkUpdateBigDecimal("INV_ONHAND_QTY", BigDecimal.ZERO);
				needAmount = needAmount.subtract(tmpAmount);
				rstSJKC.bkNext();
			}
			rstNeedData.bkNext();
		}
		// Restores the caller's cursor and filter on table 2 after the two passes over it.
		rstNeedData.setRowSetStatus(sBackStatus);
		
		// Ids of every warehouse that received an allocation, seeded with -9999 like the material
		// list.
		String sWareIDs = "-9999";
		for(Map.Entry<Integer, LinkedHashMap<Integer,BigDecimal>> entry:mapBillValues.entrySet()) 
		{
			sWareIDs += "," + entry.getKey(); 
		}
		
		sql = "select id,WH_KEEPER_OP_ID from YIGO_WAREHOUSE where id in ("+sWareIDs+")";
		BKRowSet rstWare = ctx.executeSQL(sql);
		
		int index = 0;
		// rowNo is not reset per warehouse, so detail rows are numbered across all bills: two rows
		// in the first bill get 1 and 2, and the next bill starts at 3.
		int rowNo = 1;
		MapAutoCreateDtlInfo dtlInfo = null;
		LinkedHashMap<Integer,BigDecimal> mapDtl = null;
		MapAutoCreateBillInfo[] billinfo = new MapAutoCreateBillInfo[mapBillValues.size()];
		for(Map.Entry<Integer, LinkedHashMap<Integer,BigDecimal>> entry:mapBillValues.entrySet()) 
		{
			wareID = entry.getKey();
			mapDtl = entry.getValue();
			
			billinfo[index] = new MapAutoCreateBillInfo();
			for(Map.Entry<Integer,BigDecimal> entryDtl:mapDtl.entrySet()) 
			{
				// Each detail links the target row to its source requirement row and quantity;
				// ship and arrive quantities are both set to the allocated amount.
				dtlInfo = new MapAutoCreateDtlInfo(entryDtl.getKey(), entryDtl.getValue());
				billinfo[index].addMapDtl(dtlInfo);
				
				billinfo[index].setTgtFieldValue(entryDtl.getKey(), "RowNo", rowNo);
				billinfo[index].setTgtFieldValue(entryDtl.getKey(), "OBL_SHIP_QTY", entryDtl.getValue());
				billinfo[index].setTgtFieldValue(entryDtl.getKey(), "OBL_ARRIVE_QTY", entryDtl.getValue());
				rowNo++;
			}
			
			// Key -1 addresses header fields of the target bill rather than a detail row.
			billinfo[index].setTgtFieldValue(-1, "OBH_WAREHOUSE_ID", wareID);
			billinfo[index].setTgtFieldValue(-1, "BillDate", DateUtil.getCurrDate());
			billinfo[index].setTgtFieldValue(-1, "HCorpID", ctx.getEnv().getCorpID());
			// Maker is set to the current operator only when the warehouse id is found in
			// YIGO_WAREHOUSE.
			rstWare.setFilter("id="+wareID);
			if (rstWare.bkSize()>0)
				billinfo[index].setTgtFieldValue(-1, "Maker", ctx.getEnv().getOperatorID());
			
			index++;
		}
		return billinfo;
	}
	
	/**
	 * Checks each required material of table 2 against its replenishment minimum. For each
	 * category with materials below it, one PURCHASE_REQUEST bill is saved, with a detail row per
	 * material. Stock figures come from three grouped queries, read per material through in-memory
	 * filters. Returns true when table 2 is empty or after saving, and 0 when no material is below
	 * its minimum, so callers see mixed result types.
	 */
	public static Object pWFAutoCreateBill_SQ2(MBillContext ctx, Object[] paras) throws Throwable
	{
		BillDocument doc = ctx.getBillDoc();
		BKRowSet rstNeedData = doc.getRst(2);
		if (rstNeedData.bkSize() == 0)
			return true;
		
		String sIDs = "-9999";
		int cateID = -1, mtlID = -1;
		String sBackStatus = rstNeedData.getRowSetStatus();
		rstNeedData.bkFirst();
		for(int n = 0; n < rstNeedData.bkSize(); n++)
		{
			mtlID = rstNeedData.bkGetInt("MRL_MATERIAL_ID");
			sIDs += "," + mtlID;
			rstNeedData.bkNext();
		}
		
		// Material master rows supply the minimum, maximum and category; a missing row leaves the
		// defaults set at the top of the loop.
		String sql = "select id,MAT_CATEGORY_ID,MAT_REPLENISH_MAX_QTY,MAT_REPLENISH_MIN_QTY from YIGO_MATERIAL where id in ("+sIDs+")";
		BKRowSet rstMinKC = ctx.executeSQL(sql);
		
		sql = "select PI_MATERIAL_ID,PI_ON_REQUEST_QTY,PI_ON_ORDER_QTY from YIGO_PURCHASING_INVENTORY where PI_MATERIAL_ID in ("+sIDs+")";
		BKRowSet rstXNKC = ctx.executeSQL(sql);
		
		// Available stock per material is on-hand minus allocated, summed over all warehouses.
		sql = "select INV_MATERIAL_ID, sum(INV_ONHAND_QTY-INV_ALLOC_QTY) as INV_ONHAND_QTY_Sum from YIGO_INVENTORY where INV_MATERIAL_ID in ("+sIDs+") group by INV_MATERIAL_ID";
		BKRowSet rstSJKC = ctx.executeSQL(sql);
		
		BigDecimal Amount_SQ = BigDecimal.ZERO; //需求量
		BigDecimal Amount_CG = BigDecimal.ZERO; //采购量
		BigDecimal Amount_CK = BigDecimal.ZERO; //出库量
		BigDecimal Amount_Min = BigDecimal.ZERO; //最低库存量
		BigDecimal Amount_Max = BigDecimal.ZERO; //最高库存量
		BigDecimal Amount_SJ = BigDecimal.ZERO; //实际库存量
		BigDecimal Cur_KC = BigDecimal.ZERO; //当前库存量
		
		rstNeedData.bkFirst();
		LinkedHashMap<Integer, LinkedHashMap<Integer,BigDecimal>> mapBillValues = new LinkedHashMap<Integer, LinkedHashMap<Integer,BigDecimal>>();
		for(int n = 0; n < rstNeedData.bkSize(); n++)
		{
			// Resetting every quantity per row keeps one material's figures from leaking into the
			// next when a lookup finds no row; materials without a master row fall into category
			// -1.
			cateID = -1;
			Amount_SQ = BigDecimal.ZERO; //需求量
			Amount_CG = BigDecimal.ZERO; //采购量
			Amount_CK = BigDecimal.ZERO; //出库量
			Amount_Min = BigDecimal.ZERO; //最低库存量
			Amount_Max = BigDecimal.ZERO; //最高库存量
			Amount_SJ = BigDecimal.ZERO; //实际库存量
			Cur_KC = BigDecimal.ZERO; //当前库存量
			
			mtlID = rstNeedData.bkGetInt("MRL_MATERIAL_ID");
			rstMinKC.setFilter("id="+mtlID);
			if (rstMinKC.bkSize()>0)
			{
				Amount_Min = rstMinKC.bkGetBigDecimal("MAT_REPLENISH_MIN_QTY");
				Amount_Max = rstMinKC.bkGetBigDecimal("MAT_REPLENISH_MAX_QTY");
				cateID = rstMinKC.bkGetInt("MAT_CATEGORY_ID");
			}
			
			rstXNKC.setFilter("PI_MATERIAL_ID="+mtlID);
			if (rstXNKC.bkSize()>0)
			{
				Amount_SQ = rstXNKC.bkGetBigDecimal("PI_ON_REQUEST_QTY");
				Amount_CG = rstXNKC.bkGetBigDecimal("PI_ON_ORDER_QTY");
			}
			
			rstSJKC.setFilter("INV_MATERIAL_ID="+mtlID);
			if (rstSJKC.bkSize()>0)
				Amount_SJ = rstSJKC.bkGetBigDecimal("INV_ONHAND_QTY_Sum");
			
			// Example: available 5, on request 3 and on order 2 give a current stock of 10, which
			// is then compared with the minimum.
			Cur_KC = Amount_SJ.add(Amount_SQ).add(Amount_CG).subtract(Amount_CK);
			if (Cur_KC.compareTo(Amount_Min) < 0)
			{
				if (!mapBillValues.containsKey(cateID))
				{
					mapBillValues.put(cateID, new LinkedHashMap<Integer, BigDecimal>());
				}
				// The proposed quantity is the maximum minus current stock, capped at the maximum.
				// With maximum 100 and current 15 it is 85; with current -10 it would be 110 and
				// becomes 100. A material repeated in the same category keeps only its last
				// computed quantity.
				mapBillValues.get(cateID).put(mtlID, Amount_Max.subtract(Cur_KC).compareTo(Amount_Max)>0?Amount_Max:Amount_Max.subtract(Cur_KC));
			}
			rstNeedData.bkNext();
		}			
		rstNeedData.setRowSetStatus(sBackStatus);
		if (mapBillValues.size() == 0)
			return 0;
		
		String sCateID = "-9999";
		for(Map.Entry<Integer, LinkedHashMap<Integer,BigDecimal>> entry:mapBillValues.entrySet()) 
		{
			sCateID += "," + entry.getKey(); 
		}
		sql = "select id,MC_PURCHASE_OP_ID from YIGO_MATERIAL_CATEGORY where id in ("+sCateID+")";
		BKRowSet rstCate = ctx.executeSQL(sql);
		LinkedHashMap<Integer,BigDecimal> mapDtl = null;
		// One document object serves all categories; reset clears it before each category is
		// filled, and each category's document is saved before the next starts.
		BillDocument newDoc = new BillDocument(ctx.getEnv(), ctx.getMetaTable("PURCHASE_REQUEST"));
		for(Map.Entry<Integer, LinkedHashMap<Integer,BigDecimal>> entry:mapBillValues.entrySet()) 
		{
			newDoc.reset();
			cateID = entry.getKey();
			rstCate.setFilter("id="+cateID);
			if (rstCate.bkSize()>0)
				newDoc.SetFieldValueByKey("Maker", rstCate.bkGetInt("MC_PURCHASE_OP_ID"));
			newDoc.SetFieldValueByKey("BillDate", DateUtil.getCurrDate());
			mapDtl = entry.getValue();
			for(Map.Entry<Integer,BigDecimal> entryDtl:mapDtl.entrySet()) 
			{
				newDoc.addNewRowWithDefaultValue(2);
				newDoc.SetFieldValueByKey("PRL_MATERIAL_ID", entryDtl.getKey());
				newDoc.SetFieldValueByKey("PRL_REQUEST_QTY", entryDtl.getValue());
			}
			// Each category's document is saved through the mid-tier SaveObject(TRUE) operation
			// before the loop moves on.
			MBillOperation.MidSubOperationWC(ctx, newDoc, "SaveObject(TRUE)", false);
		}
		return true;
	}
	
	/**
	 * paras[0] is the field key and paras[1] a '|'-separated list of bill keys; a third argument
	 * replaces the current bill id as the map item where the search starts.
	 */
	public Object pWFMidMapValue(MBillContext context, Object[] paras) throws Throwable {
		String fieldKey = (String) paras[0];
		String sMetaKeyList = (String) paras[1];
		if(paras.length==2) {
			BillDocument doc = context.getBillDoc();
			return getMapBillFiledValue(context, fieldKey, sMetaKeyList, doc.getBillID());
		}
		else {
			int curID = VarUtil.toInt(paras[2]);
			return getMapBillFiledValue(context, fieldKey, sMetaKeyList, curID);
		}
		
	}
	/**
	 * When the current bill's own key is in the list, the field is read from the open document.
	 * Otherwise the map data of the current bill is loaded and the search walks back through its
	 * source bills. Returns null if no map data exists.
	 */
	private static Object getMapBillFiledValue(MBillContext ctx, String fieldKey, String sMetaTableList, int contextID) throws Throwable {
		BillDocument doc = ctx.getBillDoc();
		MapData mapData = MapDataManager.getBillMapData(ctx, doc.getMetaKey(), doc.getBillID(), 9999);
		if(StringUtil.instr(sMetaTableList, doc.getMetaKey(),"|")) {
			
			return doc.GetFieldValueByKey(fieldKey);
		}
		MapMetaData mapMetaData = doc.getParentMetaData().mapMetaData;
		if (mapData == null) {
			return null;
		}
		
		return findValue(ctx, mapMetaData, mapData, contextID,fieldKey,sMetaTableList);
	}
	/**
	 * Walks the data-map chain upward. The map item for contextID names a relation, whose source
	 * bill key is tested against the list. A listed source whose meta table has the field is
	 * queried directly; any other step recurses with the item's source id. An id with no map item
	 * ends the walk with null. Example: with C mapped from B, B from A, and list "A", the first
	 * step reaches B, which is not listed; the second reaches A and queries it.
	 */
	private static Object findValue(MBillContext ctx, MapMetaData mapMetaData,MapData mapData,int contextID,String fieldKey, String sMetaTableList) throws Throwable {
		MapItem mapItem = mapData.getMapItem(contextID);
		if(mapItem==null) {
			return null;
		}
		String relationKey = mapItem.getRelationKey();
		MapMetaRelation metaRelation = mapMetaData.getMapRelations().Item(relationKey);
		String srcBillKey = metaRelation.srcBillKey;
		if(StringUtil.instr(sMetaTableList, srcBillKey,"|")) {
			BillMetaLinkedTable metaTable = ctx.getMetaTable(srcBillKey);
			if(metaTable.MetaFields.exists(fieldKey)) {
				
				BillMetaField metaField = metaTable.MetaFields.Item(fieldKey);
				String tableName = metaTable.getTableName(metaField.getDBLocation());
				String sql = "select "+metaField.getDBColumnName()+" from "+tableName+" where ";
				// Fields stored in a table without a BillDtlID column are matched by the source
				// bill id; detail fields are matched by the source detail id.
				if(!metaTable.hasBillDtlIDField(metaField.getDBLocation())) {
					sql +=" billid="+mapItem.getSrcBillID();
				}
				else {
					sql +=" billdtlid="+mapItem.getSrcID();
				}
				BKRowSet rst = ctx.executeSQL(sql);
				// Only column 1 of the result is returned, which is the single selected column.
				return rst.bkGetObject(1);
			}
			else 
			{
				int preID = mapItem.getSrcID();
				return findValue(ctx, mapMetaData,mapData, preID, fieldKey, sMetaTableList);
			}
		}
		else {
			int preID = mapItem.getSrcID();
			return findValue(ctx, mapMetaData,mapData, preID, fieldKey, sMetaTableList);
		}
		
	}
	
	/**
	 * Maps a source bill through the data-map relation in paras[0], then returns, saves or
	 * post-processes the target. Optional paras are: [1] return the target as a string instead of
	 * saving, [2] the source bill id, [3] a filter for the primary source table, and [4] a formula
	 * run instead of the plain save. The current document is the source when only the relation is
	 * given or its key is the relation's source key.
	 */
	public Object pWFMidMap(MBillContext context, Object[] paras) throws Throwable {
		String relationKey = ""+paras[0];
		MapMetaLinkedRelation relation = context.getMetaRelation(relationKey);
		String curMetaKey = context.getBillDoc().getMetaKey();
		BillDocument srcDoc = null;
		int srcBillID = -1;

		if (paras.length == 1 || curMetaKey.equalsIgnoreCase(relation.SrcBillKey)) {
			srcDoc = context.getBillDoc();
			srcBillID = srcDoc.getBillID();
		}
		
		boolean needReturnDoc = false;
		if(paras.length>1) {
			needReturnDoc = VarUtil.toBoolean(paras[1]);
		}
		
		if (paras.length > 2 && !StringUtil.isBlankOrNull(paras[2])) {
			srcBillID = VarUtil.toInt(paras[2]);
		}
		String sSaveFormula = null;
		if (paras.length > 4 && !StringUtil.isBlankOrNull(paras[4])) {
			sSaveFormula = VarUtil.toString(paras[4]);
		}
		
		// A new source document is loaded when no current one applies or paras[2] names another
		// bill. Table 0 is restricted to that bill id, and the primary source table optionally
		// gets the extra filter.
		if (srcDoc == null || (srcBillID != srcDoc.getBillID())) {
			String primaryFilter = null;
			if (paras.length > 3 && !StringUtil.isBlankOrNull(paras[3])) {
				primaryFilter = VarUtil.toString(paras[3]);
			}
			srcDoc = new BillDocument(context.getEnv(), context.getMetaTable(relation.SrcBillKey));
			srcDoc.clearFilters();
			srcDoc.setBillID(srcBillID);
			srcDoc.setTableFilter(0, "billid=" + srcBillID);
			if (primaryFilter != null && primaryFilter.length() > 0) {
				int primaryIndex = 0;
				if (relation.getPushPrimaryInfo() != null) {
					primaryIndex = relation.getPushPrimaryInfo().getPrimarySrcTableIndex();
				}
				srcDoc.setTableFilter(primaryIndex, primaryFilter);
			}
			MBillDoc.loadObject(context, srcDoc);
		}
		
		MapDocumentExpEval ExpEval = new MapDocumentExpEval(context, srcDoc);
		BillDocumentMapDataProvider srcProvider = new BillDocumentMapDataProvider(srcDoc, ExpEval);
		String billKey = srcDoc.getMetaKey();
		int billid = srcDoc.getBillID();

		MapData mapData = MapDataManager.getBillMapData(context, billKey, billid, 9999);
		BillDocument tgtDoc = null;
		DataMap datamap = new DataMap(srcProvider, null, relationKey);
		// Each pipeline of the map runs against the existing map data of the source bill; only the
		// document produced by the last one is kept as the target.
		Iterator<DataMapPipeLine> iter = datamap.iterator();
		while (iter.hasNext()) {
			DataMapPipeLine pipeLine = iter.next();
			tgtDoc = (BillDocument) pipeLine.doMap(mapData, context.getEnv()).getDataProvider();
		}
		if (tgtDoc != null) {
			if (needReturnDoc) {
				// When requested, the target is serialized with saveToStr and returned unsaved.
				return tgtDoc.saveToStr();
			} else {
				if(sSaveFormula == null) {
					MBillOperation.MidSubOperationWC(context, tgtDoc, "SaveObject", false);
				} else {
					// The save formula runs with the target swapped in as the context's bill
					// document, and the previous document is put back after it.
					BillDocument oldDoc = context.getBillDoc();
					context.setBillDoc(tgtDoc);
					context.evaluate(sSaveFormula, "");
					context.setBillDoc(oldDoc);
				}
			}
		}
		return null;
	}
	/**
	 * Accepts a Date or a String and renders it as a date-time literal for the environment's
	 * database type; any other argument, null included, yields null.
	 */
	private String pDateTime2SQL(MBillContext context, Object[] paras) throws Throwable {
		Object date = paras[0];
		Env env = context.getEnv();
		int dbType = env.getDBType();
		if(date instanceof java.util.Date) {
			return UtilSQL.DateTime2SQLstr(dbType, (java.util.Date) date);
		}
		if(date instanceof String) {
			return UtilSQL.DateTime2SQLstr(dbType, (String) date);
		}
		return null;
	}
	/**
	 * Works like the date-time form but produces a date literal and takes the database type from
	 * the context's EnumDBType.
	 */
	private String pDate2SQL(MBillContext context, Object[] paras) throws Throwable {
		Object date = paras[0];
		int dbType = context.getEnumDBType().get();
		if(date instanceof java.util.Date) {
			return UtilSQL.Date2SQLstr(dbType, (java.util.Date) date);
		}
		if(date instanceof String) {
			return UtilSQL.Date2SQLstr(dbType, (String) date);
		}
		return null;
	}
	/**
	 * Finds a charge price in three steps. First come the approved design headers (status 10)
	 * whose customer and date range cover the bill date. Next, the single design2 line matching
	 * the bill type, charge method and charge type. Last, that line's design3 condition rows,
	 * tried in RowNo1 order; the first whose conditions hold for the current bill gives the price.
	 * Returns zero when nothing matches; throws when more than one line matches or the line has no
	 * condition rows.
	 */
	private BigDecimal pGetChargePrice(MBillContext context, BillDocument billDoc) throws Throwable {
		DBManager dbm = context.getDBM();
		int customerID = VarUtil.toInt(billDoc.GetFieldValueByKey("kehumingcheng"));
		int chargeTypeID = VarUtil.toInt(billDoc.GetFieldValueByKey("feiyongleixing@"));
		Date billDate = VarUtil.toDate(billDoc.GetFieldValueByKey("BillDate"));
		int srcBillType = VarUtil.toInt(billDoc.GetFieldValueByKey("BillType"));
		String sql =  "select billid from scm_design4 where billid in (select billid from scm_designhead where status=10) and kehu1="+ customerID +" and startDate<="+dbm.SQLDateFromDate(billDate)+
				" and endDate>="+dbm.SQLDateFromDate(billDate);
		BKRowSet rs = dbm.getResultSet(sql);
		
		if(rs.bkSize()==0) {
			
			return BigDecimal.ZERO;
		}
		rs.bkBeforeFirst();
		String sID = "";
		while(rs.bkNext()) {
			sID += rs.bkGetInt(1)+",";
		}
		// Drops the trailing comma: ids 3 and 8 give "3,8".
		sID = sID.substring(0, sID.length()-1);
		int chargeBase = VarUtil.toInt(billDoc.GetFieldValueByKey("jifeifangfa"));
		sql =  "select hanghao from scm_design2 where billid in("+ sID+ ") and danjutype="+srcBillType+" and "+"jifeifangfa="+chargeBase+" and feiyongleixing="+chargeTypeID;
		rs = dbm.getResultSet(sql);
		if(rs.bkSize()==0) {
			
			return BigDecimal.ZERO;
		}
		else if(rs.bkSize()>1) {
			throw new RuntimeException("返回记录大于1,请检查SQL:"+sql);
		}
		rs.bkFirst();
		// design2's hanghao is the parent row number that design3 rows carry in fuhanghao.
		int parentRowNo = rs.bkGetInt(1);
		sql =  "select * from scm_design3 where billid in("+ sID+ ") and fuhanghao="+parentRowNo+" order by RowNo1";
		rs = dbm.getResultSet(sql);
		if(rs.bkSize()==0) {
			
			throw new RuntimeException("未设置价格,请检查SQL:"+sql);
		}
		int startCol = 1, colCount = rs.getColumnCount();
		// Only columns to the right of the price column become conditions, and a column holding
		// zero or less is left out so it matches any value. Example: columns price, X and Y
		// holding 12.5, 7 and 0 give "and(true,X=7)".
		while(startCol<=colCount && !rs.getColumnName(startCol).equalsIgnoreCase("price")) {
			startCol++;
		};
		rs.bkBeforeFirst();
		while(rs.bkNext()) {
			String exp = "and(true";
			for(int col = startCol + 1; col <= colCount; col++) {
				String colName = rs.getColumnName(col);
				if(!colName.equalsIgnoreCase("RowNo1") && !colName.equalsIgnoreCase("fuhanghao") && rs.bkGetInt(col)>0) {
					exp += ","+colName+"=" + rs.bkGetInt(col);
				}
			}
			exp+=")";
			// The condition is evaluated by the mid expression engine in the current bill's
			// context, so each column name is read as a name in that context.
			boolean isMatch = context.getMidExp().evaluateBoolean(exp,"isMatch?");
			if(isMatch) {
				
				return rs.bkGetBigDecimal("price");
			}
		}
		
		return BigDecimal.ZERO;

	}

	/**
	 * Works like the charge-price lookup over the dealer design tables, keyed by the supplier
	 * field instead of the customer, with dates compared through a yyyy-MM-dd string.
	 */
	private BigDecimal pGetDealerPrice(MBillContext context, BillDocument billDoc) throws Throwable {
		DBManager dbm = context.getDBM();
		int dealerID = VarUtil.toInt(billDoc.GetFieldValueByKey("gongyingshang"));

		int chargeTypeID = VarUtil.toInt(billDoc.GetFieldValueByKey("feiyongleixing@"));
		Date billDate = VarUtil.toDate(billDoc.GetFieldValueByKey("BillDate"));
		int srcBillType = VarUtil.toInt(billDoc.GetFieldValueByKey("BillType"));
		String sql =  "select billid from scm_dealer_design4 where billid in (select billid from SCM_dealer_designHead where status=10) and gongyingshang="+ dealerID +" and startDate<="+dbm.SQLDateFormStr(DateUtil.format(billDate, "yyyy-MM-dd"))+
				" and endDate>="+dbm.SQLDateFormStr(DateUtil.format(billDate, "yyyy-MM-dd"));
		BKRowSet rs = dbm.getResultSet(sql);
		
		if(rs.bkSize()==0) {
			
			return BigDecimal.ZERO;
		}
		rs.bkBeforeFirst();
		String sID = "";
		while(rs.bkNext()) {
			sID += rs.bkGetInt(1)+",";
		}
		sID = sID.substring(0, sID.length()-1);
		int chargeBase = VarUtil.toInt(billDoc.GetFieldValueByKey("jifeifangfa"));
		sql =  "select hanghao from scm_dealer_design2 where billid in("+ sID+ ") and danjutype="+srcBillType+" and "+"jifeifangfa="+chargeBase+" and feiyongleixing="+chargeTypeID;
		rs = dbm.getResultSet(sql);
		if(rs.bkSize()==0) {
			
			return BigDecimal.ZERO;
		}
		else if(rs.bkSize()>1) {
			throw new RuntimeException("返回记录大于1,请检查SQL:"+sql);
		}
		rs.bkFirst();
		int parentRowNo = rs.bkGetInt(1);
		sql =  "select * from scm_dealer_design3 where billid in("+ sID+ ") and fuhanghao="+parentRowNo+" order by RowNo1";
		rs = dbm.getResultSet(sql);
		if(rs.bkSize()==0) {
			
			throw new RuntimeException("未设置价格,请检查SQL:"+sql);
		}
		int startCol = 1, colCount = rs.getColumnCount();
		while(startCol<=colCount && !rs.getColumnName(startCol).equalsIgnoreCase("price")) {
			startCol++;
		};
		rs.bkBeforeFirst();
		while(rs.bkNext()) {
			String exp = "and(true";
			for(int col = startCol + 1; col <= colCount; col++) {
				String colName = rs.getColumnName(col);
				if(!colName.equalsIgnoreCase("RowNo1") && !colName.equalsIgnoreCase("fuhanghao") && rs.bkGetInt(col)>0) {
					exp += ","+colName+"=" + rs.bkGetInt(col);
				}
			}
			exp+=")";
			boolean isMatch = context.getMidExp().evaluateBoolean(exp,"isMatch?");
			if(isMatch) {
				
				return rs.bkGetBigDecimal("price");
			}
		}
		
		return BigDecimal.ZERO;

	}

	/**
	 * Evaluates exp on each row of the grid's table where clause evaluates true. The document's
	 * current table index is switched to the grid's table for the evaluations and restored
	 * afterwards, along with the row-set status. Rows come from the grid's bookmark list; those
	 * not also in the row set's own bookmark list are skipped.
	 */
	private void pBatchUpdate(MBillContext oContext,int gridIndex, String clause, String exp) throws Throwable
	{
		BillDocument oDoc = oContext.getBillDoc();
		int tableIndex =oDoc.getMetaTable( ).GetTableIndexByGridIndex(gridIndex);
		com.vellelia.myerp.common.rowset.BKRowSet rst = oDoc.getRst( tableIndex);
		String sRstStatus = rst.getRowSetStatus( );
		int oldTableIndex = oDoc.getTableIndex();
		oDoc.setTableIndex(tableIndex);
		Vector<BKBookmark> avBkmk = oDoc.getAllBkmk(gridIndex, false, false );
		int count = avBkmk.size();
		Vector<BKBookmark> allBkmark=oDoc.getRst(tableIndex).getAllBookmark(); 
		for (int l = 0; l < count; l++)
		{
			if(allBkmark.contains(avBkmk.get(l)) ){
				oDoc.setBookmark(tableIndex, avBkmk.get(l));
				// Positioning the document on the row first makes both formulas read that row's
				// field values.
				if(oContext.getMidExp().evaluateBoolean(clause,"BatchUpdate公式解析错误")){
					oContext.getMidExp().evaluate(exp,"BatchUpdate公式解析错误");
				}
				
			}
			
		
		}
		rst.setRowSetStatus(sRstStatus);
		oDoc.setTableIndex(oldTableIndex);
	}
	
	/**
	 * paras[0] is the result column and paras[n] the SQL for database type n, so one formula can
	 * carry a statement per database; with type 2 the SQL is paras[2]. Too few arguments, an empty
	 * statement or no rows give an empty string; otherwise the column's value in the first row is
	 * returned.
	 */
	private Object pSDBQuery(MBillContext context,Object[] paras) throws Throwable 
	{
		String sSQL ="";		
		int nSize =paras.length;
		int dbType =  context.getEnv().getDBType();
		if (nSize < dbType +1)
		{
			return "";
		}
		sSQL =paras[dbType].toString();
		if (sSQL.length() >0)
		{
			BKRowSet rst = context.getDBM().getResultSet(sSQL);
			if(rst.bkSize() > 0) {
				return  rst.bkGetObject(paras[0].toString());
			}
		}
		return "";
	}
	/**
	 * Evaluates paras[0] as a formula through the mid expression engine; the formula text goes
	 * into the error message.
	 */
	private Object pMidExp(MBillContext context,Object[] paras) throws Throwable 
	{
		String sFormula = paras[0].toString();
		return  context.getMidExp().evaluate(sFormula, "计算"+sFormula+"公式错误");					
	}
	/**
	 * Clears the document's Log, the text that SetLog appends to and GetLog returns.
	 */
	private Object pResetLog(MBillContext context) throws Throwable 
	{
		context.getBillDoc().Log="";
		return true;					
	}
	/**
	 * Appends paras[0] to the document's Log on a new line, or sets it when Log is empty: Log "a"
	 * followed by SetLog("b") becomes "a\nb". Log must not be null here.
	 */
	private Object pSetLog(MBillContext context,Object[] paras) throws Throwable 
	{
		String sLog = paras[0].toString();
		if (context.getBillDoc().Log.length() > 0)
			context.getBillDoc().Log = context.getBillDoc().Log+ "\n" + sLog;
		else
			context.getBillDoc().Log=sLog;
		return true;					
	}
	private Object pGetLog(MBillContext context,Object[] paras) throws Throwable 
	{
		return context.getBillDoc().Log;					
	}
	/**
	 * Builds a SQL text selecting the ids of rows whose tleft/tright range lies within that of any
	 * id listed in paras[1], with paras[2] as an optional extra condition. It needs at least four
	 * arguments and a non-empty key in paras[0]; otherwise, or when no listed id is found, it
	 * returns an empty string. Example: id 5 with bounds 10 and 20 and filter f yields "select id
	 * from T where ( (tleft >= 10 and  tright <= 20) ) and f".
	 */
	private String getDicMultiStringByValue(MBillContext context, Object[] paras) throws Throwable {
		String reSQL = "";
		if (paras.length < 4)
			return "";
		
		String dicKey = VarUtil.toString(paras[0]);
		if (dicKey ==null)
			return "";
		
		if (dicKey.length() == 0)
			return "";
		
		String sFilter = VarUtil.toString(paras[2]);
		
		// The table queried is the one at table index 1 of the meta table named by paras[0].
		String dicKeyTableNameOne = context.getMetaTable(dicKey).getTableName(1);
		String queryTLeftRightSQL = "select tleft,tright from " + dicKeyTableNameOne + " where id in(" + VarUtil.toString(paras[1]) + ")";
		reSQL = "select id from " + dicKeyTableNameOne + " where (";
		BKRowSet rst = context.getDBM().getResultSet(queryTLeftRightSQL);
		if (rst != null) {
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				reSQL += " (tleft >= " + rst.bkGetInt("tleft") + " and  tright <= " + rst.bkGetInt("tright") + ") or";
			}
		}
		// Removing the last "or" closes the OR chain; an untouched "where (" means no listed id
		// was found.
		if (reSQL.endsWith("or")) {
			reSQL = reSQL.substring(0, reSQL.length() - 2);
		}
		if (reSQL.endsWith("where ("))
			return "";
			
		if (sFilter != null && sFilter.length() > 0)
		{
			reSQL = reSQL + ") and " + sFilter;
		}
		else
		{
			reSQL = reSQL + ")";
		}
		return reSQL;
	}
	/**
	 * Generates the next number for field paras[0]. It is a prefix built from the values of the
	 * colon-separated group fields in paras[1], joined by the optional separator paras[3],
	 * followed by a counter paras[2] digits wide. The counter is one more than the last digits of
	 * the column's maximum among rows with the same group values. Example: values X and Y,
	 * separator "-", width 4 and maximum "X-Y-0041" give "X-Y-0042"; with no existing value the
	 * result is "X-Y-0001".
	 */
	private String pGenBillNo(MBillContext context, Object[] paras) throws Throwable { 
		BillMetaLinkedTable oTable = context.getBillDoc().getMetaTable();
		String sTableName = oTable.TableName(oTable.MetaFields.Item(paras[0].toString()).getDBLocation());
		if (paras.length < 3) {
			throw new BKError(12345, "", "参数错误,最少设置3个参数");
		}
		int nLenth = VarUtil.toInt(paras[2]);
		String sSplit = "";
		String sSQL = "";
		if (paras.length == 4) {
			sSplit = paras[3].toString();
		}
		String sNODBName = oTable.MetaFields.Item(paras[0].toString()).DBColumnName;
		sSQL = "Select Max(" + sNODBName + ") as max from " + sTableName;
		String sGrpPart = "";
		String sSQLPart = "";
		String sFieldValue = "";
		DBManager dbMgr = context.getDBM();
		if (paras[1].toString().length() > 0) {
			String[] asGrpFlds = paras[1].toString().split(":");
			BillMetaField oFld = null;
			for (int i = 0; i < asGrpFlds.length; i++) {
				oFld = oTable.MetaFields.Item(asGrpFlds[i]);
				String sGrpDBName = oFld.DBColumnName;
				sFieldValue = context.getBillDoc().GetFieldValueByKey(asGrpFlds[i]).toString();
				sGrpPart = sGrpPart + sSplit + sFieldValue;
				// Each group value is formatted by the DB manager for the field's type and scale
				// and ANDed into the maximum query.
				sSQLPart = sSQLPart + sGrpDBName + "=" +
						dbMgr.getFldDataPart(oFld.DecScale,UtilSQL.FieldType2SqlType(oFld.FieldType),
								sFieldValue) + " and ";
			}
		}
		if (sSQLPart.length() > 0) {
			// Trims the final "and " of the condition; below, the separator that leads the prefix
			// is also dropped, so "-X-Y" becomes "X-Y".
			sSQLPart = StringUtil.left(sSQLPart, sSQLPart.length() - 4);
			sSQL = sSQL + " Where " + sSQLPart;
			if (sSplit.length() > 0)
				sGrpPart = sGrpPart.substring(sSplit.length());
		}
		BKRowSet rst = context.getDBM().getResultSet(sSQL);
		String sRet = "";
		rst.bkFirst();
		if (rst.bkGetObject(1) == null || rst.bkGetString(1).length() == 0) {
			sRet = sGrpPart + sSplit + StringUtil.string(nLenth - 1, "0") + "1"; 
		} else {
			// The counter is taken from the rightmost width characters of the maximum, so the
			// prefix length does not matter. A counter that outgrows the width, such as 999 + 1 at
			// width 3, raises a BKError instead of widening.
			int nMaxNum = VarUtil.toInt(StringUtil.right(rst.bkGetString(1), nLenth)) + 1;
			if (nLenth < ("" + nMaxNum).length()) {
				throw new BKError(12345, "", "编号数字位已经超过最大值");
			}
			sRet = sGrpPart + sSplit + StringUtil.string(nLenth - ("" + nMaxNum).length(), "0") + nMaxNum;
		}
		return sRet;
	}
	
	/**
	 * Evaluates paras[1] as long as paras[0] evaluates true, checking the condition before each
	 * pass. The body's result is discarded, so the body must change what the condition reads or
	 * the loop never ends.
	 */
	private boolean pLoop(MBillContext context, Object[] paras) throws Throwable {
		
		while (context.getMidExp().evaluateBoolean(VarUtil.toString(paras[0]), "计算循环条件")) {
			context.getMidExp().evaluateBoolean(VarUtil.toString(paras[1]), "执行循环内容");
		}
		return true;
	}
	
	/**
	 * Checks the batch codes of the current bill for duplicates, first among the bill's own rows,
	 * then against existing Direction 1 rows in paras[2], a table or view. paras[0] and paras[1]
	 * are the material and batch field keys, and paras[3] restricts the check to bill types.
	 * paras[4] to paras[6] name a management table and its material and batch fields when its
	 * columns differ. Returns true with a message in Log when a duplicate is found, false
	 * otherwise.
	 */
	private boolean pBatchCodeExist(MBillContext context, Object[] paras) throws Throwable {
		boolean bIncludeDirection = context.getBillDoc().getMetaTable().MetaFields.exists("Direction");
		String sBilltypeid = "";
		Integer l = 0;
		Integer lTblIndex = 2;
		if (paras.length >= 4 && paras[3].toString().length() > 0)
		{
			// Each split bill type key except the last is turned into its Key2ID, and the list is
			// wrapped as "(id1,id2)" after dropping the leading comma.
			String[] asBillTypeKey = StringUtil.splitHasNVL((String) paras[3],":");
			for (l = 0; l < asBillTypeKey.length - 1; l++)
			{
				sBilltypeid += "," + context.getBillMetaData().MetaTables.Item(asBillTypeKey[l]).Key2ID;
			}
			sBilltypeid = "(" + StringUtil.mid(sBilltypeid, 1) + ")";
		}
		String sDBName = null;
		BillMetaFieldCollection oFlds = context.getBillDoc().getMetaTable().MetaFields;
		sDBName = oFlds.Item(paras[0].toString()).DBColumnName;
		lTblIndex = oFlds.Item(paras[0].toString()).getDBLocation();
		// A batch key carrying '@' is cut to the part on its left before its column is looked up.
		if (StringUtil.instr(VarUtil.toString(paras[1]),"@")>0)
		{
			String sKey = StringUtil.left(paras[1].toString(),StringUtil.instr(paras[1].toString(),"@"));
			sDBName = sDBName + "," + oFlds.Item(sKey).DBColumnName;
		}
		else
			sDBName =  sDBName + "," + oFlds.Item(paras[1].toString()).DBColumnName;
		// Direction, when the bill has it, becomes a third column so rows of directions 2 and 3
		// can be skipped below.
		if (bIncludeDirection)
			sDBName = sDBName + "," + "Direction";
		//取数据库中表字段
		String[] aTemp = StringUtil.splitHasNVL(sDBName,",");
		String[] aDBNames = new String[aTemp.length];
		for (l = 0; l < aTemp.length; l++)
		{
			aDBNames[l] = aTemp[l];
		}
		
		//以下取查询SQL中DBNAME
		String[] aMgtDBNames = new String[aTemp.length];
		BillMetaLinkedTable oMgtTable = null;
		if (paras.length >= 5)
		{
			oMgtTable = context.getBillMetaData().MetaTables.Item(paras[4].toString()).getLinkedTable();
		}
		String sMgtMtlDBName;
		if (paras.length >= 6)
		{
			sMgtMtlDBName = oMgtTable.MetaFields.Item(paras[5].toString()).DBColumnName;
		}
		else 
			sMgtMtlDBName = aDBNames[0];
		aMgtDBNames[0] = sMgtMtlDBName;
		String sMgtBatchCodeDBName = null;
		if (paras.length >= 7)
			sMgtBatchCodeDBName = oMgtTable.MetaFields.Item(paras[6].toString()).DBColumnName;
		else
			sMgtBatchCodeDBName = aDBNames[1];
		aMgtDBNames[1] = sMgtBatchCodeDBName;
		
		if (bIncludeDirection)
			aMgtDBNames[2] = "Direction";
		
		BKRowSet rst = context.getBillDoc().getRst(lTblIndex);
		if (rst.bkSize() == 0)
			return false;
		
		String sOldBk = rst.getRowSetStatus();
		// getRows returns values column first, so vDBValue[0][l] is row l's material, [1][l] its
		// batch and [2][l] its direction.
		Object[][] vDBValue = rst.getRows(null, BKBookmark.adBookmarkFirst, aDBNames);
		Object[][] vBillDtlID = rst.getRows(null, BKBookmark.adBookmarkFirst, "BillDtlID");
		String sTemp = null;
		String sErr = null;
		String sValue = "";
		ParaCollection oDic = new ParaCollection();
		for (l = 0; l < rst.bkSize(); l++)
		{
			if (bIncludeDirection && (VarUtil.toInt(vDBValue[2][l]) == 2 || VarUtil.toInt(vDBValue[2][l]) == 3))
				continue;
			String sBatchCode = "";
			sBatchCode = VarUtil.toString(vDBValue[1][l]);
			if (sBatchCode.length() > 0)
			{
				// Key of the in-bill duplicate check, for example "Mtl=12;Batch=B01"; meeting the
				// same key twice ends the check with a duplicate message in Log and true.
				sTemp = paras[0].toString() + "=" + vDBValue[0][l] + ";" + paras[1].toString() + "=" + vDBValue[1][l];
				if (oDic.exists(sTemp))
				{
					sErr = "%" + sTemp + "% 记录重复";
					rst.setRowSetStatus(sOldBk);
					context.getBillDoc().Log= sErr;
					return true;
				}
				else
					oDic.put(sTemp, sTemp);
				// Each row adds an OR term matching its material and batch but excluding its own
				// BillDtlID, so the row's own saved record is not reported; quotes in the batch
				// code are doubled.
				sValue = sValue + " or (" + sMgtMtlDBName  + "=" + vDBValue[0][l] + " and " + sMgtBatchCodeDBName + "='" + sBatchCode.replace("'", "''") + "'" + 
				    " And " + "BillDtlID" + "<>" + vBillDtlID[0][l] + ")" ;
			}
		}
		rst.setRowSetStatus(sOldBk);
		if (sValue == "")
			return false;
		// Drops the leading " or " so the terms form one condition.
		sValue = StringUtil.mid(sValue, 4);
		String sSQL = "select DISTINCT " + sMgtMtlDBName + "," + sMgtBatchCodeDBName;
		if (bIncludeDirection)
			sSQL = sSQL + "," + "Direction"; 
		sSQL = sSQL + " from " + paras[2].toString() + " Where ( " +
           sValue + ") and " + "Direction" + "=1";
		if (sBilltypeid.length() > 0)
			sSQL = sSQL + " And " + "BillType" + " In " + sBilltypeid;
		BKRowSet rstResult = context.getDBM().getResultSet(sSQL);
		if (rstResult.bkSize() == 0)
			return false;
		
		sValue = "";
		// Results are read with the management column names, and each hit adds a message naming
		// the material and batch to Log.
		vDBValue = rstResult.getRows(null, BKBookmark.adBookmarkFirst, aMgtDBNames);
		for (l = 0; l < rstResult.bkSize(); l++)
		{
			sValue += " %" + paras[0].toString() + "=" + vDBValue[0][l] + "% %" + paras[1].toString() + "=" + vDBValue[1][l] + "% 已经存在";
		}
		context.getBillDoc().Log = sValue;
		return true;
	}
	//参数  Mgt表key ， 要更新字段 ， 值  ，主键 ， 主键值
	private void pCBGJMgt(MBillContext context, Object[] para) throws Throwable {
		String sMgtTableKey = (String) para[0];
		BillMetaData oMetaData = context.getBillMetaData();
		BillMetaLinkedTable oMgtTable = oMetaData.MetaTables.Item(sMgtTableKey).getLinkedTable();
		pCBGJBalancePeriodTable(context, sMgtTableKey);
		
		String[] asDataFld = StringUtil.splitHasNVL((String) para[1],":");
		String[] asDataFldValue = StringUtil.splitHasNVL((String) para[2],":");
		String[] asGrpFldKey = StringUtil.splitHasNVL((String) para[3],":");
		String[] asGrpFldValue = StringUtil.splitHasNVL((String) para[4],":");
		String sGrpFldWhere = "";
		String sGrpFld = "";
		String sGrpFldValue = "";
		for (Integer l = 0; l < asGrpFldKey.length; l++) {
			sGrpFldWhere += " and " +
					oMgtTable.MetaFields.Item(asGrpFldKey[l]).DBColumnName + "=" + 
					pGetDataSQL(oMgtTable.MetaFields.Item(asGrpFldKey[l]).FieldType, asGrpFldValue[l]);
			sGrpFld += "," + oMgtTable.MetaFields.Item(asGrpFldKey[l]).DBColumnName;
			sGrpFldValue += "," + pGetDataSQL(oMgtTable.MetaFields.Item(asGrpFldKey[l]).FieldType, asGrpFldValue[l]);
		}
		sGrpFldWhere = StringUtil.mid(sGrpFldWhere, 5);
		sGrpFldValue = StringUtil.mid(sGrpFldValue, 1);
		sGrpFld = StringUtil.mid(sGrpFld, 1);
		String sDataFld = "";
		String sDataFldUpdateValue = "";
		String sDataFldInsertValue = "";
		for (Integer l = 0; l < asDataFld.length; l++) {
			sDataFld += "," + asDataFld[l];
			sDataFldUpdateValue +=  "," + asDataFld[l] + "+" + asDataFldValue[l];
			sDataFldInsertValue += "," + asDataFldValue[l];
		}
		sDataFldUpdateValue = StringUtil.mid(sDataFldUpdateValue, 1);
		sDataFldInsertValue = StringUtil.mid(sDataFldInsertValue, 1);
		sDataFld = StringUtil.mid(sDataFld, 1);
		String sUpdateValue = sDataFldUpdateValue + "," + sGrpFldValue;
		String sInsertValue = sDataFldInsertValue + "," + sGrpFldValue;
		String sFldAll = sDataFld + "," + sGrpFld;
		// Table index 2 of the management table holds the rows; this existence query decides
		// between update and insert.
		String sSQL = "select * from " + oMgtTable.PropItems.Item(2).TableName + " where " + sGrpFldWhere;
		BKRowSet rst = context.getDBM().getResultSet(sSQL);
		if (rst.bkSize() > 0)
			sSQL = "update " + oMgtTable.PropItems.Item(2).TableName + " set(" + sFldAll + ")=(" + sUpdateValue + ") where " + sGrpFldWhere;
		else
			sSQL = "insert into " + oMgtTable.PropItems.Item(2).TableName + " (" + sFldAll + ") values (" + sInsertValue + ")";
		context.getDBM().executeUpdate(sSQL);
	}
	
	/**
	 * Varchar values are quoted with embedded quotes doubled, so O'Neil becomes 'O''Neil'. Date
	 * and timestamp values are reformatted by DateUtil.format without adding quotes, and other
	 * types pass through unchanged.
	 */
	private String pGetDataSQL(EBillFieldType FieldType, String v)
	{
		if (FieldType.get() == EBillFieldType.ebftVarchar.get())
			return "'" + String.valueOf(v).replace("'", "''") + "'";
		else if (FieldType.get() == EBillFieldType.ebftDate.get())
			return DateUtil.format(v, "yyyy-MM-dd");
		else if (FieldType.get() == EBillFieldType.ebftTimeStamp.get())
			return DateUtil.format(v, "yyyy-MM-dd HH:mm:ss");
		else
			return v;
	}
	/**
	 * Makes sure the management table's balance-period table has a row for the current
	 * corporation. A missing row is inserted with the current period at the table's granularity,
	 * or "-1" when no current period is set; an existing row is left unchanged. The period and
	 * period-group columns come from the flagged management fields, and if several are flagged,
	 * the last one seen wins.
	 */
	private void pCBGJBalancePeriodTable(MBillContext context, String sMgtTableKey) throws Throwable {
		BillMetaData oMetaData = context.getBillMetaData();
		BillMetaLinkedTable oMgtTable = oMetaData.MetaTables.Item(sMgtTableKey).getLinkedTable();
		String sPeriodGroupFld = "";
		String sPeriodGroupFldKey = "";
		String sPeriodFld = "";
		String sPeriodFldKey = "";
		for (BillMetaMgtField oMgtFld : oMgtTable.MgtFields.values()) {
			if (oMgtFld.IsPeriodGroupField) {
				sPeriodGroupFld = oMgtTable.MetaFields.Item(oMgtFld.Key).DBColumnName;
				sPeriodGroupFldKey = oMgtFld.Key;
			}
			else if (oMgtFld.IsPeriodField) {
				sPeriodFld = oMgtTable.MetaFields.Item(oMgtFld.Key).DBColumnName;
				sPeriodFldKey = oMgtFld.Key;
			}
		}
		Integer lCorpID = context.getEnv().getCorpID();
		BKDate dCorp = new BKDate();
		String vPeriod;
		if (!com.vellelia.myerp.mid.BillMidLib.MBillSetPeriod.GetCurPeriodMid(context, dCorp))
			vPeriod = "-1";
		else
			vPeriod = com.vellelia.myerp.mid.BillMidLib.MBillDate2Period.date2PeriodStr(context, dCorp, oMgtTable.Granularity);
		String sSQL = "select * from " + oMgtTable.getBalancePeriodTableName() + " where " +
				sPeriodGroupFld + "=" + pGetDataSQL(oMgtTable.MetaFields.Item(sPeriodGroupFldKey).FieldType,lCorpID.toString());
		BKRowSet rst = context.getDBM().getResultSet(sSQL);
		if (rst.bkSize() == 0) {
			sSQL = "insert into " + oMgtTable.getBalancePeriodTableName() + " (" +
					sPeriodFld + "," + sPeriodGroupFld + ") values " + " (" +
					pGetDataSQL(oMgtTable.MetaFields.Item(sPeriodFldKey).FieldType,vPeriod) + "," +
					pGetDataSQL(oMgtTable.MetaFields.Item(sPeriodGroupFldKey).FieldType,lCorpID.toString()) + ")";
			
			context.getDBM().executeUpdate(sSQL);
		}
		rst.close();
		
	}
	
	/**
	 * Throws a BKError when a bill matching the current document's values of the colon-separated
	 * fields in paras[1] already exists in table paras[2] for the same corporation. paras[0] is
	 * the meta table key for the field definitions, and paras[3] the field holding the bill id to
	 * exclude. Returns true when no match exists or when every field filter is blank.
	 */
	private Boolean pCheckBomExist(MBillContext context, Object[] para) throws Throwable {
		DBManager dbm = context.getDBM();
		String[] sPara = StringUtil.getStringArrayBYArray(para);
		String[] asFld =  StringUtil.split(sPara[1],":");
		BillMetaLinkedTable oTbl = context.getBillMetaData().MetaTables.Item(sPara[0]).getLinkedTable();
		BillDocument oDoc = context.getBillDoc();
		String sFilter = "";
		HashMap<BillMetaField,Object> FieldHashMap= new HashMap<BillMetaField, Object>();
		for (Integer l = 0; l < asFld.length; l++) {
			BillMetaField oFld = oTbl.MetaFields.Item(asFld[l]);
			
			Object v = oDoc.GetFieldValueByKey(asFld[l]);
			String sTemp = BillCommon.getFldFilter(oTbl, asFld[l], v, Integer.valueOf(dbm.getDBType()));
			if (!StringUtil.isBlankOrNull(sTemp))
				sFilter += sTemp + " and ";
			FieldHashMap.put(oFld, v);
		}
		String sSQL = "";
		if (sFilter.length() > 0) {
			Integer cotpID = (Integer) context.getEnv().getCorpID();
			// Drops the trailing " and ".
			sFilter = StringUtil.left(sFilter, sFilter.length() - 5);
			Integer tmpValue =  VarUtil.toInt(oDoc.GetFieldValueByKey(sPara[3]));
			// A positive id excludes the document's own saved row, so the bill being saved does
			// not match itself; a new bill with no id counts every match.
			if(tmpValue != null && tmpValue >0)
			{
				sSQL = "select count(*) as count from " + sPara[2] + " where " + sFilter + " and Corpid=" + cotpID + " AND Billid<>"  + tmpValue;
			}
			else
			{
				sSQL = "select count(*) as count from " + sPara[2] + " where " + sFilter + " and Corpid=" + cotpID;
				
			}
			BKRowSet rst = dbm.getResultSet(sSQL);
			rst.bkFirst();
			if (rst.bkGetInt("count") > 0)
			{
				rst.close();
				String sDes = "";
				// The message lists each field's caption and value, with item references shown as
				// the referenced row's Code and Name; HashMap order decides the sequence of the
				// fields.
				for(BillMetaField oFld:FieldHashMap.keySet()) {
					Object v = FieldHashMap.get(oFld);
					if(oFld.FieldType==EBillFieldType.ebftItemID) {
						BillMetaLinkedTable oTable = context.getBillMetaData().MetaTables.Item(oFld.getItemKey()).getLinkedTable();
						sSQL = "select Code,Name from " +oTable .HeadTableName() +" where ID="+v ;
						BKRowSet oRst = dbm.getResultSet(sSQL);
						if(oRst.bkSize() > 0 ) {
							oRst.bkFirst();
							sDes = sDes+ oFld.Caption+"="+oRst.bkGetString("Code")+ " "+ oRst.bkGetString("Name") +" ";
						} else {
							sDes = sDes+ oFld.Caption +"="+ v + " ";
						}
					}
					else {
						sDes = sDes +oFld.Caption+"="+ v + " ";
					}
					
				}
				throw new BKError(12345, "MBillExFormula.pCheckBomExit", "已存在"+sDes+"的物料清单");
			}
		}
		return true;
	}
	
	/**
	 * Rejects a bill of materials whose parent would appear among its own descendants. paras are:
	 * [0] meta table key, [1] parent field, [2] child field, [3] an optional area field narrowing
	 * every query, and [4] a FROM source exposing alias h with CorpID, plus alias d for the first
	 * query. Three checks run: a child equal to the parent, an existing record with a child as
	 * parent and this parent as child, and a level-by-level descent. Any failure restores the
	 * row-set status and throws.
	 */
	private Boolean pCheckBomCircle(MBillContext context, Object[] para) throws Throwable {
		DBManager dbm = context.getDBM();
		Boolean bReturn = false;
		String[] sPara = StringUtil.getStringArrayBYArray(para);
		BillMetaLinkedTable oTable = context.getBillMetaData().MetaTables.Item(sPara[0]).getLinkedTable();
		BillMetaField oParentFld = oTable.MetaFields.Item(sPara[1]);
		BillMetaField oChildFld = oTable.MetaFields.Item(sPara[2]);
		BillDocument oDoc = context.getBillDoc();
		Object vParentValue = oDoc.GetFieldValueByKey(sPara[1]);
		String sAreaPart = "";
		if (sPara[3].length() > 0) {
			BillMetaField oAreaFld = oTable.MetaFields.Item(sPara[3]);
			sAreaPart = " and " + oAreaFld.DBColumnName + "=" + oDoc.GetFieldValueByKey(oAreaFld.Key);
		}
		BKRowSet ChildRst = oDoc.getRst(oChildFld.getDBLocation());
		String sRstBackup = ChildRst.getRowSetStatus();
		String sFldFilter = BillCommon.getFldFilter(oTable, oChildFld.getKey(), vParentValue, context.getEnv());
		// Filtering the document's child rows by the parent value catches a parent listed as its
		// own child.
		ChildRst.setFilter(sFldFilter);
		if (ChildRst.bkSize() > 0) {
			ChildRst.setRowSetStatus(sRstBackup);
			throw new BKError(12345, "MBillExFormula.pCheckBomCircle", "配置BOM存在循环!请修正");
		}
		String sChildValue = "";
		String sSQL = "";
		// The filter is cleared before every child value of the document is collected into a comma
		// list.
		ChildRst.setRowSetStatus(sRstBackup);
		ChildRst.bkBeforeFirst();
		while (ChildRst.bkNext()) {
			sChildValue += "," + ChildRst.bkGetString(oChildFld.DBColumnName);
		}
		if (sChildValue.length() > 0) {
			sChildValue = StringUtil.mid(sChildValue, 1);
			sSQL = "select count(*) as count from " + sPara[4] + " where d." +
					oParentFld.DBColumnName + " in (" + sChildValue + ") and " +
					oChildFld.DBColumnName + "=" + vParentValue + 
					sAreaPart + " and h.CorpID=" + context.getEnv().getCorpID();
			BKRowSet rst = dbm.getResultSet(sSQL);
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				if (rst.bkGetInt("count") > 0) {
					ChildRst.setRowSetStatus(sRstBackup);
					throw new BKError(12345, "MBillExFormula.pCheckBomCircle", "配置BOM存在循环!请修正");
				}
			}
		}
		// Breadth-first search: each pass fetches records whose parent is in the current level and
		// builds the next level from their children. Example: saving A with children B and C,
		// where B has child D and D has child A. Pass one yields D, and pass two finds A as a
		// child and throws. An empty level ends the loop.
		while (sChildValue.length() > 0) {
			sSQL = "select * from " + sPara[4] + " where " +
					oParentFld.DBColumnName + " in (" + sChildValue + ") " + 
					sAreaPart + " and h.CorpID=" + context.getEnv().getCorpID();
			BKRowSet rst = dbm.getResultSet(sSQL);
			sChildValue = "";
			
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				while (!rst.bkIsAfterLast()) {
					if (rst.bkGetInt(oChildFld.DBColumnName) == VarUtil.toInt(vParentValue)) {
						ChildRst.setRowSetStatus(sRstBackup);
						throw new BKError(12345, "MBillExFormula.pCheckBomCircle", "配置BOM存在循环!请修正");
					}	
					if (sChildValue.length() > 0) {
						sChildValue += "," + rst.bkGetString(oChildFld.DBColumnName);
					}
					else {
						sChildValue = rst.bkGetString(oChildFld.DBColumnName);
					}
					rst.bkNext();
				}			
			}
		}
		ChildRst.setRowSetStatus(sRstBackup);
		bReturn = true;
		return bReturn;
	}
	
	
	/**
	 * Caches a query result on the context under "column|SQL", so repeated calls with the same
	 * pair reuse the first row's value without querying. A null result reads as a miss, and the
	 * query runs again on the next call.
	 */
	private Object DBCacheQuery(MBillContext oContext, Object[] paras) throws Throwable
	{
		String sColName = VarUtil.toString(paras[0]);
		String sSQL = VarUtil.toString(paras[1]);
		String sKey = sColName + "|" + sSQL;
		Object oValue;
		if (oContext.getAttribute(sKey) != null)
		{
			oValue = oContext.getAttribute(sKey);
		}
		else
		{
			BKRowSet rst = oContext.getDBM().getResultSet(sSQL);
			rst.bkFirst();
			oValue = rst.bkGetObject(VarUtil.toString(sColName)) ;
			oContext.setAttribute(sKey, oValue); 
		}
		return oValue;
	}
	
	/**
	 * Checks that available quantities in a stock view cover the amounts on the current bill's
	 * rows. paras are: [0] view, [1] comma list of view key columns, [2] matching bill field keys
	 * in the same order, [3] "view amount column,bill amount field", [4] period value, [5] period
	 * column, [6] reserved flag, [7] and [8] an extra condition value and column, and [9] message
	 * text. View sums grouped by the key columns are consumed row by row through CheckRow;
	 * shortages go to Log and make the result false.
	 */
	private Boolean pCheckStorageByView(MBillContext oContext, Object[] paras) throws Throwable
	{
		String viewTableName=VarUtil.toString(paras[0]);				//数据源视图表
		
		String sColumns = VarUtil.toString(paras[1]);
		String[] sViewKey = sColumns.split(",");
		String[] sKey = VarUtil.toString(paras[2]).split(",");
		String[] sAmount = VarUtil.toString(paras[3]).split(",");
		
		String periodValue = VarUtil.toString(paras[4]);						//数据源视图表时间值
		boolean bCheck = false;
		// Splitting at the period needs both a period value and a period column; otherwise all
		// view rows count as on hand.
		if (paras.length>5) 
			bCheck = !StringUtil.isBlankOrNull(periodValue) && !StringUtil.isBlankOrNull(paras[5]);
		String periodFld = bCheck?VarUtil.toString(paras[5]):null;				//数据源视图表时间字段
		
		boolean bReserverd = false;
		if (paras.length>6)	bReserverd = VarUtil.toBoolean(paras[6]);
		
		boolean extendClause = false;
		// The extra condition is used only when a ninth argument exists.
		if (paras.length>8)	extendClause = true;
		
		String extendValue = extendClause?VarUtil.toString(paras[7]):null;		//数据源视图表，扩展条件值
		String extendFld = extendClause?VarUtil.toString(paras[8]):null; 		//数据源视图表，扩展条件字段					
		boolean result = true;
		
		BillDocument oBillDoc = oContext.getBillDoc();
		BillMetaLinkedTable oCurBill = oBillDoc.getMetaTable();
		BillMetaFieldCollection oCurBillFields = oCurBill.MetaFields;
		int count = sKey.length;//本单关键字段个数
		BillMetaField[] metaFld = new BillMetaField[count];//本单关键字段原数据数组
		
		for (int i = 0; i < count; i++) {
			metaFld[i] = oCurBillFields.Item(sKey[i]);
			if (metaFld[i] == null)
				throw new RuntimeException("不存在的字段:" + sKey[i] + ",请检查配置。");
		}
		
		BillMetaField oAmountFld = oCurBillFields.Item(sAmount[1]);
		BillMetaField rowNoFld = oCurBill.getTablePropItem(oAmountFld.getDBLocation()).getRowNoFld();
		BKRowSet rst = oBillDoc.getRst(oAmountFld.getDBLocation());
		if (rst.bkSize() == 0)
			return result;
		String sRstBack = rst.getRowSetStatus();
		if(rst.existColumn("Direction"))
		{
			// Only rows of one direction are checked: 1 when reserved is set, otherwise 2.
			rst.setFilter("Direction" + (bReserverd?"=1":"=2"));
		}
		if(rst.bkSize() == 0){
			rst.setRowSetStatus(sRstBack);
			return result;
		}
		//批量查询SQL中where条件语句
		String sSourceWhere = "";
		StringBuffer sbWhere =new StringBuffer();
		String sRowNo = null;
		ArrayList<String> asFilters = new ArrayList<String>(); //实时本单过滤条件
		String sWhere = "";
		ArrayList<String> asWheres = new ArrayList<String>(); //库存同组SQL查询条件
		for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
			RefParameter<String> Filter = new RefParameter<String>("");
			
			// Each row yields a SQL condition for the view and, through Filter, an in-memory
			// filter for the fetched rows; asFilters keeps them in row order so the later loop can
			// pair each with its row.
			sWhere = pGetWhereToView(oContext, rst, metaFld, sViewKey, Filter, oCurBill, oBillDoc);
			asFilters.add(Filter.getValue());
			//本单-SQL WHERE
			sbWhere.append("OR (");
			sbWhere.append(sWhere);
			sbWhere.append(") ");
			// Once the OR chain passes 60000 characters, it is closed as one condition and a new
			// one starts; each chunk is queried separately and the results are merged.
			// substring(3) drops the leading "OR ".
			if(sbWhere.length()>60000)//超过60K时再次分页
			{
				sSourceWhere =sbWhere.toString().substring(3);
				asWheres.add("("+sSourceWhere+")");
				sbWhere =new StringBuffer();
			}
		}
		if(sbWhere.length()>0)
		{
			sSourceWhere =sbWhere.toString().substring(3);
			asWheres.add("("+sSourceWhere+")");
		}
		
		String sSQL = "select " + sColumns + ",Sum(" + sAmount[0] + ") as " + sAmount[0] + " from " + viewTableName;
		if(oContext.getEnumDBType() == EnumDBType.edbtSQLServer){
			sSQL +=" v";
		}
		// %s is filled per chunk through String.format, so the rest of the statement must contain
		// no other '%'.
		sSQL +=" where %s";
      	// sSQL2 统计时间点之后的数量
      	String sSQL2 = sSQL;
      	// With a period, sSQL sums movements up to it and sSQL2 sums those after it.
      	if (bCheck)
      	{
			sSQL = sSQL+ " and " + periodFld + "<=" + oContext.getDBM().SQLDateTimeFormStr(periodValue);
			sSQL2 = sSQL2+ " and " + periodFld + ">" + oContext.getDBM().SQLDateTimeFormStr(periodValue);
      	}
		if(extendClause)
		{
			sSQL = sSQL+ " and " + extendFld + "=" + extendValue;
			sSQL2 = sSQL2+ " and " + extendFld + "=" + extendValue;
		}
		sSQL = sSQL + " group by " + sColumns;
		sSQL2 = sSQL2 + " group by " + sColumns;
		
		//从视图取值
		BKRowSet StockRst = null,StockRst2 = null;
		BKRowSet rstTemp = null;
		String sql = "";
		for(String sWhereCaluse : asWheres){
			sql = String.format(sSQL, sWhereCaluse);
			rstTemp = oContext.getDBM().getResultSet(sql);
			StockRst = BKRowSetUtil.InsertRstIntoRst(StockRst, rstTemp);
			if(bCheck){
				sql = String.format(sSQL2, sWhereCaluse);
				rstTemp = oContext.getDBM().getResultSet(sql);
				StockRst2 = BKRowSetUtil.InsertRstIntoRst(StockRst2, rstTemp);
			}
		}
		
		String sErr = null , sMessage = "";
		// Rows are walked again from the first under the same direction filter, so each asFilters
		// entry meets the row it was built from.
		rst.bkFirst();
		
		String sAmountDBName_0 = sAmount[0] ;
		String sAmountDBName_1 =oAmountFld.DBColumnName ;
		for(String sFilter : asFilters){
			sErr = CheckRow(rst, sFilter, sAmountDBName_0, sAmountDBName_1, StockRst, StockRst2, bCheck);
			if(rowNoFld != null){
				sRowNo = rst.bkGetString( rowNoFld.DBColumnName);
			}
			else{
				// Without a row-number field, the bookmark index labels the row.
				sRowNo = String.valueOf(rst.getBookMark().getI());
			}
			if(!StringUtil.isBlankOrNull(sErr)){
				sMessage += "行号为" + sRowNo + sErr;
			}
			rst.bkNext();
		}
		rst.setRowSetStatus( sRstBack);
		String sError = "库存不足!";
		if(paras.length>=10 && paras[9].toString().length()>0) //显示信息
		{
			sError = paras[9].toString();
		}
		if(!StringUtil.isBlankOrNull(sMessage)) {
			 // The message, translated through TransUtil for the environment, heads the list of
			 // per-row shortages.
			 oContext.getBillDoc().Log=TransUtil.T(oContext.getEnv(), sError) + "\n" + sMessage;
			 result = false;
		}
		return result;
	}
	/**
	 * For each key field, takes the value from the current row when its column is in the row set.
	 * Otherwise it reads the field's own table, which must be a single-row table such as the
	 * header. Returns the SQL condition comparing view columns with those values, and writes
	 * "viewKey=value" terms, with dates and timestamps quoted, into Filter for the fetched view
	 * rows. sViewKey and metaFld must line up position by position.
	 */
	private String pGetWhereToView(MBillContext context, BKRowSet rst, BillMetaField[] metaFld, String[] sViewKey,
			RefParameter<String> Filter, BillMetaLinkedTable oCurBill, BillDocument oBillDoc) throws Throwable {
		int nCount = metaFld.length;
		String sValue = "";
		for (int i = 0; i < nCount; i++) {
			String vRet = null;
			String sDBColumnName = metaFld[i].DBColumnName;
			int lDBLocation = metaFld[i].getDBLocation();
			if (rst.existColumn(sDBColumnName)) {
				vRet = context.getDBM().getFldDataPart(rst, sDBColumnName, false);
				sValue = sValue
						+ " and "
						+ context.getDBM().getFldDataPartClause(rst, sDBColumnName, sViewKey[i], false);
			
				if (metaFld[i].FieldType == EBillFieldType.ebftDate)
				{
					vRet = "'" + rst.bkGetDate(sDBColumnName) + "'";
				}
				else if (metaFld[i].FieldType == EBillFieldType.ebftTimeStamp)
				{
					vRet = "'" + rst.bkGetTimestamp(sDBColumnName) + "'";
				}
				Filter.setValue(Filter.getValue() + " and " + sViewKey[i] + "=" + vRet);
			}
			else {
				//该字段可能存在抬头
				if (!oCurBill.IsSingleTable(lDBLocation))
				{
					throw new RuntimeException("库存检查中字段不能在多个明细表中");
				}
				else
				{
					BKRowSet headRst = oBillDoc.getRst(lDBLocation);
					vRet = context.getDBM().getFldDataPart(headRst, sDBColumnName, false);
					sValue = sValue + " and "
							+ context.getDBM().getFldDataPartClause(headRst, sDBColumnName, sViewKey[i], false);
					if (metaFld[i].FieldType == EBillFieldType.ebftDate)
					{
						vRet = "'" + headRst.bkGetDate(sDBColumnName) + "'";
					}
					else if (metaFld[i].FieldType == EBillFieldType.ebftTimeStamp)
					{
						vRet = "'" + headRst.bkGetTimestamp(sDBColumnName) + "'";
					}
					Filter.setValue(Filter.getValue() + " and " + sViewKey[i] + "=" + vRet);
				}
			}
		}
		// substring(4) removes the leading " and" of both strings.
		sValue = sValue.substring(4);
		Filter.setValue(Filter.getValue().substring(4));
		return sValue;
	}
	//比较本单行数量与可用数量，返回错误信息
	public String CheckRow(BKRowSet rst, String sFilter, String sAmountDBName_0, String sAmountDBName_1, BKRowSet cloneRst, BKRowSet cloneRst2, boolean bCheck) throws Throwable
	{
		cloneRst.setFilter(sFilter);
		if(bCheck)
		{
			cloneRst2.setFilter(sFilter);
		}
		if(rst.bkGetBigDecimal(sAmountDBName_1).signum() == 0)
			return null;
		if(cloneRst.bkSize() == 0)
		{
			return "的物料库存不足,差异数为"+rst.bkGetBigDecimal(sAmountDBName_1)+"\n";
		}
		else
		{
			BigDecimal v1 = cloneRst.bkGetBigDecimal(sAmountDBName_0);
			// The bill amount is taken as an absolute value, so negative quantities consume stock
			// like positive ones.
			BigDecimal v2 = rst.bkGetBigDecimal(sAmountDBName_1).abs();
			BigDecimal vResult = v1.subtract(v2);
			
			cloneRst.bkUpdateBigDecimal(sAmountDBName_0,vResult);
			
			if(cloneRst.bkGetBigDecimal(sAmountDBName_0).signum() < 0)
			{
				return "的物料库存不足,差异数为"+cloneRst.bkGetBigDecimal(sAmountDBName_0).negate()+"\n";
			}
			else if(bCheck && cloneRst.bkGetBigDecimal(sAmountDBName_0).signum() >= 0 && cloneRst2.bkSize() > 0 && (cloneRst.bkGetBigDecimal(sAmountDBName_0).add(cloneRst2.bkGetBigDecimal(sAmountDBName_0))).signum() <0)
			{
				cloneRst.bkUpdateBigDecimal(sAmountDBName_0,(cloneRst.bkGetBigDecimal(sAmountDBName_0).add(cloneRst2.bkGetBigDecimal(sAmountDBName_0))));
				return "的物料库存不足,后期有出库,差异数为"+cloneRst.bkGetBigDecimal(sAmountDBName_0).negate()+"\n";
			}
			// Filters are cleared only on this success path; each later call sets its own filter
			// first.
			cloneRst.setFilter("");
			if(bCheck){
				cloneRst2.setFilter("");
			}
		}
		return null;
	}

}
