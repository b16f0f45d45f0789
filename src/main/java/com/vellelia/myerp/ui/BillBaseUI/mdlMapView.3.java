package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import java.util.HashMap;

// Builds bill quote/push mappings: show keys per bill type, queries on the bills
// involved and the resulting quote push records.
public class mdlMapView {
	
	/**
	 * Static state shared by every call and never reset in the methods here, so results from
	 * earlier calls stay in place. mColSetup is checked by node key before a new record is added.
	 */
	private static BillQuotePush[] maBillSetup;
	private static int mlSetupCount;
	private static HashMap<String, Integer> mColSetup;
	
	private static String[] maSrcShowKey = null;
	private static int mlSrcShowKeyCount = 0;
	private static String[] maTgtShowKey = null;
	private static int mlTgtShowKeyCount = 0;

	private static BKRowSet mRstBillType = null;

	/**
	 * Fills one show key per entry of asBillTypeID and returns asBillTypeID.length. Keys given in
	 * sShowKeys win. Otherwise the first configured entry that matches lQuoteStatus and the bill
	 * type is used, then the default entry, then "RowNo1:ItemID:Qty".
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
		// Only a non-empty sShowKeys is parsed. Each part must look like "billTypeID|showKey"; for
		// a repeated ID the later part wins.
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

		// The result always has one slot per bill type. Any array already in refShowKey is copied
		// in first and must not be longer than asBillTypeID, or arraycopy throws.
		String[] destArray = new String[lCount];
		if (asShowKey != null) {
		    System.arraycopy(asShowKey, 0, destArray, 0, asShowKey.length);
		}
		asShowKey = destArray;

		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();

		// The configuration is read once and kept in static fields. Entry 0 is the default;
		// entries from 1 on have the form "showKey|quoteStatus,typeFilter[|targetTypeFilter]".
		if (mlSrcShowKeyCount <= 0) {
			RefParameter<String[]> refSrcShowKey = new RefParameter<String[]>();
			mlSrcShowKeyCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_GetSrcShowKeyByTypeID", ";",
					refSrcShowKey);
			maSrcShowKey = refSrcShowKey.getValue();
		}

		sParas = StringUtil.split(maSrcShowKey[0], ",");
		asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		sValue = "";
		// Entry 0 counts as the default only when its quote status part is empty. For example,
		// "A:B|" gives the default "A:B".
		if (asBillPara[1].length() <= 0) {
			sValue = asBillPara[0];
		}

		bHas = false;
		for (i = 0; i < lCount; i++) {
			if (!oColShowKey.containsKey(asBillTypeID[i])) {
				// The first entry whose quote status matches and whose type filter contains the
				// bill type wins. A second filter also has to contain sBillTypeID.
				for (j = 1; j < mlSrcShowKeyCount; j++) {
					sParas = StringUtil.split(maSrcShowKey[j], ",");
					asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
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

				// The default entry is used if there is one; otherwise the fixed key list is.
				if (!bHas) {
					if (sValue.length() <= 0) {
						asShowKey[i] = "RowNo1:ItemID:Qty";
					} else {
						asShowKey[i] = sValue;
					}
				}
				// The key is remembered, so a bill type ID that appears again gets the same key
				// without another search.
				oColShowKey.put(asBillTypeID[i], asShowKey[i]);
			} else {
				asShowKey[i] = oColShowKey.get(asBillTypeID[i]);
			}
		}
		refShowKey.refValue = asShowKey;
		return lCount;
	}

	/**
	 * Always returns one show key for sBillTypeID. A non-empty sShowKeys is used as it stands;
	 * otherwise the configured entries are searched as for the source side.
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
			// Only the first "id|keys" part is used, and its ID is not compared with sBillTypeID.
			asShowKey[0] = StringUtil.split(asBillShowKey[0], "|")[1];
		}
		refShowKey.refValue = asShowKey;

		return 1;
	}

	/**
	 * Returns the IDs of the bill types that match sBillTypes, in ID order. An empty sBillTypes
	 * adds no filter and returns every type with ID>0.
	 */
	public static int GetBillTypeIDs(Env env, String sBillTypes, RefParameter<Integer[]> asBillTypeID) throws Throwable {
		String sWhere;

		sWhere = GetBillTypeSQLWhere(sBillTypes);
		String sRowSetStatus;

		// CP_BillType is queried once and the rowset is shared by all calls.
		if (mRstBillType == null) {
			String sSQL = "select ID,BillClass,BussType,Essence,CostEssence,CostSource from CP_BillType where ID>0 "
					+ "order by ID";
			mRstBillType = BillMidLib.MBillContext_DBQuery(sSQL, env);
		}

		// The rowset status is saved here and restored below, so the filter set for this call does
		// not stay on the shared rowset.
		sRowSetStatus = mRstBillType.getRowSetStatus();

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
	 * Builds an OR of entries, each an AND of parts. For example, "1:2&3;4" gives "((BillClass=1
	 * or BillClass=2) and (BussType=3)) or ((BillClass=4))". Each mid call drops the leading " or
	 * ".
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
				sWhere = "(" + StringUtil.mid(sTemp, 4) + ")";
			}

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

			sGetBillTypeSQLWhere = sGetBillTypeSQLWhere + " or (" + sWhere + ")";
		}
		return StringUtil.mid(sGetBillTypeSQLWhere, 4);
	}

	/**
	 * Returns the first key not yet in mColSetup by raising the suffix. For key "C_" and ID "15"
	 * at level 0 it tries "C_15|0:0", then "C_15|1:0", and so on.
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

	private static String CheckDSourceID(BillMetaLinkedTable oTable, String sDSourceKey) {
		BillMetaFieldCollection oFields = oTable.MetaFields;
		String sDSource = "";
		if (oFields.exists(sDSourceKey)) {
			sDSource = ((BillMetaField) oFields.Item(sDSourceKey)).DBColumnName;
		} else {
			// "-1" goes into the select list as a constant, so rows still get a DSourceID when the
			// field is missing.
			sDSource = "-1";
		}

		return sDSource;
	}

	/**
	 * An unknown key leaves an empty slot, so the positions still match the show keys. The list is
	 * comma-separated for use in a select list.
	 */
	private static String GetFieldDBColumnNames(BillMetaLinkedTable oTable, String sKeys) {
		BillMetaFieldCollection oFields = oTable.MetaFields;
		String[] asKey = StringUtil.split(sKeys, ":");
		String sTexts = "";
		for (int i = 0; i < asKey.length; i++) {
			String sText = "";
			if (oFields.exists(asKey[i])) {
				sText = ((BillMetaField) oFields.Item(asKey[i])).DBColumnName;
			} else {
				sText = "";
			}
			sTexts = sTexts + "," + sText;
		}

		return StringUtil.mid(sTexts, 1);
	}

	/**
	 * Captions are joined with ':' so GetFieldTexts can split them in step with the show keys.
	 */
	private static String GetFieldCaptions(BillMetaLinkedTable oTable, String sKeys) {
		BillMetaFieldCollection oFields = oTable.MetaFields;
		String[] asKey = StringUtil.split(sKeys, ":");
		String sTexts = "";
		for (int i = 0; i < asKey.length; i++) {
			String sText = "";
			if (oFields.exists(asKey[i])) {
				sText = ((BillMetaField) oFields.Item(asKey[i])).Caption;
			} else {
				sText = "";
			}
			sTexts = sTexts + ":" + sText;
		}

		return StringUtil.mid(sTexts, 1);
	}

	private static String GetFieldTexts(Env env, BKRowSet oRst) throws Throwable {
		String sBillKey = mdlBillType.GetBillKeyByID(env, oRst.bkGetInt("BillTypeID"));
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sBillKey);
		// Captions must have at least as many parts as ShowKeys.
		String[] asShowKey = StringUtil.split(oRst.bkGetString("ShowKeys"), ":");
		String[] asCaption = StringUtil.split(oRst.bkGetString("Captions"), ":");

		String sTexts = "";
		for (int i = 0; i < asShowKey.length; i++) {
			// The select built in GetTgtBillPushs has ten fixed columns before the show-key
			// columns. Column 11 is therefore the first show-key value, 12 the second, and so on.
			sTexts = sTexts + "，" + asCaption[i] + "："
					+ GetExportFieldText(env, oTable, asShowKey[i], oRst.bkGetString(11 + i), false);
		}

		return sTexts;
	}

	/**
	 * A negative grid index gives the header table only, one name. Otherwise the header and the
	 * grid's table are returned, and the caller then builds a join.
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
	 * The filter is appended right after the BillTypeID condition, so a non-empty filter has to
	 * start with its own connector.
	 */
	private static String GetGridFilter(BillMetaLinkedTable oTable, int lGridIndex) {
		if (lGridIndex < 0) {
			return "";
		} else {
			return oTable.getUIGrid(lGridIndex).Filter;
		}
	}

	/**
	 * Builds a record for each row of bill lBillID, taking its push setups into account. The bill
	 * is recorded as the target, and all source fields are set to -1.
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
				// Only the setup's bill types that equal lBillTypeID are queried; the other types
				// get no SQL.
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

					// With only a header table, BillID doubles as BillDtlID, so the bill yields
					// one record.
					if (asSrcName.length == 1) {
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
						// The key is "C_<BillDtlID>|0:<level>". A key already in mColSetup is
						// skipped, so calling again for the same rows adds no duplicates.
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
							// Records are grouped under "R:<grid index>".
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
		// The whole accumulated static array and count are returned, not only the records from
		// this call.
		refBillQuote.refValue = maBillSetup;

		return mlSetupCount;
	}

}
