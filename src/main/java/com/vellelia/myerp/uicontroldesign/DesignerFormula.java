/*
 * Dispatches designer formula functions by name to handler objects. The constructor fills a shared
 * static TreeMap, keyed by lower-cased names, with IUIFunctionImpl handlers, each built with this
 * object and a byte 0. eval lower-cases the incoming name in the same way, so lookups ignore case,
 * and getNames reports the stored keys. deleteMetaTable is a separate static operation. It removes
 * a bill's table definition and its linked tables from the live meta data and from the saved
 * configuration, but first refuses module keys and bills that still have linked relations.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import unnamed.FormRefreshFunction;
import unnamed.DesignMainPaneFunction;
import unnamed.DesignerFormulaFunction;
import unnamed.DesignerFormulaFunction2;
import unnamed.WorkFlowImportFunction;
import unnamed.ConfigFileExistsFunction;
import unnamed.ResetDesignerAction;
import unnamed.FormulaFunction;
import unnamed.DesignerValueCopyFunction;
import unnamed.ConstantTrueFunction;
import unnamed.FormulaToStringFunction;
import unnamed.GridFunction;
import unnamed.CopyFieldsFunction;
import unnamed.DeleteMenuFunction;
import unnamed.RangeMaxIdFunction;
import unnamed.ShowUIFunction;
import unnamed.PropertyLookupFunction;
import unnamed.NoOpUIFunction;
import unnamed.DesignOpenFunction;
import unnamed.BillModuleUtil;
import unnamed.AddTreeRowFunction;
import unnamed.CollapseRowsFunction;
import unnamed.ResetRstFunction;
import unnamed.ResetRstFunction2;
import unnamed.PushDesignPaneFunction;
import unnamed.BillTableActions;
import unnamed.XmlEditorFunction;
import unnamed.XmlLoadFunction;
import unnamed.OptConfigFunction;
import unnamed.SaveKeyRangeFunction;
import unnamed.AllMenuDesignFunction;
import unnamed.BillOpenFunction2;
import unnamed.MenuNameUniqueCheckFunction;
import unnamed.DeleteFormFunction;
import unnamed.FileLoadFunction;
import unnamed.NewWorkflowFunction;
import unnamed.WorkflowSettingFunction;
import unnamed.DesignerStringFunction;
import unnamed.FormulaResetFunction;
import unnamed.AllMenuExportFunction;

public class DesignerFormula implements IUIFunction {
	/**
	 * The map is static, so every DesignerFormula shares it, and each new instance re-puts all
	 * entries, replacing handlers bound to the previous instance. Keys are Strings in a TreeMap,
	 * so they stay in natural sort order.
	 */
	private static TreeMap functions = new TreeMap();

	/**
	 * Every name is stored lower-cased, so ShowDesignUI becomes showdesignui to match the
	 * lower-casing in eval; two names that differ only in case would land on one key, and the
	 * later put would win.
	 */
	public DesignerFormula() {
		final String EnFoldRunMenuGridKey = "EnFoldRunMenuGrid";
		functions.put(EnFoldRunMenuGridKey.toLowerCase(),
				new CollapseRowsFunction(this, (byte) 0));
		final String ShowDesignUIKey = "ShowDesignUI";
		functions.put(ShowDesignUIKey.toLowerCase(),
				new BillOpenFunction2(this, (byte) 0));
		final String HasXMLFileKey = "HasXMLFile";
		functions.put(HasXMLFileKey.toLowerCase(),
				new ConfigFileExistsFunction(this, (byte) 0));
		final String LoadAllMenuKey = "LoadAllMenu";
		functions.put(LoadAllMenuKey.toLowerCase(),
				new ResetRstFunction(this, (byte) 0));

		final String LoadDesignAllMenuKey = "LoadDesignAllMenu";
		functions.put(LoadDesignAllMenuKey.toLowerCase(),
				new ResetRstFunction2(this, (byte) 0));

		final String designFrameViewerEvalKey = "designFrameViewerEval";
		functions.put(designFrameViewerEvalKey.toLowerCase(),
				new DesignOpenFunction(this, (byte) 0));
		final String designAllMeuViewerEvalKey = "designAllMeuViewerEval";
		functions.put(designAllMeuViewerEvalKey.toLowerCase(),
				new FormulaToStringFunction(this, (byte) 0));
		final String searDesignMenuItemByBillKeyKey = "searDesignMenuItemByBillKey";
		functions.put(searDesignMenuItemByBillKeyKey.toLowerCase(),
				new DesignerFormulaFunction2(this, (byte) 0));
		final String ShowUIKey = "ShowUI";
		functions.put(ShowUIKey.toLowerCase(),
				new ShowUIFunction(this, (byte) 0));
		final String NewMetaTableKey = "NewMetaTable";
		functions.put(NewMetaTableKey.toLowerCase(),
				new ConstantTrueFunction(this, (byte) 0));

		final String CloneMetaTableKey = "CloneMetaTable";
		functions.put(CloneMetaTableKey.toLowerCase(),
				new FormulaFunction(this, (byte) 0));
		final String DelMetaTableKey = "DelMetaTable";
		functions.put(DelMetaTableKey.toLowerCase(),
				new DeleteFormFunction(this, (byte) 0));
		final String SaveMetaTableKey = "SaveMetaTable";
		functions.put(SaveMetaTableKey.toLowerCase(),
				new FormRefreshFunction(this, (byte) 0));
		final String CancelMetaTableKey = "CancelMetaTable";
		functions.put(CancelMetaTableKey.toLowerCase(),
				new ResetDesignerAction(this, (byte) 0));
		final String ImpMetaTableKey = "ImpMetaTable";
		functions.put(ImpMetaTableKey.toLowerCase(),
				new FormulaResetFunction(this, (byte) 0));

		final String PushDesignKey = "PushDesign";
		functions.put(PushDesignKey.toLowerCase(),
				new PushDesignPaneFunction(this, (byte) 0));
		final String MgtDesignKey = "MgtDesign";
		functions.put(MgtDesignKey.toLowerCase(),
				new DesignMainPaneFunction(this, (byte) 0));
		final String AllMenuDesignKey = "AllMenuDesign";
		functions.put(AllMenuDesignKey.toLowerCase(),
				new AllMenuDesignFunction(this, (byte) 0));
		final String Design_ShowMenuItemPropKey = "Design_ShowMenuItemProp";
		functions.put(Design_ShowMenuItemPropKey.toLowerCase(),
				new CopyFieldsFunction(this, (byte) 0));
		final String Design_updateMenuItemPropKey = "Design_updateMenuItemProp";
		functions.put(Design_updateMenuItemPropKey.toLowerCase(),
				new DesignerValueCopyFunction(this, (byte) 0));
		final String Design_addMenuItemKey = "Design_addMenuItem";
		functions.put(Design_addMenuItemKey.toLowerCase(),
				new AddTreeRowFunction(this, (byte) 0));

		final String Design_MoveUpMenuItemKey = "Design_MoveUpMenuItem";
		functions.put(Design_MoveUpMenuItemKey.toLowerCase(),
				new GridFunction(this, (byte) 0));
		final String Design_MoveDownMenuItemKey = "Design_MoveDownMenuItem";
		functions.put(Design_MoveDownMenuItemKey.toLowerCase(),
				new NoOpUIFunction(this, (byte) 0));
		final String Design_CheckMenuItemKey = "Design_CheckMenuItem";
		functions.put(Design_CheckMenuItemKey.toLowerCase(),
				new MenuNameUniqueCheckFunction(this, (byte) 0));
		final String Design_SaveMenuItemKey = "Design_SaveMenuItem";
		functions.put(Design_SaveMenuItemKey.toLowerCase(),
				new AllMenuExportFunction(this, (byte) 0));
		// Handlers are bound here by name only; what each one does lives in its own class.
		final String Design_DelMenuItemKey = "Design_DelMenuItem";// 功能菜单删除
		functions.put(Design_DelMenuItemKey.toLowerCase(), new DeleteMenuFunction(this, (byte) 0));// 功能菜单删除

		final String getDesignerBillKeyKey = "getDesignerBillKey";
		functions.put(getDesignerBillKeyKey.toLowerCase(),
				new DesignerStringFunction(this, (byte) 0));
		final String OpenJavaFileKey = "OpenJavaFile";
		functions.put(OpenJavaFileKey.toLowerCase(),
				new FileLoadFunction(this, (byte) 0));
		final String openXmlFileByBillKeyKey = "openXmlFileByBillKey";
		functions.put(openXmlFileByBillKeyKey.toLowerCase(),
				new XmlEditorFunction(this, (byte) 0));
		final String openXmlFileByFilePathKey = "openXmlFileByFilePath";
		functions.put(openXmlFileByFilePathKey.toLowerCase(),
				new XmlLoadFunction(this, (byte) 0));
		final String OptConfigDesignKey = "OptConfigDesign";
		functions.put(OptConfigDesignKey.toLowerCase(),
				new OptConfigFunction(this, (byte) 0));
		final String saveKey2IDPropKey = "saveKey2IDProp";
		functions.put(saveKey2IDPropKey.toLowerCase(),
				new SaveKeyRangeFunction(this, (byte) 0));
		final String getKey2IDKey = "getKey2ID";
		functions.put(getKey2IDKey.toLowerCase(),
				new PropertyLookupFunction(this, (byte) 0));
		final String getKey2ID_RangeMaxIDKey = "getKey2ID_RangeMaxID";
		functions.put(getKey2ID_RangeMaxIDKey.toLowerCase(),
				new RangeMaxIdFunction(this, (byte) 0));
		final String NewWorkFlowKey = "NewWorkFlow";
		functions.put(NewWorkFlowKey.toLowerCase(),
				new NewWorkflowFunction(this, (byte) 0));
		final String WorkFlowSettingKey = "WorkFlowSetting";
		functions.put(WorkFlowSettingKey.toLowerCase(),
				new WorkflowSettingFunction(this, (byte) 0));
		final String ImpWorkFlowKey = "ImpWorkFlow";
		functions.put(ImpWorkFlowKey.toLowerCase(),
				new WorkFlowImportFunction(this, (byte) 0));
		final String getFieldsByTableKeyForaddBreakPointKey = "getFieldsByTableKeyForaddBreakPoint";
		functions.put(getFieldsByTableKeyForaddBreakPointKey.toLowerCase(),
				new DesignerFormulaFunction(this, (byte) 0));
	}

	@Override
	public Object eval(BillViewer viewer, String functionName, Object[] params)
			throws Throwable {
		// The parameter is reassigned, so the handler also receives the lower-cased name: eval(v,
		// "ShowUI", p) looks up showui and passes showui on.
		functionName = functionName.toLowerCase();
		// An unregistered name gives null from get, and the check below turns that into a
		// RuntimeException carrying the lower-cased name.
		IUIFunctionImpl func = (IUIFunctionImpl) functions.get(functionName);
		if (func == null) {
			throw new RuntimeException("unkown function:" + functionName);
		}
		// The handler's result, or any Throwable it throws, passes straight back to the caller.
		Object ret = func.eval(viewer, functionName, params);
		return ret;
	}

	@Override
	public String[] getNames() {
		// The names come back lower-cased and sorted alphabetically, because the TreeMap keys are
		// stored that way.
		return (String[]) functions.keySet().toArray(new String[0]);
	}

	/**
	 * Three guards run first, and each one shows a dialog and returns with nothing changed: a
	 * module key, a bill with edges, and a bill with a migration source. The guards are chained
	 * with else, so only the first failing one reports. After a backup and a config check, linked
	 * tables are removed before the bill itself. Then the XML is saved, bill meta items and menu
	 * items are deleted, and caches are cleared last.
	 */
	public static void deleteMetaTable(BillMetaTable bmt) throws Throwable {

		BillTableActions tableActions = BillTableActions.instance;
		// metaData is the live model; all removals below edit it in place.
		BillMetaData metaData = BillUIHelp.getBillMetaData();

		String key = bmt.Key;
		if (BillModuleUtil.isModuleKey(key)) {
			JOptionPane.showMessageDialog(null, "系统表单不能删除！");
			return;
		} else {
			boolean hasEdge = DesignerConfigUtil.hasEdgeForBill(key);
			if (hasEdge) {
				JOptionPane.showMessageDialog(null,
						"请先删除与" + bmt.Caption + "关联的下推关系！");
				return;
			} else {
				boolean hasURSource = DesignerConfigUtil.hasBillMgtSource(key);
				if (hasURSource) {
					JOptionPane.showMessageDialog(null, "请先删除与"
							+ bmt.Caption + "关联的迁移关系！");
					return;
				}
			}
		}
		// 备份元文件
		DesignerUtil.backFile(key);

		// backFile has already run when this check returns early, so a stop here still follows the
		// backup.
		String configName = BillUIHelp.getBillMetaData().getConfigNameByBillKey(
				key);
		// If checkConfigUnmodified returns false, the method stops before any table is removed.
		if (!DesignerConfigUtil.checkConfigUnmodified(configName)) {
			return;
		}
		// 清除关联表数据
		Iterator iter = tableActions.getLinkedTables(bmt.Key).iterator();
		// Every removal is applied to both models: metaData for the running designer and
		// xmlMetaData, which saveBillMeta writes back near the end, so the two stay in step.
		BillMetaData xmlMetaData = DesignerConfigUtil
				.getMetaDataForSave(configName);
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Null entries from getLinkedTables are skipped.
			if (obj != null) {
				BillMetaTable baseTable = (BillMetaTable) obj;
				// Only linked tables still present in the live meta data are processed, so one
				// that has already been removed is skipped.
				if (metaData.MetaTables.exists(baseTable.Key)) {
					metaData.removeMetaTable(baseTable.Key);
					xmlMetaData.removeMetaTable(baseTable.Key);
					String linkTableFile = baseTable.getLinkedTableFile();
					// Each linked table gets the same cleanup the bill itself gets below: its
					// linked file is deleted through the config's resolver, its subsystem menu
					// item is removed and its data-source file is deleted.
					BillDesignSetting.getResolverByConfigName(configName)
							.delete(linkTableFile, 0);
					String subsysName = BillModuleUtil
							.getSubsystemName(baseTable);
					BillModuleUtil.getTableKey(baseTable);
					DesignerConfigUtil.removeMenuItem(subsysName);
					DesignerConfigUtil.deleteDsFile(configName, baseTable);
				}
			}
		}
		// 删除元数据
		metaData.removeMetaTable(key);
		// 在xml文件中删除表头
		xmlMetaData.removeMetaTable(key);
		// 删除节点的xml文件
		String linkTableFile = bmt.getLinkedTableFile();
		// The resolver is looked up by the bill's configuration name, the same name used for the
		// backup check and for the final save.
		BillDesignSetting.getResolverByConfigName(configName).delete(
				linkTableFile, 0);
		DesignerConfigUtil.deleteDsFile(configName, bmt);
		// 删除业务菜单
		String subsysName = BillModuleUtil.getSubsystemName(bmt);
		BillModuleUtil.getTableKey(bmt);
		DesignerConfigUtil.removeMenuItem(subsysName);
		// 同步到xml文件
		DesignerConfigUtil.saveBillMeta(configName, xmlMetaData);
		// Bill meta items are deleted after the XML save, using the bill's TableType and whether
		// its linked table has a view table.
		DesignerUtil.deleteBillMetaItems(key, bmt.TableType,
				DesignerUtil.hasViewTable(bmt.getLinkedTable()));
		// 刷新菜单
		String subsysKey = DesignerUtil.getSubsysKey(bmt.getLinkedTable());
		// The subsystem key comes from the bill's linked table, and all of its menu items are
		// deleted.
		DesignerUtil.deleteAllMenuItem(subsysKey);

		// 清空表头的缓冲
		DesignerUtil.clearTableCaches(key);
		// Both table caches are cleared last, after every removal, so later lookups cannot return
		// the deleted table.
		BillTableActions.instance.removeCachedTables(key);
	}

}
