/*
 * Builds lists of BillQuotePush records that link a bill's rows to the rows they were quoted from,
 * pushed to or hooked to in stock, and runs the checks that block voiding, restarting or reversing
 * approval of a bill while linked bills are in the wrong state. The tree builders read the quote
 * or push setups of a bill type and resolve each side's tables, grid filter, source-ID column and
 * display columns through GetSQLDate and the Get*ByTypeID resolvers. They then query the database
 * and append results through AddQuotePush. Every builder shares the static array maBillSetup, its
 * count mlSetupCount and the node-key map mColSetup, which only GetSrcBillQuotes resets, so that
 * method must run before the others extend the same list. Resolver formulas and the bill-type
 * rowset are loaded once and kept in static fields for later calls. The Check* methods gather
 * offending bills into a message and throw BKError, and the void and restart checks share a record
 * in SCM_CheckStatusClosed.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import java.util.HashMap;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.ArrayList;
import com.vellelia.myerp.exception.BKError;
import java.math.BigDecimal;

public class mdlMapView {

//#region QuoteSetup

    //-----------------------------------
    // 引用设置

    private static BillQuotePush[] maBillSetup = null;
    /**
     * Number of pushes stored so far. maBillSetup starts as a one-element placeholder while this
     * is 0, so callers must read the returned count rather than the array length.
     */
    private static int mlSetupCount = 0;
    /**
     * Maps each node key to the 1-based position of its push in maBillSetup. It is created only in
     * GetSrcBillQuotes, so AddQuotePush and CheckNodeKey need that method to have run first.
     */
    private static HashMap<String, Integer> mColSetup;
    /**
     * Cached entries of the resolver formulas, read from metadata the first time a count is still
     * zero and reused after that. Each entry has the form "Value|QuoteStatus,SrcTypes|TgtTypes",
     * and entry 0 holds the default.
     */
    private static String[] maSrcGridIndex = null;
    private static int mlSrcGridIndexCount = 0;
    /**
     * Cache for B_GetTgtGridIndexByTypeID. Its entries name only target type specs after the
     * comma.
     */
    private static String[] maTgtGridIndex = null;
    private static int mlTgtGridIndexCount = 0;
    /**
     * Cache for B_GetSrcDSourceByTypeID. The value part of an entry is a field key that
     * CheckDSourceID later turns into a column name.
     */
    private static String[] maSrcDSource = null;
    private static int mlSrcDSourceCount = 0;
    /**
     * Cache for B_GetTgtDSourceByTypeID, which is filled and read like the source version.
     */
    private static String[] maTgtDSource = null;
    private static int mlTgtDSourceCount = 0;
    /**
     * Cache for B_GetSrcShowKeyByTypeID. Values are colon-separated field keys such as
     * RowNo1:ItemID:Qty.
     */
    private static String[] maSrcShowKey = null;
    private static int mlSrcShowKeyCount = 0;
    /**
     * Cache for B_GetTgtShowKeyByTypeID. It is used only when a setup gives no explicit target
     * show keys.
     */
    private static String[] maTgtShowKey = null;
    private static int mlTgtShowKeyCount = 0;
    /**
     * CP_BillType rows with ID above 0, ordered by ID. The rowset is loaded once and filtered per
     * call by GetBillTypeIDs, which restores its status afterwards.
     */
    private static BKRowSet mRstBillType = null;
    
    // 引用关系联查

    public final static String STR_RootKey = "R:";
    /**
     * Prefixes used in tree node keys. A child key is prefix + detail ID + "|" + counter + ":" +
     * level, and a grid root is R: + grid index. Several builders write these prefixes as literal
     * strings, so changing a constant here does not change those keys.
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

        // Starts a fresh upstream view of bill lBillID by replacing the shared array, count and
        // key map. Then, for every quote setup of the current type and every matching source type,
        // it pairs each of the bill's rows with the source row its DSource column points at.
        // maBillSetup begins as a single placeholder with count 0, and AddQuotePush overwrites
        // that slot on the first add.
        maBillSetup = new BillQuotePush[] { new BillQuotePush() };
        mlSetupCount = 0;
        mColSetup = new HashMap<String, Integer>();

        TypeQuoteSetup[] oSetups;
        RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();

        Env _Env = App.getEnv(ui);

        // Quote setups of the current bill type. Each one names a source type spec, a target type
        // and a quote status, which select the resolver entries below.
        int lCount = mdlBillType.GetQuoteSetup(_Env, lBillTypeID, refSetup);

        oSetups = refSetup.getValue();

        for (int i = 0; i < lCount; i++) {
            TypeQuoteSetup oSetup = oSetups[i];

            int iQuoteStatus = oSetup.getQuoteStatus();

            RefParameter<Integer[]> refBillTypeID = new RefParameter<Integer[]>();

            // Expands the setup's source spec into concrete type IDs. Every per-source array below
            // is index-aligned with asBillTypeID.
            int lBillTypeCount = GetBillTypeIDs(_Env, oSetup.getSrcBillTypeID(), refBillTypeID);

            Integer[] asBillTypeID = refBillTypeID.getValue();

            RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();

            // Grid, DSource field and show keys of each source type are resolved against the
            // setup's target type, because formula entries can restrict on both ends.
            GetSrcGridIndexByTypeID(_Env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), refSrcGrid);

            Integer[] asSrcGrid = refSrcGrid.getValue();

            RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();

            GetSrcDSourceByTypeID(_Env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), refSrcDSource);

            String[] asSrcDSource = refSrcDSource.getValue();

            RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();

            GetSrcShowKeyByTypeID(_Env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), oSetup.getSrcShowKey(), refSrcShowKey);

            String[] asSrcShowKey = refSrcShowKey.getValue();

            RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();

            // The current bill is the target side here, so the target resolvers return one-element
            // arrays for lBillTypeID.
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

                // Turns the source type's grid, DSource field and show keys into table names,
                // filter, column name and caption text for the SQL below.
                GetSQLDate(_Env, asBillTypeID[j], asSrcGrid[j], asSrcDSource[j], asSrcShowKey[j],

                        refSrcName, refSrcGridIndex, refSrcGridFilter, refsSrcDSource, refSrcDBName, refSrcCaption);

                String[] asSrcName = refSrcName.getValue();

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

                // Target descriptors depend only on the setup, so each pass over j recomputes the
                // same values for the current bill.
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

                // FROM clause for the current bill. A head-only grid gives one table, and a detail
                // grid gives head joined to detail on BillID, which lets the filter and DSource
                // column refer to either alias.
                if (asTgtName.length == 1) {

                    sTgtJoin = asTgtName[0] + " h ";

                } else {

                    sTgtJoin = asTgtName[0] + " h join " + asTgtName[1] + " d on h.BillId=d.BillID ";
                }

                String sSQL = "";
                String sSQLBill = "";

                // C_

                if (asSrcName.length == 1) {

                    // Head-only source: BillID is also selected as BillDtlID, so the later
                    // BillDtlID filter can match source bills by header ID. The subquery keeps
                    // only source bills whose ID appears in the current bill's DSource column.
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

                    // Detail source: source detail rows are matched by BillDtlID against the
                    // DSource values of the current bill. The ten fixed columns come before the
                    // show columns, which GetFieldTexts depends on.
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

                    // Reads the current bill's own rows in the same column layout, with its
                    // DSource value and show columns, so each row can be looked up against the
                    // source rowset.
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

                    // Source rows are fetched once per source type and then filtered per target
                    // row, instead of querying once per row.
                    BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, _Env);

                    BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, _Env);

                    int lLevel = 0;

                    int lRstCount = rstBill.bkSize();

                    // Walks the current bill's rows by cursor, and bkNext at the end of the body
                    // advances to the next row.
                    for (int l = 0; l < lRstCount; l++) {

                        BillQuotePush oBillQuote = new BillQuotePush(); // 重新生成oBillQuote,确保不污染前面的数值

                        // A positive DSourceID means the row was quoted. A value of 0 or below,
                        // including the literal -1 that CheckDSourceID gives for a missing field,
                        // makes it a target-only node.
                        int iDSourceID = rstBill.bkGetInt("DSourceID");

                        if (iDSourceID > 0) {

                            // Narrows the source rowset to the referenced row. For example,
                            // DSourceID 57 gives the filter BillDtlID=57, and for a head-only
                            // source that matches the bill whose BillID is 57.
                            rstBillSetup.setFilter("BillDtlID=" + iDSourceID);

                            // When no source row matches the reference, the row adds nothing in
                            // this pass. When several match, only the first is used.
                            if (rstBillSetup.bkSize() > 0) {

                                rstBillSetup.bkFirst();

                                oBillQuote.setSrcBillID(rstBillSetup.bkGetInt("BillId"));

                                oBillQuote.setSrcBillNo(rstBillSetup.bkGetString("No"));

                                oBillQuote.setSrcBillTypeID(rstBillSetup.bkGetInt("BillTypeId"));

                                oBillQuote.setSrcBillDtlID(rstBillSetup.bkGetInt("BillDtlID"));

                                oBillQuote.setSrcStatus(rstBillSetup.bkGetInt("Status"));

                                oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));

                                oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));

                                // Display text is built from the ShowKeys and Captions columns
                                // embedded in the query. That is why each query selects them as
                                // string literals.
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

                                // Level 0 places the row at the top of the upstream tree.
                                // CheckNodeKey bumps the counter when the same detail ID already
                                // has a node, so one row can appear once per source it links to.
                                oBillQuote.setNodeKey(CheckNodeKey(mdlMapView.STR_ChildKey, VariantConvertor.toString(Integer.valueOf(oBillQuote.getTgtBillDtlID())), lLevel));

                                // Rows hang under a grid root keyed R: plus the target grid index.
                                // For example, grid 1 gives parent R:1. The root nodes themselves
                                // are not created in this method.
                                String sParentNodeKey = mdlMapView.STR_RootKey + oBillQuote.getTgtGridIndex();

                                oBillQuote.setParentNodeKey(sParentNodeKey);

                                oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());

                                oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

                                AddQuotePush(oBillQuote);

                            }

                        } else {

                            // 无来源单据:只加入目标节点

                            int lBillDtlID = rstBill.bkGetInt("BillDtlID");

                            // Uses the same key CheckNodeKey would try first at level 0. The
                            // containsKey check stops a sourceless row from being added again when
                            // the target query repeats for the next source type.
                            String sNodeKey = mdlMapView.STR_ChildKey + lBillDtlID + "|0:" + lLevel;

                            if (!mColSetup.containsKey(sNodeKey)) {

                                // -1 and empty strings mark that the node has no source. Consumers
                                // of BillQuotePush can test getSrcBillID for -1.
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

                        // Advances the target cursor whether or not a push was added, so a row
                        // without a matching source does not stall the loop.
                        rstBill.bkNext();
                    }

                }

            }

        }

        // Hands the shared array to the caller. Its length can exceed the meaningful entries only
        // in the placeholder case, so the returned count is authoritative.
        refBillQuote.refValue = maBillSetup;

        return mlSetupCount;

    }

	/**
	 * Walks upstream from one row and recurses through its sources, adding a node for the row and
	 * one for each source found. refLevel and refParentNodeKey are in-out values: the recursion
	 * writes back the level and the key of the last node it added, and the caller hangs its own
	 * node under that key, so the topmost source ends up closest to the root.
	 */
	public static int GetBillQuotes(BillViewer ui, RefParameter<Integer> refLevel,
			RefParameter<String> refParentNodeKey, int lBillID, String sBillNo, int lBillTypeID,
			int lBillDtlID, int lDsourceID, int lStatus, int lGridIndex, String sShowText,
			int lQuoteStatus, RefParameter<BillQuotePush[]> aBillQuote) throws Throwable
	{
		// Keys made in this call use one level below the incoming level. The increments near the
		// returns bring the level back up.
		int lLevel = refLevel.getValue() - 1;
		String sParentNodeKey = refParentNodeKey.getValue();

		// 先把自已本单放入集合
		if ((lDsourceID <= 0))
		{
			// A row without a source (lDsourceID 0 or below) becomes a node with -1 source fields
			// under the incoming parent key. Its own key then becomes the parent handed back to
			// the caller.
			BillQuotePush oBillQuote = new BillQuotePush();

			oBillQuote.setSrcBillID(-1);
			oBillQuote.setSrcBillNo("");
			oBillQuote.setSrcBillTypeID(-1);
			oBillQuote.setSrcBillDtlID(-1);
			oBillQuote.setSrcStatus(-1);
			oBillQuote.setSrcGridIndex(-1);
			oBillQuote.setSrcDSourceID(-1);
			oBillQuote.setSrcShowText("");

			oBillQuote.setTgtBillID(lBillID);
			oBillQuote.setTgtBillNo(sBillNo);
			oBillQuote.setTgtBillTypeID(lBillTypeID);
			oBillQuote.setTgtBillDtlID(lBillDtlID);
			oBillQuote.setTgtStatus(lStatus);
			oBillQuote.setTgtGridIndex(lGridIndex);
			oBillQuote.setTgtDSourceID(lDsourceID);
			oBillQuote.setTgtShowText(sShowText);

			// Node数据
			oBillQuote.setNodeKey(CheckNodeKey("C_", VariantConvertor.toString(Integer.valueOf(oBillQuote.getTgtBillDtlID())), lLevel));
			oBillQuote.setParentNodeKey(sParentNodeKey);
			oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());
			oBillQuote.setQuoteStatus(lQuoteStatus);
			sParentNodeKey = oBillQuote.getNodeKey();

			mdlMapView.AddQuotePush(oBillQuote);

			// Undoes the decrement. At incoming level 0 the walk ends here. Trace: level 0 gives
			// lLevel -1, so the key ends ":-1", then lLevel returns to 0 and the method returns
			// level 0 with this node's key.
			lLevel++;
			if (lLevel == 0)
			{
				refLevel.refValue = lLevel;
				refParentNodeKey.refValue = sParentNodeKey;
				aBillQuote.refValue = maBillSetup;
				return mlSetupCount;
			}
		}

		// A row with a source needs its type's quote setups to know which source types and tables
		// might hold lDsourceID.
		Env env = App.getEnv(ui);
		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		int lCount = mdlBillType.GetQuoteSetup(env, lBillTypeID, refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		TypeQuoteSetup oSetup;

		for (int i = 0; i < lCount; i++)
		{
			oSetup = oSetups[i];
			
			int iQuoteStatus = oSetup.getQuoteStatus();
			
			RefParameter<Integer[]> refBillTypeID = new RefParameter<Integer[]>();
			int lBillTypeCount = GetBillTypeIDs(env, oSetup.getSrcBillTypeID(), refBillTypeID);
			Integer[] asBillTypeID = refBillTypeID.getValue();

			// 源单据的表体ID
			RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();
			GetSrcGridIndexByTypeID(env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(),refSrcGrid);
			Integer[] asSrcGrid = refSrcGrid.getValue();

			// 源单据的DSourceID,根据单据类型判断
			RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
			GetSrcDSourceByTypeID(env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(),refSrcDSource);
			String[] asSrcDSource = refSrcDSource.getValue();

			// 源单据的显示字段
			RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
			GetSrcShowKeyByTypeID(env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), oSetup.getSrcShowKey(), refSrcShowKey);
			String[] asSrcShowKey = refSrcShowKey.getValue();

			// 根据返回的源单据类型，检索对应的字段
			for (int j = 0; j < lBillTypeCount; j++)
			{
				RefParameter<String[]> refSrcName = new RefParameter<String[]>();
				RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
				RefParameter<String> refSrcGridFilter = new RefParameter<String>();
				RefParameter<String> refsSrcDSource = new RefParameter<String>();
				RefParameter<String> refSrcDBName = new RefParameter<String>();
				RefParameter<String> refSrcCaption = new RefParameter<String>();
				GetSQLDate(env, asBillTypeID[j], asSrcGrid[j], asSrcDSource[j],
						asSrcShowKey[j], refSrcName, refSrcGridIndex, refSrcGridFilter,
						refsSrcDSource, refSrcDBName, refSrcCaption);

				String[] asSrcName = refSrcName.getValue();
				int lSrcGridIndex = refSrcGridIndex.getValue();
				String sSrcGridFilter = refSrcGridFilter.getValue();
				String sSrcDSource = refsSrcDSource.getValue();
				String sSrcDBName = refSrcDBName.getValue();
				String sSrcCaption = refSrcCaption.getValue();
				String sSQL = "";
				// A head-only source is matched by h.BillID and a detail source by d.BillDtlID.
				// Both are compared with lDsourceID, the single source reference of this row.
				if (asSrcName.length == 1)
					sSQL = "select h.BillID,h.No,h.BillTypeId," 
							+ "h.BillID as BillDtlID," 
							+ "h.Status,"
							+ lSrcGridIndex + " as GridIndex," 
							+ iQuoteStatus + " as QuoteStatus," 
							+ sSrcDSource + " as DSourceID," 
							+ "'" + asSrcShowKey[j] + "' as ShowKeys,'" 
							+ sSrcCaption + "' as Captions, " 
							+ sSrcDBName + " from " + asSrcName[0]
							+ " h " 
							+ " where h.BillTypeID=" + asBillTypeID[j] + sSrcGridFilter
							+ " and h.BillID =" + lDsourceID;
				else
					sSQL = "select h.BillID,h.No,h.BillTypeId,"
						+ "d.BillDtlID," + "h.Status," 
						+ lSrcGridIndex + " as GridIndex,"
						+ iQuoteStatus + " as QuoteStatus," 
						+ sSrcDSource + " as DSourceID,"
						+ "'" + asSrcShowKey[j] + "' as ShowKeys,'" 
						+ sSrcCaption + "' as Captions, " 
						+ sSrcDBName + " from " + asSrcName[0]
						+ " h join " + asSrcName[1] + " d on h.BillId=d.BillID " 
						+ " where h.BillTypeID=" + asBillTypeID[j] + sSrcGridFilter
						+ " and d.BillDtlID =" + lDsourceID;
				if (sSQL.length() > 0)
				{
					// Each matching source row yields one node for the current row and drives one
					// recursive step further upstream.
					BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
					int lRstCount = rstBillSetup.bkSize();
					for (int l = 0; l < lRstCount; l++)
					{
						BillQuotePush oBillQuote = new BillQuotePush();

						// 源单据属性
						oBillQuote.setSrcBillID(rstBillSetup.bkGetInt("BillId"));
						oBillQuote.setSrcBillNo(rstBillSetup.bkGetString("No"));
						oBillQuote.setSrcBillTypeID(rstBillSetup.bkGetInt("BillTypeId"));
						oBillQuote.setSrcBillDtlID(rstBillSetup.bkGetInt("BillDtlID"));
						oBillQuote.setSrcStatus(rstBillSetup.bkGetInt("Status"));
						oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
						oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
						oBillQuote.setSrcShowText(GetFieldTexts(App.getEnv(ui), rstBillSetup));

						// 目标单据属性
						oBillQuote.setTgtBillID(lBillID);
						oBillQuote.setTgtBillNo(sBillNo);
						oBillQuote.setTgtBillTypeID(lBillTypeID);
						oBillQuote.setTgtBillDtlID(lBillDtlID);
						oBillQuote.setTgtStatus(lStatus);
						oBillQuote.setTgtGridIndex(lGridIndex);
						oBillQuote.setTgtDSourceID(lDsourceID);
						oBillQuote.setTgtShowText(sShowText);

						// The key is computed before recursing, with this call's level, while this
						// node is not yet in mColSetup.
						oBillQuote.setNodeKey(CheckNodeKey("C_", VariantConvertor.toString(Integer.valueOf(oBillQuote.getTgtBillDtlID())), lLevel));
						int quoteStatus = rstBillSetup.bkGetInt("QuoteStatus");
						// Recurses on the source row with its own DSourceID. refLevel still holds
						// the caller's level because this call has only read it so far.
						GetBillQuotes(ui, refLevel, refParentNodeKey, oBillQuote.getSrcBillID(),
								oBillQuote.getSrcBillNo(), oBillQuote.getSrcBillTypeID(),oBillQuote.getSrcBillDtlID(), oBillQuote.getSrcDSourceID(),
								oBillQuote.getSrcStatus(), oBillQuote.getSrcGridIndex(), oBillQuote.getSrcShowText(), quoteStatus, aBillQuote);

						// Picks up what the recursion wrote back. Trace: row B with source S,
						// where S has no source, called at level 0; S's call adds S and returns
						// level 0 and S's key; B is then added beneath S, and B's call ends with
						// level 1 and B's key.
						lLevel = refLevel.getValue();
						sParentNodeKey = refParentNodeKey.getValue();
						oBillQuote.setParentNodeKey(sParentNodeKey);
						oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());
						oBillQuote.setQuoteStatus(quoteStatus);
						// The node just built becomes the parent handed back. With several source
						// rows, the last one processed wins.
						sParentNodeKey = oBillQuote.getNodeKey();

						mdlMapView.AddQuotePush(oBillQuote);
						rstBillSetup.bkNext();
					}
				}
			}
		}

		// Restores the level from the start of this call plus one and publishes it together with
		// the last parent key, so the caller continues the chain below this call's nodes.
		lLevel++;
		refLevel.refValue = lLevel;
		refParentNodeKey.refValue = sParentNodeKey;
		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}

	/**
	 * Resolves one bill type and grid into the six values the query builders put into SQL: table
	 * names, grid index, grid filter, source-ID column, show columns and captions. Outputs are set
	 * only when the type's bill key exists in the metadata tables; otherwise the RefParameters
	 * keep what they held.
	 */
	private static void GetSQLDate(Env env, int lBillTypeID, int lGrid, String sDSource,
			String sShowKey, RefParameter<String[]> asSrcName, RefParameter<Integer> lSrcGridIndex,
			RefParameter<String> sSrcGridFilter, RefParameter<String> sSrcDSource,
			RefParameter<String> sSrcDBName, RefParameter<String> sSrcCaption) throws Throwable
	{
		String sBillKey = mdlBillType.GetBillKeyByID(env, lBillTypeID);
		if (BillUIHelp.getBillMetaData().MetaTables.exists(sBillKey))
		{
			BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sBillKey);
			// A negative grid gives only the head table. Callers use the array length to choose
			// between head-only and joined SQL.
			asSrcName.refValue = GetTableNameByGridIndex(oTable, lGrid);
			lSrcGridIndex.refValue =lGrid;
			String sFilter = GetGridFilter(oTable, lGrid);
			// Prefixing " and " lets callers append the filter to a WHERE clause. For example,
			// "Qty>0" becomes " and Qty>0", and an empty filter adds nothing.
			if (sFilter.length() > 0)   
			{
				sFilter = " and " + sFilter;
			}
			sSrcGridFilter.refValue = sFilter;
			// Yields the field's database column or the literal -1. Either way, the value can be
			// selected as DSourceID.
			sSrcDSource.refValue = CheckDSourceID(oTable, sDSource);
			sSrcDBName.refValue = GetFieldDBColumnNames(oTable, sShowKey);
			sSrcCaption.refValue = GetFieldCaptions(oTable, sShowKey);
		}
	}

	/**
	 * Chooses a grid index for each source type. Entries after the first are scanned in order, and
	 * the first whose QuoteStatus equals lQuoteStatus, whose source spec holds the type and whose
	 * optional target spec holds sBillTypeID wins. Example: entries "1|" and "2|3,A|B" give grid 2
	 * for status 3 with matching types, and grid 1 otherwise.
	 */
	public static int GetSrcGridIndexByTypeID(Env env,int lQuoteStatus, Integer[] asBillTypeID, int sBillTypeID, RefParameter<Integer[]> refGridIndex) throws Throwable
	{
		int lCount = asBillTypeID.length;
		Integer[] asGridIndex = new Integer[lCount];

		// Metadata is taken from the target type, but it matters only on the first load, because
		// the formula entries are cached for all later calls.
		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();
		// A count of 0 or below means the formula was never loaded. If it loads empty, it is read
		// again on the next call.
		if (mlSrcGridIndexCount <= 0)
		{
			// 公共函数的 SrcGridIndex|QuoteStatus,SrcBillTypeID|TgtBillTypeID
			RefParameter<String[]> refSrcGridIndex = new RefParameter<String[]>();
			mlSrcGridIndexCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_GetSrcGridIndexByTypeID", ";", refSrcGridIndex);
			maSrcGridIndex = refSrcGridIndex.getValue();
		}

		// 第一项为默认的表体ID
		String[] sParas = StringUtil.split(maSrcGridIndex[0], ",");
		// Only a first entry with an empty QuoteStatus part supplies a default. Otherwise the
		// literal grid 1 below is used.
		String[] asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		String sValue = ""; // 默认值

		// 第一项未填写QuoteStatus时，作为默认的表体ID
		if (asBillPara[1].length() <= 0)
			sValue = asBillPara[0];
		
		// 执行判断
		Boolean bHas = false;
		// Index i follows asBillTypeID, so asGridIndex[i] is the grid for the i-th source type.
		for (int i = 0; i < lCount; i++)
		{
			for (int j = 1; j < mlSrcGridIndexCount; j++)
			{
				sParas = StringUtil.split(maSrcGridIndex[j], ",");
				asBillPara = StringUtil.split(sParas[0], "|");
				
				// The entry's QuoteStatus is compared as a number after VariantConvertor.toInt, so
				// "03" and "3" match alike.
				if(lQuoteStatus==VariantConvertor.toInt(asBillPara[1]))
				{
					// 判断匹配的源单是否在搜索单据中
					String[] asTypePara = StringUtil.split(sParas[1], "|");
					if (mdlBillType.IsInBillTypeByID(env, asBillTypeID[i], asTypePara[0]))
					{
						// 如果未指定目标单
						if (asTypePara.length <= 1)
						{
							asGridIndex[i] = VariantConvertor.toInt(asBillPara[0]);
							bHas = true;
							break;
						}
						else
						{
							// 判断是否是指定匹配的目标单
							if (mdlBillType.IsInBillTypeByID(env, sBillTypeID, asTypePara[1]))
							{
								asGridIndex[i] = VariantConvertor.toInt(asBillPara[0]);
								bHas = true;
								break;
							}
							else
							{
								bHas = false;
							}
						}
					}
					else
					{
						bHas = false;
					}
				}
			}

			// 如果没有指定的表格，
			if (!bHas)
			{
				// Fallback when the scan ends without a match: the default entry's value, or grid
				// 1 when there is no default.
				if (sValue.length() <= 0)
				{
					asGridIndex[i] = 1; // 1的时候就是表体ID=1
				}
				else
				{
					asGridIndex[i] = VariantConvertor.toInt(sValue);
				}
			}
		}

		refGridIndex.refValue = asGridIndex;

		return lCount;
	}

	/**
	 * Chooses a single grid index for a target type. Entries have the form
	 * "Grid|QuoteStatus,TgtSpec", and only the first type spec after the comma is tested. The
	 * result goes in a one-element array and the method returns 1.
	 */
	public static int GetTgtGridIndexByTypeID(Env env, int lQuoteStatus, int sBillTypeID, RefParameter<Integer[]> refGridIndex) throws Throwable
	{
		Integer[] asGridIndex = new Integer[1];

		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();
		if (mlTgtGridIndexCount <= 0)
		{
			// 公共函数 TgtGridIndex|QuoteStatus,TgtBillTypeID
			RefParameter<String[]> refTgtGridIndex = new RefParameter<String[]>();
			mlTgtGridIndexCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_GetTgtGridIndexByTypeID", ";", refTgtGridIndex);
			maTgtGridIndex = refTgtGridIndex.getValue();
		}

		// 第一项为默认的表体ID
		String[] sParas = StringUtil.split(maTgtGridIndex[0], ",");
		String[] asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		String sValue = ""; // 默认值

		// 第一项未填写QuoteStatus时，作为默认的表体ID
		if (asBillPara[1].length() <= 0)
			sValue = asBillPara[0];
			
		// 执行判断
		Boolean bHas = false;
		for (int j = 1; j < mlTgtGridIndexCount; j++)
		{
			sParas = StringUtil.split(maTgtGridIndex[j], ",");
			asBillPara = StringUtil.splitHasNVL(sParas[0], "|");

			// The first entry whose status and target spec both match ends the scan. A status
			// match with a non-matching spec keeps scanning.
			if(lQuoteStatus==VariantConvertor.toInt(asBillPara[1]))
			{
				// 判断目标单是否在指定单据中
				String[] asTypePara = StringUtil.split(sParas[1], "|");
				if (mdlBillType.IsInBillTypeByID(env, sBillTypeID, asTypePara[0]))
				{
					asGridIndex[0] = VariantConvertor.toInt(asBillPara[0]);
					bHas = true;
					break;
				}
				else
				{
					bHas = false;
				}
			}
		}

		// 如果没有指定的表格，
		if (!bHas)
		{
			// Without a match, the default entry applies, and without a default the grid is 1.
			if (sValue.length() <= 0)
			{
				asGridIndex[0] = 1; // 1的时候就是表体ID=1
			}
			else
			{
				asGridIndex[0] = VariantConvertor.toInt(sValue);
			}
		}

		refGridIndex.refValue = asGridIndex;
		return 1;
	}

	/**
	 * Chooses the field key holding the source reference for each source type. It uses the same
	 * entry format and matching order as the grid resolver, with the value part naming a field
	 * instead of a grid.
	 */
	public static int GetSrcDSourceByTypeID(Env env,int lQuoteStatus, Integer[] asBillTypeID,int sBillTypeID, RefParameter<String[]> refDSource) throws Throwable
	{
		int lCount = asBillTypeID.length;
		String[] asDSource = new String[lCount];


		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();
		if (mlSrcDSourceCount <= 0)
		{
			// 公共函数 SrcDSourceField|QuoteStatus,SrcBillTypeID|TgtBillTypeID
			RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
			mlSrcDSourceCount = mdlCommon.GetParaArrayByExpFormula(metaData,"B_GetSrcDSourceByTypeID", ";", refSrcDSource);
			maSrcDSource = refSrcDSource.getValue();
		}

		// 第一项为默认的DSource字段
		String[] sParas = StringUtil.split(maSrcDSource[0], ",");
		String[] asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		String sValue = ""; // 默认值

		// 第一项未填写QuoteStatus时，作为默认的DSource字段
		if (asBillPara[1].length() <= 0)
			sValue = asBillPara[0];
		
		// 执行判断
		Boolean bHas = false;
		for (int i = 0; i < lCount; i++)
		{
			for (int j = 1; j < mlSrcDSourceCount; j++)
			{
				sParas = StringUtil.split(maSrcDSource[j], ",");
				asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
				
				// Matches QuoteStatus first. The source spec is tested against the i-th source
				// type and the optional target spec against sBillTypeID.
				if(lQuoteStatus==VariantConvertor.toInt(asBillPara[1]))
				{
					// 判断匹配的源单是否在搜索单据中
					String[] asTypePara = StringUtil.split(sParas[1], "|");
					if (mdlBillType.IsInBillTypeByID(env, asBillTypeID[i], asTypePara[0]))
					{
						// 如果未指定目标单
						if (asTypePara.length <= 1)
						{
							asDSource[i] = asBillPara[0];
							bHas = true;
							break;
						}
						else
						{
							// 判断是否是指定匹配的目标单
							if (mdlBillType.IsInBillTypeByID(env, sBillTypeID, asTypePara[1]))
							{
								asDSource[i] = asBillPara[0];
								bHas = true;
								break;
							}
							else
							{
								bHas = false;
							}
						}
					}
					else
					{
						bHas = false;
					}
				}
			}

			// 如果没有指定的字段，
			if (!bHas)
			{
				if (sValue.length() <= 0)
				{
					// Without a match or a default, the field key DSourceID is used.
					asDSource[i] = "DSourceID";
				}
				else
				{
					asDSource[i] = sValue;
				}
			}
		}

		refDSource.refValue = asDSource;
		return lCount;
	}

	/**
	 * One-element counterpart for a target type. Entries are "Field|QuoteStatus,TgtSpec", with the
	 * default taken from the first entry or DSourceID.
	 */
	public static int GetTgtDSourceByTypeID(Env env, int lQuoteStatus,int sBillTypeID, RefParameter<String[]> refDSource) throws Throwable
	{
		String[] asDSource = new String[1];

		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();
		if (mlTgtDSourceCount <= 0)
		{
			// 公共函数  TgtDSourceField|QuoteStatus,TgtBillTypeID
			RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();
			mlTgtDSourceCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_GetTgtDSourceByTypeID", ";", refTgtDSource);
			maTgtDSource = refTgtDSource.getValue();
		}

		// 第一项为默认的DSource字段
		String[] sParas = StringUtil.split(maTgtDSource[0], ",");
		String[] asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		String sValue = ""; // 默认值

		// 第一项未填写QuoteStatus时，作为默认的DSource字段
		if (asBillPara[1].length() <= 0)
			sValue = asBillPara[0];
			
		// 执行判断
		Boolean bHas  = false;
		for (int j = 1; j < mlTgtDSourceCount; j++)
		{
			sParas = StringUtil.split(maTgtDSource[j], ",");
			asBillPara = StringUtil.split(sParas[0], "|");

			// The first entry whose status matches and whose first type spec holds sBillTypeID
			// supplies the field key.
			if(lQuoteStatus==VariantConvertor.toInt(asBillPara[1]))
			{
				// 判断目标单是否在指定单据中
				String[] asTypePara = StringUtil.split(sParas[1], "|");
				if (mdlBillType.IsInBillTypeByID(env, sBillTypeID, asTypePara[0]))
				{
					asDSource[0] = asBillPara[0];
					bHas = true;
					break;
				}
				else
				{
					bHas = false;
				}
			}
		}

		// 如果没有指定的字段，
		if (!bHas)
		{
			if (sValue.length() <= 0)
			{
				asDSource[0] = "DSourceID";
			}
			else
			{
				asDSource[0] =sValue;
			}
		}

		refDSource.refValue = asDSource;
		return 1;
	}

	/**
	 * Chooses colon-separated show keys for each source type. Explicit keys in sShowKeys, in the
	 * form "TypeID|Keys;TypeID|Keys", take precedence over the formula. For example,
	 * "12|RowNo1:ItemID" gives type 12 the keys RowNo1:ItemID without consulting the formula.
	 */
	public static int GetSrcShowKeyByTypeID(Env env, int lQuoteStatus, Integer[] asBillTypeID, int sBillTypeID,
			String sShowKeys, RefParameter<String[]> refShowKey) throws Throwable {
		int lCount = asBillTypeID.length;
		String[] asShowKey;

		String sValue;
		String[] sParas;
		String[] asBillPara;
		String[] asTypePara;

		Boolean bHas;
		int i;
		int j;

		asShowKey = refShowKey.getValue();

		String[] asBillShowKey = StringUtil.split(sShowKeys, ";");
		int lShowKeyCount = 0;
		// An empty sShowKeys counts as zero explicit entries, whatever the split returns.
		if (sShowKeys.length() <= 0) {
			lShowKeyCount = 0;
		} else {
			lShowKeyCount = asBillShowKey.length;
		}
		HashMap<Integer, String> oColShowKey = new HashMap<Integer, String>();

		for (i = 0; i < lShowKeyCount; i++) {
			String[] asBill = StringUtil.split(asBillShowKey[i], "|");
			oColShowKey.put(VariantConvertor.toInt(asBill[0]), asBill[1]);
		}

		// Copies any array the caller already put in refShowKey into one sized to the source
		// types, so the result always has lCount slots.
		String[] destArray = new String[lCount];
		if (asShowKey != null) {
		    System.arraycopy(asShowKey, 0, destArray, 0, asShowKey.length);
		}
		asShowKey = destArray;

		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();

		if (mlSrcShowKeyCount <= 0) {
			RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
			mlSrcShowKeyCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_GetSrcShowKeyByTypeID", ";",
					refSrcShowKey);
			maSrcShowKey = refSrcShowKey.getValue();
		}

		sParas = StringUtil.split(maSrcShowKey[0], ",");
		asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		sValue = "";
		if (asBillPara[1].length() <= 0) {
			sValue = asBillPara[0];
		}

		bHas = false;
		for (i = 0; i < lCount; i++) {
			// Types with explicit keys, or types already resolved earlier in this call, are read
			// from the map.
			if (!oColShowKey.containsKey(asBillTypeID[i])) {
				for (j = 1; j < mlSrcShowKeyCount; j++) {
					sParas = StringUtil.split(maSrcShowKey[j], ",");
					asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
					// The formula is scanned like the grid resolver, with status first, then the
					// source spec, then the optional target spec.
					if (lQuoteStatus == VariantConvertor.toInt(asBillPara[1])) {
						asTypePara = StringUtil.split(sParas[1], "|");
						if (mdlBillType.IsInBillTypeByID(env, asBillTypeID[i], asTypePara[0])) {
							if (asTypePara.length <= 1) {
								asShowKey[i] = asBillPara[0];
								bHas = true;
								break;
							} else if (mdlBillType.IsInBillTypeByID(env, sBillTypeID, asTypePara[1])) {
								asShowKey[i] = asBillPara[0];
								bHas = true;
								break;
							} else {
								bHas = false;
							}
						} else {
							bHas = false;
						}
					}
				}

				if (!bHas) {
					if (sValue.length() <= 0) {
						// Fallback keys when neither a formula entry nor a default applies.
						asShowKey[i] = "RowNo1:ItemID:Qty";
					} else {
						asShowKey[i] = sValue;
					}
				}
				// Remembering the resolved keys means a type ID listed twice in asBillTypeID gets
				// the same keys without rescanning.
				oColShowKey.put(asBillTypeID[i], asShowKey[i]);
			} else {
				asShowKey[i] = oColShowKey.get(asBillTypeID[i]);
			}
		}
		refShowKey.refValue = asShowKey;
		return lCount;
	}

	/**
	 * Chooses target show keys. A non-empty sShowKeys wins by taking the text after "|" in its
	 * first entry, with its type part not compared. Otherwise the formula entry for lQuoteStatus
	 * whose spec holds sBillTypeID is used, then the default, then RowNo1:ItemID:Qty.
	 */
	public static int GetTgtShowKeyByTypeID(Env env, int lQuoteStatus, int sBillTypeID, String sShowKeys,
			RefParameter<String[]> refShowKey) throws Throwable {
		String[] asShowKey = new String[1];

		String sValue;
		String[] sParas;
		String[] asBillPara;
		String[] asTypePara;

		Boolean bHas;
		int j;

		String[] asBillShowKey = StringUtil.split(sShowKeys, ";");
		int lShowKeyCount = asBillShowKey.length;

		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();

		if (mlTgtShowKeyCount <= 0) {
			RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();
			mlTgtShowKeyCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_GetTgtShowKeyByTypeID", ";",
					refTgtShowKey);
			maTgtShowKey = refTgtShowKey.getValue();
		}

		sParas = StringUtil.split(maTgtShowKey[0], ",");
		asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		sValue = "";
		if (asBillPara[1].length() <= 0) {
			sValue = asBillPara[0];
		}

		bHas = false;
		if (lShowKeyCount <= 0) {
			for (j = 1; j < mlTgtShowKeyCount; j++) {
				sParas = StringUtil.split(maTgtShowKey[j], ",");
				asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
				if (lQuoteStatus == VariantConvertor.toInt(asBillPara[1])) {
					asTypePara = StringUtil.split(sParas[1], "|");
					if (!mdlBillType.IsInBillTypeByID(env, sBillTypeID, asTypePara[0])) {
						bHas = false;
					} else {
						asShowKey[0] = asBillPara[0];
						bHas = true;
						break;
					}
				}
			}

			if (!bHas) {
				if (sValue.length() <= 0) {
					asShowKey[0] = "RowNo1:ItemID:Qty";
				} else {
					asShowKey[0] = sValue;
				}
			}
		} else {
			// For example, "5|No:Qty;7|RowNo1" yields No:Qty regardless of sBillTypeID.
			asShowKey[0] = StringUtil.split(asBillShowKey[0], "|")[1];
		}
		refShowKey.refValue = asShowKey;

		return 1;
	}

	/**
	 * Turns a bill type spec into IDs by filtering the cached CP_BillType rowset. The IDs come in
	 * the rowset's order, which the query sorts by ID, and the count is returned.
	 */
	public static int GetBillTypeIDs(Env env, String sBillTypes, RefParameter<Integer[]> asBillTypeID) throws Throwable {
		String sWhere;

		sWhere = GetBillTypeSQLWhere(sBillTypes);
		String sRowSetStatus;

		// The rowset is queried once and kept for later calls, so bill types added later are not
		// seen by this cached copy.
		if (mRstBillType == null) {
			String sSQL = "select ID,BillClass,BussType,Essence,CostEssence,CostSource from CP_BillType where ID>0 "
					+ "order by ID";
			mRstBillType = BillMidLib.MBillContext_DBQuery(sSQL, env);
		}

		// Saving the rowset status before filtering lets the restore below undo the filter, so one
		// call's filter does not carry over into the next.
		sRowSetStatus = mRstBillType.getRowSetStatus();

		// An empty spec yields an empty where-clause, so no filter is applied and the IDs come
		// from the rowset's view as it was on entry.
		if (sWhere.length() > 0) {
			mRstBillType.setFilter(sWhere);
		}

		mRstBillType.bkFirst();
		int lCount = mRstBillType.bkSize();
		Integer[] iBillTypeID = new Integer[lCount];
		int i;
		for (i = 0; i < lCount; i++) {
			iBillTypeID[i] = mRstBillType.bkGetInt("ID");
			mRstBillType.bkNext();
		}
		asBillTypeID.refValue = iBillTypeID;

		mRstBillType.setRowSetStatus(sRowSetStatus);

		return lCount;
	}

	/**
	 * Example: "0:1&5;2" gives "((BillClass=0 or BillClass=1) and (BussType=5)) or
	 * ((BillClass=2))". Parts are ANDed, values within a part are ORed, and entries are ORed.
	 */
	private static String GetBillTypeSQLWhere(String sBillTypes) {
		String sGetBillTypeSQLWhere = "";

		// Entries are separated by ';', each one "BillClass&BussType&Essence&CostEssence&CostSource",
		// with the allowed values of a part separated by ':'.
		String[] asBill = StringUtil.split(sBillTypes, ";");
		for (int j = 0; j < asBill.length; j++) {
			String sWhere = "";
			String[] asBillType = StringUtil.split(asBill[j], "&");
			int lCount = asBillType.length;
			if ((lCount > 0) && (asBillType[0].length() > 0)) {
				String[] asType = StringUtil.split(asBillType[0], ":");
				String sTemp = "";
				for (int i = 0; i < asType.length; i++) {
					sTemp = sTemp + " or BillClass=" + asType[i];

				}
				// The offset 4 equals the length of the leading " or " joiner, which mid removes
				// so the group starts with the first condition.
				sWhere = "(" + StringUtil.mid(sTemp, 4) + ")";
			}

			// Later parts are ANDed onto the first. A missing or empty part adds no condition for
			// that column.
			if ((lCount > 1) && (asBillType[1].length() > 0)) {
				String[] asType = StringUtil.split(asBillType[1], ":");
				String sTemp = "";
				for (int i = 0; i < asType.length; i++) {
					sTemp = sTemp + " or BussType=" + asType[i];
				}
				sWhere = sWhere + " and (" + StringUtil.mid(sTemp, 4) + ")";
			}
			if ((lCount > 2) && (asBillType[2].length() > 0)) {
				String[] asType = StringUtil.split(asBillType[2], ":");
				String sTemp = "";
				for (int i = 0; i < asType.length; i++) {
					sTemp = sTemp + " or Essence=" + asType[i];
				}
				sWhere = sWhere + " and (" + StringUtil.mid(sTemp, 4) + ")";
			}
			if ((lCount > 3) && (asBillType[3].length() > 0)) {
				String[] asType = StringUtil.split(asBillType[3], ":");
				String sTemp = "";
				for (int i = 0; i < asType.length; i++) {
					sTemp = sTemp + " or CostEssence=" + asType[i];
				}
				sWhere = sWhere + " and (" + StringUtil.mid(sTemp, 4) + ")";
			}
			if ((lCount > 4) && (asBillType[4].length() > 0)) {
				String[] asType = StringUtil.split(asBillType[4], ":");
				String sTemp = "";
				for (int i = 0; i < asType.length; i++) {
					sTemp = sTemp + " or CostSource=" + asType[i];
				}
				sWhere = sWhere + " and (" + StringUtil.mid(sTemp, 4) + ")";
			}

			// Each entry is wrapped in its own parentheses before ORing, so its internal ANDs bind
			// first.
			sGetBillTypeSQLWhere = sGetBillTypeSQLWhere + " or (" + sWhere + ")";
		}
		return StringUtil.mid(sGetBillTypeSQLWhere, 4);
	}

	/**
	 * Finds the first free key for a detail ID and level by raising the counter. For example, if
	 * C_57|0:0 is taken, the result is C_57|1:0. Keys are checked against mColSetup, so a key
	 * counts as used only after AddQuotePush stores it.
	 */
	private static String CheckNodeKey(String sKey, String sBillDtlID, int Level) {
		String sNodeKey;
		int i = 0;
		sNodeKey = sKey + sBillDtlID + "|" + i + ":" + Level;
		while (mColSetup.containsKey(sNodeKey)) {
			i = i + 1;
			sNodeKey = sKey + sBillDtlID + "|" + i + ":" + Level;
		}
		return sNodeKey;
	}

	/**
	 * Returns the field's database column, or the literal -1 when the key is not in the table.
	 * With -1, queries select a constant that is never positive, so rows count as having no
	 * source.
	 */
	private static String CheckDSourceID(BillMetaLinkedTable oTable, String sDSourceKey) {
		BillMetaFieldCollection oFields = oTable.MetaFields;
		String sDSource = "";
		if (oFields.exists(sDSourceKey)) {
			sDSource = oFields.Item(sDSourceKey).DBColumnName;
		} else {
			sDSource = "-1";
		}

		return sDSource;
	}

	/**
	 * Maps colon-separated field keys to their database columns, joined with commas for a SELECT
	 * list. mid with offset 1 drops the leading comma.
	 */
	private static String GetFieldDBColumnNames(BillMetaLinkedTable oTable, String sKeys) {
		BillMetaFieldCollection oFields = oTable.MetaFields;
		String[] asKey = StringUtil.split(sKeys, ":");
		String sTexts = "";
		for (int i = 0; i < asKey.length; i++) {
			String sText = "";
			if (oFields.exists(asKey[i])) {
				sText = oFields.Item(asKey[i]).DBColumnName;
			} else {
				sText = "";
			}
			sTexts = sTexts + "," + sText;
		}

		return StringUtil.mid(sTexts, 1);
	}

	/**
	 * Builds the matching caption list with colons, in the same key order as the column list.
	 * GetFieldTexts later splits it on ":" to pair captions with values.
	 */
	private static String GetFieldCaptions(BillMetaLinkedTable oTable, String sKeys) {
		BillMetaFieldCollection oFields = oTable.MetaFields;
		String[] asKey = StringUtil.split(sKeys, ":");
		String sTexts = "";
		for (int i = 0; i < asKey.length; i++) {
			String sText = "";
			if (oFields.exists(asKey[i])) {
				sText = oFields.Item(asKey[i]).Caption;
			} else {
				sText = "";
			}
			sTexts = sTexts + ":" + sText;
		}

		return StringUtil.mid(sTexts, 1);
	}

	/**
	 * Formats the show columns of the current row as caption-value pairs. Each pair is preceded by
	 * a full-width comma and joined with a full-width colon, so the text starts with a separator.
	 */
	private static String GetFieldTexts(Env env, BKRowSet oRst) throws Throwable {
		// The bill type of the row itself chooses the metadata, so rows of different types in one
		// view are formatted with their own fields.
		String sBillKey = mdlBillType.GetBillKeyByID(env, oRst.bkGetInt("BillTypeID"));
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sBillKey);
		String[] asShowKey = StringUtil.split(oRst.bkGetString("ShowKeys"), ":");
		String[] asCaption = StringUtil.split(oRst.bkGetString("Captions"), ":");

		String sTexts = "";
		// Relies on the column layout every builder here produces: ten fixed columns, from BillID
		// to Captions, followed by one column per show key. The offset 11 + i is read against that
		// layout.
		for (int i = 0; i < asShowKey.length; i++) {
			sTexts = sTexts + "，" + asCaption[i] + "："
					+ GetExportFieldText(env, oTable, asShowKey[i], oRst.bkGetString(11 + i), false);
		}

		return sTexts;
	}

	/**
	 * Head-only when the grid is negative. Otherwise the head table plus the table bound to that
	 * grid, returned as a one- or two-element array that callers use to choose the join form.
	 */
	private static String[] GetTableNameByGridIndex(BillMetaLinkedTable oTable, int lGridIndex) {
		String sTableNames = "";
		if (lGridIndex < 0) {
			sTableNames = oTable.HeadTableName();
		} else {
			sTableNames = oTable.HeadTableName() + ":"
					+ oTable.TableName(Integer.valueOf(oTable.GetTableIndexByGridIndex(lGridIndex)));
		}
		return StringUtil.split(sTableNames, ":");
	}

	/**
	 * A negative grid has no grid metadata, so no filter applies. Otherwise the grid's Filter text
	 * is returned as configured.
	 */
	private static String GetGridFilter(BillMetaLinkedTable oTable, int lGridIndex) {
		if (lGridIndex < 0) {
			return "";
		} else {
			return oTable.getUIGrid(lGridIndex).Filter;
		}
	}

	/**
	 * Adds the current bill's own rows as top-level nodes for the downstream view, with no source
	 * fields and under grid roots. Only a source type equal to lBillTypeID produces a query, so
	 * other types resolved from the push setup are skipped.
	 */
	public static int GetTgtBillPushs(BillViewer ui, int lBillID, int lBillTypeID, RefParameter<BillQuotePush[]> refBillQuote) throws Throwable {
		String[] asSrcName;
		String sSQLBill;
		String sSrcDBName;
		int lRstCount;
		String sNodeKey;
		String sParentNodeKey;
		TypeQuoteSetup oSetup;
		BKRowSet rstBill;
		int lSrcGridIndex;
		String sSrcGridFilter;
		String sSrcDSource;
		String sSrcCaption;
		Env env = App.getEnv(ui);
		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		int lCount = mdlBillType.GetPushSetup(env, lBillTypeID, refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		for (int i = 0; i < lCount; i++) {
			oSetup = oSetups[i];
			int iQuoteStatus = oSetup.getQuoteStatus();
			RefParameter<Integer[]> refBillTypeID = new RefParameter<Integer[]>();
			int lBillTypeCount = GetBillTypeIDs(env, oSetup.getSrcBillTypeID(), refBillTypeID);
			Integer[] asBillTypeID = refBillTypeID.getValue();

			RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();
			GetSrcGridIndexByTypeID(env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), refSrcGrid);
			Integer[] asSrcGrid = refSrcGrid.getValue();
			RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
			GetSrcDSourceByTypeID(env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), refSrcDSource);
			String[] asSrcDSource = refSrcDSource.getValue();

			RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
			GetSrcShowKeyByTypeID(env, iQuoteStatus, asBillTypeID, oSetup.getTgtBillTypeID(), oSetup.getSrcShowKey(), refSrcShowKey);
			String[] asSrcShowKey = refSrcShowKey.getValue();

			for (int j = 0; j < lBillTypeCount; j++) {
				sSQLBill = "";
				// The push setup's source spec can expand to several types. The current bill is
				// read only once for the entry matching its own type.
				if (asBillTypeID[j] == lBillTypeID) {
					RefParameter<String[]> refSrcName = new RefParameter<String[]>();
					RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
					RefParameter<String> refSrcGridFilter = new RefParameter<String>();
					RefParameter<String> refsSrcDSource = new RefParameter<String>();
					RefParameter<String> refSrcDBName = new RefParameter<String>();
					RefParameter<String> refSrcCaption = new RefParameter<String>();

					GetSQLDate(env, asBillTypeID[j], asSrcGrid[j], asSrcDSource[j], asSrcShowKey[j],
							refSrcName, refSrcGridIndex, refSrcGridFilter, refsSrcDSource, refSrcDBName, refSrcCaption);
					asSrcName = refSrcName.getValue();
					lSrcGridIndex = refSrcGridIndex.getValue();
					sSrcGridFilter = refSrcGridFilter.getValue();
					sSrcDSource = refsSrcDSource.getValue();
					sSrcDBName = refSrcDBName.getValue();
					sSrcCaption = refSrcCaption.getValue();

					if (asSrcName.length == 1) {
						// Head-only grids report BillID as BillDtlID, so the node key and the
						// later downstream lookup use the header ID.
						sSQLBill = "select h.BillID,h.No,h.BillTypeId,h.BillID as BillDtlID,h.Status,"
								+ lSrcGridIndex + " as GridIndex," + iQuoteStatus + " as QuoteStatus,"
								+ sSrcDSource + " as DSourceID,'" + asSrcShowKey[j] + "' as ShowKeys,'" + sSrcCaption
								+ "' as Captions, " + sSrcDBName
								+ " from " + asSrcName[0] + " h "
								+ " where h.BillTypeID=" + asBillTypeID[j]
								+ sSrcGridFilter + " and h.BillID=" + lBillID;

					} else {
						sSQLBill = "select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"
								+ lSrcGridIndex + " as GridIndex," + iQuoteStatus + " as QuoteStatus,"
								+ sSrcDSource + " as DSourceID,'" + asSrcShowKey[j] + "' as ShowKeys,'"
								+ sSrcCaption + "' as Captions, " + sSrcDBName
								+ " from " + asSrcName[0] + " h join " + asSrcName[1]
								+ " d on h.BillId=d.BillID "
								+ " where h.BillTypeID=" + asBillTypeID[j]
								+ sSrcGridFilter + " and h.BillID=" + lBillID;

					}
				}
				if (sSQLBill.length() > 0) {
					rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);
					int lLevel = 0;
					lRstCount = rstBill.bkSize();
					for (int l = 0; l < lRstCount; l++) {
						BillQuotePush oBillQuote = new BillQuotePush();
						int lBillDtlID = rstBill.bkGetInt("BillDtlID");
						// Same key form as the first CheckNodeKey candidate at level 0. An
						// existing key is skipped, so a row already added by an earlier builder in
						// the same session is not added twice.
						sNodeKey = "C" + "_" + lBillDtlID + "|" + 0 + ":" + lLevel;
						if (!mColSetup.containsKey(sNodeKey)) {
							// 上游单据行内容
							oBillQuote.setSrcBillID(-1);
							oBillQuote.setSrcBillNo("");
							oBillQuote.setSrcBillTypeID(-1);
							oBillQuote.setSrcBillDtlID(-1);
							oBillQuote.setSrcStatus(-1);
							oBillQuote.setSrcGridIndex(-1);
							oBillQuote.setSrcDSourceID(-1);
							oBillQuote.setSrcShowText("");
							// 下游单据行内容
							oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
							oBillQuote.setTgtBillNo(rstBill.bkGetString("No"));
							oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
							oBillQuote.setTgtBillDtlID(lBillDtlID);
							oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
							oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
							oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
							oBillQuote.setTgtShowText(GetFieldTexts(App.getEnv(ui), rstBill));

							oBillQuote.setNodeKey(sNodeKey);
							// Parent is R: plus the row's grid index, matching the roots used by
							// GetSrcBillQuotes.
							sParentNodeKey = "R" + ":" + oBillQuote.getTgtGridIndex();
							oBillQuote.setParentNodeKey(sParentNodeKey);
							oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());

							oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));
							AddQuotePush(oBillQuote);
						}
						rstBill.bkNext();
					}
				}
			}
		}
		refBillQuote.refValue = maBillSetup;

		return mlSetupCount;
	}

	/**
	 * Finds rows directly downstream of one row. For each push setup, it selects target-type rows
	 * whose DSource column equals lBillDtlID and adds each as a child under the incoming parent
	 * key, with this row as source. It does not recurse.
	 */
	public static int GetBillPushs(BillViewer ui, RefParameter<Integer> refLevel,
			RefParameter<String> refParentNodeKey, int lBillID, String sBillNo,
			int lBillTypeID, int lBillDtlID, int lDsourceID, int lStatus,
			int lGridIndex, String sShowText, int lQuoteStatus,
			RefParameter<BillQuotePush[]> aBillQuote) throws Throwable {
		Env env = App.getEnv(ui);

		// Children are keyed one level below. The decrement before returning hands back the same
		// level, and the parent key is returned unchanged too.
		int lLevel = refLevel.getValue() + 1;
		String sParentNodeKey = refParentNodeKey.getValue();
		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		int lCount = mdlBillType.GetPushSetup(env, lBillTypeID, refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		String sSQL;
		for (int i = 0; i < lCount; i++) {
			TypeQuoteSetup oSetup = oSetups[i];
			int iQuoteStatus = oSetup.getQuoteStatus();
			// The target type comes from the setup rather than a resolved spec, so one push setup
			// yields one target query.
			int iBillTypeID = oSetup.getTgtBillTypeID();

			RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();
			GetTgtGridIndexByTypeID(env, iQuoteStatus, iBillTypeID, refTgtGrid);
			Integer[] asTgtGrid = refTgtGrid.getValue();
			RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();
			GetTgtDSourceByTypeID(env, iQuoteStatus, iBillTypeID, refTgtDSource);
			String[] asTgtDSource = refTgtDSource.getValue();
			RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();
			GetTgtShowKeyByTypeID(env, iQuoteStatus, iBillTypeID,
					oSetup.getTgtShowKey(), refTgtShowKey);
			String[] asTgtShowKey = refTgtShowKey.getValue();

			RefParameter<String[]> refTgtName = new RefParameter<String[]>();
			RefParameter<Integer> refTgtGridIndex = new RefParameter<Integer>();
			RefParameter<String> refTgtGridFilter = new RefParameter<String>();
			RefParameter<String> refsTgtDSource = new RefParameter<String>();
			RefParameter<String> refTgtDBName = new RefParameter<String>();
			RefParameter<String> refTgtCaption = new RefParameter<String>();
			GetSQLDate(env, iBillTypeID, asTgtGrid[0], asTgtDSource[0],
					asTgtShowKey[0], refTgtName, refTgtGridIndex,
					refTgtGridFilter, refsTgtDSource, refTgtDBName,
					refTgtCaption);

			String[] asTgtName = refTgtName.getValue();
			int lTgtGridIndex = refTgtGridIndex.getValue();
			String sTgtGridFilter = refTgtGridFilter.getValue();
			String sTgtDSource = refsTgtDSource.getValue();
			String sTgtDBName = refTgtDBName.getValue();
			String sTgtCaption = refTgtCaption.getValue();

			sSQL = "";
			// Matching the DSource column against lBillDtlID finds target rows that reference this
			// row. For a head-only source, lBillDtlID carries the header BillID.
			if (asTgtName.length == 1)
			{
				sSQL = "select h.BillID,h.No,h.BillTypeId,h.BillID as BillDtlID,h.Status,"
						+ lTgtGridIndex
						+ " as GridIndex,"
						+ iQuoteStatus
						+ " as QuoteStatus,"
						+ sTgtDSource
						+ " as DSourceID,"
						+ "'"
						+ asTgtShowKey[0]
						+ "' as ShowKeys,'"
						+ sTgtCaption
						+ "' as Captions, "
						+ sTgtDBName
						+ " from "
						+ asTgtName[0]
						+ " h "
						+ " where h.BillTypeID="
						+ iBillTypeID
						+ sTgtGridFilter
						+ " and "
						+ sTgtDSource + "=" + lBillDtlID;
			} else
			{
				sSQL = "select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"
						+ lTgtGridIndex
						+ " as GridIndex,"
						+ iQuoteStatus
						+ " as QuoteStatus,"
						+ sTgtDSource
						+ " as DSourceID,"
						+ "'"
						+ asTgtShowKey[0]
						+ "' as ShowKeys,'"
						+ sTgtCaption
						+ "' as Captions, "
						+ sTgtDBName
						+ " from "
						+ asTgtName[0]
						+ " h join "
						+ asTgtName[1]
						+ " d on h.BillId=d.BillID "
						+ " where h.BillTypeID="
						+ iBillTypeID
						+ sTgtGridFilter
						+ " and " + sTgtDSource + "=" + lBillDtlID;
			}
			if (sSQL.length() > 0) {
				BKRowSet rstBillSetup = BillMidLib
						.MBillContext_DBQuery(sSQL, env);
				int lRstCount = rstBillSetup.bkSize();
				for (int l = 0; l < lRstCount; l++) {
					BillQuotePush oBillQuote = new BillQuotePush();
					oBillQuote.setSrcBillID(lBillID);
					oBillQuote.setSrcBillNo(sBillNo);
					oBillQuote.setSrcBillTypeID(lBillTypeID);
					oBillQuote.setSrcBillDtlID(lBillDtlID);
					oBillQuote.setSrcStatus(lStatus);
					oBillQuote.setSrcGridIndex(lGridIndex);
					oBillQuote.setSrcDSourceID(lDsourceID);
					oBillQuote.setSrcShowText(sShowText);
					oBillQuote.setTgtBillID(rstBillSetup.bkGetInt("BillId"));
					oBillQuote.setTgtBillNo(rstBillSetup.bkGetString("No"));
					oBillQuote.setTgtBillTypeID(rstBillSetup
							.bkGetInt("BillTypeId"));
					oBillQuote.setTgtBillDtlID(rstBillSetup
							.bkGetInt("BillDtlID"));
					oBillQuote.setTgtStatus(rstBillSetup.bkGetInt("Status"));
					oBillQuote
							.setTgtGridIndex(rstBillSetup.bkGetInt("GridIndex"));
					oBillQuote
							.setTgtDSourceID(rstBillSetup.bkGetInt("DSourceID"));
					oBillQuote.setTgtShowText(GetFieldTexts(App.getEnv(ui),
							rstBillSetup));
					// Built directly with counter 0 instead of through CheckNodeKey. A row reached
					// twice gets the same key, and AddQuotePush then maps that key to the newer
					// push.
					oBillQuote
							.setNodeKey("C_" + oBillQuote.getTgtBillDtlID()
									+ "|0:" + lLevel);
					int quoteStatus=rstBillSetup.bkGetInt("QuoteStatus");
					oBillQuote.setParentNodeKey(sParentNodeKey);
					oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":"
							+ oBillQuote.getTgtBillTypeID());
					oBillQuote.setQuoteStatus(quoteStatus);
					AddQuotePush(oBillQuote);
					rstBillSetup.bkNext();
				}
			}
		}
		lLevel--;
		refLevel.refValue = lLevel;
		refParentNodeKey.refValue = sParentNodeKey;
		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}

	/**
	 * Convenience overload that leaves line breaks in the text.
	 */
	public static String GetExportFieldText(Env env,
			BillMetaLinkedTable oTable, String sFieldKey, String vValue)
			throws Throwable {
		return GetExportFieldText(env, oTable, sFieldKey, vValue, false);
	}

	/**
	 * Turns a stored value into display text by the field's metadata. Item IDs show dictionary
	 * CODE and NAME, combobox values show their captions, and status fields take captions from the
	 * workflow. Anything else is returned as given, including every value of a field key the table
	 * lacks.
	 */
	public static String GetExportFieldText(Env env,
			BillMetaLinkedTable oTable, String sFieldKey, String vValue,
			Boolean bKeyEnter) throws Throwable {
		String sGetExportFieldText = "";

		BillMetaFieldCollection oFields = oTable.MetaFields;
		if (oFields.exists(sFieldKey)) {
			BillMetaField oField = oFields.Item(sFieldKey);
			if (oField.FieldType == EBillFieldType.ebftItemID
					|| oField.FieldType == EBillFieldType.ebftMultiItemID) {
				// The value is converted to an int, and IDs of 0 or below, or IDs missing from the
				// dictionary, give empty text instead of the raw number.
				int lDicComboID = VariantConvertor.toInt(vValue);
				IDictionary oDic = BKDictionarys.INSTANCE
						.getDictionaryInstance(env, oField.getItemKey());
				if (lDicComboID > 0) {
					if (oDic.existsItem(lDicComboID)) {
						sGetExportFieldText = oDic.getFieldValue(lDicComboID,
								"CODE")
								+ " "
								+ oDic.getFieldValue(lDicComboID, "NAME");
					} else {
						sGetExportFieldText = "";
					}
				} else {
					sGetExportFieldText = "";
				}
			} else if (oField.ControlType == EControlType.etCOMBOBOX) {
				if (oField.FieldType == EBillFieldType.ebftStatus) {
					// Status fields use the statuses reachable in the bill's workflow rather than
					// the combobox's own list.
					String sStatus = pGetUsedStatus(oTable.Key);
					sGetExportFieldText = GetComboxCaption(oField, vValue,
							sStatus);
				} else {
					sGetExportFieldText = GetComboxCaption(oField, vValue);
				}
			} else if (oField.ControlType == EControlType.etGRID) {

				// Grid cells use their own caption format, and only combo-edit cells are
				// translated. Other cell types return the stored value.
				if (oField.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOEDIT) {

					if (oField.FieldType == EBillFieldType.ebftStatus) {

						String sStatus = pGetUsedStatus(oTable.Key);

						sGetExportFieldText = GetGridComboxCaption(oField,
								vValue, sStatus);
					} else {
						sGetExportFieldText = GetGridComboxCaption(oField,
								vValue);

					}
				} else {
					sGetExportFieldText = vValue;
				}
			} else {
				sGetExportFieldText = vValue;
			}
			// Removes CR LF pairs. Neither character is special in a regular expression, so
			// replaceAll matches them literally, and a lone CR or LF stays.
			if (bKeyEnter) {
				sGetExportFieldText = sGetExportFieldText.replaceAll(
						String.valueOf(new char[] { (char) 13, (char) 10 }),
						"");
			}
		} else {
			sGetExportFieldText = vValue;
		}
		return sGetExportFieldText;
	}

	private static String GetComboxCaption(BillMetaField oFld, String vValue)
			throws Throwable {
		return GetComboxCaption(oFld, vValue, "");
	}

	/**
	 * Looks the value up in parallel lists of captions and values. Example: captions
	 * "Open;Closed", values "0;1" and value "1" give "Closed". A later matching entry overrides an
	 * earlier one, and with no match the raw value is returned.
	 */
	private static String GetComboxCaption(BillMetaField oFld, String vValue,
			String sStatus) throws Throwable {
		String sGetComboxCaption = "";
		BillMetaUIComboBox oCombox = oFld.getMetaUIComboBox();
		String[] asCaption = null;
		String[] asValue = null;
		// The status list comes as "Caption,Value;Caption,Value", as built by pGetUsedStatus, and
		// is split into the same parallel lists.
		if (oFld.FieldType == EBillFieldType.ebftStatus) {
			String[] aStatus = sStatus.split(";");
			asCaption = new String[aStatus.length];
			asValue = new String[aStatus.length];
			String[] sTmp = null;
			for (int i = 0; i < aStatus.length; i++) {
				sTmp = aStatus[i].split(",");

				asCaption[i] = sTmp[0];
				asValue[i] = sTmp[1];
			}

		} else {
			asCaption = oCombox.Caption.split(";");
			asValue = oCombox.Value.split(";");
		}

		for (int l = 0; l < asCaption.length; l++) {
			if (VariantConvertor.toString(asValue[l]).equals(
					VariantConvertor.toString(vValue))) {
				sGetComboxCaption = asCaption[l];
			}
		}
		if (sGetComboxCaption.length() <= 0) {
			sGetComboxCaption = vValue;
		}
		return sGetComboxCaption;
	}

	private static String GetGridComboxCaption(BillMetaField oFld, String vValue)
			throws Throwable {
		return GetGridComboxCaption(oFld, vValue, "");
	}

	/**
	 * Reads each Value entry as "caption,value", compares its second part with vValue and returns
	 * the first part. A later match overrides an earlier one, and with no match the raw value is
	 * returned.
	 */
	private static String GetGridComboxCaption(BillMetaField oFld,
			String vValue, String sStatus) throws Throwable {
		String sGetGridComboxCaption = "";
		BillMetaUIComboBox oCombox = oFld.getMetaUIComboBox();

		String[] asCaption = null;
		String[] asValue = null;
		if (oFld.FieldType == EBillFieldType.ebftStatus) {
			String[] aStatus = sStatus.split(";");
			asCaption = new String[aStatus.length];
			asValue = new String[aStatus.length];
			String[] sTmp = null;
			for (int i = 0; i < aStatus.length; i++) {
				sTmp = aStatus[i].split(",");

				asCaption[i] = sTmp[0];
				asValue[i] = sTmp[1];
			}

		} else {
			asCaption = oCombox.Caption.split(";");
			asValue = oCombox.Value.split(";");
		}

		for (int l = 0; l < asValue.length; l++) {
			String[] asTmp = asValue[l].split(",");
			if (VariantConvertor.toString(asTmp[1]).equals(
					VariantConvertor.toString(vValue))) {
				sGetGridComboxCaption = asTmp[0];
			}
		}
		if (sGetGridComboxCaption.length() <= 0) {
			sGetGridComboxCaption = vValue;
		}
		return sGetGridComboxCaption;
	}

	/**
	 * Lists the statuses a bill's workflow can be in, as "Caption,Value" pairs joined with ";".
	 * Keys are collected in first-seen order from each item's StatusKey and each result's
	 * NextStatusKey without duplicates, and keys absent from the status collection are dropped.
	 */
	private static String pGetUsedStatus(String sBillKey) {


		BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables
				.Item(sBillKey).getLinkedTable();

		BillMetaWorkFlow oWork = linkTbl.MetaWorkFlow;
		ArrayList<String> statusList = new ArrayList<String>();

		for (int i = 0; i < oWork.Count(); i++) {
			BillMetaWorkFlowItem oItem = oWork.Item(i);
			// Duplicates are removed by list search, so a status reached from several items
			// appears once, at its first position.
			if (!statusList.contains(oItem.StatusKey)) {
				statusList.add(oItem.StatusKey);
			}

			for (int resultIndex = 0; resultIndex < oItem.Count(); resultIndex++) {
				BillMetaWFResult oWFRet = oItem.Item(resultIndex);
				if (!statusList.contains(oWFRet.NextStatusKey)) {
					statusList.add(oWFRet.NextStatusKey);
				}
			}

		}

		BillMetaStatusCollection oStatusCol = linkTbl.getParentMetaData()
				.getStatusCollection();
		String sRet = "";
		for (int i = 0; i < statusList.size(); i++) {
			BillMetaStatus oStatus = oStatusCol.Item(statusList.get(i));
			if (oStatus != null) {
				sRet += oStatus.Caption + "," + oStatus.Value + ";";
			}
		}
		// Drops the trailing ";" added after the last pair. An empty list stays empty.
		sRet = sRet.length() > 0 ? sRet.substring(0, sRet.length() - 1) : sRet;

		return sRet;
	}

	// Appends the push to the array and maps its node key to its 1-based position.
	private static void AddQuotePush(BillQuotePush oBillQuote) {
		// Grows the array by exactly one slot per call, copying the old entries, so array length
		// and count stay equal after the first add.
		BillQuotePush[] tDestArray = new BillQuotePush[mlSetupCount + 1];
		if (maBillSetup != null) {
			System.arraycopy(maBillSetup, 0, tDestArray, 0, maBillSetup.length);
		}

		maBillSetup = tDestArray;
		maBillSetup[mlSetupCount] = oBillQuote;

		mlSetupCount++;
		// Stores the count after incrementing, which is the new push's 1-based position. A
		// repeated key is remapped to the newest push, and the older entry stays in the array.
		mColSetup.put(oBillQuote.getNodeKey(), mlSetupCount);

	}

	/**
	 * Returns null for an unknown key. The 1-based position stored by AddQuotePush is turned back
	 * into an array index.
	 */
	public static BillQuotePush GetBillQuotePushByKey(String sKey) {
		if (mColSetup.containsKey(sKey)) {
			return maBillSetup[mColSetup.get(sKey) - 1];
		} else {
			return null;
		}
	}

	/**
	 * Returns an empty string without opening the frmFieldSelect form when both the type ID list
	 * and the type spec are empty. Otherwise it opens the form and returns the keys it reports.
	 */
	public static String GetFieldSelect(BillViewer oUIDoc, int lQuoteStatus,
			String sBillTypeIDs, String sBillType, String sFieldKeys)
			throws Throwable {
		if (sBillTypeIDs.length() <= 0 && sBillType.length() <= 0) {
			return "";
		} else {
			frmFieldSelect frmField = new frmFieldSelect(oUIDoc);
			frmField.Action(oUIDoc, lQuoteStatus, sBillTypeIDs, sBillType,
					sFieldKeys);

			return frmField.getMsReturnKeys();
		}
	}
	
	/** 给定一个出库单据明细，查它挂接的入库来源单据 */
	static public int GetBillStockIn(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote) throws Throwable {
		// 目标物理单据
		int lTgtGridIndex = GetTgtStockInGridIndex(lBillTypeID);
		// Pairs one detail row, recorded as OSBDETAILID in SCM_INVENTORYHOOK, with each row
		// recorded as ISBDETAILID in its hook rows. Each pair becomes a stock node under an S_
		// grid root. Show keys, captions and columns are fixed here rather than resolved from
		// setups.
		String sTgtShowKey = "RowNo1:ItemID:Qty";
		String sTgtCaption = "序:物料:数量";
		String sTgtDBName = "RowNo1,ItemID,Qty";
		
		// Target side: one row per hook row of this detail, carrying the ISBDETAILID as DSourceID
		// and HOOKQTY as Qty, joined to the detail's bill data. The exists clause keeps items
		// whose CP_MaterialAW row has StockMananged=1.
		String sSQLBill = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty  from (select ISBDETAILID as DSourceID,OSBDETAILID as BillDtlID,HOOKQTY as Qty from SCM_INVENTORYHOOK where OSBDETAILID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lTgtGridIndex+" as GridIndex,0 as QuoteStatus,"+
				"'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+
				sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
						" where d.BillDtlID="+lBillDtlID+") SB on IH.BillDtlID=SB.BillDtlID"+
						" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		final Env env = App.getEnv(ui);
		BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);

		// 源物理单据
		int lSrcGridIndex = GetSrcStockInGridIndex(env, lBillTypeID);
		String sSrcShowKey = "RowNo1:ItemID:Qty:HookQty";
		String sSrcCaption = "序:物料:数量:来源基本数量";
		String sSrcDBName = "RowNo1,ItemID,Qty";

		// Source side: bill data for each ISBDETAILID hooked from the same detail. IH.HookQty is
		// selected after the three show columns to supply the fourth show key, HookQty.
		String sSQL = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,0 as DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from (select ISBDETAILID as BillDtlID,HOOKQTY from SCM_INVENTORYHOOK where OSBDETAILID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,0 as QuoteStatus,"+
					"'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
					") SB on IH.BillDtlID=SB.BillDtlID"+
					" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// Each target row's DSourceID filters the source rowset to its paired row, and only the
		// first match is used.
		for (int l = 0, lRstCount = rstBill.bkSize(); l < lRstCount; l++) {
			rstBillSetup.setFilter("BillDtlID=" + rstBill.bkGetInt("DSourceID"));
			if (rstBillSetup.bkSize() > 0) {
				rstBillSetup.bkFirst();
				BillQuotePush oBillQuote = new BillQuotePush();
				oBillQuote.setSrcBillID( rstBillSetup.bkGetInt("BillId"));
				oBillQuote.setSrcBillNo( rstBillSetup.bkGetString("No"));
				oBillQuote.setSrcBillTypeID( rstBillSetup.bkGetInt("BillTypeId"));
				oBillQuote.setSrcBillDtlID( rstBillSetup.bkGetInt("BillDtlID"));
				oBillQuote.setSrcStatus( rstBillSetup.bkGetInt("Status"));
				oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
				oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
				oBillQuote.setSrcShowText( GetFieldTexts(App.getEnv(ui), rstBillSetup));
				
				oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
				oBillQuote.setTgtBillNo( rstBill.bkGetString("No"));
				oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
				oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
				oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
				oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
				oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
				oBillQuote.setTgtShowText( GetFieldTexts(App.getEnv(ui), rstBill));
				
				// Stock keys combine both detail IDs. For example, source 40 and target 57 at
				// level 2 give S_C_40|57|0:2, and CheckNodeKey raises the counter on repeats.
				oBillQuote.setNodeKey( CheckNodeKey("S_C_", oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
				// Nodes hang under S_ plus the target grid index. For example, grid 1 gives S_1.
				String sParentNodeKey = "S_" + oBillQuote.getTgtGridIndex();
				oBillQuote.setParentNodeKey( sParentNodeKey);
				// Unlike the quote views, the node is labelled with the source bill's ID and type.
				oBillQuote.setNodeText(oBillQuote.getSrcBillID() + ":" + oBillQuote.getSrcBillTypeID());
				oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

				AddQuotePush(oBillQuote);
			}
			
			
			rstBill.bkNext();
		}

		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
		
	}

	/** 给定一个单据明细，查 SCM_ToManage 中它占用的来源单据 */
	static public int GetBillUsedIn(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote, int sStockType) throws Throwable {
		// 目标物理单据
		int lTgtGridIndex = GetTgtStockInGridIndex(lBillTypeID);
		// Same shape as GetBillStockIn but reads SCM_ToManage, with StockBillID in the role of
		// OSBDETAILID. Rows where StockBillID equals ISBDETAILID are left out, so a detail is not
		// paired with itself.
		String sTgtShowKey = "RowNo1:ItemID:Qty";
		String sTgtCaption = "序:物料:数量";
		String sTgtDBName = "RowNo1,ItemID,Qty";
		
		String sSQLBill = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty  from (select ISBDETAILID as DSourceID,StockBillID as BillDtlID,HOOKQTY as Qty from SCM_ToManage where StockBillID<>ISBDETAILID and StockBillID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lTgtGridIndex+" as GridIndex,0 as QuoteStatus,"+
				"'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+
				sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
						" where d.BillDtlID="+lBillDtlID+") SB on IH.BillDtlID=SB.BillDtlID"+
						" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		final Env env = App.getEnv(ui);
		BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);

		// 源物理单据
		int lSrcGridIndex = GetSrcStockInGridIndex(env, lBillTypeID);
		String sSrcShowKey = "RowNo1:ItemID:Qty:HookQty";
		String sSrcCaption = "序:物料:数量:来源基本数量";
		String sSrcDBName = "RowNo1,ItemID,Qty";

		String sSQL = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,0 as DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from (select ISBDETAILID as BillDtlID,HOOKQTY from SCM_ToManage where StockBillID<>ISBDETAILID and StockBillID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,0 as QuoteStatus,"+
					"'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
					") SB on IH.BillDtlID=SB.BillDtlID"+
					" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// The prefix embeds the stock type with no separator. For example, stock type 3 and grid 1
		// give parent U_31 and keys such as U_3C_40|57|0:2.
		String sUsedKey = "U_" + sStockType;
		for (int l = 0, lRstCount = rstBill.bkSize(); l < lRstCount; l++) {
			rstBillSetup.setFilter("BillDtlID=" + rstBill.bkGetInt("DSourceID"));
			if (rstBillSetup.bkSize() > 0) {
				rstBillSetup.bkFirst();
				BillQuotePush oBillQuote = new BillQuotePush();
				oBillQuote.setSrcBillID( rstBillSetup.bkGetInt("BillId"));
				oBillQuote.setSrcBillNo( rstBillSetup.bkGetString("No"));
				oBillQuote.setSrcBillTypeID( rstBillSetup.bkGetInt("BillTypeId"));
				oBillQuote.setSrcBillDtlID( rstBillSetup.bkGetInt("BillDtlID"));
				oBillQuote.setSrcStatus( rstBillSetup.bkGetInt("Status"));
				oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
				oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
				oBillQuote.setSrcShowText( GetFieldTexts(App.getEnv(ui), rstBillSetup));
				
				oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
				oBillQuote.setTgtBillNo( rstBill.bkGetString("No"));
				oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
				oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
				oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
				oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
				oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
				oBillQuote.setTgtShowText( GetFieldTexts(App.getEnv(ui), rstBill));
				
				oBillQuote.setNodeKey( CheckNodeKey(sUsedKey + "C_", oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
				String sParentNodeKey = sUsedKey + oBillQuote.getTgtGridIndex();
				oBillQuote.setParentNodeKey( sParentNodeKey);
				oBillQuote.setNodeText(oBillQuote.getSrcBillID() + ":" + oBillQuote.getSrcBillTypeID());
				oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

				AddQuotePush(oBillQuote);
			}
			
			
			rstBill.bkNext();
		}

		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}
	
	
	
	/** 给定一个入库单据明细，查挂接它的出库目标单据 */
	static public int GetBillStockOut(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote) throws Throwable {
		// 源单据
		int lSrcGridIndex = GetSrcStockOutGridIndex(lBillTypeID);
		// Starts from a detail recorded as ISBDETAILID and pairs it with each detail hooked to it
		// as OSBDETAILID, adding the pairs as stock nodes labelled with the target bill.
		String sSrcShowKey = "RowNo1:ItemID:Qty";
		String sSrcCaption = "序:物料:数量";
		String sSrcDBName = "RowNo1,ItemID,Qty";
		
		final Env env = App.getEnv(ui);
		// The source query selects the detail's own BillDtlID as DSourceID, and the filter by
		// BillDtlID below matches it against each hook row's ISBDETAILID.
		String sSQL = "select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,0 as QuoteStatus,d.BillDtlID as DSourceID,"+
				"'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
						" where d.BillDtlID ="+lBillDtlID+
						" and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and M.StockMananged=1)";
		BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// 目标单据
		int lTgtGridIndex = GetTgtStockOutGridIndex(env, lBillTypeID);
		String sTgtShowKey = "RowNo1:ItemID:Qty:HookQty";
		String sTgtCaption = "序:物料:数量:目标基本数量";
		String sTgtDBName = "RowNo1,ItemID,Qty";

		// Target side: every hook row whose ISBDETAILID is this detail, joined to the hooked
		// detail's bill data, with HOOKQTY filling the fourth show column.
		String sSQLBill = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from (Select ISBDETAILID as DSourceID,OSBDETAILID as BillDtlID,HOOKQTY from SCM_INVENTORYHOOK where ISBDETAILID="+lBillDtlID+") IH"+
				" left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lTgtGridIndex+" as GridIndex,0 as QuoteStatus,"+
					"'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "+
					") SB on IH.BillDtlID=SB.BillDtlID"+
					" where exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
		BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);

		for (int l = 0, lRstCount = rstBill.bkSize(); l < lRstCount; l++) {
			rstBillSetup.setFilter("BillDtlID=" + rstBill.bkGetInt("DSourceID"));
			if (rstBillSetup.bkSize() > 0) {
				rstBillSetup.bkFirst();
				BillQuotePush oBillQuote = new BillQuotePush();
				oBillQuote.setSrcBillID( rstBillSetup.bkGetInt("BillId"));
				oBillQuote.setSrcBillNo( rstBillSetup.bkGetString("No"));
				oBillQuote.setSrcBillTypeID( rstBillSetup.bkGetInt("BillTypeId"));
				oBillQuote.setSrcBillDtlID( rstBillSetup.bkGetInt("BillDtlID"));
				oBillQuote.setSrcStatus( rstBillSetup.bkGetInt("Status"));
				oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
				oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
				oBillQuote.setSrcShowText( GetFieldTexts(App.getEnv(ui), rstBillSetup));
				
				oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
				oBillQuote.setTgtBillNo( rstBill.bkGetString("No"));
				oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
				oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
				oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
				oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
				oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
				oBillQuote.setTgtShowText( GetFieldTexts(App.getEnv(ui), rstBill));
				
				oBillQuote.setNodeKey( CheckNodeKey("S_C_", oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
				String sParentNodeKey = "S_" + oBillQuote.getTgtGridIndex();
				oBillQuote.setParentNodeKey(sParentNodeKey);
				oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());
				oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));

				AddQuotePush(oBillQuote);
			}
			
			
			rstBill.bkNext();
		}

		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}
    /**
     * SCM_ToManage counterpart of GetBillStockOut. It pairs this detail, as ISBDETAILID, with each
     * StockBillID row other than itself and keys the nodes under U_ plus the stock type.
     */
    public static int GetBillUsedOut(BillViewer ui, int lBillDtlID, int lBillTypeID, int lLevel, RefParameter<BillQuotePush[]> aBillQuote, int sStockType) throws Throwable {
       
        BKRowSet rstBill;
        //出库
        //1、获取源单出库依据分组对象标识
        int lSrcGridIndex = GetSrcStockOutGridIndex(lBillTypeID) ;
        String sSrcShowKey = "RowNo1:ItemID:Qty" ;
        String sSrcCaption = "序:物料:数量";
        String sSrcDBName = "RowNo1,ItemID,Qty";
        String sSQL="select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"+lSrcGridIndex+" as GridIndex,"
        		+ "0 as QuoteStatus,d.BillDtlID as DSourceID,'"+sSrcShowKey+"' as ShowKeys,'"+sSrcCaption+"' as Captions, "+sSrcDBName+" from SCM_StockBill h join SCM_StockBillDtl d "
        		+ "on h.BillId=d.BillID  where d.BillDtlID ="+lBillDtlID
        		+ " and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and M.StockMananged=1)";
        Env env = App.getEnv(ui);
        BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
        
        //目标单据
        //3、获取目标依据分组对象标识
        int lTgtGridIndex = GetTgtStockOutGridIndex(env, lBillTypeID) ;
        String sTgtShowKey = "RowNo1:ItemID:Qty:HookQty";
        String sTgtCaption = "序:物料:数量:目标基本数量";
        String sTgtDBName = "RowNo1,ItemID,Qty";
        sSQL = "select SB.BillID,SB.No,SB.BillTypeId,SB.BillDtlID,SB.Status,SB.GridIndex,SB.QuoteStatus,IH.DSourceID,SB.ShowKeys,"+
    		   "SB.Captions,SB.RowNo1,SB.ItemID,SB.Qty,IH.HookQty  from "
            		+ "(Select ISBDETAILID as DSourceID,StockBillID as BillDtlID,HOOKQTY " 
            		+ "from SCM_ToManage where StockBillID<>ISBDETAILID and ISBDETAILID="+lBillDtlID+") IH "
            		+ "left join (select h.BillID,h.No,h.BillTypeId,d.BillDtlID,h.Status,"
            		+ lTgtGridIndex+" as GridIndex,0 as QuoteStatus,'"+sTgtShowKey+"' as ShowKeys,'"+sTgtCaption+"' as Captions, "+sTgtDBName+" from SCM_StockBill h join SCM_StockBillDtl d "
            		+ "on h.BillId=d.BillID ) SB on IH.BillDtlID=SB.BillDtlID where"
            		+ " exists(select ItemID from CP_MaterialAW M where M.ItemID=SB.ItemID and M.StockMananged=1)";
        rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
        String sUsedKey ="U_"+sStockType;
        
        int lRstCount =  rstBill.bkSize();
        for(int l=0;l<lRstCount;l++) {
        	// The source rowset holds at most the single detail row, so the filter keeps it when
        	// the hook row's DSourceID equals lBillDtlID.
        	rstBillSetup.setFilter("BillDtlID="+rstBill.bkGetInt("DSourceID"));
        	if(rstBillSetup.bkSize()>0) {
        		   rstBillSetup.bkFirst();
            	   BillQuotePush oBillQuote = new BillQuotePush();
                   oBillQuote.setSrcBillID(rstBillSetup.bkGetInt("BillId"));
                   oBillQuote.setSrcBillNo(rstBillSetup.bkGetString("No"));
                   oBillQuote.setSrcBillTypeID(rstBillSetup.bkGetInt("BillTypeId"));
                   oBillQuote.setSrcBillDtlID(rstBillSetup.bkGetInt("BillDtlID"));
                   oBillQuote.setSrcStatus(rstBillSetup.bkGetInt("Status"));
                   oBillQuote.setSrcGridIndex(rstBillSetup.bkGetInt("GridIndex"));
                   oBillQuote.setSrcDSourceID(rstBillSetup.bkGetInt("DSourceID"));
                   oBillQuote.setSrcShowText(GetFieldTexts(App.getEnv(ui), rstBillSetup));
                   oBillQuote.setTgtBillID(rstBill.bkGetInt("BillId"));
            	   oBillQuote.setTgtBillNo(rstBill.bkGetString("No"));
                   oBillQuote.setTgtBillTypeID(rstBill.bkGetInt("BillTypeId"));
                   oBillQuote.setTgtBillDtlID(rstBill.bkGetInt("BillDtlID"));
            	   oBillQuote.setTgtStatus(rstBill.bkGetInt("Status"));
                   oBillQuote.setTgtGridIndex(rstBill.bkGetInt("GridIndex"));
                   oBillQuote.setTgtDSourceID(rstBill.bkGetInt("DSourceID"));
                   oBillQuote.setTgtShowText(GetFieldTexts(App.getEnv(ui), rstBill));
                   //标识节点
                   oBillQuote.setNodeKey(CheckNodeKey(sUsedKey+"C_",oBillQuote.getSrcBillDtlID()+"|"+oBillQuote.getTgtBillDtlID(), lLevel));
                   String sParentNodeKey = sUsedKey+oBillQuote.getTgtGridIndex();
                   oBillQuote.setParentNodeKey(sParentNodeKey);
                   oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());
                   oBillQuote.setQuoteStatus(rstBill.bkGetInt("QuoteStatus"));
                   AddQuotePush(oBillQuote);
        	}
        	rstBill.bkNext();
        }
    aBillQuote.refValue = maBillSetup;
    return mlSetupCount;
    }
    /**
     * Grid 2 when CheckBillTypeByID accepts the type for the spec "0,9,0", and grid 1 otherwise.
     * GetTgtStockOutGridIndex applies the same rule.
     */
    private static int GetSrcStockInGridIndex(Env env, int lBillTypeID) throws Throwable {
    	if(mdlBillType.CheckBillTypeByID(env, lBillTypeID, "0,9,0")) {
            return	 2;
        }
    	return 1;
    }

    /**
     * Returns grid 1 whatever the type.
     */
    private static int GetTgtStockInGridIndex(int lBillTypeID) {
        return 1;
    }

    private static int GetSrcStockOutGridIndex(int lBillTypeID) {
        return 1;
    }

    private static int GetTgtStockOutGridIndex(Env env, int lBillTypeID) throws Throwable {
    	if(mdlBillType.CheckBillTypeByID(env, lBillTypeID, "0,9,0")) {
            return	 2;
    	}
    	return 1;
    }

    /**
     * 检查是否没有可让其作废的下游单据。
     * 若有，则抛错，不让其作废该单据。
     */
    public static void CheckStatusClosed(BillViewer oUIDoc) throws Throwable {
    	 // Before a bill is voided, collects every downstream bill not in Status 12 that
    	 // references it, directly or through SCM_INVENTORYHOOK, and throws listing them. When
    	 // nothing blocks, it records in SCM_CheckStatusClosed the largest BillID sharing this
    	 // bill's sources, for the restart check to compare against.
    	 Env env = App.getEnv(oUIDoc);
    	 int lBillID = oUIDoc.getBillDoc().getBillID();
    	 // A negative BillID means the bill is not saved, so there is nothing to check.
    	 if (lBillID < 0) {
             return;
         }
         Boolean bISHook=false;	 
         // A HookType of 0 from mdlBussMain.GetBussInfo turns on the hook adjustments below.
         if(VariantConvertor.toInt(mdlBussMain.GetBussInfo(oUIDoc,"HookType"))==0) {
        	bISHook=true;	 
         }
         int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
         String sErr = "";
         BKRowSet rstBill;
         RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
         // Push setups give the downstream side. Their source specs are expected to cover the
         // current bill's type.
         int lCount = mdlBillType.GetPushSetup(env, lBillTypeID, refSetup);
         TypeQuoteSetup[] oSetups = refSetup.getValue();
         // Keyed by bill number, so a bill reached through several setups or queries is listed
         // once.
         HashMap<String, Integer> oColSetup = new HashMap<String, Integer>();
         int lMaxBillID = 0;
         Boolean bInsert = false;
         
         for (int i = 0; i < lCount; i++) {
             TypeQuoteSetup oSetup = oSetups[i];
             int iQuoteStatus = oSetup.getQuoteStatus();
             //源单据
             //1、获取源单据类型并循环处理
             RefParameter<Integer[]> refSrcBillTypeID = new RefParameter<Integer[]>();
             int lBillTypeCount = GetBillTypeIDs(env, oSetup.getSrcBillTypeID(), refSrcBillTypeID);
             
             Integer[] asSrcBillTypeID = refSrcBillTypeID.getValue();
             //2、获取源单依据分组对象标识
             RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();
             GetSrcGridIndexByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(), refSrcGrid);
             Integer[] asSrcGrid = refSrcGrid.getValue();
             //3、获取源单对象关系标识
             RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
             GetSrcDSourceByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(), refSrcDSource);
             String[] asSrcDSource = refSrcDSource.getValue();
             //4、获取源单对象分组标识显示列
             RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
             GetSrcShowKeyByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(),oSetup.getSrcShowKey(), refSrcShowKey);
             String[] asSrcShowKey = refSrcShowKey.getValue();
             //目标单据
             //2、获取目标单据
             Integer[] asBillTypeID = new Integer[1];
             asBillTypeID[0] = oSetup.getTgtBillTypeID(); 
             //3、获取目标依据分组对象标识
             RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();
             GetTgtGridIndexByTypeID(env, iQuoteStatus, asBillTypeID[0], refTgtGrid);
             Integer[] asTgtGrid = refTgtGrid.getValue();
             //4、获取目标对象关系标识
             RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();
             GetTgtDSourceByTypeID(env, iQuoteStatus, asBillTypeID[0], refTgtDSource);
             String[] asTgtDSource = refTgtDSource.getValue();
             //5、获取目标对象分组标识显示列
             RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();
             GetTgtShowKeyByTypeID(env, iQuoteStatus,asBillTypeID[0], oSetup.getTgtShowKey(), refTgtShowKey);
             String[] asTgtShowKey = refTgtShowKey.getValue();
             for (int j = 0; j < lBillTypeCount; j++) {
                 String sSQLBill = "";                
                     //源单据
     
                    RefParameter<String[]> refSrcName = new RefParameter<String[]>();
                    RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
                    RefParameter<String> refSrcGridFilter = new RefParameter<String>();
                    RefParameter<String> refsSrcDSource = new RefParameter<String>();
                    RefParameter<String> refSrcDBName = new RefParameter<String>();
                    RefParameter<String> refSrcCaption = new RefParameter<String>();
                     //4、标准源/目标表得到SQL
                    int iSrcGrid = -1;
            		// With hooks on, status 2 and a source type in "1:1;1:2", the source is read
            		// at head level. The original grid is kept so the source descriptors can be
            		// rebuilt afterwards.
            		if(bISHook &&iQuoteStatus ==2&&  mdlBillType.IsInBillTypeByID(env, asSrcBillTypeID[j], "1:1;1:2")) {
            			iSrcGrid =asSrcGrid[j];
            			asSrcGrid[j] = -1 ;
            		}
                    GetSQLDate(env, asSrcBillTypeID[j], asSrcGrid[j], asSrcDSource[j], asSrcShowKey[j], refSrcName,refSrcGridIndex,refSrcGridFilter,refsSrcDSource,refSrcDBName,refSrcCaption);
                    String[] asSrcName = refSrcName.getValue();
                    int lSrcGridIndex = refSrcGridIndex.getValue();
                    String sSrcGridFilter = refSrcGridFilter.getValue();
                    String sSrcDSource = refsSrcDSource.getValue();
                    String sSrcDBName = refSrcDBName.getValue();
                    String sSrcCaption = refSrcCaption.getValue();
                    
                     // IDs of the current bill that downstream rows may reference: its BillID for
                     // head-only grids, or its detail IDs.
                     if (asSrcName.length == 1) {
                         sSQLBill = "select h.BillID as ID from " + asSrcName[0] + " h "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j]
                                 + sSrcGridFilter 
                                 + " and h.BillID = " + lBillID;
                     } else {
                         sSQLBill = "select d.BillDtlID as ID from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and h.BillID=" + lBillID ;
                     }
                     String sSQL = "";
                     RefParameter<String[]> refTgtName = new RefParameter<String[]>();
                     RefParameter<Integer> refTgtGridIndex = new RefParameter<Integer>();
                     RefParameter<String> refTgtGridFilter = new RefParameter<String>();
                     RefParameter<String> refsTgtDSource = new RefParameter<String>();
                     RefParameter<String> refTgtDBName = new RefParameter<String>();
                     RefParameter<String> refTgtCaption = new RefParameter<String>();
                     //目标单据
                     GetSQLDate(env, asBillTypeID[0], asTgtGrid[0], asTgtDSource[0], asTgtShowKey[0], refTgtName,refTgtGridIndex,refTgtGridFilter,refsTgtDSource,refTgtDBName,refTgtCaption);
                     String[] asTgtName = refTgtName.getValue();
                     int lTgtGridIndex = refTgtGridIndex.getValue();
                     String sTgtGridFilter = refTgtGridFilter.getValue();
                     String sTgtDSource = refsTgtDSource.getValue();
                     // For hook targets in "2:1;2:2;3:1;3:2" under status 2, the column DSourceID
                     // is used instead of the resolved field.
                     if(bISHook &&iQuoteStatus ==2&&  mdlBillType.IsInBillTypeByID(env, asBillTypeID[0], "2:1;2:2;3:1;3:2")) {
            			 sTgtDSource="DSourceID";

            		}
                     String sTgtDBName = refTgtDBName.getValue();
                     String sTgtCaption = refTgtCaption.getValue();
                     //6、循环提取下游单据
                     //2、获取目标单据
                     if (asTgtName.length == 1) {
                          // Downstream bills of the target type, excluding Status 12, whose source
                          // column equals one of those IDs. Each listed bill is added to sErr
                          // once.
                          sSQL = "select distinct h.BillID,h.No,h.BillTypeId from "
                                 + asTgtName[0] + " h,( " + sSQLBill + ") sSqlBill "
                                 + " where h.Status<>12"
                                 + " and h.BillTypeID=" + asBillTypeID[0] 
                                 + sTgtGridFilter
                                 + " and " + sTgtDSource + "=sSqlBill.ID "
                          		 + " order by h.No";
                     } else {
                         sSQL = "select distinct h.BillID,h.No,h.BillTypeId from "
                                 + asTgtName[0] + " h join " + asTgtName[1] + " d on h.BillId=d.BillID,( "
                                 + sSQLBill + ") sSqlBill"
                                 + " where h.Status<>12"
                                 + " and h.BillTypeID=" + asBillTypeID[0] 
                                 + sTgtGridFilter
                                 + " and " + sTgtDSource + "=sSqlBill.ID "
                                 + " order by h.No";
                    }
                    BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
                    if(rstBillSetup.bkSize()>0){
                        for (int l = 0; l < rstBillSetup.bkSize(); l++) {
                            String sNO = rstBillSetup.bkGetString("No");
                            if (!oColSetup.containsKey(sNO)) {
                                sErr += mdlBillType.GetBillTypeByID(env, rstBillSetup.bkGetInt("BillTypeId")) + "：" + sNO + "\r\n";
                                oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
                            }
                            rstBillSetup.bkNext();
                        }
                    }
                    
                    // Stock bills whose detail rows are hooked, as OSBDETAILID, to the current
                    // bill's IDs, excluding Status 12.
                    String sTmpSql="select OSBDETAILID from SCM_INVENTORYHOOK hk,("+sSQLBill+") sSqlBill "
              			  +"where hk.ISBDETAILID=sSqlBill.ID";
                    	
                    sSQL = "select distinct h.BillID,h.No,h.BillTypeId from SCM_StockBill h "
                          + " join SCM_StockBillDtl d on h.BillId=d.BillID,("+sTmpSql+") tmp "
                          + " where h.Status<>12 and d.BillDtlID=tmp.OSBDETAILID";
                    rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
                    
                     
                    if(rstBillSetup.bkSize()>0){
                        for (int l = 0; l < rstBillSetup.bkSize(); l++) {
                            String sNO = rstBillSetup.bkGetString("No");
                            if (!oColSetup.containsKey(sNO)) {
                                sErr += mdlBillType.GetBillTypeByID(env, rstBillSetup.bkGetInt("BillTypeId")) + "：" + sNO + "\r\n";
                                oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
                            }
                            rstBillSetup.bkNext();
                        }
                    }
                    
                    // When the head-level override was used, rebuilds the source descriptors from
                    // the original grid before computing the sibling maximum.
                    if(iSrcGrid >-1) {
                    	 GetSQLDate(env, asSrcBillTypeID[j], iSrcGrid, asSrcDSource[j], asSrcShowKey[j], refSrcName,refSrcGridIndex,refSrcGridFilter,refsSrcDSource,refSrcDBName,refSrcCaption);
                         asSrcName = refSrcName.getValue();
                         lSrcGridIndex = refSrcGridIndex.getValue();
                         sSrcGridFilter = refSrcGridFilter.getValue();
                         sSrcDSource = refsSrcDSource.getValue();
                         sSrcDBName = refSrcDBName.getValue();
                         sSrcCaption = refSrcCaption.getValue();
                    }
 
                    
                     // The current bill's own source values, used next to find other bills of the
                     // same type that share them.
                     if (asSrcName.length == 1) {
                    	 sSQLBill = "select "+sSrcDSource+" as DSourceID from " + asSrcName[0] + " h "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j]
                                 + sSrcGridFilter 
                                 + " and h.BillID = " + lBillID;
                     } else {
                    	 sSQLBill = "select "+sSrcDSource+" as DSourceID from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and h.BillID=" + lBillID ;
                     }
                     
                     // Largest BillID among bills of this type and grid with a positive source
                     // value shared with the current bill. The current bill is included when it
                     // has such a value. The detail form returns 0 instead of null when none
                     // match.
                     if (asSrcName.length == 1) {
                         sSQLBill = "select max(h.BillID) as BillID from " + asSrcName[0] + " h "
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and " + sSrcDSource + " >0 and "+sSrcDSource+" in ("+sSQLBill+")" ;
                     } else {
                         sSQLBill = "select coalesce(max(h.BillID),0) as BillID from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID " 
                                 + " where h.BillTypeID=" + asSrcBillTypeID[j] 
                                 + sSrcGridFilter 
                                 + " and " + sSrcDSource + " >0 and "+sSrcDSource+" in ("+sSQLBill+")" ;
                     }
                     
                     //5、提取源信息
                     rstBill = BillMidLib.MBillContext_DBQuery(sSQLBill, env);
                     
   
                     // Keeps the largest value across all setups and types. bInsert turns true
                     // once any value beats the running maximum, which starts at 0.
                     if(rstBill.bkSize()>0) {	 
                         if(lMaxBillID < rstBill.bkGetInt("BillID") ) {
                     		lMaxBillID=rstBill.bkGetInt("BillID");
                     		bInsert=true;
                     	}	
                     }
             }
         }
        
         // The throw comes before the insert, so a blocked void leaves no SCM_CheckStatusClosed
         // record.
         if(sErr.length() > 0) {
        	 throw new BKError("单据不能作废，因为还有以下相关联的单据没有被作废：\r\n"+sErr);
         }
         if(bInsert) {
	         // Runs as an update through the flagged MBillContext_DBQuery overload.
	         // CheckStatusClosedReserve reads this row by BillID and deletes it once a restart
	         // passes.
	         String sInsertSQL = "insert into SCM_CheckStatusClosed(BillID,MaxBillID) values("+lBillID+","+lMaxBillID+")";
	         BillMidLib.MBillContext_DBQuery(sInsertSQL, false, true, env);
         }
    }

	/*
	 * 检查重启的单据的相关单据是不是全部被重启
	 * */
	public static void CheckStatusClosedReserve(BillViewer ui) throws Throwable {
		// Before a voided bill is restarted, checks that its upstream bills and hooked stock bills
		// are not in Status 12, that no bills sharing its sources have BillIDs above the maximum
		// stored at void time, and that hooked stock quantities still suffice. Each problem goes
		// into its own message, and the messages are thrown in that order.
		Env env = App.getEnv(ui);
		
		int lBillID = ui.getBillDoc().getBillID();
		if(lBillID < 0)
			return;
		Boolean bISHook = false;
		if(VariantConvertor.toInt(mdlBussMain.GetBussInfo(ui,"HookType")) == 0)
			bISHook = true;
		int lBillTypeID = VariantConvertor.toInt(ui.getValue("BillTypeID"));
		
		String sErr = "";
		
		String sErrNewBill = "";
		
		String sErrStock = "";
		
		// A missing record leaves the old maximum at 0, which skips the new-bill check further
		// down.
		String sMaxSQL = "select MaxBillID from SCM_CheckStatusClosed where BillID="+lBillID;
		BKRowSet oRst =  BillMidLib.MBillContext_DBQuery(sMaxSQL, env);
		int lOldMaxBillID = 0;
		if (oRst.bkSize() > 0) {
			lOldMaxBillID = oRst.bkGetInt("MaxBillID");
		}
		
		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		// Quote setups give the upstream side, with the current bill as the target type.
		int lCount = mdlBillType.GetQuoteSetup(env,lBillTypeID,refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		HashMap<String,Integer> oColSetup = new HashMap<String,Integer>();		
		HashMap<String,String> oSqlVars= new HashMap<String,String>();
		
		String sSqlVarsKey = "";
		String sSqlVarValue ="";
		for(int i=0;i<lCount;i++){
			TypeQuoteSetup oSetup = oSetups[i];
			int iQuoteStatus = oSetup.getQuoteStatus();
			
			RefParameter<Integer[]> refSrcBillTypeID = new RefParameter<Integer[]>(); 
			int lBillTypeCount = GetBillTypeIDs(env,oSetup.getSrcBillTypeID(),refSrcBillTypeID);
			Integer[] asSrcBillTypeID = refSrcBillTypeID.getValue();
			
			RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();
			GetSrcGridIndexByTypeID(env,iQuoteStatus,asSrcBillTypeID,oSetup.getTgtBillTypeID(),refSrcGrid);
			Integer[] asSrcGrid = refSrcGrid.getValue();
			
			RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
			GetSrcDSourceByTypeID(env,iQuoteStatus,asSrcBillTypeID,oSetup.getTgtBillTypeID(),refSrcDSource);
			String[] asSrcDSource = refSrcDSource.getValue();
			
			RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
			GetSrcShowKeyByTypeID(env,iQuoteStatus,asSrcBillTypeID,oSetup.getTgtBillTypeID(),oSetup.getSrcShowKey(),refSrcShowKey);
			String[] asSrcShowKey = refSrcShowKey.getValue();
			
			Integer[] asBillTypeID = new Integer[]{oSetup.getTgtBillTypeID()};
			
			RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();
			GetTgtGridIndexByTypeID(env,iQuoteStatus,asBillTypeID[0],refTgtGrid);
			Integer[] asTgtGrid = refTgtGrid.getValue();
			
			RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();
			GetTgtDSourceByTypeID(env,iQuoteStatus,asBillTypeID[0],refTgtDSource);
			String[] asTgtDSource = refTgtDSource.getValue();	
			
			RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();
			GetTgtShowKeyByTypeID(env,iQuoteStatus,asBillTypeID[0],oSetup.getTgtShowKey(),refTgtShowKey);
			String[] asTgtShowKey = refTgtShowKey.getValue();
			
			for(int j=0;j<lBillTypeCount;j++){
				// Key for oSqlVars. Deduplication below compares values, so the key only needs to
				// be distinct.
				sSqlVarsKey = "1"+"_"+i+"_"+j;
				//目标单据sql
				String sSQL = "";
				RefParameter<String[]> refTgtName = new RefParameter<String[]>();
				RefParameter<Integer> refTgtGridIndex = new RefParameter<Integer>();
				RefParameter<String> refTgtGridFilter = new RefParameter<String>();
				RefParameter<String> refsTgtDSource = new RefParameter<String>();
				RefParameter<String> refTgtDBName = new RefParameter<String>();
				RefParameter<String> refTgtCaption = new RefParameter<String>();
				
				GetSQLDate(env,asBillTypeID[0],asTgtGrid[0],
						asTgtDSource[0],asTgtShowKey[0],
						refTgtName,refTgtGridIndex,
						refTgtGridFilter,refsTgtDSource,
						refTgtDBName,refTgtCaption);
				
				String[] asTgtName = refTgtName.getValue();
				int lTgtGridIndex = refTgtGridIndex.getValue();
				String sTgtGridFilter = refTgtGridFilter.getValue();
				String sTgtDSource = refsTgtDSource.getValue();
				//库存挂接流程调:2:1/2:2-->3:1/3:2;1:1/1:2<--2:1/2:2
				if(bISHook){
					if(iQuoteStatus==2){
						if(mdlBillType.IsInBillTypeByID(env, asBillTypeID[0],
								"2:1;2:2;3:1;3:2")){
							sTgtDSource = "DSourceID";
						}
					}
				}
				String sTgtDBName = refTgtDBName.getValue();
				String sTgtCaption = refTgtCaption.getValue();
				// Signature of the target-side query. Setups with identical columns, type, filter,
				// bill and tables share it and run the checks guarded by it only once.
				sSqlVarValue = ""+sTgtDSource+"_"+asBillTypeID[0]+"_"+sTgtGridFilter+"_"+lBillID+"_"+asTgtName[0];
				
				// Source values stored on the current bill. The upstream query joins on them.
				if(asTgtName.length == 1){
					sSQL = "select "+sTgtDSource+" from "+asTgtName[0]+" h "
					+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
				}
				else{
					sSqlVarValue+="_"+asTgtName[1];
					sSQL = "select "+sTgtDSource+" from "+asTgtName[0]+" h join "+asTgtName[1]+" d on h.BillId=d.BillID "
					+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
				}
				
				String sSQLBill = "";
				
				//源单据
				RefParameter<String[]> refSrcName = new RefParameter<String[]>();
				RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
				RefParameter<String> refSrcGridFilter = new RefParameter<String>();
				RefParameter<String> refsSrcDSource = new RefParameter<String>();
				RefParameter<String> refSrcDBName = new RefParameter<String>();
				RefParameter<String> refSrcCaption = new RefParameter<String>();
				//库存挂接流程调:2:1/2:2-->3:1/3:2;1:1/1:2<--2:1/2:2
				if(bISHook){
					if(iQuoteStatus==2){
						if(mdlBillType.IsInBillTypeByID(env, asSrcBillTypeID[j],
								"1:1;1:2")){
							// Hook override for upstream types in "1:1;1:2": forces head level so
							// the join compares header BillIDs.
							asSrcGrid[j] = -1;
						}
					}
				}							
				GetSQLDate(env,asSrcBillTypeID[j],asSrcGrid[j],
						asSrcDSource[j],asSrcShowKey[j],
						refSrcName,refSrcGridIndex,
						refSrcGridFilter,refsSrcDSource,
						refSrcDBName,refSrcCaption);
				
				String[] asSrcName = refSrcName.getValue();
				int lSrcGridIndex = refSrcGridIndex.getValue();
				String sSrcGridFilter = refSrcGridFilter.getValue();
				String sSrcDSource = refsSrcDSource.getValue();
				String sSrcDBName = refSrcDBName.getValue();
				String sSrcCaption = refSrcCaption.getValue();
				// Upstream bills in Status 12 whose head or detail ID equals a source value of the
				// current bill. Each one is added to sErr once.
				if(asSrcName.length == 1){
					//表头
					sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from "+asSrcName[0]+" h join ("+sSQL+") bt" 
							+" on h.BillID=bt."+sTgtDSource+" where h.Status=12"
							+" and h.BillTypeID="+asSrcBillTypeID[j]+sSrcGridFilter
							+" order by h.No";
				}
				else{
					sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from "+asSrcName[0]+" h join "+asSrcName[1]+" d on h.BillId=d.BillID"
						+" join ("+sSQL+") bt on d.BillDtlID=bt."+sTgtDSource+" where h.Status=12"
						+" and h.BillTypeID="+asSrcBillTypeID[j]+sSrcGridFilter
						+" order by h.No";
				}
				
				BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQLBill, env);
				
				if(rstBillSetup.bkSize() > 0){
					for(int l=0;l<rstBillSetup.bkSize();l++){
						String sNO = rstBillSetup.bkGetString("No");
						if(!oColSetup.containsKey(sNO)){					
							sErr+=mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("BillTypeId"))+"："+sNO+"\r\n";
							oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
						}
						rstBillSetup.bkNext();
					}
				}
				
				// The guarded block runs the first time a signature is seen.
				if(!oSqlVars.containsValue(sSqlVarValue)){
					oSqlVars.put(sSqlVarsKey,sSqlVarValue);
					
					// Redefines sSQL as the current bill's own IDs, as head or detail rows, for
					// the hook and stock queries.
					if(asTgtName.length == 1){
						sSQL = "select h.BillID as ID from "+asTgtName[0]+" h "
						+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
					}
					else{
						sSQL = "select d.BillDtlID as ID from "+asTgtName[0]+" h join "+asTgtName[1]+" d on h.BillId=d.BillID "
						+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter+" and h.BillID = "+lBillID;
					}
					
					// Stock bills in Status 12 whose detail rows are the ISBDETAILID side of hooks
					// from the current bill's rows.
					sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from SCM_StockBill h join SCM_StockBillDtl d on h.BillId=d.BillID "
					+" join (select ib.ISBDETAILID from SCM_INVENTORYHOOK ib join ("+sSQL+") bb"
					+" on ib.OSBDETAILID=bb.ID) a on a.ISBDETAILID = d.BillDtlID ";
					
					sSQLBill+=" where h.Status=12 ";
					
					rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQLBill, env);
						
					if(rstBillSetup.bkSize() > 0){
						for(int l=0;l<rstBillSetup.bkSize();l++){
							String sNO = rstBillSetup.bkGetString("No");
							if(!oColSetup.containsKey(sNO)){
								sErr+=mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("BillTypeId"))+"："+sNO+"\r\n";
								oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
							}
							rstBillSetup.bkNext();
						}
					}

					//新增的单据
					if(lOldMaxBillID>0){
						//源单据
						if(asTgtName.length == 1){
							// The current bill's source values, wrapped by the next query as an IN
							// list.
							sSQLBill = "select "+sTgtDSource+" as DSourceID from "
								+asTgtName[0]+" h "
								+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
								+" and h.BillID = "+lBillID;
						}
						else{
							sSQLBill = "select "+sTgtDSource+" as DSourceID from "+asTgtName[0]+" h join "+asTgtName[1]
								+" d on h.BillId=d.BillID "
								+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
								+" and h.BillID="+lBillID;
						}
						//目标单据
						if(asTgtName.length == 1){
							// Bills of the current type with BillID above the stored maximum that
							// reference any of the same sources. These are reported in
							// sErrNewBill.
							sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId from "+asTgtName[0]+" h "
							+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
							+" and h.BillID>"+lOldMaxBillID+" and "+sTgtDSource+" in (" + sSQLBill + ")";
						}
						else{
							sSQLBill = "select distinct h.BillID,h.No,h.BillTypeId  from "+asTgtName[0]+" h join "+asTgtName[1]
							+" d on h.BillId=d.BillID "
							+" where h.BillTypeID="+asBillTypeID[0]+sTgtGridFilter
							+" and h.BillID>"+lOldMaxBillID+" and "+sTgtDSource+" in (" + sSQLBill + ")";
						}
					
						rstBillSetup = BillMidLib.MBillContext_DBQuery(
								sSQLBill, env);
						if(rstBillSetup.bkSize() > 0){
							for(int l=0;l<rstBillSetup.bkSize();l++){
								String sNO = rstBillSetup.bkGetString("No");
								if(!oColSetup.containsKey(sNO)){
									sErrNewBill+=mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("BillTypeId"))+"："+sNO+"\r\n";
									oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
								}
								rstBillSetup.bkNext();
							}
						}
					}
					//库存不足
					sSQLBill = "select sb.BillID,sb.No,usb.RowNo1,usb.ItemID,usb.BasicQty,usb.SrcNo,usb.SrcBillTypeID,usb.SrcBasicQty,usb.HookQty,usb.SumHookQty,usb.UnHookQty from "
					+"SCM_StockBill sb join "+
					" (select sbd.BillID,sbd.RowNo1,sbd.ItemID,sbd.BasicQty,"
					+"uh.SrcNo,uh.SrcBillTypeID,uh.SrcBasicQty,uh.HookQty,uh.SumHookQty,uh.UnHookQty from "+ 
					"SCM_StockBillDtl sbd join "+
					" (select ih.OSBDETAILID,ih.HookQty,"+
					"uih.SrcNo,uih.SrcBillTypeID,uih.SrcBasicQty,uih.SumHookQty,uih.UnHookQty from"+
					" SCM_InventoryHook ih join "+
					" (select h.No as SrcNo,h.BillTypeID as SrcBillTypeID,d.ISBDETAILID,d.SrcBasicQty,d.SumHookQty,d.UnHookQty from"+
					" SCM_StockBill h join "+
					" (select ssb.BillID,inh.ISBDETAILID,ssb.BasicQty as SrcBasicQty,inh.SumHookQty,(ssb.BasicQty-inh.SumHookQty) as UnHookQty from"+
					" SCM_StockBillDtl ssb join "+
					" (select ISBDETAILID,sum(HOOKQTY) as SumHookQty from SCM_InventoryHook where ISBDETAILID in "+
					" (select ISBDETAILID from SCM_InventoryHook where OSBDETAILID in ("+sSQL+")) and OSBDETAILID in " +
					" (select BillDtlID from SCM_StockBillDtl where BillID in (select BillID from SCM_StockBill where Status>=10 and Status<12))"+
					" group by ISBDETAILID) inh on ssb.BillDTLID=inh.ISBDETAILID "+
					" ) d on h.BillID=d.BillID"+
					") uih on ih.ISBDETAILID=uih.ISBDETAILID"+
					" where ih.HookQty+uih.SumHookQty>uih.SrcBasicQty"+
					") uh on uh.OSBDETAILID=sbd.BillDtlID"+
					" where sbd.BillID="+lBillID+") usb on sb.BillID=usb.BillId";
					
					// For each detail of the current bill hooked to an inbound row, totals HOOKQTY
					// on that inbound row from outbound rows whose bill Status is from 10 to below
					// 12. It keeps rows where this row's HookQty plus that total exceeds the
					// inbound BasicQty.
					sSQLBill = "select sb.BillID,sb.No,usb.RowNo1,usb.ItemID,usb.BasicQty,usb.SrcNo,usb.SrcBillTypeID,usb.SrcBasicQty,usb.HookQty,usb.SumHookQty,usb.UnHookQty from "
					+"SCM_StockBill sb join ("+
					"select sbd.BillID,sbd.RowNo1,sbd.ItemID,sbd.BasicQty,"
					+"uh.SrcNo,uh.SrcBillTypeID,uh.SrcBasicQty,uh.HookQty,uh.SumHookQty,uh.UnHookQty from "+ 
					"SCM_StockBillDtl sbd join "+
					" (select ih.OSBDETAILID,ih.HookQty,"+
					"uih.SrcNo,uih.SrcBillTypeID,uih.SrcBasicQty,uih.SumHookQty,uih.UnHookQty from"+
					" SCM_InventoryHook ih join "+
					" (select h.No as SrcNo,h.BillTypeID as SrcBillTypeID,d.ISBDETAILID,d.SrcBasicQty,d.SumHookQty,d.UnHookQty from"+
					" SCM_StockBill h join "+
					" (select ssb.BillID,inh.ISBDETAILID,ssb.BasicQty as SrcBasicQty,inh.SumHookQty,(ssb.BasicQty-inh.SumHookQty) as UnHookQty from"+
					" SCM_StockBillDtl ssb join "+
					" (select eb.ISBDETAILID,sum(eb.HOOKQTY) as SumHookQty from SCM_InventoryHook eb join ("+
					"select ib.ISBDETAILID from SCM_InventoryHook ib join ("+sSQL+") bb"
					+" on ib.OSBDETAILID=bb.ID "
					+") db on eb.ISBDETAILID=db.ISBDETAILID "
					+"join (select sb.BillDtlID from SCM_StockBillDtl sb "
					+"join SCM_StockBill tb "
					+"on sb.BillID=tb.BillID where tb.Status>=10 and tb.Status<12"
					+") lb on eb.OSBDETAILID=lb.BillDtlID "
					+"group by eb.ISBDETAILID"
					+") inh on ssb.BillDTLID=inh.ISBDETAILID "
					+") d on h.BillID=d.BillID"
					+") uih on ih.ISBDETAILID=uih.ISBDETAILID "
					+"where ih.HookQty+uih.SumHookQty>uih.SrcBasicQty"
					+") uh on uh.OSBDETAILID=sbd.BillDtlID "
					+"where sbd.BillID="+lBillID+") usb on sb.BillID=usb.BillId";
					
					rstBillSetup = BillMidLib.MBillContext_DBQuery(
							sSQLBill, env);
					
					if(rstBillSetup.bkSize() > 0){
						for(int l=0;l<rstBillSetup.bkSize();l++){
							String sNO = rstBillSetup.bkGetString("No");
							if(!oColSetup.containsKey(sNO)){
								// Quantities are read as BigDecimal, so totals and shortages keep
								// their decimal places.
								BigDecimal lBasicQty = rstBillSetup.bkGetBigDecimal("BasicQty");
								BigDecimal lSrcBasicQty = rstBillSetup.bkGetBigDecimal("SrcBasicQty");
								BigDecimal lHookQty = rstBillSetup.bkGetBigDecimal("HookQty");
								BigDecimal lSumHookQty = rstBillSetup.bkGetBigDecimal("SumHookQty");
								BigDecimal lUnHookQty = rstBillSetup.bkGetBigDecimal("UnHookQty");
								String sItemID = GetExportFieldText(App.getEnv(ui),BillUIHelp.getMetaTable(mdlBillType.GetBillKeyByID(env,asBillTypeID[0])),
										"ItemID",rstBillSetup.bkGetString("ItemID"));
								
								// Shortage is HookQty + SumHookQty − SrcBasicQty. For example, 30
								// + 80 − 100 gives 10, and a null HookQty leaves SumHookQty −
								// SrcBasicQty.
								sErrStock+="明细("+lTgtGridIndex+")序号："+rstBillSetup.bkGetString("RowNo1")
								+"，物料:"+sItemID+"，数量："+lBasicQty
								+",需要重启的库存数量："+lHookQty+",关联的库存来源"+mdlBillType.GetBillTypeByID(env,rstBillSetup.bkGetInt("SrcBillTypeID"))
								+rstBillSetup.bkGetString("SrcNo")+"数量："+lSrcBasicQty+"，已用数量："+lSumHookQty
								+"，未用数量："+lUnHookQty+"，不足数量："
								+(lHookQty == null ? lSumHookQty.subtract(lSrcBasicQty) : lHookQty.add(lSumHookQty).subtract(lSrcBasicQty))+"\r\n";
								
								oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
							}
						}
					}
				}
			}
		}
		
		// Missing upstream restarts are reported before new bills, and new bills before stock
		// shortages, so only the first failing group reaches the user.
		if(sErr.length() > 0){
			throw new BKError("单据不能重启，因为还有以下相关联的单据没有被重启：\r\n"+sErr);
		}
		
		if(sErrNewBill.length() > 0){
			throw new BKError("单据不能重启，因为单据作废后新增了以下相关联的单据："+"\r\n"+sErrNewBill);
		}
		
		if(sErrStock.length() > 0){
			throw new BKError("单据不能重启，因为相关联的库存不足："+"\r\n"+sErrStock);
		}
		//删除本单的作废检查记录
		String sDeleteSQL = "delete from SCM_CheckStatusClosed where BillID="+lBillID;
		// The void-time record is removed only after every check has passed.
		BillMidLib.MBillContext_DBQuery(sDeleteSQL, false, true, env);
	}

	public static void CheckMoneyAdjustStatusAbandonReserve(BillViewer oUIDoc) throws Throwable {
		// Before a restart, lists other bills of the type class fixed in the SQL that are in
		// Status 10 or 11, share Month and CorpAwID with this bill and hold the same item, batch
		// index and batch number. It throws when any exist.
		Env env = App.getEnv(oUIDoc);
		String sErrNewBill = "";
		int iBillID = oUIDoc.getBillDoc().getBillID();
		int iMonth = VariantConvertor.toInt(oUIDoc.getValue("Month"));
		int iCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("CorpAwID"));
		// 查询同月份、同物料批次的其他相关单据
		String sSQL = "select BillTypeID,NO,BillID from (select h.BillTypeID,h.NO,h.BillID,h.CorpAwID,d.ItemID,d.BatchIndex,d.BatchNo from SCM_StockBill h join SCM_StockBillDtl d on h.BillID=D.BillID where h.billtypeid in (select id from cp_billtype where BillClass=0 and BussType=5 and Essence=0 and CostEssence=0) and h.status in(10,11) and h.Month=" + iMonth + " and h.CorpAwID=" + iCorpAwID + " and h.BillID<>" + iBillID + ") MB join (Select d.ItemID,d.BatchIndex,d.BatchNo from SCM_StockBill h "
				+ "join SCM_StockBillDtl d on h.BillID=D.BillID where h.billtypeid in (select id from cp_billtype where BillClass=0 and BussType=5 and Essence=0 and CostEssence=0) and h.Month=" + iMonth + " and h.CorpAwID=" + iCorpAwID + " and h.BillID=" + iBillID + ") SB on MB.ItemID=SB.ItemID and MB.BatchIndex=SB.BatchIndex and MB.BatchNo=SB.BatchNo";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// Bills are deduplicated by number, since one bill can match on several detail rows.
		HashMap<String, Integer> oColSetup = new HashMap<String, Integer>();
		if (rst.bkSize() > 0) {
			for (int l = 0; l < rst.bkSize(); l++) {
				String sNO = rst.bkGetString("No");
				if (!oColSetup.containsKey(sNO)) {
					sErrNewBill = sErrNewBill + mdlBillType.GetBillTypeByID(env, rst.bkGetInt("BillTypeId")) + "：" + sNO + "\r\n";
					oColSetup.put(sNO, rst.bkGetInt("BillId"));
				}
				rst.bkNext();
			}
		}
		if (sErrNewBill.length() > 0) {
			throw new BKError("单据不能重启，因为单据作废后新增了以下相关联的单据：\r\n" + sErrNewBill);
		}

	}

	public static void CheckStatusLastAuditReserve(BillViewer oUIDoc) throws Throwable {
		// Before final approval is reversed, collects downstream bills of any status that
		// reference this bill, plus stock bills hooked to its rows, and throws if there are any.
		// Otherwise it deletes the hook rows whose OSBDETAILID is one of this bill's detail IDs.
		Env env = App.getEnv(oUIDoc);

		int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		Boolean bISHook = false;
		if (VariantConvertor.toInt(mdlBussMain.GetBussInfo(oUIDoc, "HookType")) == 0) {
			bISHook = true;
		}

		int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		String sErr = "";

		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		// Push setups supply the downstream types, resolved as in CheckStatusClosed, with the same
		// hook overrides.
		int lCount = mdlBillType.GetPushSetup(env, lBillTypeID, refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		HashMap<String, Integer> oColSetup = new HashMap<String, Integer>();
		for (int i = 0; i < lCount; i++) {
			TypeQuoteSetup oSetup = oSetups[i];
			int iQuoteStatus = oSetup.getQuoteStatus();
			// 获取源单的单据类型，事务表索引，数据源字段，显示关键字
			RefParameter<Integer[]> refSrcBillTypeID = new RefParameter<Integer[]>();
			int lBillTypeCount = mdlMapView.GetBillTypeIDs(env, oSetup.getSrcBillTypeID(), refSrcBillTypeID);
			Integer[] asSrcBillTypeID = refSrcBillTypeID.getValue();

			RefParameter<Integer[]> refSrcGrid = new RefParameter<Integer[]>();
			mdlMapView.GetSrcGridIndexByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(),
					refSrcGrid);
			Integer[] asSrcGrid = refSrcGrid.getValue();

			RefParameter<String[]> refSrcDSource = new RefParameter<String[]>();
			mdlMapView.GetSrcDSourceByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(),
					refSrcDSource);
			String[] asSrcDSource = refSrcDSource.getValue();

			RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
			mdlMapView.GetSrcShowKeyByTypeID(env, iQuoteStatus, asSrcBillTypeID, oSetup.getTgtBillTypeID(),
					oSetup.getSrcShowKey(), refSrcShowKey);
			String[] asSrcShowKey = refSrcShowKey.getValue();

			// 获取下游单据的单据类型，事务表索引，数据源字段，显示关键字
			Integer[] asBillTypeID = { oSetup.getTgtBillTypeID() };
			RefParameter<Integer[]> refTgtGrid = new RefParameter<Integer[]>();
			mdlMapView.GetTgtGridIndexByTypeID(env, iQuoteStatus, asBillTypeID[0], refTgtGrid);
			Integer[] asTgtGrid = refTgtGrid.getValue();

			RefParameter<String[]> refTgtDSource = new RefParameter<String[]>();
			mdlMapView.GetTgtDSourceByTypeID(env, iQuoteStatus, asBillTypeID[0], refTgtDSource);
			String[] asTgtDSource = refTgtDSource.getValue();

			RefParameter<String[]> refTgtShowKey = new RefParameter<String[]>();
			mdlMapView.GetTgtShowKeyByTypeID(env, iQuoteStatus, asBillTypeID[0], oSetup.getTgtShowKey(), refTgtShowKey);
			String[] asTgtShowKey = refTgtShowKey.getValue();

			// 获取下游单据的表名，事务表索引，grid过滤条件，数据源字段，数据库表索引，报表展示
			String sSQL = "";
			RefParameter<String[]> refTgtName = new RefParameter<String[]>();
			RefParameter<Integer> refTgtGridIndex = new RefParameter<Integer>();
			RefParameter<String> refTgtGridFilter = new RefParameter<String>();
			RefParameter<String> refsTgtDSource = new RefParameter<String>();
			RefParameter<String> refTgtDBName = new RefParameter<String>();
			RefParameter<String> refTgtCaption = new RefParameter<String>();
			mdlMapView.GetSQLDate(env, asBillTypeID[0], asTgtGrid[0], asTgtDSource[0], asTgtShowKey[0], refTgtName,
					refTgtGridIndex, refTgtGridFilter, refsTgtDSource, refTgtDBName, refTgtCaption);
			String[] asTgtName = refTgtName.getValue();
			int iTgtGridIndex = refTgtGridIndex.getValue();
			String sTgtGridFilter = refTgtGridFilter.getValue();
			String sTgtDSource = refsTgtDSource.getValue();
			// 针对Hook的一些特殊设置
			if (bISHook && iQuoteStatus == 2) {
				if (mdlBillType.IsInBillTypeByID(env, asBillTypeID[0], "2:1;2:2;3:1;3:2")) {
					sTgtDSource = "DSourceID";
				}
			}
			String sTgtDBName = refTgtDBName.getValue();
			String sTgtCaption = refTgtCaption.getValue();

			for (int j = 0; j < lBillTypeCount; j++) {
				// 获取当前单据表名，事务表索引，grid过滤条件，数据源字段，数据库表索引，报表展示
				String sSQLBill = "";
				RefParameter<String[]> refSrcName = new RefParameter<String[]>();
				RefParameter<Integer> refSrcGridIndex = new RefParameter<Integer>();
				RefParameter<String> refSrcGridFilter = new RefParameter<String>();
				RefParameter<String> refsSrcDSource = new RefParameter<String>();
				RefParameter<String> refSrcDBName = new RefParameter<String>();
				RefParameter<String> refSrcCaption = new RefParameter<String>();
				// 针对Hook的一些特殊设置
				if (bISHook && iQuoteStatus == 2) {
					if (mdlBillType.IsInBillTypeByID(env, asSrcBillTypeID[j], "1:1;1:2")) {
						asSrcGrid[j] = -1;
					}
				}
				mdlMapView.GetSQLDate(env, asSrcBillTypeID[j], asSrcGrid[j], asSrcDSource[j], asSrcShowKey[j], refSrcName,
						refSrcGridIndex, refSrcGridFilter, refsSrcDSource, refSrcDBName, refSrcCaption);
				String[] asSrcName = refSrcName.getValue();
				int iSrcGridIndex = refSrcGridIndex.getValue();
				String sSrcGridFilter = refSrcGridFilter.getValue();
				String sSrcDSource = refsSrcDSource.getValue();
				String sSrcDBName = refSrcDBName.getValue();
				String sSrcCaption = refSrcCaption.getValue();
				// 获取当前单据ID，按单据表头和源单来筛选
				if (asSrcName.length == 1) {
					sSQLBill = "select h.BillID as ID from " + asSrcName[0] + " h " + " where h.BillTypeID="
							+ asSrcBillTypeID[j] + sSrcGridFilter + " and h.BillID = " + lBillID;
				} else {
					sSQLBill = "select d.BillDtlID as ID from " + asSrcName[0] + " h join " + asSrcName[1] + " d on h.BillId=d.BillID " + " where h.BillTypeID=" + asSrcBillTypeID[j] + sSrcGridFilter + " and h.BillID=" + lBillID;
				}
				// 将当前单据转换为相关的单据,判断是表头的源单还是表体的源单
				if (asTgtName.length == 1) { // 表头
					// Unlike the void check, no Status filter applies, so any referencing
					// downstream bill blocks the reversal.
					sSQL = "select distinct h.BillID,h.No,h.BillTypeId from " + asTgtName[0] + " h,( " + sSQLBill + ") sSqlBill "
							+ " where h.BillTypeID=" + asBillTypeID[0] + sTgtGridFilter + " and " + sTgtDSource + "=sSqlBill.ID " + " order by h.No" ;
				} else{
					sSQL = "select distinct h.BillID,h.No,h.BillTypeId from " + asTgtName[0] + " h join " + asTgtName[1] + " d on h.BillId=d.BillID,( " + sSQLBill + ") sSqlBill"
							+ " where h.BillTypeID=" + asBillTypeID[0] + sTgtGridFilter + " and " + sTgtDSource + "=sSqlBill.ID " + " order by h.No";
				}
				BKRowSet rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rstBillSetup.bkSize() > 0) {
					for (int l = 0; l < rstBillSetup.bkSize(); l++) {
						String sNO = rstBillSetup.bkGetString("No");
						if (!oColSetup.containsKey(sNO)) {
							sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBillSetup.bkGetInt("BillTypeId")) + "："
									+ sNO + "\r\n";
							oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
						}
						rstBillSetup.bkNext();
					}
				}
				// 先是在库存记录表中查询出相关的单据，然后再到出库单本身进行查询
				String sTmpSql = "select OSBDETAILID from SCM_INVENTORYHOOK hk,(" + sSQLBill + ") sSqlBill "
						+ "where hk.ISBDETAILID=sSqlBill.ID";
				sSQL = "select distinct h.BillID,h.No,h.BillTypeId from SCM_StockBill h "
						+ " join SCM_StockBillDtl d on h.BillId=d.BillID,(" + sTmpSql + ") tmp "
						+ " where d.BillDtlID=tmp.OSBDETAILID";
				rstBillSetup = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rstBillSetup.bkSize() > 0) {
					for (int l = 0; l < rstBillSetup.bkSize(); l++) {
						String sNO = rstBillSetup.bkGetString("No");
						if (!oColSetup.containsKey(sNO)) {
							sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBillSetup.bkGetInt("BillTypeId")) + "："
									+ sNO + "\r\n";
							oColSetup.put(sNO, rstBillSetup.bkGetInt("BillId"));
						}
						rstBillSetup.bkNext();
					}
				}
			}
		}
		// The throw comes first, so hook rows are deleted only when nothing downstream remains.
		if (sErr.length() > 0) {
			throw new BKError("单据不能反审批，因为还有以下相关联的单据没有被删除：\r\n" + sErr);
		}
		// 查询当前单据的明细ID，再删除对应的库存记录
		String sDeleteSQL = "select d.BillDtlID as ID from SCM_StockBill h "
				+ "join SCM_StockBillDtl d on h.BillId=d.BillID " + " where h.BillID=" + lBillID;
		// Detail IDs of this bill from the stock tables, collected into a comma list for the
		// delete.
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sDeleteSQL, env);

		if (rst.bkSize() > 0) {
			String sIDS = "";
			// bkBeforeFirst followed by bkNext in the condition visits each row once. IDs 5 and 9
			// build ",5,9", which mid trims to "5,9".
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				sIDS = sIDS + "," + rst.bkGetInt("ID");
			}
			if (sIDS.length() > 1) {
				sIDS = StringUtil.mid(sIDS, 1);
				{ // 删除对应的hook数据:SCM_INVENTORYHOOK
					sDeleteSQL = "delete from SCM_INVENTORYHOOK where OSBDETAILID in (" + sIDS + ")";
					BillMidLib.MBillContext_DBQuery(sDeleteSQL, false, true, env);
				}
			}
		}
	}

	public static void CheckVoucherByVersion(BillViewer oUIDoc) throws Throwable {
		// Refuses the operation when the saved bill has vouchers linked through
		// GP_ExternalVoucher, listing each bill with its voucher date, voucher type and number.
		int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		String sErr = "";
		String sSQLBill = "select BillID,No,BillTypeID from " + oUIDoc.getMetaTable().HeadTableName() + " where BillID="
				+ lBillID;
		String[] asVersion = mdlCommon.GetArrayVersion();
		String sSQL = "";
		// When GetArrayVersion reports trunk with positive second and third parts, the ERA voucher
		// tables are used. Otherwise the GL and CP voucher tables are used, with their own column
		// names.
		if (asVersion[0].equalsIgnoreCase("trunk") && VariantConvertor.toInt(asVersion[1]) > 0
				&& VariantConvertor.toInt(asVersion[2]) > 0) {
			sSQL = "select BT.Code,BT.Name,SBVH.No,SBVH.VoucherDate,VT.Code as VTCode,VT.Name as VTName,SBVH.VTNumber from (select SBV.BillTypeID,SBV.No,VH.VoucherTypeID,VH.BillDate as VoucherDate,VH.VoucherTypeNo as VTNumber from (select SB.No,SB.BillTypeID,SB.BillID,VE.VoucherID from ("
					+ sSQLBill
					+ ") SB "
					+ "join (select BillID,VoucherHeadID as VoucherID from GP_ExternalVoucher) VE on SB.BillID=VE.BillID) SBV "
					+ "left join ERA_VoucherHead VH on SBV.VoucherID=VH.BillID) SBVH "
					+ "left join (select Id,Code,Name from CP_BillType where (BillClass=0 or BillClass=1 or BillClass=2 or BillClass=3)) BT on SBVH.BillTypeID=BT.ID "
					+ "left join ERA_VOUCHERTYPE VT on VT.ID=SBVH.VoucherTypeID ";
		} else {
			sSQL = "select BT.Code,BT.Name,SBVH.No,SBVH.VoucherDate,VT.Code as VTCode,VT.Name as VTName,SBVH.VTNumber from (select SBV.BillTypeID,SBV.No,VH.VoucherTypeID,VH.VoucherDate,VH.VTNumber from (select SB.No,SB.BillTypeID,SB.BillID,VE.VoucherID from ("
					+ sSQLBill
					+ ") SB "
					+ "join (select BillID,VoucherHeadID as VoucherID from GP_ExternalVoucher) VE on SB.BillID=VE.BillID) SBV "
					+ "left join GL_VoucherHead VH on SBV.VoucherID=VH.ID) SBVH "
					+ "left join (select Id,Code,Name from CP_BillType where (BillClass=0 or BillClass=1 or BillClass=2 or BillClass=3)) BT on SBVH.BillTypeID=BT.ID "
					+ "left join CP_VOUCHERTYPE VT on VT.ID=SBVH.VoucherTypeID ";
		}
		Env env = App.getEnv(oUIDoc);
		BKRowSet rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rstBill.bkSize() > 0) {
			for (int l = 0; l < rstBill.bkSize(); l++) {
				// One line per linked voucher. All lines are thrown together in a single BKError.
				sErr = sErr + rstBill.bkGetString("Code") + " " + rstBill.bkGetString("Name") + "："
						+ rstBill.bkGetString("No") + "已生成凭证" + VariantConvertor.toString(rstBill.bkGetDate("VoucherDate"))
						+ " " + rstBill.bkGetString("VTCode") + " " + rstBill.bkGetString("VTName") + "-"
						+ rstBill.bkGetString("VTNumber") + "\r\n";
				rstBill.bkNext();
			}
		}
		if (sErr.length() > 0) {
			throw new BKError("操作失败。\r\n" + sErr);
		}
	}
	
	public static int GetWareHouseTypeByDtlID(BKRowSet rstStock, int lBillDtlID) throws Throwable {
		// Leaves the filter set on the caller's rowset, so a later read from it sees only this
		// detail. Returns 0 when the detail is not in the rowset.
		rstStock.setFilter("BillDtlID=" + lBillDtlID);
		if (rstStock.bkSize() > 0) {
			rstStock.bkFirst();
			return rstStock.bkGetInt("WareHouseType");
		}
		return 0;
	}
	
	public static int GetStockManangedByDtlID(BKRowSet rstStock, int lBillDtlID) throws Throwable {
		// Same lookup as GetWareHouseTypeByDtlID, but it returns the StockMananged column, or 0
		// when the detail is not in the rowset.
		rstStock.setFilter("BillDtlID=" + lBillDtlID);
		if (rstStock.bkSize() > 0) {
			rstStock.bkFirst();
			return rstStock.bkGetInt("StockMananged");
		}
		return 0;
	}

}
