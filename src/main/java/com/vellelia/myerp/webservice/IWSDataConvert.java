/*
 * Defines the shared string constants that Java2Json uses as JSON keys and fixed values, so every
 * payload it builds uses the same vocabulary. The constants cover document and row-set keys,
 * column-description keys, row-state flags and the column type names.
 */
package com.vellelia.myerp.webservice;

public interface IWSDataConvert {

	//数据查询表名定义
    final static String QUERY_DATA       = "query_data";

    /**
     * Row objects may carry this key, with one of the three values below, to mark a deleted,
     * inserted or updated row; unchanged rows omit it.
     */
    final static String ROW_FLAG         = "_RowFlag";
    final static String ROW_FLAG_DELETE  = "delete";
    final static String ROW_FLAG_UPDATE  = "update";
    final static String ROW_FLAG_INSERT  = "insert";

    final static String RSTDATAS   = "rstDatas";

    final static String ROWS = "rows";

    final static String FIELDS = "fields";

    final static String METADATA = "metaData";

	final static String KEY = "Key";

	final static String BILLDOCUMENT = "BillDocument";

	final static String M_SOBJECTKEY     = "m_sObjectKey";

	final static String LOCKNUM          = "LockNum";

	final static String ROWSET           = "RowSet";

	final static String BILLID           = "BillID";

    public final static String RSTMAPDATA   = "rstMapData";

    public final static String RSTMAPTREE     = "rstMapTree";

	final static String TABLENAME = "tableName";

    final static String TABLEINDEX = "tableIndex";

    final static String PRIMARYKEY = "primaryKey";

	final static String  COLUMN_NAME = "name";

    final static String  COLUMN_TYPE = "type";

    final static String  COLUMN_PRECISION = "precision";

    final static String  COLUMN_SCALE = "scale";

    final static String  COLUMN_DISPLAYSIZE = "displaySize";

    /**
     * These type names are the only values written under COLUMN_TYPE.
     */
    final static String  TYPE_STRING = "string";

    final static String  TYPE_DATE = "date";

    final static String  TYPE_TIME = "time";

    final static String  TYPE_DATETIME = "dateTime";

    final static String  TYPE_NUMBER = "number";

    final static String  TYPE_NUMERIC = "numeric";

    final static String  TYPE_VARBINARY = "varbinary";

    final static String  TYPE_BINARY = "binary";
}
