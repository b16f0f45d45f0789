/*
 * Dispatches named middle-tier functions to small handler objects. The constructor fills a static
 * map from lowercase names to handlers, and eval lowercases the requested name, looks it up and
 * passes the context and argument array on. The handlers send messages, load one page of rows with
 * range SQL, run a raw query, read an environment value, and translate between dictionary IDs and
 * property values. mapDictValue chains mapID2Prop and mapProp2ID according to a configured
 * structure. Each handler reads its arguments by position from the paras array.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.dictstruct.BillMetaDictStruct;
import com.vellelia.myerp.billmeta.dictstruct.BillMetaDictStructItem;
import com.vellelia.myerp.billmeta.dictstruct.BillMetaDictStructMap;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidBiz.MMessage;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.util.Iterator;
import java.util.TreeMap;

public class MBillMiscFunction implements IMidFunction {

	private static final long serialVersionUID = 1L;

	public MBillMiscFunction(){
		this.init();
	}
	
	/**
	 * Shared by every instance: each constructor call runs init again, so the keys stay the same
	 * but their handlers are replaced by new ones bound to the newest instance.
	 */
	private static TreeMap<String,IMidFunctionImpl> mapFuncImpl = new TreeMap<String,IMidFunctionImpl>();
	
	private class MsgSendImpl implements IMidFunctionImpl{
		
		private static final long serialVersionUID = 1L;

		public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
			
			String[] asID = StringUtil.splitEx(paras[0].toString(), ",;", false);//收信人ID支持逗号和分号作为分隔符
			Integer[] alID = new Integer[asID.length];
			int l = 0;
			for(l = 0 ; l < asID.length; l++){
				// Each piece is converted separately, so "3,5;7" yields the three recipient IDs 3,
				// 5 and 7.
				alID[l] = VariantConvertor.toInt(asID[l]);
			}
			// The send time is the current time, set through the BKDate holder's refValue field.
			BKDate dTime = new BKDate();
			dTime.refValue = DateUtil.getCurrTime();
			int lMsgType = VariantConvertor.toInt(paras[1]);
			String sMsgTopic = paras[2].toString();
			String sMsgBody = paras[3].toString();
			return MMessage.SendMessage(mid,alID,dTime,lMsgType,sMsgTopic,sMsgBody);
		}
		
	}
	
	private class LoadMultiPageData4NoTblImpl implements IMidFunctionImpl{
    	private static final long serialVersionUID = 1L;
		public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
			// The arguments are the SQL text, a zero-based page number and the number of rows per
			// page.
			String sSQL = VariantConvertor.toString(paras[0]);
			int nCurPage = VariantConvertor.toInt(paras[1]);
    		int nShowRowCount = VariantConvertor.toInt(paras[2]);
			BKRowSet rst = null;
			DBManager dbm = mid.getDBM();
			// Rights filtering is applied to the caller's SQL before the row range is added.
			sSQL = ItemUtil.convertDBRightsSQL(mid, sSQL);
			// Pages count from zero and a negative page is treated as page 0; with 20 rows a page,
			// page 2 gives startRow 40 and endRow 60.
			int startRow = nCurPage <= 0 ? 0 : nShowRowCount * nCurPage;
			int endRow = startRow + nShowRowCount;
			sSQL = dbm.adaptRange(sSQL, startRow, endRow);
			// DB type 2 also needs the start row and row count passed on
			if (mid.getDBType().intValue() == 2) {
				// Here the start row becomes one-based: page 2 of 20 rows asks for 20 rows
				// starting at row 41.
				rst = mid.getDBM().getResultSet(sSQL,startRow + 1,nShowRowCount);		
        	}
			else {
				rst = mid.getDBM().getResultSet(sSQL);		
        	}
    	    return rst;
    	}
	}
	
	private class LoadMultiPageDataImpl implements IMidFunctionImpl{
    	private static final long serialVersionUID = 1L;
		public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
			int nGridIndex = VariantConvertor.toInt(paras[0]);
			int nCurPage = VariantConvertor.toInt(paras[1]);
    		int nShowRowCount = VariantConvertor.toInt(paras[2]);
    		
    		BKRowSet rst = null;
    		BillDocument oBillData = mid.getBillDoc();
    		DBManager dbm = mid.getDBM();
    		BillMetaLinkedTable oTable = oBillData.getMetaTable();
    		BillMetaFieldCollection oDicFlds = new BillMetaFieldCollection();
    		String sTableFilter = null;
    		String sWhereClause = null;
    		// The grid index is first turned into the meta table's own table index, and every
    		// later lookup on the bill document uses that index.
    		int lTableIndex = oTable.GetTableIndexByGridIndex(nGridIndex);

    		// Besides returning the select text, this call fills oDicFlds, which pFillDicData uses
    		// after the rows are loaded.
    		String sTemp = MBillDoc.getLoadDataSQL(mid, oTable, oDicFlds, lTableIndex);
    		// sTableFilter stays null when the table has no filter, so only the bill's where
    		// clause is combined.
    		if (oBillData.getTableFilter(lTableIndex).length() > 0) {
    			sTableFilter = oBillData.getTableFilter(lTableIndex, false);
    		}
    		sWhereClause = MBillDoc.pLoadData_GetWhereClause(mid, oTable, lTableIndex);

    		//设置数据加载限定条数
    		oBillData.paraDictionary.put("BD2_LIMITEDRSTCOUNT", "0");
			
    		String sSQL = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause });
			sSQL = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause , null , ""});

			// A sort set on the bill document wins over the table's configured OrderBy; with
			// neither, no order by clause is added.
			String sSort = oBillData.GetNeedSortSQL(lTableIndex);
			String sOrderBy = oTable.PropItems.Item(lTableIndex).OrderBy;
			
			if(sSort != null && sSort.length() > 0) sSQL = sSQL + " order by " + sSort;
			//如果数据排序不为空，则采用数据库排序
			else if(!StringUtil.isBlankOrStrNull(sOrderBy)) 
				sSQL = sSQL + " order by " + sOrderBy;
			// Rights conversion runs on the full statement, after sorting is appended and before
			// the row range.
			sSQL = ItemUtil.convertDBRightsSQL(mid, sSQL);
			
			int startRow = nCurPage <= 0 ? 0 : nShowRowCount * nCurPage;
			int endRow = startRow + nShowRowCount;
			sSQL = mid.getDBM().adaptRange(sSQL, startRow, endRow);
			
			// DB type 2 also needs the start row and row count passed on
        	if (mid.getDBType().intValue() == 2) {
        		rst = mid.getDBM().getResultSet(sSQL,startRow + 1,nShowRowCount);		
        	}
			else {
	    		rst = mid.getDBM().getResultSet(sSQL);		
        	}
    		// The page replaces the table's result set on the bill document, and its cursor is
    		// moved to the first row before the dictionary data is filled.
    		oBillData.setRst(lTableIndex, rst);       
    		oBillData.getRst(lTableIndex).bkFirst();
			//记下排序SQl，从而多页排序时能取对sql
			oBillData.SetLoadSortSQL(lTableIndex, sSort);
    		
    		// Needs the rowset stored above and the dictionary fields gathered by getLoadDataSQL.
    		MBillDoc.pFillDicData(mid, oBillData.getRst(lTableIndex), oDicFlds, oTable.MetaFields);
    		return rst;
    	}
	}
	
	/**
	 * Finds the ID of the first row whose property column equals ID, or returns -1 when no row
	 * matches. The field's DB location picks the table item, so the query runs on the table that
	 * holds propKey, and the value is bound as a parameter.
	 */
	public static Object mapProp2ID(MBillContext mid,String dictKey,String propKey,Object ID)throws Throwable{
		Integer resultID = -1;
		
		BillMetaLinkedTable metaTable = mid.getMetaTable(dictKey);
		BillMetaField metaField = metaTable.MetaFields.Item(propKey);
		BillMetaTablePropItem propItem = metaTable.PropItems.Item(metaField.getDBLocation());
		String sql = "select ID from " + propItem.TableName + " where " + metaField.DBColumnName + "=?";
		DBManager dbm = mid.getDBM();
		BKRowSet rowSet = dbm.getPrepareResultSet(sql, new Object[] { ID });
		if(rowSet.bkSize() > 0){
			rowSet.bkFirst();
			resultID = rowSet.bkGetInt(1);
		}
		rowSet.close();
		
		return resultID;
	}
	
	private class MapProp2IDImpl implements IMidFunctionImpl{

		private static final long serialVersionUID = 1L;

		public Object eval(MBillContext mid, String f, Object[] paras)
				throws Throwable {
			Object resultID = -1;
			String dictKey = VariantConvertor.toString(paras[0]);
			String propKey = VariantConvertor.toString(paras[1]);
			// The value is passed on as text, whatever its type.
			String ID = VariantConvertor.toString(paras[2]);
			
			resultID = mapProp2ID(mid,dictKey,propKey,ID);
			return resultID;
		}
		
	}
	
	/**
	 * Reads the propKey column of the row whose ID equals id, from the table that holds that
	 * field. It returns null when no row matches, and otherwise the column's value as an object.
	 */
	public static Object mapID2Prop(MBillContext mid,String dictKey,String propKey,Integer id)throws Throwable{
		Object resultValue = null;
		
		BillMetaLinkedTable metaTable = mid.getMetaTable(dictKey);
		BillMetaField metaField = metaTable.MetaFields.Item(propKey);
		BillMetaTablePropItem propItem = metaTable.PropItems.Item(metaField.getDBLocation());
		String sql = "select " + metaField.DBColumnName + " from " + propItem.TableName + " where ID=" + id;
		DBManager dbm = mid.getDBM();
		BKRowSet rowSet = dbm.getResultSet(sql);
		if(rowSet.bkSize() > 0){
			rowSet.bkFirst();
			resultValue = rowSet.bkGetObject(1);
		}
		rowSet.close();
		
		return resultValue;
	}
	
	private class MapID2PropImpl implements IMidFunctionImpl{

		private static final long serialVersionUID = 1L;

		public Object eval(MBillContext mid, String f, Object[] paras)
				throws Throwable {
			Object resultValue = null;
			String dictKey = VariantConvertor.toString(paras[0]);
			String propKey = VariantConvertor.toString(paras[1]);
			Integer ID = VariantConvertor.toInt(paras[2]);
			
			resultValue = mapID2Prop(mid,dictKey,propKey,ID);
			return resultValue;
		}
		
	}
	private class DBQueryResultSetImpl implements IMidFunctionImpl{
    	private static final long serialVersionUID = 1L;
		public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable{
    		String sql = VariantConvertor.toString(paras[0]);
    		// Runs the SQL text exactly as given, with no rights conversion and no row range.
    		BKRowSet rst = mid.getDBM().getResultSet(sql);
			return rst;
    	}
	}

	/**
	 * Starts from refValue and runs it through each item of the named structure in order, feeding
	 * each result into the next step. Type 1 items map an ID to a property value, and all other
	 * types map a value back to an ID. When the context has no structure map, or no structure
	 * under structKey, refValue comes back unchanged.
	 */
	public static Object mapDictValue(MBillContext mid,String structKey,Integer refValue) throws Throwable{
		Object result = refValue;
		
		BillMetaDictStructMap dictStructMap = mid.getDictStructMap();
		if(dictStructMap != null){
			
			BillMetaDictStruct dictStruct = dictStructMap.getDictStruct(structKey);
			if(dictStruct != null){
				BillMetaDictStructItem item = null;
				Iterator<BillMetaDictStructItem> it = dictStruct.iterator();
				while(it.hasNext()){
					item = it.next();
					if(item.getType() == 1){
						// The cast requires the running result to be an Integer, as refValue and
						// mapProp2ID results are; a value read by mapID2Prop must also be one for
						// this step to succeed.
						result = mapID2Prop(mid,item.getDictKey(),item.getFieldKey(),(Integer) result);
					}
					else{
						result = mapProp2ID(mid,item.getDictKey(),item.getFieldKey(),result);
					}
				}
				
			}
		}
		return result;
	}
	
	private class MapDictValueImpl implements IMidFunctionImpl{

		private static final long serialVersionUID = 1L;

		public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
			String structKey = VariantConvertor.toString(paras[0]);
			Integer refValue = VariantConvertor.toInt(paras[1]);
			Object result = mapDictValue(mid,structKey,refValue);
			// A null result, which arises when a mapID2Prop step gives null, becomes text made of
			// the input value, a fixed marker and the structure key instead of being returned.
			if(result == null)
				result = refValue + "未取到" + structKey;
			return result;
		}
		
	}
	
	private class GetEnvValueImpl implements IMidFunctionImpl{

		private static final long serialVersionUID = 1L;

		public Object eval(MBillContext mid, String f, Object[] paras)
				throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			// Reads one value by key from the context's environment.
			return mid.getEnv().getEnvValue(key);
		}
		
	}
	
	/**
	 * All keys are lowercase so that eval can match names case-insensitively.
	 */
	private void init(){
		mapFuncImpl.put("mapdictvalue", new MapDictValueImpl());
		mapFuncImpl.put("dbqueryresultset", new DBQueryResultSetImpl());
		mapFuncImpl.put("mapprop2id", new MapProp2IDImpl());
		mapFuncImpl.put("mapid2prop", new MapID2PropImpl());
		mapFuncImpl.put("msgsend", new MsgSendImpl());
		mapFuncImpl.put("LoadMultiPageData".toLowerCase(),new LoadMultiPageDataImpl());
		mapFuncImpl.put("LoadMultiPageData4NoTbl".toLowerCase(),new LoadMultiPageData4NoTblImpl());
		mapFuncImpl.put("GetEnvValue".toLowerCase(),new GetEnvValueImpl());
	}
	
	public Object eval(MBillContext mid, String f, Object[] paras)
			throws Throwable {
		// Lowercasing makes lookups case-insensitive, so "LoadMultiPageData" and
		// "loadmultipagedata" reach the same handler; a name with no handler raises a
		// RuntimeException.
		f = f.toLowerCase();
		IMidFunctionImpl impl = mapFuncImpl.get(f);
		if(impl == null){
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(mid, f, paras);
	}

	public String[] getNames(){
		// Names come back lowercase, in the TreeMap's sorted order.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}
}
