/*
 * Swing tree that shows dictionary items from a DicTreeModel and lets the user pick one item or
 * check several. Setup builds a DicTreeSelectionModel, one renderer for display and a second for
 * the DicCellEditor, and makes the tree editable only in multi-select mode. Mouse presses,
 * selection changes and check changes are passed to an optional DicTreeEventListener. ID-based
 * methods look an item up in the model, ask the model to expandToID when it is absent, then select
 * or expand its path. getSelectionIDs turns selected paths back into Integer IDs plus display text
 * from the model's IDictionary, and key bindings use space to toggle either expansion or a check.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.override.JYIGOTree;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 树
 */
public class JDicTree extends JYIGOTree {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "DicTree";
	/**
	 * 事件监听器
	 */
	protected DicTreeEventListener _treeEventListener = null;

	/**
	 * 树模型
	 */
	protected DicTreeModel _treeModel = null;
	
	/**
	 * 选择模型
	 */
	protected DicTreeSelectionModel _selectionModel = null;
	
	/**
	 * 单元绘制器
	 */
	private DicCellRenderer _dictRenderer = null;
	/** 用于编辑过程的CellRenderer */
	protected DicCellRenderer _dicEditingRenderer = null;
	/**
	 * 单元编辑器
	 */
	private DicCellEditor _dictEditor = null;
	
	/**
	 * 空白节点
	 */
	public final static int NODE_UNSELECTED = 0;
	/**
	 * 选择节点
	 */
	public final static int NODE_SELECTED = 1;
	/**
	 * 半选节点
	 */
	public final static int NODE_HALFSELECTED = 2;
	

	/**
	 * 构造函数
	 * @param treeModel
	 * @param treeSelectListener
	 */
	public JDicTree(DicTreeModel treeModel, DicTreeEventListener treeSelectListener) {
		// The model given to super is also kept in _treeModel; __init must run after both fields
		// are set, because it reads the model's selection mode and passes the model to the
		// selection model.
		super(treeModel);

		_treeModel = treeModel;
		_treeEventListener = treeSelectListener;
		__init();
	}

	private void __init() {
		// The selection model is installed before the renderers and editor, and it holds the
		// per-node check state that the rest of this class queries.
		_selectionModel = new DicTreeSelectionModel(this, _treeModel);
		this.setSelectionModel(_selectionModel);

		// Mode is read once here for the renderers; setSingleSelection later pushes any change to
		// both renderer instances.
		boolean singleSeletcion = _treeModel.isSingleSelection();

		_dictRenderer = initCellRenderer(singleSeletcion, true);
		this.setCellRenderer(_dictRenderer);
		
		// A separate renderer instance, created with defaultRenderer false, goes to the editor, so
		// editing does not share the display renderer.
		_dicEditingRenderer = initCellRenderer(singleSeletcion, false);
		
		_dictEditor = new DicCellEditor(this, _dicEditingRenderer);
		this.setCellEditor(_dictEditor);
		
		this.setShowsRootHandles(true);

		// Only multi-select trees are made editable, so the DicCellEditor takes part only in that
		// mode.
		if (!singleSeletcion) {
			this.setEditable(true);
		}
		// The tree is not focusable; its keyboard behaviour lives in processKeyBinding,
		// popupProcessKeyBinding and keyChar.
		this.setFocusable(false);

		this.addTreeExpansionListener(new TreeExpansionListener() {

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// 展开后同步子节点的选择状态
				_selectionModel.syncChildrenSelection(event.getPath());
			}
		});

		this.addMouseListener(new MouseListener() {

			@Override
			public final void mouseExited(MouseEvent e) {

			}

			@Override
			public final void mousePressed(MouseEvent e) {

				// Work is done on press, not click, so the listener hears of it at once; with no
				// listener the press is ignored.
				if (_treeEventListener == null) {
					return;
				}
				// getPathForLocation gives null off any row; the single-click branch proceeds only
				// when a row is hit, while the other branch forwards whatever path it got.
				TreePath treePath = JDicTree.this.getPathForLocation(e.getX(), e.getY());
				// Any click count other than one, for example 2 on a double click, goes to the
				// double-press branch.
				if (e.getClickCount() == 1) {
					// 单击

					// 单选模式下，未通过ID检查的结点不触发事件

					int row = JDicTree.this.getRowForLocation(e.getX(), e.getY());
					if (row != -1) {

						// In single mode, IDs rejected by checkID (the grouping nodes that
						// isSelectedCollectNode also detects) raise no press event.
						if (getSingleSelectionMode()) {
							DicTreeItem item = (DicTreeItem) treePath.getLastPathComponent();
							if (!_treeModel.checkID(item.id)) {
								return;
							}
						}

						_treeEventListener.fireTreePathPressed(treePath);
					}
				}
				else {
					// 双击
					_treeEventListener.fireTreePathDoublePressed(treePath);
				}
			}

			@Override
			public final void mouseClicked(MouseEvent e) {

			}

			@Override
			public final void mouseEntered(MouseEvent e) {

			}

			@Override
			public final void mouseReleased(MouseEvent e) {

			}
		});
		this.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public final void valueChanged(TreeSelectionEvent e) {
				TreePath path = null;
				// e.getPath() is the first changed path, which may be one leaving the selection;
				// it is forwarded whenever a listener exists.
				if ((path = e.getPath()) != null && _treeEventListener != null) {
					_treeEventListener.fireTreePathChanged(path);
				}
			}

		});

	}

	/**
	 * Goes through the two-argument selectNodeMulti, which ignores null paths and calls
	 * multiValueChanged on the listener.
	 */
	public void setCheck(DicTreeItem node, boolean isSelect) {
		selectNodeMulti(node.getPath(), isSelect);
	}

	/**
	 * 创建单元绘制器
	 * 
	 * @param singleSeletcion
	 * @return
	 */
	protected DicCellRenderer initCellRenderer(boolean singleSeletcion, boolean defaultRenderer) {
		// Subclasses can override this to supply their own renderer; __init calls it twice, with
		// defaultRenderer true for display and false for the editor.
		return new DicCellRenderer(singleSeletcion, defaultRenderer);
	}

	/**
	 * 設置单选还是复选
	 * 
	 * @param b
	 */
	public void setSingleSelection(boolean b) {
		// Model and both renderers are updated together so drawing and selection logic agree on
		// the mode.
		_treeModel.setSingleSelection(b);
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		_dictRenderer.setSingleSelectionMode(b);
		_dicEditingRenderer.setSingleSelectionMode(b);
		// In multi mode, selecting a path no longer expands its ancestors to make it visible.
		if(!b) {
			this.setExpandsSelectedPaths(false);
		}
	}

	/**
	 * @return 是否单选
	 */
	public boolean isSingleSelection() {

		return _treeModel.isSingleSelection();
	}

	public void setThreeState(boolean b) {

		_selectionModel.setThreeState(b);
	}

	public boolean isThreeState() {

		return _selectionModel.isThreeState();
	}

	/**
	 * Builds the root-to-node path from the model and asks the selection model, which holds the
	 * per-node state.
	 */
	public State getNodeSelectionState(DicTreeItem node) {
		TreePath path = new TreePath(_treeModel.getPathToRoot(node));
		return _selectionModel.getNodeSelectionState(path);
	}

	/**
	 * 根据节点ID展开树
	 * 
	 * @param optValue
	 * @return
	 */
	public int expandToID(Integer optValue) {

		// Returns the item's visible row, or -1 when optValue is null or the model cannot reach
		// the ID; a branch is itself expanded, while a leaf, which cannot expand, has its parent
		// expanded instead.
		int row = -1;
		if (optValue != null) {
			if (_treeModel.expandToID(optValue)) {
				DicTreeItem item = _treeModel.getItem(optValue);
				TreePath path = new TreePath(_treeModel.getPathToRoot(item));
				if (path != null) {
					if (!_treeModel.isLeaf((DicTreeItem) path.getLastPathComponent())) {
						this.expandPath(path);
					}
					else {
						// 叶子,则展开父节点
						TreePath parentPath = path.getParentPath();
						if (parentPath != null) {
							this.expandPath(parentPath);
						}
					}
					// getRowForPath still yields -1 if some higher ancestor stays collapsed.
					row = getRowForPath(path);
				}
			}
		}

		return row;
	}

	/**
	 * Expands to the ID, then selects the row found; on -1 the current selection is left as it
	 * was.
	 */
	public int setSelectedID(Integer optValue) {
		int row = -1;
		row = expandToID(optValue);
		if (row != -1) {
			this.setSelectionPath(this.getPathForRow(row));
		}
		return row;
	}
	
	/**
	 * 根据IDs选中节点
	 * @param ids
	 */
	public void setSelectedIDs(Integer[] ids) {
		if(ids == null) return;
		TreePath path = null;
		for(int i = 0; i < ids.length; i++) {
			// Each ID is resolved through the model; IDs with no path are skipped, and no listener
			// notification is sent here.
			path = _treeModel.getPathToRoot(ids[i]);
			if(path != null) _selectionModel.selectNodeMulti(path, true, true);
		}
	}

	/**
	 * 复选
	 * 
	 * @param path
	 *            路径
	 * @param isSelect
	 *            选中还是取消
	 */
	public void selectNodeMulti(TreePath path, boolean isSelect) {
		if (path == null) {
			return;
		}
		// Unlike the three-argument overload, this one also runs in three-state mode, always
		// passing true as the third flag.
		_selectionModel.selectNodeMulti(path, isSelect, true);

		if (_treeEventListener != null) {
			_treeEventListener.multiValueChanged();
		}
	}

	/**
	 * 复选
	 * 
	 * @param path
	 *            路径
	 * @param isSelect
	 *            选中还是取消
	 */
	public void selectNodeMulti(TreePath path, boolean isSelect, boolean isControlDown) {
		if (path == null) {
			return;
		}
		// With three-state on, the call returns without changing the selection or notifying the
		// listener.
		if (_selectionModel.isThreeState() == true) {
			// 三态时不在此处理
			return;
		}
		_selectionModel.selectNodeMulti(path, isSelect, true, isControlDown);

		if (_treeEventListener != null) {
			_treeEventListener.multiValueChanged();
		}
	}

	/**
	 * 设置指定ID为选中
	 * 
	 * @param value
	 *            要选择的ID或IDs
	 * @param downToChild
	 *            是否向下级联
	 */
	public int setSelectionIDs(Object value, boolean checkExists, boolean multi, boolean expand, boolean downToChild) {

		// Any previous selection is cleared first, so the outcome reflects only value.
		this.clearSelection();

		int row = -1;

		if (value != null) {
			// Single mode expects an Integer and multi mode an Integer[]; any other type throws a
			// RuntimeException.
			if (!multi) {

				if (value instanceof Integer) {

					// checkExists applies to this one pSelectID call only; it is set back to true
					// right after, so later selections use that setting.
					_selectionModel.setCheckExists(checkExists);

					row = pSelectID(((Integer) value).intValue(), downToChild);
					_selectionModel.setCheckExists(true);

					// With expand set, the returned row comes from expandToID rather than
					// pSelectID.
					if (expand) {
						row = expandToID((Integer) value);
					}

				}
				else {
					throw new RuntimeException("\u7c7b\u578b\u4e0d\u5bf9");
				}
			}
			else {
				if (value instanceof Integer[]) {

					Integer[] IDs = (Integer[]) value;

					// row ends as the result for the last ID only. Example: IDs {5, 9} with 9
					// under a collapsed branch: pSelectID(9) gives -1, so when expand is set or
					// up-to-parent unselect is off, the tree expands to 9 and selects again,
					// returning its row.
					for (int pID : IDs) {
						row = pSelectID(pID, downToChild);
						if (expand || _selectionModel.getAllowUpToParentUnSelect() == false) {

							if (row == -1) {
								// 未能选中时，先展开再选择

								expandToID(pID);
								row = pSelectID(pID, downToChild);
							}
						}
					}
				}
				else {
					throw new RuntimeException("\u7c7b\u578b\u4e0d\u5bf9");
				}
			}
		}

		return row;
	}

	/**
	 * @return 是否选择分组结点
	 */
	public boolean isSelectedCollectNode() {
		// Only single mode can report a grouping node: getSelectionIDs returns an Integer there,
		// and checkID rejects grouping IDs.
		if (getSingleSelectionMode()) {
			RefParameter<String> i = new RefParameter<String>();
			Object o = getSelectionIDs(i, null, false);
			if (o instanceof Integer) {
				int id = ((Integer) o).intValue();
				if (!_treeModel.checkID(id)) {
					// 返回true，表明是分组节点
					return true;
				}
			}
		}
		return false;
	}

	public Object getAllSelectionIDs() {
		// Every selected path's ID is returned as an Integer[], with no top-level filtering; null
		// when the selection model reports no paths.
		TreePath[] paths = _selectionModel.getAllSelectionPath();
		if (paths == null) {
			return null;
		}

		int length = paths.length;

		Integer[] rets = new Integer[length];

		for (int i = 0; i < length; i++) {
			DicTreeItem item = (DicTreeItem) paths[i].getLastPathComponent();
			rets[i] = item.id;
		}

		return rets;
	}

	/**
	 * 获取当前选中ID
	 * 
	 * @param text
	 *            显示文本
	 * @param evalRestrict
	 * @param includeHalf
	 *            是否包括半选状态的IDs
	 * @return
	 */
	public Object getSelectionIDs(RefParameter<String> text, IExpEvaluate evalRestrict, boolean includeHalf) {

		Object ref = null;

		// Three-state affects both which paths are collected and how the dictionary builds the
		// text.
		boolean isThreeState = _selectionModel.isThreeState();

		IDictionary dic = _treeModel.getDictionary();

		// Single mode yields an Integer ID or null; the text is still requested when nothing is
		// selected, with a null ref.
		if (getSingleSelectionMode()) {

			TreePath path = this.getSelectionPath();

			if (path != null) {
				DicTreeItem item = (DicTreeItem) path.getLastPathComponent();
				ref = item.id;
			}

			if (text != null) {
				text.setValue(dic.getShowText(ref, evalRestrict, isThreeState));
			}
		}
		else {

			TreePath[] paths = null;

			// 如果级联：只获取最上层的路径
			if (dic != null) {
				// Cascading dictionaries in three-state mode keep only top paths, optionally with
				// half-selected ones; otherwise all selected paths without half-selected nodes or
				// the root are used.
				if (dic.haveTLeftTRight() && isThreeState) {
					paths = _selectionModel.getTopSelectedPaths(includeHalf);
				}
				else {
					paths = _selectionModel.getSelectionPaths2(false, false);
				}
			}
			else {
				paths = _selectionModel.getTopSelectedPaths(includeHalf);
			}

			if (paths == null) {
				return null;
			}

			int length = paths.length;

			Integer[] rets = new Integer[length];

			for (int i = 0; i < length; i++) {
				DicTreeItem item = (DicTreeItem) paths[i].getLastPathComponent();
				rets[i] = item.id;
			}

			ref = rets;

			// Without a dictionary, text keeps whatever value it already held.
			if (text != null && dic != null) {
				text.setValue(dic.getShowText(rets, evalRestrict, isThreeState));
			}
		}

		return ref;
	}

	/**
	 * Selects the item with this ID and returns its row, or -1 when the model still has no item
	 * after a second lookup; the first lookup can miss until expandToID has set up that part of
	 * the tree.
	 */
	protected int pSelectID(int optValue, boolean defSelTree) {

		DicTreeItem item = _treeModel.getItem(optValue);

		// 无法选取，可能是节点尚未设置，先设置树
		if (item == null) {
			_treeModel.expandToID(optValue);
		}

		item = _treeModel.getItem(optValue);

		if (item == null) {
			return -1;
		}

		TreeNode[] nodes = _treeModel.getPathToRoot(item);

		TreePath path = new TreePath(nodes);
		this.setSelectionPath(path);

		// 单选不涉及选择按钮问题，此处只处理复选
		if (!this.isSingleSelection()) {
			// defSelTree reaches the selection model as the flag setSelectionIDs calls
			// downToChild.
			_selectionModel.selectNodeMulti(path, true, defSelTree);
		}
		// Row is -1 when an ancestor is collapsed, which setSelectionIDs treats as a cue to expand
		// and retry.
		return this.getRowForPath(path);
	}

	public DicCellRenderer getDictRenderer() {
		return this._dictRenderer;
	}

	public DicCellEditor getDictEditor() {
		return this._dictEditor;
	}

	public TreePath[] getSelectedPaths(boolean includeHalf, boolean includeRoot) {
		// The flags decide whether half-selected nodes and the root are included.
		TreePath[] paths = _selectionModel.getSelectionPaths2(includeHalf, includeRoot);
		return paths;
	}

	public int isDictPathSelected(TreePath path, boolean forceUseState) {
		// keyChar and processKeyBinding compare this result with NODE_UNSELECTED.
		return _selectionModel.isDictPathSelected(path, forceUseState);
	}

	public void setAllowDownToChildSelect(boolean enabled) {
		// These four setters pass cascade rules for check and uncheck to the selection model;
		// setSelectionIDs reads the up-to-parent-unselect one back.
		_selectionModel.setAllowDownToChildSelect(enabled);
	}
	
	public void setAllowUpToParentSelect(boolean enabled) {
		_selectionModel.setAllowUpToParentSelect(enabled);
	}
	
	public void setAllowDownToChildUnSelect(boolean enabled) {
		_selectionModel.setAllowDownToChildUnSelect(enabled);
	}
	
	public void setAllowUpToParentUnSelect(boolean enabled) {
		_selectionModel.setAllowUpToParentUnSelect(enabled);
	}
	

	/**
	 * 展开点的路径
	 * 
	 * @param path
	 */
	public void innerExpandPath(TreePath path) {
		// Null paths are ignored so callers can pass the current selection directly, and leaves
		// are skipped because they have nothing to expand.
		if (path == null) {
			return;
		}
		DicTreeItem treeItem = (DicTreeItem) path.getLastPathComponent();

		if (!_treeModel.isLeaf(treeItem)) {
			this.expandPath(path);
		}
	}
	
	/**
	 * 闭合点的路径
	 * @param path
	 */
	public void innerCollapsePath(TreePath path) {
		if (path == null) {
			return;
		}
		DicTreeItem treeItem = (DicTreeItem) path.getLastPathComponent();

		if (!_treeModel.isLeaf(treeItem)) {
			this.collapsePath(path);
		}
	}
	
	public TreePath getCurrentTreePath() {
		return this.getSelectionPath();
	}

	public boolean getSingleSelectionMode() {
		return _treeModel.isSingleSelection();
	}

	public void toggleExpandCurrent() {

		// Collapsed branches expand and expanded ones collapse; the inner helpers leave leaves and
		// a null path alone.
		TreePath treePath = getCurrentTreePath();
		if (treePath != null) {
			boolean isExpanded = this.isExpanded(treePath);
			if (!isExpanded) {
				innerExpandPath(treePath);
			}
			else {
				innerCollapsePath(treePath);
			}

		}
	}

	/**
	 * 判断节点是否可以被选择
	 * 
	 * @return
	 */
	private boolean isBranchSelectAllowed() {
		// Branch nodes count as selectable when the dictionary profile's mask contains 32.
		EnumItemMatchMask mask = _treeModel.getDicProfile().getMask();
		return mask.contains(32);
	}

	/**
	 * 找到的默认选中的结点
	 */
	private DicTreeItem _defaultItem = null;

	/**
	 * 前序深度遍历
	 * 
	 * @param treeItem
	 */
	public void preOrderDeepFirstTraversal(DicTreeItem treeItem) {

		// Stops once a default is found, so the first pre-order match wins. Example: root has A
		// (branch, child A1 leaf) then B (leaf); with branch selection off, A is descended, A1
		// chosen, B never checked; with it on, A is taken at once.
		if (_defaultItem != null) {
			return;
		}

		int nChildCount = treeItem.getChildCount();
		for (int i = 0; i < nChildCount; i++) {
			DicTreeItem item = (DicTreeItem) treeItem.getChildAt(i);

			// 如果是叶子，或者树枝可以选择，则，找到一个符合要求的结点
			if (_treeModel.isLeaf(item) || isBranchSelectAllowed()) {
				_defaultItem = item;
				return;
			}
			else {
				preOrderDeepFirstTraversal(item);
			}
		}
	}

	/**
	 * 选中.
	 */
	public void doSetDefaltSelection() {
		// Search starts at the model root; when no candidate exists the selection is left
		// unchanged.
		preOrderDeepFirstTraversal((DicTreeItem) _treeModel.getRoot());
		if (_defaultItem != null) {
			this.setSelectedID(_defaultItem.id);
		}
	}

	public boolean popupProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// A typed space is consumed and routed through keyChar as code 32; other keys take the
		// normal binding path.
		if (e.getKeyChar() == ' ') { // space key
			keyChar((int) e.getKeyChar());
			return true; // eat the space
		}
		return processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * Space toggles expansion in single mode and flips the current path's check in multi mode; 37
	 * collapses and 39 expands the current path.
	 */
	public void keyChar(int iKey) {

		// space key
		if (iKey == 32) {

			// 单选，只需要处理展开或收缩
			if (getSingleSelectionMode()) {
				toggleExpandCurrent();
				// 多选，根据情况选择或者释放选择
			}
			else {

				TreePath currentTreePath = getCurrentTreePath();
				if (currentTreePath != null) {

					// Half-selected counts as selected here, so space clears such a node rather
					// than completing it.
					if (_selectionModel.isDictPathSelected(currentTreePath, false) != NODE_UNSELECTED) {
						selectNodeMulti(currentTreePath, false);
					}
					else {
						selectNodeMulti(currentTreePath, true);
					}

					// Repaint so the renderers show the new check state at once.
					this.repaint();
				}
			}
		}
		else if (iKey == 37) {
			// 闭合
			TreePath treePath = getCurrentTreePath();
			innerCollapsePath(treePath);
		} 
		else if (iKey == 39) {
			// 展开
			TreePath treePath = getCurrentTreePath();
			innerExpandPath(treePath);
		}
	}

	@Override
	public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

		// Mirrors keyChar with typed characters: '%' and the apostrophe have char values 37 and
		// 39; space returns true only when handled, and multi mode with no current path falls
		// through to the superclass.
		char keyStrokeChar = e.getKeyChar();

		if (keyStrokeChar == ' ') { // space key

			// 单选，只需要处理展开或收缩
			if (getSingleSelectionMode()) {
				toggleExpandCurrent();
				return true; // 消除空格键
				// 多选，根据情况选择或者释放选择
			}
			else {

				TreePath currentTreePath = getCurrentTreePath();
				if (currentTreePath != null) {

					if (_selectionModel.isDictPathSelected(currentTreePath, false) != NODE_UNSELECTED) {
						selectNodeMulti(currentTreePath, false); // 已选则取消选择
					}
					else {
						selectNodeMulti(currentTreePath, true); // 未选则选择
					}

					this.repaint();
					return true; // 消除空格键
				}
			}
		}
		else if (keyStrokeChar == '%') {
			// 闭合
			TreePath treePath = getCurrentTreePath();
			innerCollapsePath(treePath);
		} 
		else if (keyStrokeChar == '\'') {
			// 展开
			TreePath treePath = getCurrentTreePath();
			innerExpandPath(treePath);
		}

		// Collapse and expand keys are not consumed; the event still reaches the inherited
		// bindings.
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	/**
	 * 树节点下的级联逻辑重写
	 * 
	 * @param curDic
	 */
	public void selectDictPath(TreePath curDic) {
	}

	public void selectDictChildren(TreePath curDic, boolean select) {
	}

	public void refresh() {
		// reset runs before reload on the model; check state kept in the selection model is not
		// touched here.
		_treeModel.reset();

		_treeModel.reload();
	}
	
	public DicTreeModel getDicTreeModel() {
		return this._treeModel;
	}

}
