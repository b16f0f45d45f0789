/*
 * Decides which query-condition tables belong to a meta table and whether a UI operation is
 * currently enabled. getCondTbl looks up tables keyed "Cond_" plus the table key in the shared
 * meta data. When asked, it creates them through createCondTbl, which rekeys a template table and
 * registers it. checkOptEnable applies workflow status rules and then defers to checkUIOpt.
 * checkUIOpt applies, in order, the precondition, operation rights, the reserve precondition, the
 * workflow condition and the viewer's list of valid operations. uiexpeval evaluates strings that
 * start with "=" as UI expressions.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

import java.util.HashMap;

public class ModUICommon {
	/**
	 * Looks up without creating; the condition table is checked first and the view second, and the
	 * result is false when neither exists.
	 */
	public static boolean checkFldIsCondition(String sTblKey, String sFldKey) {
		RefParameter<BillMetaLinkedTable> oCondTbl = new RefParameter<BillMetaLinkedTable>();
		RefParameter<BillMetaLinkedTable> oCondView = new RefParameter<BillMetaLinkedTable>();
		getCondTbl(sTblKey, oCondTbl, oCondView, false);
		if(oCondTbl.refValue != null)
			return oCondTbl.refValue.MetaFields.exists(sFldKey + "@One");
		else if(oCondView.refValue != null)
			return oCondView.refValue.MetaFields.exists(sFldKey + "@One");
		return false;
	}

	// 根据表的属性，得到查询条件表
	/**
	 * @param sTblKey
	 *                 表
	 * @param oCondTbl
	 *                 头查询条件、
	 * @param oCondViewTbl
	 *                 查询条件视图
	 * @param bCreate
	 */
	public static void getCondTbl(String sTblKey, RefParameter<BillMetaLinkedTable> oCondTbl,
		RefParameter<BillMetaLinkedTable> oCondViewTbl, boolean bCreate) {
		// Bill tables get a "Cond_<key>View" table, plus a plain "Cond_<key>" table only when the
		// first property item's ForUpdateDB is false. Other table types get only "Cond_<key>". An
		// existing table is reused. Without bCreate, a missing table leaves its reference
		// untouched.
		BillMetaTable oTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sTblKey);
		BillMetaLinkedTable oLinkedTbl = oTbl.getLinkedTable();
		if (oTbl.TableType.equals(EBillTableType.ebttBill)) {
			String sViewCondModuleKey;
			if (!oLinkedTbl.PropItems.Item(1).ForUpdateDB) {
				sViewCondModuleKey = "Cond_BillModuleWithoutViewView";
			} else
				sViewCondModuleKey = "Cond_BillModuleView";

			String sNewCondTblKey = "Cond_" + oTbl.Key + "View";
			if (BillUIHelp.getBillMetaData().MetaTables.exists(sNewCondTblKey))
				oCondViewTbl.refValue = BillUIHelp.getBillMetaData().MetaTables.Item(sNewCondTblKey).getLinkedTable();
			else if (bCreate)
				oCondViewTbl.refValue = createCondTbl(oTbl, sViewCondModuleKey).getLinkedTable();

			if (!oLinkedTbl.PropItems.Item(1).ForUpdateDB) {
				sNewCondTblKey = "Cond_" + oTbl.Key;
				if (BillUIHelp.getBillMetaData().MetaTables.exists("Cond_" + oTbl.Key))
					oCondTbl.refValue = BillUIHelp.getBillMetaData().MetaTables.Item("Cond_" + oTbl.Key)
						.getLinkedTable();
				else if (bCreate) {
					String sCondModuleKey = "Cond_BillModuleWithoutView";
					oCondTbl.refValue = createCondTbl(oTbl, sCondModuleKey).getLinkedTable();
				}
			}
		} else {// 非单据类型
			String sNewCondTblKey = "Cond_" + oTbl.Key;
			String sCondModuleFileName = "";
			if (BillUIHelp.getBillMetaData().MetaTables.exists("Cond_" + oTbl.Key))
				oCondTbl.refValue = BillUIHelp.getBillMetaData().MetaTables.Item("Cond_" + oTbl.Key).getLinkedTable();
			else if (bCreate) {
				String sCondModuleKey;
				// Each table type picks a template key, and multi-bill and dictionary types also
				// name a file; an unknown type throws.
				if (oTbl.TableType.equals(EBillTableType.ebttMultiBill)) {
					sCondModuleKey = "Cond_MultiBillModule";
					sCondModuleFileName = "MultiBill_Cond_MultiBillModule.xml";
				} else if (oTbl.TableType.equals(EBillTableType.ebttReport))
					sCondModuleKey = "Cond_ReportModule";
				else if (oTbl.TableType.equals(EBillTableType.ebttHook))
					sCondModuleKey = "Cond_HookModule";
				else if (oTbl.TableType.equals(EBillTableType.ebttDictionary)) {
					sCondModuleKey = "Cond_DicModule";
					sCondModuleFileName = "MultiBill_Cond_DicModule.xml";
				} else
					throw new RuntimeException("unknow tableType, please check it");
				if (sCondModuleKey != null && !sCondModuleKey.isEmpty()) {
					// If the template key is not registered, the table found under the file name
					// is added first.
					if (!BillUIHelp.getBillMetaData().MetaTables.exists(sCondModuleKey)) {
						BillMetaTable oCondMultTbl = BillUIHelp.getBillMetaData().MetaTables
							.Item(sCondModuleFileName);
						BillUIHelp.getBillMetaData().MetaTables.Add(oCondMultTbl);
					}
					oCondTbl.refValue = createCondTbl(oTbl, sCondModuleKey).getLinkedTable();
				}
			}
		}
	}

	/**
	 * Changes key, caption and Key2ID on the object returned for the template key, then adds it
	 * under "Cond_<key>".
	 */
	public static BillMetaTable createCondTbl(BillMetaTable oMetaBill, String sModuleKey) {
		BillMetaTable oCondTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sModuleKey);
		oCondTbl.Key = "Cond_" + oMetaBill.Key;
		oCondTbl.Caption = App.t(oMetaBill.Caption) + App.t("查询界面");
		oCondTbl.Key2ID = 0;
		BillUIHelp.getBillMetaData().MetaTables.Add(oCondTbl);
		return oCondTbl;
	}

	public static boolean checkOptEnable(BillMetaUIOpt oUIOpt, 
			BillDocument oDoc, boolean bReserve, BillViewer oViewer, 
			BillViewer newViewer, HashMap<String, Boolean> expEvalCache) throws Throwable {
		// For each workflow item of this operation, the document's status value is mapped to a
		// status key; a status read error is logged and treated as value 0. Normal mode needs the
		// item's status to equal the current status, while reserve mode needs the current status
		// among the item's next statuses. Every matching item must pass. With no matching item the
		// method returns true without calling checkUIOpt.
		if (oUIOpt.IsInWorkFlow) {
			BillMetaWorkFlow oMetaWorkFlow;
			// View viewers take the workflow of their underlying table; other viewers use
			// newViewer's.
			if (oViewer.getBillDoc().getMetaTable().TableType == EBillTableType.ebttView)
				oMetaWorkFlow = oViewer.getBillDoc().getMetaTable().getMetaTable().MetaWorkFlow;
			else
				oMetaWorkFlow = newViewer.getBillDoc().getMetaTable().MetaWorkFlow;
			BillMetaStatusCollection statusCol = oViewer.getMetaTable().getParentMetaData().getStatusCollection();
			
			for (BillMetaWorkFlowItem oItem : oMetaWorkFlow.values()) {
				if (oItem.OptKey.equalsIgnoreCase(oUIOpt.Key)) {
					int i = 0;
					try {
						i = VariantConvertor.toInt(oDoc.GetFieldValueByKey(oMetaWorkFlow.StatusFieldKey));
					} catch (Throwable e) {
						DebugUtil.error(e);
					}
					String sCurStatus = statusCol.ItemByValue(i).Key; 

					boolean b = false;
					if (bReserve)
						b = oItem.StatusInNextStatus(sCurStatus);
					else
						b = oItem.StatusKey.equalsIgnoreCase(sCurStatus);

					if (!b) {
						return false; // 当前状态下该操作不可用
					}
					if (!checkUIOpt(oUIOpt, bReserve, oItem, newViewer, expEvalCache)) {
						return false;
					}
				}
			}
		} else {
			if (!checkUIOpt(oUIOpt, bReserve, null, newViewer, expEvalCache)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查当前菜单或按钮可否使用
	 * 
	 * @param oUIOpt
	 * @param bReserve
	 * @param oWFItem
	 * @throws Throwable
	 */
	public static boolean checkUIOpt(BillMetaUIOpt oUIOpt, boolean bReserve, BillMetaWorkFlowItem oWFItem,
			BillViewer billViewer,HashMap<String, Boolean> expEvalCache) throws Throwable {
		// A null operation is never enabled.
		if (oUIOpt == null)
			return false;
		boolean bAllowed = true;

		// 计算是否可不可用
		if (oUIOpt.PreCondition != null && oUIOpt.PreCondition.length() > 0) {
			bAllowed = billViewer.getUIExp().evaluateBoolean(oUIOpt, EMetaOptProperty.emopPreCondition,
					oUIOpt.PreCondition, "计算操作条件",expEvalCache);			
			if (!bAllowed)
				return false; // 如果为表达式且值为假则直接返回不显示
		}

		// 计算是否有权限
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		// Looks for the operation's key, with "-R" appended in reserve mode, among the table's
		// operation keys.
		boolean found = false;
		for (String optKey : metaTable.getUIOptKeys()) {
			optKey = optKey.toUpperCase();
			if (bReserve) {
				found = optKey.equalsIgnoreCase(oUIOpt.Key.toUpperCase() + "-R");
			} else {
				found = optKey.equalsIgnoreCase(oUIOpt.Key.toUpperCase());
			}
			if (found)
				break;
		}

		BillMetaData metaData = metaTable.getParentMetaData();
		// If the key is not found, the table's workflow items are searched; each must refer to an
		// existing operation, or an error is thrown.
		if (!found && metaTable.MetaWorkFlow != null) {
			// 如果有自由动态表，并且含有审批流程，那么自由动态表的WorkFlow中可能的操作会在父实体中找不到，
			// 此时也需要用下列方式进行检测处理。
			for (BillMetaWorkFlowItem oItem : metaTable.MetaWorkFlow.values()) {

				BillMetaUIOpt opt = metaTable.getUIOpt(oItem.OptKey);

				if (opt == null) {
					throw new BKError("当前单据审批流引用的界面操作\"" + oItem.OptKey + "\"在配置中不存在！");
				}

				found = opt.Key.equalsIgnoreCase(oUIOpt.Key.toUpperCase());
				if (found)
					break;
			}
		}
		// An operation found in neither place skips the rights check, the reserve and workflow
		// conditions and the valid-operations filter.
		if (!found)
			return true;
		String metaKey = billViewer.getMetaKey();
		// Falls back to the table key when the viewer's meta key does not contain it.
		if (!metaKey.contains(metaTable.Key)) {
			metaKey = metaTable.Key;
		}
		Env env = App.getEnv(billViewer);
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);

		String sUIOptKey = bReserve ? oUIOpt.Key + "-R" : oUIOpt.Key;


		bAllowed = CRights.hasOperationRight(env, metaRight, metaKey, sUIOptKey, metaData.MergeRoleRights,env.getRoleID());
		if (!bAllowed) {
			System.err.println("无权操作:" + metaKey + "." + sUIOptKey);
			return false;
		}

		if (bReserve && oUIOpt.ReservePreCondition.length() > 0) {
			bAllowed = billViewer.getUIExp().evaluateBoolean(oUIOpt.ReservePreCondition, "计算操作条件",expEvalCache);
			if (!bAllowed)
				return false; // 如果为表达式且值为假则直接返回不显示
		}

		// An empty workflow condition leaves the operation allowed.
		if (oWFItem != null && oWFItem.Condition != null) {
			if (oWFItem.Condition.length() > 0) {
				bAllowed = billViewer.getUIExp().evaluateBoolean(oWFItem.Condition, "计算 操作条件",expEvalCache);
			}
			if (!bAllowed)
				return false; // 如果为表达式且值为假则直接返回不显示
		}

		// Wrapping both sides in colons matches whole keys only: with list "A:B", key "A" passes
		// but key "AB" does not. An empty list applies no filter.
		if (billViewer.msVaildOpts.length() > 0
				&& !(":" + billViewer.msVaildOpts.toUpperCase() + ":").contains(":" + oUIOpt.Key.toUpperCase() + ":")) {
			bAllowed = false; // 过滤功能按钮
		}
		return bAllowed;
	}

	/**
	 * "=1+1" evaluates "1+1", while a lone "=" or text without a leading "=" is returned
	 * unchanged.
	 */
	public static Object uiexpeval(BillViewer ui, String formula) throws Throwable {
		if (isFormula(formula)) {
			return ui.evaluateUIExp("" + formula.substring(1));
		} else {
			return formula;
		}
	}

	private static boolean isFormula(String formula) {
		return formula.length() > 1 && formula.substring(0, 1).equals("=");
	}
}
