/*
 * Loads and queries SCM_MapTree rows for a bill. Each query method first registers the SCM_MapTree
 * table in the bill metadata if it is missing, so that MBillDoc.getLoadDataSQL can build its base
 * SELECT, and then runs the extended SQL through the context's DBManager. GetMapTree and
 * getMapTreeByBillType return whole trees picked by a TreeID subquery. CheckHasNextMap looks for
 * rows whose left and right numbers leave room for others, and AddNewMapTree hands root creation
 * to MapCommon.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;

import java.io.Serializable;

public class MBillGetMapTree implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static BKRowSet GetMapTree(MBillContext context, Integer lBillDtlID, String sFocus) throws Throwable
    {
        DBManager dbm = context.getDBM();
        BillMetaData oMetaData = context.getBillMetaData();
        if (!oMetaData.MetaOtherTables.exists("SCM_MapTree"))
        {
            MBillCommon.addMapTreeConfig(oMetaData);
        }
        // The last argument picks the SELECT form that getLoadDataSQL builds; this method and
        // CheckHasNextMap pass 2, while getMapTreeByBillType passes 1.
        String sTblSql = MBillDoc.getLoadDataSQL(context, oMetaData.MetaOtherTables.Item("SCM_MapTree").getLinkedTable(), null, 2);
        // 单引号需转义，避免拼接出错误或被注入的SQL
        sTblSql = sTblSql + " where " + "TreeID" + " in (select " + "TreeID" + " from SCM_MapTree" + " where " + "BillDtlID" + " =" + lBillDtlID
                + " and " + "Focus" + " ='" + (sFocus == null ? null : sFocus.replace("'", "''")) + "')";
        BKRowSet rst = dbm.getResultSet(sTblSql);

        return rst;
    }

    public static void AddNewMapTree(MBillContext context, String sEdgeKey, String sParanetBillDtlID, RefParameter<BKRowSet> refRstMapTree,
            String sFocus) throws Throwable
    {
        context.getDBM();
        MapCommon.newMapTreeRoot(context, sEdgeKey, sParanetBillDtlID, refRstMapTree, sFocus);
    }

    public static Boolean CheckHasNextMap(MBillContext context, Integer lBillDtlID) throws Throwable
    {
        DBManager dbm = context.getDBM();
        BillMetaData oMetaData = context.getBillMetaData();
        if (!oMetaData.MetaOtherTables.exists("SCM_MapTree"))
        {
            MBillCommon.addMapTreeConfig(oMetaData);
        }
        String sTblSql = MBillDoc.getLoadDataSQL(context, oMetaData.MetaOtherTables.Item("SCM_MapTree").getLinkedTable(), null, 2);
        // A row matches only when TREELEFT differs from TREERIGHT-1: left 3 with right 4 is
        // excluded, while left 3 with right 8 matches.
        sTblSql = sTblSql + " where " + "BillDtlID" + " =" + lBillDtlID + " and TREELEFT" + "<> TREERIGHT -1";
        BKRowSet rst = dbm.getResultSet(sTblSql);

        Boolean ret = false;

        // The result is true only when the row set reports being neither before its first row nor
        // after its last row.
        if ((rst.bkIsAfterLast() == false) && (rst.bkIsBeforeFirst() == false))
        {
            ret = true;
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    public static BKRowSet GetMapTreeByBillType(MBillContext context, String sFilter) throws Throwable
    {
        BKRowSet rst = getMapTreeByBillType(context, sFilter);

        return rst;
    }

    /**
     * 根据单据类型获取当前单据类型所下的物料均衡表
     * 
     * @param context
     * @param sFilter
     * @return
     * @throws Throwable
     */
    public static BKRowSet getMapTreeByBillType(MBillContext context, String sFilter) throws Throwable
    {
        // A null or empty filter returns null before any metadata or database access, so callers
        // get no row set at all.
        if (sFilter == null || sFilter.isEmpty())
        {
            return null;
        }

        DBManager dbm = context.getDBM();

        BillMetaData oMetaData = context.getBillMetaData();
        if (!oMetaData.MetaOtherTables.exists("SCM_MapTree"))
        {
            MBillCommon.addMapTreeConfig(oMetaData);
        }
        String sTblSql = MBillDoc.getLoadDataSQL(context, oMetaData.MetaOtherTables.Item("SCM_MapTree").getLinkedTable(), null, 1);
        // sFilter becomes the raw WHERE clause of the subquery, and ordering by TreeID then
        // TreeLeft keeps each tree's rows together in left-number order.
        sTblSql = sTblSql + " where " + "TreeID" + " in (select " + "TreeID" + " from SCM_MapTree" + " where " + sFilter + ") order by "
                + "TreeID" + ", " + "TreeLeft";
        BKRowSet rst = dbm.getResultSet(sTblSql);

        return rst;
    }
}
