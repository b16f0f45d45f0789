/*
 * Keeps, for one dimension table, two in-memory row sets of dimension key tuples: a detail set,
 * where one tuple maps to one value, and a branch set for tuples holding an empty marker or a
 * summary dictionary item. The constructor reads the table's column layout, which an empty query
 * fetches once and a static map caches by table and data source. Every column except id,
 * dataValue, makeDate, editDate, version_Number and custom_ ones becomes a key. isDetailData picks
 * the set for a tuple, resolving each key's source dictionary and its AggregateType through the
 * table's _info definition table and maps on the bill document. find and add then filter or insert
 * in that set, creating it on first use, and combineDetailRst merges detail rows from another set
 * into an existing one by id.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.core.BillMidLib;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * 扩展维度数据的读取/写入操作
 */
public class DimensionDataLoader {
  /**
   * These five names, plus any column starting with custom_, are the non-key columns;
   * isDimensionKey compares them ignoring case.
   */
  public static final String STR_FLD_ID = "id";//各个标准数据表的关键字段
  public static final String STR_FLD_DATAVALUE = "dataValue";
  public static final String STR_FLD_MAKEDATE = "makeDate";
  public static final String STR_FLD_EDITDATE = "editDate";
  public static final String STR_FLD_VERSIONNUMBER = "version_Number";
  public static final String STR_FLD_PREFIX_CUSTOM_ = "custom_";
  
  /**
   * 定义表达式用到的固定字段
   */
  public static final String STR_FLD_ROWINDEX = "rowIndex";
  public static final String STR_FLD_COLUMNINDEX = "columnIndex";
  public static final String STR_FLD_FIELDKEY = "fieldKey";
  public static final String STR_FLD_STRINGVALUE = "stringValue";
  public static final String STR_FLD_INTVALUE = "intValue";

  /**
   * 维度-空数据
   */
  public static final int INT_DIMENSION_EMPTYVALUE = Integer.MIN_VALUE + 2;
  /**
   * Decimal text of the empty marker, for values that arrive as strings; isEmptyDimensionValue
   * falls back to comparing against it.
   */
  public static final String STR_DIMENSION_EMPTYVALUE = new Integer(INT_DIMENSION_EMPTYVALUE).toString();
  
  /**
   * Appended to a dimension table name to form its definition table, which is queried for
   * DictTableName and itemkey by DimensionFldkey.
   */
  public static final String DEMISIONTABLESUFFIX = "_info";
  
  private final String tableName;// 维度表名
  /**
   * Filled in the column order of the table structure; index i here lines up with index i of
   * isStringTypeKeys.
   */
  private final String[] keys;// 维度表中的维度字段
  /**
   * True only for VARCHAR columns; key values of any other type are converted to int before
   * filtering or inserting.
   */
  private final boolean[] isStringTypeKeys;// 相应维度的类型(是否字符)
  /**
   * Left null until the first find or add for a detail tuple, and again after reset.
   */
  private BKRowSet rstDetailData;// 明细级数据,也就是通过界面控制录入原始数据
  /**
   * Holds only the key columns plus dataValue, built in getBranchDataAutoCreate.
   */
  private BKRowSet rstBranchData;// 分支级数据
  private Env env;
  /**
   * Static and shared by all loaders, keyed by table name, ':' and the data source name; this
   * class never removes entries.
   */
  private static HashMapKeyIgnoreCase<BKRowSet> tableStructure;// 按表名和数据源缓存的表结构

  /**
   * 创建数据读取操作. tableName维度表名
   */
  public DimensionDataLoader(String tableName, Env env) throws Throwable {
    super();
    this.tableName = tableName;
    this.env = env;
    // Comes from the static cache, so a second loader for a table and data source already seen
    // runs no query.
    BKRowSet tableStructure = getTableStructure(tableName, env);
    // Counted first so both arrays can be sized; the loop below uses the same isDimensionKey test,
    // so colIndex ends exactly at this count.
    int dimensionKeyCount = getDimensionKeyCount(tableStructure);
    keys = new String[dimensionKeyCount];
    isStringTypeKeys = new boolean[dimensionKeyCount];

    // 收集维度字段及其类型
    int colIndex = 0;// 当前处理的字段索引
    ResultSetMetaData mdTable = tableStructure.getMetaData();
    int columnCount = tableStructure.getColumnCount();
    for (int i = 1; i <= columnCount; i++) {// key
      String colName = mdTable.getColumnName(i);
      if (isDimensionKey(colName)) {
        keys[colIndex] = colName;
        // Only VARCHAR counts as a string key; CHAR or other text types are treated as numeric and
        // go through toInt.
        isStringTypeKeys[colIndex] = (mdTable.getColumnType(i) == Types.VARCHAR);
        colIndex++;
      }
    }// end for i
  }

  public String[] getKeys() {
    // Returns the array itself, so a caller that changes it changes this loader's key list.
    return this.keys;
  }

  public boolean[] isStringTypeKeys() {
    return this.isStringTypeKeys;
  }

  public void reset() {
    // The next find or add recreates an empty set from the cached structure, so tuples added
    // before are forgotten.
    rstDetailData = null;
    rstBranchData = null;
  }

  public BKRowSet getDetailData() {
    return rstDetailData;
  }

  public BKRowSet getBranchData() {
    return rstBranchData;
  }

  private BKRowSet getDetailDataAutoCreate() throws Throwable {
    // The detail set takes the table's own metadata, so its rows carry every column including id
    // and dataValue, and it is writable so addDimensionValues can insert.
    if (rstDetailData == null) {
      BKRowSet tableStructure = getTableStructure(tableName, env);
      rstDetailData = new BKRowSet();
      rstDetailData.setMetaData((RowSetMetaData) tableStructure.getMetaData());
      rstDetailData.setReadOnly(false);
    }

    return rstDetailData;
  }

  private BKRowSet getBranchDataAutoCreate() throws Throwable {
    if (rstBranchData == null) {
      BKRowSet tableStructure = getTableStructure(tableName, env);
      RowSetMetaData mdBranch = new RowSetMetaDataImpl();
      // Branch layout is each key in table order followed by dataValue; e.g. columns id, dept,
      // item, dataValue, makeDate give dept, item, dataValue.
      mdBranch.setColumnCount(keys.length + 1);

      int colIndex = 0;// 当前处理的字段索引
      ResultSetMetaData mdTable = tableStructure.getMetaData();
      int columnCount = tableStructure.getColumnCount();

      for (int i = 1; i <= columnCount; i++) {// key
        String colName = mdTable.getColumnName(i);
        if (isDimensionKey(colName)) {
          mdBranch.setColumnName(++colIndex, colName);

          int colType = mdTable.getColumnType(i);
          mdBranch.setColumnType(colIndex, colType);

          // Display size is copied only for VARCHAR keys; other types keep the default.
          if (colType == Types.VARCHAR) {
            mdBranch.setColumnDisplaySize(colIndex, mdTable.getColumnDisplaySize(i));
          }
        }
      }// end for i

      mdBranch.setColumnName(++colIndex, STR_FLD_DATAVALUE);

      // The table must have a dataValue column; its type, precision and scale are copied so branch
      // values keep the table's number format.
      int valueColIndex = tableStructure.getColumIndexByColumnName(STR_FLD_DATAVALUE);
      mdBranch.setColumnType(colIndex, mdTable.getColumnType(valueColIndex));// 数字类型为BigDecimal
      mdBranch.setPrecision(colIndex, mdTable.getPrecision(valueColIndex));// 数字精度
      mdBranch.setScale(colIndex, mdTable.getScale(valueColIndex));// 小数点位数

      rstBranchData = new BKRowSet();
      rstBranchData.setMetaData(mdBranch);
      rstBranchData.setReadOnly(false);

    }

    return rstBranchData;
  }

  /**
   * 获取维度字段的个数
   */
  private int getDimensionKeyCount(BKRowSet tableStructure) throws Throwable {
    ResultSetMetaData mdTable = tableStructure.getMetaData();
    int columnCount = mdTable.getColumnCount();

    int dimensionKeyCount = 0;
    for (int i = 1; i <= columnCount; i++) {// key
      String colName = mdTable.getColumnName(i);
      if (isDimensionKey(colName)) {
        dimensionKeyCount++;
      }

    }
    return dimensionKeyCount;
  }

  /**
   * 判断字段是否为维度关键字字段
   */
  private boolean isDimensionKey(String columnName) {
    // A column is a key unless it is one of the five fixed names or starts with custom_ once
    // lowercased; e.g. Custom_Note and EDITDATE are not keys, while deptId is.
    return !(columnName.equalsIgnoreCase(STR_FLD_ID) || columnName.equalsIgnoreCase(STR_FLD_DATAVALUE)
        || columnName.equalsIgnoreCase(STR_FLD_MAKEDATE) || columnName.equalsIgnoreCase(STR_FLD_EDITDATE)
        || columnName.equalsIgnoreCase(STR_FLD_VERSIONNUMBER) || columnName.toLowerCase().startsWith(STR_FLD_PREFIX_CUSTOM_));
  }

  /**
   * 在数据中查找满足条件的数据
   *
   * @return 找到则返回找到记录的指针,否则返回null.如有多条记录满足条件,将抛出异常
   */
  public BKBookmark findDimensionValues(BillDocument doc, String tableName, KeyValueMap values) throws Throwable {
    // The set is chosen first, so a tuple with an empty or summary value is looked up only in the
    // branch set.
    boolean isDetail = isDetailData(doc, tableName, values, null);

    return findDimensionValues(values, isDetail);
  }
  
  /**
   * 在数据中查找满足条件的数据
   *
   * @return 找到则返回找到记录的指针,否则返回null.如有多条记录满足条件、将抛出异常
   */
  private BKBookmark findDimensionValues(KeyValueMap values, boolean isDetail) throws Throwable {
    // The chosen set is created here if still null, so a lookup on a fresh loader returns null
    // instead of failing.
    BKRowSet rst = isDetail ? getDetailDataAutoCreate() : getBranchDataAutoCreate();
    return findDimensionValues(rst, values);
  }

  /**
   * 在数据中查找满足条件的数据
   *
   * @return 找到则返回找到记录的指针,否则返回null.如有多条记录满足条件、将抛出异常
   */
  public BKBookmark findDimensionValues(BKRowSet rst, KeyValueMap values) throws Throwable {
    // Builds one exact-match filter per key; each key must be present in values, and its value is
    // coerced the same way addDimensionValues stores it, so stored and searched values compare
    // equal.
    int length = keys.length;

    IndexFilter[] filters = new IndexFilter[length];
    for (int i = 0; i < length; i++) {
      Object value = values.getValue(keys[i]);
      // E.g. a string key given 12 searches for "12", and an int key given "12" searches for 12.
      value = isStringTypeKeys[i] ? VariantConvertor.toString(value) : VariantConvertor.toInt(value);
      filters[i] = new IndexFilter(keys[i], (Comparable<?>) value);
    }// end for i

    BKBookmark[] bkmks = rst.fastFilter(filters, null);
    // More than one match means a duplicate tuple, which addDimensionValues never inserts, so it
    // is raised as an error.
    if (bkmks != null && bkmks.length > 1) {
      throw new RuntimeException("找到的维度数据有多条,不应该出现的程序错误.");
    }

    return (bkmks == null || bkmks.length == 0) ? null : bkmks[0];
  }

  /**
   * 根据值向备份集中添加数据,已存在则不再添加.
   *
   * @return 是否为明细级数据
   */
  public boolean addDimensionValues(BillDocument doc, String tableName, KeyValueMap values,
      BillMetaField metaField) throws Throwable {
    boolean isDetail = isDetailData(doc, tableName, values, metaField);

    // Inserts only when the tuple is absent, which keeps each tuple unique within its set.
    if (findDimensionValues(values, isDetail) == null) {
      BKRowSet rst = isDetail ? getDetailDataAutoCreate() : getBranchDataAutoCreate();

      // Only key columns are written into the inserted row; dataValue and the other columns are
      // not set here.
      rst.bkInsertRow();

      int length = keys.length;
      for (int i = 0; i < length; i++) {
        String key = keys[i];
        Object value = values.getValue(key);
        value = isStringTypeKeys[i] ? VariantConvertor.toString(value) : VariantConvertor.toInt(value);

        rst.bkUpdateObject(key, value);
      }
    }

    // Tells the caller which set received, or already held, the tuple.
    return isDetail;
  }

  /**
   * 判断给定的维度数据是不是一条数据对应一个值
   */
  public boolean isDetailData(BillDocument doc, String tableName, KeyValueMap values,
      BillMetaField metaField) throws Throwable {
    // 判断是否为空值或汇总字典值
    for (String key : keys) {
      // A missing key is an error naming the field, when given, and the whole map, rather than
      // being read as empty.
      if (!values.existKey(key)) {
        throw new RuntimeException((metaField == null ? "" : metaField.toString()) + "维度定义不充分,缺少" + key
            + ",[" + values + "].");
      }

      // Returns at the first key that is empty or a summary item, checking keys in order, so a key
      // missing after such a key is not reported.
      if (isEmptyDimensionValue(values.getValue(key))) {
        return false;
      }
      
      // Uses the tableName parameter, not the loader's own table name field.
      if (isSumDictValue(doc, tableName, key, values.getValue(key))) {
        return false;
      }
    }// end for

    return true;
  }

  /**
   * 判断维度值是否为汇总字典值
   */
  public static boolean isSumDictValue(BillDocument oBillDoc, String sDimensionTableName,
      String sDimensionFldkey, Object sDimensionFldvalue) throws Throwable {
    boolean isSumDict = false;

    // 判断是否为空
    if (!(StringUtil.isBlankOrNull(sDimensionFldkey) || StringUtil.isBlankOrNull(sDimensionFldvalue))) {
      HashMapKeyIgnoreCase<Integer> dimensionDictMap = oBillDoc.DimensionDictMap;
      if (dimensionDictMap == null) {
        dimensionDictMap = new HashMapKeyIgnoreCase<Integer>();
      }
      isSumDict = isSumDict(oBillDoc, sDimensionTableName, sDimensionFldkey,
          sDimensionFldvalue);
    }

    return isSumDict;
  }

  /**
   * 从字典型的扩展维度中获取字典表对应的Itemkey
   */
  public static String getItemKey4Demision(Env env, String sDimensionTable, String sDimensionFld)
      throws Throwable {
    String sItemKey = null;
    // Returns null for a blank table name or when the definition table has no row for the field.
    if (!StringUtil.isBlankOrNull(sDimensionTable)) {

      // The field key is matched by upper-casing both sides, with single quotes doubled for the
      // SQL literal; only the first row is read.
      String sql = "select itemkey from "+ sDimensionTable + DEMISIONTABLESUFFIX
          + " where upper(DimensionFldkey) = '" + sDimensionFld.toUpperCase().replace("'", "''") + "'";

      BKRowSet rst = executeSQL(env, UtilXml.runInUI, sql);
      if (rst != null && rst.bkSize() > 0) {
        rst.bkFirst();
        sItemKey = rst.bkGetObject("itemkey").toString();
      }
    }
    return sItemKey;
  }

  /**
   * 判断维度字典值是否为汇总字典
   */
  public static boolean isSumDict(BillDocument oBillDoc,
      String sDimensionTableName, String sDimensionFldkey, Object sDimensionFldvalue) throws Throwable {
	boolean isSumDict = false;
    Env env = oBillDoc.getEnv();
    // Cache key is the table name and value text joined by @, e.g. a table T and value 37 give
    // T@37.
    String sKey = getDictSumKey(sDimensionTableName, sDimensionFldvalue);
    HashMapKeyIgnoreCase<Integer> dimensionDictMap = oBillDoc.DimensionDictMap;
    if (dimensionDictMap == null) {
      dimensionDictMap = new HashMapKeyIgnoreCase<Integer>();
    }
    String sTableName = null;
    // A cached entry avoids the query; the stored code 1 means summary, any other code means not.
    if (dimensionDictMap.exists(sKey)) {
      isSumDict = (dimensionDictMap.get(sKey) == 1);
    }else{
      // 根据维度定义表中的字段DictTableName找到来源字典表,判断是否是汇总字典项
      sTableName = genTableName(oBillDoc, sDimensionTableName, sDimensionFldkey);

      // When the field has no source dictionary the value is not a summary and nothing is added to
      // the map.
      if (!StringUtil.isBlankOrNull(sTableName)) {
        isSumDict = genDimensionSumInfo(env, sKey, sTableName,
            sDimensionFldvalue, dimensionDictMap);
      }
    }
    return isSumDict;
  }

  /**
   * 执行查询,界面模式下直接查询,否则通过中间层上下文查询
   */
  private static BKRowSet executeSQL(Env env, boolean isRunInUI, String sSQL)
      throws Throwable {
    BKRowSet rst = null;
    // In UI mode the query goes through BillMidLib directly; otherwise a middle-tier context is
    // created by reflection with the Env and closed in finally, even when the query throws.
    if (isRunInUI) {
      rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
    } else {
      IContext context = null;
      try {
        context = (IContext) RttiUtil.instance(
            "com.vellelia.myerp.mid.BillMidLib.MBillContext", new Class[]{ Env.class },
            new Object[]{ env }, IContext.class.getClassLoader());
        rst = context.executeSQL(sSQL);
      } finally {
        CloseUtil.close(context);
      }
    }
    return rst;
  }

  private static String getDictSumKey(String sTableName, Object value) {
    return sTableName + "@" + VariantConvertor.toString(value);
  }

  /**
   * 查询字典项的汇总类型并缓存到map中
   */
  private static boolean genDimensionSumInfo(Env env, String sKey, String sTableName,
      Object value, HashMapKeyIgnoreCase<Integer> map) throws Throwable {
    boolean isDictSum = false;
    // The value is converted to int and used as the dictionary row id.
    String sSQL = "select AggregateType from " + sTableName + " where id=" + VariantConvertor.toInt(value);
    BKRowSet rst = null;
    rst = executeSQL(env, UtilXml.runInUI, sSQL);

    if (rst != null && rst.bkSize() > 0) {// 用于判断查询记录集是否有数据
      rst.bkFirst();
      int AggregateType = rst.bkGetInt("AggregateType");
      isDictSum = AggregateType == 1;
      // The raw AggregateType is cached, and 0 when the id is not found, so the same key is not
      // queried again.
      map.put(sKey, Integer.valueOf(AggregateType));
    } else {
      map.put(sKey, Integer.valueOf(0));
      isDictSum = false;
    }

    return isDictSum;
  }

  /**
   * 获取维度字段对应的来源字典表名
   */
  public static String genTableName(BillDocument oBillDoc, String sDimensionTableName, String sDimensionFldkey)
      throws SQLException {
    Env env = oBillDoc.getEnv();
    HashMapKeyIgnoreCase<String> sTableMap = oBillDoc.DimensionTableMap;
    if (sTableMap == null) {
      sTableMap = new HashMapKeyIgnoreCase<String>();
    }

    String sDictTableName = null;
    // Cached by field key only; a miss caches an empty string, so the first miss returns null and
    // later calls return "".
    if (sTableMap.exists(sDimensionFldkey)) {
      sDictTableName = sTableMap.get(sDimensionFldkey);
    } else {
      // 根据维度定义表中的字段DictTableName找到来源字典表
      String sSQL = "select DictTableName from " + sDimensionTableName + DEMISIONTABLESUFFIX + " where upper(DimensionFldkey)='" + sDimensionFldkey.toUpperCase().replace("'", "''") + "'";
      BKRowSet rst = null;
      // A failed query is printed and handled like an empty result, so it also caches the empty
      // name and only SQLException is declared.
      try {
        rst = executeSQL(env, UtilXml.runInUI, sSQL);
      } catch (Throwable e) {
        e.printStackTrace();
      }

      if (rst != null && rst.bkSize() > 0) {// 用于判断查询记录集是否有数据
        rst.bkFirst();
        sDictTableName = rst.bkGetString("DictTableName");
        sTableMap.put(sDimensionFldkey, sDictTableName);
      } else {
        sTableMap.put(sDimensionFldkey, "");
      }
    }

    return sDictTableName;
  }
  /**
   * 判断维度的值是不是空数据
   *
   * @return 为空数据，则返回true;为有效数据,则返回false
   */
  public static boolean isEmptyDimensionValue(Object value) {
    // Only the marker value counts as empty; null does not.
    if (value == null) {
      return false;
    }

    // 很多确定类型的业务流程式用的,所以直接判断
    if (value instanceof Integer) {
      return ((Integer) value).equals(INT_DIMENSION_EMPTYVALUE);
    }
    // Double and BigDecimal are compared after intValue, which drops any fractional part.
    if (value instanceof Double) {
      return ((Double) value).intValue() == INT_DIMENSION_EMPTYVALUE;
    }
    if (value instanceof BigDecimal) {
      return ((BigDecimal) value).intValue() == INT_DIMENSION_EMPTYVALUE;
    }

    // 很多不确定类型的业务流程式用的,所以需要转下类型
    return STR_DIMENSION_EMPTYVALUE.equals(value);
  }

  /**
   * 获取数据表的结构,以空记录集返回并缓存以备后续使用
   * 
   * @return 数据表的结构
   */
  public static BKRowSet getTableStructure(String tableName, Env env) throws Throwable {
    if (DimensionDataLoader.tableStructure == null) {
      DimensionDataLoader.tableStructure = new HashMapKeyIgnoreCase<BKRowSet>();
    }

    // The key joins table and data source, so the same table name in two data sources is cached
    // apart.
    String key = tableName + ":" + env.getDSNWithNoPrefix();
    if (!DimensionDataLoader.tableStructure.containsKey(key)) {
      BKRowSet rst = null;
      // 1=2 returns no rows, so only the column metadata is fetched.
      String sql = "select * from " + tableName + " where 1=2";// 只用于读取结构
      if (UtilXml.runInUI) {
        rst = BillMidLib.MBillContext_DBQuery(sql, env);
      } else {
        IContext context = null;
        try {
          context = (IContext) RttiUtil.instance(
              "com.vellelia.myerp.mid.BillMidLib.MBillContext", new Class[]{ Env.class },
              new Object[]{ env }, IContext.class.getClassLoader());
          rst = context.executeSQL(sql);
        } finally {
          CloseUtil.close(context);
        }
      }

      // Whatever the query returned is cached under the key; later calls reuse it without
      // querying.
      DimensionDataLoader.tableStructure.put(key, rst);
    }

    return DimensionDataLoader.tableStructure.get(key);
  }

  /**
   * 合并rst2数据到rst1中.注意rst1中的删除标记,要保证与rst2中相同
   */
  public static BKRowSet combineDetailRst(BKRowSet rst1, BKRowSet rst2) throws Throwable {
    // A null side returns the other set unchanged.
    if (rst2 == null) {
      return rst1;
    } else if (rst1 == null) {
      return rst2;
    }

    // rst2 is scanned from the start; rst1 shows deleted rows so that a deleted row with the same
    // id is found and restored, not inserted again.
    rst2.bkBeforeFirst();

    // One filter on id, reused with its equalValue replaced for each rst2 row.
    IndexFilter[] filters = { new IndexFilter(STR_FLD_ID, -1) };

    rst1.bkSetShowDeleted(true);
    while (rst2.bkNext()) {
      int id = rst2.bkGetInt(STR_FLD_ID);
      filters[0].equalValue = id;
      BKBookmark[] bkmks = rst1.fastFilter(filters, null);
      if (bkmks != null && bkmks.length == 1) {
        rst1.setBookMark(bkmks[0]);

        Object newValue = rst2.bkGetObject(STR_FLD_DATAVALUE);
        // dataValue is written only when it differs, with nulls compared explicitly.
        if (newValue == null ? rst1.bkGetObject(STR_FLD_DATAVALUE) != null
            : !newValue.equals(rst1.bkGetObject(STR_FLD_DATAVALUE))) {
          rst1.bkUpdateObject(STR_FLD_DATAVALUE, newValue);
        }

        // Clearing the delete flag and, for updated rows, calling moveCurrentToOrig brings the
        // matched row in line with rst2, as the note above requires.
        if (rst1.isDelete(bkmks[0])) {
          rst1.clearRowDeleteFlag();
        }
        if (rst1.isUpdated(bkmks[0])) {
          rst1.moveCurrentToOrig();
        }
      } else if (bkmks != null && bkmks.length > 1) {
        throw new RuntimeException("维度数据中ID值为" + id + "的数据重复.");
      } else {// 没有找到,添加
        // Unmatched rows are copied by column position, so rst2 must share rst1's column order;
        // null columns are skipped and the insert flag is cleared after copying.
        rst1.bkInsertRow();
        int columnCount = rst2.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
          if (rst2.bkGetObject(i) != null) {
            rst1.bkUpdateObject(i, rst2.bkGetObject(i));
          }

        }
        rst1.clearRowInsertFlag();

      }// end if
    }// end while

    return rst1;
  }
}
