/*
 * Builds one ALTER TABLE ... ADD PRIMARY KEY statement for each qualifying storage table of a bill
 * metadata definition and adds it to a command set. getDefaultPKSQL walks the logical tables by
 * index. It keeps only tables marked for database update whose name matches the requested table.
 * It then collects that table's primary-key columns from the shared field list and formats the
 * statement according to a numeric database-type code. Nothing is executed here: the caller owns
 * the DBCommands and runs them.
 */
package com.vellelia.myerp.mid.createpk;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.db.DBCommands;

/**
 * 数据库主键建立
 */

public class CreatePrimaryKey {
    public CreatePrimaryKey() {
    }

    /**
     * 获取创建主键SQL，加入命令集
     * 
     * @param MetaTab
     *            元数据表
     * @param DBKey
     *            数据库表名
     * @param DBType
     *            数据库类型
     * @param commands
     *            命令集
     * @throws Throwable
     */
    public static void getDefaultPKSQL(BillMetaLinkedTable MetaTab, String DBKey, int DBType, DBCommands commands) throws Throwable {
        String tmpSql = "";

        // 1、选处逻辑或主表的分表
        int TableCount = MetaTab.GetTableCount();
        // Logical table indexes are 1-based and run from 1 to GetTableCount() inclusive.
        for (int LogicID = 1; LogicID <= TableCount; LogicID++) {
            BillMetaTablePropItem TablePropItem = MetaTab.getTablePropItem(LogicID);
            if (!TablePropItem.ForUpdateDB) {
                continue;
            }

            // 2.1、提取所有主键字段
            String TmpKeyName = "";
            String DBKeyName = null;
            // The constraint name is the table name prefixed with XPK, so DBKey ORDERS gives
            // XPKORDERS; type 3 leaves the name out.
            String TableName = "XPK" + DBKey;

            TmpKeyName = MetaTab.getTableName(LogicID);
            if (StringUtil.isBlankOrNull(TmpKeyName)) {
                continue;
            }

            // Only the table whose metadata name equals DBKey, ignoring case, gets a statement;
            // all other tables are skipped.
            if (!DBKey.equalsIgnoreCase(TmpKeyName)) {
                continue;
            }

            // Key columns keep field-list order and are joined with commas, so ID and LINE give
            // "ID,LINE". A table with no primary fields leaves DBKeyName null and builds no
            // statement.
            for (BillMetaField MetaField : (Iterable<BillMetaField>) MetaTab.MetaFields) {
                if ((MetaField.getDBLocation() == LogicID) && (MetaField.IsPrimary)) {
                    if (DBKeyName == null) {
                        DBKeyName = MetaField.DBColumnName;
                    } else {
                        DBKeyName = DBKeyName + "," + MetaField.DBColumnName;
                    }
                }
            }

            StringBuilder TotalSql = new StringBuilder();
            // 2.2、生成SQL语句
            if (DBKeyName != null) {
                switch (DBType) {
                case 0: {
                    TotalSql.append("ALTER TABLE ").append(DBKey).append(" ADD CONSTRAINT  ").
                            append(TableName).append("  PRIMARY KEY (").append(DBKeyName).append(")");
                    tmpSql = TotalSql.toString();
                    break;
                }
                case 2:
                case 5: {
                    TotalSql.append("ALTER TABLE ").append(DBKey).append(" ADD CONSTRAINT ").
                            append(TableName).append(" PRIMARY KEY  NONCLUSTERED (").append(DBKeyName).append(" ASC)");
                    tmpSql = TotalSql.toString();
                    break;
                }
                case 1: {
                    TotalSql.append("ALTER TABLE ").append(DBKey).append(" ADD CONSTRAINT  ").
                             append(TableName).append(" PRIMARY KEY (").append(DBKeyName).append(")");
                    tmpSql = TotalSql.toString();
                    break;
                }
                case 3: {
                    TotalSql.append("ALTER TABLE ").append(DBKey).append(" ADD  PRIMARY KEY (").
                            append(DBKeyName).append(")");
                    tmpSql = TotalSql.toString();
                    break;
                }
                default:
                    break;
                }
            } else {
                tmpSql = "";
            }

            // 2.3、加入命令集
            if ((tmpSql != null) && !tmpSql.isEmpty()) {
                commands.add(tmpSql);
            }
        }
    }
}
