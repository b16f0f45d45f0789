package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.IMidSubOperation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

// Static helpers that total and balance report rows, load virtual management data into a bill
// document, and build column and change-ID SQL fragments for bill tables.
public class MBillDoc implements IMidSubOperation {

	/**
	 * Subtotals report rows by dictionary code. vData holds the code pattern at 0, the target row
	 * bookmark at 1 and running sums from 2 to Count()+1, so its length must be at least
	 * Count()+2.
	 */
	private static void pRptSubData(final BKRowSet rst, final BillMetaFieldCollection oDataFlds,
			final BillMetaField oPropFld, final Boolean bShowDtl, Object[] vData) throws Throwable {
		String sDic = (rst.bkGetObject(oPropFld.DBColumnName) == null) ? "" : rst.bkGetString(oPropFld.DBColumnName);

		// Grand totals are taken before any row is deleted, so the final total row also counts
		// rows removed further down.
		BigDecimal[] vTotalData = null;
		if (oDataFlds.Count() > 0) {
			vTotalData = new BigDecimal[oDataFlds.Count()];
		}

		if (rst.bkSize() > 0) {
			rst.bkFirst();
		}

		Integer lRst = 1;
		while (lRst <= rst.bkSize()) {
			Integer lCount = 0;
			while (lCount < oDataFlds.Count()) {
				BillMetaField oTmpFld = (BillMetaField) oDataFlds.Item(lCount.intValue());
				Object vTotal = rst.bkGetObject(oTmpFld.DBColumnName);
				if (BillHelper.isNumeric(vTotal) == false) {
					vTotal = 0;
				}
				if (vTotalData[lCount] == null) {
					vTotalData[lCount] = BigDecimal.ZERO;
				}

				vTotalData[lCount] = vTotalData[lCount].add((VarUtil.toBigDecimal(vTotal)));

				lCount++;
			}
			rst.bkNext();
			lRst++;
		}

		if (rst.bkSize() > 0) {
			rst.bkFirst();
		}

		Stack<Object[]> cDataStack = new Stack<>();

		// Stack walk: a plain row whose code matches the open pattern adds into the current sums.
		// An updated or inserted row opens a nested group: the parent's sums are pushed and a
		// fresh accumulator starts at that row.
		while (true) {
			if (StringUtil.like(sDic, vData[0].toString()) && rst.bkIsAfterLast() == false) {
				if (rst.rowUpdated() == false && rst.rowInserted() == false) {
					Integer l = 2;
					while (l <= (oDataFlds.Count() + 1)) {
						Object v = rst.bkGetObject(((BillMetaField) oDataFlds.Item(l.intValue() - 2)).DBColumnName);
						if (BillHelper.isNumeric(v)) {
							vData[l] = VarUtil.toBigDecimal(vData[l]).add(VarUtil.toBigDecimal(v));
						}

						l++;
					}
				} else {
					cDataStack.push(vData);
					vData = new Object[vData.length];
					vData[0] = rst.bkGetObject(oPropFld.DBColumnName);
					vData[1] = rst.getBookMark();
					Integer l = 2;
					while (l <= (oDataFlds.Count() + 1)) {
						Object v = rst.bkGetObject(((BillMetaField) oDataFlds.Item(l.intValue() - 2)).DBColumnName);
						vData[l] = BillHelper.isNumeric(v) ? v : 0;
						l++;
					}
				}

				rst.bkNext();
				if (rst.bkIsAfterLast() == false) {
					sDic = (rst.bkGetObject(oPropFld.DBColumnName) == null) ? ""
							: rst.bkGetString(oPropFld.DBColumnName);
				} else {
					sDic = "";
				}
			} else {
				// On a non-matching row or at the end, the group's sums are written into its own
				// row. The position is then restored and the sums are added into the parent popped
				// from the stack.
				BKBookmark vBkmk = rst.bkIsAfterLast() ? BKBookmark.valueOf(1) : rst.getBookMark();
				rst.setBookMark((BKBookmark) vData[1]);

				Integer l = 2;
				while (l <= (oDataFlds.Count() + 1)) {
					rst.bkUpdateObject(((BillMetaField) oDataFlds.Item(l.intValue() - 2)).DBColumnName, vData[l]);
					l++;
				}

				if (vBkmk != null) {
					rst.setBookMark(vBkmk);
				}

				Object[] vData2 = vData;
				vData = (Object[]) cDataStack.pop();

				Integer l1 = 2;
				while (l1 <= (oDataFlds.Count() + 1)) {
					vData[l1] = VarUtil.toBigDecimal(vData[l1]).add(VarUtil.toBigDecimal(vData2[l1]));
					l1++;
				}
			}

			// Keep going while rows remain or groups are still open, so every open group gets
			// written back before leaving.
			if (sDic.length() > 0 || cDataStack.size() > 0) {
				continue;
			}

			break;
		}

		// Without detail, every row that rowUpdated reports is removed.
		if (bShowDtl == false) {
			rst.bkFirst();
			while (rst.bkIsAfterLast() == false) {
				if (rst.rowUpdated()) {
					rst.bkDeleteRow();
				}

				rst.bkNext();
			}
		}

		if (rst.bkSize() > 0) {
			rst.bkFirst();
		}

		while (rst.bkIsAfterLast() == false) {
			BigDecimal dData = BigDecimal.ZERO;
			Integer l = 0;
			while (l < oDataFlds.Count()) {
				BillMetaField oTmpFld = (BillMetaField) oDataFlds.Item(l.intValue());
				Object v = rst.bkGetObject(oTmpFld.DBColumnName);
				if (BillHelper.isNumeric(v)) {
					// Absolute values are summed so that opposite amounts do not cancel: 5 and -5
					// give 10 and the row stays. Only rows whose numeric fields are all zero or
					// non-numeric are dropped.
					dData = dData.add(VarUtil.toBigDecimal(v).abs());
				}

				l++;
			}
			if (dData.signum() == 0) {
				rst.bkDeleteRow();
			}

			rst.bkNext();
		}
		// The grand total row is appended only if some row survived the deletions.
		if (rst.bkSize() > 0) {
			rst.bkInsertRow();
			Integer lCount = 0;
			while (lCount < oDataFlds.Count()) {
				BillMetaField oTmpFld = (BillMetaField) oDataFlds.Item(lCount.intValue());
				rst.bkUpdateObject(oTmpFld.DBColumnName, vTotalData[lCount]);
				lCount++;
			}
		}

		rst.bkUpdateBatch();
	}

	/**
	 * Runs balance migration only for a balance or period-sum table, taken from sBalanceKey or,
	 * when that is empty, from the document's own table.
	 */
	private static void pBalanceCount(MBillContext context, BillDocument oBillData, String sBalanceKey,
			Object vBalancePoint) throws Throwable {
		BillMetaLinkedTable oTbl;
		String sPeriod;
		String[] asTmp;
		String sTmp;
		Date dFilter;

		if (oBillData.getMetaTable().getMetaTable() == null && sBalanceKey.length() == 0) {
			return;
		}
		BillMetaData oMetaData = context.getBillMetaData();
		if (sBalanceKey.length() == 0) {
			oTbl = oBillData.getMetaTable().getMetaTable();
		} else {
			if (oMetaData.MetaTables.exists(sBalanceKey) == false) {
				return;
			}
			oTbl = oMetaData.MetaTables.ItemNotNull(sBalanceKey).getLinkedTable();
		}

		if (oTbl.TableType != EBillTableType.ebttBalance && oTbl.TableType != EBillTableType.ebttPeriodSum) {
			return;
		}

		sPeriod = "";
		dFilter = null;

		// With no explicit point, the period comes from the document parameter bound to the
		// table's period column. For "a,b" the second part is used, otherwise the whole value.
		if (vBalancePoint == null || vBalancePoint.toString().length() == 0) {
			for (BillMetaMgtField oMgtFld : oTbl.MgtFields.values()) {
				if (oMgtFld.IsPeriodField) {
					sPeriod = ((BillMetaField) oTbl.MetaFields.ItemNotNull(oMgtFld.Key)).DBColumnName;
					break;
				}
			}

			for (BillMetaField oFld : oBillData.getMetaTable().MetaFields.values()) {
				if (oFld.DBColumnName != null && oFld.DBColumnName.equalsIgnoreCase(sPeriod)) {
					if (oBillData.paraDictionary.get(oFld.Key) == null) {
						return;
					}
					asTmp = StringUtil.splitHasNVL(oBillData.paraDictionary.get(oFld.Key), ",");
					sTmp = (asTmp.length == 2 ? asTmp[1] : asTmp[0]);
					if (sTmp.length() == 0) {
						return;
					}

					dFilter = MBillDate2Period.getFirstDateOfPeriod(context, sTmp, oTbl.Granularity);
					break;
				}
			}
		} else {
			dFilter = MBillDate2Period.getFirstDateOfPeriod(context, vBalancePoint, oTbl.Granularity);
		}

		if (dFilter == null || "0:00:00".equals(dFilter)) {
			return;
		}
		MBillBalanceMigrate.BalanceMigrate(context, dFilter, oTbl.Key);
	}

	/**
	 * Loads the rows through a separate document built on the virtual table, then moves its rowset
	 * into slot lTblIndex of the source document and sorts it there.
	 */
	private static void pLoadDataFromVirtualMgt(MBillContext context, BillDocument oSrcData, Integer lTblIndex,
			final String sDetailVirtualTblKey) throws Throwable {
		BillMetaData oMetaData = context.getBillMetaData();
		BillDocument oNewDoc = new BillDocument(context.getEnv(),
				oMetaData.MetaTables.Item(sDetailVirtualTblKey).getLinkedTable());
		// The same parameter map object is shared, not copied, so the load sees the source's
		// parameters.
		oNewDoc.paraDictionary = oSrcData.paraDictionary;
		MBillOperation.MidSubOperationWC(context, oNewDoc, "LoadVirtualData", false);

		oSrcData.setRst(lTblIndex, oNewDoc.getRst(oNewDoc.getMetaTable().GetTableCount()));

		final String sSort = oSrcData.GetNeedSortSQL(lTblIndex);
		oSrcData.getRst(lTblIndex.intValue()).bkSort(sSort);
		oSrcData.SetLoadSortSQL(lTblIndex, sSort);
	}

	/**
	 * True when any field placed at this table index is a group field. That switches the SQL to a
	 * grouped subquery.
	 */
	private static boolean checkPropItemHasGroupFld(BillMetaFieldCollection metaFlds, int tableIndex) {
		for (final BillMetaField oFld : metaFlds.values()) {
			if (oFld.getDBLocation() == tableIndex && oFld.bGroup) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the select for one table of the bill. Fields also found in the source table get the
	 * "h." prefix and an alias.
	 */
	public static String getPropItemColumnSql(MBillContext context, final BillMetaLinkedTable metaTable,
			final BillMetaTablePropItem tablePropItem, final String sFilter) throws Throwable {
		DBManager dbm = context.getDBM();
		String tableName = tablePropItem.getTableName();
		int tableIndex = VarUtil.toInt(tablePropItem.Key);
		final BillMetaLinkedTable srcMetaTable = metaTable.getMetaTable();
		BillMetaFieldCollection oSrcMetaFlds = null;
		if (srcMetaTable != null) {
			oSrcMetaFlds = srcMetaTable.MetaFields;
		}
		boolean bBillWithoutView = (srcMetaTable != null && !srcMetaTable.PropItems.Item(1).ForUpdateDB);
		int dbType = context.getDBType();
		boolean hasGroupFld = checkPropItemHasGroupFld(metaTable.MetaFields, tableIndex);
		String sColumns = "";
		String hasGroupColumns = "";
		String groupFldNames = "";
		for (final BillMetaField metaFld : metaTable.MetaFields.values()) {
			if (metaFld.getDBLocation() != tableIndex || metaFld.FieldType == EBillFieldType.ebftMtlExProp) {
				continue;
			}
			String colName = dbm.SQLFormatName(metaFld.DBColumnName);
			if (oSrcMetaFlds != null && oSrcMetaFlds.exists(metaFld.Key)) {
				BillMetaField oSrcFld = (BillMetaField) oSrcMetaFlds.Item(metaFld.Key);
				// The source field must sit at location 1, or at 2 when the source table's first
				// item does not update the database and this table is a view.
				colName = (oSrcFld.getDBLocation() == (
						(bBillWithoutView && metaTable.TableType == EBillTableType.ebttView) ? 2 : 1)) ? "h."
								+ colName + " " + colName : colName;
			}

			String selectValue = metaFld.SelectValue;
			if (!StringUtil.isBlankOrNull(selectValue)) {
				// For database type 2, numeric select expressions are cast to
				// decimal(DecPrecision,DecScale).
				if (dbType == 2 && (metaFld.FieldType == EBillFieldType.ebftMoney
						|| metaFld.FieldType == EBillFieldType.ebftDecimal
						|| metaFld.FieldType == EBillFieldType.ebftAmount)) {
					colName = "cast(" + metaFld.SelectValue + " as decimal(" + metaFld.DecPrecision + "," + metaFld.DecScale + ")) as " + metaFld.DBColumnName;
				} else {
					colName = metaFld.SelectValue + " as " + metaFld.DBColumnName;
				}

			}
			// Duplicate column text is added only once to the plain column list.
			if (!StringUtil.instr(sColumns, colName, ",")) {
				sColumns += colName + ",";
			}
			if (hasGroupFld) {
				if (metaFld.bGroup) {
					hasGroupColumns += colName + ",";
					groupFldNames += colName + ",";
				} else {
					hasGroupColumns += "Sum(" + colName + ") as " + metaFld.DBColumnName + ",";
				}
			}
		}

		if (sColumns.length() > 0) {
			sColumns = sColumns.substring(0, sColumns.length() - 1);
		}
		if (hasGroupColumns.length() > 0) {
			hasGroupColumns = hasGroupColumns.substring(0, hasGroupColumns.length() - 1);
		}
		if (groupFldNames.length() > 0) {
			groupFldNames = groupFldNames.substring(0, groupFldNames.length() - 1);
		}
		if (metaTable.TableType == EBillTableType.ebttDictionary) {
			String dicSysColumName = MDicOperator.getDicSysColumn(context, tablePropItem);
			if (dicSysColumName.length() > 0) {
				sColumns += "," + dicSysColumName;
			}
		}

		String sSql = "";
		// Example: group field a and field b give "select a,Sum(b) as b from T where F Group by
		// a", wrapped in an outer select.
		if (hasGroupFld) {
			sSql = "select " + hasGroupColumns + " from " + tableName;
			if (sFilter.length() > 0) {
				sSql += " where " + sFilter;
			}
			sSql += " Group by " + groupFldNames;
			sSql = "Select" + sColumns + "From (" + sSql + ") a";
		} else {
			sSql = "select " + sColumns + " from " + tableName;
			if (sFilter.length() > 0) {
				sSql += " where " + sFilter;
			}
		}
		return sSql;
	}

	/**
	 * Returns "relKey:id1,id2;relKey2:id3". It lists rows that were deleted, or updated with a
	 * changed focus value, in each pushed relation that is neither SQL nor service sourced and has
	 * focus.
	 */
	private static String getChangeIDs(MBillContext context, BillDocument oData) throws Throwable {
		String changedIDs = "";
		ArrayList<MapMetaRelation> list = context.getMapMetaData().getRelevantRelationAsSrc(oData.getMetaKey());
		if (list != null) {
			DataMapPrimaryInfo primaryInfo = null;
			for (MapMetaRelation relation : list) {
				MapMetaLinkedRelation metaRelation = context.getMetaRelation(relation.getKey());
				primaryInfo = metaRelation.getPushPrimaryInfo();
				if (primaryInfo != null && !primaryInfo.isPrimarySqlSource() && !primaryInfo.isPrimaryServiceSource()
						&& primaryInfo.hasFocus()) {
					String updateIDs = "";
					BKRowSet rst = oData.getRst(primaryInfo.getPrimarySrcTableIndex());
					String sRstStatus = rst.getRowSetStatus();
					// Deleted rows must be visible here to be listed. The rowset status is saved
					// before and restored afterwards.
					rst.bkSetShowDeleted(true);
					rst.bkFirst();
					for (int n = 0; n < rst.bkSize(); n++) {
						if (rst.rowDeleted()) {
							updateIDs += "," + rst.bkGetInt(primaryInfo.getSrcPrimaryColumnName());
						} else if (rst.rowUpdated()) {
							BigDecimal curFocusValue = VarUtil.toBigDecimal(
									rst.bkGetObject(primaryInfo.getSrcFocusColumnName(), false));
							BigDecimal oldFocusValue = VarUtil
									.toBigDecimal(rst.bkGetObject(primaryInfo.getSrcFocusColumnName(), true));
							// BigDecimal.equals also compares scale, so 1.0 and 1.00 count as
							// changed.
							if (!curFocusValue.equals(oldFocusValue)) {
								updateIDs += "," + rst.bkGetInt(primaryInfo.getSrcPrimaryColumnName());
							}
						}
						rst.bkNext();
					}
					rst.setRowSetStatus(sRstStatus);

					if (updateIDs.length() > 0) {
						updateIDs = StringUtil.mid(updateIDs, 1);
						changedIDs += ";" + relation.getKey() + ":" + updateIDs;
					}
				}
			}
		}
		if (changedIDs.length() > 0) {
			changedIDs = StringUtil.mid(changedIDs, 1);
		}
		return changedIDs;
	}

}
