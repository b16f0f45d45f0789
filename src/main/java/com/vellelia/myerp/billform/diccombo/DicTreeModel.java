/*
 * Builds a Swing tree over a dictionary one level at a time. A root item with id -1 is created
 * once a dictionary is present. Every item is indexed by id in itemMap. getChildCount(Integer)
 * fetches a node's child ids from the dictionary with its current filter and mask, registers each
 * child in the map with its parent link, and marks the node loaded so later calls reuse the array.
 * getPathToRoot(Integer) and expandToID take the id chain from root to target and call
 * getChildCount along it, and ids pass through the dictionary's primary-id mapping before lookup.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DicTreeModel extends DefaultTreeModel {

	private DicProfileWrapper dicProfile = new DicProfileWrapper();
	/**
	 * Maps Integer id to DicTreeItem; the root sits under its own id, and children are added as
	 * their parent is loaded.
	 */
	private HashMap itemMap = new HashMap();

	/**
	 * Passed to getShowText when child captions are built.
	 */
	public IExpEvaluate expEvaluate = null;

	public DicTreeModel() {
		// The second argument makes DefaultTreeModel decide leaves by getAllowsChildren; the root
		// stays null until a dictionary is available.
		super(null, true);
		IDictionary dic = dicProfile.getDictionary();
		if (dic != null) {
			setRoot(new DicTreeItem(this, -1, dic.getCaption()));
		}
	}
	
	final public boolean hasNoDictionary() {
		if (dicProfile.getDictionary() == null) {
			return true;
		}
		return false;
	}

	public Map getMapItem() {
	    return this.itemMap;
	}

	/**
	 * Unlike clearTree, keeps the root and puts it back into the emptied map so later lookups can
	 * start from it.
	 */
	public void reset() {
		if (this.root != null) {
			DicTreeItem item = (DicTreeItem) this.root;
			// 事项清空
			item.reset();
			// map清空
			itemMap.clear();
			// 把根放如map
			putItem(item.id, item);
		}
	}

	/**
	 * Drops the root as well, so a later setDictionary call builds a new root item.
	 */
	final public void clearTree() {
		if (this.root != null) {
			DicTreeItem item = (DicTreeItem) this.root;
			// 事项清空
			item.reset();
			// map清空
			itemMap.clear();
			// 根清空
			this.root = null;
		}
	}

	final public void putItem(Integer id, DicTreeItem item) {
		itemMap.put(id, item);
	}

	/**
	 * When the id is not yet in the map, walks the dictionary's chain for it and calls
	 * getChildCount on each unloaded item so every step is registered before the next one is
	 * looked up. If the id is still not found, it falls back to the root.
	 */
	public TreePath getPathToRoot(Integer id) {
		id = toPrimaryId(id);
		DicTreeItem item = getItem(id);
		if (item == null) {
			// 从完整字典数根到当前项
			IDictionary dic = dicProfile.getDictionary();
			Integer[] items = dic.getRootToCur(id, dicProfile.filter,
					dicProfile.getMask());
			if (items != null) {
				DicTreeItem root = (DicTreeItem) this.root;
				for (int i = 0, n = items.length; i < n; i++) {
					Integer itemId = items[i];
					DicTreeItem _item = (DicTreeItem) itemMap.get(itemId);
					// -1 is the root's id, as set when the root is created.
					if (itemId.intValue() == -1) {
						if (!root.loaded)
							root.getChildCount();
					} else {
						// If the id is not registered, its predecessor in the chain is loaded
						// first and the lookup is retried. For chain [-1, 5, 12] with 5 missing,
						// the root's children are loaded and 5 is fetched again.
						if (_item == null) {
							_item = (DicTreeItem)itemMap.get(items[i - 1]);
							if (_item != null)
								_item.getChildCount();
							_item = (DicTreeItem) itemMap.get(itemId);
						}
						if (_item != null && !_item.loaded)
							_item.getChildCount();
					}
				}
			}
			item = getItem(id);
			if (item == null)
				item = (DicTreeItem) this.root;
		}
		Object items[] = super.getPathToRoot((TreeNode)item);
		return new TreePath( items );
	}

	public DicTreeItem getItem(Integer id) {
		id = toPrimaryId(id);
		return (DicTreeItem) itemMap.get(id);
	}

	/**
	 * Uses treeMask rather than getMask, and stops with false at the first id on the chain that is
	 * not in the map.
	 */
	public boolean expandToID(Integer id) {
		IDictionary dic = dicProfile.getDictionary();
		IFilterData filter = dicProfile.filter;
		EnumItemMatchMask mask = dicProfile.treeMask;
		id = toPrimaryId(id);
		Integer[] items = dic.rootToID(id, filter, mask);
		if (items == null || items.length == 0)
			return false;
		for (Integer itemId : items) {
			DicTreeItem item = (DicTreeItem) itemMap.get(itemId);
			if (item == null)
				return false;
			else
				item.getChildCount();
		}
		return true;
	}

	@Override
	public TreeNode[] getPathToRoot(TreeNode aNode) {
		return super.getPathToRoot(aNode);
	}

	public void setDictionary(IDictionary dic) {
		dicProfile.setDictionary(dic);
		if (this.root == null && dic != null) {
			setRoot(new DicTreeItem(this, -1, dic.getCaption()));
		}
	}

	public IDictionary getDictionary() {
		return dicProfile.getDictionary();
	}

	final public void setMask(EnumItemMatchMask mask) {
		dicProfile.setMask(mask);
	}

	public boolean isSingleSelection() {
		return dicProfile.isSingleSelection;
	}

	public void setSingleSelection(boolean src) {
		dicProfile.isSingleSelection = src;
	}

	@Override
	public Object getRoot() {
		return this.root;
	}

	/**
	 * Assumes a dictionary is set; the id is mapped to its primary id first.
	 */
	public Icon getIcon(int id) {
		IDictionary dic = dicProfile.getDictionary();
		return dic.getIcon(toPrimaryId(id));
	}

	public boolean checkID(int id) {
		if (id < 0) {
			// 负数ID只在掩码包含64时视为有效
			return dicProfile.getMask().contains(64); 
		}
		return dicProfile.getDictionary().checkID(toPrimaryId(id),
				dicProfile.filter, dicProfile.getMask());
	}

	public DicProfileWrapper getDicProfile() {
		return dicProfile;
	}

	public IExpEvaluate getExpEvaluate() {
		return expEvaluate;
	}

	/**
	 * The lazy loader: it looks up the raw parent id, asks the dictionary for child ids of its
	 * primary id, and builds one item per id with its display text.
	 */
	public int getChildCount(Integer parent) {
		DicTreeItem item = (DicTreeItem) itemMap.get(parent);
		if (item != null) {
			if (!item.loaded) {
				IDictionary dic = dicProfile.getDictionary();
				Dictionary realDic = (Dictionary) dic;
				DicTreeItem[] children = null;
				// For a flat dictionary every non-root parent keeps children null, so only the
				// root gets entries.
				if (parent > 0 && realDic.getMetaTable().IsFlatDict) {
				} else {
					Integer[] entries = realDic.getChildren(
							toPrimaryId(parent), realDic.getCurFilter(),
							realDic.getCurMask());
					if (entries != null) {
						int n = entries.length;
						if (n > 0) {
							children = new DicTreeItem[n];
							for (int i = 0; i < n; i++) {
								DicTreeItem child = new DicTreeItem(this,
										entries[i].intValue(), realDic
												.getShowText(entries[i]
														.intValue(),
														getExpEvaluate(), true));
								children[i] = child;
								child.parent = item;
								itemMap.put(child.id, child);
							}
						}
					}
				}
				// Stored even when null, so an empty or flat node is not queried again.
				item.children = children;
				item.loaded = true;
			}
			if (item.children != null)
				return item.children.length;
		}
		return 0;
	}

	/**
	 * Returns the child's id rather than the item; an index outside the loaded array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getChild(Integer parent, int n) {
		parent = toPrimaryId(parent);
		DicTreeItem item = (DicTreeItem) itemMap.get(parent);
		if (item == null || item.children == null)
			return null;
		return item.children[n].id;
	}

	/**
	 * The Integer overloads reach this through unboxing, so a null id would throw
	 * NullPointerException here.
	 */
	private int toPrimaryId(int id) {
		IDictionary dic = dicProfile.getDictionary();
		return dic.getPrimaryID(id);
	}
}
