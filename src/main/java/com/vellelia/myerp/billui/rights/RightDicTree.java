/*
 * A dictionary tree for editing rights. It builds its model from an IDictionary, turns the IDs
 * granted by a DicRightData into tree selection, and reads the selection back as DBRightItem
 * lists. getSelectedRightIDs skips a child whose parent is fully selected, so each granted branch
 * is reported once; getAllRightIDs lists every model item with value 0.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.diccombo.DicCellRenderer;
import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.diccombo.JDicTree;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * 回参设置树控件
 * 
 */
class RightDicTree extends JDicTree {

	
	private static final long serialVersionUID = 1L;
	protected RightTreeListener rlistener;

	public RightDicTree(IDictionary dic, DicTreeEventListener listener) {
		// initTreeModel is static so the model can get its dictionary before the superclass
		// constructor runs.
		super(initTreeModel(new DicTreeModel(), dic), listener);
	}

	public static DicTreeModel initTreeModel(DicTreeModel treeModel, IDictionary dic) {
		treeModel.setDictionary(dic);
		return treeModel;
	}

	protected void updateDicTreeRight(DicRightData dicRightData) {
		if (null != dicRightData) {
			Integer[] IDs = null;
			if (dicRightData.hasAllRight()) {
				// Full rights are passed as the single ID -1, the same id that getSelectedRightIDs
				// treats as a parent that never covers its children.
				IDs = new Integer[]{-1};
			} else {
				Collection<DBRightItem> oItems = dicRightData.getDimAllID();
				ArrayList<Integer> arrID = new ArrayList<Integer>();
				for (DBRightItem item : oItems) {
					// Only nonzero rights become selections; for example, items 5:1, 6:0 and 7:2
					// give [5, 7].
					if (item.rightValue != 0) {// 有权游览
						arrID.add(item.ID);
					}
				}
				IDs = arrID.toArray(new Integer[] {});
			}
			// 只显示有权游览项
			setSelectionIDs(IDs, false, true, false, true);
		}
	}

	protected void setSingleSelectionMode(boolean singleSelection) {
		// The argument is ignored: the tree always uses multi-selection and shows checks.
		super.setSingleSelection(false);
		getDictRenderer().setShowCheck(true);
	}

	protected DicCellRenderer initCellRenderer(boolean singleSelection) {
		return new RightDicCellRenderer(singleSelection);
	}

	protected void setParent(RightTreeListener rlistener) {
		this.rlistener = rlistener;
	}

	/**
	 * 获得所有选择非0级权限ID值
	 */
	protected ArrayList<DBRightItem> getSelectedRightIDs() {
		ArrayList<DBRightItem> arrID = new ArrayList<DBRightItem>();

		TreePath[] paths = getSelectedPaths(true, true);
		DicTreeItem treeItem = null;
		int state = -1;
		if (paths != null) {
			int length = paths.length;
			for (int i = 0; i < length; i++) {
				TreePath path = paths[i];
				// Single-element paths, which hold only the root, are skipped.
				if (path.getPathCount() > 1) {// 过滤掉指向0级的那些路径
					TreePath parentPath = path.getParentPath();

					// 获取权限部分，只考虑子节点选中和子节点全选，半选略过
					state = isDictPathSelected(path.getParentPath(), false);
					treeItem = (DicTreeItem) parentPath.getLastPathComponent();
					// A child is recorded unless its parent has state 1 and an id other than -1.
					// For example, with parent 10 in state 1, child 11 is dropped; under parent
					// -1, child 11 is added with value 1 if its own state is 1, otherwise 0.
					if (1 != state || treeItem.id == -1) {
						state = isDictPathSelected(path, false);
						treeItem = (DicTreeItem) path.getLastPathComponent();
						arrID.add(new DBRightItem(treeItem.id, (state == 1) ? 1 : 0));
					}
				}
			}
		}
		return arrID;
	}

	/**
	 * 获得所有范围权限
	 * 
	 * @return
	 */
	protected List<DBRightItem> getAllRightIDs() {
		List<DBRightItem> arrID = new ArrayList<DBRightItem>();
		// Every item in the model's map is listed with rightValue 0, whatever its selection.
		Map<Integer, DicTreeItem> mapItem = _treeModel.getMapItem();
		Collection<DicTreeItem> values = mapItem.values();
		for (DicTreeItem item : values) {
			arrID.add(new DBRightItem(item.id, 0));
		}
		return arrID;
	}

	/**
	 * Overridden only to make the inherited method public; it delegates unchanged.
	 */
	public void selectDictPath(TreePath path) {
		super.selectDictPath(path);
	}

	public void selectDictChildren(TreePath path, boolean isSelect) {
		super.selectDictChildren(path, isSelect);
	}

	/**
	 * enableAlert is ignored; both overloads return the same renderer type.
	 */
	@Override
	protected DicCellRenderer initCellRenderer(boolean singleSelection, boolean enableAlert) {
		return new RightDicCellRenderer(singleSelection);
	}
}
