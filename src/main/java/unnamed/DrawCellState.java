package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 绘制行列: the user draws a line through a cell. A mostly vertical line adds a column beside
 * the cell, a mostly horizontal one adds a row after the cell's row.
 */
public final class DrawCellState implements IOptState {
	private IOptContext context = null;
	private Point pressPoint = null;
	private Point lastPoint = null;

	public DrawCellState(IOptContext context) {
		this.context = context;
	}

	@Override
	public final void mouseClicked(MouseEvent evt) {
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
		this.lastPoint = null;
	}

	@Override
	public final void mouseDragged(MouseEvent evt) {
		Point point = evt.getPoint();
		if (this.lastPoint != null) {
			RubberTool.drawRubberLine(this.context.getGraphics(), true, this.context.getBackground(), this.pressPoint,
					this.lastPoint, this.pressPoint, point, 1);
		} else {
			RubberTool.drawRubberLine(this.context.getGraphics(), false, this.context.getBackground(), null, null,
					this.pressPoint, point, 1);
		}
		this.lastPoint = point;
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		this.context.setCurrentState(this.context.getNormalState());
		Point end = evt.getPoint();
		PrintTable table = this.context.getTable();
		IntPair2 cell = table.hitTestCell(this.pressPoint);
		// A click without drawing, or a line starting outside every cell, changes nothing.
		if (this.lastPoint != null && cell != null) {
			table.getSelectedPrintCell().setPosition(cell);
			IPrintCmd cmd;
			if (Math.abs(end.y - this.pressPoint.y) >= Math.abs(end.x - this.pressPoint.x)) {
				cmd = new InsertCellCommand(table, Integer.valueOf(2));
			} else {
				cmd = new PrintRowInsertCmd(table, Integer.valueOf(1));
			}
			table.getCmdInvoker().execute(cmd);
		}
		this.lastPoint = null;
		this.context.redraw();
	}
}
