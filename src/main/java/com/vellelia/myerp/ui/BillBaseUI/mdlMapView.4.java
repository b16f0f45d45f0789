package com.vellelia.myerp.ui.BillBaseUI;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pushes collect in static fields across calls, so every GetBillPushs call adds to the same array
 * and key map.
 */
public class mdlMapView {
	private static BillQuotePush[] maBillSetup;
	private static int mlSetupCount;
	private static HashMap<String, Integer> mColSetup;

	/**
	 * Returns the total number of pushes held so far, not just those added by this call;
	 * aBillQuote receives the whole accumulated array.
	 */
	public static int GetBillPushs(BillViewer ui, RefParameter<Integer> refLevel,
			RefParameter<String> refParentNodeKey, int lBillID, String sBillNo,
			int lBillTypeID, int lBillDtlID, int lDsourceID, int lStatus,
			int lGridIndex, String sShowText, int lQuoteStatus,
			RefParameter<BillQuotePush[]> aBillQuote) throws Throwable {
		Env env = App.getEnv(ui);

		// Pushes found here sit one level below the caller; the level is reduced again before
		// returning, so refLevel comes back with its original value.
		int lLevel = refLevel.getValue() + 1;
		String sParentNodeKey = refParentNodeKey.getValue();
		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		int lCount = mdlBillType.GetPushSetup(env, lBillTypeID, refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		String sSQL;
		for (int i = 0; i < lCount; i++) {
			TypeQuoteSetup oSetup = oSetups[i];
			int iQuoteStatus = oSetup.getQuoteStatus();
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
			// Only the first target grid, data source and show key of each setup are used to build
			// the query.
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
			// A single table means a header-only bill, so the header BillID also serves as
			// BillDtlID; otherwise the detail table is joined to get real detail ids.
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
						+ sTgtDSource + "=" + lDsourceID;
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
						+ " and " + sTgtDSource + "=" + lDsourceID;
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
					// For example, detail 57 at level 2 gives the key "C_57|0:2". Two rows with
					// the same detail id at the same level produce the same key.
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
		// Undoes the increment at the start so the caller's level is unchanged.
		lLevel--;
		refLevel.refValue = lLevel;
		refParentNodeKey.refValue = sParentNodeKey;
		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}

	public static String GetExportFieldText(Env env,
			BillMetaLinkedTable oTable, String sFieldKey, String vValue)
			throws Throwable {
		return GetExportFieldText(env, oTable, sFieldKey, vValue, false);
	}

	/**
	 * A key missing from the table returns the value unchanged. Dictionary fields return "CODE
	 * NAME", and ids of zero or less or unknown ids return an empty string.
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
				// Status combos take their captions from the bill's workflow statuses rather than
				// the combo's own lists.
				if (oField.FieldType == EBillFieldType.ebftStatus) {
					String sStatus = pGetUsedStatus(oTable.Key);
					sGetExportFieldText = GetComboxCaption(oField, vValue,
							sStatus);
				} else {
					sGetExportFieldText = GetComboxCaption(oField, vValue);
				}
			} else if (oField.ControlType == EControlType.etGRID) {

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
			// Removes only CR LF pairs; a lone CR or LF stays in the text.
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
	 * For status fields sStatus must be "Caption,Value;Caption,Value", and every entry needs a
	 * comma. Otherwise the combo's Caption and Value lists are paired by position, so Value needs
	 * at least as many entries as Caption.
	 */
	private static String GetComboxCaption(BillMetaField oFld, String vValue,
			String sStatus) throws Throwable {
		String sGetComboxCaption = "";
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

		// There is no break, so when values repeat the last matching caption wins.
		for (int l = 0; l < asCaption.length; l++) {
			if (VariantConvertor.toString(asValue[l]).equals(
					VariantConvertor.toString(vValue))) {
				sGetComboxCaption = asCaption[l];
			}
		}
		// With no match, or a match whose caption is empty, the raw value is shown instead.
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
	 * Each entry of the value list is read as "caption,value" and must contain a comma.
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

		// The last matching entry wins, and with no match the raw value is returned.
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
	 * Builds "Caption,Value;Caption,Value" from every status the workflow can start in or move to,
	 * each listed once in the order it is first met, for example "Draft,1;Approved,2".
	 */
	private static String pGetUsedStatus(String sBillKey) {


		BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables
				.Item(sBillKey).getLinkedTable();

		BillMetaWorkFlow oWork = linkTbl.MetaWorkFlow;
		ArrayList<String> statusList = new ArrayList<String>();

		for (int i = 0; i < oWork.Count(); i++) {
			BillMetaWorkFlowItem oItem = oWork.Item(i);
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
			// Status keys with no entry in the status collection are skipped.
			if (oStatus != null) {
				sRet += oStatus.Caption + "," + oStatus.Value + ";";
			}
		}
		// Drops the trailing ";". An empty workflow yields an empty string.
		sRet = sRet.length() > 0 ? sRet.substring(0, sRet.length() - 1) : sRet;

		return sRet;
	}

	// Appends the push to the array and maps its node key to its 1-based position.
	private static void AddQuotePush(BillQuotePush oBillQuote) {
		BillQuotePush[] tDestArray = new BillQuotePush[mlSetupCount + 1];
		if (maBillSetup != null) {
			System.arraycopy(maBillSetup, 0, tDestArray, 0, maBillSetup.length);
		}

		maBillSetup = tDestArray;
		maBillSetup[mlSetupCount] = oBillQuote;

		mlSetupCount++;
		// The stored position is 1-based: the first push sits at index 0 and maps to 1. A repeated
		// node key replaces the earlier mapping, while both pushes stay in the array.
		mColSetup.put(oBillQuote.getNodeKey(), mlSetupCount);

	}

	/**
	 * Returns null for an unknown key; the stored position is 1-based, hence the minus one.
	 */
	public static BillQuotePush GetBillQuotePushByKey(String sKey) {
		if (mColSetup.containsKey(sKey)) {
			return maBillSetup[mColSetup.get(sKey) - 1];
		} else {
			return null;
		}
	}

	public static String GetFieldSelect(BillViewer oUIDoc, int lQuoteStatus,
			String sBillTypeIDs, String sBillType, String sFieldKeys)
			throws Throwable {
		// With neither type ids nor type text there is nothing to choose from, so no dialog opens
		// and an empty string is returned.
		if (sBillTypeIDs.length() <= 0 && sBillType.length() <= 0) {
			return "";
		} else {
			frmFieldSelect frmField = new frmFieldSelect(oUIDoc);
			frmField.Action(oUIDoc, lQuoteStatus, sBillTypeIDs, sBillType,
					sFieldKeys);

			return frmField.getMsReturnKeys();
		}
	}
}
