/*
 * Generates database DDL from bill metadata: CREATE TABLE statements, the ADD-column part of an
 * ALTER TABLE for columns a live table lacks, a balance period table, a default balance index, and
 * the sequence and unique index that a period-sum table needs. getFields4DB builds the column
 * lists. It takes one meta table's fields for a physical table index, expands balance and
 * period-sum value fields into suffixed columns, adds tree columns to a dictionary's primary
 * table, and merges in fields that other meta tables of the same parent map to the same table
 * name, rejecting clashes. GenerateSQL then renders each field as a column definition for DB2,
 * MySQL, Derby, SQL Server, Oracle or Sybase. Index names are probed against the catalog until an
 * unused one is found, and callers collect follow-up statements in lists they pass in.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.ModCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no instance state; every method is static, and the only fields are constant strings.
 */
public class DBCreator {

	/**
	 * Suffixes that getMetaFields4DB appends to both the key and the DB column name of an expanded
	 * value field: _c and _e for every expanded field, _i and _o only for balance fields marked
	 * IsDirectionApart.
	 */
	private final static String C_INIT = "_c";
	private final static String C_IN = "_i";
	private final static String C_OUT = "_o";
	private final static String C_END = "_e";

	/**
	 * 检查表是否缺字段
	 * 
	 * @return 返回修改表的SQL部分 add colum关键字的部分
	 * @throws Throwable
	 */
	public static String checkTableFields(IDBManager dbm, BillMetaLinkedTable tbl, String sTableName, RefParameter<String> sFlds, ArrayList<String> asAddFldSqlEx) throws Throwable {

		// Returns the column clauses, without the ALTER TABLE head, for columns the live table
		// lacks. It returns "" when nothing is missing or when getIndexByTableNameForUpdataDB
		// gives an index of zero or below. sFlds holds the existing column names separated by '|'.
		// It is reassigned in upper case with pipes at both ends, so the caller's RefParameter
		// keeps that form: "id|name" becomes "|ID|NAME|", and a lookup of "|NAME|" cannot match a
		// longer name such as NAMEX. Statements that must follow the ALTER go into asAddFldSqlEx,
		// each added once.
		DebugUtil.debug(">" + "metaTbl.checkTableFields(" + tbl.Key + ")");

		BillMetaField oFld;

		String sRet = "";
		String sDBColumn;
		String sIndexName = "";
		String sRetTemp = "";
		String sSQL = "";

		ArrayList<String> colDBColumnName = new ArrayList<String>();
		BKRowSet rst=null;
		int tableIndex = tbl.getIndexByTableNameForUpdataDB(sTableName);
		if(tableIndex<=0)
		{	
			return "";
		}

		sFlds.refValue = "|" + sFlds.refValue.toUpperCase() + "|";
		sDBColumn = null;

		// 期间汇总迁移表处理
		if (tbl != null && tbl.TableType == EBillTableType.ebttPeriodSum) {
			// Version_Number字段处理
			if (sFlds.refValue.indexOf("|Version_Number|".toUpperCase()) == -1) {
				// Version_Number is handled first, so sRet is still empty here; Derby and DB2 need
				// the COLUMN keyword after ADD.
				if (dbm.getDBType() != EnumDBType.edbtDerby_V && dbm.getDBType() != EnumDBType.edbtDB2_V) {
					sRet = " add Version_Number Integer default 0 not null";
				} else {
					sRet = " add column Version_Number Integer default 0 not null";
				}
				// Recording the column here keeps the metadata loop below from adding it a second
				// time.
				colDBColumnName.add("Version_Number".toUpperCase());
			}
			// PeriodSum_ID字段处理
			if (sFlds.refValue.indexOf("|PeriodSum_ID|".toUpperCase()) == -1) {
				// PeriodSum_ID: DB2 and Oracle get a plain integer with default 0. If the catalog
				// lacks PERIODSUM_SEQUENCE, they also queue its creation, and they always queue an
				// UPDATE that numbers the existing rows from it. SQL Server, Sybase and MySQL use
				// an identity or auto_increment column instead, and any other database throws
				// BKError.
				sSQL = "";
				sRetTemp = "";
				rst=null;
				if (dbm.getDBType() == EnumDBType.edbtDB2_V) {
					sRetTemp = " add column PeriodSum_ID Integer default 0 not null";
					sSQL = "select SEQNAME  from sysibm.syssequences where seqname='PERIODSUM_SEQUENCE'";
					rst = dbm.getResultSet(sSQL);
					if (rst.bkSize() < 1) {
						sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
						if (!asAddFldSqlEx.contains(sSQL))
							asAddFldSqlEx.add(sSQL);
					}
					sSQL = "UPDATE " + sTableName + " set PeriodSum_ID = NEXTVAL FOR PERIODSUM_SEQUENCE";
					if (!asAddFldSqlEx.contains(sSQL))
						asAddFldSqlEx.add(sSQL);
				} else if (dbm.getDBType() == EnumDBType.edbtOracle_V) {
					sRetTemp = " add PeriodSum_ID Integer default 0 not null";
					sSQL = "select SEQUENCE_NAME from user_sequences where sequence_name = 'PERIODSUM_SEQUENCE'";
					rst = dbm.getResultSet(sSQL);
					if (rst.bkSize() < 1) {
						sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
						if (!asAddFldSqlEx.contains(sSQL))
							asAddFldSqlEx.add(sSQL);
					}
					sSQL = "UPDATE " + sTableName + " set PeriodSum_ID = PERIODSUM_SEQUENCE.nextval";
					if (!asAddFldSqlEx.contains(sSQL))
						asAddFldSqlEx.add(sSQL);
				} else if (dbm.getDBType() == EnumDBType.edbtSQLServer_V) {
					// SQL Server continues a single ADD with a comma when Version_Number came
					// first, giving " add Version_Number ...,PeriodSum_ID INTEGER IDENTITY(1,1)
					// not null".
					if (sRet.length() > 0) {
						sRetTemp = ",PeriodSum_ID INTEGER IDENTITY(1,1) not null";
					} else {
						sRetTemp = " add PeriodSum_ID INTEGER IDENTITY(1,1) not null";
					}
				} else if (dbm.getDBType() == EnumDBType.edbtSybase_V) {
					if (sRet.length() > 0) {
						sRetTemp = ",PeriodSum_ID INTEGER IDENTITY";
					} else {
						sRetTemp = " add PeriodSum_ID INTEGER IDENTITY";
					}
				} else if (dbm.getDBType() == EnumDBType.edbtMySQL_V) {
					// MySQL needs its own ADD for each column, so the continuation reads ",add
					// PeriodSum_ID ...".
					if (sRet.length() > 0) {
						sRetTemp = ",add PeriodSum_ID INTEGER auto_increment primary key";
					} else {
						sRetTemp = " add PeriodSum_ID INTEGER auto_increment primary key";
					}
				} else {
					throw new BKError(12345, null, "期间汇总迁移表支持主键字段在该类型数据库下还未处理!");
				}
				// The unique index on PeriodSum_ID is queued for every supported database, after
				// any sequence and UPDATE statements in asAddFldSqlEx; getIndexName picks a name
				// not yet in the catalog.
				sIndexName = getIndexName(dbm,sTableName);
				sSQL = "Create UNIQUE INDEX " + sIndexName + " on " + sTableName + "(PeriodSum_ID)";
				if (!asAddFldSqlEx.contains(sSQL))
					asAddFldSqlEx.add(sSQL);
				// Appended after Version_Number's clause, if there was one.
				sRet += sRetTemp;
				colDBColumnName.add("PeriodSum_ID".toUpperCase());
			}
		}

		// getFields4DB also brings in fields that other meta tables map to this table, so a column
		// declared by any of them is added if missing. MtlExProp fields never get a column.
		// colDBColumnName stops a column from being added twice when two fields share a DB column
		// name or when it was already added above.
		BillMetaFieldCollection metaFlds = getFields4DB(tbl,tableIndex);
		Iterator<BillMetaField> flds = metaFlds.values().iterator();
		while (flds.hasNext()) {
			oFld = flds.next();
			if (oFld.FieldType == EBillFieldType.ebftMtlExProp) {
				continue;
			}
			sDBColumn = oFld.DBColumnName.toUpperCase();
			// sDBColumn is upper-cased to match the upper-cased, pipe-wrapped list of existing
			// columns.
			if (sFlds.refValue.indexOf("|" + sDBColumn + "|") == -1 && !colDBColumnName.contains(sDBColumn)) {
				sRet = genAddColumnSQL(dbm, oFld, sRet);
				colDBColumnName.add(sDBColumn);
			}
		}

		DebugUtil.debug(">" + "已存在表字段tableName=" + sTableName + ";" + sFlds.refValue);
		DebugUtil.debug(">" + "不存在表字段tableName=" + sTableName + ";" + StringUtil.getStrByArray((String[]) colDBColumnName.toArray(new String[0]), "|"));

		return sRet;
	}

	/**
	 * 生成增加字段的sql
	 * @param dbm
	 * @param field
	 * @param result
	 * @return
	 * @throws Throwable 
	 */
	public static String genAddColumnSQL(IDBManager dbm, BillMetaField field,
			String result) throws Throwable {
		// Appends one column clause to result, the fragment built so far, and returns the new
		// string. Separators follow each database's ALTER syntax. MySQL gives " add A ..., add B
		// ..."; SQL Server gives one ADD with a comma list, " add A ...,B ..."; Derby and DB2 give
		// " add column A ... add column B ..."; and the remaining types give " add A ... add B
		// ..." with no comma.
		if(((dbm.getDBType() == EnumDBType.edbtMySQL_V) || (dbm.getDBType() == EnumDBType.edbtSQLServer_V)) && result.length() > 0){
			result = result + ",";
		}
		if (dbm.getDBType() == EnumDBType.edbtDerby_V
				|| dbm.getDBType() == EnumDBType.edbtDB2_V) {
			result += " add column " + DBCreator.GenerateSQL(dbm, field);
		} else {
			if(dbm.getDBType() == EnumDBType.edbtSQLServer_V){
				if(result.length() == 0){
					result = " add ";
				}
				result += DBCreator.GenerateSQL(dbm, field);
			}else{
				result += " add " + DBCreator.GenerateSQL(dbm, field);
			}
		}
		return result;
	}

	/**
	 * 生成创建表的sql语句
	 * @param dbm
	 * @param tbl
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public static String CreateTableSQL(IDBManager dbm,
			BillMetaLinkedTable tbl, int index) throws Throwable {
		// Builds CREATE TABLE for the physical table at index. getFields4DB has already filtered
		// and merged the fields, so -1 turns off location filtering, and tbl is passed so that a
		// period-sum table gets its special columns.
		BillMetaFieldCollection metaFlds = getFields4DB(tbl,index);
		String tableName = tbl.getTableName(index);
		return DBCreator.GenerateCreateTableSQL(dbm, metaFlds, tableName,-1,tbl);
	}
	
	/**
	 * Collects every field stored in physical table tableIndex of tbl: its own fields first, then,
	 * unless the table is S_Login or GP_OptRole, the fields of each other meta table of the same
	 * parent that maps the same table name. Only bill, detail, sum, dictionary, balance,
	 * period-sum and multi-bill meta tables contribute, and multi-bill ones whose key starts with
	 * Cond_ (any case) are skipped. A field both sides define must agree in DB column name and DB
	 * type, or mergeMetaFields throws.
	 */
	public static BillMetaFieldCollection getFields4DB(BillMetaLinkedTable tbl,int tableIndex){
		BillMetaFieldCollection metaFlds = getFields4DB_OneMetaTable(tbl,tableIndex);
		String tableName = tbl.getTableName(tableIndex);
		if(!tableName.equalsIgnoreCase("S_Login") && !tableName.equalsIgnoreCase("GP_OptRole")){
			for(BillMetaTable table : tbl.getParentMetaData().MetaTables.values()){
				BillMetaLinkedTable metaTable = table.getLinkedTable();
				// Meta tables without a Key, and tbl itself, add nothing.
				if(metaTable.Key == null || metaTable.equals(tbl)){
					continue;
				}
				int tblIndex = metaTable.getTableIndexByName(tableName);
				// An index of 0 means that meta table has no table of this name.
				if(tblIndex == 0){
					continue;
				}
				EBillTableType tableType = metaTable.TableType;
				if((tableType==EBillTableType.ebttMultiBill
					&& StringUtils.startsWithIgnoreCase(metaTable.Key, "Cond_"))
					||!(tableType == EBillTableType.ebttBill 
					|| tableType == EBillTableType.ebttDetail
					|| tableType == EBillTableType.ebttSum
					|| tableType == EBillTableType.ebttDictionary
					|| tableType == EBillTableType.ebttBalance
					|| tableType == EBillTableType.ebttPeriodSum
					|| tableType == EBillTableType.ebttMultiBill)){
					continue;
				}
				BillMetaFieldCollection tblFields = getFields4DB_OneMetaTable(metaTable,tblIndex);
				metaFlds = mergeMetaFields(metaFlds,tblFields);
			}
		}
		return metaFlds;
	}
	
	/**
	 * Picks one meta table's fields for a table index according to its table type. Balance and
	 * period-sum tables get the expanded set from getMetaFields4DB. Dictionaries and every other
	 * type get the fields whose DB location matches, and -1 takes them all.
	 */
	private static BillMetaFieldCollection getFields4DB_OneMetaTable(BillMetaLinkedTable metaTable,int tableIndex){
		
		BillMetaFieldCollection metaFlds = metaTable.MetaFields;
		if (metaTable.TableType == EBillTableType.ebttDictionary) {
			metaFlds = getFieldsByTableIndex(metaTable.MetaFields, tableIndex);
			// A dictionary's primary table also stores the tree: integer columns Level, TLeft and
			// TRight, plus ParentID unless getDicHasParentID() is true. They go into the filtered
			// copy built by getFieldsByTableIndex, so metaTable.MetaFields itself is not changed.
			if (tableIndex == metaTable.getDictPrimaryTableIndex()) {
				// 字典主表的整型树结构字段
				class IntField extends BillMetaField {
					public IntField(String key, int dbLocation) {
						Key = key;
						FieldType = EBillFieldType.ebftInt;
						DBColumnName = key;
						setDBLocation(dbLocation);
						setUILocation(EBillFieldLocation.ebflNone);
					}
				}
				metaFlds.Add(new IntField("Level", tableIndex));
				metaFlds.Add(new IntField("TLeft", tableIndex));
				metaFlds.Add(new IntField("TRight", tableIndex));
				if (!metaTable.getDicHasParentID()) {
					metaFlds.Add(new IntField("ParentID", tableIndex));
				}
			}
		} else if (metaTable.TableType == EBillTableType.ebttBalance) {
			metaFlds = getMetaFields4DB(metaTable,tableIndex);
		} else if (metaTable.TableType == EBillTableType.ebttPeriodSum) {
			metaFlds = getMetaFields4DB(metaTable,tableIndex);
		} else {
			metaFlds = getFieldsByTableIndex(metaFlds,tableIndex);
		}
		return metaFlds;
	}
	
	/**
	 * Returns a new collection with the fields whose DB location is tableIndex, or with every
	 * field when tableIndex is -1; metaFields is left unchanged.
	 */
	private static BillMetaFieldCollection getFieldsByTableIndex(BillMetaFieldCollection metaFields,int tableIndex){
		BillMetaFieldCollection result = new BillMetaFieldCollection(null);
		for(BillMetaField field : metaFields.values()){
			if(field.getDBLocation() == tableIndex || tableIndex == -1){
				result.Add(field);
			}
		}
		return result;
	}
	
	/**
	 * Returns a new collection holding metaFields1 and then every field of metaFields2; if one
	 * side is null, the result holds only the other. Each field of metaFields2 is first compared
	 * with any field in metaFields1 that has the same key, and with any that has the same DB
	 * column name. checkField4DB throws on a mismatch, which aborts the whole merge.
	 */
	private static BillMetaFieldCollection mergeMetaFields(BillMetaFieldCollection metaFields1,BillMetaFieldCollection metaFields2){
		BillMetaFieldCollection result = new BillMetaFieldCollection(null);
		if(metaFields1 == null){
			result.add(metaFields2);
			return result;
		}else if(metaFields2 == null){
			result.add(metaFields1);
			return result;
		}
		result.add(metaFields1);
		BillMetaField field1 = null,field2 = null;
		for(BillMetaField _field2 : metaFields2.values()){
			field2 = _field2;
			// Matching by key catches one key mapped to two columns. Matching by column catches
			// different keys sharing a column with incompatible types.
			field1 = metaFields1.Item(field2.Key);
			if(field1 != null){
				checkField4DB(field1,field2);
			}
			field1 = metaFields1.GetFieldByDBColumn(field2.getDBColumnName());
			if(field1 != null){
				checkField4DB(field1,field2);
			}
			// What Add does with a key already present is up to BillMetaFieldCollection.
			result.Add(field2);
		}
		return result;
	}
	
	/**
	 * Throws BKError when two fields meant for one column differ in DB column name (case ignored)
	 * or when their types fail isSameDBType. The message names both meta tables and both fields.
	 */
	private static void checkField4DB(BillMetaField field1,BillMetaField field2){
		if(!field1.getDBColumnName().equalsIgnoreCase(field2.getDBColumnName())){
			throw new BKError("表单["+field1.getParentLinkedTable()
					+"]中的字段["+field1+"]和表单["+field2.getParentLinkedTable()
					+"]中的字段["+field2+"]的数据库字段名不一致.");
		}
		EBillFieldType fieldType1 = field1.FieldType;
		EBillFieldType fieldType2 = field2.FieldType;
		if(!fieldType1.isSameDBType(fieldType2)){
			throw new BKError("表单["+field1.getParentLinkedTable()
					+"]中的字段["+field1+"]和表单["+field2.getParentLinkedTable()
					+"]中的字段["+field2+"]的数据库类型不一致.");
		}
		if(fieldType1.isString()){
			if(field1.CharLen != field2.CharLen){
			}
		}else if(fieldType1.isDecimal()){
			if(field1.DecPrecision != field2.DecPrecision 
					|| field1.DecScale != field2.DecScale){
			}
		}
	}

	/**
	 * 生成期间高性能字段
	 * @param dbm
	 * @param tbl
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public static String CreatePeriodTableSQL(IDBManager dbm, BillMetaLinkedTable tbl,
			int index)throws Throwable {
		// Builds CREATE TABLE for tbl's balance period table from the fields whose managed entry
		// is a period or period-group field, writing each DB column once (names compared
		// case-sensitively here). It returns null when there is no period field, even if
		// period-group fields exist. Example: period field Year and period-group field Org give
		// "create table <name>(<Year definition>,<Org definition>)".
		HashMap<String,String> colDBColumnName = new HashMap<String, String>();
		BillMetaField oFld;
		BillMetaMgtField oMgtFld;
		String tableName = tbl.getBalancePeriodTableName();
		String sql = "create table " + tableName + "(";
		boolean hasPeriodField = false;
		for(int i = 0;i < tbl.MetaFields.Count();i++){
			oFld = tbl.MetaFields.Item(i);
			// Fields without a MgtFields entry under the same key never reach the period table.
			oMgtFld = tbl.MgtFields.Item(oFld.Key);
			if(oMgtFld != null && (oMgtFld.IsPeriodField || oMgtFld.IsPeriodGroupField)){
				if(colDBColumnName.get(oFld.DBColumnName) == null){
					sql += DBCreator.GenerateSQL(dbm,oFld) + ",";
					colDBColumnName.put(oFld.DBColumnName, oFld.DBColumnName);
				}
				if(oMgtFld.IsPeriodField){
					hasPeriodField = true;
				}
			}
		}
		if(!hasPeriodField){
			return null;
		}
		// Cuts the trailing comma. When hasPeriodField is true, at least one column has been
		// written, so only that comma is removed.
		sql = sql.substring(0,sql.length()-1);
		sql += ")";
		return sql;

	}
	
	/**
	 * 结余默认索引
	 * @param dbm
	 * @param tbl
	 * @return
	 * @throws Throwable
	 */
	public static String CreateBalanceDefaultIndex(IDBManager dbm,BillMetaLinkedTable tbl)throws Throwable{
		// Returns CREATE INDEX over the period-group columns, then the period columns, then the
		// group columns, each kept in MgtFields iteration order. The index goes on the table
		// tbl.TableName returns for index GetTableCount(). Every managed field counted must have a
		// MetaFields entry under the same key, because its DBColumnName is read directly.
		String periodGroup=null,period=null,group=null;
		int fldCount = 0;
		BillMetaFieldCollection flds = tbl.MetaFields;
		for(BillMetaMgtField mgtFld : tbl.MgtFields.values()){
			if(mgtFld.IsPeriodField){
				period = StringUtil.join(period, flds.Item(mgtFld.Key).DBColumnName,",");
				fldCount++;
			}else if(mgtFld.IsPeriodGroupField){
				periodGroup = StringUtil.join(periodGroup, flds.Item(mgtFld.Key).DBColumnName,",");
				fldCount++;
			}else if(mgtFld.IsGroupField){
				group = StringUtil.join(group, flds.Item(mgtFld.Key).DBColumnName,",");
				fldCount++;
			}
			// 索引最多取16个字段
			if(fldCount == 16){
				break;
			}
		}
		String tableName = tbl.TableName(tbl.GetTableCount());
		String indexName = tbl.getBalanceIndexTableName();
		return "create index " + indexName + " on " + tableName + "(" + StringUtil.join(StringUtil.join(periodGroup, period,","), group,",") + ")";
	}

	/**
	 * Overload for a plain field collection: it takes fields at every location and passes no meta
	 * table, so no period-sum columns are added.
	 */
	public static String GenerateCreateTableSQL(DBManager dbm,
			BillMetaFieldCollection metaFlds, String tableName) throws Throwable {
		return DBCreator.GenerateCreateTableSQL(dbm, metaFlds, tableName, -1, null);
	}

	/**
	 * Renders "create table name(col,col,...)" from metaFlds in collection order, taking only
	 * fields at DBLocation unless DBLocation is -1. MtlExProp fields are skipped, and a DB column
	 * name already seen (case ignored) is written once, by the first field that has it. For a
	 * period-sum tbl, Version_Number and PeriodSum_ID from the metadata are skipped and written at
	 * the end in a form that depends on the database.
	 */
	public static String GenerateCreateTableSQL(IDBManager dbm,
			BillMetaFieldCollection metaFlds, String tableName,
			int DBLocation, BillMetaLinkedTable tbl) throws Throwable {
		HashMapKeyIgnoreCase<String> colDBColumnName = new HashMapKeyIgnoreCase<String>();
		BillMetaField oFld;
		String sql = "create table " + tableName + "(";
		boolean isPeriodSum = tbl != null && tbl.TableType == EBillTableType.ebttPeriodSum;
		for (int i = 0; i < metaFlds.Count(); i++) {
			oFld = metaFlds.Item(i);
			if (DBLocation == -1 || oFld.getDBLocation() == DBLocation) {
				if (oFld.FieldType != EBillFieldType.ebftMtlExProp && colDBColumnName.get(oFld.DBColumnName) == null) {
					if (isPeriodSum && (oFld.DBColumnName.equalsIgnoreCase("Version_Number") || oFld.DBColumnName.equalsIgnoreCase("PeriodSum_ID"))) {
						// 这两个字段后面添加 期间汇总迁移表字段建表需要特殊处理
						continue;
					}
					sql += DBCreator.GenerateSQL(dbm, oFld) + ",";
					colDBColumnName.put(oFld.DBColumnName, oFld.DBColumnName);
				}
			}
		}
		
		EnumDBType eDBType = dbm.getEnumDBType();
		
		// SQL Server, Sybase and MySQL generate PeriodSum_ID values themselves. Elsewhere it is a
		// plain integer with default 0, and createPeriodSumSqlEx prepares a sequence on DB2 and
		// Oracle and a unique index for such a table.
		if (isPeriodSum) {
			if (eDBType == EnumDBType.edbtSQLServer) {
				sql += "PeriodSum_ID INTEGER IDENTITY(1,1) NOT NULL,Version_Number INTEGER DEFAULT 0 NOT NULL,";
			} else if (eDBType == EnumDBType.edbtSybase) {
				sql += "PeriodSum_ID INTEGER IDENTITY,Version_Number INTEGER DEFAULT 0 NOT NULL,";
			} else if (eDBType == EnumDBType.edbtMySQL) {
				sql += "PeriodSum_ID INTEGER  auto_increment primary key,Version_Number INTEGER DEFAULT 0 NOT NULL,";
			} else {
				sql += "PeriodSum_ID INTEGER DEFAULT 0 NOT NULL,Version_Number INTEGER DEFAULT 0 NOT NULL,";
			}
		}
		// Removes the comma that follows the last column.
		sql = sql.substring(0, sql.length() - 1);
		sql += ")";
		
		// MySQL tables get the InnoDB engine clause, appended directly after the closing
		// parenthesis.
		if(eDBType == EnumDBType.edbtMySQL) {
			sql += "ENGINE=InnoDB";
		}
		
		return sql;
	}

	/**
	 * 
	 * @param context
	 * @param sPeriodSumTable
	 * @param colTabs
	 * @param colSqls
	 * @throws Throwable
	 */
	public static void createPeriodSumSqlEx(IContext context, String sPeriodSumTable, ArrayList<String> colTabs, ArrayList<String> colSqls)
			throws Throwable {
		// Queues the extra statements a new period-sum table needs. On DB2 and Oracle this is
		// CREATE SEQUENCE PERIODSUM_SEQUENCE when the catalog has none; on every supported
		// database it is a unique index on PeriodSum_ID under a free name. colTabs and colSqls
		// stay parallel: each SQL added to colSqls gets a tag at the same position in colTabs,
		// built from the table name, _Sequence_ or _Index_, and the session ID. A statement
		// already in colSqls is not added again, and an unsupported database throws BKError.
		String sIndexName = "";
		String sSQL = "";
		BKRowSet rst = null;
		IDBManager dbm = context.getDBM();
		int lSessionID = context.getEnv().getSessionID();
		if (dbm.getDBType() == EnumDBType.edbtDB2_V) {
			sSQL = "select SEQNAME  from sysibm.syssequences where seqname='PERIODSUM_SEQUENCE'";
			rst = dbm.getResultSet(sSQL);
			if (rst.bkSize() < 1) {// 如果没有序号的话，就先创建序列
				sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
				if (!colSqls.contains(sSQL)) {
					colTabs.add(sPeriodSumTable + "_Sequence_" + lSessionID);
					colSqls.add(sSQL);
				}
			}
		} else if (dbm.getDBType() == EnumDBType.edbtOracle_V) {
			sSQL = "select SEQUENCE_NAME from user_sequences where sequence_name = 'PERIODSUM_SEQUENCE'";
			rst = dbm.getResultSet(sSQL);
			if (rst.bkSize() < 1) {// 如果没有序号的话，就先创建序列
				sSQL = "CREATE SEQUENCE PERIODSUM_SEQUENCE START WITH 1 INCREMENT BY 1";
				if (!colSqls.contains(sSQL)) {
					colTabs.add(sPeriodSumTable + "_Sequence_" + lSessionID);
					colSqls.add(sSQL);
				}
			}
		} else if (dbm.getDBType() == EnumDBType.edbtSQLServer_V || dbm.getDBType() == EnumDBType.edbtSybase_V
				|| dbm.getDBType() == EnumDBType.edbtMySQL_V) {// 自增字段，不需要序列
			/* do nothing */
		} else {
			throw new BKError(12345, null, "期间汇总迁移表支持主键字段在该类型数据库下还未处理!");
		}
		sIndexName = getIndexName(dbm,sPeriodSumTable);
		sSQL = "Create UNIQUE INDEX " + sIndexName + " on " + sPeriodSumTable + "(PeriodSum_ID)";
		if (!colSqls.contains(sSQL)) {
			colTabs.add(sPeriodSumTable + "_Index_" + lSessionID);
			colSqls.add(sSQL);
		}
	}
	
	/**
	 * Derives an index name from the table name and returns the first one the catalog does not
	 * already have. If an underscore sits at the third or second position (as StringUtil.mid
	 * counts), the prefix up to it is dropped. Up to seven following characters are then
	 * upper-cased and wrapped as EAP_..._IDX. Example: StockBal gives EAP_STOCKBA_IDX; if that
	 * exists, EAP_STOCKBA0_IDX, then EAP_STOCKBA1_IDX, and so on.
	 */
	public static String getIndexName(IDBManager dbm,String sTableName) throws Throwable{
		String sIndexName;
		String sOriginIndexName;
		if (StringUtil.mid(sTableName, 3, 1).equalsIgnoreCase("_")) {
			sOriginIndexName = StringUtil.mid(sTableName, 4, 7).toUpperCase();
		} else if (StringUtil.mid(sTableName, 2, 1).equalsIgnoreCase("_")) {
			sOriginIndexName = StringUtil.mid(sTableName, 3, 7).toUpperCase();
		} else {
			sOriginIndexName = StringUtil.left(sTableName, 7).toUpperCase();
		}
		sIndexName = "EAP_" +  sOriginIndexName  + "_IDX";
		int i = 0;
		// Each try costs one catalog query, and the loop ends only when a candidate is free.
		while(pIsIndexNameExist(dbm,sIndexName)){
			sIndexName = "EAP_" + sOriginIndexName + i +"_IDX";
			i++;
		}
		return sIndexName;
	}
	
	/**
	 * Counts catalog entries with this index name. The catalog used is syscat.indexes on DB2,
	 * user_indexes on Oracle, dbo.sysindexes on SQL Server and Sybase, and
	 * information_schema.statistics on MySQL; other types throw. The name is placed inside quotes
	 * in the SQL text.
	 */
	private static boolean pIsIndexNameExist(IDBManager dbm, String sIndexName) throws Throwable{
		String sSQL = "";
		switch(dbm.getDBType()){
		case EnumDBType.edbtDB2_V:
			sSQL = "select count(*) as count from syscat.indexes where IndName = '" + sIndexName + "'";
			break;
		case EnumDBType.edbtOracle_V:
			sSQL = "select count(*) as count from user_indexes where INDEX_NAME = '" + sIndexName + "'";
			break;
		case EnumDBType.edbtSQLServer_V:
			sSQL = "select count(*) as count from dbo.sysindexes where name = '" + sIndexName + "'";
			break;
		case EnumDBType.edbtSybase_V:
			sSQL = "select count(*) as [count] from dbo.sysindexes where name = '" + sIndexName + "'";
			break;
		case EnumDBType.edbtMySQL_V:
			// information_schema spans every schema on the server, so the query is limited to the
			// connection's current catalog.
			String schema = dbm.getConnection().getCatalog();
			sSQL = "select count(*) as count from information_schema.statistics where index_schema = '" 
				+ schema + "' and index_name = '" + sIndexName + "'"; 
			break;
		default:
			throw new RuntimeException("目前不支持该数据库类型");
		}
		BKRowSet rst = dbm.getResultSet(sSQL);
		// Reads the single count row: any value other than 0 means the name is taken. The rowset
		// is closed before returning.
		rst.bkFirst();
		int nRet = CommonUtils.compare(rst.bkGetString(1),0);
		boolean exists = (nRet !=0);
		rst.close();
		return exists;
	}
	
	/**
	 * A column is nullable when the field allows null. It is also nullable when it is a ConstDate,
	 * ConstTimeStamp or ConstGTree field whose HasDefaultValue is not true; everything else is NOT
	 * NULL. The DB2/MySQL/Derby and Oracle branches of GenerateSQL use this rule, while SQL Server
	 * and Sybase read AlllowNull directly.
	 */
	private static boolean isFieldAllowNull(BillMetaField metaFld){
		boolean bFieldDefineAlllow = metaFld.AlllowNull;
		if(bFieldDefineAlllow){
			return true;
		}
		EBillFieldType fldType = metaFld.FieldType;
		if(((fldType.get()==EBillFieldType.ebftConstDate)
			|| (fldType.get()==EBillFieldType.ebftConstTimeStamp)
			|| (fldType.get()==EBillFieldType.ebftConstGTree))
			&& !(metaFld.HasDefaultValue != null && metaFld.HasDefaultValue)){
			return true;
		}
		return bFieldDefineAlllow;
	}

	/**
	 * Renders one column definition: the name through dbm.SQLFormatName, then a type, an optional
	 * default and a null clause, shaped per database family. Fixed types go through
	 * UtilSQL.GenTypeSQL. Text-like types become varchar (varchar2 on Oracle) of length CharLen,
	 * or 255 when CharLen is 0, and decimals pass precision and scale. A field type not listed for
	 * the database, or an unsupported database, throws. Example on MySQL: a required Varchar with
	 * CharLen 0 and no default gives "<name> varchar(255) default '' Not NULL".
	 */
	public static String GenerateSQL(IDBManager dbm, BillMetaField metaFld) throws Throwable {

		String generateSQL = dbm.SQLFormatName(metaFld.DBColumnName) + " ";
		EBillFieldType fldType = metaFld.FieldType;
		EnumDBType eDBType = dbm.getEnumDBType();

		if (eDBType == EnumDBType.edbtDB2 || eDBType == EnumDBType.edbtMySQL || eDBType == EnumDBType.edbtDerby) {
			if ((fldType.get() == EBillFieldType.ebftItemID.get())
				|| (fldType.get() == EBillFieldType.ebftCluster.get())
				|| (fldType.get() == EBillFieldType.ebftInt.get())
				|| (fldType.get() == EBillFieldType.ebftBillID.get())
				|| (fldType.get() == EBillFieldType.ebftBillDtlID.get())
				|| (fldType.get() == EBillFieldType.ebftBillType.get())
				|| (fldType.get() == EBillFieldType.ebftPrice.get())
				|| (fldType.get() == EBillFieldType.ebftAmount.get()) || (fldType.get() == EBillFieldType.ebftMoney.get()) || (fldType.get() == EBillFieldType.ebftDate.get())
				|| (fldType.get() == EBillFieldType.ebftTimeStamp.get())
				|| (fldType.get() == EBillFieldType.ebftStatus.get())
				|| (fldType.get() == EBillFieldType.ebftSelect.get())
				|| (fldType.get() == EBillFieldType.ebftRowNo.get())
				|| (fldType.get() == EBillFieldType.ebftConstDateInt)
				|| (fldType.get() == EBillFieldType.ebftDynamicItemID.get())) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType, fldType, null, null);
			} else if ((fldType.get() == EBillFieldType.ebftVarchar.get()) || (fldType.get() == EBillFieldType.ebftAttachment.get())
				|| (fldType.get() == EBillFieldType.ebftGTree.get()) || (fldType.get() == EBillFieldType.ebftMultiItemID.get())) {
				generateSQL += "varchar(" + (metaFld.CharLen == 0 ? 255 : metaFld.CharLen) + ")";
			} else if (fldType.get() == EBillFieldType.ebftDecimal.get()) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType, fldType, Integer.valueOf(metaFld.DecPrecision), Integer.valueOf(metaFld.DecScale));
			} else if (fldType.get() == EBillFieldType.ebftItemProp.get()) {
				// pGetItemPropType() is called before the type and the two sizes are taken from
				// ItemPropFldType(), m_lReserve0 and m_lReserve1; each database branch does the
				// same.
				metaFld.pGetItemPropType();
				generateSQL += UtilSQL.GenTypeSQL(eDBType,metaFld.ItemPropFldType(),metaFld.m_lReserve0,metaFld.m_lReserve1);
			} else {
				throw new Exception("非法类型;EBillFieldType=" + fldType);
			}

			// When HasDefaultValue is true, a Varchar gets the value in quotes. A Date gets it in
			// quotes only if DateUtil.isValid accepts it, and a TimeStamp gets it reformatted as
			// yyyy-MM-dd HH:mm:ss. Anything else, including a Date that fails the check, is
			// written bare unless blank, so DefaultValue "0" gives " default 0".
			if ((metaFld.HasDefaultValue != null) && (metaFld.HasDefaultValue)) {
				if (fldType.get() == EBillFieldType.ebftVarchar.get()) {
					generateSQL += " default '" + metaFld.DefaultValue + "'";
				} else if ((fldType.get() == EBillFieldType.ebftDate.get()) && DateUtil.isValid(metaFld.DefaultValue)) {
					generateSQL += " default '" + metaFld.DefaultValue + "'";
				} else if ((fldType.get() == EBillFieldType.ebftTimeStamp.get()) && DateUtil.isValid(metaFld.DefaultValue)) {
					generateSQL += " default '" + ModCommon.format(metaFld.DefaultValue, "yyyy-MM-dd HH:mm:ss") + "'";
				} else {
					if(!(StringUtil.isBlankOrNull(metaFld.DefaultValue))){
						generateSQL += " default " + metaFld.DefaultValue;
					}
				}
			} else {
				// Without a declared default, Varchar defaults to the empty string. Money, Amount,
				// Int, BillID, BillDtlID, Decimal, DateInt, BillType, RowNo, Status, Select and
				// Bool default to 0; ItemID, Cluster and DynamicItemID default to -1; other types
				// get none.
				if (fldType.get() == EBillFieldType.ebftVarchar.get()) {
					generateSQL += " default ''";
				} else if ((fldType.get() == EBillFieldType.ebftMoney.get()) || (fldType.get() == EBillFieldType.ebftAmount.get()) || (fldType.get() == EBillFieldType.ebftInt.get())
					|| (fldType.get() == EBillFieldType.ebftBillID.get()) || (fldType.get() == EBillFieldType.ebftBillDtlID.get()) || (fldType.get() == EBillFieldType.ebftDecimal.get())
					|| (fldType.get() == EBillFieldType.ebftDateInt.get()) || (fldType.get() == EBillFieldType.ebftBillType.get())
					|| (fldType.get() == EBillFieldType.ebftRowNo.get()) || (fldType.get() == EBillFieldType.ebftStatus.get())
					|| (fldType.get() == EBillFieldType.ebftSelect.get()) || (fldType.get() == EBillFieldType.ebftBool.get())) {
					generateSQL += " default 0";
				} else if ((fldType.get() == EBillFieldType.ebftItemID.get())
					|| (fldType.get() == EBillFieldType.ebftCluster.get()) || (fldType.get() == EBillFieldType.ebftDynamicItemID.get())) {
					generateSQL += " default -1";
				}
			}
			if(isFieldAllowNull(metaFld)){
				generateSQL += " NULL";
			}else{
				generateSQL += " Not NULL"; 
			}
		} else if (eDBType == EnumDBType.edbtSQLServer) {
			if ((fldType.get() == EBillFieldType.ebftItemID.get())
				|| (fldType.get() == EBillFieldType.ebftCluster.get())
				|| (fldType.get() == EBillFieldType.ebftInt.get())
				|| (fldType.get() == EBillFieldType.ebftBillID.get())
				|| (fldType.get() == EBillFieldType.ebftBillDtlID.get())
				|| (fldType.get() == EBillFieldType.ebftBillType.get()) 
				|| (fldType.get() == EBillFieldType.ebftPrice.get())
				|| (fldType.get() == EBillFieldType.ebftAmount.get())
				|| (fldType.get() == EBillFieldType.ebftMoney.get())
				|| (fldType.get() == EBillFieldType.ebftDate.get())
				|| (fldType.get() == EBillFieldType.ebftTimeStamp.get())
				|| (fldType.get() == EBillFieldType.ebftStatus.get())
				|| (fldType.get() == EBillFieldType.ebftSelect.get()) 
				|| (fldType.get() == EBillFieldType.ebftRowNo.get())
				|| (fldType.get() == EBillFieldType.ebftConstDateInt)
				|| (fldType.get() == EBillFieldType.ebftDynamicItemID.get())) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType, fldType, null, null);
			} else if ((fldType.get() == EBillFieldType.ebftVarchar.get()) 
				|| (fldType.get() == EBillFieldType.ebftAttachment.get())
				|| (fldType.get() == EBillFieldType.ebftGTree.get()) 
				|| (fldType.get() == EBillFieldType.ebftMultiItemID.get())) {
				generateSQL += "varchar(" + (metaFld.CharLen == 0 ? 255 : metaFld.CharLen) + ")";
			} else if (fldType.get() == EBillFieldType.ebftDecimal.get()) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType,fldType,Integer.valueOf(metaFld.DecPrecision),Integer.valueOf(metaFld.DecScale));
			} else if (fldType.get() == EBillFieldType.ebftItemProp.get()) {
				metaFld.pGetItemPropType();
				generateSQL += UtilSQL.GenTypeSQL(eDBType,metaFld.ItemPropFldType(),metaFld.m_lReserve0,metaFld.m_lReserve1);
			} else {
				throw new Exception("非法类型;EBillFieldType=" + fldType);
			}

			if ((metaFld.HasDefaultValue != null) && (metaFld.HasDefaultValue)) {
				if (fldType.get() == EBillFieldType.ebftVarchar.get()) {
					generateSQL += " default '" + metaFld.DefaultValue + "'";
				} else if ((fldType.get() == EBillFieldType.ebftDate.get()) && DateUtil.isValid(metaFld.DefaultValue)) {
					generateSQL += " default '" + metaFld.DefaultValue + "'";
				} else if ((fldType.get() == EBillFieldType.ebftTimeStamp.get()) && DateUtil.isValid(metaFld.DefaultValue)) {
					generateSQL += " default '" + ModCommon.format(metaFld.DefaultValue, "yyyy-MM-dd HH:mm:ss") + "'";
				} else {
					if(!(StringUtil.isBlankOrNull(metaFld.DefaultValue))){
						generateSQL += " default " + metaFld.DefaultValue;
					}
				}
				if(metaFld.AlllowNull){
					generateSQL += " NULL";
				}
			} else {
				if (fldType.get() == EBillFieldType.ebftVarchar.get()) {
					generateSQL += " default ''";
					if(metaFld.AlllowNull){
						generateSQL += " NULL";
					}
				} else {
					if ((fldType.get() == EBillFieldType.ebftMoney.get()) || (fldType.get() == EBillFieldType.ebftAmount.get()) || (fldType.get() == EBillFieldType.ebftInt.get())
						|| (fldType.get() == EBillFieldType.ebftBillID.get()) || (fldType.get() == EBillFieldType.ebftBillDtlID.get()) || (fldType.get() == EBillFieldType.ebftDecimal.get())
						|| (fldType.get() == EBillFieldType.ebftDateInt.get())) {
						if(metaFld.AlllowNull){
							generateSQL += " NULL";
						}else{
							generateSQL += " not null default 0";
						}
					} else if ((fldType.get() == EBillFieldType.ebftItemID.get())
						|| (fldType.get() == EBillFieldType.ebftCluster.get()) || (fldType.get() == EBillFieldType.ebftDynamicItemID.get())) {
						if(metaFld.AlllowNull){
							generateSQL += " NULL";
						}else{
							generateSQL += " not null default -1";
						}
					}
				}
			}
		} else if (eDBType == EnumDBType.edbtOracle) {
			if ((fldType.get() == EBillFieldType.ebftItemID.get())
				|| (fldType ==EBillFieldType.ebftCluster)
				|| (fldType.get() == EBillFieldType.ebftInt.get())
				|| (fldType.get() == EBillFieldType.ebftBillID.get())
				|| (fldType.get() == EBillFieldType.ebftBillDtlID.get())
				|| (fldType.get() == EBillFieldType.ebftPrice.get())
				|| (fldType.get() == EBillFieldType.ebftAmount.get())
				|| (fldType.get() == EBillFieldType.ebftMoney.get())
				|| (fldType.get() == EBillFieldType.ebftDate.get())
				|| (fldType.get() == EBillFieldType.ebftTimeStamp.get())
				|| (fldType.get() == EBillFieldType.ebftStatus.get())
				|| (fldType.get() == EBillFieldType.ebftSelect.get()) 
				|| (fldType.get() == EBillFieldType.ebftRowNo.get())
				|| (fldType.get() == EBillFieldType.ebftBillType.get())
				|| (fldType.get() == EBillFieldType.ebftConstDateInt)) {
				generateSQL += " "+ UtilSQL.GenTypeSQL(eDBType, fldType, null, null);
			} else if ((fldType.get() == EBillFieldType.ebftVarchar.get()) 
				|| (fldType.get() == EBillFieldType.ebftAttachment.get())
				|| (fldType.get() == EBillFieldType.ebftGTree.get())
				|| (fldType.get() == EBillFieldType.ebftMultiItemID.get())) {
				int len = (metaFld.CharLen == 0 ? 255 : metaFld.CharLen);
				if(eDBType == EnumDBType.edbtOracle){
					len = Math.min(len, 3072);
				}
				generateSQL += "varchar2(" + len + ")";
			} else if (fldType.get() == EBillFieldType.ebftDecimal.get()) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType,fldType,Integer.valueOf(metaFld.DecPrecision),Integer.valueOf(metaFld.DecScale));
			} else if (fldType.get() == EBillFieldType.ebftItemProp.get()) {
				metaFld.pGetItemPropType();
				generateSQL += UtilSQL.GenTypeSQL(eDBType,metaFld.ItemPropFldType(),metaFld.m_lReserve0,metaFld.m_lReserve1);
			} else if (fldType.get() == EBillFieldType.ebftDynamicItemID.get()) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType, fldType, null, null);
			} else {
				throw new Exception("非法类型;EBillFieldType=" + fldType);
			}

			if ((metaFld.HasDefaultValue != null) && (metaFld.HasDefaultValue)) {
				if ((fldType.get() == EBillFieldType.ebftVarchar.get())
					|| (fldType.get() == EBillFieldType.ebftAttachment.get())) {
					generateSQL += " default '" + metaFld.DefaultValue + "'";
				} else if ((fldType.get() == EBillFieldType.ebftDate.get()) && !metaFld.DefaultValue.equalsIgnoreCase("sysdate")) {
					generateSQL += " default TO_DATE('" + metaFld.DefaultValue + "','YYYY-MM-DD HH24;MI;SS')";
				} else if ((fldType.get() == EBillFieldType.ebftTimeStamp.get()) && !metaFld.DefaultValue.equalsIgnoreCase("sysdate")) {
					generateSQL += " default TO_DATE('" + metaFld.DefaultValue + "','YYYY-MM-DD HH24;MI;SS')";
				} else {
					if(!(StringUtil.isBlankOrNull(metaFld.DefaultValue))){
						generateSQL += " default " + metaFld.DefaultValue;
					}
				}
			} else {
				if (fldType.get() == EBillFieldType.ebftVarchar.get()) {
					generateSQL += " default ''";
				} else if ((fldType.get() == EBillFieldType.ebftMoney.get()) || (fldType.get() == EBillFieldType.ebftAmount.get()) || (fldType.get() == EBillFieldType.ebftInt.get())
					|| (fldType.get() == EBillFieldType.ebftBillID.get()) || (fldType.get() == EBillFieldType.ebftBillDtlID.get()) || (fldType.get() == EBillFieldType.ebftDecimal.get())
					|| (fldType.get() == EBillFieldType.ebftDateInt.get()) || (fldType.get() == EBillFieldType.ebftBillType.get())
					|| (fldType.get() == EBillFieldType.ebftRowNo.get()) || (fldType.get() == EBillFieldType.ebftStatus.get())
					|| (fldType.get() == EBillFieldType.ebftSelect.get()) || (fldType.get() == EBillFieldType.ebftBool.get())) {
					generateSQL += " default 0";
				} else if ((fldType.get() == EBillFieldType.ebftItemID.get())
					|| (fldType.get() == EBillFieldType.ebftCluster.get()) || (fldType.get() == EBillFieldType.ebftDynamicItemID.get())) {
					generateSQL += " default -1";
				}
			}
			if(isFieldAllowNull(metaFld)
				|| fldType.get() == EBillFieldType.ebftVarchar.get()
			){
				generateSQL += " NULL";
			}else{
				generateSQL += " Not NULL"; 
			}
		} else if (eDBType == EnumDBType.edbtSybase) {
			if ((fldType.get() == EBillFieldType.ebftItemID.get())
				|| (fldType ==EBillFieldType.ebftCluster)
				|| (fldType.get() == EBillFieldType.ebftInt.get())
				|| (fldType.get() == EBillFieldType.ebftBillID.get())
				|| (fldType.get() == EBillFieldType.ebftBillDtlID.get())
				|| (fldType.get() == EBillFieldType.ebftBillType.get()) 
				|| (fldType.get() == EBillFieldType.ebftPrice.get())
				|| (fldType.get() == EBillFieldType.ebftAmount.get())
				|| (fldType.get() == EBillFieldType.ebftMoney.get())
				|| (fldType.get() == EBillFieldType.ebftDate.get())
				|| (fldType.get() == EBillFieldType.ebftTimeStamp.get())
				|| (fldType.get() == EBillFieldType.ebftStatus.get())
				|| (fldType.get() == EBillFieldType.ebftSelect.get()) 
				|| (fldType.get() == EBillFieldType.ebftRowNo.get())) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType, fldType, null, null);
			} else if ((fldType.get() == EBillFieldType.ebftVarchar.get()) 
				|| (fldType.get() == EBillFieldType.ebftAttachment.get())
				|| (fldType.get() == EBillFieldType.ebftGTree.get())
				|| (fldType.get() == EBillFieldType.ebftMultiItemID.get())) {
				generateSQL += "varchar(" + (metaFld.CharLen == 0 ? 255 : metaFld.CharLen) + ")";
			} else if (fldType.get() == EBillFieldType.ebftDecimal.get()) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType, fldType,Integer.valueOf(metaFld.DecPrecision),Integer.valueOf(metaFld.DecScale));
			} else if (fldType.get() == EBillFieldType.ebftItemProp.get()) {
				metaFld.pGetItemPropType();
				generateSQL += UtilSQL.GenTypeSQL(eDBType,metaFld.ItemPropFldType(),metaFld.m_lReserve0,metaFld.m_lReserve1);
			} else if (fldType.get() == EBillFieldType.ebftDynamicItemID.get()) {
				generateSQL += UtilSQL.GenTypeSQL(eDBType, fldType, null, null);
			} else {
				throw new Exception("非法类型;EBillFieldType=" + fldType);
			}
			if ((metaFld.HasDefaultValue != null) && (metaFld.HasDefaultValue)) {
				if (fldType.get() == EBillFieldType.ebftVarchar.get()) {
					generateSQL += " default '" + metaFld.DefaultValue + "'";
				} else if ((fldType.get() == EBillFieldType.ebftDate.get()) && DateUtil.isValid(metaFld.DefaultValue)) {
					generateSQL += " default '" + metaFld.DefaultValue + "'";
				} else if ((fldType.get() == EBillFieldType.ebftTimeStamp.get()) && DateUtil.isValid(metaFld.DefaultValue)) {
					generateSQL += " default '" + ModCommon.format(metaFld.DefaultValue, "yyyy-MM-dd HH:mm:ss") + "'";
				} else {
					if(!(StringUtil.isBlankOrNull(metaFld.DefaultValue))){
						generateSQL += " default " + metaFld.DefaultValue;
					}
				}
				if(metaFld.AlllowNull){
					generateSQL += " NULL";
				}
			} else {
				if (fldType.get() == EBillFieldType.ebftVarchar.get()) {
					generateSQL += " default ''";
					if(metaFld.AlllowNull){
						generateSQL += " NULL";
					}
				} else {
					if ((fldType.get() == EBillFieldType.ebftMoney.get()) || (fldType.get() == EBillFieldType.ebftAmount.get()) || (fldType.get() == EBillFieldType.ebftInt.get())
						|| (fldType.get() == EBillFieldType.ebftBillID.get()) || (fldType.get() == EBillFieldType.ebftBillDtlID.get()) || (fldType.get() == EBillFieldType.ebftDecimal.get())
						|| (fldType.get() == EBillFieldType.ebftDateInt.get())) {
						if(metaFld.AlllowNull){
							generateSQL += " NULL";
						}else{
							generateSQL += " default 0 not null";
						}
					} else if ((fldType.get() == EBillFieldType.ebftItemID.get())
						|| (fldType == EBillFieldType.ebftCluster) || (fldType.get() == EBillFieldType.ebftDynamicItemID.get())) {
						if(metaFld.AlllowNull){
							generateSQL += " NULL";
						}else{
							generateSQL += " default -1 not null";
						}
					} else if ((fldType.get() == EBillFieldType.ebftTimeStamp.get())
						|| (fldType.get() == EBillFieldType.ebftDate.get())) {
						generateSQL += " null";
					}
				}
			}
		} else {
			throw new Exception("非法类型; EnumDBType=" + eDBType.get());
		}
		return generateSQL;
	}
	
	/**
	 * Builds the stored column set of a balance or period-sum meta table from its MgtFields,
	 * keeping only fields at tableIndex unless tableIndex is -1. Meta fields without a managed
	 * entry are left out, and every managed key must resolve in MetaFields because fld is used
	 * directly. Balance data fields and period-sum balance fields are replaced by derived columns
	 * with the same type, precision, scale and locations and a default of 0; every other managed
	 * field is kept as it is.
	 */
	private static BillMetaFieldCollection getMetaFields4DB(BillMetaLinkedTable metaTable,int tableIndex){
		boolean isBalance = metaTable.TableType == EBillTableType.ebttBalance;
		boolean isPeriodSum = metaTable.TableType == EBillTableType.ebttPeriodSum;
		BillMetaFieldCollection oMFs = new BillMetaFieldCollection(metaTable);
		BillMetaField oMFld, fld;
		BillMetaMgtField metaFld;
		BillMetaFieldCollection flds = metaTable.MetaFields;
		Iterator<BillMetaMgtField> iter = metaTable.MgtFields.values().iterator();

		while (iter.hasNext()) {
			metaFld = iter.next();
			fld = flds.Item(metaFld.Key);
			if(fld.getDBLocation()!=tableIndex && tableIndex!=-1){
				continue;
			}
			// On a balance table, data field Qty marked IsDirectionApart becomes Qty_c, Qty_e,
			// Qty_i and Qty_o; without that flag it becomes Qty_c, Qty_e and Qty itself. On a
			// period-sum table, balance field Amt becomes only Amt_c and Amt_e.
			if ((metaFld.IsDataField && isBalance) || (metaFld.IsBalanceField && isPeriodSum )) {
				oMFld = new BillMetaField(oMFs);
				oMFld.DBColumnName = fld.DBColumnName + C_INIT;
				oMFld.setDBLocation(fld.getDBLocation());
				oMFld.setUILocation(fld.getUILocation());
				oMFld.Key = fld.Key + C_INIT;
				oMFld.FieldType = fld.FieldType;
				oMFld.HasDefaultValue = true;
				oMFld.DefaultValue = "0";
				oMFld.DecPrecision = fld.DecPrecision;
				oMFld.DecScale = fld.DecScale;
				oMFs.Add(oMFld);

				oMFld = new BillMetaField(oMFs);
				oMFld.DBColumnName = fld.DBColumnName + C_END;
				oMFld.setDBLocation(fld.getDBLocation());
				oMFld.setUILocation(fld.getUILocation());
				oMFld.Key = fld.Key + C_END;
				oMFld.FieldType = fld.FieldType;
				oMFld.HasDefaultValue = true;
				oMFld.DefaultValue = "0";
				oMFld.DecPrecision = fld.DecPrecision;
				oMFld.DecScale = fld.DecScale;
				oMFs.Add(oMFld);
				if(isBalance){
					if (metaFld.IsDirectionApart) {
						oMFld = new BillMetaField(oMFs);
						oMFld.DBColumnName = fld.DBColumnName + C_IN;
						oMFld.setDBLocation(fld.getDBLocation());
						oMFld.setUILocation(fld.getUILocation());
						oMFld.Key = fld.Key + C_IN;
						oMFld.FieldType = fld.FieldType;
						oMFld.HasDefaultValue = true;
						oMFld.DefaultValue = "0";
						oMFld.DecPrecision = fld.DecPrecision;
						oMFld.DecScale = fld.DecScale;
						oMFs.Add(oMFld);

						oMFld = new BillMetaField(oMFs);
						oMFld.DBColumnName = fld.DBColumnName + C_OUT;
						oMFld.setDBLocation(fld.getDBLocation());
						oMFld.setUILocation(fld.getUILocation());
						oMFld.Key = fld.Key + C_OUT;
						oMFld.FieldType = fld.FieldType;
						oMFld.HasDefaultValue = true;
						oMFld.DefaultValue = "0";
						oMFld.DecPrecision = fld.DecPrecision;
						oMFld.DecScale = fld.DecScale;
						oMFs.Add(oMFld);
					} else {
						oMFs.Add(flds.Item(metaFld.Key));
					}
				}
			} else {
				oMFs.Add(fld);
			}
		}
		return oMFs;
	}
}
