package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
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

/**
 * Builds the nodes of a quote tree by following each bill back through its DSourceID to the bills
 * it was drawn from. Quote rule entries are cached in static fields.
 */
public class mdlMapView
{
	/**
	 * Nodes are appended through AddQuotePush and returned with mlSetupCount. Nothing in this
	 * class resets them, so results accumulate across calls.
	 */
	private static BillQuotePush[] maBillSetup;
	
	private static int mlSetupCount;

	private static String[] maSrcGridIndex = null; // SrcGridIndex|QuoteStatus,SrcBillTypeID|TgtBillTypeID
	private static int mlSrcGridIndexCount  = 0;
	private static String[] maTgtGridIndex = null; // TgtGridIndex|QuoteStatus,TgtBillTypeID
	private static int mlTgtGridIndexCount  = 0;

	private static String[] maSrcDSource = null; // SrcDSourceField|QuoteStatus,SrcBillTypeID|TgtBillTypeID
	private static int mlSrcDSourceCount  = 0;
	private static String[] maTgtDSource = null; // TgtDSourceField|QuoteStatus,TgtBillTypeID
	private static int mlTgtDSourceCount  = 0;

	public static int GetBillQuotes(BillViewer ui, RefParameter<Integer> refLevel,
			RefParameter<String> refParentNodeKey, int lBillID, String sBillNo, int lBillTypeID,
			int lBillDtlID, int lDsourceID, int lStatus, int lGridIndex, String sShowText,
			int lQuoteStatus, RefParameter<BillQuotePush[]> aBillQuote) throws Throwable
	{
		// The working level starts one below the passed value. The early return further down
		// happens only when the passed level was 0.
		int lLevel = refLevel.getValue() - 1;
		String sParentNodeKey = refParentNodeKey.getValue();

		// 先把自已本单放入集合
		if ((lDsourceID <= 0))
		{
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

			lLevel++;
			// Example: a passed level of 0 becomes -1 and then 0 here. Only the own-bill node is
			// added, and no source bills are queried.
			if (lLevel == 0)
			{
				refLevel.refValue = lLevel;
				refParentNodeKey.refValue = sParentNodeKey;
				aBillQuote.refValue = maBillSetup;
				return mlSetupCount;
			}
		}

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
				// asSrcGrid, asSrcDSource and asSrcShowKey are read by the same position j as
				// asBillTypeID. The two Get...ByTypeID helpers shown size their arrays to
				// asBillTypeID.length.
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
				// With one table name, only the header is queried, its BillID is returned as
				// BillDtlID, and it is matched against lDsourceID. With two names, the detail
				// table is joined on BillID and lDsourceID is matched against d.BillDtlID.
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

						oBillQuote.setNodeKey(CheckNodeKey("C_", VariantConvertor.toString(Integer.valueOf(oBillQuote.getTgtBillDtlID())), lLevel));
						int quoteStatus = rstBillSetup.bkGetInt("QuoteStatus");
						// The source row's own sources are collected before this link is recorded.
						// The deeper call rewrites refLevel and refParentNodeKey, and both are
						// read back below, so this node's parent key is whatever key the deeper
						// call left there.
						GetBillQuotes(ui, refLevel, refParentNodeKey, oBillQuote.getSrcBillID(),
								oBillQuote.getSrcBillNo(), oBillQuote.getSrcBillTypeID(),oBillQuote.getSrcBillDtlID(), oBillQuote.getSrcDSourceID(),
								oBillQuote.getSrcStatus(), oBillQuote.getSrcGridIndex(), oBillQuote.getSrcShowText(), quoteStatus, aBillQuote);

						lLevel = refLevel.getValue();
						sParentNodeKey = refParentNodeKey.getValue();
						oBillQuote.setParentNodeKey(sParentNodeKey);
						oBillQuote.setNodeText(oBillQuote.getTgtBillID() + ":" + oBillQuote.getTgtBillTypeID());
						oBillQuote.setQuoteStatus(quoteStatus);
						// This node's key becomes the parent key for the node of the next source
						// row.
						sParentNodeKey = oBillQuote.getNodeKey();

						mdlMapView.AddQuotePush(oBillQuote);
						rstBillSetup.bkNext();
					}
				}
			}
		}

		lLevel++;
		refLevel.refValue = lLevel;
		refParentNodeKey.refValue = sParentNodeKey;
		aBillQuote.refValue = maBillSetup;
		return mlSetupCount;
	}

	/**
	 * Resolves the table names, grid filter, DSource column, display columns and captions for one
	 * source bill type. The outputs are set only when the metadata holds a table for the bill key.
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
			asSrcName.refValue = GetTableNameByGridIndex(oTable, lGrid);
			lSrcGridIndex.refValue =lGrid;
			String sFilter = GetGridFilter(oTable, lGrid);
			if (sFilter.length() > 0)   
			{
				// The filter is prefixed with " and " because the query appends it right after the
				// BillTypeID condition.
				sFilter = " and " + sFilter;
			}
			sSrcGridFilter.refValue = sFilter;
			sSrcDSource.refValue = CheckDSourceID(oTable, sDSource);
			sSrcDBName.refValue = GetFieldDBColumnNames(oTable, sShowKey);
			sSrcCaption.refValue = GetFieldCaptions(oTable, sShowKey);
		}
	}

	/**
	 * Picks a grid index for each source bill type from the B_GetSrcGridIndexByTypeID entries,
	 * each shaped GridIndex|QuoteStatus,SrcBillTypeID|TgtBillTypeID. Example: "3|2,A|B" yields 3
	 * when lQuoteStatus is 2, the source type is in A and sBillTypeID is in B. Without "|B", any
	 * target type matches. Returns asBillTypeID.length.
	 */
	public static int GetSrcGridIndexByTypeID(Env env,int lQuoteStatus, Integer[] asBillTypeID, int sBillTypeID, RefParameter<Integer[]> refGridIndex) throws Throwable
	{
		int lCount = asBillTypeID.length;
		Integer[] asGridIndex = new Integer[lCount];

		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();
		// The entries are loaded once into static fields and reused by later calls whatever
		// sBillTypeID is, so the first call's metadata decides them. A count of 0 or less makes
		// the next call load them again.
		if (mlSrcGridIndexCount <= 0)
		{
			// 公共函数的 SrcGridIndex|QuoteStatus,SrcBillTypeID|TgtBillTypeID
			RefParameter<String[]> refSrcGridIndex = new RefParameter<String[]>();
			mlSrcGridIndexCount = mdlCommon.GetParaArrayByExpFormula(metaData, "B_GetSrcGridIndexByTypeID", ";", refSrcGridIndex);
			maSrcGridIndex = refSrcGridIndex.getValue();
		}

		// 第一项为默认的表体ID
		String[] sParas = StringUtil.split(maSrcGridIndex[0], ",");
		String[] asBillPara = StringUtil.splitHasNVL(sParas[0], "|");
		String sValue = ""; // 默认值

		// 第一项未填写QuoteStatus时，作为默认的表体ID
		if (asBillPara[1].length() <= 0)
			sValue = asBillPara[0];
		
		// 执行判断
		Boolean bHas = false;
		for (int i = 0; i < lCount; i++)
		{
			for (int j = 1; j < mlSrcGridIndexCount; j++)
			{
				sParas = StringUtil.split(maSrcGridIndex[j], ",");
				asBillPara = StringUtil.split(sParas[0], "|");
				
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
							// The first matching entry wins for this source type.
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
				// Without a blank-status default, grid index 1 is used.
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
	 * Single-target form with entries shaped GridIndex|QuoteStatus,TgtBillTypeID. It fills a
	 * one-element array and returns 1.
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

			// 如果没有指定的表格，
			if (!bHas)
			{
				if (sValue.length() <= 0)
				{
					asGridIndex[0] = 1; // 1的时候就是表体ID=1
				}
				else
				{
					asGridIndex[0] = VariantConvertor.toInt(sValue);
				}
			}
		}

		refGridIndex.refValue = asGridIndex;
		return 1;
	}

	/**
	 * Same matching as GetSrcGridIndexByTypeID, but the value is a DSource column name taken from
	 * B_GetSrcDSourceByTypeID entries shaped
	 * SrcDSourceField|QuoteStatus,SrcBillTypeID|TgtBillTypeID.
	 */
	public static int GetSrcDSourceByTypeID(Env env,int lQuoteStatus, Integer[] asBillTypeID,int sBillTypeID, RefParameter<String[]> refDSource) throws Throwable
	{
		int lCount = asBillTypeID.length;
		String[] asDSource = new String[lCount];


		BillMetaData metaData = BillUIHelp.getMetaTable(BillKey2ID.getBillKeyByID(sBillTypeID)).getParentMetaData();
		// Cached in static fields on first load, under the same rules as the grid index entries.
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
					// Without a blank-status default, the column DSourceID is used.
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
	 * Single-target form with entries shaped TgtDSourceField|QuoteStatus,TgtBillTypeID. It fills a
	 * one-element array and returns 1.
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
		}

		refDSource.refValue = asDSource;
		return 1;
	}

}
