/*
 * Turns Swing mouse events on the bill-form grid into grid actions by forwarding them to the
 * grid's current state object. mousePressed first picks that state from what lies under the
 * pointer, in priority order embedded object, column-resize edge, row-resize edge, then tree,
 * drag-anchor, edit or select for a cell, and forwards the press only if a state was picked.
 * mouseMoved chooses the cursor the same way and caches it in the shared dragContext to avoid
 * repeated setCursor calls. Right clicks open a column-visibility popup or notify the bill-form
 * listener. When a cell editor exists, press and release are reposted to the editor child under
 * the pointer, so repostTarget lives from press to release. Every handler except mouseClicked
 * shows any failure in an error box.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.BillFormTableUI;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.grid2.IGridState;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import sun.swing.SwingUtilities2;

/**
 * 网格对象的鼠标监听器类
 * 
 * 
 */
public final class BillFormGridMouseListener implements MouseInputListener {

	/**
	 * 网格对象
	 */
	JBillFormGrid grid;

	/**
	 * 网格数据模型
	 */
	private BillFormTableModel2 model;

	/**
	 * 拖动上下文
	 */
	private GridSelectionState dragContext;

	/**
	 * 显示列可见性菜单
	 */
	CheckListPopup2 columnMenu;

	/**
	 * 用于嵌入对象控制点测试的坐标（含滚动偏移）
	 */
	private Point lastPoint;

	/**
	 * Component used to repost events.
	 */
	private Component repostTarget;

	/**
	 * UI delegate whose static helpers give the underlying table; mousePressed asks it whether to
	 * ignore the event and whether a cell is being edited, and mouseReleased uses it for its
	 * ignore check.
	 */
	private BillFormTableUI tableUI;

	/**
	 * 构造函数
	 * 
	 * @param ui
	 * @param grid
	 * @param dragContext
	 */
	public BillFormGridMouseListener(BillFormTableUI ui, JBillFormGrid grid, GridSelectionState dragContext) {
		super();
		this.tableUI = ui;
		this.grid = null;
		this.model = null;
		this.dragContext = null;
		this.columnMenu = null;
		// lastPoint starts off the grid at (-1, -1) and is overwritten in place by mouseMoved, so
		// each move over an embedded object reuses this one Point instead of allocating.
		this.lastPoint = new Point(-1, -1);
		this.grid = grid;
		// The model is read once here; isBodyCell and the tree-column test in mousePressed use
		// this cached reference, while other paths call grid.getModel() again.
		this.model = this.grid.getModel();
		this.dragContext = dragContext;
	}

	/**
	 * True only for a non-null, valid cell whose row index is below getFixedRowCount(), so it
	 * picks out the fixed rows; with one fixed row, row 0 passes and row 1 fails.
	 */
	private boolean isBodyCell(CellID cellID) {
		if (cellID != null && cellID.isValid() && cellID.rowIndex < this.model.getFixedRowCount()) {
			return true;
		}
		return false;
	}

	/**
	 * 鼠标单击事件
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {
		IGridState state = this.grid.getCurrentState();
		// The current state sees the click first, with no area, before the right-click menu or
		// column-click handling below.
		state.mouseClicked(null, event);
		Point gridPT = event.getPoint();
		CellID cellID = this.grid.hitTestCell(gridPT, true);
		if (SwingUtilities.isRightMouseButton(event)) {
			if (cellID != null) {
				// A right click on a fixed-row cell opens the column menu only if column hiding is
				// enabled; any other right-clicked cell is reported to the bill-form listener
				// instead.
				if (isBodyCell(cellID) && this.grid.isEnableHideColumn()) {
					// 显示栏位可见性菜单
					int xpos = gridPT.x;
					int ypos = gridPT.y;
					// A new popup is built on every such click and replaces the previous
					// columnMenu reference.
					this.columnMenu = new CheckListPopup2(this.grid.toHostComponent());
					BillFormTableModel2 model = this.grid.getModel();
					int index = 0;
					BillFormColumn2 column;
					// Only non-fixed columns are listed, and a column that is hidden with a null
					// sortable is left out. index counts the items actually added, so the check
					// mark lands on the right item: with columns 2 to 5 and column 3 skipped,
					// items 0, 1, 2 carry keys "2", "4", "5".
					for (int i = model.getFixedColumnCount(); i < model.getColumnCount(); i++) {
						column = model.getColumnByIndex(i);
						if (column.sortable == null && !column.isVisible()) {
							continue;
						}
						// The item key is the column index as text, so the popup's listeners can
						// map a checked item back to its model column.
						this.columnMenu.addItem(VariantConvertor.toString(Integer.valueOf(i)), column.key + " " + column.header);
						this.columnMenu.setItemChecked(index++, column.isVisible());
					}

					this.columnMenu.addPopupMenuListener(new ColumnVisibilityPopupListener(this));
					this.columnMenu.setListener(new RowSelectionHelper(this));
					this.columnMenu.showPopup(xpos, ypos);
				} else {
					CellID ci = cellID;
					int rowindex = ci.rowIndex;
					int column = ci.columnIndex;
					BillFormUnitListener listener = this.grid.getBillFormListener();
					// A negative row or column index means no listener call; the first argument is
					// always -1.
					if (listener != null && rowindex >= 0 && column >= 0) {
						listener.fireGridRightClick(-1, rowindex, column, gridPT.x, gridPT.y);
					}
				}
			}
		} else {
			// A non-right click reports a column click only for fixed-row cells; the state has
			// already handled the click above.
			if (isBodyCell(cellID)) {
				this.grid.fireColumnClicked(cellID.columnIndex);
			}
		}
	}

	/**
	 * 鼠标按下事件
	 */
	@Override
	public final void mousePressed(MouseEvent event) {
		try {
			// SwingUtilities2.shouldIgnore returns true for a null or disabled table, a consumed
			// event or a non-left button, so right and middle presses end here without changing
			// state.
			if (SwingUtilities2.shouldIgnore(event, BillFormTableUI.getTable(this.tableUI))) {
				return;
			}
			// If a cell is being edited and its editor refuses to stop, focus is pushed back into
			// the editor and the press is dropped, so no new state is chosen.
			if (BillFormTableUI.getTableForUI(this.tableUI).isEditing() && !this.grid.getCellEditor().stopCellEditing()) {
				Component cellEditorComp = this.grid.getEditorComponent();

				if ((cellEditorComp != null) && !cellEditorComp.hasFocus()) {
					SwingUtilities2.compositeRequestFocus(cellEditorComp);
				}

				return;
			}

			this.grid.requestFocus();

			// 首先初始化拖动描述实例
			this.dragContext.startColumn = null;
			// The drag column range is cleared before every new gesture so columns from a previous
			// drag are not carried into it.
			this.dragContext.endColumn = null;
			Point point = event.getPoint();

			// 获取当前状态机
			IGridState ci = this.grid.getCurrentState();

			// 是否需要将按下事件交给状态机处理
			boolean metEmbeddable = false;

			// 区域变量
			GridArea ar = null;
			// Embedded objects are tested before any cell: a press off all of them gives a null
			// emb, which clears an existing selection and fires the change event with the old
			// object and null.
			IGridEmbeddable selectedEmb = this.grid.getModel().getSelectedEmbeddable();
			IGridEmbeddable emb = this.grid.hitTestEmbeddable(point);

			// 原来的选择嵌入对象与新的选择嵌入对象不同，触发嵌入对象变更事件
			if (selectedEmb != emb) {
				// Selection and pressed object are updated and the grid redrawn before listeners
				// hear of the change.
				this.grid.setSelectedEmbeddable(emb);
				this.grid.setPressedEmbeddable(emb);
				this.grid.redraw();
				this.grid.fireEmbeddableChanged(selectedEmb, emb);
			}
			// 如果鼠标按下点位于嵌入对象上
			if (emb != null) {
				// 设置当前状态为嵌入对象拖动状态
				this.grid.setState(this.grid.getEmbeddablePositionState());
				// 获取当前状态机
				ci = this.grid.getCurrentState();
				// metEmbeddable acts as a "state chosen" flag for every branch below, not only for
				// embedded objects; the press reaches the state only when it is set.
				metEmbeddable = true;
			} else {
				// 测试鼠标按下点的区域
				ar = this.grid.hitTestArea(point, true);
				// 获取鼠标按下点对应的列序号（Grid对象坐标系）
				int column = this.grid.columnAtPoint(point);
				// 获取鼠标按下点对应的行序号（Grid对象坐标系）
				int row = this.grid.rowAtPoint(point);
				// 取数据模型
				BillFormTableModel2 model = this.grid.getModel();
				// isStartResize is set only when the edge column may resize; an edge on a
				// non-resizable column falls through to the row-resize and cell tests.
				boolean isStartResize = false;
				// 测试是否处于列调整状态
				int resizecol = this.grid.getResizingColumn(ar, point, column);
				// 取特定序号的列
				BillFormColumn2 ce = null;
				// 如果有调整列
				if (resizecol != -1) {
					ce = model.getColumnByIndex(resizecol);
				}
				// 如果调整列有效
				if (ce != null) {
					// 双击调整列宽自适应宽度
					if (event.getClickCount() == 2) {
						// A double click on a resize edge auto-fits that column if it may resize
						// and ends the press: no state is set and nothing is reposted to an
						// editor.
						if (this.grid.columnCanResize(ce)) {
							this.grid.fireAutoFitColumnWidth(resizecol);
						}
						return;
					}
					// 表格列是否可调整宽度
					if (this.grid.columnCanResize(ce)) {
						// 设置状态为列调整模式
						this.grid.setState(this.grid.getColumnResizingState());
						// 获取当前状态机
						ci = this.grid.getCurrentState();
						metEmbeddable = true;
						isStartResize = true;
					}
				}
				// 非列调整模式
				if (!isStartResize) {
					// 测试是否处于行调整状态
					int resizeRow = this.grid.getResizingRow(ar, point, row);
					// 取特定序号的行
					BillFormRow2 rw = null;
					// 如果有调整行
					if (resizeRow != -1) {
						rw = this.grid.getRowByIndex(resizeRow);
					}
					// 调整行有效，且支持行调整
					if (rw != null && this.grid.rowCanResize(rw)) {
						// 设置状态为行调整模式
						this.grid.setState(this.grid.getRowResizingState());
						// 获取当前状态机
						ci = this.grid.getCurrentState();
						metEmbeddable = true;
					} else {
						// 获取当前点下的单元格
						CellID cell = this.grid.hitTestCell(point, true);
						// A press outside every cell leaves metEmbeddable false, so the current
						// state never receives it.
						if (cell != null) {
							// 记录鼠标点下
							int rowindex = cell.rowIndex;
							int colindex = cell.columnIndex;
							// The pressed cell is recorded before the index check, so it is set
							// even when a row or column index is -1.
							this.grid.setPressedCell(rowindex, colindex);
							boolean is4Designer = this.grid.getModel().getCellListener4Editing().is4Designer();
							if (rowindex != -1 && colindex != -1) {
								boolean isEdtable = this.grid.isEditable();
								// 处于列树
								if (this.model.isTreeColumn(colindex) && !is4Designer && rowindex >= this.model.getFixedRowCount() && isEdtable) {
									// Tree handling applies only outside designer mode, on an
									// editable grid, in rows at or past the fixed rows; otherwise
									// the anchor, edit and select tests follow in that order.
									this.grid.setState(this.grid.getTreeManageState());
									metEmbeddable = true;
									ci = this.grid.getCurrentState();
								} else if (this.grid.isEnableDragAnchor() && this.grid.isMouseOnAnchor(point)) {
									this.grid.setState(this.grid.getDragState());
									ci = this.grid.getDragState();
									metEmbeddable = true;
								} else if (((this.grid.isFocusCell(rowindex, colindex)
										|| (!is4Designer && this.grid.isOnceEditCell(rowindex, colindex))) && isEdtable)) {
									// 当前鼠标下的单元是否处于焦点单元格

									// 设置为编辑模式
									this.grid.setState(this.grid.getEditState());
									// Edit state is chosen when the press hits the focus cell, or
									// outside designer mode a once-edit cell, and the grid is
									// editable; every other cell falls to the select state.
									ci = this.grid.getCurrentState();
									metEmbeddable = true;
								} else {
									this.grid.setState(this.grid.getSelectState());
									ci = this.grid.getCurrentState();
									metEmbeddable = true;
								}
							}
						}
					}
				}
			}

			if (metEmbeddable) {
				// ar stays null when the press hit an embedded object, because the area test runs
				// only in the else branch.
				ci.mousePressed(ar, event);
			}

			// When an editor component exists after the state has run, the press is reposted to
			// its deepest child under the point, converted from host coordinates into the
			// editor's; otherwise repostTarget is cleared.
			Component component = this.grid.getEditorComponent();
			if (component == null) {
				this.repostTarget = null;
				return;
			}
			Point p = event.getPoint();
			Point p1 = SwingUtilities.convertPoint(this.grid.toHostComponent(), p, component);
			this.repostTarget = SwingUtilities.getDeepestComponentAt(component, p1.x, p1.y);
			// The target skips the clicks the grid already counted: the second press of a double
			// click has click count 2, so one click is skipped.
			SwingUtilities2.setSkipClickCount(this.repostTarget, event.getClickCount() - 1);
			repostEvent(event);
		} catch (Throwable e) {
			// Any failure is shown in an error box instead of propagating out of event dispatch.
			App.showErrorBox(e);
		}
	}

	/**
	 * 鼠标移动事件
	 */
	@Override
	public final void mouseMoved(MouseEvent event) {
		try {
			Point point = event.getPoint();
			IGridEmbeddable ger;
			// Embedded objects take priority over column and row resize edges when choosing the
			// cursor.
			if ((ger = this.grid.hitTestEmbeddable(point)) == null) {
				int col = this.grid.getResizingColumn(point);
				BillFormColumn2 column = null;
				if (col != -1) {
					column = this.grid.getColumnByIndex(col);
				}
				if (column != null) {
					// The resize cursor is set when resizability differs from whether the cached
					// cursor is already the east-west one: a resizable column under the default
					// cursor gives true != false, so the cursor changes, and a second move over it
					// changes nothing.
					if (this.grid.columnCanResize(column) != (this.dragContext.cursor == CursorHolder.eResizeCursor)) {
						this.dragContext.cursor = CursorHolder.eResizeCursor;
						this.grid.setCursor(CursorHolder.eResizeCursor);
					}
				} else {
					int row = this.grid.getResizingRow(point);
					BillFormRow2 rw = null;
					if (row != -1) {
						rw = this.grid.getRowByIndex(row);
					}
					if (rw != null) {
						if (this.grid.rowCanResize(rw) != (this.dragContext.cursor == CursorHolder.nResizeCursor)) {
							this.dragContext.cursor = CursorHolder.nResizeCursor;
							this.grid.setCursor(CursorHolder.nResizeCursor);
						}
					} else {
						if (this.grid.isEnableDragAnchor() && this.grid.isMouseOnAnchor(point)) {
							if (this.dragContext.cursor != CursorHolder.crosshairCursor) {
								this.dragContext.cursor = CursorHolder.crosshairCursor;
								this.grid.setCursor(CursorHolder.crosshairCursor);
							}
						} else {
							if (this.dragContext.cursor != CursorHolder.defaultCursor) {
								this.dragContext.cursor = CursorHolder.defaultCursor;
								this.grid.setCursor(CursorHolder.defaultCursor);
							}
						}
					}
				}
			} else {
				int h;
				// Handle testing works in scrolled content coordinates: a point at (10, 20) with
				// horizontal scroll 100 and vertical scroll 0 becomes (110, 20).
				lastPoint.x = point.x + this.grid.getXScrollPos();
				lastPoint.y = point.y + this.grid.getYScrollPos();
				h = ger.hitTestHandle(lastPoint);
				// 按嵌入对象的控制点类型设置光标
				switch (h) {
				// Handle code 0 gives the move cursor, 1 and 3 east-west, 2 and 4 north-south, 5
				// to 8 the four corner cursors, and any other code the default cursor.
				case 0:
					if (this.dragContext.cursor != CursorHolder.moveCursor) {
						this.dragContext.cursor = CursorHolder.moveCursor;
						this.grid.setCursor(CursorHolder.moveCursor);
					}
					break;
				case 1:
				case 3:
					if (this.dragContext.cursor != CursorHolder.eResizeCursor) {
						this.dragContext.cursor = CursorHolder.eResizeCursor;
						this.grid.setCursor(CursorHolder.eResizeCursor);
					}
					break;
				case 2:
				case 4:
					if (this.dragContext.cursor != CursorHolder.nResizeCursor) {
						this.dragContext.cursor = CursorHolder.nResizeCursor;
						this.grid.setCursor(CursorHolder.nResizeCursor);
					}
					break;
				case 5:
					if (this.dragContext.cursor != CursorHolder.nwResizeCursor) {
						this.dragContext.cursor = CursorHolder.nwResizeCursor;
						this.grid.setCursor(CursorHolder.nwResizeCursor);
					}
					break;
				case 6:
					if (this.dragContext.cursor != CursorHolder.neResizeCursor) {
						this.dragContext.cursor = CursorHolder.neResizeCursor;
						this.grid.setCursor(CursorHolder.neResizeCursor);
					}
					break;
				case 7:
					if (this.dragContext.cursor != CursorHolder.swResizeCursor) {
						this.dragContext.cursor = CursorHolder.swResizeCursor;
						this.grid.setCursor(CursorHolder.swResizeCursor);
					}
					break;
				case 8:
					if (this.dragContext.cursor != CursorHolder.seResizeCursor) {
						this.dragContext.cursor = CursorHolder.seResizeCursor;
						this.grid.setCursor(CursorHolder.seResizeCursor);
					}
					break;
				default:
					if (this.dragContext.cursor != CursorHolder.defaultCursor) {
						this.dragContext.cursor = CursorHolder.defaultCursor;
						this.grid.setCursor(CursorHolder.defaultCursor);
					}
					break;
				}
			}
			// The current state receives every move, after the cursor has been chosen.
			IGridState ci = this.grid.getCurrentState();
			ci.mouseMoved(null, event);
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * 鼠标拖动事件
	 */
	@Override
	public final void mouseDragged(MouseEvent event) {
		try {
			Point point = event.getPoint();
			// Unlike moves and releases, drags pass the area under the pointer to the state.
			GridArea ar = this.grid.hitTestArea(point, true);
			IGridState ci = this.grid.getCurrentState();
			ci.mouseDragged(ar, event);
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * 鼠标释放事件
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		try {
			// Release uses the same ignore rule as press, but on the table from getTableForPaint.
			if (SwingUtilities2.shouldIgnore(e, BillFormTableUI.getTableForPaint(this.tableUI))) {
				return;
			}
			IGridState ci = this.grid.getCurrentState();
			ci.mouseReleased(null, e);
			// The release is reposted before repostTarget is cleared, so an editor that received
			// the press also gets its matching release, and later events are not reposted.
			repostEvent(e);
			this.repostTarget = null;
		} catch (Throwable exp) {
			App.showErrorBox(exp);
		}
	}

	/**
	 * 鼠标进入 事件
	 */
	@Override
	public final void mouseEntered(MouseEvent event) {
		try {
			IGridState ci = this.grid.getCurrentState();
			ci.mouseEntered(null, event);
		} catch (Throwable exp) {
			App.showErrorBox(exp);
		}
	}

	/**
	 * 鼠标离开控制事件
	 */
	@Override
	public final void mouseExited(MouseEvent event) {
		try {
			IGridState ci = this.grid.getCurrentState();
			ci.mouseExited(null, event);
		} catch (Throwable exp) {
			App.showErrorBox(exp);
		}
	}

	private boolean repostEvent(MouseEvent e) {
		// Reposting happens only while the grid is still editing and a target was found on press;
		// the event is converted from host-component coordinates into the target's before
		// dispatch.
		if ((this.repostTarget == null) || (!this.grid.isEditing())) {
			return false;
		}
		MouseEvent e2 = SwingUtilities.convertMouseEvent(this.grid.toHostComponent(), e, this.repostTarget);

		DebugUtil.debug("repostEvent------------");
		this.repostTarget.dispatchEvent(e2);
		return true;
	}
}
