/*
 * Builds SQL row-rights filters for item tables from a user's role rights and each linked table's
 * DBRightsFilter. getItemRightsFilter gives one item's own filter; getItemDBRightsFilter walks the
 * item-ID columns a bill table uses and emits "col in (select ID ...)" clauses; convertDBRightsSQL
 * rewrites bracketed table tokens in a SQL string into filtered subqueries. getPhysicalName maps
 * item keys to real table names, resolving dictionary aliases. Most methods start with a
 * LicenseChecker87 check, and several turn checked throwables into undeclared ones through
 * rethrow.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ReDimUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.LicenseChecker87;

public class ItemUtil
  implements Serializable
{
  public ItemUtil() {}
  
  public static String getItemRightsFilter(MBillContext context, String itemKey)
  {
    try
    {
      LicenseChecker87.checkByTime(context);
      String roleRights;
      String filter;
      // Blank rights give " id>0 "; rights "a=1" give "(a=1) and id>0 ". The item table's own
      // filter is appended next.
      if (StringUtil.isBlankOrNull(roleRights = context.getRoleRights(itemKey, false))) {
        filter = " id>0 ";
      } else {
        filter = "(" + roleRights + ") and id>0 ";
      }
      return getLinkedTableRightsFilter(context, context.getBillMetaData().MetaTables.Item(itemKey).getLinkedTable(), filter);
    }
    catch (Throwable e)
    {
      // rethrow throws by itself; writing throw here only lets the method end without a return.
      throw rethrow(e);
    }
  }
  
  /**
   * Appends the table's DBRightsFilter to baseFilter. A filter that starts with '=' is evaluated
   * as an expression and the result is used. For example, base " id>0 " and filter "x=2" give "
   * id>0  and (x=2)"; an empty base gives just "(x=2)".
   */
  private static String getLinkedTableRightsFilter(MBillContext context, BillMetaLinkedTable table, String baseFilter)
  {
    try
    {
      LicenseChecker87.checkByRandom(context);
      String dbRightsFilter;
      if (StringUtil.isBlankOrNull(dbRightsFilter = table.getDBRightsFilter())) {
        return baseFilter;
      }
      String tableFilter = "";
      if (dbRightsFilter.startsWith("=")) {
        tableFilter = context.getMidExp().evaluateString(dbRightsFilter.substring(1));
      } else if (!StringUtil.isBlankOrNull(dbRightsFilter)) {
        tableFilter = dbRightsFilter;
      }
      String result = baseFilter;
      if (!StringUtil.isBlankOrNull(tableFilter)) {
        result = result + (StringUtil.isBlankOrNull(result) ? "" : " and ") + "(" + tableFilter + ")";
      }
      return result;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  /**
   * Returns "col in (...) and " clauses for the item-ID columns the table uses at tableIndex, and
   * an empty string for a null table. With keepTrailingAnd false the final " and " is cut. Null
   * flags default to true and to an empty prefix.
   */
  public static String getItemDBRightsFilter(MBillContext context, BillMetaLinkedTable table, int tableIndex, Boolean keepTrailingAnd, String columnPrefix)
    throws Throwable
  {
    LicenseChecker87.checkByHash(context);
    if (keepTrailingAnd == null) {
      keepTrailingAnd = true;
    }
    if (columnPrefix == null) {
      columnPrefix = "";
    }
    ArrayList itemKeys = new ArrayList();
    ArrayList columnNames = new ArrayList();
    ArrayList fieldKeys = new ArrayList();
    int count = table == null ? 0 : table.getUsedItemKey(tableIndex, itemKeys, columnNames, fieldKeys);
    String filter = "";
    for (int i = 0; i < count; i++)
    {
      String itemKey;
      // A key is used when it is a known meta table, or when resolveTableKey maps it to a
      // different key; in the second case the resolved key is used from here on.
      if ((context.getBillMetaData().MetaTables.exists(itemKey = (String)itemKeys.get(i))) || (!(itemKey = context.resolveTableKey(itemKey)).equalsIgnoreCase((String)itemKeys.get(i))))
      {
        String columnName = (String)columnNames.get(i);
        String fieldKey = (String)fieldKeys.get(i);
        BillMetaField field;
        // Columns with no meta field entry are always filtered; columns with one are filtered only
        // when useDataFilter is set.
        if ((field = table.MetaFields.Item(fieldKey)) == null || (field != null && field.useDataFilter()))
        {
          String physicalName = getPhysicalName(context, itemKey, (RefParameter)null);
          String roleRights;
          if (((roleRights = getRoleRightsFilter(context, itemKey, true)) != null) && (roleRights.length() > 0))
          {
            // One SELECT per " or " condition, joined by UNION: "a=1 or b=2" on table T gives
            // "select ID from T where a=1 union select ID from T where b=2".
            String[] conditions = roleRights.split(" or ");
            String unionSQL = "";
            for (Integer index = Integer.valueOf(0); index.intValue() < conditions.length; index = Integer.valueOf(index.intValue() + 1)) {
              unionSQL = unionSQL + "select ID from " + physicalName + " where " + conditions[index.intValue()] + " union ";
            }
            if (unionSQL.length() >= 6)
            {
              // Six characters is the length of the last "union " left by the loop.
              unionSQL = unionSQL.substring(0, unionSQL.length() - 6);
              // On database type 5 the union is wrapped in a derived table aliased TT.
              if (context.getDBType().intValue() == 5) {
                unionSQL = "select id from (" + unionSQL + ") TT";
              }
              filter = filter + columnPrefix + columnName + " in (" + unionSQL + ") and ";
            }
          }
          BillMetaTable metaTable;
          if ((metaTable = context.getBillMetaData().MetaTables.Item(itemKey)) == null) {
            // A resolved key that has no meta table ends the whole build with this error.
            throw new BKError(12345, "", "表" + itemKey + "不存在 ，请检查配置。");
          }
          String tableFilter;
          if (!StringUtil.isBlankOrNull(tableFilter = getLinkedTableRightsFilter(context, metaTable.getLinkedTable(), "")))
          {
            // The item table's own DBRightsFilter adds a second clause on the same column,
            // alongside any role-rights clause.
            filter = filter + columnPrefix + columnName + " in (select ID from " + physicalName + " where " + tableFilter + ") and ";
          }
        }
      }
    }
    // 5 is the length of " and ".
    if ((keepTrailingAnd == false) && (filter.length() > 0)) {
      filter = filter.substring(0, filter.length() - 5);
    }
    return filter;
  }
  
  private static String getRoleRightsFilter(MBillContext context, String itemKey, boolean dataFilter)
  {
    LicenseChecker87.checkByNanoTime(context);
    return context.getRoleRights(itemKey, true);
  }
  
  /**
   * Replaces the first unquoted [expr] token and then recurses on the rewritten string, so each
   * level handles one token and recursion ends when none is left. expr is table|fieldSpecs|alias,
   * and table may be Item.Table. For example, "[Bill.Dtl||d]" with a rights filter F becomes
   * "(select * from Dtl where F) d", and with no filter it becomes "Dtl d".
   */
  public static String convertDBRightsSQL(MBillContext context, String sql)
    throws Throwable
  {
    LicenseChecker87.checkByRandom(context);
    String text = sql;
    int length = sql.length();
    int bracketPos = -1;
    int inQuote = 0;
    // find the first '[' that is not inside a quoted literal
    for (int i = 0; i < length; i++)
    {
      char ch;
      if ((ch = text.charAt(i)) == '[' && inQuote == 0)
      {
        bracketPos = i;
        break;
      }
      // Each quote toggles the in-literal state, so brackets inside 'x[y]' are passed over; a
      // doubled quote toggles twice and stays balanced.
      if (ch == '\'') {
        inQuote = inQuote == 0 ? 1 : 0;
      }
    }
    Integer start = Integer.valueOf(bracketPos);
    Integer end = Integer.valueOf(-1);
    if (start.intValue() != -1) {
      // The closing bracket is the first ']' found from the opening bracket onward.
      end = Integer.valueOf(start.intValue() + sql.substring(start.intValue() == -1 ? 0 : start.intValue()).indexOf("]"));
    }
    if ((start.intValue() != -1) && (end.intValue() != -1))
    {
      String tableExpr;
      if ((tableExpr = StringUtil.mid(sql, start.intValue() + 1, end.intValue() - start.intValue() - 1)).length() == 0) {
        throw new BKError(12345, "", "表名定义有误, 不能为空");
      }
      String placeholder = "";
      String original = "";
      DBManager dbm = context.getDBM();
      String replacement;
      // The comma-delimited, upper-cased match is exact, so [Level] matches but [LEVELS] does not.
      if ((dbm.getDBType() == 2 || dbm.getDBType() == 5) && (",PRECISION,LEVEL,RULE,".indexOf("," + tableExpr.toUpperCase() + ",") >= 0))
      {
        // reserved words keep their brackets; a placeholder protects them during recursion
        placeholder = DataConstant.STR_SEPARATOR + "_Replace_" + System.currentTimeMillis() + "_" + tableExpr;
        // After recursion the placeholder, which includes the current time, is swapped back for
        // this original bracketed text.
        original = "[" + tableExpr + "]";
        replacement = placeholder;
      }
      else
      {
        LicenseChecker87.checkByTime(context);
        String[] parts = StringUtil.splitHasNVL(tableExpr, "|");
        // The parts are redimensioned to indices 0..2; should that leave fewer than two, the text
        // is re-split with "||" appended so parts[1] and parts[2] exist.
        if ((parts = ReDimUtil.STRING_REDIM.reDim(parts, 0, 2)).length < 2) {
          parts = StringUtil.splitHasNVL(tableExpr + "||", "|");
        }
        String[] names = StringUtil.splitHasNVL(parts[0], ".");
        Integer tableIndex = Integer.valueOf(0);
        BillMetaLinkedTable table = null;
        String tableName;
        // A bare name leaves table null and tableIndex 0; "Item.Table" looks up the item's linked
        // table and Table's index in it.
        if (names.length == 1) {
          tableName = names[0];
        } else {
          table = context.getBillMetaData().MetaTables.Item(names[0]).getLinkedTable();
          tableName = names[1];
          tableIndex = table.getIndexByTableName(tableName);
        }
        String rightsFilter;
        // Explicit semicolon-separated field specs take precedence over the columns the linked
        // table reports.
        if ((parts.length != 1) && (parts[1].length() != 0)) {
          rightsFilter = buildTableRightsFilter(context, table, StringUtil.splitHasNVL(parts[1], ";"));
        } else {
          rightsFilter = getItemDBRightsFilter(context, table, tableIndex.intValue(), false, "");
        }
        // An empty alias falls back to the table name.
        if (parts[2].length() == 0) {
          parts[2] = tableName;
        }
        if (rightsFilter.length() > 0) {
          replacement = String.format("(select * from %s where %s) %s", tableName, rightsFilter, parts[2]);
        } else {
          // Without a filter the token becomes the table name, with the alias added only when it
          // differs ignoring case.
          replacement = tableName.equalsIgnoreCase(parts[2]) ? tableName : tableName + " " + parts[2];
        }
      }
      String result = convertDBRightsSQL(context, sql.substring(0, start.intValue()) + replacement + sql.substring(end.intValue() + 1));
      if (placeholder.length() > 0) {
        result = result.replace(placeholder, original);
      }
      return result;
    }
    return sql;
  }
  
  /**
   * Resolves a key, which may be "Item.Alias" and may end in '@', to a table name. Keys that are
   * not meta tables, or not dictionaries, come back unchanged apart from a trailing '@'. A
   * dictionary maps to its group table, or to the PropItems table whose alias index is above 0. A
   * supplied noParentID receives whether the dictionary has no parent ID.
   */
  public static String getPhysicalName(MBillContext context, String key, RefParameter noParentID)
    throws Throwable
  {
    LicenseChecker87.checkByRandom(context);
    String[] parts = StringUtil.splitHasNVL(key, ".");
    BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
    String physicalName;
    if (key.endsWith("@")) {
      physicalName = key.substring(0, key.length() - 1);
    } else {
      physicalName = key;
    }
    if (parts[0].endsWith("@")) {
      parts[0] = parts[0].substring(0, parts[0].length() - 1);
    }
    if (tables.exists(parts[0]))
    {
      BillMetaTable metaTable;
      if ((metaTable = tables.Item(parts[0])).TableType != EBillTableType.ebttDictionary) {
        return physicalName;
      }
      physicalName = metaTable.getLinkedTable().getDicGroupTable();
      // With "Item.Alias" the alias part is looked up; with a bare key the item key itself is
      // tried as an alias.
      if (parts.length == 2)
      {
        int aliasIndex;
        if ((aliasIndex = metaTable.getLinkedTable().getTableIndexByAlias(parts[1])) > 0) {
          physicalName = metaTable.getLinkedTable().PropItems.Item(aliasIndex).TableName;
        }
      }
      else
      {
        int aliasIndex;
        if ((parts.length == 1) && ((aliasIndex = metaTable.getLinkedTable().getTableIndexByAlias(parts[0])) > 0)) {
          physicalName = metaTable.getLinkedTable().PropItems.Item(aliasIndex).TableName;
        }
      }
      if (noParentID != null) {
        noParentID.setValue(!metaTable.getLinkedTable().getDicHasParentID());
      }
    }
    return physicalName;
  }
  
  /**
   * Each spec either names a field of table whose ItemID field supplies the item key, or splits
   * into a column and an item key given directly. Specs whose item has no role rights add nothing;
   * the clauses are joined with " and ".
   */
  public static String buildTableRightsFilter(MBillContext context, BillMetaLinkedTable table, String[] fieldSpecs)
  {
    try
    {
      LicenseChecker87.checkByTime(context);
      String filter = "";
      for (Integer index = Integer.valueOf(0); index.intValue() < fieldSpecs.length; index = Integer.valueOf(index.intValue() + 1))
      {
        String[] spec;
        if ((spec = StringUtil.splitEx(fieldSpecs[index.intValue()], "|,", false)).length == 1)
        {
          BillMetaField field;
          // A single-piece spec that is not an ItemID field of this table adds nothing.
          if (table.MetaFields.exists(spec[0]) && (field = table.MetaFields.Item(spec[0])).FieldType == EBillFieldType.ebftItemID)
          {
            String itemKey = stripKeyPrefix(field.getItemKey());
            String roleRights;
            if ((roleRights = getRoleRightsFilter(context, itemKey, true)).length() > 0) {
              filter = filter + field.DBColumnName + " in (select id from " + getPhysicalName(context, itemKey, (RefParameter)null) + " where " + roleRights + ") and ";
            }
          }
        }
        else
        {
          String itemKey = stripKeyPrefix(spec[1]);
          String roleRights;
          if ((roleRights = getRoleRightsFilter(context, itemKey, true)).length() > 0) {
            filter = filter + spec[0] + " in (select id from " + getPhysicalName(context, itemKey, (RefParameter)null) + " where " + roleRights + ") and ";
          }
        }
      }
      if (filter.length() > 0) {
        return filter.substring(0, filter.length() - 5);
      }
      return "";
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  // drops everything up to the first '_' and upper-cases the rest
  private static String stripKeyPrefix(String key)
  {
    // For example, "ITM_Customer" becomes "CUSTOMER" and "Dept" becomes "DEPT".
    Integer pos;
    if ((pos = Integer.valueOf(key.indexOf("_"))).intValue() >= 0) {
      return key.substring(pos.intValue() + 1).toUpperCase();
    }
    return key.toUpperCase();
  }
  
  // rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
