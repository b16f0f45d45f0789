/*
 * Resizes the lane whose edge NormalState found under the pointer. Each drag adds the pointer step
 * to its width or height, lays the model out again and totals the change. The release submits that
 * total as one command through the pane and returns to the normal state.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseResizeSwimLineUnitCmd;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 调整泳道大小的状态
 * 
 */
public class ResizeSwimLineState implements IOperationState {

	private IOperationContext context;
	/**
	 * The sum of all drag steps: from a press at x=200, drags to 210 and then 205 give +10 and -5,
	 * so the total is 5.
	 */
	private int totalDelta = 0;
	private Point lastPoint = null;

	/**
	 * 构造器
	 * 
	 * @param c
	 *            上下文
	 */
	public ResizeSwimLineState(IOperationContext c) {
		this.context = c;
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseDragged(MouseEvent e) {
		ModelMainDrawPane drawPane = this.context.getDrawPane();
		int delta = 0;
		// Orientation 0 changes width by the x step and orientation 1 changes height by the y
		// step; any other value adds 0.
		switch (drawPane.getModel().orientation) {
		case 0:
			delta = e.getPoint().x - this.lastPoint.x;
			drawPane.activeSwimLine.width += delta;
			break;
		case 1:
			delta = e.getPoint().y - this.lastPoint.y;
			drawPane.activeSwimLine.height += delta;
			break;
		}

		this.lastPoint = e.getPoint();
		this.totalDelta += delta;

		// Laid out on every step and the view set again, so the scroll pane picks up the new size
		// while dragging.
		drawPane.getModel().relayout();
		drawPane._scrollPane.setViewportView(drawPane);

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
		this.lastPoint = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		ModelMainDrawPane drawPane = this.context.getDrawPane();
		try {
			// The lane was already resized while dragging; the command receives only the total
			// change and the lane. Errors are printed and cleanup still runs.
			drawPane.doCmd(new BaseResizeSwimLineUnitCmd(drawPane, this.totalDelta, drawPane.activeSwimLine),
					drawPane);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		drawPane.activeSwimLine = null;
		this.totalDelta = 0;
		this.lastPoint = null;
		drawPane.resetNodeToolButton();
		this.context.setCurrentState(this.context.getNormalState());
		drawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		drawPane._scrollPane.setViewportView(drawPane);

	}

}
