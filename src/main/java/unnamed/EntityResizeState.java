/*
 * An editor state for resizing a form control by dragging one of its eight handles. A press
 * records the control, the handle index and the starting bounds. Each drag rebuilds the edges from
 * those starting bounds plus the pointer offset and draws a rubber-band rectangle. A release
 * reports the new bounds to the model's listener if a drag happened, then reset clears the edges
 * and hands control back to the editor's select state. A press must come before any drag or
 * release, since those read the control it stores.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class EntityResizeState implements IOptState {
	private OptStateMouseListener editor = null;
	private int startX = -1;
	private int startY = -1;

	/**
	 * These are the edges being edited. Right and bottom hold x + width and y + height, and during
	 * a drag they may cross left and top.
	 */
	private int left = -1;
	private int top = -1;
	private int right = -1;
	private int bottom = -1;

	/**
	 * These are the edges at press time. Each drag adds the total offset from the press point to
	 * these, not to the previous drag's result, so offsets never add up twice.
	 */
	private int originalLeft = -1;
	private int originalTop = -1;
	private int originalRight = -1;
	private int originalBottom = -1;

	/**
	 * Holds the last rectangle drawn and is null until the first drag, so the first draw has no
	 * earlier rectangle to pass.
	 */
	private Rectangle rubberRect = null;
	private FormControl entity = null;
	private int handle = -1;

	private boolean moved = false;

	@Override
	public final void mouseClicked(Object source, MouseEvent event) {
	}

	private void adjustTop(int delta) {
		this.top = (this.originalTop + delta);
	}

	private void adjustBottom(int delta) {
		this.bottom = (this.originalBottom + delta);
	}

	private void adjustLeft(int delta) {
		this.left = (this.originalLeft + delta);
	}

	private void adjustRight(int delta) {
		this.right = (this.originalRight + delta);
	}

	@Override
	public final void mouseDragged(Object source, MouseEvent event) {
		if (!(this.entity.canResize())) {
			return;
		}
		this.moved = true;

		Point pt = event.getPoint();

		int dx = pt.x - this.startX;
		int dy = pt.y - this.startY;
		// handle: 0 top-left, 1 left, 2 bottom-left, 3 bottom, 4 bottom-right, 5 right, 6 top-right, 7 top
		switch (this.handle) {
		case 0:
			adjustTop(dy);
			adjustLeft(dx);
			break;
		case 1:
			adjustLeft(dx);
			break;
		case 2:
			adjustBottom(dy);
			adjustLeft(dx);
			break;
		case 3:
			adjustBottom(dy);
			break;
		case 4:
			adjustBottom(dy);
			adjustRight(dx);
			break;
		case 5:
			adjustRight(dx);
			break;
		case 6:
			adjustTop(dy);
			adjustRight(dx);
			break;
		case 7:
			adjustTop(dy);
		}

		// This step puts crossed edges back in order. For example, if the left edge starts at 10
		// with the right edge at 50 and is dragged to 70, then left is 70 and right is 50, which
		// gives x 50 and width 20.
		int newLeft = Math.min(this.left, this.right);
		int newTop = Math.min(this.top, this.bottom);
		int newWidth = Math.abs(this.right - this.left);
		int newHeight = Math.abs(this.bottom - this.top);
		Rectangle newRect = new Rectangle(newLeft, newTop, newWidth, newHeight);

		Graphics g = this.editor.host.getGraphics();
		Color c = this.editor.host.getBackground();
		RubberTool.drawRubberRectangle(g, this.rubberRect != null, c, this.rubberRect, newRect, 1);

		this.rubberRect = newRect;
	}

	@Override
	public final void mouseEntered(Object source, MouseEvent event) {
	}

	@Override
	public final void mouseExited(Object source, MouseEvent event) {
	}

	@Override
	public final void mouseMoved(Object source, MouseEvent event) {
	}

	@Override
	public final void mousePressed(Object source, MouseEvent event) {
		EntityHit hit = (EntityHit) source;
		if (hit == null) {
			return;
		}
		// The control is stored before the resize check, so a later drag or release tests the same
		// control even when it cannot be resized.
		this.entity = hit.control;
		if (!(this.entity.canResize())) {
			return;
		}

		this.handle = hit.index;
		this.left = this.entity.getBounds().x;
		this.top = this.entity.getBounds().y;
		this.right = (this.left + this.entity.getBounds().width);
		this.bottom = (this.top + this.entity.getBounds().height);

		this.originalLeft = this.left;
		this.originalTop = this.top;
		this.originalRight = this.right;
		this.originalBottom = this.bottom;

		this.moved = false;

		Point pt = event.getPoint();
		this.startX = pt.x;
		this.startY = pt.y;
	}

	@Override
	public final void mouseReleased(Object source, MouseEvent event) {
		if (!(this.entity.canResize())) {
			return;
		}
		// Only a drag sets moved, so a press and release without movement fires no move event and
		// skips the repaint.
		if (this.moved) {
			this.editor.host.getModel().getListener().fireMoveEntity(this.entity, Math.min(this.left, this.right),
					Math.min(this.top, this.bottom), Math.abs(this.right - this.left), Math.abs(this.bottom - this.top));

			this.editor.host.repaint();
		}
		reset();
	}

	@Override
	public final void reset() {
		this.left = -1;
		this.top = -1;
		this.right = -1;
		this.bottom = -1;
		this.originalLeft = -1;
		this.originalTop = -1;
		this.originalRight = -1;
		this.originalBottom = -1;

		// Every reset hands the editor back to its select state.
		this.editor.currentState = this.editor.selectState;

		this.moved = false;
		this.rubberRect = null;
	}

	public EntityResizeState(OptStateMouseListener editor) {
		this.editor = editor;
	}
}
