package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillDocIndexerInvoker;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.search.SearchUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exp.Null;
import com.vellelia.myerp.mid.IMidSubOperation;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

import java.math.BigDecimal;

public class MBillDoc implements IMidSubOperation {
    private static final long serialVersionUID = 1L;

	@Override
	public void operation(MBillContext context, BillDocument oSrcData, int billTgtDataIndex, String sOptKey)
			throws Throwable {
        // Opt splits sOptKey into the operation key and its parameter string.
        Opt opt = new Opt(sOptKey);
		String optKey = opt.getOptKey();

		DebugUtil.debug(">BillMidLib.MBillDoc.operation.oprtKey=" + optKey);
		// SaveObject
		if (optKey.equalsIgnoreCase("SaveObject") || optKey.equalsIgnoreCase("SaveObjectView")
				|| optKey.equalsIgnoreCase("SavePlanObject")) {
            // 单据保存
        	saveObject(context, oSrcData, opt.getParas(), false);

		} else if (optKey.equalsIgnoreCase("AuditedSave")) {
			// 无需处理

		} else if (optKey.equalsIgnoreCase("LoadObject")) {
			// LoadObject
            loadObject(context, oSrcData, opt.getParas());


		} else if (optKey.equalsIgnoreCase("DeleteObject")) {
            // DeleteObject
            deleteObject(context, oSrcData);

		} else if (optKey.equalsIgnoreCase("LoadRptData")) {
			// Data is cleared before the load triggers run, so a reload never mixes with earlier
			// rows.
			oSrcData.clearData();
            pProcessExtraTriggers(context, oSrcData, "LoadTrigger");

            pLoadRptData(context, oSrcData, opt.getParas());
			// 将结果按小计字段和小计结果字段进行排序
            pSortRstBySubTotal(oSrcData);

		} else if (optKey.equalsIgnoreCase("LoadAnaData")) {
			oSrcData.clearData();
            pProcessExtraTriggers(context, oSrcData, "LoadTrigger");

		} else if (optKey.equalsIgnoreCase("LoadReport")) {
			oSrcData.clearData();
            pProcessExtraTriggers(context, oSrcData, "LoadTrigger");

            pLoadReport(context, oSrcData, opt.getParas());
			// 将结果按小计字段和小计结果字段进行排序
            pSortRstBySubTotal(oSrcData);

		} else if (optKey.equalsIgnoreCase("UpdateStatus")) {
            pUpdateStatus(context, oSrcData);
		} else if (optKey.equalsIgnoreCase("SetReserveMode")) {
            // 无需处理

		} else if (optKey.equalsIgnoreCase("LoadVirtualData")) {
            pLoadVirtualData(context, oSrcData);
        } else if (optKey.equalsIgnoreCase("MidDicDelete")) {
			MDicOperator.dicDelete(context, oSrcData);
		} else if (optKey.equalsIgnoreCase("MidDicRecover")) {
			MDicOperator.DicRecover(context);
		} else if (optKey.equalsIgnoreCase("MidDicInitialize")) {
			MDicOperator.DicInitialize(context);
		} else if (optKey.equalsIgnoreCase("MidDicStartUse")) {
			MDicOperator.dicStartUse(context);
		} else if (optKey.equalsIgnoreCase("SaveChangeCRMType")) {
            // Customer must hold a non-null Integer, because it is unboxed to int for the call.
            pChangeCRMType(context, "Save_" + oSrcData.getMetaTable().Key, (Integer) oSrcData.GetFieldValueByKey("Customer"));
		} else if (optKey.equalsIgnoreCase("AuditChangeCRMType")) {
            pChangeCRMType(context, "Audit_" + oSrcData.getMetaTable().Key, (Integer) oSrcData.GetFieldValueByKey("Customer"));
		} else {
			// Any key not listed here is an error, not a no-op.
			throw new Exception("The call is out! Please check the call to MBillDoc.");
		}
	}

	/**
	 * Created once when the class loads. When it intercepts, the built-in load or save is
	 * bypassed.
	 */
	private static IBillDocStore billDocStore = Factories.createBillDocStore(null);
	private static IBillDocIndexerInvoker billDocIndexerInvoker;

	@Deprecated
	public static void setBillDocIndexerInvoker(IBillDocIndexerInvoker invoker) {
		billDocIndexerInvoker = invoker;
	}

	public static IBillDocIndexerInvoker getBillDocIndexerInvoker() {
		return billDocIndexerInvoker;
	}

	private static final String DETAIL_ONLY = "Dtl";

	private static void pLoadObject(MBillContext context, BillDocument billdoc, String sPara) throws Throwable {
        pProcessExtraTriggers(context, billdoc, "LoadTrigger");
		
		// Splitting on commas decides the load mode. "" gives one element (single load), and "a,b"
		// gives two, which selects the overload called with false.
		String[] paras = VarUtil.toString(sPara).split(",");
		boolean bAllData = paras.length > 1;
		if (bAllData) {
            pLoadData(context, billdoc, paras, false);
		} else {
            pLoadData(context, billdoc, paras);
		}
	}

	public static void loadObject(MBillContext context, BillDocument billdoc, String sPara) throws Throwable {
		// INTERCEPT means the store did the load itself, and the built-in load is skipped.
		// afterLoadObject runs on both paths.
		if (billDocStore != null && billDocStore.loadObject(context, billdoc, sPara) == IntfType.INTERCEPT) {
			billDocStore.afterLoadObject(context, billdoc, sPara);
		} else {
            pLoadObject(context, billdoc, sPara);
			if (billDocStore != null) {
				billDocStore.afterLoadObject(context, billdoc, sPara);
			}
		}
	}

	public static void loadObject(MBillContext context, BillDocument billdoc) throws Throwable {
		loadObject(context, billdoc, "");
	}


	public static void saveBillDoc(MBillContext context, BillDocument oBillData, Object para) throws Throwable {
		// Always passes true to the store, and para is not used.
		if (billDocStore != null && billDocStore.saveObject(context, oBillData, true) == IntfType.INTERCEPT) {
			billDocStore.afterSaveObject(context, oBillData, true);
			// In both paths the index is added after afterSaveObject, and only when
			// SearchUtil.isCreateIndex allows it for this metaKey.
			if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker, oBillData.getMetaKey())) {
				billDocIndexerInvoker.invokeAddIndex(context, oBillData);
			}
		} else {
            pSaveBillDoc(context, oBillData, null);
			if (billDocStore != null) {
				billDocStore.afterSaveObject(context, oBillData, true);
			}
			if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker, oBillData.getMetaKey())) {
				billDocIndexerInvoker.invokeAddIndex(context, oBillData);
			}
		}
	}

	public static void saveObject(MBillContext context, BillDocument billdoc, String paras, boolean runDocStore) throws Throwable {
		if (billDocStore != null && billDocStore.saveObject(context, billdoc, runDocStore) == IntfType.INTERCEPT) {
			billDocStore.afterSaveObject(context, billdoc, runDocStore);
			if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker, billdoc.getMetaKey())) {
				billDocIndexerInvoker.invokeAddIndex(context, billdoc);
			}
		} else {
            pSaveObject(context, billdoc, paras);
			if (billDocStore != null) {
				billDocStore.afterSaveObject(context, billdoc, runDocStore);
			}
			if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker, billdoc.getMetaKey())) {
				billDocIndexerInvoker.invokeAddIndex(context, billdoc);
			}
		}
	}

	public static void saveObject(MBillContext context, BillDocument billdoc, String paras) throws Throwable {
		saveObject(context, billdoc, paras, true);
	}

	public static void saveObject(MBillContext context) throws Throwable {
		saveObject(context, context.getBillDoc(), "", true);
	}

	/**
	 * The given document is made the context's bill for the save. The finally block restores the
	 * previous one whether the save succeeds or fails, and any error is rethrown wrapped with a
	 * "saveobject" prefix.
	 */
	public static void saveObject(MBillContext context, BillDocument billdoc, String paras, boolean runDocStore, boolean recove) throws Throwable {
		BillDocument oldBilldoc = context.getBillDoc();
		try {
			context.setBillDoc(billdoc);
			saveObject(context, billdoc, "", runDocStore);
			if (recove) {
				context.setBillDoc(oldBilldoc);
			}
		} catch (Throwable e) {
			throw new Throwable("saveobject出错:", e);
		} finally {
			context.setBillDoc(oldBilldoc);
		}
	}

	public static void saveObject(MBillContext context, BillDocument billdoc) throws Throwable {
		saveObject(context, billdoc, "", true, true);
	}

	/**
	 * Raises crmtype to at least 2, 3 or 4 depending on the key and never lowers it. Only rows
	 * with type '2' are touched. A negative customer ID skips the update, while zero still runs
	 * it.
	 */
	private static void pChangeCRMType(MBillContext context, String sUIOptKey, int lCustomerID) throws Throwable {
		if (lCustomerID < 0) {
			// 客户ID为负数时跳过
			return;
		}

		String sql = null;
		// Keys are built as "Save_"/"Audit_" plus the table key and compared ignoring case, so
		// "Save_SaleSign" matches.
		if (sUIOptKey.equalsIgnoreCase("SAVE_JIKUAIDAN") || sUIOptKey.equalsIgnoreCase("SAVE_HUODONGJIHUADAN")) {
			sql = "update cp_dlrdtl set crmtype=(case when crmtype<2 then 2 else crmtype end) where id=" + lCustomerID
					+ " and type='2'";
		} else if (sUIOptKey.equalsIgnoreCase("SAVE_SALESIGN")) {
			sql = "update cp_dlrdtl set crmtype=(case when crmtype<3 then 3 else crmtype end) where id=" + lCustomerID
					+ " and type='2'";
		} else if (sUIOptKey.equalsIgnoreCase("AUDIT_SALESIGN")) {
			sql = "update cp_dlrdtl set crmtype=(case when crmtype<4 then 4 else crmtype end) where id=" + lCustomerID
					+ " and type='2'";
		} else {
			throw new Exception("未知的操作UIOptKey:" + sUIOptKey);
		}
		context.getDBM().executeUpdate(sql);
	}

	/**
	 * Walks rstMapData in BillID groups, which relies on rows of one BillID being adjacent. The
	 * source bill is set to Closed only when none of its detail rows, over every edge from the
	 * same source bill, has an empty map tree or a node that can still be pushed.
	 */
	private static void pUpdateStatus(MBillContext context, BillDocument oData) throws Throwable {
		
		BKRowSet rstMapData = oData.rstMapData;
		if (rstMapData.bkSize() == 0) {
			return;
		}
		boolean bOver = false;
		int lBillID = 0;
		int lNextBillID = 0;
		BillMetaData metaData = oData.getMetaTable().getParentMetaData();
		BillMetaEdgeCollection edges = metaData.MetaEdgeCollection;
		rstMapData.bkFirst();
		while (!rstMapData.bkIsAfterLast()) {
			lBillID = rstMapData.bkGetInt("BillID");
			if (lBillID != lNextBillID) {
				lNextBillID = lBillID;
				bOver = false;
				// 先找到一种可能的边		
				BillMetaEdge oEdge = edges.Item(rstMapData.bkGetString("EdgeKey"));
				String sSrcBillKey = oEdge.SrcBillKey;
				int edgeCount = edges.Count();
				// The edge collection is 1-based.
				for (int l = 1; l <= edgeCount; l++) {
					if (sSrcBillKey.equals(edges.Item(l).SrcBillKey)) {
						oEdge = edges.Item(l);
						String tableName = metaData.MetaTables.Item(oEdge.SrcBillKey).getLinkedTable().TableName(2);
						BKRowSet rstNewMapData = context.getDBM().getResultSet("Select BillID,BillDtlID billdtlID from " + tableName + " where BillID=" + lBillID);
						rstNewMapData.bkBeforeFirst();
						while (rstNewMapData.bkNext()) {
							int lParentBillDtlID = rstNewMapData.bkGetInt("BillDtlID");
							String sFilter = "BillDtlID=" + lParentBillDtlID;
							BKRowSet rstNewMapTree = context.getDBM().getResultSet("Select * from SCM_MapTree where " + sFilter);
							if (rstNewMapTree.bkSize() == 0) {
								// A detail row with no map tree counts as still open, so the bill
								// is not closed.
								bOver = true;
								continue;
							}
							rstNewMapTree.bkBeforeFirst();
							while (rstNewMapTree.bkNext()) {
								int lParentID = rstNewMapTree.bkGetInt("MapDataID");
								String sql = "select * from scm_maptree where TreeID=" + rstNewMapTree.bkGetInt("TreeID");
								// getNodeCanPush reads the tree from oData, so rstMapTree is
								// replaced with the whole tree of the current node before each
								// call.
								oData.rstMapTree = context.getDBM().getResultSet(sql);
								RefParameter<BigDecimal> cMinPush = new RefParameter<BigDecimal>();
								RefParameter<BigDecimal> cMaxPush = new RefParameter<BigDecimal>();
								MapCommon.getNodeCanPush(oEdge, oData, lParentID, -1, cMinPush, cMaxPush);
								if (cMinPush.getValue().signum() != 0 || cMaxPush.getValue().signum() != 0) {
									bOver = true;
								}
							}
						}
					}
				}
				// Looks one row ahead. A new group or the end of the set (read as 0) means this
				// BillID's rows are done, and only then is closing decided.
				rstMapData.bkNext();
				int lNewBillID = 0;
				if (rstMapData.bkIsAfterLast()) {
					lNewBillID = 0;
				} else {
					lNewBillID = rstMapData.bkGetInt("BillID");
				}
				if (lNewBillID != lBillID && !bOver) {
					String sql = " Update " + metaData.MetaTables.Item(oEdge.SrcBillKey).getLinkedTable().getTableName(1) + 
						" set Status=" + ((BillMetaStatus) metaData.getStatusCollection().Item("Closed")).Value + " where BillID =" + lBillID;
					context.getDBM().executeUpdate(sql);
				}
			} else {
				rstMapData.bkNext();
			}
		}
	}

	/**
	 * A formula table name has its first character stripped and the rest evaluated. A Null or
	 * blank result returns "", meaning there is nothing to load.
	 */
	public static String getLoadDataSQL(MBillContext context, BillMetaLinkedTable metaTable, BillMetaFieldCollection oDicFlds, int lTableIndex) throws Throwable {
		String sTableName = metaTable.getTableName(lTableIndex);
		if (BillNormal.IsFormula(sTableName)) {
			sTableName = sTableName.substring(1);
			Object value = context.getMidExp().evaluate(metaTable.getTablePropItem(lTableIndex), EBillProperty.ebpPropItemTableName, sTableName, "");
			sTableName = (value instanceof Null) ? null : (String) value;
		}
		
		if (StringUtil.isBlankOrNull(sTableName)) {
			return "";
		}
		
		return pGenerateLoadDataSQL(context, metaTable, sTableName, lTableIndex, oDicFlds);
	}

	public static String loadReportSQL(MBillContext context, BillMetaLinkedTable metaTable, Integer lTableIndex, String sFilter, RefParameter<Boolean> hasFillFilter, BillMetaFieldCollection oDicFlds) throws Throwable {
		String sTableName = metaTable.getTableName(lTableIndex);

		if (BillNormal.IsFormula(sTableName)) {
			sTableName = sTableName.substring(1);
			sTableName = (String) context.getMidExp().evaluate(metaTable.getTablePropItem(lTableIndex), EBillProperty.ebpPropItemTableName, sTableName, "");
		}
		return pGenerateReportSQL(context.getDBM(), metaTable, sTableName, lTableIndex, sFilter, hasFillFilter, oDicFlds);
	}

	/**
	 * Every column list starts and ends with a comma. The indexOf lookup for ",name," then matches
	 * whole names only, so a column is added once. The outer commas are cut off with mid before
	 * the SQL is built.
	 */
	private static String pGenerateReportSQL(DBManager dbm, BillMetaLinkedTable metaTable, String sTableName, Integer eLocation, String sFilter, RefParameter<Boolean> hasFillFilter, BillMetaFieldCollection oDicFlds) {
		String sColumns = ",", sEspecailColumnName = ",", sSumGroupColumnName = ",";
		Boolean bIsBasicFld = false;
		Boolean hasFieldGroup = false;
		int nEspecialColumn = 0;
		int dbType = dbm.getDBType();
		BillMetaField oFld;
        for (BillMetaField billMetaField : metaTable.MetaFields.values()) {
            oFld = billMetaField;
			// A field is selected only if it is stored at this location, is not a material extra
			// property, has a column name and has no linked data field key.
			if ((oFld.getDBLocation() == eLocation.intValue()) && !bIsBasicFld && (oFld.FieldType != EBillFieldType.ebftMtlExProp)
					&& oFld.DBColumnName.length() > 0 && oFld.getLinkDataFldKey().length() == 0) {
				if (oFld.bGroup) {
					hasFieldGroup = true;
				}
				if (sColumns.indexOf("," + oFld.DBColumnName + ",") == -1) {
					sColumns += oFld.DBColumnName + ",";
					// Plain columns go into both lists. An expression column is counted in
					// nEspecialColumn and becomes "expr as col" only when SelectValue is set and
					// ExpandFilter is blank. A field with only ExpandFilter is counted but adds no
					// column.
					if (StringUtil.isBlankOrNull(oFld.SelectValue) && StringUtil.isBlankOrNull(oFld.ExpandFilter)) {
						//非表达式列
						sEspecailColumnName += oFld.DBColumnName + ",";
						sSumGroupColumnName += oFld.DBColumnName + ",";
					} else {
						nEspecialColumn++;
						if (oFld.ExpandFilter == null || oFld.ExpandFilter.isEmpty() || !StringUtil.isBlankOrNull(oFld.SelectValue)) {
							if (oFld.SelectValue != null && !oFld.SelectValue.isEmpty() && StringUtil.isBlankOrNull(oFld.ExpandFilter)) {
								// 数据库类型为2时，数值型表达式列用cast
								if (dbType == 2
										&& (oFld.FieldType == EBillFieldType.ebftMoney
												|| oFld.FieldType == EBillFieldType.ebftDecimal
												|| oFld.FieldType == EBillFieldType.ebftAmount)) {
									sEspecailColumnName += "cast(" + oFld.SelectValue + " as decimal("
											+ oFld.DecPrecision + "," + oFld.DecScale + ")) as " + oFld.DBColumnName
											+ ",";
								} else {
									sEspecailColumnName += oFld.SelectValue + " as " + oFld.DBColumnName + ",";
								}
							}
						}
					}
				}

			}
		}
		RefParameter<String> sDicCols = new RefParameter<String>();
		sDicCols.setValue("");
		// Dictionary columns are added only to sColumns, so they are selected only when there is
		// no expression column.
		metaTable.getDicFields(sDicCols, eLocation, oDicFlds);
		sColumns += sDicCols.getValue();

		String sGroupTableName = ",";
		String sGroupName = ",";
		Integer lDBType = dbm.getDBType();
		// With any grouped field, the grouped fields become the group-by keys, other plain columns
		// are summed, and expression columns are evaluated per group. The result is later wrapped
		// as derived table "a". sFilter goes into this inner query only, and hasFillFilter is set
		// whenever grouping is built.
		if (hasFieldGroup) {
            for (BillMetaField billMetaField : metaTable.MetaFields.values()) {
                oFld = billMetaField;
				if ((oFld.getDBLocation() == eLocation.intValue()) && StringUtil.isBlankOrNull(oFld.ExpandFilter)
						&& (oFld.FieldType != EBillFieldType.ebftMtlExProp)
						&& oFld.getLinkDataFldKey().length() == 0) {
					if (oFld.bGroup) {
						sGroupTableName += oFld.DBColumnName + ",";
						sGroupName += oFld.DBColumnName + ",";
					} else {
						if (!StringUtil.isBlankOrNull(oFld.SelectValue)) {
                            // 数据库类型为2时，数值型表达式列用cast
                            if (lDBType.intValue() == 2
                                    && (oFld.FieldType == EBillFieldType.ebftMoney || oFld.FieldType == EBillFieldType.ebftDecimal || oFld.FieldType == EBillFieldType.ebftAmount)) {
                                sGroupTableName += "cast(" + oFld.SelectValue + " as decimal(" + oFld.DecPrecision + "," + oFld.DecScale + ")) as " + oFld.DBColumnName + ",";
                            } else {
                                sGroupTableName += oFld.SelectValue + " as " + oFld.DBColumnName + ",";
                            }
						} else {
							sGroupTableName += "sum(" + oFld.DBColumnName + ") as " + oFld.DBColumnName + ",";
						}
					}
				}
			}
			if (sFilter.length() > 0) {
				sGroupTableName = "select " + StringUtil.mid(sGroupTableName, 1, sGroupTableName.length() - 2)
						+ " from " + sTableName + " where " + sFilter + " group by "
						+ StringUtil.mid(sGroupName, 1, (sGroupName.length() - 2));
			} else {
				sGroupTableName = "select " + StringUtil.mid(sGroupTableName, 2, (sGroupTableName.length() - 2))
						+ " from " + sTableName + " group by "
						+ StringUtil.mid(sGroupName, 1, (sGroupName.length() - 2));
			}
			hasFillFilter.setValue(true);
		}

		// If no column qualified, the report selects every column.
		if (sColumns.length() == 1) {
			sColumns = ",*,";
		}

		String sRet;
		if (nEspecialColumn > 0) {
			if (hasFieldGroup) {
				sRet = "select "
						+ StringUtil.mid(sEspecailColumnName, 1, (sEspecailColumnName.length() - 2))
						+ " from (" + sGroupTableName + ") a";

			} else {
				sRet = "select " + StringUtil.mid(sEspecailColumnName, 1, (sEspecailColumnName.length() - 2))
						+ " from " + sTableName;
			}
		} else {
			if (hasFieldGroup) {
				// The outer select reads from derived table "a", so "h." qualifiers are removed
				// from the column list.
				sColumns = sColumns.replace("h.", "");
				sRet = "select " + StringUtil.mid(sColumns, 1, (sColumns.length() - 2))
						+ " from (" + sGroupTableName + ") a";
			} else {
				sRet = "select " + StringUtil.mid(sColumns, 1, sColumns.length() - 2)
						+ " from " + sTableName;
			}
		}
		return sRet;
	}
}
