/*
 * Pushes feedback values from a saved source bill back into the other bills it is linked to. The
 * links come from a map-tree rowset whose rows carry BillID, BillDtlID, BillType, ParentID, TreeID
 * and nested-set TreeLeft/TreeRight bounds. feedBack gathers the feedback definitions.
 * pFeedBackData then groups them by target bill type, checks their conditions against current and
 * reversed (old) values, and has pGenerateMapTreeValue turn each map-tree row of the bill into a
 * value list for one target row. Those lists are written either into a loaded target BillDocument
 * that is then saved, or as SQL UPDATE statements, depending on FeedBackDataBase. Rowset filters,
 * statuses and show-deleted settings are set temporarily along the way and put back afterwards.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaFeedback;
import com.vellelia.myerp.billmeta.BillMetaFeedbackCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFeedbackMode;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.ModCommon;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only static methods and no instance state.
 */
public class MBillMapFeedback implements Serializable {
	private static final long  serialVersionUID  = 1L;

	/**
	 * The statuses of the map-data and map-tree rowsets are captured first, because the filters
	 * set below and the traversal in the helpers move them. Both statuses are restored on the
	 * early return and again after pFeedBackData.
	 */
	public static void feedBack(MBillContext context, BKRowSet rstMapTree, Integer lSrcBillType, BillDocument oData,
			String sPara) throws Throwable {
		if (sPara == null)
			sPara = "";

		String sMapDataStatus = oData.rstMapData.getRowSetStatus();
		String sMapTreeStatus = rstMapTree.getRowSetStatus();

		// Definitions are collected in two passes into the same collection. The first pass uses
		// the empty filter. The second uses AdFilterPendingRecords, the filter the loops below use
		// to reach deleted rows.
		rstMapTree.setFilter("");

		BillMetaFeedbackCollection oFeedBacks = new BillMetaFeedbackCollection();
		MBillCommon.getMetaMapFeedBacks(context, lSrcBillType, rstMapTree, oFeedBacks);

		rstMapTree.setFilter("AdFilterPendingRecords");
		MBillCommon.getMetaMapFeedBacks(context, lSrcBillType, rstMapTree, oFeedBacks);
		// With no feedback definitions there is nothing to write, so only the statuses are
		// restored.
		if (oFeedBacks.Count() == 0) {
			oData.rstMapData.setRowSetStatus(sMapDataStatus);
			rstMapTree.setRowSetStatus(sMapTreeStatus);
			return;
		}
		pFeedBackData(context, oData, rstMapTree, oFeedBacks);

		oData.rstMapData.setRowSetStatus(sMapDataStatus);

		rstMapTree.setRowSetStatus(sMapTreeStatus);
	}

	/**************************************************************************
	 * 功能描述: 将当前单据的映射回填值写入各目标单据.
	 *****************************************************************************
	 */
	private static void pFeedBackData(MBillContext context, BillDocument oData, BKRowSet rstMapTree,
			BillMetaFeedbackCollection oFeedBacks) throws Throwable {
		// Works one target bill type at a time: decide whether any of its feedbacks applies,
		// collect values per target row, then write them. vFeedValueCollection is keyed "r"+target
		// ID. Each list holds the target ID at index 0 and one value per feedback at 1..n. After
		// those come the focus key, focus Amount, target table index, head-to-head flag and source
		// detail ID at n+1..n+5. With two feedbacks a list has eight slots.
		DBManager dbm = context.getDBM();
		BillMetaFeedback oFeedBack;
		BillDocument oNewBillDoc; // 要回填的目标单据对象.

		Integer tgtIndex;
		Integer lCount;
		Integer changedCount;
		Integer lTgtBillCount;
		Integer lTableIndex = null;
		Integer keyIndex;

		BillMetaTableCollection oTables;
		HashMap<String, ArrayList<Object>> vFeedValueCollection;
		ArrayList<Object> vValues;
		ArrayList<String> asTgtBillType;
		ArrayList<Integer> alTgtBillType;

		String sFieldName; // RowSet字段名称.
		String sTgtKey; // 目标单据字段标识.
		String sHeadUpdateKey;
		String sTgtTableName = null;
		Object vChange;
		String sBillFilter;
		String sFeedBackCondition;
		String sUpdateFld;
		Boolean bCurFeedBack = false;
		Boolean bOldFeedBack = false;
		Boolean oOldReverseValue;
		Boolean bContinueFlag;

		Integer lBillID = oData.getBillID();

		asTgtBillType = new ArrayList<String>();
		alTgtBillType = new ArrayList<Integer>();
		// The two lists come back index-aligned, so tgtIndex picks a bill key and its ID together.
		lTgtBillCount = pGetTgtFeedBackBill(context, oFeedBacks, asTgtBillType, alTgtBillType);
		/* 取目标单据对应的明细回填关系,并赋值回填字典表 */

		Boolean bFeedBackDataBase = oData.getMetaTable().MetaFeedbacks.FeedBackDataBase;
		oNewBillDoc = null;

		oTables = context.getBillMetaData().MetaTables;

		for (tgtIndex = 0; tgtIndex < lTgtBillCount; tgtIndex++) {
			BillMetaFeedbackCollection oTgtFeedBacks = pGetFeedBackByTgtBill(oFeedBacks,
					asTgtBillType.get(tgtIndex));
			bCurFeedBack = false;
			bOldFeedBack = false;

			// 遍历后台公式回填条件. 成立时进行更新操作.
			for (BillMetaFeedback oFeedBack1 : oTgtFeedBacks.values()) {
				// A leading formula marker is stripped before evaluation. The condition is tested
				// on current values and again with the reverse flag set, which the branches in
				// pGenerateMapTreeValue treat as the old values. The flag is put back right after.
				sFeedBackCondition = oFeedBack1.FeedbackCondition;
				if (BillNormal.IsFormula(sFeedBackCondition))
					sFeedBackCondition = sFeedBackCondition.substring(1);

				bCurFeedBack = context.getMidExp().evaluateBoolean(sFeedBackCondition, "");
				oOldReverseValue = oData.getReverseValue();
				oData.setReverseValue(true);
				bOldFeedBack = context.getMidExp().evaluateBoolean(sFeedBackCondition, "");
				oData.setReverseValue(oOldReverseValue);
				// One condition true in either state is enough to process the whole target bill
				// type; each field's own condition is checked again per row later.
				if (bCurFeedBack || bOldFeedBack) {
					break;
				}
			}
			if (!(bCurFeedBack || bOldFeedBack))
				continue;

			changedCount = 0;
			vFeedValueCollection = new HashMap<String, ArrayList<Object>>();
			// First pass: the rows the empty filter shows, limited to this bill by BillID.
			rstMapTree.setFilter("");
			if (rstMapTree.bkSize() > 0)
				rstMapTree.bkFirst();
			// 收集未删除行,如果状态为adModified，则收集反填值.
			while (!rstMapTree.bkIsAfterLast()) {
				if (VariantConvertor.toInt(DBManager.getFldValue(rstMapTree, "BillID")) == lBillID) {
					pGenerateMapTreeValue(context, oData, oTgtFeedBacks, alTgtBillType.get(tgtIndex),
							vFeedValueCollection, rstMapTree);
					changedCount++;
				}
				rstMapTree.bkNext();
			}

			// Second pass over pending rows: only deleted rows of this bill are taken, so removed
			// links still contribute values.
			rstMapTree.setFilter("AdFilterPendingRecords");
			if (rstMapTree.bkSize() > 0)
				rstMapTree.bkFirst();

			// 收集删除行.
			while (!rstMapTree.bkIsAfterLast()) {
				if (rstMapTree.rowDeleted()
						&& DBManager.getFldValue(rstMapTree, "BillID").equals(lBillID)) {
					pGenerateMapTreeValue(context, oData, oTgtFeedBacks, alTgtBillType.get(tgtIndex),
							vFeedValueCollection, rstMapTree);
					changedCount++;
				}
				rstMapTree.bkNext();
			}

			// 没有回填值时不做回填.
			if (vFeedValueCollection.size() == 0) {
				// Nothing was collected for this target type, so setSaveAgain is cleared and the
				// next target type is tried.
				oData.setSaveAgain("");
				continue;
			}

			// 通过单据，明细ID回填至数据库中.
			sBillFilter = "";
			lTableIndex = null;
			Iterator keySet = vFeedValueCollection.keySet().iterator();
			keyIndex = 0;
			while (keySet.hasNext()) {
				String sKey = (String) keySet.next();
				vValues = vFeedValueCollection.get(sKey);
				// 下面循环拼接存在的单据主表ID.
				sBillFilter += "," + vValues.get(0);
				if (keyIndex == 0) {
					lTableIndex = VariantConvertor.toInt(vValues.get(oTgtFeedBacks.Count() + 3));
				}
				keyIndex++;
			}
			sBillFilter = sBillFilter.substring(1);
			// Object mode loads only the affected target rows. It filters by BillID when the table
			// has no BillDtlID field and by BillDtlID otherwise, e.g. "BillDtlID in (101,205)".
			if (!bFeedBackDataBase) {
				oNewBillDoc = new BillDocument(context.getEnv(), context.getBillMetaData().MetaTables.
						Item(asTgtBillType.get(tgtIndex)).getLinkedTable());
				oNewBillDoc.setUnUpdateDBHasSerialed(lTableIndex, true);
				// 更新对象使用前需要加载对象.
				if (oNewBillDoc.getMetaTable().hasBillDtlIDField(lTableIndex) == false) {
					// 单表更新即不带明细更新.
					oNewBillDoc.setTableFilter(lTableIndex, "BillID in (" + sBillFilter + ")");
				} else {
					// 更新明细，需要发送明细主键ID.
					oNewBillDoc.setTableFilter(lTableIndex, "BillDtlID in (" + sBillFilter
							+ ")");
				}
				MBillOperation.MidSubOperationWC(context, oNewBillDoc, "LoadObject", null);
			}

			// 目标单据的表结构.
			BillMetaLinkedTable oSrcTable = oTables.Item(asTgtBillType.get(tgtIndex)).getLinkedTable();
			String sTgtWhere = null;
			BillMetaLinkedTable oTgtTable;
			bContinueFlag = true;
			// 记录表头字段是否已回填过.
			HashMapKeyIgnoreCase<Boolean> headUpdateFldMap = new HashMapKeyIgnoreCase<>();
			for (Iterator iterator = vFeedValueCollection.keySet().iterator(); iterator
					.hasNext();) {
				String sKey = (String) iterator.next();
				vValues = vFeedValueCollection.get(sKey);
				sTgtKey = (String) vValues.get(oTgtFeedBacks.Count() + 1);
				vValues.get(oTgtFeedBacks.Count() + 2);
				Boolean.valueOf(VariantConvertor.toBoolean(vValues.get(oTgtFeedBacks.Count() + 4)));
				// Head tables are located by BillID and detail tables by BillDtlID.
				if (oSrcTable.IsSingleTable(lTableIndex)) {
					sFieldName = "BillID";
				} else {
					sFieldName = "BillDtlID";
				}
				String sOldFilter = null;
				// Object mode positions the loaded rowset on this entry's row through a filter,
				// keeping the old filter to restore once the fields are written.
				if (!bFeedBackDataBase) {
					BKRowSet rst = oNewBillDoc.getRst(lTableIndex);
					if (rst.bkSize() > 0)
						rst.bkFirst();
					sOldFilter = rst.getstrFilter();

					rst.setFilter(sFieldName + "=" + vValues.get(0));

					// The row was not among the loaded ones, so bContinueFlag turns off the save
					// for this target bill and the remaining entries are left unwritten.
					if (rst.bkIsAfterLast()) {
						bContinueFlag = false;
						break; // 目前策略：一个单据一旦更新出异常，不再更新其他明细.
					}
				} else {
					sTgtWhere = sFieldName + "=" + vValues.get(0);
				}
				// 变量定义
				String sUpdateDBColumnName = null;
				sTgtTableName = null;
				BillMetaField oFld = null, oMigrateFld;
				// 循环feedbackCollection，准备更新回填字段.
				oMigrateFld = null;
				// Each feedback's value sits at lCount+1 in the entry list, the same order
				// pGenerateMapTreeValue used to store it.
				for (lCount = 0; lCount < oTgtFeedBacks.Count(); lCount++) {
					oFeedBack = oTgtFeedBacks.Item(lCount);
					sUpdateFld = oFeedBack.BillFieldKey;
					String migrateFieldKey = oFeedBack.MgtFieldKey;
					sHeadUpdateKey = oFeedBack.Key + " " + sUpdateFld + " "
							+ migrateFieldKey;
					oTgtTable = oTables.Item(oFeedBack.BillKey).getLinkedTable();
					oFld = oTgtTable.MetaFields.Item(sUpdateFld);

					// getDBLocation gives the index of the table that holds the field inside its
					// bill.
					int nTgtTableIndex = oFld.getDBLocation();
					oMigrateFld = oData.getMetaTable().MetaFields.Item(migrateFieldKey);
					// 表头字段回填表头字段时，记录下来，只回填一次.
					if (oTgtTable.IsSingleTable(nTgtTableIndex)
							&& oData.getMetaTable().IsSingleTable(oMigrateFld.getDBLocation())
							&& !(headUpdateFldMap.containsKey(sHeadUpdateKey))) {
						headUpdateFldMap.put(sHeadUpdateKey, false);
					}

					// Database mode needs the physical column and table name. When the table name
					// is an SQL text naming several tables, the first one is updated.
					if (bFeedBackDataBase) {
						sUpdateDBColumnName = oFld.DBColumnName;
						sTgtTableName = oTgtTable.getTableName(nTgtTableIndex);
						// 表名为SQL时取其中的第一个表.
						String[] asTable = null;

						asTable = StringUtil.getTableFromSQL(sTgtTableName);
						if (asTable.length > 1) {
							sTgtTableName = asTable[0];
						}
					}

					// 特殊处理，单据拆分一个明细多次（n次）被回填的.
					if ((oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstAdd
							|| oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstAddChange || oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstSubtract)
							&& (headUpdateFldMap.containsKey(sHeadUpdateKey))
							&& headUpdateFldMap.get(sHeadUpdateKey)) {
					} else {
						// Reached unless an accumulating mode already wrote this head-to-head
						// field in this pass. That guard keeps a head total from being added once
						// per detail row after a split.
						vChange = null;
						if (oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstDirect) {
							// Replace mode writes the collected value unchanged.
							vChange = vValues.get(lCount + 1);
						} else if (oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstAdd
								|| oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstAddChange) {
							if (!bFeedBackDataBase) {
								// Object mode adds to the loaded value, reading null as zero: a
								// loaded 10 and a collected 3 give 13.
								Object oldValue = oNewBillDoc.GetFieldValueByKey(sUpdateFld);
								if (oldValue == null)
									oldValue = BigDecimal.ZERO;
								vChange = VariantConvertor.toBigDecimal(oldValue).add(VariantConvertor.toBigDecimal(vValues.get(lCount + 1)));
							} else {
								// Database mode builds an SQL expression such as "3+Qty", so the
								// database adds the value to the stored column.
								vChange = vValues.get(lCount.intValue() + 1) + "+" + sUpdateDBColumnName;
							}
						} else if (oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstSubtract) {
							if (!bFeedBackDataBase) {
								// Subtract follows the same pattern: a loaded 10 minus a collected
								// 3 gives 7, and database mode builds an expression like
								// "Qty-(3)".
								vChange = VariantConvertor.toBigDecimal(oNewBillDoc.GetFieldValueByKey(sUpdateFld)).
										subtract(VariantConvertor.toBigDecimal(vValues.get(lCount + 1)));
							} else {
								vChange = sUpdateDBColumnName + "-(" + vValues.get(lCount + 1) + ")";
							}
						}

						if (!bFeedBackDataBase) {
							// Object mode only changes the loaded document; it is written by the
							// SaveObject call after all entries are processed.
							oNewBillDoc.SetFieldValueByKey(sUpdateFld, vChange);
						} else {
							String sSQL = null;
							// Varchar source fields and replace-mode text values are written as
							// quoted literals, with single quotes doubled. Every other value,
							// including the expressions built above, is concatenated unquoted.
							if ((vChange instanceof String) && (oMigrateFld.FieldType == EBillFieldType.ebftVarchar
									|| oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstDirect)) {
								sSQL = "update " + sTgtTableName + " set "
										+ sUpdateDBColumnName + "='" + ((String) vChange).replace("'", "''")
										+ "' where " + sTgtWhere;
							} else {
								// Dates are turned into the database's date-time literal by
								// SQLDateTimeFormStr before being concatenated.
								if (vChange instanceof Date) {
									vChange = context.getDBM().SQLDateTimeFormStr(VariantConvertor.toString(vChange));
									sSQL = "update " + sTgtTableName + " set "
											+ sUpdateDBColumnName + "=" + vChange + " where "
											+ sTgtWhere;

								} else {
									sSQL = "update " + sTgtTableName + " set "
											+ sUpdateDBColumnName + "=" + vChange + " where "
											+ sTgtWhere;
								}
							}
							// Each field becomes its own UPDATE, executed at once on the context's
							// DBManager.
							dbm.executeUpdate(sSQL);
						}

						if ((oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstAdd
								|| oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstAddChange || oFeedBack.FeedbackMode.get() == EBillFeedbackMode.efmConstSubtract)
								&& (headUpdateFldMap.containsKey(sHeadUpdateKey))
								&& !(headUpdateFldMap.get(sHeadUpdateKey))) {
							// After the first write, the head-to-head key is marked as applied so
							// later entries of this target skip it.
							headUpdateFldMap.put(sHeadUpdateKey, true);
						}
					}
				}
				// Restore the filter saved above so the next entry starts from it.
				if (!bFeedBackDataBase)
					oNewBillDoc.getRst(lTableIndex).setFilter(sOldFilter);
			}
			// 保存并更新到缓存中.
			if (bContinueFlag) {
				if (!bFeedBackDataBase) {
					// The save runs on the target document; afterwards the context's bill document
					// is set back to oData before the next target pass.
					MBillOperation.MidSubOperationWC(context, oNewBillDoc, "SaveObject(TRUE)", false);
					// 保存成功后,把单据缓存还原回去.
					context.setBillDoc(oData);
				}
			}
		}
		return;
	}

	/**************************************************************************
	 * 功能描述: 取得指定目标单据的回填关系.
	 *****************************************************************************
	 */
	private static BillMetaFeedbackCollection pGetFeedBackByTgtBill(BillMetaFeedbackCollection oFeedBacks,
			String aTgtBillType) {
		// Returns a new collection of the feedbacks whose BillKey matches aTgtBillType ignoring
		// case, in the iteration order of oFeedBacks.
		BillMetaFeedback oFeedBack;
		BillMetaFeedbackCollection oTgtFeedBacks = new BillMetaFeedbackCollection();
		for (Iterator iterator = oFeedBacks.values().iterator(); iterator.hasNext();) {
			oFeedBack = (BillMetaFeedback) iterator.next();
			if (oFeedBack.BillKey.equalsIgnoreCase(aTgtBillType)) {
				oTgtFeedBacks.Add(oFeedBack);
			}
		}
		return oTgtFeedBacks;
	}

	/**************************************************************************
	 * 功能描述: 取得回填涉及的目标单据标识与类型ID，返回目标单据个数.
	 *****************************************************************************
	 */
	private static Integer pGetTgtFeedBackBill(MBillContext context, BillMetaFeedbackCollection oFeedBacks,
			ArrayList<String> asTgtBillType, ArrayList<Integer> alTgtBillType) throws Throwable {
		// Adds each distinct BillKey, in iteration order, together with its Key2ID from the meta
		// tables, and returns how many were added. Distinctness is decided by an exact contains
		// check.
		BillMetaFeedback oFeedBack;
		BillMetaTableCollection oTable = context.getBillMetaData().MetaTables;
		for (Iterator iterator = oFeedBacks.values().iterator(); iterator.hasNext();) {
			oFeedBack = (BillMetaFeedback) iterator.next();
			if (!asTgtBillType.contains(oFeedBack.BillKey)) {
				asTgtBillType.add(oFeedBack.BillKey);
				alTgtBillType.add(oTable.Item(oFeedBack.BillKey).Key2ID);
			}
		}
		return alTgtBillType.size();
	}

	/**************************************************************************
	 * 功能描述: 根据回填模式，生成字段SQL.
	 *****************************************************************************
	 */
	public static String pGenerateFieldSQL(BillMetaFeedback oFeedBack) {
		// Builds one select-list fragment ending in a comma. For table D, column Qty and key Qty,
		// add mode gives "D.Qty+t.Qty,", subtract mode "D.Qty-t.Qty," and replace mode "t.Qty,".
		// Any other mode returns null.
		switch (oFeedBack.FeedbackMode.get()) {
		case EBillFeedbackMode.efmConstDirect:// 替换模式
			return "t." + oFeedBack.BillFieldKey + ",";
		case EBillFeedbackMode.efmConstAdd:
		case EBillFeedbackMode.efmConstAddChange: // 累加模式
			return oFeedBack.BillDetailTableName + "." + oFeedBack.BillFieldColumnName
					+ "+" + "t." + oFeedBack.BillFieldKey + ",";
		case EBillFeedbackMode.efmConstSubtract: // 减少模式
			return oFeedBack.BillDetailTableName + "." + oFeedBack.BillFieldColumnName
					+ "-" + "t." + oFeedBack.BillFieldKey + ",";
		}
		return null;
	}

	/**************************************************************************
	 * 功能描述: 根据映射树当前节点取得目标单据ID,并收集各回填字段的回填值.
	 *****************************************************************************
	 */
	private static void pGenerateMapTreeValue(MBillContext context, BillDocument oDoc,
			BillMetaFeedbackCollection oFeedBacks, Integer lTgtBillKey,
			HashMap<String, ArrayList<Object>> vFeedBackValueCollection, BKRowSet rstMapTree)
			throws Throwable {
		// Handles the current row of rstMapTree for one target bill type. It finds the target row
		// ID through the tree, computes one change value per feedback from oDoc, and merges them
		// into the entry for that ID. The caller keeps iterating rstMapTree from this row, so its
		// position must survive the lookup.
		BillMetaFeedback oFeedBack;
		Integer lEdgeID;
		BillMetaEdge oEdge;

		Integer lSrcBillDtlID;
		BillDocument oSrcDoc;
		BillMetaField oFld, oFocusFld;

		EBillFeedbackMode eFeedBackMode; // 回填模式

		String sFeedCondition;

		BKRowSet rstData;
		ArrayList<Object> vValues;
		ArrayList<String> asSrcFldKeys;
		ArrayList<String> asTgtKeys;

		Object vFocusValue;
		Object vChangeValue;
		Object vOldValue;

		Boolean bSameTgtBillDtlID;
		Boolean bCurFeedBack;
		Boolean bOldFeedBack;
		Boolean bOldReverseValue;
		Boolean bInEdge = false; // 当前回填字段是否为映射关系字段.
		Integer lTgtBillDtlID;

		// oDoc becomes the context's document before the feedback conditions below are evaluated.
		context.setBillDoc(oDoc);
		BillMetaData oMetaData = context.getBillMetaData();

		// 若此节点的ParrentID不存在,则表示无父节点,无需处理.
		if (ModCommon.isNullOR0(DBManager.getFldValue(rstMapTree, "ParentID")))
			return;

		lEdgeID = VariantConvertor.toInt(DBManager.getFldValue(rstMapTree, "EdgeID").toString());
		oEdge = oMetaData.MetaEdgeCollection.getItemByID(lEdgeID);
		asSrcFldKeys = new ArrayList<String>();
		asTgtKeys = new ArrayList<String>();

		// The edge fills the source and target key lists. Only the first target key is used, as
		// the focus field whose Amount balances the apportioning.
		oEdge.getFieldKeys(asSrcFldKeys, asTgtKeys);

		// Built from the target bill type only to read that bill's field metadata.
		oSrcDoc = new BillDocument(context.getEnv(), oMetaData.MetaTables.
				getMetaTableByID(lTgtBillKey).
				getLinkedTable());

		// 映射关系的目标表索引
		Integer lTableIndex = oEdge.getTgtTableIndex();

		// 回填字段是否位于主表
		BillMetaLinkedTable oTable = oDoc.getMetaTable();
		// Both head flags come from the first feedback only. bTgtBackPost tests its field in oDoc,
		// and bSrcBackPost tests its field in the target bill; both true marks a head-to-head
		// feedback.
		Boolean bTgtBackPost = oTable.IsSingleTable(oTable.MetaFields.Item(
				oFeedBacks.Item(0).MgtFieldKey).getDBLocation());
		Integer lSrcTableIndex = oSrcDoc.getMetaTable().MetaFields.Item(
				oFeedBacks.Item(0).BillFieldKey).getDBLocation();
		Boolean bSrcBackPost = oSrcDoc.getMetaTable().IsSingleTable(lSrcTableIndex);

		// 根据明细表格获取RowSet.
		rstData = oDoc.getRst(lTableIndex);

		boolean bOldShowDeleted = rstData.bkGetShowDeleted();
		// Deleted rows must stay visible so the seeks and deleted-row checks below can reach them;
		// the old setting is restored on both exits.
		rstData.bkSetShowDeleted(true);

		String sOldFilter = rstData.getstrFilter();
		// Starts rstData at its first row. The target ID is then looked up as a BillID when the
		// target field is in a head table and as a BillDtlID otherwise.
		if (rstData.bkSize() > 0)
			rstData.bkFirst();
		/* 遍历单据树，获取目标单据表体ID. */
		if (bSrcBackPost) { // 源单据是单表回填
			// 获取目标单据的主表ID
			lTgtBillDtlID = pGetTreeTgtBillDtlID(context, lTgtBillKey, rstMapTree, true);
		} else {
			lTgtBillDtlID = pGetTreeTgtBillDtlID(context, lTgtBillKey, rstMapTree, false);
		}

		// Zero means no node of the target type was found for this row, so nothing is collected
		// for it.
		if (lTgtBillDtlID == 0) {
			rstData.bkSetShowDeleted(bOldShowDeleted);
			return; // 返回目标单据的明细ID,不存在,说明单据树上下级节点的映射单据未生成,即目标单据
								// 还未生成,则不做回填.
		}

		// 映射关系的目标字段.
		oFocusFld = oDoc.getMetaTable().MetaFields.Item(asTgtKeys.get(0));

		vFocusValue = null; // 获取Amount作为整率运算的合计值.
		lSrcBillDtlID = 0;
		// 整理回填数据.以单据BillDtlID为Key,回填值为Values记录回填字段,关键字段(Amount),Pier值至数组中.
		bSameTgtBillDtlID = vFeedBackValueCollection.containsKey("r" + lTgtBillDtlID);

		// Entries are keyed "r"+ID, e.g. "r7"; a second map-tree row that reaches target row 7
		// reuses and extends the same list.
		if (bSameTgtBillDtlID) {
			vValues = vFeedBackValueCollection.get("r" + lTgtBillDtlID);
		} else { // 若不存在此明细，则初始化一个数组.
			vValues = new ArrayList<Object>();
			vValues.add(0, lTgtBillDtlID);
		}

		// 将要反填的值写入数组中.一笔源单据存在多子字段回填情况.
		int i = 0;
		// Loop order fixes each feedback's slot: feedback i goes to index i+1.
		for (i = 0; i < oFeedBacks.Count(); i++) {
			oFeedBack = oFeedBacks.Item(i);
			eFeedBackMode = oFeedBack.FeedbackMode;
			// 判断当前回填字段是否一映射关系字段.
			bInEdge = oFeedBack.MgtFieldKey.equalsIgnoreCase(asTgtKeys.get(0));

			// Read inside the loop, so afterwards lSrcBillDtlID holds the current map-tree row's
			// BillDtlID for the trailer slot.
			lSrcBillDtlID = VariantConvertor.toInt(DBManager.getFldValue(rstMapTree, "BillDtlID"));

			// 定位到指定行.
			if (!bInEdge) {
				// Fields other than the focus field are read from rstData, so it is moved to the
				// row this map-tree node points at. The focus field's value comes from the map
				// tree's Amount instead.
				pSeekRstData(oDoc, rstData,
						VariantConvertor.toInt(DBManager.getFldValue(rstMapTree, "BillDtlID").toString()),
						lTableIndex);
			}
			oFld = oTable.MetaFields.Item(oFeedBack.MgtFieldKey);

			// 取得回填条件，并判断该回填条件是否满足.
			sFeedCondition = oFeedBack.FeedbackCondition;
			if (BillNormal.IsFormula(sFeedCondition))
				sFeedCondition = sFeedCondition.substring(1);

			// Uses the same current/reversed evaluation as pFeedBackData, now per feedback, which
			// gives the four cases below.
			bCurFeedBack = context.getMidExp().evaluateBoolean(sFeedCondition, "");

			bOldReverseValue = oDoc.getReverseValue();
			oDoc.setReverseValue(true);
			bOldFeedBack = context.getMidExp().evaluateBoolean(sFeedCondition, "");
			oDoc.setReverseValue(bOldReverseValue);

			vChangeValue = null;
			if (bInEdge) { // 回填字段是映射关系字段时,记录Amount作为回填时的平衡点.
				vFocusValue = DBManager.getFldValue(rstMapTree, "Amount"); //取用户改变的Amount.
			}

			if (!bCurFeedBack && !bOldFeedBack) {
				// 两个方向上都不满足条件，取空值.
				vChangeValue = BillHelper.ConvertValue(null, oFld);

			} else if (bCurFeedBack && !bOldFeedBack) {
				// 新条件满足，原条件不满足,拆分直接反填.累加直接反填.替换直接反填.
				vChangeValue = pGetFeedBackValue(bInEdge, eFeedBackMode, oDoc, oFld,
						oFocusFld, false);

			} else if (!bCurFeedBack && bOldFeedBack) {
				// 新条件不满足，原条件满足,数值字段取原值的负数,替换模式或非数值字段取空值.
				if (!ModCommon.isBizDecimalType(oFld.FieldType)
						|| eFeedBackMode.get() == EBillFeedbackMode.efmConstDirect) {
					// Replace mode and non-numeric fields cannot be undone by a negative amount,
					// so they receive the field's empty value.
					vChangeValue = BillHelper.ConvertValue(null, oFld);
				} else {
					// Negating the old value undoes the earlier feedback: an old 5 becomes -5.
					vOldValue = pGetFeedBackValue(bInEdge, eFeedBackMode, oDoc, oFld,
							oFocusFld, true);
					vChangeValue = VariantConvertor.toBigDecimal(vOldValue).negate();
				}
			} else {
				// (新条件满足，原条件也满足) ，针对number类型字段,还要排除替换的情况，直接回填就好
				// 即原来负回填，现在正反填，累加时都得减去原来的
				if (!ModCommon.isBizDecimalType(oFld.FieldType)
						|| eFeedBackMode.get() == EBillFeedbackMode.efmConstDirect) {
					vChangeValue = pGetFeedBackValue(bInEdge, eFeedBackMode, oDoc, oFld,
							oFocusFld, false);
				} else {
					// Both states hold for a numeric accumulating field, so the difference is
					// written. rstData is filtered to lTgtBillDtlID by BillID or BillDtlID,
					// following bSrcBackPost, and its status is saved so it can be restored after.
					String status = rstData.getRowSetStatus();
					String sFilter = null;
					if (bSrcBackPost) {
						sFilter = "BillID=" + lTgtBillDtlID;
					} else {
						sFilter = "BillDtlID=" + lTgtBillDtlID;
					}
					rstData.setFilter(sFilter);
					rstData.bkFirst();
					if (rstData.rowDeleted()) {
						// 如果当前单据被删除,原来的要进行负回填
						vChangeValue = VariantConvertor.toBigDecimal(
								pGetFeedBackValue(bInEdge, eFeedBackMode, oDoc, oFld, oFocusFld, true))
								.negate();
					} else {
						// Current minus old, e.g. current 8 and old 5 give 3, so only the change
						// reaches the target.
						vChangeValue = VariantConvertor.toBigDecimal(pGetFeedBackValue(bInEdge, eFeedBackMode, oDoc, oFld,
								oFocusFld, false)).subtract(VariantConvertor.toBigDecimal(
										pGetFeedBackValue(bInEdge, eFeedBackMode, oDoc, oFld,
												oFocusFld, true)));
					}
					rstData.setRowSetStatus(status);
				}
			}
			DebugUtil.debug(">pGenerateMapTreeValue.fldKey=" + oFeedBack.MgtFieldKey + ",bCurFeedBack="
					+ bCurFeedBack + ",bOldFeedBack=" + bOldFeedBack + ",vChangeValue="
					+ vChangeValue);
			// 存放当前值至数组中，若为替换模式，数组记录回填值(vChangeValue).
			if (eFeedBackMode.get() == EBillFeedbackMode.efmConstDirect) {
				// Replace mode overwrites slot i+1, so the last map-tree row for a target row
				// wins.
				if (i + 1 < vValues.size()) {
					vValues.set(i + 1, vChangeValue);
				} else {// 若不存在字段Key,在列表中添加此字段属性，以存储该字段回填值.
					vValues.add(vChangeValue);
				}
			} else { // 若非替换模式,则加上新的回填值.

				// 若存在此表体,则BillDtlID,Amount必然存在于数组中.
				// 若为表头回填,则在拆分后一个明细ID产生多条明细情况下，回填值应进行累加而非替换.

				if (bSameTgtBillDtlID) {
					// 源单据与目标单据都为主表回填时，不累加.
					if (!bSrcBackPost || !bTgtBackPost) {
						// 若存在此记录,则在原有反填值中将此次反填的增加值加上.
						vValues.set(i + 1, VariantConvertor.toBigDecimal(vValues.get(i + 1)).add(VariantConvertor.toBigDecimal((vChangeValue))));
					}
				} else {
					// 字段在OldValues中存在(增加此字段回填值)
					/***********************************************************
					 * 若BillDtlID还在values中,说明反填模式是累加或d减少 这个时候不是第一次反填了。 否则在循环上面已经创建了。
					 **********************************************************/
					if (i + 1 < vValues.size()) {
						// The first map-tree row for this target row starts the slot. A later row
						// adds to it, e.g. 2 then 3 give 5. Head-to-head feedback is the
						// exception: the first value is kept.
						vValues.set(i + 1, vChangeValue);
					} else {
						vValues.add(vChangeValue);
					}
				}
			}
		}
		// 加上源单据回填字段
		if (i + 1 < vValues.size()) {
			// The trailer follows the n values: focus key, focus Amount, target table index,
			// head-to-head flag and source detail ID. On a reused entry these slots already exist
			// and are overwritten.
			vValues.set(i + 1, asTgtKeys.get(0));
			vValues.set(i + 2, vFocusValue);
			vValues.set(i + 3, lSrcTableIndex);
			vValues.set(i + 4, bSrcBackPost && bTgtBackPost);
			vValues.set(i + 5, lSrcBillDtlID);
		} else {
			vValues.add(asTgtKeys.get(0));
			vValues.add(vFocusValue);
			vValues.add(lSrcTableIndex);
			vValues.add((bSrcBackPost && bTgtBackPost));
			vValues.add(lSrcBillDtlID);
		}
		// 如果字典中已有此记录,则需要移除后再重新加入.
		if (bSameTgtBillDtlID) {
			vFeedBackValueCollection.remove("r" + lTgtBillDtlID);
		}

		// The entry is stored under its key whether it is new or updated.
		vFeedBackValueCollection.put("r" + lTgtBillDtlID, vValues);

		// Restore the filter saved before the seek and before the status changes above.
		rstData.setFilter(sOldFilter);

		rstData.bkSetShowDeleted(bOldShowDeleted);
	}

	// 是否找到指定行,没有找到就自动定位删除的记录.
	private static void pSeekRstData(BillDocument oDoc, BKRowSet rstData,
			Integer lBillDtlID,
			Integer lTableIndex) throws Throwable {
		// Filters rstData to the row with the given ID, using BillID for tables without a
		// BillDtlID field. If no visible row matches, it scans the pending rows by original value,
		// which can reach a deleted row, and stops on a match. Without a match the cursor goes
		// back to the first pending row; with no pending rows nothing is positioned. The filter
		// stays set, and the caller restores it.
		String sFieldName;

		if (oDoc.getMetaTable().hasBillDtlIDField(lTableIndex) == false) {
			// 单表更新即不带明细更新.
			sFieldName = "BillID";
		} else {
			// 更新明细，需要发送明细主键ID.
			sFieldName = "BillDtlID";
		}

		rstData.setFilter(sFieldName + "=" + lBillDtlID);
		if (rstData.bkSize() == 0) {
			rstData.setFilter("AdFilterPendingRecords");
			if (rstData.bkSize() == 0)
				return; // 定位不到,继续执行更新,不影响主流程.
			rstData.bkFirst();
			while (!rstData.bkIsAfterLast()) {
				if (VariantConvertor.toInt(rstData.bkGetOriginalValue(sFieldName)) == lBillDtlID) {
					return;
				}
				rstData.bkNext();
			}
			rstData.bkFirst();
		}
	}

	// 根据目标单据BillType,以及当前节点,获取映射树上对应的下级节点的目标单据.无则返回0.
	private static Integer pGetTreeTgtBillDtlID(MBillContext context, Integer lTgtBillType, BKRowSet rstMapTree,
			Boolean bBillID) throws Throwable {
		// Finds the nearest node above the current map-tree row whose bill type is lTgtBillType
		// and returns its BillID or BillDtlID. When the row's own type equals lTgtBillType, the
		// answer is its parent node instead. It returns 0 when another node of the row's own type
		// or the tree top comes first. The row's status is saved and restored, and a deleted row
		// is found again by MapDataID, so the caller keeps its place.
		if (bBillID == null)
			bBillID = false;

		Boolean bDelete;
		String sRstStatus;
		Integer nID;
		Integer nTreeID;
		Integer ret = 0;
		Integer lSrcBillType;
		Integer lParentID;
		int srcTreeID;
		int tLeft;
		int tRight;
		int srcTLeft;
		int srcTRight;

		bDelete = rstMapTree.rowDeleted();
		sRstStatus = rstMapTree.getRowSetStatus();

		lParentID = VariantConvertor.toInt(
				DBManager.getFldValue(rstMapTree, "ParentID").toString());
		nTreeID = VariantConvertor.toInt(
				DBManager.getFldValue(rstMapTree, "TreeID").toString());
		nID = VariantConvertor.toInt(
				DBManager.getFldValue(rstMapTree, "MapDataID").toString());
		lSrcBillType = VariantConvertor.toInt(
				DBManager.getFldValue(rstMapTree, "BillType").toString());

		Boolean bFlag = true;

		// 如果当前节点已被删除,则自上而下进行遍历.
		if (bDelete) {
			// For a deleted row, ancestors are followed by ParentID through the original values of
			// pending rows, moving lParentID up one level at each match.
			rstMapTree.setFilter("adFilterPendingRecords");
			rstMapTree.bkFirst();
			while (!rstMapTree.bkIsAfterLast()) {
				if (Integer.parseInt(rstMapTree.bkGetOriginalValue("MapDataID").toString()) == lParentID.intValue()
						&& Integer.parseInt(rstMapTree.bkGetOriginalValue("TreeID").toString()) == nTreeID.intValue()) {
					// The row's own type is the target type, so the parent itself is the answer.
					if (lSrcBillType.intValue() == lTgtBillType.intValue()) {
						if (bBillID) {
							ret = Integer.parseInt(rstMapTree.bkGetOriginalValue("BillID").toString());
						} else {
							ret = Integer.parseInt(rstMapTree.bkGetOriginalValue("BillDtlID").toString());
						}
						bFlag = false;
						break;
					} else {
						// Another node of the row's own type ends the search with 0.
						if (Integer.parseInt(rstMapTree.bkGetOriginalValue("BillType").toString()) == lSrcBillType) {
							bFlag = false;
							break;
						} else {
							if (Integer.parseInt(rstMapTree.bkGetOriginalValue("BillType").toString()) == lTgtBillType) {
								if (bBillID) {
									ret = Integer.parseInt(rstMapTree.bkGetOriginalValue("BillID").toString());
								} else {
									ret = Integer.parseInt(rstMapTree.bkGetOriginalValue("BillDtlID").toString());
								}
								bFlag = false;
								break;
							} else {
								// The tree top was reached with no match, so the result stays 0.
								if (ModCommon.isNullOR0(rstMapTree.bkGetOriginalValue("ParentID"))) {
									bFlag = false;
									break;
								}
								lParentID = Integer.parseInt(rstMapTree.bkGetOriginalValue("ParentID").toString());
								rstMapTree.bkNext();
							}
						}
					}
				} else {
					rstMapTree.bkNext();
				}
			}
		}
		// Runs when the row is not deleted, or when the walk above ended without a decision.
		if (bFlag) {
			if (bDelete)
				rstMapTree.setRowSetStatus(sRstStatus);
			// Nested-set test: a node contains this row when its TreeLeft is at or below this
			// row's and its TreeRight at or above. Sorting by TreeRight meets containing nodes
			// from nearest to root: for row 4..5, parent 3..8 and root 1..10, that order. The row
			// itself also passes and is stepped over by the MapDataID checks.
			tLeft = rstMapTree.bkGetInt("TreeLeft");
			tRight = rstMapTree.bkGetInt("TreeRight");
			rstMapTree.bkSort("TreeRight");
			rstMapTree.bkFirst();
			while (!rstMapTree.bkIsAfterLast()) {
				srcTreeID = rstMapTree.bkGetInt("TreeID");
				srcTLeft = VariantConvertor.toInt(DBManager.getFldValue(rstMapTree, "TreeLeft", bDelete));
				srcTRight = VariantConvertor.toInt(DBManager.getFldValue(rstMapTree, "TreeRight", bDelete));
				if (srcTreeID == nTreeID.intValue() && srcTLeft <= tLeft && srcTRight >= tRight) {
					if (lSrcBillType.intValue() == lTgtBillType.intValue()) {
						// 若FeedBackNode在返回下级目标节点的节点时,无需返回当前节点，
						// 这里应该返回当前节点的Parent节点，而且必须是同一种单据，才能从源单据向目标单据生成
						if (rstMapTree.bkGetInt("MapDataID") == lParentID.intValue()) {
							if (bBillID) {
								ret = rstMapTree.bkGetInt("BillID");
							} else {
								ret = rstMapTree.bkGetInt("BillDtlID");
							}
							break;
						}
					} else {
						// A different node of the row's own type is met before any target node, so
						// the search stops with 0.
						if (rstMapTree.bkGetInt("BillType") == lSrcBillType
								&& rstMapTree.bkGetInt("MapDataID") != nID) {
							break;
						} else {
							if (rstMapTree.bkGetInt("BillType") == lTgtBillType) {
								if (bBillID) {
									ret = rstMapTree.bkGetInt("BillID");
								} else {
									ret = rstMapTree.bkGetInt("BillDtlID");
								}
								break;
							}
						}
					}
				}
				rstMapTree.bkNext();
			}
		}

		// Restore the status saved on entry. For a deleted row, the cursor is then walked forward
		// from the first row to the one whose original MapDataID is nID.
		rstMapTree.setRowSetStatus(sRstStatus);
		if (bDelete) {
			rstMapTree.bkFirst();
			while (Integer.parseInt(rstMapTree.bkGetOriginalValue("MapDataID").toString()) != nID.intValue()) {
				rstMapTree.bkNext();
			}
		}

		return ret;
	}

	// 获取相应的字段值.
	private static Object pGetFeedBackValue(boolean bInEdge, EBillFeedbackMode feedBackMode,
			BillDocument oBillDoc, BillMetaField oFld, BillMetaField oFocusFld,
			boolean bOriginal) throws Throwable {
		Object ret = null;
		// Reads one feedback value from oBillDoc, current or original as bOriginal chooses. The
		// map-tree row's state gates both reads: an inserted row has no original, and a deleted
		// row no current. The focus field uses the map tree's Amount. Replace and add modes read
		// the field's own column. AddChange and subtract modes apportion.
		BKRowSet rstMapTree = oBillDoc.rstMapTree;
		if (bInEdge) {
			// 获取当前单据状态，并通过原始值判断.
			if (bOriginal) {// 源单据新增了，则原添加值为空
				if (!rstMapTree.rowInserted())
					ret = VarUtil.toBigDecimal(rstMapTree.bkGetOriginalValue("Amount"));
			} else {// 已删除，则不取Amount
				if (!rstMapTree.rowDeleted())
					ret = rstMapTree.bkGetBigDecimal("Amount");
			}
		} else {
			if (feedBackMode.get() == EBillFeedbackMode.efmConstDirect
					|| feedBackMode.get() == EBillFeedbackMode.efmConstAdd) {
				if (bOriginal) {
					if (!rstMapTree.rowInserted())
						ret = oBillDoc.getRst(oFld.getDBLocation()).bkGetOriginalValue(oFld.DBColumnName);
				} else {
					if (rstMapTree.rowDeleted())
						;
					else {
						if (oBillDoc.getRst(oFld.getDBLocation()).bkSize() > 0)
							ret = oBillDoc.getRst(oFld.getDBLocation()).bkGetObject(oFld.DBColumnName);
					}
				}
			} else if (feedBackMode.get() == EBillFeedbackMode.efmConstAddChange) {
				// 按拆分比例取回填字段值.
				ret = pGetApportion(oBillDoc, oFld, oFocusFld, bOriginal);
			} else if (feedBackMode.get() == EBillFeedbackMode.efmConstSubtract) {
				ret = pGetApportion(oBillDoc, oFld, oFocusFld, bOriginal);
			}
		}
		// A null or empty result becomes the field's typed empty value through
		// BillHelper.ConvertValue.
		if (ret == null || ret.toString().length() == 0)
			ret = BillHelper.ConvertValue(ret, oFld);

		return ret;
	}

	/**************************************************************************
	 * 功能描述: 按映射数量拆分回填字段的值.
	 *****************************************************************************
	 */
	private static BigDecimal pGetApportion(BillDocument oBillDoc, BillMetaField oFld,
			BillMetaField oFocusFld, Boolean bOriginal) throws Throwable {
		// Passes the focus field value, the field value and the map-tree Amount, current or
		// original, to MBillCommon.apportionMoney with the field's DecScale. Each rowset is moved
		// to its first row under its current filter, which for rstData is the row pSeekRstData
		// left it on. A rowset with no rows leaves its value at zero.
		BigDecimal vSrcValue;
		BigDecimal vSrcValue1;
		BigDecimal vTgtValue;

		// Only business decimal fields can be apportioned; any other field raises BKError 12345.
		if (!ModCommon.isBizDecimalType(oFld.FieldType))
			throw new BKError(12345, "", "非数值类型的字段" + oFld.Key + "不能参加映射反填拆分");

		BKRowSet rst = oBillDoc.getRst(oFld.getDBLocation());
		rst.bkFirst();
		BKRowSet focusRst = oBillDoc.getRst(oFocusFld.getDBLocation());
		focusRst.bkFirst();

		vSrcValue = BigDecimal.ZERO;
		vSrcValue1 = BigDecimal.ZERO;
		vTgtValue = BigDecimal.ZERO;

		if (!bOriginal) {
			if (rst.bkSize() > 0)
				vSrcValue = pThrowOffNull(rst.bkGetBigDecimal(oFld.DBColumnName));
			if (focusRst.bkSize() > 0)
				vTgtValue = pThrowOffNull(focusRst.bkGetBigDecimal(oFocusFld.DBColumnName));
			vSrcValue1 = pThrowOffNull(oBillDoc.rstMapTree.bkGetBigDecimal("Amount"));
		} else {
			if (rst.bkSize() > 0)
				vSrcValue = pThrowOffNull(rst.bkGetOriginalValue(oFld.DBColumnName));
			if (focusRst.bkSize() > 0)
				vTgtValue = pThrowOffNull(focusRst.bkGetOriginalValue(oFocusFld.DBColumnName));

			vSrcValue1 = pThrowOffNull(oBillDoc.rstMapTree.bkGetOriginalValue("Amount"));
		}

		return MBillCommon.apportionMoney(vTgtValue, vSrcValue, vSrcValue1, oFld.DecScale);
	}

	/**
	 * Converts the value to BigDecimal through VarUtil.
	 */
	private static BigDecimal pThrowOffNull(Object vValues) {
		return VarUtil.toBigDecimal(vValues);
	}
}
