package com.vellelia.myerp.ui.BillBaseUI;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import java.util.HashMap;

public class mdlMapView {

	/**
	 * Blocks restarting this bill when other bills were added after it was abandoned. Those bills
	 * must be of the same bill-type class and BussType 5, have status 10 or 11, and fall in the
	 * same Month and CorpAwID. They must also share at least one ItemID, BatchIndex and BatchNo
	 * with this bill. Every such bill is listed in the BKError.
	 */
	public static void CheckMoneyAdjustStatusAbandonReserve(BillViewer oUIDoc) throws Throwable {
		Env env = App.getEnv(oUIDoc);
		String sErrNewBill = "";
		int iBillID = oUIDoc.getBillDoc().getBillID();
		int iMonth = VariantConvertor.toInt(oUIDoc.getValue("Month"));
		int iCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("CorpAwID"));
		// 查询同月份、同物料批次的其他相关单据
		String sSQL = "select BillTypeID,NO,BillID from (select h.BillTypeID,h.NO,h.BillID,h.CorpAwID,d.ItemID,d.BatchIndex,d.BatchNo from SCM_StockBill h join SCM_StockBillDtl d on h.BillID=D.BillID where h.billtypeid in (select id from cp_billtype where BillClass=0 and BussType=5 and Essence=0 and CostEssence=0) and h.status in(10,11) and h.Month=" + iMonth + " and h.CorpAwID=" + iCorpAwID + " and h.BillID<>" + iBillID + ") MB join (Select d.ItemID,d.BatchIndex,d.BatchNo from SCM_StockBill h "
				+ "join SCM_StockBillDtl d on h.BillID=D.BillID where h.billtypeid in (select id from cp_billtype where BillClass=0 and BussType=5 and Essence=0 and CostEssence=0) and h.Month=" + iMonth + " and h.CorpAwID=" + iCorpAwID + " and h.BillID=" + iBillID + ") SB on MB.ItemID=SB.ItemID and MB.BatchIndex=SB.BatchIndex and MB.BatchNo=SB.BatchNo";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		HashMap<String, Integer> oColSetup = new HashMap<String, Integer>();
		if (rst.bkSize() > 0) {
			for (int l = 0; l < rst.bkSize(); l++) {
				String sNO = rst.bkGetString("No");
				// Keyed by bill No, so a bill that matches on several detail rows is listed only
				// once. The stored BillId is not read afterwards.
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

	/**
	 * Before un-auditing, collects every downstream bill still linked to this one, through the
	 * push setups or through SCM_INVENTORYHOOK. If any exist, throws BKError. The hook rows for
	 * this bill's details are deleted only after that check, because the throw ends the method
	 * first.
	 */
	public static void CheckStatusLastAuditReserve(BillViewer oUIDoc) throws Throwable {
		Env env = App.getEnv(oUIDoc);

		int lBillID = oUIDoc.getBillDoc().getBillID();
		// A negative BillID skips both the check and the hook deletion.
		if (lBillID < 0) {
			return;
		}
		Boolean bISHook = false;
		// Hook mode applies only when the business HookType is 0. It changes link columns and grid
		// indexes for quote status 2 below.
		if (VariantConvertor.toInt(mdlBussMain.GetBussInfo(oUIDoc, "HookType")) == 0) {
			bISHook = true;
		}

		int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		String sErr = "";

		RefParameter<TypeQuoteSetup[]> refSetup = new RefParameter<TypeQuoteSetup[]>();
		int lCount = mdlBillType.GetPushSetup(env, lBillTypeID, refSetup);
		TypeQuoteSetup[] oSetups = refSetup.getValue();
		// Shared across all setups and source types, so a bill reached by several routes is
		// reported once.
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
				// In hook mode with quote status 2, these target types are matched through
				// DSourceID instead of the data-source field from GetSQLDate.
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
						// Writes into asSrcGrid in place, so GetSQLDate receives -1 as the grid
						// index for these source types.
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
		if (sErr.length() > 0) {
			throw new BKError("单据不能反审批，因为还有以下相关联的单据没有被删除：\r\n" + sErr);
		}
		// 查询当前单据的明细ID，再删除对应的库存记录
		String sDeleteSQL = "select d.BillDtlID as ID from SCM_StockBill h "
				+ "join SCM_StockBillDtl d on h.BillId=d.BillID " + " where h.BillID=" + lBillID;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sDeleteSQL, env);

		if (rst.bkSize() > 0) {
			// Built with a leading comma, for example ",12,15" for details 12 and 15. A length
			// over 1 means at least one ID was appended.
			String sIDS = "";
			// The cursor is rewound so the bkNext loop visits every row from the first.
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

	/**
	 * Fails when any voucher was generated from this bill through GP_ExternalVoucher, listing
	 * type, No, voucher date, voucher type and number.
	 */
	public static void CheckVoucherByVersion(BillViewer oUIDoc) throws Throwable {
		int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		String sErr = "";
		String sSQLBill = "select BillID,No,BillTypeID from " + oUIDoc.getMetaTable().HeadTableName() + " where BillID="
				+ lBillID;
		String[] asVersion = mdlCommon.GetArrayVersion();
		String sSQL = "";
		// Either branch aliases its columns to VoucherDate, VTNumber, VTCode and VTName, so the
		// reading loop below works unchanged for both.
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
	
	/**
	 * Returns WareHouseType of the first row for this detail, or 0 when none matches. The filter
	 * set on rstStock is not cleared before returning.
	 */
	public static int GetWareHouseTypeByDtlID(BKRowSet rstStock, int lBillDtlID) throws Throwable {
		rstStock.setFilter("BillDtlID=" + lBillDtlID);
		if (rstStock.bkSize() > 0) {
			rstStock.bkFirst();
			return rstStock.bkGetInt("WareHouseType");
		}
		return 0;
	}
	
	/**
	 * Returns StockMananged of the first row for this detail, or 0 when none matches. The filter
	 * set on rstStock is not cleared before returning.
	 */
	public static int GetStockManangedByDtlID(BKRowSet rstStock, int lBillDtlID) throws Throwable {
		rstStock.setFilter("BillDtlID=" + lBillDtlID);
		if (rstStock.bkSize() > 0) {
			rstStock.bkFirst();
			return rstStock.bkGetInt("StockMananged");
		}
		return 0;
	}


}
