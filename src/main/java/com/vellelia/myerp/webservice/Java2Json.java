/*
 * Converts bill documents and plain row sets into net.sf.json objects. doc2Json builds the
 * document envelope. Each table row set goes through rst2Json, and the optional map and tree row
 * sets go through rst2MapJson. Every path describes columns with metaData2Json and writes cell
 * values with colData2Json. The methods that walk rows save the row set's status string first and
 * restore it in a finally block, so it is put back even when a conversion throws.
 */
package com.vellelia.myerp.webservice;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.Types;
import java.util.Date;

import javax.sql.RowSetMetaData;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Java2Json implements IWSDataConvert {

    /**
     * A null document yields null. Tables are read by 1-based index up to GetTableCount, and
     * missing ones are skipped, so array positions can drift from table numbers. For example, if
     * table 2 of 3 is null, the third entry sits at position 1 but reports tableIndex 3.
     */
    public static JSONObject doc2Json(BillDocument doc) throws Throwable {
        if (doc == null) {
            return null;
        }
        BillMetaLinkedTable metaTable = doc.getMetaTable();
        JSONObject      docJson   = new JSONObject();
        docJson.put(KEY, BILLDOCUMENT);
        docJson.put(M_SOBJECTKEY, metaTable.Key);
        docJson.put(LOCKNUM, doc.LockNum);
        docJson.put(BILLID, doc.getBillID());
        // These map row sets get an empty table name in their metadata rather than query_data,
        // because metaData2Json substitutes query_data only for null.
        if (doc.rstMapData != null) {
            docJson.put(RSTMAPDATA, rst2MapJson(doc.rstMapData, RSTMAPDATA));
        }
        if (doc.rstMapTree != null) {
            docJson.put(RSTMAPTREE, rst2MapJson(doc.rstMapTree, RSTMAPTREE));
        }
        JSONArray rstDatasJson = new JSONArray();
        int nTableCount = metaTable.GetTableCount();
        for (int nTableIndex = 1; nTableIndex <= nTableCount; ++nTableIndex) {
           if (doc.getRst(nTableIndex) != null) {
               rstDatasJson.add(rst2Json(doc.getRst(nTableIndex), doc.getMetaTable(), nTableIndex)); 
           }
        }
        docJson.put(RSTDATAS, rstDatasJson);
        return docJson;
    }

    /**
     * The Key field carries the caller's label rather than RowSet. No primary key is emitted, and
     * rows keep their state flags through rst2JsonNoTrigger.
     */
    protected static JSONObject rst2MapJson(BKRowSet rst, String sKey) throws Throwable {
        JSONObject           rstJson       = new JSONObject();
        rstJson.put(KEY, sKey);
        rstJson.put(METADATA, metaData2Json((RowSetMetaData) rst.getMetaData(), "", null));
        JSONArray rowsJson = rst2JsonNoTrigger(rst);
        rstJson.put(ROWS, rowsJson);
        return rstJson;
    }

    /**
     * Wraps a single row set in the same document shape so consumers can read it like a bill. It
     * has no lock number, bill ID or tableIndex, and its metadata table name falls back to
     * query_data.
     */
    public static JSONObject queryData2Json(BKRowSet rst) throws Throwable {//非单据类型
        JSONObject      docJson   = new JSONObject();
        docJson.put(KEY, BILLDOCUMENT);
        docJson.put(M_SOBJECTKEY, QUERY_DATA);
        JSONArray rstDatasJson = new JSONArray();
        rstDatasJson.add(rst2Json(rst));
        docJson.put(RSTDATAS, rstDatasJson);
        return docJson;
    }

    protected static JSONObject rst2Json(BKRowSet rst) throws Throwable {
        // The -1 index is never read, because a null meta table skips every index-based lookup.
        return rst2Json(rst, null, -1);
    }

    protected static JSONObject rst2Json(BKRowSet rst, BillMetaLinkedTable metaTable, int nTableIndex) throws Throwable {
        JSONObject           rstJson       = new JSONObject();
        rstJson.put(KEY, ROWSET);
        String sTableName = null;
        BillMetaField metaField = null;
        // Only a bill table gets tableIndex, a real table name and the primary-key column taken
        // from the table's primary field.
        if (metaTable != null) {
            rstJson.put(TABLEINDEX, nTableIndex);
            sTableName = metaTable.getTableName(nTableIndex);
            metaField = metaTable.getTablePropItem(nTableIndex).GetPrimaryField();
        }        
        rstJson.put(METADATA, metaData2Json((RowSetMetaData) rst.getMetaData(), sTableName, metaField));
        JSONArray rowsJson = rst2JsonNoTrigger(rst);
        rstJson.put(ROWS, rowsJson);
        return rstJson;
    }

    /**
     * 记录集所有行（含已删除行）转为JSON数组，并带上行状态标记
     * @param rst
     * @return
     * @throws Throwable
     */
    public static JSONArray rst2JsonNoTrigger(BKRowSet rst) throws Throwable {
        // Turning on show-deleted and moving the cursor change the row set, so the status captured
        // here is reinstated in the finally block.
        String        rstStatus = rst.getRowSetStatus();
        JSONArray     rowsJson  = new JSONArray();
        try {
            RowSetMetaData metaData = (RowSetMetaData) rst.getMetaData();
            int            columns  = metaData.getColumnCount();
            // Without this, deleted rows would be skipped and the receiver could not see removals.
            rst.bkSetShowDeleted(true);
            rst.bkFirst();
            while (!rst.bkIsAfterLast()) {
            	JSONObject rowJson = new JSONObject();
            	// Deleted is tested first, so a row that was inserted and then deleted is flagged
            	// delete. A row matching none of the three tests gets no _RowFlag key.
            	if (rst.rowDeleted()) {
            		rowJson.put(ROW_FLAG, ROW_FLAG_DELETE);
            	} else if (rst.rowInserted()) {
            		rowJson.put(ROW_FLAG, ROW_FLAG_INSERT);
            	} else if (rst.rowUpdated()) {
            		rowJson.put(ROW_FLAG, ROW_FLAG_UPDATE);
            	}
                for (int col = 1; col <= columns; col++) {
                	colData2Json(rst, rowJson, col);
                }
                rowsJson.add(rowJson);
                rst.bkNext();
            }            
        } finally {
            rst.setRowSetStatus(rstStatus);
        }
        return rowsJson;
    }

    /**
     * 获取MetaData json对象
     * @param metaData
     * @return
     * @throws Throwable
     */
    protected static JSONObject metaData2Json(RowSetMetaData metaData, String sTableName, BillMetaField metaField) throws Throwable {
         // A null name becomes query_data, but an empty string is kept as is.
         JSONObject metaDataJson = new JSONObject();
         metaDataJson.put(TABLENAME, sTableName == null ? QUERY_DATA : sTableName);
         if (metaField != null) {
        	 metaDataJson.put(PRIMARYKEY, metaField.getDBColumnName());
         }
         JSONArray fieldsJson = new JSONArray();
         int nCount = metaData.getColumnCount();
         int nPrecision = 0;
         int nScale = 0;
         int nColumnType = -1;
         int nColumnSize = 0;
         for (int i = 1; i <= nCount; ++i) {
        	 String  sColumnName                            = metaData.getColumnName(i);
        	 nColumnType                                    = metaData.getColumnType(i);
             JSONObject columnJson = new JSONObject();
        	 columnJson.put(COLUMN_NAME, sColumnName);
             // Numeric types add precision and scale, and character types add displaySize. Every
             // other type reports only its name, and a type that getColumnTypeName does not know,
             // such as Types.BOOLEAN, throws and aborts the whole conversion.
             switch (nColumnType) {
                 // 长整型
                 case Types.BIGINT:
                 // DECIMAL is described here alongside NUMERIC, but getColumnTypeName names it
                 // number while NUMERIC becomes numeric.
                 case Types.DECIMAL:
                     // 双精度浮点
            	 case Types.DOUBLE:
                     // 浮点数
            	 case Types.FLOAT:
                     // 整形
            	 case Types.INTEGER:    
            	     // numeric
            	 case Types.NUMERIC:
                 case Types.TINYINT:
                 case Types.SMALLINT:
                 {
                     nPrecision = metaData.getPrecision(i);
                     nScale = metaData.getScale(i);
                     columnJson.put(COLUMN_TYPE, getColumnTypeName(nColumnType));
                     columnJson.put(COLUMN_PRECISION, nPrecision);
                     columnJson.put(COLUMN_SCALE, nScale);
                 } break;
                 // 定长
                 case Types.CHAR:
                 case Types.NVARCHAR:
                     // 不定长
                 case Types.VARCHAR:
                     // 长文本
                 case Types.LONGVARCHAR:
                 {
                     nColumnSize = metaData.getColumnDisplaySize(i);
                     columnJson.put(COLUMN_TYPE, getColumnTypeName(nColumnType));
                     columnJson.put(COLUMN_DISPLAYSIZE, nColumnSize);
                 } break;
                 default: {
                     columnJson.put(COLUMN_TYPE, getColumnTypeName(nColumnType)); 
                 }
             }
        	 fieldsJson.add(columnJson);
         }
         metaDataJson.put(FIELDS, fieldsJson);
    	 return metaDataJson;
    }

    /**
     * Collapses JDBC type codes into the small set of names in IWSDataConvert. Character types
     * become string, integer and floating types plus DECIMAL become number, and date, time,
     * timestamp, binary and varbinary each get their own name.
     */
    protected static String getColumnTypeName(int nType) {
    	String columnTypeName = "";
        switch (nType) {
            case Types.NVARCHAR:
                // 不定长
            case Types.VARCHAR:
                // 长文本
            case Types.LONGVARCHAR:
                // 定长
            case Types.CHAR: {
            	columnTypeName = TYPE_STRING;
            } break;
            case Types.VARBINARY: {
            	columnTypeName = TYPE_VARBINARY;
            } break;
            case Types.BINARY: {
            	columnTypeName = TYPE_BINARY;
            } break;
            case Types.DATE: {
            	columnTypeName = TYPE_DATE;
            }  break;
            case Types.TIME: {
            	columnTypeName = TYPE_TIME;
            } break;
            case Types.TIMESTAMP: {
            	columnTypeName = TYPE_DATETIME;
            } break;
            // NUMERIC alone maps to numeric; DECIMAL falls through to number below.
            case Types.NUMERIC: {
            	columnTypeName = TYPE_NUMERIC;
            } break;
            // 整形
            case Types.INTEGER:
                // 长整型
            case Types.BIGINT:  
            case Types.DECIMAL: 
                // 浮点数
            case Types.FLOAT:
            case Types.SMALLINT:
            case Types.TINYINT:
                // 双精度浮点
            case Types.DOUBLE: {
            	columnTypeName = TYPE_NUMBER;
            } break;
            default: {
            	// Any unlisted JDBC type ends the conversion with an unchecked exception.
            	throw new RuntimeException("未处理的类型" + nType);
            }
        }
    	return columnTypeName;
    }
    
    /**
     * ResultSet 直接转为 JSON
     * @param rst
     * @return
     */
    public static JSONObject rstData2Json(BKRowSet rst) throws Throwable {
        // Builds the same RowSet shape as rst2Json, but with an empty table name and no tableIndex
        // or primary key. It adds no row flags and does not enable show-deleted, so it emits only
        // the rows the row set currently exposes.
        String   rstStatus = rst.getRowSetStatus();
        try {

            JSONObject           rstJson       = new JSONObject();
            rstJson.put(KEY, ROWSET);
            rstJson.put(METADATA, metaData2Json((RowSetMetaData) rst.getMetaData(), "", null));

            JSONArray            rowsJson       = new JSONArray();
            RowSetMetaData metaData = (RowSetMetaData) rst.getMetaData();
            rst.bkFirst();
            while (!rst.bkIsAfterLast()) {
                JSONObject rowJson = new JSONObject();
                for (int col = 1; col <= metaData.getColumnCount(); col++) {
                	colData2Json(rst, rowJson, col);
                }
                rowsJson.add(rowJson);
                rst.bkNext();
            }
            rstJson.put(ROWS, rowsJson);
            return rstJson;
        } finally {
            rst.setRowSetStatus(rstStatus);
        }
    }

    /**
     * ResultSet 当前行数据
     * @param rst
     * @param rowNum 要获取的行数据，-1表示使用当前索引指向的行数据
     * @return
     */
    public static JSONObject rowData2Json(BKRowSet rst, int rowNum) throws Throwable {
        // Reads one row without walking the set. With -1 the row under the cursor is used;
        // otherwise bkAbsolute first moves the cursor, and the saved status is restored
        // afterwards.
        String   rstStatus = rst.getRowSetStatus();
        try {
            RowSetMetaData metaData = (RowSetMetaData) rst.getMetaData();
            if (rowNum != -1) {
                rst.bkAbsolute(rowNum);
            }
            JSONObject rowJson = new JSONObject();
            for (int col = 1; col <= metaData.getColumnCount(); col++) {
            	colData2Json(rst, rowJson, col);
            }
            return rowJson;
        } finally {
            rst.setRowSetStatus(rstStatus);
        }
    }
    
    /**
     * Writes one cell under the upper-cased column name, so columns whose names differ only in
     * case overwrite each other. Date values are formatted by column type: TIMESTAMP, and TIME
     * when StringUtil.isBlankOrStrNull accepts the value, use yyyy-MM-dd HH:mm:ss, which gives a
     * TIME column a date part too. DATE uses yyyy-MM-dd. Any other value, including null, goes
     * through bkGetString.
     */
    protected static void colData2Json(BKRowSet bkRowSet, JSONObject rowJson, int colIndex) throws Throwable {
    	RowSetMetaData metaData = (RowSetMetaData)bkRowSet.getMetaData();
    	String columnName = metaData.getColumnName(colIndex).toUpperCase();
    	Object val = bkRowSet.bkGetObject(colIndex);
    	if (val instanceof Date) {
    		int columnType = metaData.getColumnType(colIndex);
        	// The value is re-read with bkGetTimestamp so the formatter gets a timestamp even when
        	// the column is typed TIME.
        	if (columnType == java.sql.Types.TIMESTAMP || (columnType == java.sql.Types.TIME && !StringUtil.isBlankOrStrNull(val))) {
        		rowJson.put(columnName, DateUtil.format(bkRowSet.bkGetTimestamp(colIndex), "yyyy-MM-dd HH:mm:ss"));
        	} else if (columnType == java.sql.Types.DATE && !StringUtil.isBlankOrStrNull(val)) {
        		rowJson.put(columnName, DateUtil.format(bkRowSet.bkGetDate(colIndex), "yyyy-MM-dd"));
        	} else {
        		// 向下转换为至默认的格式
        		rowJson.put(columnName, bkRowSet.bkGetString(colIndex));
        	}	    		
    	} else {
    		rowJson.put(columnName, bkRowSet.bkGetString(colIndex));
    	}
	}
}
