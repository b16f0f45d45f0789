/*
 * Builds and maintains the form branch of a designer tree: a root with nine fixed catalog children
 * (type codes 101–109), under which each bill meta table that has a config file and is not a
 * preset design bill appears as a type-110 leaf. reloadChildren rebuilds everything from
 * BillUIHelp's metadata, while addTableNode, removeNodeByKey and updateNodeCaption change single
 * leaves. Each change runs between beginTreeUpdate and endTreeUpdate, reloads the DefaultTreeModel
 * from this node and then restores the earlier selection rows. Mouse handlers select the clicked
 * path and show popup menus whose item indexes come back through popupMenuItemAction, which acts
 * on the tree's last selected node.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.explorer.node.INodeAction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * 表单目录节点
 */
public final class FormCatalogNode extends TreeNodeBase implements INodeAction
{
    /**
     * The third value is the type code that pickCatalogNode and getFormType test, and table leaves
     * use 110. Array order is the order of the catalog children in the tree.
     */
    private NamedItem2[] catalogNodeInfos = new NamedItem2[] { new NamedItem2("BILL_CATALOG_NODE", "单据", 101), 
        new NamedItem2("DICT_CATALOG_NODE", "字典", 102), new NamedItem2("REPORT_CATALOG_NODE", "报表", 103), 
        new NamedItem2("MULTIBILL_CATALOG_NODE", "多样式表单", 104), new NamedItem2("CONDITION_CATALOG_NODE", "查询界面", 105), 
        new NamedItem2("VIEW_CATALOG_NODE", "序时簿", 106), 
        new NamedItem2("MULTIREPORT_CATALOG_NODE", "多样式报表", 107), new NamedItem2("VEST_CATALOG_NODE", "马甲", 108), 
        new NamedItem2("OTHER_CATALOG_NODE", "其他", 109) };
    /**
     * Loaded on first request. It stays null if loading fails, so later calls try again.
     */
    private Icon formIcon;

    public FormCatalogNode(final MenuTree2 ctx) {
        super(ctx, new NamedItem2("FORM_ROOT_NODE", "表单", 100));
        // Children are built during construction, so the tree reached through ctx must already be
        // usable here.
        this.reloadChildren();
    }

    @Override
    public final Icon getFormIcon() {
        if (this.formIcon == null) {
            try {
                this.formIcon = DesignerImageBroker.loadImage("bill.png");
            }
            catch (IOException e) {
                // On failure the icon stays null and null is returned.
                e.printStackTrace();
            }
        }
        return this.formIcon;
    }

    @Override
    public final Icon getOpenIcon() {
        // Open and closed states share the same icon.
        return this.getFormIcon();
    }

    @Override
    public final void reloadChildren() {
        beginTreeUpdate();
        // Selection is saved as row indexes before the children are removed and is restored later
        // on the event thread. Rows are positions, so after a rebuild with different contents they
        // can land on other nodes.
        final int[] selections = this.tree.getSelectionRows();
        // The catalog nodes must be added before the tables, because pickCatalogNode only searches
        // direct children.
        this.removeAllChildren();
        for (final NamedItem2 info : this.catalogNodeInfos) {
            this.add(new EventHandlerAdapter(this, this.tree, info));
        }
        final BillMetaData meta = BillUIHelp.getBillMetaData();
        for (final Object obj : meta.MetaTables.values()) {
            final BillMetaTable table = (BillMetaTable)obj;
            // Preset design bills and tables without a config file get no node.
            if (!DesignerConfigUtil.isPresetDesignBill(table.Key) && DesignerConfigUtil.hasTableConfigFile(table)) {
                final TreeNodeWrapper2 itemNode = new TreeNodeWrapper2(this, this.tree, new NamedItem2(table.Key, table.Caption, 110));
                final BreakPointTreeNode targetNode = this.pickCatalogNode(table.Key, table.TableType, table.isVest());
                // A table whose catalog cannot be found among the children is left out of the
                // tree.
                if (targetNode != null) {
                    targetNode.add(itemNode);
                }
            }
        }
        ((DefaultTreeModel)this.tree.getModel()).reload(this);
        endTreeUpdate();
        SwingUtilities.invokeLater(new SelectRowsTask3(this, selections));
    }

    /**
     * The vest flag is tested before the table type, so a vest table of any type goes under code
     * 108. Types not listed here go to 109.
     */
    private BreakPointTreeNode pickCatalogNode(final String key, final EBillTableType tableType, final boolean isVest) {
        BreakPointTreeNode result = null;
        if (isVest) {
            result = this.findNodeByCatalog(108);
        }
        else if (tableType == EBillTableType.ebttBill) {
            result = this.findNodeByCatalog(101);
        }
        else if (tableType == EBillTableType.ebttDictionary) {
            result = this.findNodeByCatalog(102);
        }
        else if (tableType == EBillTableType.ebttReport) {
            result = this.findNodeByCatalog(103);
        }
        else if (tableType == EBillTableType.ebttMultiBill) {
            // Multi-bill keys longer than four characters that start with "cond" in any case go to
            // 105. For example, "condSales" goes to 105, while "cond" alone has length 4 and goes
            // to 104.
            if (key.length() > 4 && key.substring(0, 4).equalsIgnoreCase("cond")) {
                result = this.findNodeByCatalog(105);
            }
            else {
                result = this.findNodeByCatalog(104);
            }
        }
        else if (tableType == EBillTableType.ebttView) {
            result = this.findNodeByCatalog(106);
        }
        else if (tableType == EBillTableType.ebttMultiReport) {
            result = this.findNodeByCatalog(107);
        }
        else {
            result = this.findNodeByCatalog(109);
        }
        return result;
    }

    /**
     * A left double-click opens the config of the clicked node. A single right-click selects the
     * row under the pointer and shows the full menu.
     */
    public final void onMouseClicked(final MouseEventTarget event) {
        final MouseEvent me = event.event;
        if (SwingUtilities.isLeftMouseButton(me)) {
            if (event.event.getClickCount() == 2) {
                openConfig(event.target.getDescriptor());
            }
        }
        else if (SwingUtilities.isRightMouseButton(me) && me.getClickCount() == 1) {
            final JTree tree = (JTree)me.getSource();
            final TreePath selDest = tree.getPathForLocation(me.getX(), me.getY());
            // getPathForLocation returns null when no row is under the pointer. Selecting the path
            // makes that node the one popupMenuItemAction later reads from the tree.
            tree.setSelectionPath(selDest);
            final JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[] { 1, 10, 16, 3, 0, 4, 5, 9 }, this);
            menu.show((Component)me.getSource(), me.getX(), me.getY());
        }
    }

    /**
     * Shows a one-item menu on a single right-click: item 16 for the vest catalog (type 108) and
     * item 10 for every other node. onMouseEvent routes here.
     */
    public final void showContextMenu(final MouseEventTarget event) {
        final MouseEvent me = event.event;
        if (SwingUtilities.isRightMouseButton(me) && me.getClickCount() == 1) {
            final JTree tree = (JTree)me.getSource();
            final TreePath selDest = tree.getPathForLocation(me.getX(), me.getY());
            tree.setSelectionPath(selDest);
            final BreakPointTreeNode selNode = event.target;
            JPopupMenu menu = null;
            if (selNode.getDescriptor().getType() == 108) {
                menu = ExplorerPopupMenus.buildMenu(new int[] { 16 }, this);
            }
            else {
                menu = ExplorerPopupMenus.buildMenu(new int[] { 10 }, this);
            }
            menu.show((Component)me.getSource(), me.getX(), me.getY());
        }
    }

    /**
     * Searches direct children only. The first child with the matching type wins, and null is
     * returned if none matches.
     */
    private BreakPointTreeNode findNodeByCatalog(final int catalog) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            final BreakPointTreeNode node = (BreakPointTreeNode)this.getChildAt(i);
            if (node.getDescriptor().getType() == catalog) {
                return node;
            }
        }
        return null;
    }

    @Override
    public final void popupMenuItemAction(final int index) {
        // Acts on the tree's current selection rather than on the node the menu was built for.
        final BreakPointTreeNode node = (BreakPointTreeNode)this.tree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        final NamedItem2 descriptor = node.getDescriptor();
        File configFile = null;
        try {
            // A failed path lookup is swallowed and leaves configFile null, which cases 4, 5 and 9
            // then receive.
            configFile = new File(DesignerConfigUtil.getConfigPathByBillKey(descriptor.getKey()));
        }
        catch (Exception ex) {}
        // Indexes with no case below, such as 0, do nothing.
        switch (index) {
            case 1: {
                SwingUtilities.invokeLater(new ApplyNodeTask(this, descriptor));
                break;
            }
            // Looks up the meta table by the selected node's key and deletes it. Errors are only
            // printed.
            case 3: {
                try {
                    final BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(descriptor.getKey());
                    BillTableActions.deleteMetaTable(table);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                SwingUtilities.invokeLater(new OpenFileTask3(this, configFile));
                break;
            }
            case 5: {
                SwingUtilities.invokeLater(new RevealFileTask(this, configFile));
                break;
            }
            // Opens wizard mode 0. FORM_TYPE is preset only when getFormType maps the node;
            // otherwise null data is passed.
            case 10: {
                try {
                    Hashtable<String, Object> data = null;
                    final EBillTableType tableType = getFormType(descriptor);
                    if (tableType != null) {
                        data = new Hashtable<String, Object>();
                        data.put("FORM_TYPE", tableType);
                    }
                    BillTableActions.showBillFormWizard(0, data);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 9: {
                this.handleConfigFile(configFile);
                break;
            }
            // Opens wizard mode 6 with both type and key. Unlike case 10, exceptions here are not
            // caught.
            case 16: {
                Hashtable<String, Object> data2 = null;
                final EBillTableType tableType2 = getFormType(descriptor);
                if (tableType2 != null) {
                    data2 = new Hashtable<String, Object>();
                    data2.put("FORM_TYPE", tableType2);
                    data2.put("FORM_KEY", descriptor.getKey());
                }
                BillTableActions.showBillFormWizard(6, data2);
                break;
            }
        }
    }

    /**
     * 属性: shows the config file's path, size and last change time. A node without a file shows
     * nothing.
     */
    private void handleConfigFile(final File configFile) {
        // Only null is checked. For a path with no file, File reports length 0 and a last-modified
        // time of 0.
        if (configFile == null) {
            return;
        }
        final String text = "路径: " + configFile.getAbsolutePath() + "\n大小: " + configFile.length() + "\n修改时间: "
                + new java.util.Date(configFile.lastModified());
        JOptionPaneEx.showMessageDialog(SwingUtilities.getWindowAncestor(this.tree), text, "属性", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Types of 100 or less (the root) give null. Type-110 leaves read their real table type from
     * metadata. Catalog codes map directly, and 105, 106 and 109 fall to ebttBill through the
     * default, so 序时簿 (106) yields ebttBill rather than ebttView.
     */
    private static EBillTableType getFormType(final NamedItem2 namedItem) {
        EBillTableType tableType = null;
        final int itemType = namedItem.getType();
        if (namedItem.getType() > 100) {
            if (itemType == 110) {
                final BillMetaData billMetaData = BillUIHelp.getBillMetaData();
                final BillMetaTable metaTable = billMetaData.MetaTables.Item(namedItem.getKey());
                tableType = metaTable.TableType;
            }
            else {
                switch (itemType) {
                    case 101: {
                        tableType = EBillTableType.ebttBill;
                        break;
                    }
                    case 102: {
                        tableType = EBillTableType.ebttDictionary;
                        break;
                    }
                    case 103: {
                        tableType = EBillTableType.ebttReport;
                        break;
                    }
                    case 107: {
                        tableType = EBillTableType.ebttMultiReport;
                        break;
                    }
                    case 104: {
                        tableType = EBillTableType.ebttMultiBill;
                        break;
                    }
                    case 108: {
                        tableType = EBillTableType.ebttVest;
                        break;
                    }
                    default: {
                        tableType = EBillTableType.ebttBill;
                        break;
                    }
                }
            }
        }
        return tableType;
    }

    /**
     * If metadata returns a table with a null Key, the config file must exist on disk, otherwise a
     * BKError names the key. Only a non-empty key opens a bill pane, and any failure there is
     * printed and rethrown as BKError.
     */
    static void openConfig(final NamedItem2 selNodeInfo) {
        final BillMetaLinkedTable linkedTable = BillUIHelp.getMetaTable(selNodeInfo.getKey());
        if (linkedTable.Key == null) {
            final File xmlFile = new File(DesignerConfigUtil.getConfigPathByBillKey(selNodeInfo.getKey()));
            if (!xmlFile.exists()) {
                throw new BKError("配置[" + selNodeInfo.getKey() + "]不存在，请检查。");
            }
        }
        if (selNodeInfo.getKey() != null && selNodeInfo.getKey().length() > 0) {
            try {
                PerspectiveManager.instance.openBillPane(selNodeInfo.getKey(), true, null, null);
            }
            catch (Throwable e) {
                e.printStackTrace();
                throw new BKError("打开配置[" + selNodeInfo.getKey() + "]失败。");
            }
        }
    }

    @Override
    public final void onMouseEvent(final MouseEventTarget event) {
        // Every mouse event routed through this interface only shows the short context menu.
        this.showContextMenu(event);
    }

    /**
     * Places one table the same way reloadChildren does, but without the preset or config-file
     * checks. The model is reloaded only if a catalog was found.
     */
    public final void addTableNode(final BillMetaLinkedTable metaTable) {
        beginTreeUpdate();
        final int[] selections = this.tree.getSelectionRows();
        final TreeNodeWrapper2 itemNode = new TreeNodeWrapper2(this, this.tree, new NamedItem2(metaTable.Key, metaTable.Caption, 110));
        final BreakPointTreeNode targetNode = this.pickCatalogNode(metaTable.Key, metaTable.TableType, metaTable.isVest());
        if (targetNode != null) {
            targetNode.add(itemNode);
            ((DefaultTreeModel)this.tree.getModel()).reload(this);
        }
        endTreeUpdate();
        SwingUtilities.invokeLater(new RefreshRowsTask(this, selections));
    }

    public final void removeNodeByKey(final String key) {
        beginTreeUpdate();
        final int[] selections = this.tree.getSelectionRows();
        // The key search is done by the base class, starting from this node.
        final BreakPointTreeNode targetNode = super.findNodeByKey(this, key);
        if (targetNode != null) {
            targetNode.removeFromParent();
            ((DefaultTreeModel)this.tree.getModel()).reload(this);
        }
        endTreeUpdate();
        SwingUtilities.invokeLater(new ReselectRowsTask(this, selections));
    }

    public final void updateNodeCaption(final String key, final String newText) {
        // Unlike the other updates, selection is read before beginTreeUpdate and restored at once
        // rather than on a later event.
        final int[] selections = this.tree.getSelectionRows();
        beginTreeUpdate();
        final BreakPointTreeNode targetNode = super.findNodeByKey(this, key);
        if (targetNode != null) {
            // The descriptor text is changed in place, and the model reload that follows lets the
            // tree show the new caption.
            targetNode.getDescriptor().setText(newText);
            ((DefaultTreeModel)this.tree.getModel()).reload(this);
        }
        endTreeUpdate();
        this.tree.setSelectionRows(selections);
    }

    /**
     * Returns true and selects the node's full path from the model root when the key is found;
     * otherwise it changes nothing and returns false.
     */
    public final boolean selectNodeByKey(final String key) {
        final BreakPointTreeNode targetNode = super.findNodeByKey(this, key);
        if (targetNode != null) {
            final TreeNode[] nodes = ((DefaultTreeModel)this.tree.getModel()).getPathToRoot(targetNode);
            final TreePath treePath = new TreePath(nodes);
            this.tree.setSelectionPath(treePath);
            return true;
        }
        return false;
    }

    @Override
    public final void deleteChild(final TreePath selPath) {
        final TreeNodeBase selNode = (TreeNodeBase)selPath.getLastPathComponent();
        final NamedItem2 selNodeInfo = (NamedItem2)selNode.getUserObject();
        // Only type-110 table leaves are deleted. Catalog nodes are ignored, and errors are only
        // printed.
        if (selNodeInfo.getType() == 110) {
            try {
                final BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(selNodeInfo.getKey());
                BillTableActions.deleteMetaTable(table);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
