/*
 * Holds a check-box permission tree built from a dictionary. setDictionary builds
 * RightTreeNodeModules nodes from the dictionary's children lists and indexes them by ID in
 * _mapItem. All selection state lives in selectedPath, a map from tree path to a DicTreeSelectItem
 * with selected and half-selected flags. Selecting a node can cascade to its descendants and
 * recompute each ancestor as full, half or none. updateDicTreeRight loads stored rights into that
 * map, and getSelectedRightIDs turns it back into DBRightItem records, leaving out children
 * covered by a selected parent.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeSelectItem;
import com.vellelia.myerp.billui.rights.DBRightItem;
import com.vellelia.myerp.billui.rights.DicRightData;
import com.vellelia.myerp.billui.rights.RightTreeListener;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

public class RightDicTreeModules2 extends AbstractRightTree {

	protected RightTreeListener rlistener;
	private RightTreeCellRenderer _dictRenderer;
	private DicProfileWrapper _dicProfile = new DicProfileWrapper();
	private HashMap<Integer, RightTreeNodeModules> _mapItem = new HashMap<>();
	private RightTreeNodeModules root;
	private boolean editable;

	/**
	 * Key is the full root-to-node path; value records whether the node is selected and
	 * half-selected; a missing key means unselected. In single-selection mode only the key's
	 * presence counts.
	 */
	private Hashtable<TreePath, DicTreeSelectItem> selectedPath = new Hashtable<TreePath, DicTreeSelectItem>() {
		private static final long serialVersionUID = 1L;
	};

	private boolean _isAllowUpToParentSelect = true;
	private boolean _isAllowUpToParentUnSelect = true;

	/**
	 * Tri-state codes returned by isDictPathSelected; half-selected marks a node whose children
	 * are mixed.
	 */
	public static final int NODE_UNSELECTED = 0;
	public static final int NODE_SELECTED = 1;
	public static final int NODE_HALFSELECTED = 2;

	DicTreeEventListener _treeEventListener = null;

	public void setAllowUpToParentSelect(boolean allowUpToParentSelect) {
		_isAllowUpToParentSelect = allowUpToParentSelect;
	}

	public boolean getAllowUpToParentSelect() {
		return _isAllowUpToParentSelect;
	}

	/**
	 * Marks the path fully selected or removes it, optionally cascades the same state to every
	 * descendant, then, if the matching up-to-parent flag allows, recomputes each ancestor up to
	 * the root. Unlike the two-argument overload it does not notify the listener.
	 */
	public void selectNodeMulti(TreePath path, boolean isSelected, boolean downToChild) {

		if (isSelected) {
			selectedPath.put(path, new DicTreeSelectItem(path, true, false));

			if (downToChild) {
				selectChildren(path, true);
			}

			if (_isAllowUpToParentSelect)
				selectParent(path);

		} else {
			selectedPath.remove(path);

			if (downToChild) {
				selectChildren(path, false);
			}

			if (_isAllowUpToParentUnSelect)
				selectParent(path);
		}

		// setSelectionPath only acts in single-selection mode, where it replaces the whole
		// selection with this path.
		if (path != null)

			setSelectionPath(path);

	}

	/**
	 * Negative IDs, such as the root's -1, pass only when the profile mask contains 64; other IDs
	 * are mapped to their primary ID and checked by the dictionary against the profile filter and
	 * mask.
	 */
	private boolean checkID(int id) {
		if (id < 0) {
			if (_dicProfile.getMask().contains(64)) {
				return true;
			} else {
				return false;
			}
		} else {
			return _dicProfile.getDictionary().checkID(getMultiID(id), _dicProfile.filter, _dicProfile.getMask());
		}
	}

	private int getMultiID(int id) {
		IDictionary dic = _dicProfile.getDictionary();
		return dic.getPrimaryID(id);
	}

	private boolean _checkExists = true;

	public void setCheckExists(boolean checkExists) {
		_checkExists = checkExists;
	}

	/**
	 * In single-selection mode the request is dropped when existence checking is on and the node's
	 * id fails checkID. Otherwise the selection becomes just this path. The entry is stored with
	 * isSelected false, which isDictPathSelected still reads as selected because it checks only
	 * key presence in this mode, but getSelectedPaths skips it.
	 */
	public void setSelectionPath(TreePath path) {
		if (isSingleSelection()) {
			DicTreeItem item = (DicTreeItem) path.getLastPathComponent();
			if (_checkExists && !checkID(item.id)) {
				return;
			}
			selectedPath.clear();
			selectedPath.put(path, new DicTreeSelectItem(path, false, false));
		}
	}

	private void selectChildren(TreePath path, boolean isSelected) {
		if (path == null)
			return;
		doSelectChildren(path, isSelected);
	}

	/**
	 * Depth-first walk over all descendants of the path's node, adding each as fully selected or
	 * removing its entry; no descendant is half-flagged, since every one gets the same state.
	 */
	private void doSelectChildren(TreePath path, boolean isSelect) {
		if (path == null)
			return;

		RightTreeNodeModules node = (RightTreeNodeModules) path.getLastPathComponent();

		Iterator<RightTreeNodeModules> ite = node.getChildren().iterator();
		while (ite.hasNext()) {
			RightTreeNodeModules child = ite.next();
			TreePath childPath = new TreePath(child.getPath());

			if (isSelect)
				selectedPath.put(childPath, new DicTreeSelectItem(childPath, true, false));
			else
				selectedPath.remove(childPath);

			doSelectChildren(childPath, isSelect);
		}
	}

	/**
	 * Recomputes the parent's state from its direct children's stored states, then recurses upward
	 * until the path has a single element. Example: children selected, selected, unselected give a
	 * half-selected parent; all selected give full; none selected or half-selected removes the
	 * parent's entry.
	 */
	public void selectParent(TreePath path) {
		if (path.getPathCount() == 1)
			return;

		TreePath parent = path.getParentPath();
		RightTreeNodeModules node = (RightTreeNodeModules) parent.getLastPathComponent();

		boolean hasUnSelected = false;
		boolean hasSelected = false;
		boolean hasHalfSelected = false;

		int state = 0;
		int count = node.getChildCount();
		for (int i = 0; i < count; i++) {
			// Children are read with upToParent false, so each child counts only by its own entry.
			state = isDictPathSelected(parent.pathByAddingChild(node.getChildAt(i)), false);
			if (state == NODE_SELECTED) {
				hasSelected = true;
				// Once all three states have been seen the outcome is fixed, so the scan stops
				// early.
				if (hasUnSelected && hasHalfSelected)
					break;
			} else if (state == NODE_UNSELECTED) {
				hasUnSelected = true;
				if (hasSelected && hasHalfSelected)
					break;
			} else if (state == NODE_HALFSELECTED) {
				hasHalfSelected = true;
				if (hasSelected && hasUnSelected)
					break;
			}
		}

		if (hasSelected) {
			if ((!hasUnSelected) && (!hasHalfSelected)) {
				selectSinglePathMulti(parent, true, false);
			} else {
				selectSinglePathMulti(parent, true, true);
			}
		} else if (hasHalfSelected) {
			selectSinglePathMulti(parent, true, true);
		} else {
			selectSinglePathMulti(parent, false, false);
		}

		selectParent(parent);
	}

	public void selectSinglePathMulti(TreePath path, boolean isSelected, boolean isHalfSelected) {

		if (isSelected) {

			selectedPath.put(path, new DicTreeSelectItem(path, true, isHalfSelected));
		} else {
			selectedPath.remove(path);
		}
	}

	public RightTreeNodeModules getRoot() {
		return this.root;
	}

	/**
	 * setDictionary builds the tree before the renderer exists, and the renderer takes the
	 * single-selection flag as it stands at that moment.
	 */
	public RightDicTreeModules2(IDictionary dic, DicTreeEventListener listener) {
		setDictionary(dic);
		_treeEventListener = listener;
		__init();
	}

	public boolean isSingleSelection() {
		return _dicProfile.isSingleSelection;
	}

	private void __init() {
		boolean isSingleSelection = isSingleSelection();
		_dictRenderer = initCellRenderer(isSingleSelection, true);
	}

	public State getNodeSelectionState(RightTreeNodeModules item) {
		TreePath path = new TreePath(item.getPath());
		return getNodeSelectionState(path);
	}

	/**
	 * Half-selected maps to NOT_SELECTED_CHILD_SELECTED, full to SELECTED, and unselected keeps
	 * the NOT_SELECTED default.
	 */
	public State getNodeSelectionState(TreePath path) {
		State state = State.NOT_SELECTED;
		int selectedState = isDictPathSelected(path, false);
		switch (selectedState) {
		case NODE_SELECTED:
			state = State.SELECTED;
			break;
		case NODE_HALFSELECTED:
			state = State.NOT_SELECTED_CHILD_SELECTED;
			break;
		case NODE_UNSELECTED:
			break;

		}
		return state;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * 多选时的节点选择事件
	 */
	public void selectNodeMulti(TreePath path, boolean isSelected) {
		// A null path is ignored; otherwise the change cascades to descendants and the listener is
		// notified once afterwards.
		if (path == null)
			return;

		selectNodeMulti(path, isSelected, true);
		if (_treeEventListener != null) {
			_treeEventListener.multiValueChanged();
		}
	}

	public void setAllowUpToParentUnSelect(boolean allowUpToParentUnSelect) {
		_isAllowUpToParentUnSelect = allowUpToParentUnSelect;
	}

	public boolean getAllowUpToParentUnSelect() {
		return _isAllowUpToParentUnSelect;
	}

	
	/**
	 * Builds the tree only on the first call with a non-null dictionary; later calls just swap the
	 * profile's dictionary and keep the existing nodes. The root has ID -1 and the dictionary
	 * caption, and is expanded only when it received children.
	 */
	public void setDictionary(IDictionary dic) {
		_dicProfile.setDictionary(dic);
		// 初始化数据
		if (this.root == null && dic != null) {
			RightTreeNodeModules item = new RightTreeNodeModules(this, -1, dic.getCaption());
			Integer[] ids = dic.getChildren(-1, _dicProfile.filter, _dicProfile.treeMask);
			buildDicTreeData(dic, item, ids, -1);
			if (!item.isLeaf()) {
				item.setExpanded(true);
			}
			setRoot(item);
		}
	}

	/**
	 * Attaches each ID under the node registered for parentID, or under item (the root) when none
	 * is registered, then recurses with that ID as the new parent unless the dictionary is flat,
	 * in which case nodes hang directly from the root. This method adds a node to _mapItem only in
	 * the branch where a registered parent was found.
	 */
	private void buildDicTreeData(IDictionary dic, RightTreeNodeModules item, Integer[] ids, Integer parentID) {
		if (ids == null)
			return;

		for (Integer id : ids) {
			RightTreeNodeModules parent = _mapItem.get(parentID);
			RightTreeNodeModules node = new RightTreeNodeModules(this, id, dic.getShowText(id, null, true));
			// 父节点未登记时挂到根节点下
			if (parent == null) {
				item.addNode(node);
			} else {
				parent.addNode(node);
				_mapItem.put(id, node);
			}

			// 平面字典不再继续
			if (dic.getMetaTable().IsFlatDict) {
				continue;
			}
			
			Integer[] childrenID = dic.getChildren(id, _dicProfile.filter, _dicProfile.treeMask);
			if (childrenID.length > 0) {
				// 递归
				buildDicTreeData(dic, item, childrenID, id);
			}
		}
	}

	public IDictionary getDictionary() {
		return _dicProfile.getDictionary();
	}

	private void setRoot(RightTreeNodeModules item) {
		root = item;
	}

	/**
	 * 设置权限信息
	 * 
	 * @param dicRightData
	 */
	protected void updateDicTreeRight(DicRightData dicRightData) {
		// A null argument leaves the selection untouched. Full rights are expressed as the single
		// root ID -1; otherwise only IDs with a non-zero rightValue are selected, each cascading
		// to its children.
		if (dicRightData != null) {
			Integer[] ids = null;
			// 全部
			if (dicRightData.hasAllRight()) {
				// 用根节点ID表示全部
				ids = new Integer[] { -1 };
			} else {
				Collection<DBRightItem> oItems = dicRightData.getDimAllID();
				ArrayList<Integer> arrID = new ArrayList<Integer>();
				for (DBRightItem item : oItems) {
					if (item.rightValue != 0) {
						arrID.add(item.ID);
					}
				}
				ids = arrID.toArray(new Integer[0]);
			}
			setSelectionIDs(ids, false, true, false,true);
		}
	}

	/**
	 * 选中数组IDs中的各节点
	 * 
	 * @param ids
	 */
	private void setSelectionIDs(Integer[] ids, boolean selected, boolean keepParent, boolean expand,boolean downToChild) {

		// The selection is rebuilt from scratch, so any ID not listed ends up unselected.
		clearSelection();

		int row = -1;

		if (ids != null) {
			for (int ID : ids) {

				row = pSelectID(ID, downToChild);

				// A retry after expandToID happens only when expand is set or unselecting up to
				// the parent is disallowed; updateDicTreeRight passes expand false, so there it
				// depends on the latter flag alone.
				if (expand || !getAllowUpToParentUnSelect()) {

					if (row == -1) {
						expandToID(ID);
						row = pSelectID(ID, downToChild);
					}
				}
			}

		}
	}

	/**
	 * 清除当前树上的所有选择。
	 */
	private void clearSelection() {

		selectedPath.clear();

		// The root must already exist, because TreePath rejects a null component; it exists only
		// after setDictionary ran with a non-null dictionary.
		TreePath treePath = new TreePath(getRoot());

		expandNode(treePath);
	}

	/**
	 * In multi-selection mode pushes the node's full or unselected state down to all descendants;
	 * a half-selected node or single-selection mode leaves descendants alone. Called right after
	 * the map is cleared, the root reads as unselected, so this only removes entries.
	 */
	private void expandNode(TreePath path) {

		if (isSingleSelection()) {

			return;

		}

		int selectedState = isDictPathSelected(path, false);

		if (selectedState == NODE_HALFSELECTED)

			return;

		boolean isSelected = (selectedState == NODE_SELECTED) ? true : false;

		doSelectChildren(path, isSelected);

	}

	/**
	 * 在节点ID值为ID的节点处设置树的选择路径。
	 */
	private int pSelectID(int ID, boolean downToChild) {
		// Returns -1 when the ID has no registered node even after expandToID, otherwise the path
		// length from the root, e.g. 3 for root, A, B. In multi mode it also selects the node with
		// cascade and parent update, without notifying the listener.
		RightTreeNodeModules item = getItem(ID);

		if (item == null) {
			expandToID(ID);
		}

		item = getItem(ID);
		if (item == null) {
			return -1;
		}
		RightTreeNodeModules[] treenodes = getPathToRoot(item);

		TreePath path = new TreePath(treenodes);

		setSelectionPath(path);

		if (!isSingleSelection()) {
			selectNodeMulti(path, true, downToChild);
		}

		return treenodes.length;
	}

	/**
	 * 检查从根到以ID标识的节点的路径上的节点是否都已加载。
	 * 
	 * @param id
	 *            :标识节点的ID
	 * 
	 * @return ：成功返回true
	 */
	private boolean expandToID(Integer id) {
		// Gets the ID chain from the root to the primary ID of id and succeeds only when each ID
		// in it has a node in _mapItem, returning false at the first missing one or on an empty
		// chain. Each found node has getChildCount called, with the result discarded. pSelectID
		// ignores the return value and looks the node up again.
		IDictionary dic = _dicProfile.getDictionary();
		IFilterData filter = _dicProfile.filter;
		EnumItemMatchMask treeMask = _dicProfile.treeMask;

		Integer[] rootToCur = dic.rootToID(getMultiID(id), filter, treeMask);

		if (rootToCur == null || rootToCur.length == 0)
			return false;

		int length = rootToCur.length;
		for (int i = 0; i < length; i++) {

			Integer parentID = rootToCur[i];
			RightTreeNodeModules dicItem = _mapItem.get(parentID);
			if (dicItem == null) {
				return false;
			}
			dicItem.getChildCount();
		}

		return true;
	}

	/**
	 * Ignores its argument: it always switches to multi-selection and shows check boxes.
	 */
	protected void setSingleSelectionMode(boolean singleSelection) {
		setSingleSelection(false);
		getDictRenderer().setShowCheck(true);
	}

	private RightTreeCellRenderer getDictRenderer() {
		return _dictRenderer;
	}

	private void setSingleSelection(boolean singleSelection) {
		this._dicProfile.isSingleSelection = singleSelection;
	}
 
	protected void setParent(RightTreeListener rlistener) {
		this.rlistener = rlistener;
	}

	/**
	 * 功能: 获取所有已选中的节点ID
	 */
	protected ArrayList<DBRightItem> getSelectedRightIDs() {
		// Half-selected and root entries are included. A root-only path is never saved. Any other
		// node is skipped when its parent is fully selected and is not the root (-1), since the
		// parent's record covers it. Saved items carry 1 for full and 0 for half selection.
		// Example: A fully selected with children A1 and A2 yields only A; a half-selected B under
		// the root yields B with 0.
		ArrayList<DBRightItem> arrID = new ArrayList<DBRightItem>();

		int state;
		TreePath[] paths = getSelectedPaths(true, true);
		RightTreeNodeModules treeItem = null;

		int state2 = -1;

		if (paths != null) {
			int length = paths.length;
			for (int i = 0; i < length; i++) {
				TreePath path = paths[i];
				if (path.getPathCount() > 1) {
					TreePath parentPath = path.getParentPath();
					state2 = isDictPathSelected(path.getParentPath(), false);
					treeItem = (RightTreeNodeModules) parentPath.getLastPathComponent();

					if (NODE_SELECTED == state2 && treeItem.getId() != -1) {
						// 父节点已选中且不是根节点时,不保存
						continue;
					} else {
						state = isDictPathSelected(path, false);
						treeItem = (RightTreeNodeModules) path.getLastPathComponent();
						arrID.add(new DBRightItem(treeItem.getId(), state == NODE_SELECTED ? 1 : 0));
					}
				}
			}

		}
		return arrID;
	}

	/**
	 * 判读树中一条路径上节点的状态
	 * @param path 选择的节点上的树路径
	 * @param upToParent 是否追溯到父节点
	 * @return 节点的选择状态
	 */
	private int isDictPathSelected(TreePath path, boolean upToParent) {
		// Null counts as unselected. With upToParent, a node with no entry inherits the state of
		// its nearest recorded ancestor; every call in this class passes false, so only the node's
		// own entry counts. In multi mode an entry with isSelected false reads as unselected.
		if (path == null) {
			return NODE_UNSELECTED;
		}

		int selectedState = NODE_UNSELECTED;

		boolean selfIsSelected = selectedPath.containsKey(path);

		boolean singleSelection = isSingleSelection();// 获取是单选还是多选
		if (singleSelection) {

			selectedState = selfIsSelected ? NODE_SELECTED : NODE_UNSELECTED;
		} else {

			DicTreeSelectItem selfItem = selectedPath.get(path);
			if (selfItem != null) {// 本节点被点击过
				if (selfItem.isSelected) {
					selectedState = selfItem.isHalfSelected ? NODE_HALFSELECTED : NODE_SELECTED;
				}

			} else if (upToParent) {// 本节点没有被点击过

				TreePath parent = path.getParentPath();
				if (parent != null) {
					selectedState = isDictPathSelected(parent, upToParent);
				}
			}

		}

		return selectedState;

	}

	/**
	 * Two passes with identical tests: the first counts matches to size the array, the second
	 * fills it, so the conditions must stay in step. Only entries with isSelected true qualify;
	 * the root path needs includeRoot when full and includeHalf when half, while other paths
	 * qualify whenever full and need includeHalf when half.
	 */
	private TreePath[] getSelectedPaths(boolean includeHalf, boolean includeRoot) {

		Collection<DicTreeSelectItem> collec = selectedPath.values();

		DicTreeSelectItem item = null;

		Iterator<DicTreeSelectItem> it = collec.iterator();

		int size = 0;

		while (it.hasNext()) {
			item = it.next();
			if (item.isSelected) {

				if (item.path.getPathCount() == 1) {

					if (item.isHalfSelected) {
						if (includeHalf) {
							size++;
						}
					} else {
						if (includeRoot) {
							size++;
						}
					}
				} else {

					if (item.isHalfSelected) {
						if (includeHalf) {
							size++;
						}
					} else {
						size++;
					}
				}
			}
		}

		TreePath[] result = new TreePath[size];

		int index = 0;
		it = collec.iterator();
		while (it.hasNext()) {
			item = it.next();
			if (item.isSelected) {

				if (item.path.getPathCount() == 1) {
					if (item.isHalfSelected) {
						if (includeHalf) {
							result[index] = item.path;
							index++;
						}
					} else {
						if (includeRoot) {
							result[index] = item.path;
							index++;
						}
					}
				} else {
					if (item.isHalfSelected) {
						if (includeHalf) {
							result[index] = item.path;
							index++;
						}
					} else {
						result[index] = item.path;
						index++;
					}

				}

			}
		}

		return result;

	}

	/**
	 * 获取所有节点ID
	 */
	protected List<DBRightItem> getAllRightIDs() {
		// Every node registered in _mapItem, each with right value 0, in HashMap iteration order.
		List<DBRightItem> arrID = new ArrayList<DBRightItem>();
		for (RightTreeNodeModules item : _mapItem.values()) {
			arrID.add(new DBRightItem(item.getId(), 0));
		}
		return arrID;
	}

	protected RightTreeCellRenderer initCellRenderer(boolean singleSelection, boolean showCheck) {
		return new RightTreeCellRenderer(singleSelection, showCheck);
	}

	@Override
	public RightTreeNodeModules getRootNode() {
		return this.root;
	}

	public boolean isEditable() {
		return editable;
	}

	public RightTreeNodeModules getItem(int nodeID) {
		return _mapItem.get(nodeID);
	}

	public RightTreeNodeModules[] getPathToRoot(RightTreeNodeModules node) {

		return node.getPath();
	}

	public void expandPath(RightTreeNodeModules[] path) {
	}
	
	/**
	 * Registers the node under its ID for getItem and expandToID; a later node with the same ID
	 * replaces the earlier one.
	 */
	public void addNode(int id, RightTreeNodeModules rightTreeNodeModules) {
	
		_mapItem.put(id, rightTreeNodeModules);
	}
	
	/**
	 * Returns the raw stored entry, or null for a null or unrecorded path.
	 */
	public DicTreeSelectItem getSelectedItem(TreePath path) {

		if (path != null) {

			return selectedPath.get(path);
		}
		return null;
	}

}
