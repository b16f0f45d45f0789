/*
 * Restores dictionary records from Status 2 to Status 1 for one id, for its subtree, or for every
 * such row in scope when the id is not positive. If an IBillDocStore is provided, it runs first
 * and can take over the whole call by returning INTERCEPT. Otherwise the statement is chosen by
 * table shape: ParentID nested sets, a NodeType column, or a foreign key. The document is then
 * reopened into clientBillDoc.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import unnamed.BillDocStoreProvider;
import unnamed.LicenseChecker65;

/**
 * 1.恢复单据
 */
public final class OperationRecover extends BillDocStoreProvider {
    /**
     * @throws Throwable
     */
    public static void recoverBillByID(MBillContext context, String dictKey, Integer id, RefParameter clientBillDoc) throws Throwable {
        LicenseChecker65.checkLicense(context);

        IBillDocStore docStore = getBillDocStore();
        if (docStore != null) {
            // INTERCEPT means the store handled the recovery, so everything below is skipped,
            // including clearing and reopening clientBillDoc.
            IntfType intfType = docStore.doRecoverByID(context, dictKey, id, clientBillDoc);
            if (intfType == IntfType.INTERCEPT) {
                return;
            }
        }

        LicenseChecker65.checkLicense(context);

        // Cleared so that the out parameter holds only what openDocument puts there below.
        clientBillDoc.refValue = null;

        BillMetaLinkedTable linkedTable = context.getBillMetaData().MetaTables.Item(dictKey).getLinkedTable();
        DBManager dbm = context.getDBM();

        Env env = context.getEnv();
        env.setDicKey(dictKey);

        // This text is appended right after each status condition, so it must be able to follow a
        // WHERE term directly.
        String sqlWhereCorpID = UtilSQL.pCorpID(env, linkedTable);

        // A zero or negative id restores every Status 2 row of the status table in scope, with no
        // subtree lookup.
        if (id.intValue() <= 0) {
            BillMetaTablePropItem tablePropItem = linkedTable.getTablePropItem(linkedTable.GetDicStatusFldLocation());
            String updateStart = buildRecoverUpdateSQL(context, tablePropItem);
            dbm.executeUpdate(updateStart + " WHERE Status= 2 " + sqlWhereCorpID);
        } else {
            BillMetaTablePropItem tablePropItem = linkedTable.getDictPrimaryTable();
            BillMetaField billMetaField = tablePropItem.GetPrimaryField();
            // 查找该ID及其所有下级节点的ID
            if (linkedTable.getDicHasParentID()) {
                // Nested-set lookup: a row is kept when its tleft and tright lie inside those of
                // row id, so bounds 2..9 keep a child at 3..4 but not a row at 10..11.
                String getIDBackSQL = String.format("select distinct a.%s,a.ParentID from %s A,%s B  where a.tleft>=b.tleft and a.tright<=b.tright and b.id=%s", billMetaField.DBColumnName, tablePropItem.getTableName(), tablePropItem.getTableName(), id);
                BKRowSet tmpRSet = dbm.getResultSet(getIDBackSQL);

                // An unknown id returns before reopening, which leaves clientBillDoc null.
                if (tmpRSet.bkSize() == 0) {
                    tmpRSet.close();
                    return;
                }
                String updateStart = "";
                tablePropItem = linkedTable.getTablePropItem(linkedTable.GetDicStatusFldLocation());
                updateStart = buildRecoverUpdateSQL(context, tablePropItem);
                updateStart = updateStart + " WHERE Status= 2 " + sqlWhereCorpID;
                String updateSQL = "";
                // Builds an IN list from column 1, the primary key. Ids 5 and 7 give 'IN (5,7,',
                // and left(length-1) cuts the last comma to give 'IN (5,7)'. The size check above
                // keeps the list from being empty.
                updateSQL = updateStart + " AND " + tablePropItem.getDicIDField().DBColumnName + " IN (";
                for (int i = 0; i < tmpRSet.bkSize(); i++) {
                    tmpRSet.bkAbsolute(i + 1);
                    updateSQL = updateSQL + tmpRSet.bkGetString(1) + ",";
                }
                updateSQL = StringUtil.left(updateSQL, updateSQL.length() - 1) + ")";
                dbm.executeUpdate(updateSQL);
                tmpRSet.close();
            } else {

                BillMetaTablePropItem tableItem = linkedTable.getTablePropItem(linkedTable.GetDicStatusFldLocation());
                String updateStart = buildRecoverUpdateSQL(context, tableItem);

                String updateSql = "";
                if (dbm.isExistField(tableItem.TableName, "NodeType")) {
                    BKRowSet tmpRSet;
                    tmpRSet = dbm.getResultSet(dbm.SQLForOpenByID(tableItem, id) + UtilSQL.pCorpID(env, tableItem));

                    tmpRSet.bkFirst();

                    // NodeType 0 restores only this row. The opened document's primary dictionary
                    // rowset is addressed 1-based, hence the -1; it is set to Status 1 and written
                    // back with bkUpdateBatch before the UPDATE by ID runs.
                    if (tmpRSet.bkGetInt("NodeType") == 0) {

                        int dictTBLIndex = linkedTable.getDictPrimaryTableIndex();
                        OperationOpenByID.openDocument(context, dictKey, id, clientBillDoc);
                        ((BKRowSet[])clientBillDoc.refValue)[dictTBLIndex - 1].bkFirst();
                        ((BKRowSet[])clientBillDoc.refValue)[dictTBLIndex - 1].bkUpdateObject("Status", Integer.valueOf(1));
                        ((BKRowSet[])clientBillDoc.refValue)[dictTBLIndex - 1].bkUpdateObject("UpdateByID", Integer.valueOf(env.getOperatorID()));
                        ((BKRowSet[])clientBillDoc.refValue)[dictTBLIndex - 1].bkUpdateObject("UpdateTime", DateUtil.getCurrTime());
                        ((BKRowSet[])clientBillDoc.refValue)[dictTBLIndex - 1].bkUpdateBatch();

                        updateSql = updateStart + " WHERE ID=" + tmpRSet.bkGetString("ID");
                    } else {
                        // Any other NodeType restores every Status 2 row whose CODE starts with
                        // this row's code, so code 01 matches 01 and 0105.
                        updateSql = updateStart + " WHERE Status= 2 ";
                        updateSql = updateSql + " AND CODE LIKE '" + escapeSqlLiteral(tmpRSet.bkGetString("Code")) + "%'";
                    }
                    tmpRSet.close();

                } else {
                    // With no NodeType column, the status table is reached through its foreign
                    // key, and NodeType and Code are read from the primary dictionary row.
                    updateSql = updateStart + " WHERE Status= 2 ";

                    BillMetaTablePropItem dicTable = linkedTable.getDictPrimaryTable();
                    BKRowSet tmpRSet;
                    tmpRSet = dbm.getResultSet(dbm.SQLForOpenByID(dicTable, id) + UtilSQL.pCorpID(env, dicTable));
                    tmpRSet.bkFirst();

                    if (tmpRSet.bkGetInt("NodeType") == 0) {
                        updateSql = updateSql + " AND " + tableItem.getFKField().DBColumnName + " = " + id;
                    } else {
                        // Restores status rows whose key points at any dictionary row whose Code
                        // starts with the selected code.
                        updateSql = updateSql + " AND " + tableItem.getFKField().DBColumnName + " IN (SELECT " + billMetaField.DBColumnName + " FROM " + tablePropItem.getTableName() + " WHERE " + "Code" + " like '" + escapeSqlLiteral(tmpRSet.bkGetString("Code")) + "%')";
                    }
                    tmpRSet.close();
                }

                dbm.executeUpdate(updateSql + sqlWhereCorpID);
            }
        }
        // Reloads the document so the caller sees the restored status in clientBillDoc.
        OperationOpenByID.openDocument(context, dictKey, id, clientBillDoc);
    }


    /**
     * Returns only the UPDATE … SET head, for example UPDATE T SET
     * Status=1,UpdateByID=7,UpdateTime=<db timestamp>; callers add the WHERE clause.
     */
    private static String buildRecoverUpdateSQL(MBillContext context, BillMetaTablePropItem tableItem) throws Throwable {
        LicenseChecker65.checkLicense(context);
        String updateStart = "UPDATE " + tableItem.getTableName() + " SET " + "Status" + "=1," + "UpdateByID" + "=" + context.getEnv().getOperatorID() + "," + "UpdateTime" + "=" + context.getDBM().SQLCurrentTimeStamp(false);
        // Bumps the row version used as a lock number, so holders of the old version see the
        // change.
        if (context.getBillMetaData().UseVersionNumberAsLockNum) {
            updateStart = updateStart + ", Version_Number=Version_Number+1";
        }
        return updateStart;
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
