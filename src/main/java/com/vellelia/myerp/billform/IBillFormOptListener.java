/*
 * Declares the callbacks a bill form sends to its operation listener. They cover panel and control
 * activation, selection changes, and drag-and-drop of cells, rows, columns and controls. They also
 * cover control resizing, directional moves, deletion, right-clicks, tab reordering, grid
 * selection changes and switching of the editor embedded in a grid cell. Implementations receive
 * panels, controls and row/column numbers, and fireControlActivated is the one called from
 * ElementContainer.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

import java.awt.Point;

/**
 * 单据操作监听公共接口，集成了单据模板设计和单据使用操作事件接口 主要抽象的是两种事件来源，[界面模板设计工具(MetaManager中使用)]和[单据操作界面(单据使用)]
 * 首先，两种事件来源有共同操作，如移动控件、调整位置 但是，两种操作行为动作本身却有区别，比如模板设计中的移动是移动控件本身，而单据操作中的移动是数据
 */
public interface IBillFormOptListener {

	/* Common Actions */

	/**
	 * 单据操作界面(单据使用)
	 * 
	 * @param panel
	 */
	public void firePanelActivated(IBillFormPanel panel, boolean isJustUnfocus);

	/**
	 * ElementContainer.setCurrentControl calls this only when the control changes, possibly with
	 * null, and before it reassigns currentControl. During the callback, getCurrentControl on the
	 * container still returns the previous control.
	 */
	public void fireControlActivated(IBillFormControl control);

	/**
	 * 单据操作界面(单据使用)(XMap:公式应用界面个)
	 */
	public void fireSelectionChanged();

	/* Design Actions */

	public void firePanelDragDrop(IBillFormPanel panel, int srcRow, int srcColumn, int dstRow, int dstColum);

	public void firePanelRowDragDrop(IBillFormPanel parent, int source, int target, int insertRowCount, boolean isUndo, boolean isCopy);

	public void firePanelColumnDrapDrop(IBillFormPanel parent, int source, int target, int insertColumnCount, boolean isUndo, boolean isCopy);

	public void fireControlResize(IBillFormPanel panel, IBillFormControl control, int eventType, int newColumnSpan, int newRowSpan, int newLeft2, int newTop2);


	public void firePanelControlDelete(IBillFormPanel panel);

	public void firePanelControlMoveLeft(IBillFormPanel panel);

	public void firePanelControlMoveRight(IBillFormPanel panel);

	public void firePanelControlMoveUp(IBillFormPanel panel);

	public void firePanelControlMoveDown(IBillFormPanel panel);


	public void fireControlDragDrop(IBillFormPanel source, IBillFormPanel target, Point srcPoint, Point dstPoint);

	public void firePanelRightClick(IBillFormPanel panel, IBillFormPanel sourcePanel, int x, int y, int row, int column);

	public void fireGridSelectionChanged(int row, int column, int colSpan, int rowSpan, int state);

	/**
	 * 可否新增控件
	 */
	public boolean isNewControlState();

	// 这里定义单据操时接口

	/**
	 * 拖动tab标签试触发的事件
	 * 
	 * @param sourceIndex
	 * @param targetIndex
	 */
	public void fireTabItemDraged(IBillFormPanel panel, int sourceIndex, int targetIndex);
	
	/**
	 * 
	 * @param panel
	 * @param tabIndex
	 * @param mouseX
	 * @param mouseY
	 */
	public void fireTabItemRightMouseClick(IBillFormPanel panel, int tabIndex, int mouseX, int mouseY);
	
	/**
	 * 当表格的 IGridEmbeddable 发生改变时触发 （GridEmbeddable 指放在表格单元格里的控件，切换选中的行、列 IGridEmbeddable 会进行切换）
	 * 
	 * @param index
	 * @param oldEmbeddable
	 * @param newEmbeddable
	 */
	public void fireGridEmbeddableChanged(int index, IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable);
}
