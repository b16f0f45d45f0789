/*
 * Implements the rubber-band selection mode of a lite bill-form pane. mousePressed records the
 * origin, and mouseDragged redraws a rectangle from the origin to the pointer. mouseReleased adds
 * every intersecting control that isn't yet selected to the pane's selection model. Release always
 * hands control back to the delegate's default state, so this mode lasts for one press, drag and
 * release.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

public final class RubberBandSelector2 implements ILitePaneOptState {
	private PaneInputDelegate delegate = null;
	private Rectangle selectRect = null;
	/**
	 * The origin stays at -1 until a press, so a drag without a preceding press anchors the band
	 * at -1,-1.
	 */
	private int originX = -1;
	private int originY = -1;
	private boolean rectDrawing = false;

	public RubberBandSelector2(PaneInputDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void mouseClicked(Object source, MouseEvent e) {
	}

	@Override
	public final void mouseDragged(Object source, MouseEvent e) {
		this.rectDrawing = true;
		Point newPos = e.getPoint();
		// Normalises the band so dragging up or left still gives a positive size: from origin
		// 50,40 to 20,70 the rectangle is x 20, y 40, 30 by 30.
		int x = Math.min(this.originX, (int)newPos.getX());
		int y = Math.min(this.originY, (int)newPos.getY());
		int width = Math.abs((int)newPos.getX() - this.originX);
		int height = Math.abs((int)newPos.getY() - this.originY);
		Rectangle newRect = new Rectangle(x, y, width, height);
		Graphics g = this.delegate.pane.getGraphicsContext();
		Color col = this.delegate.pane.getBackgroundColor();
		// Passes the old rectangle and whether it exists, so the first drag of a gesture has no
		// previous band to replace.
		RubberTool.drawRubberRectangle(g, this.selectRect != null, col, this.selectRect, newRect, 1);
		this.selectRect = newRect;
	}

	@Override
	public final void mouseEntered(Object source, MouseEvent e) {
	}

	@Override
	public final void mouseExited(Object source, MouseEvent e) {
	}

	@Override
	public final void mouseMoved(Object source, MouseEvent e) {
	}

	@Override
	public final void mousePressed(Object source, MouseEvent e) {
		Point pos = e.getPoint();
		this.originX = (int)pos.getX();
		this.originY = (int)pos.getY();
	}

	@Override
	public final void mouseReleased(Object source, MouseEvent e) {
		// A click without any drag selects nothing but still leaves this state below.
		if(this.rectDrawing) {
			BillFormLitePane liteComp = this.delegate.pane;
			BillFormLitePaneModel model = liteComp.getModel();
			Iterator childIter = model.iterator();
			IControlMgr mgr = liteComp.getControlMgr();
			BaseBillFormSelectionModel selModel = mgr.getSelectionModel();

			// select every control that intersects the rubber band
			while(childIter.hasNext()) {
				IBillFormControl child = (IBillFormControl)childIter.next();
				// The control's pixel x and y come from its column and row, and its size from
				// summing the marks over its spans.
				int containerWidth = model.getColumnValue(child.getLeft());
				int containerHeight = model.getRowValue(child.getTop());
				int width = model.getColumnMarkSum(child.getLeft(), child.getColumnSpan());
				int height = model.getRowMarkSum(child.getTop(), child.getRowSpan());
				int topLeftX = Math.max(containerWidth, this.selectRect.x);
				int topLeftY = Math.max(containerHeight, this.selectRect.y);
				int rightBottomX = Math.min(containerWidth + width, this.selectRect.x + this.selectRect.width);
				int rightBottomY = Math.min(containerHeight + height, this.selectRect.y + this.selectRect.height);
				// Strict comparisons mean touching edges don't count: a control spanning x 10 to
				// 40 overlaps a band from 20 to 50, but one ending at 20 does not.
				if(topLeftX < rightBottomX && topLeftY < rightBottomY && !child.isSelected()) {
					selModel.addControl(child);
				}
			}

			IBillFormControl selCtrl;
			// Notifies the panel about the pane's selected control, if there is one, as if that
			// control had been pressed.
			if((selCtrl = liteComp.getSelectedControl()) != null) {
				liteComp.getBillFormPanel().fireComponentPressed(selCtrl);
			}

			liteComp.reset2();
			// Clearing the rectangle means the next gesture starts without an old band.
			this.selectRect = null;
		}

		this.rectDrawing = false;
		// Returns to the default state whether or not a drag happened.
		this.delegate.currentState = this.delegate.defaultState;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	@Override
	public final void keyTyped(KeyEvent e) {
	}
}
