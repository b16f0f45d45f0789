/*
 * Holds inventory cost balances (quantity, cost, price and adjustment per item and batch) for one
 * accounting unit across a period change, and turns them into SQL. Load reads the previous
 * period's rows and an empty rowset with the table's columns. CarryOverData copies the nonzero
 * ending balances into that rowset as opening balances and indexes each new row by item, then
 * batch, in _CurrentData. Carryout and UpdateAdjustData then post movements and adjustments,
 * adding rows for unseen item and batch pairs. Submit recomputes ending values and returns a
 * delete followed by batched inserts. Load must run before CarryOverData, and CarryOverData before
 * posting, reading or Submit, because those read the rowsets and the index the first two create.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BalanceTable {
	// region 环境变量
	private Env env;
	// endregion 环境变量
	
	// region 成员变量
	public static final String BALANCE_TABLENAME="SCM_CostBalance"; 
	// Previous 上一期期末状态
	protected BKRowSet _PreviousData;
	
	// 当前期的期初状态
	protected BKRowSet CurrentRowSet;
	
	// 保存同步后的期末数据
	protected LinkedHashMap<Integer,LinkedHashMap<String,BKBookmark>> _CurrentData; 
	// endregion 成员变量

	// region 构造函数
	public BalanceTable(Env env){
		// The environment is only used for the two queries in Load.
		this.env = env;
	}

	// endregion 构造函数	

	// region Fields
	public static class Fields{
		/**
		 * Column names of the balance table; the period id is stored in the Month column.
		 */
		public static final String PERIODID = "Month";
		public static final String CORPAWID = "CorpAwID"; 
		public static final String ITEMID = "ItemId"; 
		public static final String BATCHNUMBER = "BatchNo";
		public static final String STOCKID = "StockId"; 
		public static final String STOCKSTATE = "StockState"; 
		public static final String QUANTITYSTART = "Qty_S"; 
		public static final String COSTSTART = "Cost_S"; 
		public static final String QUANTITYIN = "Qty_I"; 
		public static final String COSTIN = "Cost_I"; 
		public static final String QUANTITYOUT = "Qty_O"; 
		public static final String COSTOUT = "Cost_O"; 
		public static final String QUANTITYEND = "Qty_E"; 
		public static final String COSTEND = "Cost_E"; 
		public static final String PRICESTART = "Price_S"; 
		public static final String PRICEEND = "Price_E"; 
		public static final String ADJUSTSTART = "Adjust_S"; 
		public static final String ADJUSTEND = "Adjust_E";
		
		/**
		 * Column order here fixes the order of the VALUES tuples built by InsertValues and of the
		 * columns read in Load, so a new column must be added in the same position in both.
		 */
		public static String AllFields(){
			return StringUtil.join(new String[]{PERIODID , CORPAWID ,ITEMID ,BATCHNUMBER ,STOCKID ,STOCKSTATE ,QUANTITYSTART ,COSTSTART ,QUANTITYIN ,COSTIN ,QUANTITYOUT ,COSTOUT ,QUANTITYEND ,COSTEND ,
					PRICESTART ,PRICEEND ,ADJUSTSTART,ADJUSTEND}, ",");
		}
		
		/**
		 * The six key columns that identify one balance row.
		 */
		public static String[] GroupFields(){
			return new String[]{PERIODID , CORPAWID , ITEMID , BATCHNUMBER , STOCKID , STOCKSTATE};
		}
			
		public static String GetGroupFields(){
			return StringUtil.join(GroupFields(), ",");
		}
		
		/**
		 * Returns the key columns minus those listed, comma-joined and in key order; excluding
		 * PERIODID gives CorpAwID,ItemId,BatchNo,StockId,StockState.
		 */
		public static String GetGroupFields(ArrayList<String> ExcludeFileds){
			ArrayList<String> lRet = new ArrayList<String>();
			String[] sGroupFields = GroupFields(); 
			for(int i=0;i<sGroupFields.length;i++){
				if(ExcludeFileds.contains(sGroupFields[i])){
				}else{
					lRet.add(sGroupFields[i]);
				}
			}
			return StringUtil.join(lRet.toArray(), ",");
		}
		
		/**
		 * The price, quantity, cost order matches DataEndFields, so CarryOverSQL copies each end
		 * column into the start column at the same position.
		 */
		public static String[] DataStartFields(){
			return new String[]{PRICESTART,QUANTITYSTART,COSTSTART};  
		}
		
		public static String GetDataStartFields(){
			return StringUtil.join(DataStartFields(),",");
		}
		
		public static String[] DataEndFields(){
			return new String[]{PRICEEND,QUANTITYEND,COSTEND};  
		}
		
		public static String GetDataEndFields(){
			return StringUtil.join(DataEndFields(),",");
		}
		
		/**
		 * Builds one parenthesised VALUES tuple in AllFields order from the current row of the
		 * rowset.
		 */
		public static String InsertValues(BKRowSet oRow) throws Throwable{
			// 批号作为SQL字符串常量写入，单引号需转义
			String sBatchNumber = oRow.bkGetString(Fields.BATCHNUMBER);
			if(sBatchNumber!=null){
				sBatchNumber = sBatchNumber.replace("'", "''");
			}
			// The batch number is the only quoted value, so a batch A'1 is written as 'A''1';
			// every other column is placed unquoted.
			return UIGlobal.stringFormat("({0},{1},{2},'{3}',{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17})",
			oRow.bkGetInt(Fields.PERIODID),
			oRow.bkGetInt(Fields.CORPAWID),
			oRow.bkGetInt(Fields.ITEMID),
			sBatchNumber,
			oRow.bkGetInt(Fields.STOCKID),
			oRow.bkGetInt(Fields.STOCKSTATE),
			oRow.bkGetBigDecimal(Fields.QUANTITYSTART),
			oRow.bkGetBigDecimal(Fields.COSTSTART),
			oRow.bkGetBigDecimal(Fields.QUANTITYIN),
			oRow.bkGetBigDecimal(Fields.COSTIN),
			oRow.bkGetBigDecimal(Fields.QUANTITYOUT),
			oRow.bkGetBigDecimal(Fields.COSTOUT),
			oRow.bkGetBigDecimal(Fields.QUANTITYEND),
			oRow.bkGetBigDecimal(Fields.COSTEND),
			oRow.bkGetBigDecimal(Fields.PRICESTART),
			oRow.bkGetBigDecimal(Fields.PRICEEND),
			oRow.bkGetBigDecimal(Fields.ADJUSTSTART),
			oRow.bkGetBigDecimal(Fields.ADJUSTEND));
		}	
		
		public static int PeriodId(BKRowSet oRow) throws Throwable{
			return oRow.bkGetInt(PERIODID);
		}
		
		public static int CorpAwID(BKRowSet oRow) throws Throwable{
			return oRow.bkGetInt(CORPAWID);
		}
		
		public static int ItemId(BKRowSet oRow) throws Throwable{
			return oRow.bkGetInt(ITEMID);
		}
		
		public static String BatchNumber(BKRowSet oRow) throws Throwable{
			return oRow.bkGetString(BATCHNUMBER);
		}
		
		/**
		 * Returns -1 without reading the row, the same value every row built in this class stores
		 * in StockId and StockState.
		 */
		public static int StockId(BKRowSet oRow){
			return -1;
		}
		
		public static int StockState(BKRowSet oRow){
			return -1;
		}
		
		public static BigDecimal QuantityStart(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(QUANTITYSTART);
		}
		
		public static BigDecimal CostStart(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(COSTSTART);
		}
		
		public static BigDecimal QuantityIn(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(QUANTITYIN);
		}
		
		public static BigDecimal CostIn(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(COSTIN);
		}
		
		public static BigDecimal QuantityOut(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(QUANTITYOUT);
		}
		
		public static BigDecimal CostOut(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(COSTOUT);
		}
		
		public static BigDecimal QuantityEnd(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(QUANTITYEND);
		}
		
		public static BigDecimal CostEnd(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(COSTEND);
		}
		
		public static BigDecimal PriceStart(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(PRICESTART);
		}
		
		public static BigDecimal PriceEnd(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(PRICEEND);
		}
		
		public static BigDecimal AdjustStart(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(ADJUSTSTART);
		}
		
		public static BigDecimal AdjustEnd(BKRowSet oRow) throws Throwable{
			return oRow.bkGetBigDecimal(ADJUSTEND);
		}
	};
	// endregion Fields
	
	// region 内部函数
	private static void CalBalanceEnd(BKRowSet oRow) throws Throwable{
		// End quantity is start plus in minus out, with no rounding; for example 10 + 5 - 3 gives
		// 12.
		BigDecimal iQuantity = Fields.QuantityStart(oRow).add(Fields.QuantityIn(oRow)).subtract(Fields.QuantityOut(oRow));
		// Cost follows the same formula and is then passed through UIGlobal.round with 2, and that
		// result is what is stored as end cost.
		BigDecimal dCost = Fields.CostStart(oRow).add(Fields.CostIn(oRow)).subtract(Fields.CostOut(oRow));
		dCost =  UIGlobal.round(dCost,2);
		oRow.bkUpdateBigDecimal(Fields.QUANTITYEND,iQuantity);
		oRow.bkUpdateBigDecimal(Fields.COSTEND,dCost);
		// A price is set only when both end quantity and end cost are nonzero, which also keeps
		// the division off a zero quantity. Cost 10.00 over quantity 3 gives 3.333333333 at scale
		// 9, half-up, while quantity 0 or cost 0 yields price 0. Adjustment columns are left
		// untouched.
		if(iQuantity.compareTo(new BigDecimal(0))!=0 && dCost.compareTo(new BigDecimal(0))!=0){
			oRow.bkUpdateBigDecimal(Fields.PRICEEND,dCost.divide(iQuantity,9,BigDecimal.ROUND_HALF_UP));
		}else{
			oRow.bkUpdateBigDecimal(Fields.PRICEEND,new BigDecimal(0));
		}
	}
	// endregion 内部函数
	
	// region 公共函数
	public void CarryOverData(int iCurrentPeriodId,int iCorpAwId) throws Throwable{
		// Each call starts a fresh index, so rows inserted into CurrentRowSet earlier stay in the
		// rowset but are no longer reached by Submit or the getters.
		_CurrentData = new LinkedHashMap<Integer,LinkedHashMap<String,BKBookmark>>();
		BKRowSet oRow = _PreviousData;
		BKRowSet oNewRow = CurrentRowSet;
		// The previous rowset's status is saved here and written back after the loop.
		String rstStatus = oRow.getRowSetStatus();
		oRow.bkFirst();
		while(!oRow.bkIsAfterLast()){
			// A row is dropped only when quantity, cost and adjustment are all zero, so a row with
			// zero quantity and cost but a nonzero adjustment is still carried.
			if(Fields.QuantityEnd(oRow).compareTo(new BigDecimal(0))==0 && Fields.CostEnd(oRow).compareTo(new BigDecimal(0))==0 &&
			   Fields.AdjustEnd(oRow).compareTo(new BigDecimal(0))==0)
			{
				// 数量，成本，成本差异都为0时，剔除
				oRow.bkNext();
				continue;
			}
			
			// Load already filters by accounting unit, so this skips rows only when the id given
			// here differs from the one given to Load.
			if(Fields.CorpAwID(oRow)!=iCorpAwId){
				oRow.bkNext();
				continue;
			}
			
			// Both start and end take the previous end values and in and out are zeroed, so before
			// any movement the end equals the start. The new row gets iCurrentPeriodId rather than
			// the previous period.
			oNewRow.bkInsertRow();
			oNewRow.bkUpdateInt(Fields.PERIODID, iCurrentPeriodId);
			int iItem = Fields.ItemId(oRow);
			String sBatchNumber = Fields.BatchNumber(oRow);
			oNewRow.bkUpdateInt(Fields.CORPAWID, iCorpAwId);
			oNewRow.bkUpdateInt(Fields.ITEMID, iItem);
			oNewRow.bkUpdateString(Fields.BATCHNUMBER, sBatchNumber);
			oNewRow.bkUpdateInt(Fields.STOCKID, -1);
			oNewRow.bkUpdateInt(Fields.STOCKSTATE, -1);
			oNewRow.bkUpdateBigDecimal(Fields.QUANTITYSTART, Fields.QuantityEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.COSTSTART, Fields.CostEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.PRICESTART, Fields.PriceEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.QUANTITYEND, Fields.QuantityEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.COSTEND, Fields.CostEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.PRICEEND, Fields.PriceEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.ADJUSTSTART, Fields.AdjustEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.ADJUSTEND, Fields.AdjustEnd(oRow));
			oNewRow.bkUpdateBigDecimal(Fields.QUANTITYIN, new BigDecimal(0));
			oNewRow.bkUpdateBigDecimal(Fields.COSTIN, new BigDecimal(0));
			oNewRow.bkUpdateBigDecimal(Fields.QUANTITYOUT, new BigDecimal(0));
			oNewRow.bkUpdateBigDecimal(Fields.COSTOUT, new BigDecimal(0));
			
			// _CurrentData 初始化
			if(!_CurrentData.containsKey(iItem)){
				_CurrentData.put(iItem, new LinkedHashMap<String,BKBookmark>());
			}
			BKBookmark bkBookmark = oNewRow.getBookMark();
			// A second previous-period row with the same item and batch replaces the bookmark, so
			// only the last one is indexed; a null batch is accepted here as a map key.
			_CurrentData.get(iItem).put(sBatchNumber,bkBookmark);
			oRow.bkNext();
		}
		oRow.setRowSetStatus(rstStatus);
	}
	
	/**
	 * Must run before CarryOverData; the previous period's rows come back ordered by item.
	 */
	public void Load(int iPreviousPeriodId,int iCorpAwId){
		// Load Previous Data 上一期数据
		String sSQL = UIGlobal.stringFormat("select {0} from {1} where {2}={3}  and {4}={5} order by {6}",
				Fields.AllFields(),BALANCE_TABLENAME,Fields.PERIODID,iPreviousPeriodId,Fields.CORPAWID,iCorpAwId,Fields.ITEMID);
		_PreviousData = UIGlobal.Query(sSQL, env);
		
		// 获取表结构
		sSQL = UIGlobal.stringFormat("select {0} from {1} where 1=2",Fields.AllFields(),BALANCE_TABLENAME);
		// The always-false condition returns no rows, giving an empty rowset with the table's
		// columns that receives all current-period rows.
		CurrentRowSet = UIGlobal.Query(sSQL, env);
	}
	
	/**
	 * Only builds statements and runs none. The list starts with a delete for this and later
	 * periods and continues with inserts for every indexed row.
	 */
	public ArrayList<String> Submit(int iCurrentPeriodId,int iNextPeriodId,int iCorpAwId) throws Throwable{
		ArrayList<String> lData = new ArrayList<String>();
		ArrayList<String> lSQLs = new ArrayList<String>();
		
		// 删除当期及以后的计算结果
		lSQLs.add(ClearSQL(iCurrentPeriodId,iCorpAwId));
		
		BKRowSet oRow = CurrentRowSet;
		// 期初+收入-发出
		for(LinkedHashMap<String,BKBookmark> slList : _CurrentData.values()){
			for(BKBookmark oBkm : slList.values()){
				oRow.setBookMark(oBkm);
				// End values are recomputed for every row, including carried rows with no
				// movement, before each tuple is built.
				CalBalanceEnd(oRow);
				lData.add(Fields.InsertValues(oRow));
			}
		}
			
		// 生成SQL
		
		// 当前数据库类型是何种
		int INSERTCOUNT = 0;
		// Rows per insert statement depend on the database type: 0 allows 100, and types 2, 3 and
		// 5 allow one. Type 1 and any other value throw BKError.
		switch(UIGlobal.getDBType()){
		case 0:
			INSERTCOUNT = 100;
			break;
		case 1:
			throw new BKError("暂不支持Oracle数据库");
		case 2:
		case 5:			
			INSERTCOUNT = 1;
			break;
		case 3:
			INSERTCOUNT = 1;
			break;
		default:
			throw new BKError("未知的数据库类型");
		}
		
		// 根据数据库类型判断，最多一次插入多少条结果
		int iCount = 0;
		StringBuilder sInsert = new StringBuilder();
		for(String sValue : lData){
			// The first tuple of a batch starts a new insert and later ones are appended with
			// commas; when the count reaches the limit the statement is stored and the count
			// reset. With a limit of 100, 250 rows give statements of 100, 100 and 50 rows.
			if(iCount==0){
				sInsert = new StringBuilder(UIGlobal.stringFormat("insert into {0} ({1}) values {2}",
						BALANCE_TABLENAME,Fields.AllFields(),sValue));
			}else{
				sInsert.append(",");
				sInsert.append(sValue);
			}
			iCount++;
			if(iCount==INSERTCOUNT){
				lSQLs.add(sInsert.toString());
				iCount = 0;
			}
		}
		// Stores the partial last batch; with no indexed rows the result holds only the delete.
		if(iCount!=0){
			// 最后再来一次
			lSQLs.add(sInsert.toString());
		}
		return lSQLs;
	}
	
	/**
	 * Posts one movement for an item and batch, creating a zero row when the pair is not indexed
	 * yet. Requires CarryOverData first, since it reads _CurrentData. Example: start 10 at cost 50
	 * plus a PositiveIn of 5 at 30 gives end 15, cost 80, price 5.333333333.
	 */
	public void Carryout(int iCorpAwId,int iItemId,String sBatchNumber,BigDecimal iQuantity,BigDecimal dCost,CostEssence eDirection) throws Throwable{
			
		// 批号不能为null
		if(sBatchNumber==null){
			throw new BKError("批号不能为null");
		}
		BKRowSet oRow = CurrentRowSet;
		if(_CurrentData.containsKey(iItemId) && _CurrentData.get(iItemId).containsKey(sBatchNumber)){
			BKBookmark oBkm = _CurrentData.get(iItemId).get(sBatchNumber);
			oRow.setBookMark(oBkm);
		}else{
			if(!_CurrentData.containsKey(iItemId)){
				_CurrentData.put(iItemId, new LinkedHashMap<String,BKBookmark>());
			}
			// 插入新行
			oRow.bkInsertRow();
			oRow.bkUpdateInt(Fields.CORPAWID,iCorpAwId);
			// New rows take their period from UIGlobal.getCurrentPeriodId(), not from a parameter.
			oRow.bkUpdateInt(Fields.PERIODID,UIGlobal.getCurrentPeriodId());
			oRow.bkUpdateInt(Fields.ITEMID,iItemId);
			oRow.bkUpdateString(Fields.BATCHNUMBER,sBatchNumber);
			oRow.bkUpdateInt(Fields.STOCKID,-1);
			oRow.bkUpdateInt(Fields.STOCKSTATE,-1);
			oRow.bkUpdateBigDecimal(Fields.QUANTITYSTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTSTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.PRICESTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.QUANTITYEND,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.QUANTITYIN,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTIN,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.QUANTITYOUT,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTOUT,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTEND,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.PRICEEND,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.ADJUSTSTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.ADJUSTEND,new BigDecimal(0));
			BKBookmark oBkm = oRow.getBookMark();
			_CurrentData.get(iItemId).put(sBatchNumber,oBkm);
		}
		
		// Positive directions add to in or out, negative ones subtract from them, and each branch
		// recomputes the end values. An unmatched direction throws after a new row may already
		// have been inserted and indexed.
		if(eDirection==CostEssence.PositiveIn){
			oRow.bkUpdateBigDecimal(Fields.QUANTITYIN,Fields.QuantityIn(oRow).add(iQuantity)); 
			oRow.bkUpdateBigDecimal(Fields.COSTIN,Fields.CostIn(oRow).add(dCost));
			CalBalanceEnd(oRow);
		}else if(eDirection==CostEssence.PositiveOut){ 
			oRow.bkUpdateBigDecimal(Fields.QUANTITYOUT,Fields.QuantityOut(oRow).add(iQuantity)); 
			oRow.bkUpdateBigDecimal(Fields.COSTOUT,Fields.CostOut(oRow).add(dCost));
			CalBalanceEnd(oRow);
		}else if(eDirection==CostEssence.NegativeIn){ 
			oRow.bkUpdateBigDecimal(Fields.QUANTITYIN,Fields.QuantityIn(oRow).subtract(iQuantity));
			oRow.bkUpdateBigDecimal(Fields.COSTIN,Fields.CostIn(oRow).subtract(dCost));
			CalBalanceEnd(oRow);
		}else if(eDirection==CostEssence.NegativeOut){ 
			oRow.bkUpdateBigDecimal(Fields.QUANTITYOUT,Fields.QuantityOut(oRow).subtract(iQuantity));
			oRow.bkUpdateBigDecimal(Fields.COSTOUT,Fields.CostOut(oRow).subtract(dCost));
			CalBalanceEnd(oRow);
		}else{
			throw new BKError("未知的枚举值"); 
		}
	}
	
	/**
	 * Adjustments only change ADJUSTEND and do not recompute quantity, cost or price, so
	 * GetEndData is unaffected. Unlike Carryout, this saves the rowset status and writes it back
	 * at the end.
	 */
	public void UpdateAdjustData(int iCorpAwId,int iItemId,String sBatchNumber,BigDecimal dCost) throws Throwable{
		// 批号不能为null
		if(sBatchNumber==null){
			throw new BKError("批号不能为null");
		}
		BKRowSet oRow = CurrentRowSet;
		String rstStatus = oRow.getRowSetStatus();
		if(_CurrentData.containsKey(iItemId) && _CurrentData.get(iItemId).containsKey(sBatchNumber)){
			BKBookmark oBkm = _CurrentData.get(iItemId).get(sBatchNumber);
			oRow.setBookMark(oBkm);
			// Existing rows accumulate: adjustments of 2.00 and -0.50 add 1.50 to the stored
			// value.
			oRow.bkUpdateBigDecimal(Fields.ADJUSTEND,Fields.AdjustEnd(oRow).add(dCost));
		}else{
			if(!_CurrentData.containsKey(iItemId)){
				_CurrentData.put(iItemId, new LinkedHashMap<String,BKBookmark>());
			}
			// 插入新行
			oRow.bkInsertRow();
			oRow.bkUpdateInt(Fields.CORPAWID,iCorpAwId);
			oRow.bkUpdateInt(Fields.PERIODID,UIGlobal.getCurrentPeriodId());
			oRow.bkUpdateInt(Fields.ITEMID,iItemId);
			oRow.bkUpdateString(Fields.BATCHNUMBER,sBatchNumber);
			oRow.bkUpdateInt(Fields.STOCKID,-1);
			oRow.bkUpdateInt(Fields.STOCKSTATE,-1);
			oRow.bkUpdateBigDecimal(Fields.QUANTITYSTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTSTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.PRICESTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.QUANTITYEND,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.QUANTITYIN,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTIN,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.QUANTITYOUT,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTOUT,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.COSTEND,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.PRICEEND,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.ADJUSTSTART,new BigDecimal(0));
			oRow.bkUpdateBigDecimal(Fields.ADJUSTEND,dCost);
			BKBookmark oBkm = oRow.getBookMark();
			_CurrentData.get(iItemId).put(sBatchNumber,oBkm);
		}
		oRow.setRowSetStatus(rstStatus);
	}
	
	/**
	 * Builds the delete for a period and all later ones of one accounting unit; for example,
	 * period 5 removes 5, 6, 7 and so on.
	 */
	public String ClearSQL(int iPeriod,int iCorpAwId){
		// 清空当期及以后计算结果		
		return UIGlobal.stringFormat("delete from {0} where {1}>={2} and {3}={4}",BALANCE_TABLENAME,
				Fields.PERIODID,iPeriod,Fields.CORPAWID,iCorpAwId);
	}
	
	/**
	 * Builds a single insert-select that copies the end price, quantity and cost of iCurrentPeriod
	 * into the start columns of iNextPeriod, keeping the other key columns. Only rows where both
	 * end quantity and end cost are nonzero are copied, a stricter filter than CarryOverData,
	 * which keeps rows with a nonzero adjustment.
	 */
	public String CarryOverSQL(int iCurrentPeriod,int iNextPeriod,int iCorpAwId){
		// 获取上一期期末转本期期初信息
		ArrayList<String> sList = new ArrayList<String>();
		// PERIODID is left out of the selected key columns because the literal iNextPeriod fills
		// its position.
		sList.add(BalanceTable.Fields.PERIODID);
		return UIGlobal.stringFormat("insert into {0} ({1},{2}) (select {3},{4},{5} from {0} where {6}={7} and {8}={9} and {10}<>0 and {11}<>0)",
				BALANCE_TABLENAME,Fields.GetGroupFields(),Fields.GetDataStartFields(),iNextPeriod,
				Fields.GetGroupFields(sList),Fields.GetDataEndFields(),Fields.PERIODID,iCurrentPeriod,
				Fields.CORPAWID,iCorpAwId,Fields.QUANTITYEND,Fields.COSTEND);
	}
	
	/**
	 * Returns zeros through both references when the item and batch are not indexed; otherwise
	 * reads the opening values of the indexed row.
	 */
	public void GetStartData(int iMaterial,String sBatchNumber,RefParameter<BigDecimal> dCostMoney,RefParameter<BigDecimal> iQuantity) throws Throwable{
		BKRowSet oRow = CurrentRowSet;
		if(_CurrentData.containsKey(iMaterial) && _CurrentData.get(iMaterial).containsKey(sBatchNumber)){
			BKBookmark oBkm = _CurrentData.get(iMaterial).get(sBatchNumber);
			oRow.setBookMark(oBkm);
			dCostMoney.refValue = Fields.CostStart(oRow);
			iQuantity.refValue = Fields.QuantityStart(oRow);
		}else{
			dCostMoney.refValue = new BigDecimal(0);
			iQuantity.refValue = new BigDecimal(0);
		}
	}
	
	/**
	 * End values are those written by CarryOverData or last recomputed by CalBalanceEnd in
	 * Carryout and Submit.
	 */
	public void GetEndData(int iMaterial,String sBatchNumber,RefParameter<BigDecimal> dCostMoney,RefParameter<BigDecimal> iQuantity) throws Throwable{
		BKRowSet oRow = CurrentRowSet;
		if(_CurrentData.containsKey(iMaterial) &&  _CurrentData.get(iMaterial).containsKey(sBatchNumber)){
			BKBookmark oBkm = _CurrentData.get(iMaterial).get(sBatchNumber);
			oRow.setBookMark(oBkm);
			dCostMoney.refValue = Fields.CostEnd(oRow);
			iQuantity.refValue = Fields.QuantityEnd(oRow);
		}else{
			dCostMoney.refValue = new BigDecimal(0);
			iQuantity.refValue = new BigDecimal(0);
		}
	}
	
	/**
	 * Gives the accumulated out quantity and cost, which NegativeOut postings reduce.
	 */
	public void GetOutData(int iMaterial,String sBatchNumber,RefParameter<BigDecimal> dCostMoney,RefParameter<BigDecimal> iQuantity) throws Throwable{
		BKRowSet oRow = CurrentRowSet;
		if(_CurrentData.containsKey(iMaterial) && _CurrentData.get(iMaterial).containsKey(sBatchNumber)){
			BKBookmark oBkm = _CurrentData.get(iMaterial).get(sBatchNumber);
			oRow.setBookMark(oBkm);
			dCostMoney.refValue = Fields.CostOut(oRow);
			iQuantity.refValue = Fields.QuantityOut(oRow);
		}else{
			dCostMoney.refValue = new BigDecimal(0);
			iQuantity.refValue = new BigDecimal(0);
		}
	}
	// endregion 公共函数
}
