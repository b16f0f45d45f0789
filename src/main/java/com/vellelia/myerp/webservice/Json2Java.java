/*
 * Turns JSON sent to the web service into BillDocument and BKRowSet objects. json2Doc finds the
 * linked table by the object key and sets the bill ID filter, lock number and mapping rowsets. It
 * then converts each rstDatas entry with json2Rst and attaches it by its tableIndex. A rowset's
 * columns come either from the JSON "metaData.fields" array, typed through getSQLType, or from the
 * linked table's own rowset. Rows are then filled column by column in setRstValue, which converts
 * dates and numbers according to each column's SQL type.
 */
package com.vellelia.myerp.webservice;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.om.ModCommon;

import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Json2Java implements IWSDataConvert {
	@SuppressWarnings("unchecked")
	public static BillDocument json2Doc(JSONObject docJson, BillMetaData oMetaData, Env env) throws Throwable{
		// All key lookups below go through this KeyIgnoreHashMap wrapper rather than the raw
		// JSONObject.
		KeyIgnoreHashMap<Object> docJsonMap = new KeyIgnoreHashMap<Object>(docJson);
		String sBillKey = VariantConvertor.toString(docJsonMap.get("m_sObjectKey"));
		BillDocument doc = null;
		// A "query_data" key has no entry in the bill metadata, so it cannot be built into a
		// document and is rejected at once.
		if(sBillKey.equalsIgnoreCase("query_data")) {
			throw new RuntimeException("查询数据源无法转换为BillDocument。");
		} else {
			// The object key must name a table in MetaTables; the document and every rowset below
			// are built against this linked table.
			BillMetaLinkedTable table = oMetaData.MetaTables.Item(sBillKey).getLinkedTable();
			
			doc = new BillDocument(env, table);
			int nBillID = VariantConvertor.toInt(docJsonMap.get("BillID"));
			// A BillID of 0 means no specific bill. Dictionary and view tables never get a bill ID
			// or a filter.
			if ((nBillID != 0) && table.TableType != EBillTableType.ebttDictionary && table.TableType != EBillTableType.ebttView ) {
				doc.setBillID(nBillID);
				// The filter uses the primary field of the first property item. For example,
				// nBillID 15 with a primary column "ID" gives "ID=15"; with no primary field it
				// gives "BillID=15".
				BillMetaField Filed = table.PropItems.Item(1).GetPrimaryField();
				if(Filed != null) {
					doc.setFilter(Filed.DBColumnName + "="+nBillID);
				} else {
					doc.setFilter("BillID="+nBillID);
				}
			}
				
			// LockNum is only overwritten when the key is present, so the document keeps its own
			// value otherwise.
			if(null != docJsonMap.get("LockNum")) {
				doc.LockNum = VariantConvertor.toInt(docJsonMap.get("LockNum"));
			}

			if(null != docJsonMap.get("rstMapData")) {
				KeyIgnoreHashMap<Object> rstMapDataJsonMap = new KeyIgnoreHashMap<Object>((JSONObject) docJsonMap.get("rstMapData"));
				doc.rstMapData = json2MapRst(rstMapDataJsonMap);
			}

			if(null != docJsonMap.get("rstMapTree")) {
				KeyIgnoreHashMap<Object> rstMapTreeJsonMap = new KeyIgnoreHashMap<Object>((JSONObject) docJsonMap.get("rstMapTree"));
				doc.rstMapTree = json2MapRst(rstMapTreeJsonMap);
			}
			
			// rstDatas must be present in the JSON, because isEmpty is called on it without a null
			// check.
			JSONArray rstDatasJson = (JSONArray) docJsonMap.get("rstDatas");

			docJsonMap.putAll(docJson);

			if (!rstDatasJson.isEmpty()) {
				BKRowSet bkRowSet;
				KeyIgnoreHashMap<Object> rstJsonMap;
				JSONObject rstJson;
				int nTableIndex = -1;
				for (int i = 0; i < rstDatasJson.size(); i++) {
					rstJson = rstDatasJson.getJSONObject(i);
					rstJsonMap = new KeyIgnoreHashMap<Object>(rstJson);
					rstJsonMap.putAll(rstJson);
					// Every entry is converted, so bad row data fails here. Only entries whose
					// tableIndex is above zero are attached to the document.
					nTableIndex = VariantConvertor.toInt(rstJsonMap.get("tableIndex"));
					bkRowSet = json2Rst(rstJsonMap, table, nTableIndex);
					if(nTableIndex>0) {
						doc.setRst(nTableIndex, bkRowSet);
					}
				}
			}
		}
		
		return doc;
	}
	
	/**
	 * String overload: it parses the text with json-lib and hands the object to the JSONObject
	 * version.
	 */
	public static BillDocument json2Doc(String json, BillMetaData oMetaData, Env env) throws Throwable {
		JSONObject billDocJson = JSONObject.fromObject(json);
		
		return json2Doc(billDocJson, oMetaData, env);
	}
	
	/**
	 * Keeps only field entries whose "name" is not blank, in their original order. The column
	 * numbers in json2MetaData therefore count only the kept fields.
	 */
	private static ArrayList<KeyIgnoreHashMap<Object>> getMetaFieds(JSONArray fieldsJson) {
		KeyIgnoreHashMap<Object> fieldJsonMap;
		JSONObject fieldJson;
		String dbColName;
		ArrayList<KeyIgnoreHashMap<Object>> metaFields = new ArrayList<KeyIgnoreHashMap<Object>>();
		for (int j=1; j<=fieldsJson.size(); j++) {
			fieldJson = fieldsJson.getJSONObject(j - 1);
			fieldJsonMap = new KeyIgnoreHashMap<Object>(fieldJson);
			//弹性域列增加判断，json中字段信息可能为空
			dbColName = VariantConvertor.toString(fieldJsonMap.get("name"));
			if (!StringUtil.isBlankOrStrNull(dbColName)) {
				metaFields.add(fieldJsonMap);	
			}
		}
		return metaFields;
	}
	
	/**
	 * Returns null when the "fields" array is empty, and callers treat that as "no metadata". The
	 * "fields" key itself must exist.
	 */
	private static RowSetMetaData json2MetaData(KeyIgnoreHashMap<Object> metaDataJsonMap) throws Throwable {
		ArrayList<KeyIgnoreHashMap<Object>> metaFields;
		RowSetMetaData metaData;
		JSONArray fieldsJson;
		KeyIgnoreHashMap<Object> fieldJsonMap;
		String name, sSQLTypeName;
		fieldsJson = (JSONArray) metaDataJsonMap.get("fields");
		
		if(fieldsJson.size()==0) {
			return null;
		}else{
			metaFields = getMetaFieds(fieldsJson);
		
			metaData = new RowSetMetaDataImpl();
			// The column count is the number of named fields, not the raw size of the array.
			metaData.setColumnCount(metaFields.size());
			int nColumnIndex = 0;
			int nScale;
			int nPrecision;
			int nDisplaySize;
			int nSQLType;
			for(KeyIgnoreHashMap<Object> fieldMap:metaFields) {
				fieldJsonMap = fieldMap;
				// RowSetMetaData columns are numbered from 1, so the index is incremented before
				// first use.
				nColumnIndex ++;
				
				name = VariantConvertor.toString(fieldJsonMap.get("name"));
				sSQLTypeName = VariantConvertor.toString(fieldJsonMap.get("type"));	
				nScale = VariantConvertor.toInt(fieldJsonMap.get("scale"));
				nPrecision = VariantConvertor.toInt(fieldJsonMap.get("precision"));
				nSQLType = getSQLType(sSQLTypeName, nPrecision);
				nDisplaySize = VariantConvertor.toInt(fieldJsonMap.get("displaySize"));
				
				// getSQLType only yields VARCHAR, DATE, TIME, TIMESTAMP, INTEGER, DECIMAL or
				// NUMERIC, so here only DECIMAL, NUMERIC and INTEGER reach the numeric branch.
				// Numeric columns get scale and precision, VARCHAR gets precision and display
				// size, and the rest get only name and type.
				switch(nSQLType) {

					case java.sql.Types.NUMERIC: //数字类型
					case java.sql.Types.DECIMAL:
					case java.sql.Types.BIGINT:
					case java.sql.Types.TINYINT:
					case java.sql.Types.SMALLINT:
					case java.sql.Types.INTEGER:
					case java.sql.Types.FLOAT:
					case java.sql.Types.DOUBLE:
						metaData.setColumnName(nColumnIndex, name);
						metaData.setColumnType(nColumnIndex, nSQLType);
						metaData.setScale(nColumnIndex, nScale);
						metaData.setPrecision(nColumnIndex, nPrecision);
						break; 
					
					case java.sql.Types.VARCHAR: //字符类型
						metaData.setColumnName(nColumnIndex, name);
						metaData.setColumnType(nColumnIndex, nSQLType);
						metaData.setPrecision(nColumnIndex, nPrecision);
						metaData.setColumnDisplaySize(nColumnIndex, nDisplaySize);	
						break; 

					default:
						metaData.setColumnName(nColumnIndex, name);
						metaData.setColumnType(nColumnIndex, nSQLType);
				}
			}
		}
		return metaData;
	}
	
	/**
	 * Maps a type name, compared without regard to case, to a java.sql.Types code. For example,
	 * ("number", 0) gives INTEGER, ("number", 10) gives DECIMAL, and "binary" gives VARCHAR. Any
	 * other name throws a RuntimeException.
	 */
	public static int getSQLType(String dtTypeName, int nPrecision){
		int Type = 0;
		if(dtTypeName.equalsIgnoreCase("string") || dtTypeName.equalsIgnoreCase("binary")
		 		|| dtTypeName.equalsIgnoreCase("varbinary")) {
       	    Type = Types.VARCHAR;
        } else if(dtTypeName.equalsIgnoreCase("date")) {
	    	Type = Types.DATE;
		} else if(dtTypeName.equalsIgnoreCase("time")) {
			Type = Types.TIME;
		} else if(dtTypeName.equalsIgnoreCase("dateTime")) {
			Type = Types.TIMESTAMP;
		} else if(dtTypeName.equalsIgnoreCase("number") && nPrecision==0) {
			Type = Types.INTEGER;
		} else if(dtTypeName.equalsIgnoreCase("number")) {
			Type = Types.DECIMAL;
	    } else if(dtTypeName.equalsIgnoreCase("numeric")) {
    	    Type = Types.NUMERIC;
        } else {
    	    throw new RuntimeException("Unsupport DBType");
        }
		return Type;
	}
	
	/**
	 * Instance helper that parses the metadata text and reuses the static map-based conversion.
	 */
	private RowSetMetaData json2MetaData(String sMetaJson)	throws Throwable {
		JSONObject metaDataJson = JSONObject.fromObject(sMetaJson);

		return json2MetaData(new KeyIgnoreHashMap<Object>(metaDataJson));
	}
	
	/**
	 * Public entry for a single rowset given as text. dbLocation is passed on as the table index
	 * for table.adoRst.
	 */
	public static BKRowSet json2Rst(String sJson, BillMetaLinkedTable table, int dbLocation) throws Throwable{
		JSONObject rowSetJson = JSONObject.fromObject(sJson);

		return json2Rst(new KeyIgnoreHashMap<Object>(rowSetJson), table, dbLocation);
	}
	
	/**
	 * No table is passed here, so the JSON must carry metaData with at least one field, or
	 * json2Rst throws.
	 */
	public static BKRowSet json2rstData(String sJson) throws Throwable{
		JSONObject rowSetJson = JSONObject.fromObject(sJson);

		return json2Rst(new KeyIgnoreHashMap<Object>(rowSetJson), null, -1);
	}
	
	@SuppressWarnings({ "unused", "unchecked" })
	private static BKRowSet json2MapRst(KeyIgnoreHashMap<Object> rstJsonMap) throws Throwable {
		String sKey = VariantConvertor.toString(rstJsonMap.get("Key"));
		BKRowSet rst = new BKRowSet();
		JSONArray rowsJson;
		RowSetMetaData metaData = null;
		JSONObject metaDataJson= (JSONObject) rstJsonMap.get("metaData");

		if(metaDataJson!=null && !metaDataJson.isEmpty()) {
			metaData = json2MetaData(new KeyIgnoreHashMap<Object>(metaDataJson));
			rst.setMetaData(metaData);
		} else {
			if(sKey.equalsIgnoreCase("rstMapData")) {
				rst = ModCommon.createMapDataRst();
			} else if(sKey.equalsIgnoreCase("rstMapTree")) {
				rst = ModCommon.createMapTreeRst();
			} else {
				throw new RuntimeException("webService MapData json序列化错误。错误的关键字：[" + sKey + "]");
			}
		}

		rowsJson = (JSONArray) rstJsonMap.get("rows");
		if(rowsJson!=null && !rowsJson.isEmpty()) {
			KeyIgnoreHashMap<Object> rowJsonMap;
			JSONObject rowJson;
			String rowFlag;
   	        for(int i = 0; i<rowsJson.size(); i++) {
   	           try{
   	        	   rowJson = rowsJson.getJSONObject(i);
   	        	   rowJsonMap = new KeyIgnoreHashMap<Object>(rowJson);
   	        	   
   	        	   // Concatenating with "" turns a missing flag into the text "null", which
   	        	   // matches none of the three flags below, so no flag is set.
   	        	   rowFlag = "" + rowJsonMap.get("_RowFlag");
				   rst.bkInsertRow();
 
				   setRstValue(rst, rowJsonMap);
				   rst.bkUpdateBatch();
 
				   // The flag is applied only after the row's values are written and committed.
				   if("update".equalsIgnoreCase(rowFlag)) {
					   rst.setRowSetFlag("update");
				   }else if("insert".equalsIgnoreCase(rowFlag)) {
					   rst.setRowSetFlag("insert");
				   }else if("delete".equalsIgnoreCase(rowFlag)) {
					   rst.setRowSetFlag("delete");
				   } 
   	           }catch(Throwable ex){
   	        	throw ex;
   	           } 
   	        }  
		}
		
		return rst;
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public static BKRowSet json2Rst(JSONObject rowSetJson, BillMetaLinkedTable table, int dbLocation) throws Throwable{
		return json2Rst(new KeyIgnoreHashMap<Object>(rowSetJson), table, dbLocation);
	}
	
	@SuppressWarnings("unchecked")
	private static BKRowSet json2Rst(KeyIgnoreHashMap<Object> rstJsonMap, BillMetaLinkedTable table, int nTableIndex) throws Throwable {
		BKRowSet rst = new BKRowSet();
		JSONArray rowsJson;
		RowSetMetaData metaData = null;
		JSONObject metaDataJson= (JSONObject) rstJsonMap.get("metaData");

		if(metaDataJson!=null && !metaDataJson.isEmpty()) {
			metaData = json2MetaData(new KeyIgnoreHashMap<Object>(metaDataJson));
			
			if(metaData==null && table!=null) {
				rst = table.adoRst(nTableIndex);
			}else{
				rst.setMetaData(metaData);
			}
		} else {
			if(table !=null) {
				rst = table.adoRst(nTableIndex);
			}
		}

		// With no usable metadata and no table there are no columns to fill, so conversion stops
		// here.
		if(metaData==null && table==null) {
			throw new RuntimeException("RowSetMetaData 与 BillMetaLinkedTable 全为null ， 无法转换BKRowSet.");
		}else{
			rowsJson = (JSONArray) rstJsonMap.get("rows");
			if(rowsJson!=null && !rowsJson.isEmpty()) {
				KeyIgnoreHashMap<Object> rowJsonMap;
				JSONObject rowJson;
				String rowFlag;
	   	        for(int i = 0; i<rowsJson.size(); i++) {
	   	           try{
	   	        	   rowJson = rowsJson.getJSONObject(i);
	   	        	   rowJsonMap = new KeyIgnoreHashMap<Object>(rowJson);
	   	        	   
	   	        	   rowFlag = ""+rowJsonMap.get("_RowFlag");
					   rst.bkInsertRow();

					   setRstValue(rst, rowJsonMap);
					   // Unlike json2MapRst, which calls bkUpdateBatch, rows here are finished
					   // with bkSetRowOrginal before the row flag is applied.
					   rst.bkSetRowOrginal(); //字段copy rowInsert~bkUpdateBatch
 
					   if("update".equalsIgnoreCase(rowFlag)) {
						   rst.setRowSetFlag("update");
					   }else if("insert".equalsIgnoreCase(rowFlag)) {
						   rst.setRowSetFlag("insert");
					   }else if("delete".equalsIgnoreCase(rowFlag)) {
						   rst.setRowSetFlag("delete");
					   } 
	   	           }catch(Throwable ex){
	   	        	throw ex;
	   	           } 
	   	        }  
			}
		}
		
		// Moves the cursor back to the first row so callers read from the start.
		rst.bkFirst();
		
		return rst;
	}
	

	/**
	 * Writes one JSON row into the current insert row. Keys are matched to columns by name and
	 * "_RowFlag" is skipped. Unknown columns and non-numeric values for INTEGER or decimal columns
	 * are only logged; the column is left unset and no exception is raised.
	 */
	private static void setRstValue(BKRowSet rst, KeyIgnoreHashMap<Object> rowJsonMap) throws Throwable {
		RowSetMetaData metaData = (RowSetMetaData) rst.getMetaData();
		Object value = null;
		String sColumnName;
	   	Iterator<String> ite = rowJsonMap.keySet().iterator();
	   	while(ite.hasNext()) {
	   		sColumnName = ite.next();
	   		if(sColumnName.equalsIgnoreCase("_RowFlag")){
	   			continue;
	   		}
			value = rowJsonMap.get(sColumnName);	   		
	   		int nColumnIndex = rst.getColumIndexByColumnName(sColumnName);
	   		if(nColumnIndex==-1) {
				DebugUtil.error("json序列化错误，不存在的列：[" + sColumnName + "]");
				continue;
	   		}
	   		int type = metaData.getColumnType(nColumnIndex);
	   		// The value must not be null here, since toString is called on it. DATE and TIMESTAMP
	   		// text is parsed by string2Date, and whatever it returns is stored as is.
	   		if (type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP){
	   			rst.bkUpdateObject(nColumnIndex, string2Date(value.toString(), type));
	   		
	   		} else if(type==java.sql.Types.INTEGER) {
	   			// INTEGER values are written only if isNumeric accepts them; otherwise the value
	   			// is dropped with a logged error.
	   			if(StringUtil.isNumeric(value)){
	   				rst.bkUpdateInt(nColumnIndex, VariantConvertor.toInt(value));
	   			}else {
					String error = "[" + sColumnName + "] 的数据类型错误, 值:" + value + ", 配置类型:INTEGER";
					DebugUtil.error(error);
	   			}
	   	
	   		}else if(type==java.sql.Types.DECIMAL||type==java.sql.Types.NUMERIC||type==java.sql.Types.FLOAT
	   				||type==java.sql.Types.DOUBLE||type==java.sql.Types.REAL) {
	   			if(StringUtil.isNumeric(value)){
	   				rst.bkUpdateDouble(nColumnIndex, VariantConvertor.toDouble(value));
	   			}else {
					String error = "[" + sColumnName + "] 的数据类型错误, 值:" + value + ", 配置类型:DECIMAL";
					DebugUtil.error(error);
	   			}
	   		} else {
	   			// VARCHAR, TIME and any other type are stored as the raw JSON value, without
	   			// conversion.
	   			rst.bkUpdateObject(nColumnIndex, value);
	   		}
		}
	   	
	}	    	
	
	/**
	 * Blank text gives null, and the literal "null" is returned as the string "null" rather than a
	 * Date.
	 */
	private static Object string2Date(String dateStr, int type) throws ParseException{
		if(StringUtil.isBlankOrNull(dateStr)) {
			return null;
		}
		
		if(dateStr.equalsIgnoreCase("null")){
			return "null";
		}
		
		// The pattern is a character class that matches any ASCII letter, so every letter becomes
		// a space. An ISO text with a "T" between date and time thus becomes "yyyy-MM-dd
		// HH:mm:ss".
		dateStr = dateStr.replaceAll("[a-z[A-Z]]", " ");
		
		Date date = null;
		if(type == java.sql.Types.DATE) {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
		}else {
			// Text longer than the 10-character yyyy-MM-dd form is parsed with a time part;
			// shorter timestamp text is parsed as a date at midnight.
			if(dateStr.length() > 10) {
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
			}else {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
			}
		}
		return date;
	}
}
