/*
 * Menu tree editor that keeps Swing tree nodes and their BillMenuItem objects in step. The
 * constructor loads the tree through reloadMenu2, which puts every top-level item under rootMenu
 * and fills subSysCommands with each subsystem's commands read from its sysdef.xml.
 * actionPerformed deletes a node or moves it up or down among its siblings, changing both the
 * BillMenuItem children and the tree model. selectedItem and the tree's selection path must point
 * at the same entry for these actions to stay consistent. The drop handler holds the same
 * subSysCommands map that reloadMenu2 clears and refills.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.menu.BillAllMenu;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.ModifyStatusCallback;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <b>MenuTreePanel</b> 菜单树面板
 */
public final class MenuTreePanel extends MenuTree implements ActionListener, TreeModelListener {
	
	ModifyStatusCallback statusFrm;

	// 当前选择的节点

	BillMenuItem selectedItem = new BillMenuItem();

	// 数据模型

	DefaultTreeModel treeModel = null;

	// 全部的菜单项目

	BillAllMenu rootMenu = new BillAllMenu();

	// 编辑器项

	BillMenuItemEditor menuHost = null;

	BillCommandCollection commandCollection = new BillCommandCollection();

	// 所有子项目关联的命令集合

	HashMapKeyIgnoreCase subSysCommands = new HashMapKeyIgnoreCase();

	DefaultMutableTreeNode rootNode2 = null;

	// 拖放操作处理者

	MenuDropListener dropHandler = null;

	TreePath selectedPath = null;

	/**
	 * Set to true after a deletion.
	 */
	boolean modified = false;

	public MenuTreePanel(ModifyStatusCallback frm, BillMenuItemEditor editor) {
		statusFrm = frm;
		this.menuHost = editor;

		// 设置节点处理者
		treeModel = (DefaultTreeModel) this.getModel();
		// treeModel must already be assigned, because reloadMenu2 reads the root through it.
		reloadMenu2();
		treeModel.addTreeModelListener(new MenuTreeModifiedListener(this));
		this.addTreeSelectionListener(new MenuTreeSelectionListener(this));
		// 拖动事件处理
		DragSource dragSource = DragSource.getDefaultDragSource();
		// Drags started on this tree are recognised for move only.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
				new TreeDragGestureListener(this));
		// The handler gets the map instance itself; reloadMenu2 clears it rather than replacing
		// it, so the handler sees reloaded commands.
		dropHandler = new MenuDropListener(subSysCommands, this);
		new DropTarget(this, dropHandler);
	}

	/**
	 * 重新装载菜单树, 并读取各子项目的命令集合
	 * 
	 */
	public final void reloadMenu2() {
		reloadMenu();

		// 把树节点中的菜单项复制到类成员中去
		rootMenu.Clear();
		rootMenu.complete = true;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.treeModel.getRoot();
		// The root node's user object is replaced by rootMenu so the top-level items hang off one
		// BillAllMenu.
		root.setUserObject(rootMenu);
		// Each top-level item is re-parented to rootMenu and added in tree order, so item index
		// and child node index match.
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeNode node = root.getChildAt(i);
			BillMenuItem item = (BillMenuItem) ((DefaultMutableTreeNode) node).getUserObject();
			item.setParentItem(rootMenu);
			rootMenu.Add(item);
		}

		// 创建子项目命令集合表
		this.subSysCommands.clear();
		// Each top-level item's SubSysCode is a key, e.g. "AB" reads "AB\Headline\sysdef.xml"; the
		// map ignores key case, so codes differing only in case share one entry and the last one
		// read wins.
		for (Iterator i = this.rootMenu.iterator(); i.hasNext();) {
			BillMenuItem item = (BillMenuItem) i.next();

			// 初始化集合
			BillCommandCollection commands = new BillCommandCollection();

			// 当前子项目的路径
			String subSysSelfPath = item.SubSysCode + "\\Headline\\sysdef.xml";

			// 装载命令集合
			XMLPropertyBag.readProperties(BillDesignSetting.getAllmenuResourceResolver(),
					subSysSelfPath, "system", "commands", commands, 0, 2);

			// 添加到子项目命令表中
			this.subSysCommands.put(item.SubSysCode, commands);
		}
	}

	/**
	 * 刷新当前选择的节点
	 * 
	 */
	public final void refreshSelectedNode() {
		// Does nothing while no path has been recorded.
		if (this.selectedPath != null) this.treeModel.nodeChanged((TreeNode) this.selectedPath.getLastPathComponent());
	}

	/**
	 * 执行相应的命令, 用以响应用户的选择动作 该命令包括：
	 * <ul>
	 * <li>删除菜单项目</li>
	 * <li>上移</li>
	 * <li>下移</li>
	 * </ul>
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		// 删除单据菜单项目
		if (e.getActionCommand().equals("删除菜单项")) {
			if (selectedItem == null) return;
			// 确认是否删除整棵树
			Object[] options = { "确定", "取消" };
			int res = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(this),
					"确认是否删除选中节点及其子节点?", "确认删除", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
					options[0]);

			// Index 0 is the "确定" option; cancelling or closing the dialog gives another value and
			// stops here.
			if (res != 0) return;
			// 首先删除界面中的树节点
			TreePath selectedPathTemp = this.getSelectionPath();
			if (selectedPathTemp != null) {
				DefaultMutableTreeNode selected = (DefaultMutableTreeNode) selectedPathTemp.getLastPathComponent();
				TreeNode parent = selected.getParent();
				// The root has no parent, so it is never deleted.
				if (parent != null) {
					this.treeModel.removeNodeFromParent(selected);
				} else {
					return;
				}
				// The commands must be collected before Clear empties the item's children, or
				// descendant commands would be lost.
				ArrayList list = new ArrayList();
				// 获取选中菜单项对应的命令
				if (!StringUtil.isBlankOrStrNull(selectedItem.Command)) list.add(selectedItem.Command);
				// 递归获取子菜单项中的命令
				collectCommands(selectedItem.iterator(), list);
				// 然后删除树背后封装的项目
				selectedItem.Clear();
				// 从父菜单项中移除该项
				removeDuplicateItem(selectedItem);
				// 从命令数据中删除没有使用的命令
				BillCommandCollection commands = (BillCommandCollection) this.subSysCommands
						.get(selectedItem.SubSysCode);
				MenuCommandUtil.removeCommands(this, commands, list.iterator());
				modified = true;
				selectedItem = null;
				// 刷新菜单项记录编辑器中的内容
				this.menuHost.loadMenuItem(this, false);
			}
		}

		// 上移
		if (e.getActionCommand().equals("上移")) {
			// Moving up needs an index above 0: the first child and the root do nothing.
			if (selectedItem == null) return;
			// 根据上下关系决定相应的动作
			TreePath selectedPathTemp = this.getSelectionPath();
			if (selectedPathTemp != null) {
				DefaultMutableTreeNode selected = (DefaultMutableTreeNode) selectedPathTemp.getLastPathComponent();
				TreeNode parent = selected.getParent();
				int intOldIndex = (parent != null) ? parent.getIndex(selected) : -1;
				BillMenuItem parentItem = (BillMenuItem) this.selectedItem.getParentItem();
				if ((parent != null) && (intOldIndex > 0)) {
					// 为保持上下顺序
					BillMenuItem subItem = parentItem.Item(intOldIndex);
					parentItem.Remove(intOldIndex);
					parentItem.Insert(intOldIndex - 1, subItem);
					// 修改树结构
					this.treeModel.removeNodeFromParent(selected);
					this.treeModel.insertNodeInto(selected, (MutableTreeNode) parent, intOldIndex - 1);
					this.treeModel.nodeStructureChanged(parent);
					// The same node object is reinserted, so the old path still selects it.
					this.setSelectionPath(selectedPathTemp);
				}
			}
		}

		// 下移
		if (e.getActionCommand().equals("下移")) {
			if (selectedItem == null) return;
			// 根据上下关系决定相应的动作
			TreePath selectedPathTemp = this.getSelectionPath();
			if (selectedPathTemp != null) {
				DefaultMutableTreeNode selected = (DefaultMutableTreeNode) selectedPathTemp.getLastPathComponent();
				TreeNode parent = selected.getParent();
				int intOldIndex = (parent != null) ? parent.getIndex(selected) : -1;
				BillMenuItem parentItem = (BillMenuItem) this.selectedItem.getParentItem();
				// The last child cannot move down: with 3 children, index 1 moves to 2 and index 2
				// does nothing.
				if ((parent != null) && (intOldIndex >= 0) && (intOldIndex < parent.getChildCount() - 1)) {
					// 为保持上下顺序
					BillMenuItem subItem = parentItem.Item(intOldIndex);
					parentItem.Remove(intOldIndex);
					parentItem.Insert(intOldIndex + 1, subItem);
					// 修改树结构
					this.treeModel.removeNodeFromParent(selected);
					this.treeModel.insertNodeInto(selected, (MutableTreeNode) parent, intOldIndex + 1);
					this.treeModel.nodeStructureChanged(parent);
					this.setSelectionPath(selectedPathTemp);
				}
			}
		}
	}

	/**
	 * 递归收集菜单项中的命令
	 */
	private void collectCommands(Iterator items, ArrayList cmds) {
		// Depth first: a parent's command is added before those of its children.
		while (items.hasNext()) {
			BillMenuItem item = (BillMenuItem) items.next();
			if (!StringUtil.isBlankOrStrNull(item.Command)) cmds.add(item.Command);
			// 递归扫描
			collectCommands(item.iterator(), cmds);
		}
	}

	/**
	 * Removes from rootItem's parent the first child whose Text and SubSysCode equal rootItem's
	 * ignoring case, and whose Command is null or equals rootItem's ignoring case. A null rootItem
	 * Command only matches a child with a null Command. Stops after one removal; a null item or
	 * missing parent removes nothing.
	 */
	public static void removeDuplicateItem(BillMenuItem rootItem) {
		if (rootItem == null) return;
		BillMenuItem parent = (BillMenuItem) rootItem.getParentItem();
		if (parent == null) return;
		for (int i = 0; i < parent.Count(); i++) {
			if ((parent.Item(i) != null)) {
				if ((parent.Item(i).Text.equalsIgnoreCase(rootItem.Text))
						&& ((parent.Item(i).Command == null) || (parent
								.Item(i).Command.equalsIgnoreCase(rootItem.Command)))
						&& (parent.Item(i).SubSysCode.equalsIgnoreCase(rootItem.SubSysCode))) {
					parent.Remove(i);
					break;
				}
			}
		}
	}

	@Override
	public final void treeNodesChanged(TreeModelEvent e) {
	}

	@Override
	public final void treeNodesInserted(TreeModelEvent e) {
	}

	@Override
	public final void treeNodesRemoved(TreeModelEvent e) {
	}

	@Override
	public final void treeStructureChanged(TreeModelEvent e) {
	}
}
