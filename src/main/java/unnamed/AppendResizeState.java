/*
 * Resizes the selected append vertically through mouse events. mousePressed records the press
 * point and the hit area, mouseDragged reshapes the bound from getDrawBound and draws a
 * rubber-band outline, and mouseReleased turns the last outline into a PrintMarginCommand run
 * through the table's command invoker before returning to the normal state. A press must come
 * first, because drags measure from pressPoint.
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

public final class AppendResizeState implements IOptState {

	private IOptContext context = null;
	private Rectangle resizeBound = null;
	private Point pressPoint = null;
	private int hitArea = -1;

	public AppendResizeState(IOptContext context) {
		this.context = context;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// do nothing
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		Point pos = e.getPoint();

		// dy is the total offset since the press. With hitArea 1 the top edge moves and the bottom
		// stays: y 100, height 50 and dy 10 give y 110, height 40. Any other area changes only the
		// height, here to 60.
		int dy = pos.y - this.pressPoint.y;

		AppendInfo info = this.context.getSelectedAppend();
		if (info != null) {
			Rectangle tempBound;
			{
				tempBound = info.getDrawBound();

				if (hitArea == 1) {
					tempBound.y += dy;
					tempBound.height -= dy;
				} else {
					tempBound.height += dy;
				}
			}

			// The previous outline is passed with the new one; it is null on the first drag, as
			// the flag shows.
			RubberTool.drawRubberRectangle(this.context.getGraphics(), this.resizeBound != null, this.context.getBackground(), this.resizeBound, tempBound, 1);

            this.resizeBound = tempBound;
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		// do nothing
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		// do nothing
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		// do nothing
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		this.pressPoint = e.getPoint();

		AppendInfo info = this.context.getSelectedAppend();
		if (info != null) {
			this.hitArea = info.hitTestArea(this.pressPoint);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		AppendInfo info = this.context.getSelectedAppend();

		PrintTable reportTable = this.context.getTable();
		PrintCmdInvoker produce = reportTable.getCmdInvoker();

		// A command is built only when a drag left an outline; a click without a drag just
		// restores the normal state.
		if (info != null && this.resizeBound != null) {
			PrintPosition append = new PrintPosition();
			append.top = Formatter2.pixelToUnit(this.resizeBound.y);
			append.bottom = Formatter2.pixelToUnit(this.resizeBound.y + this.resizeBound.height);
			PrintMarginCommand cmd = new PrintMarginCommand(reportTable, info, append, 10);
			produce.execute(cmd);

			this.context.redraw();
		}

		this.resizeBound = null;
		this.context.setCurrentState(this.context.getNormalState());
		this.context.resetCursor();
	}
}
