/*
 * Mouse state for moving the selected floating item on the print layout. A press records the start
 * point, and each drag draws a rubber-band rectangle at the item's bounds shifted by the movement
 * so far. On release the last dragged pixel bounds are converted to units and a PrintPositionCmd
 * runs through the table's command invoker, then the state returns to normal and the view is
 * redrawn.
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

/**
 * 移动浮动控件状态
 *
 */
public final class MoveAppendState implements IOptState {

	private IOptContext context = null;
	/**
	 * Last rubber rectangle drawn; null before the first drag of a move.
	 */
	private Rectangle dragBound = null;
	private Point pressPoint = null;

	/**
	 * 构造移动浮动控件状态实例
	 *
	 * @param context
	 */
	public MoveAppendState(IOptContext context) {
		this.context = context;
	}

	@Override
	public final void mouseClicked(MouseEvent evt) {
	}

	@Override
	public final void mouseDragged(MouseEvent evt) {
		Point point = evt.getPoint();
		// The offset is measured from the press point, not from the previous drag event; e.g. a
		// press at (10,10) and a drag to (25,40) shift the bounds by (15,30).
		int dx = point.x - this.pressPoint.x;
		int dy = point.y - this.pressPoint.y;
		AppendInfo append = context.getSelectedAppend();
		if (append == null) {
			return;
		}
		Rectangle dragRect = append.getDrawBound();
		dragRect.x += dx;
		dragRect.y += dy;
		// The previous rectangle, and a flag saying whether there is one, are passed along with
		// the new rectangle.
		RubberTool.drawRubberRectangle(context.getGraphics(), this.dragBound != null, context.getBackground(),
				this.dragBound, dragRect, 1);
		this.dragBound = dragRect;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseMoved(MouseEvent evt) {
	}

	@Override
	public final void mousePressed(MouseEvent evt) {
		this.pressPoint = evt.getPoint();
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		PrintTable table = context.getTable();
		PrintCmdInvoker cmdInvoker = table.getCmdInvoker();
		AppendInfo selectedAppend = context.getSelectedAppend();
		// A press and release with no drag leaves dragBound null, so no command is issued and the
		// item keeps its position.
		if ((selectedAppend != null) && (this.dragBound != null)) {
			PrintPosition printPosition = new PrintPosition();
			printPosition.left = Formatter2.pixelToUnit(dragBound.x);
			printPosition.top = Formatter2.pixelToUnit(dragBound.y);
			printPosition.right = Formatter2.pixelToUnit(dragBound.x + dragBound.width);
			printPosition.bottom = Formatter2.pixelToUnit(dragBound.y + dragBound.height);
			cmdInvoker.execute(new PrintPositionCmd(table, selectedAppend, printPosition));
		}
		// Switching back and redrawing happen whether or not a move was made; clearing dragBound
		// readies the state for its next use.
		this.context.setCurrentState(this.context.getNormalState());
		this.context.redraw();
		this.dragBound = null;
	}
}
