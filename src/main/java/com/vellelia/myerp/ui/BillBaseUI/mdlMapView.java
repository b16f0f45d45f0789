package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import java.util.HashMap;

/**
 * Builds the reference-tracing data for one bill. For each quote setup of its bill type, it pairs
 * the bill's rows with the source-bill rows they were copied from, and produces tree nodes keyed
 * under "R:" + grid index.
 */
public class mdlMapView {

//#region QuoteSetup

    //-----------------------------------
    // 引用设置

    private static BillQuotePush[] maBillSetup = null;
    /**
     * All of these are static and shared by every caller. GetSrcBillQuotes resets maBillSetup,
     * mlSetupCount and mColSetup on entry, so a second call overwrites the result of the first.
     */
    private static int mlSetupCount = 0;
    private static HashMap<String, Integer> mColSetup;
    private static String[] maSrcGridIndex = null;
    private static int mlSrcGridIndexCount = 0;
    private static String[] maTgtGridIndex = null;
    private static int mlTgtGridIndexCount = 0;
    private static String[] maSrcDSource = null;
    private static int mlSrcDSourceCount = 0;
    private static String[] maTgtDSource = null;
    private static int mlTgtDSourceCount = 0;
    private static String[] maSrcShowKey = null;
    private static int mlSrcShowKeyCount = 0;
    private static String[] maTgtShowKey = null;
    private static int mlTgtShowKeyCount = 0;
    private static BKRowSet mRstBillType = null;
    
    // 引用关系联查

    public final static String STR_RootKey = "R:";
    /**
     * Prefixes for tree node keys. Parent keys here are "R:" + grid index, and child keys start
     * with "C_" followed by the target detail ID.
     */
    public final static String STR_ChildKey = "C_";
    public final static String STR_TableKey = "T_";
    public final static String STR_GridKey = "G_";
    public final static String STR_FieldKey = "F_";
    public final static String STR_StockKey = "S_";
    public final static String STR_UsedKey = "U_";
    public final static String STR_EmptyChildKey = "C_0_0:";

    //-----------------------------------
    // 获取基本信息

    // lBillTypeID 当前的单据类型 refBillQuote 引用关系数组

    public static int GetSrcBillQuotes(BillViewer ui, int lBillID, int lBillTypeID, RefParameter<BillQuotePush[]> refBillQuote) throws Throwable {

        // The array starts with one blank element while the count is 0. The count, not the array
        // length, tells how many entries are filled.
        maBillSetup = new BillQuotePush[] { new BillQuotePush() };
        mlSetupCount = 0;
        mColSetup = new HashMap<String, Integer>();

        TypeQuoteSetup[] oSetups;
        RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();

        Env _Env = App.getEnv(ui);

        int lCount = mdlBillType.GetQuoteSetup(_Env, lBillTypeID, refSetup);

        oSetups = refSetup.getValue();

        // Loops to the count returned by GetQuoteSetup, not to the length of oSetups.
        for (int i = 0; i < lCount; i++) {
            TypeQuoteSetup oSetup = oSetups[i];

            int iQuoteStatus = oSetup.getQuoteStatus();

            RefParameter<Integer[]> refBillTypeID = new RefParameter<Integer[]>();

            int lBillTypeCount = GetBillTypeIDs(_Env, oSetup.getSrcBillTypeID(), refBillTypeID);

            Integer[] asBillTypeID = refBillTypeID.getValue();

            RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();

            // The source arrays are read at index j below, so each must hold at least
            // lBillTypeCount entries in the same order as asBillTypeID.
            GetSrcGridIndexByTypeID(_Env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), refSrcGrid);

            Integer[] asSrcGrid = refSrcGrid.getValue();

            RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();

            GetSrcDSourceByTypeID(_Env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), refSrcDSource);

            String[] asSrcDSource = refSrcDSource.getValue();

            RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();

            GetSrcShowKeyByTypeID(_Env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), oSetup.getSrcShowKey(), refSrcShowKey);

            String[] asSrcShowKey = refSrcShowKey.getValue();

            RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();

            // Only element 0 of each target array is used. These lookups depend on the setup, not
            // on j.
            GetTgtGridIndexByTypeID(_Env, iQuoteStatus, lBillTypeID, refTgtGrid);

            Integer[] asTgtGrid = refTgtGrid.getValue();

            RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();

            GetTgtDSourceByTypeID(_Env, iQuoteStatus, lBillTypeID, refTgtDSource);

            String[] asTgtDSource = refTgtDSource.getValue();

            RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();

            GetTgtShowKeyByTypeID(_Env, iQuoteStatus, lBillTypeID, oSetup.getTgtShowKey(), refTgtShowKey);

            String[] asTgtShowKey = refTgtShowKey.getValue();

            // 序时簿对象和视图

            for (int j = 0; j < lBillTypeCount; j++) {

                // SrcBrowse sSQL

                RefParameter<String[]> refSrcName = new RefParameter<String[]>();
                RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
                RefParameter<String> refSrcGridFilter = new RefParameter<String>();
                RefParameter<String> refsSrcDSource = new RefParameter<String>();
                RefParameter<String> refSrcDBName = new RefParameter<String>();
                RefParameter<String> refSrcCaption = new RefParameter<String>();

                // Source and target each resolve to one table (header only) or two tables (header
                // h, detail d). The SQL below branches on that count.
                GetSQLDate(_Env, asBillTypeID[j], asSrcGrid[j], asSrcDSource[j], asSrcShowKey[j],

                        refSrcName, refSrcGridIndex, refSrcGridFilter, refsSrcDSource, refSrcDBName, refSrcCaption);

                String[] asSrcName = refSrcName.getValue();

                // GetSQLDate must set the grid index. Unboxing a null Integer throws
                // NullPointerException.
                int lSrcGridIndex = refSrcGridIndex.getValue();

                String sSrcGridFilter = refSrcGridFilter.getValue();

                String sSrcDSource = refsSrcDSource.getValue();

                String sSrcDBName = refSrcDBName.getValue();

                String sSrcCaption = refSrcCaption.getValue();

                // BillBrowse

                RefParameter<String[]> refTgtName = new RefParameter<String[]>();
                RefParameter<Integer> refTgtGridIndex = new RefParameter<Integer>();
                RefParameter<String> refTgtGridFilter = new RefParameter<String>();
                RefParameter<String> refsTgtDSource = new RefParameter<String>();
                RefParameter<String> refTgtDBName = new RefParameter<String>();
                RefParameter<String> refTgtCaption = new RefParameter<String>();

                GetSQLDate(_Env, lBillTypeID, asTgtGrid[0], asTgtDSource[0], asTgtShowKey[0],

                        refTgtName, refTgtGridIndex, refTgtGridFilter, refsTgtDSource, refTgtDBName, refTgtCaption);

                String[] asTgtName = refTgtName.getValue();

                int lTgtGridIndex = refTgtGridIndex.getValue();

                String sTgtGridFilter = refTgtGridFilter.getValue();

                String sTgtDSource = refsTgtDSource.getValue();

                String sTgtDBName = refTgtDBName.getValue();

                String sTgtCaption = refTgtCaption.getValue();

                // 生成SQL

                String sTgtJoin = "";

                // The target join is reused inside the source query's subquery. Target DSource and
                // filter text must use the aliases h and d.
                if (asTgtName.length == 1) {

                    sTgtJoin = asTgtName[0] + " h ";

                } else {

                    sTgtJoin = asTgtName[0] + " h join " + asTgtName[1] + " d on h.BillId=d.BillID ";
                }

                String sSQL = "";
                String sSQLBill = "";

                // C_

                if (asSrcName.length == 1) {

                    // For a header-only source, BillID doubles as BillDtlID, so the BillDtlID
                    // filter below works for both shapes. The grid filter is appended directly
                    // after a condition, so it must be empty or start with " and". The DBName text
                    // follows "Captions, ", so it must supply at least one column. For example,
                    // grid 2 and quote status 1 give "2 as GridIndex,1 as QuoteStatus,".
                    sSQL = "select h.BillID,h.No,h.BillTypeId,h.BillID as BillDtlID,h.Status,"

                            + String.valueOf(lSrcGridIndex) + " as GridIndex," + String.valueOf(iQuoteStatus) + " as QuoteStatus,"

                            + sSrcDSource + " as DSourceID,"

                            + "'" + asSrcShowKey[j] + "' as ShowKeys,"

                            + "'" + sSrcCaption + "' as Captions, "

                            + sSrcDBName

                            + " from " + asSrcName[0] + " h "

                            + " where h.BillTypeID=" + String.valueOf(asBillTypeID[j])

                            + sSrcGridFilter

                            + " and h.BillID in (select " + sTgtDSource + " as DSourceID"

                            + " from " + sTgtJoin

                            + " where h.BillTypeID=" + String.valueOf(lBillTypeID)

                            + sTgtGridFilter

                            + " and h.BillID=" + String.valueOf(lBillID) + ")";

                } else {

                    // With a detail table, source rows match on d.BillDtlID against the DSource
                    // column of this bill's target rows.
                    sSQL = "select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"

                            + String.valueOf(lSrcGridIndex) + " as GridIndex," + String.valueOf(iQuoteStatus) + " as QuoteStatus,"

                            + sSrcDSource + " as DSourceID,"

                            + "'" + asSrcShowKey[j] + "' as ShowKeys,"

                            + "'" + sSrcCaption + "' as Captions, "

                            + sSrcDBName

                            + " from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID "

                            + " where h.BillTypeID=" + String.valueOf(asBillTypeID[j])

                            + sSrcGridFilter

                            + " and d.BillDtlID in (select " + sTgtDSource + " as DSourceID"

                            + " from " + sTgtJoin

                            + " where h.BillTypeID=" + String.valueOf(lBillTypeID)

                            + sTgtGridFilter

                            + " and h.BillID=" + String.valueOf(lBillID) + ")";
                }

                // R: C_

                if (asTgtName.length == 1) {

                    // Selects only this bill's own rows. Each row's DSourceID names the source
                    // detail it came from.
                    sSQLBill = "select h.BillID,h.No,h.BillTypeId,h.BillID as BillDtlID,h.Status,"

                            + String.valueOf(lTgtGridIndex) + " as GridIndex," + String.valueOf(iQuoteStatus) + " as QuoteStatus,"

                            + sTgtDSource + " as DSourceID,"

                            + "'" + asTgtShowKey[0] + "' as ShowKeys,"

                            + "'" + sTgtCaption + "' as Captions, "

                            + sTgtDBName

                            + " from " + asTgtName[0] + " h "

                            + " where h.BillTypeID=" + String.valueOf(lBillTypeID)

                            + sTgtGridFilter

                            + " and h.BillID=" + String.valueOf(lBillID);

                } else {

                    sSQLBill = "select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"

                            + String.valueOf(lTgtGridIndex) + " as GridIndex," + String.valueOf(iQuoteStatus) + " as QuoteStatus,"

                            + sTgtDSource + " as DSourceID,"

                            + "'" + asTgtShowKey[0] + "' as ShowKeys,"

                            + "'" + sTgtCaption + "' as Captions, "

                            + sTgtDBName

                            + " from " + asTgtName[0] + " h join " + asTgtName[1] + " d on h.BillId=d.BillID "

                            + " where h.BillTypeID=" + String.valueOf(lBillTypeID)

                            + sTgtGridFilter

                            + " and h.BillID=" + String.valueOf(lBillID);
                }

                if (sSQL.length() > 0) {

                    // Both queries run again for every source type j. The target query returns the
                    // same rows each time.
                    BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, _Env);

                    BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, _Env);

                    int lLevel = 0;

                    // Rows are walked with bkNext at the end of each pass. Every branch must fall
                    // through to line 423, or the loop re-reads the same row.
                    int lRstCount = rstBill.bkSize();

                    for (int l = 0; l < lRstCount; l++) {

                        BillQuotePush oBillQuote = new BillQuotePush(); // 重新生成oBillQuote,确保不污染前面的数值

                        int iDSourceID = rstBill.bkGetInt("DSourceID");

                        // A DSourceID of 0 or less means the row cites no source and becomes a
                        // target-only node.
                        if (iDSourceID > 0) {

                            // Keeps only the source row this target row was copied from. If none
                            // matches, the target row is dropped, not added as a target-only node.
                            rstBillSetup.setFilter("BillDtlID=" + iDSourceID);

                            if (rstBillSetup.bkSize() > 0) {

                                // Only the first matching source row is used.
                                rstBillSetup.bkFirst();

                                oBillQuote.setSrcBillID(rstBillSetup.bkGetInt("BillId"));

                                oBillQuote.setSrcBillNo(rstBillSetup.bkGetString("No"));

                                oBillQuote.setSrcBillTypeID(rstBillSetup.bkGetInt("BillTypeId"));

                                oBillQuote.setSrcBillDtlID(rstBillSetup.bkGetInt("BillDtlID"));

                                oBillQuote.setSrcStatus(rstBillSetup.bkGetInt("Status"));

                                oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));

                                oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));

                                oBillQuote.setSrcShowText(GetFieldTexts(App.getEnv(ui), rstBillSetup));
                                // 新增子节点

                                oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));

                                oBillQuote.setTgtBillNo(rstBill.bkGetString("No"));

                                oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));

                                oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));

                                oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));

                                oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));

                                oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));

                                oBillQuote.setTgtShowText(GetFieldTexts(App.getEnv(ui), rstBill));

                                // lLevel is never changed here, so the level passed is always 0.
                                oBillQuote.setNodeKey(CheckNodeKey(mdlMapView.STR_ChildKey, VariantConvertor.toString(Integer.valueOf(oBillQuote.getTgtBillDtlID())), lLevel));

                                // For example, target grid index 1 gives the parent key "R:1".
                                String sParentNodeKey = mdlMapView.STR_RootKey + oBillQuote.getTgtGridIndex();

                                oBillQuote.setParentNodeKey(sParentNodeKey);

                                // For example, BillID 1001 and type 5 give "1001:5".
                                oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());

                                oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

                                AddQuotePush(oBillQuote);

                            }

                        } else {

                            // 无来源单据:只加入目标节点

                            int lBillDtlID = rstBill.bkGetInt("BillDtlID");

                            // For example, BillDtlID 37 at level 0 gives "C_37|0:0". The same
                            // target row comes back for every j and every setup, and the mColSetup
                            // check skips a key already there.
                            String sNodeKey = mdlMapView.STR_ChildKey + lBillDtlID + "|0:" + lLevel;

                            if (!mColSetup.containsKey(sNodeKey)) {

                                // -1 and "" mark that no source bill exists for this node.
                                oBillQuote.setSrcBillID(-1);

                                oBillQuote.setSrcBillNo("");

                                oBillQuote.setSrcBillTypeID(-1);

                                oBillQuote.setSrcBillDtlID(-1);

                                oBillQuote.setSrcStatus(-1);

                                oBillQuote.setSrcGridIndex(-1);

                                oBillQuote.setSrcDSourceID(-1);

                                oBillQuote.setSrcShowText("");

                                oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));

                                oBillQuote.setTgtBillNo(rstBill.bkGetString("No"));

                                oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));

                                oBillQuote.setTgtBillDtlID(lBillDtlID);

                                oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));

                                oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));

                                oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));

                                oBillQuote.setTgtShowText(GetFieldTexts(App.getEnv(ui), rstBill));

                                oBillQuote.setNodeKey(sNodeKey);

                                String sParentNodeKey = mdlMapView.STR_RootKey + oBillQuote.getTgtGridIndex();

                                oBillQuote.setParentNodeKey(sParentNodeKey);

                                oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());

                                oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

                                AddQuotePush(oBillQuote);
                            }

                        }

                        // Must run on every path, including rows that were skipped.
                        rstBill.bkNext();
                    }

                }

            }

        }

        // The returned array can be longer than the count and may hold the blank starting element.
        // Callers read only the first mlSetupCount entries.
        refBillQuote.refValue = maBillSetup;

        return mlSetupCount;

    }

}
