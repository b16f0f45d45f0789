/*
 * Resize mode for the selected append item. A press records the start point and which edge was
 * hit, and each drag redraws a rubber outline sized from that point. The release commits the new
 * left and right edges as one command and always returns to the normal state. The drag bounds
 * field carries the last outline from the drags to the release.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class AppendResizeState2 implements IOptState {
	private IOptContext context = null;
	private Rectangle dragBounds = null;
	private Point pt = null;
	/**
	 * Stays -1 until a press lands while an append is selected. A value of 0 moves the left edge;
	 * any other value widens to the right.
	 */
	private int hitArea = -1;

	public AppendResizeState2(IOptContext context) {
		this.context = context;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		Point now = e.getPoint();
		// Measured from the press point, which is never updated during the drag, so dx is the
		// total offset since the press.
		int dx = now.x - this.pt.x; // 增量
		AppendInfo append = this.context.getSelectedAppend();
		if (append != null) {
			Rectangle bounds = append.getDrawBound();
			if (hitArea == 0) { // 拖动左边
				bounds.x += dx;
				bounds.width -= dx;
			} else { // 向正方向拉伸
				bounds.width += dx;
			}
			RubberTool.drawRubberRectangle(this.context.getGraphics(), this.dragBounds != null, this.context.getBackground(), this.dragBounds, bounds, 1); // 画虚线矩形框
			this.dragBounds = bounds;
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		this.pt = e.getPoint();
		AppendInfo append = this.context.getSelectedAppend();
		if (append != null) {
			hitArea = append.hitTestArea(pt);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		AppendInfo append = this.context.getSelectedAppend();
		PrintTable table = this.context.getTable();
		PrintCmdInvoker s = table.getCmdInvoker();
		// If no drag happened, dragBounds is still null and nothing is committed, but the state is
		// still reset below.
		if (append != null && this.dragBounds != null) {
			PrintPosition b = new PrintPosition();
			// Only the horizontal edges are kept. For example, x 40 and width 100 give a left edge
			// from 40 and a right edge from 140.
			b.left = Formatter2.toUnit(this.dragBounds.x);
			b.right = Formatter2.toUnit(this.dragBounds.x + this.dragBounds.width);
			s.execute(new PrintMarginCommand(table, append, b, 9));
			this.context.redraw();
		}
		// Cleared so the next resize starts with no earlier outline.
		dragBounds = null;
		this.context.setCurrentState(this.context.getNormalState());
		this.context.resetCursor();
	}

}
