/*
 * Copies grouped values from a bill into the table of a bill-management ("migrate") definition,
 * adding a target row only for group-key combinations the table does not already hold.
 * MigrateAssproperty drives the run. It creates the target table if it does not exist, splits the
 * configured fields into group and non-group lists, and gathers the distinct group values over the
 * prime table's rows. It then loads the matching target rows in batches, walks the source rows
 * again inserting rows for unmatched groups, and finally generates and executes SQL from the
 * target rowset. Row position on the prime rowset is shared state: group values are read from
 * whatever row it is on.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class MBillMigrateAssProperty {

    /**
     * paras[0] is the key of the migrate table's metadata and paras[1] the bill-management key
     * inside it. Nothing happens when that key is absent, and the method returns true in every
     * case that does not throw.
     */
    public static boolean MigrateAssproperty(MBillContext context, Object[] paras) throws Throwable {

        String detailVirtualKey = VariantConvertor.toString(paras[0]);
        String billMgtKey = VariantConvertor.toString(paras[1]);

        // 迁移参数组
        BillMetaLinkedTable oMigrateTbl = context.getMetaTable(detailVirtualKey);
        if (oMigrateTbl.MetaBillMgts.exists(billMgtKey)) {
            pCheckExistTable(context, oMigrateTbl);

            BillDocument billDoc = context.getBillDoc();
            BillMetaBillMgt oneBillMgt = oMigrateTbl.MetaBillMgts.Item(billMgtKey);
            int primeTableIndex = oneBillMgt.PrimeTableIndex;
            BillMetaLinkedTable srcTbl = context.getMetaTable(oneBillMgt.SrcBillKey);

            // 迁移字段分成分组键与非分组键
            ArrayList<MBillMigrateField> groupMgtFld = new ArrayList<MBillMigrateField>();
            ArrayList<MBillMigrateField> mgtFld = new ArrayList<MBillMigrateField>();
            // mgtFld receives every configured field, and groupMgtFld receives the subset flagged
            // as group fields. A group field therefore appears in both lists.
            pGetMigrateFld(oneBillMgt, srcTbl, groupMgtFld, mgtFld);
            // 迁移单据
            BKRowSet rstSrc = billDoc.getRst(primeTableIndex);
            // The bill ID is read from the prime rowset's current row before it is repositioned.
            // It is later used to filter the detail rowsets to this bill.
            int billID = billDoc.getRst(primeTableIndex).bkGetInt(srcTbl.getTablePropItem(primeTableIndex).BillIDField.DBColumnName);
            // The status is saved here because inserting into and scanning the bill's rowsets may
            // change it; it is put back once the target SQL has run.
            String rstStatus = rstSrc.getRowSetStatus();
            rstSrc.bkFirst();
            Collection<Object[]> allGroupValue = getAllGroupValue(context, billDoc, oneBillMgt, groupMgtFld, rstSrc, primeTableIndex, billID);
            // The target rowset is loaded for update and holds only the existing rows that match
            // one of the gathered group values. It is then filtered per source row below.
            BKRowSet rstTgt = getTgtData(context, billDoc, groupMgtFld, allGroupValue, oneBillMgt, mgtFld);

            rstSrc.bkFirst();
            while (!rstSrc.bkIsAfterLast()) {
                // 获取当前迁移数据的分组键键值
                Object[] groupValue = getGroupValue(context, billDoc, groupMgtFld, primeTableIndex, billID);
                String groupFilter = getGroupFilter(context, groupMgtFld, groupValue);

                rstTgt.setFilter(groupFilter);

                // An empty filtered view means this group combination is not yet in the target
                // table. Existing matches are left unchanged.
                if (rstTgt.bkSize() == 0) {
                    //在目标找不到分组值
                    rstTgt.bkInsertRow();
                    for (int lIndex = 0; lIndex < mgtFld.size(); lIndex++) {
                        // A field without a source bill field writes its Source text as a
                        // constant. Otherwise the value is read from the bill by the source
                        // field's key.
                        rstTgt.bkUpdateObject(mgtFld.get(lIndex).TargetFld.DBColumnName,
                                mgtFld.get(lIndex).SourceFld == null ? (Object) mgtFld.get(lIndex).Source
                                        : billDoc.GetFieldValueByKey(mgtFld.get(lIndex).SourceFld.Key));
                    }
                }

                rstSrc.bkNext();
            }

            //执行目标更新SQL
            pExeTgtSql(context, rstTgt, oneBillMgt, groupMgtFld);

            rstSrc.setRowSetStatus(rstStatus);
        }

        return true;
    }


    /**
     * Table indexes run from 1 to GetTableCount, and the first index with a non-empty table name
     * decides both the table checked and the index used to build its CREATE statement.
     */
    private static void pCheckExistTable(MBillContext context, BillMetaLinkedTable oMigrateTbl) throws Throwable {
        DBManager dbm = context.getDBM();
        int tblIndex = 0;
        String sTblName = "";
        for (int i = 1; i <= oMigrateTbl.GetTableCount(); i++) {
            sTblName = oMigrateTbl.getTablePropItem(i).TableName;
            if (sTblName.length() > 0) {
                tblIndex = i;
                break;
            }
        }

        //未生成存档数据表
        if (!dbm.isExistTable(sTblName)) {
            dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, oMigrateTbl, tblIndex));
        }
    }

    private static void pExeTgtSql(MBillContext context, BKRowSet rstTgt, BillMetaBillMgt oneBillMgt,
                                   ArrayList<MBillMigrateField> groupMgtFld) throws Throwable {

        String[] asGroup = new String[groupMgtFld.size()];
        for (int i = 0; i < groupMgtFld.size(); i++) {
            MBillMigrateField oMFld = groupMgtFld.get(i);
            asGroup[i] = oMFld.Target;
        }

        DBCommands tSQL = new DBCommands(context.getDBM());
        // The group-field target columns are passed as the key columns for the generated
        // statements, together with the number of keys and the parent linked table's name.
        context.getDBM().genSQLsEx(rstTgt, oneBillMgt.getParentLinkedTable().getTableName(), asGroup, groupMgtFld.size(),
                tSQL, true);
        if (tSQL != null)
            tSQL.executeUpdate();

    }

    private static BKRowSet getTgtData(MBillContext context, BillDocument billDoc,
                                       ArrayList<MBillMigrateField> groupMgtFld, Collection<Object[]> allGroupValue,
                                       BillMetaBillMgt oneBillMgt, ArrayList<MBillMigrateField> mgtFld) throws Throwable {
        // The select list holds the target column of every migrate field, not only the group
        // fields.
        String tgtField = " ";
        for (MBillMigrateField field : mgtFld) {
            tgtField = StringUtil.join(tgtField, field.Target, ",");
        }

        String sql = "select ";
        if (tgtField != null && !tgtField.isEmpty()) {
            sql += tgtField;
        }
        sql += " from ";
        sql += oneBillMgt.getParentLinkedTable().getTableName() + " where ";

        BKRowSet result = null;

        int i = 0;
        String groupWhere10 = null;
        // The group conditions are OR-ed together ten at a time, with one query per batch. For
        // example, 23 distinct groups give three queries with 10, 10 and 3 conditions, and their
        // rows are appended into one result rowset.
        for (Object[] groupValue : allGroupValue) {
            String groupWhere = "(" + getGroupWhere(context, groupMgtFld, groupValue) + ")";
            groupWhere10 = StringUtil.join(groupWhere10, groupWhere, " or ");
            i++;
            if (i == 10) {
                groupWhere10 = "(" + groupWhere10 + ")";
                BKRowSet rst = context.getDBM().getResultSetForUpdate(sql + groupWhere10);
                result = BKRowSetUtil.InsertRstIntoRst(rst, result);
                groupWhere10 = null;
                i = 0;
            }
        }

        // The last partial batch is sent here. It is skipped when the number of groups is an exact
        // multiple of ten, because the loop has already sent it.
        if (groupWhere10 != null) {
            groupWhere10 = "(" + groupWhere10 + ")";
            BKRowSet rst = context.getDBM().getResultSetForUpdate(sql + groupWhere10);
            result = BKRowSetUtil.InsertRstIntoRst(rst, result);
        }

        result.bkUpdateBatch();
        return result;
    }

    /**
     * Builds "column=literal" terms joined by " and ", pairing each group field with groupValue at
     * the same index. The literal is formatted for SQL according to the target field type. With no
     * group fields it returns null.
     */
    private static String getGroupWhere(MBillContext context, ArrayList<MBillMigrateField> groupFields, Object[] groupValue) {
        String groupFilter = null;
        int j = 0;
        for (MBillMigrateField groupField : groupFields) {
            groupFilter = StringUtil.join(groupFilter,
                    groupField.Target + "=" + MBillMigrate.getDataSQL(context, groupField.TargetFld.FieldType, groupValue[j]),
                    " and ");
            j++;
        }

        return groupFilter;
    }

    private static void pGetMigrateFld(BillMetaBillMgt billMgt, BillMetaLinkedTable srcTbl,
                                       ArrayList<MBillMigrateField> groupMgtFld, ArrayList<MBillMigrateField> mgtFld) {

        ArrayList<BillMetaMgtField> mgtFields = billMgt.getTgtMgtFld();
        ArrayList<BillMetaField> srcFields = billMgt.getSrcFld();
        ArrayList<BillMetaField> tgtFields = billMgt.getTgtFld();

        // The source and target field lists are read in parallel by index, so their lengths must
        // match. A mismatch stops the run with a BKError.
        if (srcFields.size() != tgtFields.size()) {
            throw new BKError(12345, "", billMgt.Key + " 迁移关系不正确");
        }

        // The array is sized count+1 so that 1-based table indexes can be used directly.
        String[] tableNameAlias = new String[srcTbl.GetTableCount() + 1];

        tableNameAlias[billMgt.PrimeTableIndex] = "d";

        ArrayList<String> sources = billMgt.FieldKeys;

        for (int lIndex = 0; lIndex < mgtFields.size(); lIndex++) {

            BillMetaMgtField metaMgtField = mgtFields.get(lIndex);

            BillMetaField srcField = srcFields.get(lIndex);
            String source = null;
            // A mapping with a source bill field takes that field's DB column as Source. Without
            // one, Source is the FieldKeys entry at the same index, which later acts as a constant
            // value.
            if (srcField != null) {
                int tableIndex = srcField.getDBLocation();

                if (tableNameAlias[tableIndex] == null) {
                    tableNameAlias[tableIndex] = "h" + tableIndex;
                }

                source = srcField.DBColumnName;
            } else {
                source = sources.get(lIndex);
            }

            BillMetaField tgtField = tgtFields.get(lIndex);

            String target = tgtField.DBColumnName;

            MBillMigrateField mgtField = new MBillMigrateField(metaMgtField, srcField, source, tgtField, target, false);

            mgtFld.add(mgtField);

            // Group fields are the same objects held in mgtFld, not copies.
            if (metaMgtField.IsGroupField) {
                groupMgtFld.add(mgtField);
            }
        }

    }

    /**
     * Visits every row of the prime rowset, which is 1-based for bkAbsolute, and keeps one value
     * array per distinct comma-joined key. For example, rows whose group values are (A,1), (A,1)
     * and (B,2) yield two entries. The HashMap gives no particular order.
     */
    private static Collection<Object[]> getAllGroupValue(MBillContext context, BillDocument billDoc, BillMetaBillMgt oneBillMgt,
                                                         ArrayList<MBillMigrateField> groupMgtFld, BKRowSet rstSrc, int primeTableIndex, int billID) throws Throwable {
        HashMap<String, Object[]> allGroupValue = new HashMap<String, Object[]>();

        for (int i = 0; i < rstSrc.bkSize(); i++) {
            rstSrc.bkAbsolute(i + 1);
            Object[] one = getGroupValue(context, billDoc, groupMgtFld, primeTableIndex, billID);
            String key = StringUtil.join(one, ",");
            if (!allGroupValue.containsKey(key)) {
                allGroupValue.put(key, one);
            }
        }

        return allGroupValue.values();
    }

    /**
     * Returns one value per group field, in list order: read from the bill when a source field is
     * set, otherwise the field's constant Source.
     */
    private static Object[] getGroupValue(MBillContext context, BillDocument billDoc, ArrayList<MBillMigrateField> groupField,
                                          int primeTableIndex, int billID) throws Throwable {
        Object[] result = new Object[groupField.size()];

        int i = 0;
        for (MBillMigrateField mgtFld : groupField) {
            if (mgtFld.SourceFld != null) {
                result[i] = getFldValue(billDoc, mgtFld.SourceFld, billID, primeTableIndex);
            } else {
                result[i] = mgtFld.Source;
            }
            i++;
        }

        return result;
    }

    /**
     * Fields on the prime table are read from that rowset's current row. For any other table, the
     * rowset is first filtered by its bill-ID column, for example "BillID=" followed by the bill
     * ID. That filter stays on the rowset after the call.
     */
    private static Object getFldValue(BillDocument billDoc, BillMetaField field, int billID, int primeTableIndex) throws Throwable {
        int dbLocation = field.getDBLocation();
        BKRowSet rst = billDoc.getRst(dbLocation);
        if (dbLocation != primeTableIndex) {
            rst.setFilter(billDoc.getMetaTable().getTablePropItem(dbLocation).getBillIDField().DBColumnName + "=" + billID);
        }

        return rst.bkGetObject(field.DBColumnName);
    }

    /**
     * Same pairing as getGroupWhere, but the terms are built in the rowset filter syntax used by
     * setFilter, not as SQL text.
     */
    private static String getGroupFilter(MBillContext context, ArrayList<MBillMigrateField> groupFields, Object[] groupValue) {
        String groupFilter = null;
        int j = 0;
        for (MBillMigrateField groupField : groupFields) {
            groupFilter = StringUtil.join(groupFilter,
                    MBillMigrate.getDataFilter(context, groupField.Target, groupField.TargetFld.FieldType, groupValue[j]),
                    " and ");
            j++;
        }

        return groupFilter;
    }
}
