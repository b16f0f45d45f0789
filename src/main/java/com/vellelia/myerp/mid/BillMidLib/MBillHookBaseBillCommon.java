/*
 * Builds one SQL text that unions, for each source bill linked to a hook table, a SELECT that maps
 * that bill's columns onto the hook table's column names. getBBHookSQL drives the work: for each
 * left or right bill key it calls getBillFldNamesByHookFldKeys to get the aliased column list and
 * the set of bill tables used, then adds filters, bill-type and rights conditions, and joins. Hook
 * columns are matched to bill fields through the same-named column of the management table and
 * that table's per-bill target and source key lists. getDBNameByDtlVirtual and the getFld helpers
 * reuse that lookup for single names.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MBillHookBaseBillCommon implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static String getBBHookSQL(MBillContext context, BillDocument oBillDoc, Boolean bLeft, Object vFilter,
            HashMap<String, HashMap<String, String>> oHookFld2BillFldCol, Boolean bBillDocFilter) throws Throwable
    {
        context.getDBM();

        // 下面的代码根据配置，最终得到一条把各单据合并起来的SQL
        String sSQL = "";

        // A null flag is treated as false so that it can be unboxed safely in the per-bill check
        // below.
        if (bBillDocFilter == null)
        {
            bBillDocFilter = false;
        }
        BillMetaLinkedTable oMetaTblBill = null;
        BillMetaLinkedTable oMetaTblMgt = null;
        BillMetaLinkedTable oMetaTblHook = oBillDoc.getMetaTable();
        // The management table comes from the parent hook of this table's sub-hook entry; its
        // columns and per-bill mappings are what link hook fields to bill fields.
        oMetaTblMgt = context.getBillMetaData().getSubHookCollection().Item(oMetaTblHook.MetaSubHookKey).ParentHook.GetMetaMgt();

        // 取出左边或右边的字段Keys
        String sHookColumnsKeys = oMetaTblHook.getAllKeys(((bLeft.booleanValue()) ? 2 : 3));

        // 依次取出所有单据的名称
        String[] asBillKeys = StringUtil.splitHasNVL((bLeft.booleanValue()) ? oBillDoc.getLeftBillKeys() : oBillDoc.getRightBillKeys(), ",");
        // bLeft chooses both the hook key set (2 or 3 for getAllKeys) and the left or right bill
        // keys; each bill key yields one SELECT in the union.
        Integer lBillCount = asBillKeys.length;

        // 依次把单据转换成要拿取的字段的名字
        String[] asBillColumns = new String[lBillCount];
        HashMap<String, Integer>[] acolTableIndex = new HashMap[lBillCount];

        for (Integer lIndex = 0; lIndex < lBillCount; lIndex++)
        {
            // Each bill gets its own map of the DB table locations its selected columns use;
            // getBillFldNamesByHookFldKeys fills it, and it later decides the bill-type condition
            // and the joins.
            acolTableIndex[lIndex] = new HashMap<String, Integer>();
            asBillColumns[lIndex] = getBillFldNamesByHookFldKeys(context, oMetaTblHook, oMetaTblMgt, sHookColumnsKeys, asBillKeys[lIndex],
                    oHookFld2BillFldCol, acolTableIndex[lIndex]);
        }

        String[] asFilter = new String[lBillCount];
        // 处理单据过滤：ArrayList时按单据依次取过滤条件，否则所有单据共用同一个过滤条件
        if (vFilter instanceof ArrayList)
        {
            ArrayList<String> aFilter = (ArrayList<String>) vFilter;
            // Only the shorter of the two lengths is copied, so extra list entries are dropped and
            // bills without an entry keep null, which the loop below treats as no filter.
            Integer lCount = (asFilter.length > aFilter.size()) ? aFilter.size() : asFilter.length;
            for (Integer lFilterIndex = 0; lFilterIndex < lCount; lFilterIndex++)
            {
                asFilter[lFilterIndex] = aFilter.get(lFilterIndex);
            }
        }
        else
        {
            for (Integer lFilterIndex = 0; lFilterIndex < lBillCount; lFilterIndex++)
            {
                // Any other vFilter is cast to String and shared by every bill; a null vFilter
                // leaves every bill unfiltered.
                asFilter[lFilterIndex] = (String) vFilter;
            }
        }

        // 将多张单据的代码Merge成一条SQL
        sSQL = "(Select ";
        // The text opens with "(Select " and each bill closes its own bracket, while later bills
        // prepend " Union (Select "; two bills give "(Select a As X from T1 where f) Union (Select
        // b As X from T2)".
        for (Integer lBillIdx = 0; lBillIdx < lBillCount; lBillIdx++)
        {
            // 根据有没有单据过滤，来确定是否需要WHERE

            String sTempFilter = asFilter[lBillIdx];

            if (sTempFilter == null || sTempFilter.length() == 0)
            {
                sTempFilter = "";
            }
            oMetaTblBill = context.getMetaTable(asBillKeys[lBillIdx]);

            // 检查是否是单据过滤
            if (bBillDocFilter && sTempFilter.length() > 0)
            {
                RefParameter<String> refDBColumName = new RefParameter<String>();
                // With bBillDocFilter set, the filter must read "<column> in (<ids>)". Only the
                // IDs are kept and the column is qualified with its bill table name, so "BillID in
                // (3,5)" becomes "T.BillID in (3,5)" when the mapped field sits in table T at a
                // nonzero location.
                String sID = pGetIDs(sTempFilter, refDBColumName);
                getDBNameByDtlVirtual(oMetaTblBill, oMetaTblMgt, asBillKeys[lBillIdx], refDBColumName);

                // 只保留字段名和其中的ID
                sTempFilter = refDBColumName.getValue() + " in (" + sID + ")";

            }
            // 判断是否有单据类型字段，如果有，在过滤里加上单据类型条件
            RefParameter<BillMetaField> tempRef_oFldBillType = new RefParameter<BillMetaField>();
            oMetaTblBill.exitColumnByColName(tempRef_oFldBillType, "BillType");
            BillMetaField oFldBillType = tempRef_oFldBillType.getValue();
            // The bill-type condition compares the column with the bill's Key2ID. It is added only
            // when the BillType field's table is one the selected columns use, and the break adds
            // it at most once.
            if (oFldBillType != null)
            {

                for (String sKey : acolTableIndex[lBillIdx].keySet())
                {
                    if (oFldBillType.getDBLocation() == acolTableIndex[lBillIdx].get(sKey).intValue())
                    {
                        sTempFilter += ((sTempFilter.length() == 0) ? "" : " And ") + oMetaTblBill.getTableName(oFldBillType.getDBLocation()) + "."
                                + oFldBillType.DBColumnName + "=" + (oMetaTblBill.Key2ID);
                        break;
                    }
                }
            }

            // 加入权限过滤
            String sRightFilter = "";
            // Rights conditions come from ItemUtil, prefixed with the BillType field's table name,
            // and are joined with And after any filter already built.
            sRightFilter = ItemUtil.getItemDBRightsFilter(context, oMetaTblBill, 2, false,
                    oMetaTblBill.getTableName(oFldBillType.getDBLocation()) + ".");

            if (sTempFilter.trim().length() == 0)
            {
                sTempFilter = sRightFilter;
            }
            else
            {
                sTempFilter += ((sRightFilter.trim().length() == 0) ? "" : " And ") + sRightFilter;
            }

            // Where条件的处理
            sTempFilter = (sTempFilter.length() == 0) ? "" : (" where " + sTempFilter);

            // 多表单据：把用到的表按billid与第一个表join起来
            if (context.getMetaTable(asBillKeys[lBillIdx]).GetTableCount() > 1)
            {
                // For a bill with several tables, every used table other than table 1 that is
                // flagged ForUpdateDB is joined to table 1 on billid; for example, tables 2 and 3
                // give "T2 join T1 on T2.billid=T1.billid join T3 on T3.billid=T1.billid".
                String sJoin = "";
                for (String sKey : acolTableIndex[lBillIdx].keySet())
                {
                    Integer lTblIndex = acolTableIndex[lBillIdx].get(sKey);
                    if (oMetaTblBill.PropItems.Item(lTblIndex.intValue()).ForUpdateDB && lTblIndex != 1)
                    {
                        if (sJoin.length() == 0)
                        {
                            sJoin = oMetaTblBill.getTableName(lTblIndex) + " join " + oMetaTblBill.getTableName(1) + " on "
                                    + oMetaTblBill.getTableName(lTblIndex) + ".billid=" + oMetaTblBill.getTableName(1) + ".billid ";
                        }
                        else
                        {
                            sJoin += " join " + oMetaTblBill.getTableName(lTblIndex) + " on " + oMetaTblBill.getTableName(lTblIndex) + ".billid="
                                    + oMetaTblBill.getTableName(1) + ".billid ";
                        }
                    }

                }

                // 拼出
                if (sJoin.length() > 0)
                {
                    sSQL += (lBillIdx == 0 ? "" : " Union (Select ") + asBillColumns[lBillIdx] + " from " + sJoin + sTempFilter + ")";
                }
                else
                {
                    // When no table qualified for a join, the SELECT reads from table 1 alone, the
                    // same as for a single-table bill.
                    sSQL += (lBillIdx == 0 ? "" : " Union (Select ") + asBillColumns[lBillIdx] + " from " + oMetaTblBill.getTableName(1)
                            + sTempFilter + ")";
                }
            }
            else
            {
                // 拼出
                sSQL += (lBillIdx == 0 ? "" : " Union (Select ") + asBillColumns[lBillIdx] + " from " + oMetaTblBill.getTableName(1) + sTempFilter
                        + ")";
            }

        }
        // 返回SQL
        return sSQL;
    }

    /**
     * Parses a filter of the form "<column> in (<ids>)", stores the column name in refDBColumnName
     * and returns the text of the ID list.
     */
    private static String pGetIDs(String sFilter, RefParameter<String> refDBColumnName)
    {
        Integer lPos = 0;
        lPos = sFilter.indexOf(" ");
        String sDBColumnName = sFilter.substring(0, lPos);
        if (sDBColumnName.equalsIgnoreCase("BillDtlID"))
        {
            lPos = 9;
        }
        else if (sDBColumnName.equalsIgnoreCase("HookID") || sDBColumnName.equalsIgnoreCase("BillID"))
        {
            lPos = 6;
        }
        refDBColumnName.setValue(sDBColumnName);
        // For BillDtlID, HookID and BillID the position is set to the name's length, which equals
        // the space index anyway. Adding 5 skips " in (", so "BillID in (3,5)" reads from index 11
        // up to the last ")" and returns "3,5".
        return sFilter.substring(lPos + 5, sFilter.lastIndexOf(")"));
    }

    /**
     * Returns the comma-separated SELECT list of "billExpr As hookColumn" entries for one source
     * bill. It also records in colTableIndex each bill table location used, and when
     * oHookFld2BillFldCol is given it stores the upper-cased hook column to bill column map under
     * the bill key.
     */
    public static String getBillFldNamesByHookFldKeys(MBillContext context, BillMetaLinkedTable oMetaTblHook, BillMetaLinkedTable oMetaTblMgt,
            String sHookFldKeys, String sSrcBillKey, HashMap<String, HashMap<String, String>> oHookFld2BillFldCol, HashMap<String, Integer> colTableIndex)
            throws Throwable
    {

        String[] asHookFldsKeys = StringUtil.splitHasNVL(sHookFldKeys, ",");
        Integer lDBColCount = asHookFldsKeys.length;
        String[] asHookDBColNames = new String[lDBColCount];
        String[] asBillDBColNames = new String[lDBColCount];

        BillMetaLinkedTable oMetaTblBill = null;

        oMetaTblBill = context.getMetaTable(sSrcBillKey);

        BillMetaFieldCollection oHookFields = oMetaTblHook.MetaFields;
        String sMgtTgtFieldKeys = oMetaTblMgt.MetaBillMgts.Item(sSrcBillKey).getTgtFieldKeys();
        String sMgtSrcFieldKeys = oMetaTblMgt.MetaBillMgts.Item(sSrcBillKey).getFieldKeys();

        BillMetaFieldCollection oBillFields = oMetaTblBill.MetaFields;
        String sReturn = "";
        Boolean bStoreHookFld2BillFld = false;

        HashMap<String, String> oDic = null;
        if (oHookFld2BillFldCol != null)
        {
            oDic = new HashMap<String, String>();
            bStoreHookFld2BillFld = true;
        }

        BillMetaField oFldMgt = null;
        Boolean bFldMgtExist = false;
        for (Integer lIndex = 0; lIndex < lDBColCount; lIndex++)
        {

            asHookDBColNames[lIndex] = oHookFields.Item(asHookFldsKeys[lIndex]).DBColumnName;

            // 通过负责人表中同名的字段找到对应的单据字段
            bFldMgtExist = false;
            EBillFieldType eFldHookFieldType = oHookFields.Item(asHookFldsKeys[lIndex]).FieldType;

            RefParameter<BillMetaField> tempRef_oFldMgt = new RefParameter<BillMetaField>();
            // A hook column is mapped only when the management table has a column with the same DB
            // name. That column's key is then resolved through this bill's target and source key
            // lists, after ';' is replaced by DataConstant.STR_SEPARATOR; a blank result means no
            // bill field.
            bFldMgtExist = oMetaTblMgt.exitColumnByColName(tempRef_oFldMgt, asHookDBColNames[lIndex]);
            oFldMgt = tempRef_oFldMgt.getValue();
            if (bFldMgtExist == true)
            {
                String sFldBillKey = "";
                sFldBillKey = BillCommon.getEnvValueNoError(sMgtTgtFieldKeys.replace(";", DataConstant.STR_SEPARATOR),
                        sMgtSrcFieldKeys.replace(";", DataConstant.STR_SEPARATOR), oFldMgt.Key);
                sFldBillKey = sFldBillKey.trim();
                if (sFldBillKey.length() > 0)
                {
                    asBillDBColNames[lIndex] = oBillFields.Item(sFldBillKey).DBColumnName;
                    // When two hook columns differ only in case, the first mapping wins.
                    if (bStoreHookFld2BillFld && !oDic.containsKey(asHookDBColNames[lIndex].toUpperCase()))
                    {
                        oDic.put(asHookDBColNames[lIndex].toUpperCase(), asBillDBColNames[lIndex]);
                    }
                    Integer lFldDBLocation = oBillFields.Item(sFldBillKey).getDBLocation();
                    // Locations are keyed by their string form, so each table index is kept once
                    // however many columns come from it.
                    if (!colTableIndex.containsKey(lFldDBLocation.toString()))
                    {
                        colTableIndex.put(lFldDBLocation.toString(), oBillFields.Item(sFldBillKey).getDBLocation());
                    }
                    asBillDBColNames[lIndex] = oMetaTblBill.getTableName(lFldDBLocation) + "." + asBillDBColNames[lIndex];
                }
                else
                {
                    // 单据上没有对应的字段时，按钩稽字段的类型给出默认值

                    if ((eFldHookFieldType == EBillFieldType.ebftAmount) || (eFldHookFieldType == EBillFieldType.ebftDecimal)
                            || (eFldHookFieldType == EBillFieldType.ebftInt) || (eFldHookFieldType == EBillFieldType.ebftMoney)
                            || (eFldHookFieldType == EBillFieldType.ebftPrice))
                    {
                        // With no bill field, numeric hook types select the constant 0, item IDs
                        // select -1 and the bill type selects its Key2ID. Varchar and multi-item
                        // types get empty text and are therefore left out of the list below.
                        asBillDBColNames[lIndex] = "0";
                    }
                    else if (eFldHookFieldType == EBillFieldType.ebftItemID)
                    {
                        asBillDBColNames[lIndex] = "-1";
                    }
                    else if ((eFldHookFieldType == EBillFieldType.ebftVarchar) || (eFldHookFieldType == EBillFieldType.ebftMultiItemID))
                    {
                        asBillDBColNames[lIndex] = "";
                    }
                    else if (eFldHookFieldType == EBillFieldType.ebftBillType)
                    {
                        asBillDBColNames[lIndex] = String.valueOf(oMetaTblBill.Key2ID);
                    }

                }
            }
            // Each entry ends with a comma that the final StringUtil.left call removes, so
            // "T_A.Qty As Qty,0 As Price," becomes "T_A.Qty As Qty,0 As Price"; an identical entry
            // is added only once.
            if (asBillDBColNames[lIndex].length() > 0)
            {
                String sTempAlias = asBillDBColNames[lIndex] + " As " + asHookDBColNames[lIndex] + ",";
                if (sReturn.indexOf(sTempAlias) == -1)
                {
                    sReturn += sTempAlias;
                }
            }
        }
        // The map is stored under the bill key only the first time that bill is processed; later
        // calls leave the stored map unchanged.
        if (bStoreHookFld2BillFld && !oHookFld2BillFldCol.containsKey(sSrcBillKey))
        {
            oHookFld2BillFldCol.put(sSrcBillKey, oDic);
        }

        // 因为最后一个一定会多加个逗号，所以要去掉
        return StringUtil.left(sReturn, sReturn.length() - 1);
    }

    // 通过字段名找出对应单据字段带表名的名字，没找到返回原来的
    public static void getDBNameByDtlVirtual(BillMetaLinkedTable oMetaTblBill, BillMetaLinkedTable oMetaTblMgt, String sSrcBillKey,
            RefParameter<String> refDBName) throws Throwable
    {
        BillMetaField oFldMgt = null;
        String sMgtTgtFieldKeys = oMetaTblMgt.MetaBillMgts.Item(sSrcBillKey).getTgtFieldKeys();
        String sMgtSrcFieldKeys = oMetaTblMgt.MetaBillMgts.Item(sSrcBillKey).getFieldKeys();

        BillMetaFieldCollection oBillFields = oMetaTblBill.MetaFields;
        String sDBName = refDBName.getValue();
        Boolean bFldMgtExist = false;
        RefParameter<BillMetaField> tempRef_oFldMgt = new RefParameter<BillMetaField>(oFldMgt);
        bFldMgtExist = oMetaTblMgt.exitColumnByColName(tempRef_oFldMgt, sDBName);
        oFldMgt = tempRef_oFldMgt.getValue();
        if (bFldMgtExist == true)
        {
            String sFldBillKey = "";
            sFldBillKey = BillCommon.getEnvValueNoError(sMgtTgtFieldKeys.replace(";", DataConstant.STR_SEPARATOR),
                    sMgtSrcFieldKeys.replace(";", DataConstant.STR_SEPARATOR), oFldMgt.Key);
            sFldBillKey = sFldBillKey.trim();
            // The name is prefixed only when the mapped key names an existing bill field at a
            // nonzero DB location; in every other case refDBName keeps the name it came with.
            if ((sFldBillKey.length() > 0) && oBillFields.exists(sFldBillKey))
            {
                if (oBillFields.Item(sFldBillKey).getDBLocation() != 0)
                {
                    sDBName = oMetaTblBill.getTableName(oBillFields.Item(sFldBillKey).getDBLocation()) + "." + sDBName;
                }

            }

        }
        refDBName.setValue(sDBName);
    }

    public static String getFldNameByMgtFldKey(MBillContext context, BillMetaLinkedTable oMetaTblMgt, String sMgtFldKey, String sSrcBillKey)
            throws Throwable
    {
        // An empty key returns an empty string before any metadata lookup.
        if (sMgtFldKey.length() == 0)
        {
            return "";
        }
        String sRet = getFldKeyByMgtFldKey(oMetaTblMgt, sMgtFldKey, sSrcBillKey);
        // The resolved bill field key is used to read the DB column name from the source bill's
        // own field collection.
        sRet = context.getMetaTable(sSrcBillKey).MetaFields.Item(sRet).DBColumnName;
        return sRet;
    }

    public static String getFldKeyByMgtFldKey(BillMetaLinkedTable oMetaTblMgt, String sMgtFldKey, String sSrcBillKey) throws BKError
    {
        if (sMgtFldKey.length() == 0)
        {
            return "";
        }
        // The management field key is first turned into its DB column name, which
        // getFldKeyByMgtFldName then maps to the bill field key.
        return getFldKeyByMgtFldName(oMetaTblMgt, oMetaTblMgt.MetaFields.Item(sMgtFldKey).DBColumnName, sSrcBillKey);
    }

    public static String getFldKeyByMgtFldName(BillMetaLinkedTable oMetaTblMgt, String sMgtFldName, String sSrcBillKey) throws BKError
    {
        BillMetaField oFldMgt = null;

        if (sMgtFldName.length() == 0)
        {
            return "";
        }
        String sFldBillKey = "";
        Boolean bFldMgtExist = false;
        RefParameter<BillMetaField> tempRef_oFldMgt = new RefParameter<BillMetaField>(oFldMgt);
        bFldMgtExist = oMetaTblMgt.exitColumnByColName(tempRef_oFldMgt, sMgtFldName);
        oFldMgt = tempRef_oFldMgt.getValue();
        // The result is an empty string when the management table lacks the column or the key
        // lists give no match; otherwise it is the trimmed bill field key.
        if (bFldMgtExist == true)
        {
            sFldBillKey = "";
            sFldBillKey = BillCommon.getEnvValueNoError(oMetaTblMgt.MetaBillMgts.Item(sSrcBillKey).getTgtFieldKeys().replace(";",
                    DataConstant.STR_SEPARATOR), oMetaTblMgt.MetaBillMgts.Item(sSrcBillKey).getFieldKeys().replace(";", DataConstant.STR_SEPARATOR),
                    oFldMgt.Key);
            
            sFldBillKey = sFldBillKey.trim();
        }
        return sFldBillKey;
    }
}
