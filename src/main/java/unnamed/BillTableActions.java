/*
 * Deletes, edits and opens bill meta tables in the designer, and tracks which tables are linked to
 * each bill table. Link lists live in two maps on the shared singleton. One map holds lists handed
 * to registerLinkedTables. The other holds lists that getLinkedTables derives from table type and
 * key naming, then caches. deleteMetaTable reads these lists to remove a table and its linked
 * tables from both the live metadata and the copy that is saved, then drops the cached entry.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.explorer.node.INodeAction;
import com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPaneSet;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class BillTableActions {
	/**
	 * Single shared holder of both link maps; static methods such as deleteMetaTable reach the
	 * maps through it.
	 */
	public static BillTableActions instance = new BillTableActions();

	/**
	 * Lists given to registerLinkedTables, keyed by the key of each list's first table; looked up
	 * before the derived cache.
	 */
	private HashMap linkedTablesByKey = new HashMap();

	/**
	 * Lists computed by getLinkedTables, keyed by table key, so later calls return the same list
	 * object.
	 */
	private HashMap linkedTablesCache = new HashMap();

	/**
	 * Opens the new-bill wizard and returns its resultValue, read once setVisible(true) returns. A
	 * selectPane of -1 leaves the default pane, and the FORM_KEY entry of context, when present,
	 * becomes the wizard's input form key.
	 */
	public static Object showBillFormWizard(int selectPane, Hashtable context) {
		String inputFormKey = null;
    	if (context != null)
    		inputFormKey = VarUtil.toString(context.get("FORM_KEY"));
    	NewBillWizard dlg = new NewBillWizard(null, BillUIHelp.getBillMetaData(), inputFormKey);
    	dlg.setSize(550, 300);
    	if (selectPane != -1) {
    		WizardDialog wizard = dlg;
			IWizardPaneSet currentPane;
			// Applies the context to the pane and selects its tree node; suppressEvents is false
			// while the selection path is set and true afterwards. Nothing is preselected when the
			// wizard has no pane for that index.
			if ( (currentPane = dlg.getPaneSet(selectPane)) != null) {
				wizard.applyPane(currentPane, context);
				wizard.suppressEvents = false;
				DefaultMutableTreeNode selection;
				selection = wizard.findTreeNode(wizard.paneNodes, selectPane);
				wizard.treeView.setSelectionPath(new TreePath(selection.getPath()));
				wizard.suppressEvents = true;
			}
    	}
    	dlg.setVisible(true);
    	return dlg.resultValue;
	}
	/**
	 * Deletion is delegated to the second node on the selected path, the one directly below the
	 * root, if it implements INodeAction; with no selection nothing happens.
	 */
	public static void deleteSelectedNode() {
		ResourceTreePanel rt = ResourceTreePanel.getInstance();
		MenuTree2 mt = rt.treeView;
		TreePath p = mt.getSelectionPath();

		if (p == null)
			return;
		Object obj = p.getPath()[1];
		if (obj instanceof INodeAction) {
			((INodeAction) obj).deleteChild(p);
		}
	}

	public static void openXmlFile() {

		JFileChooser jfc = App.getStaticFileChooser(".xml", "XML");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setDialogTitle("打开文件");// 设置对话框标题
		Window window = Window.getWindows()[0];
		int returnVal = jfc.showOpenDialog(window);
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File file = jfc.getSelectedFile();
			// The handler is picked from the registry by the chosen file; without one an error
			// dialog is shown and the file is not opened.
			FileAcceptor fa = FileHandlerRegistry.findHandler(file);
			if (fa != null) {
				fa.accept(file);
			} else {
				JOptionPane.showMessageDialog(window, "未知类型的文件", "错误", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Deletes the table currently selected in the resource tree after a confirmation; if its key
	 * is not in the metadata, a dialog is shown and nothing is deleted.
	 */
	final public void deleteSelectedMetaTable() throws Throwable {
		String activedTabCase = DesignerUtil.getResourceTreeMgr().getCurrentMetaTableKey();
		Frame parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, new JPanel());
		if (!BillUIHelp.getBillMetaData().MetaTables.exists(activedTabCase)) {
			JOptionPaneEx.showConfirmDialog(parent, "请选择所要删除的表单。", "", JOptionPane.DEFAULT_OPTION);
			return;
		}
		BillMetaTable selectedTabCase = BillUIHelp.getBillMetaData().MetaTables.Item(activedTabCase);

		int result = JOptionPaneEx.showConfirmDialog(parent, "是否确认删除表单:" + selectedTabCase.Caption + "(" + activedTabCase + ")！", "是否删除",
				JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			deleteMetaTable(selectedTabCase);
		}
	}
	
	/**
	 * Asks for confirmation, then refuses module tables and tables for which hasEdgeForBill or
	 * hasBillMgtSource is true. The config is backed up and must pass checkConfigUnmodified before
	 * anything is removed.
	 */
	public static void deleteMetaTable(BillMetaTable metaTable) throws Throwable {
		int result = JOptionPaneEx.showConfirmDialog(null, "是否确认删除表单:" + metaTable.Caption + "(" + metaTable + ")！", "是否删除",
		JOptionPane.YES_NO_OPTION);
		if (result != JOptionPane.YES_OPTION) {
			return;
		}
		BillTableActions actions = BillTableActions.instance;
		BillMetaData bmd2 = BillUIHelp.getBillMetaData();

		String tableKey = metaTable.Key;
		if (BillModuleUtil.isModuleKey(tableKey)) {
			JOptionPane.showMessageDialog(null, "系统表单不能删除！");
			return;
		}
		if (DesignerConfigUtil.hasEdgeForBill(tableKey)) {
			JOptionPane.showMessageDialog(null, "请先删除与" + metaTable.Caption + "关联的下推关系！");
			return;
		}
		if (DesignerConfigUtil.hasBillMgtSource(tableKey)) {
			JOptionPane.showMessageDialog(null, "请先删除与" + metaTable.Caption + "关联的迁移关系！");
			return;
		}
		DesignerUtil.backFile(tableKey);
		String configName = BillUIHelp.getBillMetaData().getConfigNameByBillKey(tableKey);
		// Returning here happens after the backup but before any table is removed.
		boolean bCanContinue = DesignerConfigUtil.checkConfigUnmodified(configName);
		if (!bCanContinue) {
			return;
		}
		// Entries are whatever MetaTables.Item returned for derived keys, so null entries are
		// skipped and only keys still present in the metadata are removed.
		ArrayList tables = actions.getLinkedTables(metaTable.Key);

		Iterator it = tables.iterator();
		BillMetaData config = DesignerConfigUtil.getMetaDataForSave(configName);
		while (it.hasNext()) {
			
			Object obj = it.next();
			if (obj == null) {
				continue;
			}
			BillMetaTable t = (BillMetaTable) obj;			
			// Each linked table leaves both the live metadata bmd2 and the config copy saved
			// later, and its linked-table file, data source file and subsystem menu item are
			// deleted.
			if (bmd2.MetaTables.exists(t.Key)) {
				bmd2.removeMetaTable(t.Key);
				config.removeMetaTable(t.Key);

				BillDesignSetting.getResolverByConfigName(configName).delete(t.getLinkedTableFile(), 0);
				String subSysName = BillModuleUtil.getSubsystemName(t);
				BillModuleUtil.getTableKey(t);
				DesignerConfigUtil.removeMenuItem(subSysName);
				DesignerConfigUtil.deleteDsFile(configName, t);
			}
			
		}

		bmd2.removeMetaTable(tableKey);
		config.removeMetaTable(tableKey);

		BillDesignSetting.getResolverByConfigName(configName).delete(metaTable.getLinkedTableFile(), 0);
		DesignerConfigUtil.deleteDsFile(configName, metaTable);
		String subSysName = BillModuleUtil.getSubsystemName(metaTable);
		BillModuleUtil.getTableKey(metaTable);
		DesignerConfigUtil.removeMenuItem(subSysName);
		// Saved once after every removal, so the written config lacks the main table and all its
		// linked tables.
		DesignerConfigUtil.saveBillMeta(configName, config);

		DesignerUtil.deleteBillMetaItems(tableKey, metaTable.TableType, DesignerUtil
				.hasViewTable(metaTable.getLinkedTable()));
		String billKey = DesignerUtil.getSubsysKey(metaTable.getLinkedTable());
		DesignerUtil.deleteAllMenuItem(billKey);

		// Clearing caches last makes a later getLinkedTables call for this key rebuild its list
		// instead of returning the old one.
		DesignerUtil.clearTableCaches(tableKey);
		BillTableActions.instance.removeCachedTables(tableKey);
	}
	/** 编辑选中表单 */
	public static void editSelectedTable() {
		// Only types outside the excluded set open CopyFormDialog. View, detail, virtual detail,
		// balance, sum and period-sum tables are refused, as are multi-bill tables whose key
		// StringUtil.instr finds Cond_ in. A key missing from the metadata returns silently.
		IResourceTreeMgr mgr = DesignerUtil.getResourceTreeMgr();
		String activedTabCase = mgr.getCurrentMetaTableKey();
		if (!BillUIHelp.getBillMetaData().MetaTables.exists(activedTabCase)) {
			return;
		}
		BillMetaTable selectedTabCase = BillUIHelp.getBillMetaData().MetaTables.Item(activedTabCase);
		EBillTableType tableType = selectedTabCase.TableType;
		boolean supportedTableType = tableType != EBillTableType.ebttView;
		supportedTableType = supportedTableType && tableType != EBillTableType.ebttDetail;
		supportedTableType = supportedTableType && tableType != EBillTableType.ebttDetailVirtual;
		supportedTableType = supportedTableType && tableType != EBillTableType.ebttBalance;
		supportedTableType = supportedTableType && tableType != EBillTableType.ebttSum;
		supportedTableType = supportedTableType && tableType != EBillTableType.ebttPeriodSum;
		supportedTableType = supportedTableType
				&& !(tableType == EBillTableType.ebttMultiBill && StringUtil.instr(activedTabCase, "Cond_", ""));

		if (activedTabCase != null && supportedTableType) {
			// 弹窗
			CopyFormDialog dlg = new CopyFormDialog(activedTabCase, BillUIHelp.getBillMetaData());
			dlg.setVisible(true);
		} else {
			Frame parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, null);
			JOptionPane.showMessageDialog(parent, "当前选中的表单 是" + selectedTabCase.Caption + " 类型为" + tableType
					+ " ,该类型不支持该功能!", "提示信息", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Stores the caller's own list under its first table's key and opens that table's pane, so
	 * later addLinkedTable calls change this list. An empty list is neither stored nor opened.
	 */
	public final void registerLinkedTables(ArrayList tables) {
		Iterator it = tables.iterator();
		if (it.hasNext()) {
			BillMetaTable table = (BillMetaTable) it.next();
			linkedTablesByKey.put(table.Key, tables);
			PerspectiveManager.instance.openBillPane(table.Key, true, null, null);
		}
	}

	/**
	 * Removes the key from the registered map if present, otherwise from the derived cache; at
	 * most one map changes per call.
	 */
	public final void removeCachedTables(String tableKey) {
		if (linkedTablesByKey.containsKey(tableKey)) {
			linkedTablesByKey.remove(tableKey);
		} else if (linkedTablesCache.containsKey(tableKey)) {
			linkedTablesCache.remove(tableKey);
		}
	}

	/**
	 * Returns the registered list, else the cached list, else builds one. Example for bill table
	 * Sale: if property item 1 exists with ForUpdateDB false, the list is [Cond_Sale]; otherwise
	 * it is [SaleView, Cond_SaleView]. Report, multi-bill and view tables give [Cond_Sale]; other
	 * types give an empty list.
	 */
	public final ArrayList getLinkedTables(String tableKey) {
		if (linkedTablesByKey.containsKey(tableKey)) {
			return (ArrayList) linkedTablesByKey.get(tableKey);
		}
		if (linkedTablesCache.containsKey(tableKey)) {
			return (ArrayList) linkedTablesCache.get(tableKey);
		}
		ArrayList tables = new ArrayList();

		BillMetaData bmd = BillUIHelp.getBillMetaData();
		BillMetaTable mt = bmd.MetaTables.Item(tableKey);
		// An unknown key yields a fresh empty list that is not cached.
		if (mt == null) {
			return tables;
		}
		if (mt.TableType == EBillTableType.ebttBill) {
			com.vellelia.myerp.common.IMetaResourceResolver resClassName = BillDesignSetting.getResolverByBillKey(tableKey);
			BillMetaLinkedTable metaLinkedTable = mt.getLinkedTableEx( resClassName);
		   if (metaLinkedTable.getTablePropItem(1) != null) {
		       if (!metaLinkedTable.getTablePropItem(1).ForUpdateDB) {
		    	   BillMetaTable condTable = bmd.MetaTables.Item("Cond_" + tableKey);
		    	   tables.add(condTable);
		       }else{
		    	   String viewKey = tableKey + "View";
					BillMetaTable viewBmt = bmd.MetaTables.Item(viewKey);
					tables.add(viewBmt);
					BillMetaTable condViewTable = bmd.MetaTables.Item("Cond_" + tableKey + "View");
					tables.add(condViewTable);
		       }
		   }else {
		    	String viewKey = tableKey + "View";
				BillMetaTable viewBmt = bmd.MetaTables.Item(viewKey);
				tables.add(viewBmt);
				BillMetaTable condBmt = bmd.MetaTables.Item("Cond_" + tableKey + "View");
				tables.add(condBmt);
		   }
		} else if (mt.TableType == EBillTableType.ebttReport || mt.TableType == EBillTableType.ebttMultiBill || mt.TableType == EBillTableType.ebttView) {
			BillMetaTable condBmt = bmd.MetaTables.Item("Cond_" + tableKey);
			tables.add(condBmt);
		}
		// Cached even when empty, so the lookup runs once per key until removeCachedTables.
		linkedTablesCache.put(tableKey, tables);
		return tables;
	}

	/**
	 * When containsTableKey matches, the list is fetched by that key from the registered map;
	 * other keys fall back to getLinkedTables, which may build and cache a list.
	 */
	public final ArrayList getLinkedTableList(String key) {
		if (containsTableKey(key)) {
			return (ArrayList) linkedTablesByKey.get(key);
		}
		return getLinkedTables(key);
	}

	/**
	 * Appends to an existing list, taken from the registered map when isRegistered is true and
	 * from the derived cache otherwise; a list for parentTableKey must already exist there.
	 */
	public final void addLinkedTable(String parentTableKey, Object linkedTable, boolean isRegistered) {
		if (!isRegistered) {
			ArrayList list = (ArrayList) linkedTablesCache.get(parentTableKey);
			list.add(linkedTable);
		} else {
			ArrayList list = (ArrayList) linkedTablesByKey.get(parentTableKey);
			list.add(linkedTable);
		}
	}

	/**
	 * True if the key is a registered map key, or if any non-null table in a registered list has a
	 * Key equal to it ignoring case. Derived cache lists are not searched.
	 */
	public final boolean containsTableKey(String key) {
		boolean ret = linkedTablesByKey.containsKey(key);
		if (ret) {
			return true;
		} else {
			Set<String> keySet = linkedTablesByKey.keySet();
			for (String k : keySet) {
				ArrayList tables = (ArrayList) linkedTablesByKey.get(k);
				for (Object obj : tables) {
					if (obj == null) {
						continue;
					}
					BillMetaTable t = (BillMetaTable) obj;
					if (t.Key.equalsIgnoreCase(key)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only the OpenLinkMetaTable kind, compared ignoring case, acts by opening the given table's
	 * pane; a null object and any other kind do nothing.
	 */
	public static void handleOpenLink(String linkKind, Object obj) {
		if (linkKind.equalsIgnoreCase("OpenLinkMetaTable")) {
			if (obj != null) {
				BillMetaTable table = (BillMetaTable) obj;
				PerspectiveManager.instance.openBillPane(table.Key, true, null, null);
			}
		} else if (linkKind.equalsIgnoreCase("OpenLinkWorkflow")) {
			// workflow links are not handled here
		}
	}

}
