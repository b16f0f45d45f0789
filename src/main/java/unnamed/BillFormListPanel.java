/*
 * Shows the bill meta tables in a categorised, searchable tree next to a control toolbar, and runs
 * the designer's new, clone, delete and import operations on them. loadMetaData rebuilds the tree
 * from a BillMetaData and stores it in metaData, which getRelatedTables, relinkTable and
 * getCaptions then read, so they depend on a prior non-null load. Typing in the search field calls
 * fireValueChanged, which runs filterTree; double-clicking a tree item opens or selects a tab
 * through controller. fireNewBill records each new bill's table list in newBillsByKey, and
 * getRelatedTables consults it before its own cache. Deletion checks and saves against
 * BillDesignSetting's global metadata, then reloads the tree from it.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IBillListListener;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IMenuPane;
import com.vellelia.myerp.billdesign.bill.IBillOperate;
import com.vellelia.myerp.billform.autotext.IAutoCompeteListener;
import com.vellelia.myerp.billform.common.ToolGroup;
import com.vellelia.myerp.billform.common.ToolPane;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * 智能设计器单据列表区面板
 */
public final class BillFormListPanel extends JPanel implements IBillListListener, IMenuPane, IBillOperate, IAutoCompeteListener {

    /**
     * 新建单据时生成的表单列表，按主表Key索引
     */
    public HashMap newBillsByKey = new HashMap();

    /**
     * 已查找过的关联表单列表，按主表Key索引
     */
    public HashMap relatedTablesByKey = new HashMap();

    /**
     * 表单树
     */
    public BillTableTreePane billTreePanel = null;

    /**
     * Tabbed pane that this panel asks to open, select, update and close tabs, always identified
     * by a table Key.
     */
    public BillDesignTabbedPane controller = null;

    /**
     * Set only by loadMetaData when given non-null data; getRelatedTables, relinkTable and
     * getCaptions dereference it, so they fail before the first such load.
     */
    private BillMetaData metaData = null;

    /**
     * 缓存的表单名称
     */
    private Vector captions = null;

    /**
     * 缓存名称时的表单数量
     */
    private int cachedTableCount = -1;

    /**
     * 导入对话框
     */
    private BillTableImportDialog importer = null;

    /**
     * 控件面板
     */
    public ComponentToolBar controlPanel = null;

    /**
     * Autocomplete input whose text drives filterTree; its completion list is replaced on every
     * successful loadMetaData.
     */
    private AutoCompleteTextField searchField = null;

    private JButton searchButton = null;

    /**
     * Supplies the search icon and is passed to the control toolbar; it must be non-null because
     * the constructor calls loadImage on it at once.
     */
    private IDesignCallback designCallback = null;

    /**
     * Builds a search row (text field plus button) above the table tree, wraps that in one tool
     * group, puts the control toolbar in a second group, and joins both groups in a resizable
     * split pane.
     */
    public BillFormListPanel(BillDesignTabbedPane controller, IDesignCallback dcallback) {
        this.controller = controller;
        this.designCallback = dcallback;

        JPanel pnl2 = new JPanel();
        // Column 1 grows and column 2 is a fixed 25px for the button; row 1 has zero height, row 2
        // takes the field's preferred height and row 3 grows to hold the tree.
        pnl2.setLayout(new FormLayout(
                "fill:0px:grow,fill:25px:none", // columnsdefine
                "fill:0px:none,fill:pref:none,fill:0px:grow"));         // rows define

        searchField = new AutoCompleteTextField(this);
        pnl2.add(searchField, new CellConstraints(1, 2, 1, 1)); // add text field

        ImageIcon searchIcon = designCallback.loadImage("search", true);
        searchButton = new JButton(searchIcon);
        searchButton.setToolTipText("根据名称查询");
        searchButton.addActionListener(new TargetRefreshListener(this));
        pnl2.add(searchButton, new CellConstraints(2, 2, 1, 1));

        this.billTreePanel = new BillTableTreePane(this);
        // The tree spans both columns of row 3, so it sits under the field and the button
        // together.
        pnl2.add(this.billTreePanel, new CellConstraints(1, 3, 2, 1)); // add bill tree
        ToolPane pane = new ToolPane("配置列表", pnl2);
        pane.ownerScrollPane = true;
        ToolGroup grp1 = new ToolGroup();
        grp1.addToolPane(pane);
        JBillSplitPane jSplitPane2;

        // 控件面板
        controlPanel = new ComponentToolBar("control", false, designCallback);

        ToolGroup grp2 = new ToolGroup();
        grp2.addToolPane(new ToolPane("控件", controlPanel));

        // Only column 2 and row 2 grow, so the split pane placed at cell (2,2) fills the whole
        // panel while the other rows and columns stay at zero size.
        this.setLayout(new FormLayout(
                "fill:0px:none,fill:0px:grow", // columns
                "fill:0px:none,fill:0px:grow,fill:0px:none"));

        // 设置ConentPane
        BillSplitDistance gapmin = new BillSplitDistance(false, 0, 0.5);
        BillSplitDistance gapmax = new BillSplitDistance(false, 0, 0.5);

        jSplitPane2 = new JBillSplitPane(0,
                gapmin, gapmax, grp1, grp2);
        // Divider span and resizing are set before the split pane is added, so it is already
        // configured when it first lays out.
        jSplitPane2.setDividerSpan(10);
        jSplitPane2.setResizable(true);

        this.add(jSplitPane2,
                new CellConstraints(2, 2, 1, 1));
    }

    /**
     * 按输入的名称在表单树中查找
     */
    void filterTree() {
        String captionFilter = null;
        // A null or empty search text returns at once and leaves the tree selection as it is.
        if ((captionFilter = searchField.getText()) == null || captionFilter.isEmpty()) return;
        // The filter is lower-cased once here and then passed to every searchTree call.
        String lowerFilter = captionFilter.toLowerCase();
        BillTableTreePane navigator = billTreePanel;
        TreePath selectedPath = navigator.tree.getSelectionPath();
        DefaultMutableTreeNode startNode;
        // The search starts at the selected node when there is one, otherwise at the root.
        if (selectedPath != null) {
            startNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        } else {
            startNode = (DefaultMutableTreeNode) navigator.treeModel.getRoot();
        }
        // 从选中节点往后没有找到时，再从根节点重新查找
        if (!navigator.searchTree(startNode, lowerFilter, true) && selectedPath != null) {
            navigator.searchTree((DefaultMutableTreeNode) navigator.treeModel.getRoot(), lowerFilter, true);
        }
    }

    /**
     * 加载元数据并重建表单树
     *
     * @param data
     */
    public final void loadMetaData(BillMetaData data) {
        // Null data returns through the else branch, so metaData, the tree and the autocomplete
        // filter all keep their previous state.
        if (data != null) {
            this.metaData = data;
            BillTableTreePane navigator = billTreePanel;
            // A new root and model are created on each load, so nodes from an earlier load are not
            // carried into the new tree.
            navigator.rootNode = new DefaultMutableTreeNode(new TableChoiceItem("所有单据", null));
            navigator.treeModel = new DefaultTreeModel(navigator.rootNode);
            navigator.tree.setModel(navigator.treeModel);
            navigator.billMetaData = data;
            navigator.rootNode.removeAllChildren();
            // Seven category nodes are added in a fixed order, and each visible table is hung
            // under the one that navigator.getParentNode returns for it.
            navigator.dataNode = new DefaultMutableTreeNode(new TableChoiceItem("单据", null));
            navigator.rootNode.add(navigator.dataNode);
            navigator.groupNode = new DefaultMutableTreeNode(new TableChoiceItem("字典", null));
            navigator.rootNode.add(navigator.groupNode);
            navigator.processNode = new DefaultMutableTreeNode(new TableChoiceItem("报表", null));
            navigator.rootNode.add(navigator.processNode);
            navigator.reportNode = new DefaultMutableTreeNode(new TableChoiceItem("多样式表单", null));
            navigator.rootNode.add(navigator.reportNode);
            navigator.conditionNode = new DefaultMutableTreeNode(new TableChoiceItem("查询界面", null));
            navigator.rootNode.add(navigator.conditionNode);
            navigator.viewNode = new DefaultMutableTreeNode(new TableChoiceItem("序时簿", null));
            navigator.rootNode.add(navigator.viewNode);
            navigator.defaultNode = new DefaultMutableTreeNode(new TableChoiceItem("其它", null));
            navigator.rootNode.add(navigator.defaultNode);

            // 挂接表和扩展用户报表不显示在树中
            BillMetaTableCollection tables = navigator.billMetaData.MetaTables;
            // Each shown table is also recorded in navigator.nodeMap under its Key, so the node
            // can be found again from the table key.
            for (BillMetaTable table : tables) {
                if (table.TableType != EBillTableType.ebttHook && !table.isExtUserReport()) {
                    TableChoiceItem item = new TableChoiceItem(null, table);
                    DefaultMutableTreeNode categoryNode = navigator.getParentNode(table);
                    DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(item);
                    categoryNode.add(tableNode);
                    navigator.nodeMap.put(table.Key, tableNode);
                }
            }
            // expandRow(0) means the root only while the root is visible, so the root is shown
            // briefly to expand it and reveal the categories, then hidden again.
            navigator.tree.setRootVisible(true);
            navigator.tree.expandRow(0);
            navigator.tree.setRootVisible(false);

        } else return;
        // getCaptions covers every meta table, so hook tables and extended user reports left out
        // of the tree still appear as completions.
        searchField.setFilter(new PrefixCompletionFilter(this.getCaptions()));
    }

    /**
     * 处理新建单据
     *
     * @param gNode
     */
    @Override
    public final void fireNewBill(ArrayList gNode) {
        // Only the first element is used: the whole list is stored under that element's Key and
        // that table is opened; an empty list does nothing, and each element must be a
        // BillMetaTable.
        for (Iterator it = gNode.iterator(); it.hasNext(); ) {
            // 只打开列表中的第一个表单

            BillMetaTable block = (BillMetaTable) it.next();

            this.newBillsByKey.put(block.Key, gNode);

            controller.openMetaTable(block);
            break;
        }

    }

    /**
     * 获取与表单关联的表单列表
     *
     * @param iKey
     * @return
     */
    public final ArrayList getRelatedTables(String iKey) {
        // Lookup order is the new-bill lists first, then the cache, and only then a derivation
        // from metaData that is stored in the cache afterwards.
        if (this.newBillsByKey.containsKey(iKey)) {
            return (ArrayList) this.newBillsByKey.get(iKey);
        } else if (this.relatedTablesByKey.containsKey(iKey)) {
            return (ArrayList) this.relatedTablesByKey.get(iKey);
        } else {

            ArrayList arrays = new ArrayList();
            // An unknown key returns an empty list without caching it, so a later call with the
            // same key tries again.
            BillMetaTable table = metaData.MetaTables.Item(iKey);

            if (table == null) {
                return arrays;
            } else if (table.TableType == EBillTableType.ebttBill) {
                boolean isViewTable = false;

                BillMetaLinkedTable linkedtable = table.getLinkedTableEx(BillDesignSetting.getResourceResolver());

                // Either a missing property item or one with ForUpdateDB set selects the view
                // case.
                if (linkedtable.getTablePropItem(1) == null || linkedtable.getTablePropItem(1).ForUpdateDB)
                    isViewTable = true;

                // Example: for bill key "Sale" the view case gives Item("SaleView") and
                // Item("Cond_SaleView"), otherwise only Item("Cond_Sale"); Item may return null,
                // so the list can hold null entries.
                if (isViewTable) {
                    arrays.add(metaData.MetaTables.Item(iKey + "View"));

                    arrays.add(metaData.MetaTables.Item("Cond_" + iKey + "View"));

                } else arrays.add(metaData.MetaTables.Item("Cond_" + iKey));

            } else if (table.TableType == EBillTableType.ebttReport
                    || table.TableType == EBillTableType.ebttMultiBill) {

                arrays.add(metaData.MetaTables.Item("Cond_" + iKey));

            }

            // Results stay cached under the key, so later changes to metaData do not alter what
            // this method returns for that key.
            this.relatedTablesByKey.put(iKey, arrays);

            return arrays;
        }
    }

    /**
     * 判断是否存在新单据
     *
     * @param iKey 单据Key
     * @return
     */
    public final boolean hasNewBill(String iKey) {
        // True only for keys recorded by fireNewBill.
        if (this.newBillsByKey.containsKey(iKey))
            return true;
        else
            return false;
    }

    /**
     * 获取新建单据的表单列表
     *
     * @param iKey 单据Key
     * @return
     */
    public final ArrayList getNewBill(String iKey) {
        // Returns null for an unknown key, unlike getRelatedTables, which never returns null.
        if (this.newBillsByKey.containsKey(iKey))
            return (ArrayList) this.newBillsByKey.get(iKey);
        else
            return null;
    }

    @Override
    public final void fireEditBill(boolean isEditMode) {
    }

    /**
     * 重新链接表单并刷新其页签
     *
     * @param iTabKey
     */
    public void relinkTable(String iTabKey) {
        // A key missing from metaData is ignored; otherwise the table is relinked through the
        // shared resource resolver and its open tab is refreshed.
        BillMetaTable mettab = metaData.MetaTables.Item(iTabKey);

        if (mettab != null) {
            mettab.reLinkedTableEx(BillDesignSetting.getResourceResolver());
            controller.updateMetaTable(mettab);

        }
    }

    /**
     * 判断表单是否存在迁移关系
     *
     * @param alias 待删除的表单Key
     * @return 是否被迁移关系引用
     */
    private static boolean hasMigrationRelation(String alias) {
        // Reads the global metadata rather than the metaData field and returns true at the first
        // management element whose SrcBillKey equals the alias, ignoring case; target keys are not
        // checked here.
        BillMetaData meta = BillDesignSetting.getMetaData();
        if (meta.MetaMgts == null)
            return false;

        BillMetaBillMgtCollection mgts;

        for (int i = 0; i < meta.MetaMgts.Count(); i++) {

            // A management entry without a linked collection or elements is skipped, and the
            // entries after it are still examined.
            if ((mgts = meta.MetaMgts
                    .Item(i)
                    .getLinkedTableEx(
                            BillDesignSetting.getResourceResolver()).MetaBillMgts) == null
                    || mgts.Elements == null)
                continue;

            for (Iterator it = mgts.Elements.entrySet().iterator(); it
                    .hasNext(); ) {

                Map.Entry entry = (Map.Entry) it.next();

                // An element with a null SrcBillKey never matches, because equalsIgnoreCase
                // returns false for null.
                if (alias.equalsIgnoreCase(((BillMetaBillMgt) entry.getValue()).SrcBillKey))

                    return true;
            }
        }

        return false;
    }


    /**
     * 删除选中表单
     *
     * @return 是否删除成功
     */
    private boolean deleteSelectedTable() {
        // Runs three guards (system tables, push-down edges, migration relations), each of which
        // shows a message and returns false; only after all three pass does it remove anything.
        BillMetaTable table = this.billTreePanel.getSelectedTable();
        if (table == null) return false;

        String billKey = table.Key;

        // 系统表单不允许删除
        if (billKey != null) {
            if (
                    billKey.equalsIgnoreCase("BillModule")
                            || billKey.equalsIgnoreCase("BillModuleView")
                            || billKey.equalsIgnoreCase("ReportModule")
                            || billKey.equalsIgnoreCase("HookModule")
                            || billKey.equalsIgnoreCase("MultiBillModule")
                            || billKey.equalsIgnoreCase("DicModule")
                            || billKey.equalsIgnoreCase("BillModuleWithoutView")
                            || billKey.equalsIgnoreCase("BillModuleWithoutViewView")
                            || billKey.equalsIgnoreCase("Cond_MultiBillModule")
                            || billKey.equalsIgnoreCase("Cond_ReportModule")
                            || billKey.equalsIgnoreCase("Cond_BillModuleView")
                            || billKey.equalsIgnoreCase("Cond_BillModuleWithoutView")
                            || billKey.equalsIgnoreCase("Cond_BillModuleWithoutViewView")
                            || billKey.equalsIgnoreCase("Cond_HookModule")
                            || billKey.equalsIgnoreCase("MultiEstimateCosting")
                            || billKey.equalsIgnoreCase("Cond_DicModule")) {
                JOptionPane.showMessageDialog(null,
                        "系统表单不能删除！");

                return false;
            }

        }


        // 是否存在以该表单为源或目标的下推关系
        boolean blnHasTgt = false;

        // The edge check uses the global metadata, the same object that is later changed and
        // saved.
        BillMetaData oMeta = BillDesignSetting.getMetaData();
        if (oMeta.MetaEdgeCollection != null
                && oMeta.MetaEdgeCollection.Elements != null) {
            for (Iterator it = oMeta.MetaEdgeCollection.Elements.entrySet().iterator(); it
                    .hasNext(); ) {

                Map.Entry entry = (Map.Entry) it.next();

                // An edge blocks deletion whether the table is its source or its target; the loop
                // stops at the first match.
                if (billKey
                        .equalsIgnoreCase(((BillMetaEdge) entry.getValue()).SrcBillKey)
                        || billKey
                        .equalsIgnoreCase(((BillMetaEdge) entry.getValue()).TgtBillKey)) {
                    blnHasTgt = true;

                    break;
                }
            }
        }

        if (blnHasTgt) {
            JOptionPane.showMessageDialog(null,
                    "请先删除与" + table.Caption + "关联的下推关系！");

            return false;
        }

        if (hasMigrationRelation(table.Key)) {
            JOptionPane.showMessageDialog(null,
                    "请先删除与" + table.Caption + "关联的迁移关系！");

            return false;
        }

        oMeta = BillDesignSetting.getMetaData();
        IMetaResourceResolver r = BillDesignSetting
                .getResourceResolver();
        // Related tables, such as the view and query forms of a bill, are removed first, each with
        // its linked file, menu command and data source file; null list entries are skipped.
        ArrayList extTabs = this.getRelatedTables(table.Key);

        // 先删除关联的表单
        for (Object o : extTabs) {
            BillMetaTable linkExtTab = o != null ? (BillMetaTable) o : null;
            if (linkExtTab != null) {
                oMeta.removeMetaTable(linkExtTab.Key);

                r.delete(linkExtTab.getLinkedTableFile(),
                        0);

                // 删除菜单

                MenuCleaner.removeMenuCommand(
                        MenuCleaner.getSubsysName(linkExtTab),
                        MenuCleaner.getDbTableName(linkExtTab));

                // 删除数据源

                deleteDataSourceFile(r, linkExtTab);

            }
        }

        r.delete(table.getLinkedTableFile(),
                0);

        deleteDataSourceFile(r, table);

        MenuCleaner.removeMenuCommand(MenuCleaner.getSubsysName(table),
                MenuCleaner.getDbTableName(table));

        // 字典还要删除其对应的文件
        if (table.TableType == EBillTableType.ebttDictionary) {
            IMetaResourceResolver r2 = BillDesignSetting.getResourceResolver();
            r2.delete(table.Key + ".xml",
                    4);

        }


        // The selected table is taken out of the metadata last, and a single save then persists
        // every removal made above.
        oMeta.removeMetaTable(table.Key);

        oMeta.save(r);

        // 从表单树中移除选中节点
        BillTableTreePane navigator = this.billTreePanel;
        // The node under the current selection is detached right away; the tree is then rebuilt in
        // full from the saved metadata.
        TreePath selectedPath = navigator.tree.getSelectionPath();
        if (selectedPath != null) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();

            TreeNode nctn = selectedNode.getParent();

            if (nctn != null) {
                navigator.treeModel.removeNodeFromParent(selectedNode);

            }
        }

        // Reloading also refreshes the autocomplete list, because the table count no longer
        // matches the cached count.
        this.loadMetaData(oMeta);

        return true;
    }

    /**
     * 删除表单的数据源文件
     *
     * @param r
     * @param tbl
     */
    private static void deleteDataSourceFile(IMetaResourceResolver r,
                                             BillMetaTable tbl) {
        // The data source file is named from the table key, so table "Sale" maps to "Sale_ds.xml".
        r.delete(tbl.Key + "_ds.xml",
                5);

    }

    /**
     * Selection changes need no handling in this panel.
     */
    @Override
    public final void fireItemChanged(BillMetaTable model) {
    }

    /**
     * 双击打开
     *
     * @param iModel
     */
    @Override
    public final void fireItemDblClick(BillMetaTable iModel) {
        // An already open table's tab is brought forward instead of being opened a second time.
        if (iModel != null) {
            if (!controller.containsPane(iModel.Key))
                controller.openMetaTable(iModel);
            else controller.selectPane(iModel.Key);

        }
    }

    /**
     * 获取表单名称列表，表单数量不变时使用缓存
     *
     * @return
     */
    private Vector getCaptions() {

        // The cache is reused while the table count is unchanged: with 12 cached and one table
        // deleted, 11 differs from 12 and the list is rebuilt, but a change that keeps the count
        // returns the old captions.
        if (this.cachedTableCount == metaData.MetaTables.Count()
                && this.captions != null) return this.captions;

        this.cachedTableCount = metaData.MetaTables.Count();
        this.captions = new Vector();
        BillMetaTable e1;

        for (int i = 0; i < metaData.MetaTables.Count(); i++) {
            e1 = metaData.MetaTables.Item(i);

            // Captions are taken in collection order from every table, whatever its type.
            this.captions.add(e1.Caption);


        }

        return this.captions;

    }

    /**
     * 输入值变化
     *
     * @param newValue
     */
    @Override
    public final void fireValueChanged(String newValue) {
        // Every change in the field starts a new search from the current selection.
        this.filterTree();

    }

    /**
     * 复制表单
     */
    @Override
    public final void doCloneOpt() {
        // Without a selection the key stays empty, and the exists check then returns silently
        // without a message.
        String billKey = "";
        if (billTreePanel.getSelectedTable() == null) {
            billKey = "";
        } else {
            billKey = billTreePanel.getSelectedTable().Key;
        }
        if (!BillDesignSetting.getMetaData().MetaTables.exists(billKey)) {
            return;
        }
        EBillTableType tableType = BillDesignSetting.getMetaData().MetaTables.Item(billKey).TableType;
        // Views, detail, balance and sum tables, and multi-style forms whose key StringUtil.instr
        // matches "Cond_" are refused with a message instead of being copied.
        if (billKey == null || tableType == EBillTableType.ebttView || tableType == EBillTableType.ebttDetail || tableType == EBillTableType.ebttDetailVirtual || tableType == EBillTableType.ebttBalance || tableType == EBillTableType.ebttSum || tableType == EBillTableType.ebttPeriodSum || (tableType == EBillTableType.ebttMultiBill && StringUtil.instr(billKey, "Cond_", "") == true)) {
            JOptionPane.showMessageDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), "当前选中表单类型不支持该功能！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The copy dialog gets the global metadata and this panel.
        CopyAddDialog dialog = new CopyAddDialog(billKey, BillDesignSetting.getMetaData(), this);
        dialog.setVisible(true);

    }

    /**
     * 删除
     */
    @Override
    public final void doDeleteOpt() {
        // The confirm dialog is owned by the enclosing Frame, or by no frame when the panel has no
        // Frame ancestor.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        BillMetaTable table = this.billTreePanel.getSelectedTable() == null ? null : this.billTreePanel.getSelectedTable();
        if (table != null) {
            int confirm = JOptionPaneEx.showConfirmDialog(frame, "是否确认删除表单:" + table.Caption + "(" + table.Key
                    + ")！", "是否删除", JOptionPane.YES_NO_OPTION);
            if (confirm == JOptionPane.YES_OPTION) {
                // Tabs are closed only when deletion succeeds, so a refused delete leaves the open
                // editors unchanged.
                if (deleteSelectedTable()) {
                    // 关闭已删除表单的页签
                    controller.closeTabsByKey(table.Key);
                }

            }
        }
    }

    @Override
    public final void doExportOpt() {

    }

    /**
     * 导入
     */
    @Override
    public final void doImportOpt() {
        // The dialog is created once and reused, so pathPrefix survives between imports and the
        // chooser reopens in the last folder used.
        if (this.importer == null)
            this.importer = new BillTableImportDialog();

        // 重置上一次导入的状态
        BillTableImportDialog dialog = this.importer;
        // The fields from the previous import are cleared and the current global metadata is set,
        // so a new import does not see old values.
        dialog.metaData = BillDesignSetting.getMetaData();
        dialog.configPath = null;
        dialog.fileName = null;
        dialog.linkedTable = null;
        dialog.tableExists = false;
        dialog.pendingTables.clear();
        dialog.dataProvider = this;

        JFileChooser chooser = App.getStaticFileChooser(".xml", "XML");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (!StringUtil.isBlankOrNull(dialog.pathPrefix)) {
            chooser.setCurrentDirectory(new File(dialog.pathPrefix));
        }
        chooser.setDialogTitle("打开文件");
        if (chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            dialog.configPath = chooser.getSelectedFile().getPath();
            // fileName is the part after the last separator, e.g. "/cfg/Sale.xml" gives
            // "Sale.xml"; with no separator, lastIndexOf returns -1 and the whole path is kept.
            dialog.fileName = dialog.configPath.substring(dialog.configPath.lastIndexOf(File.separator) + 1);
            // pathPrefix is stored with a trailing separator so it can be used directly as the
            // next starting folder.
            dialog.pathPrefix = chooser.getSelectedFile().getParent() + File.separator;
            dialog.importTable();
        }
    }

    /**
     * 新建
     */
    @Override
    public final void doNewOpt() {
        // The new-bill dialog gets the global metadata and this panel.
        NewBillFormDialog newDialog = new NewBillFormDialog(BillDesignSetting.getMetaData(), this);
        newDialog.setVisible(true);
    }

    /**
     * Commands sent through this interface are not acted on by this panel.
     */
    @Override
    public final void fireCommand(String commandkey, Object param) {
    }
}
