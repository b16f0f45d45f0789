/*
 * A tree node that loads its children lazily from the model's dictionary the first time
 * getChildCount runs. Each child id becomes a new DicTreeItem, which registers itself with the
 * model under its id, gets this node as its parent and is marked loaded at once if the dictionary
 * reports a leaf. The MutableTreeNode mutators do nothing, so the structure changes only through
 * loading and reset. The loaded flag together with children decides whether a node is a leaf.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * 说明:节点元素
 */
public class DicTreeItem implements MutableTreeNode {

	private DicTreeModel model = null; // 所属字典树模型

	/*
	 * 节点取基础属性
	 */
	public int id = -1;
	public String caption = null;

	/*
	 * 节点取树结构属性
	 */
	DicTreeItem parent = null;
	public DicTreeItem[] children = null;

	public boolean loaded = false;

	// 排除选项
	private boolean exclude = false;

	/*
	 * 构造
	 */

	public DicTreeItem(DicTreeModel model, int id, String caption) {
		super();

		this.model = model;
		this.id = id;
		this.caption = caption;

		// Registers the new node with the model under its id.
		model.putItem(id, this);
	}

	/*
	 * 清空父节点、子节点及加载状态
	 */

	public final void reset() {
		// Clearing loaded makes the next getChildCount query the dictionary again.
		this.parent = null;
		this.children = null;
		this.loaded = false;
	}

	public TreePath getPath() {
		return new TreePath(model.getPathToRoot(this));
	}

	@Override
	public Enumeration children() {
		return null;
	}

	@Override
	public boolean getAllowsChildren() {
		// Not loaded gives true; loaded gives true unless the node is a leaf, so this is the same
		// as !isLeaf().
		return (loaded) ? ((isLeaf() == false) ? true : false) : ((loaded == false) ? true : false);
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		// Returns null before loading; the index is not checked against the array length.
		return (children == null) ? null : children[childIndex];
	}

	@Override
	public int getChildCount() {

		DicProfileWrapper profile = model.getDicProfile();

		IDictionary dic = profile.getDictionary();

		/* 清空dictionary节点 */
		if (this.id == 0 || this.id == -1) {
			// For the root ids 0 and -1, a pending clear request on the dictionary resets this
			// node and clears the request, so the root reloads once.
			if (dic.isNeedClearDicTree()) {
				reset();
				dic.setNeedClearDicTree(false);
			}
		}

		/* 平面字典的非根节点没有子节点 */
		if (dic.getMetaTable() != null && id > 0 && dic.getMetaTable().IsFlatDict) {
			// In a flat dictionary only the root (id 0 or -1) has children; positive ids always
			// report none.
			return 0;
		}
		/* 数据加载 */
		if (loaded == false) {

			EnumItemMatchMask mask = profile.treeMask;
			// Child ids are fetched with the profile's filter and tree mask, which includes the
			// branch bit when derived from a mask.
			Integer[] idItems = dic.getChildren(id, profile.filter, mask);

			if (idItems != null) {
				int size = idItems.length;

				if (size > 0) {
					if (children == null) {
						children = new DicTreeItem[size];
					}

					DicTreeItem itm;

					for (int i = 0; i < size; i++) {
						int item = idItems[i];

						itm = new DicTreeItem(model, item,
								dic.getShowText(item, model.getExpEvaluate(), true)); // 多语
						children[i] = itm;

						// Leaf children are marked loaded now, so with null children they report
						// isLeaf without a dictionary query.
						if (dic.getNodeType(item) == Dictionary.LEAF) {
							children[i].loaded = true;// 取最后的子节点
						}

						itm.parent = this;
					}
				}
			}

			// Loaded is set even when no ids come back, so an empty result turns this node into a
			// leaf.
			loaded = true;
		}

		return (children != null) ? children.length : 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		int index = 0;

		return index;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {

		// An unloaded node is never a leaf, so the tree offers to expand it before its children
		// are known.
		return (loaded && children == null) ? true : false;

	}

	/*
	 * 树节点显示
	 */

	@Override
	public String toString() {
		return caption;
	}

	/*
	 * @see javax.swing.tree.MutableTreeNode#insert(javax.swing.tree.MutableTreeNode,
	 * int)
	 */
	@Override
	public void insert(MutableTreeNode child, int index) {

	}

	/*
	 * @see javax.swing.tree.MutableTreeNode#remove(int)
	 */
	@Override
	public void remove(int index) {

	}

	/*
	 * @see javax.swing.tree.MutableTreeNode#remove(javax.swing.tree.MutableTreeNode)
	 */
	@Override
	public void remove(MutableTreeNode node) {

	}

	/*
	 * @see javax.swing.tree.MutableTreeNode#removeFromParent()
	 */
	@Override
	public void removeFromParent() {

	}

	/*
	 * @see javax.swing.tree.MutableTreeNode#setParent(javax.swing.tree.MutableTreeNode)
	 */
	@Override
	public void setParent(MutableTreeNode newParent) {

	}

	/*
	 * @see javax.swing.tree.MutableTreeNode#setUserObject(java.lang.Object)
	 */
	@Override
	public void setUserObject(Object object) {

	}

	public boolean isExclude() {
		return exclude;
	}

	public void setExclude(boolean exclude) {
		this.exclude = exclude;
	}

}
