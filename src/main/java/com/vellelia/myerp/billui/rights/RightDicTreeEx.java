/*
 * A rights tree that also records exclusions. Granted IDs are selected through setSelectionIDs.
 * Excluded IDs are only flagged on their DicTreeItem and kept in excludeIDs, without entering the
 * selection paths, and RightDicCellRendererEx paints them. setSelectionIDs clears the selection
 * first, whereas the exclusion path clears nothing, so exclusion marks add up across calls.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.diccombo.DicCellRenderer;
import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.tree.TreePath;

/**
 * 带反选的维度选择树
 * 
 */
class RightDicTreeEx extends RightDicTree {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept in step with each item's exclude flag by selectNodeMulti; as a set, it never holds an
	 * ID twice.
	 */
	protected HashSet<Integer> excludeIDs = new HashSet<Integer>();// 排除ID

	public RightDicTreeEx(IDictionary dic, DicTreeEventListener listener) {
		super(dic, listener);

	}

	@Override
	public void updateDicTreeRight(DicRightData dicRightData) {
		if (null != dicRightData) {
			Integer[] IDs = null;
			if (dicRightData.hasAllRight()) {
				IDs = new Integer[]{-1};
			} else {
				Collection<DBRightItem> oItems = dicRightData.getDimAllID();
				ArrayList<Integer> arrID = new ArrayList<Integer>();
				for (DBRightItem item : oItems) {
					if (item.rightValue != 0) {// 有权游览
						arrID.add(item.ID);
					}
				}
				IDs = arrID.toArray(new Integer[] {});
			}
			// 只显示有权游览项
			setSelectionIDs(IDs, false, true, false, false);
		}
	}

	void updateDicTreeRightEx(DicRightData dicRightDataEx) {
		if (null != dicRightDataEx) {
			Integer[] IDs = null;
			if (dicRightDataEx.hasAllRight()) {
				IDs = new Integer[]{-1};
			} else {
				Collection<DBRightItem> oItems = dicRightDataEx.getDimAllID();
				ArrayList<Integer> arrID = new ArrayList<Integer>();
				for (DBRightItem item : oItems) {
					// This is the inverse filter, keeping zero rights as exclusions; for example,
					// items 5:1 and 6:0 give [6].
					if (item.rightValue == 0) {
						arrID.add(item.ID);
					}
				}
				IDs = arrID.toArray(new Integer[] {});
			}
			// 选中排除项
			setSelectionExIDs(IDs, false, true, false, false);
		}
	}

	public int setSelectionIDs(Object value, boolean checkExists, boolean multi, boolean expand, boolean downToChild) {
		// Clearing first makes each call replace the earlier selection rather than extend it.
		clearSelection();
		int row = -1;

		if (value != null) {
			if (multi == false) {
				if (value instanceof Integer) {
					// checkExists applies only to this one selection and is set back to true right
					// after.
					_selectionModel.setCheckExists(checkExists);
					row = pSelectID((Integer) value, downToChild);
					_selectionModel.setCheckExists(true);

					if (expand) {
						// When expanding, the returned row comes from expandToID instead of
						// pSelectID.
						row = expandToID((Integer) value);
					}
				} else {
					throw new RuntimeException("类型不对");
				}
			} else {
				if (value instanceof Integer[]) {
					// In multi mode the returned row belongs to the last ID in the array, and is
					// -1 if that ID is not in the model.
					for (int ID : (Integer[]) value) {
						row = pSelectID(ID, downToChild);
						if (expand) {
							if (row == -1) {
								expandToID(ID);
							} else {
								expandToID(ID);
							}
						}

					}
				} else {
					throw new RuntimeException("类型不对");
				}
			}
		}

		return row;
	}
	
	/**
	 * 选中排除ID
	 * @param value
	 * @param checkExists	未使用
	 * @param multi
	 * @param expand
	 * @param downToChild
	 * @return
	 */
	private int setSelectionExIDs(Object value, boolean checkExists, boolean multi, boolean expand, boolean downToChild) {
		// Unlike setSelectionIDs, nothing is cleared here.
		int row = -1;
		if (value != null) {
			if (multi == false) {
				if (value instanceof Integer) {
					row = pSelectExID((Integer) value, downToChild);
					if (expand) {
						row = expandToID((Integer) value);
					}
				} else {
					throw new RuntimeException("类型不对");
				}
			} else {
				if (value instanceof Integer[]) {
					for (int ID : (Integer[]) value) {
						row = pSelectExID(ID, downToChild);
						if (expand) {
							if (row == -1) {
								expandToID(ID);
							} else {
								expandToID(ID);
							}
						}

					}
				} else {
					throw new RuntimeException("类型不对");
				}
			}
		}

		return row;
	}

	@Override
	protected int pSelectID(int ID, boolean downToChild) {
		// An unknown ID returns -1 and leaves the selection untouched.
		if (_treeModel.getItem(ID) == null) {
			return -1;
		}
		TreePath path = new TreePath(_treeModel.getPathToRoot(_treeModel.getItem(Integer.valueOf(ID))));
		setSelectionPath(path);
		// The path is added to the Swing selection and also marked in the multi-select model.
		if (isSingleSelection() == false) {
			_selectionModel.selectNodeMulti(path, true, downToChild);
		}
		return getRowForPath(path);
	}

	/**
	 * 选中排除项
	 * @param exID
	 * @param downToChild
	 * @return
	 */
	private int pSelectExID(int exID, boolean downToChild) {
		if (_treeModel.getItem(exID) == null) {
			return -1;
		}
		TreePath path = new TreePath(_treeModel.getPathToRoot(_treeModel.getItem(Integer.valueOf(exID))));
		// 排除项不加入SelectionPaths中，只设置check属性
		if (isSingleSelection() == false) {
			selectNodeMulti(path, true);
		}
		return getRowForPath(path);
	}

	/**
	 * Both overloads return the Ex renderer so that exclude flags are drawn.
	 */
	@Override
	protected DicCellRenderer initCellRenderer(boolean singleSelection) {
		return new RightDicCellRendererEx(singleSelection);
	}
	@Override
	protected DicCellRenderer initCellRenderer(boolean singleSelection, boolean enableAlert) {
		return new RightDicCellRendererEx(singleSelection);
	}
	
	public void selectNodeMulti(TreePath path, boolean isSelected) {
		if (path == null) {
			return;
		}
		try {
			DicTreeItem item = (DicTreeItem) path.getLastPathComponent();
			// 设置排除标记，并同步排除ID集合
			item.setExclude(isSelected);
			if (item.isExclude() && !excludeIDs.contains(item.id)) {
				excludeIDs.add(item.id);

			} else if (!item.isExclude() && excludeIDs.contains(item.id)) {
				excludeIDs.remove(item.id);
			}

		} catch (Throwable e) {
			// Any failure, including a last path component that is not a DicTreeItem, is rethrown
			// through BKException.dealEx.
			throw BKException.dealEx(e);
		}
	}
}
