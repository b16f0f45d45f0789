/*
 * Resizes the current form control by dragging an edge or corner on a grid of rows and columns.
 * mousePressed must come first: it records the drag mode and the control. Modes 0 to 7 run from
 * the top-left corner down the left side, along the bottom and up the right. Each drag recomputes
 * bounds from the control's unchanged original geometry and the cell under the cursor, then draws
 * a pixel rubber-band rectangle. mouseReleased reports the result through the panel listener if a
 * drag happened, then returns to the default state.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public final class PaneResizeState implements ILitePaneOptState {
	private PaneInputDelegate pane = null;
	private Rectangle dragRectangle = null;
	/**
	 * Result fields: mouseDragged resets them to the control's bounds, and the adjust methods
	 * overwrite them.
	 */
	private int topRow = -1;
	private int leftColumn = -1;
	private int rowSpan = 0;
	private int columnSpan = 0;
	/**
	 * Set in mousePressed. It is -1 when no option is given, which matches no case, so the preview
	 * stays the original rectangle.
	 */
	private int dragMode;
	private boolean changed = false;
	private IBillFormControl control = null;
	
	// ===== 构造函数 =====
	public PaneResizeState(PaneInputDelegate pane) {
		this.pane = pane;
	}
	
	// ===== ILitePaneOptState 接口 =====
	public void mouseClicked(Object optMode, MouseEvent event) {
	}
	
	private void adjustTopEdge(BillFormLitePaneModel model, Rectangle newBorder,
			int row,
			int initTopRow, int initBottomRow) {
		// -1 means the cursor maps to no row, so the border keeps its original top and height.
		if(row == -1) {
			return;
		}
		
		this.topRow = row;
		// The top edge may move past the old top but not past the old bottom row. Example: top 2,
		// span 3, bottom row 4, cursor on row 6 gives top 4 and span 2+3-4=1.
		if(this.topRow > initBottomRow) {
			this.topRow = initBottomRow;
		}
		newBorder.y = model.getRowValue(this.topRow);
		this.rowSpan = initTopRow + this.control.getRowSpan() - this.topRow;
		newBorder.height = model.getRowMarkSum(this.topRow, this.rowSpan);
	}
	
	private void adjustBottomEdge(BillFormLitePaneModel model, Rectangle newBorder,
			int row,
			int initTopRow, int initBottomRow) {
		if(row == -1) {
			return;
		}
		int newBottomRow = row;
		// The bottom cannot move above the original top row, and the span grows by the rows moved.
		// Example: span 3, old bottom 4, cursor row 6 gives span 3+6-4=5.
		if(newBottomRow < initTopRow) {
			newBottomRow = initTopRow;
		}
		// 控件区域顶行不变
		newBorder.y = model.getRowValue(initTopRow);
		this.rowSpan = this.control.getRowSpan() + newBottomRow - initBottomRow;
		newBorder.height = model.getRowMarkSum(initTopRow, this.rowSpan);
	}
	
	private void adjustLeftEdge(BillFormLitePaneModel model, Rectangle newBorder,
			int column,
			int initLeftColumn, int initRightColumn) {
		if(column == -1) {
			return;
		}
		
		this.leftColumn = column;
		// The same clamp as for the top edge, applied to columns: the left edge stops at the
		// original right column.
		if(this.leftColumn > initRightColumn) {
			this.leftColumn = initRightColumn;
		}
		newBorder.x = model.getColumnValue(this.leftColumn);
		this.columnSpan = initLeftColumn + this.control.getColumnSpan() - this.leftColumn;
		newBorder.width = model.getColumnMarkSum(this.leftColumn, this.columnSpan);
	}
	
	private void adjustRightEdge(BillFormLitePaneModel model, Rectangle newBorder,
			int column,
			int initLeftColumn, int initRightColumn) {
		if(column == -1) {
			return;
		}
		int newRightColumn = column;
		// Mirrors the bottom edge: the right column cannot go left of the original left column,
		// and the span changes by the number of columns moved.
		if(newRightColumn < initLeftColumn) {
			newRightColumn = initLeftColumn;
		}
		// 控件区域左边列不变
		newBorder.x = model.getColumnValue(initLeftColumn);
		this.columnSpan = this.control.getColumnSpan() + newRightColumn - initRightColumn;
		newBorder.width = model.getColumnMarkSum(initLeftColumn, this.columnSpan);
	}
	
	public void mouseDragged(Object optMode, MouseEvent event) {
		Point pt = event.getPoint();
		BillFormLitePane pane2 = this.pane.pane;
		BillFormLitePaneModel model = pane2.getModel();
		
		// 控件的初始区域
		int initTopRow = this.control.getTop();
		int initBottomRow = this.control.getBottom();
		int initLeftColumn = this.control.getLeft();
		int initRightColumn = this.control.getRight();
		
		this.topRow = initTopRow;
		this.leftColumn = initLeftColumn;
		this.rowSpan = this.control.getRowSpan();
		this.columnSpan = this.control.getColumnSpan();
		
		// 鼠标当前行和列
		int row = pane2.yToRow(pt.y, true);
		int column = pane2.xToColumn(pt.x, true);
		
		// Pixel rectangle of the original control. Each adjust method overwrites only the sides
		// its edge moves.
		Rectangle newBorder = new Rectangle(model.getColumnValue(initLeftColumn),
				model.getRowValue(initTopRow),
				model.getColumnMarkSum(initLeftColumn, this.control.getColumnSpan()),
				model.getRowMarkSum(initTopRow, this.control.getRowSpan()));
		
		switch(this.dragMode) {
			case 0: {// 拖动左上角
				this.adjustTopEdge(model, newBorder, row, initTopRow, initBottomRow);				
				this.adjustLeftEdge(model, newBorder, column, initLeftColumn, initRightColumn);
				break;
			}
			case 1: { // 拖动左边
				this.adjustLeftEdge(model,  newBorder, column, initLeftColumn, initRightColumn);
				break;
			}
			case 2: { // 拖动左下角
				this.adjustBottomEdge(model, newBorder, row, initTopRow, initBottomRow);
				this.adjustLeftEdge(model, newBorder, column, initLeftColumn, initRightColumn);
				break;				
			}
			case 3: { // 拖动底部
				this.adjustBottomEdge(model, newBorder, row, initTopRow, initBottomRow);
				break;
			}
			case 4: { // 拖动右下角
				this.adjustBottomEdge(model, newBorder, row, initTopRow, initBottomRow);
				this.adjustRightEdge(model, newBorder, column, initLeftColumn, initRightColumn);
				break;	
			}
			case 5: { // 拖动右边
				this.adjustRightEdge(model, newBorder, column, initLeftColumn, initRightColumn);
				break;	
			}
			case 6: { // 拖动右上角
				this.adjustTopEdge(model, newBorder, row, initTopRow, initBottomRow);
				this.adjustRightEdge(model, newBorder, column, initLeftColumn, initRightColumn);
				break;	
			}
			case 7: { // 拖动上边
				this.adjustTopEdge(model, newBorder, row, initTopRow, initBottomRow);
				break;	
			}
			default: {
			}
		}
		
		// Drawing is skipped when the rectangle is unchanged. The first draw passes false, since
		// there is no earlier rectangle to clear.
		boolean changeRectangle = (this.dragRectangle == null)? true : !this.dragRectangle.equals(newBorder);
		if(changeRectangle) {
			// 清除记录的上一次的框
			Graphics g = pane2.getGraphicsContext();
			Color clearColor = pane2.getBackgroundColor();
			RubberTool.drawRubberRectangle(g, this.dragRectangle != null, clearColor, this.dragRectangle, newBorder, 1);
		}
		
		this.dragRectangle = newBorder;
		// Any drag event marks the state as changed, even if the rectangle equals the original, so
		// the release will report it.
		this.changed = true;
	}
	
	public void mouseEntered(Object optMode, MouseEvent event) {
	}
	
	public void mouseExited(Object optMode, MouseEvent event) {
	}
	
	public void mouseMoved(Object optMode, MouseEvent event) {
	}
	
	public void mousePressed(Object optMode, MouseEvent event) {
		// Clears the flag, so a click with no drag reports nothing on release.
		this.changed = false;
		this.dragMode = (optMode == null) ? -1 : VariantConvertor.toInt(optMode);
		this.control = this.pane.pane.getControlMgr().getCurrentControl();
	}
	
	public void mouseReleased(Object optMode, MouseEvent event) {
		if(this.changed) {
			BillFormLitePane pane2 = this.pane.pane;
			IBillFormPanel billFormPanel = pane2.getBillFormPanel();
			IPanelListener ml = billFormPanel.getPanelListener();
			
			// Reports the values left by the last drag; the drag mode tells the listener which
			// edge or corner moved.
			ml.fireControlResize(billFormPanel, this.control, this.topRow, this.leftColumn, this.rowSpan, this.columnSpan, this.dragMode);
			// 恢复
			pane2.reset2();
		}
		
		// Always returns to the default state, whether or not a resize was reported, and forgets
		// the rubber-band rectangle.
		this.pane.currentState = this.pane.defaultState;
		this.dragRectangle = null;
		this.changed = false;
	}

	public void keyPressed(KeyEvent event) {
	}
	
	public void keyReleased(KeyEvent event) {
	}
	
	public void keyTyped(KeyEvent event) {
	}
}
