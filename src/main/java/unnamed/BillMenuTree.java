/*
 * Builds and edits the bill designer's menu tree. loadMenus reads all menus from AllMenus.xml into
 * allMenu, then builds a case-insensitive map from subsystem code to command collection, either by
 * walking the menu items or by reading each subsystem's sysdef.xml. It then mirrors the items into
 * nodes of the separate menuTree, which is the tree that is shown, selected and dragged, even
 * though the class is itself a JTree. Selection drives currentItem, currentCommands and the host
 * grid, and actionPerformed deletes or moves items while keeping the BillMenuItem hierarchy and
 * the tree model in step. Tree model events set the dirty flag, which callers read with isDirty
 * and clear with resetDirty.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.IDesignOptListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.menu.BillAllMenu;
import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class BillMenuTree extends JTree implements ActionListener, TreeModelListener {
    /**
     * The tree that is actually displayed and listened to. It is created only when null, so
     * refresh reuses the same component.
     */
    JTree menuTree = null;
    private BillMenuItem currentItem = new BillMenuItem();//与对应树节点相关联的对象
    private DefaultMutableTreeNode rootNode;
    /**
     * Static, so every instance shares one resolver, and each constructor overwrites it.
     */
    private static IMetaResourceResolver resolver = null;

    private DefaultTreeModel treeModel = null; //树节点结构对象
    private BillAllMenu allMenu = new BillAllMenu();//所有主子系统的所有菜单项
    private MenuItemEditPanel host = null;
    private BillCommandCollection currentCommands = new BillCommandCollection();
    // 子系统代码 -> 该子系统的命令集合
    HashMapKeyIgnoreCase commandsBySubSys = new HashMapKeyIgnoreCase();
    DefaultMutableTreeNode pendingNode = null;
    MenuTreeDropListener dropHandler = null;
    
    private BillMetaData billMeta = null;
    private IDesignOptListener optListener = null;

	TreePath lastSelectionPath = null;
	TreePath initialPath = null;
	/**
	 * Set only by a deletion, while dirty is also set by any tree model event.
	 */
	boolean structureChanged = false;
	boolean dirty = false;

    /**
     * The resolver is stored before loadMenus reads through it, and loadMenus runs before the drag
     * and drop setup because it creates the menuTree that the gesture recognizer and drop target
     * attach to.
     */
    public BillMenuTree(final IDesignOptListener optListener, final BillMetaData billMeta, final IMetaResourceResolver resolver, final MenuItemEditPanel host) {
        super();
        this.optListener = optListener;
        BillMenuTree.resolver = resolver;
        this.billMeta = billMeta;
        this.host = host;
        this.loadMenus();
        final DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer(this.menuTree, DnDConstants.ACTION_MOVE, new TreeDragListener(this));
        this.dropHandler = new MenuTreeDropListener(this.commandsBySubSys, this);
        new DropTarget(this.menuTree, this.dropHandler);
    }
    
    private void loadMenus() {
        XMLPropertyBag.readObject(BillMenuTree.resolver, "AllMenus.xml", "all", "all", (Object)this.allMenu, 0, 1);
        // 完整菜单时由菜单树收集命令，否则读取各子系统的 sysdef.xml
        if (this.billMeta.MetaAllMenuData.complete) {
            for (Iterator iterator = this.allMenu.iterator(); iterator.hasNext();) {
                final BillMenuItem subSys = (BillMenuItem)iterator.next();
                final String subSysCode = subSys.SubSysCode;
                final BillCommandCollection commands = new BillCommandCollection();
                this.collectCommands(commands, subSys);
                this.commandsBySubSys.put(subSysCode, commands);
            }
        }
        else {
            for (Iterator iterator = this.allMenu.iterator(); iterator.hasNext();) {
                final BillMenuItem subSys = (BillMenuItem)iterator.next();
                final BillCommandCollection commands2 = new BillCommandCollection();
                // The path is the subsystem code followed by the Headline folder, so code FI reads
                // FI\Headline\sysdef.xml.
                XMLPropertyBag.readProperties(BillMenuTree.resolver, subSys.SubSysCode + "\\Headline\\sysdef.xml", "system", "commands", (Object)commands2, 0, 2);
                this.commandsBySubSys.put(subSys.SubSysCode, commands2);
            }
        }
        // The root carries a plain label string rather than a menu item, and updateCurrentItem
        // checks for that label to map the root back to allMenu.
        this.rootNode = new DefaultMutableTreeNode("所有菜单");
        // Top-level items get null as their inherited code, so they keep their own SubSysCode.
        this.addMenuNodes(this.allMenu.iterator(), this.rootNode, null);
        if (this.menuTree == null) {
            this.menuTree = new JTree();
        }
        this.menuTree.setModel(new DefaultTreeModel(this.rootNode, false));
        this.menuTree.setEditable(false);
        this.menuTree.addMouseListener(new TreeSelectionMouseListener(this));
        // Row 0 is the root, so the initial state is allMenu with its commands, and both selection
        // paths start there.
        this.menuTree.setSelectionRow(0);
        this.initialPath = this.menuTree.getSelectionPath();
        this.lastSelectionPath = this.initialPath;
        this.currentItem = this.allMenu;
        this.currentCommands = (BillCommandCollection)this.commandsBySubSys.get(this.currentItem.SubSysCode);
        (this.treeModel = (DefaultTreeModel)this.menuTree.getModel()).addTreeModelListener((TreeModelListener)this);
    }
    
    public final void refresh() {
        this.loadMenus();
        this.repaint();
    }
    
    public final JTree getMenuTree() {
        return this.menuTree;
    }
    
    public final DefaultTreeModel getTreeModel() {
        return this.treeModel;
    }
    
    public final BillAllMenu getAllMenu() {
        return this.allMenu;
    }
    
    public final BillMenuItem getCurrentItem() {
        return this.currentItem;
    }
    
    public final BillCommandCollection getCurrentCommands() {
        return this.currentCommands;
    }
    
    public final HashMapKeyIgnoreCase getCommandsBySubSys() {
        return this.commandsBySubSys;
    }
    
    public final boolean isStructureChanged() {
        return this.structureChanged;
    }
    
    public final TreePath getCurrentSelection() {
        return this.menuTree.getSelectionPath();
    }
    
    public final TreePath getLastSelectionPath() {
        return this.lastSelectionPath;
    }
    
    /**
     * Repaints the node at lastSelectionPath. This class sets that path only on load, but other
     * classes in the package can reassign the field.
     */
    public final void notifyNodeChanged() {
        final DefaultTreeModel model = (DefaultTreeModel)this.menuTree.getModel();
        model.nodeChanged((TreeNode)this.lastSelectionPath.getLastPathComponent());
    }
    
    public final DefaultMutableTreeNode getPendingNode() {
        return this.pendingNode;
    }
    
    /**
     * Resets the field to null whatever node is passed in.
     */
    public final void clearPendingNode(final DefaultMutableTreeNode pendingNode) {
        this.pendingNode = null;
    }
    
    /**
     * Recursively mirrors the items into nodes in their list order, which the move actions rely
     * on. An item with no SubSysCode takes its parent's code and is changed in place, so a child
     * and grandchild under subsystem FI both end up with FI.
     */
    private void addMenuNodes(final Iterator iterator, final DefaultMutableTreeNode parent, final String parentSubSysCode) {
        while (iterator.hasNext()) {
            final BillMenuItem menuItem = (BillMenuItem)iterator.next();
            final DefaultMutableTreeNode node = new DefaultMutableTreeNode(menuItem);
            if (menuItem.SubSysCode == null) {
                menuItem.SubSysCode = parentSubSysCode;
            }
            parent.add(node);
            if (menuItem.Count() > 0) {
                this.addMenuNodes(menuItem.iterator(), node, menuItem.SubSysCode);
            }
        }
    }
    
    /**
     * Adds a BillCommand for every descendant with a non-blank Command, depth-first and in
     * pre-order, without checking the item itself or filtering duplicates.
     */
    private void collectCommands(final BillCommandCollection commands, final BillMenuItem item) {
        for (final BillMenuItem child : item.values()) {
            if (!StringUtil.isBlankOrNull(child.Command)) {
                final BillCommand command = new BillCommand();
                command.CommandString = child.CommandStr;
                command.Name = child.Command;
                command.ProgID = child.ProgID;
                command.setParentItem(commands);
                commands.Add(command);
            }
            this.collectCommands(commands, child);
        }
    }
    
    /**
     * Does nothing without a selection. Otherwise it picks the selected item, or allMenu for the
     * root label, looks up that item's subsystem commands and has the host refill its grid.
     */
    public final void updateCurrentItem() {
        final TreePath path = this.menuTree.getSelectionPath();
        if (path == null) {
            return;
        }
        final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (selectedNode.getUserObject() != this.allMenu.getMetaName() && selectedNode.getUserObject() != "所有菜单") {
            this.currentItem = (BillMenuItem)selectedNode.getUserObject();
        }
        else {
            this.currentItem = this.allMenu;
        }
        this.currentCommands = (BillCommandCollection)this.commandsBySubSys.get(this.currentItem.SubSysCode);
        this.host.fillGrid(this, false);
    }
    
    /**
     * Takes the table name from the host's current command string, using the text before the first
     * '|'. For example, SO_Head|open gives SO_Head, while a string with no '|' or one starting
     * with '|' is used whole. An unknown table fires nothing.
     */
    public final void openLinkedTable() {
        final TreePath path = this.menuTree.getSelectionPath();
        if (path == null || this.currentItem == null) {
            return;
        }
        final BillCommand command = this.host.command;
        String cmd = null;
        if (command != null) {
            cmd = command.CommandString;
        }
        if (cmd == null || cmd.isEmpty()) {
            return;
        }
        int pos = cmd.indexOf('|');
        String tableName;
        if (pos > 0) {
            tableName = cmd.substring(0, pos);
        }
        else {
            tableName = cmd;
        }
        final BillMetaTable table = this.billMeta.MetaTables.Item(tableName);
        if (table != null) {
            this.optListener.fireCommand("OpenLinkMetaTable", table);
        }
    }
    
    /**
     * The three labels are tested one after another, so one event runs at most the matching
     * branch.
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (e.getActionCommand().equals("删除菜单项")) {
            if (this.currentItem == null) {
                return;
            }
            final Object[] o = { "确定", "取消" };
            final int result = JOptionPane.showOptionDialog(this, "确认是否删除选中节点及其子节点?", "确认删除", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, o, o[0]);
            // Index 0 is the first option, the confirm button. Any other result, including closing
            // the dialog, cancels.
            if (result != 0) {
                return;
            }
            final TreePath path = this.menuTree.getSelectionPath();
            if (path != null) {
                final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                final TreeNode parentNode = selectedNode.getParent();
                // The root has no parent, so it can never be deleted.
                if (parentNode != null) {
                    this.treeModel.removeNodeFromParent(selectedNode);
                    // The command names of the item and all its descendants are gathered before
                    // Clear empties its children. Clearing first would lose the descendants'
                    // names, and those commands would stay in the subsystem's collection.
                    final ArrayList commandNames = new ArrayList();
                    if (!StringUtil.isBlankOrStrNull(this.currentItem.Command)) {
                        commandNames.add(this.currentItem.Command);
                    }
                    this.collectCommandNames(this.currentItem.iterator(), commandNames);
                    this.currentItem.Clear();
                    removeMatchingItem(this.currentItem);
                    BillMenuCommands.removeCommands(this, (BillCommandCollection)this.commandsBySubSys.get(this.currentItem.SubSysCode), commandNames.iterator());
                    this.structureChanged = true;
                    this.dirty = true;
                }
            }
        }
        if (e.getActionCommand().equals("上移")) {
            if (this.currentItem == null) {
                return;
            }
            final TreePath path = this.menuTree.getSelectionPath();
            if (path != null) {
                final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                final TreeNode parentNode = selectedNode.getParent();
                final int index = parentNode == null ? -1 : parentNode.getIndex((TreeNode)selectedNode);
                final BillMenuItem parentItem = (BillMenuItem)this.currentItem.getParentItem();
                // The tree index doubles as the index in parentItem, which relies on both child
                // lists having the same order. Index 0 cannot move up, and the path is selected
                // again because removing the node drops the selection.
                if (parentNode != null && index > 0) {
                    final BillMenuItem item = parentItem.Item(index);
                    parentItem.Remove(index);
                    parentItem.Insert(index - 1, item);
                    this.treeModel.removeNodeFromParent(selectedNode);
                    this.treeModel.insertNodeInto(selectedNode, (MutableTreeNode)parentNode, index - 1);
                    this.treeModel.nodeStructureChanged(parentNode);
                    this.menuTree.setSelectionPath(path);
                }
            }
        }
        if (e.getActionCommand().equals("下移")) {
            if (this.currentItem == null) {
                return;
            }
            final TreePath path = this.menuTree.getSelectionPath();
            if (path != null) {
                final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                final TreeNode parentNode = selectedNode.getParent();
                final int index = parentNode == null ? -1 : parentNode.getIndex((TreeNode)selectedNode);
                final BillMenuItem parentItem = (BillMenuItem)this.currentItem.getParentItem();
                // The last child cannot move down. With three children, index 2 is rejected and
                // index 1 moves to 2.
                if (parentNode != null && index >= 0 && index < parentNode.getChildCount() - 1) {
                    final BillMenuItem item = parentItem.Item(index);
                    parentItem.Remove(index);
                    parentItem.Insert(index + 1, item);
                    this.treeModel.removeNodeFromParent(selectedNode);
                    this.treeModel.insertNodeInto(selectedNode, (MutableTreeNode)parentNode, index + 1);
                    this.treeModel.nodeStructureChanged(parentNode);
                    this.menuTree.setSelectionPath(path);
                }
            }
        }
    }
    
    /**
     * Removes only the first sibling under the item's parent whose Text matches ignoring case,
     * whose Command is null or matches, and whose SubSysCode matches (both null or equal ignoring
     * case). That sibling can be an earlier look-alike rather than removeItem itself. An item
     * without a parent is left alone.
     */
    public static void removeMatchingItem(final BillMenuItem removeItem) {
        if (removeItem == null) {
            return;
        }
        final BillMenuItem parent = (BillMenuItem)removeItem.getParentItem();
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.Count(); ++i) {
            if (parent.Item(i) != null && parent.Item(i).Text.equalsIgnoreCase(removeItem.Text) && (parent.Item(i).Command == null || parent.Item(i).Command.equalsIgnoreCase(removeItem.Command))) {
                if (parent.Item(i).SubSysCode == null ? removeItem.SubSysCode == null : parent.Item(i).SubSysCode.equalsIgnoreCase(removeItem.SubSysCode)) {
                    parent.Remove(i);
                    break;
                }
            }
        }
    }
    
    /**
     * Walks all descendants depth-first and skips blank command names.
     */
    private void collectCommandNames(final Iterator iterator, final ArrayList commandNames) {
        while (iterator.hasNext()) {
            final BillMenuItem item = (BillMenuItem)iterator.next();
            if (!StringUtil.isBlankOrStrNull(item.Command)) {
                commandNames.add(item.Command);
            }
            this.collectCommandNames(item.iterator(), commandNames);
        }
    }
    
    /**
     * Every model change, including the moves made in actionPerformed, marks the tree dirty.
     */
    @Override
    public final void treeNodesChanged(final TreeModelEvent e) {
        this.dirty = true;
    }
    
    @Override
    public final void treeNodesInserted(final TreeModelEvent e) {
        this.dirty = true;
    }
    
    @Override
    public final void treeNodesRemoved(final TreeModelEvent e) {
        this.dirty = true;
    }
    
    @Override
    public final void treeStructureChanged(final TreeModelEvent e) {
        this.dirty = true;
    }
    
    public final boolean isDirty() {
        return this.dirty;
    }
    
    public final void resetDirty() {
        this.dirty = false;
    }
}
