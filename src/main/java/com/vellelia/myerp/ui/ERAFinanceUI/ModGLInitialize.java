/*
 * Static helpers that reshape general-ledger balance and detail grids shown in a bill viewer,
 * mostly by editing the document's data row set in place. A tree dictionary for the subject field
 * supplies each item's level, parent ID and nested-set bounds (tleft/tright). These are used to
 * roll leaf amounts up into ancestor rows, trim rows to chosen subtrees, depths or leaves, and
 * build an SQL subquery filter. Other methods compute grouped running balances, collapse repeated
 * detail rows, total a column, and build a dash-joined path name. Most of the methods that change
 * rows end with bkUpdateBatch.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

public class ModGLInitialize {

    // Adds the balances of each leaf row to rows for all of its ancestor items
    public static void BalanceInitialize(BillViewer ui,
                                         Object[] paras) throws Throwable {
        // paras holds, in order, the subject field key, the tree-left field key, a comma-separated
        // list of amount field keys and an optional balance-date field key.
        String sGLSubjectField = VariantConvertor.toString(paras[0]);
        String sTLeftField = VariantConvertor.toString(paras[1]);
        String sFieldCtlRelation = VariantConvertor.toString(paras[2]);
        String sBalanceDateField = "";
        if (paras.length > 3) {
            sBalanceDateField = VariantConvertor.toString(paras[3]);
        }
        // The document's rows act as the leaves; with no rows there is nothing to roll up, so the
        // method returns before building anything.
        BKRowSet rstLeaf = ui.getBillDoc().rstData();
        if (rstLeaf.bkSize() == 0)
            return;
        RefParameter<BKRowSet> rstBranck = new RefParameter<BKRowSet>();
        // Ancestor rows are gathered in a separate, column-compatible row set so the leaf loop
        // below never visits the rows it creates.
        BKRowSetUtil.CloneRstWithoutCnt(rstLeaf, rstBranck, false, true);
        BillMetaFieldCollection oFlds = ui.getBillDoc().getMetaTable().MetaFields;
        BillMetaField oGLSubjectFld = oFlds.Item(sGLSubjectField);
        BillMetaField oTLeftFld = oFlds.Item(sTLeftField);
        BillMetaField oBalanceDateFld = null;
        if (!StringUtil.isBlankOrNull(sBalanceDateField)) {
            oBalanceDateFld = oFlds.Item(sBalanceDateField);
        }
        // Each key names one amount column; every listed column is summed independently into the
        // ancestor rows.
        String[] asKeys = StringUtil.split(sFieldCtlRelation, ",");
        BillMetaField[] aoDataFlds = new BillMetaField[asKeys.length];
        for (int i = 0; i < asKeys.length; i++) {
            aoDataFlds[i] = oFlds.Item(asKeys[i]);
        }
        IDictionary dic = ui.getDictionary(oGLSubjectFld);
        rstLeaf.bkFirst();
        while (!rstLeaf.bkIsAfterLast()) {
            int lLeafID = rstLeaf.bkGetInt(oGLSubjectFld.DBColumnName);
            // Rows whose subject ID is zero or negative contribute to no ancestor.
            if (lLeafID > 0) {
                RefParameter<int[]> alBranckID = new RefParameter<int[]>();
                // Top-level items leave the reference unset, which is why both null and empty are
                // checked next.
                pBalanceInitialize_GetBranchId(dic, lLeafID, alBranckID);
                if (alBranckID.refValue != null
                    && alBranckID.refValue.length > 0) {
                    for (int i = 0; i < alBranckID.refValue.length; i++) {
                        String sFilter;
                        // The filter isolates the accumulator row for this ancestor, and when a
                        // date field is given also for the leaf's date, so each ancestor gets one
                        // row per distinct date. Example: leaf 105 with parents 10 and 1 and date
                        // d produces filters for subject 10 with date d, then subject 1 with date
                        // d.
                        if (oBalanceDateFld == null)
                            sFilter = oGLSubjectFld.DBColumnName + "="
                                      + alBranckID.refValue[i];
                        else
                            sFilter =
 oGLSubjectFld.DBColumnName + "="
                             + alBranckID.refValue[i] + " and "
                             + oBalanceDateFld.DBColumnName + "="
                             + rstLeaf.bkGetInt(oBalanceDateFld.DBColumnName);
                        rstBranck.refValue.setFilter(sFilter);
                        // No matching row yet, so one is created carrying the ancestor ID, its
                        // tleft (needed for the final sort) and the leaf's date.
                        if (rstBranck.refValue.bkSize() == 0) {
                            rstBranck.refValue.bkInsertRow();
                            rstBranck.refValue.bkUpdateObject(oGLSubjectFld.DBColumnName,
                                                              alBranckID.refValue[i]);
                            rstBranck.refValue.bkUpdateObject(oTLeftFld.DBColumnName,
                                                              dic.getTLeft(alBranckID.refValue[i]));
                            if (oBalanceDateFld != null)
                                rstBranck.refValue.bkUpdateObject(oBalanceDateFld.DBColumnName,
                                                                  rstLeaf.bkGetObject(oBalanceDateFld.DBColumnName));
                        }
                        // The leaf's amount is added to whatever the ancestor row already holds,
                        // so several leaves under one ancestor sum together.
                        for (int l = 0; l < aoDataFlds.length; l++) {
                            rstBranck.refValue.bkUpdateObject(aoDataFlds[l].DBColumnName,
                                                              rstBranck.refValue.bkGetDouble(aoDataFlds[l].DBColumnName)
                                                              +
                                                              rstLeaf.bkGetDouble(aoDataFlds[l].DBColumnName));
                            System.out.println(rstBranck.refValue.bkGetDouble(aoDataFlds[l].DBColumnName));
                        }
                        // Each ancestor's changes are committed before the filter is switched to
                        // the next ancestor.
                        rstBranck.refValue.bkUpdateBatch();
                    }
                }
            }
            rstLeaf.bkNext();
        }
        // The per-ancestor filter is replaced before the accumulated rows are copied into the leaf
        // row set.
        rstBranck.refValue.setFilter("0");
        BKRowSetUtil.InsertRstIntoRst(rstBranck.refValue, rstLeaf, null, null,
                                      null, false);
        // Sorting by tleft places each ancestor before its descendants, because nested-set left
        // values follow a parent-first tree walk.
        rstLeaf.bkSort(oTLeftFld.DBColumnName);
        rstLeaf.bkUpdateBatch();
    }

    // Collects the ancestor IDs of a leaf item, nearest parent first
    private static void pBalanceInitialize_GetBranchId(IDictionary dic,
                                                       int lLeafID,
                                                       RefParameter<int[]> alBranchID) {
        if (dic.getLevel(lLeafID) <= 1)
            return;
        // An item at level n has n-1 ancestors. Example: item 105 at level 3 under 10 (level 2)
        // under 1 (level 1) yields [10, 1], and the loop stops once the current ID reaches level
        // 1.
        int[] alRet = new int[dic.getLevel(lLeafID) - 1];
        int iLoop = 0;
        while (dic.getLevel(lLeafID) != 1) {
            lLeafID = Integer.valueOf(dic.getParentID(lLeafID));
            alRet[iLoop] = lLeafID;
            iLoop++;
        }
        // The reference is only set when at least one ancestor exists.
        alBranchID.setValue(alRet);
    }

    /**
     * Returns " and <sFld> in(select id from <dictionary table> where ...)" matching every
     * dictionary item inside the subtrees of the semicolon-separated IDs; blank input or "0"
     * returns an empty string so no filter is added.
     */
    public static String BalanceGetDicFilterByIds(BillViewer ui, String sFld,
                                                  String sGLSubjectField,
                                                  String sIds) throws Throwable {
        if (StringUtil.isBlankOrNull(sIds) || "0".equals(sIds))
            return "";
        BillMetaField oItemFld =
            ui.getMetaTable().MetaFields.Item(sGLSubjectField);
        IDictionary dic = ui.getDictionary(oItemFld);
        String[] asId = StringUtil.split(sIds, ";");
        int len = asId.length;
        String sTableName = dic.getMetaTable().TableName(1);
        String sRet = "select id from " + sTableName + " where ";
        int[] aLeft = new int[len];
        int[] aRight = new int[len];
        int lLoop = 0;
        // Merge adjacent tree ranges into one
        for (int i = 0; i < len; i++) {
            // The first ID opens range 0; later IDs either extend the current range lLoop or open
            // a new one, so only ranges 0..lLoop are filled.
            if (i == 0) {
                aLeft[i] = dic.getTLeft(VariantConvertor.toInt(asId[i]));
                aRight[i] = dic.getTRight(VariantConvertor.toInt(asId[i]));
            } else if (aRight[lLoop] ==
                       (dic.getTLeft(VariantConvertor.toInt(asId[i])) + 1))
                aRight[lLoop] = dic.getTRight(VariantConvertor.toInt(asId[i]));
            else {
                lLoop++;
                aLeft[lLoop] = dic.getTLeft(VariantConvertor.toInt(asId[i]));
                aRight[lLoop] = dic.getTRight(VariantConvertor.toInt(asId[i]));
            }
        }
        // Each range becomes tleft>left-1 and tleft<right, i.e. left <= tleft < right, which
        // covers the item itself and all its descendants; ranges are joined with or. Example:
        // [4,9] gives "(tleft>3 and tleft<9)".
        for (int i = 0; i <= lLoop; i++) {
            sRet +=
                    ((i == 0) ? "" : " or ") +
                    String.format("(tleft>%s and tleft<%s)", aLeft[i] - 1,
                                  aRight[i]);
        }
        // The leading " and " lets the caller append the result directly to an existing where
        // clause.
        return String.format(" and %s in(%s)", sFld, sRet);
    }

    public static void BalanceRemoveData(BillViewer ui, String sGLSubjectField,
                                         String sIds) throws Throwable {
        // Blank input and the values "-1", "-5" and "0" all mean no selection, so every row is
        // kept.
        if (StringUtil.isBlankOrStrNull(sIds))
            return;
        if (sIds.equals("-1") || sIds.equals("-5") || sIds.equals("0"))
            return;
        BKRowSet rst = ui.getBillDoc().rstData();
        if (rst.bkSize() == 0)
            return;
        BillMetaField oItemFld =
            ui.getBillDoc().getMetaTable().MetaFields.Item(sGLSubjectField);
        IDictionary dic = ui.getDictionary(oItemFld);
        String[] asID = StringUtil.split(sIds, ";");
        int[] aLeft = new int[asID.length];
        int[] aRight = new int[asID.length];
        int lLoop = 0;
        // Ranges are merged exactly as in BalanceGetDicFilterByIds, so 0..lLoop are the filled
        // entries.
        for (int iLoop = 0; iLoop < asID.length; iLoop++) {
            if (iLoop == 0) {
                aLeft[iLoop] = dic.getTLeft(VariantConvertor.toInt(asID[iLoop]));
                aRight[iLoop] = dic.getTRight(VariantConvertor.toInt(asID[iLoop]));
            } else if (aRight[lLoop] ==
                       (dic.getTLeft(VariantConvertor.toInt(asID[iLoop])) + 1))
                aRight[lLoop] =
                        dic.getTRight(VariantConvertor.toInt(asID[iLoop]));
            else {
                lLoop++;
                aLeft[lLoop] = dic.getTLeft(VariantConvertor.toInt(asID[iLoop]));
                aRight[lLoop] =
                        dic.getTRight(VariantConvertor.toInt(asID[iLoop]));
            }
        }
        rst.bkFirst();
        int iID;
        int lLeft;
        int lRight;
        Boolean IsInScale = false;
        while (!rst.bkIsAfterLast()) {
            iID = rst.bkGetInt(oItemFld.DBColumnName);
            IsInScale = false;
            // Keep rows inside a selected range or enclosing one
            for (int iLoop = 0; iLoop <= lLoop; iLoop++) {
                lLeft = dic.getTLeft(iID);
                lRight = dic.getTRight(iID);
                // The first test keeps the selected item and its descendants, the second keeps
                // strict ancestors that enclose the range. Example with range [4,9]: a row at
                // [5,6] and a row at [1,20] stay, a row at [10,11] is deleted.
                if ((lLeft >= aLeft[iLoop] && lRight <= aRight[iLoop]) ||
                    (lLeft < aLeft[iLoop] && lRight > aRight[iLoop])) {
                    IsInScale = true;
                    break;
                }

            }
            if (!IsInScale)
                rst.bkDeleteRow();
            rst.bkNext();
        }
        // Deletions are committed once, after the whole row set has been checked.
        rst.bkUpdateBatch();
    }

    public static void BalanceLevelLimit(BillViewer ui, String sItemFld,
                                         int iLevel) throws Throwable {
        // A level of zero or less means no depth limit, so the rows are left untouched.
        if (iLevel <= 0)
            return;
        BillMetaField oItemFld =
            ui.getBillDoc().getMetaTable().MetaFields.Item(sItemFld);
        IDictionary dic = ui.getDictionary(oItemFld);
        BKRowSet rst = ui.getBillDoc().rstData();
        if (rst.bkSize() == 0)
            return;
        rst.bkFirst();
        int iID;
        while (!rst.bkIsAfterLast()) {
            iID = rst.bkGetInt(oItemFld.DBColumnName);
            // Level 1 is the top of the tree; with iLevel 2 every level-3 or deeper row is
            // deleted.
            if (dic.getLevel(iID) > iLevel)
                rst.bkDeleteRow();

            rst.bkNext();
        }
    }

    /**
     * Leaves only leaf subject rows in the data row set.
     */
    public static void BalanceDetailOnly(BillViewer ui,
                                         String sGLSubjectField) throws Throwable {
        BillMetaField oItemFld =
            ui.getBillDoc().getMetaTable().MetaFields.Item(sGLSubjectField);
        oItemFld =
                ui.getBillDoc().getMetaTable().MetaFields.Item(sGLSubjectField);
        IDictionary dic = ui.getDictionary(oItemFld);
        BKRowSet rst = ui.getBillDoc().rstData();
        if (rst.bkSize() == 0)
            return;
        rst.bkFirst();
        int iID;
        while (!rst.bkIsAfterLast()) {
            iID = rst.bkGetInt(oItemFld.DBColumnName);
            // Non-leaf items have descendants between tleft and tright
            if ((dic.getTRight(iID) - dic.getTLeft(iID)) > 1) {
                rst.bkDeleteRow();
            }
            rst.bkNext();
        }
        rst.bkUpdateBatch();
    }

    /**
     * Fills each final-data column with a running balance of current amount times the direction
     * value, in the grid's sort order. Example with a group field: group A rows 30×1 and 20×-1
     * give 30 then 10, and the next group's first row 5×1 gives 5.
     */
    public static void CalcDetailLastMoney(BillViewer oUIDoc,
                                           String sInitialFld,
                                           String sFldFinalData,
                                           String sFldDirect,
                                           String sFldCurrent,
                                           String sFldGroup) throws Throwable {
        // The three comma lists are paired by position and must be the same length; the assert
        // checks this only when assertions are enabled.
        String[] asInitialFld = sInitialFld.split(",");
        String[] asFldFinalData = sFldFinalData.split(",");
        String[] asFldCurrent = sFldCurrent.split(",");
        int len = asInitialFld.length;

        assert (len == asFldFinalData.length && len == asFldCurrent.length);
        BillMetaField[] aoFldInitial = new BillMetaField[len];
        BillMetaField[] aoFldFinalData = new BillMetaField[len];
        BillMetaField[] aoFldCurrent = new BillMetaField[len];

        BillMetaFieldCollection fields = oUIDoc.getMetaTable().MetaFields;
        for (int i = 0; i < len; i++) {
            aoFldInitial[i] = fields.Item(asInitialFld[i]);
            aoFldFinalData[i] = fields.Item(asFldFinalData[i]);
            aoFldCurrent[i] = fields.Item(asFldCurrent[i]);
        }
        BillMetaField oFldDirect = fields.Item(sFldDirect);
        BillMetaField oFldGroup = fields.Item(sFldGroup);

        BKRowSet rst = null;
        // The opening values are read from the current row of the row set holding the first
        // initial field; all initial fields are assumed to share that location. With no such row
        // set or no rows, every opening value is zero.
        if (aoFldInitial[0] != null && aoFldInitial[0].getDBLocation() > 0)
            rst = oUIDoc.getBillDoc().getRst(aoFldInitial[0].getDBLocation());
        double[] dInitial = new double[len];
        for (int i = 0; i < len; i++) {
            if (rst == null || rst.bkSize() == 0)
                dInitial[i] = 0;
            else
                dInitial[i] = rst.bkGetDouble(aoFldInitial[i].DBColumnName);
        }

        // Sorting by the grid's own sort string makes the running balance follow the order the
        // user sees.
        rst = oUIDoc.getBillDoc().getRst(aoFldFinalData[0].getDBLocation());
        rst.bkSort(oUIDoc.GetGridSort(aoFldFinalData[0].GridIndex).GetSortStr());
        Object oGroupValue = null;
        Object oLastValue = null;
        if (rst.bkSize() > 0)
            rst.bkBeforeFirst();
        // Running balance, restarted whenever the group value changes
        while (rst.bkNext()) {
            if (oFldGroup != null)
                oGroupValue = rst.bkGetObject(oFldGroup.DBColumnName);
            for (int i = 0; i < len; i++) {
                // A change of group value restarts the balance at this row's amount, discarding
                // any carried value, including the opening one.
                if (!VariantConvertor.isEquals(oGroupValue, oLastValue)) {
                    dInitial[i] =
                            rst.bkGetDouble(aoFldCurrent[i].DBColumnName) *
                            rst.bkGetInt(oFldDirect.DBColumnName);
                } else {
                    dInitial[i] +=
                            rst.bkGetDouble(aoFldCurrent[i].DBColumnName) *
                            rst.bkGetInt(oFldDirect.DBColumnName);
                }
                rst.bkUpdateDouble(aoFldFinalData[i].DBColumnName, dInitial[i]);
            }
            oLastValue = oGroupValue;
        }
        // The cursor is moved back before the first row before the batch is committed.
        if (rst.bkSize() > 0)
            rst.bkBeforeFirst();
        rst.bkUpdateBatch();
    }

    /**
     * Collapses consecutive rows that share a bill-detail ID, keeping the first row of each run.
     * Example: rows (detail 7, account 100) and (detail 7, account 200) become one row with
     * account 100 and second account 200. With bSplitDetail the later rows stay but their data
     * fields are set to 0. Only adjacent rows are compared.
     */
    public static void DetailMergeRecord(BillViewer oUIDoc,
                                         String sAccountTarget,
                                         String sAccountTarget2,
                                         String sBillDtlId,
                                         boolean bSplitDetail,
                                         String sDataFlds) throws Throwable {
        BillMetaField oAccTarget =
            oUIDoc.getMetaTable().MetaFields.Item(sAccountTarget);
        BillMetaField oAccTarget2 =
            oUIDoc.getMetaTable().MetaFields.Item(sAccountTarget2);
        BillMetaField oBillDtlId =
            oUIDoc.getMetaTable().MetaFields.Item(sBillDtlId);
        String[] asDataFld = sDataFlds.split(",");
        int len = asDataFld.length;

        BillMetaField[] aoDataFld = new BillMetaField[len];
        for (int i = 0; i < len; i++) {
            aoDataFld[i] =
                    oUIDoc.getMetaTable().MetaFields.Item(asDataFld[i]);
        }
        BKRowSet rst = oUIDoc.getBillDoc().getRst(oAccTarget.getDBLocation());
        if (rst.bkSize() > 0)
            rst.bkBeforeFirst();
        // iBillDtlIdOld, iAccount and vBkmk1 describe the first row of the current run and change
        // only when a new detail ID appears.
        int iBillDtlIdOld = 0;
        int iAccount = 0;
        BKBookmark vBkmk1 = null;
        BKBookmark vBkmk2;
        int iBillDtlId;
        int iAccount2;
        while (rst.bkNext()) {
            iBillDtlId = rst.bkGetInt(oBillDtlId.DBColumnName);
            if (iBillDtlId == iBillDtlIdOld) {
                if (bSplitDetail) {
                    for (int i = 0; i < len; i++) {
                        rst.bkUpdateInt(aoDataFld[i].DBColumnName, 0);
                    }
                    continue;
                }
                iAccount2 = rst.bkGetInt(oAccTarget.DBColumnName);
                // Only a differing account is copied; a repeat with the same account is simply
                // deleted.
                if (iAccount2 != iAccount) {
                    // Write the other account onto the first row of this detail
                    vBkmk2 = rst.getBookMark();
                    rst.setBookMark(vBkmk1);
                    rst.bkUpdateInt(oAccTarget2.DBColumnName, iAccount2);
                    // Returning to the repeated row's bookmark makes the following delete remove
                    // that row rather than the first one.
                    rst.setBookMark(vBkmk2);
                }
                rst.bkDeleteRow();
                continue;
            }
            iBillDtlIdOld = iBillDtlId;
            iAccount = rst.bkGetInt(oAccTarget.DBColumnName);
            vBkmk1 = rst.getBookMark();
        }
        rst.bkUpdateBatch();
    }

    /**
     * Sums the data column, either over all rows or, with IsRootAccount, only over level-1 items.
     * A field with no document location (ebflNone) is read through the viewer's grid; otherwise it
     * is read from the data row set.
     */
    public static double BalanceCalcSubTotal(BillViewer ui,
                                             String sGLSubjectField,
                                             String sDataField,
                                             boolean IsRootAccount) throws Throwable {
        BillMetaField oItemFld =
            ui.getBillDoc().getMetaTable().MetaFields.Item(sGLSubjectField);
        BillMetaField oDataFld =
            ui.getBillDoc().getMetaTable().MetaFields.Item(sDataField);
        if (oDataFld.getDBLocation() == EBillFieldLocation.ebflNone.get())
            return pBalanceCalcSubTotal_GetDataByUI(ui, oItemFld, oDataFld,
                                                    IsRootAccount);
        else
            return pBalanceCalcSubTotal_GetDataByDoc(ui, oItemFld, oDataFld,
                                                     IsRootAccount);
    }

    private static double pBalanceCalcSubTotal_GetDataByUI(BillViewer ui,
                                                           BillMetaField oItemFld,
                                                           BillMetaField oDataFld,
                                                           boolean IsRootAccount) throws Throwable {
        IDictionary dic = ui.getDictionary(oItemFld);
        // The active grid and row are saved here and restored after the loop, because reading grid
        // values requires moving the selection.
        int lOldGrid = ui.getActiveGrid();
        int lOldActiveRow = ui.getActiveRow();
        int lNewGrid =
            ui.getBillDoc().getMetaTable().MetaFields.Item(oDataFld.Key).GridIndex;
        ui.setActiveGrid(lNewGrid);
        double dRet = 0.0;
        int lId;
        // Rows run from the first data row up to and including the row count of the active grid.
        for (int i = ui.getFirstDataRow(); i <= ui.getActiveGridRows(); i++) {
            ui.setActiveRow(i);
            lId = VariantConvertor.toInt(ui.getValue(oItemFld.Key));
            if (IsRootAccount) {
                if (dic.getLevel(lId) == 1)
                    dRet +=
                            VariantConvertor.toDouble(ui.getValue(oDataFld.Key));
            } else {
                dRet += VariantConvertor.toDouble(ui.getValue(oDataFld.Key));
            }
        }
        ui.setActiveGrid(lOldGrid);
        ui.setActiveRow(lOldActiveRow);
        return dRet;
    }

    private static double pBalanceCalcSubTotal_GetDataByDoc(BillViewer ui,
                                                            BillMetaField oItemFld,
                                                            BillMetaField oDataFld,
                                                            boolean IsRootAccount) throws Throwable {
        IDictionary dic = ui.getDictionary(oItemFld);
        BKRowSet rst = ui.getBillDoc().rstData();
        double dRet = 0.0;
        if (null == rst || rst.bkSize() == 0)
            return dRet;
        int iID;
        // The row-set status is recorded before the cursor walk and written back afterwards.
        String sRstStatus = rst.getRowSetStatus();
        rst.bkFirst();
        while (!rst.bkIsAfterLast()) {
            iID = rst.bkGetInt(oItemFld.DBColumnName);
            if (IsRootAccount) {
                if (dic.getLevel(iID) == 1)
                    dRet += rst.bkGetDouble(oDataFld.DBColumnName);
            } else {
                dRet += rst.bkGetDouble(oDataFld.DBColumnName);
            }
            rst.bkNext();
        }
        rst.setRowSetStatus(sRstStatus);
        return dRet;
    }

    /**
     * para holds the item ID, the dictionary name, a mode and an optional property name (default
     * "Name"). The item's value is combined with ancestors' values using "-". For Assets > Cash >
     * Bank: mode 1 gives "Assets-Bank", mode 2 "Assets", mode 3 "Cash-Bank", and any other mode
     * "Assets-Cash-Bank".
     */
    public static String GetDictPathName(BillViewer ui,
                                         Object[] para) throws Throwable {
        int iID = VariantConvertor.toInt(para[0]);
        String sDictName = VariantConvertor.toString(para[1]);
        int iMode = VariantConvertor.toInt(para[2]);
        String sPropName = "";
        String dicPathName = "";
        if (para.length >= 4)
            sPropName = VariantConvertor.toString(para[3]);
        else
            sPropName = "Name";
        IDictionary dic =
            BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),
                                                         sDictName);
        dicPathName = dic.getCtlValue(iID, sPropName).toString();
        // Climbing stops at an item whose parent ID is zero or negative.
        while (Integer.valueOf(dic.getParentID(iID)).intValue() > 0) {
            iID = Integer.valueOf(dic.getParentID(iID));
            // In mode 1, ancestors below level 1 are skipped because this branch is taken but its
            // inner test fails.
            if (iMode == 1) {
                if (dic.getLevel(iID) == 1)
                    dicPathName =
                            dic.getCtlValue(iID, sPropName).toString() + "-" +
                            dicPathName;
            } else if (iMode == 2 && dic.getLevel(iID) == 1) {
                dicPathName = dic.getCtlValue(iID, sPropName).toString();
            } else if (iMode == 3 && dic.getLevel(iID) == 1) {
                // Mode 3 adds no name for the root, only a trailing dash that is trimmed below.
                dicPathName = dicPathName + "-";
            } else {
                dicPathName =
                        dic.getCtlValue(iID, sPropName).toString() + "-" +
                        dicPathName;
            }
        }
        // Only one trailing dash is removed, which is the one mode 3 leaves.
        if (dicPathName.endsWith("-"))
            return dicPathName.substring(0, dicPathName.length() - 1);
        else
            return dicPathName;
    }

}
