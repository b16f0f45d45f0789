/*
 * Grid interaction state for the span of one mouse press. On press it moves focus to the pressed
 * cell, reports any change of active row, ends a running edit and starts editing the pressed cell,
 * then redraws. On release it hands control back to the context's normal state. The other mouse
 * events do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.GridSelectDelegate;
import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;

import java.awt.event.MouseEvent;

public final class GridClickState implements IGridState {
	private IGridOptContext optContext = null;

	/**
	 * Reused across presses: setCellID overwrites it from the context's pressed cell instead of a
	 * new CellID being made each time.
	 */
	private CellID clickedCell = new CellID(-1, -1);

	public GridClickState(IGridOptContext optContext) {
		this.optContext = optContext;
	}

	/**
	 * 初始化
	 */
	@Override
	public final void init() {
	}

	/**
	 * 鼠标按下事件处理
	 * 
	 * @param gridArea
	 * @param mouseEvent
	 */
	@Override
	public final void mousePressed(GridArea gridArea, MouseEvent mouseEvent) {
		GridSelectDelegate selectDelegate = optContext.getSelectDelegate();

		// 记录当前焦点行
		int oldrow = selectDelegate.getFocusRow();

		// 获取点中的格位
		clickedCell.setCellID(optContext.getPressedCell());

		// 设置当前焦点
		optContext.setFocusCell(clickedCell.rowIndex, clickedCell.columnIndex,
				true, false);

		// 记录新的焦点行
		int newrow = selectDelegate.getFocusRow();

		// 判断当前焦点行是否改变，如果改变调整当前行
		if (oldrow != newrow) {
			optContext.fireActiveRowChanged(oldrow, newrow);
		}

		// 已编辑状态初始化，给一个虚拟的焦点，结束当前编辑状态
		if (optContext.isEditing()) { // 已经进入编辑状态,触发结束编辑
			// 初始化焦点
			optContext.editCellAt(-1, -1);
		}

		// 设置焦点格位进入编辑状态
		optContext.editCellAt(clickedCell.rowIndex, clickedCell.columnIndex);

		// 强制重绘
		optContext.redraw();

		return;
	}

	@Override
	public final void mouseClicked(GridArea gridArea, MouseEvent mouseEvent) {
	}

	@Override
	public final void mouseEntered(GridArea gridArea, MouseEvent mouseEvent) {
	}

	@Override
	public final void mouseExited(GridArea gridArea, MouseEvent mouseEvent) {
	}

	@Override
	public final void mouseReleased(GridArea gridArea, MouseEvent mouseEvent) {
		// Release always returns to the normal state, so this state covers exactly one press and
		// release.
		this.optContext.setState(this.optContext.getNormalState());
	}

	@Override
	public final void mouseDragged(GridArea gridArea, MouseEvent mouseEvent) {
	}

	@Override
	public final void mouseMoved(GridArea gridArea, MouseEvent mouseEvent) {
	}
}
