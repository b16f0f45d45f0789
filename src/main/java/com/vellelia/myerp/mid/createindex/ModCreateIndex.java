/*
 * Builds CREATE INDEX statements for one physical table of a bill's metadata and appends them to a
 * DBCommands batch. getDefaultIndexSQL chooses indexes by table type. Bill tables get their
 * primary field, plus the bill ID when a BillDtlID field exists. Dictionaries get their primary
 * and foreign key fields, balance tables get two orderings of the management fields, and detail
 * tables get BillDtlID. Any other type falls through to a fixed list of known system table names.
 * buildCreateIndexSQL turns each choice into SQL named from the table and a sequence number, and
 * getMgtFieldColumns supplies the balance column lists.
 */
package com.vellelia.myerp.mid.createindex;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.db.DBCommands;

import java.util.Iterator;

public class ModCreateIndex {
  /**
   * Nothing is added unless tableName matches, ignoring case, one of the metadata's table names or
   * a listed system table; commands is only appended to.
   */
  public static void getDefaultIndexSQL(BillMetaLinkedTable table, String tableName, int dbType, DBCommands commands) throws Throwable {
    switch (table.TableType.get()) {
      case EBillTableType.ebttConstBill:
      case EBillTableType.ebttConstMultiBill:
        // Tables are numbered from 1, and each table gets its own block of ten sequence numbers.
        // For example, table 3 uses sequence 20 for its key index and 21 for its bill ID index, so
        // index names from different tables of one bill differ.
        for (int index = 1; index <= table.GetTableCount(); index++) {
          BillMetaTablePropItem propItem = table.getTablePropItem(index);
          // Tables not flagged ForUpdateDB get no index.
          if (propItem.ForUpdateDB) {
            String itemTableName = table.getTableName(Integer.valueOf(index));
            if (!StringUtil.isBlankOrNull(itemTableName) && 
              tableName.equalsIgnoreCase(itemTableName))
              if (!table.hasBillDtlIDField(index)) {
                BillMetaField primaryField = propItem.GetPrimaryField();
                // A field already marked primary gets no extra index.
                if (primaryField != null && !primaryField.IsPrimary)
                  commands.add(buildCreateIndexSQL(itemTableName, primaryField.getDBColumnName(), true, (index - 1) * 10)); 
              } else {
                BillMetaField primaryField = propItem.GetPrimaryField();
                if (primaryField != null && !primaryField.IsPrimary)
                  commands.add(buildCreateIndexSQL(itemTableName, primaryField.getDBColumnName(), true, (index - 1) * 10)); 
                BillMetaField billIDField = propItem.getBillIDField();
                if (billIDField != null && !billIDField.IsPrimary)
                  commands.add(buildCreateIndexSQL(itemTableName, billIDField.getDBColumnName(), false, (index - 1) * 10 + 1)); 
              }  
          } 
        } 
        return;
      case EBillTableType.ebttConstBalance: {
        // Balance and detail types only look at their second table.
        String itemTableName = table.getTableName(Integer.valueOf(2));
        if (!StringUtil.isBlankOrNull(itemTableName) && tableName.equalsIgnoreCase(itemTableName)) {
          // Two non-unique indexes cover the same management columns: sequence 0 puts period
          // columns before group columns, and sequence 1 puts group columns first.
          commands.add(buildCreateIndexSQL(itemTableName, getMgtFieldColumns(table, false), false, 0)); 
          commands.add(buildCreateIndexSQL(itemTableName, getMgtFieldColumns(table, true), false, 1));
        }
        return;
      }
      case EBillTableType.ebttConstDetail: {
        String itemTableName = table.getTableName(Integer.valueOf(2));
        if (!StringUtil.isBlankOrNull(itemTableName) && tableName.equalsIgnoreCase(itemTableName))
          commands.add(buildCreateIndexSQL(itemTableName, "BillDtlID", true, 0)); 
        return;
      }
      case EBillTableType.ebttConstDictionary:
        for (int index = 1; index <= table.GetTableCount(); index++) {
          BillMetaTablePropItem propItem = table.getTablePropItem(index);
          if (propItem.ForUpdateDB) {
            String itemTableName = table.getTableName(Integer.valueOf(index));
            if (!StringUtil.isBlankOrNull(itemTableName) && 
              tableName.equalsIgnoreCase(itemTableName))
              if (table.IsSingleTable(index)) {
                BillMetaField field = propItem.GetPrimaryField();
                if (!field.IsPrimary)
                  commands.add(buildCreateIndexSQL(itemTableName, field.getDBColumnName(), true, (index - 1) * 10)); 
              } else {
                BillMetaField field = propItem.GetPrimaryField();
                if (!field.IsPrimary)
                  commands.add(buildCreateIndexSQL(itemTableName, field.getDBColumnName(), true, (index - 1) * 10)); 
                field = propItem.getFKField();
                if (!field.IsPrimary)
                  commands.add(buildCreateIndexSQL(itemTableName, field.getDBColumnName(), false, (index - 1) * 10 + 1)); 
              }  
          } 
        } 
        return;
    } 
    // Reached only for table types without a case above; each name is compared ignoring case.
    if (tableName.equalsIgnoreCase("SCM_MapTree")) {
      commands.add(buildCreateIndexSQL(tableName, "MapDataID", true, 0));
      commands.add(buildCreateIndexSQL(tableName, "TreeID", false, 1));
      commands.add(buildCreateIndexSQL(tableName, "BillDtlID,Focus,TreeID", false, 2));
      commands.add(buildCreateIndexSQL(tableName, "BillDtlID,Focus", false, 3));
    } else if (tableName.equalsIgnoreCase("SCM_AUDITNOTES")) {
      commands.add(buildCreateIndexSQL(tableName, "billid,optdate", false, 0));
    } else if (tableName.equalsIgnoreCase("SCM_StockMigrateBillNoRow")) {
      commands.add(buildCreateIndexSQL(tableName, "billid", false, 0));
      commands.add(buildCreateIndexSQL(tableName, "billdtlid", false, 1));
    } else if (tableName.equalsIgnoreCase("gp_externalvoucher")) {
      commands.add(buildCreateIndexSQL(tableName, "billid", false, 0));
    } else if (tableName.equalsIgnoreCase("scm_itemmaintain")) {
      commands.add(buildCreateIndexSQL(tableName, "itemkey,id", true, 0));
    } else if (tableName.equalsIgnoreCase("scm_locknum")) {
      commands.add(buildCreateIndexSQL(tableName, "billid", true, 0));
    } else if (tableName.equalsIgnoreCase("scm_sequence")) {
      // The key column name is formatted for the database type; this is the only use of dbType.
      commands.add(buildCreateIndexSQL(tableName, UtilSQL.SQLFormatName("key", dbType), true, 0));
    } else if (tableName.equalsIgnoreCase("scm_dbrightscache")) {
      commands.add(buildCreateIndexSQL(tableName, "ITEMKEY,RoleID", true, 0));
    } else if (tableName.equalsIgnoreCase("scm_messagehead")) {
      commands.add(buildCreateIndexSQL(tableName, "headid", true, 0));
    } else if (tableName.equalsIgnoreCase("scm_messagedtl")) {
      commands.add(buildCreateIndexSQL(tableName, "dtlid", false, 0));
      commands.add(buildCreateIndexSQL(tableName, "headid,receiveuserid", false, 1));
    } else if (tableName.equalsIgnoreCase("scm_ScheduledTask")) {
      commands.add(buildCreateIndexSQL(tableName, "TaskKey", true, 0));
    } 
  }
  
  /**
   * Sequence 0 adds no suffix, and any other sequence n adds n-1. So sequence 0 gives
   * EAP_<short>_IDX, sequence 1 gives EAP_<short>0_IDX, and sequence 21 gives EAP_<short>20_IDX.
   */
  private static String buildCreateIndexSQL(String tableName, String columns, boolean unique, int sequence) {
    StringBuilder stringBuilder = new StringBuilder();
    String shortName;
    // Index name is built from the table name without its prefix, cut to 7 characters
    if ("_".equalsIgnoreCase(StringUtil.mid(tableName, 3, 1))) {
      shortName = StringUtil.mid(tableName, 4, 7).toUpperCase();
    } else if ("_".equalsIgnoreCase(StringUtil.mid(tableName, 2, 1))) {
      shortName = StringUtil.mid(tableName, 3, 7).toUpperCase();
    } else {
      shortName = StringUtil.left(tableName, 7).toUpperCase();
    } 
    String suffix = "";
    if (sequence != 0)
      suffix = sequence - 1 + ""; 
    String indexName = "EAP_" + shortName + suffix + "_IDX";
    // Columns are inserted as given, so a caller passes a comma-separated list. For example,
    // ("scm_locknum", "billid", true, 0) yields "create unique index EAP_<short>_IDX on
    // scm_locknum(billid)".
    return stringBuilder.append("create ").append(unique ? "unique " : "").append("index ").append(indexName).append(" on ").append(tableName).append("(").append(columns).append(")").toString();
  }
  
  /**
   * Sorts management fields into three lists. Period-group fields always come first, followed by
   * period and group fields in the order set by groupFirst. Each name is followed by a comma, and
   * the last comma is cut off. For example, period-group A, period P and group G give "A,P,G", or
   * "A,G,P" with groupFirst.
   */
  private static String getMgtFieldColumns(BillMetaLinkedTable table, boolean groupFirst) {
    String columns = "";
    String periodColumns = "";
    String groupColumns = "";
    BillMetaMgtField mgtField = null;
    for (Iterator<BillMetaMgtField> iterator = table.MgtFields.values().iterator(); iterator.hasNext(); ) {
      mgtField = iterator.next();
      // Column names come from the metadata field stored under the management field's key; order
      // within each list follows the iteration order of MgtFields.
      BillMetaField metaField = table.MetaFields.Item(mgtField.Key);
      // A field flagged in several ways lands in only one list: the period-group check wins, then
      // period, then group.
      if (mgtField.IsPeriodGroupField) {
        columns = columns + metaField.DBColumnName + ",";
        continue;
      } 
      if (mgtField.IsPeriodField) {
        if (periodColumns.length() == 0) {
          periodColumns = metaField.DBColumnName + ",";
          continue;
        } 
        periodColumns = periodColumns + metaField.DBColumnName + ",";
        continue;
      } 
      if (mgtField.IsGroupField)
        groupColumns = groupColumns + metaField.DBColumnName + ","; 
    } 
    if (!groupFirst) {
      if (periodColumns.length() > 0)
        columns = columns + periodColumns; 
      if (groupColumns.length() > 0)
        columns = columns + groupColumns; 
    } else {
      if (groupColumns.length() > 0)
        columns = columns + groupColumns; 
      if (periodColumns.length() > 0)
        columns = columns + periodColumns; 
    } 
    return StringUtil.left(columns, columns.length() - 1);
  }
}
