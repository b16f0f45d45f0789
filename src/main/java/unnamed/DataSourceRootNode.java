/*
 * Tree root that lists every data-source table as a child node and handles its context menu.
 * reload3 rebuilds the children from the table set, reloads the tree model and restores the
 * earlier row selection afterwards. A right-click shows a popup menu, and the chosen item ID goes
 * to popupMenuItemAction. That method resolves the selected node's key to a schema XML file and
 * then opens, deletes, shows or describes it. Deletion, reached from the menu or from deleteChild,
 * asks for confirmation, closes any open design pane for the source, deletes the table and reloads
 * this root.
 */
package unnamed;

import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.schema.TableSet;
import com.vellelia.myerp.mid.schema.TableSetReader;
import com.vellelia.myerp.mid.schema.TableWriter;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.explorer.node.INodeAction;
import com.vellelia.myerp.workflow.uiclient.designer.KeyCaptionPair;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class DataSourceRootNode extends TreeNodeBase implements INodeAction {

    private Icon openIcon;

    public DataSourceRootNode(MenuTree2 tree) {
        super(tree, new NamedItem2("DATA_SOURCE_ROOT_NODE", "数据源定义"));
        // Children are built immediately, so the tree must already be usable when this node is
        // constructed.
        reload3();
    }

    @Override
    public final Icon getOpenIcon() {
        // Fetched lazily once and reused for both open and closed states.
        if (openIcon == null) {
            openIcon = UIManager.getDefaults().getIcon("Tree.openIcon");
        }
        return openIcon;
    }

    @Override
    public final Icon getClosedIcon() {
        return getOpenIcon();
    }

    @Override
    public final void reload3() {
        prepareReload();

        // 刷新用，缓存原来选中tree node的行号
        final int[] sr = tree.getSelectionRows();
        // Existing children are discarded, so every reload builds fresh child nodes.
        removeAllChildren();
        TableSet ts = TableSetReader.getTableSet();
        List tl = ts.getTableList();
        for (Iterator i = tl.iterator(); i.hasNext();) {
            KeyCaptionPair tdi = (KeyCaptionPair) i.next();
            // Type 410 marks these children as data sources; deleteChild only acts on nodes of
            // this type.
            NamedItem2 gb = new NamedItem2(tdi.getKey(), tdi.getCaption(), 410);
            TreeNodeBase sn = new TreeMouseHandler(this, tree, gb);
            add(sn);
        }

        ((DefaultTreeModel) tree.getModel()).reload(this);

        // Selection is restored on a later event-loop turn, after the model reload above has been
        // processed; restoring it immediately would be undone by that reload.
        finishReload();

        // 刷新用，恢复原来选中tree node的行号
        SwingUtilities.invokeLater(new SelectRowsTask2(this, sr));
    }

    @Override
    public final void showPopupMenu(MouseEventTarget tt) {
        MouseEvent evt = tt.event;
        // Only a single right-click opens the menu; double right-clicks and other buttons are
        // ignored.
        if (SwingUtilities.isRightMouseButton(evt) && evt.getClickCount() == 1) {
            JTree tree = (JTree) evt.getSource();
            TreePath tp = tree.getPathForLocation(evt.getX(), evt.getY());
            // Selects the clicked path first so that popupMenuItemAction, which reads the last
            // selected node, acts on the clicked row.
            tree.setSelectionPath(tp);
            int[] typeArray = new int[] { 13 };
            JPopupMenu pm = ExplorerPopupMenus.buildMenu(typeArray, this);
            Component c = (Component) evt.getSource();
            pm.show(c, evt.getX(), evt.getY());
        }
    }

    static void openDataSource(final NamedItem2 gb) {
        try {
            // The form key has the form "#DS#" + key + "|" + caption; for key T1 and caption
            // Orders it is "#DS#T1|Orders".
            String formKey = "#DS#" + gb.getKey() + "|" + gb.getText();
            PerspectiveManager.instance.openBillPane(formKey, true, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void confirmDelete(final NamedItem2 gb) {
        int i = JOptionPane.showConfirmDialog(null, "确定删除", "提醒", JOptionPane.YES_NO_OPTION);
        if (i==JOptionPane.YES_OPTION) {
            try {
                String formKey = "#DS#" + gb.getKey() + "|" + gb.getText();
                // The pane is opened without being shown, then unregistered and docked, so that no
                // editor of the source stays open once its table is deleted below.
                AbstractDesignPane designPane = PerspectiveManager.instance.openBillPane(formKey, false, null, null);
                BillViewerRegistry.instance.removeComponent(designPane);
                PerspectiveManager.instance.dockPaneLater(designPane);
                // 删除数据源
                TableWriter.delete(gb.getKey());
                // 刷新
                DesignerUtil.getResourceTreeMgr().reloadDataSourceRootNode();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the schema file's path, size and last change time.
     */
    private static void openSchemaFile(final File fp) {
        String text = "路径: " + fp.getAbsolutePath() + "\n大小: " + fp.length() + "\n修改时间: "
                + new java.util.Date(fp.lastModified());
        JOptionPane.showMessageDialog(null, text, "属性", JOptionPane.INFORMATION_MESSAGE);
    }

    /* 实现 INodeAction 接口 */

    @Override
    public final void popupMenuItemAction(int menuID) {
        // Assumes the selected node is a BreakPointTreeNode; any other node type throws
        // ClassCastException.
        BreakPointTreeNode btn = (BreakPointTreeNode) tree.getLastSelectedPathComponent();
        NamedItem2 gb = btn.getDescriptor();
        String resourceDir = SPM.getConfigPath("");
        // For key T1 this yields <config>/Module/SCM/Schema/T1.xml, and the next line converts the
        // slashes to the platform separator. The file is built for every menu ID, even for those
        // that do not use it.
        String filePath = resourceDir + "/Module/SCM/Schema/" + gb.getKey() + ".xml";
        filePath = filePath.replace('/', File.separatorChar);
        File fp = new File(filePath);
        // IDs not listed here do nothing.
        switch (menuID) {
        case 1:
            openDataSource(gb);
            break;

        case 3:
            confirmDelete(gb);
            break;

        case 4:
            SwingUtilities.invokeLater(new DesktopOpenTask(this, fp));
            break;

        case 5:
            SwingUtilities.invokeLater(new OpenFileTask2(this, fp));
            break;

        case 9:
            openSchemaFile(fp);
            break;

        case 13:
            try {
                BillTableActions.showBillFormWizard(3, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public final void deleteChild(TreePath tp) {
        TreeNodeBase tnb = (TreeNodeBase) tp.getLastPathComponent();
        NamedItem2 gb = (NamedItem2) tnb.getUserObject();
        // Nodes of other types are left in place without a prompt.
        if (gb.getType() == 410) {
            confirmDelete(gb);
        }
    }
}
