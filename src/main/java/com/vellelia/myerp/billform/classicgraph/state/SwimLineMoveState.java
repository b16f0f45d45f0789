/*
 * Drives the drag of a selected swim lane. Each drag event erases the previous rubber-band
 * rectangle and draws a new one, sized like the lane's title area, at the pointer's offset. On
 * release, the pane listener is asked to move the selected lane to the index of the lane under the
 * pointer. dragStart and elementOrigin carry the drag from one event to the next: both are null
 * before the first drag and both are cleared on release. Release then restores the normal state,
 * the tool button and the default cursor.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class SwimLineMoveState implements IOperationState {
	private IOperationContext context;

	/**
	 * Top-left of the rubber rectangle as last drawn; null until the first drag event copies the
	 * lane's start point.
	 */
	private Point elementOrigin = null;

	/**
	 * Pointer position at the previous drag event; null means no rectangle has been drawn yet, so
	 * there is nothing to erase.
	 */
	private Point dragStart = null;

	public SwimLineMoveState(IOperationContext context_p) {
		this.context = context_p;
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseDragged(MouseEvent e) {
		ModelMainDrawPane drawPane = this.context.getDrawPane();
		boolean erase = false;
		// On the first drag event there is no earlier rectangle, so it is drawn without erasing;
		// every later event erases the old rectangle before drawing the new one.
		if (this.dragStart == null) {
			erase = false;
			this.dragStart = e.getPoint();
		} else {
			erase = true;
		}
		// The selected element must be a swim line, or this cast throws.
		BaseSwimLineUnit unit = (BaseSwimLineUnit) drawPane.selectModel.getSelectedElement();
		if (this.elementOrigin == null) {
			this.elementOrigin = new Point(unit.startX, unit.startY);
		}
		Point old_location = new Point(this.elementOrigin.x, this.elementOrigin.y);
		// Worked example: origin (100,50), dragStart (10,10), pointer (15,12) gives a new location
		// of (105,52).
		Point new_location = new Point(this.elementOrigin.x + e.getPoint().x - this.dragStart.x,
				this.elementOrigin.y + e.getPoint().y - this.dragStart.y);

		RubberTool.drawSolidRubberRectangle(drawPane.getGraphics(), erase, drawPane.getBackground(), old_location.x,
				old_location.y, unit.titleRect.width, unit.titleRect.height, new_location.x, new_location.y,
				unit.titleRect.width, unit.titleRect.height);

		// Moving the origin by the same delta and rebasing dragStart makes the next event's
		// old_location equal this event's new_location, which is the rectangle that must be
		// erased.
		this.elementOrigin.x += e.getPoint().x - this.dragStart.x;
		this.elementOrigin.y += e.getPoint().y - this.dragStart.y;
		this.dragStart = e.getPoint();
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mouseMoved(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {
		ModelMainDrawPane drawPane = this.context.getDrawPane();

		try {
			IModelDesignerPaneListener listener = this.context.getPaneListener();
			BaseElement topmost = drawPane.getModel().getHitElement(e.getPoint());
			if (topmost instanceof BaseSwimLineUnit) {
				BaseSwimLineUnit targetSwimLine = (BaseSwimLineUnit) topmost;
				BaseSwimLineUnit selectedSwimLine = (BaseSwimLineUnit) drawPane.selectModel
						.getSelectedElement();
				// Dropping a lane onto itself fires nothing.
				if (targetSwimLine != selectedSwimLine) {
					listener.fireMoveSwimLine(selectedSwimLine, targetSwimLine.getIndex());
				}
			}
		} catch (Throwable ex) {
			// A failure is only printed, so the reset below still runs and the state is always
			// left.
			ex.printStackTrace();
		}
		// Clearing both fields lets the next drag start fresh, drawing without an erase.
		this.dragStart = null;
		this.elementOrigin = null;

		drawPane.resetNodeToolButton();
		this.context.setCurrentState(this.context.getNormalState());
		drawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		drawPane._scrollPane.setViewportView(drawPane);
	}
}
