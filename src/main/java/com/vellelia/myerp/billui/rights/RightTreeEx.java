/*
 * Right tree in which a node is marked as excluded instead of granted. A click toggles the node's
 * exclude flag, pushes it down to descendants and recomputes ancestors. pRefresh fills hasRight
 * and exclude from the RightTreeListener, recursively. updateMetaRightEx writes the excluded nodes
 * back into a RoleRightData, as menu entries grouped by subsystem code and as extend-right table
 * keys.
 */
package com.vellelia.myerp.billui.rights;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class RightTreeEx extends RightTree {

	public RightTreeEx(RightTreeListener listener, RightDataSet rightDataSet) {
		this.env = listener.getEnv();
		this._rightDataSet = rightDataSet;
		this.rightListener = listener;
		// The renderer takes singleSelection as it stands when the constructor runs; nodes are
		// built only after all listeners are attached.
		this.setCellRenderer(new RightCellRendererEx(this.singleSelection));
		setSingleSelectionMode(this.singleSelection);
		addMouseListener(new RightTreeSelectionListener());
		addMouseMotionListener(new RightMouseMotionListener());
		addTreeSelectionListener(new RightTreeValueChangedListener());
		setLargeModel(true);// 优化性能
		setShowsRootHandles(true);
		// With a toggle count of 10, ordinary single and double clicks do not expand or collapse
		// nodes.
		setToggleClickCount(10);

		this.initTreeNode();

		this.revalidate();
		this.updateUI();
	}

	private static final long serialVersionUID = 1L;

	@Override
	protected void pRefresh(RightTreeNode currNode) throws Throwable {
		RightTreeNode childNode;
		for (int i = 0; i < currNode.getChildCount(); i++) {
			childNode = (RightTreeNode) currNode.getChildAt(i);
			if (isYWQX(childNode)) {
				if (!currNode.isHasRight()) {
					childNode.setHasRight(false);
				} else {
					boolean hasRight = this.rightListener.hasRightMenu(childNode, childNode.tableKey,
							childNode.getRightCaption());
					childNode.setHasRight(hasRight);
				}
				boolean exclude = this.rightListener.hasRightMenuEx(childNode, childNode.tableKey,
						childNode.getRightCaption());
				childNode.setExclude(exclude);
				this.pRefresh(childNode);
			} else if (isKZQX(childNode)) {
				childNode.setHasRight(this.rightListener.hasExtendRight(childNode));
			}
		}
	}

	// 选中树节点
	@Override
	public void triggerCheckTreeNode(TreePath treePath) {
		// Nothing happens for non-right nodes, a locked tree or a node without rights.
		// SJQXTreeNode and YWQXSubNode nodes, or a disabled tree, only refresh the UI.
		if (!isRightNode((DefaultMutableTreeNode) treePath.getLastPathComponent())) {
			return;
		}
		RightTreeNode currNode = (RightTreeNode) treePath.getLastPathComponent();
		if (this.isLock()) {
			return;
		}
		if (!currNode.isHasRight()) {
			return;
		}
		if (this.isYWQX(currNode)) {
			if (enabled && !(currNode instanceof SJQXTreeNode) && !(currNode instanceof YWQXSubNode)) {
				currNode.setExclude(!currNode.isExclude());
				// The flag is flipped first, so selectParent sees the new value and selectChildren
				// copies it down.
				this.selectParent(currNode);
				this.selectChildren(currNode);
				this.rightListener.checkItem(treePath);
			}
			this.revalidate();
			this.updateUI();
		} else if (this.isKZQX(currNode)) {
			if (enabled && !(currNode instanceof SJQXTreeNode) && !(currNode instanceof YWQXSubNode)) {
				currNode.setExclude(!currNode.isExclude());
			}
			this.revalidate();
			this.updateUI();
		}
	}

	@Override
	protected void selectParent(RightTreeNode currNode) {
		if (!isRightNode((DefaultMutableTreeNode) currNode.getParent())) {
			return;
		}
		RightTreeNode parentNode = (RightTreeNode) currNode.getParent();
		if (parentNode.getPath().length == 2) {
			return;
		} // 如果是2,说明父结点为root...

		if (!isRightNode(parentNode)) {
			return;
		}

		boolean isExclude = true;
		RightTreeNode childNode;
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			childNode = (RightTreeNode) parentNode.getChildAt(i);
			if ((!parentNode.equals(childNode)) && (!childNode.isExclude())) {
				isExclude = false;
				break;
			}
		}
		if (parentNode.isHasRight()) {
			parentNode.setExclude(isExclude);
		}
		this.selectParent(parentNode);
	}

	@Override
	protected void selectChildren(RightTreeNode currNode) {
		boolean isExclude = currNode.isExclude(); // 获取当前结点的状态
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
			if (childNode.isHasRight()) {
				childNode.setExclude(isExclude);
			}
			this.selectChildren(childNode);
		}
	}

	/**
	 * Both sets are cleared and then refilled from the two roots, so the result reflects only the
	 * current tree.
	 */
	void updateMetaRightEx(RoleRightData rightDataEx) {
		MenuRightDataSet menuRightDataEx = rightDataEx.menuRightDataSet;
		ExtendRightDataSet extendRightDataEx = rightDataEx.extendRightDataSet;
		menuRightDataEx.removeAll();
		extendRightDataEx.removeAll();
		this.selectNodesEx(this.ywqxRoot, menuRightDataEx);
		this.selectNodesEx(this.kzqxRoot, extendRightDataEx);
	}

	/**
	 * Looks only at the direct children of currNode and adds the table key of each excluded one.
	 */
	private void selectNodesEx(RightTreeNode currNode, ExtendRightDataSet extendRightDataEx) {
		RightTreeNode node;
		for (int i = 0; i < currNode.getChildCount(); i++) {
			node = (RightTreeNode) currNode.getChildAt(i);
			if (node.isExclude()) {
				extendRightDataEx.addExtendRightData(node.tableKey);
			}
		}
	}

	/**
	 * Recursive: each excluded node at any depth adds its menu path under its subsystem code,
	 * creating that subsystem's entry on first use.
	 */
	private void selectNodesEx(RightTreeNode currNode, MenuRightDataSet menuRightDataEx) {
		for (int i = 0; i < currNode.getChildCount(); i++) {
			RightTreeNode childNode = (RightTreeNode) currNode.getChildAt(i);
			PathStrItem item = this.getPathStr(childNode, childNode.tableKey, childNode.caption);
			String subSysCodeKey = null;
			String menuKey = null;
			subSysCodeKey = item.subSysCode;
			menuKey = item.path;

			if (childNode.isExclude()) {
				MenuRightData menuData = menuRightDataEx.getMenuRightData(subSysCodeKey);
				if (menuData == null) {
					menuData = menuRightDataEx.addMenuRightData(subSysCodeKey);
				}
				menuData.addEntry(menuKey);
			}
			this.selectNodesEx(childNode, menuRightDataEx);
		}
	}
}
