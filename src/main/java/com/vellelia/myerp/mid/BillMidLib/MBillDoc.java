/*
 * Handles bill document operations in the middle tier: operation() maps an operation key to
 * loading, saving, deleting, report loading, status closing, virtual-table loading or dictionary
 * actions. Loads and saves first offer the work to the static billDocStore hook; when it does not
 * return IntfType.INTERCEPT, private methods build SELECT text from field metadata, add filters,
 * rights filters, sorting and paging, and write rows back through DBCommands. Saving also
 * allocates IDs, keeps the SCM_MapTree push tree and mapping data consistent, records workflow
 * links and lock numbers, and runs triggers last. Report loading builds grouped SQL and folds rows
 * into subtotal trees. Several steps swap the context's current document so formulas and helpers
 * read the document being processed.
 */
package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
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
import com.vellelia.myerp.billmeta.BillMetaSubtotalCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import java.util.ArrayList;
import java.util.List;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.workflow.mid.base.AdvanceStartHelper;
import com.vellelia.myerp.workflow.mid.base.InternalRecheckSplitData;
import com.vellelia.myerp.workflow.mid.document.DocumentRelationHelper;
import java.sql.Timestamp;
import java.sql.Types;
import javax.sql.rowset.RowSetMetaDataImpl;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.workflow.mid.base.InternalDeleteInstance;
import java.util.Iterator;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.db.DBUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.workflow.engine.util.DataMapCenter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import javax.sql.RowSetMetaData;
import java.util.Stack;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;
import java.util.Arrays;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import java.util.Date;

/**
 * Has no instance fields; operation is the only instance method and it delegates to static
 * methods, which other mid classes may also call directly with the same MBillContext.
 */
public class MBillDoc implements IMidSubOperation {
    private static final long serialVersionUID = 1L;

	/**
	 * The key comes from Opt, which splits sOptKey into a key and a parameter string; each branch
	 * compares the key case-insensitively and passes opt.getParas() on where the callee takes
	 * parameters.
	 */
	@Override
	public void operation(MBillContext context, BillDocument oSrcData, int billTgtDataIndex, String sOptKey)
			throws Throwable {
        Opt opt = new Opt(sOptKey);
		String optKey = opt.getOptKey();

		// The three SaveObject keys share one path that calls saveObject with runDocStore false,
		// so the store's saveObject and afterSaveObject receive false here, while the public
		// three-argument overload passes true.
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
			// Report, analysis and report-object loads empty the document first, then run the
			// "LoadTrigger" extra triggers, so any field values the triggers assign are in place
			// before any table is queried.
			oSrcData.clearData();
            pProcessExtraTriggers(context, oSrcData, "LoadTrigger");

            // The parameter string is the comma list pLoadRptData expects: item field key,
            // property field key, start, end, level and a "1" flag for hiding detail.
            pLoadRptData(context, oSrcData, opt.getParas());
			// 将结果按小计字段和小计结果字段进行排序
            pSortRstBySubTotal(oSrcData);

		} else if (optKey.equalsIgnoreCase("LoadAnaData")) {
			// This branch stops after the triggers; no table SQL runs for LoadAnaData.
			oSrcData.clearData();
            pProcessExtraTriggers(context, oSrcData, "LoadTrigger");

		} else if (optKey.equalsIgnoreCase("LoadReport")) {
			oSrcData.clearData();
            pProcessExtraTriggers(context, oSrcData, "LoadTrigger");

            // pLoadReport decides between a plain report load and the tree-grouped pLoadRptData
            // path, then the rows are sorted by each table's sort SQL.
            pLoadReport(context, oSrcData, opt.getParas());
			// 将结果按小计字段和小计结果字段进行排序
            pSortRstBySubTotal(oSrcData);

		} else if (optKey.equalsIgnoreCase("UpdateStatus")) {
            // Closes source bills whose pushed quantities are exhausted; see pUpdateStatus.
            pUpdateStatus(context, oSrcData);
		} else if (optKey.equalsIgnoreCase("SetReserveMode")) {
            // 无需处理

		} else if (optKey.equalsIgnoreCase("LoadVirtualData")) {
            // Fills the virtual detail table; pLoadDataFromVirtualMgt reaches this key through
            // MBillOperation for a freshly built document.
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
            // The key passed on is "Save_" plus the table key, matched case-insensitively in
            // pChangeCRMType. The Customer value is cast to Integer and unboxed into an int
            // parameter, so a null Customer fails here before any SQL is built.
            pChangeCRMType(context, "Save_" + oSrcData.getMetaTable().Key, (Integer) oSrcData.GetFieldValueByKey("Customer"));
		} else if (optKey.equalsIgnoreCase("AuditChangeCRMType")) {
            pChangeCRMType(context, "Audit_" + oSrcData.getMetaTable().Key, (Integer) oSrcData.GetFieldValueByKey("Customer"));
		} else {
			// Any key not listed above ends here, so a new operation key needs its own branch.
			throw new Exception("The call is out! Please check the call to MBillDoc.");
		}
	}

	/**
	 * Created once when the class loads; the factory may return null, and every use below checks
	 * for null first. When one of its methods returns IntfType.INTERCEPT, the built-in path for
	 * that step is skipped.
	 */
	private static IBillDocStore billDocStore = Factories.createBillDocStore(null);
	/**
	 * Set only through the setter below; every use first asks SearchUtil.isCreateIndex whether
	 * indexing applies for the document's meta key.
	 */
	private static IBillDocIndexerInvoker billDocIndexerInvoker;

	@Deprecated
	public static void setBillDocIndexerInvoker(IBillDocIndexerInvoker invoker) {
		// Replaces the invoker for all callers at once, since the field is static.
		billDocIndexerInvoker = invoker;
	}

	public static IBillDocIndexerInvoker getBillDocIndexerInvoker() {
		return billDocIndexerInvoker;
	}

	/**
	 * Same text as the "Dtl" label pLoadTableData checks when only the detail table should load.
	 */
	private static final String DETAIL_ONLY = "Dtl";

	private static void pLoadObject(MBillContext context, BillDocument billdoc, String sPara) throws Throwable {
        // The load trigger runs before any table SQL so values it assigns are present when the
        // filters and formulas are evaluated.
        pProcessExtraTriggers(context, billdoc, "LoadTrigger");
		
		// VarUtil.toString turns the parameter into text before splitting; an empty string splits
		// into one empty element, so length 1 means "load everything".
		String[] paras = VarUtil.toString(sPara).split(",");
		// More than one element means the caller named a grid and page. Example: "Dtl,2,0,0,20"
		// gives five parts, so bAllData is false and only tables shown in grid 2 are queried, page
		// 0, page count 0, 20 rows per page.
		boolean bAllData = paras.length > 1;
		if (bAllData) {
            pLoadData(context, billdoc, paras, false);
		} else {
            pLoadData(context, billdoc, paras);
		}
	}

	public static void loadObject(MBillContext context, BillDocument billdoc, String sPara) throws Throwable {
		// When the store intercepts it fully replaces the built-in load, but afterLoadObject still
		// runs; in the other branch the hook runs after pLoadObject, so it sees loaded data in
		// both cases.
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


	/**
	 * Unlike saveObject, the non-intercepted branch calls pSaveBillDoc directly, skipping the
	 * check rules, ID allocation, map relations, workflow records, auto-created bills and save
	 * triggers that pSaveObject performs. The store always receives runDocStore true here.
	 */
	public static void saveBillDoc(MBillContext context, BillDocument oBillData, Object para) throws Throwable {
		if (billDocStore != null && billDocStore.saveObject(context, oBillData, true) == IntfType.INTERCEPT) {
			billDocStore.afterSaveObject(context, oBillData, true);
			// Indexing runs after afterSaveObject in both branches so the index reflects whatever
			// the store hook changed.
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

	/**
	 * The store's saveObject gets the first chance; on INTERCEPT only its after-hook and indexing
	 * run. Otherwise pSaveObject writes the document and the same after-hook and indexing follow.
	 */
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

	/**
	 * Convenience overload that lets the store hook run (runDocStore true).
	 */
	public static void saveObject(MBillContext context, BillDocument billdoc, String paras) throws Throwable {
		saveObject(context, billdoc, paras, true);
	}

	/**
	 * Saves whatever document the context currently holds.
	 */
	public static void saveObject(MBillContext context) throws Throwable {
		saveObject(context, context.getBillDoc(), "", true);
	}

	public static void saveObject(MBillContext context, BillDocument billdoc, String paras, boolean runDocStore, boolean recove) throws Throwable {
		// Helpers such as pAppendSaveData, checkLogicKey and checkParentID read
		// context.getBillDoc() rather than a parameter, so the document being saved is made
		// current for the duration of the call.
		BillDocument oldBilldoc = context.getBillDoc();
		try {
			context.setBillDoc(billdoc);
			saveObject(context, billdoc, "", runDocStore);
			if (recove) {
				context.setBillDoc(oldBilldoc);
			}
		} catch (Throwable e) {
			// Any failure is rethrown wrapped, with the original kept as the cause.
			throw new Throwable("saveobject出错:", e);
		} finally {
			// Runs on success and failure alike, so the caller's document is current again once
			// this returns or throws.
			context.setBillDoc(oldBilldoc);
		}
	}

	public static void saveObject(MBillContext context, BillDocument billdoc) throws Throwable {
		saveObject(context, billdoc, "", true, true);
	}

	/**
	 * Raises the customer's crmtype to a floor value and leaves larger values alone. Example:
	 * saving a SALESIGN bill for a customer with crmtype 1 sets it to 3; with crmtype 5 it stays
	 * 5. Only rows with type '2' are touched.
	 */
	private static void pChangeCRMType(MBillContext context, String sUIOptKey, int lCustomerID) throws Throwable {
		// A negative customer ID means there is nothing to update; zero still runs the update.
		if (lCustomerID < 0) {
			// 客户ID为负数时跳过
			return;
		}

		String sql = null;
		// Keys arrive as "Save_" or "Audit_" plus the table key, so "Save_JiKuaiDan" matches here
		// because the comparison ignores case.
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
			// Any other key is a configuration error; no update runs.
			throw new Exception("未知的操作UIOptKey:" + sUIOptKey);
		}
		context.getDBM().executeUpdate(sql);
	}

	/**
	 * Walks the document's mapping rows and sets a source bill's status to the "Closed" value when
	 * none of its detail rows can still be pushed. Rows are handled as groups by BillID, which
	 * relies on rows for one bill being adjacent in rstMapData.
	 */
	private static void pUpdateStatus(MBillContext context, BillDocument oData) throws Throwable {
		
		BKRowSet rstMapData = oData.rstMapData;
		// Nothing to close when the document has no mapping rows.
		if (rstMapData.bkSize() == 0) {
			return;
		}
		boolean bOver = false;
		int lBillID = 0;
		// Holds the BillID of the group being checked; starting at 0 means a first row with BillID
		// 0 falls into the skip branch.
		int lNextBillID = 0;
		BillMetaData metaData = oData.getMetaTable().getParentMetaData();
		BillMetaEdgeCollection edges = metaData.MetaEdgeCollection;
		rstMapData.bkFirst();
		while (!rstMapData.bkIsAfterLast()) {
			lBillID = rstMapData.bkGetInt("BillID");
			// Only the first row of each BillID group does the work; following rows with the same
			// BillID take the else branch and are skipped.
			if (lBillID != lNextBillID) {
				lNextBillID = lBillID;
				bOver = false;
				// 先找到一种可能的边		
				BillMetaEdge oEdge = edges.Item(rstMapData.bkGetString("EdgeKey"));
				// The row's edge only supplies the source bill key; every edge with that same
				// source key is then examined.
				String sSrcBillKey = oEdge.SrcBillKey;
				int edgeCount = edges.Count();
				for (int l = 1; l <= edgeCount; l++) {
					if (sSrcBillKey.equals(edges.Item(l).SrcBillKey)) {
						oEdge = edges.Item(l);
						// Detail rows come from the name returned by TableName(2) of the source
						// table's linked table, filtered to this BillID.
						String tableName = metaData.MetaTables.Item(oEdge.SrcBillKey).getLinkedTable().TableName(2);
						BKRowSet rstNewMapData = context.getDBM().getResultSet("Select BillID,BillDtlID billdtlID from " + tableName + " where BillID=" + lBillID);
						rstNewMapData.bkBeforeFirst();
						while (rstNewMapData.bkNext()) {
							int lParentBillDtlID = rstNewMapData.bkGetInt("BillDtlID");
							String sFilter = "BillDtlID=" + lParentBillDtlID;
							BKRowSet rstNewMapTree = context.getDBM().getResultSet("Select * from SCM_MapTree where " + sFilter);
							// A detail row with no tree node has never been pushed, so the bill is
							// kept open.
							if (rstNewMapTree.bkSize() == 0) {
								bOver = true;
								continue;
							}
							rstNewMapTree.bkBeforeFirst();
							while (rstNewMapTree.bkNext()) {
								int lParentID = rstNewMapTree.bkGetInt("MapDataID");
								String sql = "select * from scm_maptree where TreeID=" + rstNewMapTree.bkGetInt("TreeID");
								// getNodeCanPush reads the tree from oData, so the document's
								// rstMapTree is replaced with this tree's nodes before each call;
								// the document keeps the last tree loaded.
								oData.rstMapTree = context.getDBM().getResultSet(sql);
								RefParameter<BigDecimal> cMinPush = new RefParameter<BigDecimal>();
								RefParameter<BigDecimal> cMaxPush = new RefParameter<BigDecimal>();
								MapCommon.getNodeCanPush(oEdge, oData, lParentID, -1, cMinPush, cMaxPush);
								// Any non-zero minimum or maximum remaining push means the node is
								// not finished, so the bill must stay open.
								if (cMinPush.getValue().signum() != 0 || cMaxPush.getValue().signum() != 0) {
									bOver = true;
								}
							}
						}
					}
				}
				// Peeks at the next row to decide whether this bill's group has ended; the close
				// runs only when the row straight after the group's first row belongs to another
				// bill or the set has ended.
				rstMapData.bkNext();
				int lNewBillID = 0;
				if (rstMapData.bkIsAfterLast()) {
					lNewBillID = 0;
				} else {
					lNewBillID = rstMapData.bkGetInt("BillID");
				}
				if (lNewBillID != lBillID && !bOver) {
					// The update targets getTableName(1) of the source table and writes the
					// numeric value of the "Closed" status from the metadata's status collection.
					String sql = " Update " + metaData.MetaTables.Item(oEdge.SrcBillKey).getLinkedTable().getTableName(1) + 
						" set Status=" + metaData.getStatusCollection().Item("Closed").Value + " where BillID =" + lBillID;
					context.getDBM().executeUpdate(sql);
				}
			} else {
				rstMapData.bkNext();
			}
		}
	}

	/**
	 * Returns the plain column SELECT for one table of a linked table, or "" when the table has no
	 * name. A name marked as a formula loses its first character and is evaluated; a Null result
	 * becomes an empty name, so callers must treat "" as "do not query".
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
		
		// Column list and row limiting are decided in pGenerateLoadDataSQL; no WHERE clause is
		// added here.
		return pGenerateLoadDataSQL(context, metaTable, sTableName, lTableIndex, oDicFlds);
	}

	/**
	 * Report counterpart of getLoadDataSQL: the formula result is cast straight to String and
	 * there is no empty-name check. hasFillFilter tells the caller whether sFilter was already
	 * placed inside the SQL.
	 */
	public static String loadReportSQL(MBillContext context, BillMetaLinkedTable metaTable, Integer lTableIndex, String sFilter, RefParameter<Boolean> hasFillFilter, BillMetaFieldCollection oDicFlds) throws Throwable {
		String sTableName = metaTable.getTableName(lTableIndex);

		if (BillNormal.IsFormula(sTableName)) {
			sTableName = sTableName.substring(1);
			sTableName = (String) context.getMidExp().evaluate(metaTable.getTablePropItem(lTableIndex), EBillProperty.ebpPropItemTableName, sTableName, "");
		}
		return pGenerateReportSQL(context.getDBM(), metaTable, sTableName, lTableIndex, sFilter, hasFillFilter, oDicFlds);
	}

	/**
	 * Builds report SELECT text from the fields stored at location eLocation. Column lists are
	 * kept with a leading and trailing comma so indexOf(",name,") finds exact duplicates, and the
	 * final mid call trims both ends: ",A,B," becomes "A,B".
	 */
	private static String pGenerateReportSQL(DBManager dbm, BillMetaLinkedTable metaTable, String sTableName, Integer eLocation, String sFilter, RefParameter<Boolean> hasFillFilter, BillMetaFieldCollection oDicFlds) {
		// sColumns collects plain names, sEspecailColumnName collects plain names plus aliased
		// SelectValue expressions; the second is used when at least one expression field exists.
		String sColumns = ",", sEspecailColumnName = ",", sSumGroupColumnName = ",";
		Boolean bIsBasicFld = false;
		Boolean hasFieldGroup = false;
		int nEspecialColumn = 0;
		int dbType = dbm.getDBType();
		BillMetaField oFld;
        for (BillMetaField billMetaField : metaTable.MetaFields.values()) {
            oFld = billMetaField;
			// A field qualifies when it is stored at this location, is not a material extra
			// property, has a column name and has no link-data key.
			if ((oFld.getDBLocation() == eLocation.intValue()) && !bIsBasicFld && (oFld.FieldType != EBillFieldType.ebftMtlExProp)
					&& oFld.DBColumnName.length() > 0 && oFld.getLinkDataFldKey().length() == 0) {
				if (oFld.bGroup) {
					hasFieldGroup = true;
				}
				// A column shared by several fields is added once; later fields with the same
				// column name are ignored.
				if (sColumns.indexOf("," + oFld.DBColumnName + ",") == -1) {
					sColumns += oFld.DBColumnName + ",";
					// A field with neither SelectValue nor ExpandFilter is a plain column and goes
					// into both lists unchanged.
					if (StringUtil.isBlankOrNull(oFld.SelectValue) && StringUtil.isBlankOrNull(oFld.ExpandFilter)) {
						//非表达式列
						sEspecailColumnName += oFld.DBColumnName + ",";
						sSumGroupColumnName += oFld.DBColumnName + ",";
					} else {
						// Counts every expression-type field, but only a field with a SelectValue
						// and no ExpandFilter adds an aliased expression; a field with only
						// ExpandFilter, or with both, adds nothing to the list.
						nEspecialColumn++;
						if (oFld.ExpandFilter == null || oFld.ExpandFilter.isEmpty() || !StringUtil.isBlankOrNull(oFld.SelectValue)) {
							if (oFld.SelectValue != null && !oFld.SelectValue.isEmpty() && StringUtil.isBlankOrNull(oFld.ExpandFilter)) {
								// 数据库类型为2时，数值型表达式列用cast
								if (dbType == EnumDBType.edbtSQLServer_V
										&& (oFld.FieldType == EBillFieldType.ebftMoney
												|| oFld.FieldType == EBillFieldType.ebftDecimal
												|| oFld.FieldType == EBillFieldType.ebftAmount)) {
									// Numeric expressions are wrapped in a cast for SQL Server.
									// Example: SelectValue "qty*price", DecPrecision 18, DecScale
									// 2, column Amount gives "cast(qty*price as decimal(18,2)) as
									// Amount,".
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
		// Dictionary lookup columns are appended only to sColumns, so they appear in the select
		// only when no expression field switches the select to the other list.
		metaTable.getDicFields(sDicCols, eLocation, oDicFlds);
		sColumns += sDicCols.getValue();

		String sGroupTableName = ",";
		String sGroupName = ",";
		Integer lDBType = dbm.getDBType();
		// When any qualifying field is a group field, an inner aggregated query is built: group
		// fields are selected and grouped, expression fields keep their expression, and every
		// other field becomes sum(column) under its own name.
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
                                // Same decimal cast as above, applied when the DB type value is 2.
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
			// The filter goes inside the inner grouped query, before GROUP BY, so it applies to
			// detail rows rather than to the sums.
			if (sFilter.length() > 0) {
				sGroupTableName = "select " + StringUtil.mid(sGroupTableName, 1, sGroupTableName.length() - 2)
						+ " from " + sTableName + " where " + sFilter + " group by "
						+ StringUtil.mid(sGroupName, 1, (sGroupName.length() - 2));
			} else {
				sGroupTableName = "select " + StringUtil.mid(sGroupTableName, 1, (sGroupTableName.length() - 2))
						+ " from " + sTableName + " group by "
						+ StringUtil.mid(sGroupName, 1, (sGroupName.length() - 2));
			}
			// Tells the caller the filter is already embedded, so pLoadRptObject must not append
			// it a second time.
			hasFillFilter.setValue(true);
		}

		// Length 1 means only the opening comma is left, so no column qualified and the query
		// falls back to selecting every column.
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
				// The outer query reads from derived table a, so any "h." text is stripped from
				// the column names.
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
	
	/**
	 * Builds the SELECT used to load one table. Without a source meta table it lists each
	 * formatted column once; with one, fields that also exist in the source may be emitted as
	 * "h.<col> <col>". Dictionary columns are appended, outer commas trimmed, and for DB type 2
	 * some table kinds get a "top n" limit.
	 */
	private static String pGenerateLoadDataSQL(
			MBillContext context, BillMetaLinkedTable metaTable,
			String sTableName, int lTableIndex,
			BillMetaFieldCollection oDicFlds)
			throws Throwable
	{
		String sColumns = ",";
		DBManager dbm = context.getDBM();
		// A non-null source table means this linked table is defined over another table's fields.
		BillMetaLinkedTable srcMetaTable = metaTable.getMetaTable();
					
		if (srcMetaTable == null) {		
			// Indexes beyond the prop item count produce no columns here, leaving only dictionary
			// columns.
			if (lTableIndex <= metaTable.PropItems.Count()) {
				List<String> cols = new ArrayList<String>();
				for (BillMetaField metaFld : metaTable.MetaFields.values()) {
					if (metaFld.getDBLocation() == lTableIndex
							&& metaFld.FieldType != EBillFieldType.ebftMtlExProp) {
						String colName = dbm.SQLFormatName(metaFld.DBColumnName);
						if (!cols.contains(colName)) {														
							cols.add(colName);
							sColumns = sColumns + colName + ",";	
						}
					}
				}	
			}
		}// if (srcMetaTable == null)
		else {
			BillMetaField oSrcFld = null;
			BillMetaFieldCollection oSrcMetaFlds = srcMetaTable.MetaFields;
   
			BillMetaTablePropItem item = srcMetaTable.PropItems.Item(1);
			boolean bBillWithoutView = false;
			if (item != null){
				// When the source's first prop item is not written to the database, header fields
				// of a view are looked for at location 2 instead of 1.
				bBillWithoutView = !srcMetaTable.PropItems.Item(1).ForUpdateDB;
			} 

			for (BillMetaField metaFld : metaTable.MetaFields.values()) {
				if (metaFld.getDBLocation() == lTableIndex
						&& metaFld.FieldType != EBillFieldType.ebftMtlExProp) {
					String sColName;
					if (oSrcMetaFlds.exists(metaFld.Key)) {
						
						oSrcFld = oSrcMetaFlds.Item(metaFld.Key);													
						sColName = dbm.SQLFormatName(metaFld.DBColumnName);
						{
							// Example: field Qty found in the source at the expected location
							// gives "h.Qty Qty"; a source field elsewhere keeps the plain "Qty".
							sColName = ((oSrcFld.getDBLocation() == (bBillWithoutView && metaTable.TableType == EBillTableType.ebttView ? 2 : 1)) ? ("h." + sColName + " " + sColName) : sColName);
						}
												
						// Skips a column text already present, so two fields mapped to the same
						// aliased column produce one select item.
						if (!StringUtil.instr(sColumns, sColName, ",")) {
							sColumns = sColumns + sColName + ",";	
						}
					}
					else 
					{
						// Fields not present in the source table are listed by plain name without
						// the duplicate check.
						sColumns = sColumns + dbm.SQLFormatName(metaFld.DBColumnName) + ",";					
					}					
				}
			}				
		}// else
		
		RefParameter<String> sColumnRef = new RefParameter<String>();
		sColumnRef.setValue(sColumns);
		// getDicFields appends dictionary lookup columns to the comma list through the reference
		// parameter.
		metaTable.getDicFields(sColumnRef, lTableIndex, oDicFlds);
		sColumns = sColumnRef.getValue();

		if (sColumns.startsWith(",")) {
			sColumns = sColumns.substring(1);
		}			
		if (sColumns.endsWith(",")) {
			sColumns = sColumns.substring(0, sColumns.length() - 1);
		}			

		// The limit comes from the global bill metadata, not the context's metadata; a zero
		// setting falls back to DataConstant.SQLSERVER_LIMITEDRSTCOUNT.
		int nViewLineCount = VarUtil.toInt(BillMetaUtil.getBillMetaData().ViewLinesCount);
		if (nViewLineCount == 0) {
			nViewLineCount = DataConstant.SQLSERVER_LIMITEDRSTCOUNT;
		}
		
		// Only DB type 2 gets the "top n" form; every other database receives the unlimited
		// SELECT, and pLoadTableData limits rows through adaptRange instead.
		if (context.getDBType().intValue() == 2){
			if (metaTable.TableType == EBillTableType.ebttView){
				return "select top " +  nViewLineCount + " "+ sColumns + " from " + sTableName;
			}
			else if (metaTable.TableType == EBillTableType.ebttBill && metaTable.getMetaTable() == null && lTableIndex == 1){
				return "select top " +  nViewLineCount + " "+ sColumns + " from " + sTableName;
			}
			else if (metaTable.TableType == EBillTableType.ebttBill && metaTable.getMetaTable() != null){
				// A source-based bill with an index beyond GetTableCount returns "", which callers
				// treat as nothing to query.
				if (lTableIndex <=metaTable.GetTableCount()) {
					// Tables not written back to the database are display-only, so they are
					// capped; writable tables load every row.
					if (!metaTable.PropItems.Item(lTableIndex).ForUpdateDB){
						return "select top " +  nViewLineCount + " "+ sColumns + " from " + sTableName;
					}
					else{
						return "select "+ sColumns + " from " + sTableName;
					}
				}
				else{
					return "";
				}
			}
			else{
				return "select "+ sColumns + " from " + sTableName;
			}
		}else{
			return "select "+ sColumns + " from " + sTableName;		
		}
	}
	
	/**
	 * Loads with bAllData true, meaning every table is queried regardless of the grid number in
	 * paras.
	 */
	private static void pLoadData(MBillContext context,
			BillDocument oSrcData, String[] paras) throws Throwable
	{
		pLoadData(context, oSrcData, paras, true);
	}	
	
	/**
	 * Loads one table of one bill by BillID without a BillDocument. The returned rowset is
	 * positioned on its first row; a table without a name returns the metadata's own rowset
	 * unchanged.
	 */
	public static BKRowSet LoadOneTableData(MBillContext context, String metaTableKey, int billID,
			int tableIndex) throws Throwable 
	{
		DBManager dbm = context.getDBM();
		BillMetaData metaData = context.getBillMetaData();
		BillMetaLinkedTable oTable = null;

		String sTemp = null;
		String sWhereClause = null, sOrderBy = null, 
			sRightsFilter = null, sBillRightsFilter = null;
		String sSQL = null, sSQL2 = null;
		String sTableFilter = null;
		boolean bHasRightsFilter = false;
		
		oTable = metaData.getLinkedTable(metaTableKey);

		DebugUtil.info(new StringBuilder(128).append("LoadOneTableData MetaTableKey:").append(metaTableKey)
				.append("\tTableIndex:").append(tableIndex)
				.append("\tTableName=").append(oTable.getTableName(tableIndex))
				.toString());

		// Table properties are looked up by index; TableName blank means the table has no backing
		// SQL.
		BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(tableIndex);

		if (StringUtil.isBlankOrNull(tablePropItem.TableName)) {
			return oTable.adoRst(tableIndex);
		}

		sTemp = getLoadDataSQL(context, oTable, null, tableIndex);

		// The row filter is "<BillID column>=<billID>", taken from the prop item's BillID field.
		sTableFilter = tablePropItem.getBillIDField().DBColumnName +"="+billID;
		sWhereClause = pLoadData_GetWhereClause(context, oTable, tableIndex);
		sBillRightsFilter = pLoadData_BillRightsFilter(context, oTable, tableIndex);

		sRightsFilter = ItemUtil.getItemDBRightsFilter(context, oTable, tableIndex, false, "");
		bHasRightsFilter = sRightsFilter.length() > 0;

		// sSQL2 carries no rights filters; it is kept so the rights check can compare row counts
		// against an unrestricted load.
		sSQL2 = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause
		});

		// With rights ignored the unrestricted query is used as is.
		if (context.isIgnoreDBRights()) {
			sSQL = sSQL2;
		} else {
			sSQL = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter,
					sBillRightsFilter
			});
		}

		// Rights placeholders in the text are resolved by ItemUtil before ORDER BY is appended.
		sSQL = ItemUtil.convertDBRightsSQL(context, sSQL);
		sOrderBy = tablePropItem.OrderBy;
		if (!StringUtil.isBlankOrStrNull(sOrderBy)) {
			sSQL = sSQL + " order by " + sOrderBy;
		}

		BKRowSet oRst = dbm.getResultSet(sSQL);
		oRst.bkFirst();

		// Only writable tables with a non-empty rights filter are checked. Example: a bill has 5
		// detail rows and the rights filter lets 3 through, so the counts differ and loading fails
		// instead of returning a partial bill.
		if (bHasRightsFilter && tablePropItem.ForUpdateDB && !context.isIgnoreDBRights()) {
			pLoadData_CheckDBRights(dbm, oRst, sSQL2);
		}

		return oRst;
	}
	
	/**
	 * Loads one table of a document into its rowset slot, honouring grid selection, detail-only
	 * requests, balance tables, DB2 view row caps, rights filters, sorting and paging. The store
	 * may replace the whole step or only the final query.
	 */
	private static void pLoadTableData(MBillContext context, BillMetaData metaData,
			BillDocument oBillDoc, BillMetaFieldCollection oDicFlds, int nGrid, int nTableIndex,
			BillMetaTablePropItem tablePropItem, String sDetailLbl, boolean bAllData,
			int nCurPage, int nPageCount, int nShowRowCount) throws Throwable
	{	
		// INTERCEPT here skips everything below, including the dictionary system-field step at the
		// end.
		if (billDocStore != null){
			if (billDocStore.loadTableData(context, metaData, oBillDoc, oDicFlds, nGrid,
					nTableIndex, tablePropItem, sDetailLbl, bAllData, nCurPage, nPageCount, nShowRowCount) == IntfType.INTERCEPT){
				return;
			}
		}
		
		int lViewLineCount = metaData.ViewLinesCount; 
		BillDocument oBillData = oBillDoc;
		DBManager dbm = context.getDBM(); 
		BillMetaLinkedTable oTable = oBillData.getMetaTable();


		String sTemp = null;
		String sWhereClause = null, sOrderBy = null, sRightsFilter = "", sBillRightsFilter = "";
		boolean bHasRightsFilter = false;
		String sSQL = null, sSQL2 = null;
		String sTableFilter = null;
		  
		int nGridIndex = 0;
		String sBalanceKey = "";
		 
		boolean bUpdateDB = tablePropItem.ForUpdateDB;
		boolean bLoadDataEveryTime = tablePropItem.LoadDataEveryTime;
		
		nGridIndex = oTable.GetGridIndexByTableIndex(nTableIndex);
		
		// With a grid requested, tables shown in other grids keep their current rowsets.
		if (!bAllData && nGridIndex != nGrid){
			return;
		}
		
		DebugUtil.debug(">tableName=" + tablePropItem.TableName);
		
		 // A table with no name keeps the rowset defined in the metadata; the SQL path is skipped.
		 if (StringUtil.isBlankOrNull(tablePropItem.TableName)) 
		 {
			 oBillData.setRst(nTableIndex, oTable.adoRst(nTableIndex));
		 }
		 else
		 	{
				 // A "Dtl" label restricts loading to table index 2; any other label, or none,
				 // loads the table.
				 if (sDetailLbl == null || sDetailLbl.equals("Dtl") == false || nTableIndex == 2) 
				 {
		 			// Display-only tables that were already serialized are not reloaded unless
		 			// LoadDataEveryTime is set; writable tables are queried on every load.
		 			if (bUpdateDB || 
		 					(!bUpdateDB && (oBillData.getUnUpdateDBHasSerialed(nTableIndex) == false || bLoadDataEveryTime ))) 
							{
		 						
		 						sBalanceKey = tablePropItem.getBalanceKey();
		 						// A balance key naming a detail-virtual table switches to building
		 						// the rowset from that virtual table, and this method returns
		 						// without running the SQL below.
		 						if (metaData.MetaTables.exists(sBalanceKey)) {
		 							BillMetaLinkedTable oMgtTbl = metaData.MetaTables.Item(sBalanceKey)
		 									.getLinkedTable();
		 							if (oMgtTbl.TableType == EBillTableType.ebttDetailVirtual) {
		 								pLoadDataFromVirtualMgt(context, oBillDoc,
		 										nTableIndex, sBalanceKey);
		 								return;
		 							}
		 						}
		 						
		 						sTemp = getLoadDataSQL(context, oTable, oDicFlds, nTableIndex);
		
		 						// Multi-bill and report tables flagged WithoutFilter ignore the
		 						// document's table filter; all other tables use it when it is
		 						// non-empty.
		 						if (!((oTable.TableType == EBillTableType.ebttMultiBill && oTable.WithoutFilter)||
		 								(oTable.TableType == EBillTableType.ebttReport && oTable.WithoutFilter))) {
		 							if (oBillData.getTableFilter(nTableIndex).length() > 0) {
		 								sTableFilter = oBillData.getTableFilter(nTableIndex);
		 							}
		 							// For hook tables, index 3 takes filter 3 even when that
		 							// filter is empty, replacing the value picked above.
		 							if (nTableIndex == 3 && oTable.TableType == EBillTableType.ebttHook) {
		 								sTableFilter = oBillData.getTableFilter(3);
		 							}
		 						}
		 							
		 						sWhereClause = pLoadData_GetWhereClause(context, oTable, nTableIndex);
		 						sBillRightsFilter = pLoadData_BillRightsFilter(context, oTable, nTableIndex);
		
		 						// Set when every capped DB2 row belongs to one bill; the view is
		 						// then not truncated again later.
		 						boolean bMoreRst = false;
		 						if (oTable.TableType == EBillTableType.ebttView) {
		 							// On DB2 a view's rows are fetched in full bills: BillIDs are
		 							// read with a row cap first, and when the cap is hit the last
		 							// bill, which may be cut off, is added back in full.
		 							if (dbm.getDBType() == EnumDBType.edbtDB2_V) {
		 								String sBillIDFieldName = tablePropItem.BillIDField.DBColumnName;
		 								Boolean bHead = false;
		 								RefParameter<Integer> refLocation = new RefParameter<Integer>();
		 								// The BillID column must be a field of the source table;
		 								// its location decides whether the column is qualified
		 								// with "h.".
		 								if (!oTable.getMetaTable().MetaFields.dbColumnExist(sBillIDFieldName, refLocation)) {
		 									throw new BKError(12345,"Error","Config Error");
		 								}
		 								
		 								if (refLocation.getValue().intValue() == 1) {
		 									bHead = true;
		 								}
		
		 								String sTmpField = bHead ? "h." + sBillIDFieldName : sBillIDFieldName;
		 								String sTableName = oTable.getTableName(2);
		 								if (BillNormal.IsFormula(sTableName)) {
		 									sTableName = sTableName.substring(1);
		 									sTableName = (String) context.getMidExp().evaluate(sTableName, "");
		 								}
		
		 								String sTmpSQL = "Select " + sTmpField + " from " + sTableName;
		 								// sRightsFilter is still "" at this point, so this probe
		 								// query carries only the table filter and where clause.
		 								sTmpSQL += dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter});
		
		 								sTmpSQL += " order by " + sBillIDFieldName;
		 								sTmpSQL = ItemUtil.convertDBRightsSQL(context, sTmpSQL);
		 								sTmpSQL += " fetch first "+lViewLineCount+" rows only ";
		 								
		 								BKRowSet oTmpRst = dbm.getResultSet(sTmpSQL);
		 								// A full page means more rows may exist beyond the cap.
		 								if (oTmpRst.bkSize() > 0 && oTmpRst.bkSize() == lViewLineCount) {// 有数据且限制行数
		 									oTmpRst.bkLast();
		 									int lLastBillID = oTmpRst.bkGetInt(sBillIDFieldName);
		 									// The where clause is widened with an OR on the last
		 									// bill's ID; an empty clause becomes "1=1 or ..." so
		 									// the OR has a left side.
		 									sWhereClause =  sWhereClause.length() > 0 ? (sWhereClause + " or " + sTmpField + "=" + lLastBillID) : ("1=1 or " + sTmpField + "=" + lLastBillID);
		 									
		 									// Records the cap in the document parameters; "0" is
		 									// stored when no cap applied.
		 									oBillDoc.paraDictionary.put("BD2_LIMITEDRSTCOUNT", "" + lViewLineCount);
											
		 									// Hides the rows of the last bill; if nothing is left,
		 									// every capped row belonged to that one bill and
		 									// bMoreRst is set.
		 									oTmpRst.setFilter(sBillIDFieldName + "<>" + lLastBillID);
		 									if (oTmpRst.bkSize() == 0){
		 										bMoreRst = true;
		 									}
		 									int lFixCount = oTmpRst.bkSize();
		 									
		 									// Counts every row of the last bill so the cap can
		 									// grow to include all of them.
		 									sTmpSQL = "Select Count(*) as Count from " + sTableName;
		 									if (oTmpRst.bkSize() > 0) {
		 										sTmpSQL += " "
		 												+ dbm.SQLWhereClause(new String[] { sTableFilter, sTmpField+"=" + lLastBillID, sRightsFilter });
		 										sTmpSQL = ItemUtil.convertDBRightsSQL(context, sTmpSQL);
		 										
		 										oTmpRst = dbm.getResultSet(sTmpSQL);
		 										oTmpRst.bkFirst();
		 										// Example: cap 100, the last 3 capped rows belong to
		 										// bill 57 which really has 5 rows; lFixCount is 97
		 										// and the new cap is 97 + 5 = 102.
		 										lViewLineCount = lFixCount+ oTmpRst.bkGetInt("Count");
		 									}
		 									
		 								} else {
		 									oBillDoc.paraDictionary.put("BD2_LIMITEDRSTCOUNT", "0");
		 								}
										oTmpRst.close();
		 							}
		 						} else {
		 							oBillDoc.paraDictionary.put("BD2_LIMITEDRSTCOUNT", "0");
		 						}
		
		 						// Rights filters apply only to view, bill, multi-bill and report
		 						// tables; other kinds load without them.
		 						sRightsFilter = null;
		 						if (oTable.TableType == EBillTableType.ebttView || oTable.TableType == EBillTableType.ebttBill
		 								|| oTable.TableType == EBillTableType.ebttMultiBill || oTable.TableType == EBillTableType.ebttReport) {

		 							sRightsFilter = ItemUtil.getItemDBRightsFilter(context, oTable, nTableIndex, false, "");
		 							bHasRightsFilter = sRightsFilter.length() > 0;
		 						}
		
		 						// A view set to ShowOneLine keeps only rows with RowNo = 1.
		 						if (oTable.TableType == EBillTableType.ebttView && oTable.ShowOneLine) {
		 							sSQL2 = sTemp + " "
		 									+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, "RowNo = 1"
		 									});
		
		 							if (context.isIgnoreDBRights()) {
		 								sSQL = sSQL2;
		 							} else {
		 								sSQL = sTemp
		 										+ " "
		 										+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, "RowNo = 1", sRightsFilter
		 										});
		 							}
		
		 						} else {
		 							sSQL2 = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause
		 							});
		
		 							if (context.isIgnoreDBRights()) {
		 								sSQL = sSQL2;
		 							} else {
		 								sSQL = sTemp + " "
		 										+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter, sBillRightsFilter
		 										});
		 							}
		
		 						}
		 						Object vBalancePointValue = "";
		 						// A balance key triggers a recalculation of that balance table
		 						// before loading. The balance point is either a formula, evaluated
		 						// with its first character removed, or taken as literal text.
		 						if (sBalanceKey != null && sBalanceKey.length() > 0) {
		
		 							String sBalancePoint = tablePropItem.getBalancePoint();
		 							if (sBalancePoint.length() > 0) {
		 								if (BillNormal.IsFormula(sBalancePoint)) {
		 									MBillFormula exp = context.getMidExp();
		 									vBalancePointValue = exp.evaluate(sBalancePoint.substring(1),"计算 " + oTable.Caption + "重新计算余额表对应的时间点");
		 								} 
		 								else { // 非公式，直接是明细中该表的ITEM
		 									vBalancePointValue = sBalancePoint;
		 								}
		 							}//if (sBalancePoint.length() > 0) {
		
		 							// 重新计算余额表
		 							pBalanceCount(context, oBillData, sBalanceKey, vBalancePointValue);
		 						}
		 						sSQL = ItemUtil.convertDBRightsSQL(context, sSQL);
		 						// Kept without ORDER BY because pGetPageCount wraps it in a COUNT
		 						// subquery.
		 						String sSQLWithoutOrderBy = sSQL;
		 						
		 						boolean notMultiPage;	
		 						// A sort requested on the document takes precedence over the
		 						// table's configured OrderBy.
		 						String sSort = oBillDoc.GetNeedSortSQL(nTableIndex);
		 						sOrderBy = tablePropItem.OrderBy;
		 						if (sSort != null && sSort.length() > 0) {
		 							sSQL += " order by " + sSort;
		 						} else if (!StringUtil.isBlankOrStrNull(sOrderBy)) {
		 							sSQL += " order by " + sOrderBy;
		 						}

		 						BillMetaUIGrid metaGrid = oTable.MetaGrids.Item(nGridIndex); 
		 						boolean bMultiPages = false;  //分页 用于明细
		 						BillMetaSubtotalCollection subTotals = null; //合计 用于明细
		
		 						if (nGridIndex >= 0) {
		 							bMultiPages = metaGrid.isMultiPages();
		 							subTotals = metaGrid.getSubTotals();
		 						}	
		 						
		 						// A grid loads in pages only when paging is enabled and it has no
		 						// subtotals; subtotals need every row.
		 						notMultiPage = !bMultiPages || (subTotals != null && subTotals.Count() > 0);
		 						
		 						if (!notMultiPage) {
		 							// A row count of 0 or less from the caller means the grid's
		 							// own ShowRowCount is used.
		 							if (nShowRowCount <= 0) {
		 								nShowRowCount = metaGrid.getShowRowCount();
		 							}
			 						// A page count below 1 means it was not supplied, so rows are
			 						// counted and the result stored on the document before the
			 						// query runs.
			 						if (nPageCount < 1) {
			 							nPageCount = pGetPageCount(context, oBillData, sSQLWithoutOrderBy, nShowRowCount, nTableIndex);
			 							oBillData.setPageCount(nTableIndex, nPageCount);
			 						}
		 						}

		 						BKRowSet oRst = null;
		 						// The store receives the resolved paging values and the final SQL;
		 						// a null result means the built-in query below is used.
		 						if (billDocStore != null){
		 							oRst = billDocStore.getResultSet(context, oBillDoc, nGrid, nTableIndex, bAllData, nCurPage, nPageCount, nShowRowCount, lViewLineCount, sSQL);
		 						}
		 						
		 						if (oRst == null){
			 						if (notMultiPage) {//不分页 
			 							// Outside web mid, views without bMoreRst and display-only
			 							// bill or dictionary tables are capped at lViewLineCount
			 							// rows.
			 							if (!App.isWebMid() && ((oTable.TableType == EBillTableType.ebttView && !bMoreRst)||
			 									((oTable.TableType == EBillTableType.ebttBill || oTable.TableType == EBillTableType.ebttDictionary) && !bUpdateDB))							
			 									) {
			 								sSQL = dbm.adaptRange(sSQL, 0, lViewLineCount);
			 								sSQL2 = dbm.adaptRange(sSQL2, 0, lViewLineCount);
			 							}
			 							oRst = dbm.getResultSet(sSQL);
										oRst.bkFirst();
										oBillData.setRst(nTableIndex, oRst);
									} else {
										if (nShowRowCount <= 0) {
											nShowRowCount = oBillData.getMetaTable().MetaGrids.Item(nGridIndex).getShowRowCount();
										}
										if (nPageCount < 1) {
											nPageCount = pGetPageCount(context, oBillData, sSQLWithoutOrderBy, nShowRowCount, nTableIndex);
											oBillData.setPageCount(nTableIndex, nPageCount);
										}
										// Pages are numbered from 0, and negative values count as
										// page 0. Example: 20 rows per page and page 2 give rows
										// 40 to 60.
										int startRow = nCurPage <=0 ? 0 :(nShowRowCount * nCurPage);
										int endRow = startRow + nShowRowCount;
										sSQL = dbm.adaptRange(sSQL, startRow, endRow);
										sSQL2 = dbm.adaptRange(sSQL2, startRow, endRow);

										// DB types 2 and 5 pass the start row and count to
										// getResultSet as well as the adapted SQL.
										if (context.getDBType().intValue() == 2 || context.getDBType().intValue() == 5){									
											 oRst = dbm.getResultSet(sSQL, startRow + 1, nShowRowCount);
										}else{
											 oRst = dbm.getResultSet(sSQL);
										}

										oBillData.setRst(nTableIndex, oRst);
										oRst.bkFirst();
									}
		 						}

		 						// Records the sort that was applied so later code knows how the
		 						// rowset is ordered.
		 						oBillData.SetLoadSortSQL(nTableIndex, sSort);
		 						// The rights-count check applies only to writable bill tables,
		 						// using the unrestricted sSQL2.
		 						if (oTable.TableType == EBillTableType.ebttBill && bHasRightsFilter && bUpdateDB && !context.isIgnoreDBRights()) {
		 							pLoadData_CheckDBRights(dbm, oBillData.getRst(nTableIndex), sSQL2);
		 						}
		 						// Dictionary lookup columns are filled only for non-bill tables,
		 						// whose oDicFlds collection is not null.
		 						if (oDicFlds != null && oDicFlds.Count() > 0) {
		 							pFillDicData(context, oBillData.getRst(nTableIndex), oDicFlds, oTable.MetaFields);
		 						}
		 				}
				 }
	 		}
		 		
		// Runs whenever this is the dictionary's primary table, even when the table was not
		// reloaded above, so the system fields are added to the current rowset.
		if (oTable.TableType == EBillTableType.ebttDictionary && nTableIndex == oTable.getDictPrimaryTableIndex()) {
			BKRowSet oRst = oBillData.getRst(nTableIndex);
			dbm.appendSYSField(oRst, tablePropItem);

			oRst.bkUpdateBatch();
			oRst.bkFirst();
		}
 
	} 
	
	/**
	 * Loads every qualifying table of the document, then lock numbers, mapping data, workflow data
	 * and service tables, in that order. paras holds: [0] detail label, [1] grid, [2] current
	 * page, [3] page count, [4] rows per page; missing entries keep -1, 0, 0 and 0.
	 */
	private static void pLoadData(MBillContext context, BillDocument oSrcData, String[] paras, boolean bAllData)
			throws Throwable {
		BillMetaData metaData = context.getBillMetaData();
		BillDocument oBillData = oSrcData;
		BillMetaLinkedTable oTable = oBillData.getMetaTable();
		DebugUtil.debug(">LoadData... " + oTable.Key);
		
		//100%头表没有DicID，其他只读表的DICID名称等于主表的名称
		BillMetaFieldCollection oDicFlds = null;
		// Bill tables get no dictionary lookup columns, so oDicFlds stays null for them.
		if (oTable.TableType != EBillTableType.ebttBill) { //只读表取数无DICID
			oDicFlds = new BillMetaFieldCollection();
		}
		int tableCount = oTable.GetTableCount();
		int nGrid = -1;
		int nCurPage = 0;
		int nPageCount = 0; //前台传过来的缓冲行数
		int nShowRowCount = 0; //双向视图时，数据表格当前显示行数
		String sDETAIL = paras[0];
		
		if (paras.length > 1)
			nGrid = VarUtil.toInt(paras[1]);
		if (paras.length > 2)
			nCurPage = VarUtil.toInt(paras[2]);
		if (paras.length > 3)
			nPageCount = VarUtil.toInt(paras[3]);
		if (paras.length > 4)
			nShowRowCount = VarUtil.toInt(paras[4]);
		
		// Only tables marked RetrieveFromMid, not delay-loaded and of query or column-row type are
		// queried here; service tables are handled in the last loop.
		for (int lTableIndex = 1; lTableIndex <= tableCount; lTableIndex++) {
			BillMetaTablePropItem tablePropItem = oTable.PropItems.Item(lTableIndex);
			int tableType = tablePropItem.TableType;
			if (tablePropItem.RetrieveFromMid && !tablePropItem.isDelayLoad
					&& (tableType == BillMetaTablePropItem.Type_Query || tableType == BillMetaTablePropItem.Type_ColumnRow)) {
				pLoadTableData(context, metaData, oSrcData, oDicFlds, nGrid, lTableIndex, tablePropItem, sDETAIL,
						bAllData, nCurPage, nPageCount, nShowRowCount);
			}
		}
		// 取单据维度的锁
		oSrcData.setBillID(0);
		//是否已取数时已锁单据，可选配置项目
		if (!oTable.getParentMetaData().UseVersionNumberAsLockNum) {
			// Unless version numbers act as the lock, a bill with a non-empty first filter loads
			// its lock number; a new bill has no filter, so none is loaded.
			if (oTable.TableType == EBillTableType.ebttBill) {
				//新增时，未指定过滤设置
				if (oBillData.getTableFilter(0).length() > 0) {
					BillLockNumber.loadLockNum(context, oBillData);
				} else {
					DebugUtil.debug("load bill document , first table filter is empty,current bill id is "
							+ oBillData.getBillID() + ", load num lock is not done.");
				}
			} else if (oTable.TableType == EBillTableType.ebttMultiBill && oTable.SaveByLock) {
				// Multi-bills load a lock map only when SaveByLock is set.
				BillLockNumber.loadLockNumMap(context, oBillData);
			}
		}
		// 如果有自身映射，且是按BillID查询（新增则跳过）
		if (oTable.TableType == EBillTableType.ebttBill && oTable.getBillHasMapEdge()
				&& oBillData.getTableFilter(0).length() > "BillID".length()
				&& oBillData.getTableFilter(0).substring(0, "BillID".length()).equalsIgnoreCase("BillID")) {
			// Mapping data loads only for bills with a map edge whose first filter starts with
			// "BillID" and has more after it. Example: "BillID=123" qualifies; "BillDtlID=5" does
			// not, since its first six characters are "BillDt".
			loadMapData(context, oBillData, null); //查询
		}
		// 若是工作流，则取工作流表数据
		DocumentRelationHelper.loadWorkflowData(context, oBillData);
		
		//取服务型的数据
		
		for (int lTableIndex = 1; lTableIndex <= tableCount; lTableIndex++) {
			BillMetaTablePropItem tablePropItem = oTable.PropItems.Item(lTableIndex);
			// Service tables are evaluated last, after query tables, lock numbers, mapping and
			// workflow data are in place.
			if (tablePropItem.RetrieveFromMid && tablePropItem.TableType == BillMetaTablePropItem.Type_Service) {
				pLoadDataService(context, oSrcData, tablePropItem, lTableIndex);
			}
		}
	}
	
	private static void pLoadDataService(MBillContext context, BillDocument oSrcData,
			BillMetaTablePropItem tablePropItem, int lTableIndex) throws Throwable {
		// TableName holds an expression for service tables; its result must be a BKRowSet.
		Object o = context.evaluate(tablePropItem.TableName, "执行服务");
		// A null result leaves the table's current rowset in place.
		if (o != null) {
			BKRowSet rst = (BKRowSet) o;
			rst.bkFirst();

			oSrcData.setRst(lTableIndex, rst);//重新设置到TableRst里
		}
	}
	
	/**
	 * Builds and runs the load query for one table but returns the rowset instead of storing it;
	 * returns null when the table has no name.
	 */
	public static BKRowSet loadRfcHeadRst(MBillContext context, BillDocument oSrcData, int nTableIndex)
			throws Throwable {
		DBManager dbm = context.getDBM();
		// Row caps come from the global bill metadata rather than the context's.
		BillMetaData metaData = BillMetaUtil.getBillMetaData();
		BillDocument oBillData = oSrcData;
		BillMetaLinkedTable oTable = oBillData.getMetaTable();
		String sRightsFilter = "";
		String sBillRightsFilter = "";
		
		// 100%头表没有DicID，其他只读表的DICID名称等于主表的名称
		BillMetaFieldCollection oDicFlds = null;
		if (oTable.TableType != EBillTableType.ebttBill) { // 只读表取数无DICID
			oDicFlds = new BillMetaFieldCollection();
		}
		String sTableFilter = null;
		BillMetaTablePropItem tablePropItem = oTable.PropItems.Item(nTableIndex);
		DebugUtil.debug(">tableName=" + tablePropItem.TableName);
		if (StringUtil.isBlankOrNull(tablePropItem.TableName))
			return null;
		String sTemp = getLoadDataSQL(context, oTable, oDicFlds, nTableIndex);
		
		// The filter is read from table 1 whatever nTableIndex is, unless the table is a
		// WithoutFilter multi-bill or report.
		if (!(oTable.TableType == EBillTableType.ebttMultiBill && oTable.WithoutFilter)
				&& !(oTable.TableType == EBillTableType.ebttReport && oTable.WithoutFilter)
				&& oBillData.getTableFilter(1).length() > 0)
			sTableFilter = oBillData.getTableFilter(1);
		
		String sWhereClause = pLoadData_GetWhereClause(context, oTable, nTableIndex);
		// 单据权限
		sBillRightsFilter = pLoadData_BillRightsFilter(context, oTable, nTableIndex);
		
		boolean bMoreRst = false;
		int lViewLineCount = metaData.ViewLinesCount;
		// 数据权限
		sRightsFilter = null;
		// Unlike pLoadTableData, context.isIgnoreDBRights is not consulted here, so the rights
		// filter is added whenever the table kind has one.
		if (oTable.TableType == EBillTableType.ebttView || oTable.TableType == EBillTableType.ebttBill
				|| oTable.TableType == EBillTableType.ebttMultiBill) {
			sRightsFilter = ItemUtil.getItemDBRightsFilter(context, oTable, nTableIndex, false, "");
		}
		String sSQL;
		if (oTable.TableType == EBillTableType.ebttView && oTable.ShowOneLine) {
			sSQL = sTemp + " "
					+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, "RowNo = 1", sRightsFilter });
		} else {
			sSQL = sTemp + " "
					+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter, sBillRightsFilter });
		}
		// 通用排序
		String sSort = oSrcData.GetNeedSortSQL(nTableIndex);
		// Only a sort requested on the document is applied; the table's configured OrderBy is not
		// used here.
		if (sSort != null && sSort.length() > 0) {
			sSQL = sSQL + " order by " + sSort;
		}
		
		sSQL = ItemUtil.convertDBRightsSQL(context, sSQL);
		
		// 视图、单据、字典时取范围
		if ((oTable.TableType == EBillTableType.ebttView && !bMoreRst) || oTable.TableType == EBillTableType.ebttBill
				|| oTable.TableType == EBillTableType.ebttDictionary) {
			// bMoreRst stays false, so views, bills and dictionaries are all capped at
			// ViewLinesCount rows.
			sSQL = context.getDBM().adaptRange(sSQL, 0, lViewLineCount);
		}
		
		return context.getDBM().getResultSet(sSQL);
	}
	
	/**
	 * Evaluates each configured check rule in order; a rule that returns a non-blank description
	 * stops the save with an error built from that text, and later rules are not evaluated.
	 */
	private static void saveCheckRules(MBillContext context, BillMetaLinkedTable oMetaBill) throws Throwable {
		String[] rules = oMetaBill.getCheckRules();
		int count = rules.length;
		MBillFormula exp = context.getMidExp();
		for (int i = 0; i < count; i++) {
			String sDes = exp.evalCheckRule(oMetaBill, EBillProperty.ebpCheckRules, rules[i],
					"单据 和 字典 保存前检查");
			if (!StringUtil.isBlankOrNull(sDes)) {
				throw new BKError(context.getErrDes(oMetaBill.getParentMetaData(), rules[i], sDes));
			}
		}
	}
	
	/**
	 * Stamps audit fields on the current row of the dictionary's primary table, without moving the
	 * cursor. Creator and creation time are set only when blank, updater and update time on every
	 * save, and the cluster field when it is blank or not positive.
	 */
	private static void pSaveBillDic(MBillContext context, BillDocument billDoc) throws Throwable {
		BillMetaLinkedTable table = billDoc.getMetaTable();
		BKRowSet rst = billDoc.getRst(table.getDictPrimaryTableIndex());
		BillMetaTablePropItem propItem = table.getTablePropItem(table.getDictPrimaryTableIndex());
		// Remembers which optional columns exist: ID, CreateByID, CreateTime, UpdateByID,
		// UpdateTime and a corp field, in that order.
		boolean[] bPos = new boolean[6];
		bPos[0] = propItem.hasFieldByDBColumnName("ID");
		bPos[1] = propItem.hasFieldByDBColumnName("CreateByID");
		bPos[2] = propItem.hasFieldByDBColumnName("CreateTime");
		bPos[3] = propItem.hasFieldByDBColumnName("UpdateByID");
		bPos[4] = propItem.hasFieldByDBColumnName("UpdateTime");
		bPos[5] = propItem.hasCorpIDField();
		
		// One timestamp is used for both time columns so they match exactly on a save.
		Timestamp sCurTime = new Timestamp(System.currentTimeMillis());
		
		if (bPos[1] && StringUtil.isBlankOrNull(rst.bkGetString("CreateByID"))) {
			rst.bkUpdateInt("CreateByID", context.getEnv().getOperatorID());
		}
		if (bPos[2] && StringUtil.isBlankOrStrNull(rst.bkGetString("CreateTime"))) {
			rst.bkUpdateObject("CreateTime", sCurTime);
		}
		if (bPos[3]) {
			rst.bkUpdateInt("UpdateByID", context.getEnv().getOperatorID());
		}
		if (bPos[4]) {
			rst.bkUpdateObject("UpdateTime", sCurTime);
		}
		if (bPos[5]) {
			String clusterField = propItem.getClusterField().DBColumnName;
			String corpID = rst.bkGetString(clusterField);
			if (StringUtil.isBlankOrNull(corpID) || VarUtil.toInt(corpID) <= 0) {
				rst.bkUpdateObject(clusterField, context.getEnv().getClusterID());
			}
		}
		
		// System fields and the parent-loop check apply only to dictionaries that are not new
		// chain items; the uniqueness check below runs for both.
		if (!table.isNewChainItem()) {
			context.getDBM().appendSYSField(rst, propItem);
			checkParentID(context, table);
		}
		
		checkLogicKey(context, table);
	}
	
	/**
	 * Checks that Code-type values are unique both inside the rowset and against stored rows of
	 * the dictionary's primary table. Only fields whose column is "Code" or whose key is "L" are
	 * checked. Rows come from context.getBillDoc(), so the context must hold the document being
	 * saved.
	 */
	private static void checkLogicKey(MBillContext context, BillMetaLinkedTable table) throws Throwable {
		// 字典保存时的唯一性检查
		String sSQL = null;
		String vFieldValue = null;// 字段的值
		String sWhereClause = null;
		String msTableCaption = null;// 表标题
		String msFieldCaption = null;// 下面要抛错的字段标题
		BillMetaField sPrimaryField = null;// 主表的主键字段
		RowSetMetaDataImpl rmd = null;
		
		int primaryTableIndex = table.getDictPrimaryTableIndex();
		BillMetaTablePropItem propItem = table.getTablePropItem(primaryTableIndex);

		// msTableCaption is null here, so the table name becomes the caption used in the error.
		msTableCaption = StringUtil.isBlankOrNull(msTableCaption) ? propItem.TableName : msTableCaption;
		sPrimaryField = propItem.GetPrimaryField();
		// Falls back to a column named ID when the prop item has no primary field.
		String sPrimaryFieldName = sPrimaryField == null ? "ID" : sPrimaryField.DBColumnName;
		
		BKRowSet bkRst = context.getBillDoc().getRst(primaryTableIndex);
		rmd = (RowSetMetaDataImpl) bkRst.getMetaData();
		// An empty rowset has nothing to check.
		if (bkRst.bkSize() > 0) {
			for (BillMetaField oSerField : propItem.getMetaFields().values()) {
				// 只检查Code字段和Key为"L"的字段
				if (!"Code".equalsIgnoreCase(oSerField.DBColumnName) && !"L".equalsIgnoreCase(oSerField.Key)) {
					continue;
				}
				
				// Column index is looked up once per field and reused for each row.
				int columnIndex = bkRst.getColumIndexByColumnName(oSerField.DBColumnName);
				
				// 先检查当前记录集有没重复的
				checkRepeatInRecordSet(oSerField.DBColumnName, context, propItem, bkRst);
				
				sWhereClause = "";
				// Builds one OR term per row. Example: rows with Code A01 (stored ID 7) and O'Neil
				// (new, no ID) give "(Code = 'A01' AND ID<>7) OR(Code = 'O''Neil') " once the
				// trailing OR is cut.
				for (int m = 0; m < bkRst.bkSize(); m++) {
					bkRst.bkAbsolute(m + 1);
					sWhereClause += "(";
					vFieldValue = bkRst.bkGetString(columnIndex);
					// Only character column types get quotes and doubled single quotes; other
					// types are written into the clause as their text value.
					switch (rmd.getColumnType(columnIndex)) {
						case Types.LONGVARCHAR:// 字符类型
						case Types.CHAR:
						case Types.VARCHAR:
							// 如果是字符串，需要处理sql的"'",将sql中的"'"转换成"''",否则会报sql错误
							vFieldValue = vFieldValue.replaceAll("'", "''");
							sWhereClause += oSerField.DBColumnName + " = '" + vFieldValue + "'";
							break;
						default:// 若被检查字段为数值型，则不需要给的值前后加""
							sWhereClause += oSerField.DBColumnName + " = " + vFieldValue;
							break;
					}
					// 去除自身的条件
					Object orValue = null;
					// For edited rows the original primary key is used, so the stored copy of the
					// row itself is excluded even if its key changed in memory.
					if (bkRst.rowUpdated()) {
						orValue = bkRst.bkGetOriginalValue(sPrimaryFieldName);
					} else {
						orValue = bkRst.bkGetObject(sPrimaryFieldName);// 未修改时取原值取不到
					}
					
					String orVValue = orValue == null ? "" : orValue.toString();
					
					// A new row has no key yet, so nothing is excluded and any stored match counts
					// as a duplicate.
					if (!StringUtil.isBlankOrNull(orVValue)) {
						sWhereClause += " AND " + sPrimaryFieldName + "<>" + orVValue;
					}
					
					sWhereClause += ") OR";
				}
				
				// 处理掉最后个or
				if (!StringUtil.isBlankOrNull(sWhereClause)) {
					sWhereClause = sWhereClause.substring(0, sWhereClause.length() - "OR".length());
				}
				
				// 组成查询的sql语句。
				sSQL = "SELECT " + sPrimaryFieldName + " FROM " + propItem.TableName + " WHERE " + sWhereClause;
				// The corp condition is appended after the OR terms by UtilSQL.pCorpID.
				sSQL += UtilSQL.pCorpID(context.getEnv(), propItem);// 给WHERE条件组合后再加组织条件
				// 执行sql
				BKRowSet rstAll = context.getDBM().getResultSet(sSQL);
				
				// Any returned row is a duplicate; the error names the table and the field
				// caption, falling back to the column name.
				if (rstAll.bkFirst()) {// 代表有重复的，有值的。
					rstAll.close();
					
					msFieldCaption = oSerField.Caption;
					msFieldCaption = StringUtil.isBlankOrNull(msFieldCaption) ? oSerField.DBColumnName : msFieldCaption;
					throw new BKError(33333,
							msTableCaption, table.Caption + msFieldCaption + context.T("can not repeat"));
					
				} else {
					rstAll.close();
				}
				
			}
		}
	}
	
	/**
	 * Stops a dictionary node from being moved under itself or one of its own descendants. Only
	 * the primary table is checked, only when the dictionary has a ParentID, and only its first
	 * row.
	 */
	private static void checkParentID(MBillContext context, BillMetaLinkedTable table) throws Throwable {
		BKRowSet bkRst = null;
		
		int tableCount = table.GetTableCount();
		for (int i = 1; i <= tableCount; i++) {
			bkRst = context.getBillDoc().getRst(i);
			BillMetaTablePropItem propItem = table.getTablePropItem(i);
			BillMetaField pkFld = propItem.GetPrimaryField();
			
			if (i == table.getDictPrimaryTableIndex()) {
				if ((table.getDicHasParentID())) {
					if (bkRst.bkFirst()) {
						int lID = bkRst.bkGetInt(pkFld.DBColumnName);
						int lParentID = bkRst.bkGetInt("ParentID");
						
						// Uses tleft and tright nested-set numbers: the query returns the node
						// with this ID and every row inside its range. Example: node 10 spans 3 to
						// 8 and child 11 spans 4 to 5, so choosing ParentID 10 or 11 fails.
						String sSQL = String
								.format("select distinct a.%s,a.ParentID from %s A,%s B where a.tleft>=b.tleft and a.tright<=b.tright and b.id=%s",
										pkFld.DBColumnName, propItem.TableName, propItem.TableName, lID);
						BKRowSet rstChild = context.getDBM().getResultSet(sSQL);
						
						while (rstChild.bkNext()) {
							// Column 1 is the primary key of each subtree row, compared with the
							// chosen parent.
							if (rstChild.bkGetInt(1) == lParentID) {
								rstChild.close();
								throw new BKError(11111, null,
										context.T("You can not select yourself or your child as you parent"));
							}
						}
						
						rstChild.close();
					}
				}
			}
		}
	}
	
	/**
	 * Fails when two rows of the rowset share the same value of the given column or columns.
	 * fieldName may list several columns separated by commas; their values are joined per row and
	 * the joined texts compared pairwise.
	 */
	private static void checkRepeatInRecordSet(String fieldName, MBillContext context,
			BillMetaTablePropItem oSerTable, BKRowSet bkRst) throws Throwable {
		// 检查此字段在当前表单内不能重复
		
		String value1 = "";
		String value2 = "";
		String msFieldCaption = "";// 下面要抛错的字段标题
		
		RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) bkRst.getMetaData();
		String[] fieldNames = StringUtil.split(fieldName, ",");
		int lCount = bkRst.bkSize();
		int[] fieldIndex = new int[fieldNames.length];
		int lFieldCount = fieldNames.length;
		
		// 对记录集每个逻辑键值 进行设置，之后对值进行比较
		if (lCount > 0) {// 这里判断至少要有两行数据
			// A single row cannot repeat, so the scan starts only at two rows.
			if (lCount == 1) {//
				return;// 没有必要判断了
			} else {
				// 先查出字段索引
				for (int i = 0; i < lFieldCount; i++) {
					// Column names are matched case-insensitively against the rowset metadata; an
					// unmatched name leaves index 0.
					for (int j = 1; j <= rmd.getColumnCount(); j++) {
						if (rmd.getColumnName(j).equalsIgnoreCase(fieldNames[i])) {
							fieldIndex[i] = j;
							break;
						}
					}
				}
				
				// Each row is compared with every later row, so the work grows with the square of
				// the row count.
				for (int i = 0; i < lCount; i++) {
					bkRst.bkAbsolute(i + 1);
					value1 = "";
					for (int m = 0; m < lFieldCount; m++) {
						value1 += bkRst.bkGetString(fieldIndex[m]);
					}
					
					for (int j = i + 1; j < lCount; j++) {
						bkRst.bkAbsolute(j + 1);
						value2 = "";
						for (int m = 0; m < lFieldCount; m++) {
							value2 += bkRst.bkGetString(fieldIndex[m]);
						}
						
						if (value1.equals(value2)) {// 若发现有重复行，则抛错
							msFieldCaption = "";
							for (int m = 0; m < fieldNames.length; m++) {
								msFieldCaption += ", "
										+ oSerTable.getMetaFields().GetFieldByDBColumn(rmd.getColumnName(fieldIndex[m])).Caption;
							}
							
							// The message lists the captions of the checked columns, each preceded
							// by ", ".
							throw new BKError(55555, null, msFieldCaption
									+ context.T("Can not repeat in one table"));
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * Saves a document: check rules, dictionary stamps and uniqueness, ID assignment, per-table
	 * key filling, the database write, mapping relations, dictionary rights, workflow links, the
	 * new-bill filter, status migration, auto-created bills and finally save triggers. The steps
	 * share the document and the context and must run in this order.
	 */
	private static void pSaveObject(MBillContext context, BillDocument billDoc, String sPara) throws Throwable {
		boolean bNewBill;// 是否是新增
		int lHeadID;// 用于保存Rst更新表Filter中的BillID
		
		BillMetaLinkedTable oMetaBill = billDoc.getMetaTable();
		
		// Check rules run only when no parameter string was given.
		if (StringUtil.isBlankOrNull(sPara)) {
			saveCheckRules(context, oMetaBill);
		}
		
		if (oMetaBill.TableType == EBillTableType.ebttDictionary) {// 处理操作表的动作检查。
			pSaveBillDic(context, billDoc);
		}
		
		bNewBill = billDoc.getIsNewBill();
		lHeadID = billDoc.getBillID();
		ParaCollection paraDictionary = billDoc.paraDictionary;
		
		if (bNewBill) {
			// A BillID of 0 on a new bill means none was reserved yet, so one is taken from the
			// BILL counter.
			if (lHeadID == 0) {// 锁未加成功，需要自己取号
				lHeadID = getBillID(context);
			}
			
			// "Insert" set by the caller is kept; otherwise a new bill is marked "AddNew".
			if (paraDictionary.get("ChangeMode") == null
					|| !paraDictionary.get("ChangeMode").equalsIgnoreCase("Insert")) {
				paraDictionary.set("ChangeMode", "AddNew");
			}
			paraDictionary.set("ChangeID", String.valueOf(lHeadID));
		} else {
			paraDictionary.set("ChangeMode", "Modify");
			paraDictionary.set("ChangeID", String.valueOf(lHeadID));
		}
		
		// Fills BillID, BillDtlID and related columns on inserted rows of every writable table
		// before SQL is generated.
		for (int l = 1; l <= oMetaBill.GetTableCount(); l++) {
			pAppendSaveData(context, oMetaBill, lHeadID, l);
		}
		int nOldStatus = 0;
		int nNewStatus = 0;
			
		BillMetaWorkFlow oMetaWorkFlow = oMetaBill.MetaWorkFlow;
		// Old and new status are read before the write so status migration can compare them
		// afterwards.
		if (!bNewBill && (oMetaWorkFlow != null)) {
			String sStatusFldKey = oMetaWorkFlow.StatusFieldKey;
			nOldStatus = VarUtil.toInt(billDoc.GetFieldValueByKey(sStatusFldKey, true));
			nNewStatus = VarUtil.toInt(billDoc.GetFieldValueByKey(sStatusFldKey, false));
		}
		
		pSaveBillDoc(context, billDoc, sPara);

		// A parameter of "true" skips mapping relations, matching the same test in pSaveBillDoc.
		if(sPara == null || !"true".equalsIgnoreCase(sPara)){
			// 保存映射表数据(目前是单据字典相互引用时，在映射关系表中体现)
			pSaveMapRelation(context, billDoc, sPara);
		}
		
		// Dictionary rows get a database right for the current role unless they are new chain
		// items.
		if (oMetaBill.TableType == EBillTableType.ebttDictionary) {
			if (!oMetaBill.isNewChainItem())
			updateDBRight(context, oMetaBill, lHeadID);
		}

		// 在保存数据时，生成单据工作流关联记录，并建立实例视图关联记录，
		// 如果是流程分发过来的，单据工作流关联记录里添加流程分发的流程key值，并且提前开始下一节点工作项
		if (billDoc.getIsNewBill()) {
			// A new bill coming from a workflow split records its workflow key and is linked to
			// the source node and work item; -1 means no such source.
			String workflowKey = "";
			if (billDoc.WFSplitVar != null) {
				workflowKey = billDoc.WFSplitVar.getWorkflowKey();
			}
			if (workflowKey != null && !workflowKey.isEmpty()) {
				MBillInstanceRecorder.saveBillWorkflowMap(context, billDoc.getBillID(), workflowKey);
			}
			int sourceNodeID = -1;
			int workitemID = -1;
			if (billDoc.WFSplitVar != null) {
				sourceNodeID = billDoc.WFSplitVar.getNodeID();
				workitemID = billDoc.WFSplitVar.getWorkitemID();
			}
			MBillInstanceRecorder.saveBillInstance(context, billDoc, sourceNodeID, workitemID);
			// Starts the next workflow step early when the workflow setup calls for it.
			AdvanceStartHelper.advanceStart(context, billDoc);
		} else {
			// An existing bill with workflow data rechecks split data when SenseCount is positive
			// or the table does not set NeverCheckWFMapData.
			if (billDoc.rstWorkflowData != null && billDoc.rstWorkflowData.bkSize() > 0) {
				boolean recheckMapData = !billDoc.getMetaTable().NeverCheckWFMapData;
				if (billDoc.rstWorkflowData.bkGetInt("SenseCount") > 0 || recheckMapData) {
					InternalRecheckSplitData isd = new InternalRecheckSplitData(
							billDoc.rstWorkflowData.bkGetInt("InstanceID"), recheckMapData);
					isd.doJob(context);
				}
			}
		}

		DocumentRelationHelper.saveBillWorkflow(context, billDoc);

		// After saving, a new bill's filters point at its new ID so later reloads find the saved
		// rows.
		if (bNewBill) {
			setNewBillFilter(billDoc, lHeadID);
		}
		
		MBillMigrate oMgt = new MBillMigrate();
		// Status migration runs only for tables that have a workflow; new bills use the save
		// migration, others the status-change migration.
		if (billDoc.getMetaTable().MetaWorkFlow != null) { // 业务对象拥有流程的话才执行迁移

		if (bNewBill) {
				oMgt.saveObjectMigrate(context, billDoc);
		} else {
				oMgt.convertStatusMigrate(context, billDoc, nOldStatus, nNewStatus);
			}
		}
		// 由工作流发起后，自动新建另一个单据
		pSaveBillAutoCreateBill(context, billDoc, oMetaBill, nOldStatus);

		// Save triggers run last, after every write and bookkeeping step above.
		pProcessExtraTriggers(context, billDoc, "SaveTrigger");
	}

	
	/**
	 * Points a saved document's filters at its ID: each dictionary table gets its ID condition,
	 * and a bill gets "BillID=<id>" on filter 0. Other table kinds are left unchanged.
	 */
	private static void setNewBillFilter(BillDocument billDoc, int lHeadID)
			throws Throwable {
		int i;
		BillMetaLinkedTable oMetaBill = billDoc.getMetaTable();

		if (oMetaBill.TableType == EBillTableType.ebttDictionary) {
			int tableCount = oMetaBill.GetTableCount();

			for (i = 1; i <= tableCount; i++) {
				dealDictTableFilter(lHeadID, i, billDoc);
			}
		} else if (oMetaBill.TableType == EBillTableType.ebttBill) {
			// Only filter 0 is set for bills.
			billDoc.setTableFilter(0, "BillID=" + lHeadID);
		}
	}

	private static void dealDictTableFilter(int nBillID, int nTableIndex,
			BillDocument billDoc) throws Throwable {
		BillMetaField IDField;
		BillMetaLinkedTable metaTable;
		BillMetaTablePropItem propItem;

		metaTable = billDoc.getMetaTable();

		propItem = metaTable.PropItems.Item(nTableIndex);

		IDField = propItem.getDicIDField();

		// The ID condition is combined with any existing filter. Example: ID column ID, new ID 42,
		// existing "Status=1" gives "ID = 42 and (Status=1) ".
		String sWhere = IDField.DBColumnName + " = " + nBillID;

		String filter = billDoc.getTableFilter(nTableIndex, false);
		if (!StringUtil.isBlankOrNull(filter)) {
			sWhere += " and (" + filter + ") ";
		}

		billDoc.setTableFilter(nTableIndex, sWhere);
	}

	

	/**
	 * 更新数据库级别权限，已有权限时不再添加
	 * 
	 * @param context
	 * @param table
	 * @param dicID
	 * @throws Throwable
	 */
	private static void updateDBRight(MBillContext context,
			BillMetaLinkedTable table, int dicID) throws Throwable {

		// Nothing is written when the role already has right value 1 for this item key, either for
		// every item (ITEMID -1) or for this ID.
		DBManager dbm = context.getDBM();
		int roleID = context.getEnv().getRoleID();
		String sItemKey = table.Key.toUpperCase();
		String sql = null;
		// Sybase gets the alias in square brackets; other databases use a bare alias.
		if (context.getEnumDBType() == EnumDBType.edbtSybase) {
			sql = "select count(*) as [count] from SCM_DBRIGHTS WHERE USERID="
					+ roleID + " AND RIGHTSVALUE=1 AND ITEMKEY='" + sItemKey
					+ "'" + " AND (ITEMID=-1 OR ITEMID=" + dicID + ")";
		} else {
			sql = "select count(*) as count from SCM_DBRIGHTS WHERE USERID="
					+ roleID + " AND RIGHTSVALUE=1 AND ITEMKEY='" + sItemKey
					+ "'" + " AND (ITEMID=-1 OR ITEMID=" + dicID + ")";
		}
		BKRowSet rst = dbm.getResultSet(sql);
		rst.bkFirst();
		if (rst.bkGetInt("count") > 0) {
			return;
		}

		// add right
		sql = "delete from scm_dbrightscache where RoleID=" + roleID;
		// The role's rights cache is cleared before the new right is inserted.
		dbm.executeUpdate(sql);

		// Any existing row for this role, item and ID is deleted first so the insert cannot
		// duplicate it.
		sql = "delete from SCM_DBRIGHTS where USERID=" + roleID
				+ " and ITEMKEY='" + sItemKey + "' and ITEMID=" + dicID;
		dbm.executeUpdate(sql);
		sql = String
				.format("insert into SCM_DBRIGHTS(ITEMID,USERID,RIGHTSVALUE,ITEMKEY) values(%s,%s,%s,'%s')",
						dicID, roleID, 1, sItemKey);
		dbm.executeUpdate(sql);
	}

	/**
	 * Creates follow-up bills when the current status matches configured entries. The setting
	 * reads "edgeKey:statusKey;edgeKey:statusKey"; each pair whose status value equals the current
	 * status and whose edge exists calls MBillMap.autoCreateBill. Example: "E1:Audited" fires when
	 * the status equals the Audited value.
	 */
	private static void pSaveBillAutoCreateBill(MBillContext context,
			BillDocument billDoc, BillMetaLinkedTable oMetaBill, int lOldStatus)
			throws Throwable {
		int lCurStatus = 0;
		// Without a workflow status field the current status stays 0.
		if (oMetaBill.MetaWorkFlow != null
				&& oMetaBill.MetaWorkFlow.StatusFieldKey != null) {
			lCurStatus = VarUtil.toInt(billDoc
					.GetFieldValueByKey(oMetaBill.MetaWorkFlow.StatusFieldKey));
		}
		String sAutoCreateBillByMap = oMetaBill.getAutoCreateBillByMap();
		BillMetaData oMetaData = oMetaBill.getParentMetaData();
		if (sAutoCreateBillByMap != null && sAutoCreateBillByMap.length() > 0) {
			String[] asAutoCreateBillByMap = StringUtil.split(
					sAutoCreateBillByMap, ";");
			int lCount = asAutoCreateBillByMap.length;
			for (int l = 0; l < lCount; l++) {
				String[] asAutoCreateBill = StringUtil.split(
						asAutoCreateBillByMap[l], ":");
				// Entries without a ":" part are skipped.
				if (asAutoCreateBill.length > 1
						&& lCurStatus == oMetaData
								.getStatusCollection().Item(
										asAutoCreateBill[1]).Value) {
					// Entries naming an unknown edge are skipped rather than failing the save.
					if (!oMetaData.MetaEdgeCollection
							.exists(asAutoCreateBill[0])) {
						continue;
					}
					MBillMap.autoCreateBill(context, billDoc,
							asAutoCreateBill[0]);
				}

			}
		}

		// Set at the end whether or not any bill was created.
		billDoc.ToUpdateStatus = true;
	}

	/**
	 * Runs extra triggers of a given type for fields placed in fixed rows and subtotal rows of
	 * every grid; other row kinds are not visited.
	 */
	private static void pProcessExtraTriggers(MBillContext context,
			BillDocument oBillData, String sType) throws Throwable {
		BillMetaLinkedTable oMetaTable = oBillData.getMetaTable();
		DebugUtil.asert(oMetaTable == null);
		BillMetaFieldCollection oMetaFields = oMetaTable.MetaFields;
		int gridCount = oMetaTable.GetGridCount();
		for (int gridIndex = 0; gridIndex < gridCount; gridIndex++) {
			BillMetaUIGrid grid = oMetaTable.MetaGrids.Item(gridIndex);

			Iterator<BillMetaUIGridRow> it = grid.rows.iterator();
			while (it.hasNext()) {
				BillMetaUIGridRow row = it.next();
				// 现在只支持固定行和总计行
				if (row.isFixedRow() || row.isSubTotalRow()) {
					ArrayList<BillMetaField> fieldKeys = row.getColFields();
					for (int l = 0; l < fieldKeys.size(); l++) {
						if (fieldKeys.get(l) != null) {
							// Each grid column field is looked up again by key in the table's
							// field collection before its triggers run; null column entries are
							// skipped.
							pProcessFldExtraTriggers(context, oBillData,
									oMetaFields.Item(fieldKeys.get(l).Key),
									sType);
						}
					}
				}
			}
		}
	}

	/**
	 * Evaluates each trigger in order; one with a target field key stores its result in that
	 * field, one without is evaluated for its side effects only. No triggers of this type means
	 * nothing happens.
	 */
	private static void pProcessFldExtraTriggers(MBillContext context,
			BillDocument oBillData, BillMetaField metaFld, String sType)
			throws Throwable {
		TBillFieldTrigger[] triggers = metaFld.getExtraTriggers(sType);

		if (triggers == null) {
			return;
		}

		int lCount = triggers.length;
		MBillFormula exp = context.getMidExp();
		for (int l = 0; l < lCount; l++) {
			if (triggers[l].TgtFldKey.length() > 0) {
				oBillData.SetFieldValueByKey(triggers[l].TgtFldKey, exp.evaluate(
						triggers[l].Trigger, ""));
			} else {
				exp.evaluate(triggers[l].Trigger, "");
			}
		}
	}

	/**
	 * Takes one number from the "BILL" counter; pAppendSaveData uses the same counter for detail
	 * IDs.
	 */
	private static Integer getBillID(MBillContext context) throws Throwable {
		return SysAutoNumber.requestID(context, "BILL", 1);
	}

	/**
	 * Fills key columns on inserted rows of one writable table: new BillDtlIDs from the BILL
	 * counter, the head's BillID, BillType and SystemVestKey from the table, and a
	 * WorkFlow_InstanceID of 0 when not positive. Rows come from context.getBillDoc().
	 */
	private static void pAppendSaveData(MBillContext context,
			BillMetaLinkedTable oTable, Integer lHeadID, Integer lTableIndex)
			throws Throwable {
		Integer lID;
		BillMetaTablePropItem propItem;
		BillMetaField billIDFld;
		BillMetaField billDtlIDFld;
		BKRowSet rst;

		propItem = oTable.PropItems.Item(lTableIndex);

		// Tables not written to the database are skipped.
		if (!propItem.ForUpdateDB) {
			return;
		}

		// A table without a rowset or without rows has nothing to fill.
		rst = context.getBillDoc().getRstCanNull(lTableIndex);

		if (rst == null || rst.bkSize() == 0) {
			return;
		}

		billIDFld = propItem.getBillIDField();
		billDtlIDFld = propItem.getBillDtlIDField();

		String billIDDBColName = billIDFld == null ? "" : billIDFld
				.getDBColumnName();
		String billDtlIDDBColName = billDtlIDFld == null ? "" : billDtlIDFld
				.getDBColumnName();

		rst.bkBeforeFirst();

		while (rst.bkNext()) {
			if (rst.rowInserted()) {
				// Only zero values are replaced, so IDs the client already set are kept.
				if (rst.existColumn(billDtlIDDBColName)
						&& rst.bkGetInt(billDtlIDDBColName) == 0) {
					lID = getBillID(context);

					rst.bkUpdateInt(billDtlIDDBColName, lID);
				}

				if (rst.existColumn(billIDDBColName)
						&& rst.bkGetInt(billIDDBColName) == 0) {
					rst.bkUpdateInt(billIDDBColName, lHeadID);
				}

				// BillType and SystemVestKey are overwritten on every inserted row, whatever value
				// they held.
				if (rst.existColumn("BillType")) {
					rst.bkUpdateInt("BillType", oTable.Key2ID);
				}
				if (rst.existColumn("SystemVestKey")) {
					rst.bkUpdateString("SystemVestKey", oTable.Key);
				}
				if (rst.existColumn("WorkFlow_InstanceID")
						&& rst.bkGetInt("WorkFlow_InstanceID") <= 0) {
					rst.bkUpdateInt("WorkFlow_InstanceID", 0);
				}
			}
		}

		// Leaves the rowset on its first row for the code that follows.
		rst.bkFirst();
	}

	/**
	 * Writes the document's writable tables in one command batch, after dictionary use and mapping
	 * data, and saves lock numbers last. Used by pSaveObject and also directly by saveBillDoc.
	 */
	private static void pSaveBillDoc(MBillContext context,
			BillDocument billDoc, String sPara) throws Throwable {

		MBillUseDict.useDict(context, billDoc);
		// A parameter of "true" skips mapping data here, as it skips mapping relations in
		// pSaveObject.
		if (sPara==null||!"true".equalsIgnoreCase(sPara)) {
			pSaveMapData(context, billDoc, sPara);
		}

		// In save-again mode the first call for a document with an inserted row only counts and
		// returns. Example: ExcuteNum 0 becomes 1 and nothing is written; the next call writes.
		if (billDoc.getSaveAgain()!=null&&billDoc.getSaveAgain().equalsIgnoreCase("TRUE")) {
			// 再次保存时，新增数据的首次执行只计数，不写入数据库
			Boolean bTreeGridBill = billDoc.getMetaTable().PropItems
					.Item(1).ForUpdateDB ? false : true;
			// Table 2 is checked instead of table 1 when table 1 is not written to the database.
			Integer lTable = bTreeGridBill ? 2 : 1;
			if (billDoc.getRst(lTable) != null
					&& billDoc.getRst(lTable).rowInserted()
					&& billDoc.getExcuteNum() < 1) {
				billDoc.setExcuteNum(billDoc.getExcuteNum() + 1);
				return;
			}
		}

		BKRowSet rst;
		DBManager oDB;
		DBCommands sSQLs;
		String sTableName;

		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		EBillTableType tableType = metaTable.TableType;

		oDB = context.getDBM();
		sSQLs = new DBCommands(oDB);

		boolean useVersionNumberAsLockNum = metaTable
				.getParentMetaData().UseVersionNumberAsLockNum;
		// Version-number locking checks the stored version before anything is written.
		if (useVersionNumberAsLockNum) {
			BillLockNumberInBill.checkLockNumber(context, billDoc);
		}

		for (int i = 1; i <= metaTable.GetTableCount(); i++) {
			BillMetaTablePropItem propItem = metaTable.PropItems.Item(i);
			sTableName = metaTable.getTableName(i);
			// Display-only tables and tables without a name produce no SQL.
			if (!propItem.ForUpdateDB || StringUtil.isBlankOrNull(sTableName)) {
				continue;
			}

			// Table names marked as formulas are evaluated with the first character removed.
			if (BillNormal.IsFormula(sTableName)) {
				sTableName = sTableName.substring(1);
				sTableName = (String) context.getMidExp().evaluate(sTableName, "");
			}

			rst = billDoc.getRstCanNull(i);
			if (rst == null) {
				continue;
			}
			// Example: an edited row with Version_Number 4 is saved with 5; every row of the
			// BillID table is bumped even when unchanged.
			if (useVersionNumberAsLockNum) {// 使用单据内版本号作为单据是否更新的控制参数而非数据库中时间戳
				if (rst.existColumn("Version_Number")) {
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						if (rst.rowUpdated() || i == metaTable.getBillIDTableIndex()) {
							rst.bkUpdateInt("Version_Number", rst
									.bkGetInt("Version_Number") + 1);
						}
					}
				}
			}
			// The dictionary's primary table is maintained by DicMaintainer; every other writable
			// table gets generic SQL from genSQLs.
			if (tableType == EBillTableType.ebttDictionary
					&& !metaTable.isNewChainItem()
					&& i == metaTable.getDictPrimaryTableIndex()) {
				DicMaintainer.genMaintainSQLs(context, metaTable, rst, propItem);
			} else {
				// When the table has a primary field its column is passed to genSQLs; otherwise
				// the shorter overload is used.
				if (propItem.GetPrimaryField() == null) {
					oDB.genSQLs(rst, sTableName, sSQLs, true, null,billDoc.getSqlUpdate());
				} else {
					oDB.genSQLs(rst, sTableName, sSQLs, true, null,billDoc.getSqlUpdate(),null,propItem.GetPrimaryField().DBColumnName);
				}
			}

			// Clears the recorded load sort for each table that was saved.
			billDoc.SetLoadSortSQL(i, null);
		}

		// All tables' SQL is generated before any of it runs.
		sSQLs.executeUpdate();

		// 最后更新锁号
		if (!useVersionNumberAsLockNum) {
			// Lock numbers are saved only after the write, for bills and for multi-bills that save
			// by lock.
			if (metaTable.TableType == EBillTableType.ebttBill) {
				int billID = billDoc.getBillID();
				BillLockNumber.pSaveLockNum(context, billDoc, billID);
			} else if (metaTable.TableType == EBillTableType.ebttMultiBill
					&& billDoc.getMetaTable().SaveByLock) {
				BillLockNumber.pSaveLockNumMap(context, billDoc);
			}
		}
	}

	/**
	 * 删除一个单据及它所有的目标单据信息
	 * 
	 * @param context
	 * @param billDoc
	 * @throws Throwable
	 */
	public static void deleteObject(MBillContext context, BillDocument billDoc)
			throws Throwable {
		// When the store intercepts, only its after-hook and index removal run; otherwise
		// pDeleteObject does the work and the same steps follow.
		if (billDocStore != null) {
			if (billDocStore.deleteObject(context, billDoc) == IntfType.INTERCEPT) {

				// 触发后事件
				billDocStore.afterDeleteObject(context, billDoc);

				// 删除索引
				if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker,
						billDoc.getMetaKey())) {
					billDocIndexerInvoker.invokeRemoveIndex(context, billDoc);
				}
				return;
			}
		}

		pDeleteObject(context, billDoc);

		// 触发后事件
		if (billDocStore != null) {
			billDocStore.afterDeleteObject(context, billDoc);
		}
		// 删除索引
		if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker,
				billDoc.getMetaKey())) {
			billDocIndexerInvoker.invokeRemoveIndex(context, billDoc);
		}
	}

	/**
	 * 删除一个单据及它所有的目标单据信息
	 * 
	 * @param context
	 * @param oSrcData
	 * @throws Throwable
	 */
	private static void pDeleteObject(MBillContext context,
			BillDocument oSrcData) throws Throwable {
		// Deletes a bill with its tree links, feedback, mapping rows, workflow instance and stored
		// rows. Only bill tables are accepted, and a bill with any pushed node cannot be deleted.
		DBManager dbm = context.getDBM();

		int lID = 0;
		BillDocument oBillData = oSrcData;

		BillMetaLinkedTable oMetaBill = oBillData.getMetaTable();

		// 只有单据信息可删除
		if (oMetaBill.TableType != EBillTableType.ebttBill) {
			throw new BKError(12345, "", "Only bill can be delete!");
		}

		// 检查学习树的信息。可能在多处学习，当树中有节点下推过时，就不能删除了
		if (oBillData.rstMapTree != null) {
			// Checks the already loaded tree; a document without one skips the pushed-node check.
			BKRowSet rstMapTree = oBillData.rstMapTree;
			LinkedHashMapKeyIgnoreCase<Integer> colTreeID = new LinkedHashMapKeyIgnoreCase<Integer>();
			LinkedHashMapKeyIgnoreCase<Integer> colTreeLeft = new LinkedHashMapKeyIgnoreCase<Integer>();
			LinkedHashMapKeyIgnoreCase<Integer> colTreeRight = new LinkedHashMapKeyIgnoreCase<Integer>();
			Integer lTree = 0;
			String sOldTreeFilter = rstMapTree.getStrFilter();
			try {
				String sFilter = null;

				// 这里有可能是树形表格的数据，只能用另一种方法判断这里是否与树有关了
				Boolean bTreeGridBill = oMetaBill.PropItems.Item(
						1).ForUpdateDB ? false : true;
				// Table 2 is read instead of table 1 when table 1 is not written to the database.
				Integer lTable = bTreeGridBill ? 2 : 1;
				BKRowSet rst = oBillData.getRst(lTable);
				// When the cursor is off the rows the first row supplies the BillID; no rows give
				// "BillID=-1", which matches no node.
				if (rst.bkIsBeforeFirst() || rst.bkIsAfterLast()) {
					if (rst.bkFirst()) {
						sFilter = "BillID=" + rst.bkGetInt("BillID");
					}
				} else {
					sFilter = "BillID=" + rst.bkGetInt("BillID");
				}

				if (sFilter == null) {
					sFilter = "BillID=-1";
				}
				rstMapTree.setFilter(sFilter);

				// Throughout this code a rowset that is both before-first and after-last is empty;
				// this test is true whenever the filtered tree has rows.
				if (!rstMapTree.bkIsBeforeFirst()
						|| !rstMapTree.bkIsAfterLast()) {
					rstMapTree.bkBeforeFirst();
					while (rstMapTree.bkNext()) {
						lTree += 1;
						colTreeID.put(lTree.toString(), rstMapTree
								.bkGetInt("TreeID"));
						colTreeLeft.put(lTree.toString(), rstMapTree
								.bkGetInt("TreeLeft"));
						colTreeRight.put(lTree.toString(), rstMapTree
								.bkGetInt("TreeRight"));
					}
				}

				lTree = 1;
				// A node has pushed children when another node in the same tree lies strictly
				// inside its range. Example: a node spanning 1 to 4 contains a node at 2 to 3, so
				// the bill cannot be deleted.
				while (lTree <= colTreeID.size()) {

					sFilter = "TreeLeft>" + colTreeLeft.get(lTree.toString())
							+ " and " + "TreeRight"
							+ "<"
							+ colTreeRight.get(lTree.toString()) + " and "
							+ "TreeID" + "="
							+ colTreeID.get(lTree.toString());
					rstMapTree.setFilter(sFilter);
					if (!rstMapTree.bkIsBeforeFirst()
							|| !rstMapTree.bkIsAfterLast()) {
						rstMapTree.setFilter(sOldTreeFilter);
						throw new BKError(12345, "", "单据已做过下推,不能删除.");
					}

					lTree++;
				}
			} finally {
				// The tree's filter is put back whether the check passes or throws.
				rstMapTree.setFilter(sOldTreeFilter);
			}

		}

		// 删除反馈单据信息
		MapDataManager.deleteBillFeedBack(context, oSrcData);

		// 如果有流程字段
		if (oMetaBill.MetaWorkFlow != null
				&& !StringUtil.isBlankOrNull(oMetaBill.MetaWorkFlow.StatusFieldKey)) {
			// Workflow tables run the delete migration and set the status field to the delete
			// value.
			MBillMigrate oMgt = new MBillMigrate();
			oMgt.deleteObjectMigrate(context, oSrcData);

			// 把单据的状态设置为删除
			oSrcData.SetFieldValueByKey(oMetaBill.MetaWorkFlow.StatusFieldKey,
					DataConstant.LNG_STATUS_DELETE);
		}

		// 删除下推的目标单据

		BKRowSet rstMapData = oBillData.rstMapData;
		// Mapping rows are marked deleted in memory, then pSaveMapData updates the push tree and
		// writes the change.
		if (rstMapData != null) {
			if (!rstMapData.bkIsBeforeFirst() || !rstMapData.bkIsAfterLast()) {
				// 先用结果集逐个删除行,然后将结果集一次保存进数据库
				rstMapData.bkBeforeFirst();
				while (rstMapData.bkNext()) {
					rstMapData.bkDeleteRow();
				}
				pSaveMapData(context, oBillData, "");
			}
		}

		// 如果单据绑定了流程,需要将流程实例一并删除
		if (DocumentRelationHelper.isWorkflowActivated(context)) {
			// The attached workflow instance is removed when workflow is active.
			if (oSrcData!=null && oSrcData.isWorkflowAttached()) {
				int instanceID = oSrcData.getAttachedWorkflowInstance();
				InternalDeleteInstance deleteService = new InternalDeleteInstance(
						instanceID);
				deleteService.doJob(context);
			}

		}
		lID = oBillData.getBillID();

		// 锁号回退
		if (oMetaBill.getParentMetaData().UseVersionNumberAsLockNum) {
			// Version-number mode rechecks the version; otherwise the lock number is saved for
			// this BillID.
			BillLockNumberInBill.checkLockNumber(context, oBillData);
		} else {
			BillLockNumber.pSaveLockNum(context, oBillData, lID);
		}

		int i;
		String sTableName = "", sWhere = "", sSQL = "";

		i = 1;
		while (i <= oMetaBill.GetTableCount()) {
			sTableName = oMetaBill.getTableName(i);
			if (!oMetaBill.PropItems.Item(i).ForUpdateDB
					|| StringUtil.isBlankOrNull(sTableName)) { // 这个表中是不包含数据的
				i++;
				continue;
			}
			if (BillNormal.IsFormula(sTableName)) {
				sTableName = sTableName.substring(1);
				sTableName = (String) context.getMidExp().evaluate(
						sTableName, "");
			}

			sWhere = oBillData.getTableFilter(i);

			// A table without a filter stops the delete with an error, so an unfiltered DELETE is
			// never issued.
			if (StringUtil.isBlankOrNull(sWhere)) {
				throw new BKError("删除表["+ sTableName + "]数据时错误。未获取过滤条件。");
			}
			sSQL = "delete from " + sTableName + " where " + sWhere;

			dbm.executeUpdate(sSQL);

			// 同时删除结果集中的行
			BKRowSet rstData = oSrcData.getRst(i);
			// Rows are also removed from the in-memory rowsets so the document matches the
			// database.
			if (!rstData.bkIsBeforeFirst() || !rstData.bkIsAfterLast()) {
				rstData.bkBeforeFirst();
				while (rstData.bkNext()) {
					rstData.bkDeleteRow();
				}
			}
			i++;
		}

		// ChangeMode and ChangeID tell later steps which bill was deleted.
		oSrcData.paraDictionary.put("ChangeMode", "Delete");
		oSrcData.paraDictionary.put("ChangeID", String.valueOf(lID));
		oSrcData.ToUpdateStatus = true;

	}

	/**
	 * Deletes every loaded row of a multi-bill. In version-number mode rows are marked deleted and
	 * saved through saveBillDoc, so version checks apply; otherwise rows are deleted by BillID
	 * with one DELETE per table.
	 */
	public static void deleteMultiBill(MBillContext context, BillDocument oSrcData) throws Throwable {

		BillMetaLinkedTable oMetaBill = oSrcData.getMetaTable();
	   
		if(oMetaBill.getParentMetaData().UseVersionNumberAsLockNum){// 以版本号作锁时，删除所有行后走单据保存
			
			for (Integer tblIdx = 1; tblIdx <= oMetaBill.GetTableCount(); tblIdx++) 
			{
				if (oMetaBill.PropItems.Item(tblIdx).ForUpdateDB && oMetaBill.getTableName(tblIdx).length() > 0) {
					
					BKRowSet rstData = oSrcData.getRst(tblIdx);
	
					// Empty tables are skipped.
					if (rstData.bkIsBeforeFirst() && rstData.bkIsAfterLast()) {
						continue;
					}
					rstData.bkBeforeFirst();
					while (rstData.bkNext()) {
						rstData.bkDeleteRow();
					}
				}
			}
			saveBillDoc(context,oSrcData,null);
			
			oSrcData.ToUpdateStatus = true;
			return;
		}
		
		
		
		DBManager dbm = context.getDBM();
		BillDocument oBillData = oSrcData;

		// The direct path needs a BillID field to build its IN lists.
		BillMetaField oBillIDFld = oMetaBill.getBillIDField();
		if (oBillIDFld == null)
			throw new BKError(12345, "", "不存在BILLID类型的字段，配置不对");

		// 先保存锁，删除完立即save掉。数据一删除，锁就没有了
		BillLockNumber.pSaveLockNumMap(context, oBillData);

		// Lock numbers were saved before deleting because they cannot be saved once the rows are
		// gone.
		for (Integer tblIdx = 1; tblIdx <= oMetaBill.GetTableCount(); tblIdx++) {
			if (oMetaBill.PropItems.Item(tblIdx).ForUpdateDB && oMetaBill.getTableName(tblIdx).length() > 0) {
				BKRowSet rstData = oSrcData.getRst(tblIdx);

				String sBillID = "";
				// Each row's BillID is appended with a leading comma and the row is removed from
				// the rowset.
				if (rstData.bkIsBeforeFirst() && rstData.bkIsAfterLast()) {
					// 没有数据时不处理
				} else {
					rstData.bkBeforeFirst();
					while (rstData.bkNext()) {
						// 取出要删除的BillID
						sBillID = sBillID + "," + rstData.bkGetInt(oBillIDFld.DBColumnName);

						// 删除这条记录
						rstData.bkDeleteRow();
					}
				}

				// 根据BillID批量删除
				if (sBillID.length() > 0) {
					// Drops the leading comma. Example: ",5,6" becomes "5,6", giving "in (5,6)".
					sBillID = StringUtil.mid(sBillID, 1);
					String sSQL = "delete from " + oMetaBill.getTableName(tblIdx) + " where " + oBillIDFld.DBColumnName
							+ " in (" + sBillID + ")";

					dbm.executeUpdate(sSQL);
				}
			}
		}

		oSrcData.ToUpdateStatus = true;
	}
	
 
	/**
	 * 
	 * 获取单据权限的筛选字段
	 * 
	 * @param context
	 * @param oTable
	 * @param lTblIdx
	 * @return
	 * @throws Throwable
	 */
	private static String pLoadData_BillRightsFilter(MBillContext context, BillMetaLinkedTable oTable, Integer lTblIdx) throws Throwable
	{
		// A null filter is treated as empty; a formula is evaluated with its first character
		// removed, and plain text is returned as configured.
		String sBillRightsFilter = oTable.PropItems.Item(lTblIdx).getBillRightsFilter();
		if (sBillRightsFilter == null)
			sBillRightsFilter = "";

		if (sBillRightsFilter.length() > 0 && BillNormal.IsFormula(sBillRightsFilter)) 
		{
			// 计算表达式
			MBillFormula exp = context.getMidExp();

			sBillRightsFilter = (String) exp.evaluate(sBillRightsFilter.substring(1),"计算表的BillRightsFilter公式" + sBillRightsFilter); 
		}
		
		return sBillRightsFilter;
	}
	
	
 

	/**
	 * 获取WhereClause
	 * 
	 * @param context
	 * @param oTable
	 * @param lTblIdx
	 * @return
	 * @throws Throwable
	 */
	public static String pLoadData_GetWhereClause(MBillContext context, BillMetaLinkedTable oTable,
			Integer lTblIdx) throws Throwable 
	{
		// Null becomes empty. A formula is evaluated with its first character removed and its
		// result must pass DBUtil.isSafe; plain text is returned as configured without that test.
		String sWhereClause = oTable.PropItems.Item(lTblIdx).getWhereClause();
		if (sWhereClause == null)
			sWhereClause = "";

		if (sWhereClause.length() > 0 && BillNormal.IsFormula(sWhereClause)) 
		{
			// 计算表达式
			MBillFormula exp = context.getMidExp();

			sWhereClause = (String) exp.evaluate(sWhereClause.substring(1), "计算表的Whereclause公式"
							+ sWhereClause);
			if (!DBUtil.isSafe(sWhereClause)) { // 防SQL注入
				throw new BKException("WhereClause语句不合法");
			}
		}
		
		return sWhereClause;
	}
	
	
 
	/**
	 * 获取数据SQL的排序部分
	 * 
	 * @param oTable
	 * @param eDBLocation
	 * @return
	 */
	static String pLoadData_GetSort(BillMetaLinkedTable oTable,Integer eDBLocation) 
	{
		//得到排序值
		return BillNormal.getTabelSort(oTable, eDBLocation);
	}
	
	
 
 
	
 
	/**
	 * 数据字典的自动获取
	 * 
	 * @param context
	 * @param rst
	 * @param oDicFlds
	 * @param oMetaFields
	 * @throws Throwable
	 */
	public static void pFillDicData(MBillContext context, BKRowSet rst,
			BillMetaFieldCollection oDicFlds, BillMetaFieldCollection oMetaFields) throws Throwable 
	{
		// Copies dictionary properties into data rows. Fields are grouped by item field key; each
		// group reads the cached dictionary once, finds each row's entry by ID and writes each
		// property into the column named item field key plus property key. Example: key Customer
		// with properties Code and Name fills CustomerCode and CustomerName.
		if (rst == null) {
			return;
		}
		if (rst.bkSize() == 0) {
			return;
		}

		DBManager dbm = context.getDBM();
		
		// Works on a copy so groups can be removed as they are processed without touching the
		// caller's collection.
		BillMetaFieldCollection oTmpFlds = new BillMetaFieldCollection();
		for (BillMetaField oFld : oDicFlds.values()) {
			oTmpFlds.Add(oFld);
		}

		// Each pass removes one whole group from the copy, so the loop ends after one pass per
		// item field key.
		while (oTmpFlds.Count() != 0) 
		{
			CDataCache oDataCache = null;

			BillMetaField oFld = oTmpFlds.Item(0);

			String sIFKey = oFld.getItemFieldKey();

			String sTable = oMetaFields.Item(sIFKey).Key;
			// The item field's column holds the dictionary ID read from each data row.
			String sDicID = oMetaFields.Item(sIFKey).DBColumnName;

			String sFlds = "";
			BillMetaFieldCollection oDelFlds = new BillMetaFieldCollection();
			for (BillMetaField oFld1 : oTmpFlds.values()) {
				if (oFld1.getItemFieldKey().equalsIgnoreCase(sIFKey)) {
					sFlds += oFld1.getItemPropKey() + ",";
					oDelFlds.Add(oFld1);
				}
			}
			// Fields are removed after the scan because the collection is being read by the loop
			// above.
			for (BillMetaField oFld1 : oDelFlds.values()) {
				oTmpFlds.Remove(oFld1.Key);
			}

			if (sFlds.length() > 0) {
				sFlds = StringUtil.left(sFlds, sFlds.length() - 1);
			}

			String[] asFlds = StringUtil.splitHasNVL(sFlds, ",");
			
			BKRowSet rstDic =CDataCache.getData(context, oMetaFields.Item(sIFKey).getItemKey(), "");

			// An empty dictionary leaves this group's columns unfilled.
			if (rstDic.bkSize() == 0) {
				continue;
			}
			
			rstDic.bkFirst();
			BKBookmark vBkmk = rstDic.getBookMark();

			rst.bkBeforeFirst();
			Integer lID = 0;
			while (rst.bkNext()) {
				Integer v = rst.bkGetInt(sDicID);
				// IDs that are null or below 1 mean no dictionary entry, so those rows are
				// skipped.
				if (v == null || v < 1) {
					continue;
				}

				// The search is repeated only when the ID changes, so consecutive rows with the
				// same ID reuse the found entry.
				if (lID != v || lID == 0) {
					rstDic.bkFind("ID="+v, null, null, vBkmk.getI());
				}
				// An ID missing from the dictionary leaves that row unfilled.
				if (rstDic.bkIsAfterLast()) {
					continue;
				}
				lID = v;
				for (Integer fldIdx = 0; fldIdx < asFlds.length; fldIdx++) 
				{
					// Properties present in the cached rowset are copied directly.
					if(rstDic.existColumn(asFlds[fldIdx]))
					{
						rst.bkUpdateObject(sTable + asFlds[fldIdx],rstDic.bkGetObject(asFlds[fldIdx]));
						DebugUtil.debug(rst.rowUpdated());
					}else
					{
						// Properties missing from the cache are read with one query per row from
						// the item's physical table.
						String sSQL = "select " + asFlds[fldIdx] + " from " + ItemUtil.getPhysicalName(context, oMetaFields.Item(sIFKey).getItemKey(), null) + " where ID=" + v;
						BKRowSet rstDicGet = dbm.getResultSet(sSQL);
						rst.bkUpdateObject(sTable + asFlds[fldIdx],rstDicGet.bkGetObject(asFlds[fldIdx]));
					}
					 
				}
			}
		}
	}

 

	/**
	 * 加载时进行权限检查
	 * 
	 * @param dbm
	 * @param rstCheck
	 * @param sSQL
	 * @throws Throwable
	 */
	private static void pLoadData_CheckDBRights(DBManager dbm, BKRowSet rstCheck, String sSQL) throws Throwable 
	{
		// Reruns the unrestricted query and compares only the row count with the rights-filtered
		// result; any difference means some rows were hidden and loading fails.
		BKRowSet rst = dbm.getResultSet(sSQL);

		if (rst.bkSize() != rstCheck.bkSize()) {
			rst.close();
			throw new BKError(12345, "", "您没有权限查看此单据");
		}
		rst.close();
	}

	// 保存本单作为目标单的映射关系，并检查下推量
	private static void pSaveMapRelation(MBillContext context, BillDocument oData, String sPara) throws Throwable {

		// Source-side checks run first, for rows of this bill that other bills were pushed from.
		checkMapSource(context, oData);
		

		DBManager dbm = context.getDBM();
		MapData mapRelation = oData.getMapData();
		String relationKey = null;
		
		MapItem mapItem = null;
		BillMetaField metaField =null;
		 
		BKRowSet rstNeedData = null;
		MapMetaLinkedRelation metaRelation = null;

		// Collects the relation keys under which this bill is a target: non-root items whose
		// TgtBillID is this bill.
		ArrayList<String> relationKeyList = new ArrayList<String>();

		// 找出本单作为目标单的关联关系
		if (mapRelation != null) {

			Set<Map.Entry<Integer, MapItem>> sets = mapRelation.entrySet();
			for (Map.Entry<Integer, MapItem> entry : sets) {
				mapItem = entry.getValue();
				
				relationKey = mapItem.getRelationKey();
				if (!mapItem.isRoot()&& mapItem.getTgtBillID()==oData.getBillID()) {
					if (!relationKeyList.contains(relationKey)) {
						relationKeyList.add(relationKey);
					}
				}
			
			}
		}

		BillDocument srcDoc = null;
		ArrayList<MapItem> srcItemList = null;
		BigDecimal maxPushValue = BigDecimal.ZERO;
		BigDecimal minPushValue = BigDecimal.ZERO;
		BigDecimal focusValue = BigDecimal.ZERO;

		int tgtID, srcID;
		// Source documents are loaded once per source BillID and reused for all rows that point to
		// them.
		HashMap<Integer, BillDocument> mapDoc = new HashMap<Integer, BillDocument>();
		for (String v : relationKeyList) 
		{
			relationKey = v;
			DataMapPrimaryInfo pushInfo = null;
			BillMetaField srcIDFieldOnTgt = null, tgtPrimaryField = null, tgtFocusField = null;

			// 取关联关系元数据
			metaRelation = context.getMetaRelation(relationKey);
			// Relations without metadata or push information are skipped.
			if (metaRelation == null) {
				continue;
			}

			pushInfo = metaRelation.getPushPrimaryInfo();
			if (pushInfo == null) {
				continue;
			}
			String maxPushValueExp = metaRelation.MaxPushValue;
            String minPushValueExp=metaRelation.MinPushValue;
           
			tgtPrimaryField = pushInfo.getTgtPrimaryField();
			tgtFocusField = pushInfo.getTgtFocusField();
			
			rstNeedData = oData.getRst(pushInfo.getPrimaryTgtTableIndex());
            // The row status is saved because deleted rows are shown for this walk; it is restored
            // after the walk.
            String sRstStatus=rstNeedData.getRowSetStatus();
            rstNeedData.bkSetShowDeleted(true);
			
			rstNeedData.bkFirst();
			maxPushValue = BigDecimal.ZERO;
			minPushValue = BigDecimal.ZERO;
			focusValue = BigDecimal.ZERO;

			// The counter and the cursor move together, so every row is visited once, including
			// deleted ones.
			for (int n = 0; n < rstNeedData.bkSize(); n++, rstNeedData.bkNext()) {
				// Rows with an empty flag are skipped.
				if(!"".equals(rstNeedData.getRowSetFlag()))
				{
					tgtID = rstNeedData.bkGetInt(tgtPrimaryField.getDBColumnName());

					// 映射中没有该目标行时，按目标单上记录的源ID补建映射
					if (!mapRelation.containsPriamryID(tgtID)) {
						// srcIDFieldOnTgt：本张单据上存储的关联源id的字段
						if (pushInfo.getSrcIDOnTgtField() != null) {
							// When the map has no item for this target row, items are added from
							// the source ID stored on the row, one for each source item that has a
							// source BillID.
							srcIDFieldOnTgt = pushInfo.getSrcIDOnTgtField();
							srcID = rstNeedData.bkGetInt(srcIDFieldOnTgt.getDBColumnName());
							if (srcID > 0) {
								srcItemList = mapRelation.getMapItemsBySrcID(srcID);
								if (srcItemList == null) {
									continue;
								}
								for (MapItem item : srcItemList) {
									if (item.getSrcBillID() > 0) {
										mapRelation.addMapItem(srcID, tgtID, item.getSrcBillID(), oData.getBillID(), item.getRelationKey(), item.getNodeType());
									}
								}
							}
						}
					}
					if (mapRelation.containsPriamryID(tgtID)) {
						mapItem = mapRelation.getMapItem(tgtID);
						// The focus value is reset first so a skipped or deleted row does not keep
						// an old value.
						mapItem.setFocusValue(BigDecimal.ZERO);
						// 当前主数据值
						mapRelation.setCurPrimaryID(mapItem.getTgtID());

						// 关系不同时跳过继续
						if (!mapItem.getRelationKey().equalsIgnoreCase(relationKey)) {
							// Items belonging to another relation are left for that relation's
							// pass.
							continue;
						}

						// Live rows take their focus value and, when a focus field exists, are
						// checked against the source's push limits; deleted rows are flagged for
						// removal.
						if (!rstNeedData.isDelete()) {
							if (tgtFocusField != null) {
								focusValue =   VarUtil.toBigDecimal(rstNeedData.bkGetObject(tgtFocusField.DBColumnName));
							}

							// 加载源单并检查下推量
							if (tgtFocusField != null) {
								if (!mapDoc.containsKey(mapItem.getSrcBillID())) {
									srcDoc = MapDataManager.getBillDoc(context, metaRelation.SrcBillKey, mapItem.getSrcBillID());
									srcDoc.setMapData(mapRelation);

									mapDoc.put(mapItem.getSrcBillID(), srcDoc);
								}

								// 按源主数据行ID过滤源单数据
								String strFldName = pushInfo.getSrcPrimaryColumnName();
								// The source rowset is filtered to the one source row so the limit
								// expressions read that row.
								mapDoc.get(mapItem.getSrcBillID()).getRst(pushInfo.getPrimarySrcTableIndex())
										.setFilter(strFldName + "=" + mapItem.getSrcID());

								checkMapValue(context, mapDoc.get(mapItem.getSrcBillID()), focusValue, maxPushValueExp, minPushValueExp,
										metaRelation.AllowOver);
							}

							mapItem.setFocusValue(focusValue);
						} else {
							// 标记为删除
							mapItem.setFlagDeleted();
						}
					}
				}
			}
		    // Puts back the cursor and filter saved before deleted rows were shown.
		    rstNeedData.setRowSetStatus(sRstStatus);
		}

		// SQL for the whole mapping is generated and run once, after every relation has been
		// processed.
		DBCommands sSQLs=new DBCommands(dbm);
			MapDataManager.genSqlsByMapData(context, mapRelation,sSQLs);
			sSQLs.executeUpdate();
		// Only the first relation key is passed on when updating the data map bill info.
		if (relationKeyList.size() > 0) {
			DataMapCenter.UpdateDataMapBillInfo(oData.getWorkItemID(), relationKeyList.get(0), oData.getMetaKey(), oData.getBillID(),
					oData.getIsNewBill());
		}

		MapDataManager.doBillFeedback(context, oData);
		
		// The mapping's in-memory batch is updated last, when one exists.
		if(mapRelation!=null)
		  mapRelation.updateBatch();
	}
	

	/**
	 * 源单检查: 本单作为源单时，检查有变动的行的下推量
	 * @param context
	 * @param oData
	 * @throws Throwable
	 */
	private static void checkMapSource(MBillContext context, BillDocument oData) throws Throwable {
		// Checks rows of this bill that other bills were pushed from. New bills are skipped, and
		// only rows whose focus value changed or which were deleted (see getChangeIDs) are
		// checked.
		MapMetaLinkedRelation metaRelation = null;

		if (oData.getIsNewBill()) {
			return;
		}

		String sIDs = getChangeIDs(context, oData);
		if (sIDs.length() == 0) {
			return;
		}

		// Creates and attaches an empty mapping when the document has none, so the downstream load
		// has a target.
		MapData mapData = oData.getMapData();
		if (mapData == null) {
			mapData = new MapData();
			oData.setMapData(mapData);
		}

		MapDataManager.loadMapDataByMultiRelationKey_Down(context, sIDs, mapData);

		// 先找出以本单为源单且有关注字段的映射行
		if (mapData != null) {

			MapItem mapItem = null;
			List<MapItem> listMapItems = new Vector<MapItem>();
			Set<Map.Entry<Integer, MapItem>> sets = mapData.entrySet();
			for (Map.Entry<Integer, MapItem> entry : sets) {
				mapItem = entry.getValue();
				// Items with source ID 0 have no source row to check.
				if (mapItem.getSrcID() == 0) {
					continue;
				}

				String relationKey = mapItem.getRelationKey();
				metaRelation = context.getMetaRelation(relationKey);
				if (oData.getMetaKey().equalsIgnoreCase(metaRelation.SrcBillKey)) {
					DataMapPrimaryInfo info = metaRelation.getPushPrimaryInfo();
					// Only relations whose push info has a focus field and whose source bill is
					// this bill are kept.
					if (info != null && info.hasFocus() && mapItem.getSrcBillID()==oData.getBillID()) {
						listMapItems.add(mapItem);
					}
				}
			}

			// 逐行检查源单关注字段值
			for (MapItem item : listMapItems) {
				metaRelation = context.getMetaRelation(item.getRelationKey());

				DataMapPrimaryInfo info = metaRelation.getPushPrimaryInfo();
				BKRowSet rstNeedData = oData.getRst(info.getPrimarySrcTableIndex());
	            String sRstStatus=rstNeedData.getRowSetStatus();
                // Filters the source table to this item's row; the saved status is restored
                // afterwards.
                rstNeedData.setFilter(info.getSrcPrimaryColumnName() + "=" + item.getSrcID());
				// The check runs only when that row exists and was updated or deleted.
				if (rstNeedData.bkSize() > 0 && (rstNeedData.rowUpdated() || rstNeedData.rowDeleted())) {
		
					checkSourceMapValue(context, oData, rstNeedData.bkGetBigDecimal(info.getSrcFocusColumnName()), info.getMaxPushValue(),info.getMapKey(),
							metaRelation.AllowOver);
				}
			    rstNeedData.setRowSetStatus(sRstStatus);
			}
		}
	}

	/**
	 * 下推情况检查，从tgtDoc到srcDoc
	 * @param ctx
	 * @param doc
	 * @param focusValue
	 * @param maxPushValueExp
	 * @param minPushValueExp
	 * @param overArrowExp
	 * @throws Throwable
	 */
	
	private static void checkMapValue(MBillContext ctx, BillDocument doc, BigDecimal focusValue, String maxPushValueExp, String minPushValueExp,String overArrowExp)
			throws Throwable {

		// 在源单上下文中计算表达式，结束时还原
		BillDocument oldDoc = ctx.getBillDoc();
		// The limit expressions are evaluated against the source document, so it is made current
		// and the caller's document put back before every return or throw.
		ctx.setBillDoc(doc);
		// When the allow-over expression is true, no limit is checked.
		if(ctx.evaluateBoolean(overArrowExp,""))
		{//超量允许
			ctx.setBillDoc(oldDoc);
			return;

		}
		if (maxPushValueExp != null && maxPushValueExp.length() > 0) {
			BigDecimal maxPushValue = VarUtil.toBigDecimal(ctx.evaluate(maxPushValueExp, "计算最大下推量"));
			// Example: focus 120 with a maximum of 100 fails; with focus 5 and a minimum of 10 the
			// next check fails.
			if (focusValue.compareTo( maxPushValue) > 0) {
				ctx.setBillDoc(oldDoc);
				throw new BKError(12345, "", "当前下推量:" + focusValue + ",超出最大下推量:" + maxPushValue);
			}
			
		}
		if (minPushValueExp != null && minPushValueExp.length() > 0) {
			BigDecimal minPushValue = VarUtil.toBigDecimal(ctx.evaluate(minPushValueExp, "计算最大下推量"));
			if (focusValue.compareTo( minPushValue) < 0) {
				ctx.setBillDoc(oldDoc);
				throw new BKError(12345, "", "当前下推量:" + focusValue + ",小于最小下推量:" + minPushValue);
			}
		}
		ctx.setBillDoc(oldDoc);
	}


	/**
	 * 源单下推量检查：最大下推量计算结果为负时报错
	 * 
	 * @param ctx
	 * @param doc
	 * @param srcFocusValue
	 * @param maxPushValueExp
	 * @param relationKey
	 * @param overArrowExp
	 * @throws Throwable
	 */
	private static void checkSourceMapValue(MBillContext ctx, BillDocument doc, BigDecimal srcFocusValue, String maxPushValueExp,
			String relationKey,String overArrowExp) throws Throwable {
		
		// Evaluates the source's max-push expression with this document current; only a negative
		// result fails. Example: a result of -10 stops the save, while 0 passes.
		BillDocument oldDoc = ctx.getBillDoc();
		ctx.setBillDoc(doc);
		if(ctx.evaluateBoolean(overArrowExp,"")) {//超量允许
			ctx.setBillDoc(oldDoc);
			return;
		}
		if (maxPushValueExp != null && maxPushValueExp.length() > 0) {
			BigDecimal maxPushValue = VarUtil.toBigDecimal(ctx.evaluate(maxPushValueExp, "计算最大下推量"));
			if (maxPushValue.signum()<0) {
				ctx.setBillDoc(oldDoc);
				throw new BKError(12345, "", "以当前单据作为源单的映射[" + relationKey + "]关注字段值:" + srcFocusValue + ",与已下推量偏差:"
						+ maxPushValue);
			}
		}
		ctx.setBillDoc(oldDoc);
	}

	// 保存映射对照数据
	private static void pSaveMapData(MBillContext context, BillDocument oData, String sPara) throws Throwable {

		// Rebuilds the SCM_MapTree push tree from the document's mapping rows, writes tree
		// changes, runs feedback and then updates both rowsets. Does nothing when the document has
		// no mapping rowset.
		DBManager dbm = context.getDBM();

		if (oData.rstMapData == null) {
			return;
		}
		BKRowSet rstMapData = oData.rstMapData;
		if (rstMapData.bkSize() > 0) {
			rstMapData.bkFirst();
		}

		BillMetaLinkedTable oDataTable = oData.getMetaTable();

		// A workflow status field must be stored somewhere; location 0 stops the save.
		if (oDataTable.MetaWorkFlow != null) {
			String statusFieldKey = oDataTable.MetaWorkFlow.StatusFieldKey;
			if (statusFieldKey != null && statusFieldKey.length() > 0) {
				BillMetaField oStatusFld = oDataTable.MetaFields.ItemNotNull(statusFieldKey);
				if (oStatusFld.getDBLocation() == 0) {
					throw new BKError(12345, "", "状态字段不存在");
				}
			}
		}

		// Visible rows mean mapping data is present; with none visible, pending changes such as
		// deletions are looked for under a temporary filter.
		Boolean bMapChanged = (rstMapData.bkSize() != 0);
		String sEdge = "";
		BillMetaEdgeCollection edges = null;
		String sOldFilter = null;
		// rstMapData数据保存前过滤条件，保存后恢复原过滤条件
		if (bMapChanged) {
			// Collects the edges named by the mapping rows' EdgeKey values.
			edges = MapCommon.getMapEdges(context.getBillMetaData(), rstMapData, "EdgeKey");
		} else {
			sOldFilter = rstMapData.getStrFilter();
			rstMapData.setFilter("AdFilterPendingRecords");
			bMapChanged = rstMapData.bkSize() != 0;
			if (bMapChanged) {
				edges = MapCommon.getMapEdges(context.getBillMetaData(), rstMapData, "EdgeKey");
			}
			rstMapData.setFilter(sOldFilter);
		}

		ArrayList<String> srcFldKeys = new ArrayList<String>(), tgtFldKeys = new ArrayList<String>();
		Integer lTgtRst = null;
		Boolean bTgtSingle = null;
		// 查询需要删除的rstMapData中的记录
		BKRowSet rstMapTree;
		// Without changes the document's existing tree is handed to feedback unchanged.
		if (!bMapChanged) {
			rstMapTree = oData.rstMapTree;
		} else {
			String sOldMapData = rstMapData.getStrFilter();
			// Loads every tree touching the affected detail rows; null means there are no detail
			// IDs, so nothing more runs.
			rstMapTree = pGetFeedBackMapTree(context, oData, edges);

			if (rstMapTree == null) {
				return;
			}
			// 将create时候的时候由于rstMapData中找不到对应数据，取空的rstMapTree，重新赋值
			oData.rstMapTree = rstMapTree;

			rstMapData.setFilter("adFilterPendingRecords");
			Boolean bRstMapDataChange = true;
			// When no row is pending, the tree was loaded but nothing is recalculated.
			if (rstMapData.bkIsBeforeFirst() && rstMapData.bkIsAfterLast()) {
				rstMapData.setFilter(sOldMapData);
				oData.rstMapData = rstMapData;
				bRstMapDataChange = false;
			}
			if (bRstMapDataChange) {
				RefParameter<BKRowSet> refRstMapTree = new RefParameter<BKRowSet>(rstMapTree);
				// Creates root nodes for parent details that have no tree yet; the reference may
				// come back holding a different rowset.
				pGenNewMapTreeRst(context, rstMapData, refRstMapTree);
				rstMapTree = refRstMapTree.getValue();
				Boolean bNewBill = true;// 是否为新开单据
				for (int lTableIndex = 1; lTableIndex <= oDataTable.GetTableCount(); lTableIndex++) {
					// The document counts as new only when every table filter is empty.
					bNewBill = (oData.getTableFilter(lTableIndex)).length() <= 0;
					if (!bNewBill) {
						break;
					}
				}

				String sNewBillDtlID = "";
				// 在此将新加的DetailID提出放入sNewBillDtlID
				if (!bNewBill) {
					// For existing bills, BillDtlIDs of inserted mapping rows are collected as
					// ";id;id" for pDeleteNode.
					rstMapData.bkFirst();
					while (!rstMapData.bkIsAfterLast()) {
						if (rstMapData.rowInserted()) {
							sNewBillDtlID = sNewBillDtlID + ";" + rstMapData.bkGetObject("BillDtlID");
						}
						rstMapData.bkNext();
					}
				}
				rstMapData.bkFirst();
				while (!rstMapData.bkIsAfterLast()) {
					if (bMapChanged) {
						sEdge = DBManager.getFldValue(rstMapData, "EdgeKey").toString();
						if (sEdge.length() > 0) {
							BillMetaEdge oEdge = BillMetaUtil.getBillMetaData().MetaEdgeCollection.Item(sEdge);
							oEdge.getFieldKeys(srcFldKeys, tgtFldKeys);
							lTgtRst = oEdge.getTgtTableIndex();
							bTgtSingle = oData.getMetaTable().IsSingleTable(lTgtRst);
						}
					}

					// 先更新已删除行，再插入
					if (rstMapData.rowDeleted()) {
						// Deleted mapping rows are applied first so their amounts are freed before
						// inserted or changed rows take them.
						pMapData2MapTree(context, rstMapData, rstMapTree, oData, lTgtRst, sNewBillDtlID);
						// rstMapTree就是树，最后放入到下推对照表里面
					}
					rstMapData.bkNext();
				}

				rstMapData.bkFirst();
				while (!rstMapData.bkIsAfterLast()) {
					if (bMapChanged) {
						sEdge = DBManager.getFldValue(rstMapData, "EdgeKey").toString();
						if (sEdge.length() > 0) {
							BillMetaEdge oEdge = BillMetaUtil.getBillMetaData().MetaEdgeCollection.Item(sEdge);
							oEdge.getFieldKeys(srcFldKeys, tgtFldKeys);
							lTgtRst = oEdge.getTgtTableIndex();
							bTgtSingle = oData.getMetaTable().IsSingleTable(lTgtRst);
						}
					}

					if (!rstMapData.rowDeleted()) {
						pMapData2MapTree(context, rstMapData, rstMapTree, oData, lTgtRst, sNewBillDtlID);
					}
					rstMapData.bkNext();
				}
				// With nested-set numbers starting at 1, TreeRight 2 picks out roots with no
				// children left; those rows are deleted.
				rstMapTree.setFilter("TreeRight=2");
				rstMapTree.bkBeforeFirst();
				while (rstMapTree.bkNext()) {
					rstMapTree.bkDeleteRow(); // 删除对照数据
				}
				rstMapTree.setFilter("");
				// 首先获取要删除的记录的SQL加入DBCommand
				DBCommands sSQLs = new DBCommands(dbm);
				// Generates and runs the tree changes before feedback runs.
				dbm.genSQLs(rstMapTree, "SCM_MapTree", sSQLs, null, null, null);
				sSQLs.executeUpdate();// 先执行
			}
		}
		// Feedback receives the updated tree and the table's numeric key.
		MBillMapFeedback.feedBack(context, rstMapTree, oData.getMetaTable().Key2ID, oData, sPara);
		if (bMapChanged) {
			rstMapData.setFilter(sOldFilter);
			oData.rstMapData = rstMapData;
			// 删除树节点
			for (BillMetaEdge edge : edges.values()) {
				// For each edge, tree rows of the target BillID are removed from the in-memory
				// tree and the batch updated.
				lTgtRst = edge.getTgtTableIndex();
				// 设置过滤条件 and 删除树节点
				rstMapTree.setFilter("BillID=" + DBManager.getFldValue(oData.getRst(lTgtRst.intValue()), "BillID"));
				while (!rstMapTree.bkIsAfterLast()) {
					rstMapTree.bkDeleteRow();
					rstMapTree.bkNext();
				}
				rstMapTree.bkUpdateBatch();
				rstMapTree.setFilter("");
			}

			// 后保存服务处理
			if (rstMapData.bkSize() != 0) {
				// Walks the mapping rows once more before the final batch update; each row with an
				// edge key reloads that edge's field keys.
				rstMapData.bkFirst();
			}
			while (!rstMapData.bkIsAfterLast()) {
				sEdge = (DBManager.getFldValue(rstMapData, "EdgeKey")).toString();
				if (sEdge.length() > 0) {
					BillMetaEdge oEdge = context.getBillMetaData().MetaEdgeCollection.Item(sEdge);
					oEdge.getFieldKeys(srcFldKeys, tgtFldKeys);
					lTgtRst = oEdge.getTgtTableIndex();
					bTgtSingle = oData.getMetaTable().IsSingleTable(lTgtRst);
				}

				rstMapData.bkNext();
			}
			// The mapping rowset's batch is updated last, with the original filter restored above.
			rstMapData.bkUpdateBatch();
		}
	}// End pSaveMapData

	/* 通过数据区域的Edge集合获取上游单据的对照额数据集合 */
	private static BKRowSet pGetFeedBackMapTree(MBillContext context, BillDocument oData, BillMetaEdgeCollection edges)
			throws Throwable {
		// Collects table indexes that hold edge target fields, gathers those tables' detail IDs
		// plus new and deleted ones from the mapping rows, and loads every SCM_MapTree node of any
		// tree containing those IDs. Returns null when no detail ID is found.
		DBManager dbm = context.getDBM();
		BillMetaFieldCollection oFlds = oData.getMetaTable().MetaFields;
		String sTblIndex = "";
		// A target field key that is not a field of this table is a configuration error and fails.
		for (BillMetaEdge edge : edges.values()) {
			ArrayList<String> asTgtFlds = edge.getTgtFieldKeys();
			for (Integer lIdx = 0; lIdx < asTgtFlds.size(); lIdx++) {
				if (asTgtFlds.get(lIdx).length() <= 0) {
					continue;
				}
				BillMetaField fld = oFlds.Item(asTgtFlds.get(lIdx));
				if (fld == null) {
					throw new BKError(12345, null, "在边界的目标字段中，没有找到该字段配置 #key=" + asTgtFlds.get(lIdx) + "# ");
				}
				Integer lTableIndex = fld.getDBLocation();
				// Indexes are joined as ";2;3"; the leading separator is removed below before
				// splitting.
				if (lTableIndex > 0 && sTblIndex.indexOf(lTableIndex.toString()) == -1) {
					sTblIndex = sTblIndex + ";" + lTableIndex;
				}
			}
		}// edge

		String[] asTblIndex = new String[0];
		if (sTblIndex.length() > 0) {
			sTblIndex = sTblIndex.substring(1);
			asTblIndex = StringUtil.splitHasNVL(sTblIndex, ";");
		}

		BKRowSet rstMapData = oData.rstMapData;
		ArrayList<Integer> asBillDtlID = new ArrayList<Integer>();
		for (Integer lIdx = 0; lIdx < asTblIndex.length; lIdx++) {
			BKRowSet rstData = oData.getRst(Integer.parseInt(asTblIndex[lIdx]));
			BillCommon.getBillDtlID(rstData, asBillDtlID, oData, Integer.parseInt(asTblIndex[lIdx]));
		}
		// IDs of new and deleted mapping rows are added too, so their trees are loaded.
		BillCommon.getDeleteNewDtlID(rstMapData, asBillDtlID);

		if (asBillDtlID.size() == 0) {
			return null;
		}

		String sDtlID = "";
		for (Integer lIdx = 0; lIdx < asBillDtlID.size(); lIdx++) {
			sDtlID = sDtlID + "," + asBillDtlID.get(lIdx);
		}
		if (sDtlID.length() > 0) {
			sDtlID = sDtlID.substring(1);
		}

		// Reuses the configured SCM_MapTree SELECT and adds a subquery so whole trees are loaded,
		// not just the matching nodes.
		String sSQL = MBillDoc.getLoadDataSQL(context,
				context.getBillMetaData().MetaOtherTables.Item("SCM_MapTree").getLinkedTable(), null, 1);

		sSQL = sSQL
				+ " where TreeID in (select TreeID from SCM_MapTree where "
				+ UtilSQL.genWhereClause(context.getEnv().getDBType(), "BillDtlID", sDtlID) + ")";
		return dbm.getResultSet(sSQL);
	}// End pGetFeedBackMapTree

	private static void pGenNewMapTreeRst(MBillContext context, BKRowSet rstMapData, RefParameter<BKRowSet> refRstMapTree)
			throws Throwable {
		// Gives a tree root to every parent detail that has no node for an edge's source focus.
		// Distinct edge keys are gathered first, then each edge's missing parents are passed to
		// MapCommon.newMapTreeRoot in one comma list.
		if (rstMapData.bkSize() > 0) {
			rstMapData.bkFirst();
		}
		String sEdge = "";
		String sAllEdge = "";

		BKRowSet rstMapTree = refRstMapTree.getValue();
		while (!rstMapData.bkIsAfterLast()) {
			sEdge = (String) DBManager.getFldValue(rstMapData, "EdgeKey");
			// Edge keys are collected as ";E1;E2" without repeats, then split.
			if (sAllEdge.indexOf(sEdge) == -1) {
				sAllEdge = sAllEdge + ";" + sEdge;
			}
			rstMapData.bkNext();
		}
		if (sAllEdge.length() > 0) {
			sAllEdge = sAllEdge.substring(1);
		}

		String[] asEdge = StringUtil.splitHasNVL(sAllEdge, ";");
		RefParameter<String> refFocus = new RefParameter<String>();
		RefParameter<String> refTgtFocus = new RefParameter<String>();

		for (int lEdgeIdx = 0; lEdgeIdx < asEdge.length; lEdgeIdx++) {
			sEdge = asEdge[lEdgeIdx];
			MapCommon.getFocus(context.getBillMetaData().MetaEdgeCollection.Item(sEdge), refFocus, refTgtFocus);
			String sFocus = refFocus.getValue();
			String sOldFilter = rstMapTree.getStrFilter();

			if (rstMapData.bkSize() > 0) {
				rstMapData.bkFirst();
			}

			String sNeedNewBillDtlID = "";
			while (!rstMapData.bkIsAfterLast()) {
				if (DBManager.getFldValue(rstMapData, "EdgeKey").equals(sEdge)) {
					Integer lParentBillDtlID = (Integer) DBManager.getFldValue(rstMapData, "BillDtlID");
					// A parent counts as covered when a tree node has its BillDtlID and the edge's
					// source focus.
					String sFilter = "BillDtlID=" + lParentBillDtlID + " and " + "Focus" + "='" + sFocus + "'";
					rstMapTree.setFilter(sFilter);
					if (rstMapTree.bkIsBeforeFirst() && rstMapTree.bkIsAfterLast()) {
						sNeedNewBillDtlID = sNeedNewBillDtlID + "," + lParentBillDtlID;
					}
				}
				rstMapData.bkNext();
			}

			// Example: parents 15 and 16 without nodes give "15,16" for one newMapTreeRoot call.
			if (sNeedNewBillDtlID.length() > 0) {
				sNeedNewBillDtlID = sNeedNewBillDtlID.substring(1);
				MapCommon.newMapTreeRoot(context, sEdge, sNeedNewBillDtlID, refRstMapTree, sFocus);
			}
			// The filter is restored on the rowset held by the reference, which newMapTreeRoot may
			// have replaced.
			refRstMapTree.getValue().setFilter(sOldFilter);
		}

	}

	// rstMapData数据通过重构rstMapTree
	private static void pMapData2MapTree(MBillContext context, BKRowSet rstMapData, BKRowSet rstMapTree,
			BillDocument oData, Integer lTgtRst, String sMapDataNewBillDtlid) throws Throwable {
		// Rows both deleted and inserted or updated are skipped.
		if (rstMapData.rowDeleted() && (rstMapData.rowInserted() || rstMapData.rowUpdated())) {
			return;
		}

		BKBookmark vDataBkmk = null;
		Boolean bDeleteNode = false;
		int lSonBillDtlID;
		// A live row reads its target detail ID and remembers the target row's bookmark; a deleted
		// row reads the original ID and is flagged for node deletion.
		if (!rstMapData.rowDeleted()) {
			lSonBillDtlID = rstMapData.bkGetInt("TgtBillDtlID");
			vDataBkmk = oData.getBookmark(lTgtRst, lSonBillDtlID);
		} else {
			lSonBillDtlID = Integer.parseInt(rstMapData.bkGetOriginalValue("TgtBillDtlID").toString());
			bDeleteNode = true;
		}

		BigDecimal cPush = BigDecimal.ZERO;
		// A deleted row pushes nothing, so its whole recorded amount is taken back.
		if (!rstMapData.rowDeleted()) {
			cPush = rstMapData.bkGetBigDecimal("Amount");
		}

		String sEdgeKey = (String) DBManager.getFldValue(rstMapData, "EdgeKey");
		BillMetaEdge oEdge = context.getBillMetaData().MetaEdgeCollection.Item(sEdgeKey);

		RefParameter<String> refFocus = new RefParameter<String>();
		RefParameter<String> refTgtFocus = new RefParameter<String>();

		MapCommon.getFocus(oEdge, refFocus, refTgtFocus);
		String sFocus = refFocus.getValue();// 焦点
		String sTgtFocus = refTgtFocus.getValue();// 目标焦点

		int lParentBillDtlID = (Integer) DBManager.getFldValue(rstMapData, "BillDtlID");

		// Limits the tree to the parent detail's nodes for this edge's source focus.
		String sFilter = "BillDtlID=" + lParentBillDtlID + " and " + "Focus" + "='" + sFocus + "'";
		rstMapTree.setFilter(sFilter);

		if (rstMapTree.bkIsBeforeFirst() && rstMapTree.bkIsAfterLast()) {// 找不到对应于树结构的数据
		}

		// 目前差异的点
		BigDecimal cChangePush = cPush.subtract(MapCommon.getTreePushedBySonDtlID(rstMapTree,
				lParentBillDtlID, lSonBillDtlID, sFocus, sTgtFocus));

		// The change is spread across the parent's nodes in order; each node takes what its min
		// and max allow and reduces the amount still to place. Example: amount 50 with 30 already
		// recorded gives a change of 20; if the first node can take 15, 5 remains for the next
		// node.
		rstMapTree.bkFirst();
		RefParameter<Integer> lSonNodeID = new RefParameter<Integer>();
		RefParameter<BigDecimal> cMinPush = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> cMaxPush = new RefParameter<BigDecimal>();

		while (!rstMapTree.bkIsAfterLast()) {
			// 下推的处理分摊到树的节点，所以有一个当前可下挂的概念
			BigDecimal cNodePushed = MapCommon.getNodePushedBySonDtlID(rstMapTree, lSonBillDtlID, sTgtFocus,
					lSonNodeID);
			int lParentID = rstMapTree.bkGetInt("MapDataID");

			// 得到下推量范围
			MapCommon.getNodeCanPush(oEdge, oData, lParentID, lSonNodeID.getValue().intValue(), cMinPush, cMaxPush);

			RefParameter<BigDecimal> refChangePush = new RefParameter<BigDecimal>();
			refChangePush.setValue(cChangePush);
			// 节点应该的下推量
			BigDecimal cNodePush = MapCommon.getDtlNewPushed(cNodePushed, refChangePush, cMinPush.getValue(),
					cMaxPush.getValue());

			cChangePush = refChangePush.getValue();
			// Writes the node's new share, creating, updating or deleting the child node.
			setNodePushedBySonDtlID(context, oData, rstMapTree, oEdge, lSonBillDtlID, vDataBkmk, cNodePush, sTgtFocus,
					lTgtRst, bDeleteNode, sMapDataNewBillDtlid);
			if (rstMapTree.bkIsAfterLast()) {
				break;
			}
			rstMapTree.bkNext();
		}

		// A remainder left after all nodes is an over-push; it is allowed only when the edge's
		// CanBeOverFormula evaluates true.
		if (cChangePush.signum() != 0) {
			String sSrcBillCaption = BillMetaUtil.getBillMetaData().MetaTables.Item(oEdge.SrcBillKey).Caption;
			String sTgtBillCaption = BillMetaUtil.getBillMetaData().MetaTables.Item(oEdge.TgtBillKey).Caption;
			Boolean bCanPush = context.getMidExp().evaluateBoolean(oEdge.CanBeOverFormula,
					"计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "是否可超量下推");
			if (!bCanPush) {
				throw new BKError(12345, "", "不可以超量下推");
			}
			rstMapTree.bkFirst();

			BigDecimal cNodePushed = MapCommon.getNodePushedBySonDtlID(rstMapTree, lSonBillDtlID, sTgtFocus,
					lSonNodeID);
			// An allowed remainder is added on top of the first node's current share.
			setNodePushedBySonDtlID(context, oData, rstMapTree, oEdge, lSonBillDtlID, vDataBkmk,
					cChangePush.add(cNodePushed), sTgtFocus, lTgtRst, bDeleteNode, sMapDataNewBillDtlid);
		}
	}// end pMapData2MapTree

	// 更新MapTree节点的下推量
	private static void setNodePushedBySonDtlID(MBillContext context, BillDocument oData, BKRowSet rstMapTree,
			BillMetaEdge oEdge, Integer lSonBillDtlID, BKBookmark vDataBkmk, BigDecimal cPushed, String sFocus,
			Integer lTgtRst, Boolean bDeleteNode, String sMapDataNewBillDtlid) throws Throwable {
		// Finds the child of the current node for one target detail and focus and gives it the new
		// amount. No child inserts one, one child is updated or deleted, two children fail. The
		// caller's filter and bookmark are restored afterwards.
		Integer lParentNodeID = rstMapTree.bkGetInt("MapDataID");

		String sOldFilter = rstMapTree.getStrFilter();
		BKBookmark vOldBkmk = rstMapTree.getBookMark();

		String sNewFilter = "ParentID=" + rstMapTree.bkGetInt("MapDataID") + " and " + "BillDtlID" + "="
				+ lSonBillDtlID + " and " + "Focus" + "='" + sFocus + "'";
		rstMapTree.setFilter(sNewFilter);

		if (rstMapTree.bkSize() == 0) {
			pNewNode(context, oData, rstMapTree, lParentNodeID, vDataBkmk, oEdge.Key2ID, cPushed, lTgtRst);
		} else if (rstMapTree.bkSize() == 1) {// 当前插入
			// A child is changeable only while it is a leaf, meaning TreeLeft equals TreeRight -
			// 1; otherwise something was pushed from it.
			if (rstMapTree.bkGetInt("TreeLeft") != rstMapTree.bkGetInt("TreeRight") - 1) {
				throw new BKError(12345, "", "已经下推过,不能修改或删除");
			}

			// A zero amount on a deleted mapping row removes the node; any other case stores the
			// amount.
			if ((cPushed.signum() == 0) && bDeleteNode) {
				pDeleteNode(rstMapTree, rstMapTree.bkGetInt("MapDataID"), sMapDataNewBillDtlid);
			} else {
				rstMapTree.bkUpdateObject("Amount", cPushed);
			}
		} else if (rstMapTree.bkSize() == 2) {// 当前插入两个节点
			// 相同节点用了多个边下推-不可解决
			throw new BKError(12345, "", "相同的节点不能使用不同的边向同一节点下推");
		}
		rstMapTree.setFilter(sOldFilter);
		// The saved bookmark is restored only when the restored filter shows rows.
		if (rstMapTree.bkSize() > 0) {
			rstMapTree.setBookMark(vOldBkmk);
		}
	}// end setNodePushedBySonDtlID
	/**
	 * Inserts a child as the last child of the parent in nested-set order: the parent and nodes to
	 * its right move up by 2, and the new node takes the parent's old right value. Example: parent
	 * 1 to 4 with one child at 2 to 3 becomes 1 to 6 and the new node gets 4 to 5.
	 */
	private static void pNewNode(MBillContext context, BillDocument oData, BKRowSet rstMapTree, Integer lParentNodeID,
			BKBookmark vDataBkmk, Integer lEdgeID, BigDecimal cPushed, Integer lTgtRst) throws Throwable {
		Integer lRight;
		Integer lTreeID;
		String strSort;

		rstMapTree.setFilter("MapDataID=" + lParentNodeID);
		lRight = rstMapTree.bkGetInt("TreeRight");
		lTreeID = rstMapTree.bkGetInt("TreeID");

		// Nodes with TreeRight at or above the parent's right include the parent itself and every
		// node to its right in the same tree.
		rstMapTree.setFilter("TreeID" + "=" + lTreeID + " and " + "TreeRight" + ">=" + lRight);

		// 为新节点腾出位置：右侧节点的左右值各加2
		strSort = rstMapTree.bkGetSort();
		// Sorting is cleared while numbers change so rows do not reorder during the walk; the old
		// sort is restored afterwards.
		rstMapTree.bkSort("");
		rstMapTree.bkFirst();
		while (!rstMapTree.bkIsAfterLast()) {
			// Only lefts beyond the parent's right move; the parent's own left stays.
			if (rstMapTree.bkGetInt("TreeLeft") > lRight) {
				rstMapTree.bkUpdateObject("TreeLeft", rstMapTree.bkGetInt("TreeLeft") + 2);
			}
			if (rstMapTree.bkGetInt("TreeRight") >= lRight) {
				rstMapTree.bkUpdateObject("TreeRight", rstMapTree.bkGetInt("TreeRight") + 2);
			}
			rstMapTree.bkNext();
		}
		rstMapTree.bkSort(strSort);

		// 插入新的
		rstMapTree.bkInsertRow();
		// The new node gets a fresh ID from MapCommon.getMapID.
		rstMapTree.bkUpdateObject("MapDataID", MapCommon.getMapID(context));
		rstMapTree.bkUpdateObject("TreeID", lTreeID);
		rstMapTree.bkUpdateObject("EdgeID", lEdgeID);
		rstMapTree.bkUpdateObject("BillType", oData.getMetaTable().Key2ID);

		// 修改当前记录指针
		oData.setBookmark(lTgtRst, vDataBkmk);

		// The target rowset was moved to the detail row by setBookmark above, so BillID comes from
		// that row.
		rstMapTree.bkUpdateObject("BillID", oData.getRst(lTgtRst).bkGetObject("BillID"));

		// Tables without a BillDtlID field store the BillID in the node's BillDtlID.
		if (!oData.getMetaTable().hasBillDtlIDField(lTgtRst)) {
			rstMapTree.bkUpdateObject("BillDtlID", oData.getRst(lTgtRst).bkGetObject("BillID"));

		} else {
			rstMapTree.bkUpdateObject("BillDtlID", oData.getRst(lTgtRst).bkGetObject("BillDtlID"));
		}
		rstMapTree.bkUpdateBigDecimal("Amount", cPushed);
		rstMapTree.bkUpdateObject("ParentID", lParentNodeID);
		rstMapTree.bkUpdateObject("TreeLeft", lRight);
		rstMapTree.bkUpdateObject("TreeRight", lRight + 1);

		BillMetaEdge oEdge = context.getBillMetaData().MetaEdgeCollection.getItemByID(lEdgeID);
		RefParameter<String> refSrcFocus = new RefParameter<String>();
		RefParameter<String> refTgtFocus = new RefParameter<String>();
		MapCommon.getFocus(oEdge, refSrcFocus, refTgtFocus);
		// The node's focus is the edge's target focus.
		rstMapTree.bkUpdateObject("Focus", refTgtFocus.getValue());
	}

	/**
	 * Removes a node and closes its gap: every left or right above the node's right moves down by
	 * 2. Example: removing leaf 4 to 5 under parent 1 to 6 makes the parent 1 to 4.
	 */
	private static void pDeleteNode(BKRowSet rstMapTree, Integer lNodeID, String sMapDataNewBillDtlid) throws Throwable {
		Integer lRight;

		rstMapTree.setFilter("MapDataID=" + lNodeID);
		lRight = rstMapTree.bkGetInt("TreeRight");

		// 更新右指针
		rstMapTree.setFilter("TreeID" + "=" + rstMapTree.bkGetInt("TreeID"));
		// Sorting is cleared during the renumbering and restored afterwards.
		String strSort = rstMapTree.bkGetSort();
		rstMapTree.bkSort("");

		while (!rstMapTree.bkIsAfterLast()) {
			if (rstMapTree.bkGetInt("TreeLeft") > lRight) {
				rstMapTree.bkUpdateObject("TreeLeft", rstMapTree.bkGetInt("TreeLeft") - 2);
			}
			if (rstMapTree.bkGetInt("TreeRight") > lRight) {
				rstMapTree.bkUpdateObject("TreeRight", rstMapTree.bkGetInt("TreeRight") - 2);
			}
			rstMapTree.bkNext();
		}
		rstMapTree.bkSort(strSort);

		// 删除行
		rstMapTree.setFilter("MapDataID=" + lNodeID); // 过滤出要删除的行

		// The node is found again by its ID after the renumbering, then deleted.
		rstMapTree.bkDeleteRow();

		rstMapTree.bkNext();
	}

	/**
	 * 加载单据的映射树数据，并汇总成映射数据
	 * 
	 * @param context
	 * @param doc
	 * @param bHaveSelf
	 * @throws Throwable
	 */
	public static void loadMapData(MBillContext context, BillDocument doc, Boolean bHaveSelf) throws Throwable {
		// Loads the document's push tree and, unless bHaveSelf is true, sums its non-root nodes
		// into fresh mapping rows. Mapping rows are keyed by edge, target detail and parent
		// detail; nodes with the same key add their amounts. Example: two nodes of 10 and 5 give
		// one row of 15.
		if (bHaveSelf == null)
			bHaveSelf = false;

		String sTableFilter = doc.getTableFilter(2);
		// A detail filter of "BillDtlID<>0" stops loading before anything changes.
		if ("BillDtlID<>0".equalsIgnoreCase(sTableFilter)) {
			return;
		}

		DBManager dbm = context.getDBM();
		BillMetaData oMetaData = context.getBillMetaData();
		// Adds the SCM_MapTree table definition to the metadata when it is missing.
		if (!oMetaData.MetaOtherTables.exists("SCM_MapTree")) {
			// 通过代码的方式添加SCM_MapTree表的配置信息.
			MBillCommon.addMapTreeConfig(oMetaData);
		}

		// Mapping rows are rebuilt from scratch on every load.
		doc.rstMapData = MapCommon.createMapDataRst();

		BillMetaLinkedTable mapTreeTable = oMetaData.MetaOtherTables.Item("SCM_MapTree").getLinkedTable();
		int lTableIndex = 1;
		BillMetaTablePropItem propItem = mapTreeTable.getTablePropItem(lTableIndex);
		// When table 1 of the map tree definition has no name, table 2 is used.
		if (StringUtil.isEmpty(propItem.TableName)) {
			lTableIndex = 2;
		}

		String sSQL = MBillDoc.getLoadDataSQL(context, mapTreeTable, null, lTableIndex);
		// Loads every node of any tree that contains a node matching the document's filter.
		sSQL = sSQL + " where " + "TreeID" + " in (select " + "TreeID" + " from " + "SCM_MapTree"
				+ " where " + doc.getFilter() + ")";

		BKRowSet rstMapTree = dbm.getResultSet(sSQL);

		doc.rstMapTree = rstMapTree;
		if (bHaveSelf) {
			return;
		}

		String sOldTreeFilter = rstMapTree.getStrFilter();
		// Root nodes have TreeLeft 1, so this filter keeps the document's non-root nodes.
		String sFilter = doc.getFilter() + " and " + "TreeLeft" + "<>1";

		rstMapTree.setFilter(sFilter);
		// No such nodes means there is nothing to sum.
		if (rstMapTree.bkIsBeforeFirst() || rstMapTree.bkIsAfterLast()) {// 无搜到的
			rstMapTree.setFilter(sOldTreeFilter);
			return;
		}

		BKRowSet rstMapData = doc.rstMapData;
		// 汇总更新mapData
		rstMapTree.bkFirst();
		while (!rstMapTree.bkIsAfterLast()) {

			// Nodes whose EdgeID no longer names an edge are skipped.
			BillMetaEdge oEdge = oMetaData.MetaEdgeCollection.getItemByID(rstMapTree.bkGetInt("EdgeID"));
			if (oEdge == null) {
				rstMapTree.bkNext();
				continue;
			}
			String sEdge = oEdge.Key;

			int tableIndex = oEdge.getTgtTableIndex();

			boolean hasBillDtlIDField = doc.getMetaTable().hasBillDtlIDField(tableIndex);

			BKRowSet rstData = doc.getRst(tableIndex);

			rstData.bkFirst();

			// Finds the target row by BillDtlID, or by BillID when the table has no BillDtlID
			// field.
			if (!hasBillDtlIDField) {
				rstData.bkFind("BillID=" + rstMapTree.bkGetInt("BillID"), null, null, null);
			} else {
				rstData.bkFind("BillDtlID=" + rstMapTree.bkGetInt("BillDtlID"), null, null, null);
			}

			if (rstMapTree.bkIsAfterLast()) {
				rstMapTree.bkNext();
				continue;
			}

			// The primary ID of the target table's current row becomes the mapping row's
			// TgtBillDtlID.
			int primaryID = doc.getPrimaryID(tableIndex);
			BKBookmark lBkmk = rstMapTree.getBookMark();

			// 取父节点的分录ID
			rstMapTree.setFilter("MapDataID=" + rstMapTree.bkGetInt("ParentID"));
			// The tree is briefly filtered to the parent node to read its detail ID, then the
			// filter and bookmark are restored.
			Integer lParentDtlID = rstMapTree.bkGetInt("BillDtlID");
			rstMapTree.setFilter(sFilter);
			rstMapTree.setBookMark(lBkmk);

			rstMapData.setFilter("EdgeKey='" + sEdge + "' and " + "TgtBillDtlID" + "=" + primaryID + " and "
					+ "BillDtlID" + "=" + lParentDtlID);
			// A new mapping row is inserted only when none with the same key exists; otherwise the
			// found row's amount grows.
			if (rstMapData.bkIsBeforeFirst() && rstMapData.bkIsAfterLast()) {
				rstMapData.bkInsertRow();
			}

			rstMapData.bkUpdateObject("EdgeKey", sEdge);
			rstMapData.bkUpdateInt("TgtBillDtlID", primaryID);
			rstMapData.bkUpdateInt("TableIndex", tableIndex);
			// Adds this node's amount to what the row already holds; Money is reset to zero.
			rstMapData.bkUpdateObject("Amount",
					rstMapData.bkGetBigDecimal("Amount").add(rstMapTree.bkGetBigDecimal("Amount")));
			rstMapData.bkUpdateBigDecimal("Money", BigDecimal.ZERO);

			// 使用父级单据信息
			rstMapTree.setFilter("MapDataID=" + rstMapTree.bkGetInt("ParentID"));
			// BillType and BillID come from the parent node, so the mapping row describes the
			// upstream bill.
			rstMapData.bkUpdateObject("BillType", rstMapTree.bkGetObject("BillType"));
			rstMapData.bkUpdateObject("BillID", rstMapTree.bkGetObject("BillID"));
			rstMapData.bkUpdateObject("BillDtlID", lParentDtlID);
			rstMapTree.setFilter(sFilter);

			rstMapTree.setBookMark(lBkmk);
			rstMapTree.bkNext();
		}

		// 删除上下游非本单或分录的数据
		rstMapTree.setFilter(sFilter);
		// The document's non-root nodes still under sFilter are deleted from the in-memory tree
		// before its batch is updated.
		while (!rstMapTree.bkIsAfterLast()) {
			rstMapTree.bkDeleteRow();
			rstMapTree.bkNext();
		}
		rstMapTree.bkUpdateBatch();
		rstMapTree.setFilter(sOldTreeFilter);

		rstMapData.setFilter("");
		rstMapData.bkUpdateBatch();
	}

	/**
	 * Sorts each table's rowset by its requested sort SQL and records that SQL, blank included, as
	 * the load sort.
	 */
	private static void pSortRstBySubTotal(BillDocument oBillDoc) throws Throwable {
		BillMetaLinkedTable oMetaTable = oBillDoc.getMetaTable();
		String sSort = "";//参数初始化
		Integer lTableIndex = 1;
		
		//对每个表都是用排序，确保排序的准确性
		while (lTableIndex <= oMetaTable.GetTableCount()) {
			sSort = oBillDoc.GetNeedSortSQL(lTableIndex);//GetNeedSortSQL是BillDocument的方法,用来取排序的语句
			
			// Tables without a requested sort keep their order.
			if(!StringUtil.isBlankOrNull(sSort)){
				oBillDoc.getRst(lTableIndex).bkSort(sSort);
			}
			
			oBillDoc.SetLoadSortSQL(lTableIndex, sSort);//SetLoadSortSQL是BillDocument的方法
			lTableIndex++;
		}
	}

	/**
	 * Builds one in-memory rowset over all virtual fields plus TblExIdx and BkmkEx, fills it from
	 * each extra table's load SQL, loads the matching source rows into those extra slots, and
	 * stores the result in the last regular table slot.
	 */
	private static void pLoadVirtualData(MBillContext context, BillDocument oData) throws Throwable {
		HashMap<String, String> colVFld2TableFld;
		BillMetaLinkedTable oTable = oData.getMetaTable();
		BKRowSet rstV = new BKRowSet();
		// The first field must be the primary field of the last regular table; otherwise the load
		// stops with a BKError.
		if (!oTable.MetaFields.Item(0).equals(oTable.PropItems.Item(oTable.GetTableCount()).GetPrimaryField())) {
			throw new BKError(12345, "", "\u7b2c1\u4e2a\u5b57\u6bb5\u5e94\u8be5\u662f\u4e3b\u5173\u952e\u5b57\u6bb5");
		}

		RowSetMetaData md = new RowSetMetaDataImpl();
		// Two more columns than fields: TblExIdx holds the extra table index, BkmkEx the bookmark
		// of the source row.
		md.setColumnCount(oTable.MetaFields.Count() + 2); // 多两个字段：表索引和行索引 TblExIdx,BkmkEx
		// 1 生成rstV的结构
		Integer lFldCount = 1;// 新增的索引位置
		// Each field defines its own column, starting at column 1.
		for (BillMetaField oFld : oTable.MetaFields.values()) {
			oFld.GenerateADOField(md, lFldCount);
			lFldCount += 1;
		}
		md.setColumnName(lFldCount, "TblExIdx");
		md.setColumnType(lFldCount, Types.INTEGER);
		md.setColumnTypeName(lFldCount, BKRowSetUtil.GetsqlTypeName(Types.INTEGER));

		md.setColumnName(lFldCount + 1, "BkmkEx");
		md.setColumnType(lFldCount + 1, Types.INTEGER);
		md.setColumnTypeName(lFldCount + 1, BKRowSetUtil.GetsqlTypeName(Types.INTEGER));

		rstV.setMetaData(md);
		rstV.setReadOnly(false);
		// 2 填充数据
		colVFld2TableFld = new HashMap<String, String>();
		MBillMigrate oMigrate = new MBillMigrate();
		HashMap<String, String> colLoadSQL = oMigrate.detailVirtualLoadDataSQLs(context, oTable);
		// Extra tables use indexes after GetTableCount up to GetTableExCount.
		for (int l = oTable.GetTableCount() + 1; l <= oTable.GetTableExCount(); l++) {
			BillMetaBillMgt oBillMgt = oTable.MetaBillMgts.Item(oTable.getTablePropItemEx(l).Key);
			// sLoadSQL的格式：目标字段列表;查询语句
			String sLoadSQL = colLoadSQL.get(oBillMgt.Key);
			// The load text is split at the first ";". Example: "ID,Qty;select ID,Qty from X"
			// gives targets [ID, Qty] and the SQL after the ";".
			Integer lPos = sLoadSQL.indexOf(";");
			String[] asTgtFld;
			asTgtFld = StringUtil.split(StringUtil.left(sLoadSQL, lPos), ",");
			sLoadSQL = StringUtil.mid(sLoadSQL, lPos + 1);

			BKRowSet rstMgtData = context.getDBM().getResultSet(sLoadSQL);

			RefParameter<String> refsFirstSrcFld = new RefParameter<String>();
			String sSqlTmp = pLoadVirtualData_GetTableSQL(context, oData, l, colVFld2TableFld, refsFirstSrcFld);
			// Source rows are limited to those whose first source column appears in the load
			// query's results.
			String sSQL = sSqlTmp + " where " + refsFirstSrcFld.getValue() + " in (select " + refsFirstSrcFld.getValue() + " from (" + sLoadSQL + ") s)";

			BKRowSet rstTable = context.getDBM().getResultSet(sSQL);
			oData.setRst(l, rstTable);
			rstMgtData.bkFirst();
			while (!rstMgtData.bkIsAfterLast()) {
				rstV.bkInsertRow();
				// Column 1 always fills the first virtual field; the loop below then also maps
				// column m+1 to target m.
				rstV.bkUpdateObject(1, rstMgtData.bkGetObject(1));// 最小下标从1开始
				Integer m = 0;
				while (m < asTgtFld.length) {
					// Null values are stored as 0.
					if (rstMgtData.bkGetObject(m + 1) == null)
						rstV.bkUpdateObject(asTgtFld[m], 0);
					else
						rstV.bkUpdateObject(asTgtFld[m], rstMgtData.bkGetObject(m + 1));// 最小下标从1开始
					m++;
				}

				rstV.bkUpdateObject("TblExIdx", l);
				// A row without a usable first value stops the load with a BKError.
				if (rstV.bkGetObject(1) == null || rstV.bkGetInt(1) == 0) {
					throw new BKError(12345, "", "\u7b2c1\u4e2a\u5b57\u6bb5\u7684\u503c\u4e0d\u80fd\u4e3a\u7a7a");
				}
				// Filters the source rows to this key so the bookmark points at the matching
				// source row.
				rstTable.setFilter(rstTable.getColumnName(1) + "=" + rstV.bkGetInt(1));
				rstV.bkUpdateObject("BkmkEx", rstTable.getBookMark());
				rstMgtData.bkNext();
			}
			rstTable.setFilter("");
		}

		// The mapping from table index and upper-cased target column to source column is attached
		// to the document.
		oData.colVFld2TableFld = colVFld2TableFld;
		rstV.bkUpdateBatch();
		// Stored in the last regular table slot; pLoadDataFromVirtualMgt reads it from there.
		oData.setRst(oTable.GetTableCount(), rstV);
	}

	private static String pLoadVirtualData_GetTableSQL(MBillContext context, BillDocument oData, int lTableIndex, HashMap<String, String> colVFld2TableFld, RefParameter<String> sFirstSrcFld) throws Throwable {
		String sColumns;
		Integer lFld;
		BillMetaField oSrcFld;
		String sSQL;
		BillMetaLinkedTable oMgtTable = oData.getMetaTable();
		BillMetaBillMgt oBillMgt = oMgtTable.MetaBillMgts.Item(oMgtTable.getTablePropItemEx(lTableIndex).Key);
		BillMetaLinkedTable oSrcTable = context.getMetaTable(oBillMgt.SrcBillKey);
		RefParameter<String[]> refasSrcFld = new RefParameter<String[]>();
		RefParameter<String[]> refasTgtFld = new RefParameter<String[]>();
		RefParameter<BillMetaField[]> refaoSrcFld = new RefParameter<BillMetaField[]>();
		RefParameter<BillMetaField[]> refaoTgtFld = new RefParameter<BillMetaField[]>();
		RefParameter<BillMetaMgtField[]> refaoMgtFld = new RefParameter<BillMetaMgtField[]>();
		// Returns how many field pairs are configured, filling parallel arrays of source and
		// target fields.
		Integer lCount = oBillMgt.getFieldKeys(context.getEnv(), oMgtTable, refasSrcFld, refasTgtFld, refaoSrcFld, refaoTgtFld, refaoMgtFld);
		BillMetaField[] aoSrcFld = refaoSrcFld.getValue();
		BillMetaField[] aoTgtFld = refaoTgtFld.getValue();

		sColumns = "";
		lFld = 0;
		while (lFld < lCount) {
			oSrcFld = aoSrcFld[lFld];
			if(oSrcFld != null){
				// Only source fields stored in the management's prime table become columns.
				if (oSrcFld.getDBLocation() == oBillMgt.PrimeTableIndex) {
					sColumns = sColumns + "," + oSrcFld.DBColumnName;
					// The key is table index plus upper-cased target column. Example: index 3 and
					// target "qty" give "3QTY".
					colVFld2TableFld.put(lTableIndex + aoTgtFld[lFld].DBColumnName.toUpperCase(), oSrcFld.DBColumnName);//目标字段名转为大写
				}
			}
			// The first source field's column is returned even when its field lies outside the
			// prime table.
			if (lFld == 0)
				sFirstSrcFld.setValue(aoSrcFld[0].DBColumnName);
			lFld++;
		}
		// substring(1) removes the leading comma of the column list.
		sSQL = "select " + sColumns.substring(1) + " from " + oSrcTable.PropItems.Item(oBillMgt.PrimeTableIndex).TableName;
		return sSQL;
	}

	/**
	 * Loads a report either directly or through the item-grouped tree path. paras: [1] grid (-1),
	 * [2] current page (0), [3] page count (0), [4] all data (true); defaults in brackets.
	 */
	private static void pLoadReport(MBillContext context, BillDocument oSrcData, String sPara) throws Throwable {
		BillDocument oBillData = oSrcData;
		BillMetaLinkedTable oTable = oBillData.getMetaTable();
		ParaCollection oParaDictionary = oSrcData.paraDictionary;
		String[] paras = VarUtil.toString(sPara).split(",");
		int nGrid = paras.length > 1 ? VarUtil.toInt(paras[1]) : -1;
		int nCurPage = paras.length > 2 ? VarUtil.toInt(paras[2]): 0;
		int nPageCount = paras.length > 3 ? VarUtil.toInt(paras[3]): 0;
        boolean bAllData = paras.length > 4 ? VarUtil.toBoolean(paras[4]): true;
        
		String sGatherAngle;
		
		// Without a GatherAngle parameter the report loads directly.
		if(oParaDictionary.exists("GatherAngle")){
			sGatherAngle = oParaDictionary.get("GatherAngle"); 
			BillMetaField oItemFld;
			oItemFld = oTable.MetaFields.Item(sGatherAngle);
			// A gather field that is not an item ID field also loads directly, with default
			// paging.
			if (oItemFld.FieldType != EBillFieldType.ebftItemID) { // 不是ItemID字段，不归集，直接返回数据
				pLoadRptObject(context, oBillData);
				return;
			}
			
			String sParaValue;
			// Builds the parameter string for pLoadRptData. Example: GatherAngle "Cust", code
			// field "CustCode", Code "A,B", SumArrangement 2 and no OnlyShowSum give
			// "Cust,CustCode,A,B,2,1".
			sParaValue = oItemFld.Key;
			for (BillMetaField oFld : oTable.MetaFields.values()) {
				if (oFld.FieldType == EBillFieldType.ebftItemProp && oFld.getItemKey().equalsIgnoreCase(oItemFld.getItemKey())
						&& oFld.getItemPropKey().equalsIgnoreCase("Code")) {
					sParaValue = sParaValue + "," + oFld.Key;
					break;
				}
			}
			
			if(oParaDictionary.exists("Code")){
				// The Code parameter needs two comma parts, a start and an end.
				String[] vValue = StringUtil.splitHasNVL(oParaDictionary.get("Code"), ",");
				sParaValue = sParaValue + "," + vValue[0] + "," + vValue[1];
			}else{//没有这2个参数时传空值
				sParaValue = sParaValue + "," + "" + "," + "";
			}
			
			Integer sArrangement = 0;
			// SumArrangement must be an integer text; 0 means no grouping.
			if (oParaDictionary.exists("SumArrangement")) {
				sArrangement = Integer.parseInt(oParaDictionary.get("SumArrangement"));
				sParaValue = sParaValue + "," + sArrangement;
			} else {
				sParaValue = sParaValue + ",0";
			}
			
			if (oParaDictionary.exists("OnlyShowSum")) {
				sParaValue = sParaValue + "," + oParaDictionary.get("OnlyShowSum"); 
			} else {
				sParaValue = sParaValue + ",1";
			}

			// Arrangement 0 skips the tree path and loads with the caller's paging.
			if (sArrangement == 0) {
				pLoadRptObject(context, oBillData, nGrid, nCurPage, nPageCount, bAllData);
				return;
			} else {
				pLoadRptData(context, oSrcData, sParaValue);
			}
		}else{
			pLoadRptObject(context, oBillData, nGrid, nCurPage, nPageCount, bAllData);
			return;
		}
	}
	
	private static void pLoadRptObject(MBillContext context, BillDocument oBillData) throws Throwable {
		// Loads every table; with all data the grid and page values are not used to pick tables.
		pLoadRptObject(context, oBillData, 0, 1, 0, true);
	}
	/**
	 *  加载报表对象
	 *
	 * @param context	上下文对象
	 * @param oBillData	单据文档对象
	 * @param nGrid 要加载的表格索引
	 * @param curPage 当前页索引
	 * @param pageCount 总页数，小于1时重新计算
	 * @param bAllData 是否加载全部表格
	 * @throws Throwable
	 */
	private static void pLoadRptObject(MBillContext context, BillDocument oBillData, int nGrid, int curPage, int pageCount, boolean bAllData) throws Throwable {

		BillMetaLinkedTable	oTable		=	oBillData.getMetaTable();
		BillMetaData	oMetaData	=	context.getBillMetaData();
		// First recalculates the balance table behind the report's source table, if there is one.
		pBalanceCount(context, oBillData, "", "");

		Integer	lDBType = context.getDBType();
		RefParameter<Boolean> hasFillFilter = new RefParameter<Boolean>();
		String	sSQL;
		String	sFilter;
		String	sBalancePoint = "";
		String  sBalanceKey;
		Integer lTableIndex = 1;
		while(lTableIndex <= oTable.GetTableCount()){
			if(oTable.getTableName(lTableIndex).length() > 0){
				// With bAllData false, tables shown in other grids are skipped.
				int nGridIndex = oBillData.getMetaTable().GetGridIndexByTableIndex(lTableIndex);
				if (!bAllData && nGridIndex!=nGrid){
					lTableIndex++;

					continue;
				}

				sBalanceKey	=	oTable.PropItems.Item(lTableIndex).getBalanceKey();

				// A balance key naming a detail-virtual table builds the table from virtual data
				// instead of SQL.
				if((oMetaData.MetaTables.exists(sBalanceKey)) && (oMetaData.MetaTables.Item(sBalanceKey).TableType == EBillTableType.ebttDetailVirtual)){

					pLoadDataFromVirtualMgt(context, oBillData, lTableIndex, sBalanceKey);
				}
				else{
					// WithoutFilter tables ignore the document filter.
					sFilter		=	(oTable.WithoutFilter ? "" : oBillData.getTableFilter(lTableIndex));

					// Replaces the DB2-style "Date(current timestamp)" with sysdate on Oracle and
					// getdate() on SQL Server and Sybase.
					if(lDBType == EnumDBType.edbtOracle_V){
						sFilter = sFilter.replace("Date(current timestamp)","sysdate");
					}
					else if(lDBType == EnumDBType.edbtSQLServer_V || lDBType == EnumDBType.edbtSybase_V){
						sFilter = sFilter.replace("Date(current timestamp)","getdate()");
					}

					// 此处为参照数据准备字段提供方法
					BillMetaFieldCollection	oDicFlds = new BillMetaFieldCollection();
					
					hasFillFilter.setValue(false);
					// hasFillFilter is reset before each table so one table's grouped SQL does not
					// affect the next.
					sSQL = MBillDoc.loadReportSQL(context, oTable, lTableIndex, sFilter, hasFillFilter, oDicFlds);

					if(lDBType == EnumDBType.edbtOracle_V){
						sSQL	=	sSQL.replace("cast(NULL as varchar(200)) as","cast(' ' as varchar(200)) as");
					}

					// The filter is appended only when the report SQL did not already embed it;
					// the rights filter is appended in both cases.
					if (sFilter.length() > 0 && !hasFillFilter.getValue()){

						sSQL	=	sSQL + " " + context.getDBM().SQLWhereClause(new String[]{sFilter,ItemUtil.getItemDBRightsFilter(context,oTable,lTableIndex,false,null)});
					}
					else{
						sSQL	=	sSQL + " " + context.getDBM().SQLWhereClause(new String[]{ItemUtil.getItemDBRightsFilter(context,oTable,lTableIndex,false,null)});
					}
					sSQL = ItemUtil.convertDBRightsSQL(context,sSQL);
					sBalanceKey		=	oTable.PropItems.Item(lTableIndex).getBalanceKey();
					sBalancePoint	=	oTable.PropItems.Item(lTableIndex).getBalancePoint();
					Object vBalancePointValue = "";
					// A configured balance key recalculates that balance before querying, using
					// the evaluated or literal balance point.
					if(sBalanceKey.length() > 0){
						if(sBalancePoint.length() > 0){
							if(BillNormal.IsFormula(sBalancePoint))	{

								vBalancePointValue = context.getMidExp().evaluate(StringUtil.mid(sBalancePoint,1),"计算 " + oTable.Caption + "重新计算余额表对应的时间点");
							}else{
								vBalancePointValue = sBalancePoint;
							}
						}

						pBalanceCount(context, oBillData, sBalanceKey, vBalancePointValue);
					}

					String sOrderBy		= oTable.PropItems.Item(lTableIndex).OrderBy;
					/**
					 * <p>Description: 报表后台分页</p>
					 */
					boolean bMultiPages = false;
					BillMetaSubtotalCollection subTotals = null;
					if (nGridIndex>=0){
						bMultiPages	=	oBillData.getMetaTable().MetaGrids.Item(nGridIndex).isMultiPages();
						subTotals	=	oBillData.getMetaTable().MetaGrids.Item(nGridIndex).getSubTotals();
					}
					
					// Paging applies only with paging enabled and no subtotals.
					if(bMultiPages && (subTotals == null || subTotals.Count() <= 0)){
						int nPageCount=-1;
						// 每页显示行数
						int nShowRowCount	= oBillData.getMetaTable().MetaGrids.Item(nGridIndex).getShowRowCount();
						// The page count is computed and stored only when the caller did not
						// supply one.
						if (pageCount<1){
							nPageCount = pGetPageCount(context, oBillData, sSQL, nShowRowCount, lTableIndex);
							oBillData.setPageCount(lTableIndex, nPageCount);
						}
						// 开始行 
						int startRow = curPage <=0 ? 0 :nShowRowCount * curPage;
						// 结束行 
						int endRow	= startRow + nShowRowCount;

						// ORDER BY is handed to adaptRange so the range is taken over ordered
						// rows.
						sSQL = context.getDBM().adaptRange(sSQL, startRow, endRow, sOrderBy);
						BKRowSet rst = null;
						// SQL Server and Sybase also get the start row and count in getResultSet.
						if(context.getDBType() != EnumDBType.edbtSQLServer_V && context.getDBType() != EnumDBType.edbtSybase_V){
							rst = context.getDBM().getResultSet(sSQL);
						}else{
							rst = context.getDBM().getResultSet(sSQL, startRow + 1, nShowRowCount);
						}
						oBillData.setRst(lTableIndex, rst);
					}else{
						// Non-paged reports append ORDER BY directly.
						if(!StringUtil.isBlankOrNull(sOrderBy))
							sSQL	=	sSQL + " order by " + sOrderBy;
						oBillData.setRst(lTableIndex, context.getDBM().getResultSet(sSQL));
					}

					// oDicFlds is created just above, so dictionary columns are filled for every
					// queried table.
					if(oDicFlds != null){
						pFillDicData(context,oBillData.getRst(lTableIndex), oDicFlds,oTable.MetaFields);
					}
				}
			}

			lTableIndex	=	lTableIndex	+	1;
		}
	}
	/**
	 *  取报表对象当前页的页数
	 * @return int
	 */
	private static int pGetPageCount(MBillContext context, BillDocument oBillData, String sql, int showCount, int lTableIndex) throws Throwable {
		// Returns the page count for a query and stores its row count on the document. The store
		// may supply the count; a negative value from it is rejected.
		int nRowCount;
		RefParameter<Integer> lID = new RefParameter<Integer>(-1);
		if(billDocStore != null && billDocStore.getPageCount(context, oBillData, showCount, lTableIndex, sql, lID) == IntfType.INTERCEPT)
		{
			int c = lID.getValue();
			if(c < 0){
				throw new BKException("非法返回值");
			}
			return c;
		}
		// Counts the primary key column when the table has one, otherwise every row.
		String dbName = "*";
		BillMetaField primaryField = oBillData.getMetaTable().getTablePropItemEx(lTableIndex).GetPrimaryField();
		if(primaryField != null){
			dbName = primaryField.DBColumnName;
		}
		// The query is wrapped as subquery Z so its own filters and grouping are counted.
		String   sTmpSQL  = "Select Count("+ dbName +") as N from (" + sql + ") Z";
		BKRowSet oTmpRst  = context.getDBM().getResultSet(sTmpSQL);
		oTmpRst.bkFirst();
		nRowCount		=	oTmpRst.bkGetInt(1);
		oBillData.setRowCount(lTableIndex, nRowCount);
		// Zero rows per page is rejected, after the row count has been stored.
		if(showCount == 0){
			throw new BKError("每页显示行数必须大于零。");
		}
		// Rounds up: 45 rows at 20 per page give (45 + 19) / 20 = 3. Zero rows give 0, which
		// becomes 1 below.
		int pages = (nRowCount + showCount - 1)/showCount;
		if(pages < 1) pages = 1;
		return pages;
	}

	/**
	*  加载树型报表数据
	**/
	private static void pLoadRptData(MBillContext context, BillDocument oSrcData, String sPara) throws Throwable {
		// Loads a report grouped by a dictionary tree. Parameters: item field key, property field
		// key, start, end, level (-1 for all) and "1" to hide detail. The report is loaded with
		// the item filter added, then each table's rows are arranged under dictionary nodes by
		// pManageData.
		String[] asPara = StringUtil.splitHasNVL(sPara, ",");

		BillMetaLinkedTable oTable = oSrcData.getMetaTable();

		String sItemFld = asPara[0];
		BillMetaField oItemFld = null;
		if(oTable.MetaFields.exists(sItemFld)){
			oItemFld	=	oTable.MetaFields.Item(sItemFld);
			// The item field key becomes the document's group sort key.
			oSrcData.GroupSortFldKeys = sItemFld;
		}
		else{
			throw new BKError(12345,"","field missing:" + sItemFld);
		}

		String sPropFld = asPara[1];
		BillMetaField oPropFld = null;
		if(oTable.MetaFields.exists(sPropFld)){
			oPropFld	=	oTable.MetaFields.Item(sPropFld);
		}
		else{
			throw new BKError(12345,"","field missing:" + sPropFld);
		}

		String		sStart		=	asPara[2];
		String		sEnd		=	asPara[3];
		Integer		lLevel		=	Integer.parseInt(asPara[4]);
		// Detail rows are shown unless the sixth parameter is "1".
		Boolean		bShowDtl	=	!asPara[5].equals("1");

		Boolean		bAllProve	=	sStart.length() > 0 && sEnd.length() > 0;
		// Start and end values are quoted with doubled single quotes before they go into SQL.
		String		sStartLiteral	=	sqlLiteral(sStart);
		String		sEndLiteral	=	sqlLiteral(sEnd);
		String		sFilter		=	"";
		if(sStart.length() > 0){
    		sFilter		=	oPropFld.getItemPropKey() + ">='" + sStartLiteral + (bAllProve ?  "' and "  : "'" );
	    }
		// The end value is padded with thirty "z" characters so codes that begin with the end
		// value still fall inside the range. Example: start 10 and end 20 give "Code>='10' and
		// Code<='20zzz…'".
		if(sEnd.length() > 0){
		    sFilter		=	sFilter + oPropFld.getItemPropKey() + "<='" + sEndLiteral + "zzzzzzzzzzzzzzzzzzzzzzzzzzzzzz'";
		}

		RefParameter<Boolean> bHasNodeType = new RefParameter<Boolean>();
		// Adds "itemcol in (select id from <physical table> [where range])" to filter 0, after any
		// existing filter joined with "and". getPhysicalName also reports whether the dictionary
		// has node types.
		String sTempFilter = (oSrcData.getTableFilter(0).length() > 0 ? oSrcData.getTableFilter(0) + " and " : oSrcData.getTableFilter(0)) + oItemFld.DBColumnName + " in (select id from " + ItemUtil.getPhysicalName(context, oItemFld.getItemKey(), bHasNodeType) + (sFilter.length() > 0 ? " where " + sFilter : "") + ")";

		oSrcData.setTableFilter(0 , sTempFilter);

		// Loads every table with the new filter before grouping.
		pLoadRptObject(context, oSrcData);

		Integer		lTableIndex	=	1;
		BKRowSet	rst, rstDic;
		while(lTableIndex <= oTable.GetTableCount()){
			rst = oSrcData.getRst(lTableIndex);

			if(rst != null && rst.bkSize() != 0){
				// Data rows are sorted by the property column so they follow the dictionary order.
				rst.bkSort(oPropFld.DBColumnName);

				rstDic = null;
				// Dictionaries with node types keep only entries whose NodeType is 1; the others
				// get a parent list from pLoadEspecailData.
				if(bHasNodeType.getValue()){
					rstDic = CDataCache.getData(context, oItemFld.getItemKey(), sFilter);
					if (rstDic.bkSize() > 0){
						rstDic.bkFirst();
						while(!rstDic.bkIsAfterLast()){
							if(rstDic.bkGetInt("NodeType") != 1){
								rstDic.bkDeleteRow();
							}
							rstDic.bkNext();
						}
					}
				}
				else{
					rstDic = pLoadEspecailData(context, oItemFld.getItemKey(), sFilter, true);
				}

				String sOldFilter = rstDic.getStrFilter();
				// With a start value, parent entries whose property is below the start are added
				// when StringUtil.like matches the start value against them, unless the dictionary
				// rowset already holds that Code.
				if(sStart.length() > 0 && bHasNodeType.getValue()){
					BKRowSet rstDicParents = CDataCache.getData(context, oItemFld.getItemKey(), oPropFld.getItemPropKey() + "<'" + sStartLiteral + "' and nodetype=1");
					if(rstDicParents.bkSize() > 0){
						rstDicParents.bkFirst();
						while(!rstDicParents.bkIsAfterLast()){
							if(StringUtil.like(sStart, rstDicParents.bkGetString(oPropFld.getItemPropKey())))
							{
								rstDic.setFilter("Code=" + rstDicParents.bkGetString("Code"));
								if(rstDic.bkSize() == 0){
									BKRowSetUtil.InsertRstIntoRst(rstDicParents, rstDic, null, null, null, true);
								}
							}
							rstDicParents.bkNext();
						}
					}
				}
				// The dictionary rowset's filter is put back after the parent checks.
				rstDic.setFilter(sOldFilter);

				pManageData(context, rstDic, oItemFld, oSrcData, lTableIndex, oPropFld, lLevel, bShowDtl, bHasNodeType.getValue());
			}
			lTableIndex = lTableIndex + 1;
		}
	}
	/**
	 * 将文本转为SQL字符串常量内容（单引号成对）
	 */
	private static String sqlLiteral(String s) {
		return s == null ? "" : s.replace("'", "''");
	}
	/**
	 * 整理明细数据，按照多层次关系
	 * @param context
	 * @param rstDic
	 * @param oItemFld
	 * @param oSrcData
	 * @param lTableIndex
	 * @param oPropFld
	 * @param lLevel
	 * @param bShowDtl
	 * @param bHasNodeType
	 * @throws Throwable
	 */
	private static void pManageData(MBillContext context, BKRowSet rstDic, BillMetaField oItemFld, BillDocument oSrcData, Integer lTableIndex, BillMetaField oPropFld, Integer lLevel, Boolean bShowDtl, Boolean bHasNodeType) throws Throwable {
		// An empty dictionary leaves the table's rows as loaded.
		if(rstDic.bkSize() == 0){
			return;
		}

		// Node-type dictionaries are sorted by the property and trimmed to the requested depth;
		// others are replaced by the tree built from their parent IDs.
		if(bHasNodeType){
			rstDic.bkSort(oPropFld.getItemPropKey());
			pRptLevel(rstDic, oPropFld.getItemPropKey(), lLevel);
		}
		else{
			String sParent = "";
			rstDic.bkFirst();
			while(!rstDic.bkIsAfterLast()){
				// Builds "id=5 or id=6 or " and then drops the last three characters.
				sParent = sParent + "id=" + rstDic.bkGetInt("ParentID") + " or ";
				rstDic.bkNext();
			}
			sParent = StringUtil.left(sParent, sParent.length() - 3);

			rstDic	=	pLoadEspecailData(context, oPropFld.getItemKey(), sParent, false);
		}

		BKRowSet rstData = oSrcData.getRst(lTableIndex);
		if(rstDic.bkSize() > 0){
			rstDic.bkFirst();
		}
		if(rstDic.bkSize() > 0){
			// Subtotals are built only when dictionary rows remain.
			pBuildSubData(oSrcData.getMetaTable().MetaFields, oItemFld, oPropFld, bShowDtl, rstData, rstDic, lLevel, bHasNodeType );
		}
		oSrcData.setRst(lTableIndex, rstData);
	}
	/**
	 * 按照一定字段排序后，按照level截取过滤的数据
	 * @param rstDic
	 * @param sDBColumn
	 * @param lLevel
	 * @throws Throwable
	 */
	private static void pRptLevel(BKRowSet rstDic, String sDBColumn, Integer lLevel) throws Throwable
	{
		// Deletes dictionary rows deeper than lLevel. A stack holds the chain of values above the
		// current row; -1 keeps every row. When StringUtil.like accepts the row against the active
		// value the row is kept or deleted depending on stack depth; otherwise one level is popped
		// and the same row is tried again.
		if(lLevel == -1){
			return;
		}
		Stack<String> oStack = new Stack<String>();

		rstDic.bkFirst();

		// The empty root value sits at the bottom of the stack.
		oStack.push("");
		String sActValue = "";
		while(!rstDic.bkIsAfterLast())
		{
			String sValue	= rstDic.bkGetString(sDBColumn);
			if(StringUtil.like(sValue, sActValue)){
				// A stack already deeper than lLevel means the row is below the requested level.
				if(oStack.size() > lLevel){
					rstDic.bkDeleteRow();
				}
				else{
					// An empty stack yields "", the root value.
					String sPreValue	= oStack.size() > 0 ? oStack.pop() : "";
					if(sPreValue.equalsIgnoreCase(sActValue)){
						oStack.push(sPreValue);
					}
					else
					{
						oStack.push(sPreValue);
						oStack.push(sActValue);
					}
					oStack.push(sValue);
					sActValue	= sValue;
				}
				rstDic.bkNext();
			}else{
				// The cursor does not move here, so the same row is compared against the parent
				// value next.
				sActValue	=	oStack.pop();
			}
		}
	}
	/**
	*  加载特殊类型数据
	**/
	private static BKRowSet pLoadEspecailData(MBillContext context, String sItemKey, String sFilter, Boolean bIsRoot) throws Throwable {
		// Returns dictionary rows in tree order. With bIsRoot it returns the distinct parent IDs
		// of entries matching the filter; otherwise it returns rows with level and TreePath. Only
		// the database types handled below produce a result; others get null.
		String sSQL;

		String sTbl	=	ItemUtil.getPhysicalName(context, sItemKey, null);

		DBManager dbm = context.getDBM();
		Integer	lDBType = context.getDBType();

		if(bIsRoot){//获取过滤后子节点的所有父节点
			if(lDBType == EnumDBType.edbtDB2_V){
				// DB2 uses a recursive common table expression that carries each node's level and
				// root ID.
				sSQL	=	"with DIC(id,code,name,level,parentid) as ( select root.id,root.code,root.name,1,root.id from " + sTbl + " root Where parentid = 0" + " Union All" +
					" select sub.id,sub.code,sub.name,super.level+1,super.parentid" +
					" from " + sTbl + " sub,DIC super" +
					" where sub.parentid=super.id) ";
				sSQL = sSQL + "select distinct(parentid) from dic  " + (sFilter.length() > 0 ? " where " + sFilter : "");

				return dbm.getResultSet(sSQL);
			}
			else if(lDBType == EnumDBType.edbtOracle_V){
				// The Oracle queries read CP_WAREHOUSE with CONNECT BY rather than the table named
				// by sItemKey.
				sSQL	= "select distinct(parentid) from ((SELECT id,code,name,\"LEVEL\",parentid FROM CP_WAREHOUSE  CONNECT BY PRIOR id=parentid START WITH parentid>0)  union all (select id,code,name,\"LEVEL\",id from cp_warehouse where parentid=0)) " + (sFilter.length() > 0 ? " where " + sFilter : "");
				return dbm.getResultSet(sSQL);
			}
			else if(lDBType == EnumDBType.edbtSQLServer_V)
			{
				// For SQL Server the parents are found from tleft and tright ranges.
				return pGetParentRstByFilter(dbm,sFilter,sTbl);
			}
			return null;
		}

		if(lDBType == EnumDBType.edbtDB2_V){
			// The DB2 tree path joins codes from the root down so ordering by treepath gives a
			// depth-first listing.
			sSQL	=	"with DIC(id,code,name,level,parentid,TreePath) as ( select root.id,root.code,root.name,1,parentid,Cast('' || RTRIM(CHAR(ROOT.code)) as Varchar(255)) from " + sTbl + " root "+" where parentid=0 " + (sFilter.length() > 0 ?" and "+ sFilter: "") + " Union All" +
						" select sub.id,sub.code,sub.name,super.level+1,sub.parentid, "+
						" super.TreePath || '' || RTRIM(CHAR(sub.code))" +
						" from " + sTbl + " sub,DIC super" +
						" where sub.parentid=super.id)";
			sSQL	=	sSQL + " select * from dic order by treepath" ;
			return dbm.getResultSet(sSQL);
		}
		else if(lDBType == EnumDBType.edbtOracle_V){
			sSQL	=	"select * from (SELECT id,code,name,\"LEVEL\",parentid,cast(sys_connect_by_path(RTRIM(code),'')as Varchar(255)) TreePath FROM CP_WAREHOUSE  CONNECT BY PRIOR id=parentid START WITH parentid=0 " + (sFilter.length() > 0 ? " and " + sFilter :"") + ")";
			return dbm.getResultSet(sSQL);
		}
		else if(lDBType == EnumDBType.edbtSQLServer_V || lDBType == EnumDBType.edbtSybase_V){
			// SQL Server and Sybase build the tree paths in memory.
			return pGenTreestructure(dbm, sTbl, sFilter);
		}
		return null;
	}
	/**
	*  取数时parent rst
	**/
	private static BKRowSet pGetParentRstByFilter(DBManager dbm,String sFilter,String sTbl) throws Throwable
    {
		// Finds top-level ancestors of the entries matching sFilter using nested-set numbers.
		// Without a filter every level-1 entry except ID -1 is returned.
		String sSQL ="";
		if(sFilter.length() > 0)
		{
			//获取过滤条件下所有节点的最小左号和最大右号
			sSQL	= "select MIN(tleft) as tleft ,MAX(tright) as tright ,PARENTID from cp_warehouse " + (sFilter.length() > 0 ? " where " + sFilter : "") + " GROUP BY PARENTID";
			// Takes the smallest tleft and largest tright per parent group of matching entries,
			// read from cp_warehouse.
			BKRowSet rst = dbm.getResultSet(sSQL);
			if(rst.bkSize() == 0){
				// No matching entries returns the query for ID 0.
				sSQL	=	"select id as parentid from " + sTbl + " where id=0";
				return dbm.getResultSet(sSQL);
			}
			rst.bkFirst();
			String sTempFilter	=	"";
			while(!rst.bkIsAfterLast()){
				//父节点为0的是根节点，左右号包含自身
				if(rst.bkGetInt("parentid") == 0){
					// A group under parent 0 is itself top level, so the comparison includes
					// equality; other groups need an enclosing level-1 node.
					sTempFilter += "(Tleft<=" + rst.bkGetInt("tleft") +" and TRight>="+ rst.bkGetInt("TRight") + " AND \"LEVEL\"=1) OR ";
				}
				else{
					sTempFilter += "(Tleft<" + rst.bkGetInt("tleft") +" and TRight>"+ rst.bkGetInt("TRight") + " AND \"LEVEL\"=1) OR ";
				}
				rst.bkNext();
			}
			if(sTempFilter.length() > 0){
				// Removes the trailing "OR " from the condition list.
				sTempFilter	= StringUtil.mid(sTempFilter,0,sTempFilter.length() - 3);
			}
			sSQL	=	"select id as parentid from " + sTbl + " where " + sTempFilter + "Group by id";
		}
		else
		{  //没有过滤条件时取所有根节点
			sSQL=  "select id as parentid from " + sTbl + " where id<>-1 and \"LEVEL\"=1 ";
		}
		return dbm.getResultSet(sSQL);
	}
	
	/**
	 * 生成树形结构
	 * @param dbm DBManager
	 * @param sTbl 档案名称
	 * @param sFilter 生成树形结构的条件;
	 *	比如sFilter = "code like '123%'"或sFilter = "id in (1,2,3)"，为空时生成所有结构
	 * @return 包含树形结构的记录集，列有id,code,name,tleft,tright,ParentID,level,treepath，按TreePath排序
	 * @throws Throwable 
	 */
	private static BKRowSet pGenTreestructure(DBManager dbm, String sTbl, String sFilter) throws Throwable
	{
		// Builds a tree listing with TreePath values and returns it sorted by TreePath, giving
		// each parent followed by its descendants. With a filter, only subtrees of the matching
		// entries are read.
		String sSQL;
		//从数据库取需要的部分
		if(sFilter.length()>0)
		{
			sSQL = "select id,tleft,tright from "+ sTbl +" where "+sFilter;
			BKRowSet rstParent = dbm.getResultSet(sSQL);
			rstParent.bkFirst();
			String sTempFilter="";
			
			while(!rstParent.bkIsAfterLast())
			{
				// Each matching entry contributes its nested-set range, so its whole subtree is
				// included.
				sTempFilter = sTempFilter +"(Tleft>="+ rstParent.bkGetInt("tleft")+" and TRight<="+rstParent.bkGetInt("TRight")+") or";
				rstParent.bkNext();
			}
			 sTempFilter=StringUtil.mid(sTempFilter,0,sTempFilter.length()-2);//去掉最后的or
			 // Rows are read in ascending LEVEL so a parent's path is set before its children are
			 // reached.
			 sSQL = "select id,code,name,tleft,tright,PARENTID,\"LEVEL\",code as treepath from "+ sTbl +" where id<>-1 and "+sTempFilter+" order by \"LEVEL\"";
		}
		else//sFilter为空的时候得到所有数据
		{
			 sSQL = "select id,code,name,tleft,tright,PARENTID,\"LEVEL\",code as treepath from "+ sTbl +" where id<>-1 order by \"LEVEL\"";
		}
		BKRowSet rst = dbm.getResultSet(sSQL);
		rst.bkFirst();
		/* 
		 * 记录已按level由小到大排序
		 *     level为1的节点：treePath=\\code
		 *     非叶子节点的子节点：treePath=父节点的treePath+\\code
		 *     treepath用来排序
		 */
		while(!rst.bkIsAfterLast())
		{
		     // A node whose tright is not tleft + 1 has children.
		     if(rst.bkGetInt("tleft")+1!= rst.bkGetInt("tright"))
		     {  
		    	 
		            // Level-1 nodes start their path as a backslash plus their code.
		            if(rst.bkGetInt("LEVEL")==1)//没有上级节点
		            	{
		                 rst.bkUpdateObject("TreePath","\\"+rst.bkGetObject("Code"));
		            	}
		              
		              String sTreePath=rst.bkGetString("treepath");
		              Integer nParentID=rst.bkGetInt("id");
		              // The position and filter are saved before filtering to the children, then
		              // restored.
		              String sBackRstBkmkStr = rst.getRowSetStatus();//备份当前的记录位置
			          rst.setFilter("ParentID="+nParentID);
			          if(rst.bkSize()>0)
			          {
			               while(!rst.bkIsAfterLast())  
			               {
			            	   // Example: a root with code 01 has path "\01" and its child 0101
			            	   // gets "\01\0101".
			            	   rst.bkUpdateObject("TreePath", sTreePath+"\\"+rst.bkGetObject("Code"));
			            	   rst.bkNext();
			               }
			           }
			           rst.setRowSetStatus(sBackRstBkmkStr);
			     }
		       else if(rst.bkGetInt("LEVEL")==1)
		       {
		    	   // A level-1 leaf still needs its own path so it sorts among the roots.
		    	   rst.bkUpdateObject("TreePath", "\\"+rst.bkGetObject("Code"));
		       }
	 
	          rst.bkNext();
		}

	    rst.bkFirst();
	    // Sorting by TreePath puts each node directly after its parent's earlier entries.
	    rst.bkSort("TreePath ASC");//TreePath在字母排序是正确的结果        		
		return rst;
	}
	
	/**
	 * 生成合计值列表
	 * @param oMetaFlds 字段集
	 * @param oItemFld 档案字段
	 * @param oPropFld 分组字段
	 * @param bShowDtl 是否显示明细
	 * @param rstData 源数据行集
	 * @param rstDic 字典数据行集
	 * @param lLevel 汇总级别
	 * @param bHasNodeType 是否有节点类型
	 * @throws Throwable 
	 */
	private static void pBuildSubData(BillMetaFieldCollection oMetaFlds,BillMetaField oItemFld,BillMetaField oPropFld,Boolean bShowDtl,BKRowSet rstData,BKRowSet rstDic,Integer lLevel,Boolean bHasNodeType) throws Throwable
	{
		// Merges dictionary rows into data rows and computes subtotals. Dictionary property fields
		// are the sortable item-property fields of the item field; data fields are those flagged
		// SubTotal. vData holds [level or code, bookmark, one running total per data field].
		BillMetaFieldCollection oDicFlds=new BillMetaFieldCollection();
		BillMetaFieldCollection oDataFlds=new BillMetaFieldCollection();
		for (BillMetaField oFld : oMetaFlds.values())
		{
			if(oFld.CanSort && oFld.FieldType==EBillFieldType.ebftItemProp && oFld.getItemFieldKey().equalsIgnoreCase(oItemFld.Key))
			{
				oDicFlds.Add(oFld);
			}
			if (oFld.SubTotal)
			{
				oDataFlds.Add(oFld);
			}
		}
		//生成每项数据缓存
		Object[] vData=new Object[2];
		if (oDataFlds.Count() > 0)	//有合计数据字段存在，Level data1 data2...
		{
			// Totals start at 0 in slots 2 and up.
			vData=new Object[oDataFlds.Count() + 2];
			for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
			{
				vData[l] = 0;
			}
		}
         rstDic.bkFirst();	
         rstData.bkFirst();
         // Pending changes are committed first so later rowUpdated and rowInserted tests only see
         // changes made here.
         rstData.bkUpdateBatch();
         BKBookmark vBkmk = rstData.getBookMark();

		// Without node types, rows are regrouped by pUnitRst and totals follow the level column;
		// with node types they follow code prefixes.
		if(!bHasNodeType)
		{	
			pUnitRst(rstDic,rstData,oPropFld,oItemFld, oDicFlds,vBkmk);
			
			rstData.bkFirst();
			vData[0]=0;	//起始Level
			
			pRptEspecailSubData(rstData, oDataFlds, oPropFld, bShowDtl, vData,lLevel);
		}
		else
		{
			while (!rstDic.bkIsAfterLast())
			{
				String sDic = rstDic.bkGetString(oPropFld.getItemPropKey());
				// Looks for a data row carrying this dictionary entry's property value.
				rstData.bkFind(oPropFld.DBColumnName + "='" + sDic + "'", null, null, vBkmk.getI());
				if (rstData.bkIsAfterLast())	//没找到的加记录
				{
					// A missing entry gets an inserted row with the dictionary ID and property
					// values, so every node appears even without data.
					rstData.bkInsertRow();
					rstData.bkUpdateObject(oItemFld.DBColumnName, rstDic.bkGetObject("id"));
					for (BillMetaField oFld : oDicFlds.values())
					{
						rstData.bkUpdateObject(oFld.DBColumnName, rstDic.bkGetObject(oFld.getItemPropKey()));
					}
				}
				else
				{
					// When found, only the first matching row gets the dictionary ID.
					rstData.bkUpdateObject(oItemFld.DBColumnName, rstDic.bkGetObject("id"));	//TODO:有多行数据时存在风险。
				}
	            rstDic.bkNext();
			}
			rstData.bkFirst();
			// vData[0] starts as the empty code, which every code matches.
			vData[0]="";
			pRptSubData(rstData, oDataFlds, oPropFld, bShowDtl, vData);
		}
		
	}
	

	//组织字典、明细数据集
	private static void pUnitRst(BKRowSet rstDic,BKRowSet rstData,BillMetaField oPropFld,
			BillMetaField oItemFld,BillMetaFieldCollection oDicFlds,BKBookmark vBkmk) throws Throwable
	{			
		// Builds a new rowset in dictionary order: each dictionary entry contributes either its
		// matching data rows, marked inCondition 0, or one placeholder with zero numbers, marked
		// inCondition 1. Index numbers the rows in that order, and level comes from the
		// dictionary.
		RefParameter<BKRowSet> refRst = new RefParameter<BKRowSet>();
        // The new rowset has the data rowset's columns and no rows, plus Index, IsLeaf,
        // inCondition, level and IsZero.
        BKRowSetUtil.RstCloneStruct(rstData, refRst, null, false);
        RowSetMetaData metadata = null;
        Integer lColumn = 0;
        BKRowSet rst=refRst.getValue();
		BKRowSetColumnProp[] columnProps={new BKRowSetColumnProp("Index", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("IsLeaf", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("inCondition", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("level", java.sql.Types.INTEGER, 1),
				new BKRowSetColumnProp("IsZero", java.sql.Types.INTEGER, 1)};
		rst.addRowSetColumn(columnProps);	
		Integer i=0;

		metadata = (RowSetMetaData)rst.getMetaData();
		lColumn = rst.getColumnCount();
		
		while(!rstDic.bkIsAfterLast())
		{
		    String sDic = rstDic.bkGetString(oPropFld.getItemPropKey());
		    // Filtering to the property value shows the data rows for this entry; none visible
		    // means the placeholder path.
		    rstData.setFilter(oPropFld.DBColumnName + "='" + sDic + "'");
		    if (rstData.bkIsAfterLast()) //没找到的加字典数据记录
		    {
		    	i=i+1;
		    	rst.bkInsertRow();
		    	
		    	for (Integer j = 1; j <= lColumn; j++)
		    	{
		    		// Numeric and integer columns of a placeholder start at 0 so sums work.
		    		if(metadata.getColumnType(j)==java.sql.Types.NUMERIC||metadata.getColumnType(j)==java.sql.Types.INTEGER)
		    		{
		    			rst.bkUpdateObject(j, 0);
		    		}
		    	}
		    	
		    	rst.bkUpdateObject(oItemFld.DBColumnName, rstDic.bkGetObject("id"));
	            for (BillMetaField oFld : oDicFlds.values())
	            {
	            	rst.bkUpdateObject(oFld.DBColumnName, rstDic.bkGetObject(oFld.getItemPropKey()));
	            }
	            rst.bkUpdateObject("incondition", 1);
	            rst.bkUpdateObject("level", rstDic.bkGetObject("level"));
	            rst.bkUpdateObject("index", i);
	            rst.bkUpdateObject("IsZero", 0);
	        }
		    else //找到的加数据明细
		    {
		        while(!rstData.bkIsAfterLast())
		        {
		        	i=i+1;
		        	// Each matching data row is copied over and then deleted from the source
		        	// rowset.
		        	BKRowSetUtil.InsertRstIntoRst(rstData, rst, null, null, null, true);
		        	rst.bkUpdateObject("incondition", 0);
		        	rst.bkUpdateObject("level", rstDic.bkGetObject("level"));
		        	rst.bkUpdateObject("index", i);
		        	rst.bkUpdateObject("IsZero", 0);
		            rstData.bkDeleteRow();
		            rstData.bkNext();
		        }
		    }
		    rstDic.bkNext();
		}
		rstData=rst;
		// Sorting by Index keeps the dictionary order built above.
		rstData.bkSort("index");
	}
	
	/**
	 * 生成合计值列表(特殊处理) 算法走的是层次树
	 * @param rst 源合计数据行集
	 * @param oDataFlds 需要生成合计数据的字段集
	 * @param oPropFld 分组字段
	 * @param bShowDtl 是否显示明细
	 * @param vData 需要生成合计数据存储的行数据
	 * @param lLevel 过滤汇总级别之后的明细记录
	 * @throws Throwable 
	 */
	private static void pRptEspecailSubData(BKRowSet rst,BillMetaFieldCollection oDataFlds, BillMetaField oPropFld,
			Boolean bShowDtl, Object[] vData,Integer lLevel) throws Throwable
	{

			// Walks rows in index order with a stack of running totals. A row followed by a deeper
			// row opens a level; rows that do not are added to the open level. When the level
			// stops deepening, the totals are written onto the opening row and folded into its
			// parent. Example: levels 1, 2, 2, 1 write the two level-2 values onto the first row.
			Integer nDicLevel = rst.bkGetInt("level");
			
			Stack<Object[]>  cDataStack=new Stack<Object[]> ();

			rst.bkFirst();
			BigDecimal dData;
			Integer nNextLevel = 0;
			do
			{
				dData=BigDecimal.ZERO;
				if (!rst.bkIsAfterLast())
				{
					// Looks one row ahead for the next level; past the end counts as level 0.
					rst.bkNext();
					if(!rst.bkIsAfterLast() && !rst.bkIsBeforeFirst())
					{
						nNextLevel = rst.bkGetInt("level");
					}
					else
					{
						nNextLevel = 0;
					}
					rst.bkPrevious();

				}
				// vData[0] starts at 0, so the first row always opens a level.
				if (nDicLevel > (Integer) vData[0])	//Level比上一级大
				{
					//合计当前Level数据
					if (nDicLevel < nNextLevel)	//有下级节点
					{
						// The parent's totals are pushed and the new level starts from this row's
						// own values.
						cDataStack.push(vData.clone());	//保存上一级数据
						vData[0] = rst.bkGetObject("level");
						vData[1]=rst.getBookMark();
						for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
						{
							Object v = rst.bkGetObject(oDataFlds.Item(l-2).DBColumnName);
							vData[l] = BillHelper.isNumeric(v) ? v : 0;
							//如果全都是非数字的字符怎么办，不能按0过滤
							dData=dData.add(VarUtil.toBigDecimal(vData[l]).abs());

						}
						// Rows that open a level get IsLeaf 1.
						rst.bkUpdateObject("isLeaf", 1);	//Leaf=True
					}
					else
					{
						for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
						{
							Object v = rst.bkGetObject(oDataFlds.Item(l-2).DBColumnName);
							if (BillHelper.isNumeric(v))
							{
								vData[l] = VarUtil.toBigDecimal(vData[l]).add(VarUtil.toBigDecimal(v));    		    		
							}
							dData=dData.add(BillHelper.isNumeric(v) ? VarUtil.toBigDecimal(v).abs() : BigDecimal.ZERO);
						}
						// Rows that only add to a level get IsLeaf 0.
						rst.bkUpdateObject("isLeaf", 0);


					}
					// IsZero marks rows whose subtotal fields are all zero in absolute value; they
					// are filtered out at the end.
					if(dData.signum() == 0)
					{
						rst.bkUpdateObject("IsZero", 1);
					}
					else
					{
						rst.bkUpdateObject("IsZero", 0);
					}
					//设置缩进根据树形结构
					String sSpace = "";
					if (cDataStack.size()> 0 )
					{
						// Indents by two spaces per open level beyond the first.
						sSpace = StringUtil.repeat(" ", (cDataStack.size() - 1) * 2);
					}

					rst.bkUpdateObject(oPropFld.DBColumnName,sSpace + rst.bkGetObject(oPropFld.DBColumnName));	//增加树形层次


					rst.bkNext();	//移到下一条记录

					if(!rst.bkIsAfterLast())
					{
						nDicLevel = rst.bkGetInt("level");
					}
					else
					{
						nDicLevel = 0;
					}
				}
				else	//Level与上一级同级或减小，合计数据保存并出栈vData
				{
					BKBookmark vBkmk = rst.bkIsAfterLast()? null: rst.getBookMark();
					// Returns to the opening row to write its totals, then back to the current row
					// when there is one.
					rst.setBookMark((BKBookmark)vData[1]);  //回到上一级标题记录
					for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
					{
						rst.bkUpdateObject(oDataFlds.Item(l-2).DBColumnName, vData[l]);
						dData=dData.add(VarUtil.toBigDecimal(vData[l]).abs());
					}
					if(dData.signum() == 0)
					{
						rst.bkUpdateObject("IsZero", 1);
					}
					else
					{
						rst.bkUpdateObject("IsZero", 0);
					}
					if (vBkmk!=null)
					{
						rst.setBookMark(vBkmk);
					}
					Object[] vData2 = vData;
					// Folds the finished level's totals into the parent popped from the stack.
					vData = cDataStack.pop();	//出栈到上一级
					for (Integer l = 2; l <= (oDataFlds.Count() + 1); l++)
					{
						vData[l] = VarUtil.toBigDecimal(vData[l]).add(VarUtil.toBigDecimal(vData2[l]));
						dData=dData.add(VarUtil.toBigDecimal(vData[l]).abs());
					}
					if(dData.signum() == 0)
					{
						rst.bkUpdateObject("IsZero", 1);
					}
					else
					{
						rst.bkUpdateObject("IsZero", 0);
					}
				}
			} while (!(nDicLevel == 0 && cDataStack.size() == 0));

	        if(rst.bkSize()>0)
	        {
	        	dData=BigDecimal.ZERO;
	        	// The first row's IsZero is recomputed from its stored values.
	        	rst.setBookMark(BKBookmark.valueOf(1) );
	        	for (Integer l = 0; l < oDataFlds.Count(); l++)
		        { 
		        	dData=dData.add(rst.bkGetBigDecimal(oDataFlds.Item(l).DBColumnName).abs());
		        }
	        	if(dData.signum() == 0)
				{
					rst.bkUpdateObject("IsZero", 1);
				}
				else
				{
					rst.bkUpdateObject("IsZero",0);
				}
	        }
        //过滤明细
        rst.bkFirst();
        // Without detail, every row deeper than lLevel is removed; with detail, only placeholders
        // deeper than lLevel are removed.
        if (!bShowDtl)
        {
        	while(!rst.bkIsAfterLast())
        	{
        		if (rst.bkGetInt("level") > lLevel)
        		{
        			rst.bkDeleteRow(); //删除随着标题折叠非过滤数据
        		}
        		rst.bkNext();
        	}
        }
        else
        {
        	while(!rst.bkIsAfterLast())
        	{
        		if (rst.bkGetInt("level") > lLevel && rst.bkGetInt("incondition") == 1)
        			{
        				rst.bkDeleteRow();	//删除随着标题折叠过滤数据
        			}
        		rst.bkNext();
        	}
        }

        //合计
        BigDecimal[] vTotalData = null;
        // The grand total sums level-1 rows only, counting non-numeric values as 0.
        if (oDataFlds.Count() > 0)
        {
        	vTotalData = new BigDecimal [oDataFlds.Count()];
        	Arrays.fill(vTotalData, BigDecimal.ZERO);
        }
       if(rst.bkSize()>0)
       {
    	   rst.bkFirst();
       }

		for(Integer lRst=1; lRst <= rst.bkSize();lRst++)
        {
        	if (rst.bkGetInt("level") == 1)
        	{
        		for (Integer lCount = 0; lCount < oDataFlds.Count(); lCount++)
            	{
        			Object vTotal = rst.bkGetObject(oDataFlds.Item(lCount).DBColumnName);
        		    vTotal = BillHelper.isNumeric(vTotal)? vTotal : 0;
        		    vTotalData[lCount] = vTotalData[lCount].add(VarUtil.toBigDecimal(vTotal));
            	}
        	}
        	rst.bkNext();
        }
        if(rst.bkSize()>0)
        {
        	// Appends the total row with Index 0 and IsZero 0 so the final filter keeps it.
        	rst.bkInsertRow();//插入合计行
        	for (Integer lCount = 0; lCount < oDataFlds.Count(); lCount++)
        	{
        		rst.bkUpdateObject(oDataFlds.Item(lCount).DBColumnName, vTotalData[lCount]);
        	}
        	rst.bkUpdateObject("Index", 0);
        	rst.bkUpdateObject("IsZero", 0);
        }
        rst.bkUpdateBatch();
       //过滤zero为1
        rst.setFilter("IsZero<>1");
        // Rows with IsZero 1 are hidden by the filter.
        if(rst.bkSize()>0)
        {
        	rst.bkFirst(); 
        }
    }

	private static void pRptSubData(final BKRowSet rst, final BillMetaFieldCollection oDataFlds,
			final BillMetaField oPropFld, final Boolean bShowDtl, Object[] vData) throws Throwable {
		// Sums subtotal fields by code prefix. A first pass totals every row for the grand total;
		// a second pass opens a group at each updated or inserted row, adds following unchanged
		// rows while StringUtil.like accepts their code against the group code, and writes totals
		// back when a row no longer matches.
		String sDic = (rst.bkGetObject(oPropFld.DBColumnName) == null) ? "" : rst.bkGetString(oPropFld.DBColumnName);

		BigDecimal[] vTotalData = null;
		if (oDataFlds.Count() > 0) {
			vTotalData = new BigDecimal[oDataFlds.Count()];
		}

		if (rst.bkSize() > 0) {
			rst.bkFirst();
		}

		Integer lRst = 1;
		// Grand totals count every row, treating non-numeric values as 0.
		while (lRst <= rst.bkSize()) {
			Integer lCount = 0;
			while (lCount < oDataFlds.Count()) {
				BillMetaField oTmpFld = oDataFlds.Item(lCount.intValue());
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

		// The loop runs until the codes are used up and every group has been closed.
		while (true) {
			if (StringUtil.like(sDic, vData[0].toString()) && rst.bkIsAfterLast() == false) {
				// Unchanged data rows add to the open group; updated or inserted rows start a new
				// group.
				if (rst.rowUpdated() == false && rst.rowInserted() == false) {
					Integer l = 2;
					while (l <= (oDataFlds.Count() + 1)) {
						Object v = rst.bkGetObject(oDataFlds.Item(l.intValue() - 2).DBColumnName);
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
						Object v = rst.bkGetObject(oDataFlds.Item(l.intValue() - 2).DBColumnName);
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
				// At the end of the rows the cursor returns to row 1 after the write, since there
				// is no current row to go back to.
				BKBookmark vBkmk = rst.bkIsAfterLast() ? BKBookmark.valueOf(1) : rst.getBookMark();
				rst.setBookMark((BKBookmark) vData[1]);

				Integer l = 2;
				while (l <= (oDataFlds.Count() + 1)) {
					rst.bkUpdateObject(oDataFlds.Item(l.intValue() - 2).DBColumnName, vData[l]);
					l++;
				}

				if (vBkmk != null) {
					rst.setBookMark(vBkmk);
				}

				Object[] vData2 = vData;
				// Folds the closed group's totals into its parent.
				vData = cDataStack.pop();

				Integer l1 = 2;
				while (l1 <= (oDataFlds.Count() + 1)) {
					vData[l1] = VarUtil.toBigDecimal(vData[l1]).add(VarUtil.toBigDecimal(vData2[l1]));
					l1++;
				}
			}

			if (sDic.length() > 0 || cDataStack.size() > 0) {
				continue;
			}

			break;
		}

		// Without detail, rows flagged updated are deleted.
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

		// Rows whose subtotal fields sum to zero in absolute value are deleted.
		while (rst.bkIsAfterLast() == false) {
			BigDecimal dData = BigDecimal.ZERO;
			Integer l = 0;
			while (l < oDataFlds.Count()) {
				BillMetaField oTmpFld = oDataFlds.Item(l.intValue());
				Object v = rst.bkGetObject(oTmpFld.DBColumnName);
				if (BillHelper.isNumeric(v)) {
					dData = dData.add(VarUtil.toBigDecimal(v).abs());
				}

				l++;
			}
			if (dData.signum() == 0) {
				rst.bkDeleteRow();
			}

			rst.bkNext();
		}
		if (rst.bkSize() > 0) {
			// Appends the grand total row computed in the first pass.
			rst.bkInsertRow();
			Integer lCount = 0;
			while (lCount < oDataFlds.Count()) {
				BillMetaField oTmpFld = oDataFlds.Item(lCount.intValue());
				rst.bkUpdateObject(oTmpFld.DBColumnName, vTotalData[lCount]);
				lCount++;
			}
		}

		rst.bkUpdateBatch();
	}

	/**
	 * Recalculates a balance or period-sum table up to a point in time. With no key, the source of
	 * the document's table is used; other table kinds are skipped. The point comes from
	 * vBalancePoint, or else from the document parameter of the field sharing the period column.
	 */
	private static void pBalanceCount(MBillContext context, BillDocument oBillData, String sBalanceKey,
			Object vBalancePoint) throws Throwable {
		BillMetaLinkedTable oTbl;
		String sPeriod;
		String[] asTmp;
		String sTmp;
		Date dFilter;

		// With neither a source table nor a key there is no balance table to recalculate.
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

		if (vBalancePoint == null || vBalancePoint.toString().length() == 0) {
			// Finds the management field marked as the period field to learn its column.
			for (BillMetaMgtField oMgtFld : oTbl.MgtFields.values()) {
				if (oMgtFld.IsPeriodField) {
					sPeriod = oTbl.MetaFields.ItemNotNull(oMgtFld.Key).DBColumnName;
					break;
				}
			}

			for (BillMetaField oFld : oBillData.getMetaTable().MetaFields.values()) {
				if (oFld.DBColumnName != null && oFld.DBColumnName.equalsIgnoreCase(sPeriod)) {
					// A missing parameter for the period field means no point, so nothing runs.
					if (oBillData.paraDictionary.get(oFld.Key) == null) {
						return;
					}
					asTmp = StringUtil.splitHasNVL(oBillData.paraDictionary.get(oFld.Key), ",");
					// A value with two comma parts uses the second as the point. Example: "P1,P3"
					// gives "P3"; "P2" alone gives "P2".
					sTmp = (asTmp.length == 2 ? asTmp[1] : asTmp[0]);
					if (sTmp.length() == 0) {
						return;
					}

					// The point is converted to the first date of its period at the table's
					// granularity.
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
		// Recalculates the balance table named by oTbl.Key up to that date.
		MBillBalanceMigrate.BalanceMigrate(context, dFilter, oTbl.Key);
	}

	/**
	 * Fills one table of a document from a detail-virtual table: a new document on that table
	 * shares the source's parameter collection, runs the LoadVirtualData operation, and its last
	 * regular table rowset is placed into the requested slot.
	 */
	private static void pLoadDataFromVirtualMgt(MBillContext context, BillDocument oSrcData, Integer lTblIndex,
			final String sDetailVirtualTblKey) throws Throwable {
		BillMetaData oMetaData = context.getBillMetaData();
		BillDocument oNewDoc = new BillDocument(context.getEnv(),
				oMetaData.MetaTables.Item(sDetailVirtualTblKey).getLinkedTable());
		// Shares the same parameter object, so values set during the virtual load are seen by the
		// source document too.
		oNewDoc.paraDictionary = oSrcData.paraDictionary;
		MBillOperation.MidSubOperationWC(context, oNewDoc, "LoadVirtualData", false);

		// Reads the slot where pLoadVirtualData stores the combined rowset.
		oSrcData.setRst(lTblIndex, oNewDoc.getRst(oNewDoc.getMetaTable().GetTableCount()));

		// Applies and records the table's requested sort.
		final String sSort = oSrcData.GetNeedSortSQL(lTblIndex);
		oSrcData.getRst(lTblIndex.intValue()).bkSort(sSort);
		oSrcData.SetLoadSortSQL(lTblIndex, sSort);
	}

	/**
	 * True when any field stored at this table index is a group field.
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
	 * Builds the SELECT for one prop item with an optional filter, handling "h." aliasing,
	 * SelectValue expressions and grouping. The table index comes from the prop item's key as a
	 * number.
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
		// When the source's first prop item is not written to the database, view fields are looked
		// for at location 2.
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
				BillMetaField oSrcFld = oSrcMetaFlds.Item(metaFld.Key);
				colName = (oSrcFld.getDBLocation() == (
						(bBillWithoutView && metaTable.TableType == EBillTableType.ebttView) ? 2 : 1)) ? "h."
								+ colName + " " + colName : colName;
			}

			String selectValue = metaFld.SelectValue;
			// A SelectValue replaces the column with its expression, cast to decimal on SQL Server
			// for numeric field types.
			if (!StringUtil.isBlankOrNull(selectValue)) {
				if (dbType == EnumDBType.edbtSQLServer_V && (metaFld.FieldType == EBillFieldType.ebftMoney
						|| metaFld.FieldType == EBillFieldType.ebftDecimal
						|| metaFld.FieldType == EBillFieldType.ebftAmount)) {
					colName = "cast(" + metaFld.SelectValue + " as decimal(" + metaFld.DecPrecision + "," + metaFld.DecScale + ")) as " + metaFld.DBColumnName;
				} else {
					colName = metaFld.SelectValue + " as " + metaFld.DBColumnName;
				}

			}
			// Each column text is added once to the plain list.
			if (!StringUtil.instr(sColumns, colName, ",")) {
				sColumns += colName + ",";
			}
			// In grouped mode group fields are selected and grouped, and every other field becomes
			// Sum(column) under its own name.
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
		// Dictionary tables also select their system columns.
		if (metaTable.TableType == EBillTableType.ebttDictionary) {
			String dicSysColumName = MDicOperator.getDicSysColumn(context, tablePropItem);
			if (dicSysColumName.length() > 0) {
				sColumns += "," + dicSysColumName;
			}
		}

		String sSql = "";
		// The grouped query becomes derived table a and the outer SELECT lists the plain columns.
		if (hasGroupFld) {
			sSql = "select " + hasGroupColumns + " from " + tableName;
			if (sFilter.length() > 0) {
				sSql += " where " + sFilter;
			}
			sSql += " Group by " + groupFldNames;
			sSql = "Select " + sColumns + " From (" + sSql + ") a";
		} else {
			sSql = "select " + sColumns + " from " + tableName;
			if (sFilter.length() > 0) {
				sSql += " where " + sFilter;
			}
		}
		return sSql;
	}

	/**
	 * Lists, per relation where this document is the source, the primary IDs of deleted rows and
	 * of updated rows whose focus value changed. Relations whose primary data comes from SQL or a
	 * service, or that have no focus, are skipped. Example result: "R1:4,7;R2:9"; "" when nothing
	 * changed.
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
					// Deleted rows are shown for the walk; the saved status is restored
					// afterwards.
					rst.bkSetShowDeleted(true);
					rst.bkFirst();
					for (int n = 0; n < rst.bkSize(); n++) {
						if (rst.rowDeleted()) {
							updateIDs += "," + rst.bkGetInt(primaryInfo.getSrcPrimaryColumnName());
						} else if (rst.rowUpdated()) {
							// Compares current and original focus values; an updated row whose
							// focus did not change is not listed.
							BigDecimal curFocusValue = VarUtil.toBigDecimal(
									rst.bkGetObject(primaryInfo.getSrcFocusColumnName(), false));
							BigDecimal oldFocusValue = VarUtil
									.toBigDecimal(rst.bkGetObject(primaryInfo.getSrcFocusColumnName(), true));
							if (!curFocusValue.equals(oldFocusValue)) {
								updateIDs += "," + rst.bkGetInt(primaryInfo.getSrcPrimaryColumnName());
							}
						}
						rst.bkNext();
					}
					rst.setRowSetStatus(sRstStatus);

					if (updateIDs.length() > 0) {
						updateIDs = StringUtil.mid(updateIDs, 1);
						// Each relation's IDs are prefixed with its key and a colon, and relations
						// are separated by semicolons.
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
