/*
 * Keeps a bill form's controls and grids, and tracks which control, grid and function target is
 * current. Controls live in a case-insensitive key map and in an insertion-ordered list.
 * addControl, removeControl and renameControl keep both in step with the form's registered field
 * names (outside user mode) and with the listener. Grids sit in a separate indexed list, and each
 * change writes every grid's position into its gridIndex. One tab-order cache serves both
 * tab-order getters, and a flag records which ordering it holds, so switching between them
 * rebuilds it.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import unnamed.BillFormSelection;
import unnamed.TabOrderComparator;

// 单据控件容器对象

public class ElementContainer implements IControlMgr {
	// 控件容器当前控件
	private IBillFormControl currentControl = null; // 当前活动(获得焦点)的控件或最近失去焦点的控件
	/**
	 * Set to the same control on every setCurrentControl call, so a value given through
	 * setCurrentFunctionControl lasts only until the next activation.
	 */
	private IBillFormControl currentFunctionControl = null; // 当前功能操作的控件，该控件可能和currentControl是不同控件，比如从树形控件删除数据行
	/**
	 * Set by addGrid when no grid is current, by setCurrentControl when a grid is activated, or
	 * directly by setCurrentGrid. Activating a non-grid control leaves it as it was.
	 */
	private IBillFormControl currentGrid = null; // 当前表格

	// 表单控件存储列表。
	private HashMapKeyIgnoreCase controlMap = null;
	/**
	 * Holds the same controls as controlMap, in insertion order. recall, controlIterator and the
	 * tab-order build walk this list, while reset walks the map.
	 */
	private LinkedList controlList = null;

	// 表格键与表格索引的对应关系
	private HashMapKeyIgnoreCase gridKeyIndexMap;

	// 以下为控件按位置排序,便于从左上角开始遍历面板上控件;只缓存了一个面板上的控件
	private boolean needReCalcTabOrder = true;

	private LinkedList tabOrderCache = null;

	// tabOrderCache 是否为按位置排序的结果
	private boolean tabOrderCacheByLocation = false;

	private static final TabOrderComparator tabOrderComparator = new TabOrderComparator();

	// 表格控件列表。
	private ArrayList gridList = null;

	// 单据
	private BillForm billForm = null;

	// 选择模型
	private BillFormSelection selectionModel = null;

	/**
	 * 构造函数。
	 * @param billForm 单据。
	 */
	public ElementContainer(BillForm billForm) {
		this.billForm = billForm;
		this.controlMap = new HashMapKeyIgnoreCase(); // 控件列表。
		this.controlList = new LinkedList();
		this.gridList = new ArrayList();

		// 选择模型。
		if (!this.billForm.isUserMode()) {
			// Stays null in user mode, which is why setCurrentControl and clear test it before use
			// and why getSelectionModel can return null.
			this.selectionModel = new BillFormSelection(this.billForm);
		}
	}

	public void setNeedReCalcTabOrder(boolean needReCalcTabOrder) {
		this.needReCalcTabOrder = needReCalcTabOrder;
	}

	public boolean getNeedReCalcTabOrder() {
		return needReCalcTabOrder;
	}

	@Override
	public void invalidateTabOrder() {
		setNeedReCalcTabOrder(true);
	}

	public LinkedList getListTabOrderControlByLocation() {
		LinkedList listTabOrdCtrl = new LinkedList();
		IBillFormPanel panel = billForm.getPanelContainer().getMainPanel();
		// Rebuilds when the cache was invalidated, never built, or last built by tab order. For
		// example, right after getListTabOrderControlByTabOrder the location flag is false, so
		// this call rebuilds. With no main panel nothing is rebuilt, and the previous cache,
		// possibly null, is returned.
		if (needReCalcTabOrder || tabOrderCache == null || !tabOrderCacheByLocation) {
			if (panel != null) {
				panel.getControlsByLocation(listTabOrdCtrl, true, true);
				tabOrderCache = listTabOrdCtrl;
				tabOrderCacheByLocation = true;
				setNeedReCalcTabOrder(false);
			}
		}
		return tabOrderCache;
	}

	public LinkedList getListTabOrderControlByTabOrder() {
		LinkedList listTabOrdCtrl = new LinkedList();
		if (needReCalcTabOrder || tabOrderCache == null || tabOrderCacheByLocation) {

			for (Iterator it = controlList.iterator(); it.hasNext();) {
				IBillFormControl ctrl = (IBillFormControl) it.next();
				if (ctrl.isFocusable() && ctrl.isVisible()) {
					listTabOrdCtrl.add(ctrl);
				}
			}

			for (Iterator it = gridList.iterator(); it.hasNext();) { // grid也添加到表单中
				IBillFormControl ctrl = (IBillFormControl) it.next();
				if (ctrl.isFocusable() && ctrl.isVisible()) {
					listTabOrdCtrl.add(ctrl);
				}
			}

			// Collections.sort is stable, so controls the comparator treats as equal keep their
			// order, with plain controls ahead of grids.
			Collections.sort(listTabOrdCtrl, tabOrderComparator);
			tabOrderCache = listTabOrdCtrl;
			tabOrderCacheByLocation = false;
		}
		return tabOrderCache;
	}

	// 事件监听对象。
	private IElementContainerListener listener = null;


	public void setListener(IElementContainerListener listener) {
		this.listener = listener;
	}


	// 向控件容器中加入控件。
	@Override
	public void addControl(String key, IBillFormControl control) {
		// Checks both this container's map and the form-wide name registry, ignoring case, and
		// throws before anything is changed.
		if (this.controlMap.containsKey(key) || this.billForm.isFieldNameExist(key)) {
			throw new RuntimeException(key + "键值不能重复");
		}

		// 加入控件存储数组列表中。
		this.controlMap.put(key, control);
		this.controlList.add(control);

		// 注册对象名，方便查询。
		if (!this.billForm.isUserMode()) {
			this.billForm.registerFieldName(key);
		}

		// 触发元素添加事件。
		if (listener != null) {
			listener.fireControlAdded(control);
		}
	}

	// 从控件容器中删除控件。
	@Override
	public void removeControl(String id) {
		// 从控件存储列表中删除控件。
		IBillFormControl ctrl = (IBillFormControl) controlMap.get(id);
		// An id that is not present is not rejected. ctrl is null, both removals change nothing,
		// and the name removal and the listener still run with that id and a null control.
		controlMap.remove(id);
		controlList.remove(ctrl);

		// 注销对象名。
		if (!this.billForm.isUserMode()) {
			this.billForm.removeFieldName(id);
		}

		// 触发元素删除事件。
		if (listener != null) {
			listener.fireControlDeleted(ctrl);
		}
	}

	/**
	 * 对控件重命名。
	 * @param oldId 旧名称。
	 * @param newId 新名称。
	 */
	@Override
	public void renameControl(String oldId, String newId) {
		// The comparison ignores case, like the map, so renaming "Qty" to "qty" changes nothing,
		// not even the control's own key.
		if (oldId.equalsIgnoreCase(newId)) {
			return; // 避免将同名的控件删除
		}
		IBillFormControl ctrl = (IBillFormControl) this.controlMap.get(oldId);

		if (ctrl != null) {
			if (this.controlMap.containsKey(newId) || this.billForm.isFieldNameExist(newId)) {
				throw new RuntimeException(newId + "键值不能重复");
			}
			// The steps are remove, rekey, then add. The listener sees a delete followed by an add
			// of the same control, and the control moves to the end of controlList.
			this.removeControl(oldId);
			ctrl.setKey(newId);
			this.addControl(newId, ctrl);
		}
	}

	// 返回控件集合。
	public HashMapKeyIgnoreCase getControlMap() {
		return controlMap;
	}

	// 返回指定控件。
	@Override
	public IBillFormControl getControl(String key) {
		return (IBillFormControl) controlMap.get(key);
	}

	/**
	 * 是否包含指定控件
	 * 
	 * @param key
	 * @return true/false
	 */
	public boolean containts(String key) {
		return this.controlMap.containsKey(key);
	}

	// 获得当前控件。
	@Override
	public IBillFormControl getCurrentControl() {
		return currentControl;
	}

	// 获得功能操作的当前控件，该控件可能和currentControl是不同控件，比如从树形控件删除数据行
	@Override
	public IBillFormControl getCurrentFunctionControl() {
		return currentFunctionControl;
	}

	@Override
	public void setCurrentFunctionControl(IBillFormControl functionControl) {
		this.currentFunctionControl = functionControl;
	}

	// 获得当前表格控件。
	@Override
	public IBillFormControl getCurrentGrid() {
		return currentGrid;
	}

	// 设置当前控件。
	@Override
	public void setCurrentControl(IBillFormControl control) {
		// The activation event and the selection update happen only when the control changes, but
		// the fields below are reassigned on every call.
		if (this.currentControl != control) {
			IBillFormOptListener optListener = this.billForm.getOptListener();
			if (optListener != null) {
				// 触发选择改变事件。
				optListener.fireControlActivated(control);
			}

			// 设置选择改变。
			if (this.selectionModel != null)// 可能是预览
			{
				// Only activating a grid replaces the selection, and it is replaced with that
				// grid. Other controls, and null, leave the selection as it is.
				if (control != null && control.isGrid()) {
					this.selectionModel.clear();
					// 如果选择的是控件，则执行选择。
					this.selectionModel.addControl(control);
				}
			}
		}

		// 重新设置当前控件。
		this.currentControl = control;
		this.currentFunctionControl = control;
		if (control != null && control.isGrid()) {
			this.currentGrid = control;
		}
	}

	// 设置当前表格控件。
	@Override
	public void setCurrentGrid(IBillFormControl grid) {
		currentGrid = grid;
	}

	// 添加表格控件。
	@Override
	public void addGrid(int index, IBillFormControl grid) {
		if (gridList == null) {
			gridList = new ArrayList();
		}

		// index must lie in 0..size, otherwise ArrayList.add throws. Example: grids [A, B] with
		// addGrid(1, C) give [A, C, B], renumbered 0, 1, 2.
		gridList.add(index, grid);
		if (currentGrid == null) {
			currentGrid = grid;
		}
		refreshGridIndexes();

	}

	private void refreshGridIndexes() {
		for (int i = 0; i < gridList.size(); i++) {
			ControlGrid2 grid = (ControlGrid2) gridList.get(i);
			grid.gridIndex = i;
		}
	}

	// 删除表格控件。
	@Override
	public void removeGrid(int index) {
		if (gridList != null) {
			// ArrayList.remove shifts the later grids down one place, and the refresh writes their
			// new positions into gridIndex.
			gridList.remove(index);
			refreshGridIndexes();
		}
	}

	// 获得表格控件。
	@Override
	public IBillFormControl getGrid(int index) {
		if (gridList != null && 0 <= index && index < gridList.size()) {
			return (IBillFormControl) gridList.get(index);
		}

		return null;
	}

	// 获得表格数量。
	public int getGridCount() {
		if (gridList != null) {
			return gridList.size();
		}

		return 0;
	}

	// 重置。
	public void reset() {
		for (Iterator it = controlMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			IBillFormControl ctrl = (IBillFormControl) entry.getValue();
			ctrl.reset();
		}
	}

	/**
	 * 清除对控件的引用。
	 */
	public void clearRef() {
		for (Iterator it = controlMap.entrySet().iterator(); it.hasNext();) {
			it.next();
		}
	}

	// 重新载入控件。
	public void recall() {
		for (Iterator it = controlList.iterator(); it.hasNext();) {
			IBillFormControl control = (IBillFormControl) it.next();
			control.recall();
		}
	}

	// 获得选择模型。
	@Override
	public BaseBillFormSelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * 得到所有控件的迭代器
	 */
	public Iterator controlIterator() {
		return controlList.iterator();
	}

	/**
	 * 得到所有表格的迭代器
	 */
	public Iterator gridIterator() {
		return gridList.iterator();
	}

	/**
	 * 是否存在 keys 对应的表格
	 * 
	 * @param keys
	 */
	public boolean containGridKey(String keys) {
		IBillFormControl ctrl;
		for (Iterator it = this.gridList.iterator(); it.hasNext();) {
			ctrl = (IBillFormControl) it.next();
			String key = ctrl.getKey();

			if (key.equalsIgnoreCase(keys)) {
				return true;
			}
		}
		return false;
	}

	public void clear() {
		this.controlMap.clear();
		this.controlList.clear();
		if (this.selectionModel != null) {
			this.selectionModel.clear();
		}
		if (this.gridList != null) {
			this.gridList.clear();
		}

		if (this.gridKeyIndexMap != null) {
			this.gridKeyIndexMap.clear();
		}

	}


	/**
	 * 缓存 gridKey 与 index 的对应关系
	 * 
	 * @param gridKey
	 * @param index
	 */
	public void addGridKey(String gridKey, int index) {
		if (this.gridKeyIndexMap == null) {
			this.gridKeyIndexMap = new HashMapKeyIgnoreCase();
		}
		// This map is separate from gridList and from its gridIndex numbering. A repeated key, in
		// any letter case, replaces the earlier index.
		this.gridKeyIndexMap.put(gridKey, Integer.valueOf(index));
	}

	/**
	 * 根据表格键获得表格所在的索引，不存在时返回 -1
	 * 
	 * @param gridKey
	 */
	public int getGridIndex(String gridKey) {
		// addGridKey creates the map on first use, so until it is called every lookup returns -1.
		if (this.gridKeyIndexMap == null) {
			return -1;
		}

		Integer value = (Integer) this.gridKeyIndexMap.get(gridKey);
		if (value == null) {
			return -1;
		} else {
			return value.intValue();
		}
	}
}
