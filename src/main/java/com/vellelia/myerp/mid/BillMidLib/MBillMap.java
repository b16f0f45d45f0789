/*
 * Pushes data from a source bill document into a target bill document along a configured edge that
 * pairs source fields with target fields. pDealAutoMap drives the work. It calls pAnalyEdge to
 * find the tables and the head/detail placement on each side. For a focus field it prepares
 * map-tree rows through pGenNewMapTree. It then walks the source rows, picks a target row with
 * pGetTgtDtlBkmk, and writes values through pFillMapFieldData and pSetFieldValueAsUI. State moves
 * through the Var map: pDealAutoMap stores lFldCount, asSrcFldKeys, asTgtFldKeys and bHeadPush,
 * which the helpers and autoCreateBill read back. operation and autoCreateBill are the entry
 * points; one stores the result in the context's document array, the other can save it.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.IMidSubOperation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Mid-tier sub-operation for pushing one bill to another; every helper is static and nothing is
 * kept between calls.
 */
public class MBillMap implements IMidSubOperation {
	private static final long serialVersionUID = 1L;

	/**
	 * Fills its out-parameters from the edge: source and target table index, single-table flags,
	 * head-push flags, target grid index, focus key and map condition. The source key at index
	 * LNG_IDX_AMOUNT is the focus field. When it is empty, placement is worked out by scanning the
	 * field pairs. When it is set, the table indexes stored on the edge are used. If SrcBillKey is
	 * empty, only the counts, bill keys, grid clamp and condition are set.
	 */
	private static void pAnalyEdge(MBillContext context, HashMap<String, Object> Var, BillDocument oDoc, BillMetaEdge oEdge,
			RefParameter<String> sFocus, RefParameter<String> sMapCondition, RefParameter<Integer> lSrcRst, RefParameter<Boolean> bSrcSingle,
			RefParameter<String> sSrcBillKey, RefParameter<String> sTgtBillKey, RefParameter<Integer> lTgtRst, RefParameter<Boolean> bTgtSingle,
			RefParameter<Boolean> bHeadPush, RefParameter<Boolean> bTgtHeadPush, RefParameter<Integer> lTgtGridIndex) throws Throwable {
		ArrayList<String> aSrcFldKey = new ArrayList<String>();
		ArrayList<String> aTgtFldKey = new ArrayList<String>();

		Integer lFldCount = oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
		Var.put("lFldCount", lFldCount);
		sFocus.setValue(aSrcFldKey.get(DataConstant.LNG_IDX_AMOUNT));
		sSrcBillKey.setValue(oEdge.SrcBillKey);
		sTgtBillKey.setValue(oEdge.TgtBillKey);

		BillMetaData oMetaData = context.getBillMetaData();
		BillMetaLinkedTable oTgtBill = oMetaData.MetaTables.Item(oEdge.TgtBillKey).getLinkedTable();
		if (oEdge.SrcBillKey.length() > 0) {
			BillMetaLinkedTable oSrcBill = oMetaData.MetaTables.Item(oEdge.SrcBillKey).getLinkedTable();
			// For a view, field locations are resolved against its underlying meta table.
			if (oSrcBill.TableType == EBillTableType.ebttView) {
				oSrcBill = oSrcBill.getMetaTable();
			}
			if (sFocus.getValue().length() == 0) {
				// 源单头中取存储表的位置
				Integer lFldIndex;
				// Scans source pairs from index 1 and keeps the DB location of each known field
				// that differs from the current one and is non-zero; it stops at the first that is
				// not a single table. Example: locations 1 (single) then 2 (multi) leave lSrcRst
				// at 2.
				for (lFldIndex = 1; lFldIndex < aSrcFldKey.size(); lFldIndex++) {
					if (oSrcBill.MetaFields.exists(aSrcFldKey.get((lFldIndex)))) {
						Integer lFldTblIdx = oSrcBill.MetaFields.Item(aSrcFldKey.get((lFldIndex)))
								.getDBLocation();
						if (lFldTblIdx != lSrcRst.getValue() && lFldTblIdx != 0) {
							lSrcRst.setValue(lFldTblIdx);
							if (!oSrcBill.IsSingleTable(lSrcRst.getValue())) {
								break;
							}
						}
					}
				}

				// 确定源字段是属于表头还是表体的
				bHeadPush.setValue(true);
				for (lFldIndex = 1; lFldIndex < aSrcFldKey.size(); lFldIndex++) {
					BillMetaField fld = oSrcBill.MetaFields.Item(aSrcFldKey.get((lFldIndex)));
					if (oSrcBill.HeadFields.exists(aSrcFldKey.get((lFldIndex)))) {
						continue;
					}
					if (fld == null
							|| (fld.FieldType == EBillFieldType.ebftBillID && fld.getDBLocation() == EBillFieldLocation.ebflConstHead)) {
						continue;
					}

					bHeadPush.setValue(false);
					break;
				}

				// 确定目的字段是属于表头还是表体的
				bTgtHeadPush.setValue(true);
				// Same test applied to the target keys at the same indexes, giving bTgtHeadPush.
				for (lFldIndex = 1; lFldIndex < aSrcFldKey.size(); lFldIndex++) {
					BillMetaField fld = oTgtBill.MetaFields.Item(aTgtFldKey.get((lFldIndex)));
					if (oTgtBill.HeadFields.exists(aTgtFldKey.get((lFldIndex)))) {
						continue;
					}
					if (fld == null || (fld.FieldType == EBillFieldType.ebftBillID && fld.getDBLocation() == EBillFieldLocation.ebflConstHead)) {
						continue;
					}

					bTgtHeadPush.setValue(false);
					break;
				}

				// 取目的表的GridIndex
				for (lFldIndex = 1; lFldIndex < aSrcFldKey.size(); lFldIndex++) {
					BillMetaField fld = oTgtBill.MetaFields.Item(aTgtFldKey.get((lFldIndex)));
					if (fld != null) {
						lTgtGridIndex.setValue(fld.GridIndex);
					}

				}

				// 判断源表是否为单表
				bSrcSingle.setValue(oSrcBill.IsSingleTable(lSrcRst.getValue()));

				// 目的表中取存储表的位置
				for (lFldIndex = 1; lFldIndex < aSrcFldKey.size(); lFldIndex++) {
					if (oTgtBill.MetaFields.exists(aTgtFldKey.get((lFldIndex)))) {
						Integer lFldTblIdx = oTgtBill.MetaFields.Item(aTgtFldKey.get((lFldIndex)))
								.getDBLocation();
						if (lFldTblIdx != lTgtRst.getValue() && lFldTblIdx != 0) {
							lTgtRst.setValue(lFldTblIdx);
							if (!oTgtBill.IsSingleTable(lTgtRst.getValue())) {
								break;
							}
						}
					}
				}
				bTgtSingle.setValue(oTgtBill.IsSingleTable(lTgtRst.getValue()));
			} else {
				// With a focus field, the edge's stored indexes are used; the source head flag
				// comes from the focus key, while the target head flag and grid index come from
				// the target key at index 0.
				lSrcRst.setValue(oEdge.getSrcTableIndex());
				bSrcSingle.setValue(oSrcBill.IsSingleTable(lSrcRst.getValue()));
				bHeadPush.setValue(oSrcBill.HeadFields.exists(sFocus.getValue()));
				bTgtHeadPush.setValue(oTgtBill.HeadFields.exists(aTgtFldKey.get(0)));
				lTgtGridIndex.setValue(oTgtBill.MetaFields.Item(aTgtFldKey.get(0)).GridIndex);

				lTgtRst.setValue(oEdge.getTgtTableIndex());
				bTgtSingle.setValue(oTgtBill.IsSingleTable(lTgtRst.getValue()));
			}
		}

		// 目的表的GridIndex
		if (!bTgtSingle.getValue() && lTgtGridIndex.getValue() < 0) {
			lTgtGridIndex.setValue(0);
		}
		sMapCondition.setValue(oEdge.MapCondition);
	}

	// region Public

	public static BillDocument pDealAutoMap(MBillContext context, HashMap<String, Object> Var, BillDocument oSrcData, String sEdgeKey)
			throws Throwable {
		// Passing null as the target makes pDealAutoMap build a fresh target document.
		return MBillMap.pDealAutoMap(context, Var, oSrcData, null, sEdgeKey);

	}

	/*
	 * 自动下推主逻辑处理过程
	 * 
	 * 参数：
	 * 
	 * oSrcData 来源单据数据包 oTgtData 目的单据数据包（下推单据或已存在的单据），为空则表示生成新下推单据
	 * sEdgeKey 关系边缘Key
	 * 
	 * 返回下推结果
	 */
	public static BillDocument pDealAutoMap(MBillContext context, HashMap<String, Object> Var, BillDocument oSrcData, BillDocument oTgtData,
			String sEdgeKey) throws Throwable {
		BillDocument oTgtDoc;
		BKBookmark vTgtDtlBkmk;
		Integer l;
		boolean isNewDoc;

		BillMetaData oMetaData = context.getBillMetaData();
		BillMetaEdge oEdge = oMetaData.MetaEdgeCollection.Item(sEdgeKey);
		// Returns null when the edge's source bill key does not match the document's meta table
		// key, compared case-insensitively.
		if (!oEdge.SrcBillKey.equalsIgnoreCase(oSrcData.getMetaTable().Key)) {
			return null;
		}

		ArrayList<String> asSrcFldKeys = new ArrayList<String>();
		ArrayList<String> asTgtFldKeys = new ArrayList<String>();

		// These lists and the count go into Var because pFillMapFieldData and pGetTgtDtlBkmk read
		// them from there, not from parameters.
		Integer lFldCount = oEdge.getFieldKeys(asSrcFldKeys, asTgtFldKeys);
		Var.put("lFldCount", lFldCount);
		Var.put("asSrcFldKeys", asSrcFldKeys);
		Var.put("asTgtFldKeys", asTgtFldKeys);

		// 源表/目的表索引（在多数据集合中，除了头表，谁也不知要下推那张表，需要缓存其索引）
		RefParameter<Integer> lSrcRst = new RefParameter<Integer>(0);
		RefParameter<Boolean> bSrcSingle = new RefParameter<Boolean>(false);
		RefParameter<String> sSrcBillKey = new RefParameter<String>("");

		RefParameter<String> sFocus = new RefParameter<String>("");
		RefParameter<String> sMapCondition = new RefParameter<String>("");
		RefParameter<String> sTgtBillKey = new RefParameter<String>("");
		RefParameter<Integer> lTgtRst = new RefParameter<Integer>(0);
		RefParameter<Boolean> bTgtSingle = new RefParameter<Boolean>(false);
		RefParameter<Boolean> bHeadPush = new RefParameter<Boolean>(false);
		RefParameter<Boolean> bTgtHeadPush = new RefParameter<Boolean>(false);
		RefParameter<Integer> lTgtGridIndex = new RefParameter<Integer>(0);

		// 分析
		pAnalyEdge(context, Var, oSrcData, oEdge, sFocus, sMapCondition, lSrcRst, bSrcSingle, sSrcBillKey,
				sTgtBillKey, lTgtRst, bTgtSingle, bHeadPush, bTgtHeadPush, lTgtGridIndex);
		// Stored so autoCreateBill can tell whether to check head rows or data rows for emptiness.
		Var.put("bHeadPush", bHeadPush.getValue());

		if (oTgtData == null) { // 未传入目的单据，生成之
			// A new target is built from the edge's target linked table and reset before use.
			oTgtDoc = new BillDocument(context.getEnv(), oMetaData.MetaTables.Item(oEdge.TgtBillKey)
					.getLinkedTable());
			oTgtDoc.reset();
			isNewDoc = true;
		} else { // 传入了目的单据
			oTgtDoc = oTgtData;
			isNewDoc = false;
		}

		// 子单处理
		if (oTgtDoc.getTableIndex() < 1) {
			if (oTgtDoc.getMetaTable().GetTableCount() == 1) { // 目的表只有一个数据集合
				oTgtDoc.setTableIndex(1);
			} else if (oTgtDoc.getMetaTable().GetTableCount() > 1) { // 目的表在多个数据集合中，取目的字段所在的那张表
				oTgtDoc.setTableIndex(lTgtRst.getValue()); // 此时lTgtRst在上面已经给出了准确值，可直接取用
			}
		}
		// Only a freshly built document is cleared; a target passed in keeps its existing rows.
		if (isNewDoc) { // 新下推单据，需要在此先删除掉明细数据，为后面AddNewDtl字段赋值
			oTgtDoc.deleteDtl(oTgtDoc.getTableIndex(), BKBookmark.valueOf(1));
		}

		// 缓冲保存映射关系记录行集对象
		BKRowSet rstMapDataTgt = oTgtDoc.rstMapData;
		BKRowSet rstMapTreeTgt = oTgtDoc.rstMapTree;

		// 源数据记录集
		BKRowSet rstData = oSrcData.getRst(lSrcRst.getValue());

		// 源单据数据ID（带关注字段的情况下，需要把所有的选中的ID一起找出来，后面根据来源找映射树）
		String sSrcBillDtlid = ""; // 多个ID以","连接
		l = 0;
		// Collects BillID when the source is a single table, otherwise BillDtlID; a head push
		// takes only the first row. Example: rows with BillDtlID 11 and 12 give "11,12," and then
		// "11,12" after trimming.
		if (sFocus.getValue().length() > 0) { // 带关注字段的情况，先得准备好源数据ID
			rstData.bkBeforeFirst();
			while (rstData.bkNext() && (!bHeadPush.getValue() || l <= 0)) {
				oSrcData.setBookmark(lSrcRst.getValue(), BKBookmark.valueOf(l + 1));
				if (bSrcSingle.getValue()) { // 源数据只有一个表
					sSrcBillDtlid += oSrcData.getRst(lSrcRst.getValue()).bkGetInt("BillID") + ",";
				} else
					sSrcBillDtlid += oSrcData.getRst(lSrcRst.getValue()).bkGetInt("BillDtlID") + ",";

				l = l + 1;
			}
		}
		if (sSrcBillDtlid.length() > 0 && sFocus.getValue().length() > 0) { // 更新映射树数据
			sSrcBillDtlid = sSrcBillDtlid.substring(0, sSrcBillDtlid.length() - 1); // 去掉最后一个","
			RefParameter<BKRowSet> refRstMapTreeTgt = new RefParameter<BKRowSet>();
			refRstMapTreeTgt.setValue(rstMapTreeTgt);
			// pGenNewMapTree may hand back a different row set, so the reference is read back
			// afterwards.
			pGenNewMapTree(context, refRstMapTreeTgt, oTgtDoc, sEdgeKey, sSrcBillDtlid, sFocus.getValue());
			rstMapTreeTgt = refRstMapTreeTgt.getValue();
		}

		RefParameter<Boolean> bDtlBkmkExist = new RefParameter<Boolean>();
		rstData.bkBeforeFirst();
		l = 0;
		// 表头下推时只处理第一行
		for (int i = 0; i < rstData.bkSize() && (!bHeadPush.getValue() || i <= 0); i++) {
			oSrcData.setBookmark(lSrcRst.getValue(), BKBookmark.valueOf(i + 1));

			// The map condition has its formula marker stripped when present; rows for which it
			// evaluates false are skipped.
			String sFormula = oEdge.MapCondition;
			if (sFormula.length() > 0) {
				if (BillNormal.IsFormula(sFormula)) {
					sFormula = sFormula.substring(1);
				}

				Boolean bCondition = context.getMidExp().evaluateBoolean(sFormula,
						"自动下推条件检查");
				if (!bCondition) {
					rstData.bkNext();
					continue; // 条件不符合的直接跳过
				}
			}

			// Without a focus field, each row goes to bookmark 1 of a single-table target or to a
			// new detail row in the grid of the current table index. The amount passed is zero and
			// the assimilation flag is true.
			if (sFocus.getValue().length() == 0) { // 不含关注字段，直接下推所有数据到目的单据，比较简单
				if (bTgtSingle.getValue()) { // 目的单据无子单
					vTgtDtlBkmk = BKBookmark.valueOf(1); // 直接取第一行
				} else { // 目的单据有子单
					vTgtDtlBkmk = oTgtDoc.addNewDtl(oTgtDoc.getMetaTable().GetGridIndexByTableIndex(
							oTgtDoc.getTableIndex()));
				}
				pFillMapFieldData(context, Var, true, oTgtDoc, oSrcData, BigDecimal.ZERO, rstMapDataTgt, bTgtSingle.getValue(),
						lTgtGridIndex.getValue());
				rstData.bkNext();
			} else {
				// The ID is chosen the same way as in the collection loop, so the filter matches
				// the tree rows prepared earlier.
				Integer nSrcBillDtlID; // 源数据ID
				if (bSrcSingle.getValue()) { // 源数据只有一个表，获取其单据ID
					nSrcBillDtlID = oSrcData.getRst(lSrcRst.getValue()).bkGetInt("BillID");
				} else
					nSrcBillDtlID = oSrcData.getRst(lSrcRst.getValue()).bkGetInt("BillDtlID");

				// 先找到各个源单据的映射树
				rstMapTreeTgt.setFilter("BillDtlID=" + nSrcBillDtlID + " and " + "Focus"
						+ "='" + sFocus.getValue() + "'");

				if (rstMapTreeTgt.bkSize() == 0) {
					assert false;
				}

				// The target's map tree is replaced by the filtered set and positioned on its
				// first row before the target row is picked and addMap records the link.
				oTgtDoc.rstMapTree = rstMapTreeTgt;
				oTgtDoc.rstMapTree.bkFirst();
				// 有目的表行，定位之
				vTgtDtlBkmk = pGetTgtDtlBkmk(Var, oEdge, oTgtDoc, bDtlBkmkExist);
				if (!oTgtDoc.addMap(sEdgeKey, vTgtDtlBkmk, oSrcData, oSrcData.getMetaTable().MetaFields
						.Item(sFocus.getValue()).getDBLocation())) {
					assert false;
				}

				// 映射关系记录集
				BKBookmark vDataBkmk = rstMapDataTgt.getBookMark();
				// 重新过滤一下映射树
				rstMapTreeTgt.setFilter("BillDtlID=" + nSrcBillDtlID + " and " + "Focus"
						+ "='" + sFocus.getValue() + "'");

				// 当前BillDtlID对应的可下推值
				RefParameter<BigDecimal> cMinPush = new RefParameter<BigDecimal>();
				RefParameter<BigDecimal> cMaxPush = new RefParameter<BigDecimal>();
				// Yields the minimum and maximum amounts still pushable for this source ID; when
				// both are zero, the row is already fully pushed and is skipped.
				MapCommon.getDtlCanPush(oEdge, oTgtDoc, nSrcBillDtlID, vTgtDtlBkmk, -1, cMinPush, cMaxPush, sFocus.getValue());

				// 如果可下推数量为0则表示当前已经全部下推，不进行处理
				if (cMaxPush.getValue().signum() == 0 && cMinPush.getValue().signum() == 0) {
					rstData.bkNext();
					continue;
				}

				// 记录是否为调增
				Boolean IsAssimilation = MapCommon.getIsAssimilation(oMetaData.MetaEdgeCollection, rstMapDataTgt,
						rstMapTreeTgt, vTgtDtlBkmk, oEdge.getTgtTableIndex());

				// 恢复bookmark
				rstMapDataTgt.setBookMark(vDataBkmk);
				// 这里面仅写入关注字段数据
				if (oEdge.HasDefaultPushValue) {
					// 默认下推值优先
					String sFocusFldPushValue = oEdge.FocusFldPushValue;
					if (BillNormal.IsFormula(sFocusFldPushValue)) {
						sFocusFldPushValue = sFocusFldPushValue.substring(1);

						String sSrcBillCaption = oMetaData.MetaTables.Item(oEdge.SrcBillKey).Caption;
						String sTgtBillCaption = oMetaData.MetaTables.Item(oEdge.TgtBillKey).Caption;
						cMaxPush.setValue(VarUtil.toBigDecimal(context.getMidExp().evaluate(
								sFocusFldPushValue, "计算 " + sSrcBillCaption + "下推" + sTgtBillCaption
										+ "关注字段可下推值")));
					} else if (BillHelper.isNumeric(sFocusFldPushValue)) {
						cMaxPush.setValue(new BigDecimal(sFocusFldPushValue));
					}
				}
				pFillMapFieldData(context, Var, IsAssimilation, oTgtDoc, oSrcData, cMaxPush.getValue(), rstMapDataTgt, bTgtSingle.getValue(),
						lTgtGridIndex.getValue());
				rstData.bkNext();
			}
		}
		return oTgtDoc;
	}

	/**
	 * Parses sOptKey with Opt and splits its parameters on commas: [0] edge key, [1]
	 * document-array slot, [2] status key. Example: "E,2" stores at slot 2 with status Audited;
	 * "E,2,S" uses status S and slot 1, since the slot is read only when exactly two parameters
	 * are given.
	 */
	@Override
	public void operation(MBillContext context, BillDocument oSrcData, int billTgtDataIndex,
			String sOptKey) throws Throwable {
		// 转成参数
		Opt opt = new Opt(sOptKey);
		String[] aPara = StringUtil.split(opt.getParas(), ",");

		String sEdgeKey = aPara[0]; // 边缘关系
		HashMap<String, Object> Var = new HashMap<String, Object>();
		BillDocument oTgtDoc = pDealAutoMap(context, Var, oSrcData, sEdgeKey);
		BillMetaData oMetaData = oTgtDoc.getMetaTable().getParentMetaData();
		// Nothing is stored when the target has no data rows.
		if (oTgtDoc.rstData().bkSize() < 1)
			return;
		// 自动下推，可参数化是否已审核状态
		BillMetaWorkFlow oMetaWorkFlow = oTgtDoc.getMetaTable().MetaWorkFlow;
		if (oMetaWorkFlow != null) {
			if (aPara.length == 3) { // 已指定要下推的目的目标状态
				oTgtDoc.SetFieldValueByKey(oMetaWorkFlow.StatusFieldKey, oMetaData
						.getStatusCollection().Item(aPara[2]).Value);
			} else {
				oTgtDoc.SetFieldValueByKey(oMetaWorkFlow.StatusFieldKey, oMetaData
						.getStatusCollection().Item("Audited").Value);
			}
		}
		BillDocumentArray billDocArray = context.getBillDocArray();
		/*将下推后的单据添加至billDocArray*/
		if (aPara.length == 2) {
			billDocArray.setDocument(Integer.parseInt(aPara[1]), oTgtDoc);
		}else{
			billDocArray.setDocument(1, oTgtDoc);
		}	
		context.setBillDocArray(billDocArray);
	}

	// endregion

	private static void pGenNewMapTree(MBillContext context, RefParameter<BKRowSet> refRstMapTreeTgt, BillDocument oTgtDoc, String sEdgeKey,
			String sParentBillDtlID, String sFocus) throws Throwable {
		// 检查MapTree，是否包括各个源表，如果不包括，就创建之（新树）
		DBManager dbm = context.getDBM();
		String[] asParentDtlID = StringUtil.split(sParentBillDtlID, ","); // 准备好的ID数组
		String sNeedNewDtlID = "";
		Integer l;
		BKRowSet rstMapTreeTgt = refRstMapTreeTgt.getValue();
		for (l = 0; l < asParentDtlID.length; l++) {
			rstMapTreeTgt
					.setFilter("BillDtlID=" + asParentDtlID[l] + " and " + "Focus" + "='" + sFocus
							+ "'");
			if (rstMapTreeTgt.bkSize() == 0) {
				sNeedNewDtlID += asParentDtlID[l] + ",";
			}
		}

		BillMetaData oMetaData = context.getBillMetaData();

		// 这些作为父单据ID，看有没有产生了对应的映射树，没有则需要创建（为空则表示均有，无需创建新树）
		if (sNeedNewDtlID.length() > 0) {
			sNeedNewDtlID = sNeedNewDtlID.substring(0, sNeedNewDtlID.length() - 1); // 去掉最后一个","
			BKRowSet rstMapTree;
			String vOldFilter;

			// SCM_MapTree metadata is registered on demand because the load SQL is built from it.
			if (!oMetaData.MetaOtherTables.exists("SCM_MapTree")) {
				MBillCommon.addMapTreeConfig(oMetaData);
			}

			String sTblSql = MBillDoc.getLoadDataSQL(context, oMetaData.MetaOtherTables
					.Item("SCM_MapTree").getLinkedTable(), null, 1);
			// The subquery selects whole trees by TreeID, so parent and sibling nodes of a
			// matching row come back too; the IDs come from bkGetInt values in pDealAutoMap.
			sTblSql = sTblSql + " where " + "TreeID" + " in (select "
					+ "TreeID" + " from SCM_MapTree where " + "BillDtlID" + " in ( "
					+ sNeedNewDtlID + " ) and " + "Focus" + "='" + sFocus + "')"; // 存在的情况下
			rstMapTree = dbm.getResultSet(sTblSql);
			// The original filter is saved and restored so the code after the per-ID checks sees
			// every loaded row again.
			vOldFilter = rstMapTree.getstrFilter();
			sNeedNewDtlID = "";
			Integer l1;
			for (l1 = 0; l1 < asParentDtlID.length; l1++) {
				rstMapTree.setFilter("BillDtlID=" + asParentDtlID[l1] + " and " + "Focus"
						+ "='" + sFocus + "'");
				if (rstMapTree.bkSize() == 0) {
					sNeedNewDtlID += asParentDtlID[l1] + ",";
				}
			}
			rstMapTree.setFilter(vOldFilter);
			RefParameter<BKRowSet> refRstmapTree = new RefParameter<BKRowSet>();
			refRstmapTree.setValue(rstMapTree);

			if (sNeedNewDtlID.length() > 0) {
				sNeedNewDtlID = sNeedNewDtlID.substring(0, sNeedNewDtlID.length() - 1);
				MapCommon.newMapTreeRoot(context, sEdgeKey, sNeedNewDtlID, refRstmapTree, sFocus);
				rstMapTree = refRstmapTree.getValue();
			} else {
				// 将重新下推的那单产生的映射树节点全部删除
				if (oTgtDoc.getFilter() != null && oTgtDoc.getFilter().length() > 0) {
					rstMapTree.setFilter(oTgtDoc.getFilter());
					while (!rstMapTree.bkIsAfterLast()) {
						rstMapTree.bkDeleteRow();
						rstMapTree.bkNext();
					}
				}

				rstMapTree.setFilter("");
				while (!rstMapTree.bkIsAfterLast()) {
					rstMapTreeTgt.bkInsertRow();
					copyMapTreeRecordSet(rstMapTreeTgt, rstMapTree);
					rstMapTree.bkNext();
				}
			}
			// The loaded set, with any new roots, replaces the caller's in-memory tree.
			rstMapTreeTgt = rstMapTree;
		}
		refRstMapTreeTgt.setValue(rstMapTreeTgt);
	}

	/**
	 * 填写目的表字段、关注字段数据
	 */
	private static void pFillMapFieldData(MBillContext context, HashMap<String, Object> Var, Boolean IsAssimilation,
			BillDocument oTgtDoc, BillDocument oSrcDoc, BigDecimal cMaxPush, BKRowSet rstMapData, Boolean bTgtSingle, Integer lTgtGridIndex)
			throws Throwable {
		// Relies on the lists and count that pDealAutoMap placed in Var; without lFldCount, the
		// loop comparison fails on unboxing.
		@SuppressWarnings("unchecked")
		ArrayList<String> asTgtFldKeys = (ArrayList<String>) Var.get("asTgtFldKeys");
		@SuppressWarnings("unchecked")
		ArrayList<String> asSrcFldKeys = (ArrayList<String>) Var.get("asSrcFldKeys");
		Integer lFldCount = (Integer) Var.get("lFldCount");
		HashMap<String, Object> col = new HashMap<String, Object>();
		Integer lFld = 0;
		while (lFld < lFldCount) {
			// 如果为关注字段则直接赋值
			if (lFld == DataConstant.LNG_IDX_AMOUNT) {
				if (asTgtFldKeys.get(lFld).length() > 0) {
					if (IsAssimilation) {
						col.put(asTgtFldKeys.get(lFld).toLowerCase(), cMaxPush);
					} else {
						col.put(asTgtFldKeys.get(lFld).toLowerCase(), cMaxPush.negate());
					}

					rstMapData.bkUpdateObject("Amount", cMaxPush);
				}
			} else
				// 字段映射，目的字段key与源字段key存在对应关系
			if (asTgtFldKeys.get(lFld).length() > 0) {
				// 源字段按表达式求值
				col.put(asTgtFldKeys.get(lFld).toLowerCase(), context.getMidExp().evaluate(
						asSrcFldKeys.get(lFld), ""));
			}
			lFld = lFld + 1;
		}

		// 目的表数据对象是否单表，均要填写头表字段，在这里填写
		BillMetaField oField = null;
		// First pass writes only fields whose DB location is a single table, whether or not the
		// target itself has detail tables.
		for (String sKey : col.keySet()) {
			oField = oTgtDoc.getMetaTable().MetaFields.Item(sKey);
			if (oField != null && oTgtDoc.getMetaTable().IsSingleTable(oField.getDBLocation())) {
				pSetFieldValueAsUI(oTgtDoc, oField, col);
			}
		}

		// 多表结构下推单，明细字段也填入下推数据
		if (!bTgtSingle) {
			for (BillMetaField oFld : oTgtDoc.getMetaTable().getDtlFields(lTgtGridIndex).values()) {
				pSetFieldValueAsUI(oTgtDoc, oFld, col);
			}
		}

	}

	/**
	 * 模拟输入字段值
	 * @param oDoc
	 * @param oFld
	 * @param col
	 * @throws Throwable
	 */
	private static void pSetFieldValueAsUI(BillDocument oDoc, BillMetaField oFld,
			HashMap<String, Object> col) throws Throwable {
		Object v = null;
		Boolean bHasV = false;
		if (oFld.HasDefaultValue) {
			v = oFld.DefaultValue;
			bHasV = true;
		} else if (oFld.DefaultFormulaValue != null && oFld.DefaultFormulaValue.length() > 0) {
		}

		if (oFld.Key.equalsIgnoreCase("CorpID")) {
			bHasV = false;
		}

		if (col.containsKey(oFld.Key.toLowerCase())) {
			v = col.get(oFld.Key.toLowerCase());
			bHasV = true;
		}

		if (bHasV && !(v == null)) {
			oDoc.SetFieldValueByObject(oFld, v);
		}
	}

	// ' 取得目的行的bookmark，对于单表，取BKBookmark.valueOf(1)对于多表，要在指定的GridTable中下推，
	// ' 如果此表中没有下推，则addnew一行，如果此表中已经存下推行，则以后下推的行会以最上面bookmark为准
	private static BKBookmark pGetTgtDtlBkmk(HashMap<String, Object> Var, BillMetaEdge oEdge, BillDocument oTgtDoc,
			RefParameter<Boolean> bBkmkExist) throws Throwable {
		@SuppressWarnings("unchecked")
		ArrayList<String> asTgtFldKeys = (ArrayList<String>) Var.get("asTgtFldKeys");
		BillMetaLinkedTable oTgtTable = oTgtDoc.getMetaTable();
		BKBookmark ret = null;

		if (!oTgtTable.IsSingleTable(oTgtTable.MetaFields.Item(asTgtFldKeys.get(0)).getDBLocation())) {

			// 有字段在表头的
			if (asTgtFldKeys.get(0).length() > 0 && oTgtTable.HeadFields.exists(asTgtFldKeys.get(0))) {
				oTgtDoc.setTableIndex(oTgtTable.GetTableIndexByGridIndex(0));
				Vector<BKBookmark> avBKmk = oTgtDoc.getAllBkmk(0, false, false);
				if (avBKmk.size() > 0) {
					// 如果此表中已经下推过行，则使用之
					ret = avBKmk.get(0);
					bBkmkExist.setValue(true);
					return ret;

				}

			}

			// 表体中没有录入行，addnew一行
			ret = oTgtDoc.addNewDtl(0);
			bBkmkExist.setValue(false);
		} else { // 单表，取第一个bookmark
			ret = BKBookmark.valueOf(1);
			bBkmkExist.setValue(false);
		}

		return ret;
	}

	// 自动下推到相应表中去
	public static BillDocument autoCreateBill(MBillContext context, BillDocument oSrcData, String sEdgeKey) throws Throwable {
		// Defaults: no existing target, save afterwards, and check for an empty result first.
		return autoCreateBill(context,oSrcData, null, sEdgeKey, true, true);
	}

	// 自动下推到相应表中去
	public static BillDocument autoCreateBill(MBillContext context, BillDocument oSrcData, String sEdgeKey, boolean bshouldCheck)
			throws Throwable {
		return autoCreateBill(context,oSrcData, null, sEdgeKey, true, bshouldCheck);
	}

	// 自动下推到相应表中去
	public static BillDocument autoCreateBill(MBillContext context, BillDocument oSrcData, BillDocument oTgtData, String sEdgeKey,
			boolean needSave) throws Throwable {
		return MBillMap.autoCreateBill(context,oSrcData, oTgtData, sEdgeKey, needSave, true);
	}

	// 自动下推到相应表中去
	public static BillDocument autoCreateBill(MBillContext context, BillDocument oSrcData, BillDocument oTgtData, String sEdgeKey,
			boolean needSave, boolean bshouldCheck) throws Throwable {
		
		context.setBillDoc(oSrcData);
		BillDocument oTgtDoc;
		Boolean bHeadPush;
		// 转成参数
		HashMap<String, Object> Var = new HashMap<String, Object>();
		oTgtDoc = pDealAutoMap(context, Var, oSrcData, oTgtData, sEdgeKey);
		bHeadPush = (Boolean) Var.get("bHeadPush");

		// 没有下推内容直接返回
		if (needSave) {
			if (bshouldCheck) { // 选择是否需要提前判断
				if (bHeadPush && oTgtDoc.rstHead().bkSize() < 1
						|| (!bHeadPush && oTgtDoc.rstData().bkSize() < 1)) {
					return null;
				}
			}
			// 保存
			MBillOperation.MidSubOperationWC(context,oTgtDoc, "SaveObject", false);
			return null;
		}
		return oTgtDoc;
	}

	/**
	 * Copies the map-tree columns of the current source row into the current target row, which the
	 * caller must already have positioned or inserted. Amount, Money, ParentID and Focus are
	 * copied only when non-null, so a null leaves the target row's value as it was.
	 */
	public static void copyMapTreeRecordSet(BKRowSet rstTreeTgt, BKRowSet rstTreeSrc)
			throws Throwable {
		rstTreeTgt.bkUpdateObject("MapDataID", rstTreeSrc.bkGetObject("MapDataID"));
		rstTreeTgt.bkUpdateObject("TreeID", rstTreeSrc.bkGetObject("TreeID"));
		rstTreeTgt.bkUpdateObject("EdgeID", rstTreeSrc.bkGetObject("EdgeID"));
		rstTreeTgt.bkUpdateObject("BillType", rstTreeSrc.bkGetObject("BillType"));

		rstTreeTgt.bkUpdateObject("BillID", rstTreeSrc.bkGetObject("BillID"));
		rstTreeTgt.bkUpdateObject("BillDtlID", rstTreeSrc.bkGetObject("BillDtlID"));
		if (rstTreeSrc.bkGetObject("Amount") != null) {
			rstTreeTgt.bkUpdateObject("Amount", rstTreeSrc.bkGetObject("Amount"));
		}
		if (rstTreeSrc.bkGetObject("Money") != null) {
			rstTreeTgt.bkUpdateObject("Money", rstTreeSrc.bkGetObject("Money"));
		}
		rstTreeTgt.bkUpdateObject("TreeLeft", rstTreeSrc.bkGetObject("TreeLeft"));
		rstTreeTgt.bkUpdateObject("TreeRight", rstTreeSrc.bkGetObject("TreeRight"));
		if (rstTreeSrc.bkGetObject("ParentID") != null) {
			rstTreeTgt.bkUpdateObject("ParentID", rstTreeSrc.bkGetObject("ParentID"));
		}
		if (rstTreeSrc.bkGetObject("Focus") != null) {
			rstTreeTgt.bkUpdateObject("Focus", rstTreeSrc.bkGetObject("Focus"));
		}
	}

}
